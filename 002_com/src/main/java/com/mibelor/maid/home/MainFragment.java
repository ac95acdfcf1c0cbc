/*
 * Home-screen fragment that, once its activity exists, starts a background service, opens its
 * preference files, builds the center area and an optional news stream, and then picks a splash
 * path or calls setupSplashLayout directly. Recommended-app icons flow from loadActivityIcons to
 * loadActivityIcon. That method queries one game on a worker thread and posts every change to the
 * adapter's icon list or to primaryItems back through delayHandler. Splash attempts share
 * lastClickTime as a 5-second gate, and ad splashes are bounded by showMainRunnable.
 * updateStreamMargins and scrollToTop coordinate the moving stream views and the drawer scroll
 * loop.
 */
package com.mibelor.maid.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.mibelor.maid.DrawableUtil;
import com.mibelor.maid.home.support.CenterView;
import com.mibelor.maid.home.support.ChannelItem;
import com.mibelor.maid.home.support.CarouselView;
import com.mibelor.maid.home.support.AppClickCallback;
import com.mibelor.maid.home.support.AppListView;
import com.mibelor.maid.home.support.ChannelPager;
import com.mibelor.maid.home.support.FeatureChecker;
import com.mibelor.maid.home.support.StreamCacheManager;
import com.mibelor.maid.home.support.StreamNavigateView;
import com.mibelor.maid.home.support.StreamNewsView;
import com.mibelor.maid.home.support.StreamUidHelper;
import com.mibelor.maid.home.support.SwitchManager;
import com.galtenor.kxqp.GameInfo;
import com.galtenor.kxqp.IconDownloader;
import com.galtenor.kxqp.StatisticsHelper;
import com.galtenor.kxqp.config.StreamSwitch;
import com.galtenor.kxqp.pay.PayHelper;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.stream.bean.StreamChannelBean;
import com.galtenor.kxqp.stream.util.StreamManager;
import com.galtenor.kxqp.stream.util.TouTiaoStreamNet;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.view.StreamDragLayout;
import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener, ShowCallback,ScrollCallback {

    /**
     * Shared by every instance. buildStreamChannels turns each entry into one stream page, so an
     * item's list index becomes its fragment position.
     */
    public static List<ChannelItem> channelList = new ArrayList<>();
    private SharedPreferences guidePrefs;
    private MainPresenter mainPresenter;
    private StreamDragLayout streamLayout;
    private AppListView channelListView;
    private ChannelAdapter channelAdapter;
    private boolean contentVisible = true;
    /**
     * Distance passed to moveDrawers on every tick of the scrollToTop loop.
     */
    private int scrollStepPx = 150;
    /**
     * Set after the first scrollToTop tick. Together with isFullyOpenTop, it decides when the loop
     * stops rescheduling itself.
     */
    private boolean isScrollPending = false;
    private int currentChannelIndex = 0;
    /**
     * Used by scrollToTop as the delay in milliseconds between ticks, so each step waits 2 ms.
     */
    private int columnCount = 2;
    private StreamNavigateView bodyMover;
    private StreamNewsView adContainer2;
    private MenuAdapter scrollContainer;
    /**
     * Extra top offset for adContainer2 in updateStreamMargins, added to its show stop and
     * subtracted from its move height.
     */
    private int bannerIndex;
    /**
     * Subtracted from centerContainer's height to give the hide stop margin used by both moving
     * views.
     */
    private int retryCount;
    private LinearLayout centerLayout;
    public static boolean channelListChanged = false;
    private TextView bodyText;
    private ChannelPager channelPager;
    private boolean guideShown = false;
    private View popupAnchor;
    private AppAdapter appAdapter;
    private List<StreamChannelBean> streamChannels = new ArrayList<>();
    private SharedPreferences newsPrefs;
    /**
     * Games backing the recommended icons. It is changed only inside runnables posted to
     * delayHandler, so removals and additions follow the same order as the posts.
     */
    public List<GameInfo> primaryItems = new ArrayList<>();
    /**
     * Games queued by loadActivityIcon instead of being reported while guideShown is false.
     */
    public List<GameInfo> pendingAds = new ArrayList<>();
    public static int currentGamePosition = -1;
    private SharedPreferences cachePrefs1;
    protected int count;

    public SplashCallback splashCallback = new SplashCallback();

    private Button actionButton;
    private Button addButton;

    private Context context;
    private DrawerLayout drawerLayout;
    private CenterView bannerView;

    private IntentFilter homeKeyFilter;
    /**
     * Flipped by every home-key broadcast. Icons reload only when it goes from false to true.
     */
    private boolean homeKeyPressed = false;

    private ArrayList<ActivityIcon> appList = new ArrayList<>();
    private Activity activity;
    private View rootView;
    public View contentView;
    private static AdManager statistics;
    private SharedPreferences cache;

    private boolean isLoaded;

	private boolean busy;
    private CarouselView adFactory;

    private boolean baiduAdEnabled;

    private static boolean adLoaded;
    private String packageName = null;
    private LinearLayout centerContainer;
    private TextView titleText;
    private GridView gridChannels;
    private String[] channelNames = new String[3];

    /**
     * Only FETCH_AD_STATE_START (1) takes the ad-splash branch in checkSplash. The initial -1 and
     * any other value take the local splash branch.
     */
    private int adInitState = -1;
    private boolean bannerLoaded = false;
    private Resources resources;
    /**
     * Time of the last splash attempt. checkSplash ignores calls made within 5000 ms of it.
     */
    private long lastClickTime = 0L;
    boolean initialized;

    private long backPressIntervalMillis = 2000L;
    private ImageView avatarImage;
    /**
     * Delay in milliseconds before showMainRunnable runs once an ad splash has been requested.
     */
    private static int SPLASH_TIMEOUT_MS = 4000;

    /**
     * Posted as the ad-splash timeout. checkSplash removes any pending copy before reposting, so
     * only one timeout is ever queued.
     */
    final Runnable showMainRunnable = new Runnable() {
        @Override
        public void run() {
            Log.v("MainFragment", "showMainRunnable");
            setupSplashLayout();
        }
    };

    public interface HomeCallback {}

    class DelayedMessageRunnable implements Runnable {
        @Override
        public void run() {
            // Sends an empty message with what value 1 to delayHandler.
            delayHandler.sendEmptyMessage(1);
        }
    }

	private static final int FETCH_AD_STATE_START = 1;

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		context = activity;

		Log.d("MainFragment", "onActivityCreated");
		// Removing before resending keeps at most one message 28 pending, so repeated creation
		// restarts the 800 ms delay instead of stacking messages.
		delayHandler.removeMessages(28);
		delayHandler.sendEmptyMessageDelayed(28, 800);
		// The action string is prefixed with this app's package name. The explicit ComponentName
		// makes the start target that service class in this package.
		Intent intent = new Intent(context.getPackageName() + ".action.PULL_INFO_ALARM");
		intent.setComponent(new ComponentName(activity.getPackageName(), "com.galtenor.kxqp.SmtServService"));
		activity.startService(intent);
		Log.d("MainFragment", "action serv pull");

		int guideMode;
		// MODE_MULTI_PROCESS, available from API 11, makes getSharedPreferences reload the file so
		// values written by other processes are seen. Older releases fall back to MODE_PRIVATE.
		guideMode = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE: Context.MODE_MULTI_PROCESS;
		guidePrefs = context.getSharedPreferences("use_guide", guideMode);
		cachePrefs1 = context.getSharedPreferences("statistics", guideMode);
		newsPrefs = context.getSharedPreferences("private_toggle", Context.MODE_PRIVATE);
		// Must precede checkSplash, because initView calls adFactory.setup and the ad branch of
		// checkSplash then calls adFactory.showSplash.
		initView();
		// Preloading is delayed one second. The ad preload runs on a background thread, while
		// PreloadManager.preload runs directly in the delayed runnable.
		if(isLoaded) {
			delayHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ThreadHelper.runInBackground(new Runnable() {
						@Override
						public void run() {
							AdPreloader.getInstance(context).load(context, true);
						}
					});
					PreloadManager.getInstance(context).preload();
				}
			}, 1000);
		}
		pullActivityIcon();
		registerDownloadReceiver();

		// When adLoaded is set or isLoaded is false, setupSplashLayout is called at once. Only
		// when isLoaded is true and adLoaded is false does checkSplash decide between ad and local
		// splash.
		if(adLoaded) {
			Log.e("MainFragment", "firstStart");
			setupSplashLayout();
		} else {
			if(!isLoaded) {
				setupSplashLayout();
			} else {
				Log.d("MainFragment", "ABTest:" + AbTestUtil.getGroup(context));
				checkSplash();
			}
		}
		// Message 36 is replaced rather than stacked and is sent 100 ms later, only when both
		// flags are set.
		if(isLoaded&&baiduAdEnabled) {
			delayHandler.removeMessages(36);
			delayHandler.sendEmptyMessageDelayed(36, 100);
		}
	}

    /**
     * Reloads every adapter icon whose type is "6" with subtype "2", or whose type is "11" with
     * any subtype. The && binds before the ||.
     */
    public void loadActivityIcons() {
		if(appAdapter == null){
			return;
		}
		List<ActivityIcon> activityIconList = appAdapter.getActivityIconList();
		if(activityIconList != null && activityIconList.size() > 0){
			for(int i = 0; i < activityIconList.size(); i++){
				final ActivityIcon activityIcon = activityIconList.get(i);
				// Example: type "6" with subtype "1" is skipped, while type "11" with subtype "1"
				// is loaded.
				if("6".equals(activityIcon.getType()) && "2".equals(activityIcon.getSubType()) ||
						"11".equals(activityIcon.getType())) {
					loadActivityIcon(activityIcon.getType(), activityIcon.getGameId());
				}
			}
		}
	}

    public interface PrefsProvider {
        SharedPreferences getPreferences();
    }

	/**
	 * Reacts only to the package-prefixed home-key action. Because the flag toggles, the first
	 * broadcast reloads icons, the second only resets the flag, the third reloads again, and so
	 * on.
	 */
	class HomeKeyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction() != null && intent.getAction().equals(context.getPackageName() + ".homekey.pressed")) {
				if(homeKeyPressed) {
					homeKeyPressed = false;
				} else {
					homeKeyPressed = true;
                    loadActivityIcons();
				}
			}
		}
	}

	/**
	 * Handed to bannerView as its minify callback. It installs the changed icon in the background
	 * using that icon's uid.
	 */
	private class AppItemListener implements AppClickCallback {

        @Override
        public void onAccountChanged(ActivityIcon activityIcon) {
            final int id = activityIcon.getUid();
            installInBackground(activityIcon, id);
        }
    }

	/**
	 * Fills or replaces the icon of the given type with one freshly queried game. It returns early
	 * without an adapter, when SwitchManager is disabled, or for VIP or ad-free users.
	 */
	public void loadActivityIcon(final String name, final String gameid) {
		if (appAdapter == null){
			return;
		}
		if (!SwitchManager.getInstance().isEnabled(context)
				|| FeatureChecker.isVip(context)
				|| PayHelper.isVip(context)
				|| PayHelper.isAdFree(context)) {
			return;
		}
		// cache_clear_time is stored in seconds. If it was never set (0) or lies more than 86400 s
		// away in either direction, the stored cache_pkg list is dropped and the clock restarts.
		// Example: stored 1000, now 90000, difference 89000 > 86400, so the list is cleared.
		int cachetime = PrefUtil.getInt(context, "activity_icon_sp_file", "cache_clear_time", 0);
		int cachetimeNow = (int)(System.currentTimeMillis() / 1000);
		if(cachetime == 0 || Math.abs(cachetimeNow - cachetime) > 24 * 60 * 60) {
			PrefUtil.remove(context, "activity_icon_sp_file", "cache_pkg");
			PrefUtil.putInt(context, "activity_icon_sp_file", "cache_clear_time", cachetimeNow);
		}

		ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
				if(appAdapter == null){
					return;
				}
				List<ActivityIcon> activityIconList = appAdapter.getActivityIconList();
				LogUtil.debug("MainFragment" ,"requestRecommData run: activityIconList=" + activityIconList);
				ActivityIcon activityIcon = null;
				// The loop does not break, so if several icons share the type, the last one wins.
				for (int i = 0; i < activityIconList.size(); i++) {
					ActivityIcon tempicon = activityIconList.get(i);
					if (TextUtils.equals(tempicon.getType(), name)) {
						activityIcon = tempicon;
					}
				}

                // With no icon of this type, an icon from IconDownloader with download status 2 is
                // adopted instead of querying a new game. Message 32 is sent after the add, inside
                // the posted runnable.
                if (activityIcon == null) {
                    final ActivityIcon activityIconDownLoad = IconDownloader.getDownloadingIcon();
                    LogUtil.debug("MainFragment", "run: activityIconDownLoad=" + activityIconDownLoad);
                    if (activityIconDownLoad != null && activityIconDownLoad.getDownloadStatus() == 2) {
                        // The adapter's lists are changed on the UI thread, which reads them.
                        delayHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activityIconList.add(activityIconDownLoad);
                                delayHandler.removeMessages(32);
                                delayHandler.sendEmptyMessage(32);
                            }
                        });
                        return;
                    }
                }

                // An existing icon whose download status is 2 is left untouched.
                if (activityIcon != null && activityIcon.getDownloadStatus() == 2) {
                    return;
                }

                // Maps the type to query arguments: "6" gives 1 and 3, "11" gives 2 and 1, and any
                // other name keeps both at 0.
                int type = 0;
                int status = 0;

				if (TextUtils.equals(name, "6")) {
					type = 1;
					status = 3;
				} else if (TextUtils.equals(name, "11")){
					type = 2;
					status = 1;
				}

				// Passes the comma-separated packages stored so far to the query. Only the first
				// returned game is used.
				String packages = PrefUtil.getString(context, "activity_icon_sp_file", "cache_pkg", "");
				List<GameInfo> games = IconDownloader.queryGames(context, type, status, packages, 1, false);
				if(games == null || games.size() <= 0) {
					return;
				}
				GameInfo gameInfo = games.get(0);
				// A new icon gets the requested type and gameid, with subtype "2" for type "6",
				// and is added to the list on the handler thread.
				if(activityIcon == null) {
					activityIcon = new ActivityIcon(context);
					activityIcon.setType(name);

                    if (TextUtils.equals(name, "6")) {
                        activityIcon.setSubType("2");
                    }

					activityIcon.setGameId(gameid);
					final ActivityIcon newIcon = activityIcon;
					delayHandler.post(new Runnable() {
						@Override
						public void run() {
							activityIconList.add(newIcon);
						}
					});
				} else {
					// The replaced game is found by the icon's old package and removed from
					// primaryItems, iterating backwards so removals do not shift unvisited
					// entries.
					final String oldPackage = activityIcon.getAppPackageName();
					delayHandler.post(new Runnable() {
						@Override
						public void run() {
							for (int i = primaryItems.size() - 1; i >= 0; i--) {
								GameInfo game = primaryItems.get(i);
								if (TextUtils.equals(oldPackage, game.packageName)) {
									primaryItems.remove(i);
								}
							}
						}
					});
				}
				// Copies the game's fields onto the icon and resets its download status to 0
				// before message 32 asks for a refresh.
				activityIcon.setAppName(gameInfo.name);
				activityIcon.setIconPath(gameInfo.icon);
				activityIcon.setUrl(gameInfo.downloadUrl);
				activityIcon.setAppPackageName(gameInfo.packageName);
				activityIcon.setDownloadStatus(0);
				activityIcon.appType = gameInfo.versionCode;
				activityIcon.fileSize = gameInfo.bytes;
				delayHandler.removeMessages(32);
				delayHandler.sendEmptyMessage(32);
				delayHandler.post(new Runnable() {
					@Override
					public void run() {
						primaryItems.add(gameInfo);
					}
				});
                // Appends the new package to the stored list. Example: "" becomes "a", and "a"
                // becomes "a,b". Older entries persist until the 24-hour clear.
                packages = TextUtils.isEmpty(packages) ? gameInfo.packageName : (packages + "," + gameInfo.packageName);
                PrefUtil.putString(context, "activity_icon_sp_file", "cache_pkg", packages);
				// Reports immediately once guideShown is true. Before that, the game waits in
				// pendingAds.
				if(guideShown) {
					StatisticsHelper.report(context, 1, gameInfo);
				} else {
					pendingAds.add(gameInfo);
				}
            }
        });

	}


	/**
	 * checkSplashTiming always runs first. If initialized, busy or isLoaded is false,
	 * setupSplashLayout is called, but only when 5 s have passed since the last attempt, and no
	 * timestamp is updated.
	 */
	private void checkSplash() {
        checkSplashTiming();
        if (!initialized || !busy || !isLoaded) {
            long lastTime = cache.getLong("lasttime", 0);
            long delta = Math.abs(System.currentTimeMillis() - lastTime);
            if (Math.abs(System.currentTimeMillis() - lastClickTime) > 5000) {
                setupSplashLayout();
            }
            return;
        }

		// Within 5000 ms of the previous attempt, the whole splash decision is skipped.
		if (Math.abs(System.currentTimeMillis() - lastClickTime) > 5000) {
			boolean isFetSplashAd = false;
			boolean localSplash = false;
			switch (adInitState) {
			case FETCH_AD_STATE_START:
				// showSplash returns whether an ad splash was obtained. A false result leads to
				// setupSplashLayout below.
				isFetSplashAd = adFactory.showSplash((ViewGroup) getView(), splashCallback);
				break;
			default:
				((MainActivity)activity).setSplashShowing(true);
				bannerLoaded = true;
				// getIdentifier returns 0 when a name is absent, so the splash view and its
				// background are applied only if they exist. Message 41 follows either way.
				int resId = resources.getIdentifier("rsplash", "id", packageName);
				int resId2 = resources.getIdentifier("adv_bg", "drawable", packageName);
				if (resId != 0) {
					RelativeLayout splash = (RelativeLayout) ((ViewGroup)getView()).findViewById(resId);
					if (resId2 != 0) {
						DrawableUtil.setBackgroundDrawable(resId2, splash, context);
					}
					splash.setVisibility(View.VISIBLE);
				}
				isFetSplashAd = true;
				localSplash = true;
				delayHandler.removeMessages(41);
				delayHandler.sendEmptyMessage(41);
				break;
			}
			Log.d("MainFragment", "fetchSplash isFetSplashAd = " + isFetSplashAd);
			// Stamped after either branch, so a second call within 5 s does nothing.
			lastClickTime = System.currentTimeMillis();
			if (!isFetSplashAd) {
				setupSplashLayout();
			} else {
				// 本地开屏不设置超时，广告开屏超时后进入主界面
				if (!localSplash) {
					delayHandler.removeCallbacks(showMainRunnable);
					delayHandler.postDelayed(showMainRunnable, SPLASH_TIMEOUT_MS);
				}
				return;
			}
		}
	}

    private void initView() {
        Log.d("MainFragment", "initial");
        // The drawer is looked up in the activity's layout, not the fragment's, and stays null
        // when the id cannot be resolved.
        int view_id = resources.getIdentifier("main_drawerlayout","id",packageName);//DrawerLayout
        if(view_id > 0) {
            drawerLayout = (DrawerLayout) getActivity().findViewById(view_id);
        }
        initViews();
		// The second argument is true for paid or ad-free users. The third comes from
		// FeatureChecker.hasFeature.
		adFactory.setup((ViewGroup) getView(), FeatureChecker.isPaid(context) || PayHelper.isAdFree(context), FeatureChecker.hasFeature(context));
        initAddButton();

		registerActionReceiver();
		// Paid state shows the new center view. Otherwise the old center is shown and its grids,
		// click listeners and remaining views are initialised.
		if (StreamUidHelper.checkPayState(context)){
			setCenterView(true);
		}else {
			setCenterView(false);
			initGridView();
			initGridContainer();
			bindClickListeners();
			initViews2();
			initRemainingViews();
		}

		streamLayout = (StreamDragLayout) rootView.findViewById(R.id.stream_drag_layout);
		if (streamLayout != null) {
			streamLayout.setDragEnabled(false);
		}
		// hideStream is false only when the package is "com.mibelor.maid" and the StreamSwitch
		// reports not open.
		boolean hideStream = !(TextUtils.equals(context.getPackageName(), "com.mibelor.maid")
				&& !new StreamSwitch(context).isOpen(null).booleanValue());
        // When the stream is hidden, popupAnchor stays visible with zero height. When shown, it
        // gets 300 dp and the stream fragment is attached.
        if (PayHelper.isVip(context) || PayHelper.isAdFree(context) || hideStream) {
			streamLayout.setVisibility(View.GONE);
			if (popupAnchor != null) {
				popupAnchor.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams layoutParams = popupAnchor.getLayoutParams();
				layoutParams.height = 0;
				popupAnchor.setLayoutParams(layoutParams);
			}
        } else {
            streamLayout.setVisibility(View.VISIBLE);
			if (popupAnchor != null) {
				popupAnchor.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams layoutParams = popupAnchor.getLayoutParams();
				layoutParams.height = ScreenUtil.dp2px(context, 300.0F);
				popupAnchor.setLayoutParams(layoutParams);
			}
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.stream_container, getStreamFragment())
                    .commit();
            // The listener returns true, so every touch on the stream container is consumed there.
            rootView.findViewById(R.id.stream_container).setOnTouchListener((v, event) -> true);
        }

		// Stream visibility changes are forwarded as the presenter's started flag.
		streamLayout.setStreamPositionCallBack(new StreamDragLayout.StreamPositionCallBack() {
			@Override
			public void onStreamHidden() {
				if (mainPresenter != null) {
					mainPresenter.setStarted(false);
				}
			}

			@Override
			public void onStreamShown() {
				if (mainPresenter != null) {
					mainPresenter.setStarted(true);
				}
			}
		});
    }

	/**
	 * Creates the presenter once and reuses it on later calls.
	 */
	public MainPresenter getStreamFragment() {
		if (mainPresenter == null) {
			mainPresenter = new MainPresenter();
		}
		return mainPresenter;
	}

	public void hideStreamLayout() {
		if (streamLayout != null) {
			streamLayout.setVisibility(View.GONE);
		}
	}

	public void resetStreamLayout() {
		if (streamLayout != null) {
			streamLayout.reset();
		}
	}



	/**
	 * Both center views are looked up lazily. The click callback is attached only on the first
	 * lookup, so repeated calls do not add listeners. Scale is reset to 1 on every call.
	 */
	private void setCenterView(boolean centerVal) {
        if (centerLayout == null){
            int resId = resources.getIdentifier("old_center","id",packageName);
            centerLayout = (LinearLayout) rootView.findViewById(resId);
        }
        if (bannerView == null){
            int resId = resources.getIdentifier("new_center","id",packageName);
            bannerView = (CenterView) rootView.findViewById(resId);
            bannerView.setMinifyCallback(new AppItemListener());
        }

        if (centerVal){
            centerLayout.setVisibility(View.GONE);
            bannerView.setVisibility(View.VISIBLE);
        }else {
            bannerView.setVisibility(View.GONE);
            centerLayout.setVisibility(View.VISIBLE);
        }

        centerLayout.setScaleX(1.0F);
        centerLayout.setScaleY(1.0F);
        bannerView.setScaleX(1.0F);
        bannerView.setScaleY(1.0F);
    }

	/**
	 * Stream resources are released only when the switch is on and isLoaded is true. Paid and
	 * ad-free users return early.
	 */
	private void releaseStream() {
		if (SwitchManager.getInstance().isEnabled(context) && isLoaded) {
			if (FeatureChecker.isPaid(context) || PayHelper.isAdFree(context)) {
				return;
			}

			TouTiaoStreamNet.getInstance(context).destroy();
			StreamCacheManager.getInstance().clear();
			StreamManager.getInstance().removeDelayedMsg();
		}
	}

	/**
	 * The pager's current index is checked against the adapter count before that channel is
	 * refreshed.
	 */
	private void updateChannelState(boolean needRefresh) {
		if (channelPager != null && channelAdapter != null) {
			currentChannelIndex = channelPager.getCurrentItem();
			if(currentChannelIndex >= 0 && currentChannelIndex < channelAdapter.getCount()) {
				channelAdapter.getItem(currentChannelIndex).refresh(needRefresh);
			}
		}
	}

	/**
	 * Takes the first comma-separated field of the screen-size string as an int. For example,
	 * "1080,1920" gives 1080. A non-numeric field throws NumberFormatException.
	 */
	private int getCachedIndex() {
		return Integer.valueOf(DensityUtil.getScreenSize(context).split(",")[0]);
	}

	/**
	 * 设置新闻的top值
	 *
	 * @param translationY  滑动的距离
	 * @param outOfScreen   为true时重置NewsView位置
	 */
	private void updateStreamMargins(final int translationY, boolean outOfScreen) {
		if (!SwitchManager.getInstance().isEnabled(context) || FeatureChecker.isPaid(context)
				|| PayHelper.isAdFree(context) || !isLoaded) {
			return;
		}

		int hideBannerTop = 0;//需要变化的高度
		if (centerContainer != null) {
			// Example: a height of 600 with retryCount 100 gives hideBannerTop 500.
			hideBannerTop = centerContainer.getHeight() - retryCount;
			Log.v("MainFragment", "mLlCenter.getHeight()>>>" + centerContainer.getHeight() + ",scrollY>>" + translationY);
		}
		if (bodyMover != null) {
			bodyMover.moveBack = false;//top值的移动是往下的
			// At translationY 0, the view moves from 0 to hideBannerTop. outOfScreen additionally
			// zeroes its top margin and restarts from hideBannerTop.
			if (translationY == 0) {
				if (outOfScreen) {
					ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) bodyMover.getLayoutParams();
					lp.topMargin = 0;
					bodyMover.setLayoutParams(lp);
					bodyMover.setStartOffset(hideBannerTop);
				}
				bodyMover.setShowStopMarginTop(0);
				bodyMover.setHideStopMarginTop(hideBannerTop);
				bodyMover.setNeedMoveHeight(hideBannerTop);
			} else {
				bodyMover.setShowStopMarginTop(translationY);
				bodyMover.setHideStopMarginTop(hideBannerTop);
				// The move height is the distance between the two stops. Example: hideBannerTop
				// 500 and translationY 700 give -200, so it moves back by 200.
				int i = hideBannerTop - translationY;
				if (i < 0) {
					bodyMover.moveBack = true;//top值的移动是往回的
					bodyMover.setNeedMoveHeight(translationY - hideBannerTop);
				} else {
					bodyMover.moveBack = false;//top值的移动是往下的
					bodyMover.setNeedMoveHeight(i);
				}
			}
		}
		// Same rules as bodyMover, with every stop shifted down by bannerIndex. Example:
		// bannerIndex 50, translationY 0 and hideBannerTop 500 give a show stop of 50 and a move
		// height of 450.
		if (adContainer2 != null) {
            adContainer2.moveBack = false;
            if (translationY == 0) {
                if (outOfScreen) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) adContainer2.getLayoutParams();
                    lp.topMargin = 0;
                    adContainer2.setLayoutParams(lp);
                    adContainer2.setStartOffset(hideBannerTop);
                }
                adContainer2.setShowStopMarginTop(bannerIndex);
                adContainer2.setHideStopMarginTop(hideBannerTop);
                adContainer2.setNeedMoveHeight(hideBannerTop - bannerIndex);
            } else {
                adContainer2.setShowStopMarginTop(bannerIndex + translationY);
                adContainer2.setHideStopMarginTop(hideBannerTop);
                int i = hideBannerTop - bannerIndex - translationY;
                if (i < 0) {
                    adContainer2.moveBack = true;
                    adContainer2.setNeedMoveHeight(bannerIndex + translationY - hideBannerTop);
                } else {
                    adContainer2.moveBack = false;
                    adContainer2.setNeedMoveHeight(i);
                }
            }
        }
	}

	/**
	 * Rebuilds streamChannels from scratch, with one fragment per channel item. The item's index
	 * is passed as the fragment's position.
	 */
	private void buildStreamChannels() {
        if(streamChannels != null) {
            streamChannels.clear();
            for (int i = 0; i < channelList.size(); i++) {
                ChannelItem channelItem = channelList.get(i);
                StreamChannelBean channelBean = new StreamChannelBean();
                channelBean.setFragment(StreamFragmentFactory.create(i, channelItem.getUrl(), channelItem.getCategoryId(), 1, channelItem.getTag()));
                channelBean.setTitle(channelItem.getName());
                streamChannels.add(channelBean);
            }
        }
	}

    /**
     * Shows the channel list instead of the pager, tells adContainer2 the list is up, and then
     * starts the scroll loop.
     */
    public void showChannelList() {
        contentVisible = true;
        channelListView.setVisibility(View.VISIBLE);
        channelPager.setVisibility(View.GONE);
        adContainer2.channelListShown = true;
        scrollToTop();
	}

    /**
     * Each tick, spaced columnCount ms apart, moves the drawers by scrollStepPx and calls this
     * method again. That call either posts the next tick or, once isScrollPending is set and
     * isFullyOpenTop is true, ends the loop.
     */
    public void scrollToTop() {
        if (!isScrollPending || !isFullyOpenTop()) {
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveDrawers((float) scrollStepPx);
                    scrollToTop();
                    isScrollPending = true;
                }
            }, columnCount);
        } else {
            // On completion, the list jumps to its first row, the menu container scrolls to the
            // origin, and the current channel refreshes without forcing a reload.
            isScrollPending = false;
            channelListView.setSelection(0);
            if (scrollContainer != null) {
                scrollContainer.smoothScrollTo(0, 0);
            }
            updateChannelState(false);
		}
	}
}
