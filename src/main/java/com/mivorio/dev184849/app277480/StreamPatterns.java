/*
 * Regular expressions for the content types of segmented or container streams, held as an
 * unmodifiable raw list of Pattern objects that StreamTypeDetector.matches can test a bare
 * lowercase type against.
 */
package com.mivorio.dev184849.app277480;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Content types of segmented or container streams.
 */
final class StreamPatterns {
    static final List patterns = Collections.unmodifiableList(Arrays.asList(
            Pattern.compile("application/ogg"),
            Pattern.compile("application/x-ogg"),
            Pattern.compile("application/dash\\+xml"),
            Pattern.compile("video/mp2t")
    ));

    private StreamPatterns() {
    }
}
