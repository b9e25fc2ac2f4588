/*
 * Single-method callback through which metadata tasks return their result.
 */
package com.mivorio.dev184849.app277480;

/**
 * Receives the tags that MetadataExtractTask or FileInfoTask read, on the main thread.
 */
public interface MetadataCallback
{
    void onMetadataLoaded(MediaMetadata metadata);
}
