package com.mibelor.maid.ad;

import android.util.SparseArray;
import android.view.View;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.NativeAvd;

/**
 * One banner page: its ad factory and loaded ad, the page view and the texts shown on it.
 */
public class BannerItem {
    public final int position;
    public final int page;

    public AvdsFactory adsFactory;
    public AvdsFactory rootFactory;
    public NativeAvd nativeAd;
    public NativeAvd nativeAvd;

    public View view;
    public View adView;
    public SparseArray<String> titles = new SparseArray<>();
    public SparseArray<Object> texts = new SparseArray<>();
    public SparseArray<Object> adContents = new SparseArray<>();

    public String prefKey;
    public String adId;
    public int adSource;
    public int subCon;
    public int order;
    public int bannerId;
    public int adPlat;
    public int realAdPlat;
    public int requestOrder;
    public boolean enabled = true;
    public boolean reportImmediately;
    public boolean isLoading;
    public boolean isNow;
    public boolean shown;

    private int ad_source;
    private int ad_flag_upload;
    private String ad_bid;

    public BannerItem(int position) {
        this.position = position;
        this.page = position;
    }

    public void cloneBaseData(AvdsFactory factory) {
        ad_source = factory.getAd_source();
        ad_flag_upload = factory.getAd_flag_upload();
        ad_bid = factory.getAd_bid();
    }

    public void cloneBaseData(ApkDownloadTask task) {
        ad_source = task.getAd_source();
        ad_flag_upload = task.getAd_flag_upload();
        ad_bid = task.getAd_bid();
    }

    public int getAd_source() {
        return ad_source;
    }

    public void setAd_source(int ad_source) {
        this.ad_source = ad_source;
    }

    public int getAd_flag_upload() {
        return ad_flag_upload;
    }

    public String getAd_bid() {
        return ad_bid;
    }

    @Override
    public String toString() {
        return "BannerItem{position=" + position + ", ad_source=" + ad_source + ", ad_bid='" + ad_bid
                + "', order=" + order + ", prefKey='" + prefKey + "'}";
    }
}
