/*
 * Handles a permission reminder dialog. The left button dismisses it. The right button dismisses
 * it, saves the current AbiManager.startAssistantPkgPermissionNotRemind value, reports the click
 * and continues through c0 or q0.
 */
package com.mibelor.maid.abi;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.mibelor.maid.common.SpM;
import com.mibelor.maid.statistic.StatisticUtil;

public class PermissionReminderListener implements AbiDialog.OnClickListener {

    public final Context context;

    public final AppPackage appPackage;

    public final Runnable runnable;

    public PermissionReminderListener(Context context, AppPackage appPackage, Runnable runnable) {
        this.context = context;
        this.appPackage = appPackage;
        this.runnable = runnable;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClickRight(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Log.d("AbiManager", "onClickRight: mStartAssistantPkgPermissionNotRemind=" + AbiManager.startAssistantPkgPermissionNotRemind);
        // The static flag is read at click time, so whatever value it holds then is what is stored
        // in abi_config under start_assistant_pkg_permission_not_remind.
        SpM.putBoolean(context, "abi_config", "start_assistant_pkg_permission_not_remind", AbiManager.startAssistantPkgPermissionNotRemind);
        StatisticUtil.reportStartAssistantPermission(context, appPackage.getPackageName(), appPackage.getAppName());
        // A true result from c0 ends the click here; only false goes on to q0.
        if (AbiManager.c0(context, appPackage, runnable)) {
            return;
        }
        AbiManager.q0(context, appPackage, runnable);
    }
}
