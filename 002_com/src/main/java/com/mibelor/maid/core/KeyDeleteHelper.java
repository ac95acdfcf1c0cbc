package com.mibelor.maid.core;

public interface KeyDeleteHelper {
    public interface Callback {
    }
}
