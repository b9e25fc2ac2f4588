/*
 * Receives the media player's completion callback, marks the owning PlayerController
 * PLAYBACK_COMPLETED, then passes the event to the controller's completionListener when one is
 * set.
 */
package com.mivorio.dev184849.app277480;

import android.media.MediaPlayer;

final class CompletionListenerForwarder implements MediaPlayer.OnCompletionListener {
    final PlayerController owner;

    CompletionListenerForwarder(PlayerController owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        owner.setState(PlayerState.PLAYBACK_COMPLETED);
        if (owner.completionListener != null) {
            owner.completionListener.onCompletion(mp);
        }
    }
}
