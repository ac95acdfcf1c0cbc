/*
 * Lists the apps from every space and lets the user lock or unlock each one, with locked apps
 * grouped first under a header that shows their count. loadApps gathers apps on a background
 * thread, reads the stored lock keys from the "lock_app" preferences and moves locked apps to the
 * front. It then posts to the main thread, which syncs appList and lockedPackages and refreshes
 * the adapter through the handler. The loading and reloadPending flags keep at most one load
 * running: a request made during a load only marks one more load, which starts when the current
 * one ends. Clicks change a lock through AppLockManager and then reload, so sections and counts
 * follow.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mibelor.maid.SpaceUtil;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.repository.IconCache;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @title 锁应用界面
 */
public class LockAppActivity extends BaseActivity2 {
    private LinearLayout loadingLayout;
    private LinearLayout noAppLayout;

    private ListView listView;
    private List<AppInfo> appList;
    /**
     * Lock keys of the locked apps, in "package_uid" form. They are replaced on the main thread
     * after each load and read by the adapter to pick each row's section and header count.
     */
    private List<String> lockedPackages;
    /**
     * Holder of the row last clicked, used to switch its lock button image right away, before the
     * reload redraws the list.
     */
    ViewHolder selectedHolder;
    private LockAppAdapter adapter;
    private SharedPreferences prefs;
    private Context context;

