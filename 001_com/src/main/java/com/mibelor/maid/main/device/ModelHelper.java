package com.mibelor.maid.main.device;

import android.content.Context;
import android.os.Build;

public class ModelHelper {

    public static String getModel(Context context) {
        return Build.MODEL;
    }
}
