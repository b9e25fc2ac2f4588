/*
 * Defers a stopMedia call on the given service, for the given media id, until run.
 */
package com.mivorio.dev184849.app277480;

final class AudioServiceStopRunnable implements Runnable
{
    final AudioService service;
    final String mediaId;

    AudioServiceStopRunnable(AudioService s, String id)
    {
        service = s;
        mediaId = id;
    }

    @Override
    public final void run()
    {
        service.stopMedia(mediaId);
    }
}
