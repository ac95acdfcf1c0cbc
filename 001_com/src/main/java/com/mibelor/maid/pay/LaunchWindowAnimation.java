/*
 * Shows one shared dialog that animates an app launch. The dialog draws an app icon, taken from a
 * grid item view, a cached bitmap or an image file, over a bottom icon that spins without end.
 * Callers configure the singleton through chained setters (source view, app info, anchor location,
 * float-window and simple-icon flags) and then call startAppAnimationDialog, which rebuilds the
 * dialog from a fresh layout; dismissDialog resets that configuration afterwards. While a package
 * repair is recorded, the dialog shows a message and a progress bar that a main-thread Handler
 * advances once a second, and dismissDialog refuses to close until finishRepair or a tick reaching
 * 100 clears the repair. A broadcast receiver for closing system dialogs forces dismissal when the
 * home or recent-apps key is pressed.
 */
package com.mibelor.maid.pay;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.IconCache;
import com.mibelor.maid.main.AppShortcutGridAdapter;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.ResourceUtil;
import com.mibelor.maid.main.ConfigBridge;
import com.mibelor.maid.main.IconImageAware;
import com.mibelor.maid.main.DensityUtils;
import com.mibelor.maid.main.StoreUtil;
import com.mibelor.maid.main.PrefsUtil;
import com.mibelor.maid.main.AppMd5Util;
import com.mibelor.maid.main.AppStatusUtil;
import com.mibelor.maid.main.AppInfo;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ImageLoaderUtil;
import com.galtenor.kxqp.yingyongbao.ui.view.DownProgress;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Method;
import java.util.List;

public class LaunchWindowAnimation {
    /**
     * Extra key and its two values that CloseReceiver matches against ACTION_CLOSE_SYSTEM_DIALOGS
     * intents; only these two reasons close the dialog.
     */
    private String reasonKey = "reason";
    private String homeKeyValue = "homekey";
    private String recentAppsValue = "recentapps";

    private static LaunchWindowAnimation instance;
    private Dialog dialog = null;
    private View sourceView = null;
    private AppInfo appInfo;
    /**
     * Two-element screen position {x, y} used when no source view is set; it is kept until
     * dismissDialog clears it.
     */
    private int[] anchorLocation;
    /**
     * CloseReceiver dismisses a floating dialog on home or recent-apps only while this is true.
     */
    private boolean launchStatus = false;
    private boolean simpleIcon;
    /**
     * Guards the single retry made after a BadTokenException, so the retry cannot recurse.
     */
    private int retryCount = 0;

    private TextView tv_content_detail;
    private View splashTopView;

    private LinearLayout vipGuideLayout;
    private TextView tvRepair;
    private DownProgress progressView;
    private boolean showVipGuide = false;
    private int elapsedProgress;
    /**
     * Bound to the main looper, so ticks touch views on the UI thread. Message 1000 is the repair
     * progress tick: each one adds progressStep to elapsedProgress and posts the next one a second
     * later until maxDuration is reached.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.log("LaunchWindowAnimation", "handleMessage: msg.what = " + msg.what);
            if (msg.what == 1000) {
                elapsedProgress += progressStep;
                if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
                    // With a step of 1800 and a maximum of 180000, each tick adds exactly one
                    // percent: the first tick gives 1800 / 180000 * 100 = 1, and the hundredth
                    // gives 100.
                    double pregress = (elapsedProgress * 1.0 / maxDuration) * 100;
                    Logger.log("LaunchWindowAnimation", "handleMessage: pregress = " + pregress);
                    int progress = (int) pregress;
                    // Reaching 100 ends the repair the same way finishRepair does, so
                    // dismissDialog stops refusing to close.
                    if (progress == 100) {
                        setRepairPackage(null);
                        setRepairStatus(-1);
                        setRepairing(false);
                    }
                    progressView.updateProgress(100, progress);
                }
                // Clearing any queued tick before posting the next keeps a single tick chain alive
                // even if the repair view was shown twice.
                handler.removeMessages(1000);
                // Ticks go on even while the progress bar is hidden; the chain stops once
                // elapsedProgress reaches maxDuration, which is after 100 ticks counted from zero.
                if (elapsedProgress < maxDuration) {
                    Message completeMsg = handler.obtainMessage(1000);
                    handler.sendMessageDelayed(completeMsg, 1000);
                }
            }
        }
    };

    /**
     * Full-scale value for elapsedProgress rather than a timer; with progressStep 1800 and one
     * tick per second, the bar fills in 100 seconds.
     */
    private int maxDuration = 180000;
    private final int progressStep = 1800;
    private View tvHowHandle;
    private boolean noRipple;
    /**
     * A value of -1 together with a null repairPackage means no repair is recorded; dismissDialog
     * refuses to close while repairPackage is non-empty.
     */
    private int repairStatus = -1;
    private String repairPackage;
    private boolean repairing = false;

