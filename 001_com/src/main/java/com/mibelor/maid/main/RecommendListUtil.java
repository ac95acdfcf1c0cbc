package com.mibelor.maid.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.galtenor.kxqp.ProcessUtil;
import com.galtenor.kxqp.config.CompetingProducts;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.model.RecommendRequest;
import com.galtenor.kxqp.model.RecommendResponse;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.util.CommonData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RecommendListUtil {
    private static RecommendListUtil instance;

    /**
     * Lazily created under the class lock, so there is one instance per process.
     */
    public static synchronized RecommendListUtil getInstance() {
        if (instance == null) {
            instance = new RecommendListUtil();
        }
        return instance;
    }

    private final boolean ENABLED = false;
    private List<String> recommendList = new LinkedList<>();

    private RecommendListUtil() {
    }

    /**
     * Guards against overlapping fetches. Every exit of the background task resets it; a new exit
     * path must do the same, or fetches stop for the process.
     */
    private boolean hotRequesting = false;

    public String loadRecommendJson(Context context) {
        return SpManager.getString(context, "app_info", "recommend_app_list", "");
    }

    public List<String> loadCachedRecommendList(Context context) {
        String value = loadRecommendJson(context);
        return ProcessUtil.splitToList(value);
    }

    public void saveRecommendJson(Context context, String content) {
        SpManager.putString2(context, "app_info", "recommend_app_list", content);
    }

    public void saveRecommendList(Context context, List<String> pkgList) {
        String content = ProcessUtil.joinToString(pkgList);
        saveRecommendJson(context, content);
    }

    /**
     * When the feature is off, or nothing is cached, this returns the fixed default list.
     * Otherwise it returns the held list itself, not a copy.
     */
    public List<String> getRecommendList(Context context) {
        if (!FeatureChecker.isRecommendEnabled(context)) {
            Log.d("RecommendListUtil", "getRecommendList: 1");
            return Arrays.asList(PackageLists.defaultBlackList);
        }

        // An empty list reloads from preferences on each call until something is cached.
        if (recommendList.isEmpty()) {
            Log.d("RecommendListUtil", "getRecommendList: 2");
            recommendList = loadCachedRecommendList(context);
        }

        if (recommendList.isEmpty()) {
            Log.d("RecommendListUtil", "getRecommendList: 3");
            return Arrays.asList(PackageLists.defaultBlackList);
        } else {
            Log.d("RecommendListUtil", "getRecommendList: 4");
            return recommendList;
        }
    }

    public String[] getRecommendArray(Context context) {
        return ProcessUtil.toStringArray(getRecommendList(context));
    }

    /**
     * Explicit component in this package. startService can throw, for example when background
     * starts are disallowed; that is logged and dropped.
     */
    public void requestHotPackages(Context context) {
        Intent intent = new Intent(context.getPackageName() + ".action.get.hot.packages");
        intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
        try {
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fetchHotPackages(final Context context) {
        Logger.i("RecommendListUtil", "getHotPackages: ");
        if (hotRequesting) {
            return;
        }

        hotRequesting = true;
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                final String uqid = com.mibelor.maid.ApkUtils.getInstance().getUqid(context);
                // 注意: 此处获取已安装的应用列表
                final List<String> localList = ProcessUtil.sortList(ProcessUtil.filterList(
                        ProcessUtil.normalizeList(getLocalInstalledList(context))));

                // Both reports run on every fetch, whether or not the recommend list is refreshed.
                reportCompetingProducts(context, localList);// 上报用户手机上的竞品应用

                reportLocalPackageList(context, localList);// 上报用户手机上的应用列表

                // 如果有必要才上传本机应用列表，获取推荐列表
                if (shouldRefreshRecommend(context, localList)) {
                    RecommendRequest request = new RecommendRequest();
                    request.uqid = uqid;
                    request.aid = PhoneInfo.getPhoneInfoOrMemory(context);
                    request.pkg = context.getPackageName();
                    request.user_native_list = localList;// 用户手机上的应用列表

                    String url = UrlUtil.getUrl(context, CommonData.GET_RECOMMEND_APPS);
                    Logger.i("RecommendListUtil", "getHotPackages: url = " + url);
                    String content = "";
                    try {
                        content = new Gson().toJson(request);
                        Logger.d("RecommendListUtil", "getHotPackages: content = " + content);
                        content = CryptoUtil.encrypt(content);
                        Logger.i("RecommendListUtil", "getHotPackages encrypt: content = " + content);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Reset here as well, since this return skips the post.
                        hotRequesting = false;
                        return;
                    }

                    HttpClient.getInstance().post(url, content, new HttpClient.HttpCallback() {
                        @Override
                        public void onSuccess(String response) {
                            Logger.i("RecommendListUtil", "getHotPackages onSuccess: response = " + response);
                            // Hash and time are stored only with a non-empty uqid, so without one
                            // every fetch uploads again.
                            if (!TextUtils.isEmpty(uqid)) {
                                SpManager.putInt2(context, "app_info", "local_app_hashcode", localList.hashCode());
                                SpManager.putLong2(context, "app_info", "last_post_time", System.currentTimeMillis());
                            }
                            parseRecommendResponse(context, response);
                            hotRequesting = false;
                        }

                        @Override
                        public void onFailed(String info) {
                            Logger.i("RecommendListUtil", "getHotPackages onFailed: info = " + info);
                            hotRequesting = false;
                        }
                    });
                } else {
                    hotRequesting = false;
                }
            }
        });
    }

    /**
     * A null or undecryptable response leaves data null. Only code 1 with a non-empty pkglist
     * replaces the list; anything else keeps the current one, so a response can never empty it.
     */
    public void parseRecommendResponse(Context context, String response) {
        ResponseData<RecommendResponse> data = null;

        try {
            String content = CryptoUtil.decrypt(response.trim());
            Logger.i("RecommendListUtil", "parseResponse content = " + content);
            data = new Gson().fromJson(content, new TypeToken<ResponseData<RecommendResponse>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.d("RecommendListUtil", "parseConfig: response = " + data);

        if (data != null && data.code == 1 && data.data != null
                && data.data.pkglist != null && !data.data.pkglist.isEmpty()) {
            recommendList = data.data.pkglist;
            saveRecommendList(context, data.data.pkglist);
        }
    }

    /**
     * Keeps only packages with a launch intent, each once, in the order the installed list gives
     * them.
     */
    public List<String> getLocalInstalledList(Context context) {
        Logger.i("RecommendListUtil", "getRunTimeLocalList: ");
        List<String> localList = new LinkedList<>();
        List<ApplicationInfo> list = AppListUtil.getInstalledApps(context);
        if (list != null) {
            for (ApplicationInfo applicationInfo : list) {
                if (isLaunchable(context, applicationInfo.packageName)) {
                    if (!localList.contains(applicationInfo.packageName)) {
                        localList.add(applicationInfo.packageName);
                    }
                }
            }
        }
        return localList;
    }

    /**
     * Empty names and lookup exceptions both count as not launchable.
     */
    public static boolean isLaunchable(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }

        Intent intent = null;
        try {
            intent = context.getPackageManager()
                    .getLaunchIntentForPackage(pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return intent != null;
    }

    /**
     * 本机应用列表有变化，或距上次上传超过3天时，才需要上传
     */
    public boolean shouldRefreshRecommend(Context context, List<String> localList) {
        // 判断列表是否有变化
        int localHashCode = localList.hashCode();
        // The default 0 never equals the hash of an empty list, which is 1.
        int cachedHashCode = SpManager.getInt(context, "app_info", "local_app_hashcode", 0);
        if (localHashCode != cachedHashCode) {
            return true;
        }

        // 3天之内不要重复上传列表
        long period = Math.abs(System.currentTimeMillis()
                - SpManager.getLong(context, "app_info", "last_post_time", 0));
        // Math.abs also treats a clock set back by more than 3 days as expired. Three days is
        // 259,200,000 ms. With no stored time, the period is the whole clock value, so the first
        // call always refreshes.
        return period > TimeUnit.DAYS.toMillis(3);
    }

    /**
     * 用户手机上安装的竞品应用，逐个交给服务上报
     */
    public void reportCompetingProducts(Context context, List<String> localList) {
        Logger.i("RecommendListUtil", "reportCompetingProduct: ");
        for (String pkg : localList) {
            // Starts the service once per matching package, with the package in the "pkg" extra.
            if (CompetingProducts.packages.contains(pkg)) {
                Logger.i("RecommendListUtil", "queryAppList: " + pkg);
                Intent intent = new Intent(context.getPackageName() + ".action.compet.product.pkg");
                intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
                intent.putExtra("pkg", pkg);
                try {
                    context.startService(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将用户手机 应用列表 上报给服务器
     */
    private void reportLocalPackageList(final Context context, final List<String> localList) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // 上报本机端应用
                Logger.i("RecommendListUtil", "reportLocalPkgList: ");
                // 把应用的包名使用；分割起来，形成一个完整的字符串，再进行Base64编码
                StringBuilder pkgBuilder = new StringBuilder();
                // Reports only recommended packages that are also installed. The list is read when
                // this task runs, which may be before a parse updates it.
                List<String> recommendList = Arrays.asList(getRecommendArray(context));
                for (String pkg : recommendList) {
                    if (localList.contains(pkg)) {// 把需要上报的应用，重新编码成字符串
                        pkgBuilder.append(pkg);
                        pkgBuilder.append(";");
                    }
                }
                if (0 != pkgBuilder.length()) {
                    // Drops the trailing separator, so "a;b;" becomes "a;b". An empty result is
                    // still sent, encoded from an empty string.
                    pkgBuilder.deleteCharAt(pkgBuilder.length() - 1);
                }
                Logger.i("RecommendListUtil", "reportLocalPkgList: pkg = " + pkgBuilder.toString());
                // Base64.DEFAULT wraps lines every 76 characters and ends with a newline. All of
                // these are stripped next.
                String reportPackage = Base64.encodeToString(pkgBuilder.toString().getBytes(), Base64.DEFAULT);
                // 过滤掉换行符
                reportPackage = reportPackage.replaceAll("\r|\n", "");
                Logger.i("RecommendListUtil", "Base64: pkg = " + reportPackage);
                // 使用通用上报
                EventTracker.getInstance().newEvent()
                        .setEventName("\u672c\u673a\u5e94\u7528\u5217\u8868")
                        .setTimeout(40000)
                        .setParams(EventParamsBuilder.getInstance().reset()
                                .addParam("pkglist", reportPackage)
                                .build())
                        .send(context);
            }
        });
    }
}
