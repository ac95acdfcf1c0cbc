/*
 * Answers ContentProvider.call requests with a Bundle of login, VIP and pay flags, the app lists
 * of each space, main-app identity JSON and a few stored preferences, and performs a side action
 * chosen by the method string (add_app, remove_app, finish_main or sp_sync). call() admits one
 * request at a time through the busy flag, and a caller that arrives while another request runs
 * gets null. On the main thread runCall runs inline. From any other thread it is posted to
 * mainHandler, and the caller blocks on the provider's monitor until runCall stores its Bundle in
 * resultBundle and notifyAll wakes it. The query, insert, update, delete and getType hooks only
 * log and return null or 0.
 */
package com.galtenor.kxqp.ui.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.IconCache;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.PlatSdk;
import com.mibelor.maid.main.ActivityStack;
import com.mibelor.maid.main.AppListController;
import com.mibelor.maid.main.AbTestUtil;
import com.mibelor.maid.main.LoginActivity;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.RidProvider;
import com.mibelor.maid.main.device.DeviceIdUtil;
import com.mibelor.maid.main.device.DeviceVersionUtil;
import com.mibelor.maid.pay.PayUtil;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.pay.multi.MultiPayChecker;
import com.galtenor.kxqp.ui.InitialData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiContentProvider extends ContentProvider {
    /**
     * Time in ms when the pull-info intent was last sent. It is static, so the 10-minute throttle
     * in runCall is shared by all instances. It starts at 0, so the first runCall in a process
     * sends the intent.
     */
    private static long lastPullTime;

    /**
     * Only logs whether it runs on the main looper. Nothing is prepared here, so IconCache
     * initialization is left to the first runCall.
     */
    @Override
    public boolean onCreate() {
        Log.d("MultiContentProvider_M", "onCreate: " + (Looper.myLooper() == Looper.getMainLooper()));
        return false;
    }

    /**
     * Hand-off slot between runCall and call(). It is cleared under the monitor when a request is
     * admitted and set as the last step of runCall. A waiting caller loops until it is non-null.
     */
    Bundle resultBundle;
    /**
     * Bound to the looper of the thread that constructs the provider. call() posts runCall here
     * when it is invoked off the main thread, and remove_app posts its removal here.
     */
    Handler mainHandler = new Handler();
    /**
     * Guarded by this. It is true while a request is in flight, so overlapping calls return null
     * instead of sharing resultBundle.
     */
    boolean busy = false;
    public static boolean sTransferring;

    /**
     * Returns the Bundle built by runCall for this request, or null if another request is still in
     * flight. Only method and extras shape the reply.
     */
    @Override
    public Bundle call(final String method, String arg, final Bundle extras) {
        boolean mainThread = Looper.myLooper() == Looper.getMainLooper();
        Log.d("MultiContentProvider_M", "call: " + method + ", "+mainThread+", running = " + busy);
        super.call(method, arg, extras);
        // The slot is claimed atomically. Clearing resultBundle here makes the wait below block
        // until this request's result arrives, not a previous one.
        synchronized (this) {
            if (busy) {
                return null;
            }
            busy = true;
            resultBundle = null;
        }
        // Waiting here on the main thread would block the very looper that has to run a posted
        // task, so the main-thread path runs runCall directly.
        if (mainThread) {
            runCall(extras, method);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Holding the monitor makes the notifyAll call legal. The blocked caller
                    // releases the monitor inside wait(), so this block can acquire it.
                    synchronized (MultiContentProvider.this) {
                        runCall(extras, method);
                        MultiContentProvider.this.notifyAll();
                    }
                }
            });
            synchronized (this) {
                // Looping on the result, rather than waiting once, guards against spurious
                // wakeups. An interrupt is only logged, and the wait resumes.
                while (resultBundle == null) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Read while busy is still true. Any competing call returns null early and never touches
        // resultBundle before this value is returned.
        Bundle callResult = resultBundle;
        Log.d("MultiContentProvider_M", "call: return " + callResult);
        synchronized (this) {
            busy = false;
        }
        return callResult;
    }

    /**
     * Builds the reply on the main thread. It starts SmtServService, loads IconCache if needed,
     * reads the extras, gathers flags and space lists, runs the method's action, and finally
     * publishes the Bundle to resultBundle. That last step is what releases a waiting call().
     */
    private void runCall(Bundle extras_,String method) {
        long start = System.currentTimeMillis();
        boolean isSynced = IconCache.isLoaded();
        Log.d("MultiContentProvider_M", "runCall: ptLoaded = " + isSynced);
        Intent serviceIntent = new Intent(getContext(), SmtServService.class);
        serviceIntent.putExtra("from", "multi");
        getContext().startService(serviceIntent);
        // When the cache is not loaded yet, initialization runs synchronously inside this call, so
        // the first request carries its cost.
        if (!isSynced) {
            //尚未加载时主动进行初始化
            Log.d("MultiContentProvider_M", "runCall: init " + "startTime ");
            IconCache.getInstance().initialize(getContext());
            Log.d("MultiContentProvider_M", "runCall: init " + "endTime ");
        }
        String pkg = null;
        String ffhPkg = null;
        // -1 marks that no extras were given. When extras exist but lack uid, Bundle.getInt yields
        // 0, which matches no space and fails the uid > 0 test of remove_app.
        int uid = -1;

        if (extras_ != null) {
            pkg = extras_.getString("pkg");
            ffhPkg = extras_.getString("ffh_pkg");
            uid = extras_.getInt("uid");
        }

        Log.d("MultiContentProvider_M", "runCall: ffhPkg=" + ffhPkg);

        Bundle result = new Bundle();
        // Cleared again so that no waiter sees a Bundle before the end of this method.
        resultBundle = null;

        boolean isLogin = RidProvider.getInstance().isLoggedIn(getContext());
        boolean isPay = VipManager.refreshVip(getContext(), false);
        boolean freePay = PayUtil.isFreePay(getContext());
        // Reported as max_count, defaulting to 10 when ext_app_info has no cnt entry.
        int count = PrefsUtil.getInt(getContext(), "ext_app_info", "cnt", 10);
        String extAppName = PrefsUtil.getString(getContext(), "ext_app_info", "pkg", "");
        ArrayList<String> multiAppsName = IconCache.getMultiAppNames(getContext(), false);

        Log.d("MultiContentProvider_M", "runCall: otherMultiApps=" + multiAppsName + ", extPkg=" + extAppName);

        // Without ffh_pkg in the extras, the stored ext_app_info package is used. That value
        // drives both the multi-pay check and the per-space consistency test below.
        if (TextUtils.isEmpty(ffhPkg)) {
            ffhPkg = extAppName;
        }

        boolean multiPayResult = false;
        // is_multi_pay_vip is true only when that package is in the multi-app list and checkPaid
        // returns false for it.
        if (multiAppsName.contains(ffhPkg)) {
            multiPayResult = !MultiPayChecker.checkPaid(getContext(), ffhPkg);
        }

        Log.d("MultiContentProvider_M", "runCall: isMultiPayVip=" + multiPayResult);

        // login_status is not affected by this check, only the three pay flags.
        boolean android4_3Support = DeviceIdUtil.isSupported(getContext());
        //不支持时强制非会员
        if (!android4_3Support) {
            isPay = false;
            freePay = false;
            multiPayResult = false;
        }
        result.putBoolean("login_status", isLogin);
        result.putBoolean("is_vip", isPay);
        result.putBoolean("is_multi_pay_vip", multiPayResult);
        result.putBoolean("free_vip", freePay);

        result.putInt("max_count", count);
        JSONObject extInfoAboutMain = new JSONObject();
        // loginInfo is added only when pre-login payment is required, the user is not logged in,
        // hasVipStatus holds and a past payment success was recorded.
        if (IconCache.needPayPreLogin(getContext()) && !isLogin &&
                VipManager.hasVipStatus(getContext(), true) &&
                PrefsUtil.getBoolean(getContext(), "pay_pre_use_file", "user_pay_success", false)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("needLogin", true);
                obj.put("payPreToLogin", true);
                obj.put("form", "main");
                obj.put("loginclass", LoginActivity.class.getName());
                extInfoAboutMain.put("loginInfo", obj);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d("MultiContentProvider_M", "runCall: extJson = " + extInfoAboutMain.toString());
        // An empty JSONObject serializes as {}, so ext_info_about_main is sent even without
        // loginInfo.
        if (!TextUtils.isEmpty(extInfoAboutMain.toString())) {
            result.putString("ext_info_about_main", extInfoAboutMain.toString());
        }

        JSONObject mainInfo = buildMainInfo(getContext());
        result.putString("main_info", mainInfo.toString());

        if (!TextUtils.isEmpty(extAppName)) {
            result.putString("multi_pkg_name", extAppName);
        }

        if (!multiAppsName.isEmpty()) {
            result.putStringArrayList("other_multi_pkgs_name", multiAppsName);
        }

        // Spaces are numbered 1 to maxSpaceNum. A value below 1 skips the scan and leaves both
        // lists and the blocked-space string empty.
        int maxSpaceNum = PlatSdk.getMaxSpaceNum(getContext());
        StringBuilder before = new StringBuilder();
        Log.d("MultiContentProvider_M", "call: maxUid = " + maxSpaceNum);

        ArrayList<AppInfo> appInfoList = new ArrayList<>();
        ArrayList<AppInfo> appInfoList_on_targetUid = new ArrayList<>();

        if (maxSpaceNum >= 1) {
            for (int i = 1; i <= maxSpaceNum; i++) {
                // Every app of space i goes into appInfoList, which feeds multi_apps. The apps of
                // the requested uid also go into the list that remove_app searches.
                ArrayList<AppInfo> appsForUid = InitialData.getInstance(getContext()).getDownloadedAppList(-1, i);
                if (i == uid) {
                    appInfoList_on_targetUid.addAll(appsForUid);
                }

                appInfoList.addAll(appsForUid);

                // Only the first app of a space decides. The space is reported as unable to take
                // more apps when that app is not safe, or when it belongs to a different ffh
                // package than the request's.
                if (appsForUid != null && appsForUid.size() > 0) {
                    AppInfo app = appsForUid.get(0);
                    //判断是否为安全应用
                    boolean safe = app.getSafe();
                    Log.d("MultiContentProvider_M", "runCall: appInfo=" + app);
                    boolean inconsistent = app.getBelongFfhPkg() != null && ffhPkg != null
                            && !TextUtils.equals(app.getBelongFfhPkg(), ffhPkg);
                    // A separator follows each listed space except maxSpaceNum itself. With 3
                    // spaces, listing 1 and 3 gives "1;3", while listing 1 and 2 gives "1;2;",
                    // which the trim below shortens to "1;2".
                    if (!safe || inconsistent) {
                        before.append(i);
                        if (i < maxSpaceNum) {
                            before.append(";");
                        }
                    }
                }
            }
        }

        String result2 = null;
        // uid_can_not_add_multi is sent as null, not as an empty string, when no space is listed.
        if (!TextUtils.isEmpty(before.toString())) {
            String s11 = before.toString();
            Log.d("MultiContentProvider_M", "call: before = " + s11);
            if (s11.endsWith(";")) {
                s11 = s11.substring(0, s11.length() - 1);
            }
            result2 = s11;
            Log.d("MultiContentProvider_M", "call: before = " + result2);
        }

        Log.d("MultiContentProvider_M", "call: result = " + result2);

        result.putString("uid_can_not_add_multi", result2);

        // has_used_multi is present only, as "2", when multi_engin_start equals 2.
        int useFlag = PrefsUtil.getInt(getContext(), "ext_app_info", "multi_engin_start", 0);
        if (useFlag == 2) {
            result.putString("has_used_multi", "2");
        }

        long now = System.currentTimeMillis();

        // The pull action is sent at most once per 10 minutes (600000 ms) per process. abs() also
        // fires it after the clock moves back by more than that.
        if (Math.abs(now - lastPullTime) > 10 * 60 * 1000) {
            lastPullTime = now;
            Intent intent = new Intent(getContext(), SmtServService.class);
            intent.setAction(getContext().getPackageName() + ".action.pull.info.about.vip.freepay.login");
            getContext().startService(intent);
        }

        Log.d("MultiContentProvider_M", "run: method = " + method);

        // add_app hands pkg, the resolved ffhPkg and uid to IconCache right away. The reply still
        // carries the app lists gathered before the add.
        if (TextUtils.equals(method, "add_app")) {
            if (extras_ != null) {
                IconCache.getInstance().addApp(pkg, ffhPkg, uid, getContext(), true);
            }
        } else if (TextUtils.equals(method, "remove_app")) {
            AppInfo appInfo = null;
            // The app is looked up by package name only among the apps of space uid. If none
            // matches, appInfo stays null and is still passed to removeApp.
            if (extras_ != null && !TextUtils.isEmpty(pkg) && uid > 0) {
                for (int i = 0; i < appInfoList_on_targetUid.size(); i++) {
                    AppInfo ai = appInfoList_on_targetUid.get(i);
                    if (ai.getAppPackageName().equals(pkg)) {
                        appInfo = ai;
                        break;
                    }
                }
            }
            Log.d("MultiContentProvider_M", "call: appInfo = " + appInfo);
            AppInfo finalAppInfo = appInfo;
            String finalFfhPkg = ffhPkg;
            // runCall itself runs on the main thread, so this removal runs only after the reply is
            // built, and multi_apps still lists the app. Exceptions are logged.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppListController appList = new AppListController();
                        appList.setContext(getContext());
                        appList.removeApp(finalAppInfo, true, finalFfhPkg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (TextUtils.equals(method, "finish_main")) {
            // Returns the stored multi_first_pkg as message, or the literal finish_main when none
            // is stored, then deletes it, so a second finish_main gets the default.
            String message = PrefsUtil.getString(getContext(), "about_fake_device", "multi_first_pkg", "finish_main");
            PrefsUtil.removeKey(getContext(), "about_fake_device", "multi_first_pkg");
            result.putString("message", message);
            Log.d("MultiContentProvider_M", "run: finish main");
            // All tracked activities are finished, and the action.finsih.main broadcast is sent
            // with this package as its prefix.
            ActivityStack.getInstance().finishAll();
            getContext().sendBroadcast(new Intent(getContext().getPackageName() + ".action.finsih.main"));
        } else if (TextUtils.equals(method, "sp_sync")) {
            // Sets a flag whose key joins pkg and uid. For example, com.example.app with uid 2
            // gives com.example.app_2_enabled_fake.
            PrefsUtil.putBoolean2(getContext(), "about_fake_device", pkg + "_" + uid + "_enabled_fake", true);
        }

        int num = PlatSdk.getMaxSpaceNum(getContext());
        StringBuilder appResult = new StringBuilder();
        // multi_apps lists each safe app of every space as package_uid separated by ';', e.g.
        // a.b_1;c.d_2. It is null when no app is safe.
        for (int i = 0; i < appInfoList.size(); i++) {
            AppInfo info = appInfoList.get(i);
            boolean safe = info.getSafe();
            if (!safe) {
                continue;
            }
            appResult.append(info.getAppPackageName()).append("_").append(info.getUid()).append(";");
        }

        String s1 = appResult.toString();

        if (s1.endsWith(";")) {
            s1 = s1.substring(0, s1.toString().length() - 1);
        }

        if (TextUtils.isEmpty(s1)) {
            s1 = null;
        }

        Log.d("MultiContentProvider_M", "call: appResult = " + s1);

        result.putString("multi_apps", s1);

        // An empty string is sent when no fake-device app package is stored.
        String fackDevicePkg = PrefsUtil.getString(getContext(), "identify_app_info", "fake_device_app_pkg", "");
        result.putString("pkg_enable_fake_device", fackDevicePkg);

        String rid = RidProvider.getInstance().getRid(getContext());
        result.putString("main_rid", rid);

        // Assigning the result here, as the final step, is what ends the wait loop in call().
        resultBundle = result;
        long endTime = System.currentTimeMillis();
        Log.d("MultiContentProvider_M", "run: use time = " + (endTime - start)+", "+resultBundle);
    }

    /**
     * Collects the channel ids, A/B test value, Android ID, package name and version strings.
     * mainPkgUid is added only when non-empty. Any exception stops the filling, and the keys set
     * so far are returned.
     */
    private static JSONObject buildMainInfo(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mainChId", DeviceVersionUtil.getMainChannelId(context));
            jsonObject.put("subChId", DeviceVersionUtil.getSubChannelId(context));
            jsonObject.put("abTest", AbTestUtil.getAbTest(context));
            jsonObject.put("androidId", DeviceIdUtil.getAndroidId(context));
            jsonObject.put("mainPkgName", context.getPackageName());
            jsonObject.put("mainPkg_version", DeviceVersionUtil.getVersionName(context));
            jsonObject.put("mainPkgOriginVersion", IconCache.getOriginVersion(context));
            VersionManager manager = VersionManager.getInstance();
            String userId = manager.getUserIdAsync();
            if (!TextUtils.isEmpty(userId)) {
                jsonObject.put("mainPkgUid", userId);
            }
            Log.d("MultiContentProvider_M", "runCall: jsonObject = " + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * No table data is served. These hooks only log, and callers get data only through call().
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Log.d("MultiContentProvider_M", "query: ");
        return null;
    }

    @Override
    public String getType(Uri uri) {
        Log.d("MultiContentProvider_M", "getType: ");
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.d("MultiContentProvider_M", "insert: ");
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.d("MultiContentProvider_M", "delete: ");
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Log.d("MultiContentProvider_M", "update: ");
        return 0;
    }
}
