/*
 * Starts a cloned app from a launcher shortcut whose intent extras "gameid", "gamelib" and "user"
 * name the target. onCreate may instead show a shortcut-update dialog or hand off to
 * SplashActivity. Otherwise loadAppInfo resolves an AppInfo on background threads, and
 * setupShortcut runs housekeeping, login sync and the pay gates. Each resume then walks
 * checkAppUpdate, proceedOnResume, resumeRunnable, checkBeforeLaunch, checkNoticeThenLaunch,
 * launchAfterChecks, scheduleLaunch, startMultiApp and startApp, with delayed steps carried by a
 * main-looper Handler. The static fields (gameId, gameLib, userId, ralArm64, launchingApp,
 * launchState) are shared by every instance and thread, and while launchingApp is true finish()
 * does nothing.
 */
package com.mibelor.maid;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.mibelor.maid.stat.check.StatChecker;
import com.mibelor.maid.main.AppDataCache;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.AppShortcutGridAdapter;
import com.mibelor.maid.main.AppStateUtil;
import com.mibelor.maid.main.Arm64Helper;
import com.mibelor.maid.main.CryptoUtil;
import com.mibelor.maid.main.DialogUtil;
import com.mibelor.maid.main.EventParamsBuilder;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.GameLibChecker;
import com.mibelor.maid.main.GearView;
import com.mibelor.maid.main.HttpClient;
import com.mibelor.maid.main.InnerHandleUtil;
import com.mibelor.maid.main.LaunchDelay;
import com.mibelor.maid.main.LaunchFrom;
import com.mibelor.maid.main.LockAppManager;
import com.mibelor.maid.main.LoginActivity;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.MainFragment;
import com.mibelor.maid.main.NoticeChecker;
import com.mibelor.maid.main.PackageQuery;
import com.mibelor.maid.main.PermissionChecker;
import com.mibelor.maid.main.PermissionPrivacyDialog;
import com.mibelor.maid.main.PermissionUtil;
import com.mibelor.maid.main.RecentAppRecorder;
import com.mibelor.maid.main.RequestParamsBuilder;
import com.mibelor.maid.main.SafeChecker;
import com.mibelor.maid.main.SpManager;
import com.mibelor.maid.main.SpUtils;
import com.mibelor.maid.main.SplashActivity;
import com.mibelor.maid.main.ThreadUtil;
import com.mibelor.maid.main.TipDialogHelper;
import com.mibelor.maid.main.ToastUtil;
import com.mibelor.maid.main.UpdateChecker;
import com.mibelor.maid.main.UpdateInfo;
import com.mibelor.maid.main.VersionQuery;
import com.mibelor.maid.main.VipDialogHelper;
import com.mibelor.maid.main.VmFlagManager;
import com.mibelor.maid.main.VmModeUtil;
import com.mibelor.maid.pay.LaunchWindowAnimation;
import com.mibelor.maid.pay.NotchUtils;
import com.mibelor.maid.pay.SplashAdManager;
import com.mibelor.maid.main.pay.VipActivity;
import com.galtenor.kxqp.IntentLauncher;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.action.ActionHelper;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.helper.InitHelper;
import com.galtenor.kxqp.helper.PayStateChecker;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.check.PayGuard;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.vipdialog.VipRightsDialogUtil;
import com.galtenor.kxqp.util.CommonData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 桌面快捷方式的启动页：解析快捷方式参数，完成检查后启动双开应用。
 */
public class ShortCutActivity extends Activity {
    /**
     * Set to this activity in onCreate and returned by getAppContext; resumeRunnable casts it back
     * to Activity to test isFinishing, so it must keep holding an Activity.
     */
    private static Context sContext;
    private GearView shortcutHelper;
    /**
     * Set true when the user cancels a forced update in checkAppUpdate; if that update is still
     * required on a later resume, the screen finishes instead of offering it again.
     */
    private boolean targetUpdateRefused;
    FrameLayout contentFrame;
    AppShortcutGridAdapter appLauncher;
    /**
     * Read from the intent extras in onCreate and onNewIntent; the MSG_REAL_START_APP fallback,
     * addPathIcon and resumeRunnable read these statics rather than the current intent.
     */
    private static String gameId, gameLib;
    private static int userId;
    /**
     * ralArm64 is computed by Arm64Helper.checkArm64 in loadAppInfo and onNewIntent and recomputed
     * in startApp; launchingApp is the flag that makes finish(), onPause and onStop do nothing.
     */
    private static boolean ralArm64, launchingApp;
    /**
     * True only when the 64-bit lookup returned null and existsInAppList found the lib; only then
     * is the 32-bit AppInfo loaded as a fallback.
     */
    private boolean toInstall64;
    private AppInfo appInfo;
    /**
     * Pref value from InitFactory.getPref("", 3); it is passed to SplashAdManager.shouldShowSplash
     * to decide the splash hand-off.
     */
    private String prefValue;
    /** 标识广告页是否已显示 true：已显示*/
    private boolean timeIsOk;
    /**
     * Reset to true by setupShortcut and onNewIntent so that the next resumeRunnable launches; it
     * becomes false only after the launch branch runs, and a later resume for the same gameid
     * finishes instead.
     */
    private boolean firstResume = true;
    public final boolean isCompleted = false;
    private Dialog dialog;
    /**
     * True while the VM-mode shortcut-update dialog is up; onResume returns early so no launch
     * starts until the user confirms.
     */
    private boolean updateDialogShown = false;
    /**
     * The single pending dismiss of the launch animation; launchAnimationForApp removes the old
     * one before posting a new one, so there is never more than one.
     */
    private Runnable hideRunnable;
    /**
     * onStop finishes when this is true; when false, one stop is let through without finishing and
     * the flag returns to true.
     */
    boolean finishOnStop = true;
    AnimationDrawable loadingAnimation;
    /**
     * Set in startMultiApp before MSG_LOAD_PLT is queued and cleared on the IO thread after the
     * load attempt; while true, further startMultiApp calls queue nothing.
     */
    private boolean loading = false;
    /**
     * Counts completed StatChecker checks in the MSG_STATISTICS_CODE_START loop; the loop stops
     * once it reaches 5.
     */
    private int checkCounts;
    /**
     * Set on the first resumeRunnable run and never reset; it measures the 1000 ms window in which
     * a repeat resume delays its finish instead of finishing at once.
     */
    private long startTime = 0;
    /**
     * Guards addPathIcon so only one cache task runs at a time; the task clears it before it
     * triggers MSG_REAL_START_APP.
     */
    private boolean iconTaskRunning = false;
    private MainFragment protectHelper;
    /**
     * checkExtAppEnabled sets it to 0 or 1, and launchAnimationForApp moves 1 to 2. resumeRunnable
     * keeps the loading view while it is 2 and uses 3000 ms instead of 100 ms for a delayed
     * finish.
     */
    private static int launchState = 0;//0未装/安装版本错误。1已装 2启动中
    /**
     * Created only when ralArm64 is true, in setupShortcut; MSG_START_GAME_LIB_CHECK starts it,
     * and it is passed to Arm64Helper.checkArm64Running.
     */
    private GameLibChecker gameLibChecker;
    /**
     * The "USERINFO" preferences, assigned in the setupShortcut task; resumeRunnable and
     * startServer read the login and OFFLINE_NOTICE flags from it.
     */
    private SharedPreferences userPrefs;

    public static boolean isLaunchingApp() {
        return launchingApp;
    }

    /**
     * Static, so it is shared across instances; the launch path sets it false just before
     * scheduleLaunch, and finish() resets it after a real finish.
     */
    public static void setLaunchingApp(boolean launchingApp) {
        ShortCutActivity.launchingApp = launchingApp;
    }

    /**
     * Shows the launch animation without the repair overlay.
     */
    private void launchWithAnimation(AppInfo appInfo) {
        launchAnimationForApp(appInfo, false, null);
    }

