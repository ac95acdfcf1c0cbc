/*
 * Shows a full-screen splash ad in a dialog when the app is opened from its icon (position 2) or
 * from a shortcut (any other position), once enough time has passed since the last one. The
 * constructor reads factory ids from the "adSwitcher" preferences and builds an ordered,
 * de-duplicated list of ad factories. showSplash then checks VIP and payment status, the timing
 * rules in checkSplashTime and the network. It picks a factory with selectFactory, builds the
 * dialog once and loads the ad into its container. SplashViewHolder runs the countdown, then open,
 * then dismiss, as a chain of messages on a main-thread Handler.
 */
package com.mibelor.maid.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.main.ClassLoaderHolder;
import com.mibelor.maid.main.DensityUtils;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.IconTimeChecker;
import com.mibelor.maid.main.ListAdAdapter;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.SettingsStore;
import com.mibelor.maid.main.SettingsStoreProvider;
import com.mibelor.maid.main.ShortcutTimeChecker;
import com.mibelor.maid.main.SplashAdInfo;
import com.mibelor.maid.main.SplashContainerView;
import com.mibelor.maid.main.SplashSettings;
import com.galtenor.kxqp.avds.AvdSplashCallBack;
import com.galtenor.kxqp.avds.AvdsFactory;
import com.galtenor.kxqp.avds.FactoryData;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.avds.SplashAvd;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.res.R;

import java.util.ArrayList;

/**
 * Each instance serves one position, which selects the stored preference key prefix and whether
 * the "icon_" or "shortcut_" timestamp is used.
 */
public class SplashAdManager {
    private Context context;
    /**
     * Holds the value passed to the most recent showSplash call.
     */
    private boolean noFallback;

    /**
     * Called by the open message only while readyToOpen is true, and cleared afterwards, so it
     * fires at most once per assignment.
     */
    public static interface OpenCallback {
        void onOpen();
    }

    /**
     * Static and shared by all instances; each constructor replaces it with the provider's store
     * and initializes it again.
     */
    private static SettingsStore settingsStore;
    public SplashViewHolder viewHolder = new SplashViewHolder();

    /**
     * Seconds shown on the skip button. showAd resets the countdown from this value each time, so
     * a change here affects the next ad shown.
     */
    public static int defaultCountdown = 5;

    /**
     * Keeps the dialog's views and moves it from countdown to open to dismiss, using handler
     * messages so every view change runs on the main thread.
     */
    public class SplashViewHolder {
        /**
         * The message codes are 0, 1 and 3. Each handler branch removes pending messages of a code
         * before posting it again, so at most one of each code waits in the queue.
         */
        private final int msgCountdown = 0;
        private final int msgOpen = 1;
        private final int msgDismiss = 3;

        public ViewGroup rootView;
        public SplashContainerView splashContainer;
        public TextView jumpView, killedTextView;
        public RelativeLayout bottomView;
        public SplashAdInfo adData;
        public OpenCallback openCallback;
        /**
         * Must be true for the open message to call openCallback; showAd and scheduleOpen set it.
         */
        public boolean readyToOpen;
        public ViewGroup adsContainer;
        public Dialog dialog;
        public ViewGroup topView;
        /**
         * Checked by showAd to decide whether this ad gets the built-in countdown.
         */
        public int adSource;
        private String jumpText;
        public int countdown = defaultCountdown;
        /**
         * When true, updateCountdown holds the count at 1, so the tick chain never reaches zero
         * and never opens the app by itself.
         */
        public boolean countdownHidden = false;
        public Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Each tick decrements the count and posts the next tick one second later
                    // while it is above zero. At zero it posts an immediate open. With a countdown
                    // of 5, the open is posted after the fifth tick, about five seconds after
                    // scheduleCountdown.
                    case msgCountdown:
                        updateCountdown();
                        if (countdown > 0) {
                            Message m = new Message();
                            m.what = msgCountdown;
                            m.obj = msg.obj;
                            removeMessages(msgCountdown);
                            sendMessageDelayed(m, 1000);
                        } else {
                            Message m = new Message();
                            m.obj = msg.obj;
                            m.what = msgOpen;
                            removeMessages(msgOpen);
                            sendMessageDelayed(m, 0);
                        }
                        break;
                    // Runs the callback once and then nulls it, so a second open message cannot
                    // reopen the app. The dismiss is posted 500 ms later whether or not the
                    // callback ran.
                    case msgOpen:
                        Logger.error("AdManagerOfApp", "openApp:" + readyToOpen);
                        if (readyToOpen && openCallback != null) {
                            openCallback.onOpen();
                            openCallback = null;
                        }

