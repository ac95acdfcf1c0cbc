package com.mibelor.maid.main;

import android.content.Context;

import java.util.Set;

/**
 * Most counters come as overloads: a getter keyed by two or three ints or by a name, and a setter
 * taking one int more. What each int means is up to the implementation.
 */
public interface AdStatistics {

    Set<String> getUsedPackages();

    Set<String> getLoadedPackages();

    int getUsedCount();

    int getTotalCount();

    int getUnusedCount();

    int getOverLimitCount();

    /**
     * Deprecated members are still part of the interface, so every implementation must provide
     * them.
     */
    @Deprecated
    int getAverageTime();

    int getPendingCount();

    int getSuccessCount();

    int getFailureCount();

    int getIgnoreCount();

    int getFinishCount();

    int getStartCount(int first, int second);

    int getStartCount(int first, int second, int third);

    int getStartCount(String name);

    long getTimestamp();

    void setStartCount(int value);

    void setStartCount(int first, int second, int third, int fourth);

    /**
     * Each store operation takes a Context. The interface fixes no order among init, bind, attach,
     * load, save, refresh, reset, detach and clear, so callers must not assume one.
     */
    void clearStore(Context context);

    void initStoreWithFlag(Context context, boolean bind);

    void setStartCount(String name, int value);

    void setStartCount(String name, int first, int second);

    void setEnabled(boolean enable);

    int getStopCount(int first, int second);

    int getStopCount(int first, int second, int third);

    int getStopCount(String name);

    /**
     * Same lookup as getStopCount(name), with defValue passed through for the implementation to
     * use.
     */
    int getStopCount(String name, int defValue);

    void setStopCount(int value);

    void setStopCount(int first, int second, int third, int fourth);

    void resetStore(Context context);

    void setStopCount(String name, int first, int second);

    boolean isActive();

    @Deprecated
    int getOpenCount(int value);

    int getOpenCount(int first, int second);

    int getOpenCount(int first, int second, int third);

    int getOpenCount(String name);

    void setOpenCount(int first, int second, int third, int fourth);

    void bindStore(Context context);

    void setOpenCount(String name, int value);

    void setOpenCount(String name, int first, int second);

    boolean isReady();

    int getCloseCount();

    @Deprecated
    int getCloseCount(int value);

    int getCloseCount(int first, int second);

    int getCloseCount(int first, int second, int third);

    int getCloseCount(String name);

    void setCloseCount(int first, int second, int third, int fourth);

    void loadStore(Context context);

    void setCloseCount(String name, int value);

    int getLoadCount();

    @Deprecated
    int getLoadCount(int value);

    int getLoadCount(int first, int second);

    void setLoadCount(int first, int second, int third);

    void saveStore(Context context);

    void setLoadCount(String name, int value);

    int getDisplayCount();

    int getDisplayCount(int first, int second);

    int getDisplayCount(String name, int defValue);

    void setDisplayCount(int value);

    void setDisplayCount(int first, int second, int third);

    void detachStore(Context context);

    int getRequestCount();

    int getRequestCount(int first, int second);

    int getRequestCount(String name, int defValue);

    void setRequestCount(int value);

    void setRequestCount(int first, int second, int third);

    void refreshStore(Context context);

    int getClickCount();

    int getClickCount(int first, int second);

    void setClickCount(int value);

    void setClickCount(int first, int second, int third);

    void attachStore(Context context);

    int getShowCount();

    int getShowCount(int first, int second);

    void setShowCount(int value);

    void setShowCount(int first, int second, int third);

    void initStore(Context context);

    @Deprecated
    int getSkipCount();

    int getSkipCount(int first, int second);

    void setSkipCount(int value);

    @Deprecated
    int getErrorCount();

    @Deprecated
    int getErrorCount(int value);

    int getErrorCount(int first, int second);

    int getTimeoutCount();

    int getTimeoutCount(int first, int second);

    void setTimeoutCount(int value);

    int getRewardCount();

    int getRewardCount(int first, int second);

    void setRewardCount(int value);

    int getCacheCount();

    int getCacheCount(int first, int second);

    void setCacheCount(int value);

    @Deprecated
    int getPreloadCount();

    int getPreloadCount(int value);

    int getPreloadCount(int first, int second);

    int getImpressionCount();

    int getImpressionCount(int value);

    int getImpressionCount(int first, int second);

    int getFillCount();

    int getFillCount(int first, int second);

    /**
     * Returns keys rather than a count. Whether the set is live or a copy depends on the
     * implementation.
     */
    Set<String> getFillKeys(int value);

    int getExposeCount();

    int getExposeCount(int first, int second);

    Set<String> getExposeKeys(int value);

    int getRetryCount();

    void setRetryCount(int first, int second);

    int getCancelCount();

    void setCancelCount(int first, int second);

    Set<String> getAllowList();

    int getLimitCount();

    int getInstallCount();

    int getLaunchCount();

    Set<String> getBlockList();

    Set<String> getAppList();

}
