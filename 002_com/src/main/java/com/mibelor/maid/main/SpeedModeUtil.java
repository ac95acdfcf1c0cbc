/*
 * Prompts the user about "speed mode" for an app and keeps the choice in the "settings"
 * SharedPreferences, under the keys speed_mode_on, speed_mode_auto_set and one
 * <package>_never_remind flag per package. On an instance, setContext must come first.
 * showEnableDialogAt then builds a single non-cancelable dialog on the UI thread. Its right button
 * saves the listener as callback and opens SpeedModeSettingActivity, and a later message 1 on the
 * handler stores the new mode and notifies that callback. The static helpers work without an
 * instance: they switch the GMS state through AutoInstallManager and decide whether a package's
 * reminder flag still holds.
 */
package com.mibelor.maid.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.mibelor.maid.R;
import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.config.AppConfig;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class SpeedModeUtil {
    private Context context;
    private Dialog enableDialog;
    private static final String[] playPackages = new String[]{"com.google.android.play.games", "com.android.vending"};
    /**
     * Set only by the dialog's right button. Until then, message 1 hides the loading dialog and
     * may show a toast, but saves nothing.
     */
    private OnSpeedModeListener callback;
    /**
     * Runs on the main looper. In message 1, arg1 == 1 asks for a toast and arg2 == 1 means the
     * mode is on. Example: arg1=1, arg2=0 shows speed_mode_off, stores speed_mode_on=false and
     * calls onSpeedModeChanged(0). commit() writes the value synchronously, so the callback can
     * read it straight away.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LoadingDialog.getInstance().hide();
                    int show = msg.arg1;
                    int from = msg.arg2;
                    if (show == 1) {
                        Toast.makeText(context, from == 1 ? R.string.speed_mode_on : R.string.speed_mode_off, Toast.LENGTH_SHORT).show();
                    }
                    if (callback != null) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putBoolean("speed_mode_on", from == 1).commit();

                        callback.onSpeedModeChanged(from == 1 ? 1 : 0);
                    }
                    break;
            }
        }
    };

    public void setContext(Context context) {
        // Must be set before any dialog or handler message, because both use context directly.
        this.context = context;
    }

    public void showEnableDialog(final String pkgName, final OnSpeedModeListener listener) {
        // Uses position 0 when the caller has none.
        showEnableDialogAt(pkgName, 0, listener);
    }

    public void showEnableDialogAt(final String pkgName, final int position, final OnSpeedModeListener listener) {
        Log.d("SpeedModeUtil", "showEnableDialog " + pkgName + ", " + position + ", mEnableDialog = " + enableDialog);
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A dialog that is still showing is dismissed first, so only one prompt is open at
                // a time.
                if (enableDialog != null && enableDialog.isShowing()) {
                    enableDialog.dismiss();
                    enableDialog = null;
                }

                Resources resources = context.getResources();
                String leftButtonText = resources.getString(R.string.no_check);
                String rightButtonText = resources.getString(R.string.go_to_close);
                String title = resources.getString(R.string.app_need_speed_mode);
                // The request is recorded before the dialog is built, whether or not it is then
                // shown.
                InstallTracker.getInstance(context).record(position, pkgName);
                enableDialog = DialogBuilder.showNoticeDialog(context, true, title, false,
                        leftButtonText, rightButtonText, new DialogBuilder.ClickListener() {
                            @Override
                            public void onClickLeft(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                if (listener != null) {
                                    // The left button reports mode 1 to the listener but writes no
                                    // preference.
                                    listener.onSpeedModeChanged(1);
                                }
                                InstallResultReporter.reportLeftClick(context, pkgName, position);
                            }

                            @Override
                            public void onClickRight(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // Kept so that the handler can notify this listener after the
                                // settings screen changes the mode.
                                callback = listener;

                                Intent intent = new Intent(context, SpeedModeSettingActivity.class);
                                context.startActivity(intent);
                                if (listener != null) {
                                    listener.onOpenSettings();
                                }
                                InstallResultReporter.reportRightClick(context, pkgName, position);
                            }
                        }, true, new DialogBuilder.CheckedListener() {
                            @Override
                            public void onCheckedChanged(boolean checked) {
                                SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                                if (checked) {
                                    // Ticking the box sets this package's never-remind flag, and
                                    // unticking removes it. apply() writes in the background.
                                    sharedPreferences.edit().putBoolean(pkgName + "_never_remind", true).apply();
                                } else {
                                    sharedPreferences.edit().remove(pkgName + "_never_remind").apply();
                                }
                            }
                        });
                if (enableDialog != null) {
                    // With cancel disabled, the Back key does not close the dialog, so the user
                    // has to press a button.
                    enableDialog.setCancelable(false);
                }
                if (enableDialog != null && !enableDialog.isShowing()) {
                    enableDialog.show();
                    // Counted as shown only when show() is actually called here.
                    InstallResultReporter.reportShown(context, pkgName, position);
                }
            }
        });
    }

    public static abstract class OnSpeedModeListener {
        /**
         * onOpenSettings is optional and does nothing unless overridden.
         */
        public abstract void onSpeedModeChanged(int mode);

        public void onOpenSettings() {
        }
    }

    public static void checkInitSpeedModeStatus(final Context context) {
        if (context == null) {
            return;
        }
        final SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean speed_mode_auto = sharedPreferences.getBoolean("speed_mode_auto_set", false);
        Log.d("SpeedModeUtil", "checkInitSeepModeStatus: speed_mode_auto = " + speed_mode_auto);
        // Runs only until the first successful pass. The flags are written whatever setGmsState
        // returns. An exception skips the write, so the attempt repeats on the next call.
        if (!speed_mode_auto) {
            // 首次默认开启
            ThreadUtil.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean ret = AutoInstallManager.getInstance().setGmsState(0);
                        Log.d("SpeedModeUtil", "checkInitSeepModeStatus: speed_mode_auto success = " + ret);
                        sharedPreferences.edit().putBoolean("speed_mode_on", true)
                                .putBoolean("speed_mode_auto_set", true)
                                .apply();
                    } catch (Exception e) {
                        Log.e("SpeedModeUtil", "has exception = " + e.getMessage());
                    }
                }
            });
        }
    }

    public static void checkNeedEnableGms(Context context, String pkgName) {
        try {
            String[] needGmsPackages = AppConfig.NEED_GMS_PACKAGES;
            // Only packages listed in AppConfig.NEED_GMS_PACKAGES are affected.
            if (Arrays.asList(needGmsPackages).contains(pkgName)) {
                AutoInstallManager instance = AutoInstallManager.getInstance();
                Integer old = instance.getGmsState();
                LogUtil.d("SpeedModeUtil", "checkNeedEnableGms: old = " + old);
                boolean gmsResult = false;
                boolean removeSpeedMode = false;
                // Example: state 0 with speed_mode_on true calls setGmsState(1) and stores
                // speed_mode_on=false. With state 1, nothing is changed and both logged values
                // stay false.
                if (old == 0) {
                    gmsResult = instance.setGmsState(1);
                    SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
                    removeSpeedMode = sharedPreferences.getBoolean("speed_mode_on", false);
                    if (removeSpeedMode) {
                        sharedPreferences.edit().putBoolean("speed_mode_on", false).apply();
                    }
                }
                LogUtil.d("SpeedModeUtil", "checkNeedEnableGms: gmsState = " + gmsResult + ", speed_mode_on = " + removeSpeedMode + ", pkgName = " + pkgName);
            }
        } catch (Exception e) {
            Log.e("SpeedModeUtil", "checkNeedEnableGms: has exception = " + e.getMessage());
        }
    }

    /**
     * @return true if has slider remind
     */
    public static boolean checkSpeedModeRemind(Context context, String pkgName, int channel) {
        boolean hasSliderRemind = PackageUtils.getInstance().hasSliderRemind(pkgName, context);
        if (hasSliderRemind) {
            // 判断是否不再提醒
            SharedPreferences sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
            // The reminder is skipped only while this per-package flag is set.
            boolean neverRemind = sharedPreferences.getBoolean(pkgName + "_never_remind", false);
            if (neverRemind) {
                // 判断是否需要设置为请求提醒
                ArrayList<AppInfo> cacheItems = InitialData.getInstance(context).getAppList(-1, channel);
                if (cacheItems != null && cacheItems.size() > 0) {
                    for (AppInfo item : cacheItems) {
                        if (item.getAppPackageName().equals(pkgName)) {
                            sharedPreferences.edit().remove(pkgName + "_never_remind").apply();
                            break;
                        }
                    }
                }
            }
            // Called whenever a slider reminder exists, whether or not the flag was touched.
            PackageUtils.getInstance().updateRemindState(context, channel);
        }
        return hasSliderRemind;
    }
}
