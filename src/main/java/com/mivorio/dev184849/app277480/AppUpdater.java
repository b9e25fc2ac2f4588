/*
 * Compares the running version code with the one stored in private preferences and stores the
 * running one whenever they differ. It asks the activity to show dialog 0 only for an upgrade from
 * a version stored before.
 */
package com.mivorio.dev184849.app277480;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Remembers the version that last ran; when a newer one starts, the screen shows dialog 0.
 */
final class AppUpdater
{
    private static final String PREFS_NAME = "com.mivorio.dev184849.app277480.AppUpdater";
    private static final String VERSION_CODE = "VERSION_CODE";

    @SuppressWarnings("deprecation")
    static void checkForUpdate(Activity activity)
    {
        int versionCode;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Without package info nothing is stored and nothing is shown.
            return;
        }

        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int lastVersionCode = prefs.getInt(VERSION_CODE, -1);
        // Any change is stored, a downgrade included. Stored 12 and running 13 saves 13 and shows
        // the dialog; stored 13 and running 12 saves 12 silently; a first run saves the code with
        // no dialog.
        if (lastVersionCode != versionCode) {
            // commit writes synchronously, so the new code is stored before the dialog is
            // requested.
            prefs.edit().putInt(VERSION_CODE, versionCode).commit();
            // Nothing to tell on the first run.
            if (lastVersionCode != -1 && lastVersionCode < versionCode) {
                activity.showDialog(0);
            }
        }
    }

    private AppUpdater()
    {
    }
}
