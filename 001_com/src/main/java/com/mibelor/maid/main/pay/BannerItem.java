package com.mibelor.maid.main.pay;

import android.util.SparseArray;
import android.view.View;

import java.util.List;

public class BannerItem {

    public int type;
    public View view;
    public SparseArray<Object> tags = new SparseArray<>();
    public int adSource = -1;

    public int getAd_source() {
        return adSource;
    }

    public int indexFor(List<BannerItem> items) {
        return items.indexOf(this);
    }
}
