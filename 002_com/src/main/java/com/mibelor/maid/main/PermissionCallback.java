package com.mibelor.maid.main;

public interface PermissionCallback {

    void onPermissionGranted();

    void onPermissionDenied();
}
