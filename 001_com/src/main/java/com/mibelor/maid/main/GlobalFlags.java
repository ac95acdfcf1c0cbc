/*
 * Acts as the launch screen: on each start it decides whether to show a user agreement, hand off
 * to a guide or main screen, or show an update prompt, and then usually closes itself. onCreate
 * opens four SharedPreferences files, registers receivers and starts background services through
 * explicit intents. It then either shows the agreement dialog or calls runInitFlow, which runs
 * startFlow. Most later work arrives as Handler messages: version-check results, deferred service
 * starts, main-screen launches and delayed finishes. Static fields carry style, A/B and first-run
 * state across instances, broadcasts from the background service decide when the screen closes,
 * and onDestroy unregisters the receivers.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.ExportBaseActivity;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.IntentLauncher;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.service.DynamicJarProcessService;
import com.galtenor.kxqp.utils.ApkDownloadCompleteReceiver;
import com.galtenor.kxqp.utils.ApkInfoReader;
import com.galtenor.kxqp.utils.ApkDownloader;
import com.galtenor.kxqp.utils.UpdateDialogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity's life runs from onCreate to one of many finish calls in handler cases, receivers
 * and dialog callbacks. Each finish call logs its own marker, so the log shows which path closed
 * the screen.
 */
public class GlobalFlags extends ExportBaseActivity{

    private static String TAG = "HelloActivity";
    private boolean mNav;
    /**
     * When sResumed is true, the HM_START_MAIN, HM_FINISH and HM_START_MAIN_DEFAULT cases set
     * mPendingStart instead of calling finish. Because the field is static, every instance in the
     * process sees the same value.
     */
    public static boolean sResumed = false;
    public static boolean multiEngineDownloading;
    public static boolean multiEngineReady;
    public static boolean fromVipDialog;
    /**
     * Records that a finish was deferred because sResumed was true at the time the handler case
     * ran.
     */
    private static boolean mPendingStart = false;
    private boolean mInviewed;
    /**
     * Read by startFlow on the no-nav path; while it is false, startFlow posts a delayed HM_INIT
     * message.
     */
    private static boolean sStartService = false;
    /**
     * Set by startFlow right after it sends the init action itself. HM_INIT checks it, so a
     * delayed HM_INIT that runs afterwards does not start the same service action a second time.
     */
    private static boolean sInitStart = false;
    /**
     * Static so that onDestroy only unregisters finishHelloReceiver after onCreate actually got
     * far enough to register it. The low-storage early return skips that registration.
     */
    private static boolean sFinishReceiverRegistered;
    private static boolean sNewUsr = false;
    private static boolean sUseagePermEnable = false;
    private static int sUseageNoteViewCount = 0;
    private Dialog mErrorDialog;

    /**
     * The Handler's switch dispatches on these what codes. A code that has no case falls to
     * default and does nothing.
     */
    private static final int HM_INIT = 0;
    private static final int HM_START_MAIN = 1;
    private static final int HM_DISMISS_PENDING = 2;
    private static final int HM_UPLOAD = 4;
    private static final int HM_SHOW_USAGE_NOTE = 5;

    private static final int HM_CLOSE_USAGE_NOTE = 7;
    private static final int HM_FINISH = 9;
    private static final int HM_START_MAIN_DELAYED = 10;
    private static final int HM_START_MAIN_DEFAULT = 11;
    private static final int HM_CHECK_VERSION = 13;
    private static final int HM_COUNTDOWN = 20;

    private boolean mIsAdding_32 = false;
    private boolean mIsAdding_64 = false;
    private WindowManager mWindowManager;

    private boolean mFirstStart;
    private static boolean sHasUsage = false;
    /**
     * Each row holds a numeric style string in column 0 and a letter code in column 1. setupAbTest
     * parses column 0 and getAbTestValue matches against column 1. setupAbTest replaces this
     * default with AB_TEST_GROUPS[3].
     */
    public static String[][] mAbtest = AbTestConfig.AB_TEST_DEFAULT;
    public static boolean mCkAdsSeven = false;
    public static boolean mAdSize = false;
    public static boolean statusBarTint = true;
    public static boolean networkCheck = true;
    private static boolean sFirstRun = true;
    private static boolean sExtra = false;
    private static boolean sEnableAbTest = true;
    private static boolean sCheckMeminfo = false;
    private static int sCachedArcs = -1;
    private static int sNewStyle = -1;
    private static int sInitStyle = -1;
    public static Bundle mFromCheckService;
    /**
     * A value of -1 means no display style has been chosen. setupAbTest treats -1 as the signal to
     * pick a style and persist it under defDisplayStyle, and startFlow and the upload message
     * forward the current value to other components.
     */
    private static int sDisplayStyle = -1;
    /**
     * Starts at 7. It is replaced by the stored defDisplayStyle2 value when one exists, then
     * handed to FeatureSwitch.setStyle.
     */
    private static int sStyleNotNine = 7;
    private static boolean sInitDone = false;
    private SharedPreferences mHello;
    private boolean mNewIntent = false;
    /**
     * The list is static, so it outlives a single instance. prepareUsageNote and
     * removeUsageNoteViews remove every view in it from the WindowManager before clearing it,
     * which keeps at most the latest note attached.
     */
    private static ArrayList<View> mUsageViews = new ArrayList<View>();
    private View mUsageNoteView;
    private boolean mMainRunning;
    private SharedPreferences mExtractInfo;
    private boolean mHaveNewVersion = false;
    private SharedPreferences mGlobalConfigSp;
    private Dialog mLoadingDialog;
    private String mVname;
    private Dialog mDialogUpdate;
    private static int sAbTestNew = 1;
    private Dialog mTipDialog;
    private SharedPreferences mPlatformSp;
    private Context mContext;
    private boolean mRecieverReg = false;
    private RelativeLayout mRlSplash;
    /**
     * Number of HM_COUNTDOWN ticks before startFlow runs. With 2, the first tick drops it to 1 and
     * reschedules after one second, and the second tick reaches 0 and calls startFlow.
     */
    private int mInitCount = 2;
    private CloseDialogReceiver mSystemDialogReceiver;
    StringBuffer mUploadStr = new StringBuffer();
    int mUpValue = 0;
    private String[] mStartApk = new String[4];
    private Dialog mPendingDialog = null;
    private static final int MAX_VERSION_COUNT = 30;
    /**
     * Bounds the HM_START_MAIN_DEFAULT polling loop. Each tick decrements it, so starting from 30
     * the loop waits at most 29 seconds before launching the main screen.
     */
    private int mTimeCount = MAX_VERSION_COUNT;
    private boolean mUpdating = false;
    private final int BASE_VALUES = 1;
    private final int REQUEST_CODE = 314;
    /**
     * 52428800 equals 50 * 1024 * 1024, the same 50 MB threshold that isLowMemory writes out as a
     * literal.
     */
    private final long MIN_FREE_SPACE = 52428800L;
    /**
     * The display style that setupAbTest assigns when sCheckMeminfo is set, instead of a random
     * A/B choice.
     */
    private static final int LOW_MEMORY_RESOURCE = 9;

