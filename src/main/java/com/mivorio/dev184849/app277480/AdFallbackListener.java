/*
 * Callback a failing ad network uses to clear the fallback chain or to move it on.
 */
package com.mivorio.dev184849.app277480;

import android.view.View;

/**
 * Told by a failing ad network to try the next fallback network in the given container.
 */
public interface AdFallbackListener {
    void resetFallback();

    void loadNextFallback(View view);
}
