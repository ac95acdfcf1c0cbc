package com.mibelor.maid.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.galtenor.kxqp.model.AbiConfigBean;
import com.galtenor.kxqp.model.AssistantInfoBean;
import com.mibelor.maid.PackageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AbiChecker {
    private static final String TAG = "AbiChecker";
    private static final String SP_NAME = "abi_config";

    public static boolean mStartAssistantPkgPermissionNotRemind;
    public static AssistantInfoBean sAssistantInfoBean;
    public static AbiConfigBean sAbiConfigBean;
    private static Callback sCallback;

    public interface Callback {
        void onRefresh();
    }

    public static void setCallBackForReFreshAppInfo(Callback callback) {
        sCallback = callback;
    }

    public static boolean is64BitProcess() {
        return Process.is64Bit();
    }

    public static boolean checkIsAbi64() {
        return is64BitProcess();
    }

    public static String getMainPkgABI() {
        String[] abis = is64BitProcess() ? Build.SUPPORTED_64_BIT_ABIS : Build.SUPPORTED_32_BIT_ABIS;
        return abis.length > 0 ? abis[0] : "";
    }

    public static String getAssistantPkgName(Context context) {
        return context.getPackageName() + ".b64";
    }

    public static boolean checkAssistantPkgInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(getAssistantPkgName(context), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static AssistantInfoBean getAssistantInfoBean() {
        return sAssistantInfoBean;
    }

    public static AbiConfigBean getsAbiConfigBean() {
        return sAbiConfigBean;
    }

    public static boolean checkAbiStatusCanUse(Context context) {
        return checkAbiStatusCanUse(context, true);
    }

    public static boolean checkAbiStatusCanUse(Context context, boolean refresh) {
        boolean installed = checkAssistantPkgInstalled(context);
        boolean abi64 = checkIsAbi64();
        android.content.SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        boolean changed = sp.getBoolean("assistant_installed", false) != installed
                || sp.getBoolean("main_abi64", abi64) != abi64;
        sp.edit().putBoolean("assistant_installed", installed).putBoolean("main_abi64", abi64).apply();
        Log.d(TAG, "checkAbiStatusCanUse: abi64=" + abi64 + ", assistant=" + installed + ", changed=" + changed);
        if (changed && refresh && sCallback != null) {
            sCallback.onRefresh();
        }
        String mainAbi = getMainPkgABI();
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.equals(mainAbi)) {
                return true;
            }
        }
        return false;
    }

    public static List<AppInfo> getAllAppInfos(Context context) {
        List<AppInfo> result = new ArrayList<>();
        AutoInstallManager manager = AutoInstallManager.getInstance();
        for (Integer uid : manager.getUserIds()) {
            SparseArray<HashMap<String, Object>> apps = manager.getAppsByUid(uid);
            for (int i = 0; i < apps.size(); i++) {
                HashMap<String, Object> app = apps.valueAt(i);
                result.add(new AppInfo(String.valueOf(app.get("pkg")), uid, String.valueOf(app.get("path"))));
            }
        }
        return result;
    }

    public static void launchAppWithMasterAssitant(Context context, AppInfo info, Runnable mainLaunch) {
        if (info.isInAssistant() && checkAssistantPkgInstalled(context)) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(getAssistantPkgName(context));
            if (intent != null) {
                intent.putExtra("pkg", info.getAppPackageName());
                intent.putExtra("uid", info.getUid());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }
        }
        mainLaunch.run();
    }

    public static Dialog showDialogForStartAssistantPkg(Context context, AppInfo info,
                                                        DialogBuilder.ClickListener clickListener,
                                                        DialogBuilder.CheckedListener checkListener) {
        String name = info.getAppName() != null ? info.getAppName() : info.getAppPackageName();
        return DialogBuilder.showDialogWithCheckBox(context, null, true, false,
                name + " runs in the assistant app. Start it there?", false,
                "Cancel", "Start", clickListener, true, checkListener);
    }

    /** True when the clone of info runs from an APK this app keeps, not from the device-installed package. */
    public static boolean isDataApkInstall(Context context, AppInfo info) {
        return !PackageUtils.isInstalled(context, info.getAppPackageName());
    }

    /** True when the native code of info's APK fits this process's ABI. */
    public static boolean isArmMatch(Context context, AppInfo info) {
        return DownloadHelper.checkApkMatch(context, info.getAppPackageName(), info.getPath());
    }

    /** Offers the build of pkgBean that fits this device; confirming downloads it into info's space. */
    public static void showDialogForUpdateApp(final Context context, final AbiConfigBean.DataBean.PkgBean pkgBean,
                                              final AppInfo info, final AbiPkgManager.DownloadCallback callback) {
        String name = info.getAppName() != null ? info.getAppName() : info.getAppPackageName();
        Dialog dialog = DialogBuilder.showNoticeDialog(context, true,
                name + " needs a build for this device. Download it now?", false, "Cancel", "Download",
                new DialogBuilder.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        dialog.dismiss();
                        AbiPkgBean bean = new AbiPkgBean();
                        bean.setPkgName(pkgBean.getPkg());
                        bean.setUid(info.getUid());
                        bean.setVersionCode(Integer.parseInt(pkgBean.getVer()));
                        bean.setUrl(pkgBean.getUrl());
                        AbiPkgManager.downloadAndInstall(context, bean, true, info, false,
                                new AbiPkgManager.DownloadCallback() {
                                    @Override
                                    public void onSuccess() {
                                        if (callback != null) {
                                            callback.onSuccess();
                                        }
                                    }

                                    @Override
                                    public void onFailed(String errorInfo) {
                                        Log.d(TAG, "showDialogForUpdateApp: " + pkgBean + " failed, " + errorInfo);
                                        if (callback != null) {
                                            callback.onFailed(errorInfo);
                                        }
                                    }
                                });
                    }
                }, false, null);
        if (dialog != null) {
            dialog.show();
        }
    }

    /** Downloads the assistant package the server named, for the system installer. */
    public static void downloadAssistantPkg(Context context, AssistantInfoBean bean) {
        if (bean == null || bean.getData() == null || TextUtils.isEmpty(bean.getData().getDown_url())) {
            return;
        }
        ApkInstaller.download(context, bean.getData().getDown_url());
    }
}
