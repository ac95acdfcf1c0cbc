package com.galtenor.kxqp.baseinterface;

import android.app.Activity;

public interface XiaoManOperation {

    void LaunchXiaoMan(Activity activity, String userId, String placeId, String entrance,
                       String extra1, String extra2);
}
