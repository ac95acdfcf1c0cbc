package com.mibelor.maid.ad;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mibelor.maid.main.AppInfo;

public class IconEditLayout extends RelativeLayout {
    private Dialog dialog;
    private AppInfo appInfo;
    private String selectedIconPath;

    public IconEditLayout(Context context) {
        super(context);
    }

    public IconEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void setGaltenorInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        this.selectedIconPath = null;
    }

    public void selectIcon(String iconPath) {
        this.selectedIconPath = iconPath;
    }

    public String getSelectedIconPath() {
        return selectedIconPath;
    }
}
