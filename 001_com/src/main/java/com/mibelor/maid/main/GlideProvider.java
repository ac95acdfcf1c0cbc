package com.mibelor.maid.main;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class GlideProvider {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }
}
