package com.galtenor.kxqp.trial;

import android.content.Context;

import com.galtenor.kxqp.trial.callback.FreeTrialCallback;
import com.mibelor.maid.main.FreeTrialCallbacks.StatusCallback;

public class FreeTrialManager {
    private static FreeTrialManager instance;

    private FreeTrialManager() {
    }

    public static synchronized FreeTrialManager getInstance() {
        if (instance == null) {
            instance = new FreeTrialManager();
        }
        return instance;
    }

    public void start(Context context, final FreeTrialCallback callback) {
        com.mibelor.maid.main.FreeTrialManager.getInstance().tryFreeTrial(context, new StatusCallback() {
            @Override
            public void onError() {
                callback.onError();
            }

            @Override
            public void onSuccess() {
                callback.onResult(false, false);
            }

            @Override
            public void onSuccessWithState(boolean changeB, boolean changeA) {
                callback.onResult(changeB, changeA);
            }
        });
    }
}
