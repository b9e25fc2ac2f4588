/*
 * Base class for interstitial ads, limited by a time stored in SharedPreferences: showIfDue calls
 * loadAd and returns true only when an ad is loaded and the stored expiration has passed, then
 * moves the expiration forward and stores a random event count.
 */
package com.mivorio.dev184849.app277480;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public abstract class InterstitialAd {
    boolean enabled;

    public InterstitialAd() {
        this.enabled = true;
    }

    public final boolean showIfDue(Activity activity) {
        boolean result = true;
        if (activity == null) {
            result = false;
        } else if (!isLoaded()) {
            result = false;
        } else if (System.currentTimeMillis() > activity.getSharedPreferences("com.mivorio.dev184849.app277480.interstitial", Context.MODE_PRIVATE).getLong("interstitialAdExpiration", -1)) {
            loadAd(activity);
            SharedPreferences.Editor edit = activity.getSharedPreferences("com.mivorio.dev184849.app277480.interstitial", Context.MODE_PRIVATE).edit();
            // 900000 ms is 15 minutes until the next ad is due.
            edit.putLong("interstitialAdExpiration", System.currentTimeMillis() + 900000L);
            edit.commit();
            // nextInt(3) gives 0 to 2, so the stored count is 2, 3 or 4.
            int count = new Random().nextInt(3) + 2;
            SharedPreferences.Editor countEdit = activity.getSharedPreferences("com.mivorio.dev184849.app277480.interstitial", Context.MODE_PRIVATE).edit();
            countEdit.putInt("interstitialAdEventCount", count);
            countEdit.commit();
        } else {
            result = false;
        }
        return result;
    }

    protected abstract boolean isLoaded();

    protected abstract boolean loadAd(Activity activity);

    protected abstract void reset();
}
