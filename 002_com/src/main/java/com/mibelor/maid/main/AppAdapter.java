package com.mibelor.maid.main;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.app.content.avds.NativeListAvd;
import com.mibelor.maid.GameInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppAdapter extends BaseGridAdapter implements AppListListener {
    private static final String TAG = "AppAdapter";

    public static final String[] ACTIVITY_ICONS = {"1", "2", "3", "4", "5", "6", "11"};
    public static List<GameInfo> recommNum = new ArrayList<>();
    public static boolean isClicked;
    public static boolean flagAddAndStart;

    public boolean needActivityIcon;
    public boolean needAddPlus = true;
    public boolean needAddPriv = true;
    public boolean needAdv;
    public boolean needBdAd;
    public boolean needVipEntrance;
    public ProgressBar cpView;
    public List<AppInfo> waitAppList;
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.d(TAG, "onReceive " + intent.getAction());
            notifyDataSetChanged();
        }
    };

    private final Context context;
    private final List<AppInfo> appInfoList = new ArrayList<>();
    private List<AppInfo> activityIconList = new ArrayList<>();
    private List<AppInfo> offLineData = new ArrayList<>();
    private List<AppInfo> offLineDataCc = new ArrayList<>();
    private final List<AppInfo> items = new ArrayList<>();
    private final Map<String, int[]> downloadStates = new HashMap<>();
    private List<NativeListAvd> nativeListAdCcList = new ArrayList<>();
    private NativeListAvd nativeListAd;
    private MainFragment fragment;
    private IconAnimator iconAnimation;
    private CustomPopupWindow popWindow;
    private GridView gridView;
    private boolean installingLastUseItem;
    private boolean isDelete;

    public AppAdapter(Context context) {
        this.context = context;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
    }

    public void setmFragment(MainFragment fragment) {
        this.fragment = fragment;
    }

    public List<AppInfo> getAppInfoList() {
        return appInfoList;
    }

    /** Puts the reloaded list of the main space in place of the one shown. */
    public void addList(List<AppInfo> list) {
        if (list != null) {
            appInfoList.clear();
            appInfoList.addAll(list);
            notifyData();
        }
    }

    public List<AppInfo> getActivityIconList() {
        return activityIconList;
    }

    public void setActivityIconList(List<AppInfo> list) {
        activityIconList = list;
        notifyData();
    }

    public List<AppInfo> getOffLineData() {
        return offLineData;
    }

    public void setOffLineData(List<AppInfo> list) {
        offLineData = list;
        notifyData();
    }

    public List<AppInfo> getOffLineDataCc() {
        return offLineDataCc;
    }

    public void setOffLineDataCc(List<AppInfo> list) {
        offLineDataCc = list;
        notifyData();
    }

    public void setNativeListAdCcList(List<NativeListAvd> list) {
        nativeListAdCcList = list;
    }

    public void setNativeListAd(NativeListAvd ad) {
        nativeListAd = ad;
    }

    public void setRecommNum(List<GameInfo> list) {
        recommNum = list;
    }

    public void setIsDelete(boolean delete) {
        isDelete = delete;
        notifyDataSetChanged();
    }

    public void setInstallingLastUseItem(boolean installing) {
        installingLastUseItem = installing;
    }

    public IconAnimator getIconAnimation() {
        return iconAnimation;
    }

    /** Ends the animation of the recommended (being added) item. */
    public void stopRecAnim() {
        if (iconAnimation != null) {
            iconAnimation.stop();
        }
    }

    public int getHeadGap() {
        return needActivityIcon ? activityIconList.size() : 0;
    }

    public int getItemViewStartIndexByType(int type) {
        if (type == 0) {
            return getHeadGap();
        }
        return getHeadGap() + appInfoList.size();
    }

    public int getAppIndexFromList(String pkg, int uid) {
        for (int i = 0; i < appInfoList.size(); i++) {
            AppInfo info = appInfoList.get(i);
            if (TextUtils.equals(info.getAppPackageName(), pkg) && info.getUid() == uid) {
                return i;
            }
        }
        return -1;
    }

    public void setDownloadProgress(String key, int status, int progress) {
        downloadStates.put(key, new int[]{status, progress});
        notifyDataSetChanged();
    }

    public void notifyData() {
        items.clear();
        if (needActivityIcon) {
            items.addAll(activityIconList);
        }
        items.addAll(appInfoList);
        if (needAdv) {
            items.addAll(offLineData);
        }
        items.addAll(offLineDataCc);
        notifyDataSetChanged();
        if (getDataChangeListener() != null) {
            getDataChangeListener().onDataChanged();
        }
    }

    public void lastUseItemAnimation() {
        if (gridView == null || appInfoList.isEmpty()) {
            return;
        }
        View view = gridView.getChildAt(getHeadGap() + appInfoList.size() - 1 - gridView.getFirstVisiblePosition());
        if (view != null) {
            ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.2f, 1f),
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.2f, 1f)).setDuration(600).start();
        }
        installingLastUseItem = false;
    }

    public void onClikenativeListAdItem(NativeListAvd ad, int index, GridView grid) {
        clickAd(ad, index, grid);
    }

    public void onClikenativeListAdCcItem(NativeListAvd ad, int index, GridView grid) {
        clickAd(ad, index, grid);
    }

    private void clickAd(NativeListAvd ad, int index, GridView grid) {
        if (ad == null) {
            return;
        }
        ad.initElement(index);
        View child = grid.getChildAt(getItemViewStartIndexByType(1) + index - grid.getFirstVisiblePosition());
        if (child != null) {
            ad.registerForViewInteraction(child, Collections.singletonList(child));
        }
    }

    public void onProgress(NativeListAvd ad, int progress, GridView grid, int index) {
        if (cpView != null) {
            cpView.setVisibility(progress > 0 && progress < 100 ? View.VISIBLE : View.GONE);
            cpView.setProgress(progress);
        }
    }

    public boolean dismissPopWindow() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
            popWindow = null;
            return true;
        }
        return false;
    }

    public void onStart() {
    }

    public void onResume() {
        notifyData();
    }

    public void onPause() {
        dismissPopWindow();
    }

    public void onStop() {
        if (iconAnimation != null) {
            iconAnimation.cancel();
        }
    }

    public void onDestroy() {
        dismissPopWindow();
        items.clear();
        fragment = null;
        gridView = null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (parent instanceof GridView) {
            gridView = (GridView) parent;
        }
        LinearLayout layout;
        if (convertView instanceof LinearLayout) {
            layout = (LinearLayout) convertView;
        } else {
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_HORIZONTAL);
            int size = DimenUtil.dpToPx(context, 48f);
            layout.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setSingleLine(true);
            layout.addView(name);
        }
        final AppInfo info = getItem(position);
        ImageView icon = (ImageView) layout.getChildAt(0);
        TextView name = (TextView) layout.getChildAt(1);
        Bitmap bitmap = info.getAppIcon();
        if (bitmap == null && !TextUtils.isEmpty(info.getIconPath())) {
            bitmap = BitmapFactory.decodeFile(info.getIconPath());
        }
        icon.setImageBitmap(bitmap);
        String label = info.getAppName();
        int[] state = downloadStates.get(info.getGameId() != null ? info.getGameId() : label);
        if (state == null && label != null) {
            state = downloadStates.get(label);
        }
        if (state != null && state[0] == 0 && state[1] >= 0) {
            label = state[1] + "%";
        }
        name.setText(label);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDelete || !appInfoList.contains(info)) {
                    return;
                }
                isClicked = true;
                context.getSharedPreferences("isClickTime", Context.MODE_PRIVATE).edit()
                        .putLong("clickTime", System.currentTimeMillis()).apply();
                AppLauncher.open(context, info);
            }
        });
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!appInfoList.contains(info)) {
                    return false;
                }
                dismissPopWindow();
                popWindow = new CustomPopupWindow();
                popWindow.show(context, v, position, info, AppAdapter.this);
                return true;
            }
        });
        return layout;
    }

    /** The popup's delete item: AppDeleteHelper asks, then removes the clone from this list and the engine. */
    @Override
    public void uninstallApp(AppInfo appInfo) {
        AppDeleteHelper helper = new AppDeleteHelper();
        helper.init(context, this, appInfoList, null);
        helper.removeApp(appInfo);
    }
}
