/*
 * Fixed list of compiled content-type patterns for playlist formats. The dots and plus signs are
 * escaped so they match literally as regular expressions; the list is unmodifiable and shared by
 * all callers.
 */
package com.mivorio.dev184849.app277480;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Content types of playlists (m3u, pls, xspf, asx), which carry no audio of their own.
 */
final class PlaylistPatterns {
    static final List patterns = Collections.unmodifiableList(Arrays.asList(
            Pattern.compile("audio/x-mpegurl"),
            Pattern.compile("audio/mpegurl"),
            Pattern.compile("application/x-mpegurl"),
            Pattern.compile("application/vnd\\.apple\\.mpegurl"),
            Pattern.compile("audio/x-scpls"),
            Pattern.compile("application/pls\\+xml"),
            Pattern.compile("application/xspf\\+xml"),
            Pattern.compile("video/x-ms-asf"),
            Pattern.compile("audio/x-ms-wax")
    ));

    private PlaylistPatterns() {
    }
}
