package com.galtenor.kxqp.util;

public class PermissionRequest {

    public interface Callback {
        void onGranted();

        void onDenied();
    }
}