    /**
     * Created without a Looper argument, so it binds to the thread that builds the activity,
     * normally the main thread. Every case can therefore touch dialogs and call finish directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HM_INIT:
                    // Starts the init action of SmtServService unless startFlow has already sent
                    // it during this process's lifetime.
                    if (!sInitStart) {
                        Intent service = new Intent("com.galtenor.kxqp.action.init");
                        service.setComponent(new ComponentName(mContext.getPackageName(),
                                SmtServService.class.getName()));
                        mContext.startService(service);
                    }
                    break;
                case HM_START_MAIN: {
                    // An arg1 of 1 asks startMainActivity to treat this as a first start, which
                    // can add CLEAR_TASK. The receivers obtain this message without setting arg1,
                    // so they pass 0 and isFirst is false.
                    int arg1 = msg.arg1;
                    Logger.d(TAG, "startMain>>>3");
                    startMainActivity(arg1 == 1);
                    // Finishes now unless sResumed is true, in which case the finish is only
                    // recorded in mPendingStart.
                    if (!sResumed) {
                        if (!isFinishing()) {
                            Log.e(TAG, "finish0005");
                            finish();
                        }
                    } else {
                        mPendingStart = true;
                    }
                    break;
                }
                case HM_DISMISS_PENDING:
                    dismissPendingDialog();
                    break;
                case HM_UPLOAD:
                    // Sends only when the buffer holds text. The package list goes to the service
                    // together with the current display style.
                    if (mUploadStr != null && !"".equals(mUploadStr.toString()) && mUploadStr.length() > 0) {
                        Intent upload = new Intent("com.galtenor.kxqp.action.upload");
                        upload.setComponent(new ComponentName(mContext.getPackageName(),
                                SmtServService.class.getName()));
                        Logger.d(TAG, "upload: " + mUploadStr.toString());
                        upload.putExtra("comApkNames", mUploadStr.toString());
                        upload.putExtra("defDisplayStyle", sDisplayStyle);
                        mContext.startService(upload);
                    }
                    break;
                case HM_CLOSE_USAGE_NOTE:
                    // arg1 1 builds and shows the usage note, then schedules this same case with
                    // arg1 0 after 3500 ms. Showing at t=0 therefore removes the note at about
                    // t=3.5 s, unless a tap on the note removes it earlier.
                    if (msg.arg1 == 1) {
                        prepareUsageNote();
                        showUsageNoteWindow();
                        Message close = handler.obtainMessage(HM_CLOSE_USAGE_NOTE);
                        close.arg1 = 0;
                        handler.sendMessageDelayed(close, 3500);
                    } else {
                        removeUsageNoteViews();
                    }
                    break;
                case HM_FINISH:
                    if (!sResumed) {
                        if (!isFinishing()) {
                            Log.e(TAG, "finish0006");
                            finish();
                        }
                    } else {
                        mPendingStart = true;
                    }
                    break;
                case HM_START_MAIN_DEFAULT: {
                    // Polls once a second while new_main_version holds a positive code. For
                    // example, with the code at 5 and mTimeCount at 30, ticks reschedule until
                    // mTimeCount reaches 0, and only then does the main screen start. A missing or
                    // non-positive code starts it on the first tick.
                    int versionCode = mPlatformSp.getInt("new_main_version", -1);
                    mTimeCount--;
                    if (versionCode > 0 && mTimeCount > 0) {
                        // Removing pending ticks before re-posting keeps at most one tick queued,
                        // so repeated triggers do not speed up the countdown.
                        handler.removeMessages(HM_START_MAIN_DEFAULT);
                        handler.sendEmptyMessageDelayed(HM_START_MAIN_DEFAULT, 1000);
                    } else {
                        Logger.d(TAG, "startMain>>>4");
                        startMainDefault();
                        if (!sResumed) {
                            if (!isFinishing()) {
                                Log.e(TAG, "finish0007");
                                finish();
                            }
                        } else {
                            mPendingStart = true;
                        }
                    }
                    break;
                }
                case HM_CHECK_VERSION: {
                    Bundle data = msg.getData();
                    // The check-service bundle carries serverVersionCode, showDialog, verName, url
                    // and size as extras. serverVersionCode must be a decimal integer string,
                    // because Integer.parseInt below throws otherwise.
                    String serverVersionCode = (String) data.get("serverVersionCode");
                    Logger.d(TAG, "serverVersionCode = " + serverVersionCode);
                    String showDialog = (String) data.get("showDialog");
                    boolean dialogShown = false;
                    if (!TextUtils.isEmpty(serverVersionCode)) {
                        int currentVersionCode = UpdateChecker.getInstance(mContext).getLocalVersionCode();
                        Boolean isNewVersion = UpdateChecker.getInstance(mContext)
                                .isNewerVersion(currentVersionCode, Integer.parseInt(serverVersionCode));
                        // Persists the comparison result so other components can read isNewVersion
                        // without repeating the check.
                        PrefsHelper.getInstance(mContext).putBoolean("isNewVersion", isNewVersion.booleanValue());
                        String checkedVersionName = PrefsHelper.getInstance(mContext).getString("isCheckVn", "");
                        mVname = (String) data.get("verName");
                        boolean sameVersion;
                        // sameVersion is true when no version name came with the bundle, or when
                        // it equals the name stored under isCheckVn. For example, a stored name
                        // "2.1" and an incoming "2.2" give false, so a showDialog of "2" still
                        // shows the dialog.
                        if (!TextUtils.isEmpty(mVname)) {
                            sameVersion = TextUtils.equals(checkedVersionName, mVname);
                        } else {
                            sameVersion = true;
                        }
                        if (isNewVersion) {
                            registerMainReceivers();
                            // The action string is the package name followed directly by
                            // action.finish.self, the same string that finishNavActivity
                            // broadcasts.
                            Intent finishSelf = new Intent(mContext.getPackageName() + "action.finish.self");
                            mContext.sendBroadcast(finishSelf);
                            data.getFloat("size", 0.0F);
                            Logger.d(TAG, "showDialog = " + showDialog + ", result = " + sameVersion);
                            // A showDialog of "2" shows the dialog only for a version name not yet
                            // checked; otherwise it finishes when guided. A value of "3" always
                            // shows the dialog. Any other value shows nothing here.
                            if (TextUtils.equals(showDialog, "2")) {
                                if (sameVersion) {
                                    if (mInviewed) {
                                        Log.e(TAG, "finish0008");
                                        finish();
                                    }
                                } else {
                                    showUpdateDialog(data);
                                    dialogShown = true;
                                }
                            } else if (TextUtils.equals(showDialog, "3")) {
                                showUpdateDialog(data);
                                dialogShown = true;
                            }
                            // Announced whenever the server version is newer, whether or not a
                            // dialog was shown, with from=main identifying the sender.
                            Intent newVersion = new Intent();
                            newVersion.setAction("HaveNewVersion");
                            newVersion.putExtra("msg", "msg");
                            newVersion.putExtra("showDialog", showDialog);
                            newVersion.putExtra("from", "main");
                            mContext.sendBroadcast(newVersion);
                        }
                        Logger.d(TAG, "MSG_CHECK_VERSION = " + dialogShown);
                        // With no update dialog on screen, a guided user has nothing left to see
                        // here, so the screen closes.
                        if (!dialogShown && mInviewed) {
                            Log.e(TAG, "finish0009");
                            finish();
                        }
                    }
                    break;
                }
                case HM_COUNTDOWN:
                    // Uses the same decrement-and-reschedule pattern as the version poll. When the
                    // count reaches 0, the pending ticks are cleared and startFlow runs once.
                    mInitCount--;
                    if (mInitCount <= 0) {
                        handler.removeMessages(HM_COUNTDOWN);
                        startFlow();
                    } else {
                        handler.sendEmptyMessageDelayed(HM_COUNTDOWN, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static flag is reset before super.onCreate so that a new instance never inherits the
        // value left by a previous one.
        sExtra = false;
        super.onCreate(savedInstanceState);


        mContext = this;
        // Mode 4 is Context.MODE_MULTI_PROCESS, applied on API levels above 10 so that values
        // written by the service process are re-read. Older devices use 0, MODE_PRIVATE.
        mPlatformSp = getSharedPreferences("platform", Build.VERSION.SDK_INT > 10 ? 4 : 0);
        mExtractInfo = getSharedPreferences("extractInfo", Build.VERSION.SDK_INT > 10 ? 4 : 0);
        mGlobalConfigSp = getSharedPreferences("global_config", Build.VERSION.SDK_INT > 10 ? 4 : 0);
        mHello = getSharedPreferences("hello", Build.VERSION.SDK_INT > 10 ? 4 : 0);
        // Registered first so that download progress for an update started from any later dialog
        // reaches mDownloadReceiver.
        registerDownloadReceiver();
        if (mSystemDialogReceiver == null) {
            mSystemDialogReceiver = new CloseDialogReceiver();
        }
        // Listens for system-dialog dismissals caused by the Home or Recents keys, which
        // CloseDialogReceiver uses to count leaves while the privacy dialog is up.
        this.registerReceiver(mSystemDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        //获取重启页面的intent
        Intent intent = getIntent();
        String hello = null;
        if (intent != null) {

            // If either extra is present, both are forwarded to the service as a type 9 write.info
            // request. startService can throw, for example when background service starts are
            // refused, so the call is guarded.
            String belongPkg = intent.getStringExtra("belongPkgFile");
            String app = intent.getStringExtra("belongPkg");
            Logger.d(TAG, "onCreate: belongPkgFile = " + belongPkg + ", " + app);
            if (!TextUtils.isEmpty(belongPkg) || !TextUtils.isEmpty(app)) {
                Intent startInit = new Intent();
                startInit.setComponent(new ComponentName(this.getApplicationContext().getPackageName(),
                        SmtServService.class.getName()));
                startInit.setAction(mContext.getPackageName() + ".action.write.info");
                startInit.putExtra("type", 9);
                startInit.putExtra("belongPkgFile", belongPkg);
                startInit.putExtra("belongPkg", app);
                startInit.setPackage(mContext.getPackageName());

                try {
                    startService(startInit);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A hello extra of "hello" marks an internal relaunch. Any other value takes the
            // check-service bundle from the intent and reads the per-version flag; for local
            // version code 120 the key is hasNewVersion120.
            hello = intent.getStringExtra("hello");
            if (!TextUtils.equals(hello, "hello")) {
                mFromCheckService = intent.getBundleExtra("fromCkService");

                int currentVersionCode = UpdateChecker.getInstance(mContext).getLocalVersionCode();
                mHaveNewVersion = mHello.getBoolean("hasNewVersion" + currentVersionCode, false);
            }

        }
        // mFromCheckService is static, so a bundle kept from an earlier instance is still set when
        // a relaunch carries hello="hello". Such a relaunch closes at once.
        if (mFromCheckService != null && TextUtils.equals(hello, "hello")) {
            Logger.d(TAG, "onCreate: from nav finish");
            Log.e(TAG, "finish00010");
            finish();
            return;
        }

        Logger.d(TAG, "onCreate: fromCkService = " + mFromCheckService);
        // Posting instead of calling directly makes the version result run after onCreate returns,
        // and therefore after any startFlow triggered synchronously below.
        if (mFromCheckService != null) {
            Message messageVersion = handler.obtainMessage();
            messageVersion.what = HM_CHECK_VERSION;
            messageVersion.setData(mFromCheckService);
            handler.sendMessage(messageVersion);
        }
        String low_memory = mContext.getString(R.string.low_memory);
        String dialog_i_know = mContext.getString(R.string.dialog_i_know);
        // Low storage shows a non-cancelable dialog and ends onCreate here. The download and
        // system-dialog receivers registered above stay registered until onDestroy.
        if (isLowMemory()) {
            showErrorDialog(low_memory, dialog_i_know);
            return;
        }
        //是否第一次启动
        mFirstStart = mExtractInfo.getBoolean("gameCenterFirstStart", true);
        Logger.d(TAG, "onCreate: " + mFirstStart);
        mMainRunning = isMainRunning();
        Logger.d(TAG, "onCreate: mainRunning = " + mMainRunning);
        IntentFilter filterFinish = new IntentFilter();
        filterFinish.addAction(mContext.getPackageName() + "action.finish.hello");
        mContext.registerReceiver(finishHelloReceiver, filterFinish);
        sFinishReceiverRegistered = true;
        String hello2 = getIntent().getStringExtra("hello");
        // The launch action is skipped for the internal hello and update relaunches, which have
        // already gone through the service start.
        if (!TextUtils.equals(hello2, "hello") && !TextUtils.equals(hello2, "update")) {
            // 启动SmtServService
            Intent startService = new Intent(getPackageName() + ".action_launch_app");
            startService.setClass(this, SmtServService.class);
            startService.setPackage(getPackageName());
            IntentLauncher.startService(this, startService);
        }
        setupAbTest();

        // The default for nav is the opposite of the first-start flag. A fresh install with no
        // stored nav value therefore gets false and sees the agreement dialog, while later starts
        // default to true.
        boolean navDefaultValue = !mFirstStart;
        Logger.d(TAG, "onCreate: defValue=" + navDefaultValue);
        mNav = mHello.getBoolean("nav", navDefaultValue);
        // The version-check action is sent only when no check-service bundle arrived, because such
        // a bundle already carries the result. Failures to start either service are logged and
        // ignored.
        try {
            Intent s = new Intent(mContext, DynamicJarProcessService.class);
            mContext.startService(s);
            if (mFromCheckService == null) {
                startServiceForCheckNewVersion();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d(TAG, "onCreate: nav = " + mNav);
        // Until nav is stored as true, the agreement dialog runs first and its callbacks continue
        // the flow.
        if (!mNav) {
            //如果没有第一次激活，显示用户协议弹框
            //回调，用户点击了授权弹框，进行其他初始化操作
            showAgreementDialog();
        } else {
            //如果已经激活过了，直接走其他操作流程
            runInitFlow();
        }
    }

    /**
     * 对SDK版本和targetSdk进行判断
     */
    private void checkSdkAndInit() {
        // Both branches end in runInitFlow. On API 23 or higher with a target of 23 or higher, the
        // A/B style is chosen again first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            setupAbTest();
            runInitFlow();
        } else {
            runInitFlow();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.d(TAG, "onRequestPermissionsResult");
        for (int i = 0; i < permissions.length; i++) {
            String per = permissions[i];
            int grant = grantResults[i];
            Logger.d(TAG, "onRequestPermissionsResult: permission = " + per);
        }
        runInitFlow();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed by the activity, so this screen cannot be left with the back key and
        // closes only through the finish calls.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 选择性运行后续初始化流程
     */
    private void runInitFlow() {
        Logger.d(TAG, "onCreateMethod: ");

        // 直接进入
        if (startFlow()) {
            return;
        }
    }

    /**
     * Returns true on both of its paths. With mNav false (agreement just accepted), it hands off
     * to NavActivity or MainActivity and finishes. Otherwise it resolves guide and platform state,
     * launches the main screen and shows any pending update dialog.
     */
    private boolean startFlow() {
        Logger.d(TAG, "mIsNav = " + mNav);
        if (!mNav) {
            // Removing pending HM_INIT messages before posting keeps one init request queued. The
            // 100 ms delay lets the code below set sInitStart first, so the queued message then
            // skips its own start.
            if (!sStartService) {
                handler.removeMessages(HM_INIT);
                Message msg3 = handler.obtainMessage(HM_INIT);
                handler.sendMessageDelayed(msg3, 100);
            }
            // Clears whatever is stored under getFlagPath before the first hand-off.
            String destFilePath = getFlagPath();

            if (destFilePath != null && new File(destFilePath).exists()) {
                deleteRecursive(new File(destFilePath));
            }
            searchLocalApp();
            mInviewed = mHello.getBoolean("guide_viewed", false);
            // On a new user, marks new_usr with timestamps locally and mirrors them into the
            // main_process preferences through a type 5 write.info request. The payload has the
            // form [{"spFileName":"main_process","keyValues":[...]}], with valueType 5 used for
            // the boolean and 3 for the long timestamps.
            if (!mInviewed) {
                mHello.edit().putBoolean("new_usr", true)
                        .putLong("new_usr_time", System.currentTimeMillis())
                        .putLong("recomm_new_usr_time", System.currentTimeMillis()).commit();

                try {
                    Intent startJs = new Intent();
                    startJs.setComponent(new ComponentName(this.getApplicationContext().getPackageName(),
                            SmtServService.class.getName()));
                    startJs.setAction(mContext.getPackageName() + ".action.write.info");
                    startJs.putExtra("type", 5);
                    JSONArray array = new JSONArray();
                    JSONObject json = new JSONObject();
                    json.put("spFileName", "main_process");
                    JSONArray array2 = new JSONArray();
                    array2.put(new JSONObject().put("keyName", "new_usr")
                            .put("value", true).put("valueType", 5));
                    array2.put(new JSONObject()
                            .put("keyName", "new_usr_time")
                            .put("value", System.currentTimeMillis())
                            .put("valueType", 3));
                    array2.put(new JSONObject()
                            .put("keyName", "recomm_new_usr_time")
                            .put("value", System.currentTimeMillis())
                            .put("valueType", 3));
                    json.put("keyValues", array2);
                    array.put(json);
                    startJs.putExtra("info", array.toString());
                    mContext.startService(startJs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A new user also gets a fresh style check, StartupHelper initialisation and a
                // hot-package request before leaving the screen.
                setupAbTest();
                StartupHelper.init(mContext);
                RecommendListUtil.getInstance().requestHotPackages(mContext);
            }
            // Both flags derive from the current style. Style 7 sets mCkAdsSeven and mAdSize to
            // true; style 9 sets both to false; style 5 sets mCkAdsSeven false and mAdSize true.
            mCkAdsSeven = sDisplayStyle == 7;
            mAdSize = sDisplayStyle != 9;
            sNewStyle = 1;
            sInitStyle = 0;
            Intent intentNav = new Intent();
            // The guide screen is skipped when the A/B config says so or when overlay permission
            // is already granted. Otherwise an image is preloaded into Glide's cache before
            // NavActivity opens.
            if(AbTestConfig.skipNavPage(mContext) 
            		|| PermissionChecker.hasOverlayPermission()){
            	intentNav.setClassName(this, MainActivity.class.getName());
            }else{
            	Glide.with(mContext).asDrawable().load("https://images.example/app_img/32/1601264913893635.png").preload();
            	intentNav.setClassName(this, NavActivity.class.getName());
            }
            intentNav.setPackage(getPackageName());
            intentNav.putExtra("defDisplayStyle", sDisplayStyle);
            Logger.d(TAG, "enter Nav2");
            startActivity(intentNav);
            // The hand-off finishes with cleanup: delete the advert config, mark init as started,
            // send the init action with the style, and close this screen.
            deleteAdverInfoFile();
            sInitStart = true;
            Intent service = new Intent("com.galtenor.kxqp.action.init");
            service.setComponent(new ComponentName(mContext.getPackageName(), SmtServService.class.getName()));
            service.putExtra("defDisplayStyle", sDisplayStyle);
            mContext.startService(service);
            Log.e(TAG, "finish00011");
            finish();
            return true;
        }
        // The returning-user path starts from the stored guide flag and compares the stored
        // platform type with the build's type.
        mInviewed = mHello.getBoolean("guide_viewed", false);
        Logger.d(TAG, "initStart: mGuided = " + mInviewed);
        int dtype = GameUtilBuild.getPlatformType();
        int ptype = mPlatformSp.getInt("ptype", -1);
        boolean firstStart = mExtractInfo.getBoolean("gameCenterFirstStart", true);
        Logger.d(TAG, "initStart: mFirstStart = " + firstStart);
        // A ptype of -1 (never stored), or a positive stored type that differs from the current
        // one, resets the guide and first-start flags. For example, stored 2 and current 3 resets;
        // a stored 0 with a different current type is not reset but is overwritten below.
        if (ptype == -1 || (ptype > 0 && dtype != ptype)) {
            mInviewed = false;
            mHello.edit().remove("guide_viewed").apply();
            mExtractInfo.edit().remove("gameCenterFirstStart").apply();
        }
        if (ptype < 0 || dtype != ptype) {
            mPlatformSp.edit().putInt("ptype", dtype).commit();
        }
        // Any entry in gameplugins whose name does not end with one of the four listed names
        // counts as evidence of earlier use. For example, a folder holding only lb_packages leaves
        // the flag false. Even with such evidence, a first start still counts as unguided.
        if (!mInviewed && new File(getApplicationInfo().dataDir + "/gameplugins").exists()) {
            File file = new File(getApplicationInfo().dataDir + "/gameplugins");
            File[] files = file.listFiles();
            String pkg;
            if (files != null) {
                for (File apkFile : files) {
                    if (apkFile != null) {

                        pkg = apkFile.getName();
                        if (pkg != null) {
                            if (!(pkg.endsWith("com.google.android.gsf") ||
                                    pkg.endsWith("com.google.android.gsf.login") ||
                                    pkg.endsWith("com.google.android.gms") ||
                                    pkg.endsWith("lb_packages"))) {
                                mInviewed = true;
                                break;
                            }
                        }
                    }
                }
            }
            if (mInviewed) {
                mInviewed = !firstStart;
            }
        }
        Logger.d(TAG, "initStart: mGuided = " + mInviewed);
        // The guide result survives only in sNewUsr. mInviewed is then set true, so the block
        // below runs and the finish calls inside it depend on mFromCheckService alone.
        sNewUsr = !mInviewed;
        mInviewed = true;

        if (mInviewed) {
            // The stored defStyle and defBannerStyle are read, and each is then replaced by a
            // fixed value, 0 and 1. The display style and second style come from storage
            // unchanged.
            sInitStyle = mGlobalConfigSp.getInt("defStyle", -1);
            sInitStyle = 0;
            sNewStyle = mGlobalConfigSp.getInt("defBannerStyle", -1);
            sNewStyle = 1;
            sDisplayStyle = mGlobalConfigSp.getInt("defDisplayStyle", -1);
            sStyleNotNine = mGlobalConfigSp.getInt("defDisplayStyle2", sStyleNotNine);
            FeatureSwitch.setStyle(sStyleNotNine);
                // abTestType is written only once, derived from the current style, and is kept on
                // later starts.
                if (mGlobalConfigSp.getString("abTestType", null) == null) {
                    mGlobalConfigSp.edit().putString("abTestType",
                            AbTestConfig.getAbTestType(sDisplayStyle)).apply();
                }
            // Both branches launch the main screen, register the service receivers and show any
            // pending update dialog. The second branch also broadcasts finish-self when the intent
            // has a hello extra. While a check-service bundle is held, the screen stays open so
            // the update dialog can decide.
            int versionCode = mPlatformSp.getInt("new_main_version", -1);
            if (versionCode > 0) {
                Logger.d(TAG, "startMain>>>1");
                startMainDefault();
                registerMainReceivers();
                showUpdateDialog2(false);
                if (mInviewed) {
					if (mFromCheckService == null) {
						Log.e(TAG, "finish00012");
						finish();
					}
                }
            } else {
                Logger.d(TAG, "startMain>>>2");
                startMainDefault();
                finishNavActivity(getIntent());
                registerMainReceivers();
                showUpdateDialog2(false);
                if (mInviewed)
                {
                    if (mFromCheckService == null){
						Log.e(TAG,"finish00013");
                        finish();
					}
                }
            }
            return true;
        }

        return false;
    }

    /**
     * 查找本地的APK信息
     */
    private void searchLocalApp() {
        // Reads customized info embedded in the app's own APK, decodes it as Base64 into JSON, and
        // forwards its pkg field. Invalid Base64 returns early and invalid JSON is logged. A
        // missing pkg key yields an empty string through optString, which is still forwarded.
        String sourceDir = getApplicationInfo().sourceDir;
        Logger.d(TAG, "searchLocalApp: sourceDir=" + sourceDir);
        File apk = new File(sourceDir);
        String customizedInfo = ApkInfoReader.readCustomizedInfo(mContext, apk);
        if (!TextUtils.isEmpty(customizedInfo)) {
            byte[] decode = null;
            String decodeStr = null;
            try {
                decode = Base64.decode(customizedInfo, Base64.DEFAULT);
                decodeStr = new String(decode);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            if (decodeStr == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(decodeStr);
                String cp = jsonObject.optString("pkg");
                startServiceForCustomizedInfo(cp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取安装包中的定制信息后，交给后台服务处理
     *
     * @param cp 定制包名
     */
    private void startServiceForCustomizedInfo(String cp) {
        // Unlike the other service actions, this one has no package prefix. The explicit component
        // alone routes it to SmtServService.
        Logger.d(TAG, "startServiceForCustomizedInfo: " + cp);
        String action = "action.get.custom.info";
        try {
            Intent intent = new Intent(action);
            intent.putExtra("customized_pkg", cp);
            intent.setComponent(new ComponentName(mContext.getPackageName(),
                    SmtServService.class.getName()));
            mContext.startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "startServiceForCustomizedInfo: " + e.getMessage());
        }
    }

    /**
     * Asks DynamicJarProcessService for a version check. The result later comes back to this
     * activity as a fromCkService bundle.
     */
    private void startServiceForCheckNewVersion() {
        Logger.d(TAG, "startServiceForCheckNewVersion: ");
        try {
            Intent service = new Intent(mContext, DynamicJarProcessService.class);
            String action = mContext.getPackageName() + ".action_check_new_version";
            service.setAction(action);
            startService(service);
        } catch (Exception e) {
            Log.e(TAG, "startServiceForCheckNewVersion: " + e.getMessage());
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Intent intent = getIntent();
        Logger.d(TAG, "onWindowFocusChanged: " + intent);
        if (intent == null) {
            Log.e(TAG, "finish00017");
            finish();
            return;
        }
        finishNavActivity(intent);
    }

    /**
     * The broadcast goes out for any non-empty hello extra. The try block keeps a failure while
     * reading the extras from stopping the activity.
     */
    private void finishNavActivity(Intent intent) {
        String hello = null;
        try {
            hello = intent.getStringExtra("hello");
            Logger.d(TAG, "finishNavActivity: hello = " + hello);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(hello)) {
            Intent intent4 = new Intent(mContext.getPackageName() + "action.finish.self");
            mContext.sendBroadcast(intent4);
        }
    }

    /**
     * Removes game_res/adverinfo.cfg under the app root directory, and only if it is a regular
     * file.
     */
    private void deleteAdverInfoFile() {
        String dataDir = GameUtilBuild.getAppRootDir(this);
        File file = new File(dataDir, "game_res/adverinfo.cfg");
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!mNav) return;
        mNewIntent = true;

        startFlow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
		Logger.d(TAG, "onDestroy: ");
		if (mDialogUpdate != null && mDialogUpdate.isShowing()) {
			mDialogUpdate.dismiss();
		}
        if (permissionDialog != null){
            permissionDialog.dismissDialog3();
        }
        getSharedPreferences("hello", Build.VERSION.SDK_INT > 10 ? 4 : 0);
        // Clears the add_game value on every destroy, and commit writes it synchronously.
        mHello.edit().putString("add_game", "").commit();
        // mReceiver is only registered through registerMainReceivers, so its flag guards the
        // unregister. The flag is reset so a repeated call does nothing.
        if (mRecieverReg) {
            try {
                unregisterReceiver(mReceiver);
            } catch (Exception e) {
                Log.e(TAG, "onDestroy exception: " + e.getMessage());
            }
            mRecieverReg = false;
        }

        try {
            if (mDownloadReceiver != null) {
                unregisterReceiver(mDownloadReceiver);
            }
            if (mSystemDialogReceiver != null) {
                unregisterReceiver(mSystemDialogReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (mApkCompleteReceiver != null) {
                unregisterReceiver(mApkCompleteReceiver);
                mApkCompleteReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        if (mTipDialog != null) {
            mTipDialog.dismiss();
            mTipDialog = null;
        }
        if (mPendingDialog != null) {
            mPendingDialog.cancel();
            mPendingDialog = null;
        }
        // Drops queued usage-note and countdown messages so they do not run against a destroyed
        // activity.
        handler.removeMessages(HM_SHOW_USAGE_NOTE);
        handler.removeMessages(HM_COUNTDOWN);
        if (finishHelloReceiver != null && sFinishReceiverRegistered) {
            try {
                unregisterReceiver(finishHelloReceiver);
            } catch (Exception e) {

            }
            sFinishReceiverRegistered = false;
        }
    }

    /**
     * Lets another component close this screen by broadcasting the package name followed by
     * action.finish.hello. A screen that is already finishing is left alone.
     */
    private BroadcastReceiver finishHelloReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(context.getPackageName() + "action.finish.hello") && !isFinishing()) {
                Log.e(TAG, "finish00018");
                finish();
            }
        }
    };

    /**
     * Looks for a running process named exactly after the package. The result becomes the
     * startMode extra, and a null or empty process list counts as not running.
     */
    private boolean isMainRunning() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.isEmpty()) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess != null && appProcess.processName.equals(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    private void startMainDefault() {
        startMainActivity(false);
    }

    /**
     * NEW_TASK is always set. CLEAR_TASK is added only for a first start before the service has
     * broadcast init.done, and the caller's from extra is passed along.
     */
    private void startMainActivity(boolean isFirst) {
        handler.removeMessages(HM_START_MAIN_DELAYED);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (isFirst && !sInitDone) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        intent.putExtra("startMode", mMainRunning);
        Intent oldIntent = getIntent();
        if (oldIntent != null) {
            String from = oldIntent.getStringExtra("from");
            Logger.d(TAG, "startMainActivity: from = " + from);
            if (!TextUtils.isEmpty(from)) {
                intent.putExtra("from", from);
            }
        }
        ComponentName cn = new ComponentName(this.getPackageName(),
                MainActivity.class.getName());
        intent.setComponent(cn);
            Logger.d(TAG, "startMainActivity: mFromCkService = " + mFromCheckService + ", "
                    + "hasNewVersion = " + mHaveNewVersion);
            // Pending SharedPreferences writes are flushed before the launch, so the new activity
            // reads the values written above.
            waitForSharedPrefs();
            // The launch is held back while an update is pending, either as a check bundle or as a
            // stored new-version flag. The update dialog path decides what happens next in those
            // cases.
            if (mFromCheckService == null && mHaveNewVersion == false) {
                startActivity(intent);
            } else {
                Logger.d(TAG, "startMainActivity: mFromCheckService has value");
            }

    }

    /**
     * Calls the hidden QueuedWork.waitToFinish through reflection, which blocks until queued
     * apply() writes reach disk. Any reflection failure is logged and the launch continues without
     * waiting.
     */
    private void waitForSharedPrefs() {
        if (!isLegacySdk()) {
            try {
                Class<?> queuedWorkClass = Class.forName("android.app.QueuedWork");
                Method waitToFinishMethod = queuedWorkClass.getMethod("waitToFinish");
                Logger.d(TAG, String.format("HelloActivity/waitForSp:" +
                        "thread(%s) queuedWorkClass(%s) waitToFinishMethod(%s)",
                        Thread.currentThread().getName(), queuedWorkClass, waitToFinishMethod));
                waitToFinishMethod.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "HelloActivity/waitForSp:" + e.toString());
            }
        }
    }

    /**
     * TargetSdk是否小于API11
     */
    public boolean isLegacySdk() {
        // HONEYCOMB is API 11, so apps targeting API 10 or lower skip the wait.
        return getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Detaches any earlier notes first, then inflates a fresh note whose text is the
     * usage-permission string formatted with the app name. A tap anywhere on the note removes it.
     */
    private void prepareUsageNote() {
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();

        if (mWindowManager != null) {
            for (View v : mUsageViews) {
                mWindowManager.removeView(v);
            }
        }
        mUsageViews.clear();
        int layout = R.layout.usage_note;
        mUsageNoteView = LayoutInflater.from(mContext).inflate(layout, null);
        mUsageNoteView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                removeUsageNoteViews();
            }
        });
        int id = R.id.iv_usage_note_app_icon;
        ((ImageView) mUsageNoteView.findViewById(id))
                .setImageDrawable(getResources().getDrawable(R.drawable.icon));
        id = R.id.tv_usage_note;
        ((TextView) mUsageNoteView.findViewById(id)).setText(
                String.format(mContext.getResources().getString(R.string.usage_pemission_note),
                        mContext.getResources().getString(R.string.app_name)));
    }

    @SuppressWarnings("deprecation")
    private void showUsageNoteWindow() {
        mUsageViews.add(mUsageNoteView);
        if (mWindowManager == null) {
            mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        WindowManager.LayoutParams param = new WindowManager.LayoutParams();
        // A system-alert window type needs overlay permission. The two flags let touches outside
        // the note reach the windows underneath.
        param.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        param.format = 1;
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int statusBarHeight = Resources.getSystem().getDimensionPixelSize(
                Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android"));
        param.x = 0;
        param.y = statusBarHeight;
        param.width = dm.widthPixels;
        param.height = dm.heightPixels - statusBarHeight;
        param.gravity = Gravity.CENTER;

        mWindowManager.addView(mUsageNoteView, param);
    }


    /**
     * Detaches every tracked note and empties the list, so calling it again, or after the activity
     * is gone, does nothing.
     */
    private void removeUsageNoteViews() {
        if (mWindowManager != null) {
            for (View v : mUsageViews) {
                mWindowManager.removeView(v);
            }
        }
        mUsageViews.clear();
    }

    /**
     * Cancels only a dialog that is currently showing on a live activity, and clears the field so
     * the dialog is not cancelled twice.
     */
    private void dismissPendingDialog() {
        if (mPendingDialog != null && mPendingDialog.isShowing() && !isFinishing()) {
            mPendingDialog.cancel();
            mPendingDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Dialog dialog = null;
        if (permissionDialog != null){
            dialog = permissionDialog.getDialog();
        }
        if (dialog != null && dialog.isShowing()) {
            PermissionPrivacyDialog.sendStatistics(mContext,
                    "\u9690\u79c1\u653f\u7b56\u7684\u5f39\u7a97\u5c55\u793a\u6b21\u6570", 84000, 7);
        }
        if (!mNav) return;
        if (mInviewed) return;
        Logger.d(TAG, "onResume: defStyle = " + sInitStyle + ", " + sNewStyle + ", mUseagePermEnable = " + sUseagePermEnable);
        sUseagePermEnable = true;
        sFirstRun = false;
        sUseageNoteViewCount = 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        Logger.d(TAG, "finish: " + mInviewed);
        super.finish();
    }

    private void bindSplashLayout() {
        mRlSplash = (RelativeLayout) findViewById(R.id.rl_splash);
    }

    
    /**
     * Chooses a style only when none is stored. For example, with 4 groups the range is 4000, and
     * nextInt giving 2731 yields index 2731 / 1000 = 2, so each row has equal odds. A readable
     * test file then overrides that choice, and the result is committed with the second style and
     * the A/B type.
     */
    private void setupAbTest() {
    	mAbtest = AbTestConfig.AB_TEST_GROUPS[3];
    	sDisplayStyle = mGlobalConfigSp.getInt("defDisplayStyle", -1);
        sStyleNotNine = mGlobalConfigSp.getInt("defDisplayStyle2", sStyleNotNine);
        boolean toSet = sDisplayStyle == -1;
        Logger.d(TAG, "checkSent setABTest: reset:" + toSet + ", length = " + mAbtest.length);
        if (toSet) {
            if (sCheckMeminfo) {
                sDisplayStyle = LOW_MEMORY_RESOURCE;
            } else if (!sEnableAbTest) {
				sDisplayStyle = 5;
            } else  {
                if (mAbtest.length != 0) {
                    Random random = new Random();
                    int range = mAbtest.length * 1000;
                    int index = random.nextInt(range) / 1000;
                    sDisplayStyle = Integer.parseInt(mAbtest[index][0]);
                    Logger.d(TAG, "setABTest: style = " + sNewStyle);
                } else {
                    sDisplayStyle = 5;
                }
                loadAbTestFromFile();
            }
            Logger.d(TAG, "setABTest: defDisplayStyle:" + sDisplayStyle);
            mGlobalConfigSp.edit().putInt("defDisplayStyle",sDisplayStyle).putInt("defDisplayStyle2", sStyleNotNine).
            		putInt("defSwitchDisplayState",sAbTestNew).putString("abTestType", AbTestConfig.getAbTestType(sDisplayStyle)).commit();
        }
        FeatureSwitch.setStyle(sStyleNotNine);
        return;
    }
    
    /**
     * Only the input is uppercased, so the table's letter codes must already be uppercase. For
     * example, "b" matches a row {"6","B"} and returns 6. Empty input or no match returns 0, which
     * callers treat as no override.
     */
    public int getAbTestValue(String cpAbtest) {
        if (TextUtils.isEmpty(cpAbtest)) {
            return 0;
        }
        for (int i = 0; i < mAbtest.length; i++) {
            Logger.d(TAG, "getABTestValueFromLetter-----" + mAbtest[i][1]);
            String abtest = cpAbtest.toUpperCase();
            if (abtest.equals(mAbtest[i][1])) {
                Logger.d(TAG, "getABTestValueFromLetter: " + mAbtest[i][0]);
                return Integer.parseInt(mAbtest[i][0]);
            }
        }
        return 0;
    }

    /**
     * Runs only when the test config is enabled. It reads .test.cfg from a hidden folder named
     * after the package on external storage and joins the lines without separators. The code is
     * applied only when it maps to a positive style, and read errors are logged and ignored.
     */
    private void loadAbTestFromFile() {
        int abTestValueFromFile = 0;
    	String pkg = mContext.getPackageName();
        if (AbTestConfig.isTestConfigEnabled(mContext)) {
            String path = Environment.getExternalStorageDirectory().toString() + "/." + pkg + "/";
            String fileName = ".test.cfg";
            File file = new File(path + fileName);
            if (file.exists()) {
                String result = "";
                try {
                    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                    String readline;
                    while ((readline = br.readLine()) != null) {
                        result += readline;
                    }
                    br.close();
                    if (!TextUtils.isEmpty(result)) {
                        abTestValueFromFile = getAbTestValue(result.trim());
                        Logger.d(TAG, "getAbTestValueFromFile: abTestFromFile = " + abTestValueFromFile
                                + ", result = " + result);
                        if (abTestValueFromFile > 0) {
                            Logger.d(TAG, "getAbTestValueFromFile: before = " + sDisplayStyle);
                            sDisplayStyle = abTestValueFromFile;
                            Logger.d(TAG, "getAbTestValueFromFile: after = " + sDisplayStyle);
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "setABTest: e1 = " + e.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "setABTest: e2 = " + e.getMessage());
                }
            }
        }
    }

    /**
     * A second call while the dialog is showing does nothing. The dialog cannot be cancelled, so
     * the positive button, which dismisses it and finishes, is the way out.
     */
    private void showErrorDialog(String title, String dialogIKnow) {
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            return;
        }
        mErrorDialog = DialogUtil.createDialog(mContext, title, true, "",
                dialogIKnow, new DialogUtil.DialogCallback() {

                    @Override
                    public void onPositive(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            Log.e(TAG, "finish00030");
                            finish();
                        }
                    }

                    @Override
                    public void onNegative(Dialog dialog) {

                    }
                });
        if (mErrorDialog != null) {
            mErrorDialog.setCancelable(false);
        }
        if(mErrorDialog!=null&&!mErrorDialog.isShowing()){
            mErrorDialog.show();
        }
    }

    /**
     * Free space is available blocks times block size. For example, 10,000 blocks of 4096 bytes
     * give 40,960,000 bytes, below the 52,428,800-byte threshold, so the result is true. Any
     * exception yields false.
     */
    private boolean isLowMemory() {
        boolean isLowMemory = false;
        try {
            StatFs sf = new StatFs("/data");
            sf.restat("/data");
            long total;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                total = sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
            } else {
                total = (long) sf.getAvailableBlocks() * sf.getBlockSize();
            }
            Logger.d(TAG, "Memory:" + total / 1024 / 1024 + "M");
            if (total < 50 * 1024 * 1024) {
                return true;
            }
        } catch (Exception e) {
            Logger.d(TAG, "checkMemory" + e.getMessage());
        }
        return isLowMemory;
    }

    /**
     * The fragments are joined in order into one relative path. That path is appended to external
     * storage when media is mounted, and to the app's data directory otherwise.
     */
    public String getFlagPath() {
        String[] path = {"/.dyga", "meres.ap", "ps/game_", "res/3", "rd/con", "fig/"};

        String filePath = "";
        for (String p : path) {
            filePath += p;
        }
        String downloadPath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            downloadPath = Environment.getExternalStorageDirectory().toString() + filePath;
        }
        if (TextUtils.isEmpty(downloadPath)) {
            downloadPath = getApplicationInfo().dataDir + filePath;
        }

        return downloadPath;
    }

    /**
     * Files are deleted and directories are walked. Only the files inside a directory are deleted;
     * the directory entries themselves stay in place. A directory that cannot be listed is
     * skipped.
     */
    public void deleteRecursive(File file) {
        if (file.isFile()) {
            file.delete();
        } else {
            File[] files = file.listFiles();
            if (files == null) return;
            // For each child in the directory...
            for (File child : files) {
                deleteRecursive(child);
            }
        }
    }

    /**
     * The flag makes repeated calls register mReceiver only once, and onDestroy clears the flag
     * when it unregisters.
     */
    private void registerMainReceivers() {
        if (mRecieverReg) {
            return;
        }
        mRecieverReg = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(getPackageName() + ".action.init.done");
        filter.addAction(getPackageName() + ".action.addList.done");
        filter.addAction(getPackageName() + ".b64.action.addList.done");
        filter.addAction(getPackageName() + ".action.upgrade.done");
        filter.addAction(getPackageName() + ".action.mainactivity.finish");
        registerReceiver(mReceiver, filter);

        IntentFilter addFilter = new IntentFilter();
        addFilter.addAction(getPackageName() + "add_game");
    }

    // 检查服务带来的新版本信息还没弹过框时补弹；force 时不看 hasNewVersion 标记
    private void showUpdateDialog2(boolean force) {
        if (mFromCheckService != null && mDialogUpdate == null && (force || mHaveNewVersion)) {
            showUpdateDialog(mFromCheckService);
        }
    }

    /**
     * A showDialog value of "3" yields type 1; every other value, including null and "2", yields
     * type 0. A cancel on a type 0 dialog dismisses it and closes a guided screen. Accepting
     * starts an ApkDownloader whose progress arrives through mDownloadReceiver, and the screen
     * closes 200 ms after the download completes.
     */
    private void showUpdateDialog(Bundle bundle) {
        String url = (String) bundle.get("url");
        float size = bundle.getFloat("size", 0.0F);
        String showDialog = (String) bundle.get("showDialog");
        int showDialogUpdate;
        if (TextUtils.equals(showDialog, "2") || !TextUtils.equals(showDialog, "3")) {
            showDialogUpdate = 0;
        } else {
            showDialogUpdate = 1;
        }
        Logger.d(TAG, "showDialogUpdate = " + showDialogUpdate + ", mGuided = " + mInviewed);
        final int dialogType = showDialogUpdate;
        mDialogUpdate = UpdateDialogUtil.createUpdateDialog(mContext, bundle, new DialogUtil.DialogCallback() {
            @Override
            public void onNegative(Dialog dialog) {
                // Declining clears both update markers, so later calls of startMainActivity and
                // showUpdateDialog2 behave as if no update were pending.
                mFromCheckService = null;
                mHaveNewVersion = false;
                if (dialogType != 1 && dialogType == 0 && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    if (mInviewed) {
                        Log.e(TAG, "finish00031");
                        finish();
                    }
                }
                mUpdating = false;
            }

            @Override
            public void onPositive(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                downloader = new ApkDownloader();
                downloader.setSize("" + size);
                downloader.setListener(new ApkDownloader.DownloadListener() {
                    @Override
                    public void onComplete() {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 200);
                    }
                });
                downloader.download(mContext, url);
            }
        });

        // A dialog that is already showing after creation is dismissed, then shown again below as
        // non-cancelable, but only if the activity is not finishing.
        if (mDialogUpdate != null && mDialogUpdate.isShowing()) {
            mDialogUpdate.dismiss();
        }
        if (mDialogUpdate != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            // mUpdating keeps the mainactivity.finish broadcast from closing the screen while the
            // update dialog is up.
            mUpdating = true;
            mDialogUpdate.setCancelable(false);
            mDialogUpdate.show();
            Logger.d(TAG, "showDialogUpdate to show ");
        }
    }

    /**
     * The 32-bit and 64-bit add-list broadcasts each clear their own flag. The main screen starts
     * only when the other flag is also clear, and duplicates are collapsed by removing the queued
     * messages before sending new ones.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "onReceive: " + (intent != null ? " intent = " + intent.getAction() : ""));
            if (intent
                    .getAction()
                    .equals(context.getPackageName() + ".action.addList.done")) {
                mIsAdding_32 = false;
                Logger.d(TAG, "mReceiver ACTION_ADD_LIST_DONE 32位"
                        + " isAdding_32=" + mIsAdding_32 + " isAdding_64=" + mIsAdding_64);
                if (!mIsAdding_64) {
                    handler.removeMessages(HM_DISMISS_PENDING);
                    Message msg1 = handler.obtainMessage(HM_DISMISS_PENDING);
                    handler.sendMessage(msg1);
                    handler.removeMessages(HM_START_MAIN);
                    Message msg2 = handler.obtainMessage(HM_START_MAIN);
                    handler.sendMessage(msg2);

                }

            } else if (intent
                    .getAction()
                    .equals(context.getPackageName()
                            + ".b64.action.addList.done")) {
                mIsAdding_64 = false;
                Logger.d(TAG, "mReceiver ACTION_ADD_LIST_DONE 64位" + " isAdding_32=" + mIsAdding_32 + " isAdding_64=" + mIsAdding_64);
                if (!mIsAdding_32) {
                    handler.removeMessages(HM_DISMISS_PENDING);
                    Message msg1 = handler.obtainMessage(HM_DISMISS_PENDING);
                    handler.sendMessage(msg1);
                    handler.removeMessages(HM_START_MAIN);
                    Message msg2 = handler.obtainMessage(HM_START_MAIN);
                    handler.sendMessage(msg2);
                }
            } else if (intent
                    .getAction()
                    .equals(context.getPackageName() + ".action.init.done")) {
                // Once init is done, later main launches no longer add CLEAR_TASK.
                sInitDone = true;
            } else if (intent.getAction().equals(context.getPackageName() + ".action.upgrade.done")) {
                if (mInviewed) {
                    Log.e(TAG, "finish0002");
                    finish();
                }
            } else if (intent.getAction().equals(context.getPackageName() + ".action.mainactivity.finish")) {
                Logger.d(TAG, "onReceive: .action.mainactivity.finish = " + mInviewed + ", " + mUpdating);
                // The main screen can close this one only when the user is guided and no update
                // dialog is in progress.
                if (mInviewed && !mUpdating) {
                    Log.e(TAG, "finish0003");
                    finish();
                }
            }
        }
    };

    private ApkDownloader downloader;
    private ApkDownloadCompleteReceiver mApkCompleteReceiver;

    /**
     * Only filenames ending in .apk are handled. The path is built inside the downloader's
     * directory and kept only if isInsideDir confirms it stays there. At 100 percent, a failed
     * install finishes at once and a started one finishes after 500 ms; an unresolved path
     * finishes immediately.
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                intent.getAction();
                String fileName = intent.getStringExtra("filename");
                intent.getStringExtra("pkg");
                intent.getStringExtra("urlpath");
                int progress = intent.getIntExtra("progress", 0);
                if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".apk")) {
                    String apkPath = null;
                    if (downloader != null && !TextUtils.isEmpty(fileName)) {
                        String downloadDir = String.valueOf(ApkDownloader.getDownloadDir(mContext));
                        String candidate = downloadDir + File.separator + fileName;
                        if (isInsideDir(downloadDir, candidate)) {
                            apkPath = candidate;
                        }
                    }
                    if (!TextUtils.isEmpty(apkPath)) {
                        new File(apkPath);
                        if (downloader != null) {
                            downloader.updateProgress(context, progress);
                            if (progress == 100) {
                                Logger.d(TAG, "onReceive: progress 100");
                                if (!downloader.install(context, apkPath)) {
                                    finish();
                                } else {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 500);
                                }
                            }
                        }
                    } else {
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test, and the trailing
     * separator stops sibling folders from matching. For example, with base /a/dl, /a/dl/x.apk
     * gives true, /a/dl/../y.apk gives false, and /a/dl2/x.apk gives false. An IOException also
     * gives false.
     */
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Both the progress and the finished actions go to the same receiver, which reads the progress
     * extra to tell them apart.
     */
    private void registerDownloadReceiver() {
        try {
            IntentFilter inst = new IntentFilter();
            inst.addAction(mContext.getPackageName() + ".download.progress");
            inst.addAction(mContext.getPackageName() + ".download.finished");
            mContext.registerReceiver(mDownloadReceiver, inst);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private PermissionPrivacyDialog permissionDialog;

    /**
     * 显示用户协议和隐私政策
     */
    private void showAgreementDialog(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setStatusBarTransparent(true);
        setContentView(R.layout.activity_hello);
        bindSplashLayout();
        mRlSplash.setVisibility(View.VISIBLE);
        permissionDialog = new PermissionPrivacyDialog();
        permissionDialog.showPermissionDialog(mContext, new PermissionPrivacyDialog.AgreementCallback() {
            @Override
            public void onDisagree() {
                boolean hasOverLayPermission = PermissionChecker.hasOverlayPermission();
                if (PermissionChecker.needsQuitConfirm() ||
                        PermissionChecker.needsRefuseConfirm() ||
                        AbTestConfig.isRefuseConfirmEnabled() ||
                        hasOverLayPermission) {
                    permissionDialog.showQuitDialog(mContext, new PermissionPrivacyDialog.AgreementCallback() {
                        @Override
                        public void onDisagree() {
                            finish();
                        }

                        @Override
                        public void onAgree() {
                            checkSdkAndInit();
                        }
                    });
                } else {
                    finish();
                }
            }

            @Override
            public void onAgree() {
                PermissionPrivacyDialog.sendStatistics(mContext,
                        "\u540c\u610f\u5e76\u7ee7\u7eed\u6309\u94ae\u7684\u70b9\u51fb\u6b21\u6570", 84000, 1);
                runInitFlow();
            }
        }, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });

    }

    /**
     * 屏幕上出现系统通知布局时回调
     * 1.HOME出去，2.后台进入
     */
    class CloseDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null){
                return;
            }
            String action = intent.getAction();
            if (TextUtils.equals(action,Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                String reason = intent.getStringExtra(reasonExtraKey);
                if (TextUtils.equals(reason,homeKeyReason) ||
                        TextUtils.equals(reason,recentAppsReason)){
                    Dialog permissionDialog1 = null;
                    if (permissionDialog != null){
                        permissionDialog1 = permissionDialog.getDialog();
                    }
                    if (permissionDialog1 != null && permissionDialog1.isShowing()){
                        PermissionPrivacyDialog.sendStatistics(mContext,
                                "\u9690\u79c1\u653f\u7b56\u5f39\u7a97\u65f6,\u7528\u6237Home\u51fa\u53bb\u7684\u6b21\u6570",
                                84000, 8);
                    }
                }
            }
        }
    }

    /**
     * Instance fields are initialised when the object is constructed, before onCreate registers
     * the receiver that reads them.
     */
    private String reasonExtraKey = "reason";
    private String homeKeyReason = "homekey";
    private String recentAppsReason = "recentapps";
}
