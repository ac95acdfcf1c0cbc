/*
 * Base activity that colors the status bar area and sets system UI flags for its subclasses.
 * onCreate sets layout-fullscreen flags so content may draw under the status bar. Each onResume
 * reports the activity to ActivityTracker and looks up the color resource named add_title_bg. When
 * that color exists and titleBarEnabled is true, it places a status-bar-high view on the decor
 * view, then hands the view tagged "top" to ViewUtil. One statusBarView is reused across resumes
 * and detached before each re-add.
 */
package com.mibelor.maid.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.mibelor.maid.pay.NotchUtils;
import com.galtenor.kxqp.ui.ZmFragmentActivity;

public class BaseActivity extends ZmFragmentActivity {

    /**
     * Created on the first applyStatusBarColor call and reused afterwards; while it is null,
     * removeStatusBarView does nothing.
     */
    private View statusBarView;

    private boolean titleBarEnabled = true;//是否开启标题栏效果
    protected boolean immersiveEnabled = true;//启用全局沉浸式
    protected boolean needFinishAnim = true;
    /**
     * Writes the same flag as setTitleBarEnabled; onResume reads it to decide whether the status
     * bar view is added.
     */
    public void setActionBarEnabled(boolean enabled) { titleBarEnabled = enabled; }

    /**
     * applyStatusBarColor
     *
     * @param activity      activity
     * @param statusBarDrawable 状态栏背景
     */
    @SuppressLint("NewApi")
    public void applyStatusBarColor(Context activity, int statusBarDrawable) {
        // Before API 19 neither window flag exists, so no view is added and the layout is left as
        // it is.
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        Window window = ((Activity) activity).getWindow();
        // On 21+ the window draws its own bar background, made transparent so the added view shows
        // through; 19 and 20 only get the translucent flag.
        if (Build.VERSION.SDK_INT >= 21) {//5.0及以上
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            //4.4及以上
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());//状态栏高度
        if (this.statusBarView == null) {
            this.statusBarView = new View(this);
        }
        this.statusBarView.setBackgroundResource(statusBarDrawable);
        this.statusBarView.setLayoutParams(layoutParams);
        // Detaching first stops a repeated call, one per onResume, from adding the same view
        // twice; addView on a view that already has a parent throws IllegalStateException.
        removeStatusBarView(activity);
        decorView.addView(this.statusBarView);

        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);        //为预留出系统状态栏的位置
        if (rootView != null) {
            // A DrawerLayout root is pushed down by a top margin equal to the status bar height
            // instead of system-window padding; any other root gets its offset from
            // fitsSystemWindows.
            if (rootView instanceof DrawerLayout) {//抽屉布局
                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                layoutParams2.setMargins(0, getStatusBarHeight(), 0, 0);
                rootView.setLayoutParams(layoutParams2);
                rootView.setFitsSystemWindows(false);
            } else {
                rootView.setFitsSystemWindows(true);
            }
            rootView.setClipToPadding(true);
        }
    }

    /**
     * 删除顶部statusBarView
     *
     * @param activity context
     */
    public void removeStatusBarView(Context activity) {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        // Nothing has been added yet, so there is nothing to detach.
        if (this.statusBarView == null)
            return;
        try {
            Window window = ((Activity) activity).getWindow();
            // The window flags are set the same way as in applyStatusBarColor, so removing the
            // view leaves the bar transparent or translucent.
            if (Build.VERSION.SDK_INT >= 21) {//5.0及以上
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                //4.4及以上
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            decorView.removeView(this.statusBarView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param isFullscreen 设置系统UI显示样式
     */

    public void setSystemUiFlags(boolean isFullscreen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ViewGroup decorView = (ViewGroup) ((Activity) this).getWindow().getDecorView();
            // Layout-fullscreen plus stable lets content extend under the status bar with insets
            // that do not change as bars show or hide; FULLSCREEN also hides the bar, and on 23+
            // LIGHT_STATUS_BAR asks for dark icons.
            int systemUIFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (isFullscreen) {
                systemUIFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (Build.VERSION.SDK_INT >= 23) {
                systemUIFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(systemUIFlags);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every create with false, so the status bar stays visible while content lays out
        // beneath it.
        setSystemUiFlags(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityTracker.onPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onResumed(this);
        //添加状态栏背景
        int titleBackgroundColorResId = getResources().getIdentifier("add_title_bg", "color", getPackageName());
        if (titleBackgroundColorResId != 0 && titleBarEnabled) {
            applyStatusBarColor(this, titleBackgroundColorResId);
        }
        applyTitleBar();
    }

    /**
     * 初始化标题栏
     */
    protected void applyTitleBar() {
        // With immersiveEnabled false the title bar is left untouched.
        if (immersiveEnabled) {
            View root = findViewById(android.R.id.content);
            View titleBar = (View) ViewUtil.findViewByTag("top", root);
            ViewUtil.adjustTitleBar(titleBar, ResourceUtil.getColorId(this, "add_title_bg"), "top");
        }
    }

    /**
     * @return 状态栏高度(自定义状态栏、视图与状态栏一体化)
     */
    public int getStatusBarHeight() {
        return NotchUtils.getStatusBarHeight(this);
    }

    /**
     * 禁用状态栏一体化，需设置在super.onResume()之前
     *
     * @param titleBarEnabled titleBarEnabled
     */
    public void setTitleBarEnabled(boolean titleBarEnabled) {
        this.titleBarEnabled = titleBarEnabled;
    }

}
