/*
 * Maps the app's screens onto the parallel resource arrays of class names and titles. It also
 * holds the action bar and menu handling the screens share: the title, and up navigation that
 * finishes the current activity.
 */
package com.mivorio.dev184849.app277480;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Sections are the app's screens in the order of R.array.activity_icons; activity_classes and
 * activity_titles hold their class names and titles in the same order.
 */
final class AppHelper
{
    /**
     * Returns the index of the section whose class name is given, or -1.
     */
    static int findSectionIndex(Context context, String className)
    {
        String[] classes = context.getResources().getStringArray(R.array.activity_classes);
        // A linear search in which the first matching entry wins if a class name is listed twice;
        // a null className matches nothing and yields -1.
        for (int i = 0; i < classes.length; i++) {
            if (classes[i].equals(className)) {
                return i;
            }
        }
        return -1;
    }

    static String getSectionTitle(Context context, int index)
    {
        // There is no bounds check: an index outside the array, including the -1 from
        // findSectionIndex, throws ArrayIndexOutOfBoundsException, so check the index first.
        return context.getResources().getStringArray(R.array.activity_titles)[index];
    }

    static void setDisplayHomeAsUp(ActionBar actionBar, boolean showHomeAsUp)
    {
        // Both flags are set together, so the home icon shows the up arrow and also reacts to
        // taps; passing false turns off both.
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        actionBar.setHomeButtonEnabled(showHomeAsUp);
    }

    static void setTitle(ActionBar actionBar, CharSequence title)
    {
        actionBar.setTitle(title);
    }

    /**
     * The screens' menus hold all of their items; there are no shared items to add.
     */
    static void inflateCommonMenu(MenuInflater inflater, Menu menu)
    {
    }

    /**
     * Home, shown as up, goes back to the screen below.
     */
    static boolean handleCommonMenuItem(Activity activity, MenuItem item)
    {
        // Returning true marks the item as consumed; any other item returns false so the screen
        // can handle it.
        if (item.getItemId() == android.R.id.home) {
            activity.finish();
            return true;
        }
        return false;
    }

    private AppHelper()
    {
    }
}
