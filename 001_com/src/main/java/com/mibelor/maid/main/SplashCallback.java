package com.mibelor.maid.main;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class SplashCallback {

    // 按资源名查找控件并设置皮肤资源；name 是控件在皮肤里的名字
    public static class Base {
        private static final String TAG = "SplashCallback";

        public static View findView(String idName, View parent) {
            if (parent == null) {
                return null;
            }
            int id = parent.getResources().getIdentifier(idName, "id", parent.getContext().getPackageName());
            return id == 0 ? null : parent.findViewById(id);
        }

        public static View findView(String idName, Activity activity) {
            int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            return id == 0 ? null : activity.findViewById(id);
        }

        public static void setBackground(View view, Drawable drawable, String name) {
            if (view == null || drawable == null) {
                Logger.d(TAG, "setBackground skipped: " + name);
                return;
            }
            view.setBackground(drawable);
        }

        public static void setBackground(View view, int resId, String name) {
            if (view == null || resId == 0) {
                Logger.d(TAG, "setBackground skipped: " + name);
                return;
            }
            view.setBackgroundResource(resId);
        }

        public static void applyBackground(View view, Drawable drawable, String name) {
            setBackground(view, drawable, name);
        }

        public static void setDrawable(ImageView view, Drawable drawable, String name) {
            if (view == null || drawable == null) {
                Logger.d(TAG, "setDrawable skipped: " + name);
                return;
            }
            view.setImageDrawable(drawable);
        }

        public static void applyImage(ImageView view, Drawable drawable, String name) {
            setDrawable(view, drawable, name);
        }

        public static void applyTextColor(TextView view, int color, String name) {
            if (view == null) {
                Logger.d(TAG, "applyTextColor skipped: " + name);
                return;
            }
            view.setTextColor(color);
        }
    }
}
