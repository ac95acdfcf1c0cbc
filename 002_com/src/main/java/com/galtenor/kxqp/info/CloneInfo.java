package com.galtenor.kxqp.info;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

/** The system's own app cloning ("dual apps", "app twin") of some vendor ROMs. */
public class CloneInfo {

    /** True on ROMs that ship their own app cloning. */
    public static boolean isAvailable() {
        String maker = Build.MANUFACTURER.toLowerCase();
        return maker.equals("xiaomi") || maker.equals("huawei") || maker.equals("honor")
                || maker.equals("oppo") || maker.equals("vivo") || maker.equals("oneplus");
    }

    /** True when the system has a cloned-app profile next to the main user. */
    public static boolean isEnabled(Context context) {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return um != null && um.getUserProfiles().size() > 1;
    }

    /** Huawei and Honor keep App Twin on for every supported app from Android 9 on. */
    public static boolean isAlwaysOn() {
        String maker = Build.MANUFACTURER.toLowerCase();
        return Build.VERSION.SDK_INT >= 28 && (maker.equals("huawei") || maker.equals("honor"));
    }
}
