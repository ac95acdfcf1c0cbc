/*
 * Hosts a channel feed: a ChannelTabLayout bound to a ChannelViewPager whose pages are
 * ChannelFragments, one for each ChannelBean. initViews finds the views, tags every clickable one
 * with an integer that onClick switches on, and finally asks ChannelManager to load channels. The
 * adListener callback then replaces the static channelList on the UI thread and rebuilds
 * fragmentList, the adapter and the tab binding. The static fields channelList,
 * isUserChannelListChanged and pageJump are shared state: G rebuilds the pager from channelList
 * when the flag is set and then applies any pending pageJump. The close buttons either hide the
 * stream for paid, VIP or trial users or open a VIP dialog offering a free trial.
 */
package com.mibelor.maid.main;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.main.pay.ChannelBean;
import com.mibelor.maid.pay.ChannelManager;
import com.mibelor.maid.main.pay.ChannelTabLayout;
import com.mibelor.maid.pay.ChannelViewPager;
import com.mibelor.maid.pay.PayUtil;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.stream.bean.StreamChannelBean;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.vipdialog.VipRightsDialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 头条作为信息流的实现
 */
public class StreamAdFragment extends com.galtenor.kxqp.ui.BaseFragment implements View.OnClickListener {

    private View rootView;

    private Context context;

    private RefreshCallback refreshCallback;

    private RelativeLayout bottomTabContainer;

    private LinearLayout tabViewLayout;

    private View refreshStreamAdView;

    private int tabWidth;

    /**
     * Static, so it outlives this fragment. adListener replaces it after each load, and G rebuilds
     * the pages from it when isUserChannelListChanged is true.
     */
    public static List<ChannelBean> channelList;

    private Context activityContext;

    private ChannelTabLayout tabView;
    private ChannelViewPager viewPager;

    private List<StreamChannelBean> fragmentList = new ArrayList<>();

    private ChannelPagerAdapter pagerAdapter;

    private int currentPage = 0;

    /**
     * G reads this flag and resets it to false after rebuilding, so a change is applied once.
     */
    public static boolean isUserChannelListChanged;

    private ImageView resetTopButton;
    private ImageView addButton;

    private ImageView homeStreamButton;

    /**
     * -1 means no jump is pending. G moves the pager to this index if needed and always resets it
     * to -1 afterwards.
     */
    public static int pageJump = -1;

    private ImageView closeStreamLeftButton;

    private View closeStreamView;

    private ImageView refreshRightTopButton;

    private View shadowView;

    private ImageView closeStreamButton, refreshButton;

    /**
     * Makes clearFullScreen run at most once. k() sets it back to false, so a later initViews in
     * immersive or full-screen mode applies it again.
     */
    private boolean fullScreenCleared;


    /**
     * In this class its only use is to post the delayed refreshAnimator.end() from
     * refreshCallback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    private View indicatorRoot;
    private ObjectAnimator refreshAnimator;
    private String deleteRefreshKey = "delete_refresh";
    private boolean sessionFlag = false;
    long[] timestamps = new long[2];
    /**
     * Holds the time of the last accepted click for onClick's 500 ms debounce.
     */
    private long lastClickTime;
    private int paddingDp = 0;

