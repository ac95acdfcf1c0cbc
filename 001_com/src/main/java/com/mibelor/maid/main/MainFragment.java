/*
 * Holds the state of the main screen fragment and wires up a native icon-list ad callback and a
 * splash skip countdown. Ad clicks are passed to the grid adapter together with the grid view and
 * counted in shared statistics. The countdown runs as a chain of handler messages:
 * countdownRunnable sends the first one, each message updates the skip label and schedules the
 * next, and when it reaches zero the main view is set up. showMainRunnable reaches setupMainView
 * directly, and the static fields are shared by every instance of the fragment.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.mibelor.maid.main.pay.AccountInfo;
import com.mibelor.maid.main.pay.AdItem;
import com.mibelor.maid.main.pay.ItemInfo;
import com.mibelor.maid.main.pay.UpdateInfo;
import com.mibelor.maid.main.pay.VipInfo;
import com.galtenor.kxqp.avds.AvdListCallBack;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.NativeListAvd;
import com.galtenor.kxqp.stream.bean.StreamChannelBean;
import com.galtenor.kxqp.ui.view.GuideView;
import com.galtenor.kxqp.ui.view.StreamDragLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页
 */
public class MainFragment extends Fragment implements
        View.OnClickListener, MainActionListener, AdCallbackListener {

    /**
     * Receives native list ad events and sends clicks to the fragment's grid adapter; load events
     * are ignored.
     */
    public class IconListAdCallback extends AvdListCallBack {
        public AdItem adItem;

        @Override
        public void onAdLoaded(ViewGroup group, Avds_TongjiData data) {}

        @Override
        public void onAdclick(Avds_TongjiData data, NativeListAvd avd, int i1) {
            // A click that arrives before the adapter exists is logged and dropped, and it is not
            // counted either.
            if (MainFragment.this.appAdapter == null) {
                Log.e("CpuIconListAd", "appAdapter==null in onAdclick");
                return;
            }
            // The grid view is passed along so the adapter can act on the clicked ad within the
            // grid on screen.
            MainFragment.this.appAdapter.onClikenativeListAdCcItem(avd, i1, MainFragment.this.gridView);
            // The statistics object is static and may not be set yet, so the count goes up only
            // when it exists.
            if (MainFragment.statistics != null) {
                MainFragment.statistics.setClickCount(MainFragment.statistics.getClickCount() + 1);
            }
        }

        @Override
        public void onError(String s, int i1) {
            // Failures are only logged, so a failed request does not retry or change any state.
            Log.e("CpuIconListAd", "CpuIconListAvd request failure   errorMessage:" + s + " errorCode:" + i1);
        }
    }

    public static boolean sFirstStart;
    public static boolean sFromShortcut;
    public static boolean sNeedRestart;
    public static boolean sAdLoaded;
    /**
     * Splash timeout in milliseconds, 4000 meaning four seconds.
     */
    private static int sSplashTimeout = 4000;
    private static boolean sInitialized;
    /**
     * Shared by all instances and by the inner ad callback, so clicks from any instance go into
     * one count.
     */
    private static AdStatistics statistics;
    public static int sScreenWidth;
    /**
     * Animation length in milliseconds.
     */
    private static long sAnimDuration = 400L;
    public static int sScreenHeight;
    public static List<ItemInfo> itemList = new ArrayList<>();
    public static boolean sDataChanged = false;
    /**
     * -1 means that no item has been selected.
     */
    public static int sSelectedIndex = -1;
    public MainController controller;
    private String launchSource;
    private RelativeLayout rootLayout;
    private Resources resources;
    private Context context;
    private Activity activity;
    private DrawerLayout drawerLayout;
    private Button menuButton;
    private MenuAdapter menuAdapter;
    private ImageView menuIcon;
    private TextView titleText;
    private LinearLayout menuLayout;
    private AccountInfo accountInfo;
    private IntentFilter intentFilter;
    private SharedPreferences appPrefs;
    private TextView skipTextView;
    private GridView shortcutGrid;
    private Button addButton;
    private DialogHelper dialogHelper;
    private String currentVersion;
    private BroadcastReceiver updateReceiver;
    private View splashView;
    private ImageView splashImage;
    Dialog loadingDialog;
    private GridView gridView;
    private AppAdapter appAdapter;
    private TextView userNameText;
    private TextView vipText;
    private SharedPreferences userPrefs;
    private long lastClickTime;
    private SharedPreferences adPrefs;
    private boolean jumpDone;
    private LinearLayout bottomLayout;
    private LinearLayout topLayout;
    private LinearLayout adLayout;
    private TextView tipText;
    private int itemWidth;
    private int itemHeight;
    private ImageView arrowImage;
    private ImageView closeImage;
    private RelativeLayout splashLayout;
    private View maskView;
    private VipInfo vipInfo;
    private PopupWindow popupWindow;
    private boolean resumed;
    private boolean paused;
    private boolean visibleToUser;
    private boolean viewCreated;
    private boolean privacyAgreed;
    private UpdateInfo updateInfo;
    private ImageView redDotImage;
    private SharedPreferences settingsPrefs;
    private Dialog permissionDialog;
    private Dialog updateDialog;
    private Dialog exitDialog;
    private ImageView bannerImage;
    private FrameLayout adContainer;
    private Dialog privacyDialog;
    private boolean adShown;
    private SharedPreferences guidePrefs;
    private SharedPreferences statPrefs;
    private StreamHelper streamHelper;
    private GuideView guideView;
    private MenuController menuController;
    private TextView countText;
    private RecommendAdapter recommendAdapter;
    private boolean streamEnabled;
    private ArrayList<AppItem> appItems;
    private SharedPreferences streamPrefs;
    private StreamDragLayout streamDragLayout;
    private ImageView streamIcon;
    private SharedPreferences configPrefs;
    private BroadcastReceiver packageReceiver;
    public View rootView;
    public AppItem selectedItem;
    public AppItem pendingItem;
    boolean refreshPending;
    public SplashAdCallback splashAdCallback = new SplashAdCallback();
    /**
     * -1 means that no position has been clicked yet; longClickPosition uses the same sentinel.
     */
    int clickedPosition = -1;
    int longClickPosition = -1;
    boolean editMode = false;
    private ArrayList<AppItem> installedItems = new ArrayList<>();
    private String packageName = null;
    /**
     * Interval in milliseconds, 900000 ms being fifteen minutes.
     */
    private long refreshInterval = 900000L;
    /**
     * Fixed to three titles, one per tab, with currentTab at -1 until a tab is chosen.
     */
    private String[] tabTitles = new String[3];
    /**
     * Interval in milliseconds, 2000 ms being two seconds.
     */
    private long exitInterval = 2000L;
    private int currentTab = -1;
    private boolean dialogShowing = false;
    private boolean guideShown = false;
    /**
     * Leads straight to setupMainView, the same call the countdown makes when it ends, so the main
     * view can be shown without waiting.
     */
    final Runnable showMainRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("MainFragment", "showMainRunnable");
            MainFragment.this.setupMainView();
        }
    };
    private boolean splashFinished = false;
    private int dragPosition = -1;
    private boolean isDragging = false;
    private int pendingAction = -1;
    private int pendingPosition = -1;
    private Map<Integer, Boolean> adLoadedMap = new HashMap<>();
    private boolean networkAvailable = false;
    private IconListAdCallback iconListAdCallback = new IconListAdCallback();
    private boolean backPressed = false;
    private long showAdTime = 0L;
    private boolean advActive = false;
    /**
     * Seconds left on the skip button. Each tick shows the value and then lowers it, so starting
     * at 5 the label reads 5, 4, 3, 2, 1, 0.
     */
    private int countdown = 5;
    public List<com.galtenor.kxqp.GameInfo> gameInfoList = new ArrayList<>();
    // Counts down once per second on the skip button, then shows the main view unless the ad was clicked
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Only message 0 drives the countdown, and any other message is ignored here.
            if (message.what == 0) {
                int identifier = MainFragment.this.resources.getIdentifier("jump", "string", MainFragment.this.packageName);
                // The label is updated only if the "jump" string resource is found; the countdown
                // keeps running either way.
                if (identifier > 0) {
                    String string = MainFragment.this.resources.getString(identifier);
                    MainFragment.this.skipTextView.setText(string + "  " + MainFragment.this.countdown);
                }
                // At zero the chain stops and no new message is sent. The main view is set up only
                // if jumpDone is still false, so a skip that has already happened does not set it
                // up twice.
                if (MainFragment.this.countdown == 0) {
                    if (!MainFragment.this.jumpDone) {
                        MainFragment.this.setupMainView();
                    }
                } else {
                    // The value is lowered before the next message is queued one second later.
                    // Starting from 5, the last tick comes about five seconds after the first.
                    MainFragment.this.countdown--;
                    MainFragment.this.countdownHandler.sendEmptyMessageDelayed(0, 1000L);
                }
            }
        }
    };
    /**
     * Starts the countdown by sending the first message 0 without delay. If it runs twice, two
     * chains would tick at the same time and lower the countdown twice as fast.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            MainFragment.this.countdownHandler.sendEmptyMessage(0);
        }
    };
    private DelayedMessage delayedMessage = new DelayedMessage();
    private boolean firstResume = false;
    private boolean shortcutCreated = false;
    private Dialog streamDialog = null;
    private List<StreamChannelBean> streamChannelList = new ArrayList<>();
    private int pageIndex = 0;

    /**
     * Runnable that sends message 1 through the fragment's handler field when it runs.
     */
    class DelayedMessage implements Runnable {
        @Override
        public void run() {
            MainFragment.this.handler.sendEmptyMessage(1);
        }
    }

}
