// Stand-in for com.android.spush.PushNotification (private push SDK): called members only.
package com.android.spush;

public class PushNotification {
    public static final String TAG_MESSAGE = "push_message";
    public static final String TAG_INFO = "push_info";
}
