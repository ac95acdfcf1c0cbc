package com.mibelor.maid.main;

import android.graphics.Bitmap;

public class AppCardInfo {
    private final Bitmap appIcon;
    private final String proic;
    private final String promsg;

    public AppCardInfo(Bitmap appIcon, String proic, String promsg) {
        this.appIcon = appIcon;
        this.proic = proic;
        this.promsg = promsg;
    }

    public Bitmap getAppIcon() {
        return appIcon;
    }

    public String getProic() {
        return proic;
    }

    public String getPromsg() {
        return promsg;
    }
}
