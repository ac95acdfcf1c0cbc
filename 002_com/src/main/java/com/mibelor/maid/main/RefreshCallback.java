package com.mibelor.maid.main;

/**
 * Told when a stream page has finished refreshing.
 */
public interface RefreshCallback {

    void onRefresh();
}
