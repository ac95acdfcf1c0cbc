package com.galtenor.kxqp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills a JSON object by chained puts.
 */
public class JsonBuilder {
    private static final JsonBuilder INSTANCE = new JsonBuilder(new JSONObject());

    private final JSONObject json;

    public JsonBuilder(JSONObject json) {
        this.json = json;
    }

    public static JsonBuilder getInstance() {
        return INSTANCE;
    }

    public JsonBuilder newBuilder() {
        return new JsonBuilder(new JSONObject());
    }

    public JsonBuilder put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONObject build() {
        return json;
    }
}
