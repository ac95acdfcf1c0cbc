/*
 * Loads ad slot settings from SharedPreferences and uses them to drive the ads on a main screen: a
 * banner carousel, native icon lists, a splash screen and CPU content ads. loadConfig reads the
 * "adSwitcher" preferences and fills bannerMap (banners backed by a factory), htcBanners (bitmap
 * banners of type 3), the ordered splash factories and cpuFactory. The fetch methods read those
 * structures, ask each factory for an ad object and hand it a MainFragment callback, so loadConfig
 * has to run before them. initBanner wires the carousel and title views, and show events then go
 * through onBannerShow into the shared SettingsStore, starting StatisticsService when an upload is
 * pending. destroyFactories and destroyAll release the native ads, the factories and the carousel.
 */
package com.mibelor.maid.pay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mibelor.maid.BackgroundHelper;
import com.mibelor.maid.main.AdSwitch;
import com.mibelor.maid.main.ActionRecorder;
import com.mibelor.maid.main.EventParamsBuilder;
import com.mibelor.maid.main.MainFragment;
import com.mibelor.maid.main.PermissionUtil;
import com.mibelor.maid.main.SettingsProvider;
import com.mibelor.maid.main.SettingsStore;
import com.mibelor.maid.main.SpManager;
import com.mibelor.maid.main.StatisticsService;
import com.mibelor.maid.main.StoreUtil;
import com.mibelor.maid.main.ToastUtil;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.icg52ewf.util.DeviceVersionUtil;
import com.galtenor.kxqp.avds.AvdCallBackImp;
import com.galtenor.kxqp.avds.AvdImageFilterManager;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.Channel;
import com.galtenor.kxqp.avds.CpuAvd;
import com.galtenor.kxqp.avds.CpuChannelType;
import com.galtenor.kxqp.avds.FactoryData;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.avds.NativeAvd;
import com.galtenor.kxqp.avds.NativeListAvd;
import com.galtenor.kxqp.avds.SplashAvd;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.res.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Manages one screen's ads. The views it stores are found in initBanner and findBannerViews.
 * Methods that touch them (initBanner, showAdContent, refreshTitle, the click handlers) must run
 * on the UI thread, as Android views require.
 */
public class AdManager {

    /**
     * Set from R.id.cb in initBanner and null until then. While it is null, addHtcBanner drops its
     * item and showBanner does nothing to it.
     */
    public CarouselView carousel;
    /**
     * Holds whichever list ad was requested last. fetchNativeListAd and fetchSecondNativeListAd
     * both assign it, so a later call replaces the earlier reference.
     */
    public NativeListAvd nativeListAd;
    private Resources resources;
    private Context context;

    private String packageName;
    private long lastClickTime;
    /**
     * Page index last passed to onPageSelected. reportCurrentBanner reads it to find the page to
     * count again.
     */
    private int realPosition;
    /**
     * Goes true when the pager starts a drag (state 1) and false when it returns to idle (state
     * 0), but only while the carousel holds more than one page.
     */
    private boolean pagerEnabled;

    /**
     * Built in loadConfig from the type in the "cl" slot. It is null when that type maps to no
     * factory, and fetchCpuAd then does nothing.
     */
    private AvdsFactory cpuFactory;
    private View littleContentView;
    private TextView littleDescView;
    private TextView littleTitleView;
    /**
     * View tag key under which each banner root view stores its BannerViewHolder. initBanner sets
     * it from R.id.viewholder; createHtcBannerItem looks it up by name if it is still 0.
     */
    int viewHolderId;
    /**
     * Only ever assigned false in this class. While it is false, initBanner calls findBannerViews
     * on every call, and page changes and data changes rewrite the title text.
     */
    private boolean initialized;
    private TextView buttonView;
    private RelativeLayout adTitleLayout;
    private TextView descView;
    private ImageView adLogoView;
    private ViewGroup bannerInfoLayout;
    private TextView titleView;
    /**
     * Slot configuration written elsewhere: types, flags, bids, positions, failure counters and
     * time windows.
     */
    private SharedPreferences adSwitcherPrefs;
    private SharedPreferences channelPrefs;
    /**
     * Holds the splash "lasttime" stamp that fetchSplashAd compares against the slot's hour
     * window.
     */
    private SharedPreferences timePrefs;
    /**
     * Its messages are never handled beyond the default. The destroy methods clear its queue. The
     * no-argument Handler binds to the constructing thread's Looper, so the constructor must run
     * on a thread that has one.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private String lastTag;
    /**
     * Splash factories in priority order, with no two sharing a type. fetchSplashAd picks one of
     * them by failure count modulo 3.
     */
    private ArrayList<AvdsFactory> factories = new ArrayList<AvdsFactory>();
    /**
     * Static and replaced by every constructor call. The static showBannerAd relies on it, so an
     * AdManager must be constructed before that method is called.
     */
    private static SettingsStore statistics;

    /**
     * The factory used by whichever list ad was fetched last; kept so the destroy methods can
     * release it.
     */
    AvdsFactory firstFactory;
    /**
     * After loadConfig this is the last splash factory built in the priority loop, or null if none
     * was built.
     */
    AvdsFactory secondFactory;

    /**
     * Refreshes the title when the carousel's data changes. initBanner attaches it as the
     * carousel's changeListener.
     */
    public CarouselView.ChangeListener carouselCallback = new CarouselView.ChangeListener() {
        @Override
        public void onDataChanged() {
            refreshTitle();
        }
    };

    /**
     * Keyed by the slot's preference prefix. As a HashMap it iterates in no fixed order, so
     * banners are requested in arbitrary slot order.
     */
    Map<String, AdItem> bannerMap = new HashMap<String, AdItem>();
    /**
     * ensureShareBanner returns early while this is null and only builds its view once it has been
     * set.
     */
    AdItem shareBanner;
    /**
     * Bitmap banners built from type-3 slots in loadConfig. initBanner adds them to the carousel
     * after the share banner.
     */
    ArrayList<AdItem> htcBanners = new ArrayList<AdItem>();
    /**
     * Positions, stored as strings, whose show has already been counted. A position is counted
     * once until reportCurrentBanner empties the set.
     */
    private HashSet<String> reportedKeys = new HashSet<>();

