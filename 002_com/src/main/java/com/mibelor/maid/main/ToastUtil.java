package com.mibelor.maid.main;

import android.content.Context;

public class ToastUtil {

    public static void show(Context context, String text) {
        ToastUtils.show(context, text);
    }

    public static void show(Context context, int resId) {
        ToastUtils.show(context, resId);
    }

    public static void show(Context context, String text, boolean center) {
        ToastUtils.show(context, text, center);
    }

    public static void showToast(Context context, String text) {
        ToastUtils.show(context, text);
    }

    public static void showToast(Context context, int resId) {
        ToastUtils.show(context, resId);
    }

    public static void showToastRes(Context context, int resId) {
        ToastUtils.show(context, resId);
    }

    public static void showText(Context context, int resId) {
        ToastUtils.show(context, resId);
    }

    public static void showMessage(Context context, int resId, boolean center) {
        ToastUtils.show(context, resId, center);
    }
}
