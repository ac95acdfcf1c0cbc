/*
 * Manages the app's ads from one shared instance that reads its ad settings from private
 * SharedPreferences and turns each configured source number into an ad factory through
 * InitFactory. Banner slots are rebuilt by loadAdFactories into bannerMap and htcBanners.
 * initBannerView binds the carousel views and adds the share and download items. loadAllBanners
 * then requests a native ad for each slot, and showBannerOnePage records the first showing of each
 * page. Splash use runs in a fixed order: initSplashFactories builds an ordered list,
 * shouldShowSplash applies the time rules, and getSplashFactory rotates through the list using a
 * stored failure counter. Content-feed ads are handled by loadCpuAd, and destroyAds and releaseAll
 * tear down every factory, ad and view reference held here. initBannerView must run before any
 * method that touches the title or pager views, because those fields are null until then.
 */
package com.mibelor.maid.ad;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdImageFilterManager;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.Channel;
import com.android.app.content.avds.CpuAvd;
import com.android.app.content.avds.CpuChannelType;
import com.android.app.content.avds.FactoryData;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.NativeListAvd;
import com.mibelor.maid.R;
import com.mibelor.maid.ShareActivity;
import com.mibelor.maid.main.MainFragment;
import com.mibelor.maid.main.AppUtil;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.NetworkUtil;
import com.mibelor.maid.main.SpUtil;
import com.mibelor.maid.main.SplashTimeUtil;
import com.mibelor.maid.main.StoreUtil;
import com.mibelor.maid.main.ToastUtil;
import com.mibelor.maid.main.support.PayMoreCountsActivity;
import com.galtenor.kxqp.util.JsonUtil;
import com.galtenor.kxqp.util.apk.ApkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds all ad state in instance fields shared by every caller of getInstance. releaseAll clears
 * the static reference, so the next getInstance call builds a new manager that reopens the
 * preference files.
 */
public class AdManager {

    /**
     * Created on first use by getInstance. Reset to null only by releaseAll.
     */
    private static AdManager instance;

    private TextView adTitle;
    private TextView tvButton;

    /**
     * Receives a destroy call at the end of both destroyAds and releaseAll when it has been set.
     * Nothing else in this class calls it.
     */
    private AdController adController;//广告控制

    /**
     * Uses the application context from AppUtil, so the preference handles do not depend on any
     * Activity that happens to be alive.
     */
    private AdManager(){
        initPrefs(AppUtil.getAppContext());
    }

    /**
     * 填充广告数据控制器
     **/
    public void setAdController(AdController controller) {
        adController = controller;
    }

    /**
     * The outer null check skips locking once the instance exists. The inner check stops a second
     * thread that also saw null from creating another manager.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }
    //////////////////////SharedPreferences//////////////////////
    private SharedPreferences switchPrefs;
    private SharedPreferences timePrefs;
    private SharedPreferences channelPrefs;
    private String packageName;

    /**
     * Opens three separate private files. adSwitcher holds the ad settings, read with keys built
     * by InitFactory.getPref. adSwitcherTime holds the timestamps this class writes for banners
     * and splash. adChannelTab holds the channel types and cached channel urls.
     */
    private void initPrefs(Context context) {
        packageName = context.getPackageName();
        switchPrefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        timePrefs = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        channelPrefs = context.getSharedPreferences("adChannelTab", Context.MODE_PRIVATE);
    }
    ////////////////////////Banner//////////////////////////////

    private RelativeLayout titleLayout;
    /**
     * Bound by initBannerView from the ids fl_banner and adv_title_fl. Later visibility changes in
     * showBanner, showAdContent and hideBanner assume these are set.
     */
    private RelativeLayout bannerLayout;

    public BannerPager bannerPager;
    /**
     * Keyed by the slot prefix from InitFactory.getPref("bl", i). Items are reused across
     * loadAdFactories calls, so a slot keeps its BannerItem and only gets a new factory.
     */
    Map<String,BannerItem> bannerMap = new HashMap<String,BannerItem>();

    /**
     * Banners of source 3 that are built from an ApkDownloadTask bitmap instead of a factory. The
     * list is emptied at the start of each loadAdFactories and copied into the pager by
     * initBannerView.
     */
    ArrayList<BannerItem> htcBanners = new ArrayList<BannerItem>();

    /**
     * When present, initShareBanner builds its view, and initBannerView adds it to the pager ahead
     * of the download banners.
     */
    BannerItem shareBanner;

    /**
     * Positions, stored as strings, whose showing reportBannerStatistic has already handled. A
     * page is therefore reported once until recordShownBanner trims the set.
     */
    private HashSet<String> shownIds = new HashSet<>();

    /**
     * The view tag id under which each BannerViewHolder is stored on its root view.
     * createBannerItem fills it in when it is still 0, so items built before initBannerView still
     * get a real id.
     */
    int tagKey;

    /**
     * When true, the title views are not bound and every write to adTitle is skipped.
     */
    private boolean isDisabled = false;

