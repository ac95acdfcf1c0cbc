package com.mibelor.maid.abi;

public class PermissionChecker {
    public interface Callback {
        void onResult();
    }
}