    public String getRepairPackage() {
        return repairPackage;
    }

    public void setRepairPackage(String repairPackage) {
        this.repairPackage = repairPackage;
    }

    public int getRepairStatus() {
        return repairStatus;
    }

    public void setRepairStatus(int repairStatus) {
        this.repairStatus = repairStatus;
    }

    public boolean isRepairing() {
        return repairing;
    }

    public void setRepairing(boolean repairing) {
        this.repairing = repairing;
    }

    /**
     * Lazily creates the shared instance with double-checked locking. All configuration lives in
     * this one object, so setters called by different callers overwrite each other.
     */
    public static LaunchWindowAnimation getInstance() {
        if (instance == null) {
            synchronized (LaunchWindowAnimation.class) {
                if (instance == null) {
                    instance = new LaunchWindowAnimation();
                }
            }
        }
        return instance;
    }

    /**
     * Chained setters return the shared instance, so calls can be written as
     * getInstance().setX(..).setY(..).
     */
    public LaunchWindowAnimation setSimpleIcon(boolean flag) {
        simpleIcon = flag;
        return instance;
    }

    private boolean floatWindow = true;

    public boolean isFloatWindow() {
        return floatWindow;
    }

    public LaunchWindowAnimation setFloatWindow(boolean floatWindow) {
        this.floatWindow = floatWindow;
        return instance;
    }

    public boolean isLaunchStatus() {
        return launchStatus;
    }

    private boolean installing;

    public boolean isInstalling() {
        return installing;
    }

    public void setInstalling(boolean installing) {
        this.installing = installing;
    }

    /**
     * Package of the app the animation is showing, or null when none is set.
     */
    public String getPkg() {
        return appInfo != null ? appInfo.getAppPackageName() : null;
    }

    /**
     * Returns -1 when no app info is set.
     */
    public int getUid() {
        return appInfo != null ? appInfo.getUid() : -1;
    }

    public LaunchWindowAnimation setAnimating(boolean animating) {
        return setLaunchStatus(animating);
    }

    /**
     * Removing pending ticks before dismissing stops the repair progress chain; dismissDialog on
     * its own leaves the ticks queued.
     */
    public void stop() {
        handler.removeMessages(1000);
        dismissDialog();
    }

    /**
     * Moves the progress bar of the app being launched; other packages are ignored.
     */
    public void updateProgress(int progress, String pkg) {
        // The comparison is against the package of the current app info, so a null pkg matches
        // only when no package is known.
        if (progressView != null && TextUtils.equals(pkg, getPkg())) {
            progressView.updateProgress(100, progress);
        }
    }

    public LaunchWindowAnimation setLaunchStatus(boolean launchStatus) {
        this.launchStatus = launchStatus;
        return instance;
    }

    /**
     * A null argument is ignored, so an earlier source view stays in effect until dismissDialog
     * clears it.
     */
    public LaunchWindowAnimation setSourceView(View view) {
        if (view != null) {
            sourceView = view;
        }
        return instance;
    }

    /**
     * A null argument is ignored, so the previous app info stays in effect.
     */
    public LaunchWindowAnimation setAppInfo(AppInfo appInfo) {
        if (appInfo != null) {
            this.appInfo = appInfo;
        }
        return instance;
    }
    /**
     * A null location keeps the anchor that was stored before.
     */
    public LaunchWindowAnimation setAppInfoAndLocation(AppInfo appInfo, int[] location) {
        setAppInfo(appInfo);
        if (location != null) {
            anchorLocation = location;
        }
        return instance;
    }