    /**
     * Asks the slot's factory for ad type 1 and casts the result to NativeAvd. If an ad comes
     * back, loading starts with the given callback, and BannerLastTime is stamped when the request
     * starts, not when the ad arrives. A null factory or a null ad only logs an error.
     */
    public void loadBannerAd(Context context, BannerItem item, MainFragment.BannerCallBack callBack) {
        Log.d("AdManagerOfMain", "fetBannerAd: " + item.adsFactory);
        if (item.adsFactory != null) {
            item.nativeAd = (NativeAvd) item.adsFactory.getAD(1);
            Log.d("AdManagerOfMain", "fetBannerAd: nativeAd = " + item.nativeAd);
            if ((item.nativeAd != null)) {
                item.nativeAd.applyNativeAd(context, callBack);
                timePrefs.edit().putLong("BannerLastTime", System.currentTimeMillis()).apply();
            } else {
                Log.e("AdManagerOfMain", "adsFactory have not native ad!!");
            }
        } else {
            Log.e("AdManagerOfMain", "fetBannerAd: adsFactory is null");
        }
    }
    /**
     * Adds one download-task banner to the live pager at runtime. The duplicate check compares the
     * task's banner id against item positions in htcBanners only. Nothing is added when the task
     * has no bitmap or when the pager has not been bound yet.
     */
    public void addHtcBanner(Context context, ApkDownloadTask apkdownloadtask){
        Log.v("AdManagerOfMain", "addHtcBanner: "+ apkdownloadtask);
        for (int j = 0; j < htcBanners.size(); j++)
        {
            BannerItem item = htcBanners.get(j);

            if (item.position == apkdownloadtask.getBannerId())
            {
                Log.v("AdManagerOfMain", "addHtcBanner: "+ apkdownloadtask.getBannerId() + " alreay exist!");
                return ;
            }
        }
        BannerItem item = createBannerItem(context, apkdownloadtask);
        Log.v("AdManagerOfMain", "carouselement==null :" + (item==null));
        if(item!=null && bannerPager!=null){
            //默认参数
            item.cloneBaseData(apkdownloadtask);
            bannerPager.addItem(item);
            Log.v("AdManagerOfMain", "addHtcBanner:"+item.titles);
        }
    }
    /**
     * Rebuilds the banner slots from the stored settings. It does nothing when
     * OldManChecker.checkOldMan returns false, and in that case bannerMap and htcBanners keep
     * their previous contents.
     */
    public void loadAdFactories(Context context) {
        if(!OldManChecker.getInstance().checkOldMan(context)){
            return;
        }
        htcBanners.clear();
        // Any positive stored total is capped to 1, so only slot 1 is read. For example, a stored
        // 4 becomes 1. A stored 0 or negative value leaves the loop with no iterations.
        InitFactory.b_total = switchPrefs.getInt("b_total", 0);
        if (InitFactory.b_total > 0)
            InitFactory.b_total = 1;
        Log.v("AdManagerOfMain", "InitFactory.b_total:" + InitFactory.b_total);
        for (int i = 1; i <= InitFactory.b_total; i++) {
            String pref = InitFactory.getPref("bl", i);
            // Missing keys fall back to defaults: source -1, flag 0 and bid null. A source of -1
            // is passed to initAdFactory like any other value.
            int con = switchPrefs.getInt(pref + "con", -1);
            int flag = switchPrefs.getInt(pref + "flag", 0);
            String bid = switchPrefs.getString(pref + "bid", null);
            Log.v("AdManagerOfMain", "type:" + con + "  flag:" + flag + "  bid:" + bid + " pref:" + pref);
            // Source 3 needs no ad factory. The item comes from the download task's bitmap, and
            // createBannerItem returns null when there is no bitmap, in which case the slot is
            // dropped.
            if (con == 3) {
                ApkDownloadTask apkdownloadtask = new ApkDownloadTask(context);
                apkdownloadtask.setPrefKey(pref);
                apkdownloadtask.setAd_source(con);
                apkdownloadtask.setAd_flag_upload(flag);
                apkdownloadtask.setAd_bid(bid);
                apkdownloadtask.getBannerId();
                BannerItem item = createBannerItem(context, apkdownloadtask);
                Log.v("AdManagerOfMain", "carouselement==null :" + (item==null));
                if(item!=null){
                    //默认参数
                    item.cloneBaseData(apkdownloadtask);
                    htcBanners.add(item);
                }

            } else {
                BannerItem item = null;
                // Reusing the mapped item keeps its earlier nativeAd and position. A new item
                // takes its position from the slot's "pos" setting, or from the loop index when
                // that setting is absent.
                if (bannerMap.containsKey(pref)) {
                    item = bannerMap.get(pref);
                }
                if (item == null) {
                    item = new BannerItem(switchPrefs.getInt(pref + "pos", i));
                }
                item.adsFactory = InitFactory.initAdFactory(context, con);
                // When the primary source yields no factory, the backup sources are tried in the
                // order con2 then con3. The first one that yields a factory replaces con, so the
                // source recorded on the item matches the factory actually used.
                if (item.adsFactory == null) {
                    ArrayList<Integer> backupPlats = getBackupPlatforms(context, i);
                    if (backupPlats != null && backupPlats.size() > 0) {
                        for (Integer adPlat : backupPlats) {
                            item.adsFactory = InitFactory.initAdFactory(context, adPlat);
                            Log.d("AdManagerOfMain", "initFactory: adPlat = " + adPlat + ", " + item.adsFactory);
                            if (item.adsFactory != null) {
                                con = adPlat;
                                Log.d("AdManagerOfMain", "initFactory: use backup " + con);
                                break;
                            }
                        }
                    }
                }
                Log.d("AdManagerOfMain", "initFactory: " + item.adsFactory + ", " + con);
                item.prefKey = pref;
                item.adSource = con;
                item.order = 1;
                Log.d("AdManagerOfMain", "initFactory: " + item.adsFactory);
                // Source, flag and bid are set on the factory before cloneBaseData, so the item
                // copies the final values. An item is put into the map only when it has a factory.
                if (item.adsFactory != null) {
                    item.adsFactory.setAd_source(con);
                    item.adsFactory.setAd_flag_upload(flag);
                    item.adsFactory.setAd_bid(bid);
                    item.cloneBaseData(item.adsFactory);
                    bannerMap.put(pref, item);
                }

            }
        }

        pauseBanner();
    }
    //开屏
    private ArrayList<AvdsFactory> splashFactories = new ArrayList<AvdsFactory>(); ;
    /**
     * Builds the ordered splash factory list that getSplashFactory picks from by index.
     */
    public void initSplashFactories(Context context){
        Log.d("AdManagerOfMain", "initSplashFactory: " + context);
        splashFactories.clear();
        // Primary, second and third splash sources for slot 1. -1 means the key is absent.
        int s1con = switchPrefs.getInt(InitFactory.getPref("sl",1) + "con", -1);
        int s2con = switchPrefs.getInt(InitFactory.getPref("sl",1) + "con2", -1);
        int s3con = switchPrefs.getInt(InitFactory.getPref("sl",1) + "con3", -1);
        ArrayList<Integer> integers = new ArrayList<Integer>();
        ArrayList<Integer> integers_sp = new ArrayList<Integer>();
        // If either the second or third source is missing, the order comes from FactoryData and
        // the primary source is put in front of it. Otherwise the three inserts at index 0 run in
        // reverse, which leaves the list as [s1con, s2con, s3con].
        if(s2con==-1 || s3con==-1){
            integers = FactoryData.getOrderAdsFactory(false, context, 4);
            if(integers == null){
                integers = new ArrayList<Integer>();
            }
            integers.add(0,s1con);
        }else{
            integers.add(0,s3con);
            integers.add(0,s2con);
            integers.add(0,s1con);
        }
        // A primary source of -1 leaves splashFactories empty, so getSplashFactory falls through
        // to null. Sources whose factory cannot be created are skipped, so list indexes can be
        // shorter than the configured order.
        if(s1con!=-1 && integers!=null){
            for (Integer integer : integers) {
                integers_sp.add(integer);
                AvdsFactory adsFactory = InitFactory
                        .initAdFactory(context,integer);
                if (adsFactory != null) {
                    adsFactory.setAd_source(integer);
                    splashFactories.add(adsFactory);
                }
            }
        }
        Log.v("AdManagerOfMain","integers_sp:"+integers_sp.toString());

    }

    /**
     * Returns [con2, con3] only when both are stored for the slot. Otherwise it returns an empty
     * list, never null.
     */
    public ArrayList<Integer> getBackupPlatforms(Context context, int pos) {
        ArrayList<Integer> backups = new ArrayList<>();
        SharedPreferences switchPrefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        String title = InitFactory.getPref("bl", pos);
        int backCon2 = switchPrefs.getInt(title + "con2", -1);
        int backCon3 = switchPrefs.getInt(title + "con3", -1);
        if (backCon2 != -1 && backCon3 != -1) {
            backups.add(backCon2);
            backups.add(backCon3);
        }
        return backups;
    }

