package com.mibelor.maid.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Log;
import android.util.SparseArray;

import com.galtenor.kxqp.model.AbiConfigBean;
import com.galtenor.kxqp.model.AssistantInfoBean;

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
}
