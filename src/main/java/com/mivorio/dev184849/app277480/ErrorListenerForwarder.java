/*
 * Sets the owning controller to ERROR on a player error, and reports it handled only when
 * errorListener exists and itself returns true.
 */
package com.mivorio.dev184849.app277480;

import android.media.MediaPlayer;

final class ErrorListenerForwarder implements MediaPlayer.OnErrorListener {
    final PlayerController owner;

    ErrorListenerForwarder(PlayerController owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        owner.setState(PlayerState.ERROR);
        return owner.errorListener != null && owner.errorListener.onError(mp, what, extra);
    }
}
