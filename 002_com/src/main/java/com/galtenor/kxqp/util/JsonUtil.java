package com.galtenor.kxqp.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final JsonUtil INSTANCE = new JsonUtil();

    public static JsonUtil getInstance() {
        return INSTANCE;
    }

    public Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final JSONObject json = new JSONObject();

        public Builder put(String key, Object value) {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                LogUtil.e("JsonUtil", "put " + key + ": " + e.getMessage());
            }
            return this;
        }

        public String toJson() {
            return json.toString();
        }
    }
}
