package com.mibelor.maid.main;

import android.content.Context;

public class GradeStateManager {
    private static final String PREFS = "grade";
    private static final String KEY_SHOWN = "grade_shown";
    private static final GradeStateManager INSTANCE = new GradeStateManager();

    public static GradeStateManager getInstance() {
        return INSTANCE;
    }

    public void setGradeShown(Context context, boolean shown) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_SHOWN, shown).apply();
    }
}