    /**
     * Picks between two animations. If the float-permission check applies and no splash was shown,
     * it opens the permission-style dialog, unless LockAppManager reports the app locked, and then
     * nothing is shown. Otherwise it opens the full launch dialog, moves launchState from 1 to 2,
     * and schedules its dismissal. In both branches needFloat adds the repair view.
     */
    private void launchAnimationForApp(AppInfo appInfo, boolean needFloat, String repairString) {
        Log.d(TAG, "launchAnimationForApp timeIsOk = " + timeIsOk + ", " + needFloat);

        boolean needCheckPermission = LaunchWindowAnimation.getInstance().checkFloatPermission(sContext);
        // Apps whose getSafe() is true always take the second branch, whatever the permission
        // check returned.
        if (appInfo.getSafe()) {
            needCheckPermission = false;
        }
        if (needCheckPermission && !timeIsOk) {
            if (!LockAppManager.getInstance().isLocked(sContext, appInfo)) {
                LaunchWindowAnimation.getInstance()
                        .setLaunchStatus(true)
                        .setAppInfo(appInfo)
                        .startAppAnimationDialog(sContext, false);
                //region 修复操作
                if (needFloat) {
                    LaunchWindowAnimation.getInstance().showRepairHandleView(sContext, appInfo.getUid(), appInfo.getAppPackageName(), repairString);
                }
                //endregion
            }
        } else {
            // Only 1 becomes 2; a state of 0 stays 0, so resumeRunnable still clears the loading
            // view for apps without the enabled ext app.
            if (launchState == 1) {
                launchState = 2;
            }
            LaunchWindowAnimation.getInstance()
                    .setAppInfo(appInfo).setLaunchStatus(true).setFloatWindow(false).setSimpleIcon(false)
                    .startAppAnimationDialog(sContext, false);
            // Cancels the previous dismiss first, so a second call does not let an older timer
            // close the new dialog early.
            handler.removeCallbacks(hideRunnable);
            hideRunnable = new Runnable() {
                @Override
                public void run() {
                    LaunchWindowAnimation.getInstance().setLaunchStatus(false).dismissDialog();
                }
            };
            // Apps for which LaunchDelay.isSpecialApp is true keep the animation for 300000 ms (5
            // minutes); all others for 100000 ms (100 seconds).
            handler.postDelayed(hideRunnable,
                    LaunchDelay.isSpecialApp(appInfo.getAppPackageName()) ?
                            TimeUnit.MINUTES.toMillis(5L) :
                            TimeUnit.SECONDS.toMillis(100L));
            //region 修复操作
            if (needFloat) {
                LaunchWindowAnimation.getInstance().showRepairHandleView(sContext, appInfo.getUid(), appInfo.getAppPackageName(), repairString);
            }
            //endregion
        }
    }

    private static final String TAG = "ShortCutActivity";
    /**
     * Message codes for the handler below. MSG_LOAD_PLT leads to MSG_ADD_PATH_ICON or
     * MSG_REAL_START_APP, and MSG_ADD_PATH_ICON reaches MSG_REAL_START_APP through addPathIcon;
     * the other codes are timeouts, retries and the delayed finish.
     */
    private static final int MSG_ADD_PATH_ICON = 1;
    private static final int MSG_REAL_START_APP = 2;
    private static final int MSG_HANDLE_LAUNCH_WITH_ANIMATION = 3;
    private static final int MSG_HIDE_ANIMATION = 4;
    private static final int MSG_FINISH = 5;
    private static final int MSG_LOAD_PLT = 6;
    private static final int MSG_STATISTICS_CODE_START = 7;
    private static final int MSG_START_GAME_LIB_CHECK = 8;
    /**
     * Bound to the main looper, so background tasks use it to move UI work and delayed steps onto
     * the main thread; onDestroy removes every pending message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage  msg = " + msg.what);
            switch (msg.what) {
                case MSG_ADD_PATH_ICON:
                    // A String obj here is the path that MSG_LOAD_PLT forwarded; a null obj is
                    // ignored.
                    String pkg = (String) msg.obj;
                    if (pkg != null) {
                        addPathIcon(pkg);
                    }
                    break;
                // Initializes the platform on an IO thread if ApkUtils reports it unloaded, then
                // routes by obj. A String (the path, when needFloat was set) goes to
                // MSG_ADD_PATH_ICON; anything else, normally the AppInfo, goes to
                // MSG_REAL_START_APP after 10 ms.
                case MSG_LOAD_PLT: {
                    final Object obj = msg.obj;
                    ThreadUtil.runIo(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                boolean pltLoaded = ApkUtils.isPltLoaded();
                                Logger.info(TAG, "MSG_LOAD_PLT = " + pltLoaded);
                                if (!pltLoaded) {
                                    AppDataCache cache = AppDataCache.getInstance();
                                    cache.init(((Application) getApplicationContext()), ((Application) getApplicationContext()));
                                    cache.init(((Application) getApplicationContext()));
                                    ApkUtils.setPltLoaded(true);
                                }
                                if (obj != null && obj instanceof String) {
                                    handler.removeMessages(MSG_ADD_PATH_ICON);
                                    Message addPathIconMsg = handler.obtainMessage(MSG_ADD_PATH_ICON);
                                    addPathIconMsg.obj = obj;
                                    handler.sendMessage(addPathIconMsg);
                                } else {
                                    handler.removeMessages(MSG_REAL_START_APP);
                                    Message realStartMsg = handler.obtainMessage(MSG_REAL_START_APP);
                                    realStartMsg.obj = obj;
                                    handler.sendMessageDelayed(realStartMsg, 10);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Cleared after the try/catch, so a failed init still lets the next
                            // startMultiApp queue another load.
                            loading = false;
                        }
                    });
                    break;
                }
                case MSG_REAL_START_APP: {
                    // Uses the AppInfo carried from MSG_LOAD_PLT. addPathIcon sends this message
                    // with no obj, so the info is then reloaded from the static gameId, gameLib,
                    // userId and ralArm64; a null result starts nothing.
                    AppInfo info = (msg.obj instanceof AppInfo) ? (AppInfo) msg.obj
                            : VersionManager.getInstance().loadAppInfo(gameId, gameLib, userId, ralArm64);
                    if (info != null) {
                        startApp(info);
                    }
                    break;
                }
                // The launch-animation timeout posted by scheduleLaunch. clearLoading also removes
                // any other pending copy of this message.
                case MSG_HIDE_ANIMATION: {
                    clearLoading();
                    LaunchWindowAnimation.getInstance().setLaunchStatus(false).dismissDialog();
                }
                break;
                case MSG_FINISH:
                    finish();
                    break;
                // Retry loop for the statistic check. A null checker retries after 1 s without
                // counting. A false result counts and retries after 1 s, and a true result reports
                // and stops. After 5 counted checks it stops: four failures then a pass report on
                // the fifth check, five failures report nothing.
                case MSG_STATISTICS_CODE_START:
                    Context context = sContext;
                    if (checkCounts >= 5) {
                        handler.removeMessages(MSG_STATISTICS_CODE_START);//处理超过检查次数时需要清除消息
                        return;
                    }
                    StatChecker checker = StatChecker.create(context, "");
                    if (checker == null) {
                        handler.removeMessages(MSG_STATISTICS_CODE_START);
                        handler.sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 1000);
                        return;
                    }
                    boolean result = checker.check();
                    checkCounts += 1;
                    Logger.info(TAG, "MSG_STATISTICS_CODE_START result = " + result + ", mCheckCounts = " + checkCounts);
                    if (result) {
                        reportStatistic();
                        handler.removeMessages(MSG_STATISTICS_CODE_START);
                    } else {
                        handler.removeMessages(MSG_STATISTICS_CODE_START);
                        handler.sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 1000);
                    }
                    break;
                case MSG_START_GAME_LIB_CHECK:
                    // Starts the checker only once; a ready checker is left alone.
                    if (!gameLibChecker.isReady()) {
                        gameLibChecker.start();
                    }
                    break;
                // Carries {info, needFloat, path} from scheduleLaunch; the third element is the
                // path and goes on as startMultiApp's path argument. A missing or empty array
                // returns at once.
                case MSG_HANDLE_LAUNCH_WITH_ANIMATION:
                    final Object[] param;
                    // Looked up here so that clearLoading can empty this frame later.
                    contentFrame = (FrameLayout) findViewById(R.id.fram_layout);
                    if (msg.obj != null && msg.obj instanceof Object[]) {
                        param = (Object[]) msg.obj;
                    } else {
                        param = null;
                    }
                    if (param == null || param.length == 0) {
                        return;
                    }
                    AppInfo appInfo = (AppInfo) param[0];
                    boolean needFloat = (boolean) param[1];
                    String repairString = (String) param[2];
                    if (appInfo != null) {
                        launchWithAnimation(appInfo);
                        startMultiApp(appInfo, needFloat, repairString);
                    }
                    break;
                default:
                    break;

            }
        }
    };
    /**
     * Sends a type-127 event on an async thread; it is called when a StatChecker check passes.
     */
    private void reportStatistic() {
        ThreadUtil.runAsync(new Runnable() {
            @Override
            public void run() {
                EventTracker.getInstance()
                        .newEvent()
                        .setType(127)
                        .setDuration(1)
                        .buildEvent()
                        .send(sContext);
            }
        });
    }

