package com.mibelor.maid.pay;

public interface RemoveCallback {
    void onStateChanged(int state);
}
