/*
 * Lists every cloned app across all virtual user ids, with a switch on each row that controls
 * whether the app's notifications are allowed. Blocked apps are grouped at the top under their own
 * header. loadAppList gathers the apps and the blocked keys off the UI thread, then merges them
 * into appList on the UI thread and refreshes the adapter; a loading flag drops overlapping loads.
 * Turning a switch on sets the app's install flag to true and enables notices at once. Turning it
 * off first asks for confirmation, and only then sets the flag to false and disables notices.
 * appList and noNoticeKeys are shared by the loader, the adapter and the switch handlers. The
 * header placement assumes the blocked entries fill the first noNoticeKeys.size() rows.
 */
package com.mibelor.maid.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mibelor.maid.R;
import com.mibelor.maid.VirtualAppManager;
import com.mibelor.maid.ViewUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class NotifyManageActivity extends BaseActivity implements View.OnClickListener {

    private int tempResId;
    private List<AppInfo> appList;
    private ListView listView;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private SharedPreferences prefs;
    private Context context;
    private ImageView backButton;
    private View rootView;
    private long lastClickTime;
    private AppAdapter adapter;
    /**
     * Blocked keys as read from the "no_notice_app_package" preference. The adapter compares them
     * with the keys NoticeStore builds for each AppInfo to decide each switch state.
     */
    private List<String> noNoticeKeys;
    private boolean showLoading = true;
    /**
     * Set while a background load is running. refreshAdapter clears it on the UI thread, which
     * lets the next load start.
     */
    private boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        View view = ResourceUtil2.getLayout(this, "activity_notice_center");
        rootView = view;
        // initViews runs only when the layout was found by name.
        if (view != null) {
            setContentView(view);
            initViews();
        }
        prefs = NoticeStore.getInstance().getPrefs(context);
        noNoticeKeys = new ArrayList<>();
        appList = new ArrayList<>();
        // Also called again from onResume; that second call only shows the overlay while this
        // first load is still running.
        loadAppList();
    }

    private void initViews() {
        // The back button reaches onClick, which parses the view's tag as a number.
        backButton = (ImageView) ViewFinder.from(context).findView(rootView, R.id.iv_back, 0);
        backButton.setOnClickListener(this);
        emptyLayout = (LinearLayout) findViewById(R.id.add_no_app_layout);
        listView = (ListView) findViewById(R.id.app_listview_app);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading_all);
    }

    private void showEmptyView() {
        if (listView != null && emptyLayout != null) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadAppList();
    }

    private void loadAppList() {
        // The overlay is shown even when a load is already running; the method then returns
        // without starting another.
        if (showLoading) loadingLayout.setVisibility(View.VISIBLE);
        if (loading) return;
        loading = true;
        ThreadUtil.runAsync(new Runnable() {
            @Override
            public void run() {
                int maxUid = VirtualAppManager.getMaxUid(context);
                final List<AppInfo> tempList = new ArrayList<>();
                // User ids run from 0 through maxUid inclusive, so maxUid 2 queries ids 0, 1 and
                // 2.
                for (int i = 0; i < maxUid + 1; i++) {
                    ArrayList<AppInfo> appInfos = InitialData.getInstance(NotifyManageActivity.this).getDownloadedAppList(-1, i);
                    if (appInfos.size() == 0) continue;
                    tempList.addAll(appInfos);
                }
                String appListStr = prefs.getString("no_notice_app_package", "");
                // The preference is a comma-separated list of "package_uid" keys, and parsing
                // stops at the first empty entry. So "a_0,,b_0" yields only a_0, and the default
                // empty string yields no keys.
                String[] temp = appListStr.split(",");
                final List<String> keys = new ArrayList<>();
                if (temp != null && temp.length > 0) {
                    for (int i = 0; i < temp.length; i++) {
                        if (temp[i].length() <= 0)
                            break;
                        keys.add(temp[i]);
                    }
                }
                // apps with notifications blocked are moved to the top
                for (int i = 0; i < tempList.size(); i++) {
                    AppInfo info = tempList.get(i);
                    int uid = info.getUid();
                    String key = info.getAppPackageName() + "_" + uid;
                    // Removing the item at i and inserting it at 0 leaves every later index where
                    // it was, so the scan continues correctly. For example, [A,B,C] with B and C
                    // blocked becomes [C,B,A].
                    if (keys.contains(key)) {
                        tempList.remove(info);
                        tempList.add(0, info);
                    }
                }
                // The merge works in place so the adapter keeps the same list object. Slots that
                // exist in both lists are overwritten, extra new items are appended, and surplus
                // old items are trimmed from the end.
                final int oldSize = appList.size();
                final int newSize = tempList.size();
                final int maxSize = Math.max(oldSize, newSize);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example with 5 old and 3 new items: indexes 0 to 2 are overwritten, then
                        // i=3 and i=4 each remove the last element, leaving 3. With 2 old and 4
                        // new, indexes 0 and 1 are set and 2 and 3 are appended.
                        for(int i = 0; i < maxSize; i++) {
                            AppInfo item = null;
                            if (i < newSize) {
                                item = tempList.get(i);
                            } else if (newSize < appList.size()){
                                appList.remove(appList.size() - 1);
                                continue;
                            }
                            if (item == null) continue;
                            if (i < oldSize) {
                                appList.set(i, item);
                            } else {
                                appList.add(item);
                            }
                        }
                        // The keys are replaced in the same UI-thread task as the list, so getView
                        // never sees one updated without the other.
                        noNoticeKeys.clear();
                        noNoticeKeys.addAll(keys);
                        refreshAdapter();
                    }
                });
            }
        });
    }

    private void refreshAdapter() {
        loading = false;
        // The adapter is created on the first refresh and only notified after that.
        if (adapter == null) {
            adapter = new AppAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        loadingLayout.setVisibility(View.GONE);
        // An empty list hides the ListView and shows the empty layout; otherwise the ListView is
        // shown and the empty layout hidden.
        if (adapter.getCount() == 0){
            showEmptyView();
        } else if (listView != null && emptyLayout != null) {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Every view routed here must carry a numeric tag. Tag 0 closes the screen, and any other
        // number is ignored.
        int id = Integer.parseInt(view.getTag().toString());
        if (id == 0)
            finish();
    }

    private boolean openNotice(AppInfo info) {
        // NoticeStore enables notices only after setInstallFlag reports success; the returned
        // value decides whether the switch stays on.
        if (VirtualAppManager.getInstance().setInstallFlag(context, info.getAppPackageName(), info.getUid(), 33554432L, true)) {
            NoticeStore.getInstance().enableNotice(context, info);
            return true;
        }
        return false;
    }

    interface DialogCallback {
        void onConfirm();
        void onCancel();
    }

    /**
     * True from the moment the confirm dialog is shown until one outcome has been reported. After
     * a button has handled the tap, the dismiss listener finds it false and reports nothing more.
     */
    boolean waitingForDialog = false;
    private Dialog confirmDialog;
    private void showConfirmDialog(final AppInfo appInfo, final DialogCallback callback) {
        String title = ResUtil.getString(context,R.string.noticefication_center_content);
        String lstr = ResUtil.getString(context,R.string.dialog_cancel);
        String rstr = ResUtil.getString(context,R.string.dialog_sure);
        // While a confirm dialog is showing, further requests return without calling their
        // callback.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        confirmDialog = DialogBuilder.showSimpleDialog(context, title, false, lstr, rstr, new DialogBuilder.ClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (!waitingForDialog) return;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    if (callback!= null)callback.onCancel();
                }
                waitingForDialog = false;
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (!waitingForDialog) return;
                boolean success = false;
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    try {
                        // A cancel is reported if clearing the flag fails or throws.
                        success = VirtualAppManager.getInstance().setInstallFlag(context, appInfo.getAppPackageName(), appInfo.getUid(), 33554432L, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        success = false;
                    }
                    // Only a successful flag update records the block in NoticeStore and reports a
                    // confirm; otherwise the caller gets a cancel.
                    if (success) {
                        NoticeStore.getInstance().disableNotice(context, appInfo);
                        if (callback != null) callback.onConfirm();
                    } else if (callback != null) {
                        callback.onCancel();
                    }
                }
                waitingForDialog = false;
            }
        });
        if (confirmDialog != null) {
            // Any dismissal not already handled by a button, while still waiting, reports a cancel
            // so the switch is turned back on.
            confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (!waitingForDialog) return;
                    if (callback != null)callback.onCancel();
                    waitingForDialog = false;
                }
            });
        }
        // The waiting state starts only after a built dialog is actually shown.
        if (confirmDialog != null && !confirmDialog.isShowing()) {
            confirmDialog.show();
            waitingForDialog = true;
        }
    }

    private boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        // Taps less than 300 ms after the last accepted tap are ignored, and only accepted taps
        // move lastClickTime. Taps at t, t+200 and t+350 ms accept the first and the third.
        if (currentTime - lastClickTime < 300) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    class ViewHolder {
        TextView headerText;
        TextView appNameText;
        ImageView appIcon;
        SwitchButton switchButton;
        View itemRoot;
        View itemLayout;
        View headerLayout;
        View divider;
        View dividerUp;
    }

    private class AppAdapter extends BaseAdapter {
        /**
         * These fields are overwritten on every getView call, so the handlers below capture local
         * copies instead.
         */
        View convertView;
        ViewHolder holder;

        @Override
        public int getCount() {
            return appList.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the AppInfo at that position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A recycled row brings its ViewHolder in its tag; a new row is inflated and its child
            // views are looked up once.
            if (view != null) {
                convertView = view;
                holder = (ViewHolder) convertView.getTag();
            } else {
                int resId = R.layout.ay6;
                tempResId = resId;
                if (resId > 0) {
                    convertView = View.inflate(getApplicationContext(), resId, null);
                    holder = new ViewHolder();


                    tempResId = R.id.lock_game_item_root;
                    holder.itemRoot = convertView.findViewById(tempResId);
                    tempResId = R.drawable.hc2;
                    ViewUtil.setBackgroundDrawable(tempResId, holder.itemRoot,NotifyManageActivity.this);
                    tempResId = R.id.lock_rl_list_item;
                    holder.itemLayout = convertView.findViewById(tempResId);

                    tempResId = R.id.tv_app_name;
                    holder.appNameText = (TextView) convertView.findViewById(tempResId);
                    tempResId = R.id.iv_app_icon;
                    holder.appIcon = (ImageView) convertView.findViewById(tempResId);
                    tempResId = R.id.but_lockapp;
                    holder.switchButton = (SwitchButton) convertView.findViewById(tempResId);
                    tempResId = R.id.lock_game_item_header_layout;
                    holder.headerLayout = convertView.findViewById(tempResId);
                    tempResId = R.id.lock_game_item_header;
                    holder.headerText = (TextView) convertView.findViewById(tempResId);
                    tempResId = R.id.lock_list_header_divider_up;
                    holder.dividerUp = convertView.findViewById(tempResId);
                    tempResId = R.id.list_divider;
                    holder.divider = convertView.findViewById(tempResId);
                }
                convertView.setTag(holder);
            }
            final AppInfo appInfo = appList.get(position);
            Bitmap icon = appInfo.getAppIcon();
            if (icon != null) {
                holder.appIcon.setImageDrawable(new BitmapDrawable(icon));
            } else {
                GlideUtil.setUseAppIcon(context, appInfo, holder.appIcon);
            }
            String cloneIndex = "";
            // Uid 0 shows the plain name followed by a space; uid n shows n+1 after the name, so
            // uid 1 reads "Name 2".
            if (appInfo.getUid() != 0) {
                cloneIndex = "" + (appInfo.getUid() + 1);
            }
            holder.appNameText.setText(appInfo.getAppName() + " " + cloneIndex);

            final String noticeKey = NoticeStore.getInstance().getNoticeKey(appInfo);
            Log.d("NoticeficationCenter", "noNoticeFunctionAppList.size = " + noNoticeKeys.size());
            // Blocked rows are expected at positions 0 to noNoticeKeys.size()-1. Row 0 carries the
            // blocked header with its count, and position noNoticeKeys.size() carries the allowed
            // header. With 2 blocked apps out of 5, the headers sit on rows 0 and 2 and show (2)
            // and (3).
            if (noNoticeKeys.size() > 0 && noNoticeKeys.contains(noticeKey)) {
                holder.switchButton.setToggleIndrect(false);
                if (position == 0) {
                    holder.headerLayout.setVisibility(View.VISIBLE);
                    int msgId = R.string.noticefication_center_is_stop;
                    tempResId = msgId;
                    String str = getResources().getString(msgId);
                    holder.headerText.setText(str + "(" + noNoticeKeys.size() + ")");
                } else {
                    holder.headerLayout.setVisibility(View.GONE);
                }
            } else {
                holder.switchButton.setToggleIndrect(true);
                if (position == noNoticeKeys.size()) {
                    holder.headerLayout.setVisibility(View.VISIBLE);
                    int msgId = R.string.noticefication_center_no_stop;
                    tempResId = msgId;
                    String str = getResources().getString(msgId);
                    holder.headerText.setText(str + "(" + (appList.size() - noNoticeKeys.size()) + ")");
                } else {
                    holder.headerLayout.setVisibility(View.GONE);
                }
            }
            // The upper divider follows the header, so only header rows get it.
            if (holder.headerLayout.getVisibility() == View.VISIBLE) {
                holder.dividerUp.setVisibility(View.VISIBLE);
            } else {
                holder.dividerUp.setVisibility(View.GONE);
            }
            final SwitchButton switchButton = holder.switchButton;
            View itemLayout = holder.itemLayout;
            TextView appNameText = holder.appNameText;
            // The listener is set again on every bind, so a recycled row acts on the AppInfo it
            // currently shows.
            switchButton.setOnSwitchButtonClickListener(new SwitchButton.OnSwitchListener() {
                @Override
                public void onSwitch(final SwitchButton switchButton, final boolean toSwitchOn) {
                    final String key = NoticeStore.getInstance().getNoticeKey(appInfo);
                    Log.d("NoticeficationCenter", "setOnSwitchButtonClickListener callBack = " + key + " - " + position + " - " + appInfo.getAppName() + "_" + appInfo.getUid());
                    // Rows for which NoticeStore yields no key cannot be toggled.
                    if (TextUtils.isEmpty(key)) return;
                    // toggleNotice posts its work back to the UI thread, where the lists, the
                    // adapter and the dialog are touched.
                    ThreadUtil.runOnBackground(new Runnable() {
                        @Override
                        public void run() {
                            ThreadUtil.runAsync(new Runnable() {
                                @Override
                                public void run() {
                                    toggleNotice(switchButton, toSwitchOn, appInfo, key);
                                }
                            });
                        }
                    });
                }
            });
            // Direct clicks on the switch are turned off; taps on the row layout toggle it
            // instead, after the double-tap filter.
            switchButton.setClickable(false);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isDoubleClick()) return;
                    switchButton.toggle();
                }
            });
            // A no-op listener makes the header clickable, so taps on it are consumed there and do
            // nothing.
            holder.headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            return convertView;
        }

        /**
         * Switching on acts only when the key is blocked. On success the app moves to the end of
         * the list; on failure the switch is set back off. Switching off acts only when the key is
         * not yet blocked, and it waits for the confirm dialog.
         */
        private void toggleNotice(final SwitchButton switchButton, final boolean toSwitchOn, final AppInfo appInfo, final String _key) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final String noticeKey = _key;
                    if (toSwitchOn) {
                        if (noNoticeKeys.contains(noticeKey)) {
                            if (openNotice(appInfo)) {
                                Log.d("NoticeficationCenter", "openNoticeFunction success = " + noticeKey + " -  - " + appInfo.getAppName() + "_" + appInfo.getUid());
                                noNoticeKeys.remove(noticeKey);
                                // Moving the app to the end keeps the blocked apps at the top, and
                                // the allowed header moves up with the shrunken
                                // noNoticeKeys.size().
                                appList.remove(appInfo);
                                appList.add(appInfo);
                                adapter.notifyDataSetChanged();
                            } else {
                                switchButton.setToggle(false);
                            }
                        }
                    } else {
                        if (!noNoticeKeys.contains(noticeKey)) {
                            showConfirmDialog(appInfo, new DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    Log.d("NoticeficationCenter", "showNoticeManagerDialgo success = " + noticeKey + " -  - " + appInfo.getAppName() + "_" + appInfo.getUid());
                                    // The row moves to the top at once, and loadAppList then
                                    // rebuilds both lists from storage.
                                    noNoticeKeys.add(noticeKey);
                                    appList.remove(appInfo);
                                    appList.add(0, appInfo);
                                    adapter.notifyDataSetChanged();
                                    loadAppList();
                                }

                                @Override
                                public void onCancel() {
                                    // A cancel, or a failed flag update, puts the switch back on.
                                    switchButton.setToggle(true);
                                }
                            });
                        }
                    }
                }
            });
        }
    }
}
