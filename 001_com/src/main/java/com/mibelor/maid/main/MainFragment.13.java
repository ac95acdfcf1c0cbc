/*
 * Drives the main screen's banner ads and icon-list ads, and counts and reports their displays,
 * clicks and failures. A BannerCallBack is bound to one AdItem. Ad events arrive as onHandle keys.
 * Key 102 shows the banner through showBannerAd, 103 records a click and 105 moves to the next ad
 * source in the fallback queue. All callbacks share the fragment's context, resources, rootView,
 * adCarouselManager and the static statistics store, which keeps counters per source, page and
 * order. A home-key broadcast receiver flips a flag and refreshes the icons on every other press.
 */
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
import android.widget.Button;
import androidx.fragment.app.Fragment;
import com.mibelor.maid.main.helper.ResourceHelper;
import com.mibelor.maid.main.util.DeviceIdUtil;
import com.mibelor.maid.main.util.DeviceVersionUtil;
import com.mibelor.maid.pay.AdItem;
import com.mibelor.maid.pay.AdManager;
import com.mibelor.maid.pay.AppActionCallback;
import com.mibelor.maid.pay.CpuIconListAd;
import com.mibelor.maid.pay.PayActivity;
import com.mibelor.maid.pay.PayUtil;
import com.galtenor.kxqp.account.vip.VipStatusListener;
import com.galtenor.kxqp.app.res.Ids;
import com.galtenor.kxqp.app.res.Strings;
import com.galtenor.kxqp.avds.AvdCallBackImp;
import com.galtenor.kxqp.avds.AvdListCallBack;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.FactoryData;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.avds.NativeAvd;
import com.galtenor.kxqp.avds.NativeListAvd;
import com.galtenor.kxqp.ui.vipdialog.VipRightsDialogUtil;
import java.util.ArrayList;
import java.util.Map;

/**
 * Receives view clicks, lifecycle callbacks and activity callbacks, and owns the ad callback inner
 * classes below, which read its fields directly.
 */
