package com.mibelor.maid.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.mibelor.maid.pay.AdManager;
import com.mibelor.maid.pay.AppActionCallback;
import com.mibelor.maid.pay.CpuIconListAd;
import com.mibelor.maid.main.common.ResUtil;
import com.galtenor.kxqp.avds.AvdListCallBack;
import com.galtenor.kxqp.avds.AvdSplashCallBackImp;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.FactoryData;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.avds.NativeListAvd;
import com.galtenor.kxqp.avds.SplashAvd;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class MainFragment extends Fragment implements View.OnClickListener, HomeCallback, AppStateListener {

    /**
     * The single splash callback that all splash ads in mSplashAvds report to; its flags and
     * failure counter persist between rounds until reset() clears them.
     */
    public SplashAdCallback splashCallback = new SplashAdCallback();
    private static final String TAG = "MainFragment";

    private View rootView;
    private Context mContext;
    private Resources mResources;
    private HomeController homeController;
    public View contentView;
    // app列表适配器
    private ListAdAdapter appAdapter;
    private GridView gridView;
    private TextView tvJump;

    /**
     * showSplashView writes the same "lasttime" timestamp into both preferences and also stores it
     * in prefs_time under "main_splash_lasttime"; it also resets the failedcount key in prefs.
     */
    private SharedPreferences prefs, prefs_time;

    /**
     * Static, so every instance of this fragment shares it; showSplashView and onGetStatusCode
     * create and initStore it on first use when it is still null, while the list-ad callbacks skip
     * counting if it is null.
     */
    private static AdStatistics statistics;

    private AdManager adManager;

    int index = -1;
    /**
     * Guard that lets only the first loaded splash ad be shown: handleSplashAdLoad sets it,
     * checkAllFailed returns early once it is set, and only SplashAdCallback.reset() clears it.
     */
    boolean showMain = false;

    /**
     * Seconds shown on the skip label; showSplashView sets it back to 5 each time, so the label
     * first reads the jump string followed by two spaces and 5.
     */
    private int countDown = 5;
    /**
     * Set to false when a countdown starts and to true when the user taps the skip label.
     */
    private boolean jump;

    /**
     * Fallback timer to the main view: showSplashView posts it with a 5000 ms delay for platforms
     * 17, 55 and 52. Every path that switches to the main view by itself removes it first, so the
     * timer does not call setupMainView a second time.
     */
    final Runnable showMainPageRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v(TAG, "showMainRunnable");
            setupMainView();
        }
    };

    /**
     * Counts the steps of one list ad under its own source, using key 1 in onAdclick, 2 in
     * onProgress, 3 in onDownloadSuccess, 4 in onRequestInstall and 5 in onInstallComplete. Each
     * count is read from statistics, incremented and written back.
     */
    public class SecondNativeListAdCallback extends AvdListCallBack {
        public ArrayList<Integer> otherSources = new ArrayList<>();
        private NativeListAvd nativeAvd;

        /**
         * The source is read once here, so avd must be non-null, and later counts always go under
         * this source.
         */
        public SecondNativeListAdCallback(NativeListAvd avd) {
            nativeAvd = avd;
            mAdSource = avd.getAd_source();
        }

        @Override
        public void onAdclick(Avds_TongjiData supplier, NativeListAvd ad, int dspPosition) {
            if (appAdapter == null) {
                Log.e(TAG, "appAdapter==null in onAdclick");
                return;
            }
            appAdapter.onClikenativeListAdCcItem(ad, dspPosition, gridView);
            if (statistics != null) {
                statistics.setNativeListCount(statistics.getNativeListCount(mAdSource, 1) + 1, mAdSource, 1);
            }
        }

        @Override
        public void onAdLoaded(ViewGroup adCcView, Avds_TongjiData supplier) {
        }

        @Override
        public void onError(String errorMessage, int errorCode) {
            Log.e(TAG, "nativeListAdList2 request failure   errorMessage:" + errorMessage + " errorCode:" + errorCode);
        }

        @Override
        public void onProgress(int status, int dspPositon, NativeListAvd ad) {
            if (appAdapter == null) {
                Log.e(TAG, "appAdapter==null in onAdclick");
                return;
            }
            // Progress clears mIsInstalled so the next download success is counted again, and
            // mIsReported makes key 2 count only once per download. Example: three progress events
            // followed by a success add 1 to key 2 and 1 to key 3; the success clears mIsReported,
            // so a later progress event counts key 2 again.
            mIsInstalled = false;
            appAdapter.onProgress(ad, dspPositon, gridView, status);
            if (!mIsReported) {
                mIsReported = true;
                if (statistics != null) {
                    statistics.setNativeListCount(statistics.getNativeListCount(mAdSource, 2) + 1, mAdSource, 2);
                }
            }
        }

        @Override
        public void onDownloadSuccess(String supplier) {
            mIsReported = false;
            if (!mIsInstalled) {
                mIsInstalled = true;
                if (statistics != null) {
                    statistics.setNativeListCount(statistics.getNativeListCount(mAdSource, 3) + 1, mAdSource, 3);
                }
            }
            // 尝试删除当前已经安装的apk所对应的图标
            if (nativeAvd != null && !TextUtils.isEmpty(nativeAvd.apkName) && appAdapter != null) {
                // Icons are removed only when the ad's package is really installed on the device.
                boolean isAppInstalled = ApkUtils.isInstalled(nativeAvd.apkName, mContext);
                if (isAppInstalled) {
                    List<AppInfo> list = appAdapter.getOffLineData();
                    if (list != null && list.size() > 0) {
                        Iterator<AppInfo> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            AppInfo appInfo = iterator.next();
                            // Drops the last four characters of apkName before comparing with each
                            // entry's package name; for example, a 12-character name is compared
                            // by its first 8 characters.
                            String oName = nativeAvd.apkName;
                            int charsLength = 4;
                            oName = oName.substring(0, oName.length() - charsLength);
                            if (TextUtils.equals(appInfo.getAppPackageName(), oName)) {
                                // Removing through the iterator keeps the loop valid while the
                                // list shrinks, and the adapter is notified after each matching
                                // entry.
                                iterator.remove();
                                appAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }

        }


        @Override
        public void onInstallComplete() {
            if (statistics != null) {
                statistics.setNativeListCount(statistics.getNativeListCount(mAdSource, 5) + 1, mAdSource, 5);
            }
        }

        @Override
        public void onRequestInstall() {
            if (statistics != null) {
                statistics.setNativeListCount(statistics.getNativeListCount(mAdSource, 4) + 1, mAdSource, 4);
            }
        }


        /**
         * mIsReported and mIsInstalled pair up so that key 2 and key 3 each count once per
         * download cycle.
         */
        private boolean mIsReported = false;
        private boolean mIsInstalled = false;
        private int mAdSource;


    }


    /**
     * Falls back through the other ad sources when a list ad fails to load. Each failure starts
     * the next source in order, and the new ad reuses this same callback.
     */
    public class NativeListAdCallback extends AvdListCallBack {
        private NativeListAvd nativeAvd;

        public ArrayList<Integer> otherSources = new ArrayList<>();
        private int mAdSource;

        public NativeListAdCallback(NativeListAvd avd) {
            nativeAvd = avd;
            mAdSource = avd.getAd_source();
            otherSources.clear();

            // Orders the sources for ad type 3 and then removes this ad's own source. Example: an
            // order of [5, 8, 12] with own source 8 leaves [5, 12].
            ArrayList<Integer> orderAdsFactory = FactoryData.getOrderAdsFactory(false, mContext, 3);
            otherSources.addAll(orderAdsFactory);


            // Boxing to Integer makes remove() delete by value; remove(int) would delete by index
            // instead.
            otherSources.remove(new Integer(mAdSource));

        }

        @Override
        public void onAdclick(Avds_TongjiData supplier, NativeListAvd ad, int dspPosition) {
            appAdapter.onClikenativeListAdItem(ad, dspPosition, gridView);
        }

        @Override
        public void onAdLoaded(ViewGroup adLoctaion, Avds_TongjiData adqu) {

        }

        @Override
        public void onError(String errorMessage, int errorCode) {
            Log.e(TAG, "nativeListAdList request failure   errorMessage:" + errorMessage + " errorCode:" + errorCode);
            // 当前来源失败时依次尝试其余来源
            if (!otherSources.isEmpty()) {

                // The head of the list is taken and removed before the request, so each source is
                // tried at most once. The new ad copies the upload flag and bid from the ad that
                // failed. If the factory or the ad is null, no new request is made, so no further
                // onError arrives and the chain ends there.
                Integer integer = otherSources.get(0);
                Log.v(TAG, "nativeListAdList source:" + integer);
                AvdsFactory adsFactory = InitFactory.getFactoryByType(mContext, integer);
                otherSources.remove(0);
                if (adsFactory != null) {
                    adsFactory.setAd_source(integer);
                    adsFactory.setAd_flag_upload(nativeAvd.getAd_flag_upload());
                    adsFactory.setAd_bid(nativeAvd.getAd_bid());
                    NativeListAvd item = (NativeListAvd) adsFactory.getAD(3);
                    nativeAvd = item;
                    if (nativeAvd != null) {
                        nativeAvd.applyNativeAd(mContext, this);
                    } else {
                        Log.e(TAG, "adsFactory have not nativeList ad!");
                    }

                } else {
                    Log.e(TAG, "adsFactory is null ! :" + integer);
                }
            }
        }

    }

    /**
     * Like SecondNativeListAdCallback for clicks, but all clicks go into a single counter with no
     * source key; load errors are only logged.
     */
    public class CpuIconListAdCallBack extends AvdListCallBack {
        public CpuIconListAd adItem;

        @Override
        public void onAdclick(Avds_TongjiData supplier, NativeListAvd ad, int dspPositon) {
            if (appAdapter == null) {
                Log.e("CpuIconListAd", "appAdapter==null in onAdclick");
                return;
            }
            appAdapter.onClikenativeListAdCcItem(ad, dspPositon, gridView);
            if (statistics != null) {
                statistics.setCpuIconClickCount(statistics.getCpuIconClickCount() + 1);
            }
        }

        @Override
        public void onAdLoaded(ViewGroup ad, Avds_TongjiData supplier) {
        }

        @Override
        public void onError(String errorMessage, int errorCode) {
            Log.e("CpuIconListAd", "CpuIconListAvd request failure   errorMessage:" + errorMessage + " errorCode:" + errorCode);
        }
    }

    /**
     * Used as the package for the tv_jump and jump resource lookups in showSplashView, while the
     * adsRl lookup uses mContext.getPackageName().
     */
    private String packageName = null;

    public interface MainListener {
    }

    /**
     * Several splash ads load at once against this callback. The first one to report 1001 is shown
     * and the ads from other sources are destroyed. Failures are counted until every ad has
     * failed, and then the main view is shown. reset() prepares the callback for the next round.
     */
    public class SplashAdCallback extends AvdSplashCallBackImp {

        /**
         * Its size is the total that checkAllFailed compares the failure count against.
         */
        public List<SplashAvd> mSplashAvds = Collections.synchronizedList(new ArrayList<SplashAvd>());

        /**
         * Makes destroySplashAds act only once per round.
         */
        boolean destroyed = false;
        /**
         * Number of failures reported in the current round.
         */
        private int count = 0;


        @Override
        public void onAdLoadResult(Avds_TongjiData avdsTongjiData, Map<String, Object> extra) {
            super.onAdLoadResult(avdsTongjiData, extra);
            if (extra != null) {
                try {
                    String adId = (String) extra.get("adId");
                    int result = (int) extra.get("result");
                    int realResult = 0;
                    if (result == 100) {
                        realResult = 3;
                    } else if (result == 101) {
                        realResult = 4;
                    } else if (result == 102) {
                        realResult = 5;
                    }
                    EventTracker.getInstance().newEvent().setType(175).setValue(realResult).setAdId(adId).report(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        @Override
        public void onAdHandle(int type, Map<String, Object> maps) {
            super.onAdHandle(type, maps);
            Log.d(TAG, "onAdHandle: action = " + type + ", " + maps);
            if (maps == null) {
                return;
            }
            // adPlat must be present and numeric, because a missing value becomes the text "null"
            // before it is parsed.
            int adPlat = Integer.valueOf(String.valueOf(maps.get("adPlat")));
            String adId = String.valueOf(maps.get("adId"));
            Log.d(TAG, "onAdHandle: " + adPlat + ", " + adId + ", " + type);
            switch (type) {
                case 1000: {
                    // 平台28上报的是广告id
                    int dspId = adPlat;
                    // For platform 28 the reported value is adId parsed as a number, so adId
                    // "1234" reports 1234; for any other platform adPlat itself is reported.
                    if (dspId == 28) {
                        dspId = Integer.valueOf(adId);
                    }
                    EventTracker.getInstance().newEvent().setType(163).setValue(dspId).setCount(1)
                            .setParams(EventParamsBuilder.getInstance().create().put("adId", adId).put("action", type).build())
                            .report(mContext);
                    break;
                }
                case 1001: {
                    ViewGroup view = (ViewGroup) maps.get("adView");
                    // Returns early when a splash ad is already shown, so later loads are neither
                    // shown nor reported.
                    if (handleSplashAdLoad(view, adPlat, adId)) return;

                    logAdDebug(adPlat, adId);
                    int dspId = adPlat;
                    if (dspId == 28) {
                        dspId = Integer.valueOf(adId);
                    }
                    EventTracker.getInstance().newEvent().setType(163).setValue(dspId).setCount(1)
                            .setParams(EventParamsBuilder.getInstance().create().put("adId", adId).put("action", type).build())
                            .report(mContext);

                    recordAdClick(adPlat);

                    break;
                }
                // A failure counts toward the all-failed total. Action 1002 is reported for both
                // types, and 1003 also adds an event of its own. Nothing is reported once the main
                // view has been shown.
                case 1002:
                case 1003: {
                    Log.e(TAG, "get SplashAvd  failed errorMessage:" + maps.get("errorMsg") + " size:" + mSplashAvds.size());

                    if (checkAllFailed()) return;

                    int dspId = adPlat;
                    if (dspId == 28) {
                        dspId = Integer.valueOf(adId);
                    }
                    EventTracker.getInstance().newEvent().setType(163).setValue(dspId).setCount(1)
                            .setParams(EventParamsBuilder.getInstance().create().put("adId", adId).put("action", 1002).build())
                            .report(mContext);
                    if (type == 1003) {
                        EventTracker.getInstance().newEvent().setType(163).setValue(dspId).setCount(1)
                                .setParams(EventParamsBuilder.getInstance().create().put("adId", adId).put("action", 1003).build())
                                .report(mContext);
                    }

                    break;
                }
                case 1004: {
                    try {
                        String tempLetId = String.valueOf(maps.get("tempLetId"));
                        // A template id that is not numeric is only printed, and the event is
                        // skipped.
                        int id = Integer.parseInt(tempLetId);
                        EventTracker.getInstance().newEvent().setType(171).setValue(id).setCount(1).actionTempletShow().report(mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Cancels the fallback timer and moves to the main view, except on platform 52. A
                // template click is reported only when the id is positive.
                case 1005: {
                    handler.removeCallbacks(showMainPageRunnable);
                    if (adPlat != 52) {
                        setupMainView();
                    }
                    int dspId = adPlat;
                    if (dspId == 28) {
                        dspId = Integer.valueOf(adId);
                    }

                    EventTracker.getInstance().newEvent().setType(163).setValue(dspId).setCount(1)
                            .setParams(EventParamsBuilder.getInstance().create().put("adId", adId).put("action", type).build())
                            .report(mContext);

                    try {
                        String tempLetId = String.valueOf(maps.get("tempLetId"));
                        int id = Integer.parseInt(tempLetId);
                        if (id > 0) {
                            EventTracker.getInstance().newEvent().setType(171).setValue(id).setCount(1).actionTempletClick().report(mContext);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    recordAdShow(adPlat);
                    break;
                }
                default: {

                }
            }
        }

        /**
         * Returns true when the main view is already shown, so the caller ignores this load.
         * Otherwise it sets showMain before showing the ad, so any later 1001 is ignored, and it
         * clears every pending callback and message on adManager.handler.
         */
        private boolean handleSplashAdLoad(ViewGroup view, int adPlat, String adId) {
            handler.removeCallbacks(showMainPageRunnable);
            Log.d(TAG, "handleForLoadSplashAd: " + view + ", " + adPlat + ", " + adId + ", " + showMain);
            if (showMain) return true;
            showMain = true;

            adManager.handler.removeCallbacksAndMessages(null);

            showSplashView(view, adPlat, adId);
            return false;
        }

        private void showSplashView(ViewGroup view, int adPlat, String adId) {
            Log.d(TAG, "showSplashView: " + adPlat + ", " + adId);


            // Destroys the ads from other sources before this one takes the container.
            destroySplashAds(adPlat);

            // getIdentifier returns 0 when no id with this name exists. The container is swapped
            // only when the ad brings a different, non-null view.
            int id1 = mResources.getIdentifier("adsRl", "id", mContext.getPackageName());

            if (id1 != 0) {
                try {
                    ViewGroup viewGroup = (ViewGroup) rootView.findViewById(id1);
                    if (viewGroup != null) {
                        boolean not = viewGroup != view && view != null;
                        Log.v(TAG, "viewGroup!=view:" + not);
                        if (not) {
                            viewGroup.removeAllViews();
                            viewGroup.addView(view);
                        }
                    } else {
                        Log.v(TAG, "viewgroup==null :");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "e:" + e.getLocalizedMessage());
                }
            }

            int splashBottomViewId = ResUtil.getId(mContext, "splashBottomView");
            View splashBottomView = rootView.findViewById(splashBottomViewId);
            if (splashBottomView != null) {
                splashBottomView.setVisibility(View.VISIBLE);
            }

            // The failure counter key is built from the prefix InitFactory.getPref("sl", 1)
            // followed by "failedcount".
            prefs.edit().putInt(InitFactory.getPref("sl", 1)
                    + "failedcount", 0).apply();
            // 更新最后请求时间
            long lastTime = System.currentTimeMillis();
            prefs.edit().putLong(
                    "lasttime", lastTime).apply();

            prefs_time.edit().putLong("lasttime", lastTime)
                    .putLong("main_splash_lasttime", lastTime)
                    .apply();

            Log.v(TAG, "lasttime:" + lastTime);
            // Platforms 17, 55 and 52 get no skip label and rely on the 5000 ms fallback timer.
            // The others show the label and start countDownHandler with message 0.
            if (adPlat != 17 && adPlat != 55 && adPlat != 52) {
                // 添加倒计
                int jump_id = mResources.getIdentifier("tv_jump",
                        "id", packageName);
                if (jump_id > 0) {
                    tvJump = (TextView) rootView.findViewById(jump_id);
                }
                jump = false;

                countDown = 5;
                // Alpha is set back to 1 so the label is fully visible even if it was faded
                // earlier.
                tvJump.setAlpha(1f);
                tvJump.setVisibility(View.VISIBLE);
                int jumpId = mResources.getIdentifier("jump", "string",
                        packageName);
                if (jumpId > 0) {
                    String jump = mResources.getString(jumpId);
                    tvJump.setText(jump + "  " + countDown);
                }
                tvJump.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jump = true;
                        setupMainView();
                    }
                });
                countDownHandler.sendEmptyMessage(0);

            } else {
                handler.postDelayed(showMainPageRunnable, 5000);
            }

            // With an adId, the show event is reported as action 1004 with the adId as a
            // parameter; without one, the plain show action is used.
            if (TextUtils.isEmpty(adId)) {
                EventTracker.getInstance().newEvent().setType(163).setValue(adPlat).setCount(1).actionShow().report(mContext);
            } else {
                EventTracker.getInstance().newEvent().setType(163).setValue(adPlat).setCount(1)
                        .setParams(EventParamsBuilder.getInstance().create().put("adId", adId).put("action", 1004).build())
                        .report(mContext);
            }
            // 数据统计
            if (statistics != null) {
                int tvalue = statistics.getSplashCount(adPlat, 1) + 1;
                statistics.setSplashCount(tvalue, adPlat, 1);
            } else {
                statistics = StatisticsProvider.getInstance();
                statistics.initStore(mContext);
                int tvalue = statistics.getSplashCount(adPlat, 1) + 1;
                statistics.setSplashCount(tvalue, adPlat, 1);
            }
        }


        /**
         * Destroys every ad whose source differs from the argument; reset() passes -1 for this. It
         * runs only while destroyed is false and then sets it, so later calls do nothing until
         * reset.
         */
        public void destroySplashAds(int source) {
            Log.d(TAG, "destroySplashAds: " + source + ", " + destroyed);
            if (!destroyed) {
                destroyed = true;
                for (int i = 0; i < mSplashAvds.size(); i++) {
                    final SplashAvd Ad = mSplashAvds.get(i);

                    if (Ad.getAd_source() != source) {
                        Ad.destory();
                        Log.v(TAG, "destroySplashAds: " + Ad.getClass().toString() + " source:" + Ad.getAd_source());
                    }
                }
            }
        }


        @Override
        public void onAdclick(Avds_TongjiData supplier, Map<String, Object> maps) {
            Log.d(TAG, "onclick  SplashAvd " + maps);
            super.onAdclick(supplier, maps);
            handler.removeCallbacks(showMainPageRunnable);

            int ad_flag_upload = supplier != null ? supplier.supplier : 0;
            if (ad_flag_upload != 52) {
                setupMainView();
            }
            if (supplier != null) {
                if (maps != null) {
                    String tempLetId = (String) maps.get("id");
                    if (!TextUtils.isEmpty(tempLetId)) {
                        EventTracker.getInstance().newEvent().setType(171).setValue(Integer.parseInt(tempLetId)).setCount(1).actionTempletClick().report(mContext);
                    }

                    String adId = (String) maps.get("adId");
                    reportStat(adId, 2);
                }
                Log.d(TAG, "onAdclick: main splash " + ad_flag_upload);
                EventTracker.getInstance().newEvent().setType(163).setValue(ad_flag_upload).setCount(1).actionClick().report(mContext);
                recordAdShow(ad_flag_upload);
            }


        }


        @Override
        public void onAdclick(Avds_TongjiData supplier) {
            onAdclick(supplier, null);

            if (supplier != null) {
                Log.d(TAG, "onAdclick: main splash " + supplier.supplier);
            }

        }

        @Override
        public void onAdDismissed() {
            // Cancels the fallback timer before switching, so the main view is not set up twice.
            handler.removeCallbacks(showMainPageRunnable);
            Log.e(TAG, "onAdDismissed");
            setupMainView();
        }

        @Override
        public void onAdLoaded(ViewGroup adLoctaion, Avds_TongjiData adqu, Map<String, Object> extra) {
        }

        @Override
        public void onAdLoaded(ViewGroup adLoctaion, Avds_TongjiData adqu) {
        }

        @Override
        public void onError(Avds_TongjiData adqu, String errorMessage, int errorCode) {
            super.onError(adqu, errorMessage, errorCode);
            int adPlat = 0;
            if (adqu != null) {
                adPlat = adqu.supplier;
            }
            reportSplashError(adPlat, errorMessage, errorCode);
        }

        @Override
        public void onError(String errorMessage, int errorCode) {
            reportSplashError(0, errorMessage, errorCode);
        }

        /**
         * Every error counts toward the all-failed check. Failure events are reported only for a
         * known platform, and errorCode 1000 adds an extra error-code event.
         */
        private void reportSplashError(int adFlag, String errorMessage, int errorCode) {
            Log.e(TAG, "splashAdError: " + adFlag + ", " + errorMessage + ", " + errorCode);
            Log.e(TAG, "get SplashAvd  failed errorMessage:" + errorMessage + " errorCode:" + errorCode + " size:" + mSplashAvds.size());
            if (checkAllFailed()) return;
            if (adFlag > 0) {
                Log.e(TAG, "splashError: ad plat = " + adFlag);
                EventTracker.getInstance().newEvent().setType(163).setValue(adFlag).setCount(1).actionLoadFailed().report(mContext);
                if (errorCode == 1000) {
                    EventTracker.getInstance().newEvent().setType(163).setValue(adFlag).setCount(1).actionErrorCode().report(mContext);
                }
            }
        }


        // 所有开屏广告都失败后直接显示主界面
        private boolean checkAllFailed() {
            // Returns true only when the main view has already been shown. Example: with three ads
            // in the list, the third failure brings count to 3, which is at least the size, so the
            // timer is removed and the main view is set up. With an empty list the first failure
            // is enough.
            if (showMain) return true;

            count++;
            if (count >= mSplashAvds.size() && !showMain) {
                handler.removeCallbacks(showMainPageRunnable);
                setupMainView();
            }
            return false;
        }

        @Override
        public void onGetStatusCode(int adFlag, int code, String packageName) {
            Log.d(TAG, "onGetStatusCode: " + adFlag + ", " + code + ", " + packageName);
            if (statistics == null) {
                statistics = StatisticsProvider.getInstance();
                statistics.initStore(mContext);
            }
            if (code == 0) {
                statistics.setStatus0Count(packageName, adFlag, statistics.getStatus0Count(packageName, adFlag) + 1);
            } else if (code == 1) {
                statistics.setStatus1Count(packageName, adFlag, statistics.getStatus1Count(packageName, adFlag) + 1);
            }

        }

        /**
         * destroySplashAds(-1) acts only if no ad was shown this round, because showSplashView has
         * already set destroyed otherwise. Clearing destroyed afterwards lets the next round
         * destroy its losing ads.
         */
        public void reset() {
            showMain = false;
            count = 0;
            destroySplashAds(-1);
            destroyed = false;
        }
    }


    /**
     * Listens for the app package name followed by ".homekey.pressed" and toggles homeKeyPressed,
     * so the icons are refreshed on the first, third, fifth broadcast and so on, and skipped on
     * every other one.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(context.getPackageName() + ".homekey.pressed")) {
                if (homeKeyPressed) {
                    homeKeyPressed = false;
                } else {
                    homeKeyPressed = true;
                    refreshActivityIcons();
                }
            }
        }
    }


    /**
     * Starts the changed app under the uid stored in its AppInfo.
     */
    private class AppItemCallback implements AppActionCallback {
        @Override
        public void onAppChanged(final AppInfo appInfo) {
            int uid = appInfo.getUid();
            launchApp(appInfo, uid);
        }
    }

    /**
     * Sends an empty message with what 1 to handler when run.
     */
    class DelayedMessage implements Runnable {

        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    }

}
