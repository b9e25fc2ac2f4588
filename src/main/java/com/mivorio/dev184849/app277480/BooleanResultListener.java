/*
 * Callback for a single success-or-failure outcome, as DeleteFileTask reports it.
 */
package com.mivorio.dev184849.app277480;

/**
 * Receives the outcome of a background task that succeeds or fails.
 */
public interface BooleanResultListener {
    void onResult(boolean success);
}
