package com.mibelor.maid.main;

public interface PageVisibleListener {
    void onPageVisible();
}
