package com.mibelor.maid.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.mibelor.maid.main.util.ResourceHelper;
import com.galtenor.kxqp.res.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    public static boolean flagC;
    public static String savedString;
    public static Bundle savedBundle;
    public static int defaultRequestCode = 1;
    public static PermissionCallback permissionCallback;
    /**
     * Set only when handlePermissionResult has to force its own dialog visible. It is never
     * cleared here, so from then on every later result is ignored for the life of the process.
     */
    private static boolean mainDialogShown;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    private static boolean rationaleShown;

    public static boolean isRationaleShown() {
        return rationaleShown;
    }

    public static void setRationaleShown(boolean shown) {
        rationaleShown = shown;
    }

    private static boolean phoneStateHintShown;

    public static boolean isPhoneStateHintShown() {
        return phoneStateHintShown;
    }

    public static void setPhoneStateHintShown(boolean shown) {
        phoneStateHintShown = shown;
    }

    /**
     * @return false: 没有 SD卡权限
     */
    public static boolean requestStoragePermission(Context context) {
        return requestStoragePermission(context, null);
    }

    /**
     * Uses request code 2, the value handlePermissionResult maps back to a storage re-request.
     */
    public static boolean requestStoragePermission(Context context, PermissionCallback callback) {
        return requestStoragePermission(context, 2, callback);
    }

    /**
     * Returns the state before any request. True means already granted, so nothing is requested
     * and the callback is not stored. The context must be an Activity, and the cast is not guarded
     * here.
     */
    public static boolean requestStoragePermission(Context context, int requestCode, PermissionCallback callback) {
        boolean hasPermission = FeatureChecker.hasStoragePermission(context);
        if (!hasPermission) {
            // Only one pending callback is kept; a later call replaces it.
            permissionCallback = callback;
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        }
        return hasPermission;
    }

    /**
     * Request code 3 must stay equal to REQUEST_CODE_READ_PHONE_STATE so a denial can be retried.
     * Unlike the storage request, a failed cast or request is caught and logged.
     */
    public static void requestPhoneStatePermission(Context context) {
        boolean hasPermission = FeatureChecker.hasPhoneStatePermission(context);
        List<String> permissions = new ArrayList<>();
        if (!hasPermission) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        // Empty when already granted, so no request is sent.
        if (permissions.size() > 0) {
            String[] param = permissions.toArray(new String[0]);
            try {
                ActivityCompat.requestPermissions((Activity) context, param, 3);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("PermissionUtil", "checkPhoneStatePermission: has exception = " + e.getMessage());
            }
        }
    }

    /**
     * 展示权限拒绝的对话框
     *
     * @return true 已有权限
     */
    public static boolean showPermissionDeniedDialog(final Context context, final int requestCode, final String permissions, final int grantResults) {
        // 具体某个权限
        final boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale
                ((Activity) context, permissions);
        Log.d("PermissionUtil", "shouldShow=" + shouldShow + ": permissions=" + permissions + ", grantResults=" + grantResults);
        // Granted returns before any dialog. A true rationale means the user denied without
        // choosing never ask again, so the button asks again. False sends the user to the app
        // details screen instead.
        if (grantResults == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // Message and button texts follow the same split and are looked up by resource name.
        Dialog mDialog = new DialogUtil.Builder().setMessage(ResourceHelper.getStringByName(context,
                shouldShow ? "permission_sd_01" : "permission_sd_02"))
                .setCanceledOnTouchOutside(true)
                .setCancelable(true)
                .setPositiveText(ResourceHelper.getStringByName(context,
                        shouldShow ? "permission_go_01" : "permission_go_02"))
                .setClickListener(new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (shouldShow) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{permissions}, requestCode);
                        } else {// 前往"设置"，打开应用详情页
                            Intent localIntent = AppIntentUtil.getAppDetailsIntent(context.getPackageName());
                            context.startActivity(localIntent);
                        }
                    }
                }).show(context);
        // 如果对话框不是显示状态，显示它。
        if (mDialog != null && !mDialog.isShowing()) {
            // Unlike the builder setting, this fallback dialog is not dismissed by touching
            // outside it.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        }

        return false;
    }

    private static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 2;
    private static final int REQUEST_CODE_READ_PHONE_STATE = 3;

    /**
     * permissions and grantResults are parallel arrays, and grantResults needs at least as many
     * entries. The context must be an Activity.
     */
    public static void handlePermissionResult(Context context, String[] permissions, int[] grantResults, int requestCode) {
        if (mainDialogShown) {
            return;
        }

        boolean shouldShow = false;

        // 记录权限申请结果：存储权限被拒 +1，电话权限被拒 +2
        int deniedMask = 0;

        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int result = grantResults[i];
            Log.d("PermissionUtil", "onRequestPermissionsResult: permission = " + permission);
            // OR over all entries: if any permission can still be asked in-app, the button
            // re-requests rather than opening settings.
            shouldShow |= ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
            if (TextUtils.equals(permission, Manifest.permission.READ_PHONE_STATE)
                    && result != PackageManager.PERMISSION_GRANTED) {
                // For example, both denied gives 2 + 1 = 3. Only WRITE_EXTERNAL_STORAGE counts for
                // storage; READ_EXTERNAL_STORAGE does not change the mask.
                deniedMask += 1 << 1;
            }
            if (TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && result != PackageManager.PERMISSION_GRANTED) {
                deniedMask += 1;
            }
        }

        String resId = "";
        // 设置对话框的提示内容
        if (deniedMask == 1) {
            resId = "permission_for_main_sd";
        } else if (deniedMask == 2) {
            resId = "permission_for_main_phone";
        } else if (deniedMask == 3) {
            resId = "permission_for_main_sd_phone";
        } else {
            // Any other mask, including 0, shows no dialog.
            Log.d("PermissionUtil", "onRequestPermissionsResult: has all permission");
            return;
        }

        String appName = ResourceHelper.getStringByName(context, "app_name");
        // The chosen string takes the app name as its format argument.
        final String hint = String.format(ResourceHelper.getStringByName(context, resId), appName);
        // 如果点了不再询问
        final boolean shouldShow2 = shouldShow;
        final int finalRequestCode = requestCode;
        Dialog mDialog = new DialogUtil.Builder().setMessage(hint)
                .setCanceledOnTouchOutside(true)
                .setCancelable(true)
                .setPositiveText(ResourceHelper.getStringByName(context, "permission_go_01"))
                .setClickListener(new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (shouldShow2) {
                            // Only request codes 2 and 3 are retried; any other code just closes
                            // the dialog.
                            switch (finalRequestCode) {
                                case REQUEST_CODE_WRITE_EXTERNAL_STORAGE:
                                    PermissionUtil.requestStoragePermission(context);
                                    break;
                                case REQUEST_CODE_READ_PHONE_STATE:
                                    PermissionUtil.requestPhoneStatePermission(context);
                                    break;
                                default:
                                    break;
                            }
                        } else {// 前往"设置"，打开应用详情页
                            Intent localIntent = AppIntentUtil.getAppDetailsIntent(context.getPackageName());
                            if (localIntent != null) {
                                context.startActivity(localIntent);
                            }
                        }
                    }
                }).show(context);
        // 如果对话框不是显示状态，显示它。
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            // Set only on this fallback path, not when the builder already showed the dialog.
            mainDialogShown = true;
        }
    }

    /**
     * 弹窗添加
     */
    public static boolean checkFreeFireInstallPermission(final Context context, String pkg,
                                                         final DialogUtil.ActionCallback callbackNegativeButton, final DialogUtil.ActionCallback callbackDomiss) {
        // Only above API level 29. Below that, and for any other package, it returns false without
        // a dialog.
        if (Build.VERSION.SDK_INT > 29) {
            boolean ignore = SpManager.getBoolean(context, "global_config_from_server", "freefire_install_permission_hint", false);
            // 是否有了安装权限
            boolean hasPermission = context.getPackageManager().canRequestPackageInstalls();
            Logger.i("PermissionUtil", "checkFreeFireInstallPermission: ignore=" + ignore + ", " + hasPermission);
            // 没有了安装权限，并且不是已经勾选“不再提醒”了；弹窗提醒
            if (TextUtils.equals("com.dts.freefireth", pkg) && !ignore && !hasPermission) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Dialog mDialog = new DialogUtil.Builder().setCancelable(true)
                                .setTitle(context.getString(R.string.hint))
                                .setMessage(context.getString(R.string.start_freefire_tips))
                                .setCheckBoxVisible(true)
                                .setCheckBoxText(context.getString(R.string.remind_never))
                                .setCheckedChangeListener(new DialogUtil.CheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(boolean checkState) {
                                        // Saved on every toggle, so unchecking before closing
                                        // undoes the opt-out.
                                        SpManager.putBoolean2(context, "global_config_from_server", "freefire_install_permission_hint", checkState);
                                    }
                                })
                                .setNegativeText(context.getString(R.string.not_care))
                                .setPositiveText(context.getString(R.string.go_settings))
                                .setClickListener(new DialogUtil.DialogClickListener() {
                                    @Override
                                    public void onClickLeft(Dialog dialog) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        // callbackNegativeButton is called without a null check
                                        // and must be supplied.
                                        callbackNegativeButton.onAction();
                                    }

                                    @Override
                                    public void onClickRight(Dialog dialog) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        // 去设置界面
                                        Uri packageURI = Uri.parse("package:" + context.getPackageName());
                                        // Opens the per-app install-unknown-apps setting for this
                                        // package.
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                                        context.startActivity(intent);
                                    }
                                })
                                .setDismissCallback(callbackDomiss).show(context);
                        Log.d("PermissionUtil", "run: mDialog=" + mDialog + ", " + context);
                        if (mDialog != null) {
                            mDialog.show();
                        }
                    }
                });
                // True means a dialog was posted to the UI thread, not that it is visible yet.
                return true;
            }
        }
        return false;
    }
}