    /**
     * The constructor has side effects: it initializes the SettingsProvider singleton and opens
     * the three preference files every other method reads.
     */
    public AdManager(Context context) {
        this.context = context;
        this.realPosition = 0;

        resources = context.getResources();
        packageName = context.getPackageName();
        initialized = false;
        statistics = SettingsProvider.getInstance();
        statistics.init(context);
        // On API 11 and above, MODE_MULTI_PROCESS makes the file reload when it is opened, so
        // values written by another process are seen. Older versions fall back to MODE_PRIVATE.
        adSwitcherPrefs = context.getSharedPreferences("adSwitcher", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        timePrefs = context.getSharedPreferences("adSwitcherTime",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        channelPrefs = context.getSharedPreferences("adChannelTab",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
    }

    /**
     * Adds a bitmap banner straight to the carousel. The duplicate check only compares positions
     * in htcBanners, and the new item is added to the carousel only, not to that list.
     */
    public void addHtcBanner(HtcBannerData banner) {
        /**
         * 首先查询是否已经存在该数据，若存在则不重复添加这个数据
         */
        boolean isExist = false;
        Log.v("AdManagerOfMain", "addHtcBanner: " + banner);

        for (int i = 0; i < htcBanners.size(); i++) {
            if (htcBanners.get(i).position == banner.getId()) {
                isExist = true;
                Log.v("AdManagerOfMain", "addHtcBanner: " + banner.getId() + " alreay exist!");
                break;
            }
        }
        if (isExist) {
            return;
        }

        // Gives null when the data has no bitmap. The item is also dropped when the carousel has
        // not been created yet.
        AdItem carouselement = this.createHtcBannerItem(banner);
        Log.v("AdManagerOfMain","carouselement==null :"+(carouselement==null?true:false));
        if (carouselement != null && carousel != null) {
            carouselement.cloneBaseData(banner);
            carousel.addAd(carouselement);
            Log.v("AdManagerOfMain", "addHtcBanner:" + carouselement.texts);
        }
    }

    public void loadConfig() {
        // Clears the previous items first, so a second call rebuilds from the preferences instead
        // of appending.
        bannerMap.clear();
        htcBanners.clear();
        InitFactory.b_total = adSwitcherPrefs.getInt("b_total", 0);

        // b_total大于0时只保留一个banner
        if (InitFactory.b_total > 0) {
            // The permission is requested before the count is cut to 1. For example, a stored
            // b_total of 5 becomes 1, and the loop below reads slot 1 only.
            PermissionUtil.requestPhoneStatePermission(context);
            InitFactory.b_total = 1;
        }

        Log.v("AdManagerOfMain", "InitFactory.b_total:" + InitFactory.b_total);

        /**
         * 接着查询新数据，若存在则添加到缓存数组里面去
         */
        for (int i = 1; i <= InitFactory.b_total; i++) {
            // Each slot's values live under a prefix built from "bl" and the slot index: "con" is
            // the ad type, "flag" holds the upload bits and "bid" is the bid string.
            String pref = InitFactory.getPref("bl", i);
            int type = adSwitcherPrefs.getInt(pref + "con", -1);
            int adFlag = adSwitcherPrefs.getInt(pref + "flag", 0);
            String adBid = adSwitcherPrefs.getString(pref + "bid", null);
            Log.v("AdManagerOfMain", "type:" + type + "  flag:" + adFlag + "  bid:" + adBid + " pref:" + pref);

            // Type 3 slots become bitmap banners. They go to htcBanners, not bannerMap, so
            // fetchBannerAd never requests a native ad for them.
            if (type == 3) {
                HtcBannerData bannerData = new HtcBannerData(context);
                bannerData.setPref(pref);
                bannerData.setAd_source(type);
                bannerData.setAd_flag_upload(adFlag);
                bannerData.setAd_bid(adBid);

                int pos = bannerData.getId();
                AdItem carouselement = this.createHtcBannerItem(bannerData);
                Log.v("AdManagerOfMain","carouselement==null :"+(carouselement==null));

                if (carouselement != null) {
                    carouselement.cloneBaseData(bannerData);
                    htcBanners.add(carouselement);
                }
            } else {
                // The stored position defaults to the slot index. The item is kept only when
                // InitFactory returns a factory for its type; otherwise the slot is skipped
                // without a trace.
                int position = adSwitcherPrefs.getInt(pref + "pos", i);
                AdItem carouselement = new AdItem(position);
                carouselement.factory = InitFactory.getFactoryByType(context, type);
                carouselement.pref = pref;

                Log.d("AdManagerOfMain", "initFactory: " + carouselement.factory);
                if (carouselement.factory != null) {
                    carouselement.factory.setAd_source(type);
                    carouselement.factory.setAd_flag_upload(adFlag);
                    carouselement.factory.setAd_bid(adBid);
                    carouselement.cloneBaseData(carouselement.factory);

                    bannerMap.put(pref, carouselement);
                    position = carouselement.position;
                }
            }
        }

        onHostReady();
        factories.clear();

        // The splash order starts with the "sl" slot's primary type. When both backups are set,
        // inserting each at index 0 in reverse gives [con, con2, con3]; for example 5, 7, 9 gives
        // [5, 7, 9].
        int con = adSwitcherPrefs.getInt(InitFactory.getPref("sl", 1) + "con", -1);
        int con2 = adSwitcherPrefs.getInt(InitFactory.getPref("sl", 1) + "con2", -1);
        int con3 = adSwitcherPrefs.getInt(InitFactory.getPref("sl", 1) + "con3", -1);
        ArrayList<Integer> integers_into = new ArrayList<Integer>();
        ArrayList<Integer> integers_sp = new ArrayList<Integer>();
        if (con2 != -1 && con3 != -1) {
            integers_sp.add(0, con3);
            integers_sp.add(0, con2);
            integers_sp.add(0, con);
        } else {
            // Without both backups, the order comes from FactoryData with con put in front. A
            // returned [7, 5] with con 5 becomes [5, 7, 5], and the loop below skips the repeated
            // 5.
            integers_sp = FactoryData.getOrderAdsFactory(false, context, 4);
            if (integers_sp == null) {
                integers_sp = new ArrayList<Integer>();
            }
            integers_sp.add(0, con);
        }
        // When con is -1 no splash factory is built, so fetchSplashAd finds nothing to choose and
        // returns false.
        if (con != -1 && integers_sp != null) {
            for (Integer conc : integers_sp) {  //添加优先策略页面
                if (integers_into.contains(conc)) {
                    continue;
                }
                integers_into.add(conc);
                // secondFactory is overwritten on each pass, so it ends up holding the last
                // factory built.
                secondFactory = InitFactory.getFactoryByType(context, conc);
                if (secondFactory != null) {
                    secondFactory.setAd_source(conc);
                    factories.add(secondFactory);
                }
            }

        }
        Log.v("AdManagerOfMain", "integers_sp:" + integers_into.toString());
        //启动游戏CPU广告
        int cpuType = adSwitcherPrefs.getInt(InitFactory.getPref("cl", 1) + "con", -1);
        // A type of -1 or an unknown type leaves cpuFactory null, and fetchCpuAd then skips
        // everything.
        cpuFactory = InitFactory.getFactoryByType(context, cpuType);
        if (cpuFactory != null) {
            cpuFactory.setAd_source(cpuType);
        }
    }

    /**
     * Requests a native ad (kind 1) from the item's factory and applies it with the given
     * callback. The show count, keyed by source, position and order, is raised when the ad is
     * requested, not when it becomes visible.
     */
    public static void showBannerAd(Context context, AdItem carouselement, MainFragment.BannerCallBack bannerCallBack) {
        Log.d("AdManagerOfMain", "fetBannerAd: " + carouselement.factory);
        if (carouselement.factory != null) {
            carouselement.nativeAd = (NativeAvd) carouselement.factory.getAD(1);
            Log.d("AdManagerOfMain", "fetBannerAd: nativeAd = " + carouselement.nativeAd);

            if (carouselement.nativeAd != null) {
                int numShow = statistics.getShowCount(carouselement.getAd_source(), carouselement.position, carouselement.order) + 1;
                statistics.setShowCount(numShow, carouselement.getAd_source(), carouselement.position, carouselement.order);
                carouselement.nativeAd.applyNativeAd(context, bannerCallBack);

                SharedPreferences preferences = context.getSharedPreferences("statistics", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                // commit() writes synchronously on the calling thread. BannerLastTime records when
                // the last banner request went out.
                preferences.edit().putLong("BannerLastTime", System.currentTimeMillis()).commit();

            } else {
                Log.e("AdManagerOfMain", "adsFactory have not native ad!!");
            }
        } else {
            Log.e("AdManagerOfMain", "fetBannerAd: adsFactory is null");
        }
    }

    public void onHostReady() {

    }

    /**
     * Does nothing while AdSwitch.isSplashEnabled is false. Otherwise it builds one BannerCallBack
     * per bannerMap item and requests its ad.
     */
    public void fetchBannerAd(final MainFragment fragmentContext) {

        Log.v("AdManagerOfMain", "fetBannerAd");

        if (!AdSwitch.isSplashEnabled(context)) {
            return;
        }

        Log.d("AdManagerOfMain", "fetBannerAd: " + bannerMap.size());

        Set<Map.Entry<String, AdItem>> entries = bannerMap.entrySet();

        for (Map.Entry<String, AdItem> entry : entries) {
            AdItem carouselement = entry.getValue();
            Log.d("AdManagerOfMain", "fetBannerAd: " + carouselement + ", " + (bannerMap != null ? bannerMap.size() : ""));

            // BannerCallBack is an inner class of MainFragment, so it is created through the
            // fragment instance it reports back to.
            MainFragment.BannerCallBack bannerCallBack = fragmentContext.new BannerCallBack(carouselement);

            AdManager.showBannerAd(context, carouselement, bannerCallBack);
        }

    }

    public void resumeAds() {
        // Clears AvdImageFilterManager's banner list before each factory resumes its ad.
        AvdImageFilterManager.getInstance().cleanBannerList();
        Log.v("AdManagerOfMain", "fetResumeAd");

        Set<Map.Entry<String, AdItem>> entries = bannerMap.entrySet();
        for (Map.Entry<String, AdItem> entry : entries) {
            AdItem carouselement = entry.getValue();
            if (carouselement != null && carouselement.factory != null) {
                carouselement.factory.resumAd();
            }
        }
    }

    /**
     * Reads the list ad type stored directly under the "ic" slot key, requests a kind-3 list ad
     * and applies it with NativeListCallBack. Nothing happens when no factory matches the type.
     */
    public void fetchNativeListAd(final MainFragment fragmentContext) {
        /**
         * start the gameicon banner
         */
        String key = InitFactory.getPref("ic", 1);
        int factor_b = adSwitcherPrefs.getInt(key, -1);
        Log.v("AdManagerOfMain", "factory type:" + factor_b);
        firstFactory = InitFactory.getFactoryByType(context, factor_b);

        if (firstFactory != null) {
            nativeListAd = (NativeListAvd) firstFactory.getAD(3);
            if (nativeListAd != null) {
                MainFragment.NativeListCallBack nativeListCallBack = fragmentContext.new NativeListCallBack(nativeListAd);
                nativeListAd.applyNativeAd(context, nativeListCallBack);
            } else {
                Log.e("AdManagerOfMain", "adsFactory have not nativeList ad!");
            }

        }
    }

    /**
     * Runs only while PayManager.shouldShowPrivateDialog is true. The type comes from the "icon"
     * JSON rather than a plain int, a kind-6 ad is requested, and the icon count for that type
     * goes up once the ad has been applied.
     */
    public void fetchSecondNativeListAd(final MainFragment fragmentContext) {
		/**
         * 首先判断其他广告的开关
         */
        if (!PayManager.getInstance().shouldShowPrivateDialog(context)) {
            return;
        }
        int factor_b = getIconConfig();
        Log.v("AdManagerOfMain", "factory type:" + factor_b);
        firstFactory = InitFactory.getFactoryByType(context, factor_b);

        if (firstFactory != null) {
            nativeListAd = (NativeListAvd) firstFactory.getAD(6);
            if (nativeListAd != null) {
                nativeListAd.setAd_source(factor_b);
                MainFragment.NativeListSecondCallBack nativeListCallBack = fragmentContext.new NativeListSecondCallBack(nativeListAd);
                nativeListAd.applyNativeAd(context, nativeListCallBack);
                if (statistics != null) {
                    int num = statistics.getIconCount(factor_b) + 1;
                    statistics.setIconCount(num, factor_b);
                }
            } else {
                Log.e("AdManagerOfMain", "adsFactory have not nativeList2 ad!");
            }

        }

    }

    /**
     * 获取动态下发数据结构
     */
    private int getIconConfig() {
        int factor_b = -1;
        try {
            JSONObject json = new JSONObject(adSwitcherPrefs.getString("icon", null));
            factor_b = json.getInt("con");
        } catch (Exception e) {
            Log.e("AdManagerOfMain", "bdallice:" + e.getLocalizedMessage());
        }
        return factor_b;
    }

    /**
     * Returns true only when a splash ad was handed to applySplashAd. Paid and VIP users get
     * false, and so does a null parent. A stored failure counter and an hour window decide whether
     * this launch shows a splash, and the counter also chooses which factory is tried.
     */
    public boolean fetchSplashAd(final ViewGroup parent, final MainFragment.SplashAdCallback callback) {
        if (context == null) {
            return false;
        }

        /*显示开屏首先得判断是不是vip用户，若是则不显示开屏*/
        if (PayUtil.isPayedUser(context) || VipManager.refreshVipForced(context) || VipManager.isJdVip(context) || parent == null) {
            return false;
        }
        // The counter is kept per "sl" slot. Under the cap, every call raises it by one, whether
        // or not an ad ends up showing.
        int failed_count = adSwitcherPrefs.getInt(InitFactory.getPref("sl", 1) + "failedcount", 0);
        //读取后台设置的启动页上限次数，大于0时生效
        int count_value = adSwitcherPrefs.getInt("splashRequestCount", 0);

        // A positive "splashRequestCount" replaces InitFactory.failedMaxCount. That field is
        // static, so the new cap stays for the rest of the process.
        if (count_value > 0) {
            InitFactory.failedMaxCount = count_value;
        }

        long otime = timePrefs.getLong("lasttime", 0);
        long currentTime = System.currentTimeMillis();
        long value = currentTime - otime;
        // The slot's window in hours; -1 or 0 turns the time reset off.
        int hourspace = adSwitcherPrefs.getInt(InitFactory.getPref("sl", 1) + "time", -1);
        // At the cap, the splash is skipped unless more than two windows have passed since the
        // last stamp. Example: cap 3, window 4 h (28,800,000 ms), last stamp 10 h ago, so the
        // counter resets to 1 and the splash shows. At 5 h ago the counter resets to 0 and the
        // method returns false.
        if (failed_count >= InitFactory.failedMaxCount) {
            adSwitcherPrefs.getLong("lasttime", 0);
            if (otime != 0 && hourspace > 0 && value > 2 * hourspace * 60 * 60 * 1000L) {
                adSwitcherPrefs.edit().putLong("lasttime", System.currentTimeMillis()).commit();
                timePrefs.edit().putLong("lasttime", System.currentTimeMillis()).commit();
                adSwitcherPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", 1).commit();

                failed_count = 1;
            } else {
                adSwitcherPrefs.edit().putLong("lasttime", System.currentTimeMillis()).commit();
                timePrefs.edit().putLong("lasttime", System.currentTimeMillis()).commit();
                adSwitcherPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", 0).commit();
                Log.v("AdManagerOfMain", "failed to:" + failed_count);
                return false;
            }
        } else {
            // Below the cap, more than two elapsed windows set the stamp to one window before now
            // and reset the counter to 1. Otherwise the counter is stored incremented, so a
            // counter of 1 becomes 2 and the second factory is chosen below.
            if (otime != 0 && hourspace > 0 && value > 2 * hourspace * 60 * 60 * 1000L) {
                timePrefs.edit().putLong("lasttime", System.currentTimeMillis() - hourspace * 60 * 60 * 1000L).commit();
                adSwitcherPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", 1).commit();
                failed_count = 1;
            } else {
                Log.v("AdManagerOfMain", "failed to:" + failed_count);
                adSwitcherPrefs.edit().putInt(InitFactory.getPref("sl", 1) + "failedcount", ++failed_count).commit();
            }
        }
        Log.v("AdManagerOfMain", "failed_count:" + failed_count);
        // The ad container is found by resource name. A layout without "adsRl" gives 0 and the
        // method gives up.
        int adparent_id = resources.getIdentifier("adsRl", "id", packageName);
        boolean flag = factories != null;
        if (adparent_id == 0 || !flag) {
            Log.v("AdManagerOfMain", "fetSplashAd: no splashFatcory!");
            return false;
        }

        RelativeLayout adView = (RelativeLayout) parent.findViewById(adparent_id);
        TextView splash_jump = (TextView) parent.findViewById(resources.getIdentifier("tv_jump", "id", packageName));

        // 默认设置为应用图标
        try {
            if (context != null) {
                ImageView iv_logo = (ImageView) parent.findViewById(R.id.iv_logo);
                iv_logo.setImageDrawable(context.getResources().getDrawable(R.drawable.icon));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Only when both the "adv_bg" drawable and the "rsplash" view exist is the background
        // shown and the container emptied. The container also loses its background and click
        // listener, and the skip text is hidden.
        int backgroundid = resources.getIdentifier("adv_bg", "drawable", packageName);
        if (backgroundid != 0) {
            int rl_splash = resources.getIdentifier("rsplash", "id", packageName);
            if (rl_splash != 0) {
                RelativeLayout splashRl = (RelativeLayout) parent.findViewById(rl_splash);
                BackgroundHelper.setBackgroundDrawable(backgroundid, splashRl, context);
                splashRl.setVisibility(View.VISIBLE);
                Log.v("AdManagerOfMain", "adsParent childcount:" + adView.getChildCount());
                adView.removeAllViews();
                adView.setBackgroundColor(Color.TRANSPARENT);
                adView.setOnClickListener(null);

                if (splash_jump != null) {
                    splash_jump.setVisibility(View.GONE);
                }
            }
        }

        if (flag) {
            callback.splashAds.clear();
            AvdsFactory currentFactory = null;
            // 按失败次数轮换开屏广告平台
            switch (failed_count % 3) {
                case 1:
                    if (factories.size() > 0) {
                        currentFactory = factories.get(0);
                    }
                    break;
                case 2:
                    if (factories.size() > 1) {
                        currentFactory = factories.get(1);
                    } else if (factories.size() > 0) {
                        currentFactory = factories.get(0);
                    }
                    break;
                case 0:

                    if (factories.size() > 2) {
                        currentFactory = factories.get(2);
                    } else if (factories.size() > 0) {
                        currentFactory = factories.get(0);
                    }
                    break;
            }
            if (currentFactory != null) {
                final SplashAvd ads = (SplashAvd) currentFactory.getAD(4);
                if (ads != null) {
                    ads.setSubCon(context, 1);
                    // The splash count and event 163 are recorded before the ad loads, with the
                    // source resolved through resolveSplashSource.
                    int numShow = statistics.getSplashCount(ads.getAd_source(), 1) + 1;
                    statistics.setSplashCount(numShow, ads.getAd_source(), 1);
                    EventTracker.getInstance().newEvent()
                            .setEventId(163)
                            .setSubId(resolveSplashSource(ads))
                            .setSource(1)
                            .build().report(context);
                    // Sources 1, 17 and 52 render into the layout's own container. Every other
                    // source gets a new RelativeLayout that fills its parent and is passed to
                    // applySplashAd.
                    if (ads.getAd_source() == 1 || ads.getAd_source() == 17 || ads.getAd_source() == 52) {

                    } else {
                        adView = new RelativeLayout(context);
                        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    // splashAds was cleared above, so after this it holds only the ad being
                    // applied.
                    callback.splashAds.add(ads);
                    ads.applySplashAd(context, callback, adView);
                    return true;
                } else return false;
            } else return false;
        } else
            return false;
    }

    // init banner view and banner title view
    public void initBanner(ViewGroup root, boolean isblack, boolean shouldShowShareCondition) {

        if (root == null) {
            return;
        }
        viewHolderId = R.id.viewholder;

        //添加分享图标到轮播广告循环中，先添加分享图标但是由于是加载图片是子线程所以要先添加到数据之中去
        ensureShareBanner(isblack, shouldShowShareCondition);
        Log.d("AdManagerOfMain", "initAdvNew");
        adTitleLayout = (RelativeLayout) root.findViewById(R.id.adv_title_fl);
        RelativeLayout adLayout = (RelativeLayout) root.findViewById(R.id.fl_banner);

        // This first visibility is overwritten inside the carousel block below whenever the
        // carousel exists.
        adLayout.setVisibility(VipManager.refreshVipForced(context) ? View.GONE : View.VISIBLE);
        if (!initialized) {
            findBannerViews(root);
        }

        carousel = (CarouselView) root.findViewById(R.id.cb);

        if (carousel != null) {
            try {
                /**
                 * vip用户不显示banner
                 */
                if (PayUtil.isPayedUser(context) || VipManager.refreshVipForced(context) || VipManager.isJdVip(context)) {
                    carousel.setVisibility(View.GONE);
                    adTitleLayout.setVisibility(View.GONE);
                    adLayout.setVisibility(View.GONE);
                } else {
                    carousel.setVisibility(View.GONE);
                    adTitleLayout.setVisibility(View.GONE);
                    adLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            carousel.changeListener = carouselCallback;

            // A click on the title area is passed to the banner on the current page through
            // clickBanner.
            adTitleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickBanner();
                }
            });
            carousel.setPagerChangeListener(new ViewPager.OnPageChangeListener() {
                AdItem currentBannerItem = null;

                @Override
                public void onPageScrollStateChanged(int state) {
                    switch (state) {
                        case 0:
                            if (carousel.getCount() > 1) {
                                pagerEnabled = false;
                            }
                            break;
                        case 1:
                            if (carousel.getCount() > 1) {
                                pagerEnabled = true;
                            }
                            break;
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                //因为监听页面的改变，页面改变后调用页面显示事件
                @Override
                public void onPageSelected(int position) {
                    // The listener keeps the last item it announced, so whenShow fires only when
                    // the selected page holds a different item, not when the same item is selected
                    // again.
                    AdItem c = carousel.getItem(position, true);
                    if (c != null) {
                        if (!initialized) {
                            titleView.setText((String) c.texts.get(0));
                        }
                        if (currentBannerItem != c) {
                            currentBannerItem = c;     //主要是切换页面后调用该页面的whenShow事件
                            if (currentBannerItem.nativeAd != null) {
                                currentBannerItem.nativeAd.whenShow();
                            }
                        }

                        realPosition = position;
                        Log.v("AdManagerOfMain", "realPosition:" + position + "  pos:"
                                + c.position + "  con(ad source):" + c.getAd_source() + "  bid:"
                                + c.getAd_bid() + " flag:" + c.getAd_flag_upload());
                    }

                }
            });

            // The share banner is added before the bitmap banners, so it comes first in the
            // carousel. shareOnly is set on the carousel's helper only when the PayManager
            // condition holds.
            if (carousel != null) {
                if (shareBanner != null && shareBanner.view != null) {
                    carousel.addAd(shareBanner);
                    if (PayManager.getInstance().shouldShowPrivateDialog(context)) {
                        carousel.getCarouseUtil().shareOnly = true;
                    }
                }

                /**
                 * add the other data
                 */
                Log.v("AdManagerOfMain", "htcbanners.size():" + htcBanners.size());
                if (htcBanners.size() > 0) {
                    for (final AdItem htcbanner : htcBanners) {
                        carousel.addAd(htcbanner);
                    }
                }
            }
        }
    }

    /**
     * Clicks the current page's view. For source 31, each child of fl_native tagged
     * "jrtt_new_button" is clicked instead, and the root view is clicked only when no such child
     * exists. Exceptions, such as a page without fl_native, are caught and printed.
     */
    private void clickBanner() {
        try {
            if (carousel != null) {
                AdItem c = carousel.getItem(carousel.getCurrentItem(), false);
                if (c != null) {
                    final ViewGroup rootView = (ViewGroup) c.view;
                    FrameLayout nativeFl = (FrameLayout) rootView.findViewById(R.id.fl_native);
                    if (c.getAd_source() == 31) {
                        int childCount = nativeFl.getChildCount();
                        boolean isClickJrtt = false;
                        for (int i = 0; i < childCount; i++) {
                            View view = nativeFl.getChildAt(i);
                            if (view != null) {
                                String tag = (String) view.getTag();
                                if (TextUtils.equals(tag, "jrtt_new_button")) {
                                    isClickJrtt = true;
                                    view.performClick();
                                }
                            }
                        }
                        if (!isClickJrtt) {
                            rootView.performClick();
                        }
                    } else {
                        rootView.performClick();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the carousel visible whatever the argument is; the argument only controls the title
     * area.
     */
    public void showBanner(boolean b) {
        if (carousel != null) {
            carousel.setVisibility(View.VISIBLE);
        }
        if (adTitleLayout != null) {
            Log.d("AdManagerOfMain", "showBanner: " + b);
            adTitleLayout.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * fetch CPU ad
     */
    //获取游戏列表中用于添加cpu的广告
    public void fetchCpuAd(ViewGroup listviewParent, MainFragment.CpuIconListAdCallBack cpuIconListAdCallBack) {
        Log.v("AdManagerOfMain", "fetCpuAd");

        boolean isCpuEnabled = AdSwitch.isCpuEnabled(context);

        if (!isCpuEnabled) {
            return;
        }

        if (cpuFactory != null) {
            final CpuAvd cpuAd = (CpuAvd) cpuFactory.getAD(5);
            String cpuTitle = adSwitcherPrefs.getString(InitFactory.getPref("cl", 1) + "title", "");

            if (cpuAd != null) {
                // Source 16 is applied with no channel setup.
                if (cpuFactory.getAd_source() == 16) {
                    cpuAd.applyCpuAd(context, new AvdCallBackImp() {
                        @Override
                        public void onAdLoaded(ViewGroup adItem, Avds_TongjiData data) {
                        }
                    });
                } else {
                    // The channel comes from the "ch" tag and the stored "lasttype". Once the
                    // "time" window in hours has passed, the stamp is renewed.
                    String pretag2 = InitFactory.getPref("cl", 1);
                    int channel_tag = adSwitcherPrefs.getInt(pretag2 + "ch", 0);

                    int cpuType = adSwitcherPrefs.getInt(pretag2 + "lasttype", -1);
                    Channel cpuChannel = CpuChannelType.getChannel(channel_tag, cpuType, context);
                    if (cpuChannel != null) {
                        int limittime = adSwitcherPrefs.getInt(pretag2 + "time", 0);
                        long last_time = adSwitcherPrefs.getLong(pretag2 + "lasttime", 0);
                        // This is long arithmetic, so large limittime values stay exact. Example:
                        // 24 gives 86,400,000 ms.
                        if (System.currentTimeMillis() - last_time > limittime * 60 * 60 * 1000L) {
                            adSwitcherPrefs.edit().putLong(pretag2 + "lasttime", System.currentTimeMillis())
                                    .commit();
                            // After the first run, the current channel's type is stored as
                            // "lasttype" and fed back into getChannel, so each elapsed window
                            // moves one step through whatever sequence getChannel defines. On the
                            // first run (stamp 0) only the stamp is written.
                            if (last_time != 0) {
                                adSwitcherPrefs.edit().putInt(pretag2 + "lasttype", cpuChannel.channel_type).commit();
                                Channel nextChannel = CpuChannelType.getChannel(channel_tag, cpuChannel.channel_type, context);
                                if (nextChannel != null) {
                                    cpuChannel = nextChannel;
                                }
                            }
                        }
                        // A non-empty "title" in the slot replaces the channel's name.
                        if (!TextUtils.isEmpty(cpuTitle)) {
                            cpuChannel.channel_name = cpuTitle;
                        }
                        if (cpuChannel != null) {
                            String name = cpuChannel.channel_name;
                        }
                        cpuAd.setChannel(cpuChannel.channel_type);
                        final Channel fcpuChannel = cpuChannel;
                        cpuAd.applyCpuAd(context, new AvdCallBackImp() {
                            @Override
                            public void onAdLoaded(ViewGroup adItem, Avds_TongjiData data) {
                            }
                        });
                    }
                    // Extra channels come from the "adChannelTab" preferences. Each one gets its
                    // own CpuAvd from a separate getAD(5) call, with both its channel and its
                    // channel type set.
                    int bdChannelTypes = channelPrefs.getInt("bdChannelTypes", 0);
                    ArrayList<Channel> bdChannels = CpuChannelType.getChannels(bdChannelTypes, context);
                    if (bdChannels != null && bdChannels.size() > 0) {
                        for (int i = 0; i < bdChannels.size(); i++) {
                            final CpuAvd bdCpuAvd = (CpuAvd) cpuFactory.getAD(5);
                            Channel singleChannel = bdChannels.get(i);
                            bdCpuAvd.setChannel(singleChannel.channel_type);
                            bdCpuAvd.setChannelType(singleChannel.channel_type);
                            Log.v("AdManagerOfMain", "bdChannelTypes:" + bdChannelTypes
                                    + ",singleChannel.channel_type:" + singleChannel.channel_type);
                            bdCpuAvd.applyCpuAd(context, new AvdCallBackImp() {
                                @Override
                                public void onAdLoaded(ViewGroup adItem, Avds_TongjiData data) {
                                }
                            });

                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the title, button, small-content and logo views under root. The info layout and logo
     * are looked up by resource name and skipped when the name does not resolve. The button starts
     * hidden until showAdContent shows it.
     */
    private void findBannerViews(ViewGroup root) {
        if (root == null) {
            return;
        }

        int bannerInfoId = resources.getIdentifier("banner_info_Rl", "id", packageName);

        bannerInfoLayout = (ViewGroup) root.findViewById(bannerInfoId);

        if (bannerInfoLayout != null) {
            bannerInfoLayout.setVisibility(View.VISIBLE);
        }

        int titleId = R.id.adv_title;

        titleView = (TextView) root.findViewById(titleId);
        int descId = R.id.tv_button;

        buttonView = (TextView) root.findViewById(descId);
        buttonView.setVisibility(View.GONE);

        int rl_little_content = R.id.rl_little_content;

        if (rl_little_content != 0) {
            littleContentView = (View) root.findViewById(rl_little_content);

        }
        int adv_title_little = R.id.adv_title_little;

        if (adv_title_little != 0) {
            littleTitleView = (TextView) root.findViewById(adv_title_little);
        }
        int adv_dec_little = R.id.adv_dec_little;

        if (adv_dec_little != 0) {
            littleDescView = (TextView) root.findViewById(adv_dec_little);
        }

        int adLogoId = resources.getIdentifier("iv_ad_logo", "id", packageName);

        if (adLogoId != 0) {
            adLogoView = (ImageView) root.findViewById(adLogoId);
        }
    }

    //更新标题
    public void refreshTitle() {
        if (initialized) {
            return;
        }

        //只显示广告平台的广告标题
        titleView.setText((String) carousel.getItem(carousel.getCurrentItem(), false).texts.get(0));
    }

    /**
     * Builds the share banner's view once; later calls find the view set and do nothing.
     */
    public void ensureShareBanner(boolean isblack, boolean shouldShowShareCondition) {
        if (shareBanner == null) {
            return;
        }
        Log.v("AdManagerOfMain", "clSharebanner.i:" + shareBanner.position);
        if (shareBanner.view == null) {
            BannerViewHolder holder = new BannerViewHolder(context);
            holder.hiddenView.setVisibility(View.GONE);
            shareBanner.skipTitle = false;
            int idShare = resources.getIdentifier("ic_share", "string", context.getPackageName());
            int idHuoguo = resources.getIdentifier("huawei_share", "drawable", packageName);
            int idPay = resources.getIdentifier("pay_share", "drawable", packageName);
            int idBlackShare = resources.getIdentifier("share", "drawable", packageName);

            AdSwitch.prepare(context);

            shareBanner.view = holder.rootView;
            shareBanner.view.setTag(viewHolderId, holder);
            int iconId = -1;
            // Version 2 with a light theme and the share condition uses the first alternate
            // drawable. The PayManager condition selects "pay_share". Otherwise, or when a lookup
            // gives 0, the icon is the "share" drawable.
            if (PayUtil.getDefaultVersion(context) == 2 && !isblack
                    && shouldShowShareCondition) {
                iconId = idHuoguo != 0 ? idHuoguo : idBlackShare;
            } else if (!isblack && shouldShowShareCondition && PayManager.getInstance().shouldShowPrivateDialog(context)) {
                iconId = idPay != 0 ? idPay : idBlackShare;
            } else
                iconId = idBlackShare;

            if (iconId == 0) {
                iconId = idBlackShare;
            }
            if (iconId != 0)
                holder.iconView.setImageDrawable(context.getResources().getDrawable(iconId));

            // The "ic_share" text goes into slots 0 and 1, so it serves as both the title and the
            // description.
            if (idShare != 0) {
                String sharetxt = resources.getString(idShare);
                shareBanner.texts.append(0, sharetxt);
                shareBanner.texts.append(1, sharetxt);

            }
            shareBanner.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onShareClick();
                }
            });
        }
    }

    /**
     * Gives null when the data has no bitmap. viewHolderId is resolved here by name if initBanner
     * has not set it yet.
     */
    private AdItem createHtcBannerItem(final HtcBannerData data) {

        if (viewHolderId == 0) {
            viewHolderId = resources.getIdentifier("viewholder", "id", context.getPackageName());
        }
        Log.v("AdManagerOfMain", "otherbannerID:" + data.getId());
        if (data.adBitmap != null) {
            AdItem otherbanenr = new AdItem(data.getId());
            final BannerViewHolder holder = new BannerViewHolder(context);
            otherbanenr.skipTitle = false;
            int idShvendar = resources.getIdentifier("tx_ad", "string", context.getPackageName());
            String title = resources.getString(idShvendar);
            // Slot 0 holds the data's own title when isValidTitle accepts it, otherwise the
            // "tx_ad" string. Slot 1 always holds "tx_ad".
            otherbanenr.texts.append(0, data.isValidTitle(data.getTitle()) ? data.getTitle() : title);
            otherbanenr.texts.append(1, title);

            otherbanenr.view = holder.rootView;
            otherbanenr.view.setTag(viewHolderId, holder);

            holder.iconView.setImageBitmap(data.adBitmap);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                // 按广告的bid统计点击，需要时上传
                public void onClick(View view) {
                    // Each click raises the count for the banner's bid. Bit 2 of the upload flag
                    // marks an upload as pending, for example flag 3 or 2 but not flag 1. While
                    // anything is pending, StatisticsService is started with the upload action.
                    statistics.setBidCount(data.getAd_bid(), statistics.getBidCount(data.getAd_bid()) + 1);
                    if ((data.getAd_flag_upload() & 2) == 2) {
                        statistics.setUploadPending(true);
                    }
                    if (statistics.isUploadPending()) {
                        Intent uploaderIntent = new Intent(context, StatisticsService.class);
                        uploaderIntent.setAction("com.galtenor.kxqp.action.upload");
                        context.startService(uploaderIntent);
                    }
                    data.reportClick();
                }
            });

            return otherbanenr;
        } else {
            return null;
        }
    }

    //statistics bid event
    public void reportCurrentBanner() {
        if (reportedKeys == null || reportedKeys.size() <= 0) {
            return;
        }
        //清空集
        synchronized (reportedKeys) {
            reportedKeys.clear();
        }
        Log.d("AdManagerOfMain", "mRealPosition = " + realPosition);
        if (realPosition < 0) {
            return;
        }
        // realPosition starts at 0 and is only changed by onPageSelected, so this is the page last
        // shown, or the first page.
        AdItem item = carousel.getItem(realPosition, true);

        if (item == null || statistics == null) {
            return;
        }

        if (item.getAd_source() == 3) {
            if (item != null && !reportedKeys.contains(String.valueOf(item.position))) {
                reportedKeys.add(String.valueOf(item.position));
                statistics.setPlatformCount(item.getAd_bid(), statistics.getPlatformCount(item.getAd_bid()) + 1);
                // Bit 1 of the flag governs show counts, just as bit 2 governs clicks in
                // createHtcBannerItem.
                if ((item.getAd_flag_upload() & 1) == 1) {
                    statistics.setUploadPending(true);
                }
                if (statistics.isUploadPending()) {
                    Intent uploaderIntent = new Intent(context,
                            StatisticsService.class);
                    uploaderIntent.setAction("com.galtenor.kxqp.action.upload");
                    context.startService(uploaderIntent);
                }
            }
        } else {
            item.getAd_source();
        }

    }

    //销毁
    public void destroyFactories() {
        handler.removeCallbacksAndMessages(null);
        //移除所有详情广告任务
        Set<Map.Entry<String, AdItem>> entries = bannerMap.entrySet();
        for (Map.Entry<String, AdItem> entry : entries) {
            AdItem carouselement = entry.getValue();
            //每个广告播放的时候都会产生一个nativeAd，
            if (carouselement.nativeAd != null) {
                carouselement.nativeAd.destroy();
            }
            if (carouselement.factory != null) {
                carouselement.factory.destory();
            }
        }
        ArrayList<AvdsFactory> factoryList = new ArrayList<AvdsFactory>();
        // Either field may be null, for example when no list ad or splash factory was made; null
        // entries are skipped below.
        factoryList.add(firstFactory);
        factoryList.add(secondFactory);

        for (int i = 0; i < factoryList.size(); i++) {
            if (factoryList.get(i) != null) {
                factoryList.get(i).destory();
            }
        }

        if (carousel != null) {
            carousel.clearAll();
            carousel.clearMessages();
        }
    }

    /**
     * Does the same as destroyFactories, and also destroys nativeListAd, calls release on the
     * carousel instead of clearAll and cleans the AvdImageFilterManager banner list.
     */
    public void destroyAll() {
        handler.removeCallbacksAndMessages(null);
        Set<Map.Entry<String, AdItem>> entries = bannerMap.entrySet();
        for (Map.Entry<String, AdItem> entry : entries) {
            AdItem carouselement = entry.getValue();
            //每个广告播放的时候都会产生一个nativeAd。当播放列表被清掉的时候，这部分也应该被销毁
            if (carouselement.nativeAd != null) {
                carouselement.nativeAd.destroy();
            }
            if (carouselement.factory != null) {
                carouselement.factory.destory();
            }
        }

        ArrayList<Object> adList = new ArrayList<>();
        adList.add(nativeListAd);
        for (int i = 0; i < adList.size(); i++) {
            if (adList.get(i) != null)
                ((NativeAvd) adList.get(i)).destroy();
        }
        adList.clear();

        ArrayList<AvdsFactory> factoryList = new ArrayList<AvdsFactory>();
        factoryList.add(firstFactory);
        factoryList.add(secondFactory);

        for (int i = 0; i < factoryList.size(); i++) {
            if (factoryList.get(i) != null) {
                factoryList.get(i).destory();
            }
        }

        if (carousel != null) {
            carousel.release();
            carousel.clearMessages();
        }
        AvdImageFilterManager.getInstance().cleanBannerList();
    }

    /**
     * Opens the share target, after a 500 ms debounce and only while StoreUtil.checkEditing is
     * false. Action 1 is recorded after the pending actions are flushed.
     */
    public void onShareClick() {

        if (isClickTooFast()) {
            return;
        }
        if (StoreUtil.checkEditing(context)) {
            return;
        }
        ActionRecorder.flush();
        ActionRecorder.record(context, 1);
        final Intent shareintent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
        shareintent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        String className = "com.mibelor.maid.iis68rt22gsut";
        int shareId = -1;

        AdSwitch.prepare(context);

        boolean freeUser = true;
        // freeUser is true for paid and VIP users. Both branches below are then skipped, shareId
        // stays -1 and the default class is opened.
        if (PayUtil.isPayedUser(context) || VipManager.refreshVipForced(context) || VipManager.isJdVip(context)) {
            freeUser = true;
        } else {
            freeUser = false;
        }
        // An alternate activity is used only when its drawable exists. A shareId of 0 means the
        // drawable lookup failed and sends the intent back to the default class.
        if (PayUtil.getDefaultVersion(context) == 2 && !freeUser) {
            shareId = resources.getIdentifier("huawei_share", "drawable", packageName);
            className = shareId != 0 ? "com.galtenor.kxqp.ui.AdvFeaturesNavActivity" : "com.mibelor.maid.iis68rt22gsut";
        } else if (!freeUser && PayManager.getInstance().shouldShowPrivateDialog(context)) {
            shareId = resources.getIdentifier("pay_share", "drawable", packageName);
            className = shareId != 0 ? "com.mibelor.maid.icg52ewf.tev80j.ggf05mc20iaje" : "com.mibelor.maid.iis68rt22gsut";
        }

        if (shareId == 0) {
            className = "com.mibelor.maid.iis68rt22gsut";
        }

        shareintent.setComponent(new ComponentName(context.getPackageName(),
                className));

        // A missing or failing activity is caught and logged, so a share click never throws out of
        // here.
        try {
            context.startActivity(shareintent);
        } catch (Exception e) {
            Log.e("AdManagerOfMain", "onShareClick: startActivity failed", e);
        }
    }

    /**
     * The stamp moves only on accepted clicks. Taps at 0, 400 and 800 ms give accepted, rejected,
     * accepted, since 800 minus 0 is at least 500.
     */
    private boolean isClickTooFast() {
        long currentTime = System.currentTimeMillis();
        boolean isFast = false;
        if (currentTime - lastClickTime < 500) {
            isFast = true;
        } else {
            lastClickTime = currentTime;
        }
        return isFast;
    }

    /**
     * Called when a banner page shows. The title area is updated only when the item has a native
     * ad, but the statistics run for every non-null item.
     */
    public void onBannerShow(AdItem bannerItem) {
        Log.d("AdManagerOfMain", "onePageBannerWhenShow: " + InitFactory.b_total + ", " + bannerItem);
        if (bannerItem == null) {
            return;
        }

        if (bannerItem.nativeAd != null) {
            bannerItem.nativeAd.whenShow();
            showAdContent(bannerItem);
        }
        reportBannerStatistic(bannerItem);
        // With the "ad_debug" flag set in "user_phone_info", a toast shows the source, page and
        // id. Source 28 shows its sub-con instead. The Throwable catch covers items without a
        // native ad.
        if (SpManager.getBoolean(context, "user_phone_info", "ad_debug", false)) {
            try {
                int source = bannerItem.nativeAd.getAd_source() == 28 ? bannerItem.nativeAd.getSubCon() : bannerItem.nativeAd.getAd_source();
                ToastUtil.show(context, "平台:" + source + ", 页数:" + bannerItem.position + ", Id:" + bannerItem.adId, false);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses between a hidden title bar and a full title area. When the title is shown the
     * carousel is paused, and when it is hidden the carousel is unpaused.
     */
    private void showAdContent(AdItem bannerItem) {
        Log.d("AdManagerOfMain", "showAdContent: " + bannerItem.nativeAd.getAdLogo());
        if (bannerItem.nativeAd != null
                && (bannerItem.nativeAd.isHideTitleBar() || bannerItem.subSource == 36)) {
            Log.d("AdManagerOfMain", "showAdContent: ishide");
            adTitleLayout.setVisibility(View.GONE);
            if (carousel != null) {
                carousel.setPaused(false);
            }

            buttonView.setVisibility(View.GONE);
            if (descView != null) {
                descView.setVisibility(View.GONE);
            }

            return;
        }
        if (carousel != null) {
            carousel.setPaused(true);
        }
        if (descView != null) {
            descView.setVisibility(View.VISIBLE);
        }
        adTitleLayout.setVisibility(View.VISIBLE);
        buttonView.setVisibility(View.VISIBLE);
        // Source 3 items and sub-con 1012 ads hide the description even while the title area is
        // visible.
        if (bannerItem.getAd_source() == 3 && descView != null) {
            descView.setVisibility(View.GONE);
        }
        Log.d("AdManagerOfMain", "showAdContent: nativeAd = " + bannerItem.nativeAd);
        if (bannerItem.nativeAd != null) {
            int subCon = bannerItem.nativeAd.getSubCon();
            Log.d("AdManagerOfMain", "showAdContent: subCon = " + subCon);
            if (subCon == 1012 && descView != null) {
                descView.setVisibility(View.GONE);
            }
            if (adLogoView != null && bannerItem.nativeAd.getAdLogo() != null) {
                adLogoView.setImageBitmap(bannerItem.nativeAd.getAdLogo());
                adLogoView.setVisibility(View.VISIBLE);
            } else if (adLogoView != null) {
                adLogoView.setVisibility(View.INVISIBLE);
            }
            if (descView != null) {
                descView.setText((String) bannerItem.texts.get(1));
            }

            buttonView.setVisibility(View.VISIBLE);
            // The button reads as a download prompt for app ads and as a view prompt for all
            // others.
            if (bannerItem.nativeAd != null && bannerItem.nativeAd.isApp) {
                buttonView.setText(context.getResources().getString(R.string.ad_click_download));
            } else {
                buttonView.setText(context.getResources().getString(R.string.ad_click_see));
            }

        } else {
            buttonView.setVisibility(View.GONE);

            if (descView != null) {
                descView.setText(context.getResources().getString(R.string.ic_share));
            }


        }
        Log.d("AdManagerOfMain", "showAdContent: size = " + bannerItem.texts.size());
        // When slot 2 holds text that is not empty and not the literal "null", the small two-line
        // layout replaces the main title. For example {0:"A", 1:"B", 2:"null"} shows "A" in the
        // main title.
        if (bannerItem.texts.size() > 2) {
            String littleDesc = String.valueOf(bannerItem.texts.get(2));
            String littleTitle = String.valueOf(bannerItem.texts.get(0));
            Log.d("AdManagerOfMain", "showAdContent: desc = " + littleDesc + ", " + littleTitle);
            if (!TextUtils.isEmpty(littleDesc) && !"null".equalsIgnoreCase(littleDesc)) {
                Log.d("AdManagerOfMain", "showAdContent: " + littleContentView + ", " + titleView + ", " + littleTitleView);
                if (littleContentView != null) {
                    littleContentView.setVisibility(View.VISIBLE);
                }
                titleView.setVisibility(View.GONE);
                if (littleTitleView != null) {
                    littleTitleView.setText(littleTitle);
                }
                if (littleDescView != null) {
                    littleDescView.setText(littleDesc);
                }
            } else {
                titleView.setVisibility(View.VISIBLE);
                if (littleContentView != null) {
                    littleContentView.setVisibility(View.GONE);
                }
                titleView.setText((String) bannerItem.texts.get(0));
            }
        } else {
            titleView.setVisibility(View.VISIBLE);
            if (littleContentView != null) {
                littleContentView.setVisibility(View.GONE);
            }
            titleView.setText((String) bannerItem.texts.get(0));
        }
    }

    /**
     * For source 28, this returns the native ad's sub-con when it is non-zero. For example 28 with
     * sub-con 1012 gives 1012, and 28 with sub-con 0 stays 28. Source 28 therefore needs a
     * non-null native ad.
     */
    private static int resolveAdSource(int ad_source, AdItem bannerItem) {
        Log.d("AdManagerOfMain", "ad_source = " + ad_source);
        if (ad_source == 28) {
            int subCon = bannerItem.nativeAd.getSubCon();
            if (subCon != 0) {
                ad_source = subCon;
            }
        }
        Log.d("AdManagerOfMain", "subCon = " + ad_source);
        return ad_source;
    }

    /**
     * Applies the same source 28 rule as resolveAdSource, but reads the sub-con from the splash
     * ad.
     */
    private static int resolveSplashSource(SplashAvd splashAvd) {
        int ad_source = splashAvd.getAd_source();
        Log.d("AdManagerOfMain", "ad_source = " + ad_source);
        if (ad_source == 28) {
            int subCon = splashAvd.getSubCon();
            if (subCon != 0) {
                ad_source = subCon;
            }
        }
        Log.d("AdManagerOfMain", "subCon = " + ad_source);
        return ad_source;
    }

    /**
     * Counts each position's show once. Source 3 adds to the platform count for its bid. Sources
     * of 1 and above report events and add to the banner count. Sources below 1 record nothing.
     */
    private void reportBannerStatistic(AdItem carouselement) {
        Log.d("AdManagerOfMain", "bannerStatistic: " + carouselement.getAd_source());
        if (carouselement.getAd_source() == 3) {

            if (carouselement != null && !reportedKeys.contains(String
                    .valueOf(carouselement.position))) {
                Log.v("AdManagerOfMain", "bannerStatistic other to show "
                        + carouselement.position + ", fg = " + carouselement.getAd_flag_upload());

                reportedKeys.add(String.valueOf(carouselement.position));
                statistics.setPlatformCount(carouselement.getAd_bid(), statistics.getPlatformCount(carouselement.getAd_bid()) + 1);

                if ((carouselement.getAd_flag_upload() & 1) == 1) {
                    statistics.setUploadPending(true);
                }
                if (statistics.isUploadPending()) {
                    Intent uploaderIntent = new Intent(context, StatisticsService.class);
                    uploaderIntent.setAction("com.galtenor.kxqp.action.upload");
                    context.startService(uploaderIntent);
                }
            }

        } else if (carouselement.getAd_source() >= 1) {
            Log.d("AdManagerOfMain", "bannerStatistic: contains = " + (carouselement != null
                    ? reportedKeys.contains(String.valueOf(carouselement.position)) : ""));

            if (carouselement != null
                    && !reportedKeys.contains(String.valueOf(carouselement.position))) {
                Log.v("AdManagerOfMain", "bannerStatistic bd to show "
                        + carouselement.position + ", fg = " + carouselement.getAd_flag_upload());

                reportedKeys.add(String.valueOf(carouselement.position));
                int ad_source = carouselement.getAd_source();

                // Source 34 swaps in the item's subSource before the source 28 rule runs. For
                // example 34 with subSource 28 and sub-con 1012 gives 1012, which also sends the
                // extra event below.
                ad_source = resolveAdSource(ad_source == 34 ? carouselement.subSource : ad_source, carouselement);
                // Older callbacks report event 164 with the order. Newer ones report 64000/7 and
                // then event 164 code 102, carrying a JSON payload with the version, order, page
                // and ad id.
                if (!carouselement.nativeAd.isSupportNewCallBack) {
                    EventTracker.getInstance().newEvent().setEventId(164)
                            .setSubId(ad_source).setSource(carouselement.order).setFlag()
                            .report(context);
                } else {
                    EventTracker.getInstance().newEvent().setSubId(64000).setSource(7)
                            .build().report(context);
                    String data = EventParamsBuilder.getInstance().newBuilder()
                            .put("apkVer", DeviceVersionUtil.getVersion(context))
                            .put("order", carouselement.order)
                            .put("page", carouselement.position)
                            .put("adId", carouselement.adId)
                            .build();
                    Log.d("AdManagerOfMain", ad_source + ", 102, onHandle: dataJson = " + data);
                    EventTracker.getInstance().newEvent().setEventId(164)
                            .setSubId(ad_source).setCode(102)
                            .setData(data).report(context);

                    if (ad_source == 1012) {
                        EventTracker.getInstance().newEvent().setSubId(64000).setSource(14)
                                .build().report(context);
                    }
                }
                // The banner count uses the raw source, not the resolved one, keyed together with
                // position and order.
                statistics.setBannerCount(statistics.getBannerCount(carouselement.getAd_source(), carouselement.position, carouselement.order) + 1, carouselement.getAd_source(), carouselement.position, carouselement.order);

                if ((carouselement.getAd_flag_upload() & 1) == 1) {
                    statistics.setUploadPending(true);
                }
                if (statistics.isUploadPending()) {
                    Intent uploaderIntent = new Intent(context, StatisticsService.class);
                    uploaderIntent.setAction("com.galtenor.kxqp.action.upload");
                    context.startService(uploaderIntent);
                }
            }

        }
	}

}
