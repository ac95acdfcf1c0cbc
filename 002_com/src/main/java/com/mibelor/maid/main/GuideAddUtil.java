/*
 * Shows a full-screen dialog of installed apps the user may import, preselects some of them, and
 * hands the chosen package names to a Callback. init builds the dialog and adapter, then loads
 * candidates on a background thread and posts updateList to the main thread, which fills the
 * adapter and shows the dialog. Candidates are the local installed list merged with default
 * packages, minus an exclusion list from SharedPreferences or PackageConfig. Import collects
 * checked rows, records them in the background, dismisses the dialog and calls onFinish with the
 * list; skip and back call onFinish(null) and then onCancel. The receiver and handler share the
 * mAdding32/mAdding64 flags and mMainProcessPid to react to an add-list-done broadcast and to a
 * repeating running-service check.
 */
package com.mibelor.maid.main;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.maid.AppConfig;
import com.mibelor.maid.ImportedAppsRecorder;
import com.mibelor.maid.R;
import com.mibelor.maid.config.AppAdminChecker;
import com.mibelor.maid.main.adapter.BaseItemAdapter;
import com.mibelor.maid.ad.ItemViewHolder;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Dialog that suggests installed apps for the user to import.
 */
public class GuideAddUtil {
    private static final String TAG = "GuideAddUtil";
    /**
     * Sentinel package name: a row whose package name equals this gets no checkbox and opens
     * MainActivity when tapped.
     */
    private final String mAction = "add";
    /**
     * getInstance checks and creates this with no locking, so it stays a single instance only when
     * every call comes from one thread.
     */
    private static GuideAddUtil sInstance;
    /**
     * Dismissed by the receiver once neither the 32-bit nor the 64-bit add is in progress.
     */
    private LoadingDialog mCompletionListener;

    private Callback mListener;
    /**
     * Set to null after dismissDialog2 or a failed show, after which showDialog2, dismissDialog2
     * and the back-key listener do nothing until init builds a new dialog.
     */
    private Dialog mDialog;
    private Button mImportButton;
    private RecyclerView mRecyclerView;
    /**
     * Upper bound on candidate rows; 12 until init recomputes it from the import limit and the
     * display style, e.g. 9 for card style when multiple imports are allowed.
     */
    private int mMaxCount = 12;

    private Resources mResources;
    private String mPackageName;
    /**
     * Tip text per package name; when null every row's tip is cleared.
     */
    private Map<String, String> mAppTips;

