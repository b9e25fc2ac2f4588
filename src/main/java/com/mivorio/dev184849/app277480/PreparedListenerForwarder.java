/*
 * Marks the owning controller PREPARED when the player finishes preparing, then calls the
 * controller's preparedListener when one is set.
 */
package com.mivorio.dev184849.app277480;

import android.media.MediaPlayer;

final class PreparedListenerForwarder implements MediaPlayer.OnPreparedListener {

    final PlayerController owner;

    PreparedListenerForwarder(PlayerController owner) {
        this.owner = owner;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        owner.setState(PlayerState.PREPARED);
        if (owner.preparedListener != null) {
            owner.preparedListener.onPrepared(mp);
        }
    }
}