    /**
     * Runs on a cached thread via proceedOnResume. It first applies gates in order: the offline
     * notice shows a dialog, a required payment or an app that is not ready for a user without VIP
     * returns, and otherwise the loading view is cleared unless launchState is 2. It then either
     * finishes a repeat resume or posts checkBeforeLaunch, or the removed toast when appInfo is
     * null, to the main thread.
     */
    Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, " mOnResumeRunnable run: ");
            if (appInfo != null) {
                RecentAppRecorder.record(sContext.getApplicationContext(), appInfo, true);
            }
            // Fires for a non-zero uid when USER_STATUS is set and OFFLINE_NOTICE is true;
            // startServer sets OFFLINE_NOTICE on server flag 2.
            if (appInfo != null && appInfo.getUid() != 0 &&
                    SpManager.getInstance().readBoolean(userPrefs, CommonData.USER_STATUS) &&
                    userPrefs.getBoolean("OFFLINE_NOTICE", false)) {
                Log.d(TAG, "弹窗提示下线");
                Log.d(TAG, "clearLocalUserInfo4: ");
                // Local user info is cleared before the dialog, so the user is logged out
                // whichever button is pressed; cancel finishes, and login opens LoginActivity with
                // a toast and then finishes.
                RequestParamsBuilder.getInstance()
                        .clearLocalUserInfo(userPrefs, sContext);
                final String msg = sContext.getString(R.string.force_off_line);
                final String leftMsg = sContext.getString(R.string.dialog_cancel);
                final String rightMsg = sContext.getString(R.string.user_login);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Dialog dialog = DialogUtil.createDialog(sContext, msg, false,
                                leftMsg, rightMsg, new DialogUtil.DialogClickListener() {
                                    @Override
                                    public void onClickLeft(Dialog dialog) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        //当点击取消时关闭当前页面
                                        Log.d(TAG, "finish 02");
                                        finish();
                                    }

                                    @Override
                                    public void onClickRight(Dialog dialog) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        //重新登录
                                        Intent intent = new Intent(sContext, LoginActivity.class);
                                        startActivity(intent);
                                        String retry_when_login_over = sContext.getString(R.string.login_over);
                                        if (!TextUtils.isEmpty(retry_when_login_over)) {
                                            ToastUtil.show(sContext, retry_when_login_over);
                                        } else {
                                            ToastUtil.show(sContext, "登录完成后请再次点击快捷图标启动双开应用");
                                        }
                                        Log.d(TAG, "finish 03");
                                        finish();
                                    }
                                });
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Skips showing while the activity is finishing, so a finishing window
                        // gets no dialog.
                        if (dialog != null && !((Activity) sContext).isFinishing()) {
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    }
                });
                Log.d(TAG, "show Offline return");
                return;
            } else if (appInfo != null && PayGuard.needPay(sContext, appInfo.getBelongFfhPkg())) {
                return;
            } else if (appInfo != null && appInfo.getUid() != 0 && !AppStateUtil.isAppReady(sContext, appInfo.getAppPackageName(), appInfo.getUid())
                    && !VipManager.hasAnyVip(sContext)) {
                return;
            } else if (loadingAnimation != null && launchState != 2) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        clearLoading();
                    }
                });
            }

            // Set only on the first run, so the 1000 ms window below counts from the first resume.
            if (startTime == 0) startTime = System.currentTimeMillis();

            Log.d(TAG, "onResume 1 mGameLib = " + gameLib);
            String fromGameid = getIntent().getStringExtra("gameid");
            // A repeat resume for the same gameid closes the screen. Example: 400 ms after
            // startTime with launchState 2, MSG_FINISH is sent after 3000 ms; after 1500 ms it
            // finishes immediately.
            if (!firstResume && fromGameid != null && fromGameid.equals(gameId)) {
                Log.d(TAG, "onResume finish ");
                if (Math.abs(System.currentTimeMillis() - startTime) > 1000) {
                    Log.d(TAG, "finish 04");
                    finish();
                } else {
                    handler.removeMessages(MSG_FINISH);
                    Log.d(TAG, "finish 14");
                    handler.sendEmptyMessageDelayed(MSG_FINISH, launchState != 2 ? 100 : 3000);
                }
                return;
            } else { //启动App最终分支
                // The final launch branch. Values are copied into finals because onNewIntent can
                // replace the statics before the posted runnable runs on the main thread.
                ApkUtils.getInstance().attachActivity(ShortCutActivity.this);
                VersionManager versionManager = VersionManager.getInstance();
                versionManager.init(sContext);
                final VersionManager finalVersionManager = versionManager;
                final String finalGameLib = gameLib;
                final int finalUserId = userId;
                final AppInfo finalAppInfo = appInfo;
                Log.d(TAG, "run: appInfo = " + appInfo);
                if (finalAppInfo != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            checkBeforeLaunch(finalVersionManager, finalGameLib, finalUserId, finalAppInfo);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showRemovedToast();
                        }
                    });
                }
            }
            // Reached only through the launch branch; the early returns above leave firstResume
            // unchanged.
            firstResume = false;
            Log.d(TAG, "onResume 2");
        }
    };

    public static Context getAppContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later static use of sContext refers to this instance until another
        // ShortCutActivity is created.
        sContext = this;
        final int loadingLayout = R.layout.activty_start_app;
        // Sets the layout only when the resource id is positive.
        if (loadingLayout>0) {
            setContentView(loadingLayout);
        }
        // In VM mode, when the shortcut needs updating, only the dialog is shown and onCreate
        // returns before reading the extras. updateDialogShown then blocks onResume until the
        // positive button dismisses the dialog, clears the flag and resets the launcher icon.
        if (VmModeUtil.isVmMode() && ApkUtils.needShortcutUpdate(sContext)) {
            //提示用户在加载完成后重新选择图标进行启动
            Dialog dialog = new DialogUtil.Builder()
                    .setMessage(getString(R.string.shortcut_update))
                    .setCancelable(true)
                    .setPositiveText(getString(R.string.i_got_it))
                    .setListener(new DialogUtil.DialogClickListener() {
                        @Override
                        public void onClickLeft(Dialog dialog) {
                        }

                        @Override
                        public void onClickRight(Dialog dialog) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                                updateDialogShown = false;
                                //重新设置快捷方式
                                boolean setupResult = ApkUtils.setLauncherIcon(sContext);
                                Log.d(TAG, "onClickRight: setLauncherIcon = " + setupResult);
                            }
                        }
                    }).build(sContext);
            if (dialog != null && !dialog.isShowing()) {
                updateDialogShown = true;
                // Called after build, so it replaces the builder's cancelable true; back cannot
                // dismiss the dialog without the positive button.
                dialog.setCancelable(false);
                dialog.show();
            }
            return;
        }
        String from = getIntent().getStringExtra("from");

        gameId = getIntent().getStringExtra("gameid");
        gameLib = getIntent().getStringExtra("gamelib");
        userId = getIntent().getIntExtra("user", 0);

        Log.d(TAG, String.format("ShortCutActivity/onCreate:thread(%s) mGameId(%s) mGameLib(%s) mUser(%s) from(%s)",
                Thread.currentThread().getName(), gameId, gameLib, userId, from));

        // Hands off to SplashActivity, forwarding the three extras, only when the intent did not
        // come from it, the device is below 4 GB and shouldShowSplash agrees; the "from" check
        // keeps the two activities from looping.
        if (!TextUtils.equals(from, "SplashActivity")){
            prefValue = InitFactory.getPref("", 3);
            if (PhoneInfo.isMemoryLessThan4G(this)){
                timeIsOk = SplashAdManager.shouldShowSplash(3, prefValue, sContext, true,false);
                if (timeIsOk){
                    Intent intent = new Intent(this,SplashActivity.class);
                    intent.putExtra("gamelib",gameLib);
                    intent.putExtra("user",userId);
                    intent.putExtra("gameid",gameId);
                    startActivity(intent);
                    Log.d(TAG, "onCreate: start SplashActivity");
                    finish();
                    return;
                }
            }
        }

        if (TextUtils.equals(from, LaunchFrom.FROM_LAUNCHER)) {
            try {
                // Exceptions are swallowed so a failed launcher action does not stop the launch.
                ActionHelper.launchAction(this , gameLib , userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protectHelper = new MainFragment();
        // Paired with unRegisterReceiver in onDestroy.
        LaunchWindowAnimation.getInstance().registerReceiver(sContext);

        loadAppInfo(this);
    }

    /**
     * If the platform is not loaded yet, shows the animation dialog and preloads on an IO thread.
     * In parallel it resolves appInfo on a cached thread and then calls setupShortcut on the main
     * thread. On the first onCreate appInfo is still null when the dialog is given it.
     */
    private void loadAppInfo(final Context context) {
        if(!ApkUtils.isPltLoaded()){
            AnimationFlags.platformLoading = true;
            ThreadUtil.runOnMain(new Runnable() {
                @Override
                public void run() {
                    LaunchWindowAnimation.getInstance().
                            setAppInfo(appInfo)
                            .setLaunchStatus(true).setFloatWindow(false).setSimpleIcon(false)
                            .showAppAnimationDialog(sContext);
                }
            });
            ThreadUtil.runIo(new Runnable() {
                @Override
                public void run() {
                    ApkUtils.getInstance().preload(getAppContext());
                }
            });
        }
        ThreadUtil.runIo(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runCached(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "realOnCreate: " + context);
                        ralArm64 = Arm64Helper.checkArm64(context, gameLib);
                        VersionManager versionManager = VersionManager.getInstance();
                        versionManager.init(sContext);
                        Log.d(TAG, "" + ralArm64 + ",  gamelib = " + gameLib + ", gameId = " + gameId + ", uid = " + userId);
                        // Example: ralArm64 true and no 64-bit info. If existsInAppList is true,
                        // the 32-bit info is loaded; otherwise appInfo stays null, and resume
                        // later shows the removed toast.
                        if (ralArm64) {
                            appInfo = versionManager.loadAppInfo(gameId, gameLib, userId, true);
                            Log.d(TAG, "run: mAppInfo = " + appInfo);
                            if (appInfo == null) {
                                //判断是否已安装64位版本如果已安装，不允许启动32位版本
                                toInstall64 = versionManager.existsInAppList(gameLib, -1, 0, userId, false);
                                Log.d(TAG, "run: toInStall64 = " + toInstall64);
                                if (toInstall64) {
                                    appInfo = versionManager.loadAppInfo(gameId, gameLib, userId, false);
                                }
                            }
                        } else {
                            Log.d(TAG, "run: parseExellianceAppInfo = ");
                            appInfo = versionManager.loadAppInfo(gameId, gameLib, userId, false);
                        }
                        if (appInfo != null) {
                            // Stores the arm64 result on the info; startApp recomputes and stores
                            // it again before launching.
                            appInfo.setRalArm64(ralArm64);
                        }
                        Log.d(TAG, "run: mAppInfo = " + appInfo);
                        ThreadUtil.runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                setupShortcut(context);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Three parts run here. After 1 s a serial task starts the download service, pulls the flag
     * config, starts the backup check and checks for updates. An async statistic check runs next.
     * The main task on a task thread registers the activity, checks the ext app, syncs the login
     * and applies the VIP and payment gates.
     */
    private void setupShortcut(final Context context) {
        ThreadUtil.runAsync(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runSerial(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Intent deskDown = new Intent(context, DownloadService.class);
                            deskDown.setAction(context.getPackageName() + ".action.downloadcomp");
                            deskDown.setPackage(context.getPackageName());
                            // Any exception is swallowed so the flag, backup and update steps
                            // still run.
                            startService(deskDown);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //游戏前置的配置更新
                        VmFlagManager.getInstance(sContext).pullFlagConfig();
                        //检测备份的应用完成情况
                        Intent backIntent = new Intent(sContext, SmtServService.class);
                        backIntent.setAction(sContext.getPackageName() + ".action.check_back_up_app");
                        IntentLauncher.start(sContext, backIntent);
                        UpdateChecker.getInstance(context).checkUpdate(context, false);
                    }
                });
            }
        },1000L);
        // This first check retries after 2000 ms by handing off to MSG_STATISTICS_CODE_START,
        // which continues at 1000 ms intervals.
        ThreadUtil.runAsync(new Runnable() {
            @Override
            public void run() {
                StatChecker checker = StatChecker.create(sContext, "");
                if (checker != null) {
                    boolean result = checker.check();
                    if (result) {
                        reportStatistic();
                    } else {
                        handler.removeMessages(MSG_STATISTICS_CODE_START);
                        handler.sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 2000);
                    }
                } else {
                    handler.removeMessages(MSG_STATISTICS_CODE_START);
                    handler.sendEmptyMessageDelayed(MSG_STATISTICS_CODE_START, 2000);
                }
            }
        });
        shortcutHelper = new GearView(this);
        appLauncher = new AppShortcutGridAdapter(sContext);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ApkUtils.getInstance().registerActivity(ShortCutActivity.this);
                if(ApkUtils.getInstance().getRpid() <= 0) {
                    Log.d(TAG, "onCreate: not exists rpid");
                }
                // Set true so the next resumeRunnable takes the launch branch instead of treating
                // the resume as a repeat.
                firstResume = true;
                checkExtAppEnabled();
                EventTracker.getInstance()
                        .newEvent()
                        .setMessage("创建桌面快捷方式成功")
                        .setDuration(10000)
                        .setParams(EventParamsBuilder.create()
                                .withBase()
                                .put("pkg", gameLib)
                                .put("uid", "" + userId)
                                .build())
                        .send(context);

                ApkUtils.getInstance().attachActivity(ShortCutActivity.this);
                if (appInfo != null && appInfo.getSafe()) {
                    protectHelper.onAdShown(appInfo.getBelongFfhPkg(), context);
                }
                boolean isPltLoaded = ApkUtils.isPltLoaded();
                boolean existsApk = false;
                // Running state is checked only once the platform is loaded: 64-bit infos through
                // gameLibChecker, and infos that SafeChecker does not pass through VmAppManager;
                // otherwise existsApk stays false.
                if (appInfo != null) {
                    if (isPltLoaded) {
                        String pkg = appInfo.getAppPackageName();
                        int appUid = appInfo.getUid();
                        if (appInfo.isArm64()) {
                            existsApk = Arm64Helper.checkArm64Running(gameLibChecker, pkg, appUid);
                        } else if (appInfo != null && !SafeChecker.getInstance().isSafe(context, appInfo)) {
                            existsApk = VmAppManager.getInstance().isProcessRunning(sContext, pkg, appUid);
                        }
                    }
                    InitHelper.getInstance().init(context);
                    if (appInfo != null) {
                        Log.d(TAG, "" + appInfo.isArm64() + ", running = " + existsApk);
                    }
                } else {
                    Log.d(TAG, "mAppInfo is null");
                }

                userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                final boolean state = SpManager.getInstance()
                        .readBoolean(userPrefs, CommonData.USER_STATUS);
                boolean isLogin = SpManager.getInstance().isUserLogin(context);
                boolean offline = userPrefs.getBoolean("OFFLINE_NOTICE", false);
                Log.d(TAG, "");
                //判断支付预使用下发的状态
                boolean isPayPre = ApkUtils.isPayPreUse(sContext);
                Boolean userPaySuccess = SpUtils.getBoolean(sContext, "pay_pre_use_file", "user_pay_success", false);
                boolean payPreUser = isPayPre && !state && userPaySuccess;
                if (payPreUser && appInfo != null && appInfo.getUid() != 0
                        || state && isLogin && !offline && appInfo != null && appInfo.getUid() != 0) {
                    Log.d(TAG, "");
                    startServer(payPreUser);
                }
                //执行登陆和支付判断
                if (appInfo != null && appInfo.getUid() != 0) {
                    if (!AppStateUtil.isAppReady(context, appInfo.getAppPackageName(), appInfo.getUid())
                            && !VipManager.hasAnyVip(sContext)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showShortcutDialog(context, 137, state);
                            }
                        });
                        return;
                    }
                    if (appInfo == null) {
                        setLaunchingApp(false);
                        finish();
                        return;
                    }
                    //根据每个icon的pkg获取到对应的belongffhpkg
                    final String belongffhpkg = appInfo.getBelongFfhPkg();
                    Log.d(TAG, "run: mAppInfo.getBelongFfhPkg()=" + belongffhpkg);
                    //判断app是否需要支付费用
                    if (PayGuard.needPay(context, belongffhpkg)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Left and back each finish, sending code 12 when refreshVip
                                // returns true. Right sends code 11 and records the payment when
                                // refreshVip returns true, opens the VIP page otherwise, then
                                // finishes.
                                Dialog dialog = DialogUtil.createNoticeDialog(context, belongffhpkg, new DialogUtil.DialogClickListener() {
                                    @Override
                                    public void onClickLeft(Dialog dialog) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        if (VipManager.refreshVip(context, false)) {
                                            EventTracker.getInstance().newEvent()
                                                    .setMessage("")//当前包名没有开通会员  订单状态错误通知
                                                    .setDuration(54000)
                                                    .setCode(12).build().send(context);
                                        }
                                        finish();//关闭当前shortcut的界面
                                    }

                                    @Override
                                    public void onClickRight(Dialog dialog) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        if (VipManager.refreshVip(context, false)) {
                                            EventTracker.getInstance().newEvent()
                                                    .setMessage("")
                                                    .setDuration(54000)
                                                    .setCode(11).build().send(context);
                                            PayGuard.recordPay(context, "", belongffhpkg, 1);
                                        }else {
                                            ApkUtils.startVipPage(ShortCutActivity.this);
                                        }
                                        finish();//关闭当前shortcut的界面
                                    }
                                });
                                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                            if (VipManager.refreshVip(context, false)) {
                                                EventTracker.getInstance().newEvent()
                                                        .setMessage("")//当前包名没有开通会员  订单状态错误通知
                                                        .setDuration(54000)
                                                        .setCode(12).build().send(context);
                                            }
                                            finish();//关闭当前shortcut的界面
                                        }

                                        // Returns false so the key still reaches the dialog's own
                                        // handling after the finish call.
                                        return false;
                                    }
                                });
                            }
                        });
                        return;
                    }
                }
                ApkUtils.getInstance().registerActivity(ShortCutActivity.this);
                // Game lib checking exists only for 64-bit runs; the message starts it on the main
                // thread.
                if (ralArm64) {
                    gameLibChecker = GameLibChecker.create(context);
                    handler.sendEmptyMessage(MSG_START_GAME_LIB_CHECK);
                }
            }
        };

        ThreadUtil.runIo(new Runnable() {
            @Override
            public void run() {
                // The task is passed from an IO thread to ThreadUtil.runTask, so none of it runs
                // on the main thread.
                ThreadUtil.runTask(runnable);
            }
        });
    }

    /**
     * 向服务端同步当前用户的登录设备与会员状态
     * @param isPayPre 是否是支付预下发的用户
     */
    private void startServer(final boolean isPayPre) {
        // Builds the request from userPrefs and returns early when it is empty, then posts it
        // encrypted. A pay-pre-use request goes to diffloginUidUrl and only stores the "vip"
        // level; any other goes to switchDeviceUrl and is handled by "flag".
        Log.d(TAG, "start server");
        String jsonstr = RequestParamsBuilder.getInstance().buildParams(userPrefs, sContext);
        if (TextUtils.isEmpty(jsonstr)) {
            Log.d(TAG, "");
            return;
        }
        String info = CryptoUtil.encrypt(jsonstr);
        String url = CommonData.switchDeviceUrl;
        if (isPayPre) {
            url = CommonData.diffloginUidUrl;
        }
        HttpClient.getInstance().post(url, info, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt returns 0 when "flag" is missing, so such a response takes the 0
                    // branch and only logs.
                    int flag = jsonObject.optInt("flag");
                    Log.d(TAG, "flag = " + flag);
                    int vipLv = jsonObject.optInt("vip");
                    Log.d(TAG, "" + vipLv);
                    if (isPayPre) {//支付预使用用户只更新会员等级
                        SpManager.getInstance().saveInt(userPrefs, "USER_V001", vipLv);
                        return;
                    }
                    // Flag 2 sets OFFLINE_NOTICE, which the next resumeRunnable turns into the
                    // forced-offline dialog; flag 1 stores the VIP level, and flag 3 clears local
                    // user info and shows a toast.
                    if (flag == 2) {
                        // Fetched again in case the callback runs while the field is still unset.
                        if (userPrefs == null) {
                            userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                        }
                        Log.d(TAG, "");
                        userPrefs.edit().putBoolean("OFFLINE_NOTICE", true).apply();
                    } else if (flag == 0) {
                        Log.d(TAG, "缺少必要的参数没有上传");
                    } else if (flag == 1) {
                        SpManager.getInstance().saveInt(userPrefs, "USER_V001", vipLv);
                        Log.d(TAG, "无其他设备登录该账号");
                    } else if (flag == 3) {
                        Log.d(TAG, "clearLocalUserInfo3: ");
                        RequestParamsBuilder.getInstance()
                                .clearLocalUserInfo(userPrefs, sContext);
                        String can_not_find_current_useing_account = sContext.getString(R.string.can_not_find_current_useing_account);
                        if (!TextUtils.isEmpty(can_not_find_current_useing_account)) {
                            ToastUtil.show(sContext, can_not_find_current_useing_account);
                        }
                        Log.d(TAG, "未查到该账号登录的信息");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "json exception");
                }
            }

            @Override
            public void onFailure(String failInfo) {
                Log.d(TAG, "onFailed info = " + failInfo);
            }
        });
    }

    private void showShortcutDialog(final Context context, int resId, boolean isLogin) {
        // VM mode shows the VIP rights dialog; otherwise the free-timeout dialog is shown.
        if (VmModeUtil.isVmMode()) {//是否是vm模式
            popVipRightsDialogForShortcut(context, resId, isLogin);
        } else {
            showFreeTimeoutDialog(context, resId, isLogin);
        }
    }

    private void openLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * Chooses the pay screen: the named Ali pay activity when VmModeUtil allows it, MainActivity
     * on tab 2 when PermissionChecker passes, otherwise VipActivity. All are marked from
     * "shortcut" and started in a new task.
     */
    private void openPayPage(Context context) {
        Intent intent = new Intent();
        if (VmModeUtil.isAliPayEnabled(context)) {
            intent.setComponent(new ComponentName(context, "com.galtenor.kxqp.pay.ali.NewPayVipActivity"));
        } else if (PermissionChecker.hasPermission()) {
            intent.setClass(context, MainActivity.class);
            intent.putExtra("tab_type", 2);
        } else {
            intent.setClass(context, VipActivity.class);
        }
        intent.putExtra("from", "shortcut");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * The login button appears only for users who are not logged in, because a logged-in user gets
     * a null left label. The dismiss listener finishes the activity, so every way of closing the
     * dialog, including the login and pay buttons that dismiss first, also closes this screen.
     */
    private void showFreeTimeoutDialog(final Context context, int resId, boolean isLogin) {
        String dialogInfo = NotchUtils.getStringByName(sContext, "free_timeout_dialog");
        String right = NotchUtils.getStringByName(sContext, "add_dialog_sure");
        String left = isLogin ? null : NotchUtils.getStringByName(context, "add_dialog_login");
        DialogUtil.DialogClickListener clickListener = new DialogUtil.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if(dialog != null && dialog.isShowing()) dialog.dismiss();
                //跳转到登录界面
                openLoginActivity(context);
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if(dialog != null && dialog.isShowing()) dialog.dismiss();
                //跳转到vip支付界面
                openPayPage(context);
            }
        };
        Dialog dialog = DialogUtil.createDialog(sContext, dialogInfo, isLogin, left, right, clickListener);
        if (dialog == null) return;
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                return false;
            }
        });
        if(dialog != null && dialog.isShowing()) dialog.dismiss();
        if (dialog != null) {
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
             @Override
             public void onDismiss(DialogInterface dialogInterface) {
                 finish();
                }
            });
        }
    }

    private void popVipRightsDialogForShortcut(final Context context, int resId, boolean isLogin) {
        // canFreeTrial is only logged here; the dialog tag changes with login state, and a
        // lifetime VIP user gets no dialog at all.
        boolean canFreeTrial = PayStateChecker.getInstance(context).canFreeTrial();
        final String limitedTimeOffer = "limited_time_offer";
        final String loginAndLimitedTimeOffer = "login_and_limited_time_offer";
        String from = !isLogin ? loginAndLimitedTimeOffer : limitedTimeOffer;
        Log.d(TAG, "popVipRightsDialogForShortcutForPackageMain: from = " + from);
        final String fromTag = from;
        final VipDialogHelper.Callback callback = new VipDialogHelper.Callback(){};
        //以用户登录状态动态展示弹窗
        Log.d(TAG, "popVipRightsDialogForShortcutForPackageMain: isCanFreeTrial = " + canFreeTrial);
        if (!VipManager.isLifetimeVip(context)) {
            // The dialog waits for the version query result and is shown with that status.
            VersionQuery.query(context, new VersionQuery.QueryCallback() {
                @Override
                public void onResult(String status) {
                    VipRightsDialogUtil.showVipDialog(context, status, fromTag, callback);
                }
            });
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Read from the previous intent, before setIntent replaces it.
        String from1 = getIntent().getStringExtra("from");

        Log.d(TAG, "onNewIntent: from = " + from1);
        setIntent(intent);

        prefValue = InitFactory.getPref("", 3);

        // Replaces the shared statics with the new shortcut's extras; an empty gamelib finishes at
        // once.
        gameId = intent.getStringExtra("gameid");
        gameLib = intent.getStringExtra("gamelib");
        userId = intent.getIntExtra("user", 0);

        ralArm64 = Arm64Helper.checkArm64(sContext, gameLib);

        Log.d(TAG, "onNewIntent: " + gameLib + ", " + userId + ", " + gameId);

        if(TextUtils.isEmpty(gameLib)) {
            finish();
            return;
        }

        // Resolves appInfo synchronously on this thread with the same 64-bit, then 32-bit fallback
        // as loadAppInfo. firstResume is set to true so the following resume launches the new
        // target; a null info shows the removed toast and finishes.
        firstResume = true;
        VersionManager versionManager = VersionManager.getInstance();
        if (ralArm64) {
            appInfo = versionManager.loadAppInfo(gameId, gameLib, userId, true);
            if (appInfo == null) {
                //判断是否已安装64位版本如果已安装，不允许启动32位版本
                toInstall64 = versionManager.existsInAppList(gameLib, -1, 0, userId, false);
                if (toInstall64) {
                    appInfo = versionManager.loadAppInfo(gameId, gameLib, userId, false);
                }
            }
        } else {
            appInfo = versionManager.loadAppInfo(gameId, gameLib, userId, false);
        }
        if (appInfo == null) {
            showRemovedToast();
            return;
        }
        checkExtAppEnabled();
        Log.d(TAG, "new gameLib = " + gameLib + ", mAppInfo = " + appInfo);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty results are ignored, so a cancelled request fires no callback.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        // A pending callback takes priority and is cleared after one use, and only the first grant
        // result decides granted or denied. Request code 2 also forwards a denial to
        // PermissionUtil.
        if(PermissionUtil.permissionCallback != null) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionUtil.permissionCallback.onGranted();
            } else {
                PermissionUtil.permissionCallback.onDenied();
                if (requestCode == 2) {
                    PermissionUtil.handlePermissionResult(sContext, permissions, grantResults, requestCode);
                }
            }
            PermissionUtil.permissionCallback = null;
        } else if(requestCode == 4) {
            SpUtils.putBoolean2(sContext, "permission_file",
                    "check_once_permission_for_shortcut", true);
            if(grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                PermissionUtil.flagC = true;
            } else if(PermissionUtil.savedBundle != null){
                VmAppManager vmAppManager = VmAppManager.getInstance();
                String pkg = PermissionUtil.savedBundle.getString("pkg");
                int uid = PermissionUtil.savedBundle.getInt("uid");
                String apkPath = PermissionUtil.savedBundle.getString("apkPath");
                boolean withPlugin = PermissionUtil.savedBundle.getBoolean("withPlugin");
                boolean ignoreLimit = PermissionUtil.savedBundle.getBoolean("ignoreLimit");
                vmAppManager.startAppSkipCheck(sContext, apkPath,
                        pkg, uid, withPlugin, ignoreLimit);
                PermissionUtil.savedString = pkg;
                PermissionUtil.savedBundle = null;
            } else if(PermissionUtil.isRationaleShown()) {
                Log.d(TAG, "onRequestPermissionsResult: from inner Handle");
                InnerHandleUtil.checkHandleSelfAfterRequestPermission(this);
            }
            PermissionUtil.flagC = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "LifeCycleUtil onResume: " + gameLib + ", " + isLaunchingApp() + ", " + this+", "+updateDialogShown);
        // Resume does nothing while the update dialog is up, while a launch is in progress or when
        // no gamelib was read.
        if(VmModeUtil.isVmMode() && updateDialogShown) return;
        if (isLaunchingApp()) return;
        if(TextUtils.isEmpty(gameLib)) return;
        checkAppUpdate();
    }

    /**
     * Skips the whole resume flow if PackageQuery's last time is within 1 s of now in either
     * direction. Example: 500 ms ago returns here. A required newer version that is not yet
     * checked shows the forced update: confirm finishes, cancel continues and marks it refused.
     */
    private void checkAppUpdate() {
        Arm64Helper.initArm64(this);
        long lastTime = PackageQuery.getInstance().getLastTime();
        long between = System.currentTimeMillis() - lastTime;
        Log.d(TAG, "onResume: diffTime = " + between);
        if(Math.abs(between) < 1000L) {
            return;
        }
        final UpdateChecker instance = UpdateChecker.getInstance(sContext);
        UpdateInfo info = instance.getServerConfig();

        Log.d(TAG, "" + info + ", targetUpdateUserClickRefuse = " + targetUpdateRefused);
        if(info != null && instance.isUpdateRequired(sContext)
                && !TextUtils.isEmpty(info.getVersion())
                && instance.isNewVersion(info.getVersion())
                && !instance.isVersionChecked(sContext, info.getChannel())) {
            if(targetUpdateRefused) {
                finish();
                return;
            }
            instance.setUpdateCallback(new UpdateChecker.UpdateCallback() {
                @Override
                public void onConfirm() {
                    ToastUtil.show(sContext, R.string.dialog_loading);
                    finish();
                }

                @Override
                public void onCancel() {
                    proceedOnResume();
                    targetUpdateRefused = true;
                }
            });
            instance.setForceUpdate(true);
            instance.parseUpdateConfig(sContext, true);
        } else {
            proceedOnResume();
        }
    }

    private void proceedOnResume() {
        Log.d(TAG, "OriginalOnResume: ");

        boolean isLogin = SpManager.getInstance()
                .readBoolean(userPrefs, CommonData.USER_STATUS);
        //判断支付预使用下发的状态，以及是否有消耗身份
        if (ApkUtils.isPayPreUse(sContext) && !isLogin && VipManager.hasVipStatus(sContext, true)
                && SpUtils.getBoolean(sContext, "pay_pre_use_file", "user_pay_success", false)) {
            //支付预使用的用户未登录时需要跳转登录
            Map<String, Object> params = new HashMap<>();
            params.put("payPreToLogin", true);
            params.put("form", "main");
            ApkUtils.startWithParams(this, params);
            Log.d(TAG, "finish 01");
            finish();
            return;
        }

        ThreadUtil.runIo(new Runnable() {
            @Override
            public void run() {
                // resumeRunnable reads preferences and app state, so it runs off the main thread
                // and posts its UI work back.
                ThreadUtil.runCached(resumeRunnable);
            }
        });
    }

    private void showRemovedToast() {
        // The toast is wrapped in try so that a resource failure still reaches finish.
        try {
            Toast.makeText(this, getResources().getString(R.string.already_removed), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "finish 11");
        finish();
    }

    private void checkBeforeLaunch(final VersionManager manager, final String lib, final int uid, final AppInfo info) {
        Log.d(TAG, "afterCheckImportLogin: " + info);
        // A 32-bit info whose lib already has a ready 64-bit build is not launched; a toast is
        // shown and the screen closes.
        if (!info.isArm64()) {//32不可用时候
            boolean result = Arm64Helper.isArm64Ready(lib);
            Log.d(TAG, "afterCheckImportLogin:not can use result = " + result);
            if (result) {
                ToastUtil.show(sContext,String.format(sContext.getString(R.string.cry_cx_handle),
                        sContext.getString(R.string.app_name)));
                finish();//finish当前界面
                return;
            }
        }
        // When the storage check returns true the flow stops here, and its actions continue it
        // (continue or finish) later.
        if(PermissionUtil.checkStoragePermission(sContext, info.getAppPackageName(),
                new DialogUtil.Action() {
                    @Override
                    public void onAction() {
                        checkNoticeThenLaunch(manager, lib, uid, info);
                    }
                },
                new DialogUtil.Action() {
                    @Override
                    public void onAction() {
                        finish();
                    }
                })) return;
        StartAppConfigBean.DataBean.TipBean tipBean = TipDialogHelper.getTip(sContext, info.getAppPackageName());
        Log.d(TAG, "afterCheckImportLogin: tipBean = " + tipBean);
        // A tip for the package must be accepted before launching; cancel finishes. With no tip
        // the flow goes straight on.
        if(tipBean != null) {
            Dialog dialog = TipDialogHelper.build(tipBean, sContext, new TipDialogHelper.OnOkListener() {
                @Override
                public void onClick() {
                    checkNoticeThenLaunch(manager, lib, uid, info);
                }
            }, new TipDialogHelper.OnCancelListener() {
                @Override
                public void onCancel() {
                    finish();
                }
            }, null, info.getAppPackageName()).show(sContext);
            if (dialog != null) dialog.show();
        } else {
            checkNoticeThenLaunch(manager, lib, uid, info);
        }
    }

    private void checkNoticeThenLaunch(final VersionManager manager, final String lib, final int uid, final AppInfo info) {
        Log.d(TAG, "afterCheckNotice: " + lib + ", " + uid);
        NoticeChecker.check(sContext, info, new NoticeChecker.Callback() {
            @Override
            public void onResult(int code) {
                Log.d(TAG, "afterCheckNotice onResult: " + code);
                // Only code 1 continues to launchAfterChecks; every other code finishes.
                if(code == 1) {
                    launchAfterChecks(info, lib, uid, manager);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Does nothing when the info has no path. Otherwise it fills a missing icon and handles a
     * 64-bit runtime that is missing or outdated. Apps whose getSafe() is true are routed to
     * protectHelper, an already-launching state finishes, and all others go through
     * InnerHandleUtil and LaunchDelay to scheduleLaunch.
     */
    private void launchAfterChecks(final AppInfo info, final String lib, final int uid, VersionManager manager) {
        final String path = info.getPath();
        Log.d(TAG, "afterCheckImportLogin: " + path);
        if (path != null) {
            String plugPath = ApkUtils.getInstance().getPluginPath(lib);
            Log.d(TAG, "afterCheckImportLogin: " + path + ", " + plugPath + ", " + "updatePath = false");
            info.setPath(path);
            if(info.getAppIcon() == null) {
                String iconPath = info.getIconPath();
                // An icon path equal to this app's package name counts as no icon path.
                if(iconPath.equalsIgnoreCase(getPackageName())) {
                    iconPath = null;
                }
                Bitmap iconBitmap = null;
                // Tries, in order, a file at the path, a drawable resource with that name, and the
                // installed package's own icon; the first non-null bitmap becomes the icon.
                if (iconPath != null) {
                    File file = new File(iconPath);
                    if (file.exists()) {
                        iconBitmap = BitmapFactory.decodeFile(iconPath);
                    }
                }
                if (iconBitmap == null && iconPath != null) {
                    int resId = sContext.getResources().getIdentifier(iconPath, "drawable", sContext.getPackageName());
                    // getIdentifier returns 0 when no drawable has that name, so the resource
                    // lookup is skipped.
                    if (resId > 0) {
                        try {
                            Drawable d = sContext.getResources().getDrawable(resId);
                            iconBitmap = ApkUtils.toBitmap(d);
                        } catch (Exception e) {
                            Log.d(TAG, "Resources Not Found");
                        }
                    }
                }
                if(iconBitmap == null) {
                    try {
                        PackageInfo pkgInfo = getPackageManager().getPackageInfo(info.getAppPackageName(), 0);
                        if(pkgInfo != null) {
                            iconBitmap = ApkUtils.scaleIcon(pkgInfo.applicationInfo.loadIcon(getPackageManager()), sContext).getBitmap();
                            info.setIcon(iconBitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    info.setIcon(iconBitmap);
                }
            }
            Log.d(TAG, "afterCheckImportLogin: mIsRalArm64 = " + ralArm64 + ", " + info.isArm64() + ", " + info);
            if (ralArm64 && info.isArm64()) {
                boolean versionExists = Arm64Helper.isVersionB64Exists(sContext);
                Log.d(TAG, "afterCheckImportLogin: versionB64Exists = " + versionExists);
                // When the 64-bit runtime is absent it is downloaded, and the screen finishes on
                // success, failure and cancel alike, so the user must tap the shortcut again.
                if (!versionExists) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Arm64Helper.getInstance().downloadB64(sContext, new Arm64Helper.DownloadListener() {
                                @Override
                                public void onSuccess() {
                                    Log.d(TAG, "finish 07");
                                    finish();
                                }

                                @Override
                                public void onFailure() {
                                    Log.d(TAG, "finish 08");
                                    finish();
                                }

                                @Override
                                public void onCancel() {
                                    Log.d(TAG, "finish 09");
                                    finish();
                                }
                            });
                        }
                    });
                    return;
                }
                boolean checkNeedUpdate = Arm64Helper.checkNeedUpdate(sContext);
                Log.d(TAG, "afterCheckImportLogin: checkNeedUpdate = " + checkNeedUpdate);
                // An outdated runtime is updated first; only a successful update goes on to
                // scheduleLaunch, with needAnimate equal to ralArm64.
                if (checkNeedUpdate) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Arm64Helper.getInstance().updateVersion(sContext, new Arm64Helper.DownloadListener() {
                                @Override
                                public void onSuccess() {
                                    scheduleLaunch(info, path, false, ralArm64);
                                }

                                @Override
                                public void onFailure() {
                                    Log.d(TAG, "finish 05");
                                    finish();
                                }

                                @Override
                                public void onCancel() {
                                    Log.d(TAG, "finish 06");
                                    finish();
                                }
                            });
                        }
                    });
                    return;
                }
            }
            Log.d(TAG, "afterCheckImportLogin: " + info.isRalArm64() + ", " + info);
            if (info.getSafe() && protectHelper != null) {
                protectHelper.onAdCallback(new MainFragment.MainListener() {
                }, "type_get_app_install_path", info.getBelongFfhPkg(), info.getAppPackageName(),info.getUid(), sContext);
            } else if(isLaunchingApp()){//正在启动状态时不可以继续启动
                setLaunchingApp(false);
                Log.d(TAG, "proceedWork: finishself");
                finish();
            } else {
                Log.d(TAG, "proceedWork: checkHandleSelf");
                InnerHandleUtil.checkHandleSelf(getAppContext(), info.getAppPackageName(),
                        info.getUid(), new InnerHandleUtil.ProgressListener() {
                    @Override
                    public void onProgressResult(int phase, String obj) {
                        Log.d(TAG, "handleUIWithPkg: " + phase + ", " + obj);
                        // Phase 1002 opens MainActivity for this uid and package and closes this
                        // screen; phase 1001 shows the install dialog, which onDestroy dismisses.
                        if(phase == 1002) {
                            Intent intent = new Intent(sContext, MainActivity.class);
                            intent.putExtra("from", "UIWrapperProvider");
                            intent.putExtra("uid", info.getUid());
                            intent.putExtra("pkgName", info.getAppPackageName());
                            startActivity(intent);
                            finish();
                        } else if(phase == 1001) {
                            int ridMultiSpace = 0;
                            dialog = InnerHandleUtil.showDialogForInstallApp(sContext, ridMultiSpace, obj);
                        }
                    }
                    @Override
                    public void onInstallResult(int result) {
                        Log.d(TAG, "handleUI: flag = " + result);
                    }

                }, new InnerHandleUtil.FinishCallback() {
                    @Override
                    public void onComplete() {
                        Log.d(TAG, "handleLaunch: " + ShortCutActivity.isLaunchingApp());
                        // A true return means LaunchDelay will call onReady later, so the launch
                        // is not scheduled twice. Either way the flag is cleared first and
                        // needAnimate is true for 64-bit runs or launchState 1.
                        if(LaunchDelay.checkBeforeStart(sContext, info, new LaunchDelay.Callback() {
                            @Override
                            public void onReady() {
                                ShortCutActivity.setLaunchingApp(false);
                                scheduleLaunch(info, path, false, ralArm64 || launchState == 1);
                            }
                        })) {
                            return;
                        }
                        ShortCutActivity.setLaunchingApp(false);
                        scheduleLaunch(info, path, false, ralArm64 || launchState == 1);
                    }
                });
            }
        }
    }

    private void scheduleLaunch(final AppInfo info, final String path,
        boolean needFloat, final boolean needAnimate) {
        Log.d(TAG, "" + info);
        if(info == null) {
            Log.e(TAG, "aftercheckNeedInstall32Wx: appInfo is null");
            return;
        }
        Log.d(TAG, "" + ralArm64 + ", " + info.isArm64() + ", " + timeIsOk);
        // A 32-bit launch animates when its process is not running, or whenever timeIsOk is true;
        // a 64-bit launch animates when checkArm64Running is false. Otherwise startMultiApp is
        // called directly without animation or timeout.
        boolean needCheckProcess = false;
        if(!(ralArm64 && info.isArm64())
                && (!VmAppManager.getInstance().isProcessRunning(sContext, info.getAppPackageName(), info.getUid()) || timeIsOk)) {
            needCheckProcess = true;
        }
        boolean needCheck64Process = false;
        if(ralArm64 && info.isArm64()) {
            if(!Arm64Helper.checkArm64Running(gameLibChecker, info.getAppPackageName(), info.getUid())) {
                needCheck64Process = true;
            }
        }
        Log.d(TAG, "aftercheckNeedInstall32Wx: condition1 = " + needCheckProcess + ", " + needCheck64Process);
        if(needCheckProcess || needCheck64Process) {
            handler.removeMessages(MSG_HIDE_ANIMATION);
            // Example: a 32-bit app that is not running, with needAnimate false, posts the
            // animated launch after 200 ms and the hide timeout after 100 s (5 minutes for special
            // apps).
            handler.sendEmptyMessageDelayed(MSG_HIDE_ANIMATION,
                            LaunchDelay.isSpecialApp(info.getAppPackageName()) ?
                            TimeUnit.MINUTES.toMillis(5L) :
                            TimeUnit.SECONDS.toMillis(100L));
            handler.removeMessages(MSG_HANDLE_LAUNCH_WITH_ANIMATION);
            Message msg = handler.obtainMessage(MSG_HANDLE_LAUNCH_WITH_ANIMATION);
            msg.obj = new Object[]{info, needFloat, path};
            handler.sendMessageDelayed(msg, needAnimate ? 0 : 200);
        } else {
            startMultiApp(info, needFloat, path);
        }
    }

    private void startMultiApp(AppInfo info, boolean needFloat, String path) {
        Object param = info;
        Log.d(TAG, "startMultiApp: mLoading = " + loading + ", " + ApkUtils.isPltLoaded() + "," + info);
        // With the platform loaded the app starts at once. Otherwise a single MSG_LOAD_PLT is
        // queued carrying the path when needFloat is set, else the AppInfo; calls made while
        // loading is true are dropped.
        if (ApkUtils.isPltLoaded()) {
            startApp(info);
        } else if (!loading) {
            loading = true;
            handler.removeMessages(MSG_LOAD_PLT);
            Message msg = handler.obtainMessage(MSG_LOAD_PLT);
            msg.obj = needFloat ? path : param;
            handler.sendMessageDelayed(msg, 10);
        }
    }
    private void startApp(AppInfo info) {
        Log.d(TAG, "startApp: ");
        // SD-card imports are checked against their import path, and all other infos by package
        // name; the result overwrites the static ralArm64 before launching.
        if (info.isImportFromSdCard()) {
            String defPath = Arm64Helper.getImportPath(sContext, info.getAppPackageName());
            ralArm64 = Arm64Helper.checkImport(sContext, info.getAppPackageName(), defPath);
        } else {
            ralArm64 = Arm64Helper.checkArm64(sContext, info.getAppPackageName());
        }
        Log.d(TAG, "startApp: " + ralArm64);
        info.setRalArm64(ralArm64);
        // The flag is also true for custom multi installs, not just 64-bit runs.
        AnimationFlags.arm64OrCustomMulti = ralArm64 || VersionManager.getInstance().checkCustomMulti(sContext, info.getAppPackageName(), info.getUid());
        if (sContext == null) {
            Log.e(TAG, "mContext==null");
            return;
        }
        // Recreated if onDestroy already cleared it, then it launches with splashPostion 3.
        if (appLauncher == null) {
            appLauncher = new AppShortcutGridAdapter(sContext);
        }
        appLauncher.splashPostion = 3;
        appLauncher.startApp(info, true);
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "LifeCycleUtil onPause " + isLaunchingApp());
        super.onPause();
        // Leaving the screen closes it unless a launch is in progress, and Arm64Helper state is
        // cleaned up first.
        if (isLaunchingApp()) return;
        Arm64Helper.cleanup();
        Log.d(TAG, "onPause: finish");
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "LifeCycleUtil onStart: ");
        if (isLaunchingApp()) return;
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "LifeCycleUtil onStop " + finishOnStop + ", " + isLaunchingApp());
        // Skipped during a launch; otherwise it cleans up, dismisses the privacy dialog and
        // finishes, unless finishOnStop asks to keep one stop.
        if (isLaunchingApp()) return;
        ApkUtils.onStopCleanup(this);
        PermissionPrivacyDialog.getInstance().dismissDialog3();
        if (finishOnStop) {
            clearLoading();
            Log.d(TAG, "finish 15");
            finish();
        } else {
            finishOnStop = true;
        }
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "LifeCycleUtil setLauncherIcon ondestroy");
        // Dismisses the install dialog and the launch animation and unregisters the receiver. Apps
        // whose getSafe() is true also notify protectHelper; exceptions are caught so the rest of
        // teardown still runs.
        if(dialog != null && dialog.isShowing()) dialog.dismiss();
        try {
            LaunchWindowAnimation.getInstance().dismissDialog();
            LaunchWindowAnimation.getInstance().unRegisterReceiver(sContext);
            if (appInfo != null && appInfo.getSafe()) {
                protectHelper.onAdClosed(ShortCutActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UpdateChecker.getInstance(sContext).dismissDialog();

        if (appLauncher != null) {
            // Unregistering is wrapped in try because it throws if the receiver was never
            // registered.
            try {
                unregisterReceiver(appLauncher.receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            appLauncher = null;
        }
        if(handler != null)
            handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        ThreadUtil.cancelTag(TAG);
        ThreadUtil.release();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "LifeCycleUtil onBackPressed: ");
        if(isFinishing()) return;
        // On API 24 only, the task is moved to the back and a finish is queued after 100 ms,
        // besides the default back handling.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {//安卓7特殊处理
            try {
                moveTaskToBack(true);//将整个程序返回桌面
            } catch(Exception e) {
                e.printStackTrace();
            }
            handler.removeMessages(MSG_FINISH);
            Log.d(TAG, "finish 16");
            handler.sendEmptyMessageDelayed(MSG_FINISH, 100);
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        boolean isLaunchApp = isLaunchingApp();
        Log.d(TAG, "finish: isLaunchApp = " + isLaunchApp);
        // While a launch is in progress every finish request is ignored, including those from
        // dialogs and lifecycle callbacks; a real finish resets the flag.
        if (isLaunchApp) {
            Log.d(TAG, "finish: return");
            return;
        }
        Log.d(TAG, "finish: ShortCutActivity");
        super.finish();
        setLaunchingApp(false);
    }

    private void clearLoading() {
        // Removes the pending hide timeout and stops the loading animation. The frame found in
        // MSG_HANDLE_LAUNCH_WITH_ANIMATION is emptied.
        handler.removeMessages(MSG_HIDE_ANIMATION);
        if (loadingAnimation != null) {
            loadingAnimation.stop();
            loadingAnimation = null;
        }
        if (contentFrame != null) {
            (contentFrame).removeAllViews();
        }
    }

    private void addPathIcon(final String pkgNum) {
        // A second call made while the task runs returns without doing anything.
        if(iconTaskRunning) {
            return;
        }
        iconTaskRunning = true;
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The statistic key joins user and lib: user 2 with lib "com.example.app" reads
                // add_path_only_icon_2_com.example.app. When it is set the download is marked done
                // and the lib added as installed before the uid cache is built.
                if (SpUtils.getBoolean(sContext, "statistic", "add_path_only_icon_" + userId + "_" + gameLib, false)) {
                    VmAppManager.getInstance().setDownloadDone(true);
                    VmAppManager.getInstance().addInstallPkg(gameLib);
                }
                VmAppManager.getInstance().makeAppCacheUid(sContext, pkgNum, false, userId);
                iconTaskRunning = false;
                handler.removeMessages(MSG_REAL_START_APP);
                // Sent without obj, so MSG_REAL_START_APP reloads the AppInfo from the statics.
                handler.sendEmptyMessage(MSG_REAL_START_APP);
            }
        };
        ThreadUtil.runIo(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runTask(runnable);
            }
        });
    }

    /**
     * 检查前置app是否为已启用状态
     */
    private void checkExtAppEnabled() {
        // Runs only in VM mode for a positive userId. It sets launchState to 1 when the configured
        // ext package is installed and enabled, otherwise 0.
        if(!VmModeUtil.isVmMode()) return;

        if(userId <= 0) return;

        ApkUtils.getInstance().initExtApp(sContext);
        boolean enabled = false;
        try {
            // A stored value of 1 means enabled. If reading it as an int throws, it is read as a
            // boolean and, when true, stored back as int 1 under the same key.
            int i = SpUtils.getInt(sContext, "ext_app_info", "enabled", -1);
            enabled = i == 1;
        } catch (Exception e) {
            try {
                enabled = SpUtils.getBoolean(sContext, "ext_app_info", "enabled", false);
                //检查是否可以将改值进行转换：如果是true则设置值，最后删除boolean型数据
                try {
                    SpUtils.removeKey(sContext, "ext_app_info", "enabled");
                    if(enabled) {
                        SpUtils.putInt2(sContext, "ext_app_info", "enabled", 1);
                    }
                } catch (Exception e2) {
                    // 转换失败时保留已读取的值
                }
            } catch (Exception e1) {
                // 读取失败时视为未启用
            }
        }
        String pkg = SpUtils.getString(sContext, "ext_app_info", "pkg", "");
        if(ApkUtils.isInstalled(sContext, pkg) && enabled) {
            launchState = 1;
            boolean installed = ApkUtils.getInstance().isPluginInstalled(sContext, pkg + ":platform.gameplugin");
            // When the package's ":platform.gameplugin" plugin is not installed and VmAppManager
            // still tracks running apps, the running list is reset.
            if(!installed) {
                Map<String, Boolean> runningMap = VmAppManager.getInstance().getRunningMap();
                int size = runningMap != null ? runningMap.size() : 0;
                if(size != 0) {
                    VmAppManager.getInstance().setRunningList(null, null);
                }
            }
        } else {
            launchState = 0;
        }
    }

}