    /**
     * Calls the hidden AppOpsManager.checkOp(int, int, String) through reflection and treats only
     * MODE_ALLOWED as granted. Before KitKat no check is made and true is returned. Any reflection
     * or parsing failure returns false. Binder.getCallingUid returns this process's own uid when
     * it is not inside a binder call.
     */
    public boolean checkFloatPermission(Context context) {
        boolean flag = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // AppOps operation 24: system alert window
            int op = 24;
            try {
                AppOpsManager manger = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Class<?>[] types = new Class[]{int.class, int.class, String.class};
                Method method = AppOpsManager.class.getDeclaredMethod("checkOp", types);
                Object object = method.invoke(manger, op, Binder.getCallingUid(), context.getPackageName());
                flag = Integer.parseInt(object.toString()) == AppOpsManager.MODE_ALLOWED;
            } catch (Exception ex) {
                ex.printStackTrace();
                flag = false;
                return flag;
            }
        }
        Log.d("LaunchWindowAnimation", "flag = " + flag);
        return flag;
    }

    /**
     * Passes dismiss = true, so any showing dialog is torn down and a new one is built.
     */
    public Dialog showAppAnimationDialog(Context context) {
        return startAppAnimationDialog(context, true);
    }

    /**
     * With dismiss false and a dialog already showing, only the VIP guide visibility is refreshed
     * and the same dialog is returned; otherwise any old dialog is dismissed and dropped, and a
     * new one is built. Returns null when the context is null or when neither a source view nor
     * app info is set.
     */
    public Dialog startAppAnimationDialog(Context context, boolean dismiss) {
        Log.d("LaunchWindowAnimation", "startAppAnimationDialog");
        if (context == null) {
            return null;
        }

        if (dialog != null) {
            if (dialog.isShowing()) {
                if (!dismiss) {
                    Log.d("LaunchWindowAnimation", "startAppAnimationDialog: mShowVipGuide:" + showVipGuide);
                    if (vipGuideLayout != null) {
                        vipGuideLayout.setVisibility(showVipGuide ? View.VISIBLE : View.GONE);
                    }
                    return dialog;
                }
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    Log.e("LaunchWindowAnimation", "startAppAnimationDialog dialog dismiss", e);
                }
            }
            dialog = null;
        }

        // Either a source view or app info is needed to know which icon to draw; with neither,
        // dialog is still null at this point and null is returned.
        if (sourceView != null || appInfo != null) {
            try {
                // The position comes from the source view's current screen location, else from the
                // stored anchor, else x is 0 and y is taken from the second comma-separated field
                // of the screen size string.
                int itemIconX = 0;
                int itemIconY = 0;
                if (sourceView != null) {
                    int[] pos = new int[2];
                    sourceView.getLocationOnScreen(pos);
                    itemIconX = pos[0];
                    itemIconY = pos[1];
                } else if (anchorLocation != null) {
                    itemIconX = anchorLocation[0];
                    itemIconY = anchorLocation[1];
                } else {
                    itemIconY = Integer.valueOf(DensityUtils.getScreenSize(context).split(",")[1]);
                }
                String pkgName = context.getPackageName();

                ViewGroup item_root = null;
                // The dialog was set to null above, so this branch always runs and item_root is
                // always freshly inflated.
                if (dialog == null) {
                    dialog = new Dialog(context, R.style.ad_dialog_theme);
                    item_root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.start_animation_for_dialog, null);
                    item_root.setBackgroundColor(context.getResources().getColor(R.color.transparent));

                    if (item_root == null) {
                        return dialog;
                    }
                    dialog.setContentView(item_root);

                    Window window = dialog.getWindow();
                    window.setGravity(Gravity.CENTER);
                    WindowManager.LayoutParams lp = window.getAttributes();

                    Log.d("LaunchWindowAnimation", "startAppAnimationDialog: " + floatWindow);
                    // As a floating window the dialog uses TYPE_TOAST and never takes focus, so
                    // key input keeps going to the window underneath.
                    if (floatWindow) {
                        window.setType(WindowManager.LayoutParams.TYPE_TOAST);
                        lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                    }

                    window.setAttributes(lp);

                    // Back presses are consumed, so the back key cannot cancel the animation;
                    // other keys pass through.
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                return true;
                            }
                            return false;
                        }
                    });
                }

                if (dialog == null || dialog.isShowing() || item_root == null) {
                    return dialog;
                }

                final ImageView iv = (ImageView) item_root.findViewById(R.id.iconView);
                final ImageView bottomIcon = (ImageView) item_root.findViewById(R.id.iconView_bottom);
                Drawable drawable = null;
                // This must run before the dialog is shown. It binds the progress and repair views
                // of the new layout into fields that showRepairHandleView and the Handler use
                // later.
                initHowHandleView(context, item_root);
                // Icon choice: first the background of the source view's item_app_icon, else a
                // cached bitmap for the app info, else an asynchronous load of the app's icon file
                // with default_icon passed as the fallback drawable.
                if (sourceView != null) {
                    ImageView appIcon = sourceView.findViewById(R.id.item_app_icon);
                    Log.d("LaunchWindowAnimation", "appIcon = " + appIcon);
                    if (appIcon != null) {
                        Drawable background = appIcon.getBackground();
                        Log.d("LaunchWindowAnimation", "background = " + background);
                        Bitmap bitmap = ApkUtils.drawableToBitmap(background);
                        Log.d("LaunchWindowAnimation", "bitmap = " + bitmap);
                        if (bitmap != null) {
                            drawable = new BitmapDrawable(bitmap);
                        }
                    }
                } else if (appInfo != null) {
                    Bitmap bindIcon = StoreUtil.loadCachedAppIcon(appInfo, context);
                    if (bindIcon != null) {
                        drawable = new BitmapDrawable(context.getResources(), bindIcon);
                    }
                }
                if (drawable != null) {
                    ConfigBridge.setDrawable(iv, drawable, "iconView");
                } else {
                    Log.d("LaunchWindowAnimation", "appInfo = " + appInfo + (appInfo != null ? appInfo.getAppIconPath() : ""));
                    ImageLoaderUtil.displayImageBg(context, "file://" + (appInfo != null ? appInfo.getAppIconPath() : ""),
                            new IconImageAware(iv), new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // Stores the loaded bitmap on the app info; the null check
                                    // covers the case where dismissDialog cleared appInfo before
                                    // loading finished.
                                    if (appInfo != null) {
                                        appInfo.setIcon(loadedImage);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            }, 0, 0, R.drawable.default_icon, true);
                }
                // In simple-icon mode the image of iv is removed; otherwise the front image is
                // applied through setFrontIcon.
                if (!simpleIcon) {
                    setFrontIcon(iv, context);
                } else {
                    iv.setImageDrawable(null);
                }
                // Below API 23 the icon view is forced visible.
                if (Build.VERSION.SDK_INT < 23 && iv != null) {
                    iv.setVisibility(View.VISIBLE);
                }
                // The rotation starts only once the window is shown. It turns from 30 to 210
                // degrees about the icon's centre every 1000 ms, and a repeat count of -1 repeats
                // it without end.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Log.d("LaunchWindowAnimation", "dialog:" + dialog);

                        RotateAnimation rotateAnimation = new RotateAnimation(30, 210,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnimation.setRepeatCount(-1);
                        rotateAnimation.setDuration(1000);
                        bottomIcon.startAnimation(rotateAnimation);

                    }
                });
                // The dialog is shown only from an Activity that is not finishing; any other
                // context leaves it unshown and dropped, so null is returned.
                if (dialog != null && !dialog.isShowing() && context instanceof Activity && (!((Activity) context).isFinishing())) {
                    dialog.show();
                } else {
                    dialog = null;
                }
            } catch (Exception e) {
                Log.e("LaunchWindowAnimation", "startAppAnimationDialog: has exception = " + e.getMessage());
                e.printStackTrace();
                // Floating window type rejected: retry once as a normal dialog
                if (floatWindow && e instanceof WindowManager.BadTokenException) {
                    setFloatWindow(false);
                    // retryCount is 1 during the nested call, so a failure there cannot start a
                    // second retry. It is reset to 0 afterwards, so a later call may retry once
                    // again.
                    if (retryCount == 0) {
                        retryCount = 1;
                        showAppAnimationDialog(context);
                    }
                }
                retryCount = 0;
            }
        }
        return dialog;
    }

    /**
     * Takes its views from the layout just inflated; these fields are overwritten each time a
     * dialog is built.
     */
    private void initHowHandleView(Context context, ViewGroup item_root) {
        Log.d("LaunchWindowAnimation", "showHowHandleView initHowHandleView");

        splashTopView = item_root.findViewById(R.id.splashTopView);
        splashTopView.setVisibility(View.GONE);
        tv_content_detail = item_root.findViewById(R.id.tv_content_detail);
        tvHowHandle = item_root.findViewById(R.id.tv_how_handle);
        progressView = item_root.findViewById(R.id.saleProgressView);
        progressView.setBgGreenDrawable(context);

        // Progress is reset only when no repair is recorded. Rebuilding the dialog mid-repair
        // therefore keeps the elapsed count, and the running tick chain continues from it.
        if (TextUtils.isEmpty(repairPackage) || repairStatus == -1) {
            elapsedProgress = 0;
        }
        tvRepair = item_root.findViewById(R.id.tv_repair);
    }

    /**
     * With an empty theme name, the packaged icon_front drawable is set. Under a theme, a fully
     * transparent ColorDrawable(0) is handed to ConfigBridge under the key frontImg.
     */
    private void setFrontIcon(ImageView iv, Context context) {
        int resId = ResourceUtil.getDrawableId(context, "icon_front");
        if ("".equals(ResourceUtil.getThemeName())) {
            iv.setImageDrawable(context.getResources().getDrawable(resId));
        } else {
            ConfigBridge.setDrawable(iv, new ColorDrawable(0), "frontImg");
        }
    }

    /**
     * Refuses to close while a repair package is recorded, unless CloseReceiver has set
     * dismissPending for a home or recent-apps press. When it proceeds, it clears that flag,
     * restores the defaults (floating window on, simple icon and launch status off) and drops the
     * source view, app info and anchor, so each launch must configure the singleton again. Repair
     * fields and progress ticks are left untouched.
     */
    public void dismissDialog() {
        Log.d("LaunchWindowAnimation", "dev disMissDialog , noRipple=" + noRipple + ", " + repairPackage);
        if (!TextUtils.isEmpty(repairPackage) && !dismissPending) {
            Log.d("LaunchWindowAnimation", "disMissDialog: repairing , can not dismiss");
            return;
        }
        if (dismissPending) {
            dismissPending = false;
        }
        showVipGuide = false;
        launchStatus = false;
        simpleIcon = false;
        floatWindow = true;
        if (sourceView != null) {
            sourceView = null;
        }
        if (appInfo != null) {
            appInfo = null;
        }
        if (anchorLocation != null) {
            anchorLocation = null;
        }
        // If dismiss throws, dialog keeps its reference, and the next startAppAnimationDialog
        // tries to dismiss it again.
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        pending = false;
        noRipple = false;
    }

    private boolean pending;
    private boolean dismissPending = false;
    private BroadcastReceiver closeReceiver;

    /**
     * Acts only when a launch is in progress or the dialog is not a floating window. It sets
     * dismissPending first, so dismissDialog closes even during a repair.
     */
    private class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);
                Log.d("LaunchWindowAnimation", "isLaunchStatus = " + isLaunchStatus() +
                        ", isFloatWindow = " + isFloatWindow());
                if (TextUtils.equals(reason, homeKeyValue) || TextUtils.equals(reason, recentAppsValue)) {
                    if ((isLaunchStatus() || !isFloatWindow())) {
                        dismissPending = true;
                        Log.d("LaunchWindowAnimation", "onReceive: LaunchWindowAnimation disMissDialog: ");
                        dismissDialog();
                    }
                }
            }
        }
    }


    /**
     * One receiver object is reused across registrations; unRegisterReceiver must be called with
     * the context that registered it to release it.
     */
    public void registerReceiver(Context context) {
        Log.d("LaunchWindowAnimation", "registerReceive: " + context);
        if (context == null) {
            return;
        }
        try {
            if (closeReceiver == null) {
                closeReceiver = new CloseReceiver();
            }
            Log.d("LaunchWindowAnimation", "registerReceive: ");
            context.registerReceiver(closeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the field lets the next registerReceiver create a fresh receiver; unregistering is
     * skipped when no receiver is held.
     */
    public void unRegisterReceiver(Context context) {
        Log.d("LaunchWindowAnimation", "unRegisterReceive: " + context + ", " + closeReceiver);
        if (context != null) {
            if (closeReceiver != null) {
                context.unregisterReceiver(closeReceiver);
                closeReceiver = null;
            }
        }
    }

    /**
     * Returns false for any input; neither argument is read.
     */
    public boolean canHandle(Context context, AppShortcutGridAdapter.SplashCallback callback) {
        boolean flag = false;
        return flag;
    }

    /**
     * Shows the repair view only when pkg is not installed, or when com.taobao.taobao is installed
     * while the reinstall_taobao preference is false. The repair argument names the app to look up
     * in the config list for the message text. The pkg argument is what gets recorded as
     * repairPackage, which then blocks dismissDialog.
     */
    public void showRepairHandleView(Context context, int status, String repair, String pkg) {
        Log.d("LaunchWindowAnimation", "showHowHandleViewForRepairTaoBao: " +
                "mTv_content_detail = " + tv_content_detail +
                " mSplashTopView = " + splashTopView +
                " mTv_how_handle = " + tvHowHandle
                + ", " + repair + ", " + pkg);
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(repair)) {
            return;
        }
        String appPackName = pkg;
        // Installation is judged by the package together with its MD5 value.
        String appMd5Value = AppMd5Util.getAppMd5(context, appPackName);
        boolean installed = AppStatusUtil.isInstalled(context, appPackName, appMd5Value);
        if (installed && TextUtils.equals(appPackName, "com.taobao.taobao")) {
            Boolean reinstall = PrefsUtil.getBoolean(context, "user_phone_info", "reinstall_taobao", false);
            Log.d("LaunchWindowAnimation", "showHowHandleViewForRepairApp: " + installed + ", " + reinstall);
            if (!reinstall) {
                installed = false;
            }
        }
        if (installed) {
            return;
        }

        if (vipGuideLayout != null) {
            vipGuideLayout.setVisibility(View.GONE);
        }

        // The repair is recorded before the config lookup, so it stays recorded even when the
        // lookup below finds no entry and the method returns early.
        repairPackage = pkg;
        repairStatus = status;
        // Takes the first config entry whose package name equals repair; its display name fills
        // the repair message.
        List<AppInfo> appsInfo = InitialData.getInstance(context).getAppListFromConfig(-1, status, false);
        AppInfo install = null;
        for (int i = 0; i < appsInfo.size(); i++) {
            if (repair.equals(appsInfo.get(i).getAppPackageName())) {
                install = appsInfo.get(i);
                break;
            }
        }
        Log.d("LaunchWindowAnimation", "showHowHandleViewForRepairApp: install = " + install);
        if (install == null) {
            return;
        }

        if (splashTopView != null) {
            splashTopView.setVisibility(View.GONE);
        }
        if (tvHowHandle != null) {
            tvHowHandle.setVisibility(View.GONE);
        }
        if (tvRepair != null) {
            tvRepair.setVisibility(View.VISIBLE);
            tvRepair.setText(String.format(context.getString(R.string.repairDexMsg), install.getAppName()));
        }
        Log.d("LaunchWindowAnimation", "showHowHandleViewForRepairApp: saleProgressView = " + progressView);
        // The bar starts at 1 of 100, and the first tick follows one second later. Each tick after
        // that adds one percent.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            progressView.updateProgress(100, 1);
            Message completeMsg = handler.obtainMessage(1000);
            handler.sendMessageDelayed(completeMsg, 1000);
        }
    }

    /**
     * Ignored unless pkg matches the recorded repair package. Repair state is cleared even while
     * the bar is hidden, but ticks stop only when it is visible. In that case the repairStatus
     * argument is drawn as the bar's value out of 100, and elapsedProgress restarts at zero for
     * the next repair.
     */
    public void finishRepair(int repairStatus, String pkg) {
        if (TextUtils.isEmpty(repairPackage) || !TextUtils.equals(repairPackage, pkg)) {
            return;
        }
        setRepairPackage(null);
        setRepairStatus(-1);
        setRepairing(false);
        if (progressView != null && progressView.getVisibility() == View.VISIBLE) {
            handler.removeMessages(1000);
            progressView.updateProgress(100, repairStatus);
            elapsedProgress = 0;
        }
    }
}
