package com.mibelor.maid.main;

import android.content.Context;

import com.galtenor.kxqp.info.ApkInfo;

public class ChannelHelper {

    public static int getChannel(Context context) {
        return ApkInfo.getCurrentChid(context);
    }
}
