/*
 * Provides user-facing diagnostic tools: a dialog of device and install details with copy and
 * debug-mode actions, a floating window that turns log capture on and off and uploads the captured
 * log, a per-app detail dialog, and a cleanup routine for one hard-coded package inside the
 * virtual environment. buildDeviceInfo is the shared source of the device text, feeding both the
 * notice dialog and the log file written before upload. Capture state is read from the static
 * LogHelper.enabled flag, while openLog and closeLog set LogUtil.enabled and
 * CommonData.DEBUG_AD_LOG to match, and the floating window reads it to label its buttons. Slow
 * lookups and file work run on background threads through ThreadUtil, with dialogs built and
 * dismissed on the main thread.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.TextView;

import com.mibelor.maid.R;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.VirtualAppManager;
import com.mibelor.maid.PackageUtils;
import com.mibelor.migration.MigrationPathUtil;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.info.AppInfoHelper;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.FileDeleter;
import com.example.bytedancebi.BiHelper;
import com.yhao.floatwindow.FloatWindow;
import com.yhao.floatwindow.IFloatWindow;
import com.yhao.floatwindow.PermissionListener;
import com.yhao.floatwindow.ViewStateListener;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;


/**
 * Static-only helpers; the TAG constant is the class's only field, so no state is kept here
 * between calls.
 */
public class AppToolsForUserUtil {

    private static final String TAG = "AppToolsForUserUtil";

    /**
     * Builds the device text once and shows it in a notice dialog. The left button dismisses and
     * copies that same text; the right button opens the debug floating window and then dismisses.
     * The builder is final so both callbacks reuse the text built here rather than rebuilding it.
     */
    public static void showApkAndPhoneInfo(final Context context) {
        Dialog dialog;
        Log.d(TAG, "showInfoAboutApkAndPhone: ");
        final StringBuilder builder = buildDeviceInfo(context);
        dialog = DialogBuilder.showNoticeDialog(context, true, builder.toString(),
                false, "复制", "打开DEBUG模式", new DialogBuilder.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        copyToClipboard(context, builder.toString());
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        openDebugMode(context);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }, false, null);
        // show() is called only when a dialog came back and is not already visible, so a dialog
        // that is already showing is not shown twice.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Assembles a tab-separated, newline-delimited report: versions, ABI, helper package, channel,
     * ids, group, hardware identifiers, then CPU, OS, API level, brand and model. Optional fields
     * (uid, Android ID, IMEI, IMEI list, OAID) are appended only when non-empty, so the number of
     * lines varies by device. It returns the StringBuilder so the dialog and writeLogFile can each
     * call toString on it.
     */
    private static StringBuilder buildDeviceInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append("VerCode: \t" + DualaidApkInfoUser.getApkVersion(context) + ", first = " + DualaidApkInfoUser.getFirstApkVersion(context)
                + ", vm = " + DualaidApkInfoUser.getCurrentUseCompVersion(context) + "\n");
        builder.append("abi:\t" + AbiChecker.checkIsAbi64() + "|64\n");
        builder.append("assistant:\t" + AbiChecker.checkAssistantPkgInstalled(context) + " | " + PackageUtils.getVersionCode(context, AbiChecker.getAssistantPkgName(context)) + "\n");
        // Fixed text, not read from any source at runtime.
        builder.append("current: \t908|275200\n");
        builder.append("ChId: \t" + DualaidApkInfoUser.getMainChId(context) + "-" + DualaidApkInfoUser.getSubChId(context));
        String androidId = AppInfoHelper.getAndroidId(context);
        String imei = AppInfoHelper.getImei(context);
        List<String> imeis = AppInfoHelper.getImeiList(context);
        // The builder already holds the version, ABI and ChId text at this point, so this check
        // always passes and the newline ends the ChId line.
        if (!TextUtils.isEmpty(builder.toString())) {
            builder.append("\n");
        }

        CommonParams commonParams = CommonParams.getInstance();
        // init is called on every report so the singleton is set up with this context before
        // getUid is read.
        commonParams.init(context);
        String uid = commonParams.getUid();
        if(!TextUtils.isEmpty(uid)){
            builder.append("Uid: \t " + uid + "\n");
        }


