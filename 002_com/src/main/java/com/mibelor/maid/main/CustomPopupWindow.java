/*
 * Shows an anchored action menu for one app entry and carries out the chosen action: add a
 * shortcut, edit the icon or name, move, uninstall, repair, check for an update, migrate data or
 * show info. show() records the context, app and listener, inflates and measures the content, then
 * on the UI thread fills the list with setupRecyclerView() and places the window with
 * layoutPopup(), which needs decorView and the screen size already set. The edit and shortcut
 * dialogs write the chosen name and icon to CommonParams under the "ppath" and "gname" keys and
 * update the shared icon LruCache under a "<package>_<uid>" key. After a save or reset, the edit
 * dialog notifies either an AppListListener or a ResultCallback 50 ms later through mainHandler.
 * The fields context, appInfo and listener are shared by all these paths: show() rebinds all
 * three, and each dialog method rebinds context.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.maid.R;
import com.mibelor.maid.ActionState;
import com.mibelor.maid.BackgroundCompat;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.ad.IconEditLayout;
import com.mibelor.maid.ad.ItemViewHolder;
import com.mibelor.maid.ad.ResultCallback;
import com.mibelor.maid.ad.BitmapLoader;
import com.mibelor.maid.ad.BitmapUtils;
import com.mibelor.maid.main.ad.CommonAdapter;
import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.ServiceStarter;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * One instance can serve several menus in turn, because show() dismisses any earlier window before
 * it rebinds the fields for the new app entry.
 */
public class CustomPopupWindow extends PopupWindow {
    /**
     * Add-shortcut dialog. It is cleared at the start of each showShortcutDialog() call and set to
     * null again when its confirm button dismisses it.
     */
    private Dialog shortcutDialog;
    /**
     * Icon and name edit dialog. It is cleared when showEditDialog() starts, and set to null when
     * the confirm or reset button dismisses it.
     */
    private Dialog editDialog;
    /**
     * App entry the menu acts on, set by show(). saveIcon() reads this field instead of a
     * parameter, so the shortcut path without a callback depends on show() having run first.
     */
    private AppInfo appInfo;
    private Context context;
    private View decorView;

    /**
     * True when layoutPopup() places the window above decorView because the space below it is too
     * small. It decides which of the two arrow images is visible.
     */
    private boolean showAbove;
    /**
     * Parsed in show() from the "width,height" string given by Initializer.getScreenSize.
     * layoutPopup() uses the width for the right column and the height for the below-or-above
     * test.
     */
    private int screenWidth, screenHeight;
    /**
     * Top-left screen coordinates that layoutPopup() computes and show() passes to showAtLocation.
     */
    private Point popupPosition;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built this window.
     * The repair, edit and shortcut paths use it to get back from worker threads and to delay list
     * refreshes.
     */
    private Handler mainHandler = null;
    /**
     * Set by show(). The delayed refresh in addIconWithName and in both edit-dialog buttons sets
     * it to null after it has been used once.
     */
    private AppListListener listener;
    /**
     * View with id full_layout in the activity's decor view, used as the parent for
     * showAtLocation. When it is not found, the window is prepared but never shown.
     */
    private View fullLayout;
    /**
     * Host package name, used as the prefix of the broadcast action sent by the move item.
     */
    private String packageName;

    /**
     * 只显示删除item的标志位
     */
    private boolean deleteOnly = false;

    /**
     * Only anchorIndex % 3 is used. For example, index 7 gives 1, so the popup lines up with the
     * anchor's left edge and the arrow sits at its middle.
     */
    private int mAnchorIndex;   //获取选择的位置,首先确定悬浮窗的x的位置，再通过传入的位置参数  模拟锚点位置


    /**
     * Must be called before show(), because buildMenuItems() reads the flag only while the list is
     * being built.
     */
    public void setDeleteOnly(boolean deleteOnly) {
        this.deleteOnly = deleteOnly;
    }

    /**
     * Removes every character that is not an ASCII letter, a digit, '@', '_', '.' or a CJK
     * ideograph in U+4E00–U+9FA5, then trims. For example, "My App!" becomes "MyApp". The pattern
     * is compiled again on every call.
     */
    private static String sanitizeName(String name) throws PatternSyntaxException {
        return Pattern
                .compile("[^a-zA-Z0-9@_.\u4e00-\u9fa5]").matcher(name)
                .replaceAll("")
                .trim();
    }

    /**
     * Filters an EditText as the user types, so only characters that sanitizeName keeps can stay
     * in the field.
     */
    private class NameWatcher implements TextWatcher {
        private EditText editText;

        private NameWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        /**
         * Reads the field's current text rather than s. When cleaning changes it, the cleaned text
         * is written back and the cursor moves to the end. That setText fires this callback again,
         * but the second pass finds nothing to change, so it stops there.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String oldStr = editText.getText().toString();
            String newStr = sanitizeName(oldStr.toString());
            if (!oldStr.equals(newStr)) {
                editText.setText(newStr);
                editText.setSelection(newStr.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * Binds mainHandler to the constructing thread's looper. Build the window on the main thread,
     * because the Runnables posted through it show dialogs and toasts.
     */
    public CustomPopupWindow() {
        if (mainHandler == null) {
            mainHandler = new Handler();
        }
    }


