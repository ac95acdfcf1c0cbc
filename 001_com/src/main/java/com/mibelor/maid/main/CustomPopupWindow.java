/*
 * Shows an arrowed popup menu of actions for one app entry next to a tapped view, and runs
 * whichever action the user picks. show() stores the context, app and adapter in fields, inflates
 * the menu layout by resource name and measures it. It then wires each row through bindItems() and
 * places the window and its arrow through layoutArrow(); every row click lands in onClick(), which
 * dispatches on the row's tag. The icon actions open full-width dialogs that share the context,
 * handler and adapter fields and refresh the list or notify a callback after 50 ms. Repair and
 * update checks run on background threads and post progress and toasts back to the main thread.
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
import android.graphics.Point;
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

import androidx.collection.LruCache;

import com.mibelor.maid.AnimationFlags;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.ViewHelper;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.pay.BitmapLoader;
import com.mibelor.maid.main.pay.CustomRelativeLayout;
import com.mibelor.maid.pay.RemoveCallback;
import com.mibelor.maid.main.pay.ResUtil;
import com.mibelor.maid.main.pay.RoundCornerDrawable;
import com.galtenor.kxqp.IntentLauncher;
import com.galtenor.kxqp.config.PackageConfig;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.ui.InitialData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 自定义pop window
 */
public class CustomPopupWindow extends PopupWindow implements View.OnClickListener {

    private View anchorView; // windows跟随view
    private int arrowMode; // 箭头位于左中右
    private Point offset; // 弹窗显示位置
    /**
     * Root view of the host Activity's window, found by the id name full_layout; the popup is
     * placed relative to it, and show() displays nothing when it is absent.
     */
    private View fullLayout;
    private boolean showAbove; // 尖头在上还是在下
    /**
     * Set by show() and by both dialog builders; the dialogs' click handlers and hideSoftInput()
     * read it later.
     */
    private Context context;
    /**
     * Screen size in pixels, parsed in show(); screenWidth pins a right-arrow popup to the right
     * edge, and screenHeight decides whether the popup opens above or below the anchor.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Package name of the context, used for every by-name resource lookup through getIdentifier in
     * this class.
     */
    private String packageName;
    private AppInfo appInfo;
    /**
     * Created in the constructor on the constructing thread's Looper, so the popup must be built
     * on a thread that has one, normally the main thread. Every delayed list refresh, every
     * callback and the repair result are posted through it.
     */
    private Handler handler = null;
    /**
     * Each dialog builder clears its field and creates a new Dialog on every call; the dialog's
     * confirm or reset handler dismisses it and sets the field back to null.
     */
    private Dialog selfIconDialog;
    private Dialog customIconDialog;
    /**
     * Adapter whose list is reloaded after an icon or name change; the delayed refresh runnables
     * set this field to null.
     */
    private BaseGridAdapter listManager;

    /**
     * Menu rows looked up by id name in bindItems(); each one carries a tag that onClick() parses
     * into an action number.
     */
    private RelativeLayout iconRelative;
    private RelativeLayout moveRelative;
    private RelativeLayout customRelative;
    private RelativeLayout deleteRelative;
    private RelativeLayout repairRelative;
    private View updateRelative;

    /**
     * Only creates the Handler; all other state is filled by show() or by the public dialog
     * methods, so one of those must run before any click handler.
     */
    public CustomPopupWindow() {
        if (handler == null) {
            handler = new Handler();
        }
    }


    /**
     * 移除指定字符某些指定字符的正则表达式
     *
     * @throws PatternSyntaxException
     */
    private static String sanitize(String input) throws PatternSyntaxException {
        // Characters outside ASCII letters, digits, '@', '_', '.' and the CJK ideograph range
        // u4e00–u9fa5 are stripped; for example "My App!" becomes "MyApp". The pattern is compiled
        // again on each call.
        String regex = "[^a-zA-Z0-9@_.\u4e00-\u9fa5]";
        return Pattern.compile(regex).matcher(input).replaceAll("").trim();
    }

    /**
     * @param view 显示pop时的anchor view
     * @param mode 箭头的位置
     */
    public void show(Context context, View view, int mode, AppInfo appInfo, BaseGridAdapter listManager) {
        // Closes any earlier showing of this same instance before it is rebuilt with new content
        // and a new position.
        dismiss();
        this.context = context;
        packageName = context.getPackageName();
        this.appInfo = appInfo;
        this.listManager = listManager;
        // The context must be an Activity, since its window's decor view is searched for the
        // full_layout container.
        int id = context.getResources().getIdentifier("full_layout", "id", packageName);
        fullLayout = ((Activity) context).getWindow().getDecorView().findViewById(id);

        anchorView = view;
        // A null anchor leaves the window unshown, but only after the context, app and adapter
        // fields have already been replaced.
        if (null == view) {
            return;
        }

        arrowMode = mode;

        // Transparent background, so only the inflated layout's own drawables form the visible
        // frame.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        int layoutId = context.getResources().getIdentifier("lyl_pop_window", "layout", packageName);
        View contentView = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);

        if (null == contentView) {
            return;
        }

        setContentView(contentView);

