/*
 * Dialog click handler: the left button does nothing, and the right one dismisses a showing
 * dialog, then passes the stored context, package, item and runnable to AbiManager.a0.
 */
package com.mibelor.maid.abi;

import android.app.Dialog;
import android.content.Context;

import com.galtenor.kxqp.model.AbiAppInfo;

public class ConfirmListener implements AbiDialog.OnClickListener {

    public final Context context;

    public final AppPackage appPackage;

    public final Runnable runnable;

    public final AbiAppInfo.Data.PackageItem item;

    public ConfirmListener(Context context, AppPackage appPackage, AbiAppInfo.Data.PackageItem item, Runnable runnable) {
        this.context = context;
        this.appPackage = appPackage;
        this.item = item;
        this.runnable = runnable;
    }

    /**
     * A left click leaves the dialog open.
     */
    @Override
    public void onClickLeft(Dialog dialog) {
    }

    @Override
    public void onClickRight(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AbiManager.a0(context, appPackage, item, runnable);
    }
}
