/*
 * Two static launchers. openInformPage opens InformActivity with click_url set to the CDN host
 * plus activity/inform/. openHuaweiSettings starts the HWSettings activity of com.android.settings
 * and logs any exception, such as a missing activity.
 */
package com.galtenor.kxqp.ui.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.mibelor.maid.main.InformActivity;
import com.galtenor.kxqp.util.CommonData;

public class SettingsLauncher {

    public static void openInformPage(Context context) {
        Intent intent = new Intent(context, InformActivity.class);
        // Limits resolution of the intent to this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("click_url", CommonData.cdnServerHostUrlSsl + "activity/inform/");
        context.startActivity(intent);
    }

    public static void openHuaweiSettings(Context mContext) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.HWSettings"));
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