                        sendEmptyMessageDelayed(msgDismiss, 500);
                        break;
                    // Clears every pending message so no tick or open arrives after the dialog is
                    // gone. The dialog field is nulled even when the dialog was not showing, so
                    // the next showSplash builds a fresh one.
                    case msgDismiss:
                        removeMessages(msgOpen);
                        removeMessages(msgCountdown);
                        removeMessages(msgDismiss);
                        if (dialog != null && dialog.isShowing()) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Relies on jumpView, because showSplash assigns it in the same block
                            // that creates the dialog.
                            jumpView.setVisibility(View.GONE);
                            if (bottomView != null) {
                                bottomView.setVisibility(View.INVISIBLE);
                            }
                            if (topView != null) {
                                topView.setVisibility(View.INVISIBLE);
                            }
                        }
                        dialog = null;
                        Logger.error("AdManagerOfApp", "fullDialog.dismiss()");
                        break;
                }
            }
        };

        /**
         * Counts down one step per call and clamps at zero. For example, 1 becomes 0 and the
         * button reads the jump text followed by two spaces and "0". When the countdown is hidden,
         * the count is forced to 1 and the skip button, bottom bar and top bar are hidden instead.
         */
        public void updateCountdown() {
            if (!countdownHidden) {
                countdown--;
                countdown = countdown < 0 ? 0 : countdown;
            } else {
                countdown = 1;
            }

            if (jumpView != null) {
                jumpView.setText(jumpText + "  " + countdown);

                if (countdownHidden) {
                    jumpView.setVisibility(View.GONE);
                } else {
                    // Only switches a GONE button back to visible, leaving any other state
                    // untouched.
                    if (jumpView.getVisibility() == View.GONE) {
                        jumpView.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (bottomView != null) {
                if (countdownHidden) {
                    bottomView.setVisibility(View.INVISIBLE);
                    if (topView != null) {
                        topView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (bottomView.getVisibility() != View.VISIBLE) {
                        bottomView.setVisibility(View.VISIBLE);
                    }
                }
            }
            Logger.error("AdManagerOfApp", "mCountDown:" + countdown);
        }


        /**
         * Stores the ad and allows opening. Source 50 returns before any view changes. Sources 17,
         * 53, 52 and 55 show the bottom bar without a countdown. Every other source resets the
         * count and starts the one-second ticks.
         */
        public void showAd(SplashAdInfo ad) {
            this.adData = ad;
            readyToOpen = true;
            if (adSource == 50) {
                return;
            }
            if (bottomView != null) {
                bottomView.setVisibility(View.VISIBLE);
            }

            // These ad sources show no countdown of their own.
            if (adSource == 17 || adSource == 53 || adSource == 52 || adSource == 55) {
                return;
            }

            if (bottomView != null) {
                bottomView.setVisibility(View.VISIBLE);
            }
            countdown = defaultCountdown;
            // jumpText is first assigned here; updateCountdown puts it in front of the count on
            // every tick.
            jumpText = resources.getString(R.string.jump);
            if (jumpView != null) {
                jumpView.setText(jumpText + "  " + countdown);
                // Ticks start only when the skip button exists. Without it, nothing triggers the
                // automatic open.
                scheduleCountdown();
                jumpView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Cancels a pending open or dismiss and any tick tagged with the current ad, then
         * schedules the first tick one second later.
         */
        public void scheduleCountdown() {
            handler.removeMessages(msgOpen);
            handler.removeMessages(msgDismiss);
            handler.removeMessages(msgCountdown, adData);
            Message m = new Message();
            m.obj = adData;
            m.what = msgCountdown;
            handler.sendMessageDelayed(m, 1000);
        }

        /**
         * Skips the rest of the countdown. It hides the skip button and both bars, cancels
         * everything pending and posts the open after the given delay in milliseconds. Because it
         * sets readyToOpen, the callback fires.
         */
        public void scheduleOpen(long delay) {
            readyToOpen = true;
            countdown = 0;

            if (jumpView != null) {
                jumpView.setVisibility(View.GONE);
            }
            if (bottomView != null) {
                bottomView.setVisibility(View.INVISIBLE);
            }
            if (topView != null) {
                topView.setVisibility(View.INVISIBLE);
            }

            Message m = new Message();
            m.obj = adData;
            m.what = msgOpen;
            handler.removeMessages(msgOpen);
            handler.removeMessages(msgCountdown);
            handler.removeMessages(msgDismiss);
            handler.sendMessageDelayed(m, delay);
        }

        /**
         * Closes the splash on the next pass of the main loop without calling openCallback, after
         * cancelling any pending tick or open.
         */
        public void scheduleDismiss() {
            Message m = new Message();
            m.obj = adData;
            m.what = msgDismiss;
            handler.removeMessages(msgOpen);
            handler.removeMessages(msgCountdown);
            handler.removeMessages(msgDismiss);
            handler.sendMessageDelayed(m, 0);
        }
    }

    private Resources resources;
    private String appName;
    /**
     * Built by initFactories in priority order with no duplicate ids. selectFactory chooses only
     * among its first three entries.
     */
    private ArrayList<AvdsFactory> factories = new ArrayList<>();
    /**
     * Also written during the initFactories loop. selectFactory sets it to the factory it returns,
     * and showSplash reads the ad from it.
     */
    AvdsFactory currentFactory;
    private String packageName;
    private final SharedPreferences prefs;
    public SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * 2 selects the icon keys and IconTimeChecker; any other value selects the shortcut keys.
     */
    int position;

    /**
     * Sets the shared class loader only if none is set yet. prefs and position must be assigned
     * before initFactories, because it reads position-based keys from prefs.
     */
    public SplashAdManager(Context context, int position) {
        this.context = context;
        if (ClassLoaderHolder.sClassLoader == null) {
            ClassLoaderHolder.sClassLoader = context.getApplicationContext().getClassLoader();
        }
        resources = context.getResources();
        packageName = context.getPackageName();
        settingsStore = SettingsStoreProvider.get();
        settingsStore.init(context);
        this.position = position;
        prefs = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        initFactories(context);
    }


    /**
     * Leaves the list empty when the PrivacyManager check returns false. If both con2 and con3 are
     * stored, the order is con1, con2, con3. Otherwise it is con1 followed by the list from
     * FactoryData. For example, con1=7 and con2=-1 give 7 followed by that ordered list.
     */
    private void initFactories(Context context) {
        if (!PrivacyManager.getInstance().shouldShowPrivateDialog(context)) {
            return;
        }
        factories.clear();
        final String SPKey_con = InitFactory.getPref("sl", position);

        int con1 = prefs.getInt(SPKey_con + "con", -1);
        int con2 = prefs.getInt(SPKey_con + "con2", -1);
        int con3 = prefs.getInt(SPKey_con + "con3", -1);

        Logger.debug("AdManagerOfApp", "initFactories: " + con1 + ", " + con2 + ", " + con3);

        ArrayList<Integer> integers = new ArrayList<Integer>();
        ArrayList<Integer> has = new ArrayList<Integer>();

        if (con2 != -1 && con3 != -1) {
            // Each id is inserted at the front, so inserting them in reverse leaves the order
            // con1, con2, con3.
            integers.add(0, con3);
            integers.add(0, con2);
            integers.add(0, con1);
        } else {
            integers = FactoryData.getOrderAdsFactory(false, context, 4);

            if (integers == null) {
                // A null list from FactoryData becomes an empty one, so con1 can still be put at
                // its head.
                integers = new ArrayList<>();
            }
            integers.add(0, con1);
        }
        Logger.debug("AdManagerOfApp", "initFactories: integers = " + integers);

        // A missing con1 (-1) leaves the factory list empty, even when con2 and con3 are set.
        if (con1 != -1 && integers != null) {
            for (Integer i : integers) {
                // Skips repeated ids, so 7, 7, 9 yields factories for 7 and 9 only. An id with no
                // factory is still marked as seen and is simply left out.
                if (!has.contains(i)) {
                    has.add(i);
                    currentFactory = InitFactory.getFactoryByType(context, i);
                    if (currentFactory != null) {
                        // Tags the factory with the id it was created for.
                        currentFactory.setAd_source(i);
                        factories.add(currentFactory);
                    }
                }
            }
        }
    }

    /**
     * Calls checkSplashTime with isFirstTime false, so a missing timestamp is never recorded and
     * the result is false.
     */
    public static boolean isSplashTime(int type, String pref, Context context, boolean legacyFlag) {
        return checkSplashTime(type, pref, context, false, legacyFlag);
    }

    /**
     * Returns true only when the PrivacyManager check passes, a previous timestamp exists, the
     * interval or start-minute rule passes, and the minimum gap since the main splash has passed.
     * Settings come from "adSwitcher"; timestamps come mainly from "adSwitcherTime".
     */
    public static boolean checkSplashTime(int position, String pref, Context context, boolean isFirstTime, @Deprecated boolean legacyFlag) {
        if (!PrivacyManager.getInstance().shouldShowPrivateDialog(context)) {
            return false;
        }
        if (context == null) {
            return false;
        }
        SharedPreferences spAdSwitch = context.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE);
        SharedPreferences spAdSwitcherTime = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        // ti is the interval in minutes, since it is multiplied by 60,000 below. -1 means unset.
        // For KEY_SPLASH_APP_NAME_3 the "codetime" key is used instead.
        int ti = spAdSwitch.getInt(pref + "time", -1);
        Logger.debug("AdManagerOfApp", "pref = " + pref);
        if (TextUtils.equals(pref, InitFactory.KEY_SPLASH_APP_NAME_3)) {
            ti = spAdSwitch.getInt(pref + "codetime", -1);
        }
        boolean timeIsOk = false;
        // minInterTime is in minutes. A splashStartMinute of -2 means unset, and -1 is treated the
        // same way below.
        int miniTime = spAdSwitch.getInt(pref + "minInterTime", 0);
        int splashStartMinute = spAdSwitch.getInt(pref + "splashStartMinute", -2);
        // Move values stored under the old global keys to the per-pref keys.
        int oldminutes = spAdSwitch.getInt("minInterTime", 0);
        if (miniTime == 0 && oldminutes > 0) {
            spAdSwitch.edit().putInt(pref + "minInterTime", oldminutes).remove("minInterTime").apply();
        }
        int oldHour = spAdSwitch.getInt("splashStartMinute", -2);
        if (splashStartMinute == -2 && oldHour != -2) {
            spAdSwitch.edit().putInt(pref + "splashStartMinute", oldHour).remove("splashStartMinute").apply();
        }

        // Read again because the locals still hold the values from before the copy; apply()
        // updates the in-memory preferences at once.
        miniTime = spAdSwitch.getInt(pref + "minInterTime", 0);
        splashStartMinute = spAdSwitch.getInt(pref + "splashStartMinute", -2);
        Logger.debug("AdManagerOfApp", "position = " + position + ", minInterTime = " + miniTime + ", splashStartMinute = " + splashStartMinute);
        // The "adSwitcherTime" timestamp takes precedence. The older per-pref one is copied over
        // only when the newer store has none.
        long lasttime = spAdSwitch.getLong(pref + "lasttime", 0);
        long lasttime2 = spAdSwitcherTime.getLong((position == 2 ? "icon_" : "shortcut_") + "lasttime", 0);
        if (lasttime2 == 0 && lasttime != 0) {
            spAdSwitcherTime.edit().putLong((position == 2 ? "icon_" : "shortcut_") + "lasttime", lasttime).apply();
        } else {
            lasttime = lasttime2;
        }
        Logger.debug("AdManagerOfApp", "ti = " + ti + " , " + pref + "lasttime :" + lasttime);

        long curr = System.currentTimeMillis();
        // The absolute value keeps the gap positive if the clock moved backwards.
        long difftime2 = Math.abs(curr - lasttime);
        Logger.debug("AdManagerOfApp", "lasttime2 = " + lasttime + ", difftime2 = " + difftime2/1000/60 + ", isInitial = " + isFirstTime);

        // With no timestamp the splash is not shown. On the first real attempt the current time is
        // stored in both places, so the interval starts counting from then.
        if (lasttime == 0) {
            if (isFirstTime) {
                spAdSwitch.edit().putLong(pref + "lasttime", curr).apply();
                spAdSwitcherTime.edit().putLong((position == 2 ? "icon_" : "shortcut_") + "lasttime", curr).apply();
            }
            timeIsOk = false;
        } else {
            // Without a start minute, only positions 2 and 3 can pass. ti>0 needs a gap longer
            // than ti minutes; for example, ti=30 needs more than 1,800,000 ms. ti=0 always passes
            // and ti=-1 never does.
            if (splashStartMinute == -1 || splashStartMinute == -2) {
                if (position == 2 || position==3) {
                    if (ti > 0) {
                        timeIsOk = difftime2 > ti * 60 * 1000L;
                    } else {
                        timeIsOk = false;
                    }
                }

                if (ti == 0) {
                    if(position == 2 || position==3) {
                        timeIsOk = true;
                    }
                }
            } else {
                // With a start minute, the check is delegated to the icon or shortcut checker
                // after the start minute is stored. The shortcut path also requires ti to be set.
                if (position == 2) {
                    IconTimeChecker.setStartMinute(context, splashStartMinute);
                    timeIsOk = IconTimeChecker.isTimeOk(context, ti, lasttime, miniTime);
                } else {
                    ShortcutTimeChecker.setStartMinute(context, splashStartMinute);
                    Logger.debug("AdManagerOfApp", "shortcut time = " + ti + ", lasttime2 = " + lasttime + ", minInterTime = " + miniTime);
                    timeIsOk = (ti != -1) && ShortcutTimeChecker.isTimeOk(context, ti, lasttime, miniTime);
                }
            }
        }

        // A further limit across all positions: a passing result is turned down if the main splash
        // was shown within miniTime minutes. For example, miniTime=10 needs 600,000 ms since
        // main_splash_lasttime.
        if (timeIsOk) {
            long main_splash_lasttime = spAdSwitcherTime.getLong("main_splash_lasttime", 0);
            long diffMainTime = Math.abs(System.currentTimeMillis() - main_splash_lasttime);
            if (diffMainTime < miniTime * 60 * 1000) {
                timeIsOk = false;
            }
            Logger.debug("AdManagerOfApp", "diffMainTime = " + diffMainTime / 1000 / 60 + "\uff0c timeIsOk = " + timeIsOk + ", miniTime = " + miniTime);
        }
        Logger.error("AdManagerOfApp", "curr-last:" + difftime2);
        Logger.error("AdManagerOfApp", "\t pref:" + pref + " timeIsOk:" + timeIsOk);
        Logger.debug("AdManagerOfApp", "isSplashTime: timeIsOk = " + timeIsOk);
        return timeIsOk;
    }

    /**
     * Returns true only when an ad request was handed to the container. The steps run in this
     * order: VIP and payment check, timing check, network, factory selection, dialog, ad. When the
     * timing check fails, the fallback splash is used if it is enabled and noFallback is false.
     */
    public boolean showSplash(final AvdSplashCallBack callBack, final OpenCallback openCallback, int from, boolean noFallback) {
        boolean rt = false;
        if (context == null) {
            return false;
        }
        this.noFallback = noFallback;

        if (VipManager.isVip(context) || PayUtil.isPayedUser(context) || VipManager.isJdVip(context)) {
            return false;
        }
        final String pref = InitFactory.getPref("sl", position);
        Logger.debug("AdManagerOfApp", "pref = " + pref);
        // Passing true records the first timestamp on the very first call. noFallback goes into
        // the legacyFlag slot.
        if (checkSplashTime(position, pref, context, true, noFallback)) {
            if (!PhoneInfo.isNetworkAvailable(context)) {
                return false;
            }
            // Every call here updates the stored attempt count, even when no ad is shown
            // afterwards. null ends with false before any dialog is built.
            final AvdsFactory adsFactory = selectFactory(pref);
            if (adsFactory == null) {
                return false;
            }
            // The dialog is built once and reused until the dismiss message sets it back to null.
            if (viewHolder.dialog == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                viewHolder.rootView = (ViewGroup) inflater.inflate(R.layout.full_ad_layout, null);
                viewHolder.splashContainer = (SplashContainerView) viewHolder.rootView.findViewById(R.id.rsplash_container);
                viewHolder.jumpView = (TextView) viewHolder.rootView.findViewById(R.id.tv_jump_short_cut);
                // The skip button closes the dialog directly and reports onAdDismissed. It goes
                // around the handler, so pending messages stay queued and later find the dialog
                // already closed.
                viewHolder.jumpView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (viewHolder != null && viewHolder.dialog != null) {
                            try {
                                viewHolder.dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Logger.debug("AdManagerOfApp", "adSplashCallBack = " + callBack);
                            if (callBack != null) {
                                callBack.onAdDismissed();
                            }
                        }
                    }
                });
                // The top bar starts hidden; only the countdown code touches it afterwards.
                viewHolder.topView = viewHolder.rootView.findViewById(R.id.splashTopView);
                viewHolder.topView.setVisibility(View.GONE);
                viewHolder.adsContainer = viewHolder.rootView.findViewById(R.id.adsRl);

                viewHolder.bottomView = viewHolder.rootView.findViewById(R.id.splashBottomView);
                if (context != null) {
                    // Catching Throwable keeps a failed logo load from stopping the splash.
                    try {
                        ImageView ivLogo = viewHolder.rootView.findViewById(R.id.iv_logo);
                        ivLogo.setImageDrawable(context.getResources().getDrawable(R.drawable.icon));
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }

                ViewGroup.LayoutParams params = viewHolder.bottomView.getLayoutParams();
                int height = params.height;
                Logger.debug("AdManagerOfApp", "height before = " + height);
                // Forces the bottom bar to 80 dp whatever the layout declares.
                params.height = DensityUtils.dpToPx(context, 80.0F);
                Logger.debug("AdManagerOfApp", "height after = " + height);
                viewHolder.bottomView.setLayoutParams(params);
                viewHolder.rootView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
                viewHolder.dialog = new Dialog(context, R.style.ad_dialog_theme);
                viewHolder.dialog.setContentView(viewHolder.rootView);
                viewHolder.dialog.getWindow().setGravity(Gravity.CENTER);
                // Returns true for every key, back included, so the splash can be closed only by
                // the skip button or the handler chain.
                viewHolder.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                            if (viewHolder.dialog != null) {
                            }
                            return true;
                        }

                        return true;
                    }
                });
            }

            // This is the same object selectFactory just returned.
            if (currentFactory != null) {
                SplashAvd splashAd = (SplashAvd) currentFactory.
                        getAD(4);
                Logger.debug("AdManagerOfApp", "fetSplashAd: splashAd = " + splashAd);
                if (splashAd != null) {
                    viewHolder.openCallback = openCallback;
                    int adSource = splashAd.getAd_source();
                    Logger.debug("AdManagerOfApp", "ad_source = " + adSource);
                    // Position 3 uses place 6 and sets use type 1 only for sources 17 and 53.
                    // Position 2 uses place 5 and always sets use type 1. Other positions leave
                    // the ad unchanged.
                    switch (position) {
                        case 3:
                            if (adSource == 17 || adSource == 53) {
                                splashAd.setUseType(1);
                            }
                            splashAd.setPlaceId(6);
                            splashAd.setSubCon(context, 3);
                            break;
                        case 2:
                            splashAd.setPlaceId(5);
                            splashAd.setUseType(1);
                            splashAd.setSubCon(context, 2);
                            break;
                        default:
                            break;
                    }

                    // For source 28, the sub-source set by setSubCon replaces it in reporting and
                    // counting.
                    if (adSource == 28) {
                        adSource = splashAd.getSubCon();
                    }
                    // Event 163 is reported here only for ads without the new callback support,
                    // and only for positions 2 and 3.
                    if (splashAd != null
                            && !splashAd.isSupportNewCallBack) {
                        if (position == 2) {
                            EventTracker.getInstance()
                                    .builder()
                                    .eventType(163)
                                    .adSource(adSource)
                                    .position(2)
                                    .build()
                                    .
                                            report(context);
                        } else if (position == 3) {
                            EventTracker.getInstance()
                                    .builder()
                                    .eventType(163)
                                    .adSource(adSource)
                                    .position(3)
                                    .build()
                                    .
                                            report(context);
                        }
                    }

                    // The count for each source and caller is raised before the ad loads, so it
                    // counts requests rather than completed shows.
                    int value = settingsStore.getShowCount(adSource, from);
                    value += 1;
                    settingsStore.setShowCount(value, adSource, from);
                    // A positive "splashOutTime" overrides the ad's timeout; -1 or 0 keeps its
                    // own.
                    int splashOutTime = prefs.getInt("splashOutTime", -1);
                    if (splashOutTime > 0) {
                        splashAd.timeout = splashOutTime;
                    }
                    // Gives the callback a reference to the ad it is serving.
                    if (callBack instanceof ListAdAdapter.SplashCallback) {
                        ((ListAdAdapter.SplashCallback) callBack).splashAvd = splashAd;
                    }

                    // rt becomes true as soon as the request is handed over, whether or not the ad
                    // loads.
                    splashAd.applySplashAd(context, callBack, viewHolder.adsContainer);
                    rt = true;
                } else {
                    Log.e("AdManagerOfApp", "adsFactory have not splash ad !");
                }
            }

            // The dialog is shown only for a live Activity. With any other context, true is
            // returned but no dialog appears.
            if (rt && viewHolder != null && !viewHolder.dialog.isShowing()
                    && context instanceof Activity && !((Activity) context).isFinishing()) {
                viewHolder.dialog.show();
            }
        } else if (SplashSettings.isFallbackSplashEnabled(context) && !noFallback) {
            // callBack is cast here, so it must be a ListAdAdapter.SplashCallback or null on this
            // path.
            return FallbackSplashManager.getInstance().showFallbackSplash(context, (ListAdAdapter.SplashCallback) callBack);
        }
        return rt;
    }

    /**
     * Keeps a per-pref attempt count and gives up with null once it reaches
     * InitFactory.failedMaxCount. Otherwise it picks a factory from the count, and every call
     * changes the stored count.
     */
    public AvdsFactory selectFactory(String pref) {
        // A positive "splashRequestCount" overrides the static limit used by every instance.
        final int maxCount = prefs.getInt("splashRequestCount", 0);
        if (maxCount > 0) {
            InitFactory.failedMaxCount = maxCount;
        }
        int index = prefs.getInt(pref + "failedcount", 0);
        int failedStrategy = prefs.getInt("splashOldFailedStrategy", 0);
        Logger.error("AdManagerOfApp", "splashOldFailedStrategy>>>" + failedStrategy + ", " + index);
        SharedPreferences spAdTime = context.getSharedPreferences("adSwitcherTime", Context.MODE_PRIVATE);
        // Strategy 0 works like this with a limit of 3: counts go 0→1, 1→2, 2→3, and the fourth
        // call sees 3. That call returns null, resets the count to 0 and stamps both timestamps,
        // which restarts the interval wait.
        if (failedStrategy == 0) {
            if (index >= InitFactory.failedMaxCount) {
                prefs.edit().putInt(pref + "failedcount", 0).putLong(pref + "lasttime",
                        System.currentTimeMillis()).apply();
                spAdTime.edit().putLong((position == 2 ? "icon_" : "shortcut_") + "lasttime",
                        System.currentTimeMillis()).apply();
                Logger.error("AdManagerOfApp", "failed to:" + index);
                return null;
            } else {
                prefs.edit().putInt(pref + "failedcount", ++index).apply();
            }
        } else if (failedStrategy == 1) {
            prefs.getLong(pref + "lasttime", 0);
            long lasttime = spAdTime.getLong((position == 2 ? "icon_" : "shortcut_") + "lasttime", 0);
            long diffTime = System.currentTimeMillis() - lasttime;
            int ti = prefs.getInt(pref + "time", -1);
            if (index >= InitFactory.failedMaxCount) {
                int v = 0;
                if (position == 2) {
                    v = 1;
                } else {
                    v = 60;
                }
                if (lasttime != 0 && ti > 0 && diffTime > ti * 2 * v * 60 * 1000L) {
                    prefs.edit().putLong(pref + "lasttime", System.currentTimeMillis()).apply();
                    spAdTime.edit().putLong((position == 2 ? "icon_" : "shortcut_") + "lasttime",
                            System.currentTimeMillis()).apply();
                    prefs.edit().putInt(pref + "failedcount", 1).apply();
                    index = 1;
                } else {
                    prefs.edit().putLong(pref + "lasttime", System.currentTimeMillis()).apply();
                    spAdTime.edit().putLong((position == 2 ? "icon_" : "shortcut_") + "lasttime",
                            System.currentTimeMillis()).apply();
                    prefs.edit().putInt(pref + "failedcount", 0).apply();
                    Logger.error("AdManagerOfApp", "failed to:" + index);
                    return null;
                }
            } else {
                // Below the limit, the threshold is 2*ti hours for both positions; for example,
                // ti=3 means 6 h. Past it, the timestamp is set back by one ti interval and the
                // count restarts at 1. Otherwise the count goes up.
                if (lasttime != 0 && ti > 0 && diffTime > ti * 2 * 60 * 60 * 1000L) {
                    spAdTime.edit().putLong((position == 2 ? "icon_" : "shortcut_") + "lasttime",
                            System.currentTimeMillis() - ti * (position == 2 ? 1 : 60) * 60 * 1000L).apply();
                    prefs.edit().putInt(pref + "failedcount", 1).apply();
                    index = 1;
                } else {
                    Logger.error("AdManagerOfApp", "failed to:" + index);
                    prefs.edit().putInt(pref + "failedcount", ++index).apply();
                }
            }
        }

        // Rotate through the configured factories by the failed-request count.
        int field = index % 3;

        if (factories != null) {
            if (field == 1) {
                if (factories.size() > 0) {
                    currentFactory = factories.get(0);
                }
            } else if (field == 2) {
                if (factories.size() > 1) {
                    currentFactory = factories.get(1);
                } else if (factories.size() > 0) {
                    currentFactory = factories.get(0);
                }
            } else if (field == 0) {
                if (factories.size() > 2) {
                    currentFactory = factories.get(2);
                } else if (factories.size() > 0) {
                    currentFactory = factories.get(0);
                }
            }
        }
        Logger.debug("AdManagerOfApp", index + " , " + factories.size() + " , " + "fetSplashAd: splashFactory = " + currentFactory);
        Logger.debug("AdManagerOfApp", "fetSplashAd\t failed_count:" + index);
        return currentFactory;
    }

    /**
     * Does nothing when the view or context is null. It formats the ad or no-ad variant of the
     * message with appName.
     */
    public void setKilledText(boolean isAd) {
        if (viewHolder.killedTextView != null && context != null) {
            if (isAd) {
                viewHolder.killedTextView.setText(String.format(context.getResources().getString(R.string.app_has_killed_by_system), appName));
            } else {
                viewHolder.killedTextView.setText(String.format(context.getResources().getString(R.string.app_has_killed_by_system_noad), appName));
            }
        }
    }
}
