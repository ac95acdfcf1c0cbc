/*
 * Handles the install prompt dialog's two buttons. Each sends a da_click BI event tagged with the
 * package name, and da_view tells the two apart. The left button only reports and leaves the
 * dialog open. The right one dismisses a showing dialog, reports, then passes everything stored at
 * construction, flag included, to AbiManager.b0.
 */
package com.mibelor.maid.abi;

import android.app.Dialog;
import android.content.Context;

import com.example.bytedancebi.BiReport;
import com.galtenor.kxqp.model.AbiAppInfo;

public class InstallPromptListener implements AbiDialog.OnClickListener {

    public final Context context;

    /**
     * Dereferenced by both click handlers, so it must be non-null.
     */
    public final AppPackage appPackage;

    public final AbiAppInfo.Data.PackageItem item;

    public final Runnable runnable;

    public final boolean flag;

    public InstallPromptListener(AppPackage appPackage, Context context, AbiAppInfo.Data.PackageItem item, Runnable runnable, boolean flag) {
        this.appPackage = appPackage;
        this.context = context;
        this.item = item;
        this.runnable = runnable;
        this.flag = flag;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        BiReport.builder().putKey("da_dialog", "内置安装提示弹窗")
                .putKey("da_view", "内置安装提示弹窗_忽略")
                .putKey("da_pkg", appPackage.getPackageName())
                .apply("da_click");
    }

    @Override
    public void onClickRight(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        BiReport.builder().putKey("da_dialog", "内置安装提示弹窗")
                .putKey("da_view", "内置安装提示弹窗_安装")
                .putKey("da_pkg", appPackage.getPackageName())
                .apply("da_click");
        AbiManager.b0(context, appPackage, item, runnable, flag);
    }
}