    private Context mContext;
    /**
     * Replaced on a background thread in init and then read on the main thread by the posted
     * updateList call.
     */
    private ArrayList<AppEntry> mAppList = new ArrayList<>();
    private AppAdapter mAdapter;
    /**
     * Set true by addApps2 for a non-empty import and cleared by the receiver; while true, the
     * handler's MSG_SHOW_DIALOG case scans running services.
     */
    private boolean mAdding32;
    private boolean mAdding64;
    private boolean mReceiverRegistered;
    /**
     * Static, so the flag outlives the dialog and the instance; it is set after the import button
     * hands off the selection.
     */
    private static boolean importRequested;
    /**
     * Reacts only to the add-list-done action. It clears the 32-bit flag, and if no 64-bit add is
     * pending it finishes: dismisses the loading dialog, unregisters itself, reports
     * onFinish(null) and drops any queued service check.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // The action string is built from the receiving context's package name, so only this
            // package's broadcast matches.
            if ((context.getPackageName() + ".action.addList.done").equals(action)){
                mAdding32 = false;
                Log.d(TAG, "mReceiver ACTION_ADD_LIST_DONE 32位 isAdding_32=" +
                        mAdding32+" isAdding_64="+mAdding64);
                if (!mAdding64) {
                    if (mCompletionListener != null) {
                        mCompletionListener.dismiss();
                    }
                    // The flag guards against unregistering a receiver that is not registered,
                    // which throws IllegalArgumentException; the catch covers any other failure.
                    if (mReceiverRegistered) {
                        try {
                            mContext.unregisterReceiver(mReceiver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mReceiverRegistered = false;
                    }
                    if (mListener != null) {
                        mListener.onFinish(null);
                    }
                    if (mHandler != null) {
                        // Message 1 is MSG_SHOW_DIALOG, so this stops the 20-second re-check loop.
                        mHandler.removeMessages(1);
                    }
                }
            }
        }
    };

    private final int MSG_SHOW_DIALOG = 1;
    private final int MSG_CHECK_ACTIVE = 2;
    /**
     * Pid of the first SmtServService process seen for this package; 0 means none has been
     * recorded yet.
     */
    private int mMainProcessPid = 0;
    /**
     * Bound to the main looper so adapter and dialog work in handleMessage runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: msg = " + msg.what);
            switch (msg.what) {
                case MSG_CHECK_ACTIVE:
                    // Refreshes the adapter from the current list, which resets check states, and
                    // shows the dialog.
                    updateList(mAppList);
                    break;
                case MSG_SHOW_DIALOG:
                    // isRun starts true when no 32-bit add is pending, so running services are
                    // scanned only while one is.
                    boolean isRun = !mAdding32;
                    if (!isRun){
                        ActivityManager mActivityManager = (ActivityManager) mContext
                                .getSystemService(Context.ACTIVITY_SERVICE);
                        // Returns at most 400 entries; on Android 8.0 and later the platform lists
                        // only the caller's own services.
                        List<ActivityManager.RunningServiceInfo> serviceList = mActivityManager
                                .getRunningServices(400);
                        if (serviceList != null) {
                            int size = serviceList.size();
                            Log.d(TAG, "serviceList size = " + size);
                            // The label lets the pid match break out of the whole loop, not only
                            // the inner if.
                            flag:
                            for (int i = 0; i < size; i++) {
                                Log.d(TAG, "serviceList[" + i + "] = "
                                        + serviceList.get(i).service.getClassName()
                                        + ",serviceList PackageName = "
                                        + serviceList.get(i).service.getPackageName());
                                if (SmtServService.class.getName()
                                        .equals(serviceList.get(i).service.getClassName())) {
                                    //如果同一去包名(应用进程)下
                                    if (mContext.getPackageName()
                                            .equals(serviceList.get(i).service.getPackageName())) {
                                        int cpid = serviceList.get(i).pid;
                                        Log.d(TAG, "MSG_CHECK_ACTIVE_SRV cpid = " + cpid
                                                + ", mMainProcess = " + mMainProcessPid);
                                        // The first match pins its pid. Example: first scan sees
                                        // pid 1234, stores it and counts as running; if a later
                                        // scan finds the service only under pid 5678, isRun stays
                                        // false and the checked apps are imported.
                                        if (mMainProcessPid == 0){//为0，说明现在都没有一个进程存活，则定为当前进程
                                            mMainProcessPid = cpid;
                                            isRun = true;
                                        }else {
                                            if (mMainProcessPid == cpid){
                                                isRun = true;
                                            }
                                        }
                                        if (isRun){
                                            break flag;
                                        }
                                    } else {//不是同一包名下
                                        //来自64位进程的，不予理睬
                                        boolean isB64 =
                                                (mContext.getPackageName() + ".b64").equals(serviceList.get(i)
                                                        .service.getPackageName());
                                    }
                                }
                            }
                        }
                    }
                    Log.d(TAG, "isRun = " + isRun);
                    // Not running: import whatever is checked now. Running: check again in 20000
                    // ms (20 s).
                    if (!isRun) {
                        if(mAdapter != null){
                            addSelectedApps(mAdapter.getCheckedMap());
                        }
                    } else {
                        // Removing first leaves at most one pending check in the queue.
                        mHandler.removeMessages(MSG_SHOW_DIALOG);
                        Message msg1 = mHandler.obtainMessage(MSG_SHOW_DIALOG);
                        mHandler.sendMessageDelayed(msg1, 20000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Private so instances come only from getInstance.
     */
    private GuideAddUtil() {
    }

    public static boolean isImportRequested() {
        return importRequested;
    }

    public static void setImportRequested(boolean importRequested) {
        GuideAddUtil.importRequested = importRequested;
    }

    /**
     * Same static flag as isImportRequested; both accessor pairs read and write importRequested.
     */
    public static boolean hasUsedGuideApp() {
        return isImportRequested();
    }

    public static void setUsedGuideApp(boolean used) {
        setImportRequested(used);
    }

    public static GuideAddUtil getInstance() {
        if (sInstance == null) {
            sInstance = new GuideAddUtil();
        }
        return sInstance;
    }

