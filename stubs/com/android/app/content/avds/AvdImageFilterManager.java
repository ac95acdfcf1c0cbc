// Stand-in for com.android.app.content.avds.AvdImageFilterManager (private ad aggregator SDK): called members only.
package com.android.app.content.avds;

import java.util.ArrayList;
import java.util.List;

public class AvdImageFilterManager {
    private static final AvdImageFilterManager INSTANCE = new AvdImageFilterManager();

    private final List<String> bannerList = new ArrayList<>();

    public static AvdImageFilterManager getInstance() {
        return INSTANCE;
    }

    public void cleanBannerList() {
        bannerList.clear();
    }
}
