package com.mibelor.maid.main;

import android.content.Context;
import android.view.View;

public class LayoutInflateUtil {

    public static View inflate(Context context, String layoutName) {
        return ResourceUtil.inflateLayout(context, layoutName);
    }

    public static View inflateLayout(Context context, String layoutName) {
        return ResourceUtil.inflateLayout(context, layoutName);
    }
}
