/*
 * Builds Android notifications and, when asked, posts them through the system NotificationManager.
 * createNotification first calls createChannel, which registers a channel only on Android 8.0+
 * when the app also targets API 26 or higher. A non-null channel selects the platform
 * Notification.Builder bound to that channel ID; otherwise the compat builder is used. Both paths
 * look up icons and strings by resource name, then set the auto-cancel flag and, if requested, the
 * no-clear flag. The nested NotificationBuilder collects the same parameters with its own defaults
 * and passes them to createNotification in a single call.
 */
package com.mibelor.maid.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.galtenor.kxqp.res.R;

public class NotificationUtil {
    /**
     * 创建channel
     *
     * @param context
     * @param channelId 通道ID 为空时取包名最后一段
     * @param channelName 通道名 为空时取包名最后一段
     * @param importance 为-1时使用IMPORTANCE_LOW
     * @return
     */
    public static NotificationChannel createChannel(Context context, String channelId, String channelName, int importance) {
        // Stays null below API 26 or when targetSdkVersion is below 26, and createNotification
        // uses that null to choose the compat path.
        NotificationChannel mChannel = null;
        // The target SDK check keeps apps that target below 26 on the legacy, channel-less path,
        // even on newer devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getApplicationInfo().targetSdkVersion >= 26) {
            String packageName = context.getPackageName();
            // split takes a regex, so the dot is escaped. For a package such as "com.example.app"
            // the last element, "app", becomes the default channel ID and name. A package with no
            // dots yields a single element: the whole name.
            String clsName[] = packageName.split("\\.");
            Log.d("NotificationUtil", "createNotificationChannel: " + packageName + ", " + clsName.length);

            if (TextUtils.isEmpty(channelId)) {
                channelId = clsName[clsName.length - 1];
            }
            if (TextUtils.isEmpty(channelName)) {
                channelName = clsName[clsName.length - 1];
            }
            // -1 is the value NotificationBuilder starts with, so an unset importance becomes
            // IMPORTANCE_LOW; any other value reaches the channel unchanged.
            if (importance == -1) {
                importance = NotificationManager.IMPORTANCE_LOW;
            }
            mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.enableLights(true);//设置提示灯
            mChannel.setLightColor(Color.GREEN);//设置提示灯颜色
            mChannel.setShowBadge(true);//显示角标
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);//设置锁屏可见 VISIBILITY_PUBLIC=1

            NotificationManager manager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            // This runs on every call with the same ID. The platform does not add a second channel
            // for an ID that already exists.
            manager.createNotificationChannel(mChannel);
        }
        return mChannel;
    }


    /**
     * 创建通知 api>=26 创建channel 发送通知至通知栏 api26以下创建通知 大于26且targetSdk小于26创建通知
     *
     * @param context
     * @param iconName
     * @param title
     * @param content
     * @param pendingIntent
     * @param importance
     * @param notifyId
     * @param noClear
     * @param show
     * @param defLargeIcon
     * @return
     */
    public static Notification createNotification(Context context, String iconName, String title, String content,
                                                  PendingIntent pendingIntent, int importance, int notifyId,
                                                  boolean noClear, boolean show, boolean defLargeIcon) {
        // Returned as null if anything below throws, because the catch swallows every Throwable.
        Notification notification = null;
        try {
            // Called with null ID and name, so every notification built here shares the single
            // channel named after the last package segment.
            NotificationChannel channel = createChannel(context, null, null, importance);
            NotificationManager manager = (NotificationManager) context.
                    getSystemService(Context.NOTIFICATION_SERVICE);
            Log.d("NotificationUtil", "createNotification: title = " + title + ", " + content);

            // These are the same checks as in createChannel plus a null check, so this branch runs
            // exactly when a channel was registered.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    context.getApplicationInfo().targetSdkVersion >= 26 && channel != null) {
                Notification.Builder builder = new Notification.Builder(context, channel.getId())
                        .setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(AppResUtil.getDrawableId(context, iconName));
                // The ticker, timestamp and tap action are set only when there is an intent to
                // launch.
                if (pendingIntent != null) {
                    builder.setTicker(AppResUtil.getString(context, "app_name")).
                            setWhen(System.currentTimeMillis())
                            .setContentIntent(pendingIntent);
                }
                // The large icon is decoded from the drawable named "icon", which is looked up by
                // name rather than by the R constant used in the compat branch.
                if (defLargeIcon) {
                    Bitmap largeBitmap = BitmapFactory.decodeResource(context.getResources(),
                            AppResUtil.getDrawableId(context, "icon"));
                    builder.setLargeIcon(largeBitmap);
                }
                notification = builder.build();
            } else {
                // Used below API 26 or when the target is below 26, with no channel. When a
                // pendingIntent is given, this path also adds default sound, vibration and lights,
                // a big-text style that holds the full content, and default priority.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setContentTitle(title)
                        .setContentText(content)
                        .setSmallIcon(AppResUtil.getDrawableId(context, iconName));
                if (pendingIntent != null) {
                    builder.setTicker(context.getString(R.string.app_name)).
                            setWhen(System.currentTimeMillis())
                            .setContentIntent(pendingIntent)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                            .setPriority(Notification.PRIORITY_DEFAULT);
                }
                if (defLargeIcon) {
                    Bitmap largeBitmap = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.icon);
                    builder.setLargeIcon(largeBitmap);
                }
                notification = builder.build();
            }
            if (notification != null) {
                // Plain assignment, not OR, replaces whatever flags the builder set, so each
                // returned notification is auto-cancel, with no-clear added on top when requested.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                if (noClear) {//不可清除的通知设置
                    notification.flags |= Notification.FLAG_NO_CLEAR;
                }
                if (show) {//直接显示
                    // Posting again with the same notifyId replaces the notification already shown
                    // under that ID.
                    manager.notify(notifyId, notification);
                    Log.d("NotificationUtil", "notify");
                }
            }
            Log.d("NotificationUtil", "createNotification: " + notification.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return notification;
    }

    /**
     * Fluent holder for createNotification's arguments. notifyId defaults to 0 and show and
     * noClear to false, so nothing is posted unless setShow(true) is called.
     */
    public static class NotificationBuilder {
        private String iconName;
        private String title;
        private String content;
        private PendingIntent pendingIntent;
        private int importance = -1;//默认值-1
        private boolean noClear;
        private boolean show;//直接显示
        private int notifyId;
        /**
         * The large icon is on unless setLargeIcon(false) is called.
         */
        private boolean largeIcon = true;

        public NotificationBuilder setShow(boolean show) {
            this.show = show;
            return this;
        }

        public NotificationBuilder setIconName(String iconName) {
            this.iconName = iconName;
            return this;
        }

        public NotificationBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public NotificationBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public NotificationBuilder setPendingIntent(PendingIntent pendingIntent) {
            this.pendingIntent = pendingIntent;
            return this;
        }

        public NotificationBuilder setImportance(int importance) {
            this.importance = importance;
            return this;
        }

        public NotificationBuilder setNoClear(boolean noClear) {
            this.noClear = noClear;
            return this;
        }

        public NotificationBuilder setNotifyId(int notifyId) {
            this.notifyId = notifyId;
            return this;
        }

        public NotificationBuilder setLargeIcon(boolean defLargeIcon) {
            this.largeIcon = defLargeIcon;
            return this;
        }

        /**
         * Each call creates a new Notification from the current field values, and posts it if show
         * is set. The builder can be reused for further calls.
         */
        public Notification build(Context context) {
            return NotificationUtil.createNotification(context, iconName, title, content, pendingIntent,
                    importance, notifyId, noClear, show, largeIcon);
        }
    }
}
