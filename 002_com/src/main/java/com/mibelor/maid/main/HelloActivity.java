package com.mibelor.maid.main;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.mibelor.maid.AppConfig;
import com.mibelor.maid.BaseActivity;
import com.mibelor.maid.R;
import com.mibelor.maid.ServiceStarter;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.DisplayStyleUtil;
import com.galtenor.kxqp.util.GuideTracker;
import com.galtenor.kxqp.util.LaunchReporter;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PermissionRequest;
import com.galtenor.kxqp.util.PrivacyAgreeHelper;
import com.galtenor.kxqp.util.PrivacyDialogHelper;
import com.galtenor.kxqp.util.ThreadUtil;
import com.example.bytedancebi.BiConfig;
import com.example.bytedancebi.BiSdk;
import com.github.nativehandler.NativeCrashHandler;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HelloActivity extends BaseActivity {
    public static  Bundle fromCkService;
    public static String[][] pairs = AbTestConfig.TYPE_PAIRS;
    public static boolean isDisplayStyle7 = false;
    public static boolean notDisplayStyle9 = false;
    //是否保持Activity，保持的话则不执行finish，否则执行finish
    public static boolean keepAlive = false;

    private static String TAG = "HelloActivity";
    private static boolean finishPending = false;
    private static boolean startDelayed = false;
    private static boolean needsGuide = false;
    private static boolean usagePermEnabled = false;
    private static int usageCount = 0;
    private static boolean firstResume = true;
    private static boolean flagEnabled = true;
    private static boolean featureFlag = false;
    private static int pendingStyle = -1;
    private static int defStyle = -1;
    private static int defBannerStyle = -1;
    private static int defDisplayStyle = -1;
    private static int defDisplayStyle2 = 7;
    private static int defaultDisplayMode = 1;
    private static ArrayList<View> cachedViews = new ArrayList<>();
    private static boolean defaultFlag = false;
    private static boolean mainStarted = false;
    private static boolean initDone = false;
    private static boolean firstLaunch = true;
    private static boolean closeReceiverRegistered;
    private Context appContext;
    private HomeKeyReceiver homeKeyReceiver;
    private SharedPreferences platformPrefs;
    private SharedPreferences extractInfoPrefs;
    private SharedPreferences globalConfigPrefs;
    private SharedPreferences helloPrefs;
    private final int startCode = 1;
    private final int maxCode = startCode + 313;
    boolean hasNewVersion = false;
    private boolean firstStart;
    private boolean isAdding32;
    private boolean isAdding64;
    private boolean userAgreed;
    StringBuffer apkNamesBuffer = new StringBuffer();
    int counter = 0;
    int countdown = 2;
    private String[] tempStrings = new String[4];
    private DownloadHelper downloadHelper;
    private boolean actionReceiverRegistered = false;
    private final Handler handler =
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(android.os.Message message) {
                    switch (message.what) {
                        case 0:
                        {
                            if (!mainStarted) {
                                Intent startMainIntent =
                                        new Intent("com.galtenor.kxqp.action.init");
                                startMainIntent.setComponent(
                                        new ComponentName(
                                                appContext.getPackageName(), SmtServService.class.getName()));
                                ServiceStarter.startService(appContext, startMainIntent);
                            }
                        }
                        break;
                        case 1: {
                            int mDefDisplay = message.arg1;
                            LogUtil.d(TAG, "startMain>>>3" );
                            startMainActivity(mDefDisplay == 1);
                            if (!keepAlive) {
                                if ((HelloActivity.this) != null && !(HelloActivity.this).isFinishing()) {
                                    Log.e(TAG, "finish0005");
                                    finish();
                                }
                            } else {
                                // 保持的时候只需要设置标识为等待关闭
                                finishPending = true;
                            }
                        }
                        break;
                        case 2: {
                            dismissLoadingDialog();
                        }
                        break;
                        case 4: // 上报未上报的安装包名
                        {
                            if (apkNamesBuffer == null || "".equals(apkNamesBuffer.toString())
                                    || apkNamesBuffer.length() <= 0) {
                                return;
                            }
                            Intent reportIntent =
                                    new Intent(SmtServService.ACTION_UPLOAD);
                            reportIntent.setComponent(
                                    new ComponentName(
                                            appContext.getPackageName(), SmtServService.class.getName()));
                            LogUtil.d(TAG, "upload: " + apkNamesBuffer.toString());
                            reportIntent.putExtra("comApkNames", apkNamesBuffer.toString());
                            ServiceStarter.startService(appContext, reportIntent);
                        }
                        break;
                        case 9: {
                            if (!keepAlive) {
                                if ((HelloActivity.this) != null && !(HelloActivity.this).isFinishing()) {
                                    Log.e(TAG, "finish0006");
                                    finish();
                                }
                            } else {
                                // 保持的时候只需要设置标识为等待关闭
                                finishPending = true;
                            }
                        }
                        break;
                        case 11:
                        {
                            int superType = platformPrefs.getInt("new_main_version", -1);
                            retryCount--;
                            if (!(superType > 0 && retryCount > 0)) {
                                LogUtil.d(TAG, "startMain>>>4" );
                                startMain();
                                if (!keepAlive) {
                                    if ((HelloActivity.this) != null && !(HelloActivity.this).isFinishing()) {
                                        Log.e(TAG, "finish0007");
                                        finish();
                                    }
                                } else {
                                    // 保持的时候只需要设置标识为等待关闭
                                    finishPending = true;
                                }
                            } else {
                                handler.removeMessages(11);
                                final int delay = 1000;
                                handler.sendEmptyMessageDelayed(11, delay);
                            }
                        }
                        break;
                        case 20: { // 倒计时结束后重新初始化
                            countdown -- ;
                            if (countdown <= 0)
                            {
                                handler.removeMessages(20);
                                startInit();
                            } else
                            {
                                final long delay = 1000;
                                handler.sendEmptyMessageDelayed(20, delay);
                            }
                        }
                        break;
                        default:
                            break;
                    }
                }
            };
    private Dialog loadingDialog;
    private Dialog lowMemoryDialog;
    private boolean navEnabled = false;
    private boolean guideViewed = false;
    private Dialog exitDialog;
    private boolean newIntentFlag;
    private PrivacyDialogHelper privacyHelper;
    private CloseSystemDialogsReceiver closeReceiver;
    private RelativeLayout splashLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        useDefaultSetup = false;
        super.onCreate(savedInstanceState);
        appContext = this;
        platformPrefs = getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        extractInfoPrefs = getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        globalConfigPrefs = getSharedPreferences("global_config", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        helloPrefs = getSharedPreferences("hello", Context.MODE_PRIVATE);
        SharedPreferences processCheckPrefs = getSharedPreferences("process_check_version", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        registerDownloadReceiver();
        if (closeReceiver == null) {
            closeReceiver = new CloseSystemDialogsReceiver();
        }
        registerReceiver(closeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        //是否已经有用户同意隐私协议
        userAgreed = GameUtilBuild.isUserAgree(appContext);
        LogUtil.d(TAG, "onCreate: userAgree = " + userAgreed);
        if (userAgreed) {
            if (firstLaunch) {
                firstLaunch = false;
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(this.getPackageName(), LayoutPreloadService.class.getName()));
                    intent.setAction("action.inflate.main.layout");
                    appContext.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Intent intent = getIntent();
        String hello = null;
        if (intent != null) {
            if (userAgreed) {
                String belongPkgFile = intent.getStringExtra("belongPkgFile");
                String belongPkg = intent.getStringExtra("belongPkg");
                LogUtil.d(TAG, "onCreate: belongPkgFile = " + belongPkgFile + ", " + belongPkg);
                if (!TextUtils.isEmpty(belongPkgFile) || !TextUtils.isEmpty(belongPkg)) {
                    Intent serviceIntent = new Intent();
                    serviceIntent.setComponent(new ComponentName(this.getApplicationContext().getPackageName(), SmtServService.class.getName()));
                    serviceIntent.setAction(appContext.getPackageName() + ".action.write.info");
                    serviceIntent.putExtra("type", 9);
                    serviceIntent.putExtra("belongPkgFile", belongPkgFile);
                    serviceIntent.putExtra("belongPkg", belongPkg);
                    serviceIntent.setPackage(appContext.getPackageName());
                    try {
                        startService(serviceIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            hello = intent.getStringExtra("hello");
            if (!TextUtils.equals(hello, "hello")) {
                fromCkService = intent.getBundleExtra("fromCkService");
            }
        }
        hasNewVersion = processCheckPrefs.getBoolean("hasNewVersion_" + AppUpdateChecker.getInstance(appContext).getVersionCode(), false);
        if (fromCkService != null && TextUtils.equals(hello, "hello")) {
            LogUtil.d(TAG, "onCreate: from nav finish");
            Log.e(TAG, "finish00010");
            finish();
            return;
        }
        LogUtil.d(TAG, "onCreate: fromCkService = " + fromCkService + ", " + hasNewVersion);
        if (fromCkService != null) {
            showSplashView();
            AppUpdateChecker.getInstance(appContext).setIgnoreNotRemind(true);
            AppUpdateChecker.getInstance(appContext).handleServerConfig(appContext, fromCkService);
            AppUpdateChecker.getInstance(appContext).setIgnoreNotRemind(false);
            AppUpdateChecker.getInstance(appContext).setListener(new AppUpdateChecker.UpdateListener() {
                @Override
                public void onUpdateConfirmed() {
                    finish();
                }

                @Override
                public void onUpdateCanceled() {
                    fromCkService = null;
                    hasNewVersion = false;
                    startNavigation();
                }
            });
        }
        String lowMemory = appContext.getString(R.string.low_memory);
        String cancel = appContext.getString(R.string.dialog_i_know);
        if (isLowMemory()) {
            showLowMemoryDialog(lowMemory, cancel);
            return;
        }
        firstStart = extractInfoPrefs.getBoolean("gameCenterFirstStart", true);
        LogUtil.d(TAG, "onCreate: " + firstStart);
        IntentFilter filter = new IntentFilter();
        filter.addAction(appContext.getPackageName() + "action.finish.hello");
        appContext.registerReceiver(finishHelloReceiver, filter);
        closeReceiverRegistered = true;
        Intent intent2 = getIntent();
        String from = intent2.getStringExtra("hello");
        if (userAgreed && !TextUtils.equals(from, "hello") && !TextUtils.equals(from, "update")) {
            InstallResultReporter.report(appContext.getApplicationContext());
            LaunchReporter.reportLaunch(appContext);
        }
        boolean defValue = !firstStart;
        LogUtil.d(TAG, "onCreate: defValue=" + defValue);
        navEnabled = helloPrefs.getBoolean("nav", defValue);
        if (userAgreed) {
            try {
                Intent intentCheck = new Intent(appContext, CheckVersionService.class);
                appContext.startService(intentCheck);
                if (fromCkService == null) {
                    startCheckNewVersion();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean privacyAgreed = PrivacyDialogHelper.isPrivacyAgreed(appContext);
        LogUtil.d(TAG, "onCreate: nav = " + navEnabled + ", userAgree = " + privacyAgreed);
        if (navEnabled && privacyAgreed) {
            startNavigation();
        } else {
            showAgreementFlow();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.d(TAG, "onRequestPermissionsResult");
        if (grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 允许
            if (PermissionHelper.sPendingCallback != null) {
                PermissionHelper.sPendingCallback.onGranted();
                PermissionHelper.sPendingCallback = null;
            }
        } else {
            // 不允许
            if (PermissionHelper.sPendingCallback != null) {
                PermissionHelper.sPendingCallback.onDenied();
                PermissionHelper.sPendingCallback = null;
            }
            PermissionHelper.handlePermissionResult(appContext, permissions, grantResults, requestCode);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 屏蔽返回键
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void startNavigation() {
        LogUtil.d(TAG, "onCreateMethod: ");
        if (startInit()) {
            return;
        }
    }

    private boolean startInit() {
        LogUtil.d(TAG, "mIsNav = " + navEnabled + ", " + startDelayed);
        if (!navEnabled) {
            if (userAgreed && !startDelayed) {
                handler.removeMessages(0);
                Message message = handler.obtainMessage(0);
                handler.sendMessageDelayed(message, 100);
            }
            String target = getAppDataPath();
            if (target != null && new File(target).exists()) {
                deleteRecursively(new File(target));
            }
            searchLocalApp();
            guideViewed = helloPrefs.getBoolean("guide_viewed", false);
            if (!guideViewed) {
                GuideTracker.getInstance().onGuideNotViewed(appContext);
            }
            isDisplayStyle7 = defDisplayStyle == 7;
            notDisplayStyle9 = defDisplayStyle != 9;
            defBannerStyle = 1;
            defStyle = 0;
            Intent intent = new Intent();
            if (AbTestConfig.shouldSkipGuide(appContext) || ChannelUtil.isNoGuideChannel() || ChannelUtil.isNoGuideVariant()) {
                intent.setClassName(this, MainActivity.class.getName());
                UserTracker.report(appContext);
                startCheckNewVersion();
            } else {
                // 预加载导航图
                Glide.with(appContext).asDrawable().load("https://oss.static.example/app_img/32/1601264913893635.png").preload();
                intent.setClassName(this, NavGuideActivity.class.getName());
            }
            intent.setPackage(getPackageName());
            intent.putExtra("defDisplayStyle", defDisplayStyle);
            LogUtil.d(TAG, "enter Nav2");
            startActivity(intent);
            deleteAdverInfo();
            mainStarted = true;
            if (userAgreed) {
                Intent serviceIntent = new Intent("com.galtenor.kxqp.action.init");
                serviceIntent.setComponent(new ComponentName(appContext.getPackageName(), SmtServService.class.getName()));
                serviceIntent.putExtra("defDisplayStyle", defDisplayStyle);
                ServiceStarter.startService(appContext, serviceIntent);
            }
            Log.e(TAG, "finish00011");
            finish();
            return true;
        }
        guideViewed =
                helloPrefs.getBoolean("guide_viewed", false);
        LogUtil.d(TAG, "initStart: mGuided = " + guideViewed);
        int platformType = GameUtilBuild.getPlatformType();
        int ptype = platformPrefs.getInt("ptype", -1);
        boolean isFirstStart = extractInfoPrefs.getBoolean("gameCenterFirstStart", true);
        LogUtil.d(TAG, "initStart: mFirstStart = " + isFirstStart);
        // 平台类型变化时重置引导状态
        if (ptype == -1 || ptype > 0 && platformType != ptype) {
            guideViewed = false;
            helloPrefs.edit().remove("guide_viewed").apply();
            extractInfoPrefs.edit().remove("gameCenterFirstStart").apply();
        }
        if (ptype < 0 || (platformType != ptype)) {
            platformPrefs.edit().putInt("ptype", platformType).commit();
        }
        // 已有非谷歌框架的插件时视为已看过引导
        if (!guideViewed && new File(getApplicationInfo().dataDir + File.separator + "gameplugins").exists()) {
            File[] files = new File(getApplicationInfo().dataDir + File.separator + "gameplugins").listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file != null) {
                        String name = file.getName();
                        if (name != null && (!name.endsWith("com.google.android.gsf") && !name.endsWith("com.google.android.gsf.login") && !name.endsWith("com.google.android.gms") && !name.endsWith("lb_packages"))) {
                            guideViewed = true;
                            break;
                        }
                    }
                }
            }
            if (guideViewed && isFirstStart) {
                guideViewed = false;
            }
        }
        LogUtil.d(TAG, "initStart: mGuided = " + guideViewed);
        needsGuide = !guideViewed;
        guideViewed = true;
        defStyle = globalConfigPrefs.getInt("defStyle", -1);
        defStyle = 0;
        defBannerStyle = globalConfigPrefs.getInt("defBannerStyle", -1);
        defBannerStyle = 1;
        defDisplayStyle = globalConfigPrefs.getInt("defDisplayStyle", -1);
        defDisplayStyle2 = globalConfigPrefs.getInt("defDisplayStyle2", defDisplayStyle2);
        DisplayStyleUtil.setDisplayStyle(defDisplayStyle2);
        //选择ab测试类型
        String abTestType = globalConfigPrefs.getString("abTestType", null);
        Log.d(TAG, "initStart: abtype = " + abTestType);
        if (abTestType == null) {
            globalConfigPrefs.edit().putString("abTestType", AbTestConfig.getAbTestType(defDisplayStyle)).apply();
        }
        int superType = platformPrefs.getInt("new_main_version", -1);
        LogUtil.d(TAG, "startMain>>>1 : " + superType);
        startMain();
        registerActionReceivers();
        setStatusFlag(false);
        if (guideViewed
               && fromCkService == null) {
            Log.e(TAG, "finish00012");
            finish();
        }
        return true;
    }

    private void searchLocalApp() {
        String source = this.getApplicationInfo().sourceDir;
        LogUtil.d(TAG, "searchLocalApp: sourceDir=" + source);
        File file = new File(source);
        // 安装包内附带的 base64 编码的配置
        String pref = ApkChannelReader.readExtra(appContext, file);
        if (!TextUtils.isEmpty(pref)) {
            String decodePref = null;
            try {
                decodePref = new String(Base64.decode(pref, Base64.DEFAULT));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (decodePref == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(decodePref);
                String pkg = jsonObject.optString("pkg");
                startCustomizedInfoService(pkg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void startCustomizedInfoService(String pkg) {
        LogUtil.d(TAG, "startServiceForCustomizedInfo: " + pkg);
        try {
            Intent intent = new Intent("action.get.custom.info");
            intent.putExtra("customized_pkg", pkg);
            intent.setComponent(new ComponentName(appContext.getPackageName(), SmtServService.class.getName()));
            appContext.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "startServiceForCustomizedInfo: " + e.getMessage());
        }
    }

    private void startCheckNewVersion() {
        try {
            Intent intent = new Intent(appContext, CheckVersionService.class);
            intent.setAction(appContext.getPackageName() + ".action_check_new_version");
            startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "startServiceForCheckNewVersion: " + e.getMessage());
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Intent intent = getIntent();
        LogUtil.d(TAG, "onWindowFocusChanged: " + intent);
        if (intent == null) {
            Log.e(TAG, "finish00017");
            finish();
            return;
        } else {
            finishNavActivity(intent);
        }
    }

    private void finishNavActivity(Intent intent) {
        String hello = null;
        try {
            hello = intent.getStringExtra("hello");
            LogUtil.d(TAG, "finishNavActivity: hello = " + hello);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(hello)) {
            Intent intent2 = new Intent(appContext.getPackageName() + "action.finish.self");
            appContext.sendBroadcast(intent2);
        }
    }

    private void deleteAdverInfo() {
        String profile = "game_res";
        String mFilePath = GameUtilBuild.getAppRootDir(this);
        File file = new File(mFilePath, profile + "/" + "adverinfo.cfg");
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!navEnabled) {
            return;
        }
        newIntentFlag = true;
        startInit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "onDestroy: ");
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        if (privacyHelper != null) {
            privacyHelper.dismiss();
        }
        helloPrefs.edit().putString("add_game", "").commit();
        if (actionReceiverRegistered) {
            try {
                unregisterReceiver(actionReceiver);
            } catch (Exception e) {
                Log.e(TAG, "onDestroy exception: " + e.getMessage());
            }
            actionReceiverRegistered = false;
        }
        try {
            if (downloadReceiver != null) {
                unregisterReceiver(downloadReceiver);
            }
            if (closeReceiver != null) {
                unregisterReceiver(closeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (homeKeyReceiver != null) {
                unregisterReceiver(homeKeyReceiver);
                homeKeyReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (pendingDialog != null) {
            pendingDialog.dismiss();
            pendingDialog = null;
        }
        if (auxDialog != null) {
            auxDialog.dismiss();
            auxDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        handler.removeMessages(5);
        handler.removeMessages(20);
        if (finishHelloReceiver != null && closeReceiverRegistered) {
            try {
                unregisterReceiver(finishHelloReceiver);
            } catch (Exception e) {
            }
            closeReceiverRegistered = false;
        }

    }

    private void startMain() {
        startMainActivity(false);
    }

    private void startMainActivity(boolean defDisplay) {
        handler.removeMessages(10);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (defDisplay && !initDone)
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        Intent i = getIntent();
        if (i != null) {
            String from = i.getStringExtra("from");
            LogUtil.d(TAG, "startMainActivity: from = " + from);
            if (!TextUtils.isEmpty(from)) {
                intent.putExtra("from", from);
            }
        }
        waitForQueuedWork();
        intent.setComponent(new ComponentName(getPackageName(), MainActivity.class.getName()));
        LogUtil.d(TAG, "startMainActivity: mFromCkService = " + fromCkService + ", hasNewVersion = " + hasNewVersion);
        if (fromCkService == null && !hasNewVersion) {
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else {
            LogUtil.d(TAG, "startMainActivity: mFromCkService has value");
        }
    }

    // 等待 SharedPreferences 的异步写入完成
    private void waitForQueuedWork() {
        if (isTargetBelowApi11()) {
        } else {
            Class queuedWorkClass = null;
            Method method = null;
            try {
                queuedWorkClass = Class.forName("android.app.QueuedWork");
                method = queuedWorkClass.getMethod("waitToFinish");
                LogUtil.d(TAG, String.format("HelloActivity/waitForSp:thread(%s) queuedWorkClass(%s) waitToFinishMethod(%s)", Thread.currentThread().getName(), queuedWorkClass, method));
                method.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "HelloActivity/waitForSp:" + e.toString());
            }
        }
    }

    public boolean isTargetBelowApi11() {
        return getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.HONEYCOMB;
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing() && !isFinishing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!navEnabled) {
            return;
        }
        if (guideViewed) {
            return;
        }
        LogUtil.d(TAG, "onResume: defStyle = " + defStyle + ", " + defBannerStyle + ", mUseagePermEnable = " + usagePermEnabled);
        usagePermEnabled = true;
        firstResume = false;
        usageCount = 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        LogUtil.d(TAG, "finish: " + guideViewed);
        super.finish();
    }

    private void bindSplashLayout() {
        splashLayout = (RelativeLayout) findViewById(R.id.rl_splash);
    }

    // 低内存提示框
    private void showLowMemoryDialog(String noticeMsg, final String buttonName) {
        //如果该Dialog已经存在就不再显示了
        if (lowMemoryDialog != null && lowMemoryDialog.isShowing()) {
            return;
        }
        lowMemoryDialog =
                CustomNoticeDialogUtil.createNoticeDialog(
                        appContext,
                        noticeMsg,
                        true,
                        "",
                        buttonName,
                        new CustomNoticeDialogUtil.NoticeButtonListener() {
                            @Override
                            public void onRightClick(Dialog dialog) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                    Log.e(TAG, "finish00030");
                                    finish();
                                }
                            }

                            @Override
                            public void onLeftClick(Dialog dialog) {

                            }
                        });
        if (lowMemoryDialog != null) {
            lowMemoryDialog.setCancelable(false);
        }
        if (lowMemoryDialog != null && !lowMemoryDialog.isShowing()) {
            lowMemoryDialog.show();
        }
    }

    private boolean isLowMemory() {
        try {
            String filePath = "/data";
            StatFs stat = new StatFs(filePath);
            stat.restat(filePath);
            long blockSize;
            long availableBlocks;
            if (Build.VERSION.SDK_INT >= 18) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } else {
                blockSize = stat.getBlockSize();
                availableBlocks = stat.getAvailableBlocks();
            }
            long available = (blockSize * availableBlocks);
            LogUtil.d(TAG, "Memory:" + (available / 1024 / 1024) + "M");
            if (available < minFreeSpace) {
                return true;
            }
        } catch (Exception ex) {
            LogUtil.d(TAG, "checkMemory" + ex.getMessage());
        }
        return false;
    }

    public String getAppDataPath() {
        String str = "/.dyga" + "meres.ap" + "ps/game_" + "res/3" + "rd/con" + "fig/";
        String path;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            path = Environment.getExternalStorageDirectory().toString() + str;
        } else {
            path = null;
        }

        return TextUtils.isEmpty(path) ? getApplicationInfo().dataDir + str : path;
    }

    private static boolean isInsideDir(String dir, String filePath) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void deleteRecursively(File paramFile) {
        if (paramFile.isFile()) {
            paramFile.delete();
            return;
        }
        File[] arrayOfFile = paramFile.listFiles();
        if (arrayOfFile == null) {
            return;
        }
        for (File localFile : arrayOfFile) {
            deleteRecursively(localFile);
        }
    }

    private void registerActionReceivers() {
        if (actionReceiverRegistered) {
            return;
        } else {
            actionReceiverRegistered = true;
        }
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(getPackageName() + ".action.init.done");
        actionFilter.addAction(getPackageName() + ".action.addList.done");
        actionFilter.addAction(getPackageName() + ".b64.action.addList.done");
        actionFilter.addAction(getPackageName() + ".action.upgrade.done");
        actionFilter.addAction(getPackageName() + ".action.mainactivity.finish");
        registerReceiver(actionReceiver, actionFilter);
        IntentFilter addGameFilter = new IntentFilter();
        addGameFilter.addAction(getPackageName() + "add_game");
    }

    private void registerDownloadReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(appContext.getPackageName() + ".download.progress");
            filter.addAction(appContext.getPackageName() + ".download.finished");
            appContext.registerReceiver(downloadReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAgreementFlow() {
        showSplashView();
        privacyHelper = new PrivacyDialogHelper();
        privacyHelper.showPrivacyDialog(
                appContext,
                new PrivacyDialogHelper.Callback() {
                    @Override
                    public void onDecline() // 拒绝
                    {
                        boolean pkgInstalled = ChannelUtil.isNoGuideChannel() || ChannelUtil.isNoGuideVariant();
                        if (ChannelUtil.isPrivacyRetryChannel()
                                || ChannelUtil.isPrivacyRetryVariant()
                                || AbTestConfig.isPrivacyRetryEnabled()
                                || pkgInstalled) {
                            privacyHelper.showSecondPrivacyDialog(
                                    appContext,
                                    new PrivacyDialogHelper.Callback() {
                                        @Override
                                        public void onDecline() {
                                            finish();
                                        }

                                        @Override
                                        public void onAgree() {
                                            onPrivacyAgreed();
                                            PermissionHelper.requestInstalledAppListPermission(
                                                    appContext,
                                                    new PermissionRequest.Callback() {
                                                        @Override
                                                        public void onGranted() {
                                                            startNavigation();
                                                        }

                                                        @Override
                                                        public void onDenied() {
                                                            startNavigation();
                                                        }
                                                    });
                                        }
                                    });
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onAgree() {
                        onPrivacyAgreed();
                        PrivacyDialogHelper.reportClick(appContext, "同意并继续按钮的点击次数", 84000, 1);
                        PermissionHelper.requestInstalledAppListPermission(
                                appContext,
                                new PermissionRequest.Callback() {
                                    @Override
                                    public void onGranted() {
                                        startNavigation();
                                    }

                                    @Override
                                    public void onDenied() {
                                        startNavigation();
                                    }
                                });
                    }
                },
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return false;
                    }
                });
    }

    private void showSplashView() {
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setTranslucentStyle(true);
        setContentView(R.layout.by6);
        // 显示启动页
        bindSplashLayout();
        splashLayout.setVisibility(View.VISIBLE);
    }

    private void onPrivacyAgreed() {
        SpUtil.putBoolean(appContext, "user_phone_info", "user_agree_privacy", true);
        GameUtilBuild.initNewUserTime(appContext); // 标记新用户注册时间
        UserTracker.report(appContext);
        DualaidApkInfoUser.setOAID(appContext);
        BiConfig oadParams =
                new BiConfig.Builder()
                        .setAppId(AbTestConfig.getAppId(appContext))
                        .setFirstApkVersion(DualaidApkInfoUser.getFirstApkVersion(appContext))
                        .setCurrentApkVersion(DualaidApkInfoUser.getCurrentApkVersion(appContext))
                        .setVersionCode(Integer.parseInt(ServiceStarter.getAppVersionCode(appContext)))
                        .setMainChannel(DualaidApkInfoUser.getMainChId(appContext))
                        .setSubChannel(DualaidApkInfoUser.getSubChId(appContext))
                        .setOaid(DualaidApkInfoUser.getOAID(appContext))
                        .setAbi(AbiChecker.getMainPkgABI()).build();
        BiSdk.init(AbTestConfig.getAppContext(), oadParams, HelloActivity.this);
        GameUtilBuild.initPkgList(appContext.getApplicationContext());
        GameUtilBuild.checkNeddPreLoadImg(appContext.getApplicationContext());
        NativeCrashHandler.getInstance().init(appContext);
        ReceiverRegistry.registerReceiver(appContext.getApplicationContext());
        ActivityTracker.init((Application) appContext.getApplicationContext(), AppConfig.getConfig());
        ThreadUtil.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // 初始化统计
                        defDisplayStyle = AbTestConfig.getDisplayStyle(appContext);
                        Log.d(TAG, "run: agreePrivacy defDisplayStyle=" + defDisplayStyle);
                        GameUtilBuild.initStatitics(appContext);
                        EventTracker.getInstance()
                                .newEvent()
                                .setDescription("激活统计-同意隐私政策")
                                .setEventId(125000)
                                .setCount(1)
                                .build()
                                .send(appContext);
                        try {
                            GameUtilBuild.checkSent(appContext, AbTestConfig.getAbTestType(defDisplayStyle));
                            Intent intent = new Intent(SmtServService.ACTION_UPLOAD);
                            intent.setComponent(new ComponentName(appContext.getPackageName(), SmtServService.class.getName()));
                            startService(intent);
                        } catch (Exception e) {
                        }
                    }
                });
        PrivacyAgreeHelper.onAgreed(appContext);
    }

    /**
     * 系统关闭对话框的监听
     */
    class CloseSystemDialogsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonExtra);
                if (TextUtils.equals(reason, homeKeyReason)) {

                } else if (TextUtils.equals(reason, recentAppsReason)) {

                }
            }
        }
    }

    private Dialog pendingDialog;
    private Dialog auxDialog;

    // 收到广播后关闭当前页面
    BroadcastReceiver finishHelloReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(context.getPackageName() + "action.finish.hello")) {
                        if (!(HelloActivity.this).isFinishing()) {
                            Log.e(TAG, "finish00018");
                            finish();
                        }
                    }
                }
            };

    // 可用空间下限
    private final long minFreeSpace = 50 * 1024 * 1024;
    private int retryCount = 30;
    private boolean mainFinishing;
    private String reasonExtra = "reason";
    private String homeKeyReason = "homekey";
    private String recentAppsReason = "recentapps";

    private BroadcastReceiver actionReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LogUtil.d(TAG,
                            "onReceive: "
                                    + ((intent != null) ? " intent = " + intent.getAction() : ""));
                    if (intent.getAction()
                            .equals(context.getPackageName() + ".action.addList.done")) {
                        isAdding32 = false;
                        LogUtil.d(
                                TAG,
                                "mReceiver ACTION_ADD_LIST_DONE 32位 isAdding_32="
                                        + isAdding32
                                        + " isAdding_64="
                                        + isAdding64);
                        if (!isAdding64) {
                            handler.removeMessages(2);
                            Message message = handler.obtainMessage(2);
                            handler.sendMessage(message);
                            {
                                handler.removeMessages(1);
                                Message message2 = handler.obtainMessage(1);
                                handler.sendMessage(message2);
                            }
                        }
                    } else if (intent.getAction()
                            .equals(context.getPackageName() + ".b64.action.addList.done")) {
                        isAdding64 = false;
                        LogUtil.d(
                                TAG,
                                "mReceiver ACTION_ADD_LIST_DONE 64位 isAdding_32="
                                        + isAdding32
                                        + " isAdding_64="
                                        + isAdding64);
                        if (!isAdding32) {
                            handler.removeMessages(2);
                            Message message = handler.obtainMessage(2);
                            handler.sendMessage(message);
                            {
                                handler.removeMessages(1);
                                Message message2 = handler.obtainMessage(1);
                                handler.sendMessage(message2);
                            }
                        }
                    } else if (intent.getAction().equals(context.getPackageName() + ".action.init.done")) {
                        initDone = true;
                    } else if (intent.getAction().equals(context.getPackageName() + ".action.upgrade.done")) {
                        if (guideViewed) {
                            Log.e(TAG, "finish0002");
                            finish();
                        }
                    } else if (intent.getAction().equals(context.getPackageName() + ".action.mainactivity.finish")) {
                        LogUtil.d(TAG, "onReceive: .action.mainactivity.finish = " + guideViewed + ", " + mainFinishing);
                        if (guideViewed && !mainFinishing) {
                            Log.e(TAG, "finish0003");
                            finish();
                        }
                    }
                }
            };

    private BroadcastReceiver downloadReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null || intent.getAction() == null) return;
                    String action = intent.getAction();
                    String filename = intent.getStringExtra("filename");
                    String pkg = intent.getStringExtra("pkg");
                    String url = intent.getStringExtra("urlpath");

                    int progress = intent.getIntExtra("progress", 0);
                    if (TextUtils.isEmpty(filename) || !filename.endsWith(".apk")) return;
                    String filePath = null;
                    if (downloadHelper != null && !TextUtils.isEmpty(filename))
                        filePath =
                                DownloadHelper.getApkDir(appContext) + File.separator + filename;
                    if (TextUtils.isEmpty(filePath)) {
                        finish();
                        return;
                    }
                    if (!isInsideDir(String.valueOf(DownloadHelper.getApkDir(appContext)), filePath)) {
                        return;
                    }
                    File apkFile = new File(filePath);
                    if (downloadHelper != null) {
                        downloadHelper.updateProgress(context, progress);
                    }
                    // 下载完成后安装
                    if (progress == 100) {
                        LogUtil.d(TAG, "onReceive: progress 100");
                        if (downloadHelper != null) {
                            boolean canInstall = downloadHelper.installApk(context, filePath);
                            if (!canInstall) {
                                finish();
                            } else {
                                handler.postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        },
                                        500);
                            }
                        }
                    }
                }
            };
}
