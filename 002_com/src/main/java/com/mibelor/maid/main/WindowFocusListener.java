package com.mibelor.maid.main;

public interface WindowFocusListener {
    void onWindowFocused();
}
