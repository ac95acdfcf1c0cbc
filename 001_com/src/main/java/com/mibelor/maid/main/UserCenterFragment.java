/*
 * Runs the personal-centre screen. It builds the layout, connects each tagged row to one click
 * handler, and on every resume fills in the avatar, name, membership rows, expiry text, VIP badge
 * and update dot from the USERINFO preferences and other stores. Clicks are routed by each view's
 * integer tag either to an activity or to a background job (app-cache repair, app cleanup, update
 * check). Each job shows a loading indicator and dismisses it when done. The update check hands
 * its result to messageHandler, which may show an update dialog; that dialog's download button
 * registers DownloadReceiver, which stays registered until onDestroy. A push listener registered
 * in onCreate and the ticket request sent from refreshUserInfo update a badge and a ticket hint
 * whenever their callbacks arrive.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.fragment.app.Fragment;

import com.android.spush.PushManager;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.MultiAppManager;
import com.mibelor.maid.pay.BitmapLoader;
import com.mibelor.maid.pay.NotchUtils;
import com.mibelor.maid.main.pay.PayActivity;
import com.mibelor.maid.pay.PayUtil;
import com.mibelor.maid.main.pay.SharePrizeActivity;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MyTicketActivity;
import com.galtenor.kxqp.util.CommonData;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class UserCenterFragment extends Fragment implements View.OnClickListener {
    /**
     * Root of the fragment UI returned by onCreateView; findViews looks up every child inside it,
     * so it has to be set before findViews runs.
     */
    private View rootView;
    private Context context;
    private RelativeLayout myVipLayout;
    private RelativeLayout oneKeyRepairLayout;
    private RelativeLayout oneKeySpeedLayout;
    private RelativeLayout lockManagerLayout;
    private RelativeLayout notifyManageLayout;
    private RelativeLayout sharePrizeLayout;
    private RelativeLayout taskManagerLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout updateLayout;
    private RelativeLayout shareFriendLayout;
    private RelativeLayout moreSettingsLayout;
    private RelativeLayout openVipLayout;
    private RelativeLayout myTicketLayout;
    private RelativeLayout helpFeedbackLayout;
    private TextView userNameText;
    private TextView iconEditText;
    private TextView expirationText;
    private TextView ticketDetailText;
    private ImageView backIcon;
    /**
     * USERINFO preferences opened in onCreate; refreshUserInfo reads the login flag, nickname,
     * phone, sex, VIP type and the per-user expiry counters from it.
     */
    private SharedPreferences userPrefs;
    private ImageView avatarIcon;
    private ImageView accountSettingIcon;
    private ImageView sexIcon;
    private ImageView vipIcon;
    private ImageView iconEditBg;
    private ImageView notificationBadge;
    private ImageView notificationImage;
    private FrameLayout notificationCenterLayout;
    /**
     * Loading indicator attached to the host in onCreate, shown by checkUpdate before its worker
     * starts and dismissed by messageHandler when the result arrives.
     */
    private AddCompleteListener loadingManager;
    /**
     * Written by the checkUpdate worker thread when a parse succeeds and read later by
     * downloadUpdate; it stays null until a check has returned update information.
     */
    private String downloadUrl;
    private String versionName;
    /**
     * Registered at most once, by downloadUpdate, and unregistered in onDestroy; a null value
     * means no receiver is currently registered.
     */
    private DownloadReceiver downloadReceiver;
    /**
     * Created with the no-argument constructor during field initialisation, so it delivers on the
     * looper of the thread that constructs the fragment; checkUpdate's worker sends what=0 for a
     * failed check and what=1 with a Bundle for a parsed result.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Every message ends an update check, so the indicator shown by checkUpdate is
            // dismissed before either branch runs, including for unknown codes.
            loadingManager.dismiss();
            switch (msg.what) {
                case 0: {
                    // Strings are resolved by resource name at run time rather than through
                    // generated ids, the same way as everywhere else in this class.
                    int mIdentifier = context.getResources().getIdentifier("network_error_retry", "string", context.getPackageName());
                    String mStr = (String) context.getResources().getText(mIdentifier);
                    Toast.makeText(context, mStr, Toast.LENGTH_SHORT).show();
                }
                break;
                case 1: {
                    int mIdentifier = context.getResources().getIdentifier("now_is_new_version", "string", context.getPackageName());
                    String hintText = (String) context.getResources().getText(mIdentifier);
                    Bundle mBundle = msg.getData();
                    // The server version arrives as a string; an empty value skips the comparison
                    // and only shows the "already newest" hint.
                    String versionCode = (String) mBundle.get("serverVersionCode");
                    if (!StringUtils.isEmpty(versionCode)) {
                        int currentVersion = UpdateChecker.getInstance(context).getLocalVersionCode();
                        Boolean isNewVersion = UpdateChecker.getInstance(context).isNewerVersion(currentVersion, Integer.parseInt(versionCode));
                        // The comparison result is persisted so that refreshUserInfo can later
                        // decide whether to show the update dot, even after the fragment is
                        // recreated.
                        PrefsHelper.getInstance(context).putBoolean("isNewVersion", isNewVersion);
                        if (isNewVersion) {
                            mBundle.getFloat("size", 0);
                            showUpdateDialog(mBundle);
                            // After the dialog is shown, a HaveNewVersion broadcast tagged
                            // from=usercenter tells other registered receivers that an update
                            // exists.
                            Intent intent = new Intent();
                            intent.setAction("HaveNewVersion");
                            intent.putExtra("msg", "msg");
                            intent.putExtra("from", "usercenter");
                            context.sendBroadcast(intent);
                        } else {
                            // When the local version is not older, the user only sees the
                            // now_is_new_version toast and no dialog.
                            Toast.makeText(context, hintText, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, hintText, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };
    /**
     * Timestamps of the last two clicks, oldest first; onClick shifts them on every click and
     * drops a click that comes within 300 ms of the previous one.
     */
    private long[] mHits = new long[2];
    private AddCompleteListener repairManager;
    /**
     * Animation ids resolved at the start of every onClick; openVipPage, openUserInfoPage and
     * openNotificationCenter read these fields, so they depend on onClick having run first, and
     * they hold 0 before the first click.
     */
    private int slideInAnim;
    private int slideOutAnim;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = r();

        // MODE_PRIVATE is 0, so adding MODE_MULTI_PROCESS on API 11 and later just sets that flag,
        // which makes the file be reloaded when another process has changed it; older releases
        // only get private mode.
        userPrefs = context.getSharedPreferences("USERINFO", android.os.Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_PRIVATE
                + Context.MODE_MULTI_PROCESS);

        Log.d("UserCenterFragment", "user_vip_unlogin = " + RidProvider.getInstance().getBoolean(userPrefs, "USER_VIP_FIRST_CLICK"));
        PayUtil.isPayedOrModuleEnabled(context);

        // 监听推送消息 判断是否显示小红点
        PushManager.getInstance().registerListener(context, new PushManager.MessageListener() {
            @Override
            public void onMessages(List<PushMessage> pushMessages) {
                // A null list leaves the badge exactly as it was; only a non-null list can show or
                // hide it.
                if (pushMessages != null) {
                    int unreadCount = 0;
                    //获取未读消息数量 status=0:未读
                    for (int i = 0; i < pushMessages.size(); i++) {
                        // Status 0 marks an unread message; for example, statuses 0, 1, 0 give
                        // unreadCount 2 and the badge is shown, while all 1s give 0 and it is
                        // hidden.
                        if (pushMessages.get(i).getStatus() == 0) {
                            unreadCount++;
                        }
                    }
                    // The badge is found in findViews, so a callback arriving before the view
                    // exists changes nothing.
                    if (notificationBadge != null && unreadCount > 0) {
                        notificationBadge.setVisibility(View.VISIBLE);
                    } else if (notificationBadge != null) {
                        notificationBadge.setVisibility(View.GONE);
                    }
                }
            }
        });

        // The indicator is attached here once; checkUpdate attaches it again before each show.
        loadingManager = AddCompleteListener.getInstance();
        loadingManager.attach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is obtained from the layout named activity_user_center; when it is null no
        // child views are looked up and the fragment returns no UI.
        rootView = NotchUtils.getLayoutId(context, "activity_user_center");
        if (rootView != null) {
            findViews();
        }
        Log.d("UserCenterFragment", "onCreateView: ");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("UserCenterFragment", "onDestroyView: ");
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in downloadUpdate; setting the field back to null keeps a
        // later downloadUpdate able to register again.
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        super.onDestroy();
    }

    private void loadTicketInfo() {
        // On unsupported phones no request is made, so the ticket hint keeps whatever text it
        // already had.
        if (!PhoneInfo.isSupported(context)) {
            return;
        }
        //获取用户信息
        SharedPreferences userInfoPrefs = context.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ?
                Context.MODE_PRIVATE : Context.MODE_PRIVATE+ Context.MODE_MULTI_PROCESS);
        // Request parameters are built from the USERINFO preferences and encrypted; if the builder
        // returns an empty string the user gets a server_exception toast and nothing is sent.
        String requestContent = RequestParamsBuilder.getInstance().buildParams(userInfoPrefs, context);
        Log.d("UserCenterFragment", "requestParams = " + requestContent);
        if (!TextUtils.isEmpty(requestContent)) {
            requestContent = CryptoUtil.encrypt(requestContent);
            Log.d("UserCenterFragment", "content = " + requestContent);
        } else {
            String errorText = NotchUtils.getStringByName(context, "server_exception");
            ToastUtil.show(context, errorText);
            return;
        }

        // The encrypted body is posted to MY_TICKET_URL; only onSuccess touches the UI, and only
        // ticketDetailText.
        HttpClient.getInstance().post(CommonData.MY_TICKET_URL, requestContent, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String responseBody) {
                Log.d("UserCenterFragment", "response = " + responseBody);
                if (!TextUtils.isEmpty(responseBody)) {
                    try {
                        // The reply is decoded with PayUtil.xorDecode and CommonData.AESKey as
                        // UTF-8 before JSON parsing; a decode or parse error lands in the catch
                        // and leaves the hint unchanged.
                        responseBody = PayUtil.xorDecode(responseBody, CommonData.AESKey, "utf-8");
                        Log.d("UserCenterFragment", "content = " + responseBody);
                        JSONObject contentJson = new JSONObject(responseBody);
                        int end_time = contentJson.optInt("endtime");
                        int ticketTime = contentJson.optInt("ticketTime");
                        String url = contentJson.optString("url");
                        Log.d("UserCenterFragment", "url = " + url);
                        contentJson.optInt("cdate");
                        JSONArray discountArray = contentJson.optJSONArray("discount");

                        // First case: a non-empty discount array together with ticketTime above 0;
                        // for example two discounts and ticketTime 5 give the ticket_will_lose
                        // text.
                        if ((discountArray != null && discountArray.length() > 0 && ticketTime > 0)) {
                            if (ticketDetailText != null) {
                                String willLoseText = NotchUtils.getStringByName(context, "ticket_will_lose");
                                ticketDetailText.setText(willLoseText);
                            }
                        } else if ((((url != null && url.length() > 0) && discountArray == null && end_time > 0) || ((discountArray != null && discountArray
                                .length() == 0 && end_time > 0 && url != null && url.length() > 0)))) {
                            if (ticketDetailText != null) {
                                String selectTicketText = NotchUtils.getStringByName(context, "join_for_ticket");
                                ticketDetailText.setText(selectTicketText);
                            }
                        } else {
                            // Any other combination, such as discounts present but ticketTime 0,
                            // clears the hint.
                            ticketDetailText.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("UserCenterFragment", "exception = " + e.getMessage());
                    }
                }

            }

            @Override
            public void onFailure(String error) {
                // A failed request is only logged; unlike the empty-parameter path, no toast is
                // shown.
                Log.d("UserCenterFragment", "onfalied = " + error);
                String hintText = NotchUtils.getStringByName(context, "server_exception");
                Log.d("UserCenterFragment", hintText);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("UserCenterFragment", "onResume: ");
        // Refreshing on every resume makes changes made on other screens (login, profile edits,
        // purchases) appear when the user comes back.
        refreshUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("UserCenterFragment", "onPause: ");
    }

    public void refreshUserInfo() {
        boolean isLogin = RidProvider.getInstance().getBoolean(userPrefs, CommonData.USER_STATUS);
        SharedPreferences sharedPreferences = context.getSharedPreferences("alipay", android.os.Build.VERSION.SDK_INT < 11 ?
                Context.MODE_PRIVATE : Context.MODE_PRIVATE+ Context.MODE_MULTI_PROCESS);
        String userId = RidProvider.getInstance().getUserId(context);
        // The share flag lives in a separate preferences file keyed by the user id and defaults to
        // -1; only the value 12 swaps the share-prize row for the share-friend row.
        int sign = sharedPreferences.getInt("share_sign" + userId, -1);

        // The ticket request is fired before the views are filled; its reply arrives later and
        // only updates ticketDetailText.
        loadTicketInfo();

        updateEditHint(isLogin);

        if (isLogin) {
            // The avatar tag picks the click target: 9 opens the profile page when logged in, and
            // 10, set in the logged-out branch, opens the login page.
            avatarIcon.setTag(9);
            // The saved avatar is looked up as "usericon" plus the user id in the icon directory,
            // decoded at about 400 by 400 pixels and drawn rounded; without a file the generic
            // logged-in icon is shown.
            final String savePath = BitmapLoader.getIconDir(context) + File.separator + "usericon" + userId;
            final Bitmap userIconBmp = BitmapLoader.decodeSampledBitmap(savePath, 400, 400);
            if (userIconBmp != null) {
                Log.d("UserCenterFragment", "头像已存在，直接设置");
                avatarIcon.setImageBitmap(BitmapLoader.roundBitmap(userIconBmp, 400, 400, 0, 0));
            } else {
                avatarIcon.setImageResource(NotchUtils.getDrawableId(context, "icon_login"));
            }

            if (sexIcon != null) {
                int sex = RidProvider.getInstance().getInt(userPrefs, CommonData.USER_SEX);
                // Sex 1 shows the male marker and 2 the female marker; any other value, including
                // an unset 0, hides it.
                if (sex == 1) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(NotchUtils.getDrawableId(context, "man_superscript"));
                } else if (sex == 2) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(NotchUtils.getDrawableId(context, "woman_superscript"));
                } else {
                    sexIcon.setVisibility(View.GONE);
                }
            }

            // The name line prefers the nickname, then a masked phone number, then the generic
            // has_login text.
            if (!TextUtils.isEmpty(RidProvider.getInstance().getString(userPrefs, CommonData.USER_NICKNAME))) {
                userNameText.setText(RidProvider.getInstance().getString(userPrefs, CommonData.USER_NICKNAME));
            } else {
                String phone = RidProvider.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
                if (!TextUtils.isEmpty(phone)) {
                    // The masked form keeps the first three characters and everything from index
                    // 7; for example 13812345678 becomes 138****5678.
                    String finalPhone = phone.substring(0, 3)
                            + "****"
                            + phone.substring(7);
                    userNameText.setText(finalPhone);
                } else {
                    String hasLoginText = NotchUtils.getStringByName(context, "has_login");
                    userNameText.setText(hasLoginText);
                }
            }

            // When paying is enabled exactly one of open-VIP (no tickets) and my-VIP (some
            // tickets) is visible; when paying is disabled both are hidden.
            if (RidProvider.getInstance().getTicketCount(context) <= 0&&PayUtil.isPayEnabled(context)) {
                openVipLayout.setVisibility(View.VISIBLE);
            } else {
                openVipLayout.setVisibility(View.GONE);
            }

            // The share-prize row is offered only while the share flag is not 12 and paying is
            // enabled; otherwise the share-friend row takes its place.
            if (sign != 12&&PayUtil.isPayEnabled(context)) {
                sharePrizeLayout.setVisibility(View.VISIBLE);
                shareFriendLayout.setVisibility(View.GONE);
            } else {
                sharePrizeLayout.setVisibility(View.GONE);
                shareFriendLayout.setVisibility(View.VISIBLE);
            }

            if (RidProvider.getInstance().getTicketCount(context) > 0&&PayUtil.isPayEnabled(context)) {
                myVipLayout.setVisibility(View.VISIBLE);
            } else {
                myVipLayout.setVisibility(View.GONE);
            }

            String phone = RidProvider.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
            if (accountSettingIcon != null) {
                // The account-setting marker is shown only while no phone number is stored for the
                // logged-in user.
                if (TextUtils.isEmpty(phone)) {
                    accountSettingIcon.setVisibility(View.VISIBLE);
                } else {
                    accountSettingIcon.setVisibility(View.GONE);
                }
            }
            // Both expiry counters are keyed by the user id prefix and default to 0, so a new user
            // shows no expiry line.
            int due321Time = userPrefs.getInt(userId + "DUE_321_TIME", 0);
            int hasExpirationValue = userPrefs.getInt(userId + "HASEXPIRATION", 0);
            Log.d("UserCenterFragment", "dueTime = " + due321Time + ", hasExpiration = " + hasExpirationValue);
            // First case: a counter of 4 together with a ticket count of exactly 4 shows the
            // has_due_time text.
            if (due321Time == 4 && RidProvider.getInstance().getTicketCount(context) == 4) {
                expirationText.setVisibility(View.VISIBLE);
                String expiredText = NotchUtils.getStringByName(context, "has_due_time");
                expirationText.setText(expiredText);
            } else if (due321Time != 0 && hasExpirationValue != 0) {
                expirationText.setVisibility(View.VISIBLE);
                String validText = NotchUtils.getStringByName(context, "least_day");
                expirationText.setText(due321Time + validText);
            } else {
                expirationText.setVisibility(View.GONE);
                expirationText.setText("");
            }
        } else {
            // Logged-out branch: generic icon and text, avatar tag 10 so a tap opens login, no sex
            // marker, and no my-VIP row or account marker.
            avatarIcon.setImageResource(NotchUtils.getDrawableId(context, "icon_unlogin"));
            String hintText = NotchUtils.getStringByName(context, "user_unlogin");
            userNameText.setText(hintText);

            avatarIcon.setTag(10);
            sexIcon.setVisibility(View.GONE);

            // Logged-out users still see the open-VIP row whenever paying is enabled, whatever
            // their ticket count.
            if (PayUtil.isPayEnabled(context)) {
                openVipLayout.setVisibility(View.VISIBLE);
            } else {
                openVipLayout.setVisibility(View.GONE);
            }

            if (sign != 12&&PayUtil.isPayEnabled(context)) {
                sharePrizeLayout.setVisibility(View.VISIBLE);
                shareFriendLayout.setVisibility(View.GONE);
            } else {
                sharePrizeLayout.setVisibility(View.GONE);
                shareFriendLayout.setVisibility(View.VISIBLE);
            }

            myVipLayout.setVisibility(View.GONE);

            if (accountSettingIcon != null) {
                accountSettingIcon.setVisibility(View.GONE);
            }
        }

        //判断用户是不是VIP
        int userVipType = RidProvider.getInstance().getInt(userPrefs, "USER_V001");
        // The VIP badge shows for a positive type other than 4; for example 1 shows it, while 0
        // and 4 hide it.
        if (userVipType > 0 && userVipType != 4) {
            vipIcon.setVisibility(View.VISIBLE);
        } else {
            vipIcon.setVisibility(View.GONE);
        }

        // This flag is written by messageHandler after each successful check and defaults to false
        // before any check.
        boolean isNewVersion = PrefsHelper.getInstance(context).getBoolean("isNewVersion", false);
        if (notificationImage != null) {
            if (isNewVersion) {
                // The ignore flag is set by the dialog's left button and removed each time the
                // dialog opens; while it is set, the dot's visibility is left as it is.
                Boolean ignore = PrefsHelper.getInstance(context).getBoolean("update_ignore", false);
                Log.d("UserCenterFragment", "ignore = " + ignore);
                if (!ignore) {
                    notificationImage.setVisibility(View.VISIBLE);
                }
            } else {
                notificationImage.setVisibility(View.GONE);
            }
        }
    }

    private void updateEditHint(boolean isLogin) {
        if (iconEditText != null) {
            // When logged out the text is set to user_unlogin but hidden, so only the logged-in
            // user_edit hint is ever visible.
            String editHintText = NotchUtils.getStringByName(context, isLogin ? "user_edit" : "user_unlogin");
            iconEditText.setText(editHintText);
            iconEditText.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        }

        if (iconEditBg != null) {
            // The edit background drawable is chosen by name for the login state and, like the
            // text, shown only when logged in.
            int drawableId = context.getResources().getIdentifier(isLogin ? "icon_login_edit" : "icon_unlogin_edit", "drawable",
                    context.getPackageName());
            iconEditBg.setImageResource(drawableId);
            iconEditBg.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        }
    }

    private void findViews() {
        // ViewFinder looks views up by resource name; the number passed to findTaggedView matches
        // the onClick case that handles that view.
        ViewFinder viewFinder = ViewFinder.from(context);
        // The back icon's number, 0, matches no case in onClick, so a tap on it only updates the
        // double-tap timestamps.
        backIcon = (ImageView) viewFinder.findTaggedView(rootView, "iv_back", 0);
        if (backIcon != null) {
            backIcon.setOnClickListener(this);
        }

        // The avatar's tag is not given here; refreshUserInfo sets it to 9 or 10 on every resume.
        avatarIcon = (ImageView) viewFinder.findView("iv_icon", rootView);
        if (avatarIcon != null) {
            avatarIcon.setOnClickListener(this);
        }

        userNameText = (TextView) viewFinder.findView("tv_user_name", rootView);

        openVipLayout = (RelativeLayout) viewFinder.findTaggedView(rootView, "rl_open_vip", 2);
        openVipLayout.setOnClickListener(this);

        sharePrizeLayout = (RelativeLayout) viewFinder.findTaggedView(rootView, "rl_share_prize", 3);
        sharePrizeLayout.setOnClickListener(this);

        taskManagerLayout = (RelativeLayout) viewFinder.findTaggedView(rootView, "rl_task_manager", 5);
        taskManagerLayout.setOnClickListener(this);

        aboutLayout = (RelativeLayout) viewFinder.findTaggedView(rootView, "rl_about_multi", 8);
        aboutLayout.setOnClickListener(this);

        shareFriendLayout = (RelativeLayout) viewFinder.findTaggedView(rootView, "rl_share_friend", 11);
        shareFriendLayout.setOnClickListener(this);

        sexIcon = (ImageView) viewFinder.findView("iv_sex", rootView);

        myVipLayout = (RelativeLayout) viewFinder.findTaggedView(rootView, "rl_my_vip", 12);
        myVipLayout.setOnClickListener(this);

        expirationText = (TextView) viewFinder.findView("tv_expiration_time", rootView);

        oneKeyRepairLayout = (RelativeLayout) viewFinder.findTaggedView(rootView, "rl_one_key_repair", 13);
        oneKeyRepairLayout.setOnClickListener(this);

        notificationImage = (ImageView) viewFinder.findView("notification_img", rootView);

        notificationCenterLayout = (FrameLayout) viewFinder.findTaggedView(rootView, "rl_notification_center", 14);
        notificationCenterLayout.setOnClickListener(this);
        notificationBadge = (ImageView) viewFinder.findView("iv_has_notification", rootView);

        lockManagerLayout = (RelativeLayout) viewFinder.findTaggedView(rootView, "rl_lock_manager", 16);
        lockManagerLayout.setOnClickListener(this);
        // The lock-manager row is hidden or shown once, when the views are looked up, not on each
        // resume.
        if (ApkUtils.shouldHideLockManager(context)) {
            lockManagerLayout.setVisibility(View.GONE);
        } else {
            lockManagerLayout.setVisibility(View.VISIBLE);
        }

        accountSettingIcon = (ImageView) viewFinder.findView("iv_accout_setting", rootView);

        vipIcon = (ImageView) viewFinder.findView("iv_vip_icon", rootView);

        iconEditText = (TextView) viewFinder.findView("tv_icon_edit", rootView);
        iconEditBg = (ImageView) viewFinder.findView("iv_icon_edit_bg", rootView);

        myTicketLayout = (RelativeLayout) viewFinder.findTaggedView(rootView, "rl_my_ticket", 19);
        myTicketLayout.setOnClickListener(this);
        // Text filled asynchronously by loadTicketInfo's success callback.
        ticketDetailText = (TextView) viewFinder.findView("tv_content_detail", rootView);

        updateLayout = (RelativeLayout) viewFinder.findTaggedView(rootView, "rl_update", 15);
        updateLayout.setOnClickListener(this);

        moreSettingsLayout = (RelativeLayout) viewFinder.findTaggedView(rootView, "rl_more_settings", 17);
        moreSettingsLayout.setOnClickListener(this);

        oneKeySpeedLayout = (RelativeLayout) viewFinder.findTaggedView(rootView, "rl_onekey_speed", 21);
        oneKeySpeedLayout.setOnClickListener(this);

        notifyManageLayout = (RelativeLayout) viewFinder.findTaggedView(rootView, "rl_notify_manage", 20);
        notifyManageLayout.setOnClickListener(this);

        helpFeedbackLayout = (RelativeLayout) viewFinder.findTaggedView(rootView, "rl_help_feedback", 22);
        helpFeedbackLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every clickable view must carry a tag whose text is an integer, since the switch below
        // is driven by it.
        int tag = Integer.valueOf(v.getTag().toString());
        // Example: clicks at 1000 ms and 1200 ms are 200 ms apart, so the second is ignored; a
        // third at 1600 ms is compared with 1200 ms, gives 400 ms and is handled.
        mHits[0] = mHits[1];
        mHits[1] = System.currentTimeMillis();
        if ((mHits[1] - mHits[0]) < 300) {
            return;
        }

        // The animation ids are looked up before the switch because the helper methods read them
        // from the fields.
        slideInAnim = context.getResources().getIdentifier("slide_left_in", "anim", context.getPackageName());
        slideOutAnim = context.getResources().getIdentifier("slide_left_out", "anim", context.getPackageName());
        Intent intent;
        switch (tag) {
            case 2:
                openVipPage();
                break;
            case 3:
                //分享免费领
                EventTracker.getInstance().newEvent().setPage(105).setPosition(1).setSlotD().report(context);

                ActionRecorder.reset();
                ActionRecorder.record(context, 7);
                intent = new Intent(context, SharePrizeActivity.class);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(slideInAnim, slideOutAnim);
                break;
            case 5:
                EventTracker.getInstance().newEvent().setPage(105).setPosition(1).setSlotF().report(context);
                intent = new Intent(context, TaskManagerActivity.class);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(slideInAnim, slideOutAnim);
                break;
            case 8://关于应用
                EventTracker.getInstance().newEvent().setPage(105).setPosition(1).setSlotI().report(context);
                // The about screen is opened through its implicit action, limited to this app's
                // own package so no other app can answer it.
                intent = new Intent("show_about");
                if (android.os.Build.VERSION.SDK_INT >= 4) {
                    intent.setPackage(context.getPackageName());
                }
                StatReporter.report(context, "460", null, "set_a000", "1", "4", null);

                // The about screen is started as a new task, then the slide animation is applied.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(slideInAnim, slideOutAnim);
                break;
            case 9:
                //头像，跳转到修改页面
                EventTracker.getInstance().newEvent().setPage(105).setPosition(1).setSlotJ().report(context);
                openUserInfoPage();
                break;
            case 10:
                openLoginPage(slideInAnim, slideOutAnim);
                EventTracker.getInstance().newEvent().setPage(105).setPosition(1).setSlotK().report(context);
                break;
            case 11:
                EventTracker.getInstance().newEvent().setPage(105).setPosition(2).setSlotC().report(context);
                //好友推荐
                intent = new Intent();
                intent.setFlags(268435457);
                // The friend-recommend screen is started explicitly by component name inside this
                // app's package.
                ComponentName componetName = new ComponentName(context.getPackageName(), "com.mibelor.maid.iis68rt22gsut");
                intent.setComponent(componetName);
                context.startActivity(intent);
                break;
            case 12:
                openVipPage();
                break;
            case 13:
                //一键修复
                EventTracker.getInstance().newEvent().setPage(105).setPosition(2).setSlotE().report(context);
                Log.d("UserCenterFragment", "一键修复");
                // A loading indicator is shown as "repairing"; runOneKeyRepair dismisses it and
                // detaches it from the host on the UI thread when it finishes.
                repairManager = AddCompleteListener.getInstance();
                repairManager.attach(context);
                repairManager.show("repairing");
                runOneKeyRepair();
                break;
            case 14:
                EventTracker.getInstance().newEvent().setPage(105).setPosition(2).setSlotF().report(context);
                openNotificationCenter();
                break;
            case 15:
                checkUpdate();
                break;
            case 16:
                EventTracker.getInstance().newEvent().setPage(105).setPosition(2).setSlotH().report(context);
                // The lock screen opens only if the user has paid, the module is enabled or free
                // pay applies; otherwise the tap does nothing after the event is reported.
                if (PayUtil.isPayedOrModuleEnabled(context)||PayUtil.isFreePay(context)) {
                    intent = new Intent("show_lock_app");
                    intent.setPackage(context.getPackageName());
                    Bundle bundle = new Bundle();
                    bundle.putString("targetActivity","com.mibelor.maid.icg52ewf.obg65wu72tthv");
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }

                break;
            case 17://更多设置
                intent = new Intent(context, MoreSettingsActivity.class);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(slideInAnim, slideOutAnim);
                break;
            case 19:
                intent = new Intent(context, MyTicketActivity.class);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(slideInAnim, slideOutAnim);
                break;
            case 20:
                //消息管理
                intent = new Intent(context, NotifyManageActivity.class);
                // Tags 20 and 22 start through the fragment's own startActivity, which needs the
                // fragment to be attached, while the other cases start through the context.
                startActivity(intent);
                ((Activity) context).overridePendingTransition(slideInAnim, slideOutAnim);
                break;
            case 21: {
                //一键提速
                final WhitelistManager whitelist = WhitelistManager.getInstance(context);
                final AddCompleteListener loading = AddCompleteListener.getInstance();
                loading.attach(context);
                loading.show("cleaning");
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            AppDataCache instance = AppDataCache.getInstance();
                            int maxSpaceNum = MultiAppManager.getMaxSpaceNum(context);
                            //遍历所有用户下安装的所有app
                            for (int userId = 0; userId <= maxSpaceNum; userId++) {
                                SparseArray userApps = instance.getAppsForUser(userId);
                                for (int i = 0; i < userApps.size(); i++) {
                                    // Each cached entry is a map whose "pkg" value gives the
                                    // package name checked against the whitelist.
                                    String pkg = ((HashMap) userApps.get(userApps.keyAt(i))).get("pkg").toString();
                                    if (!whitelist.isWhitelisted(pkg, userId)) {
                                        // Only packages not whitelisted for that same user id are
                                        // removed from the cache.
                                        instance.removeApp(userId, pkg);
                                    }
                                }
                            }
                            // This is only reached when no exception is thrown. An exception is
                            // logged, then the whitelist is released and the indicator dismissed
                            // without the toast.
                            whitelist.release();
                            loading.dismiss();
                            String completeText = NotchUtils.getStringByName(context, "clean_complete");
                            ToastUtil.show(context, completeText);
                        } catch (Exception e) {
                            Log.d("UserCenterFragment", e.toString());
                            // The failure path also releases the whitelist and dismisses the
                            // indicator, so neither is left open after an error.
                            whitelist.release();
                            loading.dismiss();
                        }
                    }
                }.start();
            }
            break;
            case 22:
                //帮助与反馈
                intent = new Intent();
                intent.setClass(context, FaqActivity.class);
                intent.setPackage(context.getPackageName());
                startActivity(intent);
                ((Activity) context).overridePendingTransition(slideInAnim, slideOutAnim);
            default:
                break;
        }
    }

    private void openVipPage() {
        // Shared by the open-VIP (2) and my-VIP (12) rows; the event is reported before the
        // purchase page starts.
        EventTracker.getInstance().newEvent().setPage(105).setPosition(2).setSlotD().report(context);
        Intent intent = new Intent(context, PayActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(slideInAnim, slideOutAnim);
    }

    private void openNotificationCenter() {
        Intent intent = new Intent(context, InformationCenterActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(slideInAnim, slideOutAnim);
        // The badge is hidden as soon as the centre opens; a later push callback with unread
        // messages shows it again.
        if (notificationBadge != null) {
            notificationBadge.setVisibility(View.GONE);
        }
    }

    private void openUserInfoPage() {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(slideInAnim, slideOutAnim);
    }

    private void runOneKeyRepair() {
        // Repair work runs off the UI thread because it queries and updates every stored app
        // across all user spaces.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ret = false;

                // Apps of user 0 are fetched first but added to copyList last, after users 1 up to
                // the maximum space number.
                ArrayList<AppItem> appList = InitialData.getInstance(context).queryApps(-1, 0);
                ArrayList<AppItem> copyList = new ArrayList<AppItem>();
                ArrayList<AppItem> list = InitialData.getInstance(context).queryAppsByType(1);

                int maxSpaceNum = MultiAppManager.getMaxSpaceNum(context);
                for (int tmpUserId = 1; tmpUserId < maxSpaceNum + 1; tmpUserId++) {
                    ArrayList<AppItem> aloneList = InitialData.getInstance(context).queryApps(-1, tmpUserId);
                    copyList.addAll(aloneList);
                }
                copyList.addAll(appList);

                int len = copyList.size();
                // A null type-1 list counts as empty, so only the first loop runs.
                int len1 = (list == null) ? 0 : list.size();
                for (int i = 0; i < len; i++) {
                    AppItem tmp = copyList.get(i);
                    if (tmp == null) {
                        continue;
                    }
                    if (tmp.getAppPackageName() == null) {
                        continue;
                    }

                    // Each call's result is ORed into ret, so ret ends true if any call returned
                    // true; for example false, true, false gives true.
                    ret = MultiAppManager.getInstance().makeAppCacheUid(context,
                            ApkUtils.getInstance().getRealPackageName(context, tmp.getAppPackageName()), false, tmp.getUid()) | ret;
                }

                for (int i = 0; i < len1; i++) {
                    AppItem tmp = list.get(i);
                    if (tmp == null) {
                        continue;
                    }
                    if (tmp.getAppPackageName() == null) {
                        continue;
                    }

                    // Type-1 apps get a separate flag update with true, and their results are ORed
                    // into the same ret.
                    ret = MultiAppManager.getInstance().makeAppCacheFlag(context,
                            ApkUtils.getInstance().getRealPackageName(context, tmp.getAppPackageName()), true) | ret;
                }
                Log.d("UserCenterFragment", "POP_TYPE_HANDLE ret = " + ret);
                // The success toast appears only when some update returned true and the string
                // resource is not empty; otherwise the repair ends silently.
                if (ret) {
                    String repairSuccess = NotchUtils.getStringByName(context, "repair_success");
                    if (!TextUtils.isEmpty(repairSuccess)) {
                        ToastUtil.show(context, repairSuccess);
                    }
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (repairManager != null) {
                            repairManager.dismiss();
                            repairManager.attach(null);
                        }
                    }
                });
            }
        }).start();
    }

    private void openLoginPage(int inAnim, int outAnim) {
        // Takes the animation ids as arguments instead of reading the fields, so the caller
        // chooses the transition.
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(inAnim, outAnim);
    }

    public void checkUpdate() {
        // The indicator is attached and shown on the calling thread before the worker starts;
        // messageHandler dismisses it.
        loadingManager.attach(context);
        loadingManager.show("now_check");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = UpdateChecker.getInstance(context).getCheckUrl();
                HttpURLConnection connection = null;
                try {
                    // A plain GET with 5-second connect and read timeouts; a timeout throws and is
                    // reported as what=0.
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    connection.setRequestMethod("GET");
                    connection.connect();
                    InputStream is = connection.getInputStream();
                    VersionParser xml = VersionParser.getInstance();
                    DownloadTaskInfo updateInfo = xml.parse(is);
                    // A null parse result is reported as a failed check.
                    if (updateInfo != null) {
                        String versionCode = updateInfo.getVersionCode();
                        // The download URL and version name are kept in fields for downloadUpdate,
                        // and the checksum goes to PrefsHelper under MD5.
                        downloadUrl = updateInfo.getDownloadUrl();
                        versionName = updateInfo.getVersionName();
                        String md5 = updateInfo.getMd5();
                        String desp = updateInfo.getContent();
                        PrefsHelper.getInstance(context).putString("MD5", md5);
                        Message message = new Message();
                        Bundle data = new Bundle();
                        // serverVersionCode is always present for the handler; verName and content
                        // are added only when non-empty.
                        data.putString("serverVersionCode", versionCode);
                        if (!TextUtils.isEmpty(versionName)) {
                            data.putString("verName", versionName);
                        }
                        if (!TextUtils.isEmpty(desp)) {
                            data.putString("content", desp);
                        }

                        String size = updateInfo.getSize();
                        if (size != null && size.length() > 0) {
                            try {
                                // The size is parsed and stored as a float, and a value that
                                // fails to parse is left out, so the handler reads its default of 0.
                                data.putFloat("size", Float.parseFloat(size));
                            } catch (Exception e) {
                            }
                        }
                        // The server version name and code are also saved in PrefsHelper under
                        // mVerName and mVerCose.
                        PrefsHelper.getInstance(context).putString("mVerName", versionName);
                        PrefsHelper.getInstance(context).putString("mVerCose", versionCode);
                        message.setData(data);
                        message.what = 1;
                        messageHandler.sendMessage(message);
                    } else {
                        messageHandler.sendEmptyMessage(0);
                    }
                } catch (Exception ex) {
                    // Any network or parse error becomes a what=0 message, which shows the retry
                    // toast after dismissing the indicator.
                    ex.printStackTrace();
                    Message message = new Message();
                    message.what = 0;
                    messageHandler.sendMessage(message);
                } finally {
                    if (connection != null) {
                        // The connection is released in every outcome, including after an
                        // exception.
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private void showUpdateDialog(Bundle bundle) {
        // Opening the dialog clears any earlier ignore choice and shows the update dot again.
        if (notificationImage != null) {
            PrefsHelper.getInstance(context).remove("update_ignore");
            notificationImage.setVisibility(View.VISIBLE);
        }
        Dialog updateDialog = ApkInstaller.createUpdateDialog(context, bundle, new DialogHelper.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                if (notificationImage != null) {
                    // The left button records the ignore choice, which refreshUserInfo checks
                    // before showing the dot, and hides the dot now.
                    PrefsHelper.getInstance(context).putBoolean("update_ignore", true);
                    notificationImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // The right button closes the dialog and starts the download through
                // downloadUpdate.
                downloadUpdate();
            }
        });

        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }

        // The dialog is shown only while the host is a non-finishing Activity, and it cannot be
        // cancelled, so the user has to press one of the two buttons.
        if (updateDialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            updateDialog.setCancelable(false);
            updateDialog.show();
        }
    }

    protected void downloadUpdate() {
        IntentFilter intentFilter = new IntentFilter();
        // The receiver listens for download completion and notification clicks; it is registered
        // only if none is registered yet.
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver();
            context.registerReceiver(downloadReceiver, intentFilter);
        }
        // Installation is started only when the last update check stored a non-empty download URL.
        if (!StringUtils.isEmpty(downloadUrl) && downloadUrl != null) {
            ApkInstaller.install(context, downloadUrl);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Visibility changes are only logged; the screen is refreshed in onResume, not here.
        Log.d("UserCenterFragment", "onHiddenChanged: " + hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("UserCenterFragment", "setUserVisibleHint: " + isVisibleToUser);
    }
}
