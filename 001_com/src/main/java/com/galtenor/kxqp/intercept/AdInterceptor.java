/*
 * Decides whether ads may run, returning true only when ads are enabled, the persisted user_status
 * flag is still true, and neither market download check fires. When a check fires, user_status is
 * set to false, so later calls return false without running the checks again.
 */
package com.galtenor.kxqp.intercept;

import android.content.Context;
import android.util.Log;

import com.mibelor.maid.main.AdConfigUtil;
import com.mibelor.maid.main.MarketUtil;
import com.mibelor.maid.main.SpManager;

public class AdInterceptor implements Interceptor<Boolean> {
    private Context context;
    public AdInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Boolean intercept(Chain chain) {
        Log.d("AdInterceptor", "AdInterceptor: style = " + AdConfigUtil.getStyle(context));
        boolean usrStatus = true;
        if (AdConfigUtil.isAdEnabled(context)) {
            // Defaults to true, so a user with no stored flag passes this step.
            usrStatus = SpManager.getBoolean(context, "user_phone_info", "user_status", true);
            if (!usrStatus) {
                return false;
            }
            // Both checks run before either result is tested; whichever fires, the flag is cleared
            // and false is returned.
            boolean beforeDownLoad = MarketUtil.checkBeforeDownload(AdConfigUtil.getMarket(context), 3);
            boolean afterDownLoad = MarketUtil.checkAfterDownload(AdConfigUtil.getMarket(context), 2);
            if (beforeDownLoad) {
                SpManager.putBoolean2(context, "user_phone_info", "user_status", false);
                return false;
            } else if (afterDownLoad) {
                SpManager.putBoolean2(context, "user_phone_info", "user_status", false);
                return false;
            }
        } else {
            return false;
        }

        return true;
    }
}
