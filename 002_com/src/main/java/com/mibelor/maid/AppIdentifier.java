package com.mibelor.maid;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.maid.main.PrivilegeManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AppIdentifier {
    private static AppIdentifier instance;

    private AppIdentifier() {
    }

    public static synchronized AppIdentifier getInstance() {
        if (instance == null) {
            instance = new AppIdentifier();
        }
        return instance;
    }

    public boolean isIdentifyPkg(Context context, String pkg) {
        return VersionManager.getInstance().isIdentifyApp(context, pkg);
    }

    public boolean isOtherPkg(Context context, String pkg) {
        String extPkg = context.getSharedPreferences("ext_app_info", Context.MODE_PRIVATE).getString("pkg", "");
        return !TextUtils.isEmpty(extPkg) && extPkg.equals(pkg);
    }

    public String fetchPriceList(int from) {
        return VersionManager.getInstance().queryVipPrice(from);
    }

    public JSONObject buildWxParams(Context context, String userId) {
        JSONObject params = VersionManager.getInstance()
                .buildRequestParams(context, PrivilegeManager.getInstance().getRid(context));
        try {
            params.put("uid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }
}