        builder.append("rid: \t" + ChannelHelper.getInstance().getRid(context) + "\n");

        String ssid = BiHelper.getSsid();
        // An empty ssid triggers one refresh and a second read; the second value is written even
        // if it is still empty.
        if (TextUtils.isEmpty(ssid)) {
            BiHelper.refreshSsid();
            ssid = BiHelper.getSsid();
        }
        builder.append("ssid: \t" + ssid + "\n");
        int group = GroupHelper.getGroup(context);
        builder.append("Group: \t" + group + " (" + GroupHelper.getGroupName(group) + ")\n");
        // The Android ID line gets no trailing newline; the IMEI check below adds one only when an
        // IMEI follows.
        if (!TextUtils.isEmpty(androidId)) {
            builder.append("AndroidId: \t" + androidId);
        }

        if (!TextUtils.isEmpty(builder.toString()) && !TextUtils.isEmpty(imei)) {
            builder.append("\n");
        }
        if (!TextUtils.isEmpty(imei)) {
            builder.append("IMEI: \t" + imei);
        }

        // Example: with two IMEIs the block reads "IMIES[0]: a", newline, "IMIES[1]: b", with no
        // newline after the last entry, because the next section starts with its own newline.
        if (!TextUtils.isEmpty(builder.toString()) && imeis.size() > 0) {
            builder.append("\n");
        }
        for (int i = 0; i < imeis.size(); i++) {
            builder.append("IMIES[" + i + "]: \t" + imeis.get(i));
            if (i < imeis.size() - 1) {
                builder.append("\n");
            }
        }

