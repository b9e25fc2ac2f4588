/*
 * Immutable holder for the text tags read from one audio file, built through MediaMetadataBuilder
 * and passed to a MetadataCallback. Values stay exactly as the retriever returned them, with no
 * parsing, and only artist, album and year have getters.
 */
package com.mivorio.dev184849.app277480;

/**
 * Tags of one audio file. Any tag the file lacks is null.
 */
public final class MediaMetadata
{
    /**
     * Built once from a builder with nothing set, so every tag is null; empty() always returns
     * this same instance.
     */
    private static final MediaMetadata EMPTY = new MediaMetadataBuilder().build();

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    MediaMetadata(final String title, final String artist, final String album,
            final String year, final String duration, final String genre)
    {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    /**
     * The one instance used when nothing could be read.
     */
    public static MediaMetadata empty()
    {
        return EMPTY;
    }

    public String getArtist()
    {
        return artist;
    }

    public String getAlbum()
    {
        return album;
    }

    public String getYear()
    {
        return year;
    }
}
