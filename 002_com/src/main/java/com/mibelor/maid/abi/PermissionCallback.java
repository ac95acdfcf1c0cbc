/*
 * Adapts PermissionChecker.Callback so that, when the result arrives, AbiManager.q0 runs with the
 * context, package and runnable stored at construction.
 */
package com.mibelor.maid.abi;

import android.content.Context;

public class PermissionCallback implements PermissionChecker.Callback {

    public final Context context;

    public final AppPackage appPackage;

    public final Runnable runnable;

    public PermissionCallback(Context context, AppPackage appPackage, Runnable runnable) {
        this.context = context;
        this.appPackage = appPackage;
        this.runnable = runnable;
    }

    @Override
    public void onResult() {
        AbiManager.q0(context, appPackage, runnable);
    }
}
