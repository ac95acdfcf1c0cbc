/*
 * Runtime permission requests for storage (code 2), phone state (code 3) and the installed-apps
 * list (code 5) are built on PermissionBase. Each request first stores the caller's callback in
 * the static pendingCallback and then calls ActivityCompat.requestPermissions; the activity that
 * receives the result finds the callback there. A second request made before the first result
 * arrives therefore replaces the stored callback. handlePermissionResult turns a denial into an
 * explanation dialog built with DialogBuilder, whose buttons either ask again or open the app's
 * settings page. Other methods show a generic explanation dialog, an unknown-sources install
 * prompt for one game package, and a privacy tooltip that closes itself.
 */
package com.mibelor.maid.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mibelor.maid.R;
import com.mibelor.maid.ad.RoundedTriangleDrawable;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.util.AppSettingsUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PermissionBase;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.resource.ViewResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil extends PermissionBase {

    public static String pendingPermission;

    /**
     * Storage request code, the same one requestStoragePermission uses.
     */
    public static final int REQUEST_CODE = 2;

    /**
     * Callback of the request in flight; the activity that receives the result calls it once and
     * clears it.
     */
    public static PermissionCallback pendingCallback;

    /**
     * Set by the activity when the shortcut permission request (code 4) was denied.
     */
    public static boolean resultFlag;

    private static boolean sdPermissionDialogShown;
    /**
     * Set when a denied installed-apps request sends the user to the settings page. The next check
     * that finds the permission granted reloads local app info once and then clears the flag.
     */
    private static boolean refreshInstalledList;
    private static boolean rationaleShown;

    public static void setRationaleShown(boolean rationaleShown) {
        PermissionUtil.rationaleShown = rationaleShown;
    }

    private static boolean phoneStateDenied;

    public static boolean getPhoneStateDenied() {
        return phoneStateDenied;
    }

    public static void setPhoneStateDenied(boolean phoneStateDenied) {
        PermissionUtil.phoneStateDenied = phoneStateDenied;
    }

    public static Bundle savedState;

    /**
     * 检查 存储 权限
     * @param context 环境变量
     */
    public static boolean requestStoragePermission(Context context) {
        // Same as the callback form, with a null callback, so any pending callback is cleared if a
        // request is made.
        return requestStoragePermission(context, null);
    }

    /**
     * 检查 存储 权限
     * @param context 环境变量
     * @return boolean true表示已经获得权限, false表示未获得权限
     */
    public static boolean requestStoragePermission(Context context, PermissionCallback callback) {
        // Uses request code 2, the same value as REQUEST_CODE, which handlePermissionResult maps
        // back to a storage request.
        return requestStoragePermissionWithCode(context, 2, callback);
    }

    public static boolean authComplete = false;

    /**
     * 检查存储权限
     */
    public static boolean requestStoragePermissionWithCode(Context context, int requestCode, PermissionCallback callback) {
        // The return value is the state before any request. True means the permission is already
        // held and nothing is asked. False means the system dialog has been started and the answer
        // arrives later in the activity.
        boolean flag = PermissionChecker.hasStoragePermission(context, false);
        if (!flag) {
            // The callback is stored before the request so it is in place when the result comes
            // back. Passing null overwrites any earlier pending callback.
            pendingCallback = callback;
            String[] permission = new String[2];
            permission[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            permission[1] = Manifest.permission.READ_EXTERNAL_STORAGE;
            // Asks for write and read storage together under the given code; the cast requires an
            // Activity context.
            ActivityCompat.requestPermissions((Activity)context, permission, requestCode);
        }
        return flag;
    }


    /**
     * 检查 手机信息 权限
     */
    public static boolean requestPhoneStatePermission(Context context) {
        return requestPhoneStatePermission(context, null);
    }

    /**
     * 检查 手机信息 权限
     */
    public static boolean requestPhoneStatePermission(Context context, PermissionCallback callback) {
        // The meaning of the return value differs from the storage method. It returns true only
        // when a request was actually sent. It returns false both when the permission is already
        // held and when the request threw.
        boolean result = PermissionChecker.hasPhoneStatePermission(context);
        List<String> permissionList = new ArrayList<>();
        if (!result) permissionList.add(Manifest.permission.READ_PHONE_STATE);

        if (permissionList.size() > 0) {
            pendingCallback = callback;
            String permissionArray[] = permissionList.toArray(new String[0]);
            try {
                // Any exception, such as a context that is not an Activity, is logged and turned
                // into a false return rather than passed to the caller.
                ActivityCompat.requestPermissions((Activity)context, permissionArray,
                        3);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("PermissionUtil", "checkPhoneStatePermission: has exception = " + e.getMessage());
            }
            return false;
        }
        return false;
    }



    /**
     * permission and grantResults must be the same length and in the same order, as delivered to
     * onRequestPermissionsResult. Denials are packed into a mask: phone state adds 2 and write
     * storage adds 1. If both are denied the mask is 3 and the combined message is used.
     * READ_EXTERNAL_STORAGE alone never counts.
     */
    public static void handlePermissionResult(Context context, String[] permission,
                                              int[] grantResults, final int requestCode) {
        boolean flag = false;
        final int[] hasGranted = {0};
        for (int i = 0; i < permission.length; i++) {
            String per = permission[i];
            int result = grantResults[i];
            // flag becomes true if the system would show a rationale for any listed permission,
            // whether granted or not. It later decides between asking again and opening settings.
            flag |= ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, per);

            Log.d("PermissionUtil", "onRequestPermissionsResult: permission = " + per
                    + ", result = " + flag);
            if (TextUtils.equals(per, Manifest.permission.READ_PHONE_STATE) && result != PackageManager.PERMISSION_GRANTED) {
                hasGranted[0] += 2;
            }
            if (TextUtils.equals(per, Manifest.permission.WRITE_EXTERNAL_STORAGE) && result != PackageManager.PERMISSION_GRANTED) {
                hasGranted[0] +=1;
            }
        }
        String key;
        // A mask of 0 means neither counted permission was denied, so no dialog is shown.
        if (hasGranted[0] == 1) {
            key = "permission_for_main_sd";
        } else if (hasGranted[0] == 2) {
            key = "permission_for_main_phone";
        } else if (hasGranted[0] == 3) {
            key = "permission_for_main_sd_phone";
        }else {
            Log.d("PermissionUtil", "onRequestPermissionsResult: has all permission");
            return;
        }
        String name = ResUtil.getResString(context, R.string.app_name);
        // The chosen string resource is formatted with the app name as its argument.
        String description = String.format(ResUtil.getString(context, key), name);
        boolean isRationale = flag;
        int mask = hasGranted[0];
        Dialog dialog = new DialogBuilder.Builder()
                .setMessage(description)
                .setContentLeft(true)
                .setLeftText(context.getResources().getString(R.string.wont))
                .setRightText(context.getResources().getString(R.string.permission_go_01))
                .setClickListener(new DialogBuilder.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Tapping the left button records the time of this denial in
                        // SharedPreferences, but only when a single permission was denied. A
                        // combined denial (mask 3) records nothing.
                        switch (mask) {
                            case 1:
                                SpUtil.putLong(context, "user_phone_info", "permission_storage", System.currentTimeMillis());
                                break;
                            case 2:
                                SpUtil.putLong(context, "user_phone_info", "permission_read_phone_info", System.currentTimeMillis());
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.d("PermissionUtil", "onClickRight: " + isRationale + ", " + requestCode);
                        // A rationale means the system will still prompt, so the request is
                        // repeated. Codes 2 and 4 both ask for storage again, and code 3 asks for
                        // phone state. Without a rationale the system will not prompt again, so
                        // the app details settings page is opened instead.
                        if (isRationale) {
                            switch (requestCode) {
                                case 2:
                                case 4:
                                    PermissionUtil.requestStoragePermission(context);
                                    break;
                                case 3:
                                    PermissionUtil.requestPhoneStatePermission(context);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            Intent settingIntent = AppSettingsUtil.getAppDetailsIntent(context.getPackageName());
                            if (settingIntent != null) {
                                context.startActivity(settingIntent);
                            }
                        }

                    }
                }).show(context);
        // If the builder's show call left the dialog hidden, it is shown here and outside touches
        // no longer close it.
        if (dialog != null && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * 显示请求权限说明弹框
     */
    public static void showRequestPermissionDialog(final Context context, String content, final Runnable onLeft,
                                                   final Runnable onRight) {
        Log.d("PermissionUtil", "showDialogForRequestPermission: ");
        // When AdFlowUtil reports disabled, the buttons use the refuse and permission_go_03
        // labels; otherwise they use wont and permission_go_01.
        boolean allRefuse = !AdFlowUtil.isEnabled();
        int refuseString = allRefuse ? R.string.refuse : R.string.wont;
        int actionString = allRefuse ? R.string.permission_go_03 : R.string.permission_go_01;
        Dialog dialog = new DialogBuilder.Builder()
                .setMessage(content)
                .setContentLeft(true)
                .setLeftText(context.getResources().getString(refuseString))
                .setRightText(context.getResources().getString(actionString))
                .setClickListener(new DialogBuilder.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.d("PermissionUtil", "showDialogForRequestPermission onClickLeft: ");
                        if (onLeft != null) {
                            onLeft.run();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (onRight != null) {
                            onRight.run();
                        }
                    }
                }).show(context);
        // The key listener is attached only in this branch, that is, when the dialog is shown here
        // rather than by the builder.
        if (dialog != null && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            //设置返回监听
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent keyEvent) {
                    // Back on ACTION_DOWN runs onLeft, so pressing back counts as declining.
                    // Returning false keeps the default back handling, which cancels the dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if (onLeft != null) {
                            onLeft.run();
                        }
                    }
                    return false;
                }
            });
        }
    }



    /**
     * 安装freefire游戏权限
     */
    public static boolean checkFreeFireInstallPermission(final Context context, String packageName,
                                                         final DialogBuilder.CancelListener notCareListener, DialogBuilder.CancelListener cancelListener) {
        // The check applies only above Android 10 (API 29). All three conditions must hold: the
        // exact package name, the never-remind preference not set, and the app not yet allowed to
        // install packages. A true return means the prompt was posted to the main thread and what
        // happens next is left to its buttons. A false return means no prompt was needed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            boolean ignoreHint = SpUtil.getBoolean(context, "global_config_from_server", "freefire_install_permission_hint", false);
            boolean canInstall = context.getPackageManager().canRequestPackageInstalls();
            LogUtil.log("PermissionUtil", "checkFreeFireInstallPermission: ignore=" + ignoreHint + ", " + canInstall);
            if (TextUtils.equals("com.dts.freefireth", packageName) && !ignoreHint && !canInstall) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Dialog dialog = new DialogBuilder.Builder()
                                .setContentLeft(true)
                                .setTitle(context.getString(R.string.hint))
                                .setMessage(context.getString(R.string.start_freefire_tips))
                                .setCheckBoxShown(true)
                                .setCheckBoxText(context.getString(R.string.remind_never))
                                .setCheckListener(new DialogBuilder.CheckedListener() {
                                    @Override
                                    public void onCheckedChanged(boolean isChecked) {
                                        // The preference is written on every toggle, so unticking
                                        // before leaving restores the hint next time.
                                        SpUtil.putBoolean(context, "global_config_from_server", "freefire_install_permission_hint", isChecked);
                                    }
                                })
                                .setLeftText(context.getString(R.string.not_care))
                                .setRightText(context.getString(R.string.go_settings))
                                .setClickListener(new DialogBuilder.ClickListener() {
                                    @Override
                                    public void onClickLeft(Dialog dialog) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        // notCareListener is called without a null check, so
                                        // callers must supply one.
                                        notCareListener.onCanceled();

                                    }

                                    @Override
                                    public void onClickRight(Dialog dialog) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        // Opens the unknown-sources settings page for this app's
                                        // own package; no listener is called on this path.
                                        Uri packageURI = Uri.parse("package:" + context.getPackageName());
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                                packageURI);
                                        context.startActivity(intent);
                                    }
                                })
                                .setCancelListener(cancelListener)
                                .show(context);
                        Log.d("PermissionUtil", "run: mDialog=" + dialog + ", " + context);
                        // Shown again in case the builder's show call did not already display it.
                        if (dialog != null) {
                            dialog.show();
                        }
                    }
                });
                return true;
            }
        }
        return false;
    }

    /**
     * 显示隐私提示引导
     */
    public static void showPrivacyGuide(Context context, View anchor) {
        // Nothing is shown without an anchor view.
        if (anchor == null) return;
        PopupWindow popupWindow = new PopupWindow(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.sf7, null);
        TextView guideTv = contentView.findViewById(R.id.guide_text);
        View guideTriangleView = contentView.findViewById(R.id.guide_triangle_view);
        int gap = DensityUtil.dpToPx(context, 5);
        int color = context.getResources().getColor(R.color.color_3f3f3f);
        guideTv.setText(R.string.toast_for_agree_privacy);

        // The pointer is 12 by 6 dp, placed below the text and 5 dp in from the left edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 12),
                DensityUtil.dpToPx(context, 6));
        params.addRule(RelativeLayout.BELOW, R.id.guide_text);
        params.leftMargin = gap;
        guideTriangleView.setLayoutParams(params);
        RoundedTriangleDrawable drawable = new RoundedTriangleDrawable(color, 80);
        ViewResourceUtil.setBackground(guideTriangleView, drawable, "guide_triangle_view");

        popupWindow.setContentView(contentView);
        // A transparent background lets outside touches close the popup, as setOutsideTouchable
        // requests.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);

        try {
            // Measuring with UNSPECIFIED gives the natural content height before the popup is
            // shown, which the vertical offset needs.
            contentView.measure(View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int height = contentView.getMeasuredHeight();
        // showAsDropDown puts the popup's top at the anchor's bottom plus the offset, so the
        // popup's bottom ends 20 dp above the anchor's bottom. For example, with a 60 px height
        // and 20 dp = 60 px, the offset is -120 px. The popup then spans from 120 px to 60 px
        // above the anchor's bottom.
        int offsetY = height + DensityUtil.dpToPx(context, 20);
        popupWindow.showAsDropDown(anchor, 0, -offsetY);

        //5s后关闭
        ThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // After 5 seconds the popup is dismissed only if context is an Activity that
                    // is not finishing; otherwise it stays until an outside touch.
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        popupWindow.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5000);

    }

    /**
     * Stores the callback and asks for the installed-apps permission under request code 5.
     */
    private static void requestPermission(Context context, PermissionCallback callback) {
        pendingCallback = callback;
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{"com.android.permission.GET_INSTALLED_APPS"}, 5);
    }

    public static void requestInstalledAppListPermission(Context context, PermissionCallback callback) {
        // When the permission is held and a callback is given, the callback is told right away,
        // after a one-time reload of local app info if a settings visit set refreshInstalledList.
        // Otherwise the explanation dialog is shown first.
        boolean permissionGranted = PermissionBase.hasAppInstalledListPermission(context);
        if (permissionGranted && callback != null) {
            if (refreshInstalledList) {
                GameUtilBuild.initLocalAppInfo(context);
                refreshInstalledList = false;
            }
            callback.onPermissionGranted();
            return;
        }
        //显示权限说明
        String message = context.getResources().getString(R.string.request_app_installed_list);
        Dialog dialog = new DialogBuilder.Builder()
                .setMessage(message)
                .setContentLeft(true)
                .setLeftText(context.getResources().getString(R.string.refuse))
                .setRightText(context.getResources().getString(R.string.permission_go_03))
                .setClickListener(new DialogBuilder.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (callback != null) {
                            callback.onPermissionDenied();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // The tap time is compared with the arrival of a denial. It separates a
                        // system prompt the user answered from one the system refused at once
                        // without showing.
                        long currentTime = System.currentTimeMillis();
                        Log.d("PermissionUtil", "showDialogForRequestAppInstalledListPermission onClickRight: ");
                        requestPermission(context, new PermissionCallback() {
                            @Override
                            public void onPermissionGranted() {
                                Log.d("PermissionUtil", "showDialogForRequestAppInstalledListPermission onPermissionGranted: ");
                                Log.d("PermissionUtil", "showDialogForRequestAppInstalledListPermission onPermissionGranted: start");
                                // Reloading local app info runs on a worker thread; the callback
                                // is then posted back to the main thread after the reload
                                // finishes.
                                ThreadUtil.runOnWorkThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        GameUtilBuild.initLocalAppInfo(context);
                                        ThreadUtil.runOnMainThread(() -> notifyGranted(callback));
                                    }

                                    private static void notifyGranted(PermissionCallback callback) {
                                        if (callback != null) {
                                            callback.onPermissionGranted();
                                        }
                                    }
                                });
                                Log.d("PermissionUtil", "showDialogForRequestAppInstalledListPermission onPermissionGranted: end");
                            }

                            @Override
                            public void onPermissionDenied() {
                                long diffTime = System.currentTimeMillis() - currentTime;
                                boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, "com.android.permission.GET_INSTALLED_APPS");
                                Log.d("PermissionUtil", "showDialogForRequestAppInstalledListPermission onPermissionDenied: diffTime = " + diffTime
                                        + ", " + showRationale);
                                //拒绝且不再询问时跳转到应用设置页
                                if (!showRationale && Math.abs(diffTime) <= 1000) {
                                    refreshInstalledList = true;
                                    Intent intentCompat = AppSettingsUtil.getAppDetailsIntent(context.getPackageName());
                                    context.startActivity(intentCompat);
                                } else if (callback != null) {
                                    callback.onPermissionDenied();
                                }
                            }
                        });
                    }
                }).show(context);
        // The back-key listener is attached only when the dialog is shown here, matching the other
        // dialogs in this class.
        if (dialog != null && !dialog.isShowing()) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            //返回键视为拒绝
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // onPermissionDenied runs once, on ACTION_DOWN of the back key. Returning false
                    // keeps the default back handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        Log.d("PermissionUtil", "onKey: back");
                        if (callback != null) {
                            callback.onPermissionDenied();
                        }
                    }
                    return false;
                }
            });
        }
    }
}
