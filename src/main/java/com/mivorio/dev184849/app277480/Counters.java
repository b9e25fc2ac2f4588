/*
 * Holds two package-visible static int counters, both starting at zero.
 */
package com.mivorio.dev184849.app277480;

public final class Counters {
    static int total = 0;
    static int count = 0;
}