        // Focusable, so the popup window takes key focus, including the back key, while it is
        // showing.
        setOutsideTouchable(false);
        setFocusable(true);
        // 确定popupwindow的大小
        int widthSpec = View.MeasureSpec.makeMeasureSpec(DensityUtils.dp2px(context, 168),
                View.MeasureSpec.EXACTLY);
        // Width is fixed at 168 dp, the same width layoutArrow() uses. The height spec is AT_MOST
        // with a very large bound, so measure() yields the content's natural height, which
        // layoutArrow() reads through getMeasuredHeight().
        int heightSpec = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST);
        // Gives the still unattached content view wrap-content layout params before it is
        // measured.
        getContentView().setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        getContentView().measure(widthSpec, heightSpec);

        // getScreenSize() returns "width,height" and is called once for each part; for
        // "1080,1920", screenWidth is 1080 and screenHeight is 1920.
        screenWidth = Integer.parseInt(DensityUtils.getScreenSize(context).split(",")[0]);
        screenHeight = Integer.parseInt(DensityUtils.getScreenSize(context).split(",")[1]);

        // Sets the row tags and listeners and decides whether the update row is shown.
        bindItems();

        // 箭头和offset的位置
        layoutArrow();

        // 定位popwindow
        if (fullLayout != null) {
            // The offset holds absolute screen pixels computed by layoutArrow(), applied with
            // LEFT|TOP gravity in the window of full_layout.
            showAtLocation(fullLayout, Gravity.LEFT | Gravity.TOP, offset.x, offset.y);
        }
    }

    /**
     * Only delegates to PopupWindow; show(), the repair and shortcut paths, and the end of
     * onClick() call it.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 调整箭头的位置
     */
    private void layoutArrow() {
        // Direction and offset are reset on each call, because the same instance can be shown for
        // different anchors.
        showAbove = false;
        offset = new Point();
        int[] myLocation = new int[2];
        // The anchor's top-left corner in screen pixels: index 0 is x and index 1 is y.
        anchorView.getLocationOnScreen(myLocation);

        int popTitleUpId = context.getResources().getIdentifier("pop_title_up",
                "id", packageName);
        ImageView iv1 = (ImageView) getContentView().findViewById(popTitleUpId);
        // In the blue theme each arrow image gets a RoundCornerDrawable built from
        // pop_custom_dialog_bg_blue, with BOTTOM gravity for the up image and TOP for the down
        // image; a missing resource (id 0) leaves the layout's own background.
        if (iv1 != null && ThemeUtils.isBlueTheme(context.getApplicationContext())) {
            String resName = "pop_custom_dialog_bg" + "_blue";
            int resId = ResUtil.getDrawableId(context, resName);
            if (resId != 0) {
                ViewHelper.setBackground(iv1, new RoundCornerDrawable(resId, Gravity.BOTTOM));
            }
        }
        final int popTitleDownId = context.getResources().getIdentifier("pop_title_down",
                "id", packageName);
        final ImageView iv2 = (ImageView) getContentView().findViewById(popTitleDownId);
        if (iv2 != null && ThemeUtils.isBlueTheme(context.getApplicationContext())) {
            String resName = "pop_custom_dialog_bg" + "_blue";
            int resId = ResUtil.getDrawableId(context, resName);
            if (resId != 0) {
                ViewHelper.setBackground(iv2, new RoundCornerDrawable(resId, Gravity.TOP));
            }
        }

        int rootViewId = context.getResources().getIdentifier("rootView",
                "id", packageName);
        LinearLayout rootView = (LinearLayout) getContentView().findViewById(rootViewId);
        RelativeLayout.LayoutParams rootLps;
        // arrowMode is reduced modulo 3: 0 puts the arrow at the left, 1 at the centre and 2 at
        // the right, so a mode of 4 acts as 1. A negative mode gives a negative remainder that
        // matches no branch, leaving arrowX and offset.x at 0.
        int mode = arrowMode % 3;// 箭头左中右

        int width = DensityUtils.dp2px(context, 168);
        // Height measured in show(); it sizes the window and decides whether the popup fits below
        // the anchor.
        int contentViewHeight = getContentView().getMeasuredHeight();
        int arrowX = 0;

        rootLps = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The background drawable is found by name; in the blue theme the _blue variant replaces
        // it only when that resource exists.
        int bgId = context.getResources().getIdentifier("popup_window_backgound", "drawable", packageName);
        if (ThemeUtils.isBlueTheme(context.getApplicationContext())) {//皮肤特殊处理
            String resName = "popup_window_backgound" + "_blue";
            int nowResId = context.getResources().getIdentifier(resName, "drawable", packageName);
            if (nowResId != 0) {
                bgId = nowResId;
            }
        }
        ViewHelper.setBackground(rootView, context.getResources().getDrawable(bgId));
        // The body is laid out below the pop_title_down image, the arrow used when the popup opens
        // below the anchor; when the popup opens above, pop_title_up is placed below the body
        // instead.
        rootLps.addRule(RelativeLayout.BELOW, popTitleDownId);

        rootView.setLayoutParams(rootLps);

        // 调整箭头的位置
        if (mode == 0) {// 箭头在左
            // Left: at density 2 (1 dp = 2 px) the arrow sits 28 px from the popup's left edge,
            // and the popup starts 24 px to the right of the anchor's left edge.
            arrowX = DensityUtils.dp2px(context, 14);
            offset.x = myLocation[0] + DensityUtils.dp2px(context, 12);
        } else if (mode == 1) {
            // Centre: with a width of 336 px at density 2, arrowX = 168 − 16 = 152, close to
            // centring the 44 px arrow; the popup's left edge lines up with the anchor's.
            arrowX = width / 2 - DensityUtils.dp2px(context, 8);
            offset.x = myLocation[0];
        } else if (mode == 2) {
            // Right: arrowX = 336 − 60 = 276 px at density 2, and the popup is pinned 12 dp from
            // the screen's right edge whatever the anchor's x. On a 1080 px wide screen, x = 1080
            // − 24 − 336 = 720.
            arrowX = width - DensityUtils.dp2px(context, 30);
            offset.x = screenWidth - DensityUtils.dp2px(context, 12) - width;
        }

        // Opens below only when the space under the anchor is strictly greater than the content
        // height. Example: screenHeight 1920 with an anchor top of 1500 and height 200 leaves 220
        // px; 400 px of content does not fit, so y = 1500 − 400 = 1100 and showAbove becomes true.
        if (screenHeight - (myLocation[1] + anchorView.getHeight()) > contentViewHeight) {
            // Below: the popup's top is raised by 11 dp, the arrow image's height, so the arrow
            // overlaps the anchor's bottom edge.
            offset.y = myLocation[1] + anchorView.getHeight() - DensityUtils.dp2px(context, 11);
            showAbove = false;
        } else {
            offset.y = myLocation[1] - contentViewHeight;
            showAbove = true;
        }

        // The arrow image is 22×11 dp; one params object goes to whichever arrow is visible, with
        // arrowX as its left margin.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                DensityUtils.dp2px(context, 22),
                DensityUtils.dp2px(context, 11));
        // Above: the up image is made visible and laid below the body. Below: the down image keeps
        // its place above the body. The other image is set to GONE.
        if (showAbove) {
            iv1.setVisibility(View.VISIBLE);
            iv2.setVisibility(View.GONE);
            lp.leftMargin = arrowX;
            lp.addRule(RelativeLayout.BELOW, rootViewId);
            iv1.setLayoutParams(lp);
        } else {
            iv2.setVisibility(View.VISIBLE);
            iv1.setVisibility(View.GONE);
            lp.leftMargin = arrowX;
            iv2.setLayoutParams(lp);
        }

        setWidth(width);
        // The window height adds the 11 dp of the one visible arrow to the measured content
        // height.
        setHeight(contentViewHeight + DensityUtils.dp2px(context, 11));
        int animationResId = context.getResources().getIdentifier("pop_window_animation",
                "style", packageName);
        setAnimationStyle(animationResId);
        // Blue theme only: the four item views named here are forced to 24×24 dp after the window
        // size has already been computed from the earlier measurement.
        if (ThemeUtils.isBlueTheme(context.getApplicationContext())) {
            adjustItemSize("item_pop_icon_img");
            adjustItemSize("item_pop_move_tv");
            adjustItemSize("item_pop_custom_tv");
            adjustItemSize("item_pop_delete_tv");
        }
    }

    /**
     * Looks up a view by id name and sets its layout width and height to 24 dp; a name without a
     * resource id is skipped. The found view is stored in anchorView, so afterwards anchorView
     * refers to that item, not the anchor; layoutArrow() calls this only after it has read the
     * anchor's position and height.
     */
    private void adjustItemSize(String resName) {
        int id = context.getResources().getIdentifier(resName,
                "id", packageName);
        if (id != 0) {
            anchorView = getContentView().findViewById(id);
            anchorView.getLayoutParams().width = DensityUtils.dp2px(context, 24);
            anchorView.getLayoutParams().height = DensityUtils.dp2px(context, 24);
        }
    }

    /**
     * Looks up the five fixed rows by id name and gives each a string tag "1" to "5", with this
     * class as listener. The update row is found through the generated R id, hidden by default,
     * and tagged with Integer 6 only when shown. onClick() converts any tag with toString() before
     * parsing, so String and Integer tags both work.
     */
    private void bindItems() {
        // tag：1图标 2移动 3自定义 4删除 5修复 6检查更新
        int iconId = context.getResources().getIdentifier("item_pop_icon_relative",
                "id", packageName);
        iconRelative = (RelativeLayout) getContentView().findViewById(iconId);
        iconRelative.setTag("1");
        iconRelative.setOnClickListener(this);
        int moveId = context.getResources().getIdentifier("item_pop_move_relative",
                "id", packageName);
        moveRelative = (RelativeLayout) getContentView().findViewById(moveId);
        moveRelative.setTag("2");
        moveRelative.setOnClickListener(this);
        int customId = context.getResources().getIdentifier("item_pop_custom_relative",
                "id", packageName);
        customRelative = (RelativeLayout) getContentView().findViewById(customId);
        customRelative.setTag("3");
        customRelative.setOnClickListener(this);
        int deleteId = context.getResources().getIdentifier("item_pop_delete_relative",
                "id", packageName);
        deleteRelative = (RelativeLayout) getContentView().findViewById(deleteId);
        deleteRelative.setTag("4");
        deleteRelative.setOnClickListener(this);

        int repairId = context.getResources().getIdentifier("item_pop_repair_relative",
                "id", packageName);
        repairRelative = (RelativeLayout) getContentView().findViewById(repairId);
        repairRelative.setTag("5");
        repairRelative.setOnClickListener(this);

        // The update row becomes visible only when the app's package is in PackageConfig.packages,
        // updates may be shown, and a locally stored APK for that package exists; otherwise it
        // stays GONE with no listener.
        updateRelative = getContentView().findViewById(R.id.item_pop_update_relative);
        updateRelative.setVisibility(View.GONE);
        if (appInfo != null) {
            // This local variable shadows the packageName field with the app's own package.
            String packageName = appInfo.getAppPackageName();
            if (PackageConfig.packages.contains(packageName)) {
                String localPath = ApkDownloader.getLocalApkPath(context, packageName);
                if (ThemeUtils.canShowUpdate(context) && new File(localPath).exists()) {
                    updateRelative.setTag(Integer.valueOf(6));
                    updateRelative.setOnClickListener(this);
                    Log.d("CustomPopupWindow", "getView: show update item");
                    updateRelative.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Tags are decimal strings or an Integer; a view with no tag or a non-numeric tag would
        // throw here, so only views bound in bindItems() use this listener.
        int tag = Integer.valueOf(view.getTag().toString());
        switch (tag) {
            case 1:
                showAddIconDialog(appInfo, context);
                break;
            case 2:
                // Move: records the app's uid in AnimationFlags.movingUid and shows a 2000 ms hint
                // toast. Only when an adapter is present does it broadcast the <own
                // package>.action.switch.button action with behavior 1 and the uid.
                AnimationFlags.movingUid = appInfo.getUid();
                int moveId = context.getResources().getIdentifier("long_click_icon_hint",
                        "string", packageName);
                ShortToast.show(context, moveId, 2000);
                if (listManager != null) {
                    Intent intent = new Intent(packageName + ".action.switch.button");
                    intent.putExtra("behavior", 0x01);
                    intent.putExtra("uid", appInfo.getUid());
                    context.sendBroadcast(intent);
                }
                break;
            case 3:
                showIconDialogWithList(appInfo, context, listManager);
                break;
            case 4:
                // Delete needs both the app and the adapter; the adapter performs the uninstall.
                if (appInfo != null && listManager != null) {
                    listManager.uninstallApp(appInfo);
                }
                break;
            case 5:
                // Repair closes the popup first, then moves the work to a worker thread. Progress
                // is initialised there, but its status change is posted to the main thread.
                // AppInfoUpdater.update and repairApk run on the worker, and the result is posted
                // back, with a toast only on success.
                dismiss();
                ThreadUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        final AddCompleteListener progress = AddCompleteListener.getInstance();
                        progress.init(context);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.setStatus("repairing");
                            }
                        });

                        AppInfoUpdater.update(context, null, appInfo);
                        final boolean result = com.mibelor.maid.ApkUtils.repairApk(context, appInfo);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                                if (result) {
                                    String repairApk = ResUtil.getString(context, "repair_success");
                                    ToastUtil.show(context, repairApk);
                                }
                            }
                        });
                    }
                });
                break;
            case 6:
                checkAppUpdate();
                break;
            default:
                break;
        }
        // Closes the popup after every tag, unknown ones included; the dialogs opened by tags 1
        // and 3 are separate Dialogs and stay open.
        dismiss();
    }

    /**
     * Compares the versions of up to three APK copies for appInfo, then either repairs from a
     * newer inner package, offers a network download, or reports that the app is current. Progress
     * is shown on the calling thread. The worker hands the action to the IO pool, where
     * IntentLauncher.refresh runs, and the comparison itself then runs on the main thread.
     */
    private void checkAppUpdate() {
        Log.d("CustomPopupWindow", "checkAppUpdate: ");

        final AddCompleteListener progress = AddCompleteListener.getInstance();
        progress.init(context);
        progress.setStatus("now_check");

        Runnable action = new Runnable() {
            @Override
            public void run() {
                IntentLauncher.refresh(context);

                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // When no local APK exists, the progress indicator is dismissed and
                        // nothing is toasted.
                        String filePath = ApkDownloader.getLocalApkPath(context, appInfo.getAppPackageName());
                        File file = new File(filePath);
                        progress.dismiss();
                        if (file.exists()) {
                            // Versions of the stored local APK and of the copy at the download
                            // path; together they set the bar that "newer" must clear below.
                            int localVersionCode = com.mibelor.maid.ApkUtils.getVersionCode(context, filePath);

                            final String downloadPath = ApkDownloader.getDownloadPath(context, appInfo.getAppPackageName());
                            int downloadVersionCode = com.mibelor.maid.ApkUtils.getVersionCode(context, downloadPath);

                            String apkPath = com.mibelor.maid.ApkUtils.getPackageApkPath(context, appInfo.getAppPackageName());
                            // When the package's bundled APK is valid, only its version is
                            // compared and the network is not consulted.
                            boolean innerPkgIsGood = ApkDownloader.isApkValid(context, appInfo.getAppPackageName(), apkPath);
                            if (innerPkgIsGood) {
                                int apkVersionWithLocalPath = com.mibelor.maid.ApkUtils.getVersionCode(context, apkPath);

                                Log.d("CustomPopupWindow", "apkVersionWithLocalPath: = " + apkVersionWithLocalPath + ", " + localVersionCode + ", " + downloadVersionCode);

                                // The inner APK must be strictly newer than both copies: inner 105
                                // with local 100 and download 103 starts the update, while inner
                                // 103 with download 103 reports the latest version. The update
                                // marks the package as needing an update, refreshes its info and
                                // repairs it on the IO pool, then dismisses progress and toasts on
                                // the main thread.
                                if (apkVersionWithLocalPath > localVersionCode && apkVersionWithLocalPath > downloadVersionCode) {//修复
                                    final AddCompleteListener updateProgress = AddCompleteListener.getInstance();
                                    updateProgress.init(context);
                                    updateProgress.setStatus("inner_apk_has_update_ing");
                                    ThreadUtil.runOnIo(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppUpdatePrefs.setNeedUpdate(context, appInfo.getAppPackageName(), true);
                                            AppInfoUpdater.update(context, null, appInfo);
                                            ApkUtils.repairApk(context, appInfo);
                                            ThreadUtil.runOnMain(new Runnable() {
                                                @Override
                                                public void run() {
                                                    updateProgress.dismiss();
                                                    ToastUtil.show(context, context.getResources().getString(R.string.inner_apk_has_update_last));
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    ToastUtil.show(context, context.getResources().getString(R.string.now_is_the_last_version));
                                }
                            } else {
                                // Without a valid inner package, the network is checked only when
                                // arm64 is supported for the package; otherwise the app is
                                // reported as current.
                                boolean isArm64 = ApkDownloader.isArm64Supported(context, appInfo.getAppPackageName());
                                Log.d("CustomPopupWindow", "run: arm64 = " + isArm64);
                                if (isArm64) {
                                    final ApkInfo apkInfo = ApkDownloader.getApkInfo(context, appInfo.getAppPackageName());//网络包
                                    Log.d("CustomPopupWindow", "" + (apkInfo != null ? apkInfo.getVersionCode() : 0) + ", " + localVersionCode + ", " + downloadVersionCode);
                                    // The network version must exceed both the local and the
                                    // download versions, and a null response counts as current.
                                    // Example: network 110, local 100, download 110 gives
                                    // "current".
                                    if (apkInfo == null || apkInfo.getVersionCode() <= localVersionCode || apkInfo.getVersionCode() <= downloadVersionCode) {
                                        ToastUtil.show(context, context.getResources().getString(R.string.now_is_the_last_version));
                                    } else {
                                        String apkMd5 = apkInfo.getMd5();///网络包 md5
                                        String downloadApkMd5 = ApkUtils.getInstance().getMd5(downloadPath);//本地包 md5
                                        Log.d("CustomPopupWindow", "TAG_ITEM_POP_CHECK_UPDATE: apkMd5 = " + apkMd5 + ", " + downloadApkMd5);
                                        // A higher version number still counts as current when the
                                        // network MD5 matches, ignoring case, the MD5 of the file
                                        // at the download path; a null network MD5 never matches.
                                        if (apkMd5 != null && apkMd5.equalsIgnoreCase(downloadApkMd5)) {
                                            ToastUtil.show(context, context.getResources().getString(R.string.now_is_the_last_version));
                                            Log.d("CustomPopupWindow", "md5 is same");
                                            return;
                                        }
                                        showNewVersionDialog(appInfo.getAppPackageName());
                                    }
                                } else {
                                    ToastUtil.show(context, context.getResources().getString(R.string.now_is_the_last_version));
                                }
                            }
                        }
                    }
                });
            }
        };

        // The worker task only forwards the action to the IO pool, so the version lookups start
        // off the calling thread.
        ThreadUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runOnIo(action);
            }
        });
    }

    /**
     * Builds a two-button dialog. The left button only closes it. The right button closes it,
     * fetches the network APK info for packName again and, if there is any, stamps it with
     * appInfo's uid and package before starting a download whose callbacks only log.
     */
    private void showNewVersionDialog(final String packName) {
        String message = context.getResources().getString(R.string.app_wechat_need_update);
        String cancel = context.getResources().getString(R.string.not_care);
        String sure = context.getResources().getString(R.string.update_yes);
        Dialog dialog = new DialogUtil.Builder()
                .setMessage(message)
                .setLeftText(cancel)
                .setRightText(sure)
                .setListener(new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        ApkInfo apkInfo = ApkDownloader.getApkInfo(context, packName);
                        if (apkInfo == null) {
                            return;
                        }
                        // The uid and package come from the popup's appInfo field, not from
                        // packName.
                        apkInfo.setUid(appInfo.getUid());
                        apkInfo.setPackageName(appInfo.getAppPackageName());
                        ApkDownloader.download(context, apkInfo, false, appInfo, true, new ApkDownloader.ApkDownloadCallback() {
                            @Override
                            public void onFailed(final String msg) {
                                Log.d("CustomPopupWindow", "onFailed: " + msg);
                            }

                            @Override
                            public void onSuccess() {
                                Log.d("CustomPopupWindow", "onSuccess: ");
                            }
                        });
                    }
                })
                .create(context);
        Log.d("CustomPopupWindow", "showDialogForNewVersion: dialog = " + dialog);
        // Shown only when the builder returned a dialog that is not already visible.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 自定义icon名字或者恢复默认
     */
    public void showIconDialogWithCallback(AppInfo info, Context context, RemoveCallback callback) {
        // This variant passes a callback and no adapter; showIconDialogWithList passes an adapter
        // and no callback, so each caller gets one kind of follow-up.
        showSelfIconDialog(info, context, null, callback);
    }

    public void showIconDialogWithList(AppInfo info, Context context, BaseGridAdapter listManager) {
        showSelfIconDialog(info, context, listManager, null);
    }

    /**
     * Builds and shows a full-width dialog for renaming an app and picking its icon, or for
     * resetting both. selfIconDialog is cleared first, so a fresh Dialog is created on each call.
     * The sure handler applies the chosen icon and name to info in memory, caches the icon and
     * reports params; the reset handler drops the cached icon and reports the defaults. Both then
     * refresh the adapter or notify the callback after 50 ms.
     */
    private void showSelfIconDialog(final AppInfo info, final Context context, final BaseGridAdapter listManager,
                                    final RemoveCallback callback) {
        selfIconDialog = null;
        this.context = context;
        if (selfIconDialog == null) {
            final String packageName = context.getPackageName();
            final ViewGroup rootView = (ViewGroup) (ResUtil.inflateLayout(context, "lyl_pop_self_icon_dialog"));
            View dialogMain = rootView.findViewById(context.getResources().getIdentifier("dialog_main", "id", packageName));
            // In the blue theme the dialog body and the back image switch to their _blue
            // drawables, and only when those resources exist.
            if (dialogMain != null && ThemeUtils.isBlueTheme(context.getApplicationContext())) {
                String popWindowBgBlue = "pop_window_bg" + "_blue";
                int bgId = context.getResources().getIdentifier(popWindowBgBlue, "drawable", packageName);
                if (bgId != 0) {
                    ViewHelper.setBackgroundDrawable(bgId, dialogMain, context);
                }
            }
            ImageView dialogImageBack = (ImageView) rootView.findViewById(context.getResources().getIdentifier("dialog_image_back", "id", packageName));
            if (dialogImageBack != null && ThemeUtils.isBlueTheme(context.getApplicationContext())) {
                String backOut = "pop_custom_icon_out" + "_blue";
                int bgId = context.getResources().getIdentifier(backOut, "drawable", packageName);
                if (bgId != 0) {
                    dialogImageBack.setImageDrawable(context.getResources().getDrawable(bgId));
                }
            }
            EditText nameEdit = (EditText) rootView.findViewById(context.getResources().getIdentifier("pop_name_edit", "id", packageName));
            // The current app name is only a hint, so a field left untouched reads as empty text
            // and the name is kept on confirm.
            if (!TextUtils.isEmpty(info.getAppName())) {
                nameEdit.setHint(info.getAppName());
            }

            // Input is filtered as the user types; see NameWatcher.
            nameEdit.addTextChangedListener(new NameWatcher(nameEdit));

            final CustomRelativeLayout customLayout = (CustomRelativeLayout) rootView.findViewById(context.getResources().getIdentifier("custom_relaLayout", "id", packageName));
            Button sure = null;
            // The sure button's id is resolved through ResUtil; when the id does not exist, the
            // dialog has no confirm action.
            int id = ResUtil.getIdByName(context, "pop_sure_but");
            if (id != 0) {
                sure = (Button) rootView.findViewById(id);
                final Button sureButton = sure;
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyboard is hidden while the button still has a window token, before
                        // the dialog is dismissed.
                        hideSoftInput(sureButton);
                        if (selfIconDialog != null && selfIconDialog.isShowing()) {
                            selfIconDialog.dismiss();
                            selfIconDialog = null;
                        }

                        String iconPath = customLayout.getSelectedIcon(); //更换icon
                        // Nothing is applied or reported when no icon was picked and both the text
                        // and the hint are empty; a non-empty hint alone lets the handler go on
                        // and report an empty params map.
                        if (iconPath == null && TextUtils.isEmpty(nameEdit.getText()) && TextUtils.isEmpty(nameEdit.getHint())) {
                            return;
                        }
                        Map<String, String> params = new HashMap<String, String>();
                        Bitmap bitmap = null;
                        if (iconPath != null) {
                            // A path containing the file separator is read from disk, scaled to
                            // 72×72. Anything else is treated as a drawable resource name, and an
                            // unknown name (id 0) gives no bitmap.
                            if (iconPath.contains(File.separator)) {
                                bitmap = BitmapLoader.load(iconPath, 72, 72);
                            } else {
                                int resId = context.getResources().getIdentifier(iconPath, "drawable", packageName);
                                bitmap = resId > 0 ? ((BitmapDrawable) context.getResources().getDrawable(resId)).getBitmap() : null;
                            }
                            if (bitmap != null) {
                                // The normalised bitmap goes into the shared icon cache under
                                // "<package>_<uid>", for example "com.example.app_10" for uid 10,
                                // so later lookups by that key get the new icon.
                                bitmap = com.mibelor.maid.ApkUtils.toBitmap(new BitmapDrawable(bitmap));
                                LruCache<String, Bitmap> iconCache = com.mibelor.maid.ApkUtils.getIconCache();
                                if (iconCache != null) {
                                    iconCache.put(info.getAppPackageName() + "_" + info.getUid(), bitmap);
                                }
                            }
                            // The chosen path or name is reported even when the bitmap failed to
                            // load.
                            params.put("ppath", iconPath);
                        }

                        if (bitmap != null) {
                            info.setIcon(bitmap);
                        }

                        // Only non-empty typed text renames the app, and that text has already
                        // passed through sanitize().
                        String gname = nameEdit.getText().toString();
                        if (!TextUtils.isEmpty(gname)) {
                            params.put("gname", gname);
                            info.setAppName(gname);
                        }

                        // Reports the app's id, package, uid and arm64 flag along with whichever
                        // of ppath and gname were set.
                        VersionManager.getInstance().reportStatistics(info.getGameId(),
                                info.getAppPackageName(), params, info.getUid(), info.isArm64());
                        if (listManager != null) {
                            // After 50 ms the captured adapter reloads this uid's apps from
                            // InitialData; the runnable then clears the listManager field, not the
                            // captured parameter used here.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listManager.addList(InitialData.getInstance(context).getAppList(-1, info.getUid()));
                                    CustomPopupWindow.this.listManager = null;
                                }
                            }, 50);
                        }

                        if (callback != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Code 2 marks a custom change; the reset path sends 1.
                                    callback.onIconChanged(2);
                                }
                            }, 50);
                        }
                    }
                });
            }
            int id2 = ResUtil.getIdByName(context, "pop_reset_but");
            if (id2 != 0) {
                Button reset = (Button) rootView.findViewById(id2);
                final Button resetButton = reset;
                reset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideSoftInput(resetButton);
                        if (selfIconDialog != null && selfIconDialog.isShowing()) {
                            selfIconDialog.dismiss();
                            selfIconDialog = null;
                        }
                        String localName = info.getAppName();
                        String localIcon = info.getIconPath();
                        Map<String, String> params = new HashMap<String, String>();
                        // ppath "0" is reported only when the app had an icon path set.
                        if (localIcon != null) {
                            params.put("ppath", "0");
                        }

                        // Removes the "<package>_<uid>" cache entry that the sure handler writes.
                        LruCache<String, Bitmap> iconCache = com.mibelor.maid.ApkUtils.getIconCache();
                        if (iconCache != null) {
                            iconCache.remove(info.getAppPackageName() + "_" + info.getUid());
                        }
                        // The system label is reported as gname only when the package is installed
                        // and its label differs from the current name, ignoring case; info itself
                        // is not changed here.
                        String label = getAppLabel(context, info.getAppPackageName());
                        if (label != null && !label.equalsIgnoreCase(info.getAppName())) {
                            params.put("gname", label);
                        }
                        VersionManager.getInstance().reportStatistics(info.getGameId(),
                                info.getAppPackageName(), params, info.getUid(), info.isArm64());

                        if (listManager != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listManager.addList(InitialData.getInstance(context).getAppList(-1, info.getUid()));
                                    CustomPopupWindow.this.listManager = null;
                                }
                            }, 50);
                        }

                        if (callback != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onIconChanged(1);
                                }
                            }, 50);
                        }
                    }
                });
            }

            // The root view's background is the color resource named transparent.
            rootView.setBackgroundColor(context.getResources().getColor(
                    context.getResources().getIdentifier("transparent",
                            "color", packageName)));

            // The theme style is found by name; customLayout receives the new dialog and info
            // before the content is set.
            int themeId = context.getResources().getIdentifier("pop_custom_dialog_theme",
                    "style", context.getPackageName());
            selfIconDialog = new Dialog(context, themeId);
            customLayout.setDialog(selfIconDialog);
            customLayout.setGaltenorInfo(info);
            selfIconDialog.setContentView(rootView);
            Window window = selfIconDialog.getWindow();
            // The keyboard starts hidden and the window resizes when it appears; the dialog is
            // centred and its width is set to the full default display width.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            WindowManager wm = (WindowManager) rootView.getContext().getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            lp.width = width;

            window.setAttributes(lp);
        }
        // Shows the dialog only if it is not already visible.
        if (selfIconDialog != null && !selfIconDialog.isShowing()) {
            selfIconDialog.show();
        }
    }

    /**
     * 自定义添加icon
     */
    public void showAddIconDialog(AppInfo info, Context context) {
        showCustomIconDialog(info, context, null);
    }

    /**
     * Builds and shows the add-icon dialog; when ShortcutState reports 1, it instead toasts that a
     * shortcut cannot be added, closes the popup and returns. Confirming saves the chosen icon and
     * name, through applyAppChanges when there is a callback or through saveCustomName on the
     * popup's own appInfo, and may then ask for the shortcut permission.
     */
    public void showCustomIconDialog(final AppInfo info, final Context context, final RemoveCallback callback) {
        customIconDialog = null;
        this.context = context;
        int state = ShortcutState.getState();
        if (state == 1) {
            ToastUtil.show(context, ResUtil.getString(context, "can_not_add_shortcut"));
            dismiss();
            return;
        }

        if (customIconDialog == null) {
            final String packageName = context.getPackageName();
            final ViewGroup rootView = (ViewGroup) (ResUtil.inflateLayout(context, "lyl_pop_custom_icon_dialog"));
            View dialogMain = rootView.findViewById(context.getResources().getIdentifier("dialog_main", "id", packageName));
            if (dialogMain != null && ThemeUtils.isBlueTheme(context.getApplicationContext())) {
                String popWindowBgBlue = "pop_window_bg" + "_blue";
                int bgId = context.getResources().getIdentifier(popWindowBgBlue, "drawable", packageName);
                if (bgId != 0) {
                    ViewHelper.setBackgroundDrawable(bgId, dialogMain, context);
                }
            }
            ImageView dialogImageBack = (ImageView) rootView.findViewById(context.getResources().getIdentifier("dialog_image_back", "id", packageName));
            if (dialogImageBack != null && ThemeUtils.isBlueTheme(context.getApplicationContext())) {
                String backOut = "pop_custom_icon_out" + "_blue";
                int bgId = context.getResources().getIdentifier(backOut, "drawable", packageName);
                if (bgId != 0) {
                    dialogImageBack.setImageDrawable(context.getResources().getDrawable(bgId));
                }
            }
            String iconPath;
            // A non-null icon path without a file separator is a resource name: it is loaded and
            // turned into the app's icon with createIcon before the dialog is built. File paths
            // are left as they are.
            if ((iconPath = info.getAppIconPath()) != null && !iconPath.contains(File.separator)) {
                Bitmap bitmap = ResUtil.loadBitmap(context, iconPath);
                info.setIcon(ApkUtils.createIcon(
                        context, new BitmapDrawable(bitmap), info.getAppPackageName(), info.getUid()));
            }

            EditText nameEdit = (EditText) rootView.findViewById(context.getResources().getIdentifier("pop_name_edit", "id", packageName));

            // The hint is never null: a missing or empty name gives an empty hint.
            String hintApkName = TextUtils.isEmpty(info.getAppName()) ? "" : info.getAppName();
            nameEdit.setHint(hintApkName);
            nameEdit.addTextChangedListener(new NameWatcher(nameEdit));

            final CustomRelativeLayout customLayout = (CustomRelativeLayout) rootView.findViewById(context.getResources().getIdentifier("custom_relaLayout", "id", packageName));
            Button sure = null;
            int id = ResUtil.getIdByName(context, "pop_sure_but");
            if (id != 0) {
                sure = (Button) rootView.findViewById(id);
                final Button sureButton = sure;
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideSoftInput(sureButton);
                        if (customIconDialog != null && customIconDialog.isShowing()) {
                            customIconDialog.dismiss();
                            customIconDialog = null;
                        }
                        // Unlike the rename dialog, this handler has no early return, and the
                        // loaded bitmap is not set on info directly; it reaches the saved record
                        // only through applyAppChanges or saveCustomName.
                        String iconPath = customLayout.getSelectedIcon(); //更换icon
                        Map<String, String> params = new HashMap<String, String>();
                        Bitmap bitmap = null;
                        if (iconPath != null) {
                            if (iconPath.contains(File.separator)) {
                                bitmap = BitmapLoader.load(iconPath, 72, 72);
                            } else {
                                int resId = context.getResources().getIdentifier(iconPath, "drawable", packageName);
                                bitmap = resId > 0 ? ((BitmapDrawable) context.getResources().getDrawable(resId)).getBitmap() : null;
                            }
                            if (bitmap != null) {
                                bitmap = ApkUtils.toBitmap(new BitmapDrawable(bitmap));
                                LruCache<String, Bitmap> iconCache = com.mibelor.maid.ApkUtils.getIconCache();
                                if (iconCache != null) {
                                    iconCache.put(info.getAppPackageName() + "_" + info.getUid(), bitmap);
                                }
                            }
                            params.put("ppath", iconPath);
                        }

                        String gname = nameEdit.getText().toString();
                        if (!TextUtils.isEmpty(gname)) {
                            params.put("gname", gname);
                        }
                        VersionManager.getInstance().reportStatistics(info.getGameId(),
                                info.getAppPackageName(), params, info.getUid(), info.isArm64());
                        // This reads the listManager field set by show(), not a parameter; once a
                        // refresh clears it, later confirmations skip the refresh until show()
                        // runs again.
                        if (listManager != null) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listManager.addList(InitialData.getInstance(context).getAppList(-1, info.getUid()));
                                    CustomPopupWindow.this.listManager = null;
                                }
                            }, 50);
                        }

                        // With a callback, the changes are saved for info and reported as
                        // onIconAdded(2). Without one, saveCustomName saves them for the appInfo
                        // field, which is the app passed to show() and not necessarily info.
                        if (callback != null) {
                            applyAppChanges(context, info, nameEdit.getText().toString(), bitmap);
                            callback.onIconAdded(2);
                        } else {
                            saveCustomName(nameEdit.getText().toString(), bitmap);
                        }

                        // The permission prompt is skipped for good once not_remind is true.
                        // Otherwise from=addIcon is recorded, and the type 1 permission dialog
                        // appears only when ShortcutState is not 0.
                        SharedPreferences sp = context.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
                        boolean alreadyRemind = sp.getBoolean("not_remind", false);
                        if (alreadyRemind) {
                            return;
                        }
                        sp.edit().putString("from", "addIcon").apply();
                        if (ShortcutState.getState() == 0) {
                            sp.edit().putString("from", "addIcon").apply();
                            return;
                        }
                        NoticeUtil.showPermissionDialog(context, 1);
                    }
                });
            }

            rootView.setBackgroundColor(context.getResources().getColor(
                    context.getResources().getIdentifier("transparent",
                            "color", packageName)));

            int themeId = context.getResources().getIdentifier("pop_custom_dialog_theme",
                    "style", context.getPackageName());
            customIconDialog = new Dialog(context, themeId);
            customLayout.setDialog(customIconDialog);
            customLayout.setGaltenorInfo(info);
            customIconDialog.setContentView(rootView);
            Window window = customIconDialog.getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            WindowManager wm = (WindowManager) rootView.getContext().getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            lp.width = width;

            window.setAttributes(lp);
        }
        if (customIconDialog != null && !customIconDialog.isShowing()) {
            customIconDialog.show();
        }
    }

    /**
     * Delegates to applyAppChanges with the context and appInfo fields; tag is the custom name.
     */
    private void saveCustomName(String tag, Bitmap needUpdateBitmap) {
        applyAppChanges(context, appInfo, tag, needUpdateBitmap);
    }

    /**
     * Saves a renamed or re-iconed copy of info through ApkUtils, then puts info's name, icon and
     * icon path back, so the saved record changes but the in-memory object does not. The rename
     * flag is the exception: it ends true when customName is non-empty and false otherwise.
     * Example: name "Game" with customName "Play" is saved as "Play" with rename true, while info
     * still reads "Game". Exceptions from init or save are swallowed, and the restore still runs.
     */
    private void applyAppChanges(Context context, AppInfo info, String customName, Bitmap needUpdateBitmap) {
        String oldAppName = info.getAppName();
        Bitmap oldIcon = info.getAppIcon();
        String oldIconPath = info.getIconPath();
        String packageName = context.getPackageName();
        try {
            ApkUtils apkUtils = ApkUtils.getInstance();
            apkUtils.init(context);
            if (info.rename) {
                info.rename = false;
            }
            if (!TextUtils.isEmpty(customName)) {
                info.rename = true;
                info.setAppName(customName);
            }

            if (needUpdateBitmap != null) {
                // A custom bitmap is saved with the icon path set to the host package name.
                info.setIconPath(packageName);
                info.setIcon(needUpdateBitmap);
            }
            apkUtils.saveAppInfo(context, info);
        } catch (Exception e) {
        }
        info.setAppName(oldAppName);
        info.setIcon(oldIcon);
        info.setIcon(oldIcon);
        info.setIconPath(oldIconPath);
    }

    /**
     * Returns the installed label for packageName, or null when the name is null or the package
     * manager throws, for example when the package is not installed.
     */
    public String getAppLabel(Context context, String packageName) {
        if (packageName == null) {
            return null;
        }
        String name = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            name = appInfo.loadLabel(pm).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }


    /**
     * Filters an EditText in place with sanitize(). Setting the cleaned text fires onTextChanged
     * again, but the second pass finds nothing to strip and stops there. The cursor is then moved
     * to the end of the cleaned text.
     */
    private class NameWatcher implements TextWatcher {
        private EditText editText;

        private NameWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole field rather than the changed range, so pasted text is cleaned in
            // one pass; typing "a b" leaves "ab".
            String str = editText.getText().toString();
            String sanitize = sanitize(str);
            if (!str.equals(sanitize)) {
                editText.setText(sanitize);
                editText.setSelection(sanitize.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }


    /**
     * Does nothing without a view or a context; otherwise hides the keyboard attached to the
     * view's window.
     */
    private void hideSoftInput(View view) {
        if (view == null || context == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.
                INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
