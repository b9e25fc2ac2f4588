/*
 * createDialog builds the alert once with an empty message. prepareDialog has to run before each
 * showing to put the installed versionName into the message, so the two calls are needed in that
 * order.
 */
package com.mivorio.dev184849.app277480;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Dialog 0 of the screens: the app has been updated to the installed version.
 */
final class DialogFactory
{
    static Dialog createDialog(Activity activity)
    {
        return new AlertDialog.Builder(activity)
            .setTitle(R.string.app_updated_title)
            .setMessage("")
            .setPositiveButton(android.R.string.ok, null)
            .create();
    }

    /**
     * Fills in the installed version name each time the dialog is shown.
     */
    static void prepareDialog(Dialog dialog)
    {
        Context context = dialog.getContext();
        String versionName = "";
        try {
            // If the package lookup fails, versionName stays empty and the message is formatted
            // with it anyway.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        ((AlertDialog) dialog).setMessage(context.getString(R.string.app_updated_message, versionName));
    }

    private DialogFactory()
    {
    }
}