    /**
     * Exits without requesting anything when AppUtil.isBannerEnabled is false. Each slot gets its
     * own BannerCallBack, which is an inner class of the given fragment, so the loader must be a
     * live MainFragment instance.
     */
    public void loadAllBanners(Context context, MainFragment loader) {
        Log.v("AdManagerOfMain", "fetBannerAd");
        if (!AppUtil.isBannerEnabled(context)) {
            return;
        }
        Log.d("AdManagerOfMain", "fetBannerAd: " + bannerMap.size());
        for(Map.Entry<String,BannerItem> entry : bannerMap.entrySet()){
            BannerItem fac = entry.getValue();
            Log.d("AdManagerOfMain", "fetBannerAd: " + fac + ", " + (bannerMap != null ? bannerMap.size() : ""));
            loadBannerAd(context, fac, loader.new BannerCallBack(fac));
        }
    }

    /**
     * Clears the image filter manager's banner list first, then resumes every slot factory that
     * exists. Slots without a factory are skipped.
     */
    public void resumeAds() {
        AvdImageFilterManager.getInstance().cleanBannerList();
        Log.v("AdManagerOfMain", "fetResumeAd");
        for(Map.Entry<String,BannerItem> entry : bannerMap.entrySet()){
            BannerItem bannerItem = entry.getValue();
            if(bannerItem!=null){
                AvdsFactory fac = bannerItem.adsFactory;
                if (fac != null) {
                    fac.resumAd();
                }
            }

        }
    }

    /**
     * Stops the banner carousel and empties it, so the next banner load starts it again.
     */
    public void resetAds() {
        if (bannerPager != null) {
            bannerPager.stopCarousel();
            bannerPager.clearItems();
        }
    }

    //android icon
    public NativeListAvd nativeListAd;
    AvdsFactory listFactory;

    public void load(Context context, MainFragment loader) {
        loadNativeListAd(context, loader);
    }

    //加载广告工厂
    public void loadNativeListAd(Context context, MainFragment loader) {
        String title = InitFactory.getPref("ic", 1);
        int con = switchPrefs.getInt(title, -1);
        Log.v("AdManagerOfMain", "factory type:" + con);

        listFactory = InitFactory.initAdFactory(context,con);
        if (listFactory != null) {
            nativeListAd = (NativeListAvd) listFactory.getAD(3);
            if (nativeListAd != null) {
                nativeListAd.applyNativeAd(context, loader.new NativeListCallBack(nativeListAd));
            } else {
                Log.e("AdManagerOfMain", "adsFactory have not nativeList ad!");
            }
        }
    }
    /**
     * Parses the "icon" setting as JSON and returns its "con" value. For example, a stored
     * {"con":7} returns 7. A missing setting, invalid JSON or a missing "con" is caught and gives
     * -1.
     */
    private int getIconConfig(){
        int conf = -1;
        String s = switchPrefs.getString("icon", null);
        try {
            JSONObject jo = new JSONObject(s);
            conf = jo.getInt("con");
        } catch (Exception e){
            Log.e("AdManagerOfMain","bdallice:" + e.getLocalizedMessage());
        }
        return conf;
    }
    /**
     * Uses the same checkOldMan gate as loadAdFactories and the source from getIconConfig, then
     * requests ad type 6. The ad source is set on the ad before loading so the callback sees it.
     */
    public void loadNativeList2Ad(Context context, MainFragment loader) {
        if(!OldManChecker.getInstance().checkOldMan(context)){
            return;
        }
        int con = getIconConfig();
        Log.v("AdManagerOfMain", "factory type:" + con);
        listFactory = InitFactory.initAdFactory(context,con);
        if (listFactory != null) {
            nativeListAd = (NativeListAvd) listFactory.getAD(6);
            if (nativeListAd != null) {
                nativeListAd.setAd_source(con);
                nativeListAd.applyNativeAd(context, loader.new NativeList2CallBack(nativeListAd));
            } else {
                Log.e("AdManagerOfMain", "adsFactory have not nativeList2 ad!");
            }
        }

    }

    /**
     * Returns the splash factory to use for this launch, or null. It also updates the stored
     * failure counter and timestamps that choose the next factory.
     */
    public AvdsFactory getSplashFactory(Context context) {
        Log.d("AdManagerOfMain", "getSplashFactory: " + context);
        // No factory is returned for a null context, a VIP user, or an offline or restricted
        // network.
        if (context == null
                || VipChecker.isVip(context)
                || NetworkUtil.isOffline(context)
                || NetworkUtil.isRestricted(context)) {
            return null;
        }

        // A stored splashRequestCount above 0 overwrites the static InitFactory.failedMaxCount.
        // The new cap stays in effect for the rest of the process.
        int failed_count = switchPrefs.getInt(InitFactory.getPref("sl",1) + "failedcount", 0);
        int allcount_sp = switchPrefs.getInt("splashRequestCount",0);
        if (allcount_sp > 0) {
            InitFactory.failedMaxCount = allcount_sp;
        }

        long difftime;
        int time_sp;
        long lasttime_sp;
        long lasttime_sp_new;
        lasttime_sp = timePrefs.getLong("lasttime", 0);

        lasttime_sp_new = System.currentTimeMillis();
        difftime =  lasttime_sp_new - lasttime_sp;

        // The slot's "time" value is treated as hours here. The idle test below multiplies it by 2
        // hours, so with time 3, more than 6 hours must pass since the stored lasttime.
        String s1time = InitFactory.getPref("sl",1) + "time";
        time_sp = switchPrefs
                .getInt(s1time, -1);

        // Once the counter has reached the cap, both lasttime stamps are reset to now. After a
        // long enough idle period the counter restarts at 1 and the first factory is used.
        // Otherwise the counter is stored as 0 and null is returned for this launch.
        if(failed_count >= InitFactory.failedMaxCount){
            switchPrefs.getLong("lasttime", 0);
            if(lasttime_sp!=0 && time_sp>0 && difftime > time_sp * 2 * 60 * 60 * 1000L){
                switchPrefs.edit()
                        .putLong("lasttime", System.currentTimeMillis())
                        .apply();
                timePrefs.edit()
                        .putLong("lasttime", System.currentTimeMillis())
                        .apply();
                failed_count = 1;
                switchPrefs.edit()
                        .putInt(InitFactory.getPref("sl",1) + "failedcount", failed_count)
                        .apply();
            } else{
                switchPrefs.edit()
                        .putLong("lasttime", System.currentTimeMillis())
                        .apply();
                timePrefs.edit()
                        .putLong("lasttime", System.currentTimeMillis())
                        .apply();
                switchPrefs.edit()
                        .putInt(InitFactory.getPref("sl",1) + "failedcount", 0)
                        .apply();
                Log.v("AdManagerOfMain", "failed to:" + failed_count);
                return null;
            }

        }else{
            // Below the cap, a long idle period restarts the counter at 1 and moves the time stamp
            // back by one interval. Any other call increments the stored counter by one.
            if(lasttime_sp!=0 && time_sp>0 && difftime > time_sp * 2 * 60 * 60 * 1000L){
                timePrefs.edit()
                        .putLong("lasttime", System.currentTimeMillis()
                                - time_sp * 60 * 60 * 1000L)
                        .apply();
                failed_count = 1;
                switchPrefs.edit()
                        .putInt(InitFactory.getPref("sl",1) + "failedcount",failed_count)
                        .apply();
            }else{
                Log.v("AdManagerOfMain", "failed to:" + failed_count);
                switchPrefs.edit()
                        .putInt(InitFactory.getPref("sl",1) + "failedcount",failed_count + 1)
                        .apply();
                failed_count += 1;
            }
        }

        Log.v("AdManagerOfMain", "failed_count:" + failed_count);
        // The counter picks a factory by remainder. A remainder of 1 uses index 0, 2 uses index 1,
        // and 0 uses index 2, falling back to index 0 when the list is shorter. For example, a
        // stored 4 becomes 5, and 5 % 3 = 2 selects the second factory.
        if (splashFactories != null) {
            if (failed_count%3 == 1) {
                if (splashFactories.size() > 0) {
                    return splashFactories.get(0);
                }
            } else if (failed_count%3 == 2) {
                if (splashFactories.size() > 1) {
                    return splashFactories.get(1);
                } else if(splashFactories.size() > 0){
                    return splashFactories.get(0);
                }
            } else if (failed_count%3 == 0) {
                if (splashFactories.size() > 2) {
                    return splashFactories.get(2);
                } else if(splashFactories.size() > 0){
                    return splashFactories.get(0);
                }
            }
        }
        return null;
    }

