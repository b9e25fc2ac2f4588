/*
 * A single check that takes no arguments and reports whether the current choice is blocked.
 */
package com.mivorio.dev184849.app277480;

/**
 * Asked by ActivityChooserModel before a chosen activity is returned; a blocked choice gives no
 * intent and adds no history.
 */
public interface ChoiceFilter {
    boolean isChoiceBlocked();
}
