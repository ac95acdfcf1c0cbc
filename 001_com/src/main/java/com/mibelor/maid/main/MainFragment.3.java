/*
 * Home-page fragment that mirrors download broadcasts onto a single progress view in its adapter
 * and refreshes activity icons on home-key presses. The download receiver picks the adapter's
 * first entry of type "6" or "11" and matches the broadcast to it by URL or, for non-Yyb packages,
 * by package name. A match then either shows progress or hides the view and highlights the
 * installed app.
 */
package com.mibelor.maid.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.galtenor.kxqp.AppLaunchInfoStore;
import com.galtenor.kxqp.yingyongbao.ui.util.YybPackageHelper;
import java.util.List;

/**
 * 首页
 */
public class MainFragment extends Fragment implements View.OnClickListener, MainPageView,
        MainPageCallback {
    private boolean allAdRefreshed = false;
    private boolean homeKeyPressed = false;
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver can fire before appAdapter is assigned, so such broadcasts are dropped
            // silently.
            if (intent == null || intent.getAction() == null || appAdapter == null) {
                return;
            }
            String action = intent.getAction();
            String pkg = intent.getStringExtra("pkg");
            String urlPath = intent.getStringExtra("urlpath");
            int progress = intent.getIntExtra("progress", 0);
            intent.getStringExtra("filename");

            List<AppLaunchInfo> appLaunchInfoList = appAdapter.getActivityIconList();
            AppLaunchInfo appLaunchInfo = null;
            // Only the first type "6" or "11" entry is tracked, and later matches are ignored.
            for (int i = 0; i < appLaunchInfoList.size(); i++) {
                if ("6".equals(appLaunchInfoList.get(i).getType())
                        || "11".equals(appLaunchInfoList.get(i).getType())) {
                    appLaunchInfo = appLaunchInfoList.get(i);
                    break;
                }
            }
            Logger.log("MainFragment", "onReceive: appAdapter.cpView=" + appAdapter.cpView
                    + ", " + pkg
                    + ", " + urlPath
                    + ", " + progress
            );
            // Without a tracked entry or a progress view there is nothing to update, so the
            // broadcast is ignored.
            if (appLaunchInfo == null || appAdapter.cpView == null) {
                return;
            }
            // 按下载地址或包名匹配当前下载的应用
            if (TextUtils.equals(appLaunchInfo.getUrl(), urlPath)
                    || (!YybPackageHelper.isYybPackage(pkg) && TextUtils.equals(appLaunchInfo.getAppPackageName(), pkg))) {
                // Action names are prefixed with the app's package name. Progress sets status 2
                // and persists it through AppLaunchInfoStore, while finished sets status 1 on the
                // in-memory entry only.
                if (TextUtils.equals(action, context.getPackageName() + ".download.progress")) {
                    // For example, progress 42 shows the view at 42, while 100 or more hides it
                    // but still stores status 2.
                    if (progress >= 100) {
                        appAdapter.cpView.setVisibility(View.GONE);
                    } else {
                        appAdapter.cpView.setVisibility(View.VISIBLE);
                        appAdapter.cpView.setProgress(progress);
                    }
                    appLaunchInfo.setDownloadStatus(2);
                    AppLaunchInfoStore.update(appLaunchInfo);
                } else if (TextUtils.equals(action, context.getPackageName() + ".download.finished")) {
                    appAdapter.cpView.setVisibility(View.GONE);
                    highlightInstalledApp(appLaunchInfo.getType(), appLaunchInfo.getGameId());
                    appLaunchInfo.setDownloadStatus(1);
                }
            }
        }
    };
    private AppAdapter appAdapter;

    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(
                    context.getPackageName() + ".homekey.pressed")) {
                // The flag toggles on each press, so the first press refreshes icons and the
                // second only resets it.
                if (homeKeyPressed) {
                    homeKeyPressed = false;
                } else {
                    homeKeyPressed = true;
                    refreshActivityIcons();
                }
            }
        }
    }
}
