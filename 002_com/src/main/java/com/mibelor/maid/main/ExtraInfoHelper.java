package com.mibelor.maid.main;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class ExtraInfoHelper {
    private static final String SP_NAME = "ext_app_info";

    public static String getExtraInfoJson(Context context) {
        Map<String, ?> all = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getAll();
        if (all.isEmpty()) {
            return "";
        }
        JSONArray array = new JSONArray();
        try {
            for (Map.Entry<String, ?> entry : all.entrySet()) {
                JSONObject item = new JSONObject();
                item.put("key", entry.getKey());
                item.put("value", String.valueOf(entry.getValue()));
                array.put(item);
            }
        } catch (JSONException e) {
            Logger.d("ExtraInfoHelper", "getExtraInfoJson: " + e.getMessage());
        }
        return array.toString();
    }
}