    /**
     * Must run before updateList or showDialog2, which use the adapter and dialog built here. A
     * null context or listener returns without changing any state. Each call builds a new dialog
     * and adapter, which is how a dialog nulled by dismissDialog2 is shown again.
     */
    public void init(Context context, Callback listener) {
        if (context == null || listener == null){
            return;
        }

        this.mContext = context;
        this.mPackageName = context.getPackageName();
        this.mResources = context.getResources();
        mListener = listener;
        mDialog = new Dialog(context, R.style
                .pop_custom_dialog_theme);

        // Inflated with no parent, so the root's own layout params are ignored; the window
        // attributes below size the dialog instead.
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.ht4, null);
        mDialog.setContentView(convertView);
        mRecyclerView = (RecyclerView) convertView.findViewById(R.id.recycler_guide_add);
        mAdapter = new AppAdapter(context, R.layout.dz4, mAppList);
        // List style uses one column; large style in large-screen mode uses 2 columns; card,
        // compact or simple style use 3; any other style uses 4.
        if (DeviceChecker.isListStyle()){
            mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        }else {
            if (DeviceChecker.isLargeStyle() && VersionUtil.isLargeScreenMode(context)) {
                mRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            } else if (DeviceChecker.isCardStyle() || DeviceChecker.isCompactStyle() || DeviceChecker.isSimpleStyle()){
                mRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            } else {
                mRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            }
        }

