package com.galtenor.kxqp.util.rom;

import android.os.Build;

import java.util.Locale;

public class RomUtil {

    // 系统 ROM 名称（厂商名小写），如 oppo、vivo、huawei、xiaomi
    public static String getRomName() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
    }
}
