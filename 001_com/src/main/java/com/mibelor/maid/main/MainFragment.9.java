/*
 * Runs the app's main screen. On each resume it replays pending shortcut and login prompts stored
 * in shared preferences, updates the VIP badge and the message dot, counts ad impressions, and
 * compares timestamps in the "statistics" preferences to decide whether banners and icons must be
 * pulled again. That work is queued as numbered messages on the fragment's handler. A non-exported
 * receiver registered at runtime handles new-version notices, requests for app info and pushed
 * carousel banners. refreshInitial runs when the account-switch flag is set or when forced: it
 * strips ads for paying or member users and re-queries the ad switcher for everyone else.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.pay.AdManager;
import com.mibelor.maid.pay.AppActionCallback;
import com.mibelor.maid.pay.CarouselView;
import com.mibelor.maid.pay.HtcBannerAd;
import com.mibelor.maid.main.pay.LayoutTool;
import com.mibelor.maid.pay.PayUtil;
import com.galtenor.kxqp.AdItem;
import com.galtenor.kxqp.AdReporter;
import com.galtenor.kxqp.avds.AdConfigUtil;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.resource.R;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.CommonData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener, activity listener and ad event listener for the main screen, and
 * keeps the state those callbacks share with the lifecycle methods.
 */
public class MainFragment extends Fragment implements View.OnClickListener, ActivityListener, AdEventListener {
    private static final String TAG = "MainFragment";

    /**
     * Static, so it is shared by every instance. While it is false and the device is online, each
     * resume posts handler message 25 after a 2 s delay.
     */
    private static boolean isInit;
    /**
     * Static statistics object that onResume updates on every resume after the first.
     */
    private static AdStatistics sstc;
    /**
     * Compared with the stored "seeVn" value to decide whether a version notice from "main" shows
     * the dot.
     */
    private String mLastCheckedVersion;
    Resources resources;
    private Context mContext;
    private Activity activity;
    DrawerLayout drawerLayout;
    private LinearLayout layoutBaidu;
    private SharedPreferences settingsPrefs;
    private FragmentHelper fragmentHelper;
    private String channelName;
    private BroadcastReceiver myReceiver;
    private ListAdAdapter adapter;
    private long resumeTime;
    private View remindView;
    private boolean hasNet;
    private AdManager adCarouselManager;
    ImageView mVipImage;
    private SharedPreferences userInfoSharedPrefs;
    private ImageView mMessage;
    private boolean open_baidu_viewpager;
    public View fragmentContent;
    int index = -1;
    private ArrayList<AppItem> adList = new ArrayList<>();
    private String packageName = null;
    // interval in milliseconds between two ad pulls
    private long adIntervalTime = 900000L;
    /**
     * Reset to -1 on a background thread just before message 36 is posted.
     */
    private int mAdState = -1;
    /**
     * Reloaded from "gameCenterBillingType" on every resume, defaulting to -1.
     */
    private int mPayState = -1;
    private boolean isForeground = false;
    /**
     * While true, onResume does not forward the resume to the adapter.
     */
    private boolean adapterPaused = false;
    /**
     * Set whenever the receiver shows the message dot. While it stays set and "isSeeAbout" is
     * false, updateMessageDot leaves the dot visible.
     */
    private boolean isClickMessage = false;
    /**
     * Items waiting to be reported. The next resume reports each one with type 1 and removes it,
     * so each item is reported once.
     */
    public List<AdItem> listIcon1 = new ArrayList<>();
    /**
     * False until the first onResume finishes, so the re-pull and impression counting are skipped
     * on the first resume.
     */
    private boolean resumedBefore = false;
    private boolean isStarted = false;

    public interface OnStateListener {}

    /**
     * Posts handler message 1 so the refresh runs on the handler's thread, not on whichever thread
     * runs this task.
     */
    class RefreshTask implements Runnable {
        @Override
        public void run() {
            MainFragment.this.handler.sendEmptyMessage(1);
        }
    }

