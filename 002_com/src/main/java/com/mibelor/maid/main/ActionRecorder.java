package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;

public class ActionRecorder {
    private static final String SP_NAME = "action_recorder";
    private static final ActionRecorder INSTANCE = new ActionRecorder();

    public static ActionRecorder getInstance() {
        return INSTANCE;
    }

    public static void record(Context context, int action) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt("count_" + action, sp.getInt("count_" + action, 0) + 1).apply();
        EventTracker.getInstance().newEvent().setName("action").setAction(action).build().report(context);
    }

    public static void record(Context context, int action, int value) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putInt("count_" + action + "_" + value, sp.getInt("count_" + action + "_" + value, 0) + 1).apply();
        EventTracker.getInstance().newEvent().setName("action").setAction(action).setValue(value).build().report(context);
    }

    public static void recordDuration(Context context, int action, long seconds) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong("duration_" + action, sp.getLong("duration_" + action, 0) + seconds).apply();
        EventTracker.getInstance().newEvent().setName("duration").setAction(action).setValue(seconds).build().report(context);
    }
}
