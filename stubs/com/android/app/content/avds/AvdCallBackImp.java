// Stand-in for com.android.app.content.avds.AvdCallBackImp (private ad aggregator SDK): the ad callback base, called members only.
package com.android.app.content.avds;

import android.view.ViewGroup;

import java.util.Map;

public abstract class AvdCallBackImp {

    public void onAdLoaded(ViewGroup adView, Avds_TongjiData tongjiData) {
    }

    public void onAdclick(Avds_TongjiData tongjiData) {
    }

    public void onAdType(Avds_TongjiData tongjiData, int adType) {
    }

    public void onHandle(int type, Map<String, Object> extras) {
    }

    public void onError(String errorMessage, int errorCode) {
    }

    public void onProgress(int index, int progress, NativeListAvd nativeAvd) {
    }

    public void onDownloadSuccess(String path) {
    }

    public void onInstallComplete() {
    }

    public void onRequestInstall() {
    }
}
