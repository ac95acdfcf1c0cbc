package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import com.android.app.content.avds.NativeListAvd;
import com.android.util.encrypt.AES;
import com.mibelor.maid.ActionState;
import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.R;
import com.mibelor.maid.ad.AdConfigProvider;
import com.mibelor.maid.ad.AdManager;
import com.mibelor.maid.main.ad.AppListPanel;
import com.mibelor.maid.ad.DownloadTaskManager;
import com.mibelor.maid.main.ad.ItemCallback;
import com.mibelor.maid.main.ad.VipPayActivity;
import com.mibelor.maid.process.VmLoader;
import com.galtenor.kxqp.broadcast.HaveNewVersionReceiver;
import com.galtenor.kxqp.info.AppInfoHelper;
import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ProcessConfig;
import com.galtenor.kxqp.util.Reflecting;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

/**
 * Main screen fragment. It wires up the home-key receiver, the app list and ads, and checks the
 * account with the server, which can raise a VIP expiry dialog.
 */
public class MainFragment extends Fragment
        implements View.OnClickListener,
        FocusListener,
        PageListener {

    private static final int MSG_EXPIRE_DIALOG = 33;
    private static final int MSG_TO_SERVER = 27;

    public static boolean fromUninstall;
    private static boolean hasShownPromo;

    private Resources resources;

    private Context context;
    private Activity activity;
    private MainScroller mainScroller;
    private LinearLayout bannerLayout;
    private SharedPreferences preferences;
    private GridView gridView;
    private HaveNewVersionReceiver mNewVersionReceiver;
    private View rootView;
    private AppListPanel appListPanel;
    private SharedPreferences adPrefs;
    private SharedPreferences iconPrefs;
    private boolean adShown;
    private boolean mActive;
    private AdManager adManager;
    private SharedPreferences mPrefs;
    private Dialog expireDialog;
    private AdConfigProvider adRequester;
    private SharedPreferences platformPrefs;
    public View contentView;
    public AppInfo mSelectedApp;
    private AppAdapter adapter;

    int adState = -1;
    int lastIndex = -1;

    private String mActionPrefix = null;
    /**
     * 控制毫秒秒数
     */
    private long delayMillis = 2000L;

    private boolean factoryInitialized = false;
    private int billingType = -1;
    private Map<Integer, Boolean> mPendingChecks = new HashMap<>();

    private long startTime = 0L;
    boolean isActive = true;
    ArrayList<NativeListAvd> nativeAds = new ArrayList<>();

    // 监听 home 键广播，相邻两次广播只处理一次
    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The flag flips on each matching broadcast, so only the 1st, 3rd, 5th… call
            // handleHomeKey and the one after each is swallowed. A lost broadcast shifts which
            // ones are handled.
            if (action != null && action.equals(context.getPackageName() + ".homekey.pressed")) {
                if (homeKeyPressed) {
                    homeKeyPressed = false;
                } else {
                    homeKeyPressed = true;
                    handleHomeKey();
                }
            }
        }
    }

    private class AppItemCallback implements ItemCallback {
        @Override
        public void onAppSelected(AppInfo appInfo) {
            sendAppStatusMessage(appInfo, appInfo.getUid());
        }
    }

    private void refreshOffLineList() {
        if (adManager != null) {
            List<AppInfo> offLineDataCc = adapter.getOffLineDataCc();
            if (offLineDataCc != null && offLineDataCc.size() > 0) {
                Iterator<AppInfo> iterator = offLineDataCc.iterator();
                while (iterator.hasNext()) {
                    AppInfo next = iterator.next();
                    // Entries of any type other than -2 are removed through the iterator, which is
                    // the only way to drop items from this list during the loop without a
                    // ConcurrentModificationException.
                    if (next.appType != -2) {
                        iterator.remove();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            // The native list ad is reloaded only when adManager exists, whether or not anything
            // was removed above.
            adManager.loadNativeList2Ad(context, this);
        }
    }

    private void refreshAppInfo() {
        // Refreshing after the host activity has gone would touch dead views, so this returns
        // early.
        if (!AssistantGate.isActivityAlive(getActivity())) {
            return;
        }
        if (adapter != null) {
            loadInitialApps();
            adapter.notifyData();
        }
        if (appListPanel != null) appListPanel.refresh(true);
    }

    public void markShown(Integer integer) {
        mPendingChecks.put(integer, true);
    }

    public boolean isShown(Integer integer) {
        // Map.get returns null for a key never marked; returning it straight would throw when
        // unboxed, so unknown keys read as false.
        if (mPendingChecks.get(integer) == null) {
            return false;
        }
        return mPendingChecks.get(integer);
    }

    public boolean isFlagSet() {
        return mActive;
    }

    public void setFlagSet(boolean active) {
        mActive = active;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        startTime = System.currentTimeMillis();
        // The class loader is set only once; later attaches keep the first one.
        if (Reflecting.mClassLoader == null) {
            Reflecting.mClassLoader = context.getClassLoader();
        }
        this.resources = getResources();
        // Both fields take the host activity rather than the context argument, so code below can
        // use either as an Activity.
        this.context = getActivity();
        this.activity = getActivity();

        mActionPrefix = getActivity().getPackageName();

        // The prefs object is opened once and reused if the fragment is attached again.
        if (preferences == null) {
            preferences = this.context.getSharedPreferences("extractInfo", Context.MODE_PRIVATE);
        }
        billingType = preferences.getInt("gameCenterBillingType", -1);

        adState = DisplayHelper.getWidthLevel(this.context);
        lastIndex = DisplayHelper.getDisplayStyle(this.context);
        adShown = AppInfoHelper.isAdShown(this.context);
        adPrefs = this.context.getSharedPreferences(
                "adSwitcher", Context.MODE_PRIVATE);
        iconPrefs = this.context.getSharedPreferences(
                "adSwitcherTime", Context.MODE_PRIVATE);
        hasShownPromo = MainActivity.firstStart;
        initDisplayStyle();
        platformPrefs = this.context.getSharedPreferences(
                "platform",
                Context.MODE_PRIVATE
        );

        adRequester = new AdConfigProvider();
    }

    private void initDisplayStyle() {
        Log.v("MainFragment", "defDisplayStyle:" + lastIndex);

        adManager = AdManager.getInstance();
        adManager.pauseBanner();
    }

    private void initWindowAndViews() {
        ((MainActivity) activity).setDrawerEnabled(true);
        ((MainActivity) activity).setActionBarEnabled(false);
        ((MainActivity) activity).setStatusBarColor(activity, R.color.add_title_bg);

        activity.getWindow().getDecorView()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs after the current layout pass. Once factoryInitialized is set,
                        // or while ActionState.running is true, the scroll position is left alone.
                        if (!factoryInitialized) {
                            if (mainScroller != null && !ActionState.running) {
                                mainScroller.scrollTo(0, 0);
                            }
                        }
                    }
                });

        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // 处理弹出添加快捷方式权限提醒
                handlePermissionShortcut();

                // Returning false removes the idle handler, so the shortcut reminder check runs
                // once per call of this method.
                return false;
            }
        });
        RelativeLayout full_layout = (RelativeLayout) rootView.findViewById(R.id.full_layout);
        full_layout.setVisibility(View.VISIBLE);

        // 限免过期判断
        FreeTrialManager.getInstance().checkNoAdFreeTimeout(context);

        VmLoader.pullConfigAndShowVmUpdateDialog(getActivity());
    }

    /**
     * 处理添加快捷方式之后的权限提醒
     */
    private void handlePermissionShortcut() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("permissionSp", Context.MODE_PRIVATE);
        String from = preferences.getString("from", "");
        String shortcutName = preferences.getString("shortcut_name", "");
        String pkg = preferences.getString("pkg", "");
        if (!TextUtils.isEmpty(shortcutName)) {
            // 根据名称移除桌面快捷方式
            int result = PackageUtils.removeShortcut(context, shortcutName);
            // The name is cleared whether or not removal worked; not_remind is set only when
            // removeShortcut returns 0.
            preferences.edit().remove("shortcut_name").apply();
            if (result == 0) {
                preferences.edit().putBoolean("not_remind", true).apply();
            }
        }
        final int state = PermissionState.getState();
        // from and pkg stay stored unless the state is -1 and the entry came from addIcon, so the
        // report can happen on a later check.
        if (state == -1
                && TextUtils.equals(from, "addIcon")) {
            HomeKeyWatcher.report(context, 2, pkg);
            preferences.edit().remove("from").apply();
            preferences.edit().remove("pkg").apply();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure here is logged and swallowed so the receivers below are still registered.
        try {
            DownloadTaskManager.getInstance().init(context);
        } catch (Exception e) {
            Log.d("MainFragment", "context confusion :" + e);
        }
        try {
            HomeKeyWatcher.register(context);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MainFragment", "exception = " + e.getMessage());
        }

        registerHomeKeyReceiver();
        mNewVersionReceiver = new HaveNewVersionReceiver(context);
        final ProcessConfig instance = ProcessConfig.getInstance();
        // The ABI flag is set before the delayed load, which runs 500 ms later.
        instance.setIs64Bit(AbiChecker.is64BitProcess());
        ThreadUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                instance.load(context);
            }
        }, 500L);

    }

    private void checkUserStatus(SharedPreferences sp) {
        boolean loginStatus = ChannelHelper.getInstance().readBoolean(sp, CommonData.USER_STATUS);
        boolean offline_notice = mPrefs.getBoolean("OFFLINE_NOTICE", false);
        Boolean isPayPreLogin = SpUtil.getBoolean(context, "pay_pre_use_file", "user_pay_success", false);
        long payPreSuccessTime = SpUtil.getLong(context, "pay_pre_use_file", "user_pay_success_time", 0L);
        // True when the stored pay time is within one hour either way of now. 30 min ago gives
        // true, 2 h ago gives false, and the default 0 is always far off.
        boolean result1 = Math.abs(System.currentTimeMillis() - payPreSuccessTime) <= 60 * 60 * 1000L;
        Boolean isPayPreNoLogin = SpUtil.getBoolean(context, "alipay", "pay_aciton_with_no_login", false);

        // True when logged out with either pay flag set, or logged in with a pay success recorded
        // in the last hour. Such requests go to diffloginUidUrl instead of switchDeviceUrl.
        boolean result = (!loginStatus && (isPayPreLogin || isPayPreNoLogin)) || (isPayPreLogin && loginStatus && result1);
        Log.d("MainFragment", "toServer: result = " + result + ", loginStatus = " + loginStatus + ", offline_notice = " + offline_notice);

        // A logged-in user who already has OFFLINE_NOTICE set sends nothing unless a payment is
        // pending.
        if (result || (loginStatus && !offline_notice)) {
            String ss = UserUtil.getInstance().buildUserInfoString(sp, context);
            // An empty user info string stops the request with a toast.
            if (TextUtils.isEmpty(ss)) {
                String str = ResUtil.getString(context, R.string.server_exception);
                ToastUtil.show(context, str);
                return;
            }
            final String eString = AES.encryptToBase64(ss);
            String url = CommonData.switchDeviceUrl;
            if (result) {
                url = CommonData.diffloginUidUrl;
            }
            boolean finalResult = result;
            HttpClient.getInstance().post(url, eString, new HttpClient.ResponseCallback() {

                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        int flag = jsonObject.optInt("flag");
                        Log.d("MainFragment", "flag = " + flag);
                        int vip = jsonObject.optInt("vip");
                        Log.d("MainFragment", "v_p_" + vip);

                        // 支付完成之后的登录请求
                        if (finalResult) {
                            ChannelHelper.getInstance().writeInt(mPrefs, "USER_V001", vip);
                            if (vip > 0 && vip != 4) {
                                SpUtil.putBoolean(context, "pay_pre_use_file", "user_pay_success", true);
                                Map<String, Object> map = new HashMap<>();
                                map.put("payPreToLogin", true);
                                map.put("form", "main");
                                PackageUtils.startLogin(activity, map);
                            }
                            return;
                        }

                        if (flag == 2) {
                            if (mPrefs == null) {
                                mPrefs = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                            }
                            mPrefs.edit().putBoolean("OFFLINE_NOTICE", true).apply();//开启离线通知
                            // Pending MSG_TO_SERVER messages are removed first so only one stays
                            // queued.
                            mHandler.removeMessages(MSG_TO_SERVER);
                            mHandler.sendEmptyMessage(MSG_TO_SERVER);
                        } else if (flag == 0) {
                            Log.d("MainFragment", "缺少必要的参数没有上传");
                        } else if (flag == 1) {
                            ChannelHelper.getInstance().writeInt(mPrefs, "USER_V001", vip);
                            Log.d("MainFragment", "无其他设备登录该账号");
                            String product = ChannelHelper.getInstance().getUserKey(context);
                            // Moves the value kept under the plain key to the per-user key (0 if
                            // absent), then deletes the plain key.
                            mPrefs.edit().putInt(product + "DUE_321_TIME", mPrefs.getInt("DUE_321_TIME", 0)).apply();
                            mPrefs.edit().remove("DUE_321_TIME").apply();
                            // Levels 0 and 1 end here without any expiry check.
                            if (vip == 1 || vip == 0) {
                                return;
                            }
                            // Level 4 is treated as expired: it stores 4 and sends arg1 0. The
                            // dialog is skipped once HASEXPIRATION is 2, the value
                            // showExpireDialog writes after showing the expired dialog.
                            if (vip == 4) {
                                mPrefs.edit().putInt(product + "DUE_321_TIME", 4).apply();

                                if (mPrefs.getInt(product + "HASEXPIRATION", 0) != 2) {
                                    Log.d("MainFragment", "----到期----");
                                    Message msg = mHandler.obtainMessage(MSG_EXPIRE_DIALOG);
                                    msg.arg1 = 0;
                                    mHandler.removeMessages(MSG_EXPIRE_DIALOG);
                                    mHandler.sendMessage(msg);
                                }
                            } else if (ChannelHelper.getInstance().isVip(context)) {
                                String current = jsonObject.optString("current", "0");
                                String endTime = jsonObject.optString("endtime", "0");
                                int result = computeRemainingDays(current, endTime);//剩余天数
                                Log.d("MainFragment", "lastTime = " + result);
                                // Only 1 to 3 days left raises the warning, and only while
                                // HASEXPIRATION is still 0. After the warning is shown it becomes
                                // 1, so it appears once per user key.
                                if (result > 0 && result <= 3) {
                                    Log.d("MainFragment", "----最后几天----");
                                    mPrefs.edit().putInt(ChannelHelper.getInstance().getUserKey(context) + "DUE_321_TIME", result).apply();
                                    if (mPrefs.getInt(product + "HASEXPIRATION", 0) == 0) {
                                        Message msg = mHandler.obtainMessage(MSG_EXPIRE_DIALOG);
                                        msg.arg1 = result;
                                        mHandler.removeMessages(MSG_EXPIRE_DIALOG);
                                        mHandler.sendMessage(msg);
                                    }
                                } else {
                                    mPrefs.edit().putInt(ChannelHelper.getInstance().getUserKey(context) + "DUE_321_TIME", 0).apply();
                                }
                            } else {
                                Log.d("MainFragment", "is not vip");
                            }

                        } else if (flag == 3) {
                            Log.d("MainFragment", "未查到该账号登录的信息");

                            ChannelHelper.getInstance().writeInt(mPrefs, "USER_V001", 0);
                            UserUtil.getInstance().clearLocalUserInfo(mPrefs, context);
                            refreshAccountState();
                            String result = ResUtil.getString(context, R.string.can_not_find_current_useing_account);
                            if (!TextUtils.isEmpty(result)) {
                                ToastUtil.show(context, result);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("MainFragment", "json exception");
                    }
                }

                @Override
                public void onFailure(String info) {
                    Log.d("MainFragment", "onFailed info = " + info);
                }
            });
        } else {
            // Neither logged in nor paying: local user info is cleared only when a VIP value above
            // 0 is still stored.
            int vpValue = NetworkUtil.getVipValue(context, true);
            Log.d("MainFragment", "toServer: vpValue = " + vpValue);
            if (vpValue > 0) {
                Log.d("MainFragment", "toServer: clear");
                UserUtil.getInstance().clearLocalUserInfo(mPrefs, context);
            }
        }

    }

    private void showExpireDialog(int lastTime, SharedPreferences sp) {


        if (sp == null) return;

        // Any dialog still showing is dismissed so a new one does not stack on top of it.
        if (expireDialog != null) {
            if (expireDialog.isShowing()) {
                expireDialog.dismiss();
            }
        }

        String noCare = ResUtil.getString(context, R.string.not_care);
        String toPay = ResUtil.getString(context, R.string.to_pay);
        String product = ChannelHelper.getInstance().getUserKey(context);
        // 0 means expired and 1 to 3 means days left. Any other value is only logged and shows
        // nothing.
        switch (lastTime) {
            case 0:
                String result = ResUtil.getString(context, R.string.vip_has_due_time);
                expireDialog = DialogBuilder.createDialog(context, result, false, noCare, toPay, new DialogBuilder.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        EventTracker.getInstance().newEvent().category(121000).action(13).build().send(context);
                        Log.d("MainFragment", "点击了忽略");
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        EventTracker.getInstance().newEvent().category(121000).action(12).build().send(context);
                        Log.d("MainFragment", "点击了续费");

                        //VIP充值
                        Intent intent = new Intent(context, VipPayActivity.class);
                        startActivity(intent);
                    }
                });
                if (expireDialog != null) {
                    // Not cancelable, so the dialog closes only through one of its two buttons.
                    expireDialog.setCancelable(false);
                }
                if (expireDialog != null && !expireDialog.isShowing()) {
                    expireDialog.show();
                }

                EventTracker.getInstance().newEvent().category(121000).action(11).build().send(context);
                // Marks the expired dialog as shown for this user key, which stops the level-4
                // path from showing it again.
                sp.edit().putInt(product + "HASEXPIRATION", 2).apply();
                break;
            case 1:
            case 2:
            case 3:
                // lastTime fills the format argument of to_no_vip, such as 2 for "2 days left".
                String format = String.format(ResUtil.getString(context, R.string.to_no_vip), lastTime);
                expireDialog = DialogBuilder.createDialog(context, format, false, noCare, toPay, new DialogBuilder.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.d("MainFragment", "点击了忽略");
                        EventTracker.getInstance().newEvent().category(121000).action(16).build().send(context);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.d("MainFragment", "点击了续费");

                        //VIP充值
                        Intent intent = new Intent(context, VipPayActivity.class);
                        startActivity(intent);
                        EventTracker.getInstance().newEvent().category(121000).action(15).build().send(context);
                    }
                });
                if (expireDialog != null) {
                    expireDialog.setCancelable(false);
                }
                if (expireDialog != null && !expireDialog.isShowing()) {
                    expireDialog.show();
                }
                EventTracker.getInstance().newEvent().category(121000).action(14).build().send(context);
                // Marks the countdown warning as shown, so the 1 to 3 day path no longer sends it.
                sp.edit().putInt(product + "HASEXPIRATION", 1).apply();
                break;
            default:
                Log.d("MainFragment", "剩余时间 = " + lastTime);
        }
    }

    /**
     * 计算vip有效期剩余的天数
     *
     * @return 剩余的天数 0:到期 -1参数有问题
     * @throws Exception 参数类型异常
     */
    private int computeRemainingDays(String current, String endTime) throws Exception {
        Log.d("MainFragment", "current = " + current + "  endTime = " + endTime);
        // Empty or "0" input gives -1 without parsing. Non-numeric text throws
        // NumberFormatException, which the caller's catch handles.
        if (TextUtils.isEmpty(current) || TextUtils.isEmpty(endTime) ||
                TextUtils.equals(current, "0") || TextUtils.equals(endTime, "0")) {
            Log.d("MainFragment", "参数有问题");
            return -1;
        } else {
            long currentTime = Long.parseLong(current);
            long lastDuration = Long.parseLong(endTime) - currentTime;
            // Both values are in seconds, and part days round up. 90000 s left gives 2, 86400 s
            // gives 1, and 0 s gives 0.
            int lastDays = (int) Math.ceil(lastDuration * 1.0 / (24 * 60 * 60));
            // An end time before the current time gives -1, the same as bad input.
            if (lastDays < 0) {
                Log.d("MainFragment", "参数有问题");
                return -1;
            }
            return lastDays;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("MainFragment", "onCreateView");
        // Inflated without a parent, so the layout is not attached to container here; the fragment
        // system adds the returned view.
        rootView = inflater.inflate(R.layout.jp0, null);
        AbiChecker.setCallBackForReFreshAppInfo(new AbiChecker.Callback() {
            @Override
            public void onRefresh() {
                refreshAppInfo();
            }
        });

        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // The idle handler can run after the activity has finished, so the stats are
                // skipped then.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return false;
                }
                // 完成之后统计
                EventTracker.getInstance().newEvent().category(121000).action(21).build().send(context);
                // Event 25 is sent only for users with no shortcut added and no VIP.
                if (!ShortcutChecker.getInstance(context).isShortcutAdded() && !NetworkUtil.isVip(context)) {
                    EventTracker.getInstance().newEvent().category(121000).action(25).build().send(context);
                }
                return false;
            }
        });
        return rootView;
    }
}
