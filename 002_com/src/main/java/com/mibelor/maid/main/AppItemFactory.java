package com.mibelor.maid.main;

import android.graphics.drawable.Drawable;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mibelor.maid.GameInfo;

public class AppItemFactory {

    /** The game as JSON, to travel in an Intent extra; its loaded icon (a Drawable) stays behind. */
    public static String serialize(GameInfo gameInfo) {
        Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return Drawable.class.isAssignableFrom(f.getDeclaredClass());
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
        return gson.toJson(gameInfo);
    }
}
