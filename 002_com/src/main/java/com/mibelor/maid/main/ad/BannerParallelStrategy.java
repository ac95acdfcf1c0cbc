/*
 * Runs the banner slot of a parallel ad strategy on top of AdParallelStrategy. applyAvd stores the
 * ParallelAdBean in the NativeAvd's info map, then starts a native load whose events go to a
 * BannerCallBack bound to the current adPosition. The callback forwards four event codes to the
 * parallel callback and turns most events into EventTracker statistics. When an ad view arrives,
 * it fills a per-page BannerItem in carouselElements. Depending on AdFlowUtil it then shows that
 * item in bannerLayout or binds it to AdManager's banner pager. renderBestAd and showAd act on the
 * inherited bestParallelAd, and handleParallelAdStatistic reports request timeouts.
 */
package com.mibelor.maid.main.ad;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdParallelStrategy;
import com.android.app.content.avds.AvdCallBackImp;
import com.android.app.content.avds.AvdParallelCallBack;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.NativeAvd;
import com.android.app.content.avds.banner.view.ViewPollingLayout;
import com.mibelor.maid.ad.AdManager;
import com.mibelor.maid.ad.BannerItem;
import com.mibelor.maid.R;
import com.mibelor.maid.main.AdFlowUtil;
import com.mibelor.maid.main.DebugUtil;
import com.mibelor.maid.main.DimenUtil;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.NetworkUtil;
import com.mibelor.maid.main.ToastUtil;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;
import com.galtenor.kxqp.util.ClickUtil;
import com.galtenor.kxqp.util.JsonBuilder;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.info.ApkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BannerParallelStrategy extends AdParallelStrategy{
    /**
     * Target of the direct-show path: showBannerView replaces its children with one ad view, and
     * does nothing while this is null.
     */
    private ViewPollingLayout bannerLayout;

    /**
     * One BannerItem per page number, shared by every BannerCallBack of this strategy, so a later
     * load for the same page overwrites the fields of the existing item instead of adding a new
     * one.
     */
    SparseArray<BannerItem> carouselElements = new SparseArray<>();

    /**
     * The avd must be a NativeAvd; any other type fails the cast with a ClassCastException.
     */
    @Override
    protected void applyAvd(Context context, AvdParallelCallBack callBack, ViewGroup adContainer,
            Map avdViewBinderMap, Object avd, ParallelAdBean parallelAdBean) {
        applyBannerAvd(context, callBack, adContainer, avdViewBinderMap, (NativeAvd) avd, parallelAdBean);
    }

    @Override
    protected void destroyAd(Object avd) {
        destroyNativeAd((NativeAvd) avd);
    }

    @Override
    protected Object getValueFromInfoMap(Object avd) {
        // Returns the ParallelAdBean that applyBannerAvd stored under the same key before the load
        // started.
        return getAdInfo((NativeAvd) avd);
    }

    @Override
    public ParallelStrategyBean.ParallelBean getParallelBean(Context context) {
        return loadBannerBean(context);
    }

    /**
     * Returns null when no strategy config is available, so callers of getParallelBean must handle
     * null.
     */
    public static ParallelStrategyBean.ParallelBean loadBannerBean(Context context) {
        ParallelStrategyBean strategyBean =
                AdConfigUtil.getInstance().getParallelStrategyBean(context);
        if (strategyBean == null) {
            Log.e("BannerParallelStrategy", "init: error");
            return null;
        }
        return strategyBean.getBanner();
    }

    /**
     * Created once per native load; page is fixed at creation, so every event from this load is
     * attributed to that slot even if adPosition changes later.
     */
    public class BannerCallBack extends AvdCallBackImp {
        AdManager clickManager = AdManager.getInstance();
        Context context;
        AvdParallelCallBack callBack;
        ParallelAdBean adBean;
        int page;
        NativeAvd nativeAvd;

        public BannerCallBack(Context context, ParallelAdBean adBean, AvdParallelCallBack callBack, int page, NativeAvd avd){
            this.context = context;
            this.adBean = adBean;
            this.page = page;
            this.callBack = callBack;
            this.nativeAvd = avd;
        }

        /**
         * 应用轮播广告
         */
        public void applyCarouselAd(ViewGroup view, String adId, BannerItem carouselement) {
            // A null item stops here before anything is logged about it or bound.
            if (carouselement == null) {
                Log.e("BannerParallelStrategy", "carouselement of BannerCallBack is null");
                return;
            }
            Log.v("BannerParallelStrategy", "carouselement.i:" + carouselement.page);
            Log.v("BannerParallelStrategy",
                    "carouselement.ad_source:" + carouselement.getAd_source() + ", " + carouselement.nativeAvd);
            // Resets the item to not yet shown, because the same item is reused when a page loads
            // a new ad.
            carouselement.shown = false;
            String button_text = ResUtil.getString(context, R.string.ad_click_see);
            // Button text defaults to the "see" string and switches to the "download" string only
            // for app ads.
            if (carouselement.nativeAvd != null) {
                if (carouselement.nativeAvd != null && carouselement.nativeAvd.isApp) button_text = ResUtil.getString(context,
                        R.string.ad_click_download);
            }

            // adContents slots are 0 title, 1 button text, 2 body, 3 logo; SparseArray.append
            // falls back to put for keys not above the largest, so a reused item has these four
            // values replaced rather than duplicated.
            if (carouselement.nativeAvd != null) {
                carouselement.adContents.append(0, carouselement.nativeAvd.getAd_title());
                carouselement.adContents.append(1, button_text == null ? "" : button_text);
                carouselement.adContents.append(2, carouselement.nativeAvd != null ? carouselement.nativeAvd.getAd_body() : "");

                carouselement.adContents.append(3, carouselement.nativeAvd.getAdLogo());
            }

            // With a null view nothing is registered or bound, although the contents above are
            // already filled.
            if (view == null) {
                Log.v("BannerParallelStrategy", "view is null");
            } else {
                setupAdButton(carouselement.adView);
                // Click handling is registered on the item's own adView, which the 102 event took
                // from the "ad_view" entry of the same map that supplied view.
                carouselement.nativeAvd.registerForViewInteraction(carouselement.adView, null);
                // Binding and showing need AdManager's pager; a pager shorter than the ad view is
                // only logged, not resized.
                if (clickManager.bannerPager != null) {
                    if (clickManager.bannerPager.getMeasuredHeight() < view.getMeasuredHeight()) {
                        Log.v("BannerParallelStrategy", "cb of height :" +
                                clickManager.bannerPager.getMeasuredHeight() + "  < view of height:" +
                                view.getMeasuredHeight());
                    }

                    clickManager.bannerPager.bind(carouselement);

                    clickManager.showBannerOnePage(context, carouselement);
                    Log.v("BannerParallelStrategy", "carouselement:" + carouselement.nativeAvd.getAd_title());
                }
            }
        }

        /**
         * Both ad_but and close_ad must exist in the view, since their results are used without a
         * null check.
         */
        public void setupAdButton(View view) {
            Button but_ad = (Button) view.findViewById(R.id.ad_but);
            ImageView imageView = (ImageView) view.findViewById(R.id.close_ad);
            imageView.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Replaces the button's layout params with wrap-content aligned to the parent start,
            // dropping any rules from the inflated layout.
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            but_ad.setLayoutParams(params);
            final int p = DimenUtil.dpToPx(context, 2f);
            but_ad.setPadding(p, p, p, p);
            // setTextSize(float) takes scaled pixels, so the label is 10sp.
            but_ad.setTextSize(10f);
            but_ad.setText(R.string.ad);
            // The close icon uses a listener built by AdManager from this callback's context.
            imageView.setOnClickListener(AdManager.getInstance().createCloseListener(context));
        }

        /**
         * 广告点击连接上报
         */
        public void reportAdClick(Avds_TongjiData data, String adId) {
            // Sends a click event only when adId is empty or the literal "null", which
            // String.valueOf produces when the map had no "ad_id"; the source id is -1 when data
            // is null.
            Log.d("BannerParallelStrategy", "onAdclickReal " + page + ", " + data + ", " + adId);
            int realAdPlat = data != null ? data.supplier : -1;
            if (TextUtils.isEmpty(adId) || "null".equals(adId)) {
                EventTracker.getInstance()
                        .create()
                        .setTypeId(164)
                        .setSourceId(realAdPlat)
                        .setSubId(adBean.getRequestOrder())
                        .markClick()
                        .send(context);
            }
        }

        @Override
        public void onHandle(int type, final Map<String, Object> map) {
            // The base handler runs first, before any mapping or statistics.
            super.onHandle(type, map);
            Log.d("BannerParallelStrategy", "onHandle: " + type + ", " + map);
            // Maps SDK codes to parallel-callback codes: 105 to 1002, 100 to 1000, 101 to 1001,
            // 102 to 1004; every other code leaves typeMap 0 and is not forwarded. This runs even
            // when map is null.
            if (callBack != null) {
                int typeMap = 0;
                switch (type) {
                    case 105:
                        typeMap = 1002;
                        break;
                    case 100:
                        typeMap = 1000;
                        break;
                    case 101:
                        typeMap = 1001;
                        break;
                    case 102:
                        typeMap = 1004;
                        break;
                }
                if (typeMap != 0) {
                    callBack.onAdHandle(typeMap, map);
                }
            }

            // Statistics and display need the map; a null map ends the handling after the forward
            // above.
            if (map != null) {
                // A missing "ad_id" becomes the string "null" here, not null.
                String adId = String.valueOf(map.get("ad_id"));
                Avds_TongjiData data = (Avds_TongjiData) map.get("tongji_data");
                int realAdPlat = -1;
                // Base JSON fields that every reported event carries; some cases add more fields
                // before building.
                JsonBuilder builder = JsonBuilder.getInstance().newBuilder()
                        .put("apkVer", ApkInfo.getApkVersion(context))
                        .put("order", adBean.getRequestOrder())
                        .put("page", page)
                        .put("adId", adId)
                        .put("netType", NetworkUtil.isWifiConnected(context) ? 1 : 0);
                if (data != null) {
                    realAdPlat = data.supplier;
                }
                Log.d("BannerParallelStrategy", realAdPlat + ", " + type);
                // is_now from the bean chooses between sendNow and send for the event built here.
                boolean realTime = adBean.getIs_now();
                String info = "";
                EventTracker builderET = EventTracker.getInstance()
                        .create()
                        .setTypeId(164)
                        .setSourceId(realAdPlat);
                String dataJson = null;
                // Each handled code sets one tracker event and a log label: 100, 101, 103, 104,
                // 107 and 109 report the same event number, 105 reports 106, while 102 displays
                // the ad and returns, and any other code returns, both without sending.
                switch (type) {
                    case 100:
                        dataJson = builder.build().toString();
                        Log.d("BannerParallelStrategy", realAdPlat + ", " + type + ", onHandle: fetBannerAd: " +
                                dataJson);
                        builderET.setEvent(100).setData(dataJson);
                        info = "开始拉取";
                        break;
                    case 101:
                        dataJson = builder.build().toString();
                        Log.d("BannerParallelStrategy", realAdPlat + ", " + type + ", onHandle: dataJson = " +
                                dataJson);
                        builderET.setEvent(101).setData(dataJson);
                        info = "拉取广告成功";
                        break;
                    case 105:
                        // errorCode stays -1 when ERROR_CODE is missing or not numeric, for
                        // example "null" fails the parse; the value is only logged.
                        int errorCode = -1;
                        String error = String.valueOf(map.get("ERROR_MSG"));
                        String errorStr = String.valueOf(map.get("ERROR_CODE"));
                        try {
                            errorCode = Integer.parseInt(errorStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("BannerParallelStrategy", "has exception = " + e.getMessage());
                        }
                        Log.d("BannerParallelStrategy", "onHandle: error = " + error + ", " + errorCode);
                        // Error events add adError 1 to the base fields.
                        dataJson = builder
                                .put("adError", 1)
                                .build().toString();
                        Log.d("BannerParallelStrategy", realAdPlat + ", " + type + ", onHandle: dataJson = " +
                                dataJson);
                        builderET.setEvent(106).setData(dataJson);
                        info = "拉取广告错误";
                        break;
                    case 103:
                        // A click notifies ClickUtil and may send the separate click event in
                        // reportAdClick before the 103 event is prepared.
                        ClickUtil.onAdClick(context);
                        reportAdClick(data, adId);
                        dataJson = builder.build().toString();
                        Log.d("BannerParallelStrategy", realAdPlat + ", " + type + ", onHandle: dataJson = " +
                                dataJson);
                        builderET.setEvent(103).setData(dataJson);
                        // Supplier 1012 also gets an extra click event, sent at once or queued
                        // according to is_now.
                        if (realAdPlat == 1012) {
                            //埋点
                            EventTracker clickTracker = EventTracker
                                    .getInstance()
                                    .create()
                                    .setSourceId(64000)
                                    .setSubId(14)
                                    .markClickEvent();
                            if (realTime) {
                                clickTracker.sendNow(context);
                            } else {
                                clickTracker.send(context);
                            }
                        }
                        info = "广告点击";
                        break;
                    case 109:
                        dataJson = builder.build().toString();
                        Log.d("BannerParallelStrategy", realAdPlat + ", " + type + ", onHandle: dataJson = " +
                                dataJson);
                        builderET.setEvent(109).setData(dataJson);
                        info = "有广告数据可用";
                        break;
                    case 104:
                        // A present value must be an Integer, otherwise the cast below throws.
                        Object objAdType = map.get("ad_type");
                        // A missing "ad_type" is reported as adType 0.
                        dataJson = builder
                                .put("adType", objAdType != null ? (int) objAdType : 0)
                                .build().toString();
                        Log.d("BannerParallelStrategy", realAdPlat + ", " + type + ", onHandle: dataJson = " +
                                dataJson);
                        builderET.setEvent(104).setData(dataJson);
                        info = "广告类型";
                        break;
                    case 102:
                        // adView may be null; both display paths below handle that differently.
                        ViewGroup adView = (ViewGroup) map.get("ad_view");
                        // Reuses the page's item or creates and stores one, so a second ad for
                        // page 2 updates the same BannerItem.
                        BannerItem carouselElement = carouselElements.get(page);
                        Log.d("BannerParallelStrategy", "applyAvd: " + carouselElement + ", " + carouselElements + ", "
                                + page);
                        if (carouselElement == null) {
                            carouselElement = new BannerItem(page);
                            carouselElements.put(page, carouselElement);
                        }
                        // Every field is overwritten from this callback's NativeAvd and bean, so
                        // the item always describes the latest ad for its page.
                        carouselElement.rootFactory = nativeAvd.rootFactory;
                        carouselElement.adPlat = adBean.getAdPlat();
                        carouselElement.requestOrder = adBean.getRequestOrder();
                        carouselElement.setAd_source(adBean.getAdPlat());
                        carouselElement.nativeAvd = nativeAvd;
                        carouselElement.realAdPlat = realAdPlat;
                        carouselElement.isNow = adBean.getIs_now();
                        carouselElement.adView = adView;
                        carouselElement.adId = adId;

                        Log.d("BannerParallelStrategy", "onHandle: realAdPlat = " + realAdPlat + ", " +
                                carouselElement.adPlat);
                        // In direct-show mode the ad is shown in bannerLayout only when adView is
                        // present; otherwise the item goes through applyCarouselAd and AdManager's
                        // pager.
                        if (AdFlowUtil.isDirectShowEnabled()) {
                            if (adView != null) {
                                setupAdButton(carouselElement.adView);
                                showBannerView(carouselElement);
                            }
                        } else {
                            applyCarouselAd(adView, adId, carouselElement);
                        }
                        // Returning skips the event send below; on the direct-show path the show
                        // event comes from recordBannerStatistic instead.
                        return;
                    case 107:
                        dataJson = builder.build().toString();
                        Log.d("BannerParallelStrategy", realAdPlat + ", " + type + ", onHandle: fetBannerAd: " +
                                dataJson);
                        builderET.setEvent(107).setData(dataJson);
                        info = "广告平台曝光";
                        break;
                    default:
                        return;
                }
                LogUtil.debug("BannerParallelStrategy",
                        "handleBannerStatistic: \t" + realAdPlat + ", \t" + adId + ", \t\t" + type + ", \t\t"
                        + info
                        + ", \t\t" + page + ", \t\t" + (realTime ? "实时" : "非实时"));
                if (builderET != null) {
                    // Events go to the application context, either at once or queued, according to
                    // is_now.
                    if (realTime) {
                        builderET.sendNow(context.getApplicationContext());
                    } else {
                        builderET.send(context.getApplicationContext());
                    }
                }
            }
        }

        /**
         * 显示一个广告View
         */
        public void showBannerView(BannerItem carouselement) {
            Log.d("BannerParallelStrategy", "showBanner: ");
            // The item is displayed and counted only when bannerLayout exists.
            if (bannerLayout != null) {
                bannerLayout.setVisibility(View.VISIBLE);
                List<View> topViews = new ArrayList<>();
                topViews.add(carouselement.adView);
                // The layout gets a single-element list, replacing whatever ad it held before.
                bannerLayout.setViews(topViews);
                recordBannerStatistic(context, carouselement);
                //调试用
                if (DebugUtil.isDebugMode(context)) {
                    // In debug mode a toast shows platform, page and id; the Throwable catch keeps
                    // a failure there from affecting the display.
                    try {
                        String typeInfo = "Banner-平台:" + carouselement.nativeAvd
                                .getAd_source()
                                + ", 页数:" + carouselement.page + ", Id:" + carouselement.adId;
                        ToastUtil.show(context, typeInfo);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void recordBannerStatistic(Context context, BannerItem itemCarouselElement) {
            // Nothing is recorded for a null item or context, and an ad_source below 1 records
            // nothing either.
            if (itemCarouselElement == null || context == null) return;
            LogUtil.debug("BannerParallelStrategy", "bannerStatistic: " + itemCarouselElement);
            int ad_source = itemCarouselElement.getAd_source();
            if (ad_source >= 1) {
                LogUtil.error("BannerParallelStrategy", " bd to show " + itemCarouselElement.page + ", fg = " +
                        itemCarouselElement.getAd_flag_upload());
                // Source 34 is replaced by the real platform, so an item with ad_source 34 and
                // realAdPlat 1012 is reported as 1012 and also triggers the extra 1012 event
                // below.
                if (ad_source == 34) ad_source = itemCarouselElement.realAdPlat;
                // nativeAvd must be set here; its isSupportNewCallBack flag selects one of two
                // reporting paths.
                boolean isNewAvdCallBack = itemCarouselElement.nativeAvd.isSupportNewCallBack;
                if (!isNewAvdCallBack) {
                    // Older callbacks send a single show mark under type 164, at once or queued
                    // according to isNow.
                    EventTracker builder = EventTracker.getInstance()
                            .create()
                            .setTypeId(164)
                            .setSourceId(ad_source)
                            .setSubId(itemCarouselElement.requestOrder)
                            .markShow();
                    if (itemCarouselElement.isNow) {
                        builder.sendNow(context);
                    } else {
                        builder.send(context);
                    }
                } else {
                    // Newer callbacks always queue a generic show event, then send event 102 with
                    // the item's JSON, timed by isNow.
                    EventTracker.getInstance()
                            .create()
                            .setSourceId(64000)
                            .setSubId(7)
                            .markShowEvent()
                            .send(context);
                    String dataJson = JsonBuilder.getInstance().newBuilder()
                            .put("apkVer", ApkInfo.getApkVersion(context))
                            .put("order", itemCarouselElement.requestOrder)
                            .put("page", itemCarouselElement.page)
                            .put("adId", itemCarouselElement.adId)
                            .build().toString();
                    Log.d("BannerParallelStrategy", "handleBannerStatistic: \t" + ad_source + ", 102, onHandle: dataJson = " +
                            dataJson);
                    EventTracker builderET = EventTracker.getInstance()
                                    .create()
                                    .setTypeId(164)
                                    .setSourceId(ad_source)
                                    .setEvent(102)
                                    .setData(dataJson);
                    if (itemCarouselElement.isNow) {
                        builderET.sendNow(context);
                    } else {
                        builderET.send(context);
                    }

                    // Platform 1012 gets one more queued show event.
                    if (ad_source == 1012) {
                        EventTracker
                                .getInstance()
                                .create()
                                .setSourceId(64000)
                                .setSubId(14)
                                .markShowEvent()
                                .send(context);
                    }
                }
            }
        }

    }

    public void renderBestAd() {
        // Rendering failures, including a bestParallelAd that is not a NativeAvd, are printed and
        // swallowed.
        try {
            if (bestParallelAd != null) {
                ((NativeAvd) bestParallelAd).renderAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean showAd(ViewGroup viewGroup) {
        LogUtil.debug("BannerParallelStrategy", "showAd: " + viewGroup + ", " + bestParallelAd);
        boolean resultShow = false;
        try {
            if (bestParallelAd != null) {
                ((NativeAvd) bestParallelAd).showAd();
                resultShow = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultShow;
    }

    @Override
    protected int getAdType() {
        return 1;
    }

    @Override
    public String getAdTypeName() {
        return "<Banner>";
    }

    protected Object getAdInfo(NativeAvd nativeAvd) {
        // The key must match the one used by applyBannerAvd.
        return nativeAvd.getValueFromInfoMap("ad_info_key");
    }

    protected void applyBannerAvd(Context context, AvdParallelCallBack callBack, ViewGroup adContainer,
            Map<String, Object> avdViewBinderMap, NativeAvd nativeAvd, ParallelAdBean parallelAdBean) {
        // The bean is stored before the load starts, so it is already in place when callbacks or
        // getValueFromInfoMap read it.
        nativeAvd.putInfoMap("ad_info_key", parallelAdBean);
        // The callback captures adPosition now as its page number.
        nativeAvd.applyNativeAd(context, new BannerCallBack(context, parallelAdBean, callBack, adPosition, nativeAvd),
                avdViewBinderMap);
    }

    /*****************************************************  statistics ***********************************************/
    @Override
    public void handleParallelAdStatistic(Context context, int type, Map paramMap, int from, boolean isBackGround) {
        // Only type 1003 is handled, reported as event 108 and logged as a request timeout; other
        // types and a null map are ignored.
        if (paramMap != null) {
            switch (type) {
                case 1003:
                    // adPlat must be present and numeric, since a missing value becomes "null" and
                    // the parse throws NumberFormatException.
                    int realAdPlat = Integer.parseInt(String.valueOf(paramMap.get("adPlat")));
                    Object objOrder = paramMap.get("order");
                    // A present order must be an Integer for the cast; a missing one is reported
                    // as 0.
                    int order = objOrder != null ? (int) objOrder : 0;
                    String adId = String.valueOf(paramMap.get("adId"));

                    JsonBuilder builder = JsonBuilder.getInstance()
                            .newBuilder()
                            .put("apkVer", ApkInfo.getApkVersion(context))
                            .put("order", order)
                            .put("page", adPosition)
                            .put("adId", adId)
                            .put("netType", NetworkUtil.isWifiConnected(context) ? 1 : 0);
                    EventTracker eventTracker = EventTracker.getInstance()
                            .create()
                            .setTypeId(164)
                            .setSourceId(realAdPlat)
                            .setEvent(108)
                            .setData(builder.build().toString());
                    LogUtil.debug("BannerParallelStrategy",
                            "handleBannerStatistic: \t" + realAdPlat + ", \t" + adId + ", \t\t" + type + ": 请求超时, " +
                                    "\t\t" + (isBackGround ? "实时" : "非实时"));
                    if (eventTracker != null) {
                        // isBackGround alone decides whether the event is sent at once or queued.
                        if(isBackGround) {
                            eventTracker.sendNow(context.getApplicationContext());
                        } else {
                            eventTracker.send(context.getApplicationContext());
                        }
                    }
                    break;
            }
        }
    }

    protected void destroyNativeAd(final NativeAvd nativeAvd) {
        // Destruction is posted through ThreadUtil rather than run inline; the final parameter
        // lets the Runnable capture it, and a null ad is skipped inside.
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                if (nativeAvd != null) {
                    nativeAvd.destroy();
                }
            }
        });
    }
}
