package com.brarovex.familand_android.intf;

/**
 * Pair of no-argument callbacks named for a dialog's positive and negative outcome.
 */
public interface DialogCallback {
    void positiveCallback();
    void negativeCallback();
}
