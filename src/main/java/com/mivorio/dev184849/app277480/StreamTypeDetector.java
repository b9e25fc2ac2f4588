/*
 * Checks whether a connection's declared content type is one of a list of regular expressions,
 * after reducing it to its bare lowercase media type.
 */
package com.mivorio.dev184849.app277480;

import java.net.URLConnection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Tells whether a connection's content type is one of the given content-type patterns.
 */
final class StreamTypeDetector {

    private StreamTypeDetector() {
    }

    /**
     * Parameters such as "; charset=" are left out of the match. A connection without a content
     * type matches nothing.
     */
    static boolean matches(URLConnection connection, List patterns) {
        String contentType = connection.getContentType();
        if (contentType == null) {
            return false;
        }
        int end = contentType.indexOf(';');
        if (end >= 0) {
            contentType = contentType.substring(0, end);
        }
        // For example "Audio/WAV; charset=x" becomes "audio/wav"; Locale.US keeps the lowercasing
        // independent of the device language.
        contentType = contentType.trim().toLowerCase(Locale.US);
        for (int i = 0; i < patterns.size(); i++) {
            // Elements must be Pattern objects, as the raw list is cast. matches() needs the whole
            // type to fit, and an empty list gives false.
            if (((Pattern) patterns.get(i)).matcher(contentType).matches()) {
                return true;
            }
        }
        return false;
    }
}
