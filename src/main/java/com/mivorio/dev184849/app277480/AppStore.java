/*
 * Lists three app stores, each with an integer code; detect returns the first constant whose code
 * is zero, which with the codes given here is GOOGLE_PLAY.
 */
package com.mivorio.dev184849.app277480;

public enum AppStore {
    GOOGLE_PLAY(0),
    AMAZON_APP_STORE(1),
    SAMSUNG_APP_STORE(2);
    private final int code;

    private AppStore(int code) {
        this.code = code;
    }

    public static AppStore detect() {
        if (GOOGLE_PLAY.code == 0) {
            return GOOGLE_PLAY;
        } else if (AMAZON_APP_STORE.code == 0) {
            return AMAZON_APP_STORE;
        } else if (SAMSUNG_APP_STORE.code == 0) {
            return SAMSUNG_APP_STORE;
        } else {
            return GOOGLE_PLAY;
        }
    }
}
