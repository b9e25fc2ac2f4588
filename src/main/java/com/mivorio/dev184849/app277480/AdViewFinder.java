/*
 * Static helper that searches a view tree, depth first, for the first view tall enough to hold an
 * ad.
 */
package com.mivorio.dev184849.app277480;

import android.view.View;
import android.view.ViewGroup;

/**
 * Finds where an ad goes inside a container.
 */
final class AdViewFinder {

    private AdViewFinder() {
    }

    /**
     * Returns the view itself when it is at least minHeight tall, else the first such view among
     * its descendants, depth first; null when none is.
     */
    static View findAdView(View view, int minHeight) {
        // A group that is tall enough wins over its own children. Height is 0 before layout, so on
        // a tree not yet laid out only a minHeight of 0 or less matches. Example: a 50-pixel
        // container with children of 40 and 100 and a minHeight of 90 returns the 100-pixel child.
        if (view.getHeight() >= minHeight) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findAdView(group.getChildAt(i), minHeight);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