public class MainFragment extends Fragment
        implements
        View.OnClickListener,
        LifecycleListener,
        ActivityListener {

    private Context context;

    /**
     * Used to look up the banner's source-label string by name when a banner is shown.
     */
    private Resources resources;
    /**
     * Holds the close-ad button, which is looked up here and not inside the banner container.
     */
    private View rootView;
    /**
     * Its carousel receives each loaded banner, and showBanner toggles how the banner area is laid
     * out.
     */
    private AdManager adCarouselManager;
    public android.view.View contentView;
    /**
     * Static, so every instance of the fragment adds to the same per-source display, click and
     * icon-list counters.
     */
    private static SettingsStore statistics;
    int currentIndex = -1;

    /**
     * Sends message code 1 to the handler when it runs; the handler decides what that message
     * does.
     */
    class DelayedMessage implements Runnable {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    }

    public interface Marker {
    }

    /**
     * app item callback
     */
    private class AppItemCallback implements AppActionCallback {
        /**
         * Passes the item and its own uid to launchApp, so the app is launched under that item's
         * uid.
         */
        @Override
        public void onAppChanged(AppInfo item) {
            launchApp(item, item.getUid());
        }
    }

    /**
     * 广告回调
     */
    public class BannerCallBack extends AvdCallBackImp {
        /**
         * Ad source ids to try in order after the current one fails; handleAdError removes them
         * from the head one at a time.
         */
        public ArrayList<Integer> fallbackSources = new ArrayList<>();
        /**
         * The source the item had when the callback was built; it is only logged.
         */
        private int originSource;

        /**
         * A pair saved for the page takes priority. Otherwise the factory's global order is used,
         * with the origin source removed. For example, an order of [3, 5, 7] with origin 5 gives
         * the queue [3, 7].
         */
        public BannerCallBack(AdItem adItem) {
            this.carousel = adItem;
            fallbackSources.clear();
            this.originSource = adItem.getAd_source();
            ArrayList<Integer> list = loadSavedSources(adItem.page);
            if (list != null && list.size() > 0)
                this.fallbackSources.addAll(list);
            else {
                this.fallbackSources.addAll(FactoryData.getOrderAdsFactory(false, context));
                // Passing an Integer object picks remove(Object), which removes the element equal
                // to the origin. The int overload would remove by position instead.
                this.fallbackSources.remove(new Integer(this.originSource));
            }
        }

        /**
         * Reads two source ids from the "adSwitcher" preferences, using the page key plus the
         * suffixes "con2" and "con3". If either is missing, -1 is returned for it and the list
         * comes back empty, so the result always has zero or two entries. The saved pair is not
         * filtered against the origin source.
         */
        private ArrayList<Integer> loadSavedSources(int page) {
            ArrayList<Integer> sources = new ArrayList<>();
            SharedPreferences sp = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
            String key = InitFactory.getPref("bl", page);
            int x = sp.getInt(key + "con2", -1);
            int y = sp.getInt(key + "con3", -1);
            if (x == -1 || y == -1) {
                return sources;
            }
            sources.add(x);
            sources.add(y);
            return sources;
        }

        /**
         * The ad item this callback drives. A fallback changes it in place: factory, source, base
         * data and order.
         */
        AdItem carousel;
        /**
         * One listener is shared by the ad button, the close button and the related button. Each
         * opens the VIP rights dialog with code 101. The primary action opens PayActivity. The
         * secondary action queries the VIP status again.
         */
        View.OnClickListener adClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null) {
                    VipRightsDialogUtil.showVipRightsDialog(context, 101, new VipRightsDialogUtil.OnVipRightsActionListener() {
                        @Override
                        public void onPrimaryAction() {
                            Intent intent = new Intent(context, PayActivity.class);
                            startIntentWithAnim(intent);
                        }

                        @Override
                        public void onSecondaryAction() {
                            VipController.getInstance().checkStatus(context, new VipStatusListener() {
                                @Override
                                public void onStatus(int status) {
                                    // The status is stored before branching, so a network failure
                                    // (status 3) is cached too.
                                    VipController.getInstance().setStatus(status);
                                    Log.d("MainFragment", "status = " + status);
                                    if (status == 3) {
                                        ToastUtil.show(context, Strings.network_error);
                                    } else {
                                        // The free-trial toast shows for every status other than
                                        // 3. A refresh with true follows only if the cached
                                        // free-pay check passes; otherwise a second toast appears.
                                        boolean freePay = PayUtil.checkFreePayWithCache(context, true);
                                        ToastUtil.showLong(context, Strings.vip_rights_free_trial);
                                        Logger.info("MainFragment", "freePay = " + freePay);
                                        if (freePay) {
                                            refreshInitial(true);
                                        } else {
                                            ToastUtil.show(context, Strings.free_trial_toast_2);
                                        }
                                    }
                                }
                            });
                        }
                    });

                }
            }
        };

        /**
         * Left empty because display happens through onHandle key 102, which calls showBannerAd.
         */
        @Override
        public void onAdLoaded(ViewGroup banner, Avds_TongjiData data) {
        }

        /**
         * Fills the item's title slots: 0 holds the title, 1 the source label and 2 the body. It
         * then stores the container and banner id, wires the buttons, registers the native ad for
         * interaction and hands the item to the carousel. Last, it raises the display counter.
         */
        public void showBannerAd(ViewGroup view, Avds_TongjiData data, String type, NativeAvd nativeAvd) {
            Log.v("MainFragment", "onAdLoadedReal banner in BannerCallBack");
            if (carousel == null) {
                Log.e("MainFragment", "onAdLoadedRealcarouselement of BannerCallBack is null");
                return;
            }
            Log.v("MainFragment", "onAdLoadedReal carouselement.i:" + carousel.page);
            Log.v("MainFragment", "onAdLoadedReal carouselement.ad_source:" + carousel.getAd_source() + ", " + nativeAvd);
            carousel.shown = false;
            int resId = resources.getIdentifier("ic_ad_baidu", "string", context.getPackageName());
            String ad_from = resources.getString(resId);
            if (nativeAvd != null) {
                carousel.nativeAd = nativeAvd;
            }
            if (carousel.nativeAd != null) {
                Log.d("MainFragment", "onAdLoadedReal: " + carousel.nativeAd.getAd_title() + ", " + carousel.nativeAd.getAd_body());
            }
            carousel.titles.append(0, carousel.nativeAd != null ? carousel.nativeAd.getAd_title() : Integer.valueOf(34));
            carousel.titles.append(1, ad_from);
            carousel.titles.append(2, carousel.nativeAd != null ? carousel.nativeAd.getAd_body() : "");
            carousel.container = view;
            // The container and banner id are saved before the null-view check. A null view still
            // records them but skips wiring and counting.
            if (data != null) carousel.bannerId = data.bannerId;
            if (view == null) {
                Log.v("MainFragment", "view is null");
                return;
            }
            //display ad_but
            Button btn = ((Button) carousel.container.findViewById(Ids.ad_but));
            if (btn != null) {
                btn.setOnClickListener(adClickListener);

                // The ad button shows only for supplier 36 and is hidden for every other supplier.
                if (data != null && data.supplier == 36) {
                    btn.setVisibility(View.VISIBLE);
                } else {
                    btn.setVisibility(View.GONE);
                }
            }

            Button btnClose = (Button) rootView.findViewById(Ids.close_ad_btn);
            if (btnClose != null) {
                btnClose.setOnClickListener(adClickListener);
            }

            Button relevantBtn = ((Button) carousel.container.findViewById(Ids.iv_ad_alimama));
            if (relevantBtn != null) {
                relevantBtn.setOnClickListener(adClickListener);
            }

            View[] view2 = null;
            if (carousel.nativeAd != null) carousel.nativeAd.registerForViewInteraction(carousel.container, view2);
            if (adCarouselManager.carousel != null) {
                // The height comparison is only logged; the item is handed to the carousel either
                // way.
                if (adCarouselManager.carousel.getMeasuredHeight() < view.getMeasuredHeight()) {
                    Log.v("MainFragment", "cb of height :" + adCarouselManager.carousel.getMeasuredHeight() + "  < view of height:" + view.getMeasuredHeight());
                }
                adCarouselManager.carousel.setBannerItem(carousel);
                adCarouselManager.onBannerShow(carousel);
                Log.v("MainFragment", "carouselement:" + (carousel.nativeAd != null ? carousel.nativeAd.getAd_title() : null));
            }

            int supplier = data != null ? data.supplier : -1;
            // String.valueOf turns a missing ad_id into "null". So when called from onHandle, this
            // event is skipped unless ad_id is an empty string; onHandle sends its own event
            // instead.
            if (TextUtils.isEmpty(type)) {
                EventTracker.getInstance().builder().eventId(164)
                        .supplier(supplier)
                        .position(carousel.order)
                        .withDefaults()
                        .send(context);
            }

            // Reads the display counter for this (source, page, order) triple and writes it back
            // one higher, for example 4 to 5. The source is read after any fallback, so the count
            // goes to the source that actually filled the banner.
            int statisData = statistics.getValueM(carousel.getAd_source(), carousel.page, carousel.order) + 1;
            statistics.setValueF(statisData, carousel.getAd_source(), carousel.page, carousel.order);
        }

        @Override
        public void onAdclick(Avds_TongjiData data) {
            // A null type makes reportBannerClick send its own click event as well as updating the
            // counter.
            reportBannerClick(data, null);
        }

        public void reportBannerClick(Avds_TongjiData data, String type) {
            Log.v("MainFragment", "onAdclickReal BannerCallBack " + carousel.page);
            if (TextUtils.isEmpty(type)) {
                EventTracker.getInstance().builder().eventId(164)
                        .supplier(data.supplier)
                        .position(carousel.order)
                        .withClickFlag()
                        .send(context);
            }

            // The click counter has the same keys as the display counter but its own getter and
            // setter, so displays and clicks are counted separately.
            int value = statistics.getValueI(carousel.getAd_source(), carousel.page, carousel.order) + 1;
            statistics.setValueE(value, carousel.getAd_source(), carousel.page, carousel.order);
        }

        @Override
        public void onError(String str, int ad_source) {
            handleAdError(str, ad_source, null);
        }

        /**
         * Takes the next source from the queue. If a factory exists for it, the item's flags, bid
         * and base data are copied onto that factory, order goes up by one and the request is
         * posted again. If no factory exists, the source is recorded and onError is called again
         * with the next id; this repeats until the queue is empty. An empty queue leaves the
         * banner unfilled.
         */
        public void handleAdError(String str, int ad_source, String type) {
            Log.v("MainFragment", "onErrorReal BannerCallBack " + carousel.page + "\torigin_ad_source:" + this.originSource + "\t current_ad_source:" + carousel.getAd_source());
            Log.v("MainFragment", "errorMessage:" + str + " errorcode:" + ad_source);
            if (!this.fallbackSources.isEmpty()) {
                Integer ad_source2 = this.fallbackSources.get(0);
                carousel.factory = InitFactory.getFactoryByType(context, ad_source2);
                // The source is removed before its factory is checked. A source without a factory
                // is therefore never tried again by this callback.
                this.fallbackSources.remove(0);
                if (carousel.factory != null) {
                    carousel.factory.setAd_source(ad_source2);
                    carousel.factory.setAd_flag_upload(carousel.getAd_flag_upload());
                    carousel.factory.setAd_bid(carousel.getAd_bid());
                    carousel.cloneBaseData(carousel.factory);
                    carousel.order++;
                    // Posting the request lets the retry run after the current error callback has
                    // returned, instead of re-entering the ad SDK from inside it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AdManager.showBannerAd(context, carousel, BannerCallBack.this);
                        }
                    });
                    return;
                }
                carousel.setAd_source(ad_source2);
                // For example, with the queue [3, 7] and no factory for 3, the source becomes 3
                // and this call moves on to 7; order is not increased for 3.
                onError("adsfactory is null", -3);
            }
        }

        private boolean mFirst = false;

        @Override
        public void onDownloadSuccess(String pkg) {
            // Clears the flag that the first progress callback sets, so the next download starts
            // as a first download again.
            mFirst = false;
        }

        @Override
        public void onProgress(int progress, int max, NativeListAvd avd) {
            if (!mFirst) {
                mFirst = true;
            }
        }

        @Override
        public void onInstallComplete() {
        }

        @Override
        public void onRequestInstall() {
        }

        /**
         * Routes ad-SDK events by key. The shared params (apkVer, order, page, adId, netType,
         * where netType is 1 on Wi-Fi and 0 otherwise) are filled in before the switch. Order is
         * therefore the value before any fallback that key 105 starts. Supplier is -1 when no
         * tongji_data is present.
         */
        @Override
        public void onHandle(int key, Map<String, Object> dataMap) {
            super.onHandle(key, dataMap);
            if (dataMap != null) {
                String type = String.valueOf(dataMap.get("ad_id"));
                EventParamsBuilder paramsBuilder;
                Avds_TongjiData adTongjiData = (Avds_TongjiData) dataMap.get("tongji_data");
                paramsBuilder = EventParamsBuilder.create().reset();
                paramsBuilder.put("apkVer", Integer.valueOf(DeviceVersionUtil.getVersionCode(context)))
                        .put("order", Integer.valueOf(carousel.order))
                        .put("page", Integer.valueOf(carousel.page))
                        .put("adId", type)
                        .put("netType", Integer.valueOf(DeviceIdUtil.isWifiConnected(context) ? 1 : 0));
                String params;
                int supplier = adTongjiData != null ? adTongjiData.supplier : -1;
                // Keys 100, 101, 106, 107 and 109 only send event 164 with the key as the action.
                // An unknown key sends nothing.
                switch (key) {
                    case 100:
                        params = paramsBuilder.build();
                        EventTracker.getInstance().builder().eventId(164)
                                .supplier(supplier)
                                .action(100)
                                .withParams(params)
                                .send(context);
                        break;
                    case 101:
                        params = paramsBuilder.build();
                        EventTracker.getInstance().builder().eventId(164)
                                .supplier(supplier)
                                .action(101)
                                .withParams(params)
                                .send(context);
                        break;
                    // Display path. Width and height come in as objects and are parsed through
                    // their string form; a missing one counts as 0. If either is positive, the
                    // height is saved and showBanner(false) is used. For example, width 0 and
                    // height 150 saves 150. If both are 0, showBanner(true) is used.
                    case 102: {
                        ViewGroup gsView = (ViewGroup) dataMap.get("ad_view");
                        Object tempObj = dataMap.get("ad_native");
                        NativeAvd ad_native = null;
                        if (tempObj != null) {
                            ad_native = (NativeAvd) tempObj;
                        }
                        carousel.supplier = supplier;

                        int width = 0;
                        tempObj = dataMap.get("width");
                        Object heightObj = dataMap.get("height");
                        Log.d("MainFragment", "onHandle: withObj = " + tempObj + ", " + heightObj + ", " + adCarouselManager);
                        if (tempObj != null) {
                            String withStr = String.valueOf(tempObj);
                            Log.d("MainFragment", "onHandle: withStr = " + withStr);
                            width = Integer.valueOf(withStr);
                        }

                        int height = 0;
                        if (heightObj != null) {
                            String heightStr = String.valueOf(heightObj);
                            Log.d("MainFragment", "onHandle: heightStr = " + heightStr);
                            height = Integer.valueOf(heightStr);
                        }

                        Log.d("MainFragment", "onHandle: width = " + width + ", " + height + ", adPlat = " + supplier);
                        if (adCarouselManager != null) {
                            if (width > 0 || height > 0) {
                                ResourceHelper.saveBannerHeight(context, height);
                                adCarouselManager.showBanner(false);
                            } else {
                                adCarouselManager.showBanner(true);
                            }
                        }
                        showBannerAd(gsView, adTongjiData, type, ad_native);
                    }
                    break;
                    // The local click counter is updated with a non-empty type, so only the event
                    // below is sent, not a second click event.
                    case 103:
                        reportBannerClick(adTongjiData, type);
                        params = paramsBuilder.build();
                        EventTracker.getInstance().builder().eventId(164)
                                .supplier(supplier)
                                .action(103)
                                .withParams(params)
                                .send(context);

                        // Supplier 1012 clicks also send a separate event with supplier 64000 and
                        // position 14.
                        if (supplier == 1012) {
                            EventTracker.getInstance().builder().supplier(64000)
                                    .position(14)
                                    .withDefaults()
                                    .send(context);
                        }
                        break;
                    case 104: {
                        Object tempObj = dataMap.get("ad_type");
                        // The adType param defaults to 0 when the map has no value under that key.
                        int adType = tempObj != null ? ((Integer) tempObj).intValue() : 0;
                        params = paramsBuilder.put("adType", Integer.valueOf(adType)).build();
                        EventTracker.getInstance().builder().eventId(164)
                                .supplier(supplier)
                                .action(104)
                                .withParams(params)
                                .send(context);
                    }
                    break;
                    // An error code that is not an integer is parsed as -1. The fallback runs
                    // before the event is built, but the order in the params is still the failed
                    // attempt's order.
                    case 105: {
                        String str = String.valueOf(dataMap.get("ERROR_MSG"));
                        String codeStr = String.valueOf(dataMap.get("ERROR_CODE"));
                        int error_code;
                        try {
                            error_code = Integer.valueOf(codeStr);
                        } catch (Exception e) {
                            Log.e("MainFragment", "has exception = " + e.getMessage());
                            error_code = -1;
                        }
                        Log.d("MainFragment", "onHandle: error = " + str + ", " + error_code);
                        handleAdError(str, error_code, type);

                        params = paramsBuilder.build();
                        EventTracker.getInstance().builder().eventId(164)
                                .supplier(supplier)
                                .action(105)
                                .withParams(params)
                                .send(context);
                    }
                    break;
                    case 106:
                        params = paramsBuilder.build();
                        EventTracker.getInstance().builder().eventId(164)
                                .supplier(supplier)
                                .action(106)
                                .withParams(params)
                                .send(context);
                        break;
                    case 107:
                        params = paramsBuilder.build();
                        EventTracker.getInstance().builder().eventId(164)
                                .supplier(supplier)
                                .action(107)
                                .withParams(params)
                                .send(context);
                        break;
                    case 109:
                        params = paramsBuilder.build();
                        EventTracker.getInstance().builder().eventId(164)
                                .supplier(supplier)
                                .action(109)
                                .withParams(params)
                                .send(context);
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * A null type makes reportAdType send the event.
         */
        @Override
        public void onAdType(Avds_TongjiData adTongjiData, int adType) {
            super.onAdType(adTongjiData, adType);
            reportAdType(adTongjiData, adType, null);
        }

        /**
         * Sends an event only when tongji data is present, type is empty, and adType is 1 or 2;
         * each of those two values has its own event variant. Every other case only logs.
         */
        public void reportAdType(Avds_TongjiData adTongjiData, int adType, String type) {
            Log.d("MainFragment", "onAdTypeReal: " + adTongjiData + "," + adType + ", " + type);
            if (adTongjiData == null) {
                return;
            }
            if (TextUtils.isEmpty(type)) {
                if (adType == 2) {
                    EventTracker.getInstance().builder().eventId(164)
                            .supplier(adTongjiData.supplier)
                            .withTypeTwo()
                            .send(context);
                } else if (adType == 1) {
                    EventTracker.getInstance().builder().eventId(164)
                            .supplier(adTongjiData.supplier)
                            .withTypeOne()
                            .send(context);
                }
            }
        }
    }

    /**
     * Created once per fragment instance and shared by every splash request that uses it.
     */
    public SplashAdCallback splashCallback = new SplashAdCallback();

    /**
     * short cpu icon ad
     */
    public class CpuIconListAdCallBack extends AvdListCallBack {
        public CpuIconListAd adItem;

        @Override
        public void onAdLoaded(ViewGroup adView, Avds_TongjiData adTongjiData) {
        }

        /**
         * Passes the clicked list ad and its position to the adapter, together with the fragment's
         * grid view. The null check on statistics returns early before the store is touched.
         */
        @Override
        public void onAdclick(Avds_TongjiData adTongjiData, NativeListAvd nativeListAvd, int position) {
            if (appAdapter == null) {
                Log.e("CpuIconListAd", "appAdapter==null in onAdclick");
                return;
            }
            appAdapter.onClikenativeListAdCcItem(nativeListAvd, position, gridView);
            if (statistics != null)
                statistics.setValueL(statistics.getCountAB() + 1);
        }

        /**
         * Only logs; unlike banners, icon-list ads have no fallback to another source.
         */
        @Override
        public void onError(String errorMessage, int errorCode) {
            Log.e("CpuIconListAd", "CpuIconListAvd request failure   errorMessage:" + errorMessage + " errorCode:" + errorCode);
        }
    }

    /**
     * Accepts only the action made from this app's package name plus ".homekey.pressed". Each
     * broadcast flips homeKeyPressed. Icons are refreshed only when the flag goes from false to
     * true, so the first press refreshes, the second only clears the flag, and the third refreshes
     * again.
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
}
