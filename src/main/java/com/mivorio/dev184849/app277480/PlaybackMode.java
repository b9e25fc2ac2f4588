/*
 * Two playback modes, STREAM and DOWNLOAD_AND_PLAY, with no fields or methods.
 */
package com.mivorio.dev184849.app277480;

enum PlaybackMode
{
    STREAM,
    DOWNLOAD_AND_PLAY
}
