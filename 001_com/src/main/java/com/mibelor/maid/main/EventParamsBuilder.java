package com.mibelor.maid.main;

import org.json.JSONException;
import org.json.JSONObject;

public class EventParamsBuilder {

    private JSONObject params = new JSONObject();

    public static EventParamsBuilder getInstance() {
        return new EventParamsBuilder();
    }

    public EventParamsBuilder newParams() {
        params = new JSONObject();
        return this;
    }

    public EventParamsBuilder reset() {
        return newParams();
    }

    public EventParamsBuilder put(String key, Object value) {
        try {
            params.put(key, String.valueOf(value));
        } catch (JSONException e) {
            Logger.d("EventParamsBuilder", "put " + key + ": " + e.getMessage());
        }
        return this;
    }

    public EventParamsBuilder addParam(String key, Object value) {
        return put(key, value);
    }

    public String build() {
        return params.toString();
    }
}
