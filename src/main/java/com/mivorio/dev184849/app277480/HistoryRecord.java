/*
 * Immutable value for one past choice, written by HistoryWriter and read back by HistoryReader as
 * one historical-record element.
 */
package com.mivorio.dev184849.app277480;

import android.content.ComponentName;

/**
 * One past choice: the chosen activity, when it was chosen and how much it counts.
 */
final class HistoryRecord {
    final ComponentName activity;
    final long time;
    final float weight;

    HistoryRecord(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }
}
