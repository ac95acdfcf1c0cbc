/*
 * MainFragment runs the main screen: an app grid, a first-run guide overlay, a channel stream and
 * ad callbacks. loadAppList fills appAdapter from InitialData, and playEntryAnimation then picks
 * an entry animation from the pay state, the appInfoChanged flag and a first-run preference.
 * handleBackPressed passes a back press through a fixed order of handlers and stops at the first
 * one that consumes it. The static AnimationFlags fields (editIndex, finishAnimationPending,
 * pendingUpdate, stopped) are state shared by these methods. onStop, k() and I() undo what was set
 * up by unregistering receivers, clearing handler queues and dropping adapters.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import com.mibelor.maid.AnimationFlags;
import com.mibelor.maid.AppInfo;
import com.mibelor.maid.pay.ActionHelper;
import com.mibelor.maid.pay.AdManager;
import com.mibelor.maid.pay.AppActionCallback;
import com.mibelor.maid.pay.AppGridContainer;
import com.mibelor.maid.pay.CpuIconListAd;
import com.mibelor.maid.pay.DragGridView;
import com.mibelor.maid.pay.FinishAnimationManager;
import com.mibelor.maid.pay.LaunchWindowAnimation;
import com.mibelor.maid.pay.PayUtil;
import com.mibelor.maid.main.util.ResourceHelper;
import com.galtenor.kxqp.avds.AvdListCallBack;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.NativeListAvd;
import com.galtenor.kxqp.stream.bean.StreamChannelBean;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.view.GuideView;
import com.galtenor.kxqp.ui.view.StreamDragLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面Fragment
 *
 * 包含应用网格、新手引导、频道流以及广告回调等功能。
 */
public class MainFragment extends Fragment implements View.OnClickListener, AdCallback, StreamListener {

    private Context context;
    private Activity activity;

    // UI组件
    private GridView gridView;                    // 应用网格视图
    private GridView appGridView;                // 第二个网格视图
    private ImageView addButton2;               // 添加按钮
    private RelativeLayout emptyLayout;          // 空状态布局
    private GuideView guideView;                 // 引导视图
    private View rootView;                       // 根视图

    // 适配器和管理器
    private AppShortcutGridAdapter appAdapter;   // 应用网格适配器
    private ChannelPagerAdapter channelAdapter;  // 频道页面适配器
    private AppGridContainer editController;     // 编辑控制器
    private AdManager adCarouselManager;         // 广告轮播管理器
    private AdLoader2 adHelper;                 // 广告助手
    private AdStateReceiver adManager;          // 广告相关接收器

    // 广告相关
    private static AdStatistics statistics;       // 广告统计
    public View contentView;                     // 内容视图
    private ArrayList<AppItem> adList = new ArrayList<AppItem>(); // 广告列表
    private int adState = -1;                    // 广告状态
    private boolean bannerLoaded = false;        // 轮播图是否已加载

    /**
     * Public so other code can reach it; I() calls release() on it during teardown.
     */
    public MainController mainController;  // 主控制器

    // 状态管理
    private long resumeTime;                     // 恢复时间
    private boolean hasOpened;                   // 是否已打开
    private boolean destroyed = false;           // 是否已销毁
    private boolean isSingleMode = false;        // 是否为单模式
    private boolean adapterReinitialized;        // 适配器是否重新初始化
    private boolean badgeRequested;             // 是否已请求徽章
    private boolean isResumed;                   // 是否已恢复
    private boolean appInfoChanged = false;      // 应用信息是否已变化
    private boolean isAnimationScheduled = false; // 动画是否已调度
    boolean autoStart = true;                    // 自动开始标志

    // 数据存储
    private Map<Integer, Boolean> gridViewStates = new HashMap<Integer, Boolean>(); // 网格视图状态
    private List<StreamChannelBean> streamChannels = new ArrayList<>(); // 流频道列表

    /**
     * Reset to 0 at the start of I(); nothing else in the shown code reads it.
     */
    private int adCounter = 0;

    ArrayList<AppItem> appInfos = new ArrayList<>();

    ArrayList<NativeListAvd> nativeAdList = new ArrayList<>();

    // 流式布局相关
    private StreamDragLayout streamDragLayout;   // 流式拖拽布局

    // 广播接收器
    private BroadcastReceiver homeKeyReceiver;   // 接收器
    /**
     * Holds a HomeKeyReceiver that is registered on the application context. It is kept apart from
     * homeKeyReceiver, which I() unregisters from the activity.
     */
    private BroadcastReceiver homeKeyReceiver2;  // Home键接收器

