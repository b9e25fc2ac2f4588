/*
 * Its one method has AsyncTask's cancel signature, so StreamInfoTask meets it without code of its
 * own.
 */
package com.mivorio.dev184849.app277480;

/**
 * A running track-info lookup (stream status, file tags or asset tags). The list screen holds it
 * while dialog 3 shows, so that cancelling the dialog can stop it.
 */
public interface TrackInfoTask
{
    boolean cancel(boolean mayInterruptIfRunning);
}
