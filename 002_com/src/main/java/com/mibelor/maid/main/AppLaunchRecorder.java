package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.mibelor.maid.R;

public class AppLaunchRecorder {
    private static final String SP_FILE = "launch_record";
    private static final String KEY_FIRST_LAUNCH = "first_launch_time";
    private static final String KEY_SHOWN = "launch_record_shown";
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
    }

    public static void recordFirstLaunch(Context context) {
        SharedPreferences sp = prefs(context);
        if (!sp.contains(KEY_FIRST_LAUNCH)) {
            sp.edit().putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).apply();
        }
    }

    public static boolean shouldShow(Context context) {
        long first = prefs(context).getLong(KEY_FIRST_LAUNCH, 0);
        return first > 0 && System.currentTimeMillis() - first >= ONE_DAY;
    }

    public static boolean hasShown(Context context) {
        return prefs(context).getBoolean(KEY_SHOWN, false);
    }

    public static void show(final Activity activity) {
        prefs(activity).edit().putBoolean(KEY_SHOWN, true).apply();
        final long days = (System.currentTimeMillis() - prefs(activity).getLong(KEY_FIRST_LAUNCH, 0)) / ONE_DAY;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                Dialog dialog = CustomNoticeDialogUtil.createNoticeDialog(
                        activity,
                        activity.getString(R.string.launch_record_message, days),
                        true,
                        "",
                        activity.getString(R.string.dialog_i_know),
                        new CustomNoticeDialogUtil.NoticeButtonListener() {
                            @Override
                            public void onLeftClick(Dialog d) {
                                d.dismiss();
                            }

                            @Override
                            public void onRightClick(Dialog d) {
                                d.dismiss();
                            }
                        });
                if (dialog != null) {
                    dialog.show();
                }
            }
        });
    }
}
