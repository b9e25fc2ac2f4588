/*
 * Table of media player operations, each marked with whether it is tracked and with the set of
 * PlayerState values in which it may be called. A caller checks a state with isAllowedIn before an
 * operation and uses isTracked to decide whether to record it. NONE is allowed in no state and is
 * never tracked.
 */
package com.mivorio.dev184849.app277480;

import java.util.EnumSet;

/**
 * The calls PlayerController makes on its media player, each with the player states in which
 * MediaPlayer allows it. Queries are not tracked, so they never overwrite the last operation.
 */
public enum PlayerOperation {
    NONE(false, EnumSet.noneOf(PlayerState.class)),
    SET_DATA_SOURCE(true, EnumSet.of(PlayerState.IDLE)),
    PREPARE_ASYNC(true, EnumSet.of(PlayerState.INITIALIZED, PlayerState.STOPPED)),
    START(true, EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED,
            PlayerState.PLAYBACK_COMPLETED)),
    PAUSE(true, EnumSet.of(PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    SEEK_TO(true, EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED,
            PlayerState.PLAYBACK_COMPLETED)),
    RESET(true, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED, PlayerState.STARTED,
            PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED, PlayerState.ERROR)),
    /**
     * allOf makes RELEASE legal in every PlayerState; RESET lists its states explicitly, ERROR
     * among them.
     */
    RELEASE(true, EnumSet.allOf(PlayerState.class)),
    SET_VOLUME(true, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED,
            PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    SET_LOOPING(true, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED,
            PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    /**
     * IS_PLAYING and GET_CURRENT_POSITION exclude ERROR; GET_DURATION also excludes IDLE and
     * INITIALIZED, so it is allowed only once the player has been prepared.
     */
    IS_PLAYING(false, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED)),
    GET_CURRENT_POSITION(false, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED)),
    GET_DURATION(false, EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED,
            PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED));

    private final boolean tracked;
    /**
     * Each constant gets its own EnumSet, never changed after construction; isAllowedIn is a
     * contains lookup on it.
     */
    private final EnumSet<PlayerState> allowedStates;

    PlayerOperation(boolean tracked, EnumSet<PlayerState> allowedStates) {
        this.tracked = tracked;
        this.allowedStates = allowedStates;
    }

    public final boolean isTracked() {
        return tracked;
    }

    public final boolean isAllowedIn(PlayerState state) {
        return allowedStates.contains(state);
    }
}
