package com.mibelor.migration;

import android.content.Context;

import java.io.File;

public class MigrationPathUtil {

    public static String getAppDataPath(Context context, int uid, String pkg) {
        return new File(context.getFilesDir(), "engine_data/" + uid + "/" + pkg).getAbsolutePath();
    }

    public static String getMigrationPath(Context context, int uid, String pkg) {
        return new File(context.getFilesDir(), "migration/" + uid + "/" + pkg).getAbsolutePath();
    }
}
