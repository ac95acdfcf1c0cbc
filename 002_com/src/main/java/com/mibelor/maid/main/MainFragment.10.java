package com.mibelor.maid.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdListCallBack;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.FactoryData;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.NativeListAvd;
import com.mibelor.maid.R;
import com.mibelor.maid.RecommendItem;
import com.mibelor.maid.ad.AdManager;
import com.mibelor.maid.ad.AppRecord;
import com.mibelor.maid.ad.BannerItem;
import com.mibelor.maid.ad.OnAppSelectedListener;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.AppInstallUtil;
import com.galtenor.kxqp.util.ParamsBuilder;
import com.galtenor.kxqp.util.common.AppUtil;
import com.galtenor.kxqp.util.common.NetworkUtil;
import com.galtenor.kxqp.util.resource.ResourceUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Main screen fragment: banner and icon ad callbacks, home key handling and app selection.
public class MainFragment extends Fragment implements View.OnClickListener, MainViewCallback, MessageCallback {

    private Context context;
    private Activity activity;
    public View contentView;
    private Resources resources;
    private boolean adShown;
    private GridView gridView2;
    private RelativeLayout emptyLayout;
    private AppAdapter adapter;
    private long requestTimeout = 2000L;

    ArrayList<AppInfo> allApps = new ArrayList<>();

    private int adLoadCount = 0;

    public static boolean isShown;
    public AppInfo mSelectedApp;
    public List<RecommendItem> beans = new ArrayList<>();
    public static int bannerCount;
    public static int iconCount;
    private AdManager adController;
    int adState = -1;
    public static List<AppRecord> appList = new ArrayList<>();
    ArrayList<NativeListAvd> nativeAds = new ArrayList<>();
    int lastIndex = -1;

    /**
     * Turns a native list ad into grid entries: each ad element becomes an AppInfo marked with adt
     * "1", and advIconIndex points back to its element so the adapter can map a tapped cell to the
     * ad.
     */
    public class IconCallBack extends AvdListCallBack {
        private NativeListAvd nativeAd;
        public ArrayList<Integer> sourceIds = new ArrayList<>();
        private boolean loading = false;
        private boolean progressing = false;
        private int adSource;

        public IconCallBack(NativeListAvd nativeListAd) {
            this.nativeAd = nativeListAd;
            adSource = nativeListAd.getAd_source();
        }

