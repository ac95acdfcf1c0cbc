/*
 * Wraps an Android Context and passes package name, broadcasts, system services, shared
 * preferences and the package manager straight through to it, so callers can hold this object
 * instead of the Context.
 */
package com.mibelor.maid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;

public class ContextHelper {
    private Context context;

    public ContextHelper(Context context) {
        this.context = context;
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    public void sendBroadcast(Intent intent) {
        context.sendBroadcast(intent);
    }

    public Object getSystemService(String systemService) {
        return context.getSystemService(systemService);
    }

    public Resources getResources() {
        // Resources alone are not read from the context directly but go through ResourceHelper.
        return ResourceHelper.getResources(context);
    }

    public SharedPreferences getSharedPreferences(String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    public PackageManager getPackageManager() {
        return context.getPackageManager();
    }
}
