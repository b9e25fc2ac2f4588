/*
 * Keeps one shared model per history file name that lists the activities resolving an intent and
 * orders them by past choices. getInstance finds or builds the model under a global lock and may
 * queue a HistoryReader on a single background executor. chooseActivity and recordWeightedChoice
 * turn a pick into a HistoryRecord. addHistoricalRecord appends that record, trims the list to
 * historySize, queues a HistoryWriter and re-sorts the activities. Observers of this
 * DataSetObservable are notified after each sort, or when setIntent clears the intent.
 */
package com.mivorio.dev184849.app277480;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable {

    /**
     * Tracks activity choice history for multiple files.
     */
    private static final Object REGISTRY_LOCK = new Object();
    /**
     * One single-thread executor is shared by every model, so history reads and writes run one at
     * a time in the order they are queued.
     */
    private static final Executor persistExecutor = Executors.newSingleThreadExecutor();
    /**
     * Keyed by the name exactly as passed to getInstance, before any ".xml" suffix is added.
     */
    private static final Map modelRegistry = new HashMap();

    public static ActivityChooserModel getInstance(Context context, String historyFileName) {
        synchronized (REGISTRY_LOCK) {
            ActivityChooserModel datahelper = (ActivityChooserModel) modelRegistry.get(historyFileName);
            if (datahelper == null) {
                datahelper = new ActivityChooserModel(context, historyFileName);
                modelRegistry.put(historyFileName, datahelper);
            }
            synchronized (datahelper.lock) {
                // A new model starts with both flags true, so the first getInstance call for a
                // name queues a read. After addHistoricalRecord queues a write, readHistoryPending
                // is true but historyChanged is false, so later calls do not read again until
                // historyChanged is set.
                if (datahelper.readHistoryPending &&
                        datahelper.historyChanged) {
                    datahelper.readHistoryPending = false;
                    // This is set before the reader runs, and it is what lets addHistoricalRecord
                    // pass its check.
                    datahelper.historicalDataRead = true;
                    // With a null or empty name the history is kept in memory only; nothing is
                    // read or written.
                    if (!TextUtils.isEmpty(datahelper.historyFileName)) {
                        persistExecutor.execute(new HistoryReader(datahelper, (byte)0));
                    }
                }
            }
            return datahelper;
        }
    }

    /**
     * Used to protect access on {@link #activities} and {@link #history}.
     */
    final Object lock = new Object();
    final Context context;

    static final String TAG = ActivityChooserModel.class.getSimpleName();
    private final List activities = new ArrayList();
    /**
     * HistoryRecords, oldest first: new ones are appended and pruneHistory removes from index 0.
     */
    final List history = new ArrayList();
    private Intent intent;
    private ChoiceSorter sorter = new DefaultChoiceSorter(this, (byte)0);
    /**
     * Upper bound on the number of history records; pruneHistory drops the oldest beyond it.
     */
    private int historySize = 50;
    private boolean readHistoryPending = true;
    private boolean historicalDataRead = false;
    /**
     * Set on every add or prune, and cleared when a write is queued.
     */
    boolean historyChanged = true;
    final String historyFileName;
    private ChoiceFilter choiceFilter;

    final Handler handler = new Handler();

    /**
     * The application context is kept, so a cached model does not refer to the caller's context.
     * Example: "share_history" becomes "share_history.xml". A null or empty name, or one already
     * ending in ".xml", is kept as it is.
     */
    private ActivityChooserModel(Context context, String historyFileName) {
        this.context = context.getApplicationContext();
        if (!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml")) {
            this.historyFileName = historyFileName + ".xml";
        } else {
            this.historyFileName = historyFileName;
        }
    }

    private boolean addHistoricalRecord(HistoryRecord historicalRecord) {
        boolean added;

        synchronized (lock) {
            added = history.add(historicalRecord);
            if (added) {
                historyChanged = true;
                pruneHistory();
                // The same lock is already held, so this re-entrant block adds no further
                // exclusion.
                synchronized (lock) {
                    // Throws unless getInstance has marked the history as read; a new model gets
                    // that mark on its first getInstance call.
                    if (!historicalDataRead) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    // historyChanged was just set above, so each added record queues one writer
                    // and turns readHistoryPending back on.
                    if (historyChanged) {
                        historyChanged = false;
                        readHistoryPending = true;
                        if (!TextUtils.isEmpty(historyFileName)) {
                            persistExecutor.execute(new HistoryWriter(this, (byte)0));
                        }
                    }
                }
                sortActivities();
            }
        }
        return added;
    }

    /**
     * The sorter gets a read-only view of history and reorders activities in place. Nothing is
     * notified when there is no sorter or when the list is empty.
     */
    final void sortActivities() {
        synchronized (lock) {
            if (sorter != null && !activities.isEmpty()) {
                List immutableHistory = Collections.unmodifiableList(history);
                sorter.sort(activities, immutableHistory);
                notifyChanged();
            }
        }
    }

    /**
     * The caller holds lock. Example: with 53 records and historySize 50, remainingCount is 3, and
     * index 0 is removed three times, dropping the three oldest.
     */
    final void pruneHistory() {
        List history = this.history;
        final int remainingCount = history.size() - historySize;
        if (remainingCount > 0) {
            historyChanged = true;

            for (int i = 0; i < remainingCount; ++i) {
                history.remove(0);
            }
        }
    }

    public final int getActivityCount() {
        synchronized (lock) {
            return activities.size();
        }
    }

    /**
     * Matches by reference, not equals, so only ResolveInfo objects taken from this list are
     * found; any other yields -1.
     */
    public final int getActivityIndex(ResolveInfo info) {
        synchronized (lock) {
            for (int i = 0, size = activities.size(); i < size; ++i) {
                ActivityRecord activity = (ActivityRecord) activities.get(i);
                if (activity.resolveInfo == info) {
                    return i;
                }
            }
            return -1;
        }
    }

    public final ResolveInfo getActivity(int index) {
        synchronized (lock) {
            return ((ActivityRecord) activities.get(index)).resolveInfo;
        }
    }

    /**
     * Passing the same intent reference does nothing. A new intent clears the list, queries the
     * package manager with flags 0, wraps each result and sorts. A null intent leaves the list
     * empty and notifies observers directly.
     */
    public final void setIntent(Intent intent) {
        synchronized (lock) {
            if (this.intent == intent) {
                return;
            }
            this.intent = intent;
            activities.clear();
            if (this.intent != null) {
                List resolveInfos = context.getPackageManager().queryIntentActivities(this.intent, 0);
                for (int i = 0, size = resolveInfos.size(); i < size; ++i) {
                    ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(i);
                    activities.add(new ActivityRecord(this, resolveInfo));
                }
                sortActivities();
            } else {
                notifyChanged();
            }
        }
    }

    public final void setChoiceFilter(ChoiceFilter listener) {
        choiceFilter = listener;
    }

    /**
     * Returns a copy of the current intent aimed at the chosen component. When the filter blocks
     * the choice, the result is null and no history is recorded. Otherwise a record with weight 1
     * is added.
     */
    public final Intent chooseActivity(int index) {
        final ActivityRecord chosenActivity = (ActivityRecord) activities.get(index);

        ComponentName choiceComponentName = new ComponentName(chosenActivity.resolveInfo.activityInfo.packageName, chosenActivity.resolveInfo.activityInfo.name);
        Intent result = new Intent(intent);
        result.setComponent(choiceComponentName);
        if (choiceFilter != null) {
            if (choiceFilter.isChoiceBlocked()) {
                return null;
            }
        }

        HistoryRecord historicalRecord = new HistoryRecord(choiceComponentName, System.currentTimeMillis(), 1f);
        addHistoricalRecord(historicalRecord);
        return result;
    }

    /**
     * After sorting, the entry at index 0 is the default; the result is null when no activities
     * are listed.
     */
    public final ResolveInfo getDefaultActivity() {
        synchronized (lock) {
            if (!activities.isEmpty()) {
                return ((ActivityRecord) activities.get(0)).resolveInfo;
            }
        }
        return null;
    }

    /**
     * Weights the pick by how far it sits below the top entry, plus 5. Example: top weight 3.0 and
     * chosen weight 1.0 give 7.0. Choosing the top entry itself gives 5.0.
     */
    public final void recordWeightedChoice(int index) {
        ActivityRecord activity = (ActivityRecord) activities.get(index);
        ActivityRecord topActivity = (ActivityRecord) activities.get(0);
        float weight;
        if (topActivity != null) {
            float topWeight = topActivity.weight;
            weight = (topWeight - activity.weight) + 5f;
        } else {
            weight = 1f;
        }
        ComponentName activityName = new ComponentName(activity.resolveInfo.activityInfo.packageName, activity.resolveInfo.activityInfo.name);
        HistoryRecord historicalRecord = new HistoryRecord(activityName, System.currentTimeMillis(), weight);
        addHistoricalRecord(historicalRecord);
    }
}