    /**
     * Binds the banner views in vg and prepares the carousel. The pager and title start hidden
     * until showBanner or showAdContent reveals them. Nothing happens when vg is null.
     */
    public void initBannerView(Context context, ViewGroup vg, boolean hasTongji, boolean toLargeSize) {
        if (vg == null){
            return;
        }

        // Set before initShareBanner so the share item's view holder is tagged under the real id.
        tagKey = R.id.viewholder;

        //为分享更新主页广告栏数据
        initShareBanner(context, hasTongji, toLargeSize);
        Log.d("AdManagerOfMain", "initAdvNew");
        titleLayout = (RelativeLayout) vg.findViewById(R.id.adv_title_fl);
        bannerLayout = (RelativeLayout) vg.findViewById(R.id.fl_banner);
        // The container is first shown or hidden by connectivity alone. The block below then
        // applies the VIP and restricted-network rules as well.
        bannerLayout.setVisibility(
                NetworkUtil.isOffline(context) ?
                        View.GONE :
                        View.VISIBLE
        );

        if (!isDisabled){
            bindTitleViews(vg);
        }

        bannerPager = (BannerPager) vg.findViewById(R.id.cb);
        Button closeBtn = vg.findViewById(R.id.close_ad_btn);
        if (closeBtn != null)
            closeBtn.setOnClickListener(createCloseListener(context));
        // In both branches the pager and title stay hidden. Only the outer layout differs: it is
        // hidden for VIP, offline or restricted users and shown otherwise.
        if (bannerPager != null) {
            try {
                if (VipChecker.isVip(context)
                        || NetworkUtil.isOffline(context)
                        || NetworkUtil.isRestricted(context)) {
                    bannerPager.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.GONE);
                    bannerLayout.setVisibility(View.GONE);
                } else {
                    bannerPager.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.GONE);
                    bannerLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Lets the pager call updateBannerTitle through updateListener when its items change.
            bannerPager.updateListener = updateListener;
            // Tapping the title row acts like tapping the current banner.
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickBannerAd();
                }
            });
            bannerPager.setPagerChangeListener(new ViewPager.OnPageChangeListener() {
                BannerItem lastPage = null;

                @Override
                public void onPageScrolled(int i, float v, int i2) {

                }

                // userClicked follows dragging only when there is more than one page. A
                // single-page pager never changes the flag.
                @Override
                public void onPageScrollStateChanged(int i) {
                    //判断用户在操作页面
                    if (i == ViewPager.SCROLL_STATE_IDLE) {
                        if (bannerPager.getCount() > 1) {
                            userClicked = false;
                        }
                    } else if (i == ViewPager.SCROLL_STATE_DRAGGING) {
                        if (bannerPager.getCount() > 1) {
                            userClicked = true;
                        }
                    }
                }

                @Override
                public void onPageSelected(int i) {
                    BannerItem item = bannerPager.getItem(i, true);
                    if (item == null) {
                        return;
                    }
                    //设置标题
                    if (!isDisabled)
                        adTitle.setText(item.titles.get(0));
                    if (lastPage != item) {
                        lastPage = item;
                        if (item.nativeAd != null) {
                            item.nativeAd.whenShow();
                        }
                    }
                    mRealPosition = i;
                    Log.v("AdManagerOfMain", "realPosition:" + i + "  pos:" + item.position + "  con(ad source):" + item.getAd_source() +
                            "  bid:" + item.getAd_bid() + " flag:" + item.getAd_flag_upload());
                }
            });
            // The share banner goes in first, and the download banners follow in list order. Auto
            // scroll is turned on only when the share banner has a view and checkOldMan passes.
            if(bannerPager!=null){
                if(shareBanner!=null && shareBanner.view!=null){
                    bannerPager.addItem(shareBanner);
                    if(OldManChecker.getInstance().checkOldMan(context)) {
                        bannerPager.getCarouseUtil().autoScroll = true;
                    }

                }
                Log.v("AdManagerOfMain", "htcbanners.size():" + htcBanners.size());
                if(htcBanners.size()>0){
                    for(BannerItem item : htcBanners){
                        bannerPager.addItem(item);
                    }
                }

            }


        }
    }
    /**
     * Index of the last page reported by onPageSelected. It starts at 0.
     */
    private int mRealPosition = 0;

    /**
     * Performs a click on the current banner. For source 31 it clicks every child of fl_native
     * whose tag equals "jrtt_new_button", and falls back to the whole view if none matched. Other
     * sources click the item's root view. Any exception, such as a missing fl_native or a view
     * that is not a ViewGroup, is caught and printed.
     */
    private void clickBannerAd(){
        try {
            BannerPager bp = bannerPager;
            if(bp != null){
                BannerItem item = bp.getItem(bp.getCurrentItem(),false);
                if(item != null){
                    ViewGroup vg = (ViewGroup) item.view;
                    FrameLayout fl = vg.findViewById(R.id.fl_native);
                    if(item.getAd_source() == 31){
                        boolean performBtnClk = false;
                        for(int i=0;i<fl.getChildCount();i++) {
                            View v = fl.getChildAt(i);
                            if (v != null){
                                String strTag = (String) v.getTag();
                                if(TextUtils.equals(strTag,"jrtt_new_button")){
                                    performBtnClk = true;
                                    v.performClick();
                                }
                            }
                        }
                        if(!performBtnClk){
                            vg.performClick();
                        }

                    }else{
                        vg.performClick();
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Always makes the pager visible. The title row is shown only when has is true.
     */
    public void showBanner(boolean has) {
        if (bannerPager != null){
            bannerPager.setVisibility(View.VISIBLE);
        }

        if (titleLayout != null) {
            Log.d("AdManagerOfMain", "showBanner: " + has);
            titleLayout.setVisibility(has ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Loads content-feed ads through cpuFactory, and nothing happens while that factory is null or
     * AppUtil.isCpuAdEnabled is false. The ad from getAD(5) is wrapped in a CpuNativeAd carrying a
     * Channel and handed to the callback.
     */
    public void loadCpuAd(Context context, ViewGroup vg, MainFragment.CpuIconAdCallBack callBack) {
        Log.v("AdManagerOfMain", "fetCpuAd");
        if (!AppUtil.isCpuAdEnabled(context)) {
            return;
        }
        if (cpuFactory != null) {
            final CpuAvd cpuAd = (CpuAvd) cpuFactory.getAD(5);
            final String title = switchPrefs.getString(InitFactory.getPref("cl",1)
                    + "title", "");
            if (cpuAd != null) {
                // For source 16, the wrapped ad is delivered only when getIconConfig returns -1.
                // The early return also skips the channel prefetch loop further down.
                if (cpuFactory.getAd_source()
                        == 16) {
                    //jrtt
                    cpuAd.applyCpuAd(context, new AvdCallBackImp() {
                        @Override
                        public void onAdLoaded(ViewGroup vg, Avds_TongjiData avds_tongjiData) {
                            Log.v("AdManagerOfMain", "jrtt cpuAd:" + cpuAd.url);
                            int con = getIconConfig();
                            if (con == -1) {
                                CpuNativeAd nCpuAd = new CpuNativeAd(cpuFactory);
                                Channel tChannel
                                        = new Channel
                                        (-1, context);
                                tChannel.channel_name = title;
                                tChannel.url = cpuAd.url;
                                nCpuAd.setChannel(tChannel);
                                callBack.nativeAd = nCpuAd;
                                nCpuAd.applyNativeAd(context, callBack);
                            }
                        }

                    });
                    return;
                } else {
                    // Picks the channel from the stored channel id and the last stored type. The
                    // stamp check below runs once the slot's "time" hours have passed. With time
                    // 0, any elapsed time passes, so the check runs on every call.
                    String pref = InitFactory.getPref("cl",1);
                    int cid_sp = switchPrefs.getInt(pref + "ch", 0);
                    int ctype = switchPrefs.getInt(pref + "lasttype", -1);
                    Channel channel = CpuChannelType
                            .getChannel(cid_sp, ctype, context);
                    if (channel != null) {
                        int time_sp = switchPrefs
                                .getInt(pref + "time", 0);
                        long lasttime_sp = switchPrefs.getLong(pref + "lasttime", 0);
                        if ((System.currentTimeMillis() - lasttime_sp)
                                > time_sp * 60 * 60 * 1000L) {
                            switchPrefs.edit().putLong(pref + "lasttime"
                                    , System.currentTimeMillis()).apply();
                            // On the very first pass only the stamp is written. Later passes store
                            // the current channel type as lasttype and re-resolve the channel with
                            // it, keeping the old channel if the lookup returns null.
                            if (lasttime_sp != 0) {
                                switchPrefs.edit().putInt(pref + "lasttype"
                                        , channel.channel_type).apply();
                                Channel channel1
                                        = CpuChannelType
                                        .getChannel(cid_sp
                                                , channel.channel_type, context);
                                if (channel1 != null) {
                                    channel = channel1;
                                }
                            }

                        }

                        // A non-empty slot title replaces the channel's own name before the ad is
                        // built.
                        if (!TextUtils.isEmpty(title)) {
                            channel.channel_name = title;
                        }
                        String channelTitle = "default";
                        if (channel != null) {
                            channelTitle = channel.channel_name;
                        }
                        cpuAd.setChannel(channel.channel_type);
                        final Channel finalChannel = channel;
                        cpuAd.applyCpuAd(context, new AvdCallBackImp() {
                            @Override
                            public void onAdLoaded(ViewGroup vg, Avds_TongjiData avds_tongjiData) {
                                Log.v("AdManagerOfMain", "cpu:" + cpuAd.url);
                                // cpuUrl and the channel url take the loaded ad's url, so the
                                // CpuNativeAd given to the callback carries it.
                                cpuUrl = cpuAd.url;
                                finalChannel.url = cpuAd.url;
                                CpuNativeAd nCpuAd = new CpuNativeAd(cpuFactory);
                                nCpuAd.setChannel(finalChannel);
                                callBack.nativeAd = nCpuAd;
                                nCpuAd.applyNativeAd(context, callBack);

                            }
                        });
                    }

                }
                // Prefetches one CpuAvd per channel returned for the stored bdChannelTypes value.
                // Each loaded url is cached in adChannelTab under "channelType" plus the channel
                // type. This loop runs whether or not the single channel above was found.
                int channelTypes = channelPrefs.getInt("bdChannelTypes", 0);
                ArrayList<Channel> channels = CpuChannelType.getChannels(channelTypes, context);
                if (channels != null && channels.size() > 0) {
                    for (int j = 0; j < channels.size(); j++) {
                        CpuAvd channelAd = (CpuAvd) cpuFactory.getAD(5);
                        final Channel singleChannel = channels.get(j);
                        channelAd.setChannel(singleChannel.channel_type);
                        channelAd.setChannelType(singleChannel.channel_type);
                        Log.v("AdManagerOfMain", "bdChannelTypes:" + channelTypes + ",singleChannel.channel_type:" + singleChannel.channel_type);
                        channelAd.applyCpuAd(context, new AvdCallBackImp() {
                            @Override
                            public void onAdLoaded(ViewGroup vg, Avds_TongjiData avds_tongjiData) {
                                Log.v("AdManagerOfMain", "channelAd.getChannelType():" + channelAd.getChannelType() + ",cpuAd.url:" + channelAd.url);
                                channelPrefs.edit().putString("channelType" + channelAd.getChannelType(), channelAd.url).apply();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Bound by bindTitleViews from iv_ad_logo.
     */
    private ImageView adLogo;

    /**
     * Stores the title-area views found in parent, and tv_button starts hidden. These fields stay
     * tied to this parent until the method runs again.
     */
    private void bindTitleViews(ViewGroup parent) {
        if (parent == null) {
            return;
        }
        adTitle = (TextView) parent.findViewById(R.id.adv_title);
        tvButton = (TextView) parent.findViewById(R.id.tv_button);
        tvButton.setVisibility(View.GONE);
        littleContent = parent.findViewById(R.id.rl_little_content);
        littleTitle = (TextView) parent.findViewById(R.id.adv_title_little);
        littleDesc = (TextView) parent.findViewById(R.id.adv_dec_little);
        adLogo = parent.findViewById(R.id.iv_ad_logo);
    }

    private TextView littleTitle;
    private TextView littleDesc;
    private View littleContent;

    /**
     * Shows the first title of the current pager item. It needs bannerPager and adTitle to be
     * bound, which initBannerView provides when isDisabled is false.
     */
    public void updateBannerTitle() {
        if (isDisabled) return;
        adTitle.setText(bannerPager.getItem(bannerPager.getCurrentItem(), false).titles.get(0));
    }

    /**
     * Installed on the pager by initBannerView so the title follows item changes.
     */
    public BannerPager.UpdateListener updateListener = new BannerPager.UpdateListener() {
        @Override
        public void update() {
            updateBannerTitle();
        }
    };

    /**
     * Builds the share banner's view only once, while its view is still null. Both title entries
     * get the same share text, and tapping the view goes through openAdActivity, so the 500 ms
     * click throttle applies. Nothing happens while shareBanner is null.
     */
    public void initShareBanner(Context context, boolean hasTongji, boolean toLargeSize) {
        if(shareBanner==null){
            return ;
        }
        Log.v("AdManagerOfMain", "clSharebanner.i:" + shareBanner.position);

        if (shareBanner != null && shareBanner.view == null) {
            BannerViewHolder bvh = new BannerViewHolder(context);
            bvh.labelView.setVisibility(View.GONE);
            shareBanner.enabled = false;
            AppUtil.prepareShare(context);
            shareBanner.view = bvh.rootView;
            shareBanner.view.setTag(tagKey, bvh);
            bvh.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.oh1));
            String title = context.getString(R.string.ic_share);
            shareBanner.titles.append(0, title); //appendt切换titles
            shareBanner.titles.append(1, title);
            shareBanner.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAdActivity(context);
                }
            });
        }


    }

    /**
     * Returns null when the task has no bitmap. Otherwise the item's position is the task's banner
     * id. Title 0 is the task title, or the generic ad text when the task has none, and title 1 is
     * always the ad text. Clicks are forwarded to the task.
     */
    private BannerItem createBannerItem(Context context, ApkDownloadTask apkdownloadtask){
        BannerItem carouselelement = null;
        if(tagKey==0){
            tagKey = R.id.viewholder;
        }
        Log.v("AdManagerOfMain", "otherbannerID:" + apkdownloadtask.getBannerId());
        //otherbanner
        if (apkdownloadtask.bitmap != null) {
            carouselelement = new BannerItem(apkdownloadtask.getBannerId());
            BannerViewHolder bvh = new BannerViewHolder(context);
            carouselelement.enabled = false;
            String adString = context.getString(R.string.tx_ad);
            carouselelement.titles.append(0, apkdownloadtask.hasText(apkdownloadtask.getTitle()) ? apkdownloadtask.getTitle() : adString);
            carouselelement.titles.append(1, adString);
            carouselelement.view = bvh.rootView;
            carouselelement.view.setTag(tagKey, bvh);
            bvh.imageView.setImageBitmap(apkdownloadtask.bitmap);
            bvh.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    apkdownloadtask.handleClick();
                }
            });
        }
        return carouselelement;
    }

    /**
     * Only acts when shownIds is non-empty. It empties the set, then adds back the current page's
     * position if that page is source 3. For example, {"1","2"} with a current source-3 page at
     * position 2 becomes {"2"}, and with any other source the set ends up empty. Pages removed
     * here are reported again on their next showing.
     */
    public void recordShownBanner() {
        if (shownIds != null && shownIds.size() > 0) {
            synchronized (shownIds) {
                shownIds.clear();
            }
            Log.d("AdManagerOfMain", "mRealPosition = " + mRealPosition);
            if (mRealPosition >= 0) {
                BannerItem item = bannerPager.getItem(mRealPosition,true);
                if(item != null){
                    if(item.getAd_source() == 3){
                        if (item != null && !shownIds.contains(String.valueOf(item.position))) {
                            shownIds.add(String.valueOf(item.position));
                        }
                    }

                }

            }
        }
    }

    public void pauseBanner() {
    }

    /**
     * Drops pending handler messages, destroys each slot's ad and factory, then the list factory
     * and the splash factories. It also stops and empties the carousel and clears bannerMap. The
     * singleton itself is kept, so getInstance still returns this object.
     */
    public void destroyAds() {
        handler.removeCallbacksAndMessages(null);
        for(Map.Entry<String,BannerItem> entry : bannerMap.entrySet()){
            BannerItem item = entry.getValue();
            if(item.nativeAd != null){
                item.nativeAd.destroy();
            }
            if(item.adsFactory != null){
                item.adsFactory.destory();
            }
        }
        ArrayList<AvdsFactory> fac_array
                = new ArrayList<AvdsFactory>();
        fac_array.add(listFactory);
        fac_array.addAll(splashFactories);

        for(int k=0;k<fac_array.size();k++){
            if(fac_array.get(k) != null){
                fac_array.get(k).destory();
            }
        }
        if (bannerPager != null) {
            bannerPager.stopCarousel();
            bannerPager.clearItems();
        }

        bannerMap.clear();

        if (adController != null) {
            adController.destroy();
        }
    }

    /**
     * Does the same teardown as destroyAds, and also destroys nativeListAd, releases the pager and
     * clears the image filter manager's banner list. It then nulls the static instance so the next
     * getInstance builds a fresh manager.
     */
    public void releaseAll() {
        handler.removeCallbacksAndMessages(null);
        for(Map.Entry<String,BannerItem> entry : bannerMap.entrySet()){
            BannerItem item = entry.getValue();
            if(item.nativeAd != null){
                item.nativeAd.destroy();
            }
            if(item.adsFactory != null){
                item.adsFactory.destory();
            }
        }
        ArrayList<NativeAvd> nat_array
                = new ArrayList<NativeAvd>();
        nat_array.add(nativeListAd);
        for(int k=0;k<nat_array.size();k++){
            if(nat_array.get(k) != null){
                nat_array.get(k).destroy();
            }
        }
        nat_array.clear();
        ArrayList<AvdsFactory> fac_array
                = new ArrayList<AvdsFactory>();
        fac_array.add(listFactory);

        fac_array.addAll(splashFactories);
        for(int k=0;k<fac_array.size();k++){
            if (fac_array.get(k) != null)
                fac_array.get(k).destory();
        }
        if (bannerPager != null) {
            bannerPager.release();
            bannerPager.clearItems();
        }

        bannerMap.clear();
        AvdImageFilterManager.getInstance().cleanBannerList();
        instance = null;

        if (adController != null) {
            adController.destroy();
        }
    }

    /**
     * Ignores taps inside the click throttle window and while StoreUtil.isEditingBlocked is true.
     * It starts ShareActivity by explicit component. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
     * context start it, and a failed start is only logged.
     */
    public void openAdActivity(Context context) {
       if (isClickThrottled()) return;
         if (StoreUtil.isEditingBlocked(context)) return;
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ComponentName componentName = new ComponentName(context.getPackageName(), ShareActivity.class.getName());
        intent.setComponent(componentName);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("AdManagerOfMain", "openAdActivity: startActivity failed", e);
        }
    }

    /**
     * Starts at 0, so the first tap is always accepted.
     */
    private long lastClickTime;

    /**
     * The stamp moves only when a tap is accepted, so the 500 ms window is measured from the last
     * accepted tap. For example, with an accepted tap at 1000, a tap at 1400 is dropped and a tap
     * at 1600 passes because 600 is at least 500.
     */
    private boolean isClickThrottled() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * Shows the pager with its title. When the item has a native ad, it notifies the ad and
     * switches to the ad content layout, which hides the title again. Statistics are reported even
     * when nativeAd is null.
     */
    public void showBannerOnePage(final Context context, BannerItem item) {
        showBanner(true);
        Log.d("AdManagerOfMain", "onePageBannerWhenShow: " + InitFactory.b_total + ", " + item);

        if (item != null) {
            if (item.nativeAd != null) {
                item.nativeAd.whenShow();
                showAdContent(item);

            }
            reportBannerStatistic(context, item);

            // With the "ad_debug" flag set in user_phone_info, a toast shows the source, page and
            // ad id. Any failure while building it is caught and printed.
            boolean showAdSource = SpUtil.getBoolean(context, "user_phone_info", "ad_debug", false);
            if (showAdSource) {
                try {
                    ToastUtil.show(context,
                            "平台:" + item.nativeAd.getAd_source()
                                    + ", 页数:" + item.position
                                    + ", Id:" + item.adId,
                            false
                    );
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
    }

    /**
     * Makes the pager and its layout visible, hides the title row and tv_button, and stops auto
     * scroll so the ad stays on screen.
     */
    private void showAdContent(BannerItem item) {
        Log.d("AdManagerOfMain", "showAdContent: " + item.nativeAd.getAdLogo());

        if (item.nativeAd != null) {
            Log.d("AdManagerOfMain", "showAdContent: ishide");
            bannerPager.setVisibility(View.VISIBLE);
            bannerLayout.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.GONE);
            if (bannerPager != null)
                bannerPager.setAutoScroll(false);
            tvButton.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the first showing of a page. Source 3 only marks the position as shown. Other
     * sources of 1 or more mark it and send events, while sources below 1 send nothing.
     */
    private void reportBannerStatistic(final Context context, BannerItem item) {
        Log.d("AdManagerOfMain", "bannerStatistic: " + item.getAd_source());
        if (item.getAd_source() == 3) {
            if (item != null && !shownIds.contains(String.valueOf(item.position))) {
                Log.v("AdManagerOfMain", "bannerStatistic other to show " +
                        item.position + ", fg = " + item.getAd_flag_upload());
                shownIds.add(String.valueOf(item.position));
            }
        } else if (item.getAd_source() >= 1) {
            Log.d("AdManagerOfMain", "bannerStatistic: contains = " + (item != null ? shownIds.contains(String.valueOf(item.position)) : ""));
            if (item != null && !shownIds.contains(String.valueOf(item.position))) {
                Log.v("AdManagerOfMain", "bannerStatistic bd to show " +
                        item.position + ", fg = " + item.getAd_flag_upload());
                shownIds.add(String.valueOf(item.position));
                int conf = item.getAd_source();
                // Source 34 reports the item's subCon as the event key. Other sources report
                // themselves.
                conf = logSubCon(conf == 34 ? item.subCon : conf, item);
                // Items without a native ad, or whose ad supports the new callback, send a counter
                // event and then an action-102 event whose JSON data holds the apk version, order,
                // page and ad id. They send an extra counter event when the key is 1012. Other
                // items send one event indexed by order.
                if (item.nativeAd == null || item.nativeAd.isSupportNewCallBack) {
                    EventTracker.builder().init().setKey(64000).setIndex(7).create().send(context);
                    String data = JsonUtil.getInstance().builder()
                            .put("apkVer", ApkUtil.getApkVersion(context))
                            .put("order", item.order)
                            .put("page", item.position)
                            .put("adId", item.adId)
                            .toJson();

                    Log.d("AdManagerOfMain", "handleBannerStatistic: \t" + conf + ", 102, onHandle: dataJson = " + data);
                    EventTracker tracker = EventTracker.builder()
                            .init().setCategory(164)
                            .setKey(conf).setAction(102)
                            .setData(data);

                    // reportImmediately picks sendNow over the normal send path.
                    if (item.reportImmediately) {
                        tracker.sendNow(context);
                    } else {
                        tracker.send(context);
                    }

                    if (conf == 1012) {
                        EventTracker.builder().init().setKey(64000).setIndex(14).create().send(context);
                    }
                }else{
                    EventTracker tracker = EventTracker.builder()
                            .init().setCategory(164)
                            .setKey(conf)
                            .setIndex(item.order)
                            .build();
                    if (item.reportImmediately) {
                        tracker.sendNow(context);
                    } else {
                        tracker.send(context);
                    }
                }
            }
        }
    }

    /**
     * Returns its input unchanged after logging it.
     */
    private static int logSubCon(int subCon, BannerItem item) {
        Log.d("AdManagerOfMain", "subCon = " + subCon);
        return subCon;
    }


    /**
     * Set and cleared by the page listener, and only while the pager holds more than one page.
     */
    private boolean userClicked = false;//用户滑动轮播

    /**
     * Url of the last loaded content-feed ad on the non-16 path.
     */
    private String cpuUrl;
    /**
     * Must be non-null before loadCpuAd requests anything.
     */
    private AvdsFactory cpuFactory;

    /**
     * Decides from the splash settings and the stored timestamps whether the splash ad may be shown now.
     */
    public boolean shouldShowSplash(Context context) {
        // The slot's "time" value is treated as minutes here. getSplashFactory multiplies the same
        // value as hours.
        String s1time = InitFactory.getPref("sl",1) + "time";

        int time_sp = switchPrefs.getInt(s1time, -1);
        String s1minInterTime = InitFactory.getPref("sl",1) + "minInterTime";
        String s1SplashStartMinute = InitFactory.getPref("sl",1) + "splashStartMinute";
        int minInterTime = switchPrefs.getInt(s1minInterTime,0);
        int SplashStartMinute = switchPrefs.getInt(s1SplashStartMinute,-2);
        int normalExistTime = switchPrefs.getInt("minInterTime",0);
        // Moves the unprefixed minInterTime and splashStartMinute settings to the slot-prefixed
        // keys and removes the old keys. A prefixed start minute of -2 means it has not been set.
        if(minInterTime==0 && normalExistTime>0){
            switchPrefs.edit().putInt(s1minInterTime,normalExistTime).apply();
            switchPrefs.edit().remove("minInterTime").apply();
        }

        normalExistTime = switchPrefs.getInt("splashStartMinute",-2);
        if(SplashStartMinute==-2 && normalExistTime!=-2){
            switchPrefs.edit().putInt(s1SplashStartMinute,normalExistTime).apply();
            switchPrefs.edit().remove("splashStartMinute").apply();
        }



        // Re-reads after the move. apply() updates the in-memory preferences at once, so the
        // migrated values are visible here.
        minInterTime = switchPrefs.getInt(s1minInterTime,0);
        SplashStartMinute = switchPrefs.getInt(s1SplashStartMinute,-2);

        long lasttime_sp = switchPrefs.getLong("lasttime", 0);
        long lasttime_sp_new = System.currentTimeMillis();
        long difftime_before = lasttime_sp_new - lasttime_sp;
        long difftime = Math.abs(difftime_before);
        long lasttime_sp2 = timePrefs.getLong("lasttime", 0);
        // If only adSwitcher has a stamp, it is copied into adSwitcherTime so both files measure
        // from the same moment.
        if(lasttime_sp2==0 && lasttime_sp!=0){
            timePrefs.edit()
                    .putLong("lasttime", lasttime_sp)
                    .apply();
            lasttime_sp2 = lasttime_sp;
        }
        long difftime_before2 = lasttime_sp_new - lasttime_sp2;
        long difftime2 = Math.abs(difftime_before2);
        Log.d("AdManagerOfMain", "sp1 time:" + time_sp + "  difftime:" + difftime+"  lasttime:"+lasttime_sp+","
                        + " context = " + context );
        Log.d("AdManagerOfMain", "sp1 time:" + time_sp + "  2 difftime:" + difftime2+"  2 lasttime:"+lasttime_sp2);
        boolean timeIsOk = false;
        // The first call with no stored stamp writes now to both files and leaves timeIsOk false,
        // so the splash is not shown on that call.
        if(lasttime_sp2==0){
            switchPrefs.edit()
                    .putLong("lasttime", lasttime_sp_new)
                    .apply();
            timePrefs.edit()
                    .putLong("lasttime", lasttime_sp_new)
                    .apply();
        }else{
            // Without a start minute, the splash is allowed once the absolute elapsed time exceeds
            // time minutes. For example, with time 30, 45 minutes gives 2,700,000 ms, which is
            // more than 1,800,000, so it passes. A time of 0 or less never passes here. With a
            // start minute set, SplashTimeUtil decides instead.
            if(SplashStartMinute ==-1 || SplashStartMinute ==-2){
                if(time_sp>0 && difftime2
                        > (time_sp * 60 * 1000L)
                ){
                    timeIsOk = true;
                }else{
                    timeIsOk = false;
                }
            } else{
                SplashTimeUtil.checkStartMinute(context, SplashStartMinute);
                timeIsOk = SplashTimeUtil.checkInterval(context, time_sp
                        , lasttime_sp2,minInterTime);
            }
        }
        boolean checkOldMan = OldManChecker.getInstance().checkOldMan(context);
        Log.d("AdManagerOfMain", "getTimeIsOk: checkOldMan = " + checkOldMan);
        // A failed checkOldMan check blocks the splash whatever the timing result.
        if (!checkOldMan){
            timeIsOk = false;
        }

        long diff = 0;
        if (timeIsOk) {
            long shortcutSplashLastTime = timePrefs.getLong("shortcut_splash_lasttime", 0);
            Log.d("AdManagerOfMain", "shortcutSplashLastTime = " + shortcutSplashLastTime + " minInterTime = " + minInterTime);
            diff = System.currentTimeMillis() - shortcutSplashLastTime;
            diff = Math.abs(diff);
            // Also blocks the splash within minInterTime minutes of the last shortcut splash
            // stamp, taken as an absolute difference.
            if (diff < minInterTime * 60 * 1000) {
                timeIsOk = false;
            }
        }
        Log.d("AdManagerOfMain", "ms diffTime = " + (diff / 1000 / 60) + ", timeIsOk = " + timeIsOk
                + ", miniTime = " + minInterTime);
        return timeIsOk;
    }

    /**
     * Bound to the main looper, and passes messages straight to the default handling. Within this
     * class it is used only to clear its queue during teardown.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Each click opens a new close popup over the pager, using the context captured here.
     */
    public View.OnClickListener createCloseListener(Context context) {
        return view -> showCloseDialog(context, view);
    }

    /**
     * Sizes the popup to the pager and places it at the pager's window coordinates so it covers
     * the banner exactly. The pager must already be laid out, otherwise the width and height read
     * as 0.
     */
    private void showCloseDialog(Context context, View target) {
        PopupWindow closePopWindow = new PopupWindow(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.i, null);
        contentView.findViewById(R.id.btn_close_ad).setOnClickListener(view -> hideBanner(closePopWindow, view));
        contentView.findViewById(R.id.go_to_pay).setOnClickListener(view -> openOrderActivity(context, closePopWindow, view));
        closePopWindow.setContentView(contentView);
        closePopWindow.setBackgroundDrawable(new ColorDrawable(0));
        closePopWindow.setWidth(bannerPager.getWidth());
        closePopWindow.setHeight(bannerPager.getHeight());
        final int[] location = new int[2];
        bannerPager.getLocationInWindow(location);
        closePopWindow.setOutsideTouchable(true);
        closePopWindow.showAtLocation(bannerPager, 0, location[0], location[1]);
        Log.d("AdManagerOfMain", "getRemoveAdListener: " + context);
    }

    /**
     * Hides the pager and its layout and dismisses the popup. Only view visibility changes, and no
     * setting is stored.
     */
    private void hideBanner(PopupWindow popupWindow, View v) {
        bannerPager.setVisibility(View.GONE);
        bannerLayout.setVisibility(View.GONE);
        popupWindow.dismiss();
    }

    /**
     * Opens PayMoreCountsActivity with check_order set to "5", then dismisses the popup. The
     * intent carries no NEW_TASK flag, so the context needs to be an Activity.
     */
    private static void openOrderActivity(Context context, PopupWindow popupWindow, View v) {
        Intent intent = new Intent(context, PayMoreCountsActivity.class);
        intent.putExtra("check_order", "5");
        context.startActivity(intent);
        popupWindow.dismiss();
    }
}
