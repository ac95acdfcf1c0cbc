package com.mibelor.maid.main.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibelor.maid.R;
import com.mibelor.maid.main.ToastUtil;
import com.mibelor.maid.main.ad.VipChecker;

/**
 * Notes at login whether the VIP that this device had before has run out.
 */
public class VipExpireHelper {
    private static final String SP_NAME = "vip_expire";

    public static void check(Context context, boolean showTip) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        boolean wasVip = sp.getBoolean("was_vip", false);
        boolean isVip = VipChecker.isVip(context);
        boolean expired = wasVip && !isVip;
        sp.edit().putBoolean("was_vip", isVip).putBoolean("expired", expired).apply();
        if (expired && showTip) {
            ToastUtil.showToast(context, context.getString(R.string.vip_expired));
        }
    }
}
