/*
 * Hosts the main screen's nested listeners and callbacks, which share the fragment's context,
 * adapter, action helper, edit controller and home-key flag. A settings listener routes clicks and
 * focus loss by each view's String tag. A broadcast receiver refreshes icons on home-key presses,
 * and an ad callback forwards native list-ad clicks to the adapter. App change callbacks launch
 * the changed app. Before any click action runs, the editing check, helper deactivation, popup
 * dismissal and delete-mode check happen in that order.
 */
package com.mibelor.maid.main;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;
import com.mibelor.maid.AnimationFlags;
import com.mibelor.maid.pay.ActionHelper;
import com.mibelor.maid.pay.AppActionCallback;
import com.mibelor.maid.pay.AppGridContainer;
import com.mibelor.maid.pay.ClickFocusListener;
import com.mibelor.maid.pay.CpuIconListAd;
import com.mibelor.maid.pay.MinifyHelper;
import com.mibelor.maid.pay.PayActivity;
import com.mibelor.maid.pay.PayUtil;
import com.galtenor.kxqp.avds.AvdListCallBack;
import com.galtenor.kxqp.avds.Avds_TongjiData;
import com.galtenor.kxqp.avds.NativeListAvd;
import java.util.ArrayList;

public class MainFragment extends Fragment implements View.OnClickListener, MainPageView, MainPageCallback {


    private Context context;
    private ImageView headerImage;
    private LinearLayout contentLayout;
    private ListAdAdapter appAdapter;
    private ActionHelper actionHelper;
    private AppGridContainer editController;

    public SplashAdCallback splashCallback = new SplashAdCallback();
    /**
     * Starts false, so the first home-key broadcast refreshes the icons and the next one only
     * resets the flag; refreshes happen on alternate broadcasts.
     */
    private boolean homeKeyPressed = false;

    /**
     * Every view this listener serves must carry a String tag, or the cast in each handler throws.
     */
    private class SettingsClickListener extends ClickFocusListener {
        @Override
        public void onClick(View v) {
            String tag = (String) v.getTag();
            // "edit_over" ends editing, so it is the only tag let through while StoreUtil reports
            // an edit in progress; any other tag returns at once.
            boolean stateChange = TextUtils.equals(tag, "edit_over");
            if (!stateChange && StoreUtil.checkEditing(context)) {
                return;
            }
            // The helper is switched off and the popup dismissed before dispatch, so they close
            // even when delete mode consumes the click.
            if (actionHelper != null) {
                actionHelper.setActive(false);
            }
            dismissPopup();
            // A true result means delete mode handled this click, so no tag action or
            // super.onClick runs.
            if (handleDeleteMode()) {
                return;
            }
            if ("advanced".equals(tag)) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.user.PayMoreCountsActivity"));
                context.startActivity(intent);
            } else if ("taskmanager".equals(tag)) {
                Intent i = new Intent("show_taskmanager");
                if (Build.VERSION.SDK_INT >= 4) {
                    i.setPackage(context.getPackageName());
                }
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else if ("helpcontent".equals(tag)) {
                // Help, feedback, rating and about all report event "460" with key "set_a000",
                // told apart only by the sixth argument, "1" to "4".
                StatisticsReporter.reportEvent(context, "460", null, "set_a000", "1", "1", null);
                Intent i = new Intent();
                i.setClass(context, FaqActivity.class);
                i.setPackage(context.getPackageName());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else if ("feedback".equals(tag)) {
                StatisticsReporter.reportEvent(context, "460", null, "set_a000", "1", "2", null);
                Intent i = new Intent("show_feedback");
                if (Build.VERSION.SDK_INT >= 4) {
                    i.setPackage(context.getPackageName());
                }
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else if ("ic_grade".equals(tag)) {
                StatisticsReporter.reportEvent(context, "460", null, "set_a000", "1", "3", null);
                GradeHelper.show(context, false);
            } else if ("about".equals(tag)) {
                Intent i = new Intent("show_about");
                if (Build.VERSION.SDK_INT >= 4) {
                    i.setPackage(context.getPackageName());
                }
                StatisticsReporter.reportEvent(context, "460", null, "set_a000", "1", "4", null);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else if ("editCode".equals(tag)) {
                Intent i = new Intent();
                // Reaches its target by an explicit class name inside this package rather than by
                // an action string.
                i.setComponent(new ComponentName(context.getPackageName(), "com.mibelor.maid.icg52ewf.tev80j.bil79pr40hyxf"));
                context.startActivity(i);
            } else if (stateChange) {
                AnimationFlags.editingIndex = -1;
                animateMenuButton();
                if (appAdapter != null) {
                    appAdapter.notifyDataSetChanged();
                }
                if (editController != null) {
                    editController.setEditMode(false);
                }
            }
            // Runs after every branch, including unmatched tags, but not after the early returns
            // above.
            super.onClick(v);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only focus loss acts; gaining focus does nothing.
            if (hasFocus) {
                return;
            }
            String tag = (String) v.getTag();
            if ("ib_lock".equals(tag)) {
                Intent i = null;
                // Eligible users flip the minified layout: with oldMinify false, true is stored,
                // the view is selected, views rebuild, and switchPanels gets false. Anyone else is
                // sent to PayActivity.
                if (PayUtil.isPayedOrModuleEnabled(context) || PayUtil.isFreePay(context)) {
                    boolean oldMinify = MinifyHelper.isMinified(context);
                    RidProvider.getInstance().setMinified(context, !oldMinify);
                    v.setSelected(!oldMinify);
                    initViews();
                    switchPanels(oldMinify);
                } else {
                    i = new Intent(context, PayActivity.class);
                }
                // The intent is non-null only in the payment branch.
                if (i != null) {
                    i.setPackage(context.getPackageName());
                    startActivity(i);
                }
            } else if ("mIv_icon".equals(tag)) {
                refreshViews();
            }
        }
    }

    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored rather than compared.
            if (action == null) return;
            // The expected action is derived from the package name, so it differs per installed
            // package.
            if (action.equals(context.getPackageName() + ".homekey.pressed")) {
                if (homeKeyPressed) {
                    homeKeyPressed = false;
                } else {
                    homeKeyPressed = true;
                    refreshActivityIcons();
                }
            }
        }
    }

    ArrayList<NativeListAvd> nativeAdList = new ArrayList<>();

    public class CpuIconListAdCallBack extends AvdListCallBack {

        public CpuIconListAd adItem;

        @Override
        public void onAdLoaded(ViewGroup arg0, Avds_TongjiData arg1) {

        }

        @Override
        public void onAdclick(Avds_TongjiData arg0, NativeListAvd arg1, int index) {
            if (appAdapter == null) {
                Log.e("CpuIconListAd", "appAdapter==null in onAdclick");
                return;
            }
            // The clicked ad and its index go to the adapter together with the grid view; the
            // statistics object, if set, then gets value L set to its count AB plus one.
            appAdapter.onClikenativeListAdCcItem(arg1, index, gridView);
            if (statistics != null) {
                statistics.setValueL(statistics.getCountAB() + 1);
            }
        }

        @Override
        public void onError(String errorMessage, int errorCode) {
            // Failed requests are only logged; nothing is retried or shown.
            Log.e("CpuIconListAd", "CpuIconListAvd request failure   errorMessage:" + errorMessage + " errorCode:" + errorCode);
        }

    }


    /**
     * Each changed app is launched under the uid carried by its own AppInfo.
     */
    private class AppItemCallback implements AppActionCallback {
        @Override
        public void onAppChanged(AppInfo item) {
            launchApp(item, item.getUid());
        }
    }
}
