package com.galtenor.kxqp.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public class ViewUtil {

    public static View findView(int id, View parent) {
        return parent.findViewById(id);
    }

    public static View findView(int id, Activity activity) {
        return activity.findViewById(id);
    }

    public static void applyDrawable(View view, Drawable drawable, String name) {
        view.setBackground(drawable);
    }

    public static void applyBackground(View view, Drawable drawable, String name) {
        view.setBackground(drawable);
    }

    public static void setBackground(View view, Drawable drawable, String name) {
        view.setBackground(drawable);
    }

    public static void applyColor(View view, int color, String name) {
        view.setBackgroundColor(color);
    }

    public static void applyColor(TextView view, int color, String name) {
        view.setTextColor(color);
    }

    public static void applyBackgroundColor(View view, int color, String name) {
        view.setBackgroundColor(color);
    }

    public static void applyTheme(View view, int color, String name) {
        view.setBackgroundColor(color);
    }

    public static void setText(TextView view, String text, String name) {
        view.setText(text);
    }

    public static void setVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }
}