        // The OAID line opens with its own newline, following the pattern that each optional field
        // leaves no trailing newline.
        String oaid = DualaidApkInfoUser.getOAID(context);
        if (!TextUtils.isEmpty(oaid)) {
            builder.append("\n");
            builder.append("OAID: \t" + oaid);
        }
        // The fixed tail always ends the report; each of its lines begins with a newline, and the
        // last ("TEST") has nothing after it.
        return builder
                .append("\n")
                .append("Cpu: \t" + AppInfoHelper.getCpuInfo())
                .append("\n").append("Os: \t" + OsInfoUtil.getOsName())
                .append("\n").append("Api: \t" + Build.VERSION.SDK_INT + " | " + Build.VERSION.RELEASE)
                .append("\n").append("Brand: \t" + Build.BRAND)
                .append("\n").append("Model: \t" + Build.MODEL)
                .append("\n").append("TEST: \tfalse");
    }

    /**
     * setText on android.content.ClipboardManager stores plain text. Any failure, including a
     * missing service, is caught and printed, and in that case no toast appears.
     */
    public static void copyToClipboard(Context context, String content) {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(content);
            ToastUtil.show(context, "已复制到剪贴板");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips capture based on LogHelper.enabled; openLog and closeLog also guard against a null
     * context themselves.
     */
    public static void toggleLogStatus(Context context) {
        Log.d(TAG, "changeLogStatus: ");
        if (context == null) {
            Log.e(TAG, "changeLogStatus: context is null");
            return;
        }
        if (LogHelper.enabled) {
            closeLog(context);
        } else {
            openLog(context);
        }
    }

    /**
     * A no-op when capture is already off, so repeated calls do nothing. The confirmation toast
     * appears only for Activity contexts; other contexts close silently.
     */
    public static void closeLog(Context context) {
        Log.d(TAG, "closeLog: " + LogHelper.enabled);
        if (!LogHelper.enabled) {
            return;
        }
        if (context == null) {
            Log.e(TAG, "closeLog: context is null");
            return;
        }
        if (context instanceof Activity) {
            ToastUtil.show(context, "已关闭日志");
        }
        LogHelper logHelper = LogHelper.getInstance(context.getApplicationContext());
        if (logHelper != null) {
            // LogUtil.enabled is cleared before the helper is stopped. DEBUG_AD_LOG and FloatWindow.destroy()
            // below run even when getInstance returned null.
            LogUtil.enabled = false;
            logHelper.stop();
        }
        CommonData.DEBUG_AD_LOG = false;
        FloatWindow.destroy();
    }

    /**
     * Counterpart of closeLog: returns early when capture is already on, otherwise sets
     * LogUtil.enabled and DEBUG_AD_LOG and starts the helper with the application context. Unlike
     * closeLog it leaves any floating window in place.
     */
    public static void openLog(Context context) {
        Log.d(TAG, "openLog: " + LogHelper.enabled);
        if (LogHelper.enabled) {
            return;
        }
        if (context == null) {
            Log.e(TAG, "openLog: context is null");
            return;
        }
        if (context instanceof Activity) {
            ToastUtil.show(context, "已开启日志");
        }
        LogHelper logHelper = LogHelper.getInstance(context.getApplicationContext());
        if (logHelper != null) {
            LogUtil.enabled = true;
            // init is called before start so the helper holds the application context before
            // capture begins.
            logHelper.init(context.getApplicationContext());
            logHelper.start();
        }
        CommonData.DEBUG_AD_LOG = true;
    }

    /**
     * Returns without building anything when FloatWindow.get() already yields a non-null IFloatWindow. Otherwise a new
     * log view is inflated and passed to the builder chain.
     */
    public static void openDebugMode(Context context) {
        IFloatWindow floatWindow = FloatWindow.get();
        Log.d(TAG, "openDebugMode: " + context + ", " + floatWindow);
        if (floatWindow != null) {
            return;
        }
        View logView = createLogView(context);
        // The window is built from the application context, and setDesktopShow(true) lets it
        // appear outside the app's own screens. setMoveStyle animates each move over 300 ms with
        // an accelerating curve; the other numeric arguments are passed as given.
        FloatWindow.with(context.getApplicationContext())
                .setView(logView)
                .setX(100)
                .setY(1, 0.3f)
                .setMoveType(3)
                .setMoveStyle(300L, new AccelerateInterpolator())
                .setDesktopShow(true)
                .setViewStateListener(new ViewStateListener() {
                    @Override
                    public void onPositionUpdate(int i, int i1) {
                    }

                    @Override
                    public void onShow() {
                        Log.d(TAG, "onShow: ");
                    }

                    @Override
                    public void onHide() {
                        Log.d(TAG, "onHide: ");
                    }

                    @Override
                    public void onDismiss() {
                        Log.d(TAG, "onDismiss: ");
                    }

                    @Override
                    public void onMoveAnimStart() {
                        Log.d(TAG, "onMoveAnimStart: ");
                    }

                    @Override
                    public void onMoveAnimEnd() {
                        Log.d(TAG, "onMoveAnimEnd: ");
                    }

                    @Override
                    public void onBackToDesktop() {
                        Log.d(TAG, "onBackToDesktop: ");
                    }
                })
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "onSuccess: ");
                    }

                    // In the callback logged as onFail, a toast reports that the floating-window
                    // permission is not granted, and FloatWindow.destroy() is called.
                    @Override
                    public void onFail() {
                        Log.d(TAG, "onFail: " + context);
                        ToastUtil.show(context, "未开启悬浮窗权限");
                        FloatWindow.destroy();
                    }
                })
                .build();
        // get() here returns the window that build() just registered, and show() makes it visible.
        FloatWindow.get().show();
    }

    /**
     * Inflates the overlay and wires its buttons. Both labels are set from LogHelper.enabled when
     * the view is created and refreshed after each click. The close button starts hidden and is
     * made visible only after a capture has been stopped, so the overlay can then be dismissed by
     * hand.
     */
    private static View createLogView(final Context context) {
        Log.d(TAG, "initLogView: ");
        View root = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.fx7, null);
        final TextView statusView = root.findViewById(R.id.tv_log_status);
        final TextView switchView = root.findViewById(R.id.tv_switch);
        statusView.setText("LOG：" + (LogHelper.enabled ? "开" : "关"));
        switchView.setText(LogHelper.enabled ? "关闭并上传LOG" : "开始抓LOG");
        final View closeView = root.findViewById(R.id.tv_close_debug);
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatWindow.destroy();
            }
        });
        // While capturing: stops capture, shows a loading dialog for Activity contexts or a toast
        // otherwise, then after 500 ms hands file work to a worker thread that appends the device
        // and app report to the log file and uploads it. While not capturing: hides the close
        // button and starts capture.
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "initLogView onClick: " + LogHelper.enabled);
                if (LogHelper.enabled) {
                    closeLog(context);
                    closeView.setVisibility(View.VISIBLE);
                    final Context ctx = context;
                    final boolean isAct = ctx instanceof Activity;
                    final LoadingDialog loadingDialog;
                    if (isAct) {
                        loadingDialog = LoadingDialog.getInstance();
                        loadingDialog.attach(ctx);
                        loadingDialog.setMessage(R.string.uploading);
                    } else {
                        ToastUtil.show(ctx, ctx.getResources().getString(R.string.uploading));
                        loadingDialog = null;
                    }
                    // The delayed task does not touch the file itself; it only posts the write and
                    // upload to a worker thread.
                    ThreadUtil.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ThreadUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    String filePath = LogHelper.getLogFilePath(ctx);
                                    File file = new File(filePath);
                                    // writeLogFile appends to the capture file, so the uploaded
                                    // file holds the captured log followed by the device and app
                                    // report.
                                    writeLogFile(ctx, file);
                                    boolean uploaded = false;
                                    try {
                                        // Upload exceptions are printed, and they do not stop the
                                        // completion step below, which reports the failure.
                                        Log.d(TAG, "initLogView: result = " + HttpUploader.upload(file.getName(), filePath, null, new URL(CommonData.DEBUG_LOG_URL)));
                                        uploaded = true;
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Copied into a final local so the main-thread Runnable below
                                    // can read the outcome.
                                    final boolean uploadOk = uploaded;
                                    // Activity path: the loading dialog is dismissed on the main
                                    // thread, with a toast only on failure. Other contexts get a
                                    // success or failure toast shown straight from the worker
                                    // thread.
                                    if (isAct && loadingDialog != null) {
                                        ThreadUtil.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadingDialog.dismiss();
                                                if (!uploadOk) {
                                                    ToastUtil.show(ctx, "上传失败");
                                                }
                                            }
                                        });
                                    } else {
                                        ToastUtil.show(ctx, uploadOk ? "上传成功" : "上传失败");
                                    }
                                }
                            });
                        }
                    }, 500L);
                } else {
                    closeView.setVisibility(View.GONE);
                    openLog(context);
                }
                // Labels are refreshed right after the click, before the delayed upload has run.
                statusView.setText("LOG：" + (LogHelper.enabled ? "开" : "关"));
                switchView.setText(LogHelper.enabled ? "关闭并上传LOG" : "开始抓LOG");
            }
        });
        return root;
    }

    /**
     * Appends and never truncates: two blank lines, the device report, then for each app a
     * bracketed summary line plus the object's toString, framed by start/end rules only when the
     * list is non-empty, then each extra-info JSON entry on its own line. Any exception is printed
     * and stops further writing, and the writer is closed in finally.
     */
    private static void writeLogFile(Context context, File file) {
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(file, true);
            fileWriter.write("\n\n");
            StringBuilder info = buildDeviceInfo(context);
            fileWriter.write(info.toString());
            fileWriter.write("\n\n");
            List<AppInfo> appInfoList = AbiChecker.getAllAppInfos(context);
            if (!appInfoList.isEmpty()) {
                fileWriter.write("***********************************************start********************************************************\n");
                for (AppInfo item : appInfoList) {
                    // realPath comes from the install manager and is written as null when it has
                    // no record, so it can be compared in the log with item.getPath().
                    ApplicationInfo applicationInfo = AutoInstallManager.getInstance().getApplicationInfo(item.getUid(), item.getAppPackageName(), 0);
                    fileWriter.write("\t***\t" + "[uid=" + item.getUid() + ",\tassistant=" + item.isInAssistant() + ",\t isImportFromSdCard=" + item.isImportFromSdCard()
                            + ",\tpkg=" + item.getAppPackageName() + ",\tname=" + item.getAppName() + ",\trealPath=" + (applicationInfo == null ? null : applicationInfo.sourceDir)
                            + ",\tpath=" + item.getPath()  + "]\t\n" + item.toString() + "\n\n");
                }
                fileWriter.write("***********************************************end********************************************************");
            }
            fileWriter.write("\n\n");
            String extra = ExtraInfoHelper.getExtraInfoJson(context);
            if (!TextUtils.isEmpty(extra)) {
                // extra must parse as a JSON array; optJSONObject gives null for non-object
                // entries, which is written as the text "null".
                JSONArray extraJson = new JSONArray(extra);
                for (int i = 0; i < extraJson.length(); i++) {
                    fileWriter.write(extraJson.optJSONObject(i) + "\n");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the ad_debug flag from the user_phone_info preferences, false when the key is absent.
     */
    public static Boolean isDebugMode(Context context) {
        Boolean result = SpUtil.getBoolean(context, "user_phone_info", "ad_debug", false);
        Log.d(TAG, "checkIsDebugMode: " + result);
        return result;
    }

    /**
     * The checks run in order: unsupported devices return false even in debug mode, debug mode
     * returns true regardless of the wework_clean flag, and otherwise that flag decides,
     * defaulting to false.
     */
    public static Boolean isWeworkCleanMode(Context context) {
        if (!DeviceChecker.isSupportedDevice()) {
            return false;
        }
        if (isDebugMode(context)) {
            return true;
        }
        Boolean result = SpUtil.getBoolean(context, "user_phone_info", "wework_clean", false);
        Log.d(TAG, "checkIsWeworkCleanMode: " + result);
        return result;
    }

    /**
     * Looks up the installed record off the main thread. When found, builds a detail text
     * (package, name, version code and name read from the APK, ABI, helper flag, path and optional
     * plugin state) and shows it on the main thread with the left button hidden. When no record
     * exists, a toast reports that the install did not succeed.
     */
    public static void showAppInfoDialog(final Context context, final AppInfo appInfo) {
        Log.d(TAG, "showDialogForAppInfo: " + appInfo);
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                ApplicationInfo applicationInfo = AutoInstallManager.getInstance()
                        .getApplicationInfo(appInfo.getUid(), appInfo.getAppPackageName(), 0);
                if (applicationInfo != null) {
                    final StringBuffer buffer = new StringBuffer();
                    buffer.append("* pkg:\t" + appInfo.getAppPackageName());
                    buffer.append("\n");
                    buffer.append("* appName:\t" + PackageUtils.getAppName(context, appInfo.getAppPackageName()));
                    buffer.append("\n");
                    buffer.append("* ver:\t" + PackageUtils.getApkVersionCode(context, applicationInfo.sourceDir));
                    buffer.append("\n");
                    buffer.append("* verName:\t" + PackageUtils.getApkVersionName(context, applicationInfo.sourceDir));
                    buffer.append("\n");
                    buffer.append("* abi:\t" + AbiInfoUtil.formatAbi(AbiInfoUtil.getAbiInfo(context, appInfo.getAppPackageName(), applicationInfo.sourceDir)));
                    buffer.append("\n");
                    buffer.append("* inAssistant:\t" + appInfo.isInAssistant());
                    buffer.append("\n");
                    buffer.append("* path:\t" + applicationInfo.sourceDir);

                    // Plugin state is added only when the app has a plugin name, and the enabled
                    // check is queried for the fixed id given here.
                    String pluginName = PluginHelper.getPluginName(appInfo.getAppPackageName(), appInfo.getUid());
                    if (!TextUtils.isEmpty(pluginName)) {
                        buffer.append("\n");
                        buffer.append("* plugin:\t" + pluginName);
                        buffer.append(", \t enable: " + PluginHelper.isPluginEnabled(appInfo.getAppPackageName(), appInfo.getUid(), "com.plugin.check.illegal"));
                    }

                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            final Dialog dialog = new DialogBuilder.Builder()
                                    .setMessage((CharSequence) buffer.toString())
                                    .setLeftHidden(true)
                                    .setContentLeft(true)
                                    .setRightText(context.getResources().getString(R.string.dialog_sure))
                                    .setClickListener(new DialogBuilder.ClickListener() {
                                        @Override
                                        public void onClickLeft(Dialog dialog) {
                                        }

                                        @Override
                                        public void onClickRight(Dialog dialog) {
                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                            // Confirming the dialog may start cleanup of the
                                            // hard-coded package; cleanWeworkIfNeeded decides
                                            // whether it runs.
                                            cleanWeworkIfNeeded(context, appInfo);
                                        }
                                    })
                                    .show(context);
                            if (dialog != null && !dialog.isShowing()) {
                                dialog.show();
                            }
                        }
                    });
                } else {
                    ToastUtil.show(context, "未安装成功");
                }
            }
        });
    }

    /**
     * Returns unless the package matches the fixed id and the clean mode check passed. Cleanup
     * then runs in the background behind a loading dialog, and completion is toasted on the main
     * thread whatever cleanWework returns.
     */
    private static void cleanWeworkIfNeeded(final Context context, final AppInfo appInfo) {
        Boolean isEnableCleanWework = isWeworkCleanMode(context);
        Log.d(TAG, "checkNeedCleanWework: " + isEnableCleanWework + ", " + appInfo.getAppPackageName());
        if (!TextUtils.equals(appInfo.getAppPackageName(), "com.tencent.wework")) {
            return;
        }
        if (isEnableCleanWework) {
            final LoadingDialog loading = LoadingDialog.getInstance();
            loading.attach(context);
            loading.setMessage(R.string.checking);
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    cleanWework(context, appInfo.getUid());
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.dismiss();
                            ToastUtil.show(context, R.string.clean_complete);
                        }
                    });
                }
            });
        }
    }

    /**
     * Resets the fixed package for the given uid inside the virtual environment: clears the
     * package, deletes its plugin directory except app_data, files and databases, deletes the
     * migration path, then runs VirtualAppManager.Builder on the same APK path. Returns true only
     * when the APK file no longer exists and false in every other case, including a missing
     * record.
     */
    public static boolean cleanWework(final Context context, int uid) {
        ApplicationInfo applicationInfo = AutoInstallManager.getInstance().getApplicationInfo(uid, "com.tencent.wework", 0);
        Log.d(TAG, "cleanWework: info = " + applicationInfo + ", " + uid);
        if (applicationInfo != null) {
            String apkPath = applicationInfo.sourceDir;
            Log.d(TAG, "cleanWework sourceDir: " + apkPath);
            File file = new File(apkPath);
            // When the APK file is gone, nothing is cleared, since the final build step reuses
            // this path.
            if (!file.exists()) {
                return true;
            }
            // clearPackage runs before the directory pass; the filter below keeps the three named
            // entries so app data, files and databases stay on disk.
            AutoInstallManager.getInstance().clearPackage(uid, "com.tencent.wework");
            File dir = new File(VirtualAppManager.getGamePluginDir(context, "com.tencent.wework", uid));
            if (dir.isDirectory()) {
                // everything except app_data, files and databases is deleted
                File[] files = dir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File file) {
                        boolean reBoolean = false;
                        if (file.getName().equals("app_data")
                                || file.getName().equals("files")
                                || file.getName().equals("databases")) {
                            reBoolean = true;
                        }
                        if (reBoolean) {
                            Log.d(TAG, "cleanWework accept: continue = " + file.getAbsolutePath());
                        }
                        return !reBoolean;
                    }
                });
                // listFiles returns null when the directory cannot be read, in which case nothing
                // is deleted.
                if (files != null) {
                    for (File item : files) {
                        FileDeleter.delete(item);
                    }
                }
            }
            // Any migration copy for this uid and package is deleted as a whole when it exists.
            String migrationPath = MigrationPathUtil.getMigrationPath(context, uid, "com.tencent.wework");
            File migrationFile = new File(migrationPath);
            if (migrationFile.exists()) {
                FileDeleter.delete(migrationFile);
            }
            // The build result is only logged, and the flags passed to the builder are fixed
            // values.
            Log.d(TAG, "cleanWework ret: " + new VirtualAppManager.Builder()
                    .setApkPath(apkPath)
                    .setUid(uid)
                    .setMulti(true)
                    .setVmFlagEnabled(true)
                    .setUseDefaultSpeed(true)
                    .build(context) + ", " + uid);
        }
        return false;
    }
}
