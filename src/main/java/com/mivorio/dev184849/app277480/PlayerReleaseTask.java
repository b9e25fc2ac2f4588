/*
 * Releases a media player on whatever thread runs it, then drops the reference, so a second run
 * does nothing.
 */
package com.mivorio.dev184849.app277480;

import android.media.MediaPlayer;

final class PlayerReleaseTask implements Runnable {

    private MediaPlayer player;

    PlayerReleaseTask(MediaPlayer mediaPlayer) {
        player = mediaPlayer;
    }

    @Override
    public final void run() {
        if (null != player) {
            player.release();
            player = null;
        }
    }
}
