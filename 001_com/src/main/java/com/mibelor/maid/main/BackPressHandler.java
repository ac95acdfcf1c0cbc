package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class BackPressHandler {
    private static final BackPressHandler INSTANCE = new BackPressHandler();

    public static BackPressHandler getInstance() {
        return INSTANCE;
    }

    public void onBackPressed(Context context, boolean hideKeyboard) {
        if (!hideKeyboard || !(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
