/*
 * Holds the state of a home-screen fragment: views, dialogs, preference stores, ad and app-loading
 * helpers, and counters, with behaviour limited to one inner task. Static fields such as the
 * shared app list and the install and uninstall flags belong to the class, so every instance sees
 * and changes the same values. MessageRunnable reaches back into its owning fragment through
 * HomeFragment.this and posts message 1 to that fragment's main-looper handler. dayCounterTask is
 * the one instance of it created here.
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
import android.os.Looper;
import android.view.View;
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
import com.mibelor.maid.RecommendItem;
import com.mibelor.maid.ad.AdConfigProvider;
import com.mibelor.maid.ad.AdLoader;
import com.mibelor.maid.ad.AdManager;
import com.mibelor.maid.ad.AppItem;
import com.mibelor.maid.ad.AppLoadCallback;
import com.mibelor.maid.ad.AppUidRequest;
import com.mibelor.maid.ad.FloatView;
import com.mibelor.maid.ad.OverlayView;
import com.galtenor.kxqp.broadcast.HaveNewVersionReceiver;
import com.galtenor.kxqp.stream.bean.StreamChannelBean;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class itself implements the click listener and both state-listener interfaces, so the
 * fragment can be passed directly as its own callback.
 */
public class HomeFragment extends Fragment
        implements View.OnClickListener, AppStateListener, AdStateListener
{

    // Posts message 1 to the fragment's handler.
    class MessageRunnable implements Runnable{

        @Override
        public void run() {
            // Because mHandler is bound to the main looper, the message is queued for the UI
            // thread even when run() executes on another thread.
            HomeFragment.this.mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * These static values outlive any single fragment instance and keep their values when the
     * fragment is recreated, until the process ends.
     */
    public static int iconCount;
    /**
     * This is not final, so any code in this class can still reassign it at runtime.
     */
    private static long REFRESH_INTERVAL = 400L;
    public static int bannerCount;
    public static boolean busy;
    public static boolean hasShownPromo;
    public static boolean fromInstall;
    public static boolean fromUninstall;
    private static boolean initRecord;
    /**
     * The list is created once when the class loads and is then shared and mutated by all
     * instances; it is never null unless reassigned.
     */
    public static List<AppItem> appList = new ArrayList<>();
    public static boolean isShown = false;
    public static int selectedPage = -1;
    private Resources resources;
    private Context context;
    private Activity activity;
    private DrawerLayout drawerLayout;
    private Button button;
    private GuideHelper guideHelper;
    private ImageView iconImage;
    private TextView menuTitle;
    private LinearLayout adLayout;
    private AdConfigProvider adRequester;
    private IntentFilter intentFilter;
    private SharedPreferences iconPrefs;
    private GridView gridView;
    private Button addAppButton;
    private LaunchArgs mPendingArgs;
    private String currentPkg;
    private BroadcastReceiver broadcastReceiver;
    private HaveNewVersionReceiver haveNewVersionReceiver;
    private View contentView;
    private ImageView addButton;
    private LinearLayout vipLayout;
    private LinearLayout bannerLayout;
    private LinearLayout newsLayout;
    private TextView vipText;
    private int iconWidth;
    private int iconHeight;
    private ImageView shareImage;
    private ImageView searchImage;
    private RelativeLayout fullLayout;
    private View noticeView;
    private AppLoadCallback appLoadCallback;
    private PopupWindow mPopupWindow;
    private  SharedPreferences sharePrefs;
    private SharedPreferences adPrefs;
    private ChannelPagerAdapter streamChannels;
    private AppUidRequest appLoader;
    private StreamAdFragment streamFragment;
    private TextView dayText;
    private AdLoader adLoader;
    private boolean appInfoChanged;
    private boolean pendingRefresh;
    private OverlayView guideLayer;
    private SharedPreferences settingsPrefs;
    private Dialog newsDialog;
    private Dialog guide;
    private Dialog floatDialog;
    private ImageView vipEntranceImage;
    private FrameLayout mGuideLayout;
    private TextView mAddAppText;
    private TextView mAddBtText;
    private SharedPreferences userPrefs;
    private long lastClickTime;
    private AdManager adController;
    private boolean deferIconSave;
    private ArrayList<AppInfo> installedApps;
    private SharedPreferences recordPrefs;
    private FloatView floatView;
    private ImageView aboutBanner;
    private SharedPreferences streamPrefs;
    private BroadcastReceiver packageReceiver;
    private Dialog expireDialog;
    public View rootView;
    public AppInfo mSelectedApp;
    public AppInfo mLastApp;
    Dialog mGuideDialog;
    private GridView gridView2;
    private AppAdapter adapter;
    private String mActionPrefix;
    private RelativeLayout emptyLayout;
    /**
     * adState and lastIndex start at -1 rather than the default 0 that Java gives an unset int
     * field, so 0 stays distinguishable.
     */
    int adState = -1;
    int lastIndex = -1;
    boolean flagSet = false;
    private ArrayList<AppInfo> items = new ArrayList<>();
    private String currentActivity = null;
    private long refreshPeriod = 900000L;
    /**
     * The array has exactly three slots, each null until it is assigned.
     */
    private String[] mPendingArgsList = new String[3];
    private long clickInterval = 2000L;
    private int mAdPosition = -1;
    private boolean adLoaded = false;
    private boolean adShown = false;
    private int billingType = -1;
    private boolean guideShown = false;
    private int mSecondaryAdIndex = -1;
    private int mPrimaryAdIndex = -1;
    /**
     * A HashMap returns null rather than false for a key that was never put, so unboxing get()
     * directly into a boolean would throw a NullPointerException.
     */
    private Map<Integer, Boolean> mPendingChecks = new HashMap<>();
    private boolean hasNewVersion = false;
    private AdListCallback adListCallback = new AdListCallback();
    private boolean appListLoaded = false;
    private long lastRefreshTime = 0L;
    private boolean exitPending = false;
    private int maxRetries = 5;
    public List<RecommendItem> beans = new ArrayList<>();
    /**
     * This is declared before mHandler, but the runnable only reads mHandler when run() is called.
     * That works as long as run() isn't called during field initialization.
     */
    private MessageRunnable dayCounterTask = new MessageRunnable();
    /**
     * Passing the main looper explicitly lets this handler be built on any thread, not only one
     * that has its own looper.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean streamLoaded = false;
    private boolean streamShown = false;
    private Dialog loadingDialog = null;
    /**
     * It starts as an empty list rather than null, so it can be iterated before any channels
     * arrive.
     */
    private List<StreamChannelBean> streamHolder = new ArrayList<>();
    /**
     * Unlike the static selectedPage, which starts at -1, this per-instance index starts at 0.
     */
    private int selectedIndex = 0;
}
