/*
 * Reads a SHOUTCAST server's status page on a background thread and hands the parsed StreamStatus
 * to one listener. doInBackground passes the stream address to readStatus, which fetches the page
 * and gives its text to parseStatus. Every failure becomes StreamStatus.empty(), so the listener
 * never gets null. Cancelling through TrackInfoTask clears the listener in onCancelled.
 */
package com.mivorio.dev184849.app277480;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the SHOUTCAST status page 7.html of a stream's server on a background thread and reports
 * it on the main thread unless cancelled.
 */
public final class StreamInfoTask extends AsyncTask<String, Void, StreamStatus> implements TrackInfoTask
{
    /**
     * Set by the constructor and cleared on cancel; both it and its use run on the main thread.
     */
    private StreamInfoListener listener;

    public StreamInfoTask(StreamInfoListener theListener)
    {
        listener = theListener;
    }

    /**
     * The page is read from the scheme, host and port of the stream address. Any failure to read
     * or parse it gives StreamStatus.empty().
     */
    private static StreamStatus readStatus(final String streamUrl)
    {
        StreamStatus result;
        HttpURLConnection connection = null;
        try {
            final URL stream = new URL(streamUrl);
            final URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            connection = (HttpURLConnection) page.openConnection();
            // A SHOUTCAST server sends the stream itself instead of the page unless the client
            // names itself a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            final BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"));
            final StringBuilder text = new StringBuilder();
            try {
                String line;
                // readLine drops line ends and none are put back, so a body split over lines is
                // joined without separators.
                while ((line = reader.readLine()) != null) {
                    text.append(line);
                }
            }
            finally {
                reader.close();
            }
            result = parseStatus(text.toString());
        }
        catch (final IOException ioe) {
            ioe.printStackTrace();
            result = StreamStatus.empty();
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * The body holds currentListeners,status,peakListeners,maxListeners,uniqueListeners,bitrate,
     * songTitle; the song title may itself contain commas.
     */
    private static StreamStatus parseStatus(final String page)
    {
        final int start = page.indexOf("<body>");
        // Searching from start finds the closing tag after the opening one; both tags must appear
        // in exactly this lowercase form.
        final int end = page.indexOf("</body>", start);
        if (start < 0 || end < 0) {
            return StreamStatus.empty();
        }
        // The limit of 7 stops splitting after the sixth comma, so "12,1,30,100,10,128,Artist -
        // Song, live" keeps "Artist - Song, live" as the title, and a trailing comma as in
        // "0,0,0,32,0,64," still yields seven fields with an empty title.
        final String[] fields = page.substring(start + "<body>".length(), end).split(",", 7);
        // Fewer than six commas, as in "12,1,30", leaves too few fields.
        if (fields.length < 7) {
            return StreamStatus.empty();
        }
        try {
            return new StreamStatus(Integer.parseInt(fields[0].trim()),
                    Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()),
                    Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()),
                    Integer.parseInt(fields[5].trim()),
                    fields[6].trim());
        }
        catch (final NumberFormatException nfe) {
            return StreamStatus.empty();
        }
    }

    @Override
    protected final StreamStatus doInBackground(String... params)
    {
        // execute must be given the stream address as its first argument.
        return readStatus(params[0]);
    }

    @Override
    protected final void onCancelled()
    {
        // With the listener dropped, a late result is never delivered.
        listener = null;
    }

    @Override
    protected final void onPostExecute(StreamStatus result)
    {
        if (!isCancelled() && listener != null) {
            listener.onStreamStatus(result);
        }
    }
}
