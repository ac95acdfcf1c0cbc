package com.mibelor.maid.main;

/**
 * Callbacks of the pay queries.
 */
public class PayHelper {

    public interface PayCallback {
        /** 1 granted, 2 not granted, 3 request failed. */
        void onResult(int status);
    }
}
