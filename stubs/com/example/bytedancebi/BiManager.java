// Stand-in for com.example.bytedancebi.BiManager (private analytics SDK): keeps the user id it is given, called members only.
package com.example.bytedancebi;

public class BiManager {
    static volatile String userId;

    public static void setUserId(String id) {
        userId = id;
    }
}
