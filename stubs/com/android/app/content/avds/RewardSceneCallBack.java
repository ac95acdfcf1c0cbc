// Stand-in for com.android.app.content.avds.RewardSceneCallBack (private ad aggregator SDK): called members only.
package com.android.app.content.avds;

import java.util.Map;

public interface RewardSceneCallBack {
    void onAdHandle(int code, Map<String, Object> extras);
}
