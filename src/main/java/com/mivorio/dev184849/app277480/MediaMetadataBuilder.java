/*
 * Fluent builder for MediaMetadata: each setter stores one tag and returns the same builder so
 * calls chain, and build copies the current values into a new immutable MediaMetadata. Tags never
 * set stay null. The builder can be reused, and a later build sees every setter called since.
 */
package com.mivorio.dev184849.app277480;

public final class MediaMetadataBuilder
{
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    public MediaMetadataBuilder setTitle(final String title)
    {
        this.title = title;
        return this;
    }

    public MediaMetadataBuilder setArtist(final String artist)
    {
        this.artist = artist;
        return this;
    }

    public MediaMetadataBuilder setAlbum(final String album)
    {
        this.album = album;
        return this;
    }

    public MediaMetadataBuilder setYear(final String year)
    {
        this.year = year;
        return this;
    }

    public MediaMetadataBuilder setDuration(final String duration)
    {
        this.duration = duration;
        return this;
    }

    public MediaMetadataBuilder setGenre(final String genre)
    {
        this.genre = genre;
        return this;
    }

    public MediaMetadata build()
    {
        return new MediaMetadata(title, artist, album, year, duration, genre);
    }
}
