package com.mibelor.maid.main;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.mibelor.maid.DownloadTracker;
import com.mibelor.maid.HelpDataLoader;
import com.mibelor.maid.R;
import com.mibelor.maid.RecommendItem;
import com.mibelor.maid.ad.AdManager;
import com.mibelor.maid.ad.AppConfig;
import com.mibelor.maid.ad.AppLoadCallback;
import com.mibelor.maid.ad.AppUidRequest;
import com.mibelor.maid.ad.ChannelManager;
import com.mibelor.maid.ad.FloatView;
import com.mibelor.maid.ad.GridItemView;
import com.mibelor.maid.ad.LowEndDeviceCheck;
import com.mibelor.maid.ad.VipChecker;
import com.mibelor.maid.admin.AppAdminChecker;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.stream.util.StreamManager;
import com.galtenor.kxqp.stream.util.TouTiaoStreamNet;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainFragment extends Fragment implements View.OnClickListener, FocusListener, PageCallback {
	private static final String TAG = "MainFragment";
	private static final String ACTION_PULL = ".action.PULL_INFO_ALARM";
	private static final String ACTION_DELE = ".action.dele";

	private Context context;
	private View rootView;
	private Resources resources;
	private RelativeLayout fullLayout;
	private Button addButton;
	private ImageView addButton2;
	private LinearLayout bannerLayout;
	private RelativeLayout emptyLayout;

	private AppUidRequest appLoader;

	public View contentView;
	private Activity activity;

	public static boolean isShown;

	private static boolean hasShownPromo;
	public static boolean busy = false;

	private AppLoadCallback gridAdapter;

	private DrawerLayout drawerLayout;

	private AppAdapter adapter;

	public AppItem mSelectedApp;
	int adState = -1;
	int lastIndex = -1;
	private DownloadReceiver mDownloadReceiver;

	private SharedPreferences preferences;

	private SharedPreferences useGuidePrefs;

	private SharedPreferences configPrefs;
	private Button button;
	private View noticeView;

	private boolean adShown;

	private FloatView floatView;
	private AdManager adController;
	private StreamAdFragment streamFragment;

	private String mActionPrefix = null;
	private String[] mPendingArgs = new String[3];
	private String tag;
	private long delayMillis = 2000L;
	private boolean appInfoChanged = false;
	private boolean deferIconSave = false;
	public List<RecommendItem> beans = new ArrayList<>();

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
			// Flips a flag on every home-key broadcast, so icons refresh only on alternate
			// broadcasts: false to true refreshes, true to false just resets.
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

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        // Clearing any pending 28 first means repeated calls leave only one delayed message, fired
        // 800 ms after the latest call.
        mHandler.removeMessages(28);
        mHandler.sendEmptyMessageDelayed(28, 800);

		Intent serv = new Intent(context.getPackageName() + ACTION_PULL);
		serv.setComponent(new ComponentName(activity.getPackageName(), SmtServService.class.getName()));
		// startService can throw, for example when the app is not allowed to start services. The
		// failure is only logged so the rest of setup still runs.
		try {
			activity.startService(serv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "action serv pull");
        useGuidePrefs = context.getSharedPreferences("use_guide", Context.MODE_PRIVATE);
        configPrefs = context.getSharedPreferences("private_toggle", Context.MODE_PRIVATE);
		initViews3();

		if (adShown) {
            // Runs 1 s later. The version check goes to a worker thread; the preload runs on the
            // handler's thread.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
							AppUpdateChecker.getInstance(context).startVersionCheckService(context);
                        }
                    });
					// 预拉取接口
					PreloadManager.getInstance(context).preload();
                }
            },1000);
		}

		// Returning false removes the handler after one call, so icon content is parsed once, at
		// the first idle moment.
		Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
			@Override
			public boolean queueIdle() {
				parseActivityIconContent();
				return false;
			}
		});

		registerDownloadReceiver2();
		if (hasShownPromo) {
			Log.e(TAG, "firstStart");
			initWindowAndViews();
		} else {
			initWindowAndViews();
		}
		if (adShown) {
			mHandler.removeMessages(36);
			mHandler.sendEmptyMessageDelayed(36, 100);
		}
	}

	public void refreshActivityIcons() {
		if(adapter == null) {
			return;
		}
		List<AppItem> items = adapter.getActivityIconList();
		if(items != null && items.size() > 0) {
			for(int i = 0; i < items.size(); i++) {
				AppItem item = items.get(i);
				// && binds tighter than ||, so this matches type "6" with subtype "2", or any type
				// "11".
				if(TextUtils.equals(item.getType(), "6") && TextUtils.equals(item.getSubType(), "2") ||
						TextUtils.equals(item.getType(), "11")) {
					requestRecommend(item.getType(), item.getGameId());
				}
			}
		}
	}

	/**
	 * <p>根据类型决定请求的推荐和推荐位的序号</p>
	 * @param type 推荐类型
	 * @param gameId 游戏id
	 */
	public void requestRecommend(String type, String gameId) {
		if(adapter == null) {
			return;
		}
		if (!AppConfig.getInstance().shouldShowPrivacyDialog(context)) return;
		if (VipChecker.isVip(context)) return;
		if (NetworkUtil.isPad(context) || NetworkUtil.isFlowLimited(context)) return;

		//每天只能填充一次不同的推荐，用于防止重复填充同一个
		int time = SpUtil.getInt(context, "activity_icon_sp_file", "cache_clear_time", 0);
		int second = (int) (System.currentTimeMillis() / 1000);
		if (time == 0 || Math.abs(second - time) > 60 * 60 * 24) {
			SpUtil.remove(context, "activity_icon_sp_file", "cache_pkg");
			SpUtil.putInt(context, "activity_icon_sp_file", "cache_clear_time", second);
		}
		ThreadUtil.post(new Runnable() {
			@Override
			public void run() {
				if(adapter == null) {
					return;
				}
				List<AppItem> activityIcons = adapter.getActivityIconList();
				LogUtil.d(TAG, "requestRecommData run: activityIconList=" + activityIcons);

				AppItem activityIcon = null;
				// If several icons share the type, the last one wins.
				for (int i = 0; i < activityIcons.size(); i++) {
					AppItem item = activityIcons.get(i);
					if (TextUtils.equals(item.getType(), type)) {
						activityIcon = item;
					}
				}

				if (activityIcon == null) {
					AppItem activityIconDownLoad = DownloadTracker.getDownloadingItem();
					LogUtil.d(TAG, "run: activityIconDownLoad=" + activityIconDownLoad);
					// Status 2 is treated as an item to keep. A matching download in that state is
					// shown in the slot instead of fetching a new recommendation.
					if (activityIconDownLoad != null && activityIconDownLoad.getDownloadStatus() == 2) {
						activityIcons.add(activityIconDownLoad);
						mHandler.removeMessages(32);
						mHandler.sendEmptyMessage(32);
						return;
					}
				}

				if (activityIcon != null && activityIcon.getDownloadStatus() == 2) {
					return;
				}

				// "6" maps to cid 1 / subCid 3 and "11" to 2 / 1. Any other type queries with 0 /
				// 0.
				int cid = 0, subCid = 0;
				if (TextUtils.equals(type, "6")) {
					cid = 1;
					subCid = 3;
				} else if (TextUtils.equals(type, "11")) {
					cid = 2;
					subCid = 1;
				}

				String lastPkg = SpUtil.getString(context, "activity_icon_sp_file", "cache_pkg", "");
				// lastPkg holds the packages handed out since the last daily reset, comma-joined,
				// e.g. "a,b".
				List<RecommendItem> recommends = DownloadTracker.queryRecommList(context, cid, subCid, lastPkg, 1, false);
				if (recommends != null && recommends.size() > 0) {
					RecommendItem bean = recommends.get(0);
					if (activityIcon == null) {
						activityIcon = new AppItem(context);
						activityIcon.setType(type);
						if (TextUtils.equals(type, "6")) {
							activityIcon.setSubType("2");
						}
						activityIcon.setGameId(gameId);
						activityIcons.add(activityIcon);
					} else {
						//旧的会占位，需要清除旧占位
						Iterator<RecommendItem> iterator = DownloadTracker.getRecommItems().iterator();
						while (iterator.hasNext()) {
							RecommendItem listItem = iterator.next();
							if (TextUtils.equals(activityIcon.getAppPackageName(), listItem.packageName)) {
								iterator.remove();
							}
						}
					}
					activityIcon.setAppName(bean.name);
					activityIcon.setIconPath(bean.icon);
					activityIcon.setUrl(bean.downloadUrl);
					activityIcon.setAppPackageName(bean.packageName);
					// Resets the status so a status left over from the previous occupant is not
					// carried over.
					activityIcon.setDownloadStatus(0);
					activityIcon.appType = bean.versionCode;
					activityIcon.fileSize = bean.bytes;
					mHandler.removeMessages(32);
					mHandler.sendEmptyMessage(32);

					// Appends to the day's list: "" becomes "c", and "a,b" becomes "a,b,c".
					String newPkgs = TextUtils.isEmpty(lastPkg) ? bean.packageName : lastPkg + "," + bean.packageName;
					SpUtil.putString(context, "activity_icon_sp_file", "cache_pkg", newPkgs);
					// When deferIconSave is set the bean is handled at once. Otherwise it is
					// queued in beans.
					if (deferIconSave) {
						HelpDataLoader.handleRecommend(context, 1, bean);
					} else {
						beans.add(bean);
					}
					addIconShowStatistic(context, type, activityIcon.getGameId(), activityIcon.getTag());
				}
			}
		});
	}

	private void addIconShowStatistic(Context context, String type, String gameId, int tag) {
		Log.d(TAG, "addIconShowStatistic: type = " + type + ", gameId = " + gameId + ", " + tag);
		// gameId must be a decimal integer, or Integer.parseInt throws NumberFormatException. Two
		// events are sent with the same id and tag: action 3, then action 2.
		if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(gameId)) {
			StatisticsHelper.getInstance().builder().setDescription("icon\u4f4d\u5c55\u793a").setEventId(63000).setAction(3)
					.setGameId(Integer.parseInt(gameId)).setTag(tag).build().report(context);
			StatisticsHelper.getInstance().builder().setDescription("icon\u4f4d\u8bf7\u6c42").setEventId(63000).setAction(2)
					.setGameId(Integer.parseInt(gameId)).setTag(tag).build().report(context);
		}
	}

	private void initViews3() {
		if(rootView == null) {
			return;
		}
		Log.d(TAG, "initial" );
		drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.main_drawerlayout);
		// initViews runs before adController.init and the other init steps.
		initViews();
		adController.init(context, (ViewGroup) getView(), VipChecker.isAdFree(context) || NetworkUtil.isFlowLimited(context), VipChecker.isNewUi(context));
		initAddButton();//初始化添加按钮
		initStreamPanel();
		// Low-end devices get the new center only and skip the grid, click and bottom-button
		// setup.
		if (LowEndDeviceCheck.isLowEnd(context)) {
			switchCenterLayout(true);
		} else {
			switchCenterLayout(false);
			initViews2();
			initLayoutContainer();
			bindClickListeners();
			initBottomButtons();
			initGuideViews();
		}
        // floatView must be assigned before updateStreamLayout, which dereferences it.
        floatView = (FloatView) rootView.findViewById(R.id.stream_drag_layout);
		if (floatView != null) {
			floatView.setDraggable(false);
		}
		updateStreamLayout();
		getChildFragmentManager().beginTransaction()
				.replace(R.id.stream_container, getStreamFragment())
				.commit();
		// Returning true consumes every touch on the container, so touches never reach the views
		// beneath it.
		rootView.findViewById(R.id.stream_container).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		floatView.setStreamPositionCallBack(new FloatView.StreamPositionCallBack() {
			@Override
			public void onCollapsed() {
				if (streamFragment != null) {
					streamFragment.changeTitleButtonStatus(false);
				}
			}

			@Override
			public void onExpanded() {
				if (streamFragment != null) {
					streamFragment.changeTitleButtonStatus(true);
				}
			}
		});
	}

	private void updateStreamLayout() {
		boolean inForeignChannel = TextUtils.equals(context.getPackageName(), "com.mibelor.maid") && AppConfig.getInstance().shouldShowPrivacyDialog(context);
		boolean isPadState = NetworkUtil.isPad(context) || NetworkUtil.isFlowLimited(context);
		// The stream shows only for this exact package with the privacy-dialog config on, and
		// never on pads or flow-limited devices.
		boolean needShowStream = !isPadState && inForeignChannel;
		if (!needShowStream) {
			floatView.setVisibility(View.GONE);
			if (noticeView != null) {
				noticeView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams layoutParams = noticeView.getLayoutParams();
				// Height 0 rather than GONE keeps the view in the layout while taking no space.
				// When the stream shows it becomes a 300 dp spacer.
				layoutParams.height = 0;
				noticeView.setLayoutParams(layoutParams);
			}
		} else {
			if (noticeView != null) {
				noticeView.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams layoutParams = noticeView.getLayoutParams();
				layoutParams.height = DensityUtil.dpToPx(context, 300.0F);
				noticeView.setLayoutParams(layoutParams);
			}
			floatView.setVisibility(View.VISIBLE);
		}
	}

	public StreamAdFragment getStreamFragment() {
		// Created once, so later replace calls reuse the same fragment.
		if (streamFragment == null) {
			streamFragment = new StreamAdFragment();
		}
		return streamFragment;
	}

	public void hideStreamLayout() {
		if (floatView != null) {
			floatView.setVisibility(View.GONE);
		}
	}

	public void showStreamLayout() {
		if (floatView != null) {
			floatView.expand();
		}
	}


	private void switchCenterLayout(boolean useNew) {
		// Views are looked up lazily, so repeated calls keep the same instances and the callback
		// is set once.
		if(bannerLayout == null) {
			bannerLayout = (LinearLayout) rootView.findViewById(R.id.old_center);
		}
		if(appLoader == null) {
			appLoader = (AppUidRequest) rootView.findViewById(R.id.new_center);
			appLoader.setMinifyCallback(new MinifyItemCallback());
		}

		if (useNew) {
			bannerLayout.setVisibility(View.GONE);
			appLoader.setVisibility(View.VISIBLE);
		} else {
			appLoader.setVisibility(View.GONE);
			bannerLayout.setVisibility(View.VISIBLE);
		}

		// Scales are reset to 1 whichever center is shown.
		bannerLayout.setScaleX(1);
		bannerLayout.setScaleY(1);
		appLoader.setScaleX(1);
		appLoader.setScaleY(1);
	}


	private void releaseStream() {
		// Teardown happens only when the privacy config is on, adShown is set, and the device is
		// neither ad-free nor flow-limited.
		if (!AppConfig.getInstance().shouldShowPrivacyDialog(context)
				|| !adShown
				|| VipChecker.isAdFree(context)
				|| NetworkUtil.isFlowLimited(context)) {
			return;
		}
		TouTiaoStreamNet.getInstance(context).destroy();
		ChannelManager.getInstance().release();
		StreamManager.getInstance().removeDelayedMsg();
	}

	private int getStoredFirstValue() {
		// Parses the first comma-separated field. A non-integer field throws
		// NumberFormatException.
		return Integer.valueOf(Initializer.getConfig(context).split(",")[0]);
	}

	private void bindClickListeners() {
		fullLayout = (RelativeLayout) rootView.findViewById(R.id.full_layout);
		fullLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on the background broadcast the delete action only while delete mode is on.
				if (MainActivity.deleteEnabled) {
					Intent it = new Intent(context.getPackageName() + ACTION_DELE);
					context.sendBroadcast(it);
				}
			}
		});
		noticeView = rootView.findViewById(R.id.shadow_view);
		noticeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MainActivity.deleteEnabled) {
					Intent it = new Intent(context.getPackageName() + ACTION_DELE);
					context.sendBroadcast(it);
				}
			}
		});
	}

	private void initAddButton() {
		addButton = (Button) rootView.findViewById(R.id.add_but);
		new RelativeLayout.LayoutParams(
				Initializer.dpToPx(context, 90f), Initializer.dpToPx(context, 90f));
		addButton2 = (ImageView) rootView.findViewById(R.id.m_add);
		if (VipChecker.isNewUi(context)) {
			addButton.setVisibility(View.GONE);
			// INVISIBLE in admin mode hides the button but keeps its space in the layout.
			addButton2.setVisibility(AppAdminChecker.isAdminMode(context) ? View.INVISIBLE : View.VISIBLE);

			addButton2.setOnClickListener(new View.OnClickListener() {
				// 点击添加按钮事件
				@Override
				public void onClick(View v) {
					if (StoreUtil.isEditingBlocked(context)) {
						return;
					}
					ActionRecorder.getInstance().record(context, 4);
					if (adapter != null) {
						// Leaves delete mode before opening the add screen.
						adapter.setIsDelete(false);
						sendDeleteBroadcast(); //修改时取消删除状态
					}
					InstallResultReporter.report(context);
					PermissionUtil.requestInstalledAppListPermission(context, new com.galtenor.kxqp.util.permission.PermissionCallback() {
						@Override
						public void onGranted() {
							Intent intent = new Intent(context, AddAppActivity.class);
							context.startActivity(intent);
							if (context instanceof Activity) {
								((Activity) context).overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
							}
						}

						@Override
						public void onDenied() {
							ToastUtil.show(context, R.string.not_agree_permission);
						}
					});
				}
			});
		}

	}

	private void initLayoutContainer() {
		gridAdapter = (AppLoadCallback) rootView.findViewById(R.id.layout_container);
		gridAdapter.init(context);
	}

	public void removePreToListItems() {
		if (adapter == null) {
			return;
		}
		List<AppItem> list = adapter.getAppInfoList();
		boolean deleted = false;
		// Removal goes through the iterator, since removing from the list inside a for-each throws
		// ConcurrentModificationException.
		for (Iterator<AppItem> i = list.iterator(); i.hasNext();) {
			AppItem item = i.next();
			if (item != null && item.isPreToList()) {// 清理添加到列表状态
				i.remove();
				deleted = true;
			}
		}
		// Reloads and notifies only when something was removed. The grid refresh below always
		// runs.
		if (deleted) {
			loadInitialApps();
			adapter.notifyData();
		}
		if(gridAdapter != null) {
			gridAdapter.refreshGrid(true);
		}
	}

	public void refreshOtherGridView(int tag) {
		try {
			int offset = 0;
			int count = gridAdapter.getGridViewListSize();
			int scroll = -1;
			for (int i = 0; i < count; i++) {
				// Each true from updateItems shifts the later grids down by one, so the live index
				// is i - offset. After grid 0 returns true, step 1 reads index 0.
				int index = i - offset;
				int fid = Integer.parseInt(gridAdapter.getGridItem(index).getTag().toString());
				if (tag != fid) {
					ArrayList<AppItem> items = InitialData.getInstance(activity).getAppList(-1, fid);
					gridAdapter.setData(items, fid);
					if (gridAdapter.updateItems(items, index)) {
						offset++;
					}
				} else {
					scroll = index;
				}
			}
			if (scroll != -1) {
				gridAdapter.scrollToPosition(scroll);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "refresh Other GridView :" + e);
		}
	}

	public void updateAppItem(AppItem appItem) {
		// Set even when the package is null and the method returns early.
		appInfoChanged = true;
		//数据层更新
		List<AppItem> list = adapter.getAppInfoList();
		// 查找原始列表中是否存在
		String pkg = appItem.getAppPackageName();
		if(pkg == null) {
			return;
		}
		boolean isAbsent = isPackageAbsent(pkg);
		if (isAbsent) {
			if(addAppIfAbsent(list, appItem, 0)) {
				adapter.notifyDataSetChanged();
				if (emptyLayout != null && emptyLayout.getVisibility() == View.GONE) {
					showStreamLayout2(0);
				}
			}
		}
		//列表更新
		if(gridAdapter == null) {
			return;
		}
		for (int i = 0; i < gridAdapter.getGridViewListSize(); i++) {
			GridItemView gridView = gridAdapter.getGridItem(i);
			// A null grid ends the whole update, not just this step.
			if(gridView == null) {
				return;
			}
			// With recommendations enabled, hidden grids are skipped unless the item is
			// pre-to-list. The length check keeps i inside visibleFlags.
			if (RecommendConfig.isEnabled(context) &&
					!appItem.isPreToList() &&
					i < gridAdapter.visibleFlags.length &&
					!gridAdapter.visibleFlags[i]) {
				continue;
			}
			int tag = Integer.parseInt(gridView.getTag().toString());
			ArrayList<AppItem> items = InitialData.getInstance(activity).getAppList(-1, tag);
			if(items == null) {
				items = new ArrayList<>();
			}
			if (addAppIfAbsent(items, appItem, tag)) {
				gridAdapter.updateItems(items, i);
			}
		}
	}

	private boolean isPackageAbsent(String pkg) {
		// Only status-1 apps count. Their package names must be non-null for equals.
		List<AppItem> items = InitialData.getInstance(activity).getAppListByStatus(1);
		boolean absent = true;
		for (AppItem item : items) {
			if (item.getAppPackageName().equals(pkg)) {
				absent = false;
				break;
			}
		}
		return absent;
	}
	

	private class MinifyItemCallback implements com.mibelor.maid.ad.ItemCallback {

		@Override
		public void onAppSelected(AppItem bean) {
			sendAppStatusMessage(bean, bean.getUid());
		}
	}

}
