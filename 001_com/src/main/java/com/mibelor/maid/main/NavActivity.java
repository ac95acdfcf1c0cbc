/*
 * Shows a first-run guide as a paged view that advances on its own, and leaves it for the main
 * screen when the user taps the explore button, presses back, stays on the third page for three
 * seconds, or, for some display styles, presses home or recents. onCreate reads a "nav" flag from
 * preferences and stops early once the guide has been completed; otherwise it records the display
 * style, builds the pager and registers receivers. One Handler drives the page timer (message 3)
 * and the finish steps (messages 1 and 2), and startMainPage is the single exit path that marks
 * the guide done, picks the target activity and finishes. Visible time is summed across
 * onStart/onStop and reported on destroy.
 */
package com.mibelor.maid.main;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.mibelor.maid.main.util.ResourceHelper;
import com.galtenor.kxqp.ExportBaseActivity;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.res.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class NavActivity extends ExportBaseActivity {
    private static int sCounter;
    private final int retryLimit = 2;
    /**
     * Display style passed in with the launch intent; -1 when absent. It decides the guide's exit
     * target and whether home presses leave the guide.
     */
    int displayStyle = - 1;
    long clickDelay = 350;
    Context appContext;
    /**
     * Message codes: 1 finishes, 2 dismisses the progress dialog then finishes (sent by
     * startMainPage after launching), 3 advances the pager one page. The handler is created on the
     * main thread, so the pager can be touched here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    finish();
                    break;
                case 2:
                    dismissDialog();
                    finish();
                    break;
                case 3: {
                    // advance the guide to the next page unless it is already on the last one
                    int currentItem = viewPager.getCurrentItem();
                    // On the last page the message is dropped and no new one is scheduled, so
                    // automatic paging stops there.
                    if (currentItem < viewPager.getAdapter().getCount() - 1) {
                        viewPager.setCurrentItem(currentItem + 1, true);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    private RelativeLayout guideLayout;
    private SystemDialogReceiver homeKeyReceiver;
    private FrameLayout pagerContainer;
    private ViewPager viewPager;
    private TextView exploreButton;
    private GuideHelper guideHelper;
    private SharedPreferences prefs;
    private boolean autoScrollEnabled = false;
    private long shortDelay = 100;
    private long mediumDelay = 600;
    private boolean pendingFinish = false;
    /**
     * Set when startMainPage begins; startFirstRunnable checks it so the third-page timer does not
     * start the exit a second time.
     */
    private boolean startedFirst;
    private Dialog progressDialog = null;
    /**
     * lastPageTime and remainingDelay together let a touch pause the auto-advance timer and resume
     * it with only the time left; see the pager's touch listener.
     */
    private long lastPageTime = 0;
    private int remainingDelay = 0;
    private int autoScrollDelay = 2000;
    /**
     * startTime and stopTime bracket each visible period; stayDuration is their running sum in
     * milliseconds.
     */
    private long startTime;
    private long stopTime;
    private long stayDuration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        checkOnCreate = false;
        super.onCreate(savedInstanceState);
        appContext = this;
        checkAfterCreate = false;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        Intent intent = getIntent();
        // Without an intent there is nothing to read, so the activity closes before any setup.
        if (null == intent) {
            finish();
            return;
        } else {
            // Runs once, the first time the main message queue goes idle after creation (returning
            // false removes the handler), so the service start does not delay the first frame. It
            // is skipped when the activity is already finishing.
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    if (!isFinishing()) {
                        if (appContext != null) {
                            int channelCode = ApkInfo.getChannel(appContext);
                            int subChId = ApkInfo.getSubChId(appContext);
                            Log.d("NavActivity2", "queueIdle: " + channelCode + ", " + subChId);
                            // Only these channel and sub-channel combinations start SmtServService
                            // with the activate action.
                            if ((channelCode == 10152 && subChId == 1) || channelCode == 10153) {
                                Intent intent = new Intent(appContext.getPackageName() + ".action.active.app");
                                intent.setComponent(new ComponentName(appContext.getPackageName(), SmtServService.class.getName()));
                                startService(intent);
                            }
                        }
                    }
                    return false;
                }
            });
        }
        if (null != appContext) {
            if (null == homeKeyReceiver) {
                homeKeyReceiver = new SystemDialogReceiver();
            }
            // Home and recents presses arrive as ACTION_CLOSE_SYSTEM_DIALOGS; SystemDialogReceiver
            // filters them by reason.
            registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        if (GlobalFlags.statusBarTint) {
            setStatusBarColor(appContext, R.color.status_bg_blue);
        }
        // The same preference file is used later by startMainPage to write "nav"; multi-process
        // mode is requested from Honeycomb on.
        prefs = getSharedPreferences("hello", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS);
        boolean naved = prefs.getBoolean("nav", false);
        // Once the guide has been completed, onCreate stops here: no layout, no pager and no
        // finish receiver are set up.
        if (naved) {
            return;
        }
        PrefsHelper.initPrefs(appContext, prefs);
        try {
            // A missing extra yields -1; the catch swallows any failure reading the extras and
            // keeps -1.
            displayStyle = intent.getIntExtra("defDisplayStyle", - 1);
        } catch (Exception ee) {
        }
        SharedPreferences config = getSharedPreferences("global_config", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE
                : Context.MODE_MULTI_PROCESS);
        int def = config.getInt("defDisplayStyle", - 1);
        // The style is written back, with a synchronous commit, only when it differs from the
        // stored one, so global_config always holds the latest launch value.
        if (displayStyle != def) {
            config.edit().putInt("defDisplayStyle", displayStyle).commit();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Hides the navigation bar the first time system UI visibility changes; the local flag
            // stops it from re-hiding on later changes.
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                boolean hasCallSetSystemui = false;
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (!hasCallSetSystemui && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        hasCallSetSystemui = true;
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                }
            });
        }
        Log.d("NavActivity2", "onCreate");
        setContentView(R.layout.nav_main);
        SharedPreferences sSharedPreferences = appContext.getSharedPreferences("HomeOrBackNotificationOpertor",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sSharedPreferences.edit();
        // Resets this flag to false each time the guide is built; commit writes it synchronously.
        editor.putBoolean("already_send_notification", false).commit();
        guideLayout = (RelativeLayout) findViewById(R.id.rl_guide_original);
        initViews();
        IntentFilter intentFilter = new IntentFilter();
        // The action is the package name followed directly by "action.finish.self"; finishReceiver
        // builds the same string, so both must change together.
        intentFilter.addAction(getPackageName() + "action.finish.self");
        registerReceiver(finishReceiver, intentFilter);
        try {
            // Failures in reporting or starting the upload service are swallowed so they cannot
            // stop the guide from showing.
            GameUtilBuild.checkSent(appContext, AbTestConfig.getAbTestType(displayStyle));
            Intent i = new Intent("com.galtenor.kxqp.action.upload");
            i.setComponent(new ComponentName(appContext
                    .getPackageName(), SmtServService.class.getName()));
            i.putExtra("defDisplayStyle", displayStyle);
            appContext.startService(i);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopTime = System.currentTimeMillis();
        // Adds each visible period, so a guide shown for 1.2 s and later for 0.8 s totals 2000 ms.
        stayDuration += (stopTime - startTime);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws, which happens when onCreate
        // returned early; these catches absorb that.
        try {
            if (null != homeKeyReceiver) {
                unregisterReceiver(homeKeyReceiver);
            }
        } catch (Exception ee) {}
        try {
            if (null != finishReceiver) {
                unregisterReceiver(finishReceiver);
            }
        } catch (Exception ee) {
        }
        if (handler != null) {
            // Drops pending page advances and finish messages so nothing touches the destroyed
            // views.
            handler.removeCallbacksAndMessages(null);
        }

        // Rounds to the nearest second: 2499 ms gives 2, 2500 ms gives 3.
        long validStayDuration = (stayDuration + 500) / 1000;
        EventTracker.getInstance().newEvent()
                .setDescription("用户在新手引导界面停留时间")
                .setModule(37000)
                .setValue(validStayDuration)
                .report(appContext);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Walks AppLaunchHelper.packageNames, counting those that have a launch intent and stopping
     * once three are found. Any of the three named packages sets the count straight to three.
     * Example: two ordinary matches return false, a third returns true, and a single named package
     * returns true at once.
     */
    private boolean hasInstalledApps() {
        int count = 0;
        int num = 3;
        boolean exists = false;
        PackageManager pm = getPackageManager();
        Intent intent = null;
        for (int i = 0; i < AppLaunchHelper.packageNames.length && count < num; i++) {
            String pn = AppLaunchHelper.packageNames[i];
            intent = null;
            try {
                // A lookup failure is treated as not installed.
                intent = pm.getLaunchIntentForPackage(pn);
            } catch (Exception e) {
            }
            if (intent != null) {
                count += 1;
                if (pn.equals("com.tencent.mm") || pn
                        .equals("com.facebook.katana") || pn.equals("com.whatsapp")) {
                    count = num;// we just want to quick exit...
                }
            }
        }
        if (count >= num) {
            exists = true;
        }
        return exists;
    }

    /**
     * Only cancels while not finishing; progressDialog is nulled after cancel so the next
     * showProgressDialog builds a new one.
     */
    private void dismissDialog() {
        if (null != progressDialog && progressDialog.isShowing()) {
            if (!isFinishing()) {
                progressDialog.cancel();
                progressDialog = null;
            }
        }
    }

    /**
     * Builds the dialog lazily on the first call and reuses it afterwards until dismissDialog
     * clears it.
     */
    public void showProgressDialog() {
        if (null == progressDialog) {
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.custom_progress_dialog, null, false);
            ImageView progress = (ImageView) v.findViewById(R.id.custom_progress_dialog_img);
            progress.setImageDrawable(getResources().getDrawable(R.drawable.spinner));
            // 加载动画
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_animator);
            progress.startAnimation(hyperspaceJumpAnimation);
            TextView note = (TextView) v.findViewById(R.id.progress_note);
            note.setText(R.string.loading2);
            progressDialog = new Dialog(this, R.style.custom_dialog_theme);
            progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_transparent_bg));
            progressDialog.setContentView(v);
            progressDialog.setCanceledOnTouchOutside(false);
            // Consumes the back key, and touches outside are ignored, so the user cannot close the
            // dialog while the main screen starts.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            LinearLayout llMoreInfo = (LinearLayout) v.findViewById(R.id.ll_more_info);
            ImageView ivMoreInfo = (ImageView) v.findViewById(R.id.iv_more_info);
        }
        // Showing a dialog on a finishing activity would fail, so it is skipped then.
        if (!progressDialog.isShowing()) {
            if (!isFinishing()) {
                progressDialog.show();
            }
        }
    }

    private void startFirstPage() {
        startMainPage(0);
    }

    /**
     * mode 0 starts the target directly; mode 1 sends it through a PendingIntent with only
     * FLAG_ACTIVITY_NEW_TASK, the path used from the home-key receiver. Any other mode launches
     * nothing but still finishes.
     */
    private void startMainPage(int mode) {
        Log.d("NavActivity2", "startFirst: " + mode + ", " + guideHelper);
        startedFirst = true;
        int type = 0;
        // Stops the helper's own timer before reading its page, so it cannot move the page during
        // the exit.
        if (null != guideHelper) {
            if (null != guideHelper.handler && null != guideHelper.runnable) {
                guideHelper.handler.removeCallbacks(guideHelper.runnable);
            }
            type = guideHelper.getCurrentPage();
        } else if (null != viewPager) {
            type = viewPager.getCurrentItem();
        }
        Log.d("NavActivity2", "onClick: curPage = " + type + ", 1003");
        // Reports which guide page was showing when the exit began; pages past the third report
        // nothing.
        switch (type) {
            case 0:
                EventTracker.getInstance().newEvent()
                        .setDescription("第一张引导页点击立即体验")
                        .setModule(3000)
                        .setPosition(1)
                        .markClicked()
                        .report(appContext);
                break;
            case 1:
                EventTracker.getInstance().newEvent()
                        .setDescription("第二张引导页点击立即体验")
                        .setModule(3000)
                        .setPosition(2)
                        .markClicked()
                        .report(appContext);
                break;
            case 2:
                EventTracker.getInstance().newEvent()
                        .setDescription("第三张引导页点击立即体验")
                        .setModule(3000)
                        .setPosition(3)
                        .markClicked()
                        .report(appContext);
                break;
        }
        AppLaunchHelper.init(this);
        // exists ends true when the flag check says so or when the helper finds any installed app;
        // only then are the network check and launchApp skipped.
        Boolean exists = AppLaunchHelper.checkFlag(this, false, null);
        List<ApplicationInfo> list = AppLaunchHelper.getInstalledApps(appContext);
        if (null != list && list.size() > 0) {
            exists = true;
        }
        if (GlobalFlags.networkCheck) {
            boolean network = true;
            if (!exists) {
                network = GameUtilBuild.isNetworkConnected(appContext);
                // Returning here happens before startInProgress is set, so the user can retry once
                // online.
                if (!network) {
                    Toast.makeText(appContext, R.string.no_network_hint, Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            if (!exists) {
                try {
                    AppLaunchHelper.launchApp(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("NavActivity2", "e:" + e.getLocalizedMessage());
                }
            }
        }
        // Guards against a second exit from back, the explore button, the third-page timer or a
        // home press while one is already under way; the flag is never cleared.
        if (startInProgress) {
            return;
        }
        startInProgress = true;
        Intent intent = new Intent();
        boolean exist = hasInstalledApps();
        // Committed before the launch so that a later onCreate sees the guide as done even if this
        // process ends right after starting the target.
        prefs.edit().putBoolean("nav", true).commit();
        // Target choice: a no-guide display style goes to MainActivity; otherwise the app's
        // launcher activity with a "hello" extra when hasInstalledApps is true, else MainActivity
        // behind a progress dialog.
        if (GameUtilBuild.checkIsNoGuid(displayStyle)) {
            intent.setComponent(new ComponentName(getPackageName(), MainActivity.class.getName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            if (exist) {
                Intent ei = getPackageManager().getLaunchIntentForPackage(getPackageName());
                String clazz = ei.getComponent().getClassName();
                Log.d("NavActivity2",
                        "startFirst: exits " + ei + ", " + clazz);
                intent.setComponent(new ComponentName(appContext
                        .getPackageName(), clazz));
                intent.putExtra("hello", "hello");
            } else {
                showProgressDialog();
                intent.setComponent(new ComponentName(getPackageName(), MainActivity.class.getName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        // Makes any preference writes queued with apply() reach disk before the next activity
        // starts.
        waitForQueuedWork();
        if (mode == 0) {
            startActivity(intent);
        } else if (mode == 1) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent p = PendingIntent.getActivity(appContext, 0, intent, 0);
            try {
                p.send();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        // Removes any earlier message 2 so exactly one dismiss-and-finish runs after the launch.
        handler.removeMessages(2);
        handler.sendEmptyMessage(2);
    }

    /**
     * Calls the platform's hidden QueuedWork.waitToFinish by reflection, which blocks until queued
     * apply() writes are written. Any reflection failure is only logged. Skipped for apps
     * targeting below Honeycomb.
     */
    private void waitForQueuedWork() {
        if (!isLegacyTarget()) {
            try {
                Class<?> queuedWork = Class.forName("android.app.QueuedWork");
                final Method waitToFinish = queuedWork.getMethod("waitToFinish");
                Log.d("NavActivity2", String.format("HelloActivity/waitForSp:thread(%s) queuedWorkClass(%s) waitToFinishMethod(%s)", Thread
                        .currentThread().getName(), queuedWork, waitToFinish));
                waitToFinish.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("NavActivity2", "HelloActivity/waitForSp:" + e.toString());
            }
        }
    }

    public boolean isLegacyTarget() {
        return getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Must run after setContentView, since it looks up views from nav_main; the explore button
     * always leads to startFirstPage.
     */
    private void initViews() {
        GuideHelper.setupWindow(getWindow());
        pagerContainer = (FrameLayout) findViewById(R.id.fl_mjb);
        viewPager = (ViewPager) findViewById(R.id.fl_mjb_view_pager);
        exploreButton = (TextView) findViewById(R.id.tv_expore_mjb);
        exploreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFirstPage();
            }
        });
        setupGuide();
    }

    private void setupGuide() {
        Log.d("NavActivity2", "type =1003");
        // The switch value is fixed at 1003, so setupViewPager is the path taken.
        switch (1003) {
            case 1000:
            case 1001:
            case 1002:
            case 1003:
            case 1005:
                setupViewPager();
                break;
            default:
                showFallbackLayout();
                break;
        }
    }

    /**
     * Swaps the static guide layout for the pager, fills it with pages, sets up either indicator
     * dots or an enlarged explore button, and starts the auto-advance timer.
     */
    private void setupViewPager() {
        if (null != guideLayout) {
            guideLayout.setVisibility(View.GONE);
        }
        if (null != pagerContainer) {
            pagerContainer.setVisibility(View.VISIBLE);
        }
        Log.d("NavActivity2", "mFl_mjb_view_pager = " + viewPager);
        if (viewPager != null) {
            ArrayList<View> views = new ArrayList<View>();
            int position = 1;
            // Loads layouts named ly_mjb_guide_01, _02 and so on in order until getIdentifier
            // returns 0; with _01 to _03 present, the pager gets three pages in that order.
            while (true) {
                String name = "ly_mjb_guide_0" + position;
                int layoutId = getResources().getIdentifier(name, "layout", getPackageName());
                Log.d("NavActivity2", "layoutId = " + layoutId);
                if (layoutId != 0) {
                    View childView = getLayoutInflater().inflate(layoutId, null, false);
                    views.add(childView);
                    position++;
                } else {
                    break;
                }
            }
            GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(views);
            viewPager.setAdapter(pagerAdapter);
            List<ImageView> indicators = new ArrayList<ImageView>();
            // When this returns true, one dot per page is added to ll_navigation with the first
            // enabled; otherwise no dots are shown and the explore button is resized instead.
            boolean showIndicator = FeatureSwitch.isEnabledFor(1003, new int[]{1002, 1005, 1001, 1000});
            if (showIndicator) {
                LinearLayout nav = (LinearLayout) findViewById(R.id.ll_navigation);
                if (null != nav) {
                    nav.setVisibility(View.VISIBLE);
                    float scale = getResources().getDisplayMetrics().density;
                    for (int i = 0; i < views.size(); i++) {
                        ImageView navItem = new ImageView(appContext);
                        navItem.setImageResource(R.drawable.point_navigation);
                        // Density is truncated before multiplying: at density 2.75 each dot is 2*9
                        // = 18 px square while each side margin is (int)(2.75*6) = 16 px.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) scale * 9,
                                (int) scale * 9);
                        int margin = (int) (scale * 6);
                        lp.setMargins(margin, 0, margin, 0);
                        navItem.setLayoutParams(lp);
                        navItem.setEnabled(false);
                        nav.addView(navItem);
                        indicators.add(navItem);
                    }
                    if (indicators.size() > 0) {
                        indicators.get(0).setEnabled(true);
                    }
                }
            } else {
                // The layout params are cast to FrameLayout.LayoutParams, so the button has to
                // stay a direct child of a FrameLayout in nav_main.
                FrameLayout.LayoutParams exploreParams = (FrameLayout.LayoutParams) exploreButton.getLayoutParams();
                exploreParams.width = ResourceHelper.dpToPx(appContext, 137.0F);
                exploreParams.height = ResourceHelper.dpToPx(appContext, 38.0F);
                exploreParams.setMargins(0, 0, 0, ResourceHelper.dpToPx(appContext, 32.0F));
                exploreButton.setLayoutParams(exploreParams);
                exploreButton.setTextColor(0xFFFFFFFF);
                exploreButton.setVisibility(View.VISIBLE);
            }
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // On touch-down the time already elapsed is taken off remainingDelay and the
                    // advance is cancelled; on touch-up it is rescheduled with what is left.
                    // Example: with 2000 ms and a touch 500 ms after the page appeared, the next
                    // advance comes 1500 ms after release. Handler treats a negative remainder as
                    // no delay.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        remainingDelay -= (int) (System.currentTimeMillis() - lastPageTime);
                        handler.removeMessages(3);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        lastPageTime = System.currentTimeMillis();
                        Message msg = handler.obtainMessage(3);
                        handler.sendMessageDelayed(msg, remainingDelay);
                    }
                    // Returning false leaves the touch for ViewPager's own swiping.
                    return false;
                }
            });
            if (null != exploreButton) {
                exploreButton.setVisibility(View.VISIBLE);
            }
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The third page (index 2) starts a three-second timer that leaves the guide;
                    // moving to any other page cancels it.
                    if (position == 2) {
                        handler.postDelayed(startFirstRunnable, 3000);
                    } else {
                        handler.removeCallbacks(startFirstRunnable);
                    }
                    // Entering any page but the last restarts the full auto-advance delay and
                    // resets the pause bookkeeping.
                    if (position < viewPager.getAdapter().getCount() - 1) {
                        handler.removeMessages(3);
                        Message msg = handler.obtainMessage(3);
                        handler.sendMessageDelayed(msg, autoScrollDelay);
                        lastPageTime = System.currentTimeMillis();
                        remainingDelay = autoScrollDelay;
                    }
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });

            // Schedules the first auto-advance for the initial page, since onPageSelected does not
            // fire for it.
            Message msg = handler.obtainMessage(3);
            handler.sendMessageDelayed(msg, autoScrollDelay);
            lastPageTime = System.currentTimeMillis();
            remainingDelay = autoScrollDelay;
        }
    }

    private void showFallbackLayout() {
        if (null != guideLayout) {
            guideLayout.setVisibility(View.VISIBLE);
        }
        if (null != pagerContainer) {
            pagerContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never just closes the guide; it takes the same exit as the explore button.
        startFirstPage();
    }

    /**
     * Receives home and recents presses; for display styles where checkIsUserI is true it leaves
     * the guide through a PendingIntent (mode 1) while the app goes to the background.
     */
    class SystemDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) return;
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonExtraKey);
                if (TextUtils.equals(reason, homeKeyReason) ||
                        TextUtils.equals(reason, recentAppsReason)) {
                    Log.d("NavActivity2", "onReceive: home");
                    if (GameUtilBuild.checkIsUserI(displayStyle)) {
                        startMainPage(1);
                    }
                }
            }
        }
    }

    private boolean startInProgress = false;
    /**
     * Lets other components close the guide by broadcasting the package-scoped finish action;
     * finish is skipped when already finishing.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String existedAction = context.getPackageName() + "action.finish.self";
            if (action.equals(existedAction)) {
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    };
    /**
     * Posted three seconds after reaching the third page; it runs the exit only if none has begun.
     */
    private Runnable startFirstRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("NavActivity2", "run: hasStartFirst = " + startedFirst);
            if (!startedFirst) {
                startFirstPage();
            }
        }
    };

    private boolean navEnabled = true;

    /**
     * 存储参数的键
     */
    private String reasonExtraKey = "reason";

    /**
     * HOME键值
     */
    private String homeKeyReason = "homekey";

    /**
     * RECENT键值
     */
    private String recentAppsReason = "recentapps";
}
