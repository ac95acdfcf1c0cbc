/*
 * Runs a one-time onboarding screen that, on first launch, shows a paged guide and, when its
 * button is tapped, hands off to one of two home activities. A "nav" flag in the "hello"
 * preferences gates the whole setup in onCreate and is set to true only after the button launches
 * the next screen. The button's click path may prepare the app, chooses the target via
 * hasLaunchableApps, and may show a blocking progress dialog. In that case the shared handler
 * finishes the activity three seconds later. A broadcast receiver lets another component finish
 * this screen, and onDestroy cancels pending messages, dismisses the dialog and unregisters the
 * receiver.
 */
package com.galtenor.kxqp.swipe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.kxqp.BackgroundUtil;
import com.galtenor.kxqp.GameUtilBuild;
import com.galtenor.kxqp.swipe.res.ResourceUtil;
import com.galtenor.kxqp.ui.BaseFragmentActivity;
import com.galtenor.kxqp.ui.GuidePagerAdapter;
import com.galtenor.kxqp.ui.HelloActivity;

import java.util.ArrayList;

public class NavActivity2 extends BaseFragmentActivity {

    private static int launchCount=0;
    //导航设置的SharedPreferences
    SharedPreferences prefs;


    /**
     * Holds a color resource id looked up by name, not a color value; getIdentifier returns 0 when
     * the resource is missing, and then the status bar is left untinted.
     */
    private int statusBarColor;
    //显示模式
    private final int displayMode = 2;


    private boolean initialized = true;

    /**
     * Returns true when at least three entries of SwipeUtil.packageNames have a launch intent, or
     * when any of three specific package names has one. For example, two ordinary launchable
     * packages give count 2 and false; adding a third gives 3 and true.
     */
    boolean hasLaunchableApps() {
        PackageManager pm = getPackageManager();
        int count = 0;
        // The loop always walks the whole array, but once count reaches 3 the remaining entries
        // are skipped without querying the package manager.
        for (int i = 0; i < SwipeUtil.packageNames.length; i++) {
            //最多统计3个，再多过滤
            if (count < 3) {
                String pkgName = SwipeUtil.packageNames[i];
                Intent intent = null;
                try {
                    // A null result means the package is not installed or has no launcher entry;
                    // an exception is treated the same way because intent stays null.
                    intent = pm.getLaunchIntentForPackage(pkgName);
                } catch (Exception e) {
                }
                if (intent != null) {
                    count++;
                    // Any one of these three packages alone is enough, so count jumps straight to
                    // the threshold.
                    if (pkgName.equals("com.tencent.mm") || pkgName.equals("com.facebook.katana") || pkgName.equals("com.whatsapp")) {
                        count = 3;
                    }
                }
            }
        }

        if (count >= 3) {
            return true;
        }
        return false;
    }

    /**
     * Set to this activity in onCreate; the click handlers use it for toasts, network checks and
     * resource lookups.
     */
    Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isForeground = false;
        super.onCreate(savedInstanceState);
        context = this;
        firstFocus = false;
        Intent intent = getIntent();
        // Without a launching intent there is nothing to read extras from, so the screen closes
        // before any setup.
        if (intent == null) {
            finish();
            return;
        }

        // The dialog is not cancelable, so its button is the only way out and it finishes the
        // activity; the rest of onCreate still runs beneath the dialog.
        if(GameUtilBuild.isMulitAccount(this)) {
            int styleSimple = this.getResources().getIdentifier("theme_dialog_no_title", "style", getPackageName());
            AlertDialog.Builder builder = new AlertDialog.Builder(this,styleSimple);
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View v = layoutInflater.inflate(this.getResources().getIdentifier("nav2_activity_alterdialog", "layout", getPackageName()), null);
            Button sure = (Button) v.findViewById(this.getResources().getIdentifier("dialog_sure", "id", getPackageName()));
            BackgroundUtil.setBackground(this.getResources().getIdentifier("nav2_dialog", "drawable", getPackageName()),sure,this);
            sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            builder.setCancelable(false);
            builder.setView(v).create().show();
        }

        statusBarColor=this.getResources().getIdentifier("status_bg_blue", "color",getPackageName());
        if(HelloActivity.tintStatusBar&&statusBarColor!=0) {
            setStatusBarColor(context,statusBarColor);
        }

