/*
 * Loads the chooser model's saved history as a Runnable. It opens the model's history file, turns
 * every historical-record element into a HistoryRecord, then, under the model's lock, inserts them
 * ahead of the records already held in memory and prunes the list. Sorting is posted to the
 * model's handler afterwards, so it runs only once the merged history is in place. A missing file
 * means nothing was saved yet and the run ends at once. The tag and attribute names are shared
 * with HistoryWriter, so both read and write the same layout.
 */
package com.mivorio.dev184849.app277480;

import android.content.ComponentName;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the model's history file from the app's files dir on the persist thread, puts the records
 * read before any made since, and re-sorts on the model's handler.
 */
final class HistoryReader implements Runnable {
    /**
     * File-format names; HistoryWriter writes with these same constants, so changing one changes
     * both sides.
     */
    static final String TAG_HISTORICAL_RECORDS = "historical-records";
    static final String TAG_HISTORICAL_RECORD = "historical-record";
    static final String ATTRIBUTE_ACTIVITY = "activity";
    static final String ATTRIBUTE_TIME = "time";
    static final String ATTRIBUTE_WEIGHT = "weight";

    final ActivityChooserModel model;

    private HistoryReader(ActivityChooserModel model) {
        this.model = model;
    }

    HistoryReader(ActivityChooserModel model, byte unused) {
        this(model);
    }

    @Override
    public final void run() {
        FileInputStream in;
        try {
            in = model.context.openFileInput(model.historyFileName);
        } catch (FileNotFoundException e) {
            // nothing chosen yet
            return;
        }

        // Records are gathered locally first so the lock is held only for the merge, not while the
        // file is parsed.
        List records = new ArrayList();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            int type = parser.next();
            while (type != XmlPullParser.END_DOCUMENT) {
                // Only record elements are read; the enclosing historical-records element and all
                // other parser events are passed over by the loop.
                if (type == XmlPullParser.START_TAG && TAG_HISTORICAL_RECORD.equals(parser.getName())) {
                    ComponentName activity = ComponentName.unflattenFromString(parser.getAttributeValue(null, ATTRIBUTE_ACTIVITY));
                    // Time and weight are decimal text, as HistoryWriter's String.valueOf produces
                    // them.
                    long time = Long.parseLong(parser.getAttributeValue(null, ATTRIBUTE_TIME));
                    float weight = Float.parseFloat(parser.getAttributeValue(null, ATTRIBUTE_WEIGHT));
                    records.add(new HistoryRecord(activity, time, weight));
                }
                type = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Parse and I/O errors are logged and end the loop; records collected before the error
            // stay in the list and are still merged below.
            Log.e(ActivityChooserModel.TAG, "Error reading historical record file: " + model.historyFileName, e);
        } catch (IOException e) {
            Log.e(ActivityChooserModel.TAG, "Error reading historical record file: " + model.historyFileName, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }

        synchronized (model.lock) {
            // Index 0 puts the records read from the file before any the model gained since it
            // started, so the newer ones stay at the end.
            model.history.addAll(0, records);
            model.pruneHistory();
        }
        // sortActivities runs on the handler's thread, posted only after the merge has released
        // the lock.
        model.handler.post(new Runnable() {
            @Override
            public void run() {
                model.sortActivities();
            }
        });
    }
}
