/*
 * Shows a draggable image overlay added straight to the WindowManager, loading a GIF or a static
 * image before calling show. The first show places it at the right edge, slides and fades it in,
 * shows a tip for three seconds and reports code 2. A tap opens InformActivity with the click URL
 * and dismisses the overlay. A long press reveals a close button that dismisses it and records the
 * time. Drags move the window, and on release it snaps to the nearer side. One Handler runs the
 * timed tip removal and the dim and brighten steps by message code.
 */
package com.mibelor.maid.pay;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mibelor.maid.main.DensityUtils;
import com.mibelor.maid.main.DownloadImgUtils;
import com.mibelor.maid.main.GifView;
import com.mibelor.maid.main.InformActivity;
import com.galtenor.kxqp.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

// Draggable red pocket view shown as a window overlay.
public class RedPocketFloatView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Pointer position inside the view at ACTION_DOWN; onInterceptTouchEvent compares later moves
     * against it to spot a drag beyond touchSlop.
     */
    float touchDownX = 0.0f;
    float touchDownY = 0.0f;
    private final int touchSlop;
    private FrameLayout tipLayout;
    private Context context;
    private WindowManager windowManager;
    private RedPocketFloatView rootView;
    private final ImageView redImage;
    private final GifView gifView;
    private View closeButton;
    private String clickUrl;
    private int statusBarHeightCache;
    /**
     * Set only by dismiss and never cleared afterwards. show, setPostion, addToWindowAt and the
     * fade listener all check it, so a dismissed overlay is not re-added or moved.
     */
    private boolean dismissed;
    private boolean tipRemoved;
    /**
     * These fields are static and so shared by every instance. dismiss stores the last window
     * position here, and addToWindowAt overwrites savedY with the requested or default y.
     */
    private static int savedX;
    private static int savedY;
    private ValueAnimator fadeAnimator;
    private DisplayMetrics metrics;
    /**
     * -1 selects the default mid-height placement with the slide-in animation. Any other value is
     * passed to addToWindowAt as the target y and skips the animation.
     */
    private int displayMode = -1;
    private final SharedPreferences prefs;
    /**
     * 1 after snapping to the left edge and 2 after snapping to the right. It starts at 2 because
     * the view is first placed flush right.
     */
    private int dockSide = 2;
    /**
     * The window params the overlay was added with, handed over through setParams in
     * addToWindowAt. Dragging, snapping and setPostion change them in place, and they stay null
     * until the first add.
     */
    private WindowManager.LayoutParams layoutParams;
    private int screenWidth;
    private int screenHeight;
    private int rawX;
    private int rawY;
    private int halfViewWidth;
    private int halfViewHeight;
    private int halfScreenWidth;
    private int downRawX;
    private int downRawY;
    private long downTime;
    private long upTime;
    private int gameId;
    /**
     * Set by show. While it is true, addToWindowAt removes the view before adding it again.
     */
    private boolean attached = false;
    private ObjectAnimator brightenAnimator;
    private ObjectAnimator dimAnimator;
    /**
     * Message codes: 1 removes the tip (posted 3000 ms after the first show), 2 dims the visible
     * image, and 3 brightens it (posted 2000 ms after a dim).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    RedPocketFloatView.this.removeTip();
                    return;
                case 2:
                    RedPocketFloatView.this.dim();
                    return;
                case 3:
                    RedPocketFloatView.this.brighten();
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Uses displayMode -1, which gives the default centred placement with the fade-in.
     */
    public RedPocketFloatView(Context dialogContext, String gameid, String green_bg_bottom, String green_bg, String click_url) {
        this(dialogContext, gameid, green_bg_bottom, green_bg, click_url, -1);
    }

    public RedPocketFloatView(Context context, String gameid, String green_bg_bottom, String green_bg, String click_url, int displayMode) {
        super(context);
        this.displayMode = displayMode;
        this.dismissed = false;
        this.tipRemoved = false;
        this.context = context;
        this.clickUrl = click_url;
        // A non-numeric gameid leaves gameId at 0. That turns off every reportBehavior call,
        // because each one is guarded by gameId > 0.
        try {
            this.gameId = Integer.valueOf(gameid).intValue();
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("RedFloatView", "Integer.valueOf(gameid)  e>>>" + e.getMessage());
        }
        this.prefs = this.context.getSharedPreferences("adSwitcher", Build.VERSION.SDK_INT >= 11 ? 4 : 0);
        Log.v("RedFloatView", "VcDialogView: " + this.context);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.windowManager = (WindowManager) context.getSystemService("window");
        // The screen size is read once here, and the release snapping in onTouchEvent uses these
        // cached values.
        this.screenWidth = this.windowManager.getDefaultDisplay().getWidth();
        this.screenHeight = this.windowManager.getDefaultDisplay().getHeight();
        this.halfScreenWidth = this.screenWidth / 2;
        this.rootView = this;
        View layout = ResUtil.inflateLayout(this.context, "red_layout");
        this.redImage = (ImageView) layout.findViewById(ResUtil.getId(this.context, "iv_red"));
        this.gifView = (GifView) layout.findViewById(ResUtil.getId(this.context, "item_gif_view"));
        this.closeButton = layout.findViewById(ResUtil.getId(this.context, "iv_close"));
        this.rootView.addView(layout);
        // Tags identify the image views in onClick and onLongClick. The GIF view gets its own tag
        // only after its download succeeds.
        this.redImage.setTag("iv_red");
        this.redImage.setOnClickListener(this);
        this.redImage.setOnLongClickListener(this);
        // Closing dismisses the overlay, stores the close time under lastDelRedPocketTime and
        // reports code 4.
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedPocketFloatView.this.dismiss(v.getContext());
                RedPocketFloatView.this.prefs.edit().putLong("lastDelRedPocketTime", System.currentTimeMillis()).commit();
                if (RedPocketFloatView.this.gameId > 0) {
                    RedPocketFloatView.this.reportBehavior(4);
                }
            }
        });
        // A GIF URL takes priority: on success the GIF replaces the static image and show is
        // called, and on failure nothing is shown. Otherwise the static image loads and show runs
        // whether it completes or fails. With neither URL, nothing here calls show.
        if (!TextUtils.isEmpty(green_bg) && green_bg.endsWith("gif") && this.gifView != null) {
            DownloadImgUtils.downloadImage(this.context, green_bg, this.handler, new DownloadImgUtils.ImageCallback() {
                @Override
                public void onSuccess(String msg) {
                    RedPocketFloatView.this.gifView.setMovieResource(msg);
                    RedPocketFloatView.this.gifView.setVisibility(0);
                    RedPocketFloatView.this.redImage.setVisibility(8);
                    RedPocketFloatView.this.gifView.setTag("gif_red");
                    RedPocketFloatView.this.gifView.setOnClickListener(RedPocketFloatView.this);
                    RedPocketFloatView.this.gifView.setOnLongClickListener(RedPocketFloatView.this);
                    RedPocketFloatView.this.show();
                }

                @Override
                public void onFailed() {
                }
            });
        } else if (!TextUtils.isEmpty(green_bg_bottom)) {
            ImageLoaderUtil.displayImage(this.context, green_bg_bottom, this.redImage, new ImageLoadListener(), 0, 0, 0);
        }
    }

    /**
     * Sends the code and gameId by explicit intent to a service in this app's package. Codes used
     * here are 2 on show, 3 on click and 4 on close.
     */
    private void reportBehavior(int intKey) {
        Intent intent = new Intent("com.galtenor.kxqp.action.redPocketBehav");
        intent.setComponent(new ComponentName(this.context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
        intent.putExtra("intkey", intKey);
        intent.putExtra("gameid", this.gameId);
        this.context.startService(intent);
    }

    public void hideCloseButton() {
        if (this.closeButton != null) {
            this.closeButton.setVisibility(8);
        }
    }

    /**
     * Counts every call in preferences and returns early once three are recorded, so the tip
     * appears at most three times for that preference file. The tip view is built once and reused.
     * Its y is set from computeY(0.5) minus its own height plus 9 dp, and the layout is updated
     * only if the tip has not been removed and the context is a live Activity.
     */
    public void showTip() {
        int tipCount = this.prefs.getInt("redPocketTipCount", 0);
        if (tipCount >= 3) {
            return;
        }
        this.prefs.edit().putInt("redPocketTipCount", tipCount + 1).commit();
        if (this.tipLayout == null) {
            ImageView imgLayout = new ImageView(this.context);
            imgLayout.setImageDrawable(Build.VERSION.SDK_INT >= 21 ? this.context.getResources().getDrawable(ResUtil.getDrawableId(this.context, "tips"), null) : this.context.getResources().getDrawable(ResUtil.getDrawableId(this.context, "tips")));
            this.tipLayout = new FrameLayout(this.context);
            this.tipLayout.addView(imgLayout);
            this.tipLayout.setPadding(0, 0, DensityUtils.dp2px(this.context, 5.0f), 0);
        }
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        addToWindow(this.context, this.tipLayout, false, lp);
        lp.y = computeY(0.5f) - this.tipLayout.getMeasuredHeight() + DensityUtils.dp2px(this.context, 9.0f);
        if (!this.tipRemoved && (this.context instanceof Activity) && !((Activity) this.context).isFinishing()) {
            this.windowManager.updateViewLayout(this.tipLayout, lp);
        }
    }

    /**
     * Clears the pending timed removal first, so a manual removal is not repeated later.
     * tipRemoved then stops showTip from updating the tip's layout.
     */
    public void removeTip() {
        this.handler.removeMessages(1);
        if (this.tipLayout != null) {
            removeFromWindow(this.context, this.tipLayout);
            this.tipRemoved = true;
        }
    }

    /**
     * A dismissed view is never shown again. Only the first attach (no parent yet) adds the
     * window, starts the fade, schedules tip removal after 3000 ms, shows the tip and reports code
     * 2. Later calls only make the view visible.
     */
    public void show() {
        if (this.dismissed) {
            return;
        }
        this.rootView.setVisibility(0);
        if (this.rootView.getParent() == null) {
            Log.v("RedFloatView", "show: ");
            addToWindowAt(this.context, this.rootView, false, (WindowManager.LayoutParams) null, this.displayMode);
            if (this.displayMode == -1) {
                this.fadeAnimator = new ValueAnimator().setDuration(400L);
                this.fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                this.fadeAnimator.setFloatValues(0.0f, 1.0f);
                this.fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (!RedPocketFloatView.this.dismissed) {
                            Float alpha = (Float) animation.getAnimatedValue();
                            // Alpha runs from 0 to 1 while the position ratio runs from 0.75 to
                            // 0.5, so the view rises to mid-height as it fades in. For example, at
                            // alpha 0.4 the ratio is 0.75 - 0.1 = 0.65.
                            RedPocketFloatView.this.setPostion(0.75f - (alpha.floatValue() * 0.25f));
                            RedPocketFloatView.this.setAlpha(alpha.floatValue());
                        }
                    }
                });
                this.fadeAnimator.start();
            }
            this.handler.sendEmptyMessageDelayed(1, 3000L);
            showTip();
            if (this.gameId > 0) {
                reportBehavior(2);
            }
            this.attached = true;
            return;
        }
        this.attached = true;
    }

    /**
     * Maps a ratio of the free vertical space (screen height minus view height) to a window y,
     * then subtracts the status bar height. Metrics and status bar height are cached on first use,
     * but a height of 0 is read again on every call. Example: screen 1920, view 200, status bar
     * 60, ratio 0.5 gives 860 - 60 = 800.
     */
    public int computeY(float ratio) {
        if (this.metrics == null) {
            WindowManager wm = (WindowManager) this.context.getSystemService("window");
            this.metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(this.metrics);
        }
        if (this.statusBarHeightCache == 0) {
            this.statusBarHeightCache = DensityUtils.getStatusHeight(this.context);
        }
        return ((int) (ratio * (this.metrics.heightPixels - this.rootView.getMeasuredHeight()))) - this.statusBarHeightCache;
    }

    /**
     * Does nothing before the view has window params. It moves the window only while not dismissed
     * and swallows the exception thrown when the view is no longer attached.
     */
    public void setPostion(float postion) {
        if (this.layoutParams != null) {
            this.layoutParams.y = computeY(postion);
            if (!this.dismissed) {
                try {
                    this.windowManager.updateViewLayout(this, this.layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets dismissed first, so the fade listener and any later show leave the window alone. It
     * then ends the fade, hides the close button and tip, saves the last x and y to the static
     * fields and removes the view using the given context's WindowManager.
     */
    public void dismiss(Context context) {
        this.dismissed = true;
        if (this.fadeAnimator != null && this.fadeAnimator.isStarted()) {
            this.fadeAnimator.end();
        }
        hideCloseButton();
        removeTip();
        if (this.layoutParams != null) {
            savedX = this.layoutParams.x;
            savedY = this.layoutParams.y;
        }
        removeFromWindow(context, this.rootView);
        this.attached = false;
    }

    /**
     * With no click URL a tap does nothing. Otherwise it turns &amp; entities into & in the stored
     * URL, opens InformActivity with it, dismisses the overlay and reports code 3.
     */
    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(this.clickUrl)) {
            return;
        }
        Object tag = v.getTag();
        if ("iv_red".equals(tag) || "gif_red".equals(tag)) {
            Intent intent = new Intent(this.context, InformActivity.class);
            this.clickUrl = this.clickUrl.replaceAll("&amp;", "&");
            intent.putExtra("click_url", this.clickUrl);
            intent.putExtra("isRedPocketPage", true);
            this.context.startActivity(intent);
            dismiss(this.context);
            if (this.gameId > 0) {
                reportBehavior(3);
            }
        }
    }

    /**
     * Always consumes the long press, so it never also fires a click. The close button is revealed
     * only for the two tagged image views.
     */
    @Override
    public boolean onLongClick(View v) {
        Object tag = v.getTag();
        if (("iv_red".equals(tag) || "gif_red".equals(tag)) && this.closeButton != null) {
            this.closeButton.setVisibility(0);
            return true;
        }
        return true;
    }

    public void addToWindow(Context context, ViewGroup group, boolean inputeEvent, WindowManager.LayoutParams lp) {
        addToWindowAt(context, group, inputeEvent, lp, -1);
    }

    /**
     * Measures the group with no constraints and places it flush right, with x = screen width -
     * view width. A y of -1 means mid-screen, and the chosen y goes into static savedY. If savedY
     * minus the view width and the status bar is below the status bar height, the window sits at
     * the status bar height; otherwise it is centred on savedY. Example: screen 1920 high, view
     * 150x200, status bar 60: savedY is 960, and 960 - 150 - 60 >= 60, so y = 960 - 100 = 860.
     */
    public void addToWindowAt(Context context, ViewGroup group, boolean inputeEvent, WindowManager.LayoutParams lp, int y) {
        if (context == null) {
            return;
        }
        WindowManager wm = (WindowManager) context.getSystemService("window");
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        group.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        if (lp == null) {
            lp = new WindowManager.LayoutParams();
        }
        lp.gravity = 51;
        group.measure(0, 0);
        lp.width = group.getMeasuredWidth();
        lp.height = group.getMeasuredHeight();
        lp.x = metrics.widthPixels - lp.width;
        if (y == -1) {
            savedY = metrics.heightPixels / 2;
        } else {
            savedY = y;
        }
        int statusBarHeight = DensityUtils.getStatusHeight(context);
        int statusBarHeight2 = savedY < 0 ? statusBarHeight : 0;
        int yOffsetMid = (group.getMeasuredHeight() - statusBarHeight2) / 2;
        if (savedY - lp.width - statusBarHeight < statusBarHeight) {
            lp.y = statusBarHeight;
        } else {
            lp.y = savedY - yOffsetMid;
        }
        lp.format = 1;
        lp.flags = 66088;
        if (inputeEvent && Build.VERSION.SDK_INT >= 19) {
            lp.flags |= 67108864;
        }
        // Only the overlay keeps these params, so later drags and setPostion move its window.
        if (group instanceof RedPocketFloatView) {
            ((RedPocketFloatView) group).setParams(lp);
        }
        // When attached is true the view is removed before it is added again, and each step
        // swallows its own exception.
        if (!this.dismissed) {
            if (this.attached) {
                try {
                    wm.removeViewImmediate(group);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                wm.addView(group, lp);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        Log.v("RedFloatView", "addViewInWindow: ");
    }

    /**
     * Catches any failure in getting the WindowManager or removing the view, so removing a view
     * that was never added only logs an error.
     */
    public static void removeFromWindow(Context context, ViewGroup group) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService("window");
            wm.removeViewImmediate(group);
        } catch (Exception e) {
            Log.e("RedFloatView", "removeViewInWindow: " + e.getLocalizedMessage());
        }
    }

    /**
     * Lets taps reach the child image for click and long click. Once a move passes touchSlop on
     * either axis, it takes the gesture so onTouchEvent drags the window, and it hides the close
     * button and tip.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;
        if (event != null) {
            int ea = event.getAction();
            switch (ea) {
                case 0:
                    this.touchDownX = event.getX();
                    this.touchDownY = event.getY();
                    break;
                case 2:
                    if (Math.abs(this.touchDownX - event.getX()) > this.touchSlop || Math.abs(this.touchDownY - event.getY()) > this.touchSlop) {
                        intercept = true;
                        hideCloseButton();
                        removeTip();
                        break;
                    }
                    break;
            }
        }
        if (!intercept) {
            return super.onInterceptTouchEvent(event);
        }
        return true;
    }

    /**
     * Every event records the raw screen coordinates and half the view size, cancels pending dim
     * and brighten messages and restores full opacity. A move drags the window. A release snaps x
     * to the half of the screen the finger is in, clamps y between the status bar and screen
     * height minus 1.8 half-heights, and records the side.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        Log.i("RedFloatView", "ontouch");
        this.rawX = (int) event.getRawX();
        this.rawY = (int) event.getRawY();
        this.halfViewWidth = this.rootView.getMeasuredWidth() / 2;
        this.halfViewHeight = this.rootView.getMeasuredHeight() / 2;
        Log.v("RedFloatView", "xInView>>>" + this.halfViewWidth + ",yInView>>>" + this.halfViewHeight + ", yInScreen = " + this.rawY);
        Log.i("RedFloatView", "xInScreen = " + this.rawX + "; yInScreen = " + this.rawY);
        this.handler.removeMessages(3);
        this.handler.removeMessages(2);
        View currView = getCurrView();
        if (currView != null) {
            currView.setAlpha(1.0f);
        }
        switch (event.getAction()) {
            case 0:
                Log.i("RedFloatView", "action_down");
                Log.i("RedFloatView", "xInView = " + this.halfViewWidth + "; yInView = " + this.halfViewHeight);
                this.downRawX = this.rawX;
                this.downRawY = this.rawY;
                this.downTime = System.currentTimeMillis();
                Log.i("RedFloatView", "startTime = " + this.downTime);
                Log.i("RedFloatView", "开启线程");
                break;
            case 1:
                Log.i("RedFloatView", "action_up");
                this.upTime = System.currentTimeMillis();
                // Example: screen 1080x1920, view 150x200, release at (700, 1850). That is the
                // right half, so x = 1080 - 150 = 930. y = 1850 - 100 = 1750 is above 1920 - 180 =
                // 1740, so it is clamped to 1740.
                if (this.rawX >= this.halfScreenWidth && this.rawX <= this.screenWidth) {
                    this.layoutParams.x = this.screenWidth - (this.halfViewWidth * 2);
                    if (this.rawY - this.halfViewHeight <= getStatusBarHeight()) {
                        this.layoutParams.y = getStatusBarHeight();
                        this.rawY = getStatusBarHeight();
                    } else {
                        this.layoutParams.y = this.rawY - this.halfViewHeight;
                    }
                    if (this.layoutParams.y > this.screenHeight - this.halfViewHeight * 1.8d) {
                        this.layoutParams.y = (int) (this.screenHeight - this.halfViewHeight * 1.8d);
                    }
                    this.windowManager.updateViewLayout(this, this.layoutParams);
                    this.dockSide = 2;
                } else if (this.rawX < this.halfScreenWidth && this.rawX >= 0) {
                    this.layoutParams.x = 0;
                    if (this.rawY - this.halfViewHeight <= getStatusBarHeight()) {
                        this.layoutParams.y = getStatusBarHeight();
                        this.rawY = getStatusBarHeight();
                    } else {
                        this.layoutParams.y = this.rawY - this.halfViewHeight;
                    }
                    if (this.layoutParams.y > this.screenHeight - this.halfViewHeight * 1.8d) {
                        this.layoutParams.y = (int) (this.screenHeight - this.halfViewHeight * 1.8d);
                    }
                    this.windowManager.updateViewLayout(this, this.layoutParams);
                    this.dockSide = 1;
                }
                if (this.rawX - this.downRawX < 10 && this.rawY - this.downRawY < 10) {
                    if (this.dockSide != 1) {
                    }
                    Log.d("RedFloatView", "onTouchEvent: " + this.dockSide);
                }
                break;
            case 2:
                Log.i("RedFloatView", "action_move");
                dragTo();
                break;
        }
        return true;
    }

    public void setParams(WindowManager.LayoutParams mParams) {
        this.layoutParams = mParams;
    }

    public WindowManager.LayoutParams getmParams() {
        return this.layoutParams;
    }

    /**
     * Centres the window on the finger but keeps its top at or below the status bar height. x is
     * not clamped here; the release snaps it to an edge.
     */
    private void dragTo() {
        if (this.layoutParams != null) {
            this.layoutParams.x = this.rawX - this.halfViewWidth;
            if (this.rawY - this.halfViewHeight < getStatusBarHeight()) {
                this.layoutParams.y = getStatusBarHeight();
            } else {
                this.layoutParams.y = this.rawY - this.halfViewHeight;
            }
            this.windowManager.updateViewLayout(this, this.layoutParams);
        }
    }

    /**
     * Reads the system status_bar_height dimension again on every call.
     */
    public int getStatusBarHeight() {
        Resources r = Resources.getSystem();
        int resourceId = Resources.getSystem().getIdentifier("status_bar_height", "dimen", "android");
        int result2 = r.getDimensionPixelSize(resourceId);
        Log.d("RedFloatView", "状态栏高度 = " + result2);
        return result2;
    }

    /**
     * Shows the overlay whether the static image loads or fails, so a broken image URL still shows
     * the view. Start and cancel events are ignored.
     */
    public class ImageLoadListener implements ImageLoadingListener {
        public ImageLoadListener() {
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            Log.d("RedFloatView", "onLoadingFailed");
            RedPocketFloatView.this.show();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Log.d("RedFloatView", "onLoadingComplete");
            RedPocketFloatView.this.show();
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }

    /**
     * Cancels a running dim so the two animations don't overlap, then fades the visible image from
     * 0.3 back to full over 2000 ms.
     */
    public void brighten() {
        View currView = getCurrView();
        if (currView != null) {
            if (this.dimAnimator != null && this.dimAnimator.isRunning()) {
                this.dimAnimator.cancel();
            }
            this.brightenAnimator = ObjectAnimator.ofFloat(currView, "alpha", 0.3f, 1.0f);
            this.brightenAnimator.setDuration(2000L).start();
        }
    }

    /**
     * An image that is already partly faded (alpha in [0.3, 1)) jumps straight to 0.3; otherwise
     * it animates from 1 to 0.3 over 200 ms. Either way a brighten is scheduled 2000 ms later,
     * replacing any pending one.
     */
    public void dim() {
        View currView = getCurrView();
        if (currView != null) {
            if (this.brightenAnimator != null && this.brightenAnimator.isRunning()) {
                this.brightenAnimator.cancel();
            }
            float cv_alpha = currView.getAlpha();
            Log.d("RedFloatView", "alpha = " + cv_alpha);
            if (cv_alpha < 1.0f && cv_alpha >= 0.3d) {
                currView.setAlpha(0.3f);
            } else {
                this.dimAnimator = ObjectAnimator.ofFloat(currView, "alpha", 1.0f, 0.3f);
                this.dimAnimator.setDuration(200L).start();
            }
            this.handler.removeMessages(3);
            this.handler.sendEmptyMessageDelayed(3, 2000L);
        }
    }

    /**
     * Returns the static image while it is visible, otherwise the GIF view, which is null if the
     * layout has no such view.
     */
    private View getCurrView() {
        if (this.redImage != null && this.redImage.getVisibility() == 0) {
            return this.redImage;
        }
        return this.gifView;
    }
}
