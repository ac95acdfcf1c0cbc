/*
 * Drives the main home screen fragment. It looks up views from the host activity, wires their
 * click listeners, and keeps the shortcut grid adapter and the per-uid drag grids in the
 * AppGridContainer in step as apps are added or installed. An added app goes into the adapter's
 * list with uid 0, then into every grid whose tag uid lacks that package, each entry being its own
 * AppInfo copy. Clicks on tagged tiles pass an editing check and a 300 ms repeat filter before the
 * integer tag picks the activity to open. The init methods read views through
 * activity.findViewById, so they need the host activity's layout in place first.
 */
package com.mibelor.maid.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.mibelor.maid.ShareActivity;
import com.mibelor.maid.ViewUtil;
import com.mibelor.maid.pay.AppActionCallback;
import com.mibelor.maid.pay.AppGridContainer;
import com.mibelor.maid.pay.CpuIconListAd;
import com.mibelor.maid.pay.DragGridView;
import com.mibelor.maid.pay.PayUtil;
import com.mibelor.maid.main.pay.VipActivity;
import com.galtenor.kxqp.avds.AvdListCallBack;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.NativeListAvd;
import com.galtenor.kxqp.config.AppConfig;
import com.galtenor.kxqp.helper.ActivityHelper;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener, AppInfoListener, MainPageListener {

    /**
     * Shown or hidden only through setAdContainerVisibility; addAppInfo makes it visible again
     * only when it is currently GONE.
     */
    private RelativeLayout emptyLayout;
    private Resources resources;
    private Context context;
    private Activity activity;
    private DrawerLayout drawerLayout;
    /**
     * The tag switches between "ib_menuorcontent" and "edit_over" in animateMenuButton, and that
     * tag decides which look the button gets next.
     */
    private Button actionButton;//编辑/完成按钮
    private MainScroller mainScroller;
    private ImageView menuImage;
    private TextView dayText;
    /**
     * Holds the "firstStartTime" stamp that updateDayLasting writes on first use and counts days
     * from.
     */
    private SharedPreferences extractInfoPrefs;
    private TextView infoText;
    private GridView appGridView;
    private Button addButton;//添加一个新的app
    private AdManager adManager;
    private View rootView;
    private ImageView addButton2;
    private AppShortcutGridAdapter appAdapter;
    private LinearLayout adViewLayout;
    private LinearLayout newsLayout;
    private LinearLayout vipLayout;
    private TextView vipText;
    private int slideInAnim;
    private int slideOutAnim;
    ImageView searchImage;
    private ImageView shareImage;
    private RelativeLayout fullLayout;
    private View loadingView;
    /**
     * Holds one DragGridView per uid, and each grid's tag is parsed as that uid by
     * refreshOtherGridViews and addAppInfo.
     */
    private AppGridContainer editController;
    /**
     * setup(context) is called on the container in initGridContainer only when this is true.
     */
    private boolean containerEnabled;
    private ImageView iconImage;
    private ImageView notificationImage;
    private TextView menuTitleText;
    private ImageView vipEntranceImage;
    /**
     * The "news" int read here (default 1) decides, for VIP users, whether the VIP tile reads
     * "我的VIP" or the ad layout is hidden.
     */
    private SharedPreferences newsPreferences;
    public View contentView;
    public SplashAdCallback splashCallback = new SplashAdCallback();
    /**
     * 15 × 60 × 1000 = 900,000 ms.
     */
    private long adIntervalMillis = 15 * 60 * 1000;
    private String[] texts = new String[3];
    private long pauseInterval = 2000;
    private boolean bannerLoaded = false;
    /**
     * Set by every addAppInfo call, even one that returns early for a null package name.
     */
    private boolean appInfoChanged = false;

    /**
     * Delay for 1 day to refresh  dayText,
     */
    private DelayedMessage dayRefreshRunnable = new DelayedMessage();
    /**
     * Holds the previous and latest click timestamps that onClick compares.
     */
    private long[] clickTimes = new long[2];
    ArrayList<AppInfo> appInfos = new ArrayList<>();
    ArrayList<NativeListAvd> nativeAdList = new ArrayList<>();

    /**
     * Passes native-list ad clicks on to the grid adapter and logs failed ad requests.
     */
    public class CpuIconListAdCallBack extends AvdListCallBack {
        public CpuIconListAd adItem;

        @Override
        public void onAdLoaded(ViewGroup adContainer, Avds_TongjiData avds_tongji_data) {

        }

        @Override
        public void onAdclick(Avds_TongjiData avds_tongji_data, NativeListAvd avdListAdItem, int typeId) {
            if (appAdapter == null) {
                Log.e("CpuIconListAd", "appAdapter==null in onAdclick");
                return;
            }
            appAdapter.onClikenativeListAdCcItem(avdListAdItem, typeId, gridView);
            if (statistics != null) {
                statistics.setValueL(statistics.getCountAB() + 1);
            }
        }

        @Override
        public void onError(String s, int i) {
            Log.e("CpuIconListAd", "CpuIconListAvd request failure   errorMessage:" + s + " errorCode:" + i);
        }
    }

    /**
     * Refreshes the activity icons on every other home key broadcast.
     */
    class HomeKeyReceiver extends BroadcastReceiver {
        private boolean homeKeyPressed = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only the broadcast whose action is the package name plus ".homekey.pressed" counts,
            // and a null action is skipped before equals is called.
            if (action != null && action.equals(context.getPackageName() + ".homekey.pressed")) {
                // The flag alternates. The first press sets it and refreshes the icons, the second
                // only clears it, and the third refreshes again.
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
     * Launches a changed app under the uid stored in its own AppInfo.
     */
    private class AppItemCallback implements AppActionCallback {

        @Override
        public void onAppChanged(final AppInfo appInfo) {
            launchApp(appInfo, appInfo.getUid());
        }
    }

    /**
     * Both the full layout and the shadow view are resolved by resource name, so both ids must
     * exist in the activity layout. A tap on either one sends the package name plus ".action.dele"
     * broadcast only while MainActivity.inDeleteMode is set; otherwise it does nothing.
     */
    private void initFullLayout() {
        int fullLayoutId = resources.getIdentifier("full_layout", "id", context.getPackageName());
        fullLayout = (RelativeLayout) activity.findViewById(fullLayoutId);
        fullLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.inDeleteMode) {
                    Intent msgIntent = new Intent(context.getPackageName() + ".action.dele");
                    context.sendBroadcast(msgIntent);
                }
            }
        });
        int iview = resources.getIdentifier("shadow_view", "id", context.getPackageName());
        loadingView = activity.findViewById(iview);
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.inDeleteMode) {
                    Intent msgIntent = new Intent(context.getPackageName() + ".action.dele");
                    context.sendBroadcast(msgIntent);
                }

            }
        });
    }

    /**
     * Everything after the lookups runs only when PayUtil.showAddIcon is true. Then the text add
     * button is removed and the image button is shown, or made INVISIBLE when
     * AppConfig.hideAddIcon is set, so it still keeps its space.
     */
    private void initAddButton() {
        addButton = (Button) activity.findViewById(R.id.add_but);
        new RelativeLayout.LayoutParams(DensityUtils.dpToPx(context, 90.0f), DensityUtils.dpToPx(context, 90.0f));
        addButton2 = (ImageView) activity.findViewById(R.id.m_add);
        if (PayUtil.showAddIcon(context)) {
            addButton.setVisibility(View.GONE);
            addButton2.setVisibility(AppConfig.hideAddIcon(context) ? View.INVISIBLE : View.VISIBLE);
            addButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding is blocked while editing. Before AddAppActivity starts, action 4 is
                    // recorded and the adapter leaves delete mode, so the grid is not left in
                    // delete mode behind the new screen.
                    if (StoreUtil.checkEditing(context)) {
                        return;
                    }
                    ActionRecorder.getInstance().record(context, 4);
                    if (appAdapter != null) {
                        appAdapter.setIsDelete(false);
                        handleDeleteMode();
                    }
                    Intent intent = new Intent(context, AddAppActivity.class);
                    ActivityHelper.beforeAddApp(context);
                    context.startActivity(intent);
                    // The zoom transition can only be applied when the context is an Activity.
                    if (context instanceof Activity) {
                        ((Activity) context).overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
                    }
                }
            });
        }
    }

    private void initGridContainer() {
        editController = (AppGridContainer) rootView.findViewById(R.id.layout_container);
        if (containerEnabled) {
            editController.setup(context);
        }
    }

    /**
     * Drops entries flagged isPreToList whose download status is 1. It removes them through the
     * iterator, which avoids a ConcurrentModificationException while walking the list. The list is
     * reloaded and the adapter notified only if something was removed, but the container is always
     * told to refresh.
     */
    public void removeInstalledApps() {
        if (appAdapter == null) {
            return;
        }
        Iterator<AppInfo> iterator = appAdapter.getAppInfoList().iterator();
        boolean isChanged = false;
        while (iterator.hasNext()) {
            AppInfo appInfo = iterator.next();
            if (appInfo != null && appInfo.isPreToList() && appInfo.getDownloadStatus() == 1) {
                iterator.remove();
                isChanged = true;
            }
        }
        if (isChanged) {
            loadAppList();
            appAdapter.notifyData();
        }
        if (editController != null) {
            editController.notifyChanged(true);
        }
    }

    /**
     * Rebuilds every grid except the one for appUid from InitialData's apps for that grid's uid,
     * then refreshes the appUid grid last.
     */
    public void refreshOtherGridViews(int appUid) {
        try {
            int gridSize = editController.getGridViewListSize();
            int appIndex = -1;
            int shift = 0;
            for (int i = 0; i < gridSize; i++) {
                // shift keeps the index in line when an update removes a grid. For grids with uids
                // [0, 5, 7] and appUid 5, if updating grid 0 returns true then shift becomes 1.
                // Step 1 then reads index 0, which now holds uid 5, and step 2 reads index 1,
                // which holds uid 7.
                int index = i - shift;
                DragGridView dragGridView = editController.getGridView(index);
                int indexUid = Integer.parseInt(dragGridView.getTag().toString());
                if (appUid != indexUid) {
                    ArrayList<AppInfo> appInfoList = InitialData.getInstance(activity).getApps(-1, indexUid);
                    if (editController.updateGrid(appInfoList, index)) {
                        // the following grids move up by one index
                        shift++;
                    }
                } else {
                    appIndex = index;
                }
            }
            if (appIndex != -1) {
                editController.refreshGrid(appIndex);
            }
        } catch (Exception combineException) {
            combineException.printStackTrace();
            Log.e("MainFragment", "refresh Other GridView :" + combineException);
        }
    }

    /**
     * The adapter must be set before this is called, since its list is read before the null
     * package check.
     */
    public void addAppInfo(AppInfo appInfo) {
        appInfoChanged = true;
        List<AppInfo> appInfoList = appAdapter.getAppInfoList();
        String appPackageName = appInfo.getAppPackageName();
        if (appPackageName == null) {
            return;
        }
        boolean isNew = isNewPackage(appPackageName);
        // Because of the short-circuit, the main list is not touched when InitialData already
        // lists the package. When it is new, a copy with uid 0 is added unless the adapter list
        // already has it.
        if (isNew && addIfAbsent(appInfoList, appInfo, 0)) {
            appAdapter.notifyDataSetChanged();
            if (emptyLayout != null && emptyLayout.getVisibility() == View.GONE) {
                setAdContainerVisibility(View.VISIBLE);
            }
        }
        // The loop stops at the first null grid. Each grid gets its own copy carrying that grid's
        // uid, and a grid with no list gets a fresh one that is handed to updateGrid.
        for (int i = 0; i < editController.getGridViewListSize(); i++) {
            DragGridView dragGridView = editController.getGridView(i);
            if (dragGridView == null) {
                break;
            }
            int uid = Integer.parseInt(dragGridView.getTag().toString());
            List<AppInfo> list = dragGridView.getList();
            if (list == null) {
                list = new ArrayList<>();
            }
            if (addIfAbsent(list, appInfo, uid)) {
                editController.updateGrid(list, i);
            }
        }
    }

    /**
     * Walks InitialData's apps for 1 and uses a case-sensitive equals. addIfAbsent ignores case
     * instead.
     */
    private boolean isNewPackage(String packageName) {
        for (AppInfo appInfo : InitialData.getInstance(activity).getApps(1)) {
            if (appInfo.getAppPackageName().equals(packageName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds a copy of the app with the given uid unless the list already holds its package.
     */
    private boolean addIfAbsent(List<AppInfo> list, AppInfo appInfo, int uid) {
        if (list != null && appInfo != null) {
            // The copy is made first, so setUid changes only the stored copy and the caller's
            // AppInfo keeps its uid.
            AppInfo copy = new AppInfo(appInfo);
            boolean found = false;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getAppPackageName().equalsIgnoreCase(copy.getAppPackageName())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                copy.setUid(uid);
                list.add(copy);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * The first call stores now as the start time, so it shows day 0. Days are whole elapsed days,
     * truncated: 36 hours is 129,600,000 ms / 86,400,000 = 1. The method then schedules itself
     * again, one day later.
     */
    private void updateDayLasting() {
        String dayLastingText = (String) dayText.getText();
        long startTime = extractInfoPrefs.getLong("firstStartTime", 0);
        long currentTime = System.currentTimeMillis();
        if (startTime == 0) {
            extractInfoPrefs.edit().putLong("firstStartTime", currentTime).apply();
            startTime = currentTime;
        }
        int startDay = (int) ((currentTime - startTime) / 86_400_000);
        int resourceIdentifier = context.getResources().getIdentifier("day_lasting", "string", context.getPackageName());
        String daysText;
        if (resourceIdentifier != 0) {
            daysText = String.format(context.getResources().getString(resourceIdentifier), startDay);
        } else {
            // With no "day_lasting" string, the first run of digits in the current text is
            // replaced. Text with no digits is left as it is.
            daysText = dayLastingText.replaceFirst("[\\d]+", "" + startDay);
        }
        dayText.setText(daysText);

        //set delay to refresh every 1 day
        handler.postDelayed(dayRefreshRunnable, 86_400_000);
    }

    /**
     * 设置 menu 点击效果
     */
    public void animateMenuButton() {
        // In simple mode the add, search, share and VIP icons are hidden while editing, and the
        // action button is shown with a transparent background.
        if (ModeUtil.isSimpleMode(context)) {
            addButton2.setVisibility(View.GONE);
            searchImage.setVisibility(View.GONE);
            shareImage.setVisibility(View.GONE);
            vipEntranceImage.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            ViewUtil.setBackground(actionButton, null);
            actionButton.setBackgroundColor(u().getColor(R.color.transparent));
        }
        ObjectAnimator menuButtonAnimator = ObjectAnimator.ofFloat(actionButton, "scaleX", 1f, 0f);
        menuButtonAnimator.setDuration(200);
        menuButtonAnimator.start();
        menuButtonAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                String tag = actionButton.getTag().toString();
                Drawable drawable = null;
                // Entering edit: the button turns into a 24 dp high text label and is tagged
                // "edit_over", so the next call takes the other branch.
                if (tag.equalsIgnoreCase("ib_menuorcontent")) {
                    ViewGroup.LayoutParams layoutParams = actionButton.getLayoutParams();
                    layoutParams.height = DensityUtils.dpToPx(context, 24.0f);
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    ViewUtil.setBackground(actionButton, null);
                    actionButton.setBackgroundColor(u().getColor(R.color.transparent));
                    actionButton.setText(R.string.menu_over);
                    actionButton.setTag("edit_over");
                } else if (tag.equalsIgnoreCase("edit_over")) {
                    String resName = "icn_more";
                    boolean modeF = ModeUtil.isBlueMode(context.getApplicationContext());
                    if (modeF) {
                        resName = "dr_" + resName + "_blue";
                    } else {
                        ViewGroup.LayoutParams layoutParams = actionButton.getLayoutParams();
                        layoutParams.height = DensityUtils.dpToPx(context, 24.0f);
                        layoutParams.width = DensityUtils.dpToPx(context, 24.0f);
                    }
                    int resId = resources.getIdentifier(resName, "drawable", context.getPackageName());
                    if (resId > 0) {
                        drawable = resources.getDrawable(resId);
                    }
                    actionButton.setText("");
                    if (!ModeUtil.isSimpleMode(context)) {
                        ViewUtil.setBackground(actionButton, drawable);
                    }
                    actionButton.setTag("ib_menuorcontent");
                    // Simple mode skips the icon background and instead restores the add, share
                    // and VIP icons and hides the action button again.
                    if (ModeUtil.isSimpleMode(context)) {
                        addButton2.setVisibility(View.VISIBLE);
                        searchImage.setVisibility(View.GONE);
                        shareImage.setVisibility(View.VISIBLE);
                        vipEntranceImage.setVisibility(View.VISIBLE);
                        actionButton.setVisibility(View.GONE);
                    }
                }
                actionButton.clearAnimation();
                ObjectAnimator menuButtonInAnimator = ObjectAnimator.ofFloat(actionButton, "scaleX", 0f, 1f);
                menuButtonInAnimator.setDuration(200);
                menuButtonInAnimator.start();
            }
        });
    }

    /**
     * Only VISIBLE and GONE are applied to emptyLayout. INVISIBLE or any other value is ignored,
     * as is a call made before emptyLayout exists.
     */
    public void setAdContainerVisibility(int visibility) {
        if (emptyLayout != null) {
            if (visibility == View.VISIBLE) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else if (visibility == View.GONE) {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The action button gets its listener and look, then starts hidden. refreshMenuButton also
     * runs a second time whether or not the button was found.
     */
    private void initTitleBar() {
        mainScroller = (MainScroller) activity.findViewById(R.id.main_scroller);
        menuTitleText = (TextView) activity.findViewById(R.id.menu_top_title);
        actionButton = (Button) activity.findViewById(R.id.ib_menuorcontent);
        if (actionButton != null) {
            actionButton.setOnClickListener(new SettingsClickListener());
            refreshMenuButton();
            actionButton.setVisibility(View.GONE);
        }
        refreshMenuButton();
        if (rootView != null) {
            iconImage = (ImageView) activity.findViewById(R.id.iv_icon);
            iconImage.setTag("mIv_icon");
            iconImage.setOnClickListener(new SettingsClickListener());
        }
        notificationImage = (ImageView) activity.findViewById(R.id.notification_img);
        menuImage = (ImageView) activity.findViewById(R.id.m_menu);
        menuImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the drawer toggle and the VIP entrance do nothing while
                // StoreUtil.checkEditing reports editing.
                if (StoreUtil.checkEditing(context)) {
                    return;
                }
                // toggle the start drawer
                if (drawerLayout.g(8388611)) {
                    drawerLayout.f(8388611);
                } else {
                    drawerLayout.e(8388611);
                }
            }
        });
        vipEntranceImage = (ImageView) activity.findViewById(R.id.icon_vip_entrance);
        vipEntranceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StoreUtil.checkEditing(context)) {
                    return;
                }
                openActivity(context, VipActivity.class);
            }
        });
    }

    private void initMainViews() {
        // Splits the width from getFirstIntSetting into thirds. For 1080 px at density 3, 28 dp is
        // 84 px, so single = (1080 - 84) / 3 = 332. With 24 dp = 72 px, second = 1080 - 72 - 332 =
        // 676.
        int singleWidth = (getFirstIntSetting() - DensityUtils.dpToPx(context, 28.0f)) / 3;
        int secondWidth = getFirstIntSetting() - DensityUtils.dpToPx(context, 24.0f) - singleWidth;

        adViewLayout = (LinearLayout) findViewByIdRes(R.id.ll_main_adView);

        newsLayout = (LinearLayout) findViewByIdRes(R.id.ll_main_news);
        newsLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showNewsHideDialog(context);
                // Returning true consumes the long press, so the view's normal click handling
                // does not follow it.
                return true;
            }
        });
        setViewSize(newsLayout, secondWidth, singleWidth);
        // The integer tags set here (1 news, 6 VIP, 7 search, 8 share) are what onClick switches
        // on.
        setClickableWithTag(newsLayout, 1);

        vipLayout = (LinearLayout) findViewByIdRes(R.id.ll_main_vip);
        setViewSize(vipLayout, singleWidth, singleWidth);
        setClickableWithTag(vipLayout, 6);

        searchImage = (ImageView) findViewByIdRes(R.id.m_search);
        setClickableWithTag(searchImage, 7);

        shareImage = (ImageView) findViewByIdRes(R.id.m_share);
        setClickableWithTag(shareImage, 8);
        vipText = (TextView) findViewByIdRes(R.id.tv_main_vip);
        // A VIP user with "news" at 1 gets "我的VIP" and tag 9. A VIP user with another value only
        // loses the ad layout. A non-VIP user loses the ad layout and gets "开通VIP" with tag 6.
        if (PayUtil.isVip(context) || VipManager.isJdVip(context)) {
            if (newsPreferences.getInt("news", 1) == 1) {
                vipText.setText("我的VIP");
                vipLayout.setTag(9);
            } else {
                adViewLayout.setVisibility(View.GONE);
            }
        } else {
            adViewLayout.setVisibility(View.GONE);
            vipText.setText("开通VIP");
            vipLayout.setTag(6);
        }
        // These transitions are used by openActivity, so they are 0 until this method has run.
        slideInAnim = R.anim.slide_left_in;
        slideOutAnim = R.anim.slide_left_out;
    }

    private View findViewByIdRes(int id) {
        return activity.findViewById(id);
    }

    /**
     * 设置可点击，顺便带上标记
     */
    private void setClickableWithTag(View view, int tag) {
        if (view == null) {
            return;
        }
        // The tag must be an Integer-like value, because onClick parses its toString.
        view.setOnClickListener(this);
        view.setTag(tag);
    }

    private void openActivity(Context context, Class clazz) {
        if (context != null && clazz != null) {
            openActivity(new Intent(context, clazz));
        }
    }

    private void openActivity(Intent intent) {
        openActivity(intent, true);
    }

    /**
     * A null intent is ignored. With animation, the slide transitions chosen in initMainViews are
     * applied after the start.
     */
    private void openActivity(Intent intent, boolean withAnimation) {
        if (intent == null) {
            return;
        }
        startActivity(intent);
        if (withAnimation) {
            activity.overridePendingTransition(slideInAnim, slideOutAnim);
        }
    }

    private void setViewSize(View view, int width, int height) {
        // The cast requires the view's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View view) {
        if (StoreUtil.checkEditing(context)) {
            return;
        }
        // ignore a second click within 300 ms
        clickTimes[0] = clickTimes[1];
        clickTimes[1] = System.currentTimeMillis();
        // For clicks at 1000 and 1250 ms the gap is 250, so the second is dropped. A dropped click
        // still becomes the new previous time, so a rapid series keeps being dropped.
        if (clickTimes[1] - clickTimes[0] < 300) {
            return;
        }
        int tag = Integer.valueOf(view.getTag().toString());
        // Tag 1 and tag 7 both send tracker event 122/1003 and open ExploreActivity, but only tag
        // 7 adds the "from" extra. Tags 6 and 9 both open VipActivity, and unknown tags do
        // nothing.
        if (tag != 1) {
            switch (tag) {
                case 6:
                    openActivity(context, VipActivity.class);
                    break;
                case 7: {
                    EventTracker.getInstance().newBuilder().setType(122).setAction(1003).build().send(context);
                    Intent intent = new Intent(context, ExploreActivity.class);
                    intent.putExtra("from", "mainFragment");
                    openActivity(intent, true);
                    break;
                }
                case 8:
                    openActivity(context, ShareActivity.class);
                    break;
                case 9:
                    openActivity(context, VipActivity.class);
                    break;
                default:
                    break;
            }
        } else {
            EventTracker.getInstance().newBuilder().setType(122).setAction(1003).build().send(context);
            openActivity(context, ExploreActivity.class);
        }
    }
}
