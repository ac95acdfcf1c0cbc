// Stand-in for com.android.spush.PushConstants (private push SDK): called members only.
package com.android.spush;

public class PushConstants {
    public static final String MESSAGE_TABLE = "message";

    public static final String TYPE_PAY = "pay";
    public static final String TYPE_OFFICIAL = "official";
    public static final String TYPE_VERSION = "version";
    public static final String TYPE_WEB = "web";
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_NOTICE = "notice";
    public static final String TYPE_DIRECT = "direct";

    public static final String NOTIFICATION_PAY = "notification_pay";
}
