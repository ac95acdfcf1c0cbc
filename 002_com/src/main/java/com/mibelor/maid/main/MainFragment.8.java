package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.ActionState;
import com.mibelor.maid.BadgeInfo;
import com.mibelor.maid.GameInfo;
import com.mibelor.maid.R;
import com.mibelor.maid.ad.GridItemView;
import com.mibelor.maid.ad.AppUidRequest;
import com.mibelor.maid.ad.VipChecker;
import com.mibelor.maid.ad.PrivacyManager;
import com.mibelor.maid.ad.AdConfigProvider;
import com.mibelor.maid.ad.AppLoadCallback;
import com.mibelor.maid.ad.SpaceNotifier;
import com.mibelor.maid.ad.HideNewsActivity;
import com.mibelor.maid.ad.AdManager;
import com.mibelor.maid.UidHelper;
import com.mibelor.maid.PackageUtils;
import com.galtenor.kxqp.broadcast.HaveNewVersionReceiver;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

// Main screen fragment: adding apps, the news, offline and guide dialogs, and badge counts.
public class MainFragment extends Fragment implements View.OnClickListener, AppListRefresher, MainPageCallback {
	int adState = -1;
	private Dialog mNewsDialog;
	private long delayMillis = 2000L;
	private int adLoadState = -1;
	private boolean adLoading = false;
	private boolean deferIconSave = false;
	public static boolean fromInstall = false;
	public static boolean fromUninstall = false;
	public static boolean fromLaunch = false;
	private static boolean hasShownPromo = false;
	public static boolean isShown = false;
	private boolean isPausedFlag = false;
	private Dialog loadingDialog = null;
	private int pendingCount = 0;
	private Dialog mAddDialog;
	private BroadcastReceiver homeKeyReceiver;
	private Dialog mOfflineDialog;
	Dialog mGuideDialog;
	private FrameLayout mGuideLayout;
	private TextView mAddAppText, mAddBtText;
	private SharedPreferences configPrefs;
	private SharedPreferences mPrefs;
	private SharedPreferences useGuidePrefs;
	private Context context;
	private Activity activity;
	private AppUidRequest appLoader;
	private DownloadReceiver mDownloadReceiver;
	private String currentPkg;
	private HaveNewVersionReceiver newVersionReceiver;
	private View rootView;
	private ImageView imageView;
	private LinearLayout adLayout;
	private AppLoadCallback gridAdapter;
	private AdManager adController;
	private AdConfigProvider adRequester;
	public View contentView;
	public AppInfo currentAppInfo;
	private AppListAdapter adapter;


