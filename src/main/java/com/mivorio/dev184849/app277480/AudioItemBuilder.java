/*
 * Mutable field holder for building AudioItem instances, either from defaults or from a copy of an
 * existing item.
 */
package com.mivorio.dev184849.app277480;

public final class AudioItemBuilder
{
    String title;
    String artist;
    String album;
    AudioSourceType sourceType;
    String uriPath;
    String imageUrl;
    String mimeType;
    int durationMs;

    /**
     * Defaults are empty strings, the URI source type and zero duration, so no field starts null.
     */
    public AudioItemBuilder()
    {
        title = "";
        artist = "";
        album = "";
        imageUrl = "";
        uriPath = "";
        mimeType = "";
        sourceType = AudioSourceType.URI;
        durationMs = 0;
    }

    public AudioItemBuilder(final AudioItem item)
    {
        title = item.title;
        artist = item.artist;
        album = item.album;
        uriPath = item.uriPath;
        sourceType = item.sourceType;
        imageUrl = item.imageUrl;
        mimeType = item.mimeType;
        durationMs = item.durationMs;
    }

    /**
     * Passes this builder to AudioItem's package constructor.
     */
    public final AudioItem build()
    {
        return new AudioItem(this, (byte) 0);
    }
}
