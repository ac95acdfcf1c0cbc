package com.mibelor.maid.main.ad;

public interface GuideListener {
    void onGuideShown();
}
