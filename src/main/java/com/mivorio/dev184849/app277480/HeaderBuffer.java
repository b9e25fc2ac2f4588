/*
 * Collects characters one at a time in a StringBuilder so a reader can stop as soon as the text
 * read so far ends with a given terminator.
 */
package com.mivorio.dev184849.app277480;

/**
 * Collects header characters as they are read and tells when they end with a given terminator.
 */
final class HeaderBuffer {
    private final StringBuilder buffer;

    HeaderBuffer(int capacity) {
        buffer = new StringBuilder(capacity);
    }

    void append(char c) {
        buffer.append(c);
    }

    boolean endsWith(String suffix) {
        // Example: 10 characters and a 4-character suffix give start 6, and indexOf from 6 matches
        // only if the suffix sits exactly at the end; a suffix longer than the buffer gives a
        // negative start and false.
        int start = buffer.length() - suffix.length();
        return start >= 0 && buffer.indexOf(suffix, start) == start;
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
