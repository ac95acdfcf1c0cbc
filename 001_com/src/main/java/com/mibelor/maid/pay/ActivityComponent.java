package com.mibelor.maid.pay;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.maid.main.resource.ResourceHelper;

/**
 * A device's permission screen: its package and activity, and the guide text shown for it, taken
 * from the string resource messageKey, else defaultKey, else the text given.
 */
public class ActivityComponent {
    private final String packageName;
    private final String activityName;
    private final String messageKey;
    private final String text;
    private final String defaultKey;

    public ActivityComponent(String packageName, String activityName, String messageKey, String text) {
        this(packageName, activityName, messageKey, text, null);
    }

    public ActivityComponent(String packageName, String activityName, String messageKey, String text,
            String defaultKey) {
        this.packageName = packageName;
        this.activityName = activityName;
        this.messageKey = messageKey;
        this.text = text;
        this.defaultKey = defaultKey;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getMessage(Context context) {
        String message = ResourceHelper.getString(context, messageKey);
        if (TextUtils.isEmpty(message) && defaultKey != null) {
            message = ResourceHelper.getString(context, defaultKey);
        }
        return TextUtils.isEmpty(message) ? text : message;
    }
}
