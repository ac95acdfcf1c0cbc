package com.galtenor.kxqp.avds;

public interface AvdSplashCallBack {

    void onAdDismissed();
}
