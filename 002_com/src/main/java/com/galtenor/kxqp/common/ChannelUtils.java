package com.galtenor.kxqp.common;

import android.content.Context;

import com.mibelor.maid.main.ChannelHelper;

public class ChannelUtils {

    public static int getChannel(Context context) {
        return ChannelHelper.getChannel(context);
    }
}
