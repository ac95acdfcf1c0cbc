package com.mibelor.maid.ad;

public class PermissionActivity {
    public interface PermissionResultCallback {
    }
}
