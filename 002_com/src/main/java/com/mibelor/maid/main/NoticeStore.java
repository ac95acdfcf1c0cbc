package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// 关闭通知的分身应用，以 "包名_uid" 逗号分隔保存
public class NoticeStore {
    private static final String SP_FILE = "notice_manage";
    private static final String KEY_NO_NOTICE = "no_notice_app_package";
    private static final NoticeStore INSTANCE = new NoticeStore();

    public static NoticeStore getInstance() {
        return INSTANCE;
    }

    public SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public String getNoticeKey(AppInfo info) {
        return info.getAppPackageName() + "_" + info.getUid();
    }

    public synchronized void enableNotice(Context context, AppInfo info) {
        List<String> keys = readKeys(context);
        keys.remove(getNoticeKey(info));
        writeKeys(context, keys);
    }

    public synchronized void disableNotice(Context context, AppInfo info) {
        List<String> keys = readKeys(context);
        String key = getNoticeKey(info);
        if (!keys.contains(key)) {
            keys.add(key);
        }
        writeKeys(context, keys);
    }

    private List<String> readKeys(Context context) {
        String stored = getPrefs(context).getString(KEY_NO_NOTICE, "");
        List<String> keys = new ArrayList<>();
        if (!TextUtils.isEmpty(stored)) {
            keys.addAll(Arrays.asList(stored.split(",")));
        }
        return keys;
    }

    private void writeKeys(Context context, List<String> keys) {
        getPrefs(context).edit().putString(KEY_NO_NOTICE, TextUtils.join(",", keys)).commit();
    }
}
