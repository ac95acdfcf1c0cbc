package com.galtenor.kxqp.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParamsBuilder {
    private static final JsonParamsBuilder INSTANCE = new JsonParamsBuilder();

    private final JSONObject json = new JSONObject();

    public static JsonParamsBuilder getInstance() {
        return INSTANCE;
    }

    public JsonParamsBuilder create() {
        return new JsonParamsBuilder();
    }

    public JsonParamsBuilder put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            LogUtil.e("JsonParamsBuilder", "put " + key + ": " + e.getMessage());
        }
        return this;
    }

    public String build() {
        return json.toString();
    }
}
