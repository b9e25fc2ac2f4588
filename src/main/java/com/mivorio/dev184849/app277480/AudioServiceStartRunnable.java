/*
 * Defers a startMedia call on the given service, for the given media id, until this runnable
 * executes.
 */
package com.mivorio.dev184849.app277480;

final class AudioServiceStartRunnable implements Runnable
{
    final AudioService service;
    final String mediaId;

    AudioServiceStartRunnable(AudioService s, String id)
    {
        service = s;
        mediaId = id;
    }

    @Override
    public final void run()
    {
        service.startMedia(mediaId);
    }
}
