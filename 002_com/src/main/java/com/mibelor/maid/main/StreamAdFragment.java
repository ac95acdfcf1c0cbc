/*
 * Shows a pager of channel fragments with a tab strip, plus close, refresh and reset-to-top
 * controls. initViews gives each clickable view an integer tag that onClick switches on, then
 * starts an asynchronous channel load through ChannelManager. The load listener swaps in the
 * static userChannels, builds one StreamChannelBean holding a ChannelFragment per channel, and
 * attaches the adapter and TabView on the UI thread. Other screens set the static
 * userChannelListChanged and pendingTabIndex, and onResume acts on them. Refresh and reset
 * requests go to the channel fragments, while close either hides the stream layout in MainFragment
 * or opens a VIP rights dialog.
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

import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.R;
import com.mibelor.maid.ad.ChannelManager;
import com.mibelor.maid.ad.ChannelViewPager;
import com.mibelor.maid.main.ad.TabView;
import com.mibelor.maid.main.channel.ChannelInfo;
import com.mibelor.maid.main.ad.VipChecker;
import com.mibelor.maid.ad.VipRightsDialogUtil;
import com.galtenor.kxqp.stream.bean.StreamChannelBean;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ViewUtil;
import com.galtenor.kxqp.util.resource.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class StreamAdFragment extends BaseFragment implements View.OnClickListener {

    private static final String sTagFragment = "StreamAdFragment";
    // 全局
    public static List<ChannelInfo> userChannels;
    /**
     * When set, the next onResume rebuilds every page from the static userChannels list and then
     * clears the flag.
     */
    public static boolean userChannelListChanged = false;
    /**
     * A value other than -1 is a page that onResume switches to once, after which it goes back to
     * -1.
     */
    public static int pendingTabIndex = -1; //标记待设定的index
    private View shadowView;
    private ImageView refreshView;
    private TabView tabView;
    private ImageView addButton;
    private ChannelViewPager viewPager;
    private View indicatorRootView;
    /**
     * The same list instance is cleared and refilled by initChannelFragments and never replaced,
     * so it can back both adapter paths.
     */
    private List<StreamChannelBean> channelFragments = new ArrayList<>();
    private ChannelPagerAdapter channelAdapter;
    private View rootView;
    /**
     * Makes clearFullScreen run once per created view; onDestroyView resets it.
     */
    private boolean fullScreenCleared;
    private ImageView closeView;
    private View closeStreamView;
    private ImageView refreshRightTopView;
    private ImageView resetTopView;
    private Context attachedContext;
    // 当前宿主 Context
    private Context hostContext;
    private int currentTabIndex = 0;
    /**
     * Created with no Looper argument, so it is bound to the thread that builds the fragment. It
     * is used to end the refresh animation after a delay.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    private String deleteRefreshKey = "delete_refresh";
    private boolean refreshing = false;
    private ObjectAnimator refreshAnimator;
    private RefreshCallback refreshCallback;
    private int tabWidth;

    long[] clickTimes = new long[2];
    private int marginPx = 0;
    private int topOffset = 0;
    /**
     * A per-fragment debounce for onClick, separate from the shared timestamp in StoreUtil.
     */
    private long lastClickTime;
    private RelativeLayout bottomTabLayout;
    private LinearLayout tabViewLayout;
    private ImageView closeLeftView;
    private ImageView homeView;
    private View refreshStreamAdView;
    /**
     * Passed to each ChannelFragment when it is built, and pushed to them again in onDestroyView.
     */
    private int displayMode = 0;

    /**
     * May fire after the view is gone. Activity state is checked before posting, and the posted
     * work re-checks viewPager and getHost.
     */
    ChannelManager.ChannelLoadListener channelLoadListener = new ChannelManager.ChannelLoadListener() {
        @Override
        public void onLoaded() {
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The old list is emptied in place before the reference is replaced, so
                        // anything still holding the old list sees it empty.
                        if (userChannels != null && userChannels.size() > 0) {
                            userChannels.clear();
                        }
                        userChannels = ChannelManager.getInstance().with(hostContext).getUserChannels();
                        // With no channels, or no view yet, nothing is built. Pages stay empty
                        // until a later onResume sees the change flag.
                        if (userChannels == null || userChannels.size() <= 0 || viewPager == null) {
                            return;
                        }
                        initChannelFragments();
                        // getHost is null once the fragment is detached, and
                        // getChildFragmentManager cannot be used then.
                        if (getHost() == null || channelFragments == null || channelFragments.size() <= 0) {
                            return;
                        }
                        Log.v(sTagFragment, "mFragmentList.size()>>" + channelFragments.size());
                        channelAdapter = new ChannelPagerAdapter(getChildFragmentManager(), channelFragments);
                        viewPager.setAdapter(channelAdapter);
                        tabView.setupWithPager(viewPager, userChannels, 1);
                        tabWidth = tabView.getWidth();
                        Log.d(sTagFragment, "TabView.post22222 = " + tabWidth + ", " + tabView.getLeft());
                        View tabView2 = tabView.getChildAt(0);
                        Log.d(sTagFragment, "run: " + tabView2.getLeft() + ", " + tabView2.getRight() + ", " + tabView2 + ", " + tabView2.getId());
                        tabView.setCallBack(new TabView.Callback() {
                            @Override
                            public void onCallback() {
                                notifyMainFragment();
                            }
                        });
                        // Only the first page is told to refresh its data after the adapter is
                        // set.
                        Fragment fragment = channelAdapter.getItem(0);
                        if (fragment instanceof ChannelFragment) {
                            ChannelFragment channelFragment = (ChannelFragment) fragment;
                            channelFragment.refreshData();
                        }
                        // Tag 1 sends the plus button to the channel edit screen. It is wired only
                        // after channels load, so before that a tap does nothing.
                        if (addButton != null) {
                            addButton.setOnClickListener(StreamAdFragment.this);
                            addButton.setTag(1);
                        }
                    }
                });
            }
        }

    };

    /**
     * Both context fields get the same object, so either one can be used after attachment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachedContext = context;
        hostContext = context;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so hostContext is set when 10 dp is converted to pixels
        // here.
        marginPx = ResourceUtil.dip2px(hostContext, 10.0F);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // If inflation or view setup throws, the default view from the superclass is returned
            // instead.
            rootView = inflater.inflate(R.layout.gr7, null);
            initViews();
            return rootView;
        } catch (Exception e) {
            e.printStackTrace();
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title color is reapplied on every resume.
        View titleView = (View) ViewUtil.findView(R.id.jrttStreamTitle, rootView);
        int streamTopTitleColor = ResUtil.getColor(attachedContext, R.color.stream_ad_title);
        ViewUtil.applyTheme(titleView, streamTopTitleColor, "top");
        // Rebuilds only when the change flag is set and there is at least one channel. Otherwise
        // the flag stays set and the next resume tries again.
        if (userChannelListChanged && viewPager != null && userChannels != null && userChannels.size() > 0) {
            Log.v(sTagFragment, "isUserChannelListChanged>>>>" + userChannelListChanged);
            initChannelFragments();
            // No adapter exists if the initial load never finished building one. In that case one
            // is created here; otherwise the refilled list is announced to the existing adapter.
            if (channelAdapter == null) {
                channelAdapter = new ChannelPagerAdapter(getChildFragmentManager(), channelFragments);
                viewPager.setAdapter(channelAdapter);
            } else {
                channelAdapter.notifyDataSetChanged();
            }
            tabView.setupWithPager(viewPager, userChannels, 1);
            tabView.setCallBack(new TabView.Callback() {
                @Override
                public void onCallback() {
                    notifyMainFragment();
                }
            });
            tabWidth = tabView.getWidth();
            userChannelListChanged = false;
        }
        if (viewPager != null) {
            // Example: the pager shows 0 and pendingTabIndex is 2, so the pager moves to 2 and the
            // pending value becomes -1. If it already shows 2, only the reset happens.
            currentTabIndex = viewPager.getCurrentItem();
            // A pending index is applied once, unless the pager already shows it, and then reset.
            if (pendingTabIndex != -1) {
                if (currentTabIndex != pendingTabIndex) {
                    viewPager.setCurrentItem(pendingTabIndex);
                }
                pendingTabIndex = -1;
            }
        }

        // With exactly one page, its tab is selected explicitly on each resume.
        if (channelAdapter != null && channelAdapter.getCount() == 1) {
            if (tabView != null) {
                tabView.selectTab(0);
            }
        }
    }

    @Override
    public void changeStyle() {
        Log.d(sTagFragment, "changeStyle: " + hostContext + ", " + rootView);
        if (hostContext == null) {
            return;
        }
    }

    /**
     * Each existing page gets the current displayMode again. fullScreenCleared is reset so the
     * next created view applies the window flags again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (channelFragments != null && channelFragments.size() > 0) {
            for (StreamChannelBean fm : channelFragments) {
                ChannelFragment jFm = fm.getJrttChannelFragment();
                if (jFm != null) {
                    jFm.setDisplayMode(displayMode);
                }
            }
        }

        fullScreenCleared = false;
    }

    /**
     * Runs once per view and needs an attached activity. API 16 to 18 get only LAYOUT_STABLE; from
     * API 19 LAYOUT_FULLSCREEN is added so content is laid out under the status bar. A translucent
     * status bar is requested in both cases, and the decor view stops fitting system windows.
     */
    private void clearFullScreen(View view) {
        Log.d(sTagFragment, "clearFullScreen");
        if (fullScreenCleared) {
            return;
        }
        fullScreenCleared = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Window window = getActivity().getWindow();
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            int option;
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            } else {
                option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            decorView.setSystemUiVisibility(option);
            decorView.setFitsSystemWindows(false);
        }
    }

    /**
     * Sets the tags onClick uses: 4 for both close icons, 9 for the close frame, 7 for both
     * refresh views, and 10 for the refresh frame, which starts hidden. The bottom tab layout
     * starts visible, the top one hidden, and swiping between pages is off. This matches
     * changeTitleButtonStatus(true). The channel load starts last, after every view field is
     * assigned.
     */
    private void initViews() {
        if (PackageUtils.isImmersiveMode(attachedContext) || DisplayUtil.isFullScreen(attachedContext)) {
            //主动隐藏StatusBar
            clearFullScreen(rootView);
        }

        closeLeftView = rootView.findViewById(R.id.iv_close_stream_left);
        closeLeftView.setTag(4);
        closeLeftView.setOnClickListener(this);
        homeView = rootView.findViewById(R.id.iv_home_stream);
        homeView.setVisibility(View.VISIBLE);
        closeStreamView = rootView.findViewById(R.id.fl_close_stream);
        closeStreamView.setTag(9);
        closeStreamView.setOnClickListener(this);
        refreshRightTopView = rootView.findViewById(R.id.iv_refresh_right_top);
        resetTopView = rootView.findViewById(R.id.iv_reset_top);
        View flRefresh = rootView.findViewById(R.id.fl_refresh);
        flRefresh.setVisibility(View.GONE);
        flRefresh.setTag(10);
        flRefresh.setOnClickListener(this);
        tabView = rootView.findViewById(R.id.jrttTabView);
        addButton = rootView.findViewById(R.id.iv_add);//+号
        viewPager = rootView.findViewById(R.id.view_pager);
        indicatorRootView = rootView.findViewById(R.id.iv_indicator_root);
        LinearLayout flRight = rootView.findViewById(R.id.fl_right);
        closeView = rootView.findViewById(R.id.iv_close_stream);
        shadowView = rootView.findViewById(R.id.shadow_view);
        ViewUtil.applyTheme(shadowView, ResUtil.getColor(hostContext, R.color.priv_main_color_bg), "shadow_view");
        refreshView = rootView.findViewById(R.id.iv_refresh);
        refreshStreamAdView = rootView.findViewById(R.id.refresh_stream_ad);
        refreshStreamAdView.setOnClickListener(this);
        refreshStreamAdView.setTag(7);
        bottomTabLayout = (RelativeLayout) rootView.findViewById(R.id.when_tab_bottom);
        tabViewLayout = (LinearLayout) rootView.findViewById(R.id.tab_view_id);
        bottomTabLayout.setVisibility(View.VISIBLE);
        tabViewLayout.setVisibility(View.GONE);

        viewPager.setSlide(false); // 禁止ViewPager滑动
        ImageView closeRight = rootView.findViewById(R.id.iv_close_stream_right);
        ImageView refreshRightBottom = rootView.findViewById(R.id.iv_refresh_right_bottom);
        closeRight.setOnClickListener(this);
        closeRight.setTag(4);
        refreshRightBottom.setOnClickListener(this);
        refreshRightBottom.setTag(7);
        registerChannelListener();
    }

    private void registerChannelListener() {
        // The result arrives later through channelLoadListener, which posts its work to the UI
        // thread.
        ChannelManager.getInstance().with(hostContext).loadChannels(hostContext, channelLoadListener);
    }

    /**
     * Needs userChannels to be non-null, because its size is read without a check. Each call
     * throws away the old page objects and creates new ChannelFragments, passing each one its
     * position i and the channel's id, URL and type.
     */
    private void initChannelFragments() {
        Log.d(sTagFragment, "initJrttFragments: " + (channelFragments != null ? channelFragments.size() : null));
        if (channelFragments != null) {
            channelFragments.clear();
            Log.d(sTagFragment, "initJrttFragments: " + userChannels.size());
            for (int i = 0; i < userChannels.size(); i++) {
                ChannelInfo channel = userChannels.get(i);
                StreamChannelBean fm = new StreamChannelBean();
                ChannelFragment channelFragment = ChannelFragment.newInstance(i, channel.getChannelId(), channel.getChannelUrl(), 1, channel.getChannelType());
                channelFragment.setDisplayMode(displayMode);
                fm.setFragment(channelFragment);
                fm.setTitle(channel.getChannelTitle());
                channelFragments.add(fm);
            }
        }
    }

    /**
     * Each view with this listener must carry a tag that parses as an int, since the tag selects
     * the action. Example: clicks at 1000 and 1400 mean the second is ignored; a click at 1600 is
     * accepted because it is 600 ms after 1000.
     */
    @Override
    public void onClick(View view) {
        // 500ms 内的重复点击忽略
        if (Math.abs(System.currentTimeMillis() - lastClickTime) < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        int tag = Integer.parseInt(view.getTag().toString());
        Log.d(sTagFragment, "onClick: tag = " + tag);
        switch (tag) {
            case 1: {//编辑按钮
                // The edit screen receives the page shown now and a resource value of 1.
                int index = viewPager.getCurrentItem();
                Intent editIntent = new Intent(hostContext, ChannelEditActivity.class);
                editIntent.putExtra("currentItem", index);
                editIntent.putExtra("resource", 1);
                startActivity(editIntent);
                break;
            }
            case 2: {
                scrollToDown();
                break;
            }
            case 3: {
                resetTopNews();
                break;
            }
            case 4: {
                onCloseAdClick();
                break;
            }

            case 5: {
                Log.d(sTagFragment, "refresh");
                // While the refresh animator is running, another refresh is ignored.
                if ((refreshAnimator != null) && refreshAnimator.isRunning()) {
                    // Refreshing ...
                    break;
                }
                Log.d(sTagFragment, "refresh 222 ");
                refreshStreamAd(null);
                break;
            }
            case 7: {
                // Refreshing ...
                if ((refreshAnimator != null) && refreshAnimator.isRunning()) {
                    break;
                }
                refreshStreamAd(null);
                break;
            }
            case 9: {
                // Acts only while the close frame is visible, and asks MainFragment to show the
                // stream layout.
                if (closeStreamView.getVisibility() == View.VISIBLE) {
                    FragmentActivity activity = getActivity();
                    Log.d(sTagFragment, "activity = " + activity);
                    if (activity != null && activity instanceof MainActivity) {
                        MainFragment mainFragment = ((MainActivity) activity).getMainFragment();
                        Log.d(sTagFragment, "mainFragment = " + mainFragment);
                        if (mainFragment != null && mainFragment instanceof MainFragment) {
                            MainFragment mainFm = (MainFragment) mainFragment;
                            mainFm.showStreamLayout();
                        }
                    }
                }
                break;
            }
            case 10: {
                // The frame refreshes when the top-right refresh icon is visible and resets to the
                // top when only the reset icon is. Refresh wins if both are visible.
                if (refreshRightTopView.getVisibility() == View.VISIBLE) {
                    // Refreshing ...
                    refreshStreamAd(null);
                } else if (resetTopView.getVisibility() == View.VISIBLE) {
                    resetTopNews();
                }
                break;
            }

        }
    }

    /**
     * Only pages whose userVisibleHint is true are scrolled back to the top.
     */
    private void resetTopNews() {
        Log.d(sTagFragment, "resetTopNews: " + channelFragments);
        if (channelFragments != null) {
            for (StreamChannelBean fm : channelFragments) {
                ChannelFragment jFm = fm.getJrttChannelFragment();
                if (jFm != null) {
                    boolean isVisible = jFm.getUserVisibleHint(); //对于当前可见的fragment
                    Log.d(sTagFragment, "resetTopNews: userVisibleHint = " + isVisible);
                    if (isVisible) {
                        jFm.resetTop();
                    }
                }
            }
        }
    }

    /**
     * A VIP user, or any Wi-Fi or mobile connection, lets the stream close straight away through
     * MainFragment. Otherwise a click event is reported and the VIP rights dialog opens. Confirm
     * opens the VIP screen. Cancel queries the payment status and either shows an error or a
     * free-trial result.
     */
    private void onCloseAdClick() {
        boolean hasPermit =
                VipChecker.isVip(attachedContext) || NetworkUtil.isWifiConnected(hostContext)
                        || NetworkUtil.isMobileConnected(hostContext);
        if (hasPermit) {
            // 关闭信息流广告 advertising stream
            FragmentActivity activity = getActivity();
            Log.d(sTagFragment, "activity = " + activity);
            if (activity instanceof MainActivity) {
                MainFragment mainFragment = ((MainActivity) activity).getMainFragment();
                Log.d(sTagFragment, "mainFragment = " + mainFragment);
                if (mainFragment instanceof MainFragment) {
                    MainFragment mainFm = (MainFragment) mainFragment;
                    mainFm.hideStreamLayout();
                }
            }
        } else {
            // X icon click tracker
            EventTracker.getInstance().newEvent().setDescription("点击信息流【X】icon去广告").setClassId(18000).setEventId(2).build().report(attachedContext);
            VipRightsDialogUtil.show(hostContext, 101, new VipRightsDialogUtil.VipRightsListener() {
                @Override
                public void onConfirm() {
                    // The cast requires hostContext to be an Activity.
                    PackageUtils.startVipActivity((Activity) hostContext);
                }

                @Override
                public void onCancel() {
                    PayManager.getInstance().queryPayStatus(hostContext, new PayHelper.PayCallback() {
                        @Override
                        public void onResult(int status) {
                            PayManager.getInstance().setStatus(status);
                            Log.d(sTagFragment, "status = " + status);
                            // A status of 3 is reported to the user as a network error; any other
                            // status goes on to the free-pay check.
                            if (status == 3) {
                                ToastUtil.show(hostContext, R.string.network_error);
                            } else {
                                boolean freePay = VipChecker.checkFreePay(hostContext, true);
                                Log.d(sTagFragment, "freePay = " + freePay);
                                if (freePay) {
                                    ToastUtil.showText(hostContext, R.string.vip_rights_free_trial);
                                    // attachedContext is the object received in onAttach. When it
                                    // is MainActivity, a granted free trial makes MainFragment
                                    // rerun its initial refresh.
                                    if (attachedContext instanceof MainActivity) {
                                        MainFragment mainFragment = ((MainActivity) attachedContext).getMainFragment();
                                        if (mainFragment instanceof MainFragment) {
                                            MainFragment mainFm = (MainFragment) mainFragment;
                                            mainFm.refreshInitial(true);
                                        }
                                    }
                                } else {
                                    ToastUtil.show(hostContext, R.string.free_trial_toast_2);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    private void scrollToDown() {
        Log.d(sTagFragment, "scrollToDown: ");
        FragmentActivity activity = getActivity();
        Log.d(sTagFragment, "activity = " + activity);
        if (activity != null && activity instanceof MainActivity) {
            Log.d(sTagFragment, "mainFragment = " + ((MainActivity) activity).getMainFragment());
        }
    }

    private void notifyMainFragment() {
        FragmentActivity activity = getActivity();
        Log.d(sTagFragment, "activity = " + activity);
        if (activity != null && activity instanceof MainActivity) {
            MainFragment mainFragment = ((MainActivity) activity).getMainFragment();
            Log.d(sTagFragment, "mainFragment = " + mainFragment);
            if (mainFragment != null && mainFragment instanceof MainFragment) {
                MainFragment mainFm = (MainFragment) mainFragment;
            }
        }
    }

    /**
     * With an external callback, only the first refreshable page gets it, and the method returns
     * at once. Without one, a single internal callback is created on first use and set on every
     * refreshable page. When called, it ends a running refresh animator 500 ms later through the
     * handler.
     */
    public void refreshStreamAd(RefreshCallback refreshCallback) {
        Log.d(sTagFragment, "refreshStreamAd: " + (channelFragments != null ? channelFragments.size() : null));

        if (channelFragments != null) {
            for (StreamChannelBean fm : channelFragments) {
                ChannelFragment jFm = fm.getJrttChannelFragment();
                if (jFm != null && jFm.isRefreshable()) {
                    // 将回调由外部传入
                    if (refreshCallback != null) {
                        jFm.setRefreshCallback(refreshCallback);
                        return;
                    }
                    if (this.refreshCallback == null) {
                        this.refreshCallback = new RefreshCallback() {
                            @Override
                            public void onRefresh() {
                                if ((refreshAnimator != null) && refreshAnimator.isRunning()) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This runs on the handler's thread, 500 ms after
                                            // onRefresh found the animator running.
                                            refreshAnimator.end();
                                        }
                                    }, 500);
                                }
                            }
                        };
                    }
                    jFm.setRefreshCallback(this.refreshCallback);
                }
            }
        }
    }

    // 改变标题栏的按钮样式
    public void changeTitleButtonStatus(boolean visibility) {
        // true shows the bottom tab layout, hides the top one and turns off swiping. false does
        // the reverse and turns swiping on. The left close icon ends up hidden in both cases.
        Log.d(sTagFragment, "changeTitleButtonStatus: " + visibility);
        hideCloseLeftButton(View.GONE);
        if (viewPager != null) {
            viewPager.setSlide(!visibility);
        }

        if (bottomTabLayout != null) {
            bottomTabLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }

        if (tabViewLayout != null) {
            tabViewLayout.setVisibility(visibility ? View.GONE : View.VISIBLE);
        }
    }

    private void hideCloseLeftButton(int visibility) {
        if (closeLeftView != null) {
            closeLeftView.setVisibility(View.GONE);
        }
    }

}
