/*
 * Shows a full-screen notice dialog, opens this app's page in system settings, and manages a
 * receiver for ACTION_CLOSE_SYSTEM_DIALOGS. Type 1 guides the user to the home screen; any other
 * type asks for the shortcut permission. All calls share one static Dialog. Each new call
 * dismisses a dialog still showing before it builds its own, and the button handlers dismiss that
 * same instance. A "not_remind" flag in the "permissionSp" preferences is set through the dialog's
 * checkbox, and once set every later call returns early. The receiver is also one static instance:
 * each register swaps its callback and each unregister clears it, so unregisterReceiver should
 * follow a registerReceiver on the same context.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.R;
import com.galtenor.kxqp.info.AppInfoHelper;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ResourceHelper;

public class HomeKeyWatcher {
    /**
     * Holds the only dialog at a time across all callers; each showPermissionDialog call replaces
     * it.
     */
    private static Dialog dialog;
    private static Boolean dialogShown;
    /**
     * Created on first registration and reused afterwards; unregistering clears its callback but
     * keeps the instance.
     */
    private static HomeKeyReceiver closeReceiver;

    /**
     * Delegates with a null package name; the package name is only written to the log.
     */
    public static void showPermissionDialog(Context context, int type) {
        showPermissionDialog(context, type, null);
    }

    public static void showPermissionDialog(final Context context, final int type, final String pkg) {
        Log.d("NoticeUtil", "showPermissionDialog: type:"+type+" pkg:"+pkg);
        //当所在的 Activity 已经 finished 的情况下，不再显示弹窗
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) return;
        }
        // The same preferences instance is captured by the checkbox listener below, so the
        // early-return check and the checkbox write use one file.
        final SharedPreferences sharedPreferences = context.getSharedPreferences("permissionSp", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        boolean isNotRemind = sharedPreferences.getBoolean("not_remind", false);
        if (isNotRemind) {
            return;
        }
        dialogShown = false;
        boolean isHuaweiShow = false;
        String deviceInfo = (AppInfoHelper.getManufacturer() + "_" + AppInfoHelper.getModel()).trim().toLowerCase();
        deviceInfo = deviceInfo.replace(" ", "");
        if (TextUtils.equals("vivo_vivox9s", deviceInfo) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            isHuaweiShow = true;
        }
        // Type 1 is the guide variant: only the right button gets text and the checkbox is hidden.
        // Every other value takes the permission path.
        final boolean isGuide = type == 1;
        final String appName = context.getResources().getString(R.string.app_name);
        String dialogContent;
        String btnLeft = null;
        String btnRight;
        if (isGuide) {
            // Both the text and the button label depend on whether ShortcutUtil reports the
            // shortcut as already added; the check is repeated for each lookup.
            String temp = context.getResources().getString(ShortcutUtil.isShortcutAdded(context) ? R.string.shortcut_first_notice2 : R.string.shortcut_first_notice);
            dialogContent = String.format(temp, appName);
            btnRight = context.getResources().getString(ShortcutUtil.isShortcutAdded(context) ? R.string.goto_desktop2 : R.string.goto_desktop);
        } else {
            String manufacturer = AppInfoHelper.getManufacturer().toLowerCase();
            boolean isVivo = manufacturer.contains("vivo");
            manufacturer.contains("oppo");
            dialogContent = String.format(context.getResources().getString(isVivo ? R.string.shortcut_permission_vivo : R.string.shortcut_permission), appName);
            btnLeft = context.getResources().getString(!ShortcutUtil.isShortcutAdded(context) ? R.string.has_started : R.string.shortcut_has_added);
            // Right label: go_started when no shortcut exists yet; otherwise i_got_it when offline
            // and go_setting when connected.
            btnRight = context.getResources().getString(!ShortcutUtil.isShortcutAdded(context) ? R.string.go_started
                    : !NetworkUtil.isNetworkConnected(context) ? R.string.i_got_it : R.string.go_setting);
        }
        // Formats the already formatted text a second time with appName; text with no format
        // specifiers left passes through unchanged.
        dialogContent = String.format(dialogContent, appName);
        // Closes a previous dialog still on screen before the static field is overwritten, so it
        // does not stay visible without a reference; a failed dismiss is only printed.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        Log.d("NoticeUtil", "showPermissionDialog: pkg:"+pkg);
        dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        // The layout and view ids are looked up by name through ResourceHelper, while the checkbox
        // below uses the generated R id.
        View contentView = ResourceHelper.getLayout(context, "guide_check_shortcut");
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The window fills the screen in both directions and is centered, with the dialog
            // background color and a custom window animation.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
        TextView guideContent = (TextView) contentView.findViewById(ResourceHelper.getId(context, "guide_content"));
        TextView btnLeftView = (TextView) contentView.findViewById(ResourceHelper.getId(context, "btn_left"));
        TextView btnRightView = (TextView) contentView.findViewById(ResourceHelper.getId(context, "btn_right"));
        guideContent.setText(dialogContent);
        if (isGuide) {
            btnRightView.setText(btnRight);
        } else {
            btnLeftView.setText(btnLeft);
            btnRightView.setText(btnRight);
        }
        // The left button goes through dismissDialog, which for the guide variant also finishes
        // the host Activity. The right button opens app settings and then closes the dialog.
        btnLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(type, context);
            }
        });
        btnRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSettingClicked(context);
            }
        });
        CheckBox checkBox = (CheckBox)contentView.findViewById(R.id.cb_noToast);
        if (isGuide) {
            checkBox.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.VISIBLE);
        }
        // Checking the box stores not_remind=true, so future calls return before building a
        // dialog. Unchecking removes the key, which then reads back as the default false.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                Log.d("NoticeUtil", "onCheckedChanged: isChecked="+isChecked);
                if (isChecked) {
                    sharedPreferences.edit().putBoolean("not_remind", true)
                            .apply();
                } else {
                    sharedPreferences.edit().remove("not_remind").apply();
                }
            }
        });
        // The dialog was just created and is not showing yet, so it is shown here; a touch outside
        // does not close it.
        if (dialog != null && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * For type 1 the dialog is closed only when the context is an Activity, and that Activity is
     * then finished; with any other context the tap does nothing. Other types just dismiss.
     */
    private static void dismissDialog(int type, Context context) {
        if (dialog != null && dialog.isShowing()) {
            if (type == 1) {
                boolean isActivity = context instanceof Activity;
                Log.d("NoticeUtil", "isActivity = " + isActivity);
                if (isActivity) {
                    dialog.dismiss();
                    Activity activity = (Activity) context;
                    activity.finish();
                }
            } else {
                dialog.dismiss();
            }
        }
    }


    /**
     * Starts the settings screen first, then dismisses the shared dialog if it is still up.
     */
    private static void onSettingClicked(Context context) {
        openAppDetails(context);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void openAppDetails(Context context) {
        PackageUtils.initPlatform();
        // Builds a lowercase "manufacturer_model" key with spaces removed; for example,
        // manufacturer "Acme" and model "X 1" give "acme_x1".
        String deviceInfo = (AppInfoHelper.getManufacturer() + "_" + AppInfoHelper.getModel()).toString().trim().toLowerCase();
        deviceInfo = deviceInfo.replace(" ", "");
        Log.d("NoticeUtil", "deviceInfo = " + deviceInfo);
        ComponentInfo componentInfo = ComponentResolver.resolveComponent(deviceInfo);
        boolean isHandled = false;
        // For this one device key on API 26 and higher, the resolved component is skipped and the
        // standard details page is used.
        if (TextUtils.equals("vivo_vivox9s", deviceInfo) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isHandled = true;
        }
        // A resolved component is launched only when ComponentResolver confirms that it exists on
        // the device.
        if (!isHandled && componentInfo != null && ComponentResolver.isComponentExist(context, componentInfo.getPackageName(), componentInfo.getClassName())) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(componentInfo.getPackageName(), componentInfo.getClassName()));
            context.startActivity(intent);
        } else {
            Intent intent = new Intent();
            // NEW_TASK lets this fallback start from a non-Activity context; a failed launch is
            // only logged.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // API 9 and up use APPLICATION_DETAILS_SETTINGS with a "package:" URI. Older releases
            // target the InstalledAppDetails activity with the package name as an extra.
            if (Build.VERSION.SDK_INT >= 9) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= 8) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            }
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("NoticeUtil", "exception = " + e.getMessage());
            }
        }
    }

    public static void registerReceiver(Context context) {
        registerReceiver(context, null);
    }

    /**
     * Each call registers the shared instance again, with the given runnable (null allowed) as its
     * callback. A null context does nothing.
     */
    public static void registerReceiver(Context context, Runnable runnable) {
        Log.d("NoticeUtil", "registerReceive: "+context+", "+closeReceiver);
        if (context != null) {
            if (closeReceiver == null) {
                closeReceiver = new HomeKeyReceiver();
            }
            closeReceiver.setCallback(runnable);
            context.registerReceiver(closeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    public static void unregisterReceiver(Context context) {
        Log.d("NoticeUtil", "unRegisterReceive: "+context+", "+closeReceiver);
        //注销home键的广播接收者
        if (context != null && closeReceiver != null) {
            context.unregisterReceiver(closeReceiver);
            closeReceiver.setCallback(null);
        }
    }
}
