package com.galtenor.kxqp.trial.callback;

public interface FreeTrialCallback {
    void onError();

    void onResult(boolean result, boolean openVipResult);
}
