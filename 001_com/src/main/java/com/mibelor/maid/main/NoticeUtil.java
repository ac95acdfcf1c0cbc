/*
 * Shows one full-screen prompt dialog at a time, either a shortcut notice (type 1) or a permission
 * prompt, and sends the user on to settings from it. showPermissionDialog checks the persisted
 * not_remind flag, replaces any dialog still held in the static permissionDialog, and wires the
 * left button to dismissDialog and the right button to openSettingsAndDismiss. openAppSettings
 * prefers a vendor auto-start page from AutoStartHelper and falls back to the system app details
 * screen. registerCloseReceiver and unregisterCloseReceiver manage one shared receiver for the
 * close-system-dialogs broadcast.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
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

import com.mibelor.maid.ApkUtils;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.res.R;

public class NoticeUtil {

    private static Boolean remindShown;
    /**
     * Static so a later call can find and dismiss the dialog from an earlier one; since a Dialog
     * keeps its Context, the last caller's Context stays referenced until the next call replaces
     * it.
     */
    private static Dialog permissionDialog;
    /**
     * Created lazily and shared by every registration; set back to null only by
     * unregisterCloseReceiver.
     */
    private static BroadcastReceiver closeReceiver;

    /**
     * Same as the three-argument form with no package name; pkg is only ever logged.
     */
    public static void showPermissionDialog(final Context context, final int type) {
        showPermissionDialog(context, type, null);
    }

    /**
     * @param type 1 快捷方式的弹框提示，其他是权限弹框
     */
    public static void showPermissionDialog(final Context context, final int type, String pkg) {
        // A finishing Activity gets no dialog, since a window attached to it could not be shown.
        Log.d("NoticeUtil", "showPermissionDialog: " + "type:" + type + " pkg:" + pkg);
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        String spName = "permissionSp";
        final SharedPreferences sharedPreferences = context.getSharedPreferences(spName, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
        // The flag is read before the type is looked at, so once it is set from the permission
        // prompt's checkbox it also suppresses the type 1 shortcut notice, where the checkbox is
        // hidden.
        boolean isNotRemind = sharedPreferences.getBoolean("not_remind", false);
        if (isNotRemind) {
            //不再提示
            return;
        }
        remindShown = false;
        String model = PhoneInfo.getBrand() + "_" + PhoneInfo.getModel();
        boolean vivox9s = TextUtils.equals("vivo_vivox9s", model.trim().toLowerCase().replace(" ",""));
        if (vivox9s) {
            int sdk = Build.VERSION.SDK_INT;
        }
        boolean isShortcutdialog = type == 1;
        final String value = context.getResources().getString(R.string.app_name);
        String contentStr;
        // Type 1 picks the shortcut notice, with a second wording when ShortcutHelper reports
        // shortcut mode; any other type picks the permission text, with a vivo-specific wording
        // when the brand contains vivo. The app name fills the placeholder.
        if (isShortcutdialog) {
            contentStr = String.format(context.getResources().getString(ShortcutHelper.isShortcutMode(context) ?
                    R.string.shortcut_first_notice2 : R.string.shortcut_first_notice), value);
            final String rightStr = context.getResources().getString(ShortcutHelper.isShortcutMode(context) ?
                    R.string.goto_desktop2 : R.string.goto_desktop);
        } else {
            String brand = PhoneInfo.getBrand().toLowerCase();
            boolean isVivo = brand.contains("vivo");
            boolean isOppo = brand.contains("oppo");
            contentStr = String.format(context.getResources().getString(isVivo ?
                    R.string.shortcut_permission_vivo : R.string.shortcut_permission), value);
            final String leftStr = context.getResources().getString(ShortcutHelper.isShortcutMode(context) ?
                    R.string.shortcut_has_added : R.string.has_started);
            final String rightStr = context.getResources().getString(ShortcutHelper.isShortcutMode(context) ?
                    (VipManager.refreshVipForced(context) ? R.string.go_setting : R.string.i_got_it) : R.string.go_started);
        }
        contentStr = String.format(contentStr, value);


        // A dialog from an earlier call is dismissed before the static field is overwritten, so at
        // most one prompt is held; a failed dismiss is only printed.
        if (null != permissionDialog && permissionDialog.isShowing()) {
            try {
                permissionDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.d("NoticeUtil", "showPermissionDialog: " + "pkg:" + pkg);

        // Theme, layout, view ids and strings are resolved by name through
        // SplashCallback.ResourceHelper, so renaming those resources breaks the lookup at run time
        // rather than at compile time.
        permissionDialog = new Dialog(context, SplashCallback.ResourceHelper.getStyleId(context, "pop_custom_dialog_theme"));
        View view = SplashCallback.ResourceHelper.inflateLayout(context, "guide_check_shortcut");
        permissionDialog.setContentView(view);
        Window window = permissionDialog.getWindow();
        int colorResId = context.getResources().getIdentifier("dialog_bg_color", "color", context.getPackageName());
        if (null != window) {
            window.setBackgroundDrawableResource(colorResId);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // -1 is MATCH_PARENT, and with the same height below the dialog fills the screen, the
            // colour resource serving as its backdrop.
            attributes.width = -1;
            //动画效果
            window.setWindowAnimations(SplashCallback.ResourceHelper.getStyleId(context, "dialogWindowAnim"));
            attributes.height = -1;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }

        /*提示文字*/
        TextView content = (TextView) view.findViewById(SplashCallback.ResourceHelper.getViewId(context, "guide_content"));
        /*左按钮，本次忽略*/
        TextView btnLeft = (TextView) view.findViewById(SplashCallback.ResourceHelper.getViewId(context, "btn_left"));
        /*右按钮,前往设置*/
        TextView btnRight = (TextView) view.findViewById(SplashCallback.ResourceHelper.getViewId(context, "btn_right"));
        //确认创建文本
        String confirmString = SplashCallback.ResourceHelper.getString(context, "shortcut_guide_content");
        content.setText(contentStr);
        // Only one button is relabelled per type: type 1 changes the right label and other types
        // change the left one to close; the other button keeps the layout's text.
        if (isShortcutdialog) {
            btnRight.setText(SplashCallback.ResourceHelper.getString(context, "shortcut_dialog_right_btn"));
        } else {
            btnLeft.setText(SplashCallback.ResourceHelper.getString(context, "close"));
        }
        // Left dismisses, and for type 1 also finishes the host Activity; right opens settings and
        // then dismisses.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(type, context);
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettingsAndDismiss(context);
            }
        });

        // The checkbox appears only on the permission prompt.
        CheckBox cbNoToast = view.findViewById(SplashCallback.ResourceHelper.getViewId(context, "cb_noToast"));
        if (isShortcutdialog) {
            cbNoToast.setVisibility(View.GONE);
        } else {
            cbNoToast.setVisibility(View.VISIBLE);
        }
        cbNoToast.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Log.d("NoticeUtil", "onCheckedChanged: isChecked=" + isChecked);
                // apply saves the choice as soon as the box changes, so it persists even if the
                // dialog is never closed through a button; unchecking removes the key so the false
                // default returns.
                if (isChecked) {
                    sharedPreferences.edit().putBoolean("not_remind", true).apply();
                } else {
                    sharedPreferences.edit().remove("not_remind").apply();
                }
            }
        });

        // Outside touches are ignored, leaving the buttons or the back key as the ways out.
        if (null != permissionDialog && !permissionDialog.isShowing()) {
            permissionDialog.setCanceledOnTouchOutside(false);
            permissionDialog.show();
        }
    }

    /**
     * Does nothing unless the dialog is showing. For type 1 the dialog is dismissed and the
     * Activity finished only when context is an Activity; with any other Context a type 1 dialog
     * stays open.
     */
    private static void dismissDialog(int type, Context context) {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            if (type == 1) {
                boolean activities = context instanceof Activity;
                Log.d("NoticeUtil", "isActivity = " + activities);
                if (activities) {
                    permissionDialog.dismiss();
                    ((Activity) context).finish();
                }
            } else {
                permissionDialog.dismiss();
            }
        }
    }

    /**
     * Settings are launched first; the dialog is then dismissed only if it is still showing.
     */
    private static void openSettingsAndDismiss(Context context) {
        openAppSettings(context);

        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }

    }

    /**
     * ApkUtils.init runs before a target is chosen. The choice keys on brand and model, e.g. brand
     * vivo with model vivo X9s becomes vivo_vivox9s after trimming, lower-casing and removing
     * spaces.
     */
    public static void openAppSettings(Context context) {
        ApkUtils.init();
        String s = PhoneInfo.getBrand() + "_" + PhoneInfo.getModel();
        String model = s.toString().trim().toLowerCase().replace(" ", "");
        Log.d("NoticeUtil", "deviceInfo = " + model);
        AutoStartInfo autoInfo = AutoStartHelper.getAutoStartInfo(model);

        // On that device with API 26 (O) or later the vendor page is skipped; otherwise an
        // AutoStartInfo whose activity exists on the device is opened directly.
        boolean go8 = TextUtils.equals("vivo_vivox9s", model) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        if (!go8 && autoInfo != null && AutoStartHelper.isActivityExist(context, autoInfo.getPackageName(), autoInfo.getClassName())) {
            Intent it = new Intent();
            it.setComponent(new ComponentName(autoInfo.getPackageName(), autoInfo.getClassName()));
            context.startActivity(it);
        } else {
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context start the screen. API 9 and up
            // use the app details settings action with a package URI for this app; older releases
            // target the legacy InstalledAppDetails component with the package name as an extra.
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= 9) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
            } else if (Build.VERSION.SDK_INT <= 8) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            }
            // A missing settings screen is logged instead of crashing the caller.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("NoticeUtil", "exception = " + e.getMessage());
            }

        }
    }

    /**
     * Registers the shared receiver on every call without checking for an earlier registration; a
     * null context is ignored.
     */
    public static void registerCloseReceiver(Context context) {
        if (context != null) {
            if (closeReceiver == null) {
                closeReceiver = new CloseSystemDialogsReceiver();
            }
            context.registerReceiver(closeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }

    /**
     * Unregister with the same Context used to register, since Android rejects unregistering a
     * receiver that Context did not register; the field is cleared so the next register creates a
     * fresh receiver.
     */
    public static void unregisterCloseReceiver(Context context) {
        if (context != null && closeReceiver != null) {
            context.unregisterReceiver(closeReceiver);
            closeReceiver = null;
        }
    }
}
