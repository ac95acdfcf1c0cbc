package com.mibelor.maid.ad;

import android.net.Uri;

public class PhotoItem {
    public String path;
    public Uri uri;

    public PhotoItem(String path, Uri uri) {
        this.path = path;
        this.uri = uri;
    }
}
