package com.mibelor.maid;

import android.content.Context;
import android.content.res.Resources;

public class ResourceHelper {

    public static Resources getResources(Context context) {
        return context.getResources();
    }
}
