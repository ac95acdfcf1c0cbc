package com.galtenor.kxqp.util;

public class DynamicLoadCallback {
    private static final String TAG = "DynamicLoadCallback";

    public void onLoaded(String jarName, Class<?> clazz) {
        LogUtil.d(TAG, "onLoaded: " + jarName + ", " + clazz);
    }

    public void onFailed(String jarName, String className) {
        LogUtil.e(TAG, "onFailed: " + jarName + ", " + className);
    }
}
