// Stand-in for com.example.bytedancebi.BiReport (private analytics SDK): keeps the events it is given, called members only.
package com.example.bytedancebi;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BiReport {
    static final List<BiReport> reported = Collections.synchronizedList(new ArrayList<BiReport>());

    final Map<String, String> params = new LinkedHashMap<>();
    String event;

    public static BiReport builder() {
        return new BiReport();
    }

    public BiReport putKey(String key, String value) {
        params.put(key, value);
        return this;
    }

    public void apply(String eventName) {
        event = eventName;
        reported.add(this);
        Log.d("BiReport", eventName + " " + params + " user=" + BiManager.userId + " ssid=" + BiHelper.getSsid());
    }
}
