/*
 * Checks whether a package is on the configured repair whitelist, and runs an app repair off the
 * UI thread with a loading dialog and success feedback. isInWhitelist also stores its answer in a
 * static flag that isMatched later returns, so callers should check membership before they ask
 * isMatched. repairDouyinIfNeeded is a guarded entry point: it starts repairApp only for one ROM
 * name and package pair, and only while a stored preference flag is still false.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.R;
import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.config.AppConfig;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.rom.RomUtil;

import java.util.List;

public class RepairUtil {

    /**
     * Holds the result of the latest isInWhitelist call and is shared by all callers. It is false
     * until that method first runs.
     */
    private static boolean matched;
    private static final List<String> whitelist;
    static {
        // Read once when the class loads, so a later reassignment of AppConfig.repairWhitelist is
        // not picked up here.
        whitelist = AppConfig.repairWhitelist;
    }

    public static boolean isMatched(){
        return matched;
    }

    public static boolean isInWhitelist(String packageName){
        boolean res = false;
        // Linear scan using equals on each entry, so a null packageName never matches and the
        // result is false.
        for(String p : whitelist){
            if(p.equals(packageName)) {
                res = true;
                break;
            }
        }
        matched = res;
        return res;
    }

    /**
     * Runs the repair on a worker thread. The dialog is created by a task posted to the UI thread,
     * so it may not exist yet when the result arrives. The callback and the success toast
     * happen only on success; the dialog is dismissed either way.
     */
    public static void repairApp(final Context context, final AppInfo appInfo,
                                 final Callback callback){
        ThreadUtil.runOnWorkerThread(new Runnable() {
            // Lets the second UI task dismiss the dialog that the first UI task created.
            private LoadingDialog dialog;

            @Override
            public void run() {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog = LoadingDialog.getInstance();
                        dialog.show(context);
                        dialog.setMessage(R.string.repairing);
                    }
                });
                //修复
                RepairHelper.repair(context, null, appInfo);
                // Success is judged by a fresh check after repair returns, not by anything repair
                // itself reports.
                final boolean success = PackageUtils.checkAppRepaired(context, appInfo);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(success){
                            if (callback != null) {
                                callback.onRepairSuccess();
                            }
                            if(dialog != null) {
                                dialog.dismiss();
                            }
                            ToastUtil.show(context, R.string.repair_success);
                        } else if(dialog != null) {
                            dialog.dismiss();
                        }

                    }
                });
            }
        });
    }

    /**
     * 修复抖音
     * @return true 表示执行了修复操作
     */
    public static boolean repairDouyinIfNeeded(Context context, AppInfo appInfo, Callback callback){
        Log.d("RepairUtil", "checkVivoRepair: " + RomUtil.getRomName() + ", " + appInfo.getAppPackageName());
        // Returns true as soon as the asynchronous repair has been started, before its outcome is
        // known.
        if("oppo".equalsIgnoreCase(RomUtil.getRomName()) &&
                TextUtils.equals("com.ss.android.ugc.aweme", appInfo.getAppPackageName())){
            boolean repairOnce = SpUtil.getBoolean(context, "app_info", "repair_douyin_once", false);
            Log.d("RepairUtil", "checkVivoRepair: repairOnce="+repairOnce);
            if(!repairOnce){
                repairApp(context, appInfo, callback);
                return true;
            }
        }
        return false;
    }

    public interface Callback{
        void onRepairSuccess();
    }
}
