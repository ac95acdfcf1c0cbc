/*
 * Shows a dialog with a grid of apps the user can tick, then turns the ticked entries into a
 * package list that is launched through IntentLauncher and reported to an OnAddResultListener.
 * showWithApps fills AppAdapter, whose row clicks flip the checkbox and checkedMap together.
 * addSelectedApps reads that map, may wait on an ApkDownloadHelper check, and hands the list to
 * addApps2, which marks adding as in progress, dismisses the dialog and calls back. A broadcast
 * ending in .action.addList.done clears that mark, notifies listeners, unregisters the receiver
 * and cancels the main-thread handler's 20-second service poll. State lives in one lazily created
 * instance, and static helpers build and extend the package blacklists.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtenor.kxqp.IntentLauncher;
import com.galtenor.kxqp.ProcessUtil;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.config.AppChecker;
import com.galtenor.kxqp.config.BlackListConfig;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.stats.GuideStats;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GuideAddUtil {
    /**
     * Created lazily by getInstance with no synchronization.
     */
    private static GuideAddUtil instance;
    /**
     * Set to null after a dismiss or after any exception, after which showDialog2 does nothing
     * until it is assigned again.
     */
    private Dialog dialog2;
    /**
     * Receives the final package list from addApps2, or null when the selection is empty or the
     * done broadcast arrives.
     */
    private OnAddResultListener resultCallback;
    /**
     * The list that showWithApps uses when the handler receives msgAddList.
     */
    private ArrayList<AppEntry> apps;
    /**
     * Tip text keyed by package name, which getView reads only on compact devices for positions 0,
     * 1 and 3.
     */
    private Map<String, String> appLabels;
    /**
     * Package-private so GuideAddUtil$1 can read its checked map.
     */
    AppAdapter adapter;

    private int maxItems = 12;
    /**
     * Package name of the special grid cell that opens GuideAddActivity instead of toggling a
     * checkbox.
     */
    private final String addMarker = "add";

    private Context context;

    /**
     * Set true in addApps2 and cleared by the done broadcast; while it is true, msgCheckActive
     * inspects running services.
     */
    private boolean isAdding32;  //当前安装的32位进度
    /**
     * The receiver runs its completion steps only while this is false.
     */
    private boolean isAdding64;  //当前安装的64位进度
    private AddCompleteListener doneListener;
    /**
     * Checked before unregisterReceiver and cleared afterwards, so a repeated done broadcast does
     * not unregister a second time.
     */
    private boolean receiverRegistered;
    private BroadcastReceiver doneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // The expected action is rebuilt from the receiving context's package name on each
            // broadcast, so the sender must use the same prefix.
            String ACTION_ADD_LIST_DONE = context.getPackageName() + ".action.addList.done";
            if (ACTION_ADD_LIST_DONE.equals(action)) {
                // The 32-bit side is done; the completion steps below also wait for the 64-bit
                // flag to be clear.
                isAdding32 = false;
                Log.d("GuideAddUtil", "mReceiver ACTION_ADD_LIST_DONE 32位"
                        + " isAdding_32=" + isAdding32
                        + " isAdding_64=" + isAdding64);
                if (!isAdding64) {
                    if (doneListener != null) {
                        doneListener.onAddComplete();
                    }
                    if (receiverRegistered) {
                        try {
                            // Uses the outer context field, not the onReceive parameter. An
                            // exception is only printed, and the flag is cleared anyway.
                            GuideAddUtil.this.context.unregisterReceiver(doneReceiver);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        receiverRegistered = false;
                    }
                    if (resultCallback != null){
                        // Reports completion with a null list, the same value addApps2 sends for
                        // an empty selection.
                        resultCallback.onResult(null);
                    }
                    //关闭监听
                    if (handler != null) {
                        // Stops the periodic service poll, which would otherwise keep rescheduling
                        // itself every 20 seconds.
                        handler.removeMessages(msgCheckActive);
                    }
                }
            }
        }
    };
    private GridView gridView;

    /**
     * Rebuilds the adapter's items and ticks from the list, rebinds the adapter to the grid and
     * shows the dialog. The list must be non-null because fillItems reads its size, and gridView
     * and adapter must already exist.
     */
    public void showWithApps(ArrayList<AppEntry> newAddedPkgs) {
        Log.d("GuideAddUtil", "showDialog: " + (newAddedPkgs != null ? newAddedPkgs.size() : null));
        adapter.fillItems(newAddedPkgs);
        gridView.setAdapter(adapter);

        showDialog2();
    }


    /**
     * Shows the dialog only when it exists and is hidden, and reports each actual show through
     * GuideStats. If show throws, the dialog is dropped so later calls do nothing.
     */
    public void showDialog2(){
        Log.d("GuideAddUtil", "showDialog: ");
        try {
            if (dialog2 != null && !dialog2.isShowing()){
                dialog2.show();
                GuideStats.reportShown(context);
            }
        } catch (Exception e) {
            Log.e("GuideAddUtil", "showDialog()", e);
            dialog2 = null;
        }
    }

    /**
     * Acts only on a showing dialog; a hidden one is kept so a later showDialog2 can show it
     * again.
     */
    public void dismissDialog2() {
        try {
            if (dialog2 != null && dialog2.isShowing()) {
                dialog2.dismiss();
                dialog2 = null;
            }
        } catch (Exception e) {
            Log.e("GuideAddUtil", "dismissDialog()", e);
            dialog2 = null;
        }
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private GuideAddUtil() {
    }

    /**
     * The method body is empty by default, so callers override only what they need.
     */
    public static class OnAddResultListener{
        public void onResult(List<String> apps) {}
    }

    /**
     * Grid adapter holding the displayed entries and a tick state for each entry; addSelectedApps
     * later reads those ticks.
     */
    class AppAdapter extends BaseAdapter {

        GuideAddUtil owner;
        PackageManager packageManager;
        private ArrayList<AppEntry> items = new ArrayList<>();
        /**
         * Insertion-ordered, so addSelectedApps collects packages in the order fillItems added
         * them.
         */
        private LinkedHashMap<AppEntry, Boolean> checkedMap = new LinkedHashMap<>();
        /**
         * Positions that getView has bound at least once; entries are only ever added.
         */
        private List<Integer> selectedPositions = new ArrayList<>();

        /**
         * Returns the live map rather than a copy, so toggles made after the call are visible
         * through the returned reference.
         */
        public HashMap<AppEntry, Boolean> getCheckedMap() {
            return checkedMap;
        }

        /**
         * Replaces all entries and resets the ticks. An entry starts ticked only when its index is
         * below the limit (1 on large screens, 3 otherwise) and its package is among the first 30
         * of PackageLists.defaultBlackList. For example, on a phone with data [a, b, c, d] where b
         * and d are listed, only b is ticked, because d sits at index 3.
         */
        public void fillItems(ArrayList<AppEntry> data){
            items.clear();
            checkedMap.clear();
            List<String> listBlack = Arrays.asList(PackageLists.defaultBlackList);
            // Only the first 30 names count as preferred; subList is a view backed by the array.
            if (listBlack != null && listBlack.size() >= 30){
                listBlack = listBlack.subList(0, 30);
            }

            for (int i = 0; i < data.size(); i++) {
                AppEntry appEntry = data.get(i);
                items.add(appEntry);
                int count = DeviceModeUtil.isLargeScreen(owner.context) ? 1 : 3;
                // The index limit applies to positions in data, not to how many entries end up
                // ticked.
                if (i < count
                        && listBlack != null && listBlack.contains(appEntry.getPackageName2())){
                    checkedMap.put(data.get(i), true);
                } else {
                    checkedMap.put(data.get(i), false);
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is reused only when its tag is a ViewHolder; otherwise a fresh row is inflated
            // and tagged.
            if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof ViewHolder)) {
                convertView = LayoutInflater.from(owner.context).inflate(R.layout.item_guide_add_new1, null);
                holder = owner.new ViewHolder();
                holder.root = convertView.findViewById(R.id.root_relative);
                convertView.setBackgroundColor(Color.WHITE);
                holder.title = (TextView) convertView.findViewById(R.id.item_app_name);
                holder.tip = convertView.findViewById(R.id.item_app_tip);
                holder.icon = (ImageView) convertView.findViewById(R.id.item_app_icon);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
                convertView.setTag(holder);
            }
            // Read back from the tag in both branches, so new and recycled rows follow the same
            // path.
            holder = (ViewHolder) convertView.getTag();
            final ViewHolder finalHolder = holder;

            AppEntry app = items.get(position);
            final String pkg = app.getPackageName2();

            if (addMarker.equals(pkg)) {
                finalHolder.checkBox.setVisibility(View.GONE);
                // A new listener is set on every bind, so a recycled row always acts on its
                // current entry.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        owner.dismissDialog2();
                        owner.context.startActivity(new Intent(owner.context, GuideAddActivity.class));
                    }
                });
            } else {
                Boolean check = checkedMap.get(app);
                // Each non-marker entry got a value in fillItems; an entry missing from checkedMap
                // would fail when unboxed here.
                final boolean checked = check.booleanValue();
                finalHolder.checkBox.setVisibility(View.VISIBLE);
                finalHolder.checkBox.setChecked(checked);
                // The box ignores direct taps, so the row click is the only place that flips both
                // the box and checkedMap, which keeps them in step.
                finalHolder.checkBox.setClickable(false);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isChecked = finalHolder.checkBox.isChecked();
                        finalHolder.checkBox.setChecked(!isChecked);
                        checkedMap.put(app, !isChecked);
                    }
                });
            }

            if (!selectedPositions.contains(position)) {  //记录已处理的位置
                selectedPositions.add(position); //记录处理 的位置
            }
            {
                try {
                    // Icon and name load asynchronously; errors while scheduling are logged so the
                    // row is still returned.
                    loadIconAndName(position, finalHolder);
                } catch (Exception e) {
                    Log.e("GuideAddUtil", "handleIconAndName getView: has exception = " + e.getMessage());
                }

                //location=0/1/3 and is compact device 显示tip
                boolean needShowTip = (position == 0 || position == 1 || position ==3);
                // Requires a compact device, loaded labels and position 0, 1 or 3; a package
                // without a label gets a null tip.
                if (DeviceModeUtil.isCompactDevice(owner.context) && owner.appLabels != null && needShowTip) {
                    boolean hasTip = owner.appLabels.containsKey(pkg);
                    String tip = owner.appLabels.get(pkg);
                    Log.d("GuideAddUtil", "getView: packageName=" + pkg + ",text=" + tip + ", " + hasTip);
                    finalHolder.tip.setText(tip);
                } else {
                    // Cleared explicitly because a recycled row may still show an earlier tip.
                    finalHolder.tip.setText("");
                }
            }

            return convertView;
        }

        /**
         * Loads the label and icon on a worker thread, then posts them to the main thread for the
         * holder's views.
         */
        private void loadIconAndName(int position, ViewHolder finalHolder) {
            Logger.log("GuideAddUtil", "handleIconAndName: " + position + ", " + finalHolder);
            ThreadUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    // Skips work when the context is an Activity that is finishing.
                    if (owner.context instanceof Activity && owner.context != null && ((Activity)owner.context).isFinishing()) {
                        return;
                    }
                    // Rechecks the bounds on the worker because fillItems may have shrunk items
                    // since the post.
                    if (position >= items.size()) {   //防止越界
                        return;
                    }
                    AppEntry entry = items.get(position);
                    if (entry == null) {
                        return;
                    }
                    PackageInfo packageInfo = entry.getPackageInfo();
                    // Entries without PackageInfo keep whatever icon and title the row already
                    // shows.
                    if (packageInfo == null)
                        return;
                    String name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                    Drawable drawable = packageInfo.applicationInfo.loadIcon(packageManager);
                    ThreadUtil.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (finalHolder == null)
                                return;
                            if (finalHolder.icon != null)
                                finalHolder.icon.setImageDrawable(drawable);
                            if (finalHolder.title != null)
                                finalHolder.title.setText(name);
                        }
                    });
                }
            });
        }
    }

    /**
     * Row views cached as the row's tag, so recycled rows skip the findViewById calls.
     */
    private class ViewHolder{
        ImageView icon;
        TextView title;
        CheckBox checkBox;
        RelativeLayout root;
        TextView tip;
    }
    /**
     * Pairs a package name with its PackageInfo. Without equals or hashCode overrides, checkedMap
     * matches keys by identity, so two entries for the same package are separate keys.
     */
    class AppEntry {

        private String packageName;
        private PackageInfo packageInfo;

        public PackageInfo getPackageInfo() {
            return packageInfo;
        }

        public String getPackageName2() {
            return packageName;
        }
    }

    /**
     * Puts the stored ext_app_info package first if it is non-empty. Then it adds either the
     * default BlackListConfig list, when appsConfig holds no black_list, or the stored value split
     * on ';' with empty pieces skipped. For example, "a;;b" gives [a, b]; duplicates are kept.
     */
    public ArrayList<String> getBlackList(Context context) {
        ArrayList<String> black = new ArrayList<>();
        String extAppPkName = PrefsUtil.getString(context, "ext_app_info", "pkg", null);
        if (!TextUtils.isEmpty(extAppPkName)) {
            black.add(extAppPkName);
        }

        String black_list = context.getSharedPreferences("appsConfig", Context.MODE_PRIVATE).getString("black_list", null);
        if (black_list == null) {
            ArrayList<String> defaultList = new ArrayList<>(Arrays.asList(BlackListConfig.blackList));
            black.addAll(defaultList);
        }else{
            String[] list = black_list.split(";");
            for (String s : list) {
                if (!TextUtils.isEmpty(s)) {
                    black.add(s);
                }
            }
        }

        return  black;
    }

    /**
     * Set to true by the GuideAddUtil$1 click handler after a submission.
     */
    static boolean forceShow;
    /**
     * Because && binds tighter than ||, the list is extended on supported devices that pass the
     * phone check and either the SDK_INT-below-28-with-low-memory check or the model check. Each
     * extraBlackList name not yet present is appended after the existing names. Repeats within
     * extraBlackList are added once, and a second run adds nothing.
     */
    public static void updateDefaultBlackList(Context context) {
        Log.d("GuideAddUtil", "updateDefaultBlackList: start " + context+ ", "+ context.getApplicationContext() + ", "+ ProcessUtil.getCurrentProcess());
        if (AppChecker.isSupported(context) ){
            if (PhoneInfo.isHuaweiPhone()
            && (Build.VERSION.SDK_INT < 28 && PhoneInfo.isMemoryLessThan4G(context)
            || PhoneInfo.isHuaweiModel())) {
                Log.d("GuideAddUtil", "updateDefaultBlackList: count = "+ BlackListConfig.blackList.length);
                ArrayList<String> defaultList = new ArrayList<String>(Arrays.asList(BlackListConfig.blackList));
                ArrayList<String> extraList = new ArrayList<String>(Arrays.asList(BlackListConfig.extraBlackList));
                for (String s : extraList) {
                    if (!defaultList.contains(s)) {
                        defaultList.add(s);
                    }
                }
                BlackListConfig.blackList = defaultList.toArray(new String[0]);
                Log.d("GuideAddUtil", "2updateDefaultBlackList: count = "+ BlackListConfig.blackList.length);
            }
        }
        Log.d("GuideAddUtil", "updateDefaultBlackList: end");
    }
    /**
     * Lazy singleton without locking; the first caller creates the shared instance.
     */
    public static GuideAddUtil getInstance() {
        if (instance == null) {
            instance = new GuideAddUtil();
        }
        return instance;
    }

    private static final int msgCheckActive = 1;
    private static final int msgAddList = 2;
    /**
     * PID of the first matching SmtServService the poll sees; 0 means none is recorded yet, and
     * later polls accept only that PID.
     */
    private int mainProcessPid = 0;

    /**
     * Bound to the main looper, so its messages read and change flags and views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d("GuideAddUtil", "handleMessage: msg = " + msg.what);
            switch (msg.what) {
                case msgCheckActive:
                    // When no add is in progress, isRun starts true and the poll simply
                    // reschedules itself.
                    boolean isRun = !isAdding32;
                    if (!isRun){
                        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        // Returns at most 400 entries; on newer Android versions it lists only the
                        // caller's own services.
                        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(400);
                        if (serviceList != null) {
                            int size = serviceList.size();
                            Log.d("GuideAddUtil", "serviceList size = " + size);
                            for (int i = 0; i < size; i++) {
                                Log.d("GuideAddUtil", "serviceList[" + i + "] = " +
                                        serviceList.get(i).service.getClassName() + ",serviceList PackageName = "
                                        + serviceList.get(i).service.getPackageName());
                                if (SmtServService.class.getName().equals(serviceList.get(i).service.getClassName())) {
                                    if (context.getPackageName().equals(serviceList.get(i).service.getPackageName())) {
                                        int cpid = serviceList.get(i).pid;
                                        Log.d("GuideAddUtil", "MSG_CHECK_ACTIVE_SRV cpid = " + cpid + ", mMainProcess = " + mainProcessPid);
                                        // For example, with nothing recorded and the service found
                                        // at pid 1234, the poll records 1234 and counts as
                                        // running; a later poll that finds pid 5678 does not.
                                        if (mainProcessPid == 0) {
                                            isRun = true;
                                            mainProcessPid = cpid;
                                        } else if (mainProcessPid == cpid) {
                                            isRun = true;
                                        }

                                        if (isRun) {
                                            break;
                                        }
                                    } else {
                                        if ((context.getPackageName() + ".b64")
                                                .equals(serviceList.get(i).service.getPackageName())) {
                                        }
                                    }
                                }
                            }
                        }
                    }
                    Log.d("GuideAddUtil", "isRun = " + isRun);
                    // No matching service, or a different PID, leads to submitting the current
                    // ticks again.
                    if (!isRun) {
                        if (adapter != null){
                            addSelectedApps(adapter.getCheckedMap());
                        }
                    } else {
                        // Removes any pending check first, so only one is queued; the next check
                        // runs 20000 ms later.
                        handler.removeMessages(msgCheckActive);
                        Message obmsg = handler.obtainMessage(msgCheckActive);
                        handler.sendMessageDelayed(obmsg, 20000);
                    }
                    break;
                case msgAddList:
                    showWithApps(apps);
                    break;

            }
        }
    };

    /**
     * Collects the ticked packages in checkedMap order and starts IntentLauncher with them on a
     * background thread. Usually it then forwards them straight to addApps2. When the one
     * hard-coded package is ticked and ApkDownloadHelper.checkApk passes, forwarding waits for
     * startCheck and possibly a download.
     */
    void addSelectedApps(HashMap<AppEntry, Boolean> checkedMap){
        ArrayList<String> selectedPkgs = new ArrayList<>();
        Set<AppEntry> keys = checkedMap.keySet();
        for (AppEntry key : keys) {
            Boolean value = checkedMap.get(key);
            // Null or false values leave the package out.
            if (value != null && value.booleanValue()) {
                selectedPkgs.add(key.getPackageName2());
            }
        }

        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                IntentLauncher.launch(context, selectedPkgs);
            }
        });

        if (selectedPkgs.contains("com.tencent.mm")
                && ApkDownloadHelper.checkApk(context, "com.tencent.mm")){
            ApkDownloadHelper.startCheck(context, 0, "com.tencent.mm", new ApkDownloadHelper.CheckCallback() {
                @Override
                public void onCheck(boolean result) {
                    Log.d("GuideAddUtil", "onHandle: " +result);
                    if (result) {
                        // The check passed, so the full selection goes ahead.
                        addApps2(selectedPkgs);
                    }else{
                        ApkDownloadHelper.getInstance().startDownload(context, new ApkDownloadHelper.DownloadCallback() {
                            @Override
                            public void onConfirm() {
                                // After the download flow the package is kept only if its
                                // PackageInfo can be found; otherwise it is dropped and the rest
                                // still proceed.
                                if (ApkDownloadHelper.getPackageInfo(context, "com.tencent.mm") != null) {
                                    String apkPath = ApkDownloadHelper.getApkPath(context, "com.tencent.mm");
                                    Log.d("GuideAddUtil", "onClick: exit = " + new File(apkPath).exists());
                                    addApps2(selectedPkgs);
                                }else{
                                    selectedPkgs.remove("com.tencent.mm");
                                    addApps2(selectedPkgs);
                                }
                            }

                            @Override
                            public void onFailed(String result) {
                                Log.d("GuideAddUtil", "onFailed: " + result);
                                selectedPkgs.remove("com.tencent.mm");
                                addApps2(selectedPkgs);
                            }
                        });
                    }
                }
            });
        }else {
            addApps2(selectedPkgs);
        }

    }

    /**
     * With an empty list it dismisses and reports null, but only when a callback is set, and
     * isAdding32 is left unchanged. Otherwise it marks adding as in progress, logs the names
     * joined by ';' (so [a, b, c] logs "a;b;c"), then dismisses and reports the list itself.
     */
    private void addApps2(ArrayList<String> list){
        if (list.isEmpty()) {
            if (resultCallback != null){
                dismissDialog2();
                resultCallback.onResult(null);
            }
            return;
        }
        // Setting this before the callback means the service poll and the done receiver treat an
        // add as running from this point.
        isAdding32 = true;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size()-1){
                sb.append(list.get(i));
            }
            else{
                sb.append(list.get(i) + ";");
            }
        }

        Log.d("GuideAddUtil", "addApps(): 32位="+sb.toString());

        if (resultCallback != null){
            dismissDialog2();
            resultCallback.onResult(list);
        }
    }
}
