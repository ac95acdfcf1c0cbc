package com.mibelor.maid.main;

import android.content.Context;

import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.mibelor.maid.main.FreeTrialCallbacks.StatusCallback;

/** After a coupon trial was granted: re-reads the VIP status off the main thread, then tells the caller. */
public class CouponFollowUpTask {

    public void execute(final Context context, final StatusCallback callback) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                int status = VipManager.queryVipStatus(context, true);
                LogUtil.debug("CouponFollowUpTask", "vip status = " + status);
                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                });
            }
        });
    }
}