    @Override
    public void a(Context activity) {
        // The same Context is stored in both fields, so context and activityContext are
        // interchangeable within this class.
        super.a(activity);
        activityContext = activity;
        context = activityContext;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        // Converts 10 dp to pixels once, using the context stored by a(Context).
        paddingDp = SplashCallback.ResourceHelper.dpToPx(context, 10.0F);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The layout is inflated with a null parent. If inflation or initViews throws, the
            // superclass's view is returned instead, and the fields set so far may be partly
            // filled.
            rootView = inflater.inflate(R.layout.jrtt_content_layout_for_stream, null);
            initViews();
            return rootView;
        } catch (Exception e) {
            e.printStackTrace();
            return super.a(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void G() {
        super.G();

        // The title view is looked up by name inside rootView's android.R.id.content child and
        // styled with the "stream_ad_title" resource.
        ConfigBridge.applyStyle((View)ConfigBridge.findViewByName("jrttStreamTitle", rootView.findViewById(android.R.id.content)), ResourceUtil.getResource(activityContext,
                "stream_ad_title"), "top");

        // The rebuild needs the flag, a found viewPager and a non-empty channelList. An empty list
        // leaves the flag set for a later pass.
        if (isUserChannelListChanged && viewPager != null && channelList != null && channelList.size() > 0) {
            Log.v("StreamAdFragment", "isUserChannelListChanged>>>>" + isUserChannelListChanged);
            initFragments();
            // initFragments refills the same fragmentList object that was passed to the adapter
            // constructor. So an existing adapter gets c() instead of being replaced.
            if (pagerAdapter == null) {
                pagerAdapter = new ChannelPagerAdapter(x(), fragmentList);
                viewPager.setAdapter(pagerAdapter);
            } else {
                pagerAdapter.c();
            }

            tabView.bindViewPager(viewPager, channelList, 1);
            tabView.setCallBack(new ChannelTabLayout.Callback() {
                @Override
                public void onTabClick() {
                    refreshMainTab();
                }
            });

            // getWidth returns 0 if the tab view has not been laid out yet.
            tabWidth = tabView.getWidth();

            isUserChannelListChanged = false;

        }

        if (viewPager != null) {
            // Example: with pageJump 3 and the pager on 0, setCurrentItem(3) is called. If the
            // pager is already on 3, nothing moves, but pageJump still returns to -1.
            currentPage = viewPager.getCurrentItem();
            if (pageJump != -1) {
                if (currentPage != pageJump) {
                    viewPager.setCurrentItem(pageJump);
                }
                pageJump = -1;
            }
        }

        if (pagerAdapter != null && pagerAdapter.b() == 1 && tabView != null) {
            tabView.setCurrentTab(0);
        }
    }

    @Override
    public void changeStyle() {
        Log.d("StreamAdFragment", "changeStyle: " + context + ", " + rootView);
        if (context == null) {
            return;
        }
    }

    @Override
    public void k() {
        // Pushes the current userMode into every ChannelFragment page, then rearms
        // clearFullScreen.
        super.k();

        if (fragmentList != null && fragmentList.size() > 0) {
            for (StreamChannelBean fragment : fragmentList) {
                ChannelFragment jrttFragment = fragment.getJrttChannelFragment();
                if (jrttFragment != null) {
                    jrttFragment.setUserMode(userMode);
                }
            }
        }

        fullScreenCleared = false;
    }

    /**
     * Works on the window of the activity from r(), not on the rootView argument. API 16–18 gets
     * only LAYOUT_STABLE, while 19 and up also get LAYOUT_FULLSCREEN. The translucent status flag
     * plus setFitsSystemWindows(false) let the content draw under the status bar.
     */
    private void clearFullScreen(View rootView) {
        Log.d("StreamAdFragment", "clearFullScreen");
        if (fullScreenCleared) {
            return;
        }

        fullScreenCleared = true;

        if (Build.VERSION.SDK_INT >= 16) {
            Window window = r().getWindow();
            ViewGroup viewGroup = (ViewGroup) window.getDecorView();
            int flag = Build.VERSION.SDK_INT <= 18 ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            viewGroup.setSystemUiVisibility(flag);
            viewGroup.setFitsSystemWindows(false);
        }
    }

    private int extraInt = 0;
    private int userMode = 0;

    private void initViews() {

        // Full-screen handling runs if either the immersive-mode check or the full-screen check is
        // true.
        boolean isVN = ApkUtils.isImmersiveMode(activityContext) || ScreenUtil.isFullScreen(activityContext);

        if (isVN) {
            clearFullScreen(rootView);
        }

        // Click tags used here: 4 is close (left and right buttons), 9 is the close-stream frame,
        // 10 is the refresh container, 7 is refresh (stream-ad view and bottom-right button), and
        // 1 is the add button, set later in adListener.
        closeStreamLeftButton = rootView.findViewById(R.id.iv_close_stream_left);
        closeStreamLeftButton.setTag(4);
        closeStreamLeftButton.setOnClickListener(this);

        homeStreamButton = rootView.findViewById(R.id.iv_home_stream);
        homeStreamButton.setVisibility(View.VISIBLE);

        closeStreamView = rootView.findViewById(R.id.fl_close_stream);
        closeStreamView.setTag(9);
        closeStreamView.setOnClickListener(this);

        refreshRightTopButton = rootView.findViewById(R.id.iv_refresh_right_top);

        resetTopButton = rootView.findViewById(R.id.iv_reset_top);

        View refreshRightTopContainer = rootView.findViewById(R.id.fl_refresh);
        // The refresh container starts GONE, so its tag-10 click needs it to be made visible
        // before it can fire.
        refreshRightTopContainer.setVisibility(View.GONE);
        refreshRightTopContainer.setTag(10);
        refreshRightTopContainer.setOnClickListener(this);

        tabView = rootView.findViewById(R.id.jrttTabView);
        addButton = rootView.findViewById(R.id.iv_add);
        viewPager = rootView.findViewById(R.id.view_pager);

        indicatorRoot = rootView.findViewById(R.id.iv_indicator_root);

        LinearLayout llRight = rootView.findViewById(R.id.fl_right);

        closeStreamButton = rootView.findViewById(R.id.iv_close_stream);

        shadowView = rootView.findViewById(R.id.shadow_view);
        ConfigBridge.applyStyle(shadowView, ResourceUtil.getResource(context, "priv_main_color_bg"), "shadow_view");

        refreshButton = rootView.findViewById(R.id.iv_refresh);

        refreshStreamAdView = rootView.findViewById(R.id.refresh_stream_ad);
        refreshStreamAdView.setOnClickListener(this);
        refreshStreamAdView.setTag(7);

        bottomTabContainer = rootView.findViewById(R.id.when_tab_bottom);
        tabViewLayout = (LinearLayout) rootView.findViewById(R.id.tab_view_id);
        // The layout starts with the bottom tab bar shown and the top tab layout hidden.
        // changeTitleButtonStatus swaps these two.
        bottomTabContainer.setVisibility(View.VISIBLE);
        tabViewLayout.setVisibility(View.GONE);

        // Swiping between pages is off until changeTitleButtonStatus(false) turns it on.
        viewPager.setSlide(false);

        ImageView closeStreamRight = (ImageView) rootView.findViewById(R.id.iv_close_stream_right);
        ImageView refreshRightBottom = (ImageView) rootView.findViewById(R.id.iv_refresh_right_bottom);
        closeStreamRight.setOnClickListener(this);
        closeStreamRight.setTag(4);
        refreshRightBottom.setOnClickListener(this);
        refreshRightBottom.setTag(7);

        // Called last because the load callback uses viewPager, tabView and addButton, which are
        // found above.
        registerAdListener();
    }

    ChannelManager.Callback adListener = new ChannelManager.Callback(){
        @Override
        public void onUpdated() {
            // The callback may arrive after the activity is gone. It returns early when r() is
            // null or finishing, and moves the rest of the work to the UI thread.
            if (r() == null || r().isFinishing()) {
                return;
            }

            r().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (channelList != null && channelList.size() > 0) {
                        // The old list object is emptied before the static field points at the
                        // newly returned list.
                        channelList.clear();
                    }
                    channelList = ChannelManager.getInstance().with(context).getChannels();

                    if (channelList != null && channelList.size() > 0 && viewPager != null) {
                        initFragments();

                        if (fragmentList == null || fragmentList.size() <= 0)
                            return;
                        Log.v("StreamAdFragment", "mFragmentList.size()>>" + fragmentList.size());
                        // A fresh adapter is created on every load, unlike G, which reuses an
                        // existing one.
                        pagerAdapter = new ChannelPagerAdapter(x(), fragmentList);
                        viewPager.setAdapter(pagerAdapter);
                        tabView.bindViewPager(viewPager, channelList, 1);
                        tabWidth = tabView.getWidth();

                        Log.d("StreamAdFragment", "TabView.post22222 = " + tabWidth + ", " + tabView.getLeft());

                        View firstChild = tabView.getChildAt(0);
                        Log.d("StreamAdFragment", "run: " + firstChild.getLeft() + ", " + firstChild.getRight() + ", " + firstChild + ", " + firstChild.getId());

                        tabView.setCallBack(new ChannelTabLayout.Callback() {
                            @Override
                            public void onTabClick() {
                                refreshMainTab();
                            }
                        });

                        // Only the first page is told to loadData here. Other pages are not loaded
                        // in this method.
                        Fragment firstFragment = pagerAdapter.a(0);
                        if (firstFragment instanceof ChannelFragment) {
                            ((ChannelFragment) firstFragment).loadData();
                        }

                        // The add button gets its listener and tag 1 only after channels have
                        // loaded, so channel editing cannot be opened before that.
                        if (addButton != null) {
                            addButton.setOnClickListener(StreamAdFragment.this);
                            addButton.setTag(1);
                        }
                    }
                }
            });


        }
    };

    private void registerAdListener() {
        ChannelManager.getInstance().with(context).loadChannels(context, adListener);
    }

    /**
     * Precondition: channelList must be non-null, because size() is called on it. Both callers
     * check this first. Each channel at index i becomes a ChannelFragment created with i, its
     * category, id and type and the constant 1, wrapped in a StreamChannelBean with the channel's
     * title.
     */
    private void initFragments() {
        Log.d("StreamAdFragment", "initJrttFragments: " + (fragmentList != null ? fragmentList.size() : null));
        if (fragmentList != null) {
            fragmentList.clear();
            Log.d("StreamAdFragment", "initJrttFragments: " + channelList.size());
            for (int i = 0; i < channelList.size(); i++) {
                ChannelBean pdJrttChannelBean = channelList.get(i);
                ChannelFragment channelFragment = ChannelFragment.newInstance(i, pdJrttChannelBean.getCategory(), pdJrttChannelBean.getChannelId(), 1, pdJrttChannelBean.getChannelType());
                channelFragment.setUserMode(userMode);
                StreamChannelBean jrttChannelBean = new StreamChannelBean();
                jrttChannelBean.setFragment(channelFragment);
                jrttChannelBean.setTitle(pdJrttChannelBean.getTitle());

                fragmentList.add(jrttChannelBean);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 500ms 内的重复点击忽略
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        int tag = Integer.parseInt(v.getTag().toString());
        Log.d("StreamAdFragment", "onClick: tag = " + tag);
        switch (tag) {
            case 1:
                int currentIndex = viewPager.getCurrentItem();
                // Opens ChannelEditActivity with the current page index and a resource value of 1.
                Intent intent = new Intent(context, ChannelEditActivity.class);
                intent.putExtra("currentItem", currentIndex);
                intent.putExtra("resource", 1);
                a(intent);
                break;

            case 2:
                scrollToDown();
                break;

            case 3:
                resetTopNews();
                break;

            case 4:
                handleFreeTrialClick();

                break;
            case 5:
                Log.d("StreamAdFragment", "refresh");
                // Refresh requests are dropped while refreshAnimator is running, so overlapping
                // refreshes are not started.
                if (refreshAnimator != null && refreshAnimator.isRunning()) {
                    return;
                }

                Log.d("StreamAdFragment", "refresh 222 ");
                refreshStreamAd((RefreshCallback)null);

                break;
            case 7:
                if (refreshAnimator != null && refreshAnimator.isRunning()) {
                    return;
                }

                refreshStreamAd((RefreshCallback)null);
                break;
            case 9:

                // Acts only while the close-stream frame is visible. It asks the main fragment to
                // showStream, and does so only when the activity is a MainActivity holding a
                // MainFragment.
                if (closeStreamView.getVisibility() == View.VISIBLE) {
                    FragmentActivity activity = r();
                    Log.d("StreamAdFragment", "activity = " + activity);
                    if (activity instanceof MainActivity) {
                        Fragment fragment = ((MainActivity) activity).getMainFragment();
                        Log.d("StreamAdFragment", "mainFragment = " + fragment);
                        if (fragment instanceof MainFragment) {
                            ((MainFragment) fragment).showStream();
                        }
                    }

                }

                break;

            case 10:

                // If both buttons are visible, refresh takes priority over scrolling back to the
                // top.
                if (refreshRightTopButton.getVisibility() == View.VISIBLE) {
                    refreshStreamAd((RefreshCallback)null);
                } else if (resetTopButton.getVisibility() == View.VISIBLE) {
                    resetTopNews();
                }

                break;
        }

    }

    private void resetTopNews() {
        Log.d("StreamAdFragment", "resetTopNews: " + fragmentList);
        if (fragmentList != null) {
            for (StreamChannelBean fragmentItem : fragmentList) {
                ChannelFragment channelFragment = fragmentItem.getJrttChannelFragment();
                if (channelFragment != null) {
                    // Only pages whose D() returns true are scrolled to the top. Other pages keep
                    // their position.
                    boolean userVisibleHint = channelFragment.D();
                    Log.d("StreamAdFragment", "resetTopNews: userVisibleHint = " + userVisibleHint);
                    if (userVisibleHint) {
                        channelFragment.scrollToTop();
                    }
                }
            }
        }
    }


    private void handleFreeTrialClick() {
        // Any one of paid, VIP or trial VIP is enough to hide the stream without showing the
        // dialog.
        boolean jump = PayUtil.isPaid(activityContext) || VipManager.isVip(context) || VipManager.isTrialVip(context);
        if (jump) {
            //去广告
            FragmentActivity activity = r();
            Log.d("StreamAdFragment", "activity = " + activity);
            if (activity instanceof MainActivity) {
                Fragment fragment = ((MainActivity) activity).getMainFragment();
                Log.d("StreamAdFragment", "mainFragment = " + fragment);
                if (fragment instanceof MainFragment) {
                    ((MainFragment) fragment).hideStream();
                }
            }
        } else {
            //the user is not vip
            //show the dialog
            StatisticsHelper.getInstance().newBuilder().setDescription("点击信息流【X】icon去广告").setEventId(18000).setEventType(2).build().send(activityContext);
            VipRightsDialogUtil.show(context, 101, new VipRightsDialogUtil.OnVipRightsActionListener() {
                @Override
                public void onPrimaryAction() {
                    // Casts context to Activity. This holds because context is the Context passed
                    // to a(Context).
                    ApkUtils.openVipPage((Activity) context);
                }

                @Override
                public void onSecondaryAction() {
                    //去开通
                    VipController.getInstance().queryStatus(context, new com.galtenor.kxqp.vip.callback.StatusCallback() {
                        @Override
                        public void onStatus(int status) {
                            // The queried status is stored first. Status 3 shows the network-error
                            // toast. Any other status attempts a free trial, and on success
                            // refreshInitial(true) is called on the main fragment.
                            VipController.getInstance().setStatus(status);
                            Log.d("StreamAdFragment", "status = " + status);
                            if (status == 3) {
                                //the network error
                                ToastUtil.show(context, R.string.network_error);
                            } else {
                                boolean freePay = PayUtil.applyFreeTrial(context, true);
                                Log.d("StreamAdFragment", "freePay = " + freePay);
                                if (freePay) {
                                    ToastUtil.showLong(context, R.string.vip_rights_free_trial);
                                    if (activityContext instanceof MainActivity) {
                                        Fragment fragment = ((MainActivity) activityContext).getMainFragment();
                                        if (fragment instanceof MainFragment) {
                                            ((MainFragment) fragment).refreshInitial(true);
                                        }
                                    }
                                } else {
                                    ToastUtil.show(context, R.string.free_trial_toast_2);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    private void scrollToDown() {
        Log.d("StreamAdFragment", "scrollToDown: ");
        FragmentActivity activity = r();
        Log.d("StreamAdFragment", "activity = " + activity);
        if (activity instanceof MainActivity) {
            Fragment fragment = ((MainActivity) activity).getMainFragment();
            Log.d("StreamAdFragment", "mainFragment = " + fragment);
        }
    }

    private void refreshMainTab() {
        FragmentActivity activity = r();
        Log.d("StreamAdFragment", "activity = " + activity);
        if (activity instanceof MainActivity) {
            Fragment fragment = ((MainActivity) activity).getMainFragment();
            Log.d("StreamAdFragment", "mainFragment = " + fragment);
            if (fragment instanceof MainFragment) {
                MainFragment mainFragment = (MainFragment) fragment;
            }
        }
    }

    /**
     * With a callback, only the first refreshable page is refreshed and the method returns. With
     * null, every refreshable page is refreshed, sharing one lazily created refreshCallback. That
     * callback ends refreshAnimator 500 ms later if the animator is running.
     */
    public void refreshStreamAd(RefreshCallback callback) {
        Log.d("StreamAdFragment", "refreshStreamAd: " + (fragmentList != null ? fragmentList.size() : null));
        if (fragmentList != null) {
            for (StreamChannelBean fragmentItem : fragmentList) {
                ChannelFragment channelFragment = fragmentItem.getJrttChannelFragment();
                if (channelFragment != null && channelFragment.isRefreshable()) {
                    if (callback != null) {
                        channelFragment.refresh(callback);
                        return;
                    } else {
                        if (refreshCallback == null) {
                            refreshCallback = new RefreshCallback() {
                                @Override
                                public void onRefresh() {
                                    if (refreshAnimator != null && refreshAnimator.isRunning()) {
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshAnimator.end();
                                            }
                                        }, 500);
                                    }
                                }
                            };
                        }

                        channelFragment.refresh(refreshCallback);
                    }
                }
            }
        }

    }

    /**
     * isLastSlide true disables swiping, shows the bottom tab bar and hides the top tab layout;
     * false does the opposite. In both cases the left close button is hidden.
     */
    public void changeTitleButtonStatus(boolean isLastSlide) {
        Log.d("StreamAdFragment", "changeTitleButtonStatus: " + isLastSlide);
        hideCloseButton(View.GONE);

        if (viewPager != null) {
            viewPager.setSlide(!isLastSlide);
        }


        if (bottomTabContainer != null) {
            bottomTabContainer.setVisibility(isLastSlide ? View.VISIBLE : View.GONE);
        }

        if (tabViewLayout != null) {
            tabViewLayout.setVisibility(isLastSlide ? View.GONE : View.VISIBLE);
        }
    }

    private void hideCloseButton(int status) {
        if (closeStreamLeftButton != null) {
            closeStreamLeftButton.setVisibility(View.GONE);
        }
    }
}