	class HomeKeyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(context.getPackageName() + ".homekey.pressed")) {
					// The flag flips on every broadcast, so icons are refreshed only on the first,
					// third, fifth and later broadcasts. The other broadcasts just reset the flag.
					if (homeKeyPressed) {
						homeKeyPressed = false;
					} else {
						homeKeyPressed = true;
						refreshActivityIcons();
					}

				}
			}
		}
	}

	public void addAppToGridView(AppInfo info, int uid) {
		CommonParams commonParams = CommonParams.getInstance();
		commonParams.init(activity);
		saveMaxSpaceNum(uid);
		GameInfo appInfo = commonParams.getGameInfo(info.getAppPackageName(), uid);
		if (appInfo != null) {
			// uid 0 never updates a grid item; only positive uids are matched against item tags.
			if (uid > 0 && gridAdapter != null) {
				for (int i = 0; i < gridAdapter.getGridViewListSize(); i++) {
					GridItemView gridView = gridAdapter.getItemView(i);
					Object tag = gridView.getTag();
					// Grid item tags must be numeric strings holding a uid; any other tag throws
					// here.
					int uid2 = Integer.parseInt(tag.toString());
					if (uid2 == uid) {
						gridView.added = true;
						ActionState.appAdded = true;
						isPausedFlag = true;
						ArrayList<AppInfo> list = InitialData.getInstance(activity).getAppList(-1, uid2);
						Log.d("MainFragment", "addToGridView: size = " + (list != null ? list.size() : 0));
						gridAdapter.updateItem(list, i);
					}
				}
			}
			// Handler message 8 carries {packageName, iconPath} in obj and the uid in arg1. It is
			// posted only when game info exists for this package and uid.
			String[] strings = {appInfo.packageName, appInfo.iconPath};
			Message message = mHandler.obtainMessage(8);
			message.obj = strings;
			message.arg1 = uid;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * 应用添加状态后续逻辑
	 */
	private void sendAppStatusMessage(AppInfo info, int uid) {
		try {
			CommonParams commonParams = CommonParams.getInstance();
			commonParams.init(activity);
			saveMaxSpaceNum(uid);
			GameInfo appInfo = commonParams.getGameInfo(info.getAppPackageName(), uid);
			if (appInfo != null) {
				SpaceNotifier.getInstance().notifySpace(context, uid);
				String[] strings = {appInfo.packageName, appInfo.iconPath};
				Message message = mHandler.obtainMessage(8);
				message.obj = strings;
				message.arg1 = uid;
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void refreshAppList() {

		Intent intent = new Intent("com.galtenor.kxqp.action.init.finish");
		intent.putExtra("action", "deleteUseAPP");
		// Limits the broadcast to this app's own package.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);

		ArrayList<AppInfo> gameList = InitialData.getInstance(activity).getGameList();
		ArrayList<AppInfo> list = new ArrayList<>();
		int maxUid = UidHelper.getMaxUid(context);
		// Collects uids 1 through maxUid inclusive; maxUid 3 gives 1, 2, 3. The game list is
		// appended after all per-uid apps.
		for (int i = 1; i < maxUid + 1; i++) {
			list.addAll(InitialData.getInstance(activity).getAppList(-1, i));
		}
		list.addAll(gameList);

		deleteRecommIcon(list);
	}

	@Override
	public void onPause() {
		deferIconSave = false;
		isPausedFlag = false;
		Log.d("MainFragment", "onPause");
		super.onPause();
		if (adController != null && adController.bannerPager != null
				&& adController.bannerPager.isPlaying()) {
			adController.bannerPager.pause();
		}
		if (adapter != null) {
			adapter.onPause();
		}
		PackageUtils.setActive(false);
		if (appLoader != null) {
			appLoader.stop();
		}
		adRequester.lastPauseTime = System.currentTimeMillis();
	}

	/**
	 * 显示应用添加弹窗
	 *
	 * @param pkg 包名
	 * @param uid 分身索引
	 */
	public void showAddAppDialog(final String pkg, final int uid) {
		if (mAddDialog != null && mAddDialog.isShowing()) {
			mAddDialog.dismiss();
		}
		String rightBtn = ResUtil.getString(context, R.string.import_now);
		String leftBtn = ResUtil.getString(context, R.string.dialog_cancel);
		String msg = ResUtil.getString(context, R.string.import_line_camera);
		mAddDialog = NoticeDialogUtil.showSimpleDialog(context, msg,
				false, leftBtn, rightBtn,
				new NoticeDialogUtil.ClickListener() {
					@Override
					public void onClickLeft(Dialog dialog) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							mAddDialog = null;
						}
					}

					@Override
					public void onClickRight(Dialog dialog) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							mAddDialog = null;
						}
						int resId;
						boolean result = CommonParams.getInstance().addGameInfo(pkg, uid) != null;
						if (result) {
							resId = R.string.add_success;
						} else {
							resId = R.string.add_fail;
						}
						context.getResources().getString(resId);
						Toast.makeText(context, context.getResources().getString(resId), Toast.LENGTH_SHORT).show();
						// Removing the pending message first means repeated confirmations within
						// 200 ms trigger only one refresh.
						mHandler.removeMessages(21);
						Message message = mHandler.obtainMessage(21);
						mHandler.sendMessageDelayed(message, 200);
					}
				});
		// The add dialog is non-cancelable, so only its buttons close it.
		if (mAddDialog != null) {
			mAddDialog.setCancelable(false);
		}
		if (mAddDialog != null && !mAddDialog.isShowing()) {
			mAddDialog.show();
		}
	}

	/**
	 * 弹窗显示
	 */
	private void showDialogFromBundle(Bundle data) {
		final String url = (String) data.get("url");
		float size = data.getFloat("size", 0.0f);
		final String remindType = (String) data.get("showDialog");
		final int dialogType;
		// "3" makes the left button a no-op. Because the dialog is non-cancelable, only the right
		// button closes it. Any other value lets the left button dismiss it.
		if (TextUtils.equals(remindType, "2")) {
			dialogType = 0;
		} else if (TextUtils.equals(remindType, "3")) {
			dialogType = 1;
		} else {
			dialogType = 0;
		}
		Dialog dialog = DialogUtils.createDownloadDialog(context, data,
				new NoticeDialogUtil.ClickListener() {
					@Override
					public void onClickLeft(Dialog dialog) {
						if (dialogType == 1) {
							//do nothing
						} else if (dialogType == 0) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
						}
					}

					@Override
					public void onClickRight(Dialog dialog) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						registerDownloadReceiver();
					}
				});
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (dialog != null) {
			// Shows the dialog only with a live Activity context; otherwise it is never shown.
			if (context instanceof Activity) {
				if (!((Activity) context).isFinishing()) {
					dialog.setCancelable(false);
					dialog.show();
				}
			}
		}
	}

	protected void registerDownloadReceiver() {
		IntentFilter mc = new IntentFilter();
		mc.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		mc.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		mDownloadReceiver = new DownloadReceiver();
		context.registerReceiver(mDownloadReceiver, mc);

		// The download starts only once a package name is set; the receiver is registered either
		// way.
		if (!StringUtils.isEmpty(currentPkg) && currentPkg != null) {
			DialogUtils.startDownload(context, currentPkg);
		}
	}

	/**
	 * 应用角标更新
	 */
	private void refreshBadgeCount() {
		if (PackageUtils.isInitialized()) {
			if (adapter != null) {
				ThreadUtil.runInBackground(new Runnable() {
					public void run() {
						ArrayList<AppInfo> appInfos = null;
						if (adapter != null) {
							appInfos = (ArrayList<AppInfo>) adapter.getAppInfoList();
						}
						boolean appInfoChange = false;
						if (appInfos != null && appInfos.size() > 0 && adapter != null) {
							try {
								Iterator<AppInfo> iterator = appInfos
										.iterator();
								while (iterator.hasNext() && adapter != null) {
									AppInfo appInfo = iterator.next();
									// Counts are always read for user id 0. AppInfo objects are
									// updated in place on the background thread.
									int badge = getBadgeCount(0, appInfo.getAppPackageName());
									if (appInfo.count != badge) {
										appInfo.count = badge;
										appInfoChange = true;
									}
								}
							} catch (Exception e) {
							}
						}
						// The list refresh (message 32) is posted only when at least one count
						// changed.
						if (appInfoChange) {
							mHandler.removeMessages(32);
							mHandler.sendEmptyMessageDelayed(32, 10);
						}
					}
				});
			}
		} else {
			Log.d("MainFragment", "checkBadgCount: not init ");
			// Until initialization finishes, this retries once a second, keeping at most one retry
			// queued.
			mHandler.removeMessages(26);
			mHandler.sendEmptyMessageDelayed(26, 1000);
		}
	}

	private void cancelPendingDialog() {
		if (loadingDialog != null) {
			// With no live activity, the dialog is neither cancelled nor cleared, so a later call
			// can retry.
			if (activity != null && !activity.isFinishing()) {
				loadingDialog.cancel();
				loadingDialog = null;
			}
		}
	}

	/**
	 * Decodes the badge blob as a Parcel: an int flag (1 means data present), then a SparseArray
	 * keyed by user id whose values map package name to count. It returns 0 for null data, a flag
	 * other than 1, an unknown user or package, or any exception.
	 */
	private int getBadgeCount(int userId, String pkgName) {
		try {
			byte[] data = AutoInstallManager.getInstance()
					.getBadgeData();
			if (data != null) {
				Parcel in = Parcel.obtain();
				int count = 0;
				in.unmarshall(data, 0, data.length);
				in.setDataPosition(0);
				boolean exist = 1 == in.readInt();
				if (!exist) {
					in.recycle();
					return 0;
				}
				SparseArray<HashMap<String, Integer>> sarray = in.readSparseArray(BadgeInfo.class
						.getClassLoader());
				HashMap<String, Integer> hashMap = sarray.get(userId);
				if (hashMap != null) {
					Integer i = hashMap.get(pkgName);
					if (i == null) {
						in.recycle();
						return 0;
					}
					count = i.intValue();
				}
				in.recycle();
				return count;
			}
			return 0;
		} catch (Exception ex) {
			return 0;
		}
	}

	public void showOfflineDialog() {
		// The notice flag is cleared before showing, so one notice produces one dialog.
		mPrefs.edit().putBoolean("OFFLINE_NOTICE", false).apply();
		if (mOfflineDialog != null && mOfflineDialog.isShowing()) {
			mOfflineDialog.dismiss();
		}
		String msg = ResUtil.getString(context, R.string.force_off_line);
		String leftBtn = ResUtil.getString(context, R.string.dialog_cancel);
		String rightBtn = ResUtil.getString(context, R.string.user_login);
		mOfflineDialog = NoticeDialogUtil.showSimpleDialog(context, msg,
				false, leftBtn, rightBtn,
				new NoticeDialogUtil.ClickListener() {
					@Override
					public void onClickLeft(Dialog dialog) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						initViews3();
					}

					@Override
					public void onClickRight(Dialog dialog) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				});
		if (mOfflineDialog != null) {
			mOfflineDialog.setCancelable(false);
		}
		if (mOfflineDialog != null && !mOfflineDialog.isShowing()) {
			mOfflineDialog.show();
		}
	}

	/**
	 * 关闭引导弹窗
	 */
	private void dismissGuideDialog() {
		if (mGuideDialog != null && mGuideDialog.isShowing()) {
			mGuideDialog.dismiss();
		}
	}

	private void initGuideViews() {
		if (rootView != null) {
			mGuideLayout = rootView.findViewById(R.id.rl_guide);
			if (mGuideLayout != null) {
				mGuideLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onGuideClicked();
					}
				});
			}
		}
		mAddAppText = rootView.findViewById(R.id.tv_app_add);
		mAddBtText = rootView.findViewById(R.id.tv_bt_add);
	}

	private boolean onGuideClicked() {
		if (mGuideLayout != null && mGuideLayout.getVisibility() == View.VISIBLE
				&& mAddAppText != null && mAddBtText != null) {
			// Order matters. The button hint is handled first, then the text hint, which is told
			// apart by comparing its text with string resources. Returns true when the guide used
			// up the click.
			if (mAddBtText.getVisibility() == View.VISIBLE) {
				mAddBtText.setVisibility(View.GONE);
				mGuideLayout.setVisibility(View.GONE);
				useGuidePrefs.edit().putBoolean("add_multi_app", true).apply();
				return true;
			} else if (mAddAppText.getVisibility() == View.VISIBLE
					&& TextUtils.equals(mAddAppText.getText().toString(),
					ResUtil.getString(context, R.string.click_add_multi_app))) {
				mAddAppText.setVisibility(View.GONE);
				mGuideLayout.setVisibility(View.GONE);
				useGuidePrefs.edit().putBoolean("add_multi_app", true).apply();
				return true;
			} else if (mAddAppText.getVisibility() == View.VISIBLE
					&& TextUtils.equals(mAddAppText.getText().toString(),
					ResUtil.getString(context, R.string.click_start_multi_app))) {
				mAddAppText.setVisibility(View.GONE);
				mGuideLayout.setVisibility(View.GONE);
				useGuidePrefs.edit().putBoolean("add_multi_app", true).apply();
				// The start hint also marks the add step and first entry as done.
				useGuidePrefs.edit().putBoolean("start_multi_app", true).apply();
				useGuidePrefs.edit().putBoolean("has_entered", true).apply();
				return true;
			}
		}
		return false;
	}

	private void deleteApkFiles(final String apkName) {
		String absPath;
		String sdcardState = Environment.getExternalStorageState();
		// Uses Downloads/apk/ on mounted external storage, otherwise apk/ under the app data
		// directory.
		if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
			absPath = Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/";
		} else {
			absPath = context.getApplicationInfo().dataDir + "/";
		}
		String in = absPath + "apk/";
		File inFile = new File(in);
		if (inFile.exists()) {
			File[] outpath = inFile.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// Deletes only files whose name matches exactly; delete results are ignored.
					return name.equals(apkName);
				}
			});
			if (outpath != null && outpath.length > 0) {
				for (int i = 0; i < outpath.length; i++) {
					outpath[i].delete();
				}
			}
		}
	}


	private boolean shouldShowNews() {
		SharedPreferences mShared = context.getSharedPreferences("jrttStream", 0);
		String json = mShared.getString("jrttNewsAndChannels", "");
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject obj = new JSONObject(json);
				JSONArray array = obj.optJSONArray("switch");
				if (array != null && array.length() > 0) {
					JSONObject jsonObj = null;
					for (int i = 0; i < array.length(); i++) {
						jsonObj = (JSONObject) array.get(i);
						// Each element overwrites the count, so only the last "iconnews" value
						// counts. For example, [{"iconnews":0},{"iconnews":1}] leaves 1 and hides
						// the news. Empty or unparsable JSON keeps whatever value was stored
						// before.
						pendingCount = jsonObj.optInt("iconnews");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The news shows only when iconnews is not 1, the privacy check passes, the user is not
		// VIP and the network is not restricted.
		return (pendingCount != 1 && PrivacyManager.getInstance()
				.shouldShowPrivacyDialog(context) && !VipChecker.isVip(context) && !NetworkUtil.isRestricted(context));
	}

	public void showHideNewsDialog(final Context context) {
		Log.d("MainFragment", "showCustomDialog = " + mNewsDialog);
		dismissNewsDialog();
		context.getResources();
		String message = "确定要隐藏新闻吗";
		String leftBtn = "取消";
		String rightBtn = "确定";
		mNewsDialog = NoticeDialogUtil.showSimpleDialog(context, message,
				false, leftBtn, rightBtn,
				new NoticeDialogUtil.ClickListener() {
					@Override
					public void onClickLeft(Dialog dialog) {
						dismissNewsDialog();
					}

					@Override
					public void onClickRight(Dialog dialog) {
						dismissNewsDialog();
						// VIP or restricted users have the news hidden right away and recorded as
						// news=0. Everyone else is sent to HideNewsActivity.
						if (VipChecker.isVip(context)
								|| NetworkUtil.isRestricted(context)) {
							adLayout.setVisibility(View.GONE);
							configPrefs.edit().putInt("news", 0).apply();
						} else {
							launchActivity(context, HideNewsActivity.class);
						}
					}
				});
		// Clears the field however the dialog closes, so the next call builds a new one.
		mNewsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mNewsDialog = null;
			}
		});
		showNewsDialog(context);
	}

	private void showNewsDialog(Context context) {
		if (context == null) {
			return;
		}
		// Only an Activity context that is not finishing can show the dialog; show failures are
		// logged, not thrown.
		if (!(context instanceof Activity)) {
			return;
		}
		Activity activity = (Activity) context;
		if (!mNewsDialog.isShowing() && activity != null && !activity.isFinishing()) {
			try {
				mNewsDialog.show();
			} catch (Exception e) {
				Log.e("MainFragment", "showDialog", e);
			}
		}
	}

	public void dismissNewsDialog() {
		try {
			if (mNewsDialog != null && mNewsDialog.isShowing()) {
				mNewsDialog.dismiss();
				// The field is cleared on dismissal and also when dismissal throws.
				mNewsDialog = null;
			}
		} catch (Exception e) {
			Log.e("MainFragment", "dismissDialog()", e);
			mNewsDialog = null;
		}
	}

	/**
	 * 保存最大空间索引
	 *
	 * @param uid 空间索引
	 */
	private void saveMaxSpaceNum(int uid) {
		int maxUid = UidHelper.getMaxUid(context);
		Log.d("MainFragment", String.format("MainFragment/checkUid:thread(%s) uid (%s) currentMax(%s) add uid",
				Thread.currentThread().getName(), uid, maxUid));
		// The stored maximum only grows. With a max of 2, uid 3 stores 3 and uid 1 leaves 2.
		if (uid > maxUid) {
			context.getSharedPreferences("space_data", Context.MODE_PRIVATE)
					.edit().putInt("user_max_space_num", uid).apply();
		}
	}
}
