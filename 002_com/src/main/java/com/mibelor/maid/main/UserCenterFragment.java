/*
 * Drives the user-center panel: an account header (avatar, nickname or masked phone, VIP badge), a
 * set of fixed clickable layouts, and a RecyclerView of SettingItem rows whose list grows or
 * shrinks at runtime. onAttach stores the context, and onCreate reads the "USERINFO" preferences
 * and asks the push manager for messages to toggle an unread badge. onCreateView inflates the
 * layout, wires every view in initViews, then refreshView pulls state from several preference
 * stores and asks the server for ticket text. Layout clicks and row clicks share one two-slot
 * timestamp array that drops taps closer than 300 ms. The update check runs on a plain thread and
 * posts its result to a main-looper Handler, which may show an update dialog whose download
 * receiver onDestroy unregisters.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.spush.PushMessageManager;
import com.android.util.encrypt.AES;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.MultiAppManager;
import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.R;
import com.mibelor.maid.ad.BitmapUtils;
import com.mibelor.maid.ad.FlsAdHelper;
import com.mibelor.maid.main.ad.FloatViewManager;
import com.mibelor.maid.ad.ItemViewHolder;
import com.mibelor.maid.main.ad.PayActivity;
import com.mibelor.maid.main.ad.SettingsAdapter;
import com.mibelor.maid.main.ad.SharePrizeActivity;
import com.mibelor.maid.main.ad.VipChecker;
import com.galtenor.kxqp.baseinterface.XiaoManOperation;
import com.galtenor.kxqp.customer.CustomerConsultActivity;
import com.galtenor.kxqp.info.AppInfoHelper;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "UserCenterFragment";
    private View rootView;
    private TextView userNameView;
    private ImageView avatarView;
    private RelativeLayout helpFeedbackLayout;
    private RelativeLayout moreSettingsLayout;
    private FrameLayout notificationCenterLayout;
    private SharedPreferences userPrefs;
    private ImageView notificationBadge;
    private RelativeLayout sharePrizeLayout;
    /**
     * Shared loading dialog for the repair action; set in onClick just before repairApps starts,
     * and dismissed and detached by repairApps on the UI thread.
     */
    private LoadingDialog repairDialog;
    private RelativeLayout notifyManageLayout;
    private RelativeLayout myTicketLayout;
    private RelativeLayout oneKeyRepairLayout;
    private RelativeLayout shareFriendLayout;
    private RelativeLayout lockManagerLayout;
    private ImageView vipIconView;
    /**
     * Row for the earning entry, built lazily by createExposureItem; when present it sits at index
     * 1, right after the VIP row.
     */
    private SettingItem exposureItem;
    private TextView ticketContentView;
    /**
     * Host context captured in onAttach; several methods cast it to Activity, so the fragment
     * assumes an Activity host.
     */
    private Context context;
    private ImageView accountSettingIcon;
    private RecyclerView settingsRecycler;
    private SettingsAdapter<SettingItem> settingsAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Written by the checkNewVersion worker thread and read later by startDownload once the user
     * accepts the update dialog.
     */
    private String downloadUrl;
    private String serverVerName;
    /**
     * At most one receiver is registered at a time: startDownload unregisters the previous one
     * before registering a new one.
     */
    private DownloadReceiver downloadReceiver;
    /**
     * Kept so refreshView can change its expiration text; buildSettingItems always adds it first,
     * which is why refreshView notifies position 0.
     */
    private SettingItem vipItem;
    /**
     * Built even when not added to the list, so updateCustomerServiceItem can insert or remove
     * this same instance later.
     */
    private SettingItem customerServiceItem;
    /**
     * Its red point is driven by the "isNewVersion" and "update_ignore" preferences in refreshView
     * and by the update dialog buttons.
     */
    private SettingItem updateItem;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        ChannelHelper channelHelper = ChannelHelper.getInstance();
        // Read only for the debug log; nothing else in this method depends on it.
        boolean userUnlogin = channelHelper.getBoolean(userPrefs, "USER_VIP_FIRST_CLICK");
        Log.d(TAG, "user_vip_unlogin = " + userUnlogin);
        VipChecker.checkLockSupport(context);
        // The callback counts messages whose state is 0 as unread, e.g. states [0, 1, 0] give 2
        // and show the badge, while a list with no 0 hides it; a null list leaves the badge
        // unchanged.
        PushMessageManager.getInstance().queryMessages(context, new PushMessageManager.MessageCallback() {
            @Override
            public void onMessages(List<NotificationItem> list) {
                if (list != null) {
                    // check un-read messages
                    int len = list.size();
                    int noReadMsgCount = 0;
                    for (int i = 0; i < len; i++) {
                        if (list.get(i).getState() == 0) {
                            noReadMsgCount += 1;
                        }
                    }
                    // The badge is null until initViews runs, so a callback that arrives before
                    // onCreateView only computes the count.
                    if (notificationBadge != null) {
                        if (noReadMsgCount > 0) {
                            notificationBadge.setVisibility(View.VISIBLE);
                        } else {
                            notificationBadge.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        // Singleton dialog attached to this context; checkNewVersion sets its message and the
        // version handler dismisses it.
        loadingDialog = LoadingDialog.getInstance();
        loadingDialog.attach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // If inflation returns null, no views are wired and refreshView is skipped, so every field
        // holding a view stays null.
        rootView = ResUtil.inflate(context, R.layout.fx9);
        if (rootView != null) {
            // Views must be bound before refreshView, which dereferences avatarView, userNameView,
            // vipIconView and the share layouts without null checks.
            initViews();
            refreshView();
        }
        Log.d(TAG, "onCreateView: ");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver left from startDownload and clears the field so it is not
        // unregistered twice.
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }


    /**
     * 搭配券
     */
    private void loadTicketInfo() {
        // Fills the ticket hint line: silently does nothing when offline, otherwise sends the
        // AES-encrypted, Base64-encoded user info to the ticket URL and decrypts the reply as
        // UTF-8 JSON.
        if (!AppInfoHelper.isNetworkReady(context)) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);

        String requestParams = UserUtil.getInstance().buildUserInfoString(preferences, context);
        Log.d(TAG, "requestParams = " + requestParams);
        // An empty request string means the user info could not be built, so a server-error toast
        // is shown and nothing is sent.
        if (TextUtils.isEmpty(requestParams)) {
            String exception = ResUtil.getString(context, R.string.server_exception);
            ToastUtil.show(context, exception);
            return ;
        }

        String content  = AES.encryptToBase64(requestParams);
        Log.d(TAG, "content = " + content);

        HttpClient.getInstance().post(CommonData.MY_TICKET_URL, content, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        String decrypt = VipChecker.decrypt(response, CommonData.AESKey, "utf-8");
                        Log.d(TAG, "content = " + decrypt);
                        JSONObject jsonObject = new JSONObject(decrypt);
                        // optInt yields 0 for a missing key, so absent "endtime" or "ticketTime"
                        // fall into the later branches.
                        int endTime = jsonObject.optInt("endtime");
                        int ticketTime = jsonObject.optInt("ticketTime");
                        String url = jsonObject.optString("url");
                        Log.d(TAG, "url = " + url);
                        int cDate = jsonObject.optInt("cdate");
                        JSONArray array = jsonObject.optJSONArray("discount");

                        // A non-empty discount array with ticketTime > 0 wins; e.g.
                        // {"discount":[{}],"ticketTime":3} shows the will-lose text regardless of
                        // url or endtime.
                        if (array != null && array.length() > 0 && ticketTime > 0) {
                            if (ticketContentView != null) {
                                String content = ResUtil.getString(context, R.string.ticket_will_lose);
                                ticketContentView.setText(content);
                            }
                        } else if ((!TextUtils.isEmpty(url) && (array == null) && endTime > 0)
                                || (array != null && (array.length() == 0) && endTime > 0 && !TextUtils.isEmpty(url))) {
                            if (ticketContentView != null) {
                                String content = ResUtil.getString(context, R.string.join_for_ticket);
                                ticketContentView.setText(content);
                            }
                        } else {
                            ticketContentView.setText("");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "exception = " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailed(String error) {
                // Failure only logs the server-error string; the hint line is left unchanged.
                Log.d(TAG, "onfalied = " + error);
                String exception = ResUtil.getString(context, R.string.server_exception);
                Log.d(TAG, exception);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "onResume: " + context);
        // Refresh and exposure reporting happen only when the host is MainActivity and its drawer
        // is open, so resuming with a closed drawer changes nothing.
        if (context instanceof MainActivity) {
            boolean drawerOpen = ((MainActivity) context).isDrawerOpen();
            LogUtil.debug(TAG, "onResume: " + drawerOpen);
            if (drawerOpen) {
                refreshView();

                // Exposure is reported only while the earning row is in the adapter list.
                if (settingsAdapter != null && settingsAdapter.getData().contains(exposureItem)) {
                    //面板曝光埋点
                    if (!TextUtils.isEmpty(FloatViewManager.placeIdGr) && !"null".equalsIgnoreCase(FloatViewManager.placeIdGr)) {
                        Log.d(TAG, "onResume: exposure");
                        int placeIdGr = Integer.parseInt(FloatViewManager.placeIdGr);
                        EventTracker.getInstance()
                                .builder()
                                .setTitle("我的-天天赚钱入口展示")
                                .setCode(120000)
                                .setPosition(3)
                                .setType(2)
                                .setValue(placeIdGr)
                                .build()
                                .submit(context);
                        // Besides the tracker event, the exposure is also reported with the user
                        // id and the raw placeIdGr string.
                        FlsAdHelper.reportExposure(
                                context, CommonParams.getInstance().getUid(),
                                FloatViewManager.placeIdGr);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: ");
    }

    /**
     * Public entry point so the host can re-run refreshView.
     */
    public void refresh() {
        refreshView();
    }

    /**
     * 刷新数据
     */
    public void refreshView() {
        // Returns when onAttach has not yet supplied a context.
        if (context == null)
            return;
        boolean userHasLogined = ChannelHelper.getInstance().getBoolean(userPrefs, CommonData.USER_STATUS);
        SharedPreferences spf = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        String userId = ChannelHelper.getInstance().getUserId(context);
        // The share flag is stored per user id in the "alipay" preferences and defaults to -1 when
        // absent.
        int shareSign = spf.getInt("share_sign" + userId, -1);
        // Starts the asynchronous ticket request on every refresh; its result updates
        // ticketContentView later.
        loadTicketInfo();
        if (userHasLogined) {
            // The avatar tag is 9 in the logged-in branch and 10 in the logged-out branch.
            avatarView.setTag(9);
            String dir = BitmapUtils.getIconDir(context);
            String destBitmapName = "usericon";
            // The cached avatar path is icon dir + separator + "usericon" + userId, decoded at
            // 400x400 and then rounded; a missing file falls back to the default drawable.
            Bitmap bitmap = BitmapUtils.decodeFile(dir + File.separator + destBitmapName + userId, 400, 400);
            if (bitmap != null) {
                Log.d(TAG, "头像已存在，直接设置");
                bitmap = BitmapUtils.toRoundBitmap(bitmap, 400, 400, 0, 0);
                avatarView.setImageBitmap(bitmap);
            } else {
                avatarView.setImageResource(R.drawable.gj7);
            }
            //我的页面昵称
            if (!TextUtils.isEmpty(ChannelHelper.getInstance().getString(userPrefs, CommonData.USER_NICKNAME))) {
                String nickName = ChannelHelper.getInstance().getString(userPrefs, CommonData.USER_NICKNAME);
                userNameView.setText(nickName);
            } else {
                String userPhone = ChannelHelper.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
                if (!TextUtils.isEmpty(userPhone)) {
                    // Keeps the first three characters and everything from index 7 on, e.g.
                    // "12345678901" becomes "123****8901".
                    userPhone = userPhone.substring(0, 3) + "****" + userPhone.substring(7);
                    userNameView.setText(userPhone);
                } else {
                    userNameView.setText(R.string.has_login);
                }
            }

            // The share-prize entry replaces the share-friend entry only when the share flag is
            // not 12 and VIP is active; the logged-out branch below applies the same rule.
            if (shareSign != 12 && VipChecker.isVipActive(context)) {
                sharePrizeLayout.setVisibility(View.VISIBLE);
                shareFriendLayout.setVisibility(View.GONE);
            } else {
                sharePrizeLayout.setVisibility(View.GONE);
                shareFriendLayout.setVisibility(View.VISIBLE);
            }

            //绑定手机标注
            String phoneNumber = ChannelHelper.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
            if (accountSettingIcon != null) {
                // The account-setting marker shows only when no phone number is bound.
                accountSettingIcon.setVisibility(TextUtils.isEmpty(phoneNumber) ? View.VISIBLE : View.GONE);
            }
            // Both values are per-user keys with default 0.
            int dueTime = userPrefs.getInt(userId + "DUE_321_TIME", 0);
            int hasExpiration = userPrefs.getInt(userId + "HASEXPIRATION", 0);
            //过期时间显示
            Log.d(TAG, "dueTime = " + dueTime + ", hasExpiration = " + hasExpiration);
            // dueTime 4 together with VIP type 4 shows the due text; if either value is 0 the text
            // is cleared; otherwise it is the number plus a suffix, e.g. dueTime 12 gives "12"
            // followed by the least_day string.
            if (dueTime == 4 && ChannelHelper.getInstance().getVipType(context) == 4) {
                vipItem.expirationText = getString(R.string.has_due_time);
            } else if (dueTime == 0 || hasExpiration == 0) {
                vipItem.expirationText = "";
            } else {
                String expirationDays = getString(R.string.least_day);
                vipItem.expirationText = dueTime + expirationDays;
            }
            // vipItem is always at position 0, so only that row is rebound.
            settingsAdapter.notifyItemChanged(0);
        } else {
            avatarView.setImageResource(R.drawable.vf5);
            userNameView.setText(ResUtil.getString(context, R.string.user_unlogin));
            avatarView.setTag(10);
            // Logged out, the VIP row never shows an expiration text, but it is not rebound here.
            vipItem.expirationText = "";

            if (shareSign != 12 && VipChecker.isVipActive(context)) {
                sharePrizeLayout.setVisibility(View.VISIBLE);
                shareFriendLayout.setVisibility(View.GONE);
            } else {
                sharePrizeLayout.setVisibility(View.GONE);
                shareFriendLayout.setVisibility(View.VISIBLE);
            }
            if (accountSettingIcon != null) {
                accountSettingIcon.setVisibility(View.GONE);
            }
        }

        // 显示vip标识
        int userV001 = ChannelHelper.getInstance().getInt(userPrefs, "USER_V001");
        if (userV001 > 0 && userV001 != 4) {
            vipIconView.setVisibility(View.VISIBLE);
        } else {
            vipIconView.setVisibility(View.GONE);
        }

        //有新版本
        boolean isNewVersion = PrefsHelper.getInstance(context).getBoolean("isNewVersion", false);
        if (updateItem != null) {
            if (isNewVersion) {
                Boolean ignore = PrefsHelper.getInstance(context).getBoolean("update_ignore", false);
                Log.d(TAG, "ignore = " + ignore);
                // When a new version exists but the user chose to ignore it, showRedPoint keeps
                // whatever value it already had.
                if (!ignore) {
                    updateItem.showRedPoint = true;
                    settingsAdapter.notifyDataSetChanged();
                }
            } else {
                updateItem.showRedPoint = false;
                settingsAdapter.notifyDataSetChanged();
            }
        }

        /*开关未获取到之前，不显示挣钱推荐*/
        if (TextUtils.isEmpty(FloatViewManager.placeIdGr)) {
            setXiaoManItemVisible(false);
            // Each path of the callback clears the static field, so the fragment is reached
            // through it at most once per install.
            FloatViewManager.configCallback = new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    Log.d(TAG, "onSuccess: checkXiaoManShow");
                    updateXiaoManVisibility();
                    FloatViewManager.configCallback = null;
                }

                @Override
                public void onFailed(String error) {
                    FloatViewManager.configCallback = null;
                }
            };
        } else {
            updateXiaoManVisibility();
        }
        // Runs on every refresh so the customer-service row follows the current switch value.
        updateCustomerServiceItem();
    }

    /**
     * 自运营开关控制
     */
    private void updateXiaoManVisibility() {
        // The row is visible only when all five conditions hold: an operation object exists, the
        // helper reports availability, the stored switch is on, and the network checks report
        // neither restricted nor overseas.
        boolean flsSwitch = SpUtil.getBoolean(context, "app_info", "fls_sdk_switch", false);
        LogUtil.debug(TAG, "checkXiaoManShow: flsSwitch=" + flsSwitch);
        boolean visible = FlsAdHelper.getOperation(context) != null
                && FlsAdHelper.isAvailable()
                && flsSwitch
                && !NetworkUtil.isRestricted(context)
                && !NetworkUtil.isOverseas(context);
        setXiaoManItemVisible(visible);
    }

    private void setXiaoManItemVisible(boolean visible) {
        // List membership is by reference, since SettingItem does not override equals, so remove
        // and contains only match the single exposureItem instance.
        if (settingsAdapter != null) {
            List<SettingItem> data = settingsAdapter.getData();
            if (!visible) {
                // Removing a row that is absent is a no-op.
                data.remove(exposureItem);
            } else {
                if (!data.contains(exposureItem)) {
                    // Inserted at index 1, directly after the VIP row, using the lazily created
                    // item.
                    data.add(1, createExposureItem());
                }
            }
            settingsAdapter.setData(data);
            // Position 1 is rebound whether the row was added or removed.
            settingsAdapter.notifyItemChanged(1);
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Some views come from ViewFinder and some from findViewById; only the avatar is
        // null-checked before use.
        ViewFinder finder = ViewFinder.from(context);
        avatarView = finder.findView(R.id.iv_icon, rootView);
        if (avatarView != null) {
            avatarView.setOnClickListener(this);
        }
        userNameView = rootView.findViewById(R.id.tv_user_name);
        // Fake-bold flag on the paint makes the user name bold.
        userNameView.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);

        settingsRecycler = rootView.findViewById(R.id.user_setting_recycler);
        settingsRecycler.setLayoutManager(new LinearLayoutManager(context));
        ArrayList<SettingItem> menuItems = buildSettingItems();
        // The anonymous adapter routes row clicks to each SettingItem's own listener and binds
        // rows from the adapter's data list, not from the menuItems reference.
        settingsAdapter = new SettingsAdapter<SettingItem>(context, R.layout.e, menuItems) {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return createItemHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                bindItem((ItemViewHolder) holder, position);
            }

            @Override
            public ItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
                ItemViewHolder itemHolder = super.createItemHolder(parent, viewType);
                // Each created holder gets one listener on its whole item view that forwards to
                // onItemClick.
                itemHolder.itemView.setOnClickListener(view -> {
                    onItemClick(itemHolder, view);
                });
                return itemHolder;
            }

            private void onItemClick(ItemViewHolder holder, View view) {
                // Shares clickTimes with onClick: slot 1 is updated even when a tap is dropped, so
                // taps at 1000 ms and 1200 ms give 200 ms and the second is ignored; the very
                // first tap compares with 0 and always passes.
                clickTimes[0] = clickTimes[1];
                clickTimes[1] = System.currentTimeMillis();
                long interval = clickTimes[1] - clickTimes[0];
                if (interval < 300) {
                    return;
                }
                // A negative position means the holder is not bound to an item, so the click is
                // dropped.
                int pos = getItemPosition(holder);
                if (pos >= 0) {
                    SettingItem item = getData().get(pos);
                    item.clickListener.onClick(view);
                }
            }

            @Override
            public void bindItem(@NonNull ItemViewHolder holder, int position) {
                ImageView iconView = holder.findView(R.id.setting_icon);
                ImageView redPointView = holder.findView(R.id.notification_img);
                TextView titleView = holder.findView(R.id.setting_title);
                TextView expirationTextView = holder.findView(R.id.tv_expiration_time);
                // Uses the holder's own position rather than the position argument.
                int pos = getItemPosition(holder);
                if (pos >= 0) {
                    SettingItem item = getData().get(pos);
                    Log.d(TAG, "onBindViewHolder: " + pos + ", " + item);
                    if (item == null) return;
                    iconView.setImageResource(item.iconRes);
                    titleView.setText(item.titleRes);
                    redPointView.setVisibility(item.showRedPoint ? View.VISIBLE : View.GONE);
                    // Empty or null expiration text is bound as "" so a recycled view does not
                    // keep the text of another row.
                    if (!TextUtils.isEmpty(item.expirationText)) {
                        expirationTextView.setText(item.expirationText);
                    } else {
                        expirationTextView.setText("");
                    }
                }
            }
        };
        settingsRecycler.setAdapter(settingsAdapter);
        sharePrizeLayout = rootView.findViewById(R.id.rl_share_prize);
        sharePrizeLayout.setOnClickListener(this);
        shareFriendLayout = rootView.findViewById(R.id.rl_share_friend);
        shareFriendLayout.setOnClickListener(this);
        oneKeyRepairLayout = rootView.findViewById(R.id.rl_one_key_repair);
        oneKeyRepairLayout.setOnClickListener(this);
        notificationCenterLayout = rootView.findViewById(R.id.rl_notification_center);
        notificationCenterLayout.setOnClickListener(this);
        notificationBadge = finder.findView(R.id.iv_has_notification, rootView);
        lockManagerLayout = rootView.findViewById(R.id.rl_lock_manager);
        lockManagerLayout.setOnClickListener(this);
        // The lock manager entry is hidden when the package helper reports lock as unsupported.
        if (PackageUtils.isLockUnsupported(context)) {
            lockManagerLayout.setVisibility(View.GONE);
        } else {
            lockManagerLayout.setVisibility(View.VISIBLE);
        }

        accountSettingIcon = finder.findView(R.id.iv_accout_setting, rootView);
        vipIconView = finder.findView(R.id.iv_vip_icon, rootView);
        myTicketLayout = rootView.findViewById(R.id.rl_my_ticket);
        myTicketLayout.setOnClickListener(this);
        ticketContentView = finder.findView(R.id.tv_content_detail, rootView);
        moreSettingsLayout = rootView.findViewById(R.id.rl_more_settings);
        moreSettingsLayout.setOnClickListener(this);
        notifyManageLayout = rootView.findViewById(R.id.rl_notify_manage);
        notifyManageLayout.setOnClickListener(this);
        helpFeedbackLayout = rootView.findViewById(R.id.rl_help_feedback);
        helpFeedbackLayout.setOnClickListener(this);
    }

    @NonNull
    private ArrayList<SettingItem> buildSettingItems() {
        // Order is VIP (index 0), memory clean, task clean, optional customer service, update,
        // about, privacy; updateCustomerServiceItem relies on the last three staying at the end.
        ArrayList<SettingItem> menuItems = new ArrayList<>();
        menuItems.add(vipItem = new SettingItem(R.drawable.ve0, R.string.open_vip, view -> {
            openVipPage(view);
        }));
        menuItems.add(new SettingItem(R.drawable.hh3, R.string.memory_clean, view -> {
            openMemoryClean(view);
        }));
        menuItems.add(new SettingItem(R.drawable.ff1, R.string.task_clean, view -> {
            cleanTasks(view);
        }));
        customerServiceItem = new SettingItem(R.drawable.z, R.string.consult_customer_service, view -> {
            openCustomerService(view);
        });
        // The customer-service row is added only if the switch is on at build time; later
        // refreshes can add or remove it.
        if (NetworkUtil.shouldShowService(context, false)) {
            menuItems.add(customerServiceItem);
        }
        menuItems.add(updateItem = new SettingItem(R.drawable.hy7, R.string.new_version_publish, view -> {
            checkUpdate(view);
        }));
        menuItems.add(new SettingItem(R.drawable.ii6, R.string.about, view -> {
            openAbout(view);
        }));
        menuItems.add(new SettingItem(R.drawable.ka4, R.string.privacy_setting, view -> {
            openPrivacySetting(view);
        }));
        return menuItems;
    }

    private void openPrivacySetting(View view) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        startActivity(intent);
        overrideTransition();
    }

    private void openAbout(View view) {
        EventTracker.getInstance()
                .builder()
                .setEventId(105)
                .setCode(1)
                .setAbout()
                .submit(context);
        // Implicit action resolved only inside this app's own package, started with NEW_TASK from
        // the stored context.
        Intent intent = new Intent("show_about");
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        overrideTransition();
    }

    private void checkUpdate(View view) {
        checkNewVersion();
    }

    private void openCustomerService(View view) {
        Intent intent = new Intent(context, CustomerConsultActivity.class);
        startActivity(intent);
        overrideTransition();
    }

    private void cleanTasks(View view) {
        // Uses a local LoadingDialog reference that is the same singleton as the loadingDialog
        // field.
        final TaskCleaner cleaner = TaskCleaner.getInstance(context);
        LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.attach(context);
        loadingDialog.setMessage(R.string.cleaning);
        // The scan runs on a worker thread; success and failure both dismiss the dialog, and only
        // success shows the completion toast.
        ThreadUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    AutoInstallManager dbManager = AutoInstallManager.getInstance();
                    int maxUid = MultiAppManager.getMaxUid(context);
                    // Uids 0 through maxUid inclusive are scanned; for each, every stored app not
                    // whitelisted for that uid is removed.
                    for (int i = 0; i <= maxUid; i++) {
                        SparseArray<HashMap<String, Object>> appsByUid = dbManager.getAppsByUid(i);
                        for (int j = 0; j < appsByUid.size(); j++) {
                            int pathId = appsByUid.keyAt(j);
                            HashMap<String, Object> stringObjectHashMap = appsByUid.get(pathId);
                            // Each stored entry is expected to carry a "pkg" key holding the
                            // package name.
                            String pkgName = stringObjectHashMap.get("pkg").toString();
                            boolean whitelisted = cleaner.isWhitelisted(pkgName, i);
                            if (!whitelisted) {
                                dbManager.removeApp(i, pkgName);
                            }
                        }
                    }
                    // Applies the cleaner's pending changes once all uids are processed.
                    cleaner.commit();
                    loadingDialog.dismiss();
                    ToastUtil.show(context, ResUtil.getString(context, R.string.clean_complete));
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                    loadingDialog.dismiss();
                }
            }
        });
    }

    private void openMemoryClean(View view) {
        EventTracker.getInstance()
                .builder()
                .setEventId(105)
                .setCode(1)
                .setExtra()
                .submit(context);
        Intent intent = new Intent(context, MemoryCleanActivity.class);
        context.startActivity(intent);
        overrideTransition();
    }

    private void openVipPage(View view) {
        String userId = ChannelHelper.getInstance().getUserId(context);
        int dueTime = userPrefs.getInt(userId + "DUE_321_TIME", 0);
        // The tracked state matches refreshView's first VIP branch: 1 when dueTime is 4 and VIP
        // type is 4, 2 for any other positive dueTime, e.g. 7, and 3 otherwise.
        int state = 3;
        if (dueTime == 4 &&
                ChannelHelper.getInstance().getVipType(context) == 4) {
            state = 1;
        } else if (dueTime > 0) {
            state = 2;
        } else {
            state = 3;
        }
        EventTracker.getInstance().builder().setCode(121000)
                .setPosition(7)
                .setType(state)
                .build().submit(context);
        openVipActivity();
    }

    /**
     * 根据开关显示或隐藏客服入口
     */
    private void updateCustomerServiceItem() {
        // Keeps the customer-service row in step with the current switch and notifies the adapter
        // of the exact row change.
        boolean showService = NetworkUtil.shouldShowService(context, false);
        if (settingsAdapter != null) {
            List<SettingItem> data = settingsAdapter.getData();
            if (!showService) {
                // The index is taken before removal so the removal notification points at the row
                // that disappeared.
                int index = data.indexOf(customerServiceItem);
                if (data.remove(customerServiceItem)) {
                    settingsAdapter.notifyItemRemoved(index);
                }
            } else if (!data.contains(customerServiceItem)) {
                // Inserts before the last three rows (update, about, privacy): with six rows it
                // goes in at 3, the list grows to 7, and 7 - 4 = 3 is the notified index; with the
                // earning row present it goes in at 4 and 8 - 4 = 4 is notified.
                data.add(data.size() - 3, customerServiceItem);
                settingsAdapter.notifyItemInserted(data.size() - 4);
            }
            settingsAdapter.setData(data);
        }
    }

    private SettingItem createExposureItem() {
        // Created once and reused, so reference-based list checks keep finding the same instance.
        if (exposureItem == null) {
            exposureItem = new SettingItem(R.drawable.lx3, R.string.make_money_per_day,
                    view -> launchXiaoMan(view));
        }
        return exposureItem;
    }

    private void launchXiaoMan(View view) {
        XiaoManOperation xiaoManOperation = FlsAdHelper.getOperation(context);
        Log.d(TAG, "onClick: xiaoManOperation=" + xiaoManOperation);
        // Launch requires an operation object and a placeIdGr that is non-empty and not "null";
        // otherwise the tap does nothing.
        if (xiaoManOperation != null && !TextUtils.isEmpty(FloatViewManager.placeIdGr)
                && !"null".equalsIgnoreCase(FloatViewManager.placeIdGr)) {
            // Requires the context to be an Activity; passes the user id, the place id string, "3"
            // and two empty strings.
            xiaoManOperation.LaunchXiaoMan(
                    (Activity) context, CommonParams.getInstance().getUid(),
                    FloatViewManager.placeIdGr, "3", "", "");

            //面板点击埋点
            int placeIdGr = Integer.parseInt(FloatViewManager.placeIdGr);
            EventTracker.getInstance()
                    .builder()
                    .setTitle("我的-天天赚钱入口点击")
                    .setCode(120000)
                    .setPosition(4)
                    .setType(2)
                    .setValue(placeIdGr)
                    .build()
                    .submit(context);
        }
    }

    /**
     * Row model for the settings list; showRedPoint and expirationText are mutated in place by
     * refreshView and the update dialog, followed by an adapter notify.
     */
    static class SettingItem {
        int iconRes;
        int titleRes;
        View.OnClickListener clickListener;
        boolean showRedPoint;
        String expirationText;

        public SettingItem(int drawableId, int itemTextId, View.OnClickListener clickListener) {
            this.iconRes = drawableId;
            this.titleRes = itemTextId;
            this.clickListener = clickListener;
        }

        @Override
        public String toString() {
            return "UserSettingBean{" +
                    "drawableId=" + iconRes +
                    ", itemTextId=" + titleRes +
                    ", mListener=" + clickListener +
                    ", showRedPoint=" + showRedPoint +
                    ", expirationTime='" + expirationText + '\'' +
                    '}';
        }
    }

    /**
     * Slot 0 holds the previous tap time and slot 1 the latest; shared by onClick and row clicks,
     * so a row tap within 300 ms of a layout tap is dropped too.
     */
    private final long[] clickTimes = new long[2];

    /**
     * 中转动画
     */
    private void overrideTransition() {
        ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    /**
     * 按钮点击监听
     *
     * @param view 被点击的控件
     */
    @Override
    public void onClick(View view) {
        // Same 300 ms debounce as the row clicks, using the shared clickTimes array.
        int id = 0;
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        long interval = clickTimes[1] - clickTimes[0];
        if (interval < 300) {
            return;
        }
        id = view.getId();
        // Share-prize entry: tracks the event, records action 7, then opens the prize screen.
        if (id == R.id.rl_share_prize) {
            EventTracker.getInstance()
                    .builder()
                    .setEventId(105)
                    .setCode(1)
                    .setModule()
                    .submit(context);
            ActionRecorder.record(context, 7);
            Intent intent = new Intent(context, SharePrizeActivity.class);
            context.startActivity(intent);
            overrideTransition();
        } else if (id == R.id.iv_icon) {
            // Avatar tap opens the account page when logged in, otherwise the login page; each
            // path is tracked separately.
            boolean userHasLogined = ChannelHelper.getInstance().getBoolean(userPrefs, CommonData.USER_STATUS);
            if (userHasLogined) {
                // 调转到详细设置页面
                EventTracker.getInstance()
                        .builder()
                        .setEventId(105)
                        .setCode(1)
                        .setOpen()
                        .submit(context);
                openAccountPage();
            } else {
                openLoginPage();
                /*用户行为统计，点击头像按钮，前往登录*/
                EventTracker.getInstance()
                        .builder()
                        .setEventId(105)
                        .setCode(1)
                        .setLogin()
                        .submit(context);
            }
        } else if (id == R.id.rl_share_friend) {
            /*用户行为统计，分享给朋友*/
            EventTracker.getInstance()
                    .builder()
                    .setEventId(105)
                    .setCode(2)
                    .build()
                    .submit(context);
            // Starts a component in this app's own package named by class string, with NEW_TASK
            // and read-URI-grant flags.
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setComponent(new ComponentName(context.getPackageName(), "com.mibelor.maid.iis68rt22gsut"));
            context.startActivity(intent);
        } else if (id == R.id.rl_one_key_repair) {
            /*用户行为统计，一键修复*/
            EventTracker.getInstance()
                    .builder()
                    .setEventId(105)
                    .setCode(2)
                    .setAction()
                    .submit(context);
            Log.d(TAG, "一键修复");
            // The dialog is attached and shown with a message before repairApps starts; repairApps
            // dismisses it when done.
            repairDialog = LoadingDialog.getInstance();
            repairDialog.attach(context);
            repairDialog.setMessage(R.string.repairing);
            repairApps();
        } else if (id == R.id.rl_notification_center) {
            EventTracker.getInstance()
                    .builder()
                    .setEventId(105)
                    .setCode(2)
                    .setExtra()
                    .submit(context);
            // Opening the notification center also hides the unread badge.
            openNotificationCenter();
        } else if (id == R.id.rl_lock_manager) {
            EventTracker.getInstance()
                    .builder()
                    .setEventId(105)
                    .setCode(2)
                    .setMenu()
                    .submit(context);
            // The lock screen opens only if either lock check returns true; the intent carries a
            // "targetActivity" extra and is limited to this app's package.
            if (VipChecker.checkLockSupport(context) || VipChecker.checkLockEnabled(context)) {
                Intent intent = new Intent("show_lock_app");
                intent.setPackage(context.getPackageName());
                Bundle bundle = new Bundle();
                bundle.putString("targetActivity", "com.mibelor.maid.icg52ewf.obg65wu72tthv");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        } else if (id == R.id.rl_more_settings) {
            Intent intent = new Intent(context, MoreSettingsActivity.class);
            context.startActivity(intent);
            overrideTransition();
        } else if (id == R.id.rl_my_ticket) {
            Intent intent = new Intent(context, MyTicketActivity.class);
            context.startActivity(intent);
            overrideTransition();
        } else if (id == R.id.rl_notify_manage) {
            Intent intent = new Intent(context, NotifyManageActivity.class);
            startActivity(intent);
            overrideTransition();
        }
    }

    /**
     * 跳转VIP页面
     */
    private void openVipActivity() {
        EventTracker.getInstance()
                .builder()
                .setEventId(105)
                .setCode(2)
                .setModule()
                .submit(context);
        Intent intent = new Intent(context, PayActivity.class);
        context.startActivity(intent);
        overrideTransition();
    }

    /**
     * 打开消息中心
     */
    private void openNotificationCenter() {
        Intent intent = new Intent(context, InformationCenterActivity.class);
        context.startActivity(intent);
        overrideTransition();
        // The badge is hidden at once rather than waiting for the next message query in onCreate.
        if (notificationBadge != null) {
            // 隐藏提醒符号
            notificationBadge.setVisibility(View.GONE);
        }
    }

    /**
     * 打开用户账号界面
     */
    private void openAccountPage() {
        Intent intent = new Intent(context, UserInfoEditActivity.class);
        context.startActivity(intent);
        overrideTransition();
    }

    /**
     * 一键修复
     */
    private void repairApps() {
        // Runs on a new thread: collects downloaded apps for every uid, rebuilds each app's cache,
        // then closes the repair dialog on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InitialData instance = InitialData.getInstance(context);
                // Apps for uid 0 are fetched first but appended after uids 1 through maxUid.
                ArrayList<AppInfo> appBeanList = instance.getDownloadedAppList(-1, 0);
                ArrayList<AppInfo> allAppList = new ArrayList<AppInfo>();
                ArrayList<AppInfo> disAppList = InitialData.getInstance(context).getAppsByType(1);
                int maxUid = MultiAppManager.getMaxUid(context);
                for (int tempUid = 1; tempUid < maxUid + 1; tempUid++) {
                    ArrayList<AppInfo> tempList = InitialData.getInstance(context).getDownloadedAppList(-1, tempUid);
                    allAppList.addAll(tempList);
                }
                allAppList.addAll(appBeanList);
                boolean flag = false;
                int appListSize = allAppList.size();
                // A null type-1 list is treated as empty.
                int disListSize = (disAppList == null) ? 0 : disAppList.size();
                for (int i = 0; i < appListSize; i++) {
                    AppInfo appBean = allAppList.get(i);
                    if (appBean != null && appBean.getAppPackageName() != null) {
                        // The non-short-circuit |= runs the cache rebuild for every app even after
                        // one returns true; flag ends true if any call succeeded.
                        flag |= MultiAppManager.getInstance().makeAppCacheForUid(context, PackageUtils.getInstance().resolvePackageName(context, appBean.getAppPackageName()), false, appBean.getUid());
                    }
                }
                for (int i = 0; i < disListSize; i++) {
                    AppInfo appBean = disAppList.get(i);
                    if (appBean != null) {
                        if (appBean.getAppPackageName() != null) {
                            // Type-1 apps go through the standby cache path with true as its last
                            // argument.
                            flag |= MultiAppManager.getInstance().makeAppCacheStandby(context, PackageUtils.getInstance().resolvePackageName(context, appBean.getAppPackageName()), true);
                        }
                    }
                }
                Log.d(TAG, "POP_TYPE_HANDLE ret = " + flag);
                // The success toast appears only when at least one rebuild returned true;
                // otherwise the dialog just closes.
                if (flag) {
                    String repairSuccess = ResUtil.getString(context, R.string.repair_success);
                    if (!TextUtils.isEmpty(repairSuccess)) {
                        ToastUtil.show(context, repairSuccess);
                    }
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (repairDialog != null) {
                            repairDialog.dismiss();
                            // Detaching the singleton after dismissing stops it from keeping this
                            // context.
                            repairDialog.attach(null);
                        }
                    }
                });
            }
        }).start();
    }


    /**
     * 打开登录界面
     */
    private void openLoginPage() {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        overrideTransition();
    }

    //检查更新版本
    public void checkNewVersion() {
        // The message is set on the dialog attached in onCreate; the handler dismisses it for both
        // outcomes.
        loadingDialog.setMessage(R.string.now_check);
        new Thread(new Runnable() {
            public void run() {
                // GET with 5 s connect and read timeouts; the response stream goes to the version
                // parser.
                String url = AppUpdateChecker.getInstance(context).buildCheckUrl();
                HttpURLConnection connection = null;
                try {
                    URL httpUrl = new URL(url);
                    connection = (HttpURLConnection) httpUrl.openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestMethod("GET");
                    connection.connect();
                    InputStream inputStream = connection.getInputStream();
                    DownloadTaskInfo info = VersionParser.getInstance().parse(inputStream);
                    if (info != null) {
                        String serverVercode = info.getVersionCode();
                        // These fields are written on this worker thread and read later by
                        // startDownload when the user accepts.
                        downloadUrl = info.getDownloadUrl();
                        serverVerName = info.getVerName();
                        String md5 = info.getMd5();
                        String content = info.getContent();
                        // The MD5 from the server is stored in preferences before the handler is
                        // notified.
                        PrefsHelper.getInstance(context).putString("MD5", md5);
                        Message msg = new Message();
                        Bundle data = new Bundle();
                        data.putString("serverVersionCode", serverVercode);
                        // Version name and content are put in the bundle only when non-empty, so
                        // the dialog builder must handle their absence.
                        if (!TextUtils.isEmpty(serverVerName)) {
                            data.putString("verName", serverVerName);
                        }
                        if (!TextUtils.isEmpty(content)) {
                            data.putString("content", content);
                        }
                        String strSize = info.getSize();
                        if (strSize != null && strSize.length() > 0) {
                            // An unparsable size is skipped and the bundle has no "size" key.
                            try {
                                float size = Float.parseFloat(strSize);
                                data.putFloat("size", size);
                            } catch (Exception e) {

                            }
                        }
                        PrefsHelper.getInstance(context).putString("mVerName", serverVerName);
                        PrefsHelper.getInstance(context).putString("mVerCose", serverVercode);

                        msg.setData(data);
                        // what 1 carries the bundle; a null parse result or any exception sends
                        // what 0, the network-error case.
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                } finally {
                    // The connection is closed on every path, including failures.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * 处理版本更新handler
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // Dismisses the checking dialog first so it closes on both success and failure.
            loadingDialog.dismiss();
            switch (msg.what) {
                //无法连接服务器
                case 0:
                    String msgNetworkErr = (String) context.getResources().getText(R.string.network_error_retry);
                    Toast.makeText(context, msgNetworkErr, Toast.LENGTH_SHORT).show();
                    break;
                //获取服务器数据
                case 1:
                    String msgIsNew = (String) context.getResources().getText(R.string.now_is_new_version);
                    Bundle data = msg.getData();
                    String serverCode = (String) data.get("serverVersionCode");
                    // An empty server code is treated as no update and shows the up-to-date toast.
                    if (TextUtils.isEmpty(serverCode)) {
                        Toast.makeText(context, msgIsNew, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int curCode = AppUpdateChecker.getInstance(context).getVersionCode();
                    int newCode = Integer.parseInt(serverCode);
                    // The comparison result is stored as "isNewVersion", which refreshView reads
                    // to decide the update row's red point.
                    Boolean isGreater = AppUpdateChecker.getInstance(context).isGreater(curCode, newCode);
                    PrefsHelper.getInstance(context).putBoolean("isNewVersion", isGreater);
                    // A newer version shows the update dialog and broadcasts "HaveNewVersion" with
                    // "from" set to "usercenter".
                    if (isGreater) {
                        float size = data.getFloat("size", 0);
                        showUpdateDialog(data);
                        Intent intent = new Intent();
                        intent.setAction("HaveNewVersion");
                        intent.putExtra("msg", "msg");
                        intent.putExtra("from", "usercenter");
                        context.sendBroadcast(intent);
                    } else {
                        //已是最新版本
                        Toast.makeText(context, msgIsNew, Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    };

    private void showUpdateDialog(Bundle data) {
        // A fresh update clears any earlier ignore choice and lights the update row's red point
        // before the dialog opens.
        if (updateItem != null) {
            PrefsHelper.getInstance(context).remove("update_ignore");
            updateItem.showRedPoint = true;
            settingsAdapter.notifyDataSetChanged();
        }
        Dialog dialog = DialogUtils.createUpdateDialog(context, data, new DialogBuilder.ClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                // Left button dismisses and sets "update_ignore", so refreshView will not light
                // the red point again until the next check finds a newer version.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (updateItem != null) {
                    PrefsHelper.getInstance(context).putBoolean("update_ignore", true);
                    updateItem.showRedPoint = false;
                    settingsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onClickRight(Dialog dialog) {
                // Right button dismisses the dialog and begins the download.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                startDownload();
            }
        });

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if (dialog != null) {
            // The dialog is shown only when the context is an Activity that is not finishing, and
            // it cannot be cancelled, so the user must pick one of the two buttons.
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        }
    }

    protected void startDownload() {
        // Listens for both download-complete and notification-clicked broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        // Unregistering first keeps only one receiver registered across repeated downloads.
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
        }
        downloadReceiver = new DownloadReceiver();
        //TODO: 退出activity要反注册
        context.registerReceiver(downloadReceiver, filter);
        // The download starts only when the last check supplied a non-empty URL; otherwise only
        // the receiver is registered.
        if (!TextUtils.isEmpty(downloadUrl)) {
            if (downloadUrl != null) {
                DialogUtils.downloadApk(context, downloadUrl);
            }
        }
    }
}