    /**
     * Reacts only to the home-key action prefixed with this app's package name. Presses alternate
     * the flag, so handleHomeKey runs on the first, third, fifth press and so on.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A null action is ignored. The package prefix means a broadcast with the same suffix
            // from another package name does not match.
            if (action != null && action.equals(context.getPackageName() + ".homekey.pressed")) {
                // every second press only resets the flag
                if (MainFragment.this.homeKeyPressed) {
                    MainFragment.this.homeKeyPressed = false;
                } else {
                    MainFragment.this.homeKeyPressed = true;
                    MainFragment.this.handleHomeKey();
                }
            }
        }
    }

    /**
     * Bridges the action callback to launchApp, passing the item's own uid.
     */
    private class AppItemCallback implements AppActionCallback {
        @Override
        public void onAppChanged(AppItem info) {
            launchApp(info, info.getUid());
        }
    }

    /**
     * Builds and registers one receiver for three actions. mContext must already be set.
     * "HaveNewVersion" is a fixed string, while the other two are prefixed with the package name.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("HaveNewVersion");
        intentFilter.addAction(mContext.getPackageName() + ".action.requestinfo");
        intentFilter.addAction(mContext.getPackageName() + ".action.htcbanner");
        myReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(final Context context, final Intent intent) {
                if (intent.getAction().equals("HaveNewVersion")) {
                    String msg = intent.getStringExtra("msg");
                    String msgFrom = intent.getStringExtra("from");
                    String status = intent.getStringExtra("showDialog");
                    // Only a "msg" payload changes anything, and only once the message view
                    // exists.
                    if (msg.equals("msg") && mMessage != null) {
                        // A notice from "about" always shows the dot. It also clears "isSeeAbout"
                        // and "seeVn", so updateMessageDot will not hide it again until those keys
                        // are rewritten.
                        if (TextUtils.equals(msgFrom, "about")) {
                            mMessage.setVisibility(View.VISIBLE);
                            isClickMessage = true;
                            PrefsHelper.get(context).remove("isSeeAbout");
                            PrefsHelper.get(context).remove("seeVn");
                        } else if (TextUtils.equals(msgFrom, "main")) {
                            // A notice from "main" can show the dot only for status "1", "2" or
                            // "3". Any other status, including a missing one, hides it.
                            if (!TextUtils.equals(status, "1") && !TextUtils.equals(status, "2")
                                    && !TextUtils.equals(status, "3")) {
                                mMessage.setVisibility(View.GONE);
                            } else if (!TextUtils.equals(PrefsHelper.get(context).getString("seeVn", ""), mLastCheckedVersion)) {
                                mMessage.setVisibility(View.VISIBLE);
                                isClickMessage = true;
                                PrefsHelper.get(context).remove("isSeeAbout");
                                PrefsHelper.get(context).remove("seeVn");
                            } else {
                                mMessage.setVisibility(View.GONE);
                            }
                        } else {
                            mMessage.setVisibility(View.GONE);
                        }
                    }
                } else if (intent.getAction().equals(context.getPackageName() + ".action.requestinfo")) {
                    // The reply is built on a new thread because it initialises managers and reads
                    // package and phone data, which would otherwise block the receiver's thread.
                    Runnable run = new Runnable() {
                        @Override
                        public void run() {
                            replyRequestInfo(context, intent);
                        }
                    };
                    new Thread(run).start();
                } else if (intent.getAction().equals(context.getPackageName() + ".action.htcbanner")) {
                    // Pushed banners are ignored once the fragment is detached, the activity is
                    // finishing, or no carousel manager exists.
                    FragmentActivity activity = getActivity();
                    if (activity != null && !activity.isFinishing() && adCarouselManager != null) {
                        final HtcBannerAd htcBanner = new HtcBannerAd(context);
                        htcBanner.setUrl(intent.getStringExtra("url"));
                        htcBanner.setPos(intent.getIntExtra("pos", -1));
                        htcBanner.setName(intent.getStringExtra("name"));
                        htcBanner.setAd_source(3);
                        htcBanner.setIcon(intent.getStringExtra("ic"));
                        htcBanner.setAd_flag_upload(intent.getIntExtra("flag", -1));
                        htcBanner.setAd_bid(intent.getStringExtra("bid"));
                        htcBanner.localPath = htcBanner.resolvePath(context);
                        Log.v(TAG, "onReceive\thtcbanner_pos: " + htcBanner.getPos());
                        // A missing "pos" extra defaults to -1, so such banners are dropped.
                        // Others are handed to the carousel 300 ms later through the handler.
                        if (htcBanner.getPos() != -1) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adCarouselManager.addHtcBanner(htcBanner);
                                }
                            }, 300L);
                        }
                    }
                }
            }

            // Answers a comma-separated list of keys with key=value pairs joined by "&" in request
            // order, for example "chid,pkg" gives "chid=<channel>&pkg=<package name>". The
            // separator is added for every index above 0, even when that key is empty or unknown,
            // so "chid,,pkg" yields "chid=…&&pkg=…". A null request gives an empty reply, which is
            // still broadcast.
            private void replyRequestInfo(Context context, Intent intent) {
                StringBuilder sb = new StringBuilder();
                String parms = intent.getStringExtra("request_parms");
                Log.v(TAG, "parms:" + parms);
                if (parms != null) {
                    String[] parmArray = parms.split(",");
                    if (parmArray != null && parmArray.length > 0) {
                        // Both managers are initialised before the loop because the "uid" and
                        // "inslist" keys read from them.
                        VersionManager vm = VersionManager.getInstance();
                        vm.init(context);
                        ApkUtils.getInstance().initInfo(context);
                        for (int i = 0; i < parmArray.length; i++) {
                            if (i > 0) {
                                sb.append("&");
                            }
                            String parm = parmArray[i];
                            if (!TextUtils.isEmpty(parm)) {
                                if (parm.equals("chid")) {
                                    sb.append(parm + "=" + ApkInfo.getChannelId(context));
                                } else if (parm.equals("subchid")) {
                                    sb.append(parm + "=" + ApkInfo.getSubChannelId(context));
                                } else if (parm.equals("sdkver")) {
                                    sb.append(parm + "=" + ApkInfo.getSdkVersion(context));
                                } else if (parm.equals("apkver")) {
                                    sb.append(parm + "=" + ApkInfo.getApkVersion(context));
                                } else if (parm.equals("vn")) {
                                    sb.append(parm + "=" + ApkInfo.getVersionName(context));
                                } else if (parm.equals("compver")) {
                                    sb.append(parm + "=" + ApkInfo.getCompVersion(context));
                                } else if (parm.equals("mainver")) {
                                    sb.append(parm + "=" + ApkInfo.getMainVersion(context));
                                } else if (parm.equals("pkg")) {
                                    sb.append(parm + "=" + context.getPackageName());
                                } else if (parm.equals("vc")) {
                                    // "vc" reports the same value as "apkver".
                                    sb.append(parm + "=" + ApkInfo.getApkVersion(context));
                                } else if (parm.equals("uid")) {
                                    sb.append(parm + "=" + vm.getUserId());
                                } else if (parm.equals("inslist")) {
                                    sb.append(parm + "=" + VersionManager.getUserAppPackages(context));
                                } else if (parm.equals("imei")) {
                                    // A null IMEI or IMSI becomes an empty value, so the key still
                                    // appears in the reply.
                                    String imei = PhoneInfo.getImei(context);
                                    sb.append(parm + "=" + (imei == null ? "" : imei));
                                } else if (parm.equals("imsi")) {
                                    String imsi = PhoneInfo.getImsi(context);
                                    sb.append(parm + "=" + (imsi == null ? "" : imsi));
                                }
                            }
                        }
                    }
                }
                Log.v(TAG, "receive:" + sb.toString());
                // The reply is addressed to this package only and echoes the original request, so
                // a listener can pair the answer with its question.
                Intent i = new Intent(context.getPackageName() + ".action.receiveinfo");
                i.setPackage(context.getPackageName());
                i.putExtra("receive_parms", sb.toString());
                i.putExtra("request_parms", parms);
                context.sendBroadcast(i);
            }
        };
        try {
            // Only broadcasts from this app reach the receiver. Any registration exception is
            // printed and swallowed, which leaves all three actions unhandled.
            ContextCompat.registerReceiver(mContext, myReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records that the fragment started and forwards onStart to the adapter once it exists.
     */
    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        isStarted = true;
        if (adapter != null) {
            adapter.onStart();
        }
    }

    /**
     * Runs the resume-time checks in a fixed order: pending shortcut and guide state, login and
     * VIP views, then network-dependent pulls, handler messages, pending icon reports and a
     * possible login prompt. It needs mVipImage, settingsPrefs, adCarouselManager and sstc to be
     * set before the first resume, since they are used without null checks.
     */
    @Override
    public void onResume() {
        resumeTime = System.currentTimeMillis();
        // Opened with MODE_MULTI_PROCESS so values written by another process are read again here.
        SharedPreferences permissionSp = mContext.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
        String from = permissionSp.getString("from", "");
        boolean isHome = permissionSp.getBoolean("isHome", false);
        String shortcutName = permissionSp.getString("shortcut_name", "");
        String pkg = permissionSp.getString("pkg", "");
        // A pending shortcut name is checked once and then removed. A check result of 0 sets
        // "not_remind".
        if (!TextUtils.isEmpty(shortcutName)) {
            int shortcutResult = ApkUtils.checkShortcut(mContext, shortcutName);
            permissionSp.edit().remove("shortcut_name").apply();
            if (shortcutResult == 0) {
                permissionSp.edit().putBoolean("not_remind", true).apply();
            }
        }
        // The guide dialog shows only when ShortcutGuide's state is -1 and the stored origin is
        // "addIcon" from home. The three keys are then cleared, so it shows once per request.
        if (ShortcutGuide.getState() == -1 && TextUtils.equals(from, "addIcon") && isHome) {
            ShortcutDialog.show(mContext, 2, pkg);
            permissionSp.edit().remove("from").apply();
            permissionSp.edit().remove("isHome").apply();
            permissionSp.edit().remove("pkg").apply();
        }
        updateMessageDot();
        // Opened lazily here and in refreshInitial, so either method may run first.
        if (userInfoSharedPrefs == null) {
            userInfoSharedPrefs = mContext.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        }
        Boolean isLoggedIn = RidProvider.getInstance().getBooleanValue(userInfoSharedPrefs, CommonData.USER_STATUS);
        if (isLoggedIn) {
            boolean isOffline = userInfoSharedPrefs.getBoolean("OFFLINE_NOTICE", false);
            Log.d(TAG, "isOffline = " + isOffline);
            if (isOffline) {
                // Removing before sending keeps at most one message 27 in the queue when resumes
                // come quickly.
                handler.removeMessages(27);
                handler.sendEmptyMessage(27);
            }
            Log.d(TAG, "member = " + RidProvider.getInstance().getMemberValue(userInfoSharedPrefs, "USER_V001"));
            mVipImage.setImageResource(LayoutTool.getDrawableId(mContext, "main_vip"));
            String phoneNumber = RidProvider.getInstance().getStringValue(userInfoSharedPrefs, CommonData.USER_PHONENUMBER);
            // A logged-in user without a phone number always sees the dot. Otherwise
            // updateMessageDot decides.
            if (mMessage != null) {
                if (TextUtils.isEmpty(phoneNumber)) {
                    mMessage.setVisibility(View.VISIBLE);
                } else {
                    updateMessageDot();
                }
            }
            checkAccountSwitch();
        } else {
            mVipImage.setImageResource(R.drawable.main_vip);
            updateMessageDot();
            checkAccountSwitch();
        }
        // Free-pay, paying or member users lose the remind view, and the account switch is checked
        // again for them.
        if (PayUtil.isFreePay(mContext) || PayUtil.isPayUser(mContext) || VipManager.isMember(mContext)) {
            if (remindView != null && remindView.getVisibility() == View.VISIBLE) {
                remindView.setVisibility(View.GONE);
            }
            checkAccountSwitch();
        }
        hasNet = PhoneInfo.hasNetwork(mContext);
        isForeground = true;
        // If the carousel video is prepared, playback jumps to half its duration. For example, a
        // 30000 duration seeks to 15000.
        if (this.adCarouselManager.videoPlayer != null && this.adCarouselManager.videoPlayer.isPrepared()) {
            this.adCarouselManager.videoPlayer.seekTo(this.adCarouselManager.videoPlayer.getPlayDuration() / 2L, "onResume");
        }
        super.onResume();
        // The adapter is resumed after super.onResume, and only when it has not been paused
        // separately.
        if (adapter != null && !adapterPaused) {
            adapter.onResume();
        }
        Log.d(TAG, "onResume");
        ApkUtils.setForeground(true);
        SharedPreferences statistics = mContext.getSharedPreferences("statistics", Context.MODE_PRIVATE);
        sstc.setValueA(sstc.getCountM() + 1);
        sstc.initStoreWithFlag(mContext, false);
        if (hasNet) {
            querySuggest();
        }
        Log.d(TAG, "onResume1");
        if (resumedBefore) {
            Log.e(TAG, "hasNet:" + hasNet + "  openBaiduViewpager:" + open_baidu_viewpager);
            if (hasNet && open_baidu_viewpager) {
                long clickTime = mContext.getSharedPreferences("isClickTime", Context.MODE_PRIVATE).getLong("clickTime", 0L);
                // Whole minutes since the last click. For example, 150 s gives 2 and clears
                // ListAdAdapter.isClicked, while 119 s gives 1 and leaves it set.
                long diffTime = (System.currentTimeMillis() - clickTime) / 60000L;
                Log.d(TAG, "clickTime:_" + clickTime + " currentTime:_ diffTime:_" + diffTime);
                if (diffTime >= 2L) {
                    ListAdAdapter.isClicked = false;
                }
                if (!ListAdAdapter.isClicked) {
                    ListAdAdapter.isClicked = false;
                }
                long currentTime = System.currentTimeMillis();
                // "rePullAdTime" is stored in seconds, and its default is the current interval in
                // seconds. The default 900000 ms reads back as 900 s and returns 900000 ms, while
                // a stored 600 changes the interval to 600000 ms.
                long rePullTime = mContext.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE).getLong("rePullAdTime", adIntervalTime / 1000L) * 1000L;
                if (rePullTime != adIntervalTime) {
                    adIntervalTime = rePullTime;
                }
                // The absolute difference means a clock moved backwards also triggers a pull. A
                // missing "BannerLastTime" reads as 0, so the first check always pulls.
                if (Math.abs(currentTime - statistics.getLong("BannerLastTime", 0L)) > adIntervalTime) {
                    Log.v(TAG, "-------rePullAd-------QUERY_AD_INTERVAL>>>" + adIntervalTime);
                    refreshBanner(false);
                    handler.sendEmptyMessage(20);
                }
            }
            System.currentTimeMillis();
            long now = System.currentTimeMillis();
            // A missing "bdIconLastTime" defaults to now, giving a difference of 0. So unlike
            // banners, icons are not pulled when no time has been stored.
            Long iconDiff = now - statistics.getLong("bdIconLastTime", now);
            if (hasNet) {
                long rePullTime = mContext.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE).getLong("rePullAdTime", adIntervalTime / 1000L) * 1000L;
                if (rePullTime != adIntervalTime) {
                    adIntervalTime = rePullTime;
                }
                if (Math.abs(iconDiff.longValue()) > adIntervalTime) {
                    Log.v(TAG, "-------rePullICON-------QUERY_AD_INTERVAL>>>" + adIntervalTime);
                    handler.sendEmptyMessage(20);
                }
            }
            // Counts impressions once per resume. Items whose adt is "0" or "3" add to their game
            // id's show count, and every other entry adds to the shared other count.
            if (adList != null && adList.size() > 0) {
                for (int i = 0; i < adList.size(); i++) {
                    AppItem recData = adList.get(i);
                    if (recData != null
                            && ("0".equals(recData.getAdt()) || "3".equals(recData.getAdt()))) {
                        if (sstc != null) {
                            sstc.setAdShowCount(recData.getGameId(), sstc.getAdShowCount(recData.getGameId()) + 1);
                        }
                    } else {
                        sstc.setOtherCount(sstc.getOtherCount() + 1);
                    }
                }
            }
            AdManager manager = this.adCarouselManager;
        }
        resumedBefore = true;
        mPayState = settingsPrefs.getInt("gameCenterBillingType", -1);
        settingsPrefs.getBoolean("vipFirstResume", true);
        handler.removeMessages(14);
        // Message 14 is queued again on every resume, with the removal keeping a single copy in
        // the queue.
        handler.sendEmptyMessage(14);
        if (!isInit && hasNet) {
            handler.removeMessages(25);
            handler.sendEmptyMessageDelayed(25, 2000L);
        }
        ((MainActivity) getActivity()).setActivityListener((ActivityListener) this);
        // The list is walked backwards so removing the current item does not shift the items still
        // to be visited.
        if (listIcon1 != null && listIcon1.size() > 0) {
            for (int i = listIcon1.size() - 1; i >= 0; i--) {
                AdItem item = listIcon1.get(i);
                AdReporter.report(mContext, 1, item);
                listIcon1.remove(item);
            }
        }
        boolean hasVip = VipManager.hasVipStatus(mContext, true);
        Boolean paySuccess = SpManager.getBoolean(mContext, "pay_pre_use_file", "user_pay_success", false);
        Log.d(TAG, "onResume: userStatus = " + isLoggedIn + ",  " + hasVip + ",  " + paySuccess);
        // A user who paid and holds VIP status but is not logged in is sent to the login page with
        // "payPreToLogin" and form "main".
        if (!isLoggedIn && hasVip && paySuccess) {
            Map<String, Object> args = new HashMap<>();
            args.put("payPreToLogin", true);
            args.put("form", "main");
            ApkUtils.openPage(activity, args);
        }
    }

    /**
     * Returns false and leaves the dot alone in three cases: a notice was shown and "isSeeAbout"
     * is still false, the view is absent, or a logged-in user has no phone number. Since && binds
     * tighter than ||, each case is tested on its own. Otherwise it hides the dot and returns
     * true.
     */
    private boolean updateMessageDot() {
        Boolean seeAbout = PrefsHelper.get(mContext).getBoolean("isSeeAbout", false);
        Boolean loginState = RidProvider.getInstance().getLoginState(mContext);
        String phoneNumber = RidProvider.getInstance().getStringValue(userInfoSharedPrefs, CommonData.USER_PHONENUMBER);
        if (isClickMessage && !seeAbout || mMessage == null || loginState && TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        mMessage.setVisibility(View.GONE);
        return true;
    }

    /**
     * Passes force=false, so refreshInitial acts only when the "SWITCH_ACCOUNT" flag is set.
     */
    private void checkAccountSwitch() {
        refreshInitial(false);
    }

    /**
     * Does nothing unless the stored account-switch flag is set or force is true. It refreshes the
     * drawer and user views, then resets the switch flag, and afterwards branches on whether the
     * user has a paid entrance, has paid, or is a member.
     */
    public void refreshInitial(boolean force) {
        if (userInfoSharedPrefs == null) {
            userInfoSharedPrefs = mContext.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        }
        if (RidProvider.getInstance().getBooleanValue(userInfoSharedPrefs, "SWITCH_ACCOUNT") || force) {
            boolean payEntrance = PayUtil.hasPayedEntrence(mContext);
            int paidFlag = 1;
            boolean checkPayResult;
            if (!payEntrance && !VipManager.hasPaid(mContext) && !VipManager.isMember(mContext)) {
                checkPayResult = false;
            } else {
                checkPayResult = true;
            }
            Log.d(TAG, "refreshInitial: checkPayResult=" + checkPayResult);
            // Users without any payment have their carousel reset before the views are refreshed.
            if (!checkPayResult && adCarouselManager != null) {
                adCarouselManager.reset();
            }
            // The drawer is refreshed only when the host activity is a MainActivity.
            if (getActivity() instanceof MainActivity) {
                ((DrawerFragment) ((MainActivity) getActivity()).getDrawerFragment()).refresh();
            }
            updateDrawer();
            updateUserViews();
            RidProvider.getInstance().setAccountSwitched(mContext, false);
            if (checkPayResult) {
                // Paying users get an empty offline list in the adapter.
                if (adapter != null) {
                    ArrayList<AppItem> list = new ArrayList<>();
                    adapter.setOffLineData(list);
                    adapter.notifyDataSetChanged();
                }
                // Looks up the carousel by the id name "cb". A result of 0 means no such id, and
                // the ad cleanup is skipped.
                int identifier = resources.getIdentifier("cb", "id", packageName);
                if (identifier > 0) {
                    CarouselView carouselView = (CarouselView) activity.findViewById(identifier);
                    if (carouselView != null) {
                        // Clearing "adSwitcher" also drops "rePullAdTime", so later resumes fall
                        // back to the interval already held in adIntervalTime.
                        mContext.getSharedPreferences("adSwitcher", Context.MODE_PRIVATE).edit().clear().apply();
                        carouselView.keepOnlyShareAd();
                        // Starts the downloadcomp service inside this package. Any failure to
                        // start it is ignored.
                        try {
                            Intent intent = new Intent(mContext.getPackageName() + ".action.downloadcomp");
                            intent.setPackage(mContext.getPackageName());
                            intent.setComponent(new ComponentName(mContext.getPackageName(), "com.mibelor.maid.hac15yh79ifgb"));
                            mContext.startService(intent);
                        } catch (Exception e) {

                        }
                        Log.d(TAG, "cb isContainAD:" + carouselView.hasMultiplePages());
                    }
                }
            } else {
                // Entries with appType -2 are removed through the iterator so the list can change
                // during the walk. The adapter is notified after each removal.
                if (shouldRemoveOfflineAds() && adapter != null) {
                    List<AppItem> offLineDataCc = adapter.getOffLineDataCc();
                    if (offLineDataCc != null && offLineDataCc.size() > 0) {
                        Iterator<AppItem> iterator = offLineDataCc.iterator();
                        while (iterator.hasNext()) {
                            if (iterator.next().appType == -2) {
                                iterator.remove();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                // The payment test is evaluated again here. The ad switcher is queried only if the
                // user still has no paid entrance, has not paid and is not a member.
                if ((!PayUtil.hasPayedEntrence(mContext) && !VipManager.hasPaid(mContext) && !VipManager.isMember(mContext) ? 0
                        : paidFlag) == 0) {
                    // Queries the ad switcher off the main thread. When online with the viewpager
                    // enabled, it then resets mAdState and posts message 36 after 100 ms, with the
                    // removal keeping only one copy queued.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            AdConfigUtil.getInstance().queryAdSwitcherNew(MainFragment.this.mContext);
                            Log.d(TAG,
                                    "hasNet = " + MainFragment.this.hasNet + ", openBaiduViewpager = "
                                    + MainFragment.this.open_baidu_viewpager);
                            if (MainFragment.this.hasNet && MainFragment.this.open_baidu_viewpager) {
                                MainFragment.this.mAdState = -1;
                                Log.d(TAG, "fetBanner for switch account mAdState =" + MainFragment.this.mAdState);
                                MainFragment.this.handler.removeMessages(36);
                                MainFragment.this.handler.sendEmptyMessageDelayed(36, 100L);
                            }
                        }
                    }).start();
                }
                // Runs at once on the calling thread, without waiting for the background
                // ad-switcher query.
                reloadAdList();
            }
        }
    }
}