    // 动作助手
    private ActionHelper actionHelper;           // 动作助手

    // 过滤器
    private IntentFilter actionFilter;           // 动作过滤器

    public SplashAdCallback splashCallback = new SplashAdCallback();  // 启动广告回调

    /**
     * Home键接收器内部类
     *
     * 监听Home键广播，交替切换按下标志并刷新
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        /**
         * Flips homeKeyPressed on each matching broadcast and refreshes icons only when it goes
         * from false to true. The first press sets it true and refreshes; the second sets it false
         * without refreshing; the third refreshes again.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A null action is ignored. Only the package-prefixed pressed action changes any state
            // here.
            if (action != null && action.equals(context.getPackageName() + ".homekey.pressed")) {
                if (homeKeyPressed) {
                    homeKeyPressed = false;
                } else {
                    homeKeyPressed = true;
                    refreshActivityIcons();
                }
            }
        }
    }

    /**
     * 播放入口动画
     *
     * 主要功能：
     * 1. 调度动画执行
     * 2. 处理应用信息变化后的动画
     * 3. 处理首次使用动画
     * 4. 处理空状态显示
     */
    @Override
    public void playEntryAnimation() {
        // 防止重复调度动画
        if (!isAnimationScheduled) {
            // The flag is set before the send, so later calls in the same visible period schedule
            // nothing. onStop clears it, so each start schedules message 29 again.
            isAnimationScheduled = true;
            // Dropping any queued 29 first keeps at most one such message pending.
            handler.removeMessages(29);
            handler.sendEmptyMessage(29);
        }

        // 检查支付状态
        boolean isPayed = PayUtil.isPayedOrModuleEnabled(context);

        // Paid users, users with the module enabled and free-pay users all take the same branch.
        if (isPayed || PayUtil.isFreePay(context)) {
            // 已支付用户的动画处理
            if (appInfoChanged) {
                // Cleared before the work so the animation runs once per change in app info.
                appInfoChanged = false;

                // If "not_first_animation" is missing it reads as false, so the first-run branch
                // runs. The shown code never writes this key.
                SharedPreferences flagPrefs = context.getSharedPreferences("first_animation", Context.MODE_PRIVATE);
                List<AppItem> appInfos = appAdapter.getAppInfoList();

                if (editController != null && gridView != null) {
                    if (!flagPrefs.getBoolean("not_first_animation", false) && appInfos != null && appInfos.size() > 0) {
                        // 首次使用动画处理
                        DragGridView dgv = editController.getGridView(0);
                        if (dgv != null) {
                            // Example: 3 apps and a head gap of 2 give lastUseIndex 5, so the view
                            // at child index 4 is used as the last app.
                            int gapToHead = appAdapter.getHeadGap();
                            int lastUseIndex = appInfos.size() + gapToHead;
                            View lastUseApp = null;
                            // lastUseApp stays null unless the last item is marked isPreToList;
                            // the animation still starts with a null view.
                            if (appInfos.get(appInfos.size() - 1).isPreToList()) {
                                lastUseApp = gridView.getChildAt(lastUseIndex - 1);
                            }
                            // The last child of the first DragGridView, found from its list size,
                            // is used as the add button.
                            View addButton = dgv.getChildAt(dgv.getList().size() - 1);
                            if (addButton != null && adHelper != null) {
                                // The pending flag is set only when the animation really starts.
                                // hideFloatWindow later consumes and clears it.
                                AnimationFlags.finishAnimationPending = true;
                                FinishAnimationManager.getInstance().start(context, lastUseApp, addButton, adHelper);
                            }
                        }
                    } else if (flagPrefs.getBoolean("not_first_animation", false)) {
                        // 非首次使用动画处理
                        if (appInfos != null && appInfos.size() > 0 && appInfos.get(appInfos.size() - 1).isPreToList()) {
                            // In this branch the flag is only raised, with no animation. Back
                            // handling or onStop will consume it through hideFloatWindow.
                            AnimationFlags.finishAnimationPending = true;
                        }

                        // 检查用户应用目录中的动画标志
                        for (int i = 0; i < editController.getGridViewListSize(); i++) {
                            // Every grid is checked, and any grid whose last item is isPreToList
                            // raises the flag. Nothing in this loop clears it.
                            DragGridView dgv = editController.getGridView(i);
                            List<AppItem> appInfos2 = dgv.getList();
                            if (appInfos2 != null && appInfos2.size() > 0
                                    && appInfos2.get(appInfos2.size() - 1).isPreToList()) {
                                AnimationFlags.finishAnimationPending = true;
                            }
                        }
                    }
                }
            }
        } else {
            // 未支付用户的动画处理
            if (appInfoChanged) {
                // 网格列表为空时滚动广告视图
                if (editController != null && editController.getGridViewListSize() == 0) {
                    // Runs only when there are no grids. It passes 0 and twice the ad view's
                    // bottom; for example, a bottom of 120 gives 240.
                    adHelper.startScroll(0, adHelper.getBottom() * 2);
                }
                appInfoChanged = false;

                if (appAdapter != null) {
                    // Unpaid users get the adapter's last-use item animation instead of the finish
                    // animation.
                    appAdapter.lastUseItemAnimation();
                }
            }
        }

        // 处理空状态显示
        if (emptyLayout != null && emptyLayout.getVisibility() == View.GONE) {
            // The ad container is made visible only when the empty layout is gone and the adapter
            // has items. Otherwise its visibility is left as it was.
            if (appAdapter != null && appAdapter.getCount() > 0) {
                setAdContainerVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 显示引导界面
     *
     * 主要功能：
     * 1. 设置引导视图
     * 2. 在不同位置显示引导圈
     * 3. 设置点击事件处理
     */
    private void showGuide() {
        // Runs only while GuideConfig reports the guide as not yet shown. After that the overlay
        // is only hidden, never rebuilt.
        if (!com.galtenor.kxqp.guide.GuideConfig.isGuideShown(context)) {
            guideView = (GuideView) rootView.findViewById(ResourceHelper.getIdRes(context, "guide_layout"));
            guideView.setVisibility(View.VISIBLE);

            // One arrow bitmap is decoded and shared by both guide steps.
            Bitmap bBitmap = BitmapFactory.decodeResource(getResources(),
                    ResourceHelper.getDrawableRes(context, "guide_arrow"));
            if (gridView != null) {
                // The first view index of type 1 in the adapter is used directly as a child index
                // of gridView.
                final int index = appAdapter.getItemViewStartIndexByType(1);
                final List<AppInfo> list = AppShortcutGridAdapter.recommNum;
                String wxString = ResourceHelper.getString(context, "wx");
                // The label defaults to the "wx" string resource and is replaced by the name of
                // the first recommended app when that list is not empty.
                if (list != null && list.size() > 0) {
                    wxString = list.get(0).getName();
                }
                final String wxName = wxString;
                final View itemView = gridView.getChildAt(index);
                Log.d("MainFragment", "run: index=" + index);

                String startText = String.format(
                        ResourceHelper.getString(context, "add_and_start_multi_app"), wxName);
                GuideView.Builder builder = new GuideView.Builder(context)
                        .setTargetView(itemView, 0).setArrow(bBitmap, 102).setDirection(2).setText(startText)
                        .setTextSize(11).setOnCircleClickListener(new GuideView.OnCircleClickListener() {

                            @Override
                            public void onCircleClick() {
                                Log.d("MainFragment", "onCircleClick: Start");
                                // The static flag is set before performClick so it is already true
                                // when the item's click handling runs.
                                AppShortcutGridAdapter.flagAddAndStart = true;
                                itemView.performClick();
                                hideGuide();
                            }
                        });
                guideView.addGuide(builder);
            }

            String add_text = ResourceHelper.getString(context, "add_more_multi_app");
            // The second step targets addButton2, with a margin of 5 dp converted to pixels.
            GuideView.Builder add = new GuideView.Builder(context)
                    .setTargetView(addButton2, DisplayUtil.dip2px(context, 5.0F))
                    .setArrow(bBitmap, 103).setDirection(0).setText(add_text)
                    .setTextSize(11).setOnCircleClickListener(new GuideView.OnCircleClickListener() {

                        @Override
                        public void onCircleClick() {
                            Log.d("MainFragment", "onCircleClick: add");
                            addButton2.performClick();
                            hideGuide();
                        }
                    });
            guideView.addGuide(add);
            // A tap anywhere on the overlay hides the whole guide, not just the current step.
            guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("MainFragment", "onClick: ");
                    hideGuide();
                }
            });
            // Forces a redraw so the steps just added are painted.
            guideView.invalidate();
        }
    }