    /**
     * The Context is cast to Activity, so it must be one. Fields are assigned before the early
     * returns, so a null decorView or a failed inflate leaves them updated without showing
     * anything.
     */
    public void show(final Context context, View decorView, int anchorIndex, final AppInfo appInfo, AppListListener listener) {
        // Closes any window left over from an earlier show() before the content is replaced.
        dismiss();
        this.context = context;
        this.packageName = context.getPackageName();
        this.appInfo = appInfo;
        this.listener = listener;

        fullLayout = ((Activity) context).getWindow().getDecorView().findViewById(R.id.full_layout);
        this.decorView = decorView;
        if (decorView == null) {
            return;
        }
        mAnchorIndex = anchorIndex;
        //设置背景颜色透明
        setBackgroundDrawable(new ColorDrawable(0));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.ee6, null);
        if (rootView == null) {
            return;
        }
        setContentView(rootView);
        setOutsideTouchable(false);
        // Not touchable outside but focusable, so the window takes input focus, including key
        // events, while it is open.
        setFocusable(true);

        //计算悬浮窗的宽高
        int width = View.MeasureSpec
                .makeMeasureSpec(Initializer.dip2px(context, 168.0F), View.MeasureSpec.EXACTLY);
        // AT_MOST with a very large bound lets the content measure at its full wanted height.
        int height = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1,
                View.MeasureSpec.AT_MOST);
        getContentView().setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        getContentView().measure(width, height);

        // Expects a "width,height" string. A missing comma throws an index error, and a non-number
        // throws NumberFormatException here.
        screenWidth = Integer.parseInt(Initializer.getScreenSize(context).split(",")[0]);
        screenHeight = Integer.parseInt(Initializer.getScreenSize(context).split(",")[1]);