    private boolean firstLoad = true; // 为true时，加载之前先显示loadingLayout
    /**
     * True while a background load is in flight; only handleMessage on the main thread clears it.
     */
    private boolean loading =false;
    /**
     * Set when loadApps is called during a load. Exactly one more load runs afterwards, however
     * many calls arrived in the meantime.
     */
    private boolean reloadPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tools_lockapp);
        context = this;
        // From API 11, MODE_MULTI_PROCESS makes reads pick up changes that other processes wrote
        // to the same preferences file; older versions use MODE_PRIVATE.
        prefs = this.getSharedPreferences("lock_app"
                ,Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        lockedPackages = new ArrayList<>();

        listView = (ListView) findViewById(R.id.app_listview_app);
        //设置listview背景色
        ThemeViews.applyTheme(listView,ThemeResources.getColor(context, "security_lock_bg_color"),"list");

        ThemeViews.applyTheme((View) ThemeViews.findView("fl",this),ThemeResources.getColor(context, "security_lock_bg_color"),"list");

        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading_all);

        noAppLayout = (LinearLayout) findViewById(R.id.add_no_app_layout);
        ThemeViews.applyTheme(noAppLayout,ThemeResources.getColor(context, "security_lock_bg_color"),"list");

        appList = new ArrayList<>();
        // If onResume runs before the posted result of this load, its loadApps call only sets
        // reloadPending, and a second load follows the first.
        loadApps();

        setupListClick();
        setupBackButton();
    }

    private void setupBackButton() {
        ImageView backView = (ImageView) findViewById(R.id.back);
        backView.setImageDrawable(getResources().getDrawable(R.drawable.button_back));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 设置点击事件
     */
    private void setupListClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                // The holder comes from the row view's tag, which getView sets when the row is
                // first inflated.
                selectedHolder = (ViewHolder) arg1.getTag();
                if (appList.size() > 0) {
                    AppInfo appInfo = appList.get(position);
                    // Lock state is decided from lockedPackages as of the last finished load, not
                    // by asking AppLockManager.
                    String packageName = AppLockManager.getInstance().getLockKey(appInfo);
                    if (TextUtils.isEmpty(packageName)) return;
                    if (lockedPackages.contains(packageName)) {// 已加锁的应用，点击后解锁
                        ThemeViews.applyTheme(selectedHolder.lockButton,
                                ThemeResources.getDrawable(context, "lockapp_off"),"lockapp_off");
                        AppLockManager.getInstance().unlockApp(context, appInfo);
                    } else { // 未加锁的应用，点击后加锁
                        ThemeViews.applyTheme(selectedHolder.lockButton,
                                ThemeResources.getDrawable(context, "lockapp_on"),"lockapp_on");
                        AppLockManager.getInstance().lockApp(context, appInfo);
                        // 加锁埋点
                        if(ApkInfo.getFirstApkVersion(context)>=423){
                            if(FeatureSwitch.getInstance().isEnabled(context)){
                                EventTracker.getInstance().newEvent().setAction(119).setValue(2).build().send(context);
                            }else{
                                EventTracker.getInstance().newEvent().setAction(119).setValue(1).build().send(context);
                            }
                        }
                        int resId = R.drawable.lockapp_on;
                        selectedHolder.lockButton.setBackgroundResource(resId);
                    }
                    // Reload so the toggled app moves between the locked and unlocked sections and
                    // the header counts update. If a load is already running, another one follows
                    // it.
                    loadApps();
                }
            }
        });
    }


    private void showEmptyView() {
        if (listView == null || noAppLayout == null) return;

        listView.setVisibility(View.GONE);
        noAppLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadApps();
    }

    private void loadApps() {
        // While firstLoad is true, every call makes the loading layout visible, including calls
        // that only mark a pending reload.
        if (firstLoad) { // 加载之前先显示loadingLayout
            loadingLayout.setVisibility(View.VISIBLE);
        }
        if (loading) {
            reloadPending = true;
            return;
        }
        loading = true;
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Spaces 0 through maxSapce are queried, maxSapce+1 calls in all. With a maximum
                // of 2, getAppList runs for spaces 0, 1 and 2, and the non-empty lists are
                // appended in that order.
                int maxSapce = SpaceUtil.getMaxSpaceNum(context);
                List<AppInfo> list;
                final List<AppInfo> results = new ArrayList<AppInfo>();
                for (int i = 0; i < maxSapce+1; i++) {
                    list = InitialData.getInstance(LockAppActivity.this).getAppList(-1, i);
                    if (list.size() != 0) {
                        results.addAll(list);
                    }
                }
                final List<String> stored = new ArrayList<>();
                // The stored value is a comma-separated list of lock keys, and entries are copied
                // until the first empty one. For example, "a_0,b_1" gives [a_0, b_1], while an
                // empty preference splits into a single empty entry and gives no keys.
                String [] packages = (prefs.getString("lock_app_package", "")).split(",");
                if(packages!=null && packages.length>0){
                    stored.clear();
                    for (int i = 0; i < packages.length; i++) {
                        if (packages[i].length() > 0) {
                            stored.add(packages[i]);
                        }else{
                            break;
                        }
                    }
                }else{
                    stored.clear();
                }
                final List<String> totalLocked = new ArrayList<>();
                int lockIndex = 0;
                for (int i = 0; i < results.size(); i++) {
                    AppInfo appInfo = results.get(i);
                    int index = appInfo.getUid();
                    // Builds the same "package_uid" form as the stored keys, so an app with uid 1
                    // is locked separately from the same package with uid 0.
                    String packageName = appInfo.getAppPackageName() + "_"
                            + index;
                    // Each locked app is removed and reinserted at lockIndex, so locked apps
                    // gather at the front in their original order: [A,B,C] with B and C locked
                    // becomes [B,A,C] and then [B,C,A]. Moving an entry from i to an earlier index
                    // leaves the next unchecked app at i+1, so none is skipped. totalLocked
                    // collects only keys whose app was found.
                    if (stored.contains(packageName)) { // 把加锁的应用放到所有应用的最前面
                        results.remove(appInfo);
                        totalLocked.add(packageName);
                        results.add(lockIndex++, appInfo);
                    }
                }
                // Applies the results on the main thread, where the adapter and click handler read them.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                // stored holds every key from the preference, including keys with no matching app;
                // updateLockedList then narrows lockedPackages to the keys that were found.
                lockedPackages.clear();
                lockedPackages.addAll(stored);
                updateLockedList(totalLocked);
                // appList is rewritten in place to match results: leading entries are overwritten,
                // extra results are appended and surplus entries are removed. With 5 old entries
                // and 3 results, indices 0 to 2 are set and index 3 is removed twice, leaving 3.
                // With 2 old and 4 new, indices 0 and 1 are set and two entries are appended.
                int sourceSize = appList.size();
                int targetSize = results.size();
                int maxSize = Math.max(sourceSize, targetSize);
                for (int i = 0; i < maxSize; i++) {
                	AppInfo target=null;
                    if(i < targetSize){
                    	target = results.get(i);
                    }else{
                    	// 多余的条目逐个移除
                    	if(targetSize < appList.size()){
                    		appList.remove(targetSize);
                    	}
                        continue;
                    }
                    if(target == null){
                        continue;
                    }
                    if(i < sourceSize){
                        appList.set(i, target);
                    }else{
                        appList.add(target);
                    }
                }
                // Hands over to the adapter and visibility updates.
                handler.handleMessage(handler.obtainMessage(0));
                    }
                });
            }
        });
    }

    /**
     * 更新加锁列表
     * 
     * @param keys
     */
    private void updateLockedList(List<String> keys) {
        // Returns unchanged when nothing is stored, or when the found keys are as many as the
        // stored ones; only the counts are compared.
        if (lockedPackages == null || lockedPackages.size() == 0 || keys == null
                || keys.size() == lockedPackages.size()) {
            return;
        }
        // After the found keys are removed, the stored keys left over have no matching app in any
        // space. Each of them has its lock removed through AppLockManager, and lockedPackages then
        // holds just the found keys.
        for (String key : keys) {
            lockedPackages.remove(key);
        }
        List<String> tmp = new ArrayList<String>();
        tmp.addAll(lockedPackages);
        for (String key : tmp) {
            AppLockManager.getInstance().removeLock(context, key);
        }
        lockedPackages.clear();
        lockedPackages.addAll(keys);
    }

    /**
     * Runs on the main looper, and message 0 ends a load. This is the only place that clears
     * loading, so the pending-reload check here is what starts a deferred load.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                loading = false;
                if (adapter == null) {
                    adapter = new LockAppAdapter();
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                loadingLayout.setVisibility(View.INVISIBLE);
                // The empty view is shown when there are no rows and hidden again once rows exist.
                if(adapter.getCount()==0){
                    showEmptyView();
                } else {
                    listView.setVisibility(View.VISIBLE);
                    noAppLayout.setVisibility(View.GONE);
                }
                // The deferred load starts only after loading has been cleared above; before that,
                // loadApps would just set reloadPending again.
                if (reloadPending) {
                    reloadPending = false;
                    loadApps();
                }
            }
        }
    };
    /**
     * Scratch holder for resource ids while a row is built, shared by every getView call.
     */
    private int tempResId;

    private class LockAppAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int id) {
            // Returns the position itself, not the AppInfo; rows read appList directly.
            return id;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        /**
         * Reassigned on every getView call, so they hold whichever row was built last.
         */
        ViewHolder holder;
        View cachedView;

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            // A recycled row already carries its ViewHolder in its tag. A new row is inflated, its
            // child views are looked up and themed once, and the holder is stored in the tag.
            if (convertView != null) {
                cachedView = convertView;
                holder = (ViewHolder) cachedView.getTag();
            } else {
                tempResId = R.layout.listview_lockapp;
                if (tempResId > 0) {
                    cachedView = View.inflate(getApplicationContext(),
                            tempResId,null);
                    holder = new ViewHolder();
                    tempResId = R.id.lock_game_item_root;
                    holder.rootView = cachedView.findViewById(tempResId);

                    ThemeViews.applyTheme(holder.rootView,ThemeResources.getDrawable(context, "app_list_item_selector"),"rootView");

                    tempResId = R.id.lock_rl_list_item;
                    holder.itemLayout = cachedView.findViewById(tempResId);
                    tempResId = R.id.tv_app_name;
                    holder.nameText = (TextView)
                            cachedView.findViewById(tempResId);
                    ThemeViews.applyTheme(holder.nameText,ThemeResources.getColor(context, "add_game_app_color"),"tv_app_name");
                    tempResId = R.id.iv_app_icon;
                    holder.iconView = (ImageView)
                            cachedView.findViewById(tempResId);
                    tempResId = R.id.but_lockapp;
                    holder.lockButton = (Button)
                            cachedView.findViewById(tempResId);
                    tempResId = R.id.lock_game_item_header_layout;
                    holder.headerLayout = cachedView.findViewById(tempResId);
                    tempResId = R.id.lock_game_item_header;
                    holder.headerText = (TextView)
                            cachedView.findViewById(tempResId);
                    ThemeViews.applyTheme(holder.headerText,ThemeResources.getColor(context, "add_game_app_color"),"holder.tvHeader");

                    ThemeViews.applyTheme((View) ThemeViews.findView("lock_game_item_header_ll", cachedView)
                            ,ThemeResources.getColor(context, "security_lock_bg_color"),"lock_game_item_header_ll");
                }
                cachedView.setTag(holder);
            }
            final AppInfo item = appList.get(position);
            // Icon sources are tried in order: the bitmap on the AppInfo, then IconCache keyed by
            // icon path, then a drawable resource named by the icon path when it has no path
            // separator, and last an asynchronous load of the icon file with default_icon as the
            // fallback.
            Bitmap icon = item.getAppIcon();
            if (icon != null) {
                holder.iconView.setImageDrawable(new BitmapDrawable(icon));
            } else {
                icon = IconCache.getInstance(context).get(item.getIconPath());
                if (icon != null) {
                    holder.iconView.setImageDrawable(new BitmapDrawable(icon));
                } else {
                    String packageName = item.getIconPath();
                    if (!TextUtils.isEmpty(packageName) && !packageName.contains(File.separator)) {
                        Drawable drawable = context.getResources().getDrawable(
                                context.getResources().getIdentifier(packageName, "drawable", getPackageName()));
                        holder.iconView.setImageDrawable(drawable);
                    }else {
                        ImageLoaderUtil.displayImage(context, "file://" + item.getAppIconPath(), holder.iconView, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {


                                // Keeps the loaded bitmap on the AppInfo, so later getView calls
                                // for this app take the first branch.
                                item.setIcon(bitmap);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        }, 0, 0, R.drawable.default_icon);
                    }


                }
            }
            // Uid 0 gets no suffix, and other uids show uid+1, so uid 1 is displayed as "Name 2".
            String times = item.getUid() == 0 ? "" :
                    "" + (item.getUid() + 1);
            holder.nameText.setText(item.getAppName() + " " + times);

            String packageName = AppLockManager.getInstance().getLockKey(item);
            // Locked apps fill positions 0 to lockedPackages.size()-1, so the locked header goes
            // on position 0 and the unlocked header on position lockedPackages.size(). With 5 apps
            // and 2 locked, row 0 shows the locked header with (2) and row 2 shows the unlocked
            // header with (3).
            if (lockedPackages.size() > 0
                    && lockedPackages.contains(packageName)) {
                ThemeViews.applyTheme(holder.lockButton, ThemeResources.getDrawable(
                        context,"lockapp_on"),"lockapp_on");
                if (position == 0) {
                    holder.headerLayout.setVisibility(View.VISIBLE);
                    tempResId = R.string.lockapp_lock;
                    String str = getResources().getString(tempResId);
                    holder.headerText.setText(str + "(" + lockedPackages.size()
                            + ")");
                } else {
                    // Headers are hidden explicitly on every other row because a recycled view may
                    // still be showing one.
                    holder.headerLayout.setVisibility(View.GONE);
                }
            } else { // 该应用未加锁
                ThemeViews.applyTheme(holder.lockButton, ThemeResources.getDrawable(
                        context, "lockapp_off"),"lockapp_off");
                if (position == lockedPackages.size()) {
                    holder.headerLayout.setVisibility(View.VISIBLE);
                    tempResId = R.string.lockapp_unlock;
                    String str = getResources().getString(tempResId);
                    holder.headerText.setText(str + "("
                            + (appList.size() - lockedPackages.size())
                            + ")");
                } else {
                    holder.headerLayout.setVisibility(View.GONE);
                }
            }
            return cachedView;
        }

    }

    /**
     * Child views of one row, looked up once when the row is inflated and kept in the row view's
     * tag.
     */
    static class ViewHolder {
        View rootView;// 根布局
        View itemLayout; // 子条目根布局
        TextView nameText; // 应用名
        ImageView iconView; // 应用图标
        View headerLayout; // 头布局
        TextView headerText; // 头布局内容
        Button lockButton; // 加锁按钮
    }
}
