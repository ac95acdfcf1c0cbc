package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mibelor.maid.GameInfo;

public class AppItemFactory {

    /** The game as JSON, to travel in an Intent extra; its loaded icon (a Drawable) stays behind. */
    public static String serialize(GameInfo gameInfo) {
        return gson().toJson(gameInfo);
    }

    private static Gson gson() {
        return new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return Drawable.class.isAssignableFrom(f.getDeclaredClass());
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
    }

    /** The list item of a game sent as serialize made it; null when it names no package. */
    public static AppInfo createSimple(Context context, String game) {
        GameInfo info = game == null ? null : gson().fromJson(game, GameInfo.class);
        if (info == null || info.packageName == null) {
            return null;
        }
        return new AppInfo(context, info.packageName, info.name, null, info.iconPath, info.apkPath, null, null,
                info.gameId, 0);
    }

    /** As createSimple, marked as the 64-bit copy when arm64. */
    public static AppInfo create(Context context, String game, boolean arm64) {
        AppInfo item = createSimple(context, game);
        if (item != null) {
            item.setArm64(arm64);
        }
        return item;
    }
}
