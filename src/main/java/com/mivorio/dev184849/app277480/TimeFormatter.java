/*
 * Static helpers that turn play times into m:ss text, byte counts into localized size text inside
 * a caller's format string, and byte counts into int progress units.
 */
package com.mivorio.dev184849.app277480;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * Texts for play times (m:ss) and download sizes, and the int units of download progress bars.
 */
final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * For example, 83000 gives "1:23".
     */
    static String formatMillis(long millis) {
        // Integer division truncates, so 83999 also gives "1:23" and 999 gives "0:00".
        return formatSeconds(millis / 1000);
    }

    /**
     * Minutes are not folded into hours, so 3725 gives "62:05".
     */
    static String formatSeconds(long seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * format takes the two sizes as strings, e.g. "Downloading: %1$s of %2$s".
     */
    static String formatByteProgress(Context context, long bytes, long totalBytes, String format) {
        return String.format(format, Formatter.formatFileSize(context, bytes),
                Formatter.formatFileSize(context, totalBytes));
    }

    /**
     * format takes the size as a string, e.g. "Downloading: %1$s".
     */
    static String formatByteCount(Context context, long bytes, String format) {
        return String.format(format, Formatter.formatFileSize(context, bytes));
    }

    /**
     * Byte counts in KiB, so that sizes beyond an int still fit a ProgressBar.
     */
    static int toProgressUnits(long bytes) {
        // Divides by 1024 and drops the rest, so 307200 gives 300 and 1023 gives 0; the int result
        // covers byte counts up to about 2 TiB.
        return (int) (bytes / 1024);
    }
}
