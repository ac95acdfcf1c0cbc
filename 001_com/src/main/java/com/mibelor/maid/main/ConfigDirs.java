package com.mibelor.maid.main;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ConfigDirs {
    private static final String TIME_SUFFIX = "_time";

    // 已删除的扩展应用 gid，删除时间记录在 deleRomm 中，键为 "<gid>_time"
    public static String[] getExtGids(Context context) {
        List<String> gids = new ArrayList<>();
        for (String key : context.getSharedPreferences("deleRomm", Context.MODE_MULTI_PROCESS).getAll().keySet()) {
            if (key.endsWith(TIME_SUFFIX) && key.length() > TIME_SUFFIX.length()) {
                gids.add(key.substring(0, key.length() - TIME_SUFFIX.length()));
            }
        }
        return gids.toArray(new String[0]);
    }
}