        // The work is posted and then moved to the UI thread. setupRecyclerView() must run before
        // layoutPopup(), which measures rootView with the list already attached to get popHeight.
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupRecyclerView();
                        layoutPopup();
                        if (fullLayout != null) {
                            // popupPosition is filled by layoutPopup() just above, so it is only
                            // read after being set.
                            showAtLocation(fullLayout, Gravity.LEFT | Gravity.TOP, popupPosition.x, popupPosition.y);
                        }
                    }
                });

            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 计算悬浮窗的显示位置以及三角形的位置
     */
    private void layoutPopup() {
        // Reads decorView's on-screen location, mAnchorIndex and the screen size. Writes
        // popupPosition, showAbove, the arrow image layout and the window size.
        showAbove = false;
        popupPosition = new Point();
        int[] location = new int[2];
        decorView.getLocationOnScreen(location);
        ImageView imageTop = (ImageView) getContentView().findViewById(R.id.pop_title_up);
        ImageView imageBottom = (ImageView) getContentView().findViewById(R.id.pop_title_down);
            LinearLayout popW = (LinearLayout) getContentView().findViewById(R.id.rootView);
        int imageUsePosition = mAnchorIndex % 3; //取模进行悬浮框位置，获取悬浮窗的三角形的水平位置，便于适配

        // A MeasureSpec value of 0 means UNSPECIFIED, so rootView reports its natural height. The
        // width is not taken from the measurement; it is fixed at 168dp.
        popW.measure(0, 0);
        int popWidth = Initializer.dip2px(context, 168.0F);
        int popHeight = popW.getMeasuredHeight();
        RelativeLayout.LayoutParams pp = new RelativeLayout.LayoutParams(popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        BackgroundCompat.setBackground(popW, context.getResources().getDrawable(R.drawable.dc2));
        // The body sits under the down-arrow image. When the popup shows below the anchor, that
        // arrow is on top and points at the anchor.
        pp.addRule(RelativeLayout.BELOW, R.id.pop_title_down);
        popW.setLayoutParams(pp);

        // Column 0 starts 12dp right of the anchor, with the arrow 14dp in. Column 1 starts at the
        // anchor, with the arrow at 168/2 - 8 = 76dp. Column 2 is right-aligned 12dp from the
        // screen edge, with the arrow at 168 - 30 = 138dp. A negative anchorIndex gives a negative
        // remainder, which matches no branch, so x and imageLeft stay 0.
        int imageLeft = 0;    //三角形的水平位置
        if (imageUsePosition == 0) {
            popupPosition.x = location[0] + Initializer.dip2px(context, 12.0F);
            imageLeft = Initializer.dip2px(context, 14.0F);
        } else if (imageUsePosition == 1) {
            popupPosition.x = location[0];
            imageLeft = popWidth / 2 - Initializer.dip2px(context, 8.0F);
        } else if (imageUsePosition == 2) {
            popupPosition.x = screenWidth - Initializer.dip2px(context, 12.0F) - popWidth;
            imageLeft = popWidth - Initializer.dip2px(context, 30.0F);
        }

        // The popup goes below only when the space under the anchor's bottom edge is larger than
        // popHeight. For example, with a screen height of 2000, an anchor top of 1500, an anchor
        // height of 200 and popHeight 400, only 300 is free, so it goes above at y = 1500 - 400 +
        // 11dp. The 11dp offset makes the arrow overlap the anchor.
        if (screenHeight - (location[1] + decorView.getHeight()) > popHeight) {
            popupPosition.y = location[1] + decorView.getHeight() - Initializer.dip2px(context, 11.0F);
            showAbove = false;
        } else {
            popupPosition.y = location[1] - popHeight + Initializer.dip2px(context, 11.0F);
            showAbove = true;
        }

        // The arrow is 22dp by 11dp. That 11dp is the same value used for the y overlap and added
        // to the window height.
        RelativeLayout.LayoutParams layoutParamsImage = new RelativeLayout.LayoutParams(Initializer.dip2px(context, 22.0F), Initializer.dip2px(context, 11.0F));

        if (showAbove) {
            imageTop.setVisibility(View.VISIBLE);
            imageBottom.setVisibility(View.GONE);
            layoutParamsImage.leftMargin = imageLeft;
            //设置下三角形的位置
            layoutParamsImage.addRule(3, R.id.rootView);
            imageTop.setLayoutParams(layoutParamsImage);
        } else {
            imageBottom.setVisibility(View.VISIBLE);
            imageTop.setVisibility(View.GONE);
            layoutParamsImage.leftMargin = imageLeft;
            // No rule is added here, so the down arrow stays at the top of the RelativeLayout with
            // the body below it.
            imageBottom.setLayoutParams(layoutParamsImage);
        }
        // The height is the body plus the 11dp arrow strip.
        setWidth(popWidth);
        setHeight(popHeight + Initializer.dip2px(context, 11.0F));
        setAnimationStyle(R.style.pop_window_animation);
    }

    /**
     * Builds the menu entries once per show() and binds them through a CommonAdapter. Each row's
     * click handler picks its action by its string resource id.
     */
    private void setupRecyclerView() {
        RecyclerView rvAppList = (RecyclerView) getContentView().findViewById(R.id.recycle_view);
        rvAppList.setLayoutManager(new LinearLayoutManager(context));
        List<MenuItem> menuItems = buildMenuItems();
        CommonAdapter adapter = new CommonAdapter<MenuItem>(context, R.layout.jz7, menuItems) {


            @Override
            public void convert(ItemViewHolder holder, int position) {
                // The title resource id is both the label and the action key, so the branch order
                // below decides what a row does.
                MenuItem item = dataList.get(position);
                TextView tvItem = (TextView) holder.getView(R.id.item_pop_repair_tv);
                tvItem.setText(context.getString(item.getTitleRes()));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (item.getTitleRes() == R.string.pop_add_icon) {
                                                        addIcon(appInfo, context);
                                                    } else if (item.getTitleRes() == R.string.pop_custom_icon) {
                                                        editIconWithList(appInfo, context,listener);
                                                    } else if (item.getTitleRes() == R.string.pop_move_icon) {
                                                        // The uid is stored in ActionState.moveUid before
                                                        // the toast. The switch broadcast, with behavior 1
                                                        // and the uid, is sent only when a listener was
                                                        // given to show().
                                                        ActionState.moveUid = appInfo.getUid();
                                                        ToastUtils.show(context, R.string.long_click_icon_hint);
                                                        if (listener != null) {
                                                            Intent it = new Intent();
                                                            it.setAction(packageName + ".action.switch.button");
                                                            it.putExtra("behavior", 1);
                                                            it.putExtra("uid", appInfo.getUid());
                                                            context.sendBroadcast(it);
                                                        }
                                                    } else if (item.getTitleRes() == R.string.pop_delete_app) {
                                                        // Uninstalling is left to the listener. Without one,
                                                        // this item only dismisses the window.
                                                        if (appInfo != null && listener != null) {
                                                            listener.uninstallApp(appInfo);
                                                        }
                                                    } else if (item.getTitleRes() == R.string.pop_repair_app) {
                                                        // The window is dismissed first. Then, on the IO
                                                        // thread, the loading dialog is set up, shown
                                                        // through mainHandler, the app is stopped and
                                                        // repaired, and the result goes back to the handler.
                                                        // The success toast appears only when repairApp
                                                        // returns true.
                                                        dismiss();
                                                        ThreadUtil.runOnIo(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                final LoadingDialog loadingDialog = LoadingDialog.getInstance();
                                                                loadingDialog.init(CustomPopupWindow.this.context);
                                                                mainHandler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        loadingDialog.show(R.string.repairing);
                                                                    }
                                                                });
                                                                AppProcessUtil.stopApp(context, null, appInfo);
                                                                final boolean needToast = PackageUtils.repairApp(context, appInfo);
                                                                mainHandler.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        loadingDialog.dismiss();
                                                                        if (needToast) {
                                                                            String toast = ResUtil.getString(context, R.string.repair_success);
                                                                            ToastUtil.show(context, toast);
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        });

                                                    } else if (item.getTitleRes() == R.string.pop_app_update) {
                                                        checkAppUpdate();
                                                    } else if (item.getTitleRes() == R.string.pop_data_migration_icon) {
                                                        AppDataMigrationUtil.migrateAppData(context, appInfo);
                                                    } else if (item.getTitleRes() == R.string.pop_app_info) {
                                                        AppInfoHelper.showAppInfoDialog(context, appInfo);
                                                    }
                                                    // Runs after every branch, so any tap closes the
                                                    // menu. The repair branch's work continues on its
                                                    // own thread.
                                                    dismiss();
                                                }
                                            }
                );
            }


        }

                ;
        // Dividers are added only when there are two or more rows, which means every case except
        // delete-only.
        if (menuItems.size() > 1) {
            rvAppList.addItemDecoration(new androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Each row after the first gets a 1dp top gap. onDraw fills that gap.
                    int position = parent.getChildAdapterPosition(view);
                    if (position > 0) {
                        outRect.top = DensityUtil.dip2px(context, 1.0F);
                    }
                }

                @Override
                public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    super.onDraw(c, parent, state);
                    int childCount = parent.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getChildAt(i);
                        paint.setColor(context.getResources().getColor(R.color.color_666666));
                        paint.setStyle(Paint.Style.FILL);
                        // The rectangle covers the 1dp strip just above each visible child, across
                        // the child's full width.
                        RectF rectF = new RectF(child.getLeft(), child.getTop() - DensityUtil.dip2px(context, 1.0F), child.getRight(), child.getTop());
                        c.drawRect(rectF, paint);
                    }
                }
            });
        }
        // The adapter is set after the decoration, so the first layout already includes the gaps.
        rvAppList.setAdapter(adapter);
    }


    /**
     * 构建悬浮窗的文本信息
     *
     * @return list of menu {@link MenuItem} info
     */
    private List<MenuItem> buildMenuItems() {
        // With deleteOnly set, the list holds only the delete item. Otherwise it holds five fixed
        // items in this order, then the optional update, migration and info items.
        List<MenuItem> items = new ArrayList<>();
        MenuItem deleteItem = new MenuItem(R.string.pop_delete_app);
        //只显示删除的菜单项
        if (deleteOnly) {
            items.add(deleteItem);
            return items;
        }
        // 添加图标
        items.add(new MenuItem(R.string.pop_add_icon));
        // 自定义图标
        items.add(new MenuItem(R.string.pop_custom_icon));
        // 移动图标
        items.add(new MenuItem(R.string.pop_move_icon));
        // 删除应用
        items.add(deleteItem);
        // 修复应用
        items.add(new MenuItem(R.string.pop_repair_app));

        // The update item needs all of these: appInfo is not null, AbiChecker.checkIsAbi64() is
        // false, the installed ApplicationInfo's sourceDir contains the host package name, the
        // update switch is on, and the local APK file exists.
        boolean checkAppUpdate = false;
        if (appInfo != null ) {
            if (!AbiChecker.checkIsAbi64()) {
                int uid = appInfo.getUid();
                String pkgName = appInfo.getAppPackageName();
                ApplicationInfo info = AutoInstallManager.getInstance().getApplicationInfo(uid, pkgName, 0);
                if (info != null && info.sourceDir != null) {
                    if (info.sourceDir.contains(context.getPackageName())) {
                        String localPath = AbiPkgManager.getLocalApkPath(context, pkgName);
                        if (SwitchConfig.isAppUpdateEnabled(context) && new File(localPath).exists()) {
                            checkAppUpdate = true;
                        }
                    }
                }
            }
        }
        if (checkAppUpdate) {
            items.add(new MenuItem(R.string.pop_app_update));
        }
        // 方案助手迁移
        if (AbiChecker.checkAssistantPkgInstalled(context)) {
            items.add(new MenuItem(R.string.pop_data_migration_icon));
        }

        if (AppInfoHelper.isDebugMode(context)) {
            items.add(new MenuItem(R.string.pop_app_info));
        }

        return items;
    }


    /**
     * 列表悬浮窗文本信息item实体类
     */
    public static class MenuItem {

        /**
         * String resource id that serves as both the row label and the action selector in
         * setupRecyclerView().
         */
        private int title;

        public MenuItem(int title) {
            this.title = title;
        }

        public int getTitleRes() {
            return title;
        }
    }


    /**
     * Shows a loading dialog, then on a worker thread makes sure the service has started, then
     * returns to the UI thread to compare version codes and act. It is called from a row click, so
     * the first show() happens on the UI thread.
     */
    private void checkAppUpdate() {
        Log.d("CustomPopupWindow", "checkAppUpdate: ");
        final LoadingDialog loadingDialog = LoadingDialog.getInstance();
        loadingDialog.init(context);
        loadingDialog.show(R.string.now_check);

        final Runnable checkRun = new Runnable() {
            @Override
            public void run() {
                ServiceStarter.ensureStarted(context);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String localPath = AbiPkgManager.getLocalApkPath(context, appInfo.getAppPackageName());
                        File apkFile = new File(localPath);
                        loadingDialog.dismiss();
                        // When the local APK is missing, the loading dialog closes and no message
                        // is shown.
                        if (apkFile.exists()) {
                            int localApkVersion = PackageUtils.getApkVersionCode(context, localPath);
                            String installedApkPath = AbiPkgManager.getInstalledApkPath(context, appInfo.getAppPackageName());
                            int installedApkVersion = PackageUtils.getApkVersionCode(context, installedApkPath);
                            String outerApkPath = PackageUtils.getOuterApkPath(context, appInfo.getAppPackageName());
                            // An outer APK takes priority. If one exists, the ABI package path
                            // below is not checked.
                            if (AbiPkgManager.hasOuterApk(context, appInfo.getAppPackageName(), outerApkPath)) {
                                int outerApkVersion = PackageUtils.getApkVersionCode(context, outerApkPath);
                                Log.d("CustomPopupWindow", "apkVersionWithLocalPath: = " +
                                        outerApkVersion + ", " + localApkVersion + ", " + installedApkVersion);
                                // The outer APK must be strictly newer than both the local and the
                                // installed APK. For example, with outer 120, local 110 and
                                // installed 115 it installs. With outer 115 it reports the latest
                                // version.
                                if (outerApkVersion > localApkVersion && outerApkVersion > installedApkVersion) {
                                    // 普通的外部的apk，有更新
                                    final LoadingDialog loadingDialog = LoadingDialog.getInstance();
                                    loadingDialog.init(context);
                                    loadingDialog.show(R.string.inner_apk_has_update_ing);
                                    ThreadUtil.runOnWorker(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The order matters: install, then stop the app, then
                                            // repair it, and only after that dismiss the dialog
                                            // and show the toast on the UI thread.
                                            ApkInstaller.install(context, appInfo.getAppPackageName(), true);
                                            AppProcessUtil.stopApp(context, null, appInfo);
                                            PackageUtils.repairApp(context, appInfo);
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadingDialog.dismiss();
                                                    ToastUtil.show(context,
                                                            context.getResources().getString(R.string.inner_apk_has_update_last));
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    ToastUtil.show(context,
                                            context.getResources().getString(R.string.now_is_the_last_version));
                                }
                            } else {
                                // Without an outer APK, an update is offered only for arm64
                                // packages with an AbiPkgBean.
                                boolean arm64 = AbiPkgManager.isArm64(context, appInfo.getAppPackageName());
                                Log.d("CustomPopupWindow", "run: arm64 = " + arm64);
                                if (arm64) {
                                    AbiPkgBean abiPkgBean = AbiPkgManager.getAbiPkgBean(context, appInfo.getAppPackageName());
                                    Log.d("CustomPopupWindow", "" +
                                            (abiPkgBean != null ? abiPkgBean.getVersionCode() : 0) + ", " +
                                            localApkVersion + ", " + installedApkVersion);

                                    // The bean's version code must be strictly higher than both
                                    // the local and the installed version codes.
                                    if (abiPkgBean != null && abiPkgBean.getVersionCode() > localApkVersion
                                            && abiPkgBean.getVersionCode() > installedApkVersion) {
                                        String remoteApkMd5 = abiPkgBean.getMd5();
                                        String installedApkMd5 = PackageUtils.getInstance().getFileMd5(installedApkPath);
                                        Log.d("CustomPopupWindow", "TAG_ITEM_POP_CHECK_UPDATE: apkMd5 = " +
                                                remoteApkMd5 + ", " + installedApkMd5);
                                        // If the bean's MD5 matches the installed APK, compared
                                        // ignoring case, the app counts as up to date even though
                                        // the version code is higher, and the Runnable ends here.
                                        if (remoteApkMd5 != null && remoteApkMd5.equalsIgnoreCase(installedApkMd5)) {
                                            ToastUtil.show(context,
                                                    context.getResources().getString(R.string.now_is_the_last_version));
                                            Log.d("CustomPopupWindow", "md5 is same");
                                            return;
                                        }

                                        // 证明abi64 apk有新的版本
                                        showNewVersionDialog(appInfo.getAppPackageName());
                                    } else {
                                        ToastUtil.show(context,
                                                context.getResources().getString(R.string.now_is_the_last_version));
                                    }
                                } else {
                                    ToastUtil.show(context,
                                            context.getResources().getString(R.string.now_is_the_last_version));
                                }
                            }
                        }
                    }
                });
            }
        };
        // The check is posted first and then handed to a worker thread, so the loading dialog
        // above can appear before the work starts.
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runOnWorker(checkRun);
            }
        });
    }

    /**
     * The left button only closes the dialog. The right button closes it, fetches the AbiPkgBean
     * again, stamps it with appInfo's uid and package name, and starts a download and install
     * whose callbacks only log. If the bean is null, nothing is started.
     */
    private void showNewVersionDialog(final String pkgName) {
        String title = context.getResources().getString(R.string.app_wechat_need_update);
        String left = context.getResources().getString(R.string.not_care);
        String right = context.getResources().getString(R.string.update_yes);
        Dialog dialog = new DialogBuilder.Builder().setMessage(title)
                .setLeftText(left)
                .setRightText(right)
                .setClickListener(new DialogBuilder.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog self) {
                        if (self != null && self.isShowing()) {
                            self.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog self) {
                        if (self != null && self.isShowing()) {
                            self.dismiss();
                        }
                        AbiPkgBean abiPkgBean = AbiPkgManager.getAbiPkgBean(context, pkgName);
                        if (abiPkgBean != null) {
                            abiPkgBean.setUid(appInfo.getUid());
                            abiPkgBean.setPackageName(appInfo.getAppPackageName());
                            AbiPkgManager.downloadAndInstall(context, abiPkgBean, false, appInfo, true,
                                    new AbiPkgManager.DownloadCallback() {
                                        @Override
                                        public void onSuccess() {
                                            Log.d("CustomPopupWindow", "onSuccess: ");
                                        }

                                        @Override
                                        public void onFailed(String errorInfo) {
                                            Log.d("CustomPopupWindow", "onFailed: " + errorInfo);
                                        }
                                    });
                        }
                    }
                })
                .show(context);
        Log.d("CustomPopupWindow", "showDialogForNewVersion: dialog = " + dialog);
        // Builder.show(context) may return a dialog that is not yet showing, so it is shown here
        // in that case.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Edit entry point for callers that want a ResultCallback: 2 after a save, 1 after a reset.
     */
    public void editIconWithResult(AppInfo item, Context context, ResultCallback callback) {
        showEditDialog(item, context, null, callback);
    }

    /**
     * Edit entry point for list screens. After a save or reset, the listener receives the reloaded
     * app list for this uid.
     */
    public void editIconWithList(AppInfo item, Context context, AppListListener listener) {
        showEditDialog(item, context, listener,null);
    }


    /**
     * 修改图标或者名称，依赖不同的来源更新不同的ui
     */
    private void showEditDialog(final AppInfo item, final Context context,
                                final AppListListener listener, final ResultCallback callback) {
        // Each call builds a new dialog and rebinds the shared context, which hideKeyboard later
        // uses.
        editDialog = null;
        this.context = context;
        final String packageName = context.getPackageName();
        ViewGroup contentView = (ViewGroup) ResUtil.inflate(context, R.layout.yf1);
        contentView.findViewById(R.id.dialog_main);
        ImageView imageBack = (ImageView) contentView.findViewById(R.id.dialog_image_back);

        EditText fileNameEditText = (EditText) contentView.findViewById(R.id.pop_name_edit);
        // The current name becomes the hint, so leaving the field empty keeps the name.
        if (!TextUtils.isEmpty(item.getAppName())) {
            fileNameEditText.setHint(item.getAppName());
        }
        fileNameEditText.addTextChangedListener(new NameWatcher(fileNameEditText));

        final IconEditLayout layout = (IconEditLayout) contentView.findViewById(R.id.custom_relaLayout);
        final Button sureButton = (Button) contentView.findViewById(R.id.pop_sure_but);  //确定
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(sureButton);
                if (editDialog != null) {
                    if (editDialog.isShowing()) {
                        editDialog.dismiss();
                        editDialog = null;
                    }
                }

                // With no icon picked, the save goes ahead only if there is typed text or a hint.
                // With only a hint, config stays empty, but updateAppConfig and the refresh still
                // run.
                String iconPath = layout.getSelectedIconPath();
                if (iconPath == null) {
                    if (TextUtils.isEmpty(fileNameEditText.getText())
                            && TextUtils.isEmpty(fileNameEditText.getHint())) {
                        return;
                    }
                }

                final Map<String, String> config = new HashMap<>();
                Bitmap bm = null;
                //修改图标
                if (iconPath != null) {
                    // A path containing a separator is a file, decoded at 72 by 72. Otherwise it
                    // is a drawable resource name in the host package. resId 0 means not found,
                    // and then bm stays null. The resource must be a BitmapDrawable for the cast
                    // to work.
                    if (iconPath.contains(File.separator)) {
                        bm = BitmapUtils.decodeBitmap(iconPath, 72, 72);
                    } else {
                        //icon是默认里面的
                        int resId = context.getResources().getIdentifier(iconPath, "drawable", packageName);
                        if (resId > 0) {
                            bm = ((BitmapDrawable) context.getResources().getDrawable(resId)).getBitmap();
                        }
                    }
                    if (bm != null) {
                        BitmapDrawable drawable = new BitmapDrawable(bm);
                        // The icon is normalized by createIconBitmap and cached under
                        // "<package>_<uid>". For example, package a.b with uid 10 gives the key
                        // "a.b_10".
                        bm = PackageUtils.createIconBitmap(drawable);
                        LruCache lruCache = PackageUtils.getIconCache();
                        if (lruCache != null) {
                            lruCache.put(item.getAppPackageName() + "_" + item.getUid(), bm);
                        }
                    }
                    // "ppath" is stored even when the bitmap could not be loaded.
                    config.put("ppath", iconPath);
                }
                if (bm != null){
                    //更新到外层来源的数据源中，callback 和 list两种方式注册的不同来源，外层都有刷新的方法。此处依赖外部
                    item.setIcon(bm);
                }

                // The watcher has already cleaned the text. An empty field leaves "gname" out and
                // keeps the item's name.
                String appName = fileNameEditText.getText().toString();//修改名称
                if (!TextUtils.isEmpty(appName)) {
                    config.put("gname", appName);
                    item.setAppName(appName);
                }
                // All changes are saved in one call, keyed by game id, package, uid and the arm64
                // flag.
                CommonParams.getInstance().updateAppConfig(item.getGameId(), item.getAppPackageName(), config, item.getUid(), item.isArm64());

                // After 50 ms, the listener parameter gets the list reloaded with getAppList(-1,
                // uid). Then the window's own listener field is set to null, not the parameter.
                if (listener != null) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.addList(InitialData.getInstance(context).getAppList(-1, item.getUid()));
                            //刷新了
                            CustomPopupWindow.this.listener = null;
                        }
                    }, 50);
                }
                if (callback != null) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callback.onIconEdited(2);
                        }
                    }, 50);
                }
            }
        });


        // Reset turns the icon and name back to their defaults. The item object itself is not
        // changed; only the config, the cache and the refresh are.
        final Button btnReset = (Button) contentView.findViewById(R.id.pop_reset_but);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(btnReset);
                if (editDialog != null) {
                    if (editDialog.isShowing()) {
                        editDialog.dismiss();
                        editDialog = null;
                    }
                }
                String name = item.getAppName();
                String iconPath = item.getIconPath();
                Map<String, String> config = new HashMap<>();
                // "ppath" is set to "0" only when the item has a custom icon path.
                if (iconPath != null) {
                    config.put("ppath", "0");
                }

                // The cached icon is removed so the default is rebuilt the next time it is loaded.
                LruCache lruCache = PackageUtils.getIconCache();
                if (lruCache != null) {
                    lruCache.remove(item.getAppPackageName() + "_" + item.getUid());
                }

                // "gname" is written only when the installed label differs from the current name,
                // ignoring case. For example, the label "game x" against the name "Game X" writes
                // nothing. A null label skips the name.
                String appLabel = getAppLabel(context, item.getAppPackageName());
                if (appLabel != null) {
                    if (!appLabel.equalsIgnoreCase(item.getAppName())) {
                        config.put("gname", appLabel);
                    }
                }
                CommonParams.getInstance().updateAppConfig(item.getGameId(), item.getAppPackageName(), config, item.getUid(), item.isArm64());

                if (listener != null) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.addList(InitialData.getInstance(context).getAppList(-1, item.getUid()));
                            //刷新了
                            CustomPopupWindow.this.listener = null;
                        }
                    }, 50);
                }
                if (callback != null) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 1 marks a reset, where the save button reports 2.
                            callback.onIconEdited(1);
                        }
                    }, 50);
                }

            }
        });


        contentView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        editDialog = new Dialog(context, R.style.pop_custom_dialog_theme);

        // The layout gets the dialog and the app entry before the content is attached.
        layout.setDialog(editDialog);

        layout.setGaltenorInfo(item);
        
        editDialog.setContentView(contentView);
        //设置为键盘状态调整
        Window window = editDialog.getWindow();
        // The keyboard starts hidden, and the window resizes when it opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams p = window.getAttributes();
        WindowManager windowManager = (WindowManager) contentView.getContext().getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        // The dialog spans the full display width. Its height comes from the theme and the
        // content.
        p.width = screenWidth;
        window.setAttributes(p);

        if (!editDialog.isShowing()) {
            editDialog.show();
        }

    }


    /**
     * Without a callback, addIconWithName goes through saveIcon(), which uses the appInfo field
     * rather than item.
     */
    public void addIcon(final AppInfo item, final Context context) {
        showShortcutDialog(item, context, null);
    }



    /**
     * 显示添加桌面图标的对话框
     */
    public void showShortcutDialog(final AppInfo item, final Context context, final ResultCallback callback) {
        // The field is cleared here, so the null check below always passes and a new dialog is
        // built on each call.
        shortcutDialog = null;
        this.context = context;
        // State 1 blocks adding shortcuts: a toast is shown, the menu closes, and no dialog opens.
        if (ShortcutState.getState() == 1) {
            ToastUtil.show(context, ResUtil.getString(context, R.string.can_not_add_shortcut));
            dismiss();
            return;
        }
        String packageName = null;
        if (shortcutDialog == null) {
            packageName = context.getPackageName();

            ViewGroup contentView = (ViewGroup) ResUtil.inflate(context, R.layout.tu6);
            contentView.findViewById(R.id.dialog_main);
            ImageView imageBack = (ImageView) contentView.findViewById(R.id.dialog_image_back);

            // An icon path without a separator is a name that BitmapLoader can resolve. The
            // rebuilt icon is set on the item before the layout receives it.
            String iconPath = item.getAppIconPath();
            if (iconPath != null) {
                if (!iconPath.contains(File.separator)) {
                    Bitmap iconPic = BitmapLoader.getBitmap(context, iconPath);
                    BitmapDrawable drawable = new BitmapDrawable(iconPic);
                    Bitmap b = PackageUtils.createAppIcon(context, drawable, item.getAppPackageName(), item.getUid());
                    item.setIcon(b);
                }
            }

            EditText fileNameEditText = (EditText) contentView.findViewById(R.id.pop_name_edit);
            // The hint falls back to "" when the app has no name.
            String hint = item.getAppName();
            if(TextUtils.isEmpty(item.getAppName())){
                hint = "";
            }
            fileNameEditText.setHint(hint);

            fileNameEditText.addTextChangedListener(new NameWatcher(fileNameEditText));
            final IconEditLayout layout = (IconEditLayout) contentView.findViewById(R.id.custom_relaLayout);
            final Button sureButton = (Button) contentView.findViewById(R.id.pop_sure_but);
            // Unlike the edit dialog, there is no early return here. An empty name and a null icon
            // still go to addIconWithName.
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard(sureButton);
                    if (shortcutDialog != null) {
                        if (shortcutDialog.isShowing()) {
                            shortcutDialog.dismiss();
                            shortcutDialog = null;
                        }
                    }
                    String iconPath = layout.getSelectedIconPath();
                    String appName = fileNameEditText.getText().toString();
                    addIconWithName(context, item, appName, iconPath, callback);
                }
            });
            contentView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            shortcutDialog = new Dialog(context, R.style.pop_custom_dialog_theme);
            // The same setup as the edit dialog: the layout gets the dialog and the app, and the
            // window spans the full width with the keyboard hidden.
            layout.setDialog(shortcutDialog);

            layout.setGaltenorInfo(item);

            shortcutDialog.setContentView(contentView);
            //设置为键盘状态调整
            Window window = shortcutDialog.getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams p = window.getAttributes();
            WindowManager windowManager = (WindowManager) contentView.getContext().getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = windowManager.getDefaultDisplay().getWidth();
            int screenHeight = windowManager.getDefaultDisplay().getHeight();
            p.width = screenWidth;
            window.setAttributes(p);
        }
        // A dialog that is already open is not shown a second time.
        if (!shortcutDialog.isShowing()) {
            shortcutDialog.show();
        }
    }

    /**
     * Saves the chosen icon and name to config and the cache the same way the edit save does,
     * refreshes through the listener field, creates the shortcut, then may show a permission
     * prompt.
     */
    private void addIconWithName(Context context, AppInfo item, String name, String logo, final ResultCallback callback) {

        Map<String, String> config = new HashMap<>();
        Bitmap bitmap = null;
        if (logo != null) {
            if (logo.contains(File.separator)) {
                bitmap = BitmapUtils.decodeBitmap(logo, 72, 72);
            } else {
                //icon是默认里面的
                int resId = context.getResources().getIdentifier(logo, "drawable", context.getPackageName());
                if (resId > 0) {
                    bitmap = ((BitmapDrawable) context.getResources().getDrawable(resId)).getBitmap();
                }
            }
            if (bitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                bitmap = PackageUtils.createIconBitmap(drawable);
                LruCache lruCache = PackageUtils.getIconCache();
                if (lruCache != null) {
                    lruCache.put(item.getAppPackageName() + "_" + item.getUid(), bitmap);
                }
            }
            config.put("ppath", logo);
        }

        if (!TextUtils.isEmpty(name)) {
            config.put("gname", name);
        }

        CommonParams.getInstance().updateAppConfig(item.getGameId(), item.getAppPackageName(), config, item.getUid(), item.isArm64());

        // This uses the field set by show(), not a parameter, and sets it to null after one
        // refresh.
        if (listener != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.addList(InitialData.getInstance(context).getAppList(-1, item.getUid()));
                    //刷新了
                    listener = null;
                }
            }, 50);
        }

        // With a callback, the shortcut uses item and onShortcutAdded(2) runs right away on this
        // thread. Without one, saveIcon uses the appInfo field.
        if (callback != null) {
            saveIconToApp(context, item, name, bitmap);
            callback.onShortcutAdded(2);
        } else {
            saveIcon(name, bitmap);
        }

        // The "not_remind" flag in "permissionSp" skips the prompt. Otherwise "from" is set to
        // "addIcon", and the permission dialog opens only when ShortcutState is not 0.
        SharedPreferences sp = context.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
        //用户勾选了不再提示，直接返回
        boolean notRemindDialog = sp.getBoolean("not_remind", false);
        if (notRemindDialog) {
            return;
        }

        sp.edit().putString("from", "addIcon").apply();
        if (ShortcutState.getState() == 0) {
            sp.edit().putString("from", "addIcon").apply();
        } else {
            HomeKeyWatcher.showPermissionDialog(context, 1);
        }
    }

    private void saveIcon(final String appName, final Bitmap iconBitmap) {
        saveIconToApp(context, appInfo, appName, iconBitmap);
    }


    /**
     * Applies the new name and icon to item only long enough to create the shortcut, then puts
     * back the old name, icon and path, so the item is unchanged afterwards. The rename flag is
     * not restored.
     */
    private void saveIconToApp(final Context context, final AppInfo item, final String appName, final Bitmap iconBitmap) {
        String oldName = item.getAppName();
        Bitmap oldIcon = item.getAppIcon();
        String oldIconPath = item.getIconPath();

        final String packageName = context.getPackageName();
        try {
            PackageUtils appUtils = PackageUtils.getInstance();
            appUtils.init(context);
            if (item.rename) {
                item.rename = false;
            }
            // rename is true only for a non-empty name. An icon alone leaves it false.
            if (!TextUtils.isEmpty(appName)) {
                item.rename = true;
                item.setAppName(appName);
            }
            if (iconBitmap != null) {
                // With a new icon, the icon path is set to the host package name while the
                // shortcut is being created.
                item.setIconPath(packageName);
                item.setIcon(iconBitmap);
            }

            appUtils.createShortcut(context, item);

        } catch (Exception e) {
        }

        // This runs after the try block, so the old values are restored even when shortcut
        // creation throws.
        item.setAppName(oldName);
        item.setIcon(oldIcon);
        item.setIcon(oldIcon);
        item.setIconPath(oldIconPath);
    }


    /**
     * Returns null for a null package or for any exception, such as a package that is not
     * installed, after printing the stack trace.
     */
    public String getAppLabel(Context context, String pkgName) {
        if (pkgName == null) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            String appLabel = pm.getApplicationInfo(pkgName, 0).loadLabel(pm).toString();
            return appLabel;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the shared context field and the view's window token. It does nothing when the view,
     * the context or the input manager is null.
     */
    private void hideKeyboard(View view) {
        if (view != null && context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

}
