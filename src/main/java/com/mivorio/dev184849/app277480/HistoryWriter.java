/*
 * Saves the model's history as a Runnable. It copies the history list under the model's lock, then
 * writes the copy, outside the lock, as an XML document with one historical-record element per
 * record, carrying the flattened component name, the time and the weight as attributes.
 * HistoryReader parses the same layout through its shared constants. A file that cannot be opened
 * or written is only logged, so no exception leaves run.
 */
package com.mivorio.dev184849.app277480;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a copy of the model's history as XML to its file in the app's files dir, on the persist
 * thread.
 */
final class HistoryWriter implements Runnable {
    final ActivityChooserModel model;

    private HistoryWriter(ActivityChooserModel model) {
        this.model = model;
    }

    HistoryWriter(ActivityChooserModel model, byte unused) {
        this(model);
    }

    @Override
    public final void run() {
        List records;
        synchronized (model.lock) {
            // The copy lets the file be written without holding the lock; changes made to the
            // history meanwhile go into the next write.
            records = new ArrayList(model.history);
        }

        FileOutputStream out;
        try {
            // MODE_PRIVATE overwrites any existing file, so every run writes the whole history
            // anew rather than appending.
            out = model.context.openFileOutput(model.historyFileName, Context.MODE_PRIVATE);
        } catch (FileNotFoundException e) {
            Log.e(ActivityChooserModel.TAG, "Error writing historical record file: " + model.historyFileName, e);
            return;
        }

        XmlSerializer serializer = Xml.newSerializer();
        try {
            serializer.setOutput(out, "UTF-8");
            // The true argument declares the document standalone in the XML header.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, HistoryReader.TAG_HISTORICAL_RECORDS);
            for (int i = 0, size = records.size(); i < size; i++) {
                HistoryRecord record = (HistoryRecord) records.get(i);
                serializer.startTag(null, HistoryReader.TAG_HISTORICAL_RECORD);
                // flattenToString gives the package/class text that
                // ComponentName.unflattenFromString in HistoryReader turns back into a component.
                serializer.attribute(null, HistoryReader.ATTRIBUTE_ACTIVITY, record.activity.flattenToString());
                serializer.attribute(null, HistoryReader.ATTRIBUTE_TIME, String.valueOf(record.time));
                serializer.attribute(null, HistoryReader.ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
                serializer.endTag(null, HistoryReader.TAG_HISTORICAL_RECORD);
            }
            serializer.endTag(null, HistoryReader.TAG_HISTORICAL_RECORDS);
            serializer.endDocument();
        } catch (IOException e) {
            Log.e(ActivityChooserModel.TAG, "Error writing historical record file: " + model.historyFileName, e);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
