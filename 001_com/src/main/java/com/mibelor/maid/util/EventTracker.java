package com.mibelor.maid.util;

import android.content.Context;

public class EventTracker {
    private static final EventTracker INSTANCE = new EventTracker();

    private final com.mibelor.maid.main.EventTracker event = com.mibelor.maid.main.EventTracker.getInstance().newBuilder();
    private boolean immediate;

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public EventTracker newBuilder() {
        return new EventTracker();
    }

    public EventTracker setEventId(int eventId) {
        event.setEventId(eventId);
        return this;
    }

    public EventTracker setType(int type) {
        event.setType(type);
        return this;
    }

    public EventTracker setIndex(int index) {
        event.setIndex(index);
        return this;
    }

    public EventTracker setExtra(String extra) {
        event.setExtra(extra);
        return this;
    }

    public EventTracker setPkg(String pkg) {
        event.setData(pkg);
        return this;
    }

    public EventTracker immediate() {
        immediate = true;
        return this;
    }

    public void post(Context context) {
        send(context);
    }

    public void send(Context context) {
        if (immediate) {
            event.sendNow(context);
        } else {
            event.send(context);
        }
    }
}
