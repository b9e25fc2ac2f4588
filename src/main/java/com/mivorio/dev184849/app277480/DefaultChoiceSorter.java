/*
 * Clears the map, sets each activity's weight to zero and indexes it by component. It then walks
 * the history from newest to oldest, adding each matched record's weight times a factor that
 * shrinks by WEIGHT_DECAY, and finally sorts the list by ActivityRecord's natural order. The map
 * is rebuilt on every call.
 */
package com.mivorio.dev184849.app277480;

import android.content.ComponentName;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Weighs each activity by its history records, newest counting most, and sorts the heaviest
 * first.
 */
final class DefaultChoiceSorter implements ChoiceSorter {
    /**
     * Each older record counts this much less than the one after it.
     */
    private static final float WEIGHT_DECAY = 0.95f;

    /**
     * Cleared at the start of each call so an activity that is no longer listed cannot gain
     * weight.
     */
    private final Map componentToActivity = new HashMap();

    DefaultChoiceSorter(ActivityChooserModel model, byte unused) {
    }

    @Override
    public final void sort(List activities, List history) {
        componentToActivity.clear();

        for (int i = 0, size = activities.size(); i < size; i++) {
            ActivityRecord activity = (ActivityRecord) activities.get(i);
            activity.weight = 0f;
            ComponentName name = new ComponentName(activity.resolveInfo.activityInfo.packageName, activity.resolveInfo.activityInfo.name);
            componentToActivity.put(name, activity);
        }

        float nextWeight = 1f;
        // Example with history A, B, A (oldest first) and record weights of 1: A gets 1 + 0.9025 =
        // 1.9025 and B gets 0.95.
        for (int i = history.size() - 1; i >= 0; i--) {
            HistoryRecord record = (HistoryRecord) history.get(i);
            ActivityRecord activity = (ActivityRecord) componentToActivity.get(record.activity);
            if (activity != null) {
                activity.weight += record.weight * nextWeight;
                // The factor shrinks only on records that match a listed activity, so history for
                // missing activities does not lower later weights.
                nextWeight = nextWeight * WEIGHT_DECAY;
            }
        }

        Collections.sort(activities);
    }
}
