/*
 * Pairs a ResolveInfo with the model it came from and a mutable weight, and orders records by that
 * weight so that a sort puts the heaviest first.
 */
package com.mivorio.dev184849.app277480;

import android.content.pm.ResolveInfo;

/**
 * One activity of the chooser list and the weight the sorter gave it from the history.
 */
final class ActivityRecord implements Comparable {
    final ActivityChooserModel model;
    final ResolveInfo resolveInfo;
    float weight;

    ActivityRecord(ActivityChooserModel model, ResolveInfo resolveInfo) {
        this.model = model;
        this.resolveInfo = resolveInfo;
    }

    /**
     * Heavier records come first.
     */
    @Override
    public final int compareTo(Object another) {
        // The arguments are swapped to sort in descending order. Example: a record of weight 2.0
        // compared with one of 0.5 gives Float.compare(0.5, 2.0), which is negative, so the 2.0
        // record sorts first.
        return Float.compare(((ActivityRecord) another).weight, weight);
    }
}
