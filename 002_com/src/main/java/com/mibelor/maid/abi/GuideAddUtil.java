/*
 * Shows a full-screen first-run dialog that lets the user pick apps to import, then reports the
 * choice through a Callback. showGuideAdd builds the dialog, the GuideAdapter and a layout manager
 * chosen by GuideStyle, then builds the candidate list on a background thread and fills the
 * adapter on the UI thread. Taps on items change the adapter's checkedStates map. Import passes
 * the checked package names to saveSelectedApps in the background and to the callback through
 * nextStepAfterImport, while skip and back only notify the callback. Every exit path ends in
 * releaseResources, which also clears the static instance, so the next getInstance call builds a
 * fresh object.
 */
package com.mibelor.maid.abi;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import blacklist.BlackListConfig;
import blacklist.BlackListSwitch;

import com.mibelor.maid.GameUtil;
import com.mibelor.maid.R;
import com.mibelor.maid.common.SpM;
import com.mibelor.maid.abi.recycler.CommonViewHolder;
import com.mibelor.maid.abi.recycler.LayoutProvider;
import com.mibelor.maid.abi.recycler.CommonAdapter;
import com.mibelor.maid.statistic.StatisticUtil;
import com.mibelor.maid.SelectedAppStore;
import com.mibelor.maid.util.VMFU;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.RuntimeInfo;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.PermissionUtil;
import com.galtenor.kxqp.util.InstalledApps;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.DefaultApps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pkg.AppInfoUtil;

import rom.RomUtil;

public class GuideAddUtil {
    /**
     * Created lazily by getInstance and set back to null by releaseResources. After a dismissal,
     * the next caller gets a new object whose fields have their defaults again (maxCount 12, both
     * adding flags false).
     */
    public static GuideAddUtil instance;
    public GuideAdapter adapter;
    public Context context = null;
    public Callback callback = null;
    /**
     * nextStepAfterImport sets adding32 true and the add-list-done broadcast clears it;
     * checkHandler counts a false adding32 as already running. adding64 is only read in this
     * class.
     */
    public boolean adding32 = false;
    public boolean adding64 = false;
    public TextView importView;
    /**
     * Owned by this instance. dismissDialog2, showDialog's failure path and releaseResources set
     * it to null.
     */
    public Dialog dialog;

    /**
     * These two tags stand in for package names on list entries that are not apps.
     * onBindViewHolder sends taps on an addTag entry to AddAppActivity and taps on a guideMoreTag
     * entry to the permission grant flow.
     */
    public final String addTag = "add";
    public final String guideMoreTag = "guide_more";

    public static boolean isFirstGuideDialog(Context context) {
        // When the key was never written, the default is the negation of isMultiApp. A later
        // setFirstGuideDialog call overrides it.
        return SpM.getBoolean(context, "sundry_config", "first_guide_dialog", !DualaidApkInfoUser.isMultiApp());
    }

