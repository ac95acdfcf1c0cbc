package com.mibelor.maid.main;

import android.content.Context;

/**
 * Asks the server whether the user may use the app for free now (the free-trial request), and keeps the last answer.
 */
public class PayManager {
    private static final PayManager INSTANCE = new PayManager();

    private int status;

    public static PayManager getInstance() {
        return INSTANCE;
    }

    public void queryPayStatus(Context context, final PayHelper.PayCallback callback) {
        FreeTrialManager.getInstance().tryFreePay(context, new FreeTrialCallbacks.PayCallback() {
            @Override
            public void onPayResult(int result) {
                callback.onResult(result);
            }
        });
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
