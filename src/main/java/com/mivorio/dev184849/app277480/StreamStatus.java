/*
 * Immutable holder of one status reading, with fields in the order the page lists them. Only
 * classes in this package can build one, and empty() hands out one shared all-zero instance with
 * an empty title.
 */
package com.mivorio.dev184849.app277480;

/**
 * One reading of a SHOUTCAST server's 7.html status page.
 */
public final class StreamStatus
{
    /**
     * Identity tells a failed reading apart, since no equals is defined: a parsed page of zeros
     * with an empty title is a different object with the same values.
     */
    private static final StreamStatus EMPTY = new StreamStatus(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    StreamStatus(final int currentListeners, final int status, final int peakListeners,
            final int maxListeners, final int uniqueListeners, final int bitrate,
            final String songTitle)
    {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /**
     * The one instance used when the page could not be read or parsed.
     */
    public static StreamStatus empty()
    {
        return EMPTY;
    }

    public int getCurrentListeners()
    {
        return currentListeners;
    }

    /**
     * 1 while the source is connected, 0 otherwise.
     */
    public int getStatus()
    {
        return status;
    }

    public int getPeakListeners()
    {
        return peakListeners;
    }

    public int getMaxListeners()
    {
        return maxListeners;
    }

    public int getUniqueListeners()
    {
        return uniqueListeners;
    }

    /**
     * In kbit/s.
     */
    public int getBitrate()
    {
        return bitrate;
    }

    public String getSongTitle()
    {
        return songTitle;
    }
}
