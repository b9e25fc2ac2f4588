/*
 * Reads tags from an audio file descriptor on an AsyncTask background thread and hands the
 * resulting MediaMetadata to a callback in onPostExecute, unless the task was cancelled. A null
 * descriptor or an error during extraction yields MediaMetadata.empty() instead of an exception.
 */
package com.mivorio.dev184849.app277480;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataExtractTask extends AsyncTask implements TrackInfoTask
{
    private MetadataCallback listener;

    public MetadataExtractTask(MetadataCallback theListener)
    {
        listener = theListener;
    }

    /**
     * Uses only params[0] and expects at least one element; the retriever is released on every
     * path.
     */
    private static MediaMetadata extractMetadata(final AssetFileDescriptor... params)
    {
        MediaMetadata result;
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        if (params[0] != null) {
            try {
                final AssetFileDescriptor target = params[0];
                // The start offset and length restrict reading to the descriptor's slice, which
                // matters when it points into a larger file such as a packaged asset.
                retriever.setDataSource(target.getFileDescriptor(), target.getStartOffset(),
                        target.getLength());

                String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                // Falls back to the album artist when no artist tag is present.
                if (artist == null) {
                    artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                }
                String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
                // Values stay as the strings the retriever returns and may be null.
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);

                result = new MediaMetadataBuilder()
                .setTitle(title)
                .setArtist(artist)
                .setAlbum(album)
                .setYear(year)
                .setDuration(duration)
                .setGenre(genre)
                .build();
            }
            catch (final IllegalArgumentException iae) {
                iae.printStackTrace();
                // setDataSource throws this for a descriptor it cannot use, and the result is
                // empty metadata.
                result = MediaMetadata.empty();
            }
            catch (final RuntimeException re) {
                re.printStackTrace();
                // Any other runtime failure also yields empty metadata rather than failing the
                // task.
                result = MediaMetadata.empty();
            }
            finally {
                try { retriever.release(); } catch (final java.io.IOException ioe) { ioe.printStackTrace(); }
            }
        }
        else {
            try { retriever.release(); } catch (final java.io.IOException ioe) { ioe.printStackTrace(); }
            result = MediaMetadata.empty();
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object[] params)
    {
        return extractMetadata((AssetFileDescriptor[]) params);
    }

    @Override
    protected final void onCancelled()
    {
        // Drops the listener, so a cancelled task neither delivers a result nor keeps the listener
        // reachable.
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        MediaMetadata met = (MediaMetadata) result;

        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(met);
        }
    }
}