        mRecyclerView.setAdapter(mAdapter);
        if (DeviceChecker.isCardStyle()) {
            // Card style puts a 4 dp gap on every side of each item.
            mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    parent.getChildAdapterPosition(view);
                    outRect.top = DensityUtil.dp2px(mContext, 4);
                    outRect.left = DensityUtil.dp2px(mContext, 4);
                    outRect.right = DensityUtil.dp2px(mContext, 4);
                    outRect.bottom = DensityUtil.dp2px(mContext, 4);
                }
            });
        }

        mImportButton = (Button) convertView.findViewById(R.id.guide_add_import);
        // Simple style keeps the layout's own text; in card style updateButtonText later replaces
        // this with a count of checked apps.
        if (!DeviceChecker.isSimpleStyle()){
            String importButtonText;
            if (VersionUtil.isFreeVersion(mContext)){
                importButtonText = mContext.getString(R.string.free_guide_add_import);
            }else {
                importButtonText = mContext.getString(R.string.guide_add_import);
            }
            mImportButton.setText(importButtonText);
        }
        mImportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects checked rows and hands them off; the flag is set after the hand-off.
                addSelectedApps(mAdapter.getCheckedMap());
                importRequested = true;
            }
        });

        convertView.findViewById(R.id.guide_add_jump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InstallResultReporter.reportSkip(mContext);
                // Dismissal comes before the callbacks, and onFinish(null) is always sent before
                // onCancel.
                dismissDialog2();
                if (mListener != null) {
                    mListener.onFinish(null);
                    mListener.onCancel();
                }
            }
        });

        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Both dimensions MATCH_PARENT with centre gravity, so the dialog fills the window.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setWindowAnimations(R.style.dialogWindowAnim);
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
        // Single import allowed: 1 row. Otherwise 16, overridden by the first matching style: card
        // 9, compact 12, list 8, simple 6, large in large-screen mode 4.
        if (com.galtenor.kxqp.util.ImportLimitUtil.allowMultiple(context)) {
            mMaxCount = 16;
            if (DeviceChecker.isCardStyle()) {
                mMaxCount = 9;
            } else if (DeviceChecker.isCompactStyle()) {
                mMaxCount = 12;
            } else if (DeviceChecker.isListStyle()) {
                mMaxCount = 8;
            }else if (DeviceChecker.isSimpleStyle()) {
                mMaxCount = 6;
            } else if (DeviceChecker.isLargeStyle() && VersionUtil.isLargeScreenMode(context)) {
                mMaxCount = 4;
            }
        } else {
            mMaxCount = 1;
        }
        // Outside touches do not close the dialog; back is handled by the key listener below.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                // Returning true consumes back even when the dialog is not showing, so the
                // dialog's default cancel never runs; the callbacks fire only if it was showing.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    InstallResultReporter.reportBack(mContext);
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                        if (mListener != null) {
                            mListener.onFinish(null);
                            mListener.onCancel();
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        // Package lookups run off the main thread. An empty result returns early, so from this
        // path the dialog is never shown and no callback fires.
        ThreadUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                mAppList = getCandidateApps(mContext);
                if(mAppList.size() == 0){
                    return;
                }
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateList(mAppList);
                    }
                });
            }
        });
    }

    /**
     * Card style only: formats guide_add_import with the number of checked rows as its argument.
     */
    private void updateButtonText(){
        if (DeviceChecker.isCardStyle() && mAdapter != null && mImportButton != null){
            String mButtonString = String.format(mContext.getString
                            (R.string.guide_add_import),
                    getSelectedPackages(mAdapter.getCheckedMap()).size());
            mImportButton.setText(mButtonString);
        }
    }

    /**
     * Must run on the main thread. setData resets every check state to the preselection, so
     * calling this discards the user's picks.
     */
    public void updateList(ArrayList<AppEntry> appList) {
        Log.d(TAG, "showDialog: " + (appList != null ? appList.size() : null));
        mAdapter.setData(appList);
        updateButtonText();
        showDialog2();
    }

    public void showDialog2() {
        Log.d(TAG, "showDialog: " );
        try {
            // Shows at most once. If show throws, the dialog is dropped and later calls do nothing
            // until init runs again.
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
                InstallResultReporter.reportShow(mContext);
            }
        } catch (Exception e) {
            Log.e(TAG, "showDialog()", e);
            mDialog = null;
        }
    }

    /**
     * After dismissal the reference is cleared, so the back-key listener and showDialog2 see null
     * from then on.
     */
    public void dismissDialog2() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "dismissDialog()", e);
            mDialog = null;
        }
    }

    /**
     * Builds the ordered, de-duplicated name list (locally installed first, then defaults), then
     * keeps names that are not excluded, resolve to non-null ApplicationInfo and pass AppFilter
     * when listed in filterCandidates. It stops at mMaxCount, and an exception skips only that
     * package.
     */
    private ArrayList<AppEntry> getCandidateApps(Context context) {
        Log.d(TAG, "getPackageNameList: ");
        ArrayList<AppEntry> appList = new ArrayList<>();

        ArrayList<String> mBlackList = getBlackList(context);

        ArrayList<String> packageNameList = new ArrayList<>();

        List<String> pkgList = RecommendListUtil.getInstance().getLocalInstalledList(mContext);
        for (String packname : pkgList) {
            if (!packageNameList.contains(packname)){
                packageNameList.add(packname);
            }
        }

        List<String> defaultList = Arrays.asList(com.galtenor.kxqp.util.PackageLists.defaultPackages);
        for (String pkg : defaultList) {
            if (!packageNameList.contains(pkg)){
                packageNameList.add(pkg);
            }
        }
        boolean hasContainedWechat = false;
        for (String packageName : packageNameList) {
            // Linear contains on an ArrayList; each lookup scans the whole exclusion list.
            if (mBlackList.contains(packageName)) {//过滤黑名单,
                continue;
            }

            try {
                ApplicationInfo packageInfo = com.android.helper.PackageHelper.getApplicationInfo(context, packageName);
                if (packageInfo == null){
                    continue;
                }
                if (com.mibelor.maid.config.PackageConfig.filterCandidates.contains(packageName)) {
                    if (AppFilter.shouldFilter(context, packageName)) {
                        Log.d(TAG, "getAppInfoList: filter " + packageName);
                        continue;
                    }
                }
                if (TextUtils.equals(packageName, "com.tencent.mm")){
                    // Set only for an entry that passed every filter, so an excluded WeChat still
                    // counts as absent below.
                    hasContainedWechat = true;
                }
                AppEntry appEntry = new AppEntry(packageName,packageInfo);
                appList.add(appEntry);
                if (appList.size() == mMaxCount) {
                    break;
                }
            } catch (Exception e) {
                LogUtil.d(TAG, "2getAppInfoList: has exception = " + e.getMessage());
            }
        }
        //为64位机器添加微信进去
        if (AbiChecker.checkIsAbi64() && !hasContainedWechat) {
            // Inserts a WeChat entry with null info at the front. Example: max 12, 12 collected,
            // none WeChat: insertion gives 13 and the last is dropped, leaving 12 with WeChat
            // first.
            appList.add(0,new AppEntry("com.tencent.mm",null));
            if (appList.size() > mMaxCount) {
                appList.remove(appList.size() - 1);
            }
        }

        Log.d(TAG, "getPackageNameList: end");
        return appList;
    }

    /**
     * Builds the exclusion list used by getCandidateApps: the package saved under ext_app_info/pkg
     * if non-empty, plus either the semicolon-split black_list preference with empty pieces
     * dropped ("a;;b;" gives a and b) or, only when that key is absent, defaultBlackList.
     */
    public ArrayList<String> getBlackList(Context context) {
        ArrayList<String> whiteList = new ArrayList<>();
        String excAppPackage = SpUtil.getString(context, "ext_app_info","pkg", null);
        if (!TextUtils.isEmpty(excAppPackage)){
            whiteList.add(excAppPackage);
        }

        //从配置文件获取
        SharedPreferences black_list = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        String item = black_list.getString("black_list", null);
        if (item == null) {
            whiteList.addAll(Arrays.asList(com.mibelor.maid.config.PackageConfig.defaultBlackList));
        }else {
            String[] whiteListString = item.split(";");
            for (String itemString: whiteListString) {
                if(!TextUtils.isEmpty(itemString)){
                    whiteList.add(itemString);
                }
            }

        }
        return whiteList;
    }

    /**
     * Appends extraBlackList names not already present to the static defaultBlackList, only when
     * the admin check passes, CloneInfo is available and it is either enabled below API 28 or
     * always on. The contains check keeps repeat calls from adding duplicates. It affects
     * getBlackList only while no black_list preference is stored.
     */
    public static void updateDefaultBlackList(Context context) {
        Log.d(TAG, "updateDefaultBlackList: start " +
                context + ", " + context.getApplicationContext() + ", " + AppConfig.getVersionType());
        if (AppAdminChecker.isAdmin(context) && com.galtenor.kxqp.info.CloneInfo
                .isAvailable() && ((Build.VERSION.SDK_INT < 28 && com.galtenor.kxqp.info.CloneInfo
                .isEnabled(context)) || com.galtenor.kxqp.info.CloneInfo.isAlwaysOn())){
            Log.d(TAG, "updateDefaultBlackList: count = "+ com.mibelor.maid.config.PackageConfig
                    .defaultBlackList.length);
            ArrayList<String> mBlackList = new ArrayList<>(Arrays.asList(com.mibelor
                    .maid.config.PackageConfig.defaultBlackList));
            ArrayList<String> supperList = new ArrayList<>(Arrays.asList(com.mibelor
                    .maid.config.PackageConfig.extraBlackList));
            for (String packageName :supperList) {
                if(!mBlackList.contains(packageName)){
                    mBlackList.add(packageName);
                }
            }
            com.mibelor.maid.config.PackageConfig.defaultBlackList = mBlackList.toArray(new String[0]);
            Log.d(TAG, "2updateDefaultBlackList: count = "+ com.mibelor.maid.config.PackageConfig
                    .defaultBlackList.length);
        }
        Log.d(TAG, "updateDefaultBlackList: end");

    }

    /**
     * Recording runs in the background and may finish after addApps2 has already reported the same
     * list; it runs even for an empty selection.
     */
    private void addSelectedApps(HashMap<AppEntry, Boolean> map) {
        final ArrayList<String> selectedPackages = getSelectedPackages(map);
        ThreadUtil.runOnBackground(new Runnable() {
            @Override
            public void run() {
                ImportedAppsRecorder.record(mContext, selectedPackages);
            }
        });
        addApps2(selectedPackages);
    }

    /**
     * Null map gives an empty list, and null values count as unchecked. The map passed in is the
     * adapter's LinkedHashMap, so names come out in display order.
     */
    private ArrayList<String> getSelectedPackages(HashMap<AppEntry, Boolean> map) {
        ArrayList<String> result = new ArrayList<>();
        if (map == null) {
            return result;
        }
        for (AppEntry key : map.keySet()) {
            Boolean temp = map.get(key);
            boolean checked = false;
            if (temp != null) {
                checked = temp;
            }
            if (checked) {
                result.add(key.getPackageName2());
            }
        }
        return result;
    }

    /**
     * Empty selection reports an empty import, then dismisses and sends onFinish(null) only when a
     * listener is set. Otherwise it marks the 32-bit add as pending, joins the names for the log
     * ([a, b, c] gives "a;b;c"), dismisses and sends the list.
     */
    private void addApps2(ArrayList<String> packageList) {
        if (packageList.isEmpty()) {
            InstallResultReporter.reportEmptyImport(mContext);
            if (mListener != null) {
                dismissDialog2();
                mListener.onFinish(null);
            }
            return;
        }
        mAdding32 = true;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < packageList.size(); i++) {
            if (i == (packageList.size() - 1)) {
                sb.append(packageList.get(i));
            } else {
                sb.append(packageList.get(i) + ";");
            }
        }
        Log.d(TAG, "addApps(): 32位=" + sb.toString());

        if (mListener != null) {
            dismissDialog2();
            mListener.onFinish(packageList);
        }
    }

    /**
     * Does not override equals or hashCode, so the checked map matches entries by identity, and
     * lookups must use the same objects setData stored. appInfo is null for the WeChat
     * placeholder.
     */
    class AppEntry {
        private String packageName;
        private ApplicationInfo appInfo;

        public ApplicationInfo getAppInfo() {
            return appInfo;
        }

        public AppEntry(String packageName, ApplicationInfo appInfo) {
            this.packageName = packageName;
            this.appInfo = appInfo;
        }

        public String getPackageName2() {
            return packageName;
        }
    }

    class AppAdapter extends BaseItemAdapter<AppEntry> {
        /**
         * Read from the outer mContext when the adapter is built, so init has to set mContext
         * first, which it does.
         */
        PackageManager mPackageManager = mContext.getPackageManager();
        /**
         * Insertion order matches display order, so selected names come out in row order.
         */
        private LinkedHashMap<AppEntry, Boolean> mCheckedMap = new LinkedHashMap<>();

        public AppAdapter(Context context, int layoutId, List<AppEntry> data) {
            super(context, layoutId, data);
        }

        public HashMap<AppEntry, Boolean> getCheckedMap() {
            return mCheckedMap;
        }

        /**
         * Clears old rows and checks. A row is preselected only if its index is below 3 (below 1
         * when single-recommend is on) and its package is among the first 30 recommended. Example:
         * rows [x, wechat, y, z], recommended has wechat and z: wechat checked at index 1, z
         * unchecked at index 3.
         */
        public void setData(ArrayList<AppEntry> data) {
            mData.clear();
            mCheckedMap.clear();
            List<String> recommendList = Arrays.asList(com.galtenor.kxqp.util.PackageLists.recommendedPackages);
            if (recommendList != null && recommendList.size() >= 30) {
                recommendList = recommendList.subList(0, 30);
            }
            int size = data.size();
            for (int i = 0; i < size; i++) {
                AppEntry appEntry = data.get(i);
                mData.add(appEntry);
                int checkedSize = 3;
                if (VersionUtil.isSingleRecommend(mContext)){
                    checkedSize = 1;
                }
                if (i < checkedSize && recommendList != null && recommendList.contains(appEntry.getPackageName2())) {
                    mCheckedMap.put(appEntry, true);
                } else {
                    mCheckedMap.put(appEntry, false);
                }
            }
            GuideAddUtil.AppAdapter.this.notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            final AppEntry appEntry = mData.get(position);

            RelativeLayout relativeLayout = (RelativeLayout) holder.getView(R.id.root_relative);
            if (!DeviceChecker.isCardStyle() && !DeviceChecker.isListStyle()){
                relativeLayout.setBackgroundColor(Color.WHITE);
            }
            if (DeviceChecker.isCardStyle()){
                // Square cells three to a row after 56 dp of margins. Example: 1080 px screen at
                // density 3 gives 56 dp = 168 px, so each cell is (1080 - 168) / 3 = 304 px.
                int realWidth = (DensityUtil.getScreenWidth(mContext) - DensityUtil.dp2px(mContext,56))/3;
                relativeLayout.setLayoutParams(new AbsListView.LayoutParams(realWidth,realWidth));
            }
            TextView label = (TextView) holder.getView(R.id.item_app_name);
            TextView tipText = (TextView) holder.getView(R.id.item_app_tip);
            ImageView icon = (ImageView) holder.getView(R.id.item_app_icon);
            CheckBox checkBox = (CheckBox) holder.getView(R.id.item_checkbox);
            if (DeviceChecker.isLargeStyle() && VersionUtil.isLargeScreenMode(mContext)) {
                ViewGroup.LayoutParams lp = icon.getLayoutParams();
                lp.width = DensityUtil.dp2px(mContext,70);
                lp.height = DensityUtil.dp2px(mContext,70);
            }

            final String packageName = appEntry.getPackageName2();
            if (mAction.equals(packageName)) {
                checkBox.setVisibility(View.GONE);
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog2();
                        mContext.startActivity(new Intent(mContext,MainActivity.class));
                    }
                });
            } else {
                Boolean temp = mCheckedMap.get(appEntry);
                boolean checked = false;
                if (temp != null) {
                    checked = temp;
                }
                // Captured at bind time; every toggle calls notifyDataSetChanged, so the value is
                // refreshed before the next tap.
                final boolean wasChecked = checked;

                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(checked);
                // The checkbox ignores taps, so the row click is the only way to toggle, and it
                // reads the state bound from the map.
                checkBox.setClickable(false);
                Log.d(TAG, "getView: " + ", " + relativeLayout +
                        ", " + checked);
                relativeLayout.setSelected(checked);
                if (DeviceChecker.isLargeStyle()) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            checkBox.getLayoutParams();
                    // Large style enlarges the box from 18 dp to 20 dp when checked; in
                    // large-screen mode it also gets a 61 dp start margin.
                    layoutParams.width = checked ? DensityUtil.dp2px(mContext, 20)
                            : DensityUtil.dp2px(mContext, 18);
                    layoutParams.height = checked ? DensityUtil.dp2px(mContext, 20)
                            : DensityUtil.dp2px(mContext, 18);
                    if (VersionUtil.isLargeScreenMode(mContext)) {
                        layoutParams.setMarginStart(DensityUtil.dp2px(mContext, 61));
                    }
                    checkBox.setLayoutParams(layoutParams);
                }
                relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Under any listed style at most 3 rows may be checked: with 3 checked,
                        // tapping an unchecked row shows a toast and changes nothing, while
                        // tapping a checked row still unchecks it. Any other style has no limit
                        // beyond the row count.
                        if ((DeviceChecker.isLargeStyle() || DeviceChecker.isCardStyle()
                                || DeviceChecker.isCompactStyle()
                                || DeviceChecker.isListStyle() || DeviceChecker.isSimpleStyle())
                                && (getSelectedPackages(mCheckedMap).size() >= 3)
                                && !wasChecked){
                            ToastUtil.showToast(mContext, R.string.max_checked_app_three);
                            return;
                        }
                        boolean isChecked = checkBox.isChecked();
                        mCheckedMap.put(appEntry, !isChecked);
                        // Rebinds every row so checkbox, selection state and size reflect the new
                        // map, then recounts the button text.
                        notifyDataSetChanged();
                        updateButtonText();
                    }
                });
            }

            try {
                final ApplicationInfo packageInfo = appEntry.getAppInfo();
                // Label and icon come from ApplicationInfo; with null info only the WeChat
                // placeholder gets a bundled label and icon.
                if (packageInfo != null) {
                    CharSequence labelStr = packageInfo.loadLabel(mPackageManager);
                    String nameText = labelStr.toString();
                    Drawable iconDrawable = packageInfo.loadIcon(mPackageManager);
                    label.setText(nameText);
                    icon.setImageDrawable(iconDrawable);
                }else {
                    if (TextUtils.equals(appEntry.getPackageName2(),"com.tencent.mm")){
                        label.setText("微信");
                        icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic1));
                    }
                }

            } catch (Exception e) {
                Log.e(TAG, "handleIconAndName getView: has exception = " + e.getMessage());
            }

            // Tips appear only at positions 0, 1 and 3, when enabled and mAppTips is set; a
            // package with no tip gets null text. Other rows are cleared so recycled views drop an
            // old tip.
            boolean needTip = position == 0 || position == 1 || position == 3;
            if (VersionUtil.isTipEnabled(mContext) && mAppTips != null && needTip) {
                boolean containsTip = mAppTips.containsKey(packageName);
                String tips = mAppTips.get(packageName);
                Log.d(TAG, "getView: packageName=" + packageName + ",text=" + tips + ", " + containsTip);
                tipText.setText(tips);
            } else {
                tipText.setText("");
            }

        }

    }

    /**
     * Empty default methods, so callers override only what they need. onFinish(null) means nothing
     * is imported (skip, back, empty selection, or the receiver finishing); a non-null list
     * carries the selected package names.
     */
    public static class Callback {
        public void onFinish(List<String> list) {
        }
        public void onCancel() {
        }
    }

}
