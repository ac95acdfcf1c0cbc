package com.mibelor.maid;

import android.graphics.drawable.Drawable;

public class RecommendItem {
    public String name;
    public String icon;
    public String downloadUrl;
    public String packageName;
    public int versionCode;
    public long bytes;
    public Drawable iconDrawable;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "RecommendItem{name='" + name + "', packageName='" + packageName + "', versionCode=" + versionCode
                + ", bytes=" + bytes + ", downloadUrl='" + downloadUrl + "'}";
    }
}
