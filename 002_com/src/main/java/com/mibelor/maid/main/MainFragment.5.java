package com.mibelor.maid.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.R;
import com.mibelor.maid.ViewBackgroundUtil;
import com.mibelor.maid.config.AppConfig;
import com.mibelor.maid.ad.AdManager;
import com.mibelor.maid.ad.ApkDownloadTask;
import com.mibelor.maid.main.ad.ItemCallback;
import com.mibelor.maid.main.ad.PayActivity;
import com.mibelor.maid.main.ad.VipChecker;
import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.ShareActivity;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.util.ResourceUtil;
import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener, OnAdRefreshListener,
        OnScrollToTopListener {

    public static boolean isShown;

    private MessageRunnable dayCounterTask = new MessageRunnable();
    private Activity activity;
    private int slideInAnim;
    private int slideOutAnim;

    private SharedPreferences preferences;
    private SharedPreferences newsPreferences;
    private TextView dayText;

    private TextView menuTitle;

    private Button button;
    private AppAdapter adapter;
    private long exitIntervalMs = 2 * 1000;


    private Context context;
    private DrawerLayout drawerLayout;
    private ImageView iconImage;

    private AdManager adController;

    private LinearLayout adLayout;
    private LinearLayout newsLayout;
    private LinearLayout vipLayout;
    private ImageView vipEntranceImage;
    private ImageView addButton2;
    private ImageView searchImage;
    private ImageView shareImage;

    private BroadcastReceiver actionReceiver;

    private TextView vipText;
    int adState = -1;
    int lastIndex = -1;
    private Resources resources;
    private boolean hasNewVersion = false;
    private ImageView aboutBanner;
    private String cachedTag;
    private boolean adRefreshing = false;
    public AppItem currentItem;

    private class AppItemCallback implements ItemCallback {

        @Override
        public void onItemClick(AppItem item) {
            // Passes the clicked item along with the uid it carries.
            int uid = item.getUid();
            sendAppStatusMessage(item, uid);
        }


    }

    /**
     * Returns true only when the copy was appended. A null list or null app adds nothing.
     */
    private boolean addAppIfAbsent(List<AppItem> list, AppItem originApp, int uid) {
        if (list == null || originApp == null) {
            return false;
        }
        // Works on a copy, so setting the uid never changes originApp.
        AppItem item = new AppItem(originApp);
        boolean isExist = false;

        for (int i = 0; i < list.size(); i++) {
            AppItem compare = list.get(i);

            String packageName = compare.getAppPackageName();
            // Package names are compared case-insensitively. The first match counts as present,
            // and nothing is added.
            if (!packageName.equalsIgnoreCase(item.getAppPackageName())) {
                continue;
            }

            isExist = true;
            break;
        }
        if (!isExist) {
            item.setUid(uid);
            list.add(item);
            return true;
        }
        return false;

    }

    // 计算有益游戏天数
    private void updateDayCount() {
        String text = (String) dayText.getText();
        long curTime = System.currentTimeMillis();
        long installTime = preferences.getLong("firstStartTime", 0l);
        // A stored 0 means there was no earlier start, so the first call records now and shows day
        // 0.
        if (installTime == 0) {
            installTime = curTime;
            //首次启动APP，记录时间到sp中
            preferences.edit().putLong("firstStartTime", installTime).apply();
        }

        long countTime = curTime - installTime;
        // Integer division drops the partial day, so 3 days and 23 hours since first start still
        // shows 3.
        long countDay = countTime / (24 * 60 * 60 * 1000);
        int iCountDay = (int) countDay;

        //存在多语言配置的版本需要根据多语言模板去更新陪玩天数
        int dayLasting = ResourceUtil.getIdOfString(context, "day_lasting");
        if (dayLasting != 0) {
            text = String.format(context.getResources().getString(dayLasting), iCountDay);
        } else {
            // Without the localized template, only the first run of digits in the current text is
            // replaced; text with no digits stays unchanged.
            text = text.replaceFirst("[\\d]+", iCountDay + "");
        }

        dayText.setText(text);
        // Re-runs the count a day later through message 1 on mHandler, so the number advances
        // while the page stays open.
        mHandler.postDelayed(dayCounterTask, 24 * 60 * 60 * 1000);
    }


    class MessageRunnable implements Runnable {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(1);
        }
    }

    class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null || !action.equals(context.getPackageName() + ".homekey.pressed")) {
                return;
            }

            // Toggles on each matching broadcast, so icons refresh on the first, third, fifth
            // press and so on.
            if (!homeKeyPressed) {
                homeKeyPressed = true;
                refreshActivityIcons();
            } else {
                homeKeyPressed = false;
            }

        }
    }

    public void animateMenuButton() {
        if (ThemeChecker.isThemeApplied(context)) {
            addButton2.setVisibility(View.GONE);
            searchImage.setVisibility(View.GONE);
            shareImage.setVisibility(View.GONE);
            vipEntranceImage.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            ViewBackgroundUtil.setBackground(button, null);
            button.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        //先把按钮横向缩小
        ObjectAnimator animIb = ObjectAnimator.ofFloat(button, "scaleX", 1f, 0f);
        animIb.setDuration(200);
        animIb.start();
        animIb.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                String tag = button.getTag().toString();
                // The tag toggles between "ib_menuorcontent" (icon) and "edit_over" (text). Any
                // other tag skips the swap and only replays the grow animation.
                if (tag.equalsIgnoreCase("ib_menuorcontent")) {
                    ViewGroup.LayoutParams params1 = button.getLayoutParams();
                    params1.height = Initializer.dp2px(context, 24);
                    params1.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    //变成文本还原时，背景也应该还原
                    ViewBackgroundUtil.setBackground(button, null);
                    button.setBackgroundColor(getResources().getColor(R.color.transparent));
                    button.setText(R.string.menu_over);
                    button.setTag("edit_over");
                } else if (tag.equalsIgnoreCase("edit_over")) {
                    ViewGroup.LayoutParams params1 = button.getLayoutParams();
                    params1.height = Initializer.dp2px(context, 24);
                    params1.width = Initializer.dp2px(context, 24);
                    Drawable drawable = resources.getDrawable(R.drawable.th0);
                    button.setText("");

                    if (!ThemeChecker.isThemeApplied(context)) {
                        ViewBackgroundUtil.setBackground(button, drawable);
                    }

                    button.setTag("ib_menuorcontent");
                    // With a theme applied, the toolbar icons hidden at the start come back when
                    // editing ends. Search stays hidden.
                    if (ThemeChecker.isThemeApplied(context)) {
                        addButton2.setVisibility(View.VISIBLE);
                        searchImage.setVisibility(View.GONE);
                        shareImage.setVisibility(View.VISIBLE);
                        vipEntranceImage.setVisibility(View.VISIBLE);
                        button.setVisibility(View.GONE);
                    }
                }
                button.clearAnimation();
                ObjectAnimator animIb = ObjectAnimator.ofFloat(button, "scaleX", 0f, 1f);
                animIb.setDuration(200);
                animIb.start();
            }
        });
    }

    /**
     * 设置最底部进行推荐的相关内容的显示或隐藏
     */
    public void setContainerVisibility(int vis) {
        if (emptyLayout != null) {
            // Only VISIBLE and GONE are applied; INVISIBLE or any other value leaves the layout as
            // is. A null layout is ignored.
            if (vis == View.VISIBLE) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else if (vis == View.GONE) {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    private MainScrollView mainScroller;

    private void initViews() {
        mainScroller = rootView.findViewById(R.id.main_scroller);
        menuTitle = rootView.findViewById(R.id.menu_top_title);
        button = rootView.findViewById(R.id.ib_menuorcontent);
        if (button != null) {
            button.setOnClickListener(new MenuClickListener());
            button.setVisibility(View.GONE);
        }
        registerActionReceiver();
        aboutBanner = rootView.findViewById(R.id.notification_img);
        iconImage = rootView.findViewById(R.id.m_menu);
        iconImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (StoreUtil.isClickBlocked(context)) {
                    return;
                }
                EventTracker.getInstance().newBuilder().setPageId(121000).setActionId(6).build().report(context);
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
            }
        });
        //如果有自有的侧边栏按钮就用自有按钮，如果没有就显示自带的侧边栏按钮
        iconImage.setVisibility(DialogSizeUtil.hasCustomMenuButton ? View.GONE : View.VISIBLE);
        vipEntranceImage = rootView.findViewById(R.id.icon_vip_entrance);
        vipEntranceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StoreUtil.isClickBlocked(context)) {
                    return;
                }
                EventTracker.getInstance().newBuilder().setPageId(121000).setActionId(17).build().report(context);
                launchActivity(context, PayActivity.class);
            }
        });
        // Runs after the custom-menu check above, so restricted mode hides the menu icon in either
        // case.
        if (AppConfig.isRestrictedMode(context)) {
            vipEntranceImage.setVisibility(View.GONE);
            iconImage.setVisibility(View.GONE);
        }
    }


    private void initBottomButtons() {
        // Worked example: with a stored value of 1080 and 3 px per dp, base = (1080 - 84) / 3 =
        // 332 and smallBase = 1080 - 72 - 332 = 676. The news block gets width smallBase and
        // height base, and the VIP block is a base-by-base square.
        int base = (getStoredFirstValue() - Initializer.dp2px(context, 28)) / 3;
        int smallBase = getStoredFirstValue() - Initializer.dp2px(context, 24) - base;
        adLayout = (LinearLayout) findView(R.id.ll_main_adView);
        newsLayout = (LinearLayout) findView(R.id.ll_main_news);
        newsLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showNewsDialog(context);
                // Returning false does not consume the long press, so the normal click on this
                // view can still fire.
                return false;
            }
        });
        resizeView(newsLayout, smallBase, base);
        setClickTag(newsLayout, 1);
        vipLayout = (LinearLayout) findView(R.id.ll_main_vip);
        resizeView(vipLayout, base, base);
        setClickTag(vipLayout, 6);


        searchImage = (ImageView) findView(R.id.m_search);
        setClickTag(searchImage, 7);
        shareImage = (ImageView) findView(R.id.m_share);
        setClickTag(shareImage, 8);
        if (AppConfig.isRestrictedMode(context)) {
            shareImage.setVisibility(View.GONE);
        }
        vipText = (TextView) findView(R.id.tv_main_vip);

        if (!VipChecker.isVip(context) && !NetworkUtil.isNetworkAvailable(context)) {
            adLayout.setVisibility(View.GONE);
            //没有网络时点击跳转到支付页面，所以显示为开通VIP
            String text = "开通VIP";
            vipText.setText(text);
            // Replaces the tag 6 given by setClickTag; both 6 and 9 open PayActivity.
            vipLayout.setTag(6);// 6代表点击会进入PayActivity
        } else {
            int news = newsPreferences.getInt("news", 1);
            if (news == 1) {
                String text = "我的VIP";
                vipText.setText(text);
                // Only this branch changes the tag. When news is not 1, the VIP block keeps tag 6
                // and the ad block is hidden.
                vipLayout.setTag(9);// 9代表点击会进入PayActivity
            } else {
                adLayout.setVisibility(View.GONE);
            }
        }

        slideInAnim = R.anim.slide_left_in;
        slideOutAnim = R.anim.slide_left_out;
    }

    /**
     * 获得指定id的view
     */
    private View findView(int id) {
        return rootView.findViewById(id);
    }

    private View rootView;
    public View contentView;
    private RelativeLayout emptyLayout;
    /**
     * 最近两次点击的时间，用于过滤快速重复点击
     */
    private long[] clickTimes = new long[2];

    /**
     * 给view设置tag和onclick监听
     */
    private void setClickTag(View view, int tag) {
        if (view == null) {
            return;
        }

        view.setOnClickListener(this);
        view.setTag(tag);
    }

    /**
     * 启动activity
     */
    private void launchActivity(Context context, Class<?> clazz) {
        if (context == null || clazz == null) {
            return;
        }

        Intent intent = new Intent(context, clazz);
        startIntent(intent);
    }

    private void startIntent(Intent intent) {
        startIntentAnimated(intent, true);
    }

    private void startIntentAnimated(Intent intent, boolean isAnimated) {
        if (intent == null) {
            return;
        }

        startActivity(intent);
        if (isAnimated) {
            // Called right after startActivity so the slide transition applies to this launch.
            activity.overridePendingTransition(slideInAnim, slideOutAnim);
        }
    }

    /**
     * 重新设置布局的大小
     */
    private void resizeView(View view, int width, int height) {
        // The view's parent must be a LinearLayout, or this cast throws.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * 首页点击事件
     */
    @Override
    public void onClick(View v) {
        if (StoreUtil.isClickBlocked(context)) {
            return;
        }
        // 过滤快速重复点击
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        if ((clickTimes[1] - clickTimes[0]) < 300) {
            return;
        }

        // The tag must parse as an integer, which setClickTag and the VIP branches guarantee. A
        // tag with no matching case does nothing.
        int tag = Integer.valueOf(v.getTag().toString());
        switch (tag) {
            case 1:
                EventTracker.getInstance().newBuilder().setType(122).setPageId(1003).build().report(context);
                launchActivity(context, SearchActivity.class);
                break;
            case 6:
                launchActivity(context, PayActivity.class);
                break;
            case 7:
                EventTracker.getInstance().newBuilder().setType(122).setPageId(1003).build().report(context);
                Intent intent7 = new Intent(context, SearchActivity.class);
                intent7.putExtra("from", "mainFragment");
                startIntentAnimated(intent7, true);
                break;
            case 8:
                launchActivity(context, ShareActivity.class);
                break;
            case 9:
                launchActivity(context, PayActivity.class);
                break;
        }
    }

    private void registerActionReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("HaveNewVersion");
        intentFilter.addAction(context.getPackageName() + ".action.requestinfo");
        intentFilter.addAction(context.getPackageName() + ".action.htcbanner");
        actionReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("HaveNewVersion")) {
                    String msg = intent.getStringExtra("msg");
                    String from = intent.getStringExtra("from");
                    String showDialog = intent.getStringExtra("showDialog");
                    if (msg.equals("msg")) {
                        // 显示侧边记录栏的关于那儿的小红点
                        if (aboutBanner != null) {
                            //来自关于页面的通知就展示小红点
                            if (TextUtils.equals(from, "about")) {
                                // A notice from the about page always shows the dot and clears the
                                // stored "seen" state.
                                aboutBanner.setVisibility(View.VISIBLE);
                                hasNewVersion = true;
                                SpHelper.getInstance(context).remove("isSeeAbout");
                                SpHelper.getInstance(context).remove("seeVn");
                            } else if (TextUtils.equals(from, "main")) {
                                //from为main且showDialog为1、2或3时，版本名称与已记录的不同才显示
                                if (TextUtils.equals(showDialog, "1") || TextUtils.equals(showDialog, "2") || TextUtils.equals(showDialog, "3")) {
                                    String lastVersionName = SpHelper.getInstance(context).getString("seeVn", "");
                                    if (!TextUtils.equals(lastVersionName, cachedTag)) {
                                        aboutBanner.setVisibility(View.VISIBLE);
                                        hasNewVersion = true;
                                        SpHelper.getInstance(context).remove("isSeeAbout");
                                        SpHelper.getInstance(context).remove("seeVn");
                                    } else {
                                        aboutBanner.setVisibility(View.GONE);
                                    }
                                } else {
                                    aboutBanner.setVisibility(View.GONE);
                                }
                            } else {
                                aboutBanner.setVisibility(View.GONE);
                            }
                        }

                    }
                } else if (intent.getAction().equals(context.getPackageName() + ".action.requestinfo")) {
                    Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            sendReceiveInfo(context, intent);
                        }

                    };
                    // Collecting package and channel values runs on a new thread, off the
                    // receiver's main-thread callback.
                    new Thread(runnable).start();
                } else if (intent.getAction().equals(context.getPackageName() + ".action.htcbanner")) {
                    FragmentActivity fragmentActivity = getActivity();
                    // Builds the banner only while the host activity is alive and the ad
                    // controller exists.
                    if (fragmentActivity != null && !fragmentActivity.isFinishing() && adController != null) {

                        ApkDownloadTask itemTask = new ApkDownloadTask(context);
                        itemTask.setUrl(intent.getStringExtra("url"));
                        itemTask.setPosition(intent.getIntExtra("pos", -1));
                        itemTask.setName(intent.getStringExtra("name"));
                        itemTask.setAd_source(3);
                        itemTask.setIconUrl(intent.getStringExtra("ic"));
                        itemTask.setAd_flag_upload(intent.getIntExtra("flag", -1));
                        itemTask.setAd_bid(intent.getStringExtra("bid"));
                        int v60State = itemTask.checkState(context);
                        itemTask.state = v60State;
                        Log.v("MainFragment", "onReceive\thtcbanner_pos: " + itemTask.getPosition());
                        // A missing "pos" extra defaults to -1, and then no banner is added.
                        // Otherwise the banner is added 300 ms later.
                        if (itemTask.getPosition() != -1) {
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    adController.addBanner(context, itemTask);
                                }

                            }, 300);
                        }

                    }
                }
            }

            // Builds "name=value" pairs joined by "&" in request order. A separator is added
            // before every entry after the first, even one that is empty or unknown, so
            // "chid,,pkg" gives "chid=...&&pkg=...". A null request yields an empty reply.
            private void sendReceiveInfo(Context context, Intent intent) {
                StringBuilder receive_sb = new StringBuilder();
                String request_parms = intent.getStringExtra("request_parms");
                Log.v("MainFragment", "parms:" + request_parms);
                if (request_parms != null) {
                    String[] request_values = request_parms.split(",");
                    if (request_values != null && request_values.length > 0) {
                        CommonParams commonParams = CommonParams.getInstance();
                        commonParams.init(context);
                        PackageUtils.getInstance().refresh(context);
                        for (int i = 0; i < request_values.length; i++) {
                            if (i > 0) {
                                receive_sb.append("&");
                            }
                            String value = request_values[i];
                            if (!TextUtils.isEmpty(value)) {
                                if (value.equals("chid")) {
                                    receive_sb.append(value + "=" + DualaidApkInfoUser.getApkMainCh(context));
                                } else if (value.equals("subchid")) {
                                    receive_sb.append(value + "=" + DualaidApkInfoUser.getApkSubCh(context));
                                } else if (value.equals("sdkver")) {
                                    receive_sb.append(value + "=" + DualaidApkInfoUser.getOTAVersion(context));
                                } else if (value.equals("apkver")) {
                                    receive_sb.append(value + "=" + DualaidApkInfoUser.getApkVersion(context));
                                } else if (value.equals("vn")) {
                                    receive_sb.append(value + "=" + DualaidApkInfoUser.getApkVersionName(context));
                                } else if (value.equals("compver")) {
                                    receive_sb.append(value + "=" + DualaidApkInfoUser.getCompVersion(context));
                                } else if (value.equals("mainver")) {
                                    receive_sb.append(value + "=" + DualaidApkInfoUser.getCurrentMainVersion(context));
                                } else if (value.equals("pkg")) {
                                    receive_sb.append(value + "=" + context.getPackageName());
                                } else if (value.equals("vc")) {
                                    receive_sb.append(value + "=" + DualaidApkInfoUser.getApkVersion(context));
                                } else if (value.equals("uid")) {
                                    receive_sb.append(value + "=" + commonParams.getUid());
                                } else if (value.equals("inslist")) {
                                    receive_sb.append(value + "=" + CommonParams.getInstalledList(context));
                                }
                            }
                        }
                    }
                }
                Log.v("MainFragment", "receive:" + receive_sb.toString());
                Intent receive = new Intent(context.getPackageName() + ".action.receiveinfo");
                // Limits the reply to this app's own package. The original request string is
                // echoed back so the requester can match reply to request.
                receive.setPackage(context.getPackageName());
                receive.putExtra("receive_parms", receive_sb.toString());
                receive.putExtra("request_parms", request_parms);
                context.sendBroadcast(receive);
            }
        };
        try {
            // RECEIVER_NOT_EXPORTED delivers only broadcasts from this app. A failed registration
            // is only logged, so the page then misses all three actions.
            ContextCompat.registerReceiver(context, actionReceiver, intentFilter,
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        Log.d("MainFragment", "onStart");
        super.onStart();
        // Set on every start. The adapter gets the same start signal.
        adRefreshing = true;
        if (adapter != null) {
            adapter.onStart();
        }
    }


}