        @Override
        public void onAdLoaded(ViewGroup viewGroup, Avds_TongjiData tongjiData) {
            if (adapter == null) {
                Log.e("MainFragment", "appAdapter==null in onAdLoaded");
                return;
            }
            Log.v("MainFragment", "IconCallBack2 onAdLoaded:" + nativeAd.getCount());
            Log.v("MainFragment", "source:" + nativeAd.getAd_source());
            ArrayList<AppInfo> offLineDataCc = new ArrayList<>();
            // One entry per element, with initElement(i) selecting element i before its title and
            // icon are read.
            if (nativeAd != null && nativeAd.getCount() > 0) {
                for (int i = 0; i < nativeAd.getCount(); i++) {
                    nativeAd.initElement(i);
                    AppInfo inSideApp = new AppInfo(activity);
                    inSideApp.setAppName(nativeAd.getAd_title());
                    inSideApp.setIconPath(nativeAd.getAd_iconUrl());
                    inSideApp.advIconIndex = i;
                    inSideApp.setAdt("1");
                    offLineDataCc.add(inSideApp);
                }
            }

            // A reported count of zero still yields one entry built from element 0, so the grid
            // never gets an empty batch from a loaded ad.
            if (nativeAd != null && nativeAd.getCount() == 0) {
                nativeAd.initElement(0);
                AppInfo inSideApp = new AppInfo(activity);
                inSideApp.setAppName(nativeAd.getAd_title());
                inSideApp.setIconPath(nativeAd.getAd_iconUrl());
                inSideApp.advIconIndex = 0;
                inSideApp.setAdt("1");
                offLineDataCc.add(inSideApp);
            }
            // Counts loads across all IconCallBack instances of this fragment: the first replaces
            // the grid data, the second may append, and the third and later only refresh the
            // adapter.
            adLoadCount++;
            if (allApps != null) {
                if (adLoadCount == 1) {
                    // The first load clears both lists, so entries and their ad objects start in
                    // step.
                    allApps.clear();
                    nativeAds.clear();
                    allApps.addAll(offLineDataCc);
                    adapter.setOffLineDataCc(allApps);
                    if (nativeAd != null) {
                        nativeAds.add(nativeAd);
                        adapter.setNativeListAdCcList(nativeAds);
                    }
                } else if (adLoadCount == 2) {
                    // The second load is only appended when it differs from the first one
                    if (allApps != null && allApps.size() > 0 && offLineDataCc.size() > 0) {
                        // Equal first app names mark the second load as a repeat of the first,
                        // which is dropped.
                        if (!allApps.get(0).getAppName().equals(offLineDataCc.get(0).getAppName())) {
                            allApps.addAll(offLineDataCc);
                            adapter.setOffLineDataCc(allApps);
                            if (nativeAd != null) {
                                nativeAds.add(nativeAd);
                                adapter.setNativeListAdCcList(nativeAds);
                            }
                        }
                    }
                }
            }
            // The layout is shown only once there are both entries and at least one ad object
            // behind them.
            if (allApps.size() > 0 && nativeAds.size() > 0) {
                if (emptyLayout != null && emptyLayout.getVisibility() != View.VISIBLE) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
            adapter.notifyDataSetChanged();
            // Runs after the adapter refresh, so the grid is updated even if the delete fails.
            if (nativeAd != null && !TextUtils.isEmpty(nativeAd.apkName)) {
                deleteApkFiles(nativeAd.apkName);
            }
        }

        @Override
        public void onError(String s, int i) {
            Log.e("MainFragment", "nativeListAdList2 request failure " + "  " + "errorMessage:" + s + " errorCode:" + i);
        }

        @Override
        public void onRequestInstall() {

        }

        @Override
        public void onProgress(int i, int progress, NativeListAvd nativeAvd) {
            if (adapter == null) {
                Log.e("MainFragment", "appAdapter==null in onAdclick");
                return;
            }
            // Progress events go to the adapter with the grid so it can update the matching cell.
            progressing = false;
            adapter.onProgress(nativeAvd, progress, gridView2, i);

        }

        @Override
        public void onInstallComplete() {

        }

        @Override
        public void onAdclick(Avds_TongjiData tongjiData, NativeListAvd nativeAvd, int i) {
            if (adapter == null) {
                Log.e("MainFragment", "appAdapter==null in onAdclick");
                return;
            }
            adapter.onClikenativeListAdCcItem(nativeAvd, i, gridView2);
        }

        @Override
        public void onDownloadSuccess(String path) {
            loading = false;
            if (nativeAd != null && !TextUtils.isEmpty(nativeAd.apkName)) {
                // Entries are removed only when the downloaded apk is actually installed.
                if (adapter != null && AppInstallUtil.isApkInstalled(nativeAd.apkName, context)) {
                    List<AppInfo> data = adapter.getOffLineData();
                    if (data != null && data.size() > 0) {
                        // The iterator removes entries while walking the live adapter list, which
                        // a for-each loop could not do.
                        Iterator<AppInfo> iterator = data.iterator();
                        while (iterator.hasNext()) {
                            AppInfo item = iterator.next();
                            // The apk name without its ".apk" suffix is the package name
                            String appPkg = nativeAd.apkName.substring(0, nativeAd.apkName.length() - 4);
                            if (TextUtils.equals(item.getAppPackageName(), appPkg)) {
                                iterator.remove();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Drives one banner slot: on failure it walks a list of fallback ad sources, and it reports
     * events to StatisticsManager under type 164.
     */
    public class BannerCallBack extends AvdCallBackImp {
        BannerItem element;
        private boolean loading = false;
        public ArrayList<Integer> adSources = new ArrayList<>();
        private int originalAdSource;

        public BannerCallBack(BannerItem carouselement) {
            this.element = carouselement;
            // Fallback ad sources to try one after another when loading fails
            adSources.clear();
            originalAdSource = carouselement.getAd_source();
            // Without an AdManager the fallback list stays empty, so a failure ends loading for
            // this slot.
            if (adController != null) {
                ArrayList<Integer> platforms = adController.getBackupPlatforms(context, carouselement.position);
                if (null != platforms && platforms.size() > 0) {
                    adSources.addAll(platforms);
                } else {
                    adSources.addAll(FactoryData.getOrderAdsFactory(false, context));
                    // The Integer object makes this remove(Object), dropping the source value; an
                    // int argument would remove by index instead.
                    adSources.remove(new Integer(originalAdSource));
                }
            }
        }

        @Override
        public void onAdLoaded(ViewGroup view, Avds_TongjiData tongjiData) {
            loadBanner(view, tongjiData, null, null);
        }

        /**
         * Shared by the plain onAdLoaded path (uuid null) and the onHandle event 102 path (uuid
         * set); only the plain path sends the shown event itself.
         */
        public void loadBanner(ViewGroup view, Avds_TongjiData tongjiData, String uuid, NativeAvd nativeAvd) {
            Log.v("MainFragment", "onAdLoadedReal banner in BannerCallBack");
            if (element == null) {
                Log.e("MainFragment", "onAdLoadedRealcarouselement of BannerCallBack is null");
                return;
            }
            Log.v("MainFragment", "onAdLoadedReal carouselement.i:" + element.position);
            Log.v("MainFragment", "onAdLoadedReal carouselement.ad_source:" + element.getAd_source() + ", " + nativeAvd);
            element.isLoading = false;
            String adChoiceUrl = resources.getString(R.string.ic_ad_baidu);
            // A native ad passed in replaces the element's one; a null argument keeps the ad the
            // element already holds.
            if (nativeAvd != null) {
                element.nativeAvd = nativeAvd;
            }
            if (element.nativeAvd != null) {
                Log.d("MainFragment", "onAdLoadedReal: " + element.nativeAvd.getAd_title() + ", " + element.nativeAvd.getAd_body());
            }
            // Text slots: 0 is the ad title, 1 is the ad-choice label, 2 is the ad body.
            element.texts.append(0, element.nativeAvd != null ? element.nativeAvd.getAd_title() : 34);
            element.texts.append(1, adChoiceUrl);
            element.texts.append(2, element.nativeAvd != null ? element.nativeAvd.getAd_body() : "");
            element.adView = view;
            element.bannerId = tongjiData.bannerId;
            if (view == null) {
                Log.v("MainFragment", "view is null");
            } else {
                Button adChoiceImageView = (Button) element.adView.findViewById(R.id.ad_but);
                ImageView iv_close = (ImageView) element.adView.findViewById(R.id.close_ad);
                if (DualaidApkInfoUser.getApkSubCh(context) == 52) {
                    iv_close.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                    adChoiceImageView.setLayoutParams(layoutParams);
                    int px = DisplayUtil.dip2px(context, 2.0F);
                    adChoiceImageView.setPadding(px, px, px, px);
                    adChoiceImageView.setTextSize(10);
                    adChoiceImageView.setText(R.string.ad);
                    iv_close.setOnClickListener(AdManager.getInstance().createCloseListener(context));
                } else if (adChoiceImageView != null) {
                    adChoiceImageView.setOnClickListener(AdManager.getInstance().createCloseListener(context));
                }
                element.nativeAvd.registerForViewInteraction(element.adView, null);
                if (adController.bannerPager != null) {
                    if (adController.bannerPager.getMeasuredHeight() < view.getMeasuredHeight()) {
                        Log.v("MainFragment", "cb of height :" + (adController.bannerPager.getMeasuredHeight()) + "  < view of height:" + (view.getMeasuredHeight()));
                    }
                    adController.bannerPager.addBanner(element);
                    adController.showBannerOnePage(context, element);
                    Log.v("MainFragment", "carouselement:" + (element.nativeAvd.getAd_title()));
                }
                int adPlat = tongjiData.supplier;
                // On the onHandle path uuid is never empty (String.valueOf gives "null" for a
                // missing id), so the shown event is sent here only for the plain callback path.
                if (TextUtils.isEmpty(uuid)) {
                    StatisticsManager.getInstance().builder()
                            .setType(164)
                            .setId(adPlat)
                            .setPosition(element.order)
                            .markShown().send(context);
                }
            }
        }

        @Override
        public void onAdclick(Avds_TongjiData tongjiData) {
            reportAdClickReal(tongjiData, null);
        }

        /**
         * Each failure consumes the head of the fallback list, so every source is tried at most
         * once and an empty list ends the retries.
         */
        public void handleError(String errorMessage, int errorcode, String uuid) {
            Log.v("MainFragment", "onErrorReal BannerCallBack " + element.position + "\torigin_ad_source:" + originalAdSource + "\t current_ad_source:" + element.getAd_source());
            Log.v("MainFragment", "errorMessage:" + errorMessage + " errorcode:" + errorcode);
            // Try the next fallback ad source
            if (!adSources.isEmpty()) {
                Integer source = adSources.get(0);
                element.adsFactory = InitFactory.initAdFactory(context, source);
                adSources.remove(0);
                if (element.adsFactory != null) {
                    element.adsFactory.setAd_source(source);
                    element.adsFactory.setAd_flag_upload(element.getAd_flag_upload());
                    element.adsFactory.setAd_bid(element.getAd_bid());
                    element.cloneBaseData(element.adsFactory);
                    // order counts attempts and is sent as the position in the statistics, so
                    // later fallbacks report a higher order.
                    element.order++;
                    // The retry is posted to mHandler instead of running inside the failing
                    // callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AdManager.getInstance().loadBannerAd(context, element, BannerCallBack.this);
                        }
                    });
                } else {
                    element.setAd_source(source);
                    // Falls back to onError, which calls handleError again and moves on to the
                    // next source.
                    onError("adsfactory is null", -3);
                }
            }
        }

        @Override
        public void onDownloadSuccess(String path) {
            loading = false;
        }

        @Override
        public void onHandle(int eventCode, Map<String, Object> extras) {
            super.onHandle(eventCode, extras);
            if (extras == null) {
                return;
            }
            String uuid = String.valueOf(extras.get("ad_id"));
            Avds_TongjiData tongjiData = (Avds_TongjiData) extras.get("tongji_data");
            // The builder is a shared instance, so it is reset before each event fills it.
            ParamsBuilder params = ParamsBuilder.getInstance().reset();
            params.put("apkVer", AppUtil.getApkVersion(context))
                    .put("order", element.order)
                    .put("page", element.position)
                    .put("adId", uuid)
                    .put("netType", NetworkUtil.isWifiConnected(context) ? 1 : 0);
            int adPlat = -1;
            if (tongjiData != null) {
                adPlat = tongjiData.supplier;
            }
            switch (eventCode) {
                case 100:
                    StatisticsManager.getInstance().builder().setType(164).setId(adPlat).setEvent(100).setExtra(params.build()).send(context);
                    break;

                case 101:
                    StatisticsManager.getInstance().builder().setType(164).setId(adPlat).setEvent(101).setExtra(params.build()).send(context);
                    break;

                case 102:
                    ViewGroup view = (ViewGroup) extras.get("ad_view");
                    NativeAvd nativeAvd = null;
                    Object nativeTemp = extras.get("ad_native");
                    if (null != nativeTemp) {
                        nativeAvd = (NativeAvd) nativeTemp;
                    }
                    element.adPlat = adPlat;

                    Object withObj = extras.get("width");
                    Object heightObj = extras.get("height");
                    Log.d("MainFragment", "onHandle: withObj = " + withObj + ", " + heightObj + ", " + String.valueOf(adController));
                    int width = 0;
                    int height = 0;
                    // Values are parsed through their string form, so any Number or numeric String
                    // is accepted; a non-numeric value throws NumberFormatException, which this
                    // case does not catch.
                    if (withObj != null) {
                        String withStr = String.valueOf(withObj);
                        Log.d("MainFragment", "onHandle: withStr = " + withStr);
                        width = Integer.valueOf(withStr);
                    }
                    if (heightObj != null) {
                        String heightStr = String.valueOf(heightObj);
                        Log.d("MainFragment", "onHandle: heightStr = " + heightStr);
                        height = Integer.valueOf(heightStr);
                    }
                    Log.d("MainFragment", "onHandle: width = " + width + ", " + height + ", adPlat = " + adPlat);
                    if (adController != null) {
                        // Any positive width or height calls showBanner(false); when both are zero
                        // or missing, showBanner(true) is called.
                        if (width > 0 || height > 0) {
                            ResourceUtil.dip2px(context, height);
                            adController.showBanner(false);
                        } else {
                            adController.showBanner(true);
                        }
                    }

                    loadBanner(view, tongjiData, uuid, nativeAvd);
                    break;

                case 103:
                    reportAdClickReal(tongjiData, uuid);
                    StatisticsManager.getInstance().builder().setType(164).setId(adPlat).setEvent(103).setExtra(params.build()).send(context);
                    // Supplier 1012 also gets a separate shown event under id 64000.
                    if (adPlat == 1012) {
                        StatisticsManager.getInstance().builder().setId(64000).setPosition(14).markShown().send(context);
                    }
                    break;

                case 104:
                    Object adTypeTemp = extras.get("ad_type;");
                    int adType = 0;
                    if (adTypeTemp != null) {
                        adType = (int) adTypeTemp;
                    }
                    String suuid = params.put("adType", adType).build();
                    StatisticsManager.getInstance().builder().setType(164).setId(adPlat).setEvent(104).setExtra(suuid).send(context);
                    break;

                case 105:
                    String errorMsg = String.valueOf(extras.get("ERROR_MSG"));
                    // Stays -1 when the code is missing (parsed as "null") or not numeric.
                    int errorCode = -1;
                    String errCodeStr = String.valueOf(extras.get("ERROR_CODE"));
                    try {
                        errorCode = Integer.valueOf(errCodeStr);
                    } catch (Exception e) {
                        Log.e("MainFragment", "has exception = " + e.getMessage());
                    }
                    Log.d("MainFragment", "onHandle: error = " + errorMsg + ", " + errorCode);
                    // The fallback retry starts before the error event is reported.
                    handleError(errorMsg, errorCode, uuid);
                    StatisticsManager.getInstance().builder().setType(164).setId(adPlat).setEvent(105).setExtra(params.build()).send(context);
                    break;

                case 106:
                    StatisticsManager.getInstance().builder().setType(164).setId(adPlat).setEvent(106).setExtra(params.build()).send(context);
                    break;

                case 107:
                    StatisticsManager.getInstance().builder().setType(164).setId(adPlat).setEvent(107).setExtra(params.build()).send(context);
                    break;

                case 109:
                    StatisticsManager.getInstance().builder().setType(164).setId(adPlat).setEvent(109).setExtra(params.build()).send(context);
                    break;
            }
        }

        @Override
        public void onAdType(Avds_TongjiData tongjiData, int adType) {
            super.onAdType(tongjiData, adType);
            reportAdTypeReal(tongjiData, adType, null);
        }

        /**
         * tongjiData must be non-null when uuid is empty, since its supplier is read.
         */
        public void reportAdClickReal(Avds_TongjiData tongjiData, String uuid) {
            Log.v("MainFragment", "onAdclickReal BannerCallBack " + element.position);
            if (TextUtils.isEmpty(uuid)) {
                StatisticsManager.getInstance().builder()
                        .setType(164)
                        .setId(tongjiData.supplier)
                        .setPosition(element.order)
                        .markClicked().send(context);
            }
        }

        public void reportAdTypeReal(Avds_TongjiData avds_tongjiData, int adType, String uuid) {
            Log.d("MainFragment", "onAdTypeReal: " + avds_tongjiData + "," + adType + ", " + uuid);
            // Only ad types 1 and 2 are reported; other types and null data send nothing.
            if (null == avds_tongjiData) return;
            if (TextUtils.isEmpty(uuid)) {
                if (adType == 2) {
                    StatisticsManager.getInstance().builder()
                            .setType(164)
                            .setId(avds_tongjiData.supplier)
                            .markAdTypeTwo().send(context);
                } else if (adType == 1) {
                    StatisticsManager.getInstance().builder()
                            .setType(164)
                            .setId(avds_tongjiData.supplier)
                            .markAdTypeOne().send(context);
                }
            }
        }

        @Override
        public void onError(String s, int i) {
            handleError(s, i, null);
        }

        @Override
        public void onRequestInstall() {

        }

        @Override
        public void onInstallComplete() {

        }

        @Override
        public void onProgress(int i, int progress, NativeListAvd nativeAvd) {

        }
    }


    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // Only the action built from this app's package name is handled; other broadcasts are
            // ignored.
            if (action == null || !action.equals(context.getPackageName() + ".homekey.pressed")) {
                return;
            }
            // Toggles on each matching broadcast, so the icons are refreshed only on every other
            // one.
            if (homeKeyPressed) {
                homeKeyPressed = false;
                return;
            }
            homeKeyPressed = true;
            refreshActivityIcons();
        }
    }

    private class ItemCallback implements OnAppSelectedListener {
        @Override
        public void onAppSelected(AppInfo appItem) {
            // Passes the app together with its uid.
            sendAppStatusMessage(appItem, appItem.getUid());
        }
    }

    class MessageRunnable implements Runnable {
        @Override
        public void run() {
            // Sends message 1 to mHandler, which handles it.
            mHandler.sendEmptyMessage(1);
        }
    }
}
