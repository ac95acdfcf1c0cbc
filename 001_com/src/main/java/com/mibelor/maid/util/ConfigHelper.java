package com.mibelor.maid.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

public class ConfigHelper {
    private static final String SP_NAME = "app_config";

    public static class PreStartConfig {
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        private List<String> preStartPkgs;

        public List<String> getPreStartPkgs() {
            return preStartPkgs;
        }
    }

    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isVipCheckOn(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean("vip_check_switch", true);
    }

    // 服务器下发的预启动配置（JSON）
    public static PreStartConfig getPreStartConfig(Context context) {
        String json = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString("pre_start_config", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, PreStartConfig.class);
        } catch (JsonSyntaxException e) {
            Logger.debug("ConfigHelper", "getPreStartConfig: " + e.getMessage());
            return null;
        }
    }
}
