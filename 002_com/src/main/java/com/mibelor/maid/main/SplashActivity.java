/*
 * Shows a splash ad, an interstitial ad, or both, and then moves on to the next screen; the
 * launching intent's positions choose which ads appear. onCreate loads the splash in one of two
 * ways: through SplashParallelStrategy when the parallel config is enabled, or as a single
 * SplashAvd from a factory. It loads the interstitial through InterstitialStrategy. Ad events
 * arrive as numeric codes in handleSplashResult and the interstitial's handleAdResult, while the
 * main-looper uiHandler drives the countdown, the load timeouts and the checks after resume. Flags
 * such as adClicked, hasPaused, homePressed, finishedSplash and insertState are shared by these
 * callbacks and the lifecycle methods. finishSelf(4) ends the splash part and finishSelf(-1)
 * closes everything; each then continues by position.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.app.content.avds.AdConfigUtil;
import com.android.app.content.avds.AdParallelStrategy;
import com.android.app.content.avds.AvdSplashCallBackImp;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.InterstitialAvd;
import com.android.app.content.avds.SplashAvd;
import com.mibelor.maid.R;
import com.mibelor.maid.ShortcutActivity;
import com.mibelor.maid.ad.AdManager;
import com.mibelor.maid.ad.InsertAdManager;
import com.mibelor.maid.ad.InterstitialStrategy;
import com.mibelor.maid.ad.SplashAdFactory;
import com.galtenor.kxqp.splash.bean.ParallelStrategyBean;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class SplashActivity extends FragmentActivity {

    /**
     * Set to this in onCreate; the interstitial show runnable casts it back to Activity to check
     * isFinishing.
     */
    Context context;

    private String gameLib;
    private int userId;
    private String gameId;
    /**
     * The "adSwitcher" preferences, opened from the app context; holds the failedcount and
     * lasttime entries under splashPrefKey and the interstitial jump time.
     */
    SharedPreferences prefs;
    /**
     * Seconds left before the splash part ends on its own; seeded from
     * SplashAdFactory.countdownSeconds and lowered by message 1.
     */
    private int countdown;
    /**
     * -1 means no interstitial; values 2 and 3 also pick the continuation branch in finishSelf.
     */
    private int interstitialPosition;
    /**
     * -1 means no splash; 1, 2 and 3 map to placement ids 4, 5 and 6 in loadSplashAd, and 1 also
     * makes finishSelf finish at once.
     */
    private int splashPosition;
    private View rootView;
    private View bottomView;
    private View clickAdView;
    private ImageView logoView;
    private TextView appNameView;
    private View descriptView;
    private ViewGroup splashContainer;
    private ViewGroup adContainer;
    private SplashAdCallback adCallback;
    private SplashAvd splashAd;
    /**
     * Set by message 3; once true, showSplashAd no longer shows the ad even if it loads later.
     */
    private boolean splashTimedOut = false;
    /**
     * ad_source of the single splash ad; only loadSplashAd assigns it, so on the parallel path it
     * stays at the default 0.
     */
    private int adSource;
    /**
     * Set by code 1005; keeps the countdown and onStop from finishing, lets back work, and is
     * cleared again by message 2.
     */
    private boolean adClicked;
    /**
     * Set on code 1004; after this, back is ignored unless the ad was clicked.
     */
    private boolean adShown = false;

    // 1: countdown tick, 2: check after resume, 3: splash load timeout, 4: interstitial jump timeout
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        // The handler is bound to the main looper, so these cases run on the UI thread alongside
        // the lifecycle methods and can touch views and flags directly.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LogUtil.log("SplashActivity", "handleMessage: msg=" + msg.what);
            switch (msg.what) {
                // Only queued when loadSplashAd found splashOutTime > 0, and cancelled by
                // showSplashAd, so it fires only if no show came in time.
                case 3:
                    Log.e("SplashActivity", "handleMessage: load ad time out ");
                    splashTimedOut = true;
                    finishSelf(4);
                    break;
                case 1:
                    // Pending ticks are removed before rescheduling, so at most one tick is
                    // queued. For example, starting at 3 the ticks give 2, 1, 0; at 0 no new tick
                    // is sent and, unless the ad was clicked, the splash part ends.
                    countdown--;
                    Log.d("SplashActivity", "handleMessage: MSG_TIME_COUNT_DOWN " + countdown);
                    uiHandler.removeMessages(1);
                    if (countdown <= 0) {
                        countdown = 0;
                    } else {
                        uiHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    if (countdown == 0 && !adClicked) {
                        finishSelf(4);
                    }
                    break;
                // Posted 300 ms after every resume and cancelled by onPause; acts only when coming
                // back from a splash click, an interstitial click or the home key.
                case 2:
                    Log.d("SplashActivity", "handleMessage: adHasClicked = " + (adClicked) + ", "+ interstitialClicked+ ", "+ homePressed);
                    if (adClicked || interstitialClicked || homePressed) {
                        // The interstitial is retried when message 4 deferred a jump, or when it
                        // was clicked and its best platform is 67 or 70; for 70 the click flag is
                        // cleared before tryShow, so a later onAdDismiss is no longer skipped.
                        int plat = getBestInterstitialAdPlat();
                        boolean isKsPlat = (plat == 70);
                        if (interstitialPosition != -1 && (jumpPending || interstitialClicked && (plat == 67 || isKsPlat))) {
                            if (isKsPlat) {
                                interstitialClicked = false;
                            }
                            // If InsertAdManager cannot show an interstitial, everything is
                            // closed.
                            if (!InsertAdManager.getInstance().tryShow(interstitialStrategy)) {
                                closeSplash();
                            }
                        }
                        // Any splash part ends here when returning from a click or the home key.
                        if (splashPosition != -1) {
                            finishSelf(4);
                        }
                        // Reset so the next resume does not repeat this handling.
                        adClicked = false;
                        interstitialClicked = false;
                        homePressed = false;
                    }
                    break;
                // Queued after the interstitial reports 1004, with the configured jump time.
                case 4:
                    LogUtil.log("SplashActivity", "handleMessage: load interstitial ad time out , "+ hasPaused+ ", "+ interstitialClicked);
                    // Java precedence makes this (clicked && paused) || homePressed. In either
                    // case the user is away, so the jump is deferred to message 2 through
                    // jumpPending instead of being shown now.
                    if (interstitialClicked && hasPaused || homePressed) {
                        jumpPending = true;
                    } else if (!InsertAdManager.getInstance().tryShow(interstitialStrategy)) {
                        closeSplash();
                    }
                    break;
            }
        }
    };

    /**
     * True from onPause until resumeAd; the tracked external activity's pause also sets it.
     */
    private boolean hasPaused = false;
    /**
     * Records a splash dismissal that arrived while paused, so resumeAd can replay it once.
     */
    private boolean splashDismissed;
    private boolean interstitialClicked;
    private InterstitialStrategy interstitialStrategy;
    private SplashParallelStrategy parallelStrategy;
    private boolean homePressed;
    /**
     * Set by onStop (except for platform 68) and by the tracked activity's stop; while true,
     * finishSelf does not start ShortcutActivity.
     */
    private boolean stoppedInBackground;
    /**
     * Set when finishSelf(4) runs with a splash present; a later finishSelf(4) then returns early
     * when both ads are configured.
     */
    private boolean finishedSplash;
    /**
     * Starts as splashPosition == -1; isContinueShowInsert sets it so the interstitial show
     * runnable shows the ad by itself once ready.
     */
    private boolean noSplash;
    /**
     * Set by message 4 when the jump had to wait; message 2 then shows the interstitial.
     */
    private boolean jumpPending;
    /**
     * Prefix for the failedcount and lasttime preference keys, built by InitFactory from "sl" and
     * the splash position.
     */
    private String splashPrefKey;

    /**
     * Final ints with constant initializers are compile-time constants, which lets
     * isContinueShowInsert use them as case labels.
     */
    private final int stateNone = 0;
    private final int stateShowing = 1;
    private final int stateDone = 2;
    /**
     * stateNone until the interstitial show runnable runs, stateShowing after it, stateDone after
     * codes 1002 to 1004.
     */
    private int insertState = stateNone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView because requestWindowFeature must be
        // called before content is added.
        setupFullscreenWindow();
        super.onCreate(savedInstanceState);
        context = this;
        // finishSelf and the home handler clear this flag again.
        AdFlowManager.getInstance().setSplashShowing(true);
        setContentView(R.layout.ye4);
        prefs = AppContextHolder.getContext().getSharedPreferences("adSwitcher", MODE_PRIVATE);
        Intent intent = getIntent();

        // A home or recent press finishes at once only when a splash exists; homePressed lets
        // messages 2 and 4 deal with the interstitial later.
        HomeKeyWatcher.registerReceiver(this, new Runnable() {
            @Override
            public void run() {
                Log.d("SplashActivity", "User click home or recent");
                if (splashPosition != -1) {
                    finish();
                    AdFlowManager.getInstance().setSplashShowing(false);
                }
                homePressed = true;
                overridePendingTransition(0, 0);
            }
        });
        homePressed = false;
        splashDismissed = false;

        splashPosition = intent.getIntExtra("position", -1);
        interstitialPosition = intent.getIntExtra("interstitial_position",
                -1);
        Log.d("SplashActivity", "onCreate: splashPosition = "+ splashPosition + ", "+ interstitialPosition);
        // With neither ad there is nothing to show. This runs before bindViews, which is fine
        // because finishSelf(-1) never touches splashContainer.
        if (splashPosition == -1 && interstitialPosition == -1) {
            closeSplash();
            return;
        }
        bindViews();
        // Positions 2 and 3 carry the game to start afterwards; position 2 also drops the root
        // background.
        if (splashPosition == 2 || splashPosition == 3
                || interstitialPosition == 2 || interstitialPosition == 3) {
            if (splashPosition == 2 || interstitialPosition == 2) {
                rootView.setBackground(null);
            }
            gameLib = intent.getStringExtra("gamelib");
            userId = intent.getIntExtra("user", 0);
            gameId = intent.getStringExtra("gameid");
        }
        // Computed even for position -1, but only read on the splash paths.
        splashPrefKey = InitFactory.getPref("sl", splashPosition);
        ParallelStrategyBean strategyBean = AdConfigUtil.getInstance().
                getParallelStrategyBean(getApplicationContext());
        if (splashPosition != -1) {
            if (strategyBean != null && strategyBean.isEnable()) {
                parallelStrategy = new SplashParallelStrategy();
                // The runnable is the strategy's show step: it does nothing if the activity is
                // finishing, and treats a failed showAd as a dismissal.
                boolean initSuccess = parallelStrategy.init(getApplicationContext(), splashPosition, new Runnable() {
                    @Override
                    public void run() {
                        Log.d("SplashActivity", "run: showSplash ");
                        if (isFinishing()) {
                            return;
                        }
                        if (parallelStrategy != null) {
                            if (!parallelStrategy.showAd(adContainer)) {
                                onSplashDismissed();
                            }
                        } else {
                            if (!isFinishing()) {
                                finishSelf(4);
                            }
                        }
                    }
                });
                Log.d("SplashActivity", "onCreate: SplashAdParallelStrategy init = "+ initSuccess);
                // Callbacks are wired and loading starts only after a successful init; the
                // parallel path routes its codes through the same handleSplashResult as the
                // single-ad path.
                if (initSuccess) {
                    parallelStrategy.setCallBackForAdAction(new AdParallelStrategy.CallBackForAdAction() {
                        @Override
                        public void onAdDismiss() {
                            Log.d("SplashActivity", "onCreate onAdDismiss: ");
                            onSplashDismissed();
                        }

                        @Override
                        public void onRemember() {
                            rememberSplashTime();
                        }

                        @Override
                        public void onHandle(int code, Map<String, Object> extras) {
                            handleSplashResult(code, extras);
                        }
                    });
                    parallelStrategy.loadMultiAd(this, adContainer);
                }
            } else {
                loadSplashAd();
            }
        }
        // Runs for every position, after any splash setup; it does nothing unless an interstitial
        // position and insert config exist.
        initInterstitialStrategy(strategyBean);
    }

    /**
     * Sets up the interstitial with its own code handling. Once an interstitial is configured,
     * finishSelf defers closing to it through isContinueShowInsert, and messages 2 and 4 retry
     * showing it after the user returns from a click.
     */
    private void initInterstitialStrategy(ParallelStrategyBean strategyBean) {
        noSplash = splashPosition == -1;
        insertState = stateNone;
        // A null strategy bean or a missing insert config means no interstitial is loaded even
        // when a position was given.
        if (interstitialPosition != -1 && strategyBean != null && strategyBean.getInsert() != null) {
            interstitialStrategy = new InterstitialStrategy();
            // The show step marks stateShowing before anything else. It shows at once only when no
            // splash is waiting (noSplash); otherwise finishSelf shows it later through
            // isContinueShowInsert. A failed parallel load closes everything.
            boolean initSuccess = interstitialStrategy.init(context, interstitialPosition, new Runnable() {
                @Override
                public void run() {
                    insertState = stateShowing;
                    LogUtil.log("SplashActivity", "run: showInterstitialAd ="+interstitialStrategy.isParallelAdSuccess()+", "+noSplash);
                    if (((Activity)context).isFinishing()) {
                        return;
                    }
                    if (interstitialStrategy.isParallelAdSuccess()) {
                        if (noSplash) {
                            interstitialStrategy.showAd(null);
                            LogUtil.log("SplashActivity", "run: showAd");
                        }
                    } else {
                        closeSplash();
                    }
                }
            });
            LogUtil.log("SplashActivity", "onCreate: InsertParallelStrategy init = "+ initSuccess);
            if (initSuccess) {
                interstitialStrategy.setCallBackForAdAction(new AdParallelStrategy.CallBackForAdAction() {
                    @Override
                    public void onAdDismiss() {
                        LogUtil.log("SplashActivity", "onAdDismiss: "+ interstitialClicked);
                        // For platform 70, a dismissal that follows a click is ignored; message 2
                        // takes over when the user comes back.
                        if (getBestInterstitialAdPlat() == 70 && interstitialClicked) {
                            return;
                        }
                        // Cancels the pending jump timeout, since the interstitial is already
                        // gone.
                        uiHandler.removeMessages(4);
                        closeSplash();
                    }

                    @Override
                    public void onRemember() {
                        InsertAdManager.getInstance().rememberShowTime(interstitialPosition);
                    }

                    @Override
                    public void onHandle(int code, Map<String, Object> extras) {
                        handleAdResult(code, extras);
                    }

                    // extras must carry an "adPlat" value whose text parses as an int; a missing
                    // key becomes "null" and parseInt throws.
                    private void handleAdResult(int code, Map<String, Object> extras) {
                        LogUtil.log("SplashActivity", "handleAdResult: "+code+", "+extras);
                        int adPlat = Integer.parseInt(String.valueOf(extras.get("adPlat")));
                        LogUtil.log("SplashActivity", "handleAdResult: "+adPlat+", "+ extras.get("adId")+", " + code
                        );
                        switch (code) {
                            // Both codes mark the interstitial as done and close everything.
                            case 1002:
                            case 1003:
                                insertState = stateDone;
                                closeSplash();
                                break;
                            // The jump time is stored in seconds under the interstitial key plus
                            // "interstitial_jump_time". The default 5 gives 5000 ms before message
                            // 4, and a stored 0 means no jump timeout is queued.
                            case 1004:
                                String pref = InitFactory.getPref("interstitial", interstitialPosition);
                                int jumpTime = prefs.getInt(pref + "interstitial_jump_time", 5) * 1000;
                                LogUtil.log("SplashActivity", "onHandle: jumpTime" + "=" + jumpTime);
                                if (jumpTime != 0) {
                                    jumpPending = false;
                                    uiHandler.sendEmptyMessageDelayed(4, jumpTime);
                                }
                                insertState = stateDone;
                                // For platform 31, an external activity is tracked by class name
                                // so that its resume, pause and stop update this activity's flags;
                                // its resume calls resumeAd, which queues message 2.
                                if (adPlat == 31) {
                                    ActivityTracker.register("com.bytedance.sdk.openadsdk.stub.activity.Stub_Standard_Portrait_Activity",
                                            new ActivityTracker.LifecycleCallback() {
                                                @Override
                                                public void onActivityCreated(Activity activity) {
                                                }

                                                @Override
                                                public void onActivityStarted(Activity activity) {
                                                }

                                                @Override
                                                public void onActivityResumed(Activity activity) {
                                                    LogUtil.log("SplashActivity", "onActivityResumed: ");
                                                    resumeAd();
                                                }

                                                @Override
                                                public void onActivityPaused(Activity activity) {
                                                    LogUtil.log("SplashActivity", "onActivityPaused: ");
                                                    hasPaused = true;
                                                }

                                                @Override
                                                public void onActivityStopped(Activity activity) {
                                                    Log.d("SplashActivity", "onActivityStopped: ");
                                                    stoppedInBackground = true;
                                                }

                                                @Override
                                                public void onActivityDestroyed(Activity activity) {

                                                }
                                            });
                                }
                                // Calls the sibling onRemember so InsertAdManager records the show
                                // time for this position.
                                onRemember();
                                break;
                            // The click flag is read by onAdDismiss and by messages 2 and 4.
                            case 1005:
                                interstitialClicked = true;
                                break;
                            default:
                                break;
                        }
                    }
                });
                // The interstitial gets no container, unlike the splash.
                interstitialStrategy.loadMultiAd(context, null);
            }
        }
    }

    /**
     * Single-ad path. Position 1 uses the shared factories from AdManager, and other positions
     * build a factory keyed on splashPrefKey. Slot 4 of the factory holds the splash ad; a missing
     * factory or slot ends the splash part at once.
     */
    private void loadSplashAd() {
        AvdsFactory splashAdFactory;
        if (splashPosition == 1) {
            AdManager.getInstance().initSplashFactories(getApplicationContext());
            splashAdFactory = AdManager.getInstance().getSplashFactory(getApplicationContext());
        } else {
            splashAdFactory = new SplashAdFactory(this, splashPosition).createFactory(splashPrefKey);
        }
        Log.d("SplashActivity", "loadSplashAd: splashAdFactory = "+splashAdFactory+", "+ splashPrefKey+", "+ splashPosition);
        adCallback = new SplashAdCallback();
        if (splashAdFactory == null || splashAdFactory.getAD(4) == null) {
            Log.d("SplashActivity", "onCreate: finish self");
            finishSelf(4);
        } else {
            splashAd = (SplashAvd) splashAdFactory.getAD(4);
            adSource = splashAd.getAd_source();
            Log.d("SplashActivity", "ad_source = " + adSource);
            // Maps position 1, 2 or 3 to placement 4, 5 or 6; any other position keeps 4.
            int splashPlacementId = 4;
            switch (splashPosition) {
                case 1:
                    splashPlacementId = 4;
                    break;
                case 2:
                    splashPlacementId = 5;
                    break;
                case 3:
                    splashPlacementId = 6;
                    break;
            }
            splashAd.setPlaceId(splashPlacementId);
            // The default -1 disables the timeout. For example, a stored 3000 sets
            // splashAd.timeout to 3000 and queues message 3 after 3 s.
            int splashOutTime = getSharedPreferences("adSwitcher", Context.MODE_PRIVATE).getInt("splashOutTime", -1);
            if (splashOutTime > 0) {
                int timeout = splashOutTime;
                splashAd.timeout = timeout;
                uiHandler.sendEmptyMessageDelayed(3, timeout);
            }

            // Event 163 is reported only for ads that lack the newer callback support.
            if (splashAd != null && !splashAd.isSupportNewCallBack) {
                EventTracker.getInstance().newEvent().setEventId(163).setAdPlat(adSource).setPosition(splashPosition).build().report(context);
            }
            // A failure while applying the ad ends the splash part instead of leaving an empty
            // screen.
            try {
                if (splashAd != null) {
                    splashAd.applySplashAd(this, adCallback, adContainer);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("SplashActivity", "loadSplashAd: has exception = "+e.getMessage());
                finishSelf(4);
            }

        }
    }

    /**
     * Called on code 1001. It cancels the load timeout first, so a show that arrives in time
     * cannot be cut off by message 3.
     */
    public void showSplashAd() {
        Log.d("SplashActivity", "showSplashAd: "+splashAd+", splashHasTimeOut = "+splashTimedOut);
        uiHandler.removeMessages(3);
        if (splashAd != null && !splashTimedOut) {
            splashAd.showAd(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeAd();
    }

    /**
     * Also called when the tracked external activity resumes. It replays a dismissal that came in
     * while paused, exactly once because finishedSplash is then set; otherwise it forwards resume
     * to the ads and queues message 2 after 300 ms.
     */
    private void resumeAd() {
        Log.d("SplashActivity", "onResume: adHasClicked = "+ adClicked+ ", "+splashDismissed);
        hasPaused = false;
        stoppedInBackground = false;
        if (splashDismissed && !finishedSplash) {
            onSplashDismissed();
        } else {
            if (splashAd != null) {
                splashAd.onResume();
            }
            if (parallelStrategy != null && parallelStrategy.getBestSplash() != null) {
                ((SplashAvd)parallelStrategy.getBestSplash()).onResume();
            }
            uiHandler.sendEmptyMessageDelayed(2, 300);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.log("SplashActivity", "onPause: adHasClicked = "+ adClicked);
        // Cancels a queued post-resume check so that check only runs while resumed.
        uiHandler.removeMessages(2);
        hasPaused = true;
        if (splashAd != null) {
            splashAd.onPause();
        }
        if (parallelStrategy != null && parallelStrategy.getBestSplash() != null) {
            ((SplashAvd)parallelStrategy.getBestSplash()).onPause();
        }
    }

    /**
     * Returns -1 without a parallel strategy or best splash; the single ad's source is never
     * consulted here.
     */
    private int getBestAdPlat() {
        int adSource = -1;
        if (parallelStrategy != null && parallelStrategy.getBestSplash() != null) {
            adSource = ((SplashAvd)parallelStrategy.getBestSplash()).getAd_source();
        }
        Log.d("SplashActivity", "getBestAdPlat: adSource="+adSource);
        return adSource;
    }

    /**
     * Same lookup for the interstitial strategy, returning -1 when nothing is loaded.
     */
    private int getBestInterstitialAdPlat() {
        int adSource = -1;
        if (interstitialStrategy != null && interstitialStrategy.getBestSplash() != null) {
            adSource = ((InterstitialAvd)interstitialStrategy.getBestSplash()).getAd_source();
        }
        Log.d("SplashActivity", "getBestInterstitialAdPlat: adSource="+adSource);
        return adSource;
    }

    @Override
    protected void onStop() {
        // Exceptions from super.onStop are caught and printed, so the logic below still runs.
        try {
            super.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For platform 68, stoppedInBackground stays unchanged and no delayed finish is queued.
        if (getBestAdPlat() == 68) {
            return;
        }
        stoppedInBackground = true;

        // One second later, finishes only when nothing was clicked, home was not pressed, and
        // there is no interstitial to wait for.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("SplashActivity", "onPause: postDelayed = "+adClicked+", "+homePressed+", "+interstitialPosition);
                if (!adClicked && !homePressed && interstitialPosition == -1) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        }, 1000);
    }

    /**
     * Pending ticks are removed first so a restart cannot queue two ticks and double the countdown
     * speed.
     */
    private void startCountdownTimer() {
        Log.d("SplashActivity", "jumpTimeStart: " + countdown);
        uiHandler.removeMessages(1);
        uiHandler.sendEmptyMessageDelayed(1, 1000);
    }

    private void bindViews() {
        rootView = findViewById(R.id.rl_root);
        splashContainer = findViewById(R.id.splash_container);
        splashContainer.setVisibility(View.VISIBLE);
        adContainer = findViewById(R.id.adsRl);

        bottomView = findViewById(R.id.splashBottomView);
        logoView = findViewById(R.id.iv_logo);
        appNameView = findViewById(R.id.tv_app_name);
        clickAdView = findViewById(R.id.rl_click_ad);
        descriptView = findViewById(R.id.tv_descript);
    }

    /**
     * Stops the countdown. If the activity is paused, for example while an ad's landing page is
     * open, the close is deferred to resumeAd through splashDismissed.
     */
    private void onSplashDismissed() {
        Log.d("SplashActivity", "handleSplashDismiss: " + hasPaused);
        uiHandler.removeMessages(1);
        if (!hasPaused) {
            finishSelf(4);
            splashDismissed = false;
        } else {
            splashDismissed = true;
        }
    }

    /**
     * result must carry an "adPlat" value whose text parses as an int, otherwise Integer.valueOf
     * throws.
     */
    private void handleSplashResult(int code, Map<String, Object> result) {
        LogUtil.log("SplashActivity", "handleSplashResult: "+code+", "+result);
        int adPlat = Integer.valueOf(String.valueOf(result.get("adPlat")));
        String adId = String.valueOf(result.get("adId"));
        result.get("price");
        LogUtil.log("SplashActivity", "handleSplashResult: "+adPlat+", "+ adId+", "+ code+", "+adSource);
        switch (code) {
            case 1001:
                showSplashAd();
                // Only the single-ad path can have adSource 50; that source records the show time
                // and ends the splash part right after showing, without waiting for 1004.
                if (adSource == 50) {
                    Log.d("SplashActivity", "xiaomi ad");
                    rememberSplashTime();
                    finishSelf(4);
                }
                break;
            case 1002:
            case 1003:
                finishSelf(4);
                break;
            // The code treats 1004 as the ad being on screen: it records the time, reveals the
            // bottom bar, starts the countdown and blocks back; in debug mode a toast shows the
            // platform and id.
            case 1004:
                rememberSplashTime();
                showSplashContent();
                beginJumpCountdown();
                adShown = true;
                if (DebugHelper.isDebugMode(context)) {
                    ToastUtil.show(context, "开屏-平台:" + adPlat + ", Id:" + adId);
                }
                break;
            case 1005:
                adClicked = true;
                break;
        }
    }

    /**
     * Resets failedcount and stores lasttime under splashPrefKey in "adSwitcher", then writes two
     * timestamps to "adSwitcherTime". For example, position 2 writes icon_lasttime and
     * shortcut_splash_lasttime, and position 1 writes lasttime and main_splash_lasttime.
     */
    private void rememberSplashTime() {
        LogUtil.log("SplashActivity", "rememberSplashTime: "+ splashPrefKey);
        prefs.edit().putInt(splashPrefKey + "failedcount", 0).apply();
        String lastTimeKey = "lasttime";
        prefs.edit().putLong(splashPrefKey + "lasttime", System.currentTimeMillis()).apply();

        SharedPreferences preferences = AppContextHolder.getContext().getSharedPreferences("adSwitcherTime",
                Context.MODE_PRIVATE);
        final long currentTimeMillis = System.currentTimeMillis();
        String splashTimeKey = "shortcut_splash_lasttime";
        if (splashPosition == 1) {
            splashTimeKey = "main_splash_lasttime";
        } else if (splashPosition == 2) {
            lastTimeKey = "icon_lasttime";
        } else if (splashPosition == 3) {
            lastTimeKey = "shortcut_lasttime";
        }
        Log.d("SplashActivity", "rememberSplashTime: lastTimeKey = "+ lastTimeKey+", "+splashPosition);
        preferences.edit().putLong(lastTimeKey, currentTimeMillis).apply();
        preferences.edit().putLong(splashTimeKey, currentTimeMillis).apply();
    }

    /**
     * Type -1 closes regardless of the splash state; unlike type 4, it neither hides the container
     * nor marks the splash as finished.
     */
    private void closeSplash() {
        finishSelf(-1);
    }

    /**
     * Guard so ShortcutActivity is started only once, even when finishSelf runs several times.
     */
    boolean launchingGame;

    // finishType 4: the splash part is done; -1: close everything
    private void finishSelf(int finishType) {
        LogUtil.log("SplashActivity", "finishSelf: adHasClicked = " + adClicked +  ", toLaunchApp = "+ launchingGame+", "+ "hasOnPause = "+hasPaused
                + ", splashPosition" + splashPosition + ", " + interstitialPosition + ", " + finishedSplash+", "+ finishType);
        // Type 4 hides the splash area at once, even when the activity stays open for the
        // interstitial.
        if (finishType == 4) {
            splashContainer.setVisibility(View.GONE);
        }
        if (finishType == 4) {
            // With both ads configured and the splash already finished, a second type-4 call
            // returns here and leaves the interstitial flow running.
            if (splashPosition != -1 && interstitialPosition != -1 && finishedSplash) {
                return;
            }
        }
        if (finishType == 4) {
            // Runs 200 ms later through ThreadUtil; when the best parallel platform is 68, its
            // external splash activity is finished too.
            ThreadUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getBestAdPlat() == 68) {
                        closeKlevinSplashActivity();
                    }
                }
            }, 200);
        }

        // Set before isContinueShowInsert is called below, which reads it.
        if (splashPosition != -1 && finishType == 4) {
            finishedSplash = true;
        }
        // Position 1 finishes immediately, but the shared cleanup below still runs.
        if (splashPosition == 1) {
            finish();
        } else if (splashPosition == 2 || interstitialPosition == 2) {
            if (interstitialPosition == 2) {
                if (isContinueShowInsert()) {
                    return;
                }
            }
            AdFlowManager.FlowTask task = AdFlowManager.getInstance().getPendingTask();
            if (task != null) {
                AdFlowManager.getInstance().setPendingTask(null);
                task.execute();
            }
        } else if (splashPosition == 3 || interstitialPosition == 3) {
            if (interstitialPosition == 3) {
                if (isContinueShowInsert()) {
                    return;
                }
            }
            Log.d("SplashActivity", "finishSelf: mHasStop="+ stoppedInBackground);
            if (!launchingGame && !stoppedInBackground) {
                launchingGame = true;
                launchGameActivity();
            }
        }

        // The delayed finish skips the call when the activity is already finishing.
        AdFlowManager.getInstance().setSplashShowing(false);
        overridePendingTransition(0, 0);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    finish();
                }
            }
        }, 200);
    }

    /**
     * Returns true when finishSelf should stop and leave the activity to the interstitial. With no
     * splash it returns false. In stateNone it sets noSplash so the ad shows itself when ready,
     * then returns true. In stateShowing with a successful load it shows now and returns true;
     * with no successful load it returns !finishedSplash, which is false after finishSelf(4). In
     * stateDone it returns false.
     */
    private boolean isContinueShowInsert() {
        if (splashPosition == -1) {
            return false;
        }
        Log.d("SplashActivity", "isContinueShowInsert: mInsertStrategyDone="+insertState);
         switch (insertState) {
             case stateNone:
                 noSplash = true;
                 return true;
             case stateShowing:
                 if (interstitialStrategy != null && interstitialStrategy.isParallelAdSuccess()) {
                     LogUtil.log("SplashActivity", "showInterstitialAd: parallelAdSuccess");
                     interstitialStrategy.showAd(null);
                 } else {
                     return !finishedSplash;
                 }
                 return true;
             case stateDone:
                 return false;
         }
         return true;
    }

    /**
     * The extras are those read in onCreate; finishSelf reaches this only for position 3, where
     * onCreate filled them.
     */
    private void launchGameActivity() {
        Log.d("SplashActivity", "toLaunchApp: "+ userId+", "+ gameLib);
        Intent intent = new Intent(context, ShortcutActivity.class);
        intent.putExtra("user", userId);
        intent.putExtra("gamelib", gameLib);
        intent.putExtra("gameid", gameId);
        intent.putExtra("from", "SplashActivity");
        startActivity(intent);
    }

    /**
     * Back is honoured only without an interstitial, and only when the ad never showed or was
     * clicked; otherwise the press is swallowed.
     */
    @Override
    public void onBackPressed() {
        Log.d("SplashActivity", "onBackPressed: adHasShow = "+adShown+", adHasClicked = "+adClicked+", "+interstitialPosition);
        if (adClicked || !adShown) {
            if (interstitialPosition == -1) {
                super.onBackPressed();
                closeSplash();
            }
        }
    }

    @Override
    @Deprecated
    public void finish() {
        // Only adds a log after the platform finish.
        super.finish();
        Log.d("SplashActivity", "finish: ");
    }

    /**
     * Restarts the countdown from the factory's configured number of seconds.
     */
    private void beginJumpCountdown() {
        countdown = SplashAdFactory.countdownSeconds;
        startCountdownTimer();
    }

    /**
     * Position 1 shows the app name and icon and hides the description; other positions show the
     * description with the layout's own name and logo.
     */
    private void showSplashContent() {
        if (bottomView != null) {
            bottomView.setVisibility(View.VISIBLE);
        }
        if (splashPosition == 1) {
            descriptView.setVisibility(View.GONE);
            appNameView.setText(R.string.app_name);
            logoView.setImageResource(R.drawable.icon);
        } else {
            descriptView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Every remaining message and runnable on uiHandler is cleared, so no tick, timeout or
        // delayed finish runs after destroy; the single splash ad is not destroyed for adSource
        // 50.
        super.onDestroy();
        Log.d("SplashActivity", "onDestroy: " + splashAd);
        HomeKeyWatcher.unregisterReceiver(this);
        if (splashAd != null && adSource != 50) {
            splashAd.destory();
        }
        uiHandler.removeCallbacksAndMessages(null);
        if (parallelStrategy != null) {
            parallelStrategy.destroy();
        }
        if (interstitialStrategy != null) {
            interstitialStrategy.destroy();
        }
    }

    /**
     * Callback for the single-ad path; it feeds the same dismissal and code handling as the
     * parallel path, and also reports each code to AdFlowManager with the splash position.
     */
    public class SplashAdCallback extends AvdSplashCallBackImp {

        @Override
        public void onAdDismissed() {
            super.onAdDismissed();
            Log.d("SplashActivity", "onAdDismissed: ");
            onSplashDismissed();
        }

        @Override
        public void onAdHandle(int code, Map<String, Object> info) {
            super.onAdHandle(code, info);
            handleSplashResult(code, info);
            AdFlowManager.getInstance().onAdHandle(context, code, info, splashPosition, false);
        }
    }

    /**
     * On API 28 and above, the display cutout mode is set by reflection; any failure is printed
     * and the window keeps its default. The decor view then requests a fullscreen layout, and from
     * API 21 the status bar is made transparent.
     */
    private void setupFullscreenWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            try {
                Field layoutInDisplayCutoutMode = lp.getClass().getDeclaredField("layoutInDisplayCutoutMode");
                layoutInDisplayCutoutMode.setAccessible(true);
                layoutInDisplayCutoutMode.set(lp, 1);
                window.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= 16) {
            ((ViewGroup) getWindow().getDecorView()).setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Scans the activities ActivityTracker knows, finishes the first one whose class name equals
     * the given string, and stops there.
     */
    private void closeKlevinSplashActivity() {
        List<Activity> list = ActivityTracker.getActivities();
        Log.d("SplashActivity", "destroyKlevinSplash: " +list);
        for (Activity oldActivity:list) {
            String cls = oldActivity.getComponentName().getClassName();
            Log.d("SplashActivity", "destroyKlevinSplash: activity=" +cls+", "+oldActivity);
            if (TextUtils.equals("com.tencent.klevin.ads.view.SplashAdActivity", cls)) {
                oldActivity.finish();
                break;
            }
        }
    }
}
