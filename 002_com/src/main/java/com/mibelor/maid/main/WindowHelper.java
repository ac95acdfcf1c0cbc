package com.mibelor.maid.main;

import android.app.Activity;

public class WindowHelper {
    private final Activity activity;

    public WindowHelper(Activity activity) {
        this.activity = activity;
    }
}
