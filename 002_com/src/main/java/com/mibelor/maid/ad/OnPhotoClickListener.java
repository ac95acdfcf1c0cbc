package com.mibelor.maid.ad;

public class OnPhotoClickListener {
    public static class PhotoItem {
    }
}
