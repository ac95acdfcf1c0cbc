package com.mibelor.maid.main.pay;

import android.content.Context;
import android.os.Build;

public class ModelHelper {

    public static String getModel(Context context) {
        return Build.MODEL;
    }
}
