package com.mibelor.maid.main;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import com.android.app.content.avds.AvdListCallBack;
import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.Avds_TongjiData;
import com.android.app.content.avds.FactoryData;
import com.android.app.content.avds.InitFactory;
import com.android.app.content.avds.NativeListAvd;
import com.mibelor.maid.ActionState;
import com.mibelor.maid.ad.AppLoadCallback;
import com.mibelor.maid.ad.AppUidRequest;
import com.mibelor.maid.main.BaseTask;
import com.mibelor.maid.main.ad.ItemCallback;
import com.mibelor.maid.ad.LowEndDeviceCheck;
import com.mibelor.maid.main.ad.VipActivity;
import com.mibelor.maid.main.ad.VipChecker;
import com.galtenor.kxqp.util.ChannelHelper;
import java.util.ArrayList;

/**
 * 游戏空间主页面
 */
public class MainFragment extends Fragment implements
        View.OnClickListener,
        MainCallback,
        SpaceCallback {
    /**
     * Static, so the flag is shared by every instance of this fragment.
     */
    public static boolean isActive;
    private static boolean isShown;
    private AppUidRequest appLoader;

    private Context context;
    private Activity activity;
    private MainHelper mainHelper;
    private String featType;
    private boolean loaded;
    public View rootView;
    public AppInfo mSelectedApp;
    private AppAdapter adapter;

    private GridView gridView2;
    private AppLoadCallback gridAdapter;

    private RelativeLayout emptyLayout;
    /**
     * -1 means no app is selected.
     */
    int selectedIndex = -1;
    private ArrayList<AppInfo> items = new ArrayList<AppInfo>();
    /**
     * -1 disables appending list ads to the grid in onAdLoaded; any index of 0 or more enables it.
     */
    private int mSecondaryAdIndex = -1;

    private boolean homeKeyPressed = false;

    /**
     * Loads a list ad and, when a source fails, retries the remaining sources in order until one
     * loads or the list runs out.
     */
    public class IconCallBack extends AvdListCallBack {
        private NativeListAvd nativeAd;
        private int adSource;
        public ArrayList<Integer> sourceIds = new ArrayList<Integer>();

        public IconCallBack(NativeListAvd nativeAd) {
            this.nativeAd = nativeAd;
            adSource = this.nativeAd.getAd_source();
            sourceIds.clear();
            // Fallback order of sources for ad type 3, the same type requested again in onError.
            sourceIds.addAll(FactoryData.getOrderAdsFactory(false, context, 3));
            // Boxed so the source is removed by value, not by index, and the failed source is not
            // retried first.
            sourceIds.remove(new Integer(adSource));
        }

        @Override
        public void onAdLoaded(ViewGroup container, Avds_TongjiData avds_TongjiData) { // nativeListAd资源获取成功
            Log.v("MainFragment", "IconCallBack onAdLoaded:" + nativeAd.getCount());
            Log.v("MainFragment", "source:" + nativeAd.getAd_source());
            // With no apps in the list, a loaded ad changes nothing.
            if (items != null && items.size() > 0) {
                if (mSecondaryAdIndex > -1) {
                    if (nativeAd != null && nativeAd.getCount() > 0) {
                        for (int i = 0; i < nativeAd.getCount(); i++) {
                            nativeAd.initElement(i);

                            final AppInfo node = new AppInfo(activity);
                            node.setAppName(nativeAd.getAd_title());
                            node.setIconPath(nativeAd.getAd_iconUrl());
                            // Keeps the position inside nativeAd so a click on this cell maps back
                            // to the right ad element.
                            node.advIconIndex = i;
                            node.setAdt("1");
                            items.add(node);
                        }
                    }

                }

                // Removing before adding keeps one copy of the selected app, always at the end,
                // after any ad entries.
                if (mSelectedApp != null) {
                    items.remove(mSelectedApp);
                    items.add(mSelectedApp);
                }

                adapter.needAdv = true;
                adapter.needBdAd = true;
                adapter.setOffLineData(items);


                // The adapter gets the ad object only when it has elements.
                if (nativeAd != null && nativeAd.getCount() > 0) {
                    adapter.setNativeListAd(nativeAd);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onAdclick(Avds_TongjiData avds_TongjiData, NativeListAvd nativeAd, int mGridCount) {
            adapter.onClikenativeListAdItem(nativeAd, mGridCount, gridView2);
        }

        @Override
        public void onError(String eMsg, int eCode) {
            Log.e("MainFragment", "nativeListAdList request failure   errorMessage:" + eMsg + " errorCode:" + eCode);
            if (!sourceIds.isEmpty()) {

                // The head is dropped even when its factory is null, so each source is tried at
                // most once and the chain ends when the list is empty.
                Integer nextSource = sourceIds.get(0);
                Log.v("MainFragment", "nativeListAdList source:" + nextSource);
                AvdsFactory adsFactory = InitFactory.initAdFactory(context, nextSource);
                sourceIds.remove(0);
                // If no factory or ad object is produced, no further source is tried for this
                // failure.
                if (adsFactory == null) {
                    Log.e("MainFragment", "adsFactory is null ! :" + nextSource);
                }else{
                    adsFactory.setAd_source(nextSource);
                    // The upload flag and bid carry over from the failed ad to its replacement.
                    adsFactory.setAd_flag_upload(nativeAd.getAd_flag_upload());
                    adsFactory.setAd_bid(nativeAd.getAd_bid());
                    nativeAd = (NativeListAvd) adsFactory.getAD(3);
                    if (nativeAd != null) {

                        // Passing this callback lets a second failure continue down the same
                        // shrinking list.
                        nativeAd.applyNativeAd(context, this);
                    } else {
                        Log.e("MainFragment", "adsFactory have not nativeList ad!");
                    }
                }
            }

        }
    }

    private class ItemClickCallback implements ItemCallback {

        @Override
        public void onAppSelected(AppInfo item) {
            sendAppStatusMessage(item, item.getUid());
        }


    }

    /** 游戏空间点击相关回调接 */
    private class MenuClickListener extends BaseTask {
        @Override
        public void onClick(View v) {
            final String tag = (String) v.getTag();
            // "edit_over" skips the blocked check so edit mode can always be ended.
            if (!TextUtils.equals(tag, "edit_over")) {
                if (StoreUtil.isEditingBlocked(context)) {
                    return;
                }
            }

            if (appLoader != null) {
                appLoader.setShowing(false);
            }
            dismissPopup();

            // When this returns true the click has been handled and no tag action runs.
            if (sendDeleteBroadcast()) return;


            if ("advanced".equals(tag)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.user.PayMoreCountsActivity"));
                context.startActivity(intent);
            } else if ("taskmanager".equals(tag)) {
                // 任务管理器
                Intent taskIntent = new Intent("show_taskmanager");
                // Intent.setPackage exists from API 4, so the action only resolves inside this
                // app's package on newer devices.
                if (Build.VERSION.SDK_INT >= 4) {
                    taskIntent.setPackage(context.getPackageName());
                }

                taskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(taskIntent);
            } else if ("helpcontent".equals(tag)) {
                // 帮助中心
                Intent intent = new Intent();
                intent.setClass(context, HelpActivity.class);
                intent.setPackage(context.getPackageName());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if ("feedback".equals(tag)) {
                // 意见反馈
                Intent feedbackIntent = new Intent("show_feedback");
                if (Build.VERSION.SDK_INT >= 4) {
                    feedbackIntent.setPackage(context.getPackageName());
                }
                feedbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(feedbackIntent);
            } else if ("ic_grade".equals(tag)){
                GradeHelper.showGrade(context, false);
            }else if ("about".equals(tag)) {
                // 关于游戏空间
                Intent aboutIntent = new Intent("show_about");
                if (Build.VERSION.SDK_INT >= 4) {
                    aboutIntent.setPackage(context.getPackageName());
                }
                aboutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(aboutIntent);
            } else if ("editCode".equals(tag)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), "com.mibelor.maid.icg52ewf.tev80j.bil79pr40hyxf"));
                context.startActivity(intent);
            }
            else if("edit_over".equals(tag)){
                // -1 clears the item being edited before the grid redraws.
                ActionState.editingIndex = -1;
                animateMenuButton();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                if (gridAdapter != null) {
                    gridAdapter.setEditMode(false);
                }
            }
            super.onClick(v);
        }

        @Override
        public void onFocusChanged(View v, boolean hasFocus) {
            // Acts only when focus is lost.
            if (hasFocus) {
                return;
            }
            final String tag = (String) v.getTag();
            final Context con = context;
            if ("ib_lock".equals(tag)) {
                Intent intent = null;
                // Non-VIP users without lock permission are sent to VipActivity; everyone else
                // toggles the lock directly.
                if (!VipChecker.isVip(con)) {
                    if (!VipChecker.canUseLock(con)) {
                        intent = new Intent(context, VipActivity.class);
                    } else {
                        boolean status = LowEndDeviceCheck.isLocked(con);
                        ChannelHelper.getInstance().setLocked(con, !status);
                        v.setSelected(!status);
                        initViews3();
                        // Receives the state from before the toggle.
                        animateSwitch(status);
                    }
                } else {
                    boolean status = LowEndDeviceCheck.isLocked(con);
                    ChannelHelper.getInstance().setLocked(con, !status);
                    v.setSelected(!status);
                    initViews3();
                    animateSwitch(status);
                }
                if (intent != null) {
                    intent.setPackage(context.getPackageName());
                    startActivity(intent);
                }


            }
        }
    }

    class HomeKeyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // The action is namespaced by package name, so only this app's broadcast matches.
                if (action.equals(context.getPackageName() + ".homekey.pressed")) {
                    // The flag flips on each broadcast, so icons refresh only on every second one,
                    // starting with the first.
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

    class MessageRunnable implements Runnable {

        @Override
        public void run() {
            // Message 1 is sent with no data; mHandler decides what it does.
            mHandler.sendEmptyMessage(1);
        }

    }
}
