package com.mibelor.maid.main;

import com.google.gson.Gson;
import com.mibelor.maid.GameInfo;

public class AppItemFactory {

    /** The game as JSON, to travel in an Intent extra. */
    public static String serialize(GameInfo gameInfo) {
        return new Gson().toJson(gameInfo);
    }
}