    /**
     * 隐藏引导
     */
    private void hideGuide() {
        guideView.setVisibility(View.GONE);
    }

    /**
     * 开始上传统计数据
     *
     * 统计数据准备就绪时设置统计标志并启动上传服务
     */
    private void startUploadCount() {
        // The returned timestamp is ignored; the call comes before the isReady check.
        statistics.getTimestamp();
        if (statistics.isReady()) {
            // The preference is written before the service start. Because the exception is
            // swallowed, the flag stays true even if startService throws.
            PrefsHelper.getInstance(context).putBoolean("isStartCount", true);
            Log.e("tester", "start count");
            try {
                Intent uploadIntent = new Intent(context, UploadService.class);
                uploadIntent.setAction("com.galtenor.kxqp.action.upload");
                context.startService(uploadIntent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 加载应用列表
     *
     * 主要功能：
     * 1. 从初始数据获取应用列表
     * 2. 添加到适配器
     * 3. 刷新角标数量
     * 4. 通知数据变化
     */
    private void loadAppList() {
        // 获取应用列表
        List<AppItem> apps = InitialData.getInstance(activity).getAppList(-1, 0);
        // The app list comes from InitialData with arguments -1 and 0. Badge counts are refreshed
        // after the list is added and before notifyData, so one redraw shows both.
        appAdapter.addList(apps);
        refreshBadgeCount();
        appAdapter.notifyData();
    }

    /**
     * 主要功能：
     * 1. 标记为已销毁状态
     * 2. 重置动画标志
     * 3. 清理频道流
     * 4. 销毁流式布局
     * 5. 调用父类方法
     */
    @Override
    public void k() {
        // Marked first, before any channel or stream cleanup.
        destroyed = true;
        // -1 means no grid item is in edit mode. onStop and handleBackPressed use the same value.
        AnimationFlags.editIndex = -1;

        // 清理频道流
        if (streamChannels != null && streamChannels.size() > 0) {
            for (StreamChannelBean channelBean : streamChannels) {
                ChannelFragment fragment = channelBean.getJrttChannelFragment();
                if (fragment != null) {
                    // Each channel fragment is released before it goes through the x() removal
                    // chain.
                    fragment.release();
                    x().a().a(fragment).c();
                }
            }
            // Clearing the list means a second call skips the loop.
            streamChannels.clear();
        }

        // 清理适配器
        if (channelAdapter != null) {
            channelAdapter = null;
        }

        // 销毁流式布局
        destroyStream();
        super.k();
    }

    /**
     * 停止时的处理
     *
     * 主要功能：
     * 1. 记录访问统计
     * 2. 动画控制
     * 3. 适配器清理
     * 4. 弹窗关闭
     */
    @Override
    public void onStop() {
        super.onStop();

        // 记录访问统计
        long time = System.currentTimeMillis();
        // Duration is in whole seconds, with the fraction cut off. Example: resume at 10000 ms and
        // stop at 75500 ms record 65.
        AdEventRecorder.recordDuration(context, 1, (time - resumeTime) / 1000);

        // Lets the next playEntryAnimation schedule message 29 again.
        isAnimationScheduled = false;

        // 动画控制
        if (AnimationFlags.editIndex != -1) {
            // Leaving the screen with an item in edit mode does the same as backing out: it
            // animates the menu button, clears editIndex and turns off edit mode.
            animateMenuButton();
            AnimationFlags.editIndex = -1;
            if (editController != null) {
                editController.setEditMode(false);
            }
        }

        if (AnimationFlags.pendingUpdate) {
            AnimationFlags.pendingUpdate = false;
        }

        // 适配器清理
        if (appAdapter != null) {
            RecommendAnimator iconAnimatior = appAdapter.getIconAnimation();
            if (iconAnimatior != null) {
                // The icon animation is stopped before the adapter's own onStop.
                iconAnimatior.stop();
            }
            appAdapter.onStop();
        }

        Log.d("MainFragment", "onStop");
        // Consumes any pending finish-animation flag and closes the action helper; the result is
        // not used here.
        hideFloatWindow();

        // 动画管理器清理
        FinishAnimationManager finishAnimation = FinishAnimationManager.getInstance();
        Log.d("MainFragment", "finishAnimation instance = " + finishAnimation);
        // The shared finish animation is reset and then stopped so it does not continue while the
        // screen is hidden.
        finishAnimation.reset();
        finishAnimation.stop();

        // 弹窗关闭
        dismissPopup();
        // Raised last, after all stop-time cleanup.
        AnimationFlags.stopped = true;
    }

    /**
     * 主要功能：
     * 1. 清理广播接收器
     * 2. 清理适配器
     * 3. 清理广告管理器
     * 4. 清理定时器
     * 5. 释放资源
     */
    @Override
    public void I() {
        // The parent call runs first; all cleanup below follows it.
        super.I();
        adCounter = 0;

        // 清理启动窗口动画
        try {
            LaunchWindowAnimation.getInstance().unRegisterReceiver(context);
            // This shares a try with the unregister call above, so release() runs only when that
            // call returns normally.
            mainController.release();
        } catch (Exception e) {
            Log.d("MainFragment", "context confusion :" + e);
        }

        try {
            NoticeUtil.unregisterCloseReceiver(context);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("MainFragment", "exception = " + e.getMessage());
        }

        // 清理动作接收器
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that was never
            // registered; the catch absorbs that.
            activity.unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 清理网格视图和适配器
        try {
            // Outside single mode, the adapter's receiver is unregistered, the adapter is
            // destroyed and nulled, and both grids are detached from their adapters.
            if (!isSingleMode) {
                if (null != gridView) {
                    if (null != appAdapter) {
                        activity.unregisterReceiver(appAdapter.receiver);
                        appAdapter.onDestroy();
                        appAdapter = null;
                    }
                    gridView.setAdapter(null);
                }
                if (null != appGridView) {
                    appGridView.setAdapter(null);
                }
            } else {
                // In single mode the adapter's receiver is unregistered only when the adapter was
                // reinitialized or the screen never opened. The adapter itself is kept.
                if (adapterReinitialized || !hasOpened) {
                    try {
                        activity.unregisterReceiver(appAdapter.receiver);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 清理Home键接收器
        unregisterHomeKeyReceiver();

        // 清理定时器
        if (null != handler) {
            // Removes every pending message and Runnable, including message 29 from
            // playEntryAnimation and message 1 sent by DelayedMessage.
            handler.removeCallbacksAndMessages(null);
        }
        if (null != countdownHandler) {
            countdownHandler.removeCallbacksAndMessages(null);
        }

        // 清理广告管理器
        try {
            if (null != adManager) {
                activity.unregisterReceiver(adManager);
                // Nulled after unregistering so a repeated call skips this step.
                adManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 清理接收器
        try {
            // This receiver is unregistered from the activity, while homeKeyReceiver2 was
            // unregistered from the application context above.
            activity.unregisterReceiver(homeKeyReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 重置状态
        isResumed = false;
        // Cached grid states are dropped; isResumed is also cleared so later code sees the screen
        // as not resumed.
        gridViewStates.clear();

        adCarouselManager.destroyAll();

        if (adList != null) {
            adList.clear();
        }

        // 清理下载接收器
        if (downloadReceiver != null) {
            activity.unregisterReceiver(downloadReceiver);
        }

    }

    /**
     * 处理返回键按下
     *
     * @return true表示已处理，false表示未处理
     *
     * 主要功能：
     * 1. 处理流式布局返回
     * 2. 处理引导界面返回
     * 3. 处理动作助手返回
     * 4. 处理动画状态返回
     * 5. 处理全局状态
     * 6. 处理适配器返回
     */
    public boolean handleBackPressed() {
        // 处理流式布局返回
        if (streamDragLayout != null && streamDragLayout.getScrollY() > 0) {
            // Handlers are tried in order and the first that returns true ends the search. The
            // stream check comes first, so a present stream layout that is scrolled takes the
            // back press.
            showStream();
            return true;
        }

        // 处理引导界面返回
        if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
            hideGuide();
            return true;
        }

        // 处理动作助手返回
        if (actionHelper != null && actionHelper.handleBack(true)) {
            return true;
        }

        // 处理引导步骤返回
        boolean temp = completeGuideStep();
        if (temp) {
            return temp;
        }

        // 处理动画状态返回
        if (AnimationFlags.editIndex != -1) {
            // Backing out of edit mode clears the index, animates the menu button and redraws the
            // adapter so items lose their edit look.
            AnimationFlags.editIndex = -1;
            animateMenuButton();
            if (appAdapter != null) {
                appAdapter.notifyDataSetChanged();
            }
            if (editController != null) {
                editController.setEditMode(false);
            }
            return true;
        }

        // 处理通用返回
        if (hideFloatWindow()) {
            return true;
        }

        // 处理全局状态
        boolean globalStatus = ClickGuard.getGlobalStatus(context);
        Log.d("MainFragment", "backPressed: globalStatus = " + globalStatus);
        // When ClickGuard reports a global status, the press is consumed with no other action.
        if (globalStatus) {
            return true;
        }

        // 处理适配器返回
        if (appAdapter != null) {
            boolean flag = false;

            RecommendAnimator iconAnimatior = appAdapter.getIconAnimation();
            if (iconAnimatior != null) {
                iconAnimatior.cancel();
            }

            // The popup is dismissed every time. The press is consumed if a popup closed, the
            // finish animation was playing, or an icon animation was running. Example: no popup
            // but a playing animation stops it and returns true.
            boolean adapterFlag = appAdapter.dismissPopWindow();
            FinishAnimationManager finishAnimation = FinishAnimationManager.getInstance();
            boolean animFlagA = AnimationFlags.iconAnimating;
            flag = adapterFlag || finishAnimation.playing || animFlagA;
            if (finishAnimation.playing) {
                finishAnimation.stop();
            }
            if (animFlagA) {
                finishAnimation.reset();
            }
            if (flag) {
                return flag;
            }
        }

        // False lets the caller do its default back handling.
        return false;
    }

    /**
     * 注册Home键接收器
     *
     * 监听Home键按下和流刷新广播
     */
    private void registerHomeKeyReceiver() {
        try {
            if (context != null) {
                // An existing receiver instance is reused, so register and unregister always refer
                // to the same object.
                if (homeKeyReceiver2 == null) {
                    homeKeyReceiver2 = new HomeKeyReceiver();
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction(context.getPackageName() + ".homekey.stream.refresh");
                filter.addAction(context.getPackageName() + ".homekey.pressed");
                // Registered on the application context, so it must be unregistered there as well,
                // which unregisterHomeKeyReceiver does.
                context.getApplicationContext().registerReceiver(homeKeyReceiver2, filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消注册Home键接收器
     */
    private void unregisterHomeKeyReceiver() {
        try {
            if (context != null && homeKeyReceiver2 != null) {
                context.getApplicationContext().unregisterReceiver(homeKeyReceiver2);
                // Nulled so a repeated unregister is skipped and the next register creates a new
                // instance.
                homeKeyReceiver2 = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏浮动窗口
     *
     * @return true表示成功隐藏，false表示未隐藏
     */
    private boolean hideFloatWindow() {
        // Does something only while the pending flag is set. The flag is cleared at the end, so a
        // second call returns false.
        if (AnimationFlags.finishAnimationPending) {
            updateStreamVisibility();
            removeInstalledApps();
            if (actionHelper != null && actionHelper.getVisibility() == View.VISIBLE) {
                // The action helper is closed only if it is currently visible.
                actionHelper.close();
            }

            AnimationFlags.finishAnimationPending = false;
            return true;
        }
        return false;
    }

    private class AppItemCallback implements AppActionCallback {

        @Override
        public void onAppChanged(AppItem appItem) {
            // Forwards the changed item to launchApp with the item's own uid.
            launchApp(appItem, appItem.getUid());
        }
    }

    /**
     * 广告回调接口实现
     */
    public class CpuIconListAdCallBack extends AvdListCallBack {
        public CpuIconListAd adItem;

        @Override
        public void onAdLoaded(ViewGroup viewGroup, Avds_TongjiData data) {
        }

        @Override
        public void onError(String errorMessage, int errorCode) {
            Log.e("CpuIconListAd", "CpuIconListAvd request failure " +
                    "  errorMessage:" + errorMessage + " errorCode:" + errorCode);
        }

        @Override
        public void onAdclick(Avds_TongjiData avds_TongjiData, NativeListAvd data, int position) {
            // The adapter is nulled by I() outside single mode, so clicks that arrive after
            // teardown are logged and dropped.
            if (appAdapter == null) {
                Log.e("CpuIconListAd", "appAdapter==null in onAdclick");
                return;
            }
            appAdapter.onClikenativeListAdCcItem(data, position, gridView);

            if (statistics != null) {
                // Stores getCountAB() plus one through setValueL, only when statistics exists.
                statistics.setValueL(statistics.getCountAB() + 1);
            }

        }
    }

    @Override
    public void h() {
        // Only delegates to the parent.
        super.h();
    }

    /**
     * 延迟消息处理类
     *
     * 用于发送消息
     */
    class DelayedMessage implements Runnable {
        @Override
        public void run() {
            // Each run sends message 1 to the shared handler. I() clears such messages if they are
            // still queued.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    public void g(Bundle bundle) {
        // Only delegates to the parent with the same bundle.
        super.g(bundle);
    }

}
