/*
 * Callback through which StreamInfoTask delivers each finished, non-cancelled status reading.
 */
package com.mivorio.dev184849.app277480;

/**
 * Receives the stream status that StreamInfoTask read, on the main thread.
 */
public interface StreamInfoListener
{
    void onStreamStatus(StreamStatus status);
}
