package com.mibelor.maid.pay;

public class BitmapLoader {
    public interface ImagePickerCallback {
    }

    public interface PickCallback {
    }
}
