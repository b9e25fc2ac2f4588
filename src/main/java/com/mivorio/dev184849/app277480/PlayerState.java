/*
 * The states PlayerController tracks for its media player, from IDLE through RELEASED.
 */
package com.mivorio.dev184849.app277480;

public enum PlayerState {
    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASING,
    RELEASED
}
