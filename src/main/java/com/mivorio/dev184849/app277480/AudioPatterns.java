/*
 * Holds one compiled, unmodifiable pattern listing the audio content types that count as plain
 * files, so a MIME type can be tested against it.
 */
package com.mivorio.dev184849.app277480;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Content types of plain audio files.
 */
final class AudioPatterns {
    static final List patterns = Collections.unmodifiableList(Arrays.asList(
            Pattern.compile("audio/(mpeg|mp3|mp4|x-m4a|aac|aacp|x-aac|ogg|vorbis|opus|flac|x-flac|wav|x-wav|webm|x-ms-wma)")
    ));

    private AudioPatterns() {
    }
}
