// Stand-in for com.example.bytedancebi.BiHelper (private analytics SDK): the session id, called members only.
package com.example.bytedancebi;

import java.util.UUID;

public class BiHelper {
    private static volatile String ssid;

    public static String getSsid() {
        return ssid;
    }

    public static void refreshSsid() {
        ssid = UUID.randomUUID().toString();
    }
}
