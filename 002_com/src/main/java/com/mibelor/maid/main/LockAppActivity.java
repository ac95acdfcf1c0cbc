/*
 * Lists the apps returned for each user id from 0 to the maximum and lets the user lock or unlock
 * each one. loadApps collects the lists on a background thread. On the main thread it reads the
 * comma-separated locked keys from the "lock_app" preferences, moves locked apps to the front,
 * drops stored keys whose apps are not listed, and copies the result into appInfos. The handler
 * then refreshes the list. A row tap locks or unlocks through AnimationLauncher and reloads, so
 * the row order and section headers follow the stored lock list.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mibelor.maid.R;
import com.mibelor.maid.UidHelper;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.GlideUtil;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LockAppActivity extends BaseActivity {

	private LinearLayout loadingLayout;
	private ListView listView;

	// 无数据
	private LinearLayout emptyLayout;
	private SharedPreferences prefs;
	/**
	 * Stays true, so each loadApps call shows the loading layout until the handler hides it again.
	 */
	private boolean showLoading = true;
	/**
	 * Set while a load is running. loadApps returns early while it is set, and only handler
	 * message 0 clears it, so overlapping calls from onCreate, onResume and row taps fold into one
	 * load.
	 */
	private boolean refreshing = false;
	/**
	 * The list the adapter reads. loadApps edits it in place rather than replacing it, so the
	 * adapter keeps reading the same object.
	 */
	private List<AppInfo> appInfos;
	private AppListAdapter adapter;
	/**
	 * Keys of the form packageName_uid read from preferences. The adapter treats its size as the
	 * number of locked rows at the top of appInfos.
	 */
	private List<String> lockedKeys;
	private int resId;
	private Context context;
	ViewHolder clickedHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mz1);
		context = LockAppActivity.this;
		// From Honeycomb on, MODE_MULTI_PROCESS is used so reads here can pick up lock changes
		// written by another process; older versions use MODE_PRIVATE.
		prefs = getSharedPreferences("lock_app",
				Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		lockedKeys = new ArrayList<String>();
		listView = (ListView) findViewById(R.id.app_listview_app);
		ViewUtil.applyColor(listView, ResUtil.getColor(context, R.color.security_lock_bg_color),"list");

		ViewUtil.applyColor((View) ViewUtil.findView(R.id.fl,this), ResUtil.getColor(context, R.color.security_lock_bg_color),"list");

		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading_all);
		emptyLayout = (LinearLayout) findViewById(R.id.add_no_app_layout);
		ViewUtil.applyColor(emptyLayout, ResUtil.getColor(context, R.color.security_lock_bg_color),"list");
		appInfos = new ArrayList<AppInfo>();
		loadApps();
		setItemClickListener();
		initBackButton();


	}

	// init Back Button
	private void initBackButton() {
		ImageView backButton = (ImageView) findViewById(R.id.back);
		backButton.setImageDrawable(getResources().getDrawable(R.drawable.qt2));
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LockAppActivity.this.finish();
			}
		});
	}

	/**
	 * 给listview item添加点击事件
	 */
	private void setItemClickListener() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// The button drawable is flipped at once so the tap shows a result; the real order
				// and headers come from the loadApps call at the end.
				clickedHolder = (ViewHolder) arg1.getTag();
				if (appInfos.size() > 0) {
					AppInfo appItem = appInfos.get(index);
					String key = AnimationLauncher.getInstance().getLockKey(appItem);
					if (TextUtils.isEmpty(key)) {
						return ;
					}
					if (lockedKeys.contains(key)) {
						ViewUtil.applyDrawable(clickedHolder.lockButton,ResUtil.getDrawable(context,R.drawable.rr0),"lockapp_off");
						AnimationLauncher.getInstance().unlockApp(context, appItem); //exclude 'appItem' from lock list
					} else {
						ViewUtil.applyDrawable(clickedHolder.lockButton,ResUtil.getDrawable(context,R.drawable.zl9),"lockapp_on");
						AnimationLauncher.getInstance().lockApp(context, appItem);	//add appItem to lock list
						// Lock events are reported only when the first APK version is at least
						// 423: action 119 with value 2 when ChannelHelper reports enabled,
						// otherwise value 1.
						if (DualaidApkInfoUser.getFirstApkVersion(context) >= 423) {
							if (ChannelHelper.getInstance().isEnabled(context)) {
								EventTracker.getInstance().newEvent().setAction(119).setValue(2).build().send(context);
							} else {
								EventTracker.getInstance().newEvent().setAction(119).setValue(1).build().send(context);
							}
						}

						clickedHolder.lockButton.setBackgroundResource(R.drawable.zl9);
					}
					loadApps();
				}
			}
		});
	}

	// 如果没有数据，就显示没有数据的UI
	private void showEmptyView() {
		if (listView != null && emptyLayout != null) {
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadApps();
	}

	private void loadApps() {
		// 如果没有加载到数据，显示一个loading页面
		if (showLoading) {
			loadingLayout.setVisibility(View.VISIBLE);
		}
		// if still fetching, return
		if (refreshing) {
			return;
		}
		refreshing = true;
		ThreadUtil.runInBackground(new Runnable() {

			@Override
			public void run() {
				int maxUid = UidHelper.getMaxUid(context);
				final List<AppInfo> arrayList = new ArrayList<AppInfo>();
				// The bound is inclusive, so with maxUid 2 the lists for users 0, 1 and 2 are
				// joined in that order; empty lists are skipped.
				for (int i = 0; i < maxUid + 1; i++) {

					ArrayList<AppInfo> arrayList1;
					arrayList1 = InitialData.getInstance(LockAppActivity.this).getAppList(-1, i);

					if (arrayList1.size() == 0) {
						continue;
					}
					arrayList.addAll(arrayList1);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
				// An empty preference splits into one empty string, and the loop below stops at
				// the first empty element, so lockedKeys ends up empty; "a_0,b_1" yields a_0 and
				// b_1.
				String packagenameAndUid = prefs.getString("lock_app_package", "");
				String[] packageArray = packagenameAndUid.split(",");
				int length = packageArray.length;
				if (packageArray != null && length > 0) {
					lockedKeys.clear();
					for (int i = 0; i < packageArray.length && packageArray[i].length() > 0; i++) {
						lockedKeys.add(packageArray[i]);
					}
				} else {
					lockedKeys.clear();
				}
				AppInfo info = null;
				List<String> uidList = new ArrayList<String>();
				int start = 0;
				// Moves each locked app to index start, keeping locked apps at the front in their
				// original order. Inserting at start shifts earlier items right by one, so index i
				// then holds an item already visited. Example: [A, B, C] with C locked becomes [C,
				// A, B] and start becomes 1.
				for (int i = 0; i < arrayList.size(); i++) {
					info = arrayList.get(i);
					int uid = info.getUid();
					String key = info.getAppPackageName() + "_" + uid;
					if (lockedKeys.contains(key)) {
						arrayList.remove(info);
						uidList.add(key);
						arrayList.add(start, info);
						start++;
					}
				}
				updateLockedApps(uidList);

				int length1 = appInfos.size();
				int length2 = arrayList.size();
				int length3 = Math.max(length1, length2);
				// Copies arrayList into appInfos index by index. It appends when the new list is
				// longer and removes at index length2 when it is shorter. Example: with 5 old and
				// 3 new items, indices 0 to 2 are overwritten, then two remove(3) calls shrink the
				// list to 3.
				for (int i = 0; i < length3; i++) {
					info = null;
					if (i < length2) {
						info = arrayList.get(i);
					} else if (length2 < appInfos.size()) {
						appInfos.remove(length2);
						continue;
					}

					if (info != null) {
						if (i < length1) {
							appInfos.set(i, info);
						} else {
							appInfos.add(info);
						}
					}
				}
				// Already on the main thread: clears refreshing and redraws before the next layout.
				handler.handleMessage(handler.obtainMessage(0));
					}
				});
			}
		});

	}

	/**
	 * Removes stored locks for apps that are not listed. It returns early when nothing is locked
	 * or the counts already match. Otherwise it takes each listed key out of lockedKeys, passes
	 * the leftovers to removeLockKey from a copy, and replaces lockedKeys with uidList. Example:
	 * stored a_0, b_0, c_1 with only a_0 and c_1 listed removes b_0.
	 */
	private void updateLockedApps(List<String> uidList) {
		if (lockedKeys == null || lockedKeys.size() == 0) {
			return; // 目前没有lock的apps, 直接退出
		}
		if (uidList == null || uidList.size() == lockedKeys.size()) {
			return; //当前 installed lock的apps与 lockedKeys相等，直接退出
		}

		// lockedKeys = key(packageName+uid) 必须是当前 installed lock的apps
		for(String t : uidList){
			lockedKeys.remove(t);
		}

		// 临时temp, 存放需要删除的 key
		List<String> temp = new ArrayList<String>();
		temp.addAll(lockedKeys);

		//清理lock list 中不当前 no-installed lock的 apps
		for(String key : temp ){
			AnimationLauncher.getInstance().removeLockKey(context, key);
		}

		//剩余的就是keeping lock的 apps, 在 lockedKeys清理 no-installed lock的 apps
		lockedKeys.clear();
		lockedKeys.addAll(uidList);
	}



	/**
	 * Bound to the main looper. Message 0 ends a load: it clears refreshing, sets the adapter on
	 * first use and notifies it later, hides the loading layout, and switches between the list and
	 * the empty view by item count.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				refreshing = false;
				if (adapter == null) {
					adapter = new AppListAdapter();
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();

				}
				loadingLayout.setVisibility(View.INVISIBLE); // 隐藏loading界面
				if(adapter.getCount()==0){
					showEmptyView(); //显示 empty UI
				} else {
					listView.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
				}

			}

		}

	};

	// the adapter of applist
	private class AppListAdapter extends BaseAdapter {

		ViewHolder holder;
		View itemView;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows carry their ViewHolder as the tag set below, so the lookups and color
			// setup run only for newly inflated rows.
			if (convertView != null) {
				itemView = convertView;
				holder = (ViewHolder) convertView.getTag();
			} else {
				resId = R.layout.pc0;
				if (resId > 0) {
					itemView = View.inflate(getApplicationContext(), resId, null);
					holder = new ViewHolder();
					resId = R.id.lock_game_item_root;
					holder.rootView = itemView.findViewById(resId);
					ViewUtil.applyDrawable(holder.rootView,ResUtil.getDrawable(context,R.drawable.ga8),"rootView");

					resId = R.id.lock_rl_list_item;
					holder.listItemRoot = itemView.findViewById(resId);
					// 初始化App name
					resId = R.id.tv_app_name;
					holder.nameText = (TextView) itemView.findViewById(resId);
					ViewUtil.applyColor(holder.nameText,ResUtil.getColor(context,R.color.add_game_app_color),
							"tv_app_name");

					resId = R.id.iv_app_icon;
					holder.iconView = (ImageView) itemView.findViewById(resId);
					resId = R.id.but_lockapp;
					holder.lockButton = (Button) itemView.findViewById(resId);

					// 初始化listitem的 header
					resId = R.id.lock_game_item_header_layout;
					holder.headerLayout = itemView.findViewById(resId);
					resId = R.id.lock_game_item_header;
					holder.headerText = (TextView) itemView.findViewById(resId);
					ViewUtil.applyColor(holder.headerText,ResUtil.getColor(context,R.color.add_game_app_color),
							"holder.tvHeader");

					ViewUtil.applyColor((View) ViewUtil.findView(R.id.lock_game_item_header_ll,itemView),ResUtil.getColor(context,R.color.security_lock_bg_color),"lock_game_item_header_ll");

				}
				itemView.setTag(holder);

			}

			// acquire which is current appInfo
			AppInfo appInfo = appInfos.get(position);

			// 加载应用图标, 首先判断是否有优先设置
			Bitmap bitmap = appInfo.getAppIcon();
			// Icons are tried in this order: the bitmap on AppInfo, then IconCache by icon path,
			// then a drawable resource name, and finally GlideUtil.
			if (bitmap != null) {
				holder.iconView.setImageDrawable(new BitmapDrawable(bitmap));
			} else {
				// 加载默認的图标
				bitmap = IconCache.getInstance(context).getBitmap(appInfo.getIconPath());
				if (bitmap != null) {
					holder.iconView.setImageDrawable(new BitmapDrawable(bitmap));
				} else {
					// 路径不含分隔符时按 drawable 资源名加载
					String iconStr = appInfo.getIconPath();

					if (!TextUtils.isEmpty(iconStr) && !iconStr.contains(File.separator)) {
						Drawable drawableIcon = context.getResources().getDrawable(
								context.getResources().getIdentifier(iconStr, "drawable", getPackageName()));
						holder.iconView.setImageDrawable(drawableIcon);
					} else {
						GlideUtil.setUseAppIcon(context, appInfo, holder.iconView);
					}
				}

			}

			// 设置名称
			String name = "";
			// User 0 gets no suffix; any other user shows uid + 1, so uid 1 appears as "App 2".
			if (appInfo.getUid() != 0) {
				name = "" + (appInfo.getUid() + 1);
			}
			holder.nameText.setText(appInfo.getAppName() + " " + name);

			String key = AnimationLauncher.getInstance().getLockKey(appInfo);
			// Headers rely on locked apps coming first. The lockapp_lock header sits on row 0 with
			// lockedKeys.size(), and the lockapp_unlock header sits on row lockedKeys.size() with
			// the remaining count. Example: 2 locked of 5 puts (2) on row 0 and (3) on row 2.
			if (lockedKeys.size() > 0 && lockedKeys.contains(key)) {
				ViewUtil.applyDrawable(holder.lockButton, ResUtil.getDrawable(context,R.drawable.zl9),"lockapp_on");

				if (position == 0) {
					holder.headerLayout.setVisibility(View.VISIBLE);
					resId = R.string.lockapp_lock;
					String lockText = getResources().getString(resId);
					holder.headerText.setText(lockText + "(" + lockedKeys.size() + ")");
				} else {
					// Hidden here because a recycled row may still show the header from its
					// previous position.
					holder.headerLayout.setVisibility(View.GONE);
				}
			}else {
				ViewUtil.applyDrawable(holder.lockButton, ResUtil.getDrawable(context,R.drawable.rr0),"lockapp_off");

				if(position == (lockedKeys.size())){
					holder.headerLayout.setVisibility(View.VISIBLE);
					resId = R.string.lockapp_unlock;
					String lockText = getResources().getString(resId);
					holder.headerText.setText(lockText + "(" + (appInfos.size() - lockedKeys.size()) + ")");
				}else{
					holder.headerLayout.setVisibility(View.GONE);
				}
			}


			return itemView;
		}

		@Override
		public int getCount() {
			return appInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	static class ViewHolder {
		ImageView iconView;
		TextView nameText;

		Button lockButton;

		View listItemRoot;

		View rootView;
		View headerLayout;
		TextView headerText;

	}
}
