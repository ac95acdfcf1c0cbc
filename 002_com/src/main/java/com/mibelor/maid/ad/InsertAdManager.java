package com.mibelor.maid.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.InitFactory;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;
import com.mibelor.maid.main.AppContextHolder;

/**
 * Interstitial ads per position (1 main page, 2 app start, 3 shortcut). A slot's interval in
 * minutes is in "adSwitcher" under its pref key plus "time"; its last show time in
 * "adSwitcherTime" under the pref key plus "lasttime". The main page's interstitial is loaded by
 * prepare and shown by show.
 */
public class InsertAdManager {
    private static final String TAG = "InsertAdManager";
    private static final int MAIN_POSITION = 1;
    private static final InsertAdManager INSTANCE = new InsertAdManager();

    private InterstitialStrategy mainStrategy;
    private boolean showing;

    public static InsertAdManager getInstance() {
        return INSTANCE;
    }

    /** True when the parallel strategy config holds an interstitial strategy. */
    public static boolean isInterstitialReady(Context context) {
        ParallelStrategyBean strategyBean = AdConfigUtil.getInstance().getParallelStrategyBean(context);
        return strategyBean != null && strategyBean.isEnable() && strategyBean.getInsert() != null;
    }

    /** True when the position's interval has passed since its last interstitial. */
    public boolean check(Context context, int position) {
        String pref = InitFactory.getPref("interstitial", position);
        int minutes = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE).getInt(pref + "time", -1);
        long last = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE).getLong(pref + "lasttime", 0);
        long now = System.currentTimeMillis();
        Log.d(TAG, "check: " + pref + ", minutes = " + minutes + ", last = " + last);
        return minutes > 0 && Math.abs(now - last) > minutes * 60 * 1000L;
    }

    public boolean canShowInsert(Context context, int position) {
        return check(context, position);
    }

    public void rememberShowTime(Context context, int position) {
        String pref = InitFactory.getPref("interstitial", position);
        SharedPreferences timePrefs = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        timePrefs.edit().putLong(pref + "lasttime", System.currentTimeMillis()).apply();
    }

    public void rememberShowTime(int position) {
        rememberShowTime(AppContextHolder.getContext(), position);
    }

    public boolean shouldShow(Context context) {
        return check(context, MAIN_POSITION) && isInterstitialReady(context);
    }

    public void prepare(Context context) {
        destroy();
        mainStrategy = new InterstitialStrategy();
        if (mainStrategy.init(context, MAIN_POSITION, new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "prepare: loaded = " + (mainStrategy != null && mainStrategy.isParallelAdSuccess()));
            }
        })) {
            mainStrategy.loadMultiAd(context, null);
        }
    }

    public void show(Context context) {
        if (tryShow(mainStrategy)) {
            showing = true;
            rememberShowTime(context, MAIN_POSITION);
        }
    }

    /** Shows the strategy's loaded interstitial; false when there is none to show. */
    public boolean tryShow(InterstitialStrategy strategy) {
        return strategy != null && strategy.isParallelAdSuccess() && strategy.showAd(null);
    }

    public boolean isShowing() {
        return showing;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public void destroy() {
        if (mainStrategy != null) {
            mainStrategy.destroy();
            mainStrategy = null;
        }
    }
}
