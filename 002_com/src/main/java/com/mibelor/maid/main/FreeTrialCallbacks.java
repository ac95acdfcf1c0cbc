package com.mibelor.maid.main;

/** Callbacks of the free-trial requests (FreeTrialRepository, FreeTrialManager). */
public class FreeTrialCallbacks {

    public interface StatusCallback {
        void onError();

        void onSuccess();

        /** changeB and changeA tell whether the free state B and A changed with this request. */
        void onSuccessWithState(boolean changeB, boolean changeA);
    }

    public interface NoAdCallback {
    }

    public interface PayCallback {
        /** 1 trial granted, 2 not granted, 3 request failed. */
        void onPayResult(int result);
    }

    public interface TimeoutCallback {
        void onError();

        void onSuccess();

        void onVIPFreeTimeOut();

        void onMultiFreeTimeOut();

        void onNoAdFreeTimeOut();

        void onSuccessWithVIPFreeStatus(boolean changeB, boolean changeA);

        void onSuccessWithMultiFreeStatus(boolean changeB, boolean changeA);

        void onSuccessWithNoAdFreeStatus(boolean changeB, boolean changeA);

        void onSuccessWithStatusChange();
    }
}
