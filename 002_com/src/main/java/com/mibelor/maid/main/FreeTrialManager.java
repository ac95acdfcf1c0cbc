/*
 * Drives the free-trial, coupon and no-ad trial flows against FreeTrialRepository and reacts to
 * its asynchronous answers. Most public methods wrap the caller's callback in an anonymous one.
 * That wrapper updates local VIP and free state, shared preferences and toasts, then forwards the
 * result. tryFreePay builds on tryFreeTrial and turns its outcome into numeric pay results.
 * checkFreeTimeout handles expiry events and clears local trial state only when the combined
 * VIP/network check comes back false.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.text.TextUtils;

import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.R;
import com.mibelor.maid.main.FreeTrialCallbacks.NoAdCallback;
import com.mibelor.maid.main.FreeTrialCallbacks.PayCallback;
import com.mibelor.maid.main.FreeTrialCallbacks.StatusCallback;
import com.mibelor.maid.main.FreeTrialCallbacks.TimeoutCallback;
import com.mibelor.maid.main.ad.AdInfoManager;
import com.mibelor.maid.main.ad.VipChecker;
import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.RewardAdUtil;

public class FreeTrialManager {
    /**
     * Lazily created shared instance; getInstance is the only place that assigns it.
     */
    private static FreeTrialManager instance;

    private FreeTrialManager() {

    }

    /**
     * The outer null check skips locking once the instance exists, and the inner check stops two
     * threads that both passed the outer one from each creating an instance.
     */
    public static FreeTrialManager getInstance() {
        if (instance == null) {
            synchronized (FreeTrialManager.class) {
                if (instance == null) {
                    instance = new FreeTrialManager();
                }
            }
        }

        return instance;
    }

    /**
     * A null context returns at once and the callback never fires. On onError only a network-error
     * toast is shown and the callback is not told, so callers must not wait for a result in that
     * case.
     */
    public void rewardToNoAdFreeTrial(final Context context, final RewardAdUtil.RewardCallback callback) {
        if (context == null) {
            LogUtil.debug("FreeTrialImpl", "rewardToNoAdFreeTrial: context is null");
            return;
        }

        LogUtil.debug("FreeTrialImpl", "rewardToNoAdFreeTrial: ");
        FreeTrialRepository.getInstance(context).requestNoAd(new StatusCallback() {
            @Override
            public void onError() {
                LogUtil.debug("FreeTrialImpl", "rewardToNoAdFreeTrial onError: ");
                ToastUtil.show(context, R.string.network_error);
            }

            @Override
            public void onSuccess() {
                LogUtil.debug("FreeTrialImpl", "rewardToNoAdFreeTrial onSuccess: ");
            }

            @Override
            public void onSuccessWithState(boolean changeB, boolean changeA) {
                LogUtil.debug("FreeTrialImpl", "rewardToNoAdFreeTrial onSuccessWithState: freeB = " + changeB + " freeA = " + changeA);
                if (callback != null) {
                    // With changeA true the order is: free state set, toast, onRewardSuccess, then
                    // onRewardResult(true); with false only onRewardResult(false) runs. The whole
                    // block sits inside the callback null check, so a null callback also skips
                    // setting the free state.
                    if (changeA) {
                        ChannelHelper.getInstance().setFreeState(context, true);
                        ToastUtil.show(context, R.string.no_ad_free_trial_toast);
                        callback.onRewardSuccess();
                    }

                    callback.onRewardResult(changeA);
                }
            }
        });
    }

    /**
     * A null context returns without calling the callback. The wrapper applies local side effects
     * before the caller's onSuccessWithState, so the caller sees the preferences and VIP state
     * already written.
     */
    public void tryFreeTrial(final Context context, final StatusCallback callback) {
        if (context == null) {
            LogUtil.debug("FreeTrialImpl", "tryFreeTrial: context is null");
            return;
        }

        LogUtil.debug("FreeTrialImpl", "tryFreeTrial");
        FreeTrialRepository.getInstance(context).requestTrial(new StatusCallback() {
            @Override
            public void onError() {
                LogUtil.debug("FreeTrialImpl", "tryFreePay onError: ");
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onSuccessWithState(boolean changeB, boolean changeA) {
                LogUtil.debug("FreeTrialImpl", "tryFreePay onSuccessWithState: freeB = " + changeB + " freeA = " + changeA);

                // Only changeA grants VIP and marks the channel free state; changeB is logged but
                // not acted on here.
                if (changeA) {
                    PackageUtils.onVipGranted(context);
                    ChannelHelper.getInstance().setFreeState(context, true);
                }

                // 记录已开启过免费试用
                SpUtil.putBoolean(context, "open_freePay", "hasOpenFreePay", true);
                // 设置非首次启动
                SpUtil.putBoolean(context, "firstStart", "isFirstStart", false);
                // This and the two preference writes above run on every onSuccessWithState, even
                // when changeA is false, so the trial entry is hidden and first start cleared
                // whether or not anything was granted.
                AdInfoManager.getInstance().setFreeTrialHidden(context, true);

                if (callback != null) {
                    callback.onSuccessWithState(changeB, changeA);
                }
            }
        });
    }

    /**
     * A null couponTicket is only logged; the request still goes to the repository with it.
     */
    public void tryCouponFreeTrial(final Context context, final CouponTicket couponTicket,
                                   final StatusCallback callback) {
        if (context == null) {
            LogUtil.debug("FreeTrialImpl", "tryCouponFreeTrial: context is null");
            return;
        }

        if (couponTicket == null) {
            LogUtil.debug("FreeTrialImpl", "tryCouponFreeTrial: ticketBean is null");
        }

        FreeTrialRepository.getInstance(context).requestCoupon(couponTicket, new StatusCallback() {
            @Override
            public void onError() {
                LogUtil.debug("FreeTrialImpl", "tryCouponFreeTrial onError: ");
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onSuccess() {
                LogUtil.debug("FreeTrialImpl", "tryCouponFreeTrial onSuccess: ");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onSuccessWithState(boolean changeB, boolean changeA) {
                LogUtil.debug("FreeTrialImpl", "tryCouponFreeTrial onSuccessWithState: freeB = " + changeB + " freeA = " + changeA);
                if (callback != null) {
                    // Unlike tryFreeTrial, the caller is notified before the VIP grant and toast,
                    // and everything here, including the grant, is skipped when callback is null.
                    callback.onSuccessWithState(changeB, changeA);

                    if (changeA) {
                        ToastUtil.show(context, R.string.get_vip_success);
                        PackageUtils.onVipGranted(context);
                        ChannelHelper.getInstance().setFreeState(context, true);
                    }

                    String couponId = couponTicket.getCouponId();
                    // The follow-up task and promotion event run only for a non-empty coupon id,
                    // whether or not changeA was true. The ticket id is joined with an empty
                    // string to pass it as a string extra.
                    if(!TextUtils.isEmpty(couponId)){
                        new CouponFollowUpTask().execute(context, callback);
                        if(CouponTicket.isPromotionCoupon(couponId)){
                            EventTracker.getInstance().newEvent().setDescription("一元抢购使用试用优惠券成功").setEventId(57000).setSubId(10)
                                    .setType(4).build().setExtra(couponTicket.getTicketId()+"").send(context);
                        }
                    }
                }
            }
        });
    }

    /**
     * The repository is queried only when getVipType returns 0; for any other type nothing happens
     * and the callback is never called. Context is not null-checked here.
     */
    public void queryNoAdFreeStatus(final Context context, final NoAdCallback callback) {
        FreeTrialRepository repository = FreeTrialRepository.getInstance(context);
        if (ChannelHelper.getInstance().getVipType(context) == 0) {
            repository.queryNoAd(callback);
        }
    }

    /**
     * Maps tryFreeTrial outcomes to pay results: 3 on error, 1 when changeA is true, 2 when a
     * state answer grants nothing. A plain onSuccess gives no result. Because it goes through
     * tryFreeTrial, the trial preferences and VIP grant are already applied when onPayResult runs.
     */
    public void tryFreePay(final Context context, final PayCallback callback) {

        tryFreeTrial(context, new StatusCallback() {
            @Override
            public void onError() {
                LogUtil.debug("FreeTrialImpl", "tryFreePay onError: ");
                if (callback != null) {
                    callback.onPayResult(3);
                }
            }

            @Override
            public void onSuccess() {
                LogUtil.debug("FreeTrialImpl", "tryFreePay onSuccess: ");
            }

            @Override
            public void onSuccessWithState(boolean changeB, boolean changeA) {
                LogUtil.debug("FreeTrialImpl", "tryFreePay onSuccessWithState: freeB = " + changeB + " freeA = " + changeA);

                if (changeA) {
                    if (callback != null) {
                        callback.onPayResult(1);
                    }
                } else {
                    if (callback != null) {
                        callback.onPayResult(2);
                    }
                }
            }
        });


    }

    /**
     * Runs the timeout handling with no caller callback; the local cleanup in the expiry handlers
     * still happens.
     */
    public void checkFreeTimeout(final Context context) {
        checkFreeTimeout(context, null);
    }

    /**
     * A null context returns without calling the callback. Expiry events clean up only when isVip
     * is false; status events are forwarded unchanged.
     */
    public void checkFreeTimeout(final Context context, final TimeoutCallback callback) {
        LogUtil.debug("FreeTrialImpl", "checkFreeTimeout: ");
        // 校验参数合法性
        if (context == null) {
            return;
        }

        FreeTrialRepository.getInstance(context).checkTimeout(new TimeoutCallback() {
            @Override
            public void onError() {
                LogUtil.debug("FreeTrialImpl", "checkFreeTimeout onError: ");
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onSuccess() {
                LogUtil.debug("FreeTrialImpl", "checkFreeTimeout onSuccess: ");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onVIPFreeTimeOut() {
                // 设置非首次启动
                SpUtil.putBoolean(context, "firstStart", "isFirstStart", false);
                // isVip is true if VipChecker reports VIP or NetworkUtil.isAvailable(context,
                // true) returns true. For example, a non-VIP user for whom isAvailable returns
                // true gets no cleanup and no callback. The first-start flag above is written
                // before this check, so it is cleared on every VIP expiry event.
                boolean isVip = VipChecker.isVip(context) || NetworkUtil.isAvailable(context, true);
                LogUtil.debug("FreeTrialImpl", "checkFreeTimeout onVIPFreeTimeOut: isVip = " + isVip);
                // 非VIP时清空锁定的应用包名
                if (!isVip) {
                    // commit writes synchronously, and storing an empty string clears the locked
                    // package before the caller's onVIPFreeTimeOut runs.
                    context.getSharedPreferences("lock_app",
                            Context.MODE_PRIVATE).edit()
                            .putString("lock_app_package", "").commit();

                    if (callback != null) {
                        callback.onVIPFreeTimeOut();
                    }
                }
            }

            @Override
            public void onMultiFreeTimeOut() {
                boolean isVip = VipChecker.isVip(context) || NetworkUtil.isAvailable(context, true);
                LogUtil.debug("FreeTrialImpl", "checkFreeTimeout onMultiFreeTimeOut: isVip = " + isVip);
                // Same isVip rule as the VIP case; when false, the shrink-folder icon flag is
                // turned off before the callback.
                if (!isVip) {
                    // 设置不再展示收缩文件夹图标
                    SpUtil.putBoolean(context, "sundry_config",
                            "show_shrink_folder_icon", false);

                    if (callback != null) {
                        callback.onMultiFreeTimeOut();
                    }
                }
            }

            @Override
            public void onNoAdFreeTimeOut() {
                boolean isVip = VipChecker.isVip(context) || NetworkUtil.isAvailable(context, true);
                LogUtil.debug("FreeTrialImpl", "checkFreeTimeout onNoAdFreeTimeOut: isVip = " + isVip);
                if (!isVip) {
                    // The expiry toast is shown only when isVip is false, and even when no
                    // callback was supplied.
                    ToastUtil.show(context, R.string.no_ad_free_trial_time_out_toast);
                    if (callback != null) {
                        callback.onNoAdFreeTimeOut();
                    }
                }
            }

            @Override
            public void onSuccessWithVIPFreeStatus(boolean changeB, boolean changeA) {
                LogUtil.debug("FreeTrialImpl", "checkFreeTimeout onSuccessWithVIPFreeStatus: " +
                        "freeB = " + changeB + " freeA = " + changeA);
                if (callback != null) {
                    callback.onSuccessWithVIPFreeStatus(changeB, changeA);
                }
            }

            @Override
            public void onSuccessWithMultiFreeStatus(boolean changeB, boolean changeA) {
                LogUtil.debug("FreeTrialImpl", "checkFreeTimeout onSuccessWithMultiFreeStatus: "
                        + "freeB = " + changeB + " freeA = " + changeA);
                if (callback != null) {
                    callback.onSuccessWithMultiFreeStatus(changeB, changeA);
                }
            }

            @Override
            public void onSuccessWithNoAdFreeStatus(boolean changeB, boolean changeA) {
                LogUtil.debug("FreeTrialImpl", "checkFreeTimeout onSuccessWithNoAdFreeStatus: " +
                        "freeB = " + changeB + " freeA = " + changeA);
                if (callback != null) {
                    callback.onSuccessWithNoAdFreeStatus(changeB, changeA);
                }
            }

            @Override
            public void onSuccessWithStatusChange() {
                LogUtil.debug("FreeTrialImpl", "checkFreeTimeout onSuccessWithStatusChange: ");
                if (callback != null) {
                    callback.onSuccessWithStatusChange();
                }
            }
        });
    }

    /**
     * Delegates with a null callback, so any no-ad status result is not reported back to a caller
     * here, and nothing is queried unless getVipType returns 0.
     */
    public void checkNoAdFreeTimeout(final Context context) {
        queryNoAdFreeStatus(context, null);
    }
}
