package com.mibelor.maid.main;

public interface AppListRefresher {
    void refreshAppList();
}