    /**
     * Returns the stored boot app package plus the black list. When the "black_list" key is
     * absent, BlackListConfig.defaultList is used. When the key is present, even as an empty
     * string, it replaces the default entirely. For example, "a;;b" yields [a, b] because empty
     * pieces are skipped. Duplicates are kept.
     */
    public static ArrayList<String> getExcludedPackages(Context context) {
        ArrayList<String> list = new ArrayList<>();
        String bootAppPkg = SpM.getString(context, "ext_app_info", "pkg", null);
        if (!TextUtils.isEmpty(bootAppPkg)) list.add(bootAppPkg);
        String blackList = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE).getString("black_list", null);
        if (blackList == null) {
            list.addAll(Arrays.asList(BlackListConfig.defaultList));
        } else {
            for (String p : blackList.split(";")) if (!TextUtils.isEmpty(p)) list.add(p);
        }
        return list;
    }

    public static GuideAddUtil getInstance() {
        if (instance == null) {
            instance = new GuideAddUtil();
        }

        return instance;
    }

    /**
     * Guards unregisterReceiver, so a repeated done broadcast does not unregister the receiver a
     * second time.
     */
    public boolean receiverRegistered = false;

    /**
     * Upper bound on real apps collected by getAppInfoList. updateMaxCount sets it from the
     * permission state and the GuideStyle before each list build.
     */
    public int maxCount = 12;
    public BroadcastReceiver addListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            // Only the action "<own package>.action.addList.done" is handled. Cleanup runs only
            // once both adding flags are false.
            if ((context.getPackageName() + ".action.addList.done").equals(action)) {
                adding32 = false;
                Log.d("GuideAddUtil", "mReceiver ACTION_ADD_LIST_DONE 32位 isAdding_32=" + adding32
                    + " isAdding_64=" + adding64);
                if (!adding64) {
                    if (receiverRegistered) {
                        try {
                            // Uses the application context stored by showGuideAdd, not the
                            // broadcast's context argument. A failing unregister is logged and the
                            // flag is still cleared.
                            GuideAddUtil.this.context.unregisterReceiver(addListReceiver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        receiverRegistered = false;
                    }

                    if (callback != null) {
                        callback.onFinish(null);
                    }

                    if (checkHandler != null) {
                        // Stops the pending service check, so the poll does not start another
                        // import after the add has finished.
                        checkHandler.removeMessages(CHECK_ACTIVE_SRV);
                    }
                }
            }
        }
    };
    public final int CHECK_ACTIVE_SRV = 1;
    /**
     * Pid of the first SmtServService process seen by the check. Later checks accept only that
     * same pid. Example: the first poll stores 4321; a later poll that finds the service under pid
     * 5000 leaves isRun false, and the checked apps are imported again.
     */
    public int mainProcessPid = 0;
    public Handler checkHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            boolean isRun = false;
            Log.d("GuideAddUtil", "handleMessage: msg = " + msg.what);
            switch (msg.what) {
                case CHECK_ACTIVE_SRV:

                    // While no add is pending, the check counts as running and only reschedules
                    // itself.
                    isRun = !adding32;
                    if (!isRun) {
                        ActivityManager am = (ActivityManager)
                            context.getSystemService(Context.ACTIVITY_SERVICE);
                        List<ActivityManager.RunningServiceInfo> serviceList =
                            am.getRunningServices(400);
                        if (serviceList != null) {
                            int size = serviceList.size();
                            Log.d("GuideAddUtil", "serviceList size = " + size);
                            for (int i = 0; i < size; i++) {
                                Log.d("GuideAddUtil", "serviceList[" + i + "] = " +
                                    serviceList.get(i).service.getClassName() +
                                    ",serviceList PackageName = " +
                                    serviceList.get(i).service.getPackageName());
                                // A match needs both the SmtServService class name and this app's
                                // own package name. A match under the ".b64" package does nothing.
                                if (SmtServService.class.getName()
                                    .equals(serviceList.get(i).service.getClassName())) {
                                    if (context.getPackageName().equals(serviceList.get(i).service.getPackageName())) {
                                        int cpid = serviceList.get(i).pid;
                                        Log.d("GuideAddUtil", "MSG_CHECK_ACTIVE_SRV cpid = " +
                                            cpid + ", mMainProcess = " + mainProcessPid);
                                        if (mainProcessPid == 0) {
                                            mainProcessPid = cpid;
                                            isRun = true;
                                        } else if (mainProcessPid == cpid) {
                                            isRun = true;
                                        }
                                        // Stops scanning at the first accepted entry. A
                                        // non-matching pid keeps the scan going through the
                                        // remaining services.
                                        if (isRun) break;
                                    } else if ((context.getPackageName() + ".b64").equals(
                                        serviceList.get(i).service.getPackageName())) {
                                    }
                                }
                            }
                        }
                    }

                    Log.d("GuideAddUtil", "isRun = " + isRun);
                    if (isRun) {
                        // Any queued check is removed before the next one is queued, so at most
                        // one check is pending. 20 * 1000L is a 20000 ms delay.
                        checkHandler.removeMessages(CHECK_ACTIVE_SRV);
                        Message message = checkHandler.obtainMessage(CHECK_ACTIVE_SRV);
                        checkHandler.sendMessageDelayed(message, 20 * 1000L);
                    } else {
                        if (adapter != null) {
                            // When the service is not found, the checked apps are imported again,
                            // and nextStepAfterImport sets adding32 back to true.
                            importCheckedApps(adapter.getCheckedStates());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on a background thread from importCheckedApps. It reads the context field, which
     * releaseResources leaves in place. In custom layout style it also stores one JSON object per
     * package in VMFU. Example: ["a","b"] becomes [{"pkg":"a","vc":1},{"pkg":"b","vc":1}]. A
     * JSONException drops only that entry.
     */
    private void saveSelectedApps(final ArrayList<String> selectApps) {
        // 保存到配置类
        AppConfigManager.getInstance(context).setSelectedApps(selectApps);
        SelectedAppStore.save(context, selectApps);

        VMFU vmfu = VMFU.getInstance(context);
        if (GuideStyle.isCustomLayoutStyle()) {
            JSONArray array = new JSONArray();
            for (String app : selectApps) {
                JSONObject json = new JSONObject();
                try {
                    json.put("pkg", app);
                    json.put("vc", 1);
                    array.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            vmfu.appArray = (array);
            vmfu.save();
        }
    }

    /**
     * Private, so getInstance is the only way to get an object.
     */
    private GuideAddUtil() {
    }

    private void onImportClick(View view) {
        // 添加选中的应用
        HashMap<AppInfo, Boolean> map = adapter.getCheckedStates();
        importCheckedApps(map);
        // Set even when the list was empty and only the toast appeared. Because the field is
        // static, it survives releaseResources.
        importClicked = true;
    }

    public static boolean importClicked = false;

    /**
     * 直接跳过导入应用
     */
    private void onJumpClick(View view) {
        // The callback gets onFinish(null) and then onSkip, in that order, before the dialog is
        // dismissed and the resources are released.
        StatisticUtil.reportGuideSkip(context);

        if (callback != null) {
            callback.onFinish(null);
            callback.onSkip();
        }

        dismissDialog2();
    }

    /**
     * 返回键：跳过导入并释放资源
     */
    private boolean onDialogKey(DialogInterface di, int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so the dialog's own cancel does not run. The
        // callback is notified only if the dialog is still showing, but releaseResources always
        // runs. Other keys return false and keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            StatisticUtil.reportGuideBack(context);
            if (dialog != null && dialog.isShowing()) {
                if (callback != null) {
                    callback.onFinish(null);
                    callback.onSkip();
                }
                dialog.dismiss();
            }
            releaseResources();
            return true;
        }
        return false;
    }

    /**
     * Shared candidate list. prepareAndShow and loadAppData replace it, and it is the initial data
     * passed to the GuideAdapter constructor.
     */
    public ArrayList<AppInfo> appList = new ArrayList<>();

    private void showDialogForApps(Context context) {
        showDialogWithApps(context, appList);
    }

    private void prepareAndShow(Context context) {
        // Builds the list from the stored application context on the background thread. If the
        // list is empty, no dialog is shown and the callback is not called from here.
        appList = getDefaultAppList(GuideAddUtil.this.context);
        if (!appList.isEmpty()) {
            ThreadUtil.runOnUiThread(() -> {
                showDialogForApps(context);
            });
        }
    }

    public static void setFirstGuideDialog(Context context, boolean firstGuideDialog) {
        // Writing false here makes isFirstGuideDialog return false from then on.
        SpM.putBoolean(context, "sundry_config", "first_guide_dialog", firstGuideDialog);
    }

    public static void updateDefaultBlackList(Context context) {
        Log.d("GuideAddUtil", "updateDefaultBlackList: start " + context + ", "
            + context.getApplicationContext() + ", " + RuntimeInfo.getProcessName());
        // Only when the switch is on and the ROM checks pass is extraList merged into the static
        // defaultList. The merge keeps order and skips duplicates. Example: default [a,b] and
        // extra [b,c] give [a,b,c]. A repeated call therefore adds nothing new.
        // getExcludedPackages uses the merged array whenever no stored black list exists.
        if (BlackListSwitch.isEnabled(context)) {
            if (RomUtil.isTargetRom()) {
                if ((Build.VERSION.SDK_INT < 28 && RomUtil.isLegacyTarget(context))
                    || RomUtil.isNewTarget()) {
                    Log.d("GuideAddUtil", "updateDefaultBlackList: count = " + BlackListConfig.defaultList.length);
                    List<String> newList = new ArrayList<>(Arrays.asList(BlackListConfig.defaultList));
                    List<String> newList2 = new ArrayList<>(Arrays.asList(BlackListConfig.extraList));
                    for (String pkg : newList2) {
                        if (!newList.contains(pkg)) {
                            newList.add(pkg);
                        }
                    }
                    BlackListConfig.defaultList = newList.toArray(new String[0]);
                    Log.d("GuideAddUtil", "2updateDefaultBlackList: count = " + BlackListConfig.defaultList.length);
                }
            }
        }
        Log.d("GuideAddUtil", "updateDefaultBlackList: end");
    }

    /**
     * Dismisses the dialog only if it is showing and swallows any failure from dismiss. It always
     * calls releaseResources afterwards, which also drops the singleton.
     */
    public void dismissDialog2() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            Log.e("GuideAddUtil", "dismissDialog()", e);
            dialog = null;
        }

        releaseResources();
    }

    /**
     * 获取默认的推荐应用列表
     */
    public final ArrayList<AppInfo> getDefaultAppList(Context context) {
        // addMore is false for the single-column and custom layout styles, so those styles never
        // get the "more" tile.
        return getAppInfoList(context, !(GuideStyle.isSingleColumnStyle()
            || GuideStyle.isCustomLayoutStyle()));
    }

    /**
     * Collects installed packages and then the extra defaults, in that order. It drops excluded,
     * unresolvable and filtered packages and stops at maxCount entries. It may then add the pinned
     * package tracked by microsoftExist, or placeholders, and a "more" tile. Finally it moves the
     * pinned package to index 3.
     */
    public final ArrayList<AppInfo> getAppInfoList(Context context, boolean addMore) {
        Log.d("GuideAddUtil", "getAppInfoList: " + maxCount);
        ArrayList<AppInfo> appInfoList = new ArrayList<>();
        boolean microsoftExist = false;
        List<String> excludedPackages = getExcludedPackages(context);

        //获取应用所有包名
        List<String> packages = new ArrayList<>();
        // Uses the stored context rather than the parameter. Duplicates are removed while the
        // installed order is kept.
        for (String string : InstalledApps.getInstance().getPackageNames(this.context)) {
            if (!packages.contains(string)) {
                packages.add(string);
            }
        }

        if (!GuideStyle.isExtraAppsDisabled()) {
            // Extra default packages go after the installed ones, so installed apps fill the
            // maxCount slots first.
            for (String pkg : DefaultApps.extraList) {
                if (!packages.contains(pkg)) {
                    packages.add(pkg);
                }
            }
        }

        for (String packageName : packages) {
            try {
                // A failure for one package is caught below, logged, and that package is skipped
                // without ending the loop.
                if (excludedPackages.contains(packageName)) {
                    continue;
                }

                ApplicationInfo ai = AppInfoUtil.getApplicationInfo(context, packageName);
                if (ai == null) {
                    continue;
                }

                // AppFilter is consulted only for packages listed in filterList. Other packages
                // pass this step without being checked.
                if(BlackListConfig.filterList.contains(packageName)){
                    if (AppFilter.shouldFilter(context, packageName)) {
                        Log.d("GuideAddUtil", "getAppInfoList: filter " + packageName);
                        continue;
                    }
                }

                if (TextUtils.equals(packageName, "com.tencent.mm")) {
                    microsoftExist = true;
                }
                AppInfo info = new AppInfo(packageName, ai);
                appInfoList.add(info);
                // The loop stops as soon as the list reaches maxCount. Later packages are never
                // looked up.
                if (appInfoList.size() == maxCount) {
                    break;
                }
            } catch (Exception e) {
                LogUtil.error("GuideAddUtil", "2getAppInfoList: has exception = " + e.getMessage());
            }
        }

        // Runs only when recommendations are on and the pinned package was not collected above. An
        // empty list gets fixed placeholder entries with null ApplicationInfo (four in custom
        // layout style, otherwise five), with the pinned package last. microsoftInfo is null if
        // the package is not installed, and the adapter then shows a bundled label and icon.
        if (AbiManager.isRecommendEnabled() && !microsoftExist) {
            ApplicationInfo microsoftInfo = AppInfoUtil.getApplicationInfo(context, "com.tencent.mm");
            if (appInfoList.isEmpty()) {
                appInfoList.add(new AppInfo("com.ss.android.ugc.aweme", null));
                appInfoList.add(new AppInfo("com.jingdong.app.mall", null));
                if (!GuideStyle.isCustomLayoutStyle()) appInfoList.add(new AppInfo("com.sankuai.meituan", null));
                appInfoList.add(new AppInfo("com.taobao.taobao", null));
                appInfoList.add(new AppInfo("com.tencent.mm", microsoftInfo));
            } else {
                // Inserted at the front, and the last entry is dropped if the cap is exceeded.
                // Example: maxCount 4 with [a,b,c,d] gives [p,a,b,c,d], which becomes [p,a,b,c].
                appInfoList.add(0, new AppInfo("com.tencent.mm", microsoftInfo));
                if (appInfoList.size() > maxCount) {
                    appInfoList.remove(appInfoList.size() - 1);
                } else if (GuideStyle.isCustomLayoutStyle()){

                }
            }

            boolean isObbMode = PermissionUtil.hasAppListPermission(context);
            // The "more" tile is added only without the app-list permission. It is appended after
            // the cap, so the list can hold maxCount + 1 entries. It lives inside the recommend
            // block, so it never appears when the pinned package was already collected.
            if (addMore && !isObbMode) {
                AppInfo item = new AppInfo(guideMoreTag, null);
                item.setIcon(context.getDrawable(R.drawable.guide_more));
                item.setLabel(context.getString(R.string.more_app));
                appInfoList.add(item);
            }
        }


        // Moves the first occurrence of the pinned package to index 3, or to the end of a shorter
        // list. Example: [p,a,b,c] becomes [a,b,c] and then [a,b,c,p] at min(3,3)=3. [p,a] becomes
        // [a,p]. It is left alone when already at index 3 or when absent.
        if (appInfoList.size() >= 2) {
            int mmIndex = -1;
            for (int i = 0; i < appInfoList.size(); i++) {
                AppInfo _info = appInfoList.get(i);
                LogUtil.debug("GuideAddUtil", "getAppInfoList: " + _info);
                String packageName2 = AppInfo.packageNameOf(_info);
                if (TextUtils.equals(packageName2, "com.tencent.mm")) {
                    if (i != 3) {
                        mmIndex = i;
                    }
                    break;
                }
            }

            LogUtil.debug("GuideAddUtil", "getAppInfoList: mmIndex = " + mmIndex + ", size = " + appInfoList.size());
            if (mmIndex >= 0) {
                AppInfo _wx = appInfoList.remove(mmIndex);
                appInfoList.add(Math.min(3, appInfoList.size()), _wx);
            }
        }
        Log.d("GuideAddUtil", "getPackageNameList: end");
        return appInfoList;
    }

    /**
     * Keeps the map's iteration order. For the adapter's LinkedHashMap this is the display order.
     * Null values count as unchecked, and a null map gives an empty list.
     */
    public final ArrayList<String> getCheckedPackageNames(HashMap<AppInfo, Boolean> map) {
        ArrayList<String> packageList = new ArrayList<>();
        if (map == null) {
            return packageList;
        }
        for (Iterator<AppInfo> it = map.keySet().iterator(); it.hasNext(); ) {
            final AppInfo info = it.next();
            Boolean checked = map.get(info);
            if (checked != null && checked) {
                packageList.add(info.getPackageName2());
            }
        }

        return packageList;
    }

    public final void importCheckedApps(HashMap<AppInfo, Boolean> map) {
        final ArrayList<String> packageList = getCheckedPackageNames(map);

        // An empty selection only shows a toast, and the dialog stays open for another try.
        if (packageList.isEmpty()) {
            ToastUtil.show(context, R.string.min_checked_app_one);
        } else {
            // The selection is saved in the background while the callback runs on the calling
            // thread. The later releaseResources call finds the fields already cleared whenever
            // nextStepAfterImport had a callback.
            ThreadUtil.runInBackground(() -> {
                saveSelectedApps(packageList);
            });
            nextStepAfterImport(packageList);
            releaseResources();
        }
    }

    public final void nextStepAfterImport(ArrayList<String> selectApps) {
        Log.d("GuideAddUtil", "nextStepForImportApp: ");
        // When there is no callback, neither branch dismisses or releases anything, so the dialog
        // stays as it is.
        if (selectApps.isEmpty()) {
            StatisticUtil.reportGuideEmptyImport(context);
            if (callback != null) {
                callback.onFinish(null);
                dismissDialog2();
            }
        } else {
            {
                // Marks the add as pending, which checkHandler and the done receiver both depend
                // on. The joined string is only logged. Example: [a,b,c] gives "a;b;c".
                adding32 = true;
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < selectApps.size(); j++) {
                    if (j == selectApps.size() - 1) {
                        sb.append(selectApps.get(j));
                    } else {
                        sb.append(selectApps.get(j) + ";");
                    }
                }
                Log.d("GuideAddUtil", "addApps(): 32位=" + sb);
                if (callback != null) {
                    callback.onFinish(selectApps);
                    dismissDialog2();
                }
            }
        }
    }

    /**
     * Clears the adapter, callback, dialog and static instance but does not dismiss the dialog.
     * The context, appList, maxCount, the receiver and queued checkHandler messages are left as
     * they are, so callers that need the window gone dismiss it first.
     */
    public final void releaseResources() {
        LogUtil.debug("GuideAddUtil", "releaseResource: ");
        if (adapter != null) {
            adapter = null;
        }
        if (callback != null) {
            callback = null;
        }

        if (dialog != null) {
            dialog = null;
        }

        instance = null;
    }

    public void showDialog() {
        Log.d("GuideAddUtil", "showDialog: ");
        try {
            // Shows the dialog only if it exists and is not already showing, so the show report
            // fires once per appearance. If showing throws, the dialog reference is dropped.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
                StatisticUtil.reportGuideShow(context);
            }
        } catch (Exception e) {
            Log.e("GuideAddUtil", "showDialog()", e);
            dialog = null;
        }
    }

    /**
     * Needs the adapter that showGuideAdd created and must run on the UI thread. The import label
     * is refreshed after setData so that it counts the new, all-reset states.
     */
    public void showDialogWithApps(Context context, ArrayList<AppInfo> appInfoList) {
        Log.d("GuideAddUtil", "showDialog: " + (appInfoList != null ? appInfoList.size() : null));
        adapter.setData(appInfoList);
        updateImportLabel();
        showDialog();
    }

    /**
     * Cap used when the app-list permission is granted and no specific style matches in
     * updateMaxCount.
     */
    private final static int MAX_APP_COUNT = 16;

    public void showGuideAdd(final Context context, Callback callback) {
        // Returns silently on a null context or callback, and nothing is stored. The dialog uses
        // the caller's context for its window, while views and strings use the stored application
        // context.
        if (context == null || callback == null) {
            return;
        }

        this.context = context.getApplicationContext();
        this.callback = callback;

        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        this.dialog = dialog;
        View root = null;
        if (GuideStyle.isCustomLayoutStyle()) {
            // LayoutProvider supplies two ids: index 0 is the dialog layout and index 1 is the
            // item layout.
            root = LayoutInflater.from(this.context).inflate(new LayoutProvider().getLayoutIds()[0], null);
        } else {
            root = LayoutInflater.from(this.context).inflate(R.layout.dialog_guide_add_new1, null);
        }

        dialog.setContentView(root);
        RecyclerView recyclerView = root.findViewById(R.id.recycler_guide_add);
        int layoutId = 0;
        if (GuideStyle.isCustomLayoutStyle()) {
            layoutId = new LayoutProvider().getLayoutIds()[1];
        } else {
            layoutId = R.layout.item_guide_add_new1;
        }

        adapter = new GuideAdapter(context, layoutId, appList);
        // List and custom layout styles use a linear list. Otherwise the grid has 4 columns, or 3
        // for square, medium or preset-label styles. Large-icon (2) and single-column (1) are
        // checked last and override the earlier value.
        if (GuideStyle.isListStyle() || GuideStyle.isCustomLayoutStyle()) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            int spanCount = 4;
            if (GuideStyle.isSquareGridStyle() || GuideStyle.isMediumGridStyle()
                || GuideStyle.isPresetLabelStyle() || GuideStyle.isCustomLayoutStyle()) {
                spanCount = 3;
            }
            if (GuideStyle.isLargeIconStyle()) {
                spanCount = 2;
            } else if (GuideStyle.isSingleColumnStyle()) {
                spanCount = 1;
            }
            recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        }

        recyclerView.setAdapter(adapter);
        if (GuideStyle.isSquareGridStyle()) {
            // Adds 4 dp on every side of each square grid cell, which gives 8 dp between
            // neighbouring cells.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int maxPadding = DensityUtil.dp2px(GuideAddUtil.this.context, 4.0f);
                    outRect.top = maxPadding;
                    outRect.left = maxPadding;
                    outRect.right = maxPadding;
                    outRect.bottom = maxPadding;
                }
            });
        }

        importView = (TextView) root.findViewById(R.id.guide_add_import);
        // Preset-label style keeps the text from the layout. In square grid style,
        // updateImportLabel later replaces this text with the checked count.
        if (!GuideStyle.isPresetLabelStyle()) {
            String importText = this.context.getString(R.string.guide_add_import);
            importView.setText(importText);
        }

        importView.setOnClickListener((view) -> {
            onImportClick(view);
        });

        root.findViewById(R.id.guide_add_jump).setOnClickListener((view) -> {
            onJumpClick(view);
        });

        // The window fills the screen, is centred and uses the dialog background colour and
        // animation.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setWindowAnimations(R.style.dialogWindowAnim);
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }

        // Sets the cap before the background list build starts, so getAppInfoList uses the value
        // for the current style.
        updateMaxCount(context);
        // Touching outside does not close the dialog, so only import, skip, back or a "more"/add
        // tile can end it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener((DialogInterface di, int keyCode, KeyEvent event) -> {
            return onDialogKey(di, keyCode, event);
        });
        // Each package is looked up in the package manager, so the list is built off the UI
        // thread. prepareAndShow moves back to the UI thread to show the result.
        ThreadUtil.runInBackground(() -> {
            prepareAndShow(context);
        });
    }

    public final void updateImportLabel() {
        // Only square grid style shows a count. The import string resource is used as a format
        // string with the number of checked apps. Example: two checked apps gives the string
        // formatted with 2.
        if (GuideStyle.isSquareGridStyle() && adapter != null &&
            importView != null) {
            int checkedSize = getCheckedPackageNames(adapter.getCheckedStates()).size();
            String formatStr = String.format(context.getString(R.string.guide_add_import), checkedSize);
            importView.setText(formatStr);
        }
    }

    /**
     * With the app-list permission, the first matching style sets the cap: square 9, medium 12,
     * list 8, preset 6, and large-icon, custom or single-column 4. Otherwise it stays at 16.
     * Without the permission, custom layout gets 4 and every other style gets 1.
     */
    public final void updateMaxCount(Context context) {
        if (PermissionUtil.hasAppListPermission(context)) {
            maxCount = MAX_APP_COUNT;
            if (GuideStyle.isSquareGridStyle()) {
                maxCount = 9;
            } else if (GuideStyle.isMediumGridStyle()) {
                maxCount = 12;
            } else if (GuideStyle.isListStyle()) {
                maxCount = 8;
            } else if (GuideStyle.isPresetLabelStyle()) {
                maxCount = 6;
            } else if (GuideStyle.isLargeIconStyle()) {
                maxCount = 4;
            } else if (GuideStyle.isCustomLayoutStyle()){
                maxCount = 4;
            } else if (GuideStyle.isSingleColumnStyle()){
                maxCount = 4;
            }
        } else {
            if (GuideStyle.isCustomLayoutStyle()) {
                maxCount = 4;
            } else {
                maxCount = 1;
            }
        }
    }

    /**
     * Both methods are empty by default, so callers override only what they need. onFinish gets
     * null on skip, on back, on the done broadcast and on an empty selection, and the chosen
     * packages on a successful import.
     */
    public static class Callback {
        public void onFinish(List<String> selectApps) {
        }

        ;

        public void onSkip() {
        }

        ;
    }

    public class GuideAdapter extends CommonAdapter<AppInfo> {
        public PackageManager packageManager = null;
        /**
         * Keyed by AppInfo object. AppInfo does not override equals, so keys match only the same
         * instance. That is why setData clears the map and adds an entry for every new item.
         */
        public LinkedHashMap<AppInfo, Boolean> checkedStates = new LinkedHashMap<>();

        public GuideAdapter(Context context, int layoutId, List<AppInfo> datas) {
            super(context, layoutId, datas);
            packageManager = mContext.getPackageManager();
        }

        private void onAddAppClick(View view) {
            // The dialog is dismissed, which also releases the singleton, before AddAppActivity is
            // started with the adapter's context.
            GuideAddUtil.this.dismissDialog2();
            Intent intent = new Intent(mContext, AddAppActivity.class);
            mContext.startActivity(intent);
        }

        /**
         * Runs on a background thread, then reloads the list on the UI thread once the permission
         * call returns.
         */
        private void grantAndReload() {
            PermissionHelper.grantAppListPermission(mContext);

            ThreadUtil.runOnUiThread(() -> {
                loadAppData();
            });
        }

        private void onGrantClick(View view) {
            // ROMs that need an explicit grant on API 23 or later use PermissionHelper in the
            // background. Everything else goes through the runtime request, which reloads the list
            // only when the permission is granted. A denial is only logged.
            if (RomUtil.needsPermissionGrant() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ThreadUtil.runInBackground(() -> {
                    grantAndReload();
                });
            } else {
                PermissionRequester.request(mContext, new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onPermissionDenied() {
                        Log.d("GuideAddUtil", "onPermissionDenied: ");
                    }

                    @Override
                    public void onPermissionGranted() {
                        Log.d("GuideAddUtil", "onPermissionGranted: ");
                        loadAppData();
                    }
                });
            }
        }

        /**
         * clickChecked is the item's state when it was last bound. In the listed styles, once
         * three apps are checked, tapping an unchecked item shows a toast and changes nothing,
         * while tapping a checked one still unchecks it. Example: with three checked, tapping a
         * fourth does nothing, and tapping one of the three leaves two checked.
         */
        private void onItemCheckedChanged(boolean clickChecked, CheckBox checkBox, AppInfo item, View v) {
            // 部分界面最多只能选择三个应用
            if (GuideStyle.isLargeIconStyle() || GuideStyle.isSquareGridStyle()
                || GuideStyle.isMediumGridStyle() || GuideStyle.isListStyle()
                || GuideStyle.isPresetLabelStyle()) {
                if (getCheckedPackageNames(checkedStates).size() >= 3) {
                    if (!clickChecked) {
                        ToastUtil.show(mContext, R.string.max_checked_app_three);
                        return;
                    }
                }
            }
            boolean isChecked = checkBox.isChecked();
            // Toggles the item from the checkbox's current state, then rebinds every row and
            // refreshes the import count.
            checkedStates.put(item, !isChecked);
            notifyDataSetChanged();
            updateImportLabel();
        }

        private void saveAppConfig() {
            VMFU.getInstance(mContext).save();
        }

        public HashMap<AppInfo, Boolean> getCheckedStates() {
            return checkedStates;
        }

        /**
         * Replaces the data and resets the map. As the items are copied in order, each one
         * receives a checkedStates entry, so getCheckedPackageNames covers every displayed entry.
         * The recommend list is cut to its first 30 packages.
         */
        public void setData(ArrayList<AppInfo> appInfoList) {
            mDatas.clear();
            checkedStates.clear();
            List<String> recommendList = null;
            if ((recommendList = Arrays.asList(DefaultApps.recommendList)) != null) {
                if (recommendList.size() >= 30) {
                    recommendList = recommendList.subList(0, 30);
                }
            }
            for (int i = 0; i < appInfoList.size(); i++) {
                AppInfo item = appInfoList.get(i);
                mDatas.add(item);
                if (i < 0 && recommendList != null
                    && recommendList.contains(item.getPackageName2())) {
                    checkedStates.put(item, true);
                } else {
                    checkedStates.put(item, false);
                }
            }

            notifyDataSetChanged();
        }

        /**
         * The cap is recomputed because the permission may just have been granted, and the list is
         * rebuilt without the "more" tile. The package lookup runs on the calling thread, which is
         * the UI thread from both callers. If releaseResources already cleared adapter, the new
         * list is stored but not shown.
         */
        public final void loadAppData() {
            updateMaxCount(mContext);
            appList = getAppInfoList(mContext, false);
            ThreadUtil.runInBackground(() -> {
                saveAppConfig();
            });
            if (adapter != null) {
                adapter.setData(appList);
            }
        }

        @Override
        public void onBindViewHolder(final CommonViewHolder holder, int index) {
            // Binds one of three kinds of row: the add tile, the "more" tile, or a checkable app.
            // The label and icon are then filled from the ApplicationInfo or from the bundled
            // fallbacks.
            final AppInfo item = mDatas.get(index);
            final RelativeLayout root = (RelativeLayout) holder.getView(R.id.root_relative);
            if (!GuideStyle.isSquareGridStyle()
                && !GuideStyle.isListStyle()
                && !GuideStyle.isSingleColumnStyle()
                && !GuideStyle.isCustomLayoutStyle()) {
                root.setBackgroundColor(Color.WHITE);
            }

            if (GuideStyle.isSquareGridStyle()) {
                // The square cell side is (screen width - 56 dp) / 3. Example: with a 1080 px
                // screen at density 3, 56 dp is 168 px, so (1080 - 168) / 3 = 304 px.
                int padding = DensityUtil.getScreenWidth(mContext) -
                    DensityUtil.dp2px(mContext, 56.0f);
                padding = padding / 3;
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(padding, padding);
                root.setLayoutParams(lp);
                root.setBackgroundResource(R.drawable.bg_guide_grid_item);
            }
            TextView name = holder.getView(R.id.item_app_name);
            TextView tip = holder.getView(R.id.item_app_tip);
            ImageView icon = holder.getView(R.id.item_app_icon);
            CheckBox checkBox = (CheckBox) holder.getView(R.id.item_checkbox);
            if (GuideStyle.isLargeIconStyle()) {
                // Large-icon style sets the icon to 70 dp by 70 dp.
                ViewGroup.LayoutParams lp = icon.getLayoutParams();
                lp.width = DensityUtil.dp2px(mContext, 70.0f);
                lp.height = DensityUtil.dp2px(mContext, 70.0f);
            }

            String packageName = item.getPackageName2();
            if (addTag.equals(packageName)) {
                checkBox.setVisibility(View.GONE);
                root.setOnClickListener((view) -> {
                    onAddAppClick(view);
                });
            } else if (guideMoreTag.equals(packageName)) {
                if (GuideStyle.isSquareGridStyle()) {
                    root.setBackgroundResource(R.drawable.bg_guide_more_item);
                }
                checkBox.setVisibility(View.GONE);
                icon.setImageDrawable(item.getIcon());
                name.setText(item.getLabel());
                root.setOnClickListener((view) -> {
                    onGrantClick(view);
                });
            } else {
                // A missing entry counts as unchecked. The checkbox itself is not clickable, so a
                // row tap is the only way to toggle it. The root's selected state follows the
                // checkbox for its background.
                Boolean bCheck = checkedStates.get(item);
                bCheck = null == bCheck ? false : bCheck;

                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(bCheck);
                checkBox.setClickable(false);
                Log.d("GuideAddUtil", "getView: , " + root + ", " + bCheck);
                root.setSelected(bCheck);
                /* 适用于挑选应用的UI调整 */
                if (GuideStyle.isLargeIconStyle()) {
                    RelativeLayout.LayoutParams checkParams = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
                    // In large-icon style the checkbox is 20 dp when checked and 18 dp otherwise,
                    // with a 61 dp start margin.
                    checkParams.height = checkParams.width = DensityUtil.dp2px(mContext, bCheck ? 20 : 18);
                    checkParams.setMarginStart(DensityUtil.dp2px(mContext, 61));
                    checkBox.setLayoutParams(checkParams);
                }

                // Captures the state at bind time. Every toggle calls notifyDataSetChanged, so the
                // listener is rebound with the fresh value.
                final boolean checked = bCheck;
                root.setOnClickListener((view) -> {
                    onItemCheckedChanged(checked, checkBox, item, view);
                });
            }
            try {
                final ApplicationInfo applicationInfo = item.getAppInfo();
                // A real ApplicationInfo gives the label and icon from the package manager. A null
                // one falls back to a fixed label and bundled icon for the known placeholder
                // packages. Any other entry, such as the "more" tile, keeps what was set above. An
                // exception is logged and can leave the row partly filled.
                if (applicationInfo != null) {
                    String appName = GameUtil.getAppLabel(applicationInfo, packageManager);
                    // 获取应用图标
                    Drawable appIcon = GameUtil.getAppIcon(applicationInfo, packageManager);
                    name.setText(appName);
                    icon.setImageDrawable(appIcon);
                } else {
                    if (TextUtils.equals(item.getPackageName2(), "com.tencent.mm")) {
                        name.setText("微信");
                        icon.setImageResource(R.drawable.icon_wechat);
                    }

                    if (TextUtils.equals(item.getPackageName2(), "com.eg.android.AlipayGphone")) {
                        name.setText("支付宝");
                        icon.setImageResource(R.drawable.icon_alipay);
                    }

                    if (TextUtils.equals(item.getPackageName2(), "com.taobao.taobao")) {
                        name.setText("淘宝");
                        icon.setImageResource(R.drawable.icon_taobao);
                    }

                    if (TextUtils.equals(item.getPackageName2(), "com.ss.android.ugc.aweme")) {
                        name.setText("抖音");
                        icon.setImageResource(R.drawable.icon_douyin);
                    }

                    if (TextUtils.equals(item.getPackageName2(), "com.jingdong.app.mall")) {
                        name.setText("京东");
                        icon.setImageResource(R.drawable.icon_jd);
                    }

                    if (TextUtils.equals(item.getPackageName2(), "com.sankuai.meituan")) {
                        name.setText("美团");
                        icon.setImageResource(R.drawable.icon_meituan_new);
                    }
                }
            } catch (Exception e) {
                Log.e("GuideAddUtil", "handleIconAndName getView: has exception = " + e.getMessage());
            }
        }
    }

    /**
     * Plain holder for a package name and its optional ApplicationInfo. icon and label are set
     * only for the "more" tile. It has no equals or hashCode, so maps compare entries by identity.
     */
    public class AppInfo {
        public String packageName;
        public ApplicationInfo appInfo;
        public Drawable icon;
        public String label;

        public AppInfo(String packageName, ApplicationInfo appInfo) {
            this.packageName = packageName;
            this.appInfo = appInfo;
        }

        /**
         * Reads the field directly, so the argument must be a non-null entry such as the list
         * items passed by getAppInfoList.
         */
        public static String packageNameOf(AppInfo _info) {
            return _info.packageName;
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getLabel() {
            return label;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public ApplicationInfo getAppInfo() {
            return appInfo;
        }

        public String getPackageName2() {
            return packageName;
        }
    }
}
