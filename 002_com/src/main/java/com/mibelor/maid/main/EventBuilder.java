package com.mibelor.maid.main;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventBuilder {
    private static final EventBuilder INSTANCE = new EventBuilder();

    private final Map<String, Object> fields = new LinkedHashMap<>();

    public static EventBuilder getInstance() {
        return INSTANCE;
    }

    public EventBuilder newEvent() {
        return new EventBuilder();
    }

    public EventBuilder setName(String name) {
        fields.put("name", name);
        return this;
    }

    public EventBuilder setEventId(int eventId) {
        fields.put("eventId", eventId);
        return this;
    }

    public EventBuilder setValue(long value) {
        fields.put("value", value);
        return this;
    }

    public EventBuilder setIndex(int index) {
        fields.put("index", index);
        return this;
    }

    public EventBuilder setExtra(String extra) {
        fields.put("extra", extra);
        return this;
    }

    public EventBuilder setExtra(int extra) {
        return setExtra(String.valueOf(extra));
    }

    public EventBuilder setParams(String params) {
        fields.put("params", params);
        return this;
    }

    public EventBuilder build() {
        fields.put("type", "click");
        return this;
    }

    public EventBuilder buildExposure() {
        fields.put("type", "exposure");
        return this;
    }

    public void send(Context context) {
        EventTracker.getInstance().newEvent().setData(fields.toString()).send(context);
    }
}