        // Below API 11 the mode is 0, the private mode; from API 11 on, multi-process mode is
        // requested so other processes see the same "nav" flag.
        prefs = getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? 0 : MODE_MULTI_PROCESS);
        // Everything below runs only while "nav" is false; on later launches onCreate sets no
        // content view and registers no receiver.
        if (prefs.getBoolean("nav", false) == false) {
            //备份一个新用户记录
            prefs.edit().putInt("new_user_version", 446).commit();
            try {
                // getIntExtra returns the default -1 when the extra is absent, so displayStyle
                // stays -1.
                displayStyle = intent.getIntExtra("defDisplayStyle", -1);
            } catch (Exception e) {

            }

            //取出公共的defDisplayStyle,并保持同步
            SharedPreferences sp = this.getSharedPreferences("global_config", Build.VERSION.SDK_INT < 11 ? 0 : MODE_MULTI_PROCESS);
            int oldDisStyle = sp.getInt("defDisplayStyle", -1);
            // Writes only on change, so a missing extra (-1) overwrites a stored style with -1
            // whenever the two differ.
            if (displayStyle != oldDisStyle) {
                sp.edit().putInt("defDisplayStyle", displayStyle).commit();
            }

            //隐藏底部三角按钮
            this.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            Log.d("NavActivity2", "onCreate");
            setContentView(ResourceUtil.getLayoutId(context, "nav_main"));


            //引导页父容器
            int resId = ResourceUtil.getViewId(context, "rl_guide_original");
            // Each view lookup is skipped when the id resolves to 0, leaving the field null; later
            // code checks these fields for null before use.
            if (resId != 0) {
                mGuideView = (RelativeLayout) findViewById(resId);
            }

            //mjb所在的布局
            resId = ResourceUtil.getViewId(context, "fl_mjb");
            if (resId != 0) {
                mFl_mjb = (FrameLayout) findViewById(resId);
            }
            //多经宝的viewpager
            resId = ResourceUtil.getViewId(context, "fl_mjb_view_pager");
            if (resId != 0) {
                mFl_mjb_view_pager = (ViewPager) findViewById(resId);
            }

            //多经宝，立即体验
            resId = ResourceUtil.getViewId(context, "tv_expore_mjb");
            if (resId != 0) {
                mTv_expore_mjb = (TextView) findViewById(resId);

                mTv_expore_mjb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Called with false and null; the result decides below whether preparation
                        // must run before launching.
                        Boolean result= SwipeUtil.isPrepared(NavActivity2.this,false,null);
                        if(HelloActivity.needsPreparation){
                            // The network check and preparation only apply when
                            // HelloActivity.needsPreparation is set; an unprepared device without
                            // network gets a toast and the tap is dropped, leaving launched false
                            // so the user can retry.
                            if (result==false && !GameUtilBuild.isNetworkConnected(context)) {
                                    Toast.makeText(context, "" + ResourceUtil.getString(context, "no_network_hint"), Toast.LENGTH_SHORT).show();
                                    return;
                            }
                            if (result==false) {
                                try {
                                    // A failed prepare is logged but does not stop the launch that
                                    // follows.
                                    SwipeUtil.prepare(NavActivity2.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("NavActivity2", "e:" + e.getLocalizedMessage());
                                }
                            }
                    }
                        // Guards against double taps: only the first tap that gets past the checks
                        // starts an activity and writes the "nav" flag.
                        if (!launched) {
                    launched = true;

                                boolean hasLaunchableApps = hasLaunchableApps();
                                Intent intent = new Intent();
                                // With enough launchable apps the user goes to HelloActivity;
                                // otherwise MainActivity is opened in a new task behind a progress
                                // dialog.
                                if (hasLaunchableApps) { //已装常用应用就进首页
                                    intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.ui.HelloActivity"));
                                    intent.putExtra("hello", "hello");
                                } else {
                                    // The dialog is built once and kept in mProgressDialog, so a
                                    // repeated path reuses it rather than inflating the layout
                                    // again.
                                    if (mProgressDialog == null) {
                                        LayoutInflater layoutInflater = LayoutInflater.from(NavActivity2.this);
                                        View view = layoutInflater.inflate(NavActivity2.this.getResources().getIdentifier("custom_progress_dialog", "layout", getPackageName()), null, false);
                                        //设置对话框布局
                                        int imagelayout = NavActivity2.this.getResources().getIdentifier("custom_progress_dialog_layout01", "id", getPackageName());
                                        int iv_progress = NavActivity2.this.getResources().getIdentifier("custom_progress_dialog_img", "id", getPackageName());
                                        ImageView custom_progress_dialog_img = (ImageView) view.findViewById(iv_progress);
                                        int spinner = NavActivity2.this.getResources().getIdentifier("spinner", "drawable", getPackageName());
                                        custom_progress_dialog_img.setImageDrawable(NavActivity2.this.getResources().getDrawable(spinner));
                                        Animation rotate = AnimationUtils.loadAnimation(NavActivity2.this, NavActivity2.this.getResources().getIdentifier("progress_animator", "anim", getPackageName()));
                                        custom_progress_dialog_img.startAnimation(rotate);
                                        TextView progress_note = (TextView) view.findViewById(NavActivity2.this.getResources().getIdentifier("progress_note", "id", getPackageName()));
                                        int resid = NavActivity2.this.getResources().getIdentifier("loading2", "string", getPackageName());
                                        if (resid != 0) {
                                            progress_note.setText(resid);
                                        }

                                        //定义对话框的主题样式
                                        int themeResId = NavActivity2.this.getResources().getIdentifier("custom_dialog_theme", "style", getPackageName());
                                        mProgressDialog = new Dialog(NavActivity2.this, themeResId);
                                        int diag_transparent = NavActivity2.this.getResources().getIdentifier("dialog_transparent_bg", "drawable", getPackageName());
                                        mProgressDialog.getWindow().setBackgroundDrawable(NavActivity2.this.getResources().getDrawable(diag_transparent));
                                        mProgressDialog.setContentView(view);
                                        mProgressDialog.setCanceledOnTouchOutside(false);
                                        // Returning true for the back key consumes it, so the
                                        // dialog cannot be dismissed by back while the hand-off is
                                        // pending; other keys pass through.
                                        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                                boolean result = false;
                                                switch (keyCode) {
                                                    case KeyEvent.KEYCODE_BACK:
                                                        result = true;
                                                        break;
                                                }
                                                return result;
                                            }
                                        });
                                        View ll_more_info = view.findViewById(NavActivity2.this.getResources().getIdentifier("ll_more_info", "id", getPackageName()));
                                        View iv_more_info = view.findViewById(NavActivity2.this.getResources().getIdentifier("iv_more_info", "id", getPackageName()));
                                    }
                                    // Showing a dialog on a finishing activity would fail, so both
                                    // the showing state and isFinishing are checked first.
                                    if (!mProgressDialog.isShowing() && !NavActivity2.this.isFinishing()) {
                                        mProgressDialog.show();
                                    }

                                    intent.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.ui.MainActivity"));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    try {
                                        // Starts the service with the upload action and the same
                                        // displayStyle that was synced into global_config above;
                                        // any exception from starting it is ignored so the launch
                                        // still proceeds.
                                        Intent intent5 = new Intent("com.galtenor.kxqp.action.upload");
                                        intent5.setComponent(new ComponentName(getPackageName(), "com.galtenor.kxqp.SmtServService"));
                                        intent5.putExtra("defDisplayStyle", displayStyle);
                                        startService(intent5);
                                    } catch (Exception e) {
                                    }
                                }

                                startActivity(intent);
                                // Committing the flag after startActivity means later launches
                                // skip the guide even if this activity stays open.
                                prefs.edit().putBoolean("nav", true).commit();

                                //延后退出
                                if (!hasLaunchableApps) {
                                    // Removing earlier copies keeps a single pending close; after
                                    // 3000 ms message 2 cancels the dialog and finishes this
                                    // activity.
                                    handler.removeMessages(2);
                                    handler.sendEmptyMessageDelayed(2, 3000);
                                }
                            }

                    }
                });
            }

                Log.d("NavActivity2", "type =1003");
                // The guide container is hidden and the mjb container shown, so only the paged
                // guide is visible on first run.
                if (mGuideView != null) {
                    mGuideView.setVisibility(View.GONE);
                }
                if (mFl_mjb != null) {
                    mFl_mjb.setVisibility(View.VISIBLE);
                }
                Log.d("NavActivity2", "mFl_mjb_view_pager = " + mFl_mjb_view_pager);

                if (mFl_mjb_view_pager != null) {
                    ArrayList<View> list = new ArrayList<>();
                    // Each page is added only if its layout resolves, so the pager holds between
                    // zero and three pages.
                    int ly_mjb_guide_01Id = getResources().getIdentifier("ly_mjb_guide_01", "layout", getPackageName());
                    Log.d("NavActivity2", "ly_mjb_guide_01Id = " + ly_mjb_guide_01Id);
                    if (ly_mjb_guide_01Id != 0) {
                        list.add(getLayoutInflater().inflate(ly_mjb_guide_01Id, null, false));
                    }
                    int ly_mjb_guide_02Id = getResources().getIdentifier("ly_mjb_guide_02", "layout", getPackageName());
                    Log.d("NavActivity2", "ly_mjb_guide_02Id = " + ly_mjb_guide_02Id);
                    if (ly_mjb_guide_02Id != 0) {
                        list.add(getLayoutInflater().inflate(ly_mjb_guide_02Id, null, false));
                    }
                    int ly_mjb_guide_03Id = getResources().getIdentifier("ly_mjb_guide_03", "layout", getPackageName());
                    Log.d("NavActivity2", "ly_mjb_guide_03Id = " + ly_mjb_guide_03Id);
                    if (ly_mjb_guide_03Id != 0) {
                        list.add(getLayoutInflater().inflate(ly_mjb_guide_03Id, null, false));
                    }

                    GuidePagerAdapter mjbGuideAdapter = new GuidePagerAdapter(list);
                    mFl_mjb_view_pager.setAdapter(mjbGuideAdapter);
                    mFl_mjb_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageSelected(int i) {
                            if (mTv_expore_mjb != null) {
                                // Index 2 is the third page; the button is shown only there, so if
                                // fewer than three pages were added this listener never makes it
                                // visible.
                                if (i == 2) {
                                    mTv_expore_mjb.setVisibility(View.VISIBLE);
                                } else {
                                    mTv_expore_mjb.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int i) {
                        }

                        @Override
                        public void onPageScrolled(int i, float v, int px) {
                        }
                    });
                }

            // The action string is the package name followed directly by the suffix; the receiver
            // compares against the same concatenation.
            IntentFilter finishFilter=new IntentFilter();
            finishFilter.addAction(getPackageName()+"action.finish.self");
            registerReceiver(finishReceiver,finishFilter);

            }
    }

    /**
     * Any broadcast with that action finishes this screen unless it is already finishing.
     */
    private BroadcastReceiver finishReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(context.getPackageName()+"action.finish.self")){
                if(!isFinishing())
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping a pending message 2 keeps the handler from cancelling the dialog or finishing
        // after the activity is gone.
        handler.removeMessages(2);
        // Dismissing here avoids leaving a dialog window attached to a destroyed activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if(finishReceiver!=null){
            try {
                unregisterReceiver(finishReceiver);
            } catch (IllegalArgumentException e) {
                // The receiver is only registered while the guide is shown.
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private long startTime = 0;
    private int retryCount = 0;
    private int timeoutMillis = 2000;
    private FrameLayout mFl_mjb;
    private RelativeLayout mGuideView;
    private ViewPager mFl_mjb_view_pager;
    TextView mTv_expore_mjb;
    int displayStyle = -1;
    long switchInterval = 350;
    private boolean ready = false;
    private long shortDelay = 100;
    private long longDelay = 600;
    private boolean dialogShown = false;
    /**
     * Created lazily by the button click and set back to null by message 2 after it is cancelled.
     */
    Dialog mProgressDialog = null;
    /**
     * Message 1 only finishes; message 2 closes the progress dialog if it is still showing and
     * then finishes; message 3 advances the pager by one page.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    finish();
                    break;
                case 2://关闭Dialog的 Handler逻辑
                    if (mProgressDialog != null && mProgressDialog.isShowing() &&
                            NavActivity2.this != null &&
                            !NavActivity2.this.isFinishing()) {
                        mProgressDialog.cancel();
                        mProgressDialog = null;
                    }
                    finish();
                    break;
                case 3:
                    // With three pages, item 0 moves to 1 and 1 moves to 2; at the last index the
                    // page stays put.
                    int item = mFl_mjb_view_pager.getCurrentItem();
                    if (item < mFl_mjb_view_pager.getAdapter().getCount() - 1) {
                        mFl_mjb_view_pager.setCurrentItem(item + 1);
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Set to true by the first tap that reaches the launch block and never reset.
     */
    boolean launched = false;
}
