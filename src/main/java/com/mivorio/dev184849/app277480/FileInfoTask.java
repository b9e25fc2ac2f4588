/*
 * Reads the text tags of one file path on an AsyncTask worker thread with MediaMetadataRetriever
 * and hands the resulting MediaMetadata to a MetadataCallback on the main thread. doInBackground
 * only delegates to extractMetadata, which falls back to the shared empty instance when the path
 * is null or the retriever throws. onPostExecute delivers the result only while the task is not
 * cancelled and still has a listener. onCancelled clears the listener, so a cancelled task never
 * calls back into the screen that started it.
 */
package com.mivorio.dev184849.app277480;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * Reads the tags of a file on a background thread and reports them on the main thread unless
 * cancelled.
 */
public final class FileInfoTask extends AsyncTask<String, Void, MediaMetadata> implements TrackInfoTask
{
    /**
     * Set once by the constructor and cleared by onCancelled; it is only read in onPostExecute,
     * which runs on the main thread.
     */
    private MetadataCallback listener;

    public FileInfoTask(MetadataCallback theListener)
    {
        listener = theListener;
    }

    /**
     * Only the first path is read; a null one, or one that cannot be read, gives empty metadata.
     */
    private static MediaMetadata extractMetadata(final String... params)
    {
        MediaMetadata result;

        if (params[0] != null) {
            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // setDataSource throws a RuntimeException such as IllegalArgumentException for a
                // path it cannot open; the catch below turns that into the empty metadata.
                retriever.setDataSource(params[0]);

                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                // Album artist fills in when the track has no artist tag.
                if (artist == null) {
                    artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                }

                result = new MediaMetadataBuilder()
                .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .setArtist(artist)
                .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                .build();
            }
            catch (final RuntimeException re) {
                re.printStackTrace();
                result = MediaMetadata.empty();
            }
            finally {
                try {
                    // Runs after both the success and the failure branch, so the retriever is
                    // freed either way; an IOException here is only logged and the result chosen
                    // above is still returned.
                    retriever.release();
                }
                catch (final IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        else {
            result = MediaMetadata.empty();
        }
        return result;
    }

    @Override
    protected final MediaMetadata doInBackground(String... params)
    {
        return extractMetadata(params);
    }

    @Override
    protected final void onCancelled()
    {
        // With the listener dropped, a late result is never delivered.
        listener = null;
    }

    @Override
    protected final void onPostExecute(MediaMetadata result)
    {
        // Both checks must pass, so a task whose screen cancelled it or dropped the listener
        // delivers nothing.
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(result);
        }
    }
}
