package com.galtenor.kxqp.util;

import android.content.Context;

import com.mibelor.maid.CommonParams;

import org.json.JSONObject;

public class RequestParamsUtil {

    /** The device and build fields every request to the app's servers carries, as JSON. */
    public static JSONObject getCommonParams(Context context) {
        return new JSONObject(CommonParams.getCommonParams(context));
    }
}
