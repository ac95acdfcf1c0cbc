package com.mibelor.maid.main;

public interface DataChangeListener {
    void onDataChanged();
}
