package com.mibelor.maid.main;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import com.android.app.content.avds.AvdListCallBack;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.NativeListAvd;
import com.mibelor.maid.admin.AppAdminChecker;
import com.mibelor.maid.RecommendItem;
import com.mibelor.maid.main.helper.AppLoader;
import com.mibelor.maid.main.helper.CpuIconListAvd;
import com.mibelor.maid.main.helper.PreAddChecker;
import com.mibelor.maid.main.helper.DesktopAdapter;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.LogUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener, MainPageCallback,
        AppOperationCallback {

    public AppInfo mSelectedApp;
    public View contentView;
    private AppLoader appLoader;
    private GridView gridView2;
    private AppShortcutGridAdapter adapter;
    private RelativeLayout emptyLayout;
    private SharedPreferences useGuidePrefs;
    private boolean hasInstalledApp;
    private Context context;
    private Activity activity;
    private String stateText;
    private boolean stateFlag = false;

    private DesktopAdapter gridAdapter;

    private boolean appInfoChanged = false;

    private int adLoadCount = 0;
    ArrayList<AppInfo> allApps = new ArrayList<>();
    ArrayList<NativeListAvd> nativeAds = new ArrayList<>();


    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Icons refresh only on every other matching broadcast. The flag toggles, and the
            // broadcast that clears it does no refresh.
            if (action != null && action.equals(context.getPackageName() + ".homekey.pressed")) {
                if (homeKeyPressed) {
                    homeKeyPressed = false;
                } else {
                    homeKeyPressed = true;
                    refreshActivityIcons();
                }
            }
        }
    }

    public void createListForInstall(final List<String> list, int installType, final int uid) {
        Log.d("MainFragment", "createListForInstall: " + installType + ", " + uid);
        if (list == null || list.isEmpty()) {
            Log.d("MainFragment", "createListForInstall: pkgList is empty");
            return;
        }
        if (context == null) {
            context = getActivity();
        }
        String firstPkg = list.get(0);
        // Type 100 only checks the first package. If it already exists for this uid (uid 0 also
        // checks the extra list), it is opened and no recommendation is built.
        if (installType == 100) {
            if (list != null && !list.isEmpty()) {
                if (TextUtils.equals(firstPkg, "com.tencent.mm")) {
                    WechatState.getInstance().setSelected(true);
                }
                //\u68c0\u67e5\u662f\u5426\u5df2\u7ecf\u5b89\u88c5\uff0c\u5982\u679c\u5df2\u7ecf\u5b89\u88c5\uff0c\u76f4\u63a5\u5904\u7406\u5386\u53f2\u7eaa\u5f55
                ArrayList<AppInfo> listAppInfo = InitialData.getInstance(context).queryAppList(-1,
                        uid);
                if (uid == 0) {
                    ArrayList<AppInfo> list0 = InitialData.getInstance(context).queryExtraAppList(1);
                    if (list0 != null) {
                        listAppInfo.addAll(list0);
                    }
                }

                for (AppInfo appInfo : listAppInfo) {
                    if (TextUtils.equals(appInfo.getAppPackageName(), firstPkg)) {
                        hasInstalledApp = true;
                        Log.d("MainFragment", "createListForInstall: has install");
                        performAppClick(uid, firstPkg);
                        return;
                    }
                }
            }
        }
        // The shared recommendation list is rebuilt from scratch. Packages whose item cannot be
        // built are dropped, and if none remain nothing else runs: no update check, no icon
        // removal, no grid change.
        RecommendAppManager.recommendedApps.clear();
        for (int i = 0; i < list.size(); i++) {
            String pkg = list.get(i);
            AppInfo info;
            if (TextUtils.equals(pkg, "com.tencent.mm")) {
                info = RecommendAppManager.buildWechatAppItem(context, uid);
            } else {
                info = RecommendAppManager.buildAppItem(context, uid, pkg);
            }
            if (info != null) {
                info.setWaitInstall(1);
                RecommendAppManager.recommendedApps.add(info);
            }
        }
        if (RecommendAppManager.recommendedApps.isEmpty()) {
            return;
        }
        //\u627e\u5230\u6570\u636e\u540e\u7acb\u5373\u5f00\u59cb\u66f4\u65b0
        ThreadUtil.runAsync(new Runnable() {
            @Override
            public void run() {
                //\u5206\u53d1\u5305\u9700\u8981\u70ed\u66f4\u65b0
                HotUpdateManager.getInstance(context).setExtraPackages(list);
                HotUpdateManager.getInstance(context).checkUpdate(context, false);
                HotUpdateManager.getInstance(context).setExtraPackages((List<String>) null);
            }
        });


        AppInfo info = RecommendAppManager.recommendedApps.get(0);
        // For type 2 the first built entry is stored as the pending install here. For uid 0 it is
        // stored again inside the delayed step.
        if (installType == 2) {
            InstallRecord.setInstallType(installType);
            //\u8bb0\u5f55\u5f85\u5b89\u88c5\u7684\u8f6f\u4ef6
            InstallRecord.setPendingPackage(info.getAppPackageName());
        }
        //\u5220\u9664\u684c\u9762\u4e0a\u6240\u6709\u5feb\u6377\u56fe\u6807 \u751f\u6548\u5219\u5220\u9664\u684c\u9762\u56fe\u6807
        deleteRecommIcon(list);
        // The grid is only changed for uid 0. Type 100 waits 120 ms before installing, and every
        // other type is posted with no delay.
        if (uid == 0 && !PreAddChecker.shouldSkip(context)) {
            addAppToUid0Pre(installType == 100 ? true : false, installType, uid);
        }
    }

    private void addAppToUid0Pre(boolean delay, final int type, final int uid) {
        com.galtenor.kxqp.util.logging.Logger.info("MainFragment", "addAppToUid0Pre: " + delay + ", " + type + ", " + (RecommendAppManager
                .recommendedApps != null ? RecommendAppManager.recommendedApps.size() : null) + ", "
                        + uid);
        ArrayList<AppInfo> listApp =
                InitialData.getInstance(activity).queryAppList(-1, uid);
        // Adds each recommended app not yet present, matching uid and package name with case
        // ignored. Duplicates in the query result are kept as they are.
        for (AppInfo app : RecommendAppManager.recommendedApps) {
            boolean foundInList = false;
            for (AppInfo kapp : listApp) {
                if (app.getUid() == kapp.getUid() && app.getAppPackageName().equalsIgnoreCase(kapp
                        .getAppPackageName())) {
                    foundInList = true;
                    break;
                }
            }
            if (!foundInList) {
                listApp.add(app);
            }
        }
        final List<String> pkgList = new ArrayList<>();
        if (adapter != null) {
            // The adapter gets the same shared list object, not a copy. Its app list is refilled
            // in place so it keeps its reference.
            adapter.waitAppList = RecommendAppManager.recommendedApps;
            List<AppInfo> appList = adapter.getAppInfoList();
            appList.clear();
            appList.addAll(listApp);
        }
        if (listApp != null && adapter != null && adapter.getCount() > 0) {
            //            \u8bbe\u7f6eui\u4e0a\u53ef\u89c1p
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }

        // Re-checks the shared list at run time because another createListForInstall may clear it
        // before this runs. Only the first entry is installed; its wait state moves from 1 to 2.
        // With delay false it is still posted, so it runs after the current message.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (RecommendAppManager.recommendedApps.size() > 0) {
                    AppInfo info = RecommendAppManager.recommendedApps.get(0);
                    InstallRecord.setInstallType(type);
                    //\u8bb0\u5f55\u5f85\u5b89\u88c5\u7684\u8f6f\u4ef6
                    InstallRecord.setPendingPackage(info.getAppPackageName());
                    info.setWaitInstall(2);
                    com.galtenor.kxqp.util.logging.Logger.info("MainFragment", "addAppToUid0Pre: appAdapter = "
                            + adapter);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    addAppToUid0(info);
                    if (adapter != null) {
                        if (uid == 0) {
                            adapter.lastUseItemAnimation();
                        }
                    }
                }
            }
        }, delay ? 120 : 0);
    }

    int adState = -1;

    private void addAppToUid0(final AppInfo info) {
        appInfoChanged = true;
        com.galtenor.kxqp.util.logging.Logger.info("MainFragment", "addAppToUid0 RESULT_TYPE_QUERY_DONE arm64 = ");
        addAppToGridView(info, info.getUid());
        // The desktop adapter is marked changed only for uids above 0.
        if (info.getUid() > 0) {
            if (gridAdapter != null) {
                gridAdapter.setChanged(true);
            }
        }
        if (adapter != null) {
            IconAnimation iconAnimation = adapter.getIconAnimation();
            LogUtil.debug("MainFragment", "addAppToUid0: " + iconAnimation);
            if (iconAnimation != null) {
                iconAnimation.setRunning(true);
            }
            adapter.setInstallingLastUseItem(true);
        }
    }

    private void deleteRecommIcon(List<String> list) {
        List<RecommendItem> recommNum = AppShortcutGridAdapter.recommNum;
        if (recommNum == null) {
            return;
        }
        // When the list has at least as many packages as there are recommended icons, all icons go
        // and one global flag is stored. Otherwise only icons matching the first package are
        // removed, each with its own per-name flag.
        if (list.size() >= recommNum.size()) {
            recommNum.clear();
            SpUtils.putBoolean(context, "has_delete_recomm_mm",
                    "has_delete_recomm_mm", true);
        } else {
            if (!recommNum.isEmpty()) {
                int indexIcon = 0;//\u9700\u8981\u5220\u9664\u5feb\u6377\u56fe\u6807\u7684\u5339\u914d\u6b21\u6570
                Iterator<RecommendItem> iterator = recommNum.iterator();
                while (iterator.hasNext()) {
                    RecommendItem pkgInfo = iterator.next();
                    boolean contain = !list.isEmpty() && TextUtils.equals(list.get(0), pkgInfo.packageName);
                    if (contain) {
                        String key = "has_delete_recomm_mm" + "_" + pkgInfo.getName();
                        SpUtils.putBoolean(context, "has_delete_recomm_mm", key,
                                true);
                        iterator.remove();//\u5728\u9894\u58f3\u4e0a\u6807\u5df2\u5220\u9664
                        indexIcon++;
                    }
                }
                //\u5176\u4f59\u672cAPP\u4e0a\u9700\u5220\u9664
                recommNum = recommNum.subList(0, Math.max(recommNum.size() - (list.size() -
                        indexIcon), 0));
            }
        }

        AppShortcutGridAdapter.recommNum = recommNum;
        Log.d("MainFragment", "deleteRecommIcon: AppShortcutGridAdapter.recommNum");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only when the guide is started. The flag is cleared in both branches before the
     * user answers, so the guide appears at most once.
     */
    public boolean showFirstGuideDialog(Context context) {
        if (AppAdminChecker.isAppAdmin(context) || InstallEnvChecker.isAbnormal(context) || !FeatureConfig.canShowGuide(context)) {
            //appAdmin\u6216\u5b89\u88c5\u73af\u5883\u4e0d\u6b63\u786e\u4e0d\u5f39\u4e00\u952e\u53cc\u5f00\u5f15\u5bfc
            //\u8bbe\u7f6e\u4e3afalse
            SpUtils.putBoolean(context, "sundry_config",
                    "first_guide_dialog", false);
        } else {
            //\u5f3a\u884c\u5f39\u4e0a\u4e00\u952e\u53cc\u5f00\u5f15\u5bfc
            boolean needShowGuide = SpUtils.getBoolean(context, "sundry_config",
                    "first_guide_dialog", true);
            if (needShowGuide) {
                ThreadUtil.runOnPool(new Runnable() {
                    @Override
                    public void run() {//\u9884\u52a0\u8f7dnovac\u72b6\u6001
                        SpeedModeHelper.checkInitSpeedModeStatus(context);
                    }
                });
                GuideAddUtil guideAddUtil = GuideAddUtil.getInstance();
                // Inside this callback, context is the method parameter, not the field.
                GuideAddUtil.Callback jump = new GuideAddUtil.Callback() {
                    @Override
                    public void onAppsSelected(List<String> success) {
                        // The entered flag is saved for any non-null result, even an empty one.
                        // Only a non-empty result is reported and installed.
                        if (success != null) {
                            if (useGuidePrefs == null) {
                                useGuidePrefs = context.getSharedPreferences("use_guide", Context
                                        .MODE_PRIVATE);
                            }
                            useGuidePrefs.edit().putBoolean("has_entered", true).apply();
                        }
                        com.galtenor.kxqp.util.logging.Logger.info("MainFragment", "onResult: \u4e00\u952e\u53cc\u5f00" +
                                success);
                        if (success != null && success.size() > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (String s : success) {
                                sb.append(s);
                                sb.append(";");
                            }
                            com.galtenor.kxqp.util.logging.Logger.info("MainFragment", "onResult: pkgSb = " + sb
                                    .toString());
                            //\u4e0a\u62a5\u4e00\u952e\u53cc\u5f00\u5b89\u88c5\u5e94\u7528
                            GuideReporter.report(context, sb.toString());
                        }
                        if (success == null || success.size() == 0) {
                            return;
                        }
                        LogUtil.debug("MainFragment", "onResult: getappInfo start");
                        // Type 1 skips the installed check, and for uid 0 it adds to the grid with
                        // no delay.
                        createListForInstall(success, 1, 0);
                    }

                    @Override
                    public void onCancel() {
                        Log.d("MainFragment", "onJumpClick: ");
                        showGuideLayer();
                    }
                };
                guideAddUtil.init(context, jump);
                SpUtils.putBoolean(context, "sundry_config", "first_guide_dialog",
                        false);
                return true;
            }
        }
        return false;
    }


    private void checkArguments() {
        Bundle bundle = getArguments();
        Log.d("MainFragment", "checkArgument: " + bundle);
        if (bundle != null) {
            String from = bundle.getString("from");
            Log.d("MainFragment", "queueIdle: from = " + from);
            // Installs only when the request comes from that provider and carries a package name;
            // uid defaults to 0.
            if (TextUtils.equals(from, "UIWrapperProvider")) {
                List<String> list = new ArrayList<>();
                int uid = bundle.getInt("uid", 0);
                String pkgName = bundle.getString("pkgName");
                if (!TextUtils.isEmpty(pkgName)) {
                    list.add(pkgName);
                    createListForInstall(list, 100, uid);
                }
            }
            // Arguments are cleared after any bundle is read, so a recreated fragment does not
            // repeat the request.
            setArguments(null);
        }
    }

    public class CpuIconAdCallBack extends AvdListCallBack {

        public CpuIconListAvd nativeAd;

        @Override
        public void onAdLoaded(ViewGroup viewGroup, Avds_TongjiData avds_tongjiData) {
            // Ads are ignored while news is shown.
            if (shouldShowNews()) {
                return;
            }
            if (null == adapter) {
                Log.e("CpuIconListAd", "appAdapter==null in onAdLoaded");
                return;
            }
            Log.v("CpuIconListAd", "MainCpuIconCallBack onAdLoaded:");
            ArrayList<AppInfo> nativeAdData = new ArrayList();
            if (nativeAd != null && nativeAd.getCount() > 0) {
                for (int i = 0; i < nativeAd.getCount(); i++) {
                    nativeAd.initElement(i);
                    // Each grid item is linked to its ad element by index. Type -2 marks it as an
                    // ad item.
                    AppInfo item = new AppInfo(activity);
                    item.appType = -2;
                    item.setAppName(nativeAd.getAd_title());
                    item.setIconPath(nativeAd.getAd_iconUrl());
                    item.advIconIndex = i;
                    item.setAdt("1");//1\u662fcpu\u5e7f\u544a
                    nativeAdData.add(item);
                }
            }
            adLoadCount++;
            if (null != allApps) {
                // Only the first two loads change the data. The first replaces everything; the
                // second is put in front only when its first title differs from the current first
                // item. Later loads still build items but only trigger a redraw.
                if (adLoadCount == 1) {
                    allApps.clear();
                    nativeAds.clear();
                    allApps.addAll(nativeAdData);
                    adapter.setOffLineDataCc(allApps);
                    if (nativeAd != null && nativeAd.getCount() > 0) {
                        nativeAds.add(nativeAd);
                        adapter.setNativeListAdCcList(nativeAds);
                    }
                } else if (adLoadCount == 2) {
                    if (null != allApps && allApps.size() > 0 && nativeAdData.size() > 0) {
                        if (!allApps.get(0).getAppName().equals(nativeAdData.get(0).getAppName())) {
                            allApps.addAll(0, nativeAdData);
                            adapter.setOffLineDataCc(allApps);
                            if (nativeAd != null && nativeAd.getCount() > 0) {
                                nativeAds.add(0, nativeAd);
                                adapter.setNativeListAdCcList(nativeAds);
                            }
                        }
                    }
                }
            }
            // The layout is only made visible here, never hidden.
            if (allApps.size() > 0 && nativeAds.size() > 0) {
                if (emptyLayout != null && emptyLayout.getVisibility() != View.VISIBLE) {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onAdclick(Avds_TongjiData avds_tongjiData, NativeListAvd nativeListAvd, int
                i) {
            if (null == adapter) {
                Log.e("CpuIconListAd", "appAdapter==null in onAdclick");
                return;
            }
            // The click goes to the adapter along with the grid, using the index the ad library
            // reports.
            adapter.onClikenativeListAdCcItem(nativeListAvd, i, gridView2);
        }

        @Override
        public void onError(String s, int i) {
            Log.e("CpuIconListAd", "CpuIconListAvd request failure   errorMessage:" + s + " " +
                    "errorCode:" + i);
        }
    }


}
