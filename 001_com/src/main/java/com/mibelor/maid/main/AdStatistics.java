/*
 * Declares a contract for ad statistics counters: fetch ("Get"), fetch-success, show and click
 * counts, split by adpt, ad position, sub-position, channel code, splash position or string keys
 * such as bid and appCode. It also covers entry-source counts, splash status codes, and upload
 * control through shouldUpload, isForceUp and getLastTimeToServer. The Context-taking methods
 * initialise, check upload, update version info and reset or clear groups of counts, while the
 * rest read or write single counters. No storage or upload behaviour is fixed here; an
 * implementing class supplies it.
 */
package com.mibelor.maid.main;

import android.content.Context;

import java.util.Set;

public interface AdStatistics {

    /**
     * Each store operation takes a Context. The interface fixes no order among them, so callers
     * must not assume one.
     */
    void init(Context context);

    void checkUpload(Context context);

    void resetGetCounts(Context context);

    void resetShowCounts(Context context);

    void resetClickCounts(Context context);

    void clearAll(Context context);

    void resetGetSuccessCounts(Context context);

    void resetEnterCounts(Context context);

    void setFilter(Context context, boolean filter);

    void updateVersionInfo(Context context);

    /**
     * shouldUpload and isForceUp take no Context, so an implementation must answer them from state
     * it already holds.
     */
    boolean shouldUpload();

    long getLastTimeToServer();

    boolean isForceUp();

    void setForceUp(boolean forceUp);

    int getEnterByMain();

    void setEnterByMain(int enterByMain);

    int getEnterByShortcut();

    int getEnterByIcon();

    void setEnterByIcon(int enterByIcon);

    int getBdRsGet();

    int getBdRsShow();

    int getBdRsClick();

    @Deprecated
    int getBdBannerGet();

    @Deprecated
    int getBannerGet(int adpt);

    /**
     * These overloads narrow a banner fetch count to ad position and optionally sub-position;
     * callers of the deprecated one-argument and Bd-prefixed getters should move to them.
     */
    int getBannerGet(int adpt, int adPos);

    int getBannerGet(int adpt, int adPos, int subPos);

    @Deprecated
    int getBdBannerShow();

    @Deprecated
    int getBannerShow(int adpt);

    int getBannerShow(int adpt, int adPos);

    int getBannerShow(int adpt, int adPos, int subPos);

    int getOtherBannerShow();

    int getOtherBannerShow(String bid);

    int getBan1Show();

    int getBan2Show();

    @Deprecated
    int getBdBannerClick();

    @Deprecated
    int getBannerClick(int adpt);

    int getBannerClick(int adpt, int adPos);

    int getBannerClick(int adpt, int adPos, int subPos);

    int getOtherClick();

    int getOtherClick(String bid);

    int getBdIconGet();

    void setBdIconGet(int bdIconGet);

    int getBdIconShow();

    void setBdIconShow(int bdIconShow);

    int getBdIconClick();

    void setBdIconClick(int bdIconClick);

    int getOtherIconShow();

    void setOtherIconGet(String appCode, int count);

    int getOtherIconGet(String appCode);

    /**
     * The returned set gives the appCode keys to pass to getOtherIconGet, so callers can enumerate
     * those counters without knowing the codes in advance.
     */
    Set<String> getOtherIconGetGids();

    void setOtherIconShow(int otherIconShow);

    int getOtherIconShow(String appCode);

    int getWdjBannerGet();

    int getWdjBannerClick();

    int getWdjBannerShow();

    Set<String> getWdjPkgs();

    int getIconCount(String key, int adpt);

    /**
     * Banner setters take the count first and the int keys after it, while string-keyed setters
     * such as setOtherIconGet take the count last; with all-int arguments a swapped order still
     * compiles, so check the argument order.
     */
    void setBannerGet(int count, int adpt, int adPos, int subPos);

    void setBannerShow(int count, int adpt, int adPos, int subPos);

    void setOtherBannerShow(String bid, int count);

    Set<String> getOtherBannerShowBids();

    void setBannerClick(int count, int adpt, int adPos, int subPos);

    void setOtherClick(String bid, int count);

    Set<String> getOtherBannerClickBids();

    void setOtherIconShow(String appCode, int count);

    Set<String> getOtherIconShowGids();

    void setIconCount(String key, int adpt, int count);

    int getTryLuckyGet();

    int getTryLuckyClick();

    int getOutTryLuckyClick();

    void setOutTryLuckyClick(int outTryLuckyClick);

    int getTryLuckyShow();

    void setBannerGetSuccess(int count, int adpt, int adPos, int subPos);

    int getBdRsGetSuccess();

    @Deprecated
    int getBdBannerGetSuccess();

    @Deprecated
    int getBannerGetSuccess(int adpt);

    int getBannerGetSuccess(int adpt, int adPos);

    int getBannerGetSuccess(int adpt, int adPos, int subPos);

    int getBdIconGetSuccess();

    void setBdIconGetSuccess(int count);

    int getBdTryLuckyGetSuccess();

    /**
     * Each Rs counter comes as a Count and an Alt getter for the same adpt and splashAdPos pair,
     * but only the Count side has setters.
     */
    int getRsClickCount(int adpt, int splashAdPos);

    int getRsClickAlt(int adpt, int splashAdPos);

    int getRsGetCount(int adpt, int splashAdPos);

    int getRsGetAlt(int adpt, int splashAdPos);

    int getRsShowCount(int adpt, int splashAdPos);

    int getRsShowAlt(int adpt, int splashAdPos);

    int getRsGetSuccessCount(int adpt, int splashAdPos);

    int getRsGetSuccessAlt(int adpt, int splashAdPos);

    void setRsShowCount(int count, int adpt, int splashAdPos);

    void setRsClickCount(int count, int adpt, int splashAdPos);

    void setRsGetCount(int count, int adpt, int splashAdPos);

    void setRsGetSuccessCount(int count, int adpt, int splashAdPos);

    int getPosCount(int adpt, int channel);

    int getChannelClick(int adpt, int channelCode);

    int getChannelShow(int adpt, int channelCode);

    int getChannelGet(int adpt, int channelCode);

    int getChannelGetSuccess(int adpt, int channelCode);

    int getDoubleApp();

    void setDoubleApp(int count);

    int getMultiSpace();

    void setMultiSpace(int count);

    int getIconGet(int adpt);

    int getIconShow(int adpt);

    int getIconClick(int adpt, int splashAdPos);

    void setIconGet(int count, int adpt);

    void setIconShow(int count, int adpt);

    void setIconClick(int count, int adpt, int splashAdPos);

    /**
     * Splash status codes are kept per string code and adpt; getSplashShowStatusCodes returns the
     * codes for one adpt, each usable as the key for getSplashShowStatusCode, and the click
     * variants below mirror this.
     */
    void setSplashShowStatusCode(String code, int adpt, int statusCode);

    int getSplashShowStatusCode(String code, int adpt);

    Set<String> getSplashShowStatusCodes(int adpt);

    void setSplashClickStatusCode(String code, int adpt, int statusCode);

    int getSplashClickStatusCode(String code, int adpt);

    Set<String> getSplashClickStatusCodes(int adpt);

}
