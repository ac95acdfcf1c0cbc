package com.mibelor.maid.main;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventTracker {
    private static final String TAG = "EventTracker";
    private static final int MAX_EVENTS = 500;
    private static final EventTracker INSTANCE = new EventTracker();
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, Object> fields = new LinkedHashMap<>();
    private boolean immediate;

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    public static EventTracker builder() {
        return new EventTracker();
    }

    public EventTracker newEvent() {
        return new EventTracker();
    }

    public EventTracker newBuilder() {
        return new EventTracker();
    }

    public EventTracker createEvent() {
        return new EventTracker();
    }

    public EventTracker begin() {
        return new EventTracker();
    }

    public EventTracker create() {
        return this == INSTANCE ? new EventTracker() : this;
    }

    public EventTracker init() {
        fields.clear();
        immediate = false;
        return this;
    }

    public EventTracker start() {
        return init();
    }

    public EventTracker reset() {
        return init();
    }

    private EventTracker put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public EventTracker setName(String name) {
        return put("name", name);
    }

    public EventTracker name(String name) {
        return put("name", name);
    }

    public EventTracker setEventName(String name) {
        return put("name", name);
    }

    public EventTracker setTitle(String title) {
        return put("name", title);
    }

    public EventTracker setDescription(String description) {
        return put("name", description);
    }

    public EventTracker setCategory(int category) {
        return put("category", category);
    }

    public EventTracker category(int category) {
        return put("category", category);
    }

    public EventTracker setEventId(int eventId) {
        return put("category", eventId);
    }

    public EventTracker setPageId(int pageId) {
        return put("category", pageId);
    }

    public EventTracker setCode(int code) {
        return put("category", code);
    }

    public EventTracker setTypeId(int typeId) {
        return put("category", typeId);
    }

    public EventTracker setClassId(int classId) {
        return put("category", classId);
    }

    public EventTracker setModule(int module) {
        return put("category", module);
    }

    public EventTracker eventType(int eventType) {
        return put("category", eventType);
    }

    public EventTracker setNumber(int number) {
        return put("category", number);
    }

    public EventTracker setKey(int key) {
        return put("key", key);
    }

    public EventTracker setKey(int key, boolean flag) {
        put("key", key);
        return put("keyFlag", flag);
    }

    public EventTracker setSourceId(int sourceId) {
        return put("source", sourceId);
    }

    public EventTracker setAdPlat(int adPlat) {
        return put("source", adPlat);
    }

    public EventTracker adSource(int adSource) {
        return put("source", adSource);
    }

    public EventTracker setAction(int action) {
        return put("action", action);
    }

    public EventTracker action(int action) {
        return put("action", action);
    }

    public EventTracker setActionId(int actionId) {
        return put("action", actionId);
    }

    public EventTracker setActionType(int actionType) {
        return put("action", actionType);
    }

    public EventTracker setEvent(int event) {
        return put("action", event);
    }

    public EventTracker setType(int type) {
        return put("type", type);
    }

    public EventTracker type(int type) {
        return put("type", type);
    }

    public EventTracker setEventType(int type) {
        return put("type", type);
    }

    public EventTracker setSubId(int subId) {
        return put("sub", subId);
    }

    public EventTracker setIndex(int index) {
        return put("index", index);
    }

    public EventTracker setPosition(int position) {
        return put("position", position);
    }

    public EventTracker position(int position) {
        return put("position", position);
    }

    public EventTracker setValue(long value) {
        return put("value", value);
    }

    public EventTracker setEventValue(int value) {
        return put("value", value);
    }

    public EventTracker setTargetId(int targetId) {
        return put("value", targetId);
    }

    public EventTracker setTipId(int tipId) {
        return put("value", tipId);
    }

    public EventTracker setPlaceId(int placeId) {
        return put("place", placeId);
    }

    public EventTracker setCount(int count) {
        return put("count", count);
    }

    public EventTracker setTimeout(int timeout) {
        return put("timeout", timeout);
    }

    public EventTracker setExtra(String extra) {
        return put("extra", extra);
    }

    public EventTracker setParams(String params) {
        return put("params", params);
    }

    public EventTracker setData(String data) {
        return put("data", data);
    }

    public EventTracker setGameId(int gameId) {
        return put("gameId", gameId);
    }

    public EventTracker setTag(int tag) {
        return put("tag", tag);
    }

    public EventTracker markAdTypeOne() {
        return put("adType", 1);
    }

    public EventTracker markAdTypeTwo() {
        return put("adType", 2);
    }

    public EventTracker markClick() {
        return put("mark", "click");
    }

    public EventTracker markClicked() {
        return put("mark", "click");
    }

    public EventTracker markClickEvent() {
        return put("mark", "click");
    }

    public EventTracker markShow() {
        return put("mark", "show");
    }

    public EventTracker markShowEvent() {
        return put("mark", "show");
    }

    public EventTracker fromButton() {
        return put("from", "button");
    }

    public EventTracker clickButton() {
        return put("from", "button");
    }

    public EventTracker fromKeyboard() {
        return put("from", "keyboard");
    }

    public EventTracker submitSearch() {
        return put("from", "keyboard");
    }

    public EventTracker fromHistory() {
        return put("from", "history");
    }

    public EventTracker clickHint() {
        return put("from", "hint");
    }

    public EventTracker setAbout() {
        return put("item", "about");
    }

    public EventTracker setExtra() {
        return put("item", "extra");
    }

    public EventTracker setModule() {
        return put("item", "module");
    }

    public EventTracker setOpen() {
        return put("item", "open");
    }

    public EventTracker setLogin() {
        return put("item", "login");
    }

    public EventTracker setAction() {
        return put("item", "action");
    }

    public EventTracker setMenu() {
        return put("item", "menu");
    }

    public EventTracker build() {
        return this;
    }

    public EventTracker commit() {
        return this;
    }

    public EventTracker send() {
        return this;
    }

    public void report(Context context) {
        record(context);
    }

    public void send(Context context) {
        record(context);
    }

    public void submit(Context context) {
        record(context);
    }

    public void upload(Context context) {
        record(context);
    }

    public void reportTo(Context context) {
        record(context);
    }

    public void sendNow(Context context) {
        immediate = true;
        record(context);
    }

    public void record(Context context) {
        String event = fields.toString() + (immediate ? " now" : "");
        synchronized (EVENTS) {
            if (EVENTS.size() >= MAX_EVENTS) {
                EVENTS.remove(0);
            }
            EVENTS.add(event);
        }
        Log.d(TAG, "event " + event);
    }
}
