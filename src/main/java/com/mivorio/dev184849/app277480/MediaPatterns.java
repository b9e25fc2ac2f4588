/*
 * Fixed list of compiled content-type patterns covering any video type and application/mp4.
 */
package com.mivorio.dev184849.app277480;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Content types of video media.
 */
final class MediaPatterns {
    /**
     * Wrapped as unmodifiable, so every caller shares one list that none of them can change.
     */
    static final List patterns = Collections.unmodifiableList(Arrays.asList(
            Pattern.compile("video/.*"),
            Pattern.compile("application/mp4")
    ));

    private MediaPatterns() {
    }
}
