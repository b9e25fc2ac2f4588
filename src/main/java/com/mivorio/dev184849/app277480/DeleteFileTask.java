/*
 * Runs File.delete on a background thread and passes the boolean result to the listener on the
 * main thread.
 */
package com.mivorio.dev184849.app277480;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given file off the main thread and reports whether it was deleted.
 */
public class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
    private final BooleanResultListener listener;

    public DeleteFileTask(BooleanResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used. delete returns false for a missing file or a non-empty
        // directory, so a file that is already gone reports failure.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The listener may be null, and then the result is dropped.
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
