package com.mibelor.maid.main;

import android.view.View;

public class ViewUtil {

    public static Object findViewByTag(String tag, View root) {
        return root == null ? null : root.findViewWithTag(tag);
    }

    // 标题栏使用与状态栏一致的背景色
    public static void adjustTitleBar(View titleBar, int colorResId, String tag) {
        if (titleBar == null || colorResId == 0 || !tag.equals(titleBar.getTag())) {
            return;
        }
        titleBar.setBackgroundResource(colorResId);
    }
}
