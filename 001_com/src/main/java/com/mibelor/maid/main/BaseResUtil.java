package com.mibelor.maid.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class BaseResUtil {

    public static View inflateLayout(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "layout", context.getPackageName());
        if (id == 0) {
            return null;
        }
        return LayoutInflater.from(context).inflate(id, null);
    }
}
