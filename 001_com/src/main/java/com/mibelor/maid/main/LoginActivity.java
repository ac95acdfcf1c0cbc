/*
 * Hosts a login page and a register page in one frame and switches between them from the tabs, the
 * back key and broadcasts sent by the child fragments. showFragment is the single switch point: it
 * records currentMode, restyles both tabs, adds the target fragment once and hides the other. The
 * fragments share the typed account, flags and stashed text through this activity's getters and
 * setters. When started with the payPreToLogin extra, it shows a notice dialog and may refuse to
 * leave the login page.
 */
package com.mibelor.maid.main;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galtenor.kxqp.util.CommonData;

public class LoginActivity extends BaseStatusBarActivity {
    private Context context;
    private View rootView;
    private ImageView backView;
    private TextView loginTab;
    private TextView registerTab;
    private int loginSwitchNormal;
    private int loginSwitchDisabled;
    private int buttonBgDisable;
    private int buttonBgNormal;
    private FrameLayout contentFrame;
    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;
    private int currentMode = 0; //0=loginFragment, 1=registerFragment
    /**
     * Cleared on every switch made from the register tab or a broadcast, but not by the login tab
     * or the back key.
     */
    private String preservedInput = ""; //用于保存login/register间切换时用户输入的账号

    //默认false
    private boolean checkedFlag = false;
    private boolean pendingFlag = false;
    private String stashedText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        rootView = BaseResUtil.inflateLayout(context, "activity_login_register");
        if (rootView != null){
            setContentView(rootView);
            initViews();
        }
        // The receiver is registered here and unregistered in onDestroy, so the two must stay
        // paired.
        showFragment(0);
        //用于接收子fragment通知父fragment切换页面
        IntentFilter filter = new IntentFilter();
        // The action is the package name plus a fixed suffix, and onReceive checks for the same
        // string.
        filter.addAction(context.getPackageName() + "_action_login_switch");
        context.registerReceiver(loginSwitchReceiver, filter);
        //检查支付拦截，需要支付时弹窗提示
        Intent intent = getIntent();
        if(intent != null && intent.getBooleanExtra("payPreToLogin", false)) {
            showPayPreDialog();
        }
    }

    private void showPayPreDialog() {
        String title = AppResUtil.getString(context, "pay_pre_dialog_content1");
        String button = AppResUtil.getString(context, "exit_dialog_yes");
        // Both buttons only dismiss the dialog. Neither changes login or payment state.
        Dialog dialog = DialogUtil.createDialog(context, true, title, true,
            "", button, new DialogUtil.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
            @Override
            public void onClickRight(Dialog dialog) {
                if(dialog != null) {
                    dialog.dismiss();
                }
            }
        }, false, null);
        if(dialog != null && !dialog.isShowing()) {
            // Turned off so a touch outside cannot close the notice; only a button closes it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    private void initViews() {
        ViewFinder finder = ViewFinder.getInstance(context);
        backView = (ImageView) finder.findViewByName("iv_back", rootView);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputKeyBoard(backView);
                exitWithAnimation();
            }
        });
        loginTab = (TextView) finder.findViewByName("tv_sign_text_login", rootView);
        loginTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the tab of the page already shown does nothing, so the fragments are
                // not reshown or reset.
                if(currentMode != 0) {
                    showFragment(0);
                }
            }
        });
        registerTab = (TextView) finder.findViewByName("tv_sign_text_register", rootView);
        registerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currentMode != 1) {
                    setPreservedInput("");//切换页面要清空用户已经输入的账号
                    showFragment(1);
                }
            }
        });
        contentFrame = (FrameLayout) finder.findViewByName("fl_content", rootView);
        loginSwitchNormal = AppResUtil.getDrawableId(context, "login_switch_normal");
        loginSwitchDisabled = AppResUtil.getDrawableId(context, "login_switch_disabled");

        buttonBgDisable = AppResUtil.getColor(context, "button_bg_disable");
        buttonBgNormal = AppResUtil.getColor(context, "button_bg_nomal");
    }

    public void showFragment(int mode){
        Log.d("LoginActivity", "showFragment:"+mode);
        this.currentMode = mode;
        // Reset to clickable on every switch. Only the login branch may turn it off again through
        // isBackClickable, so the register page can always be left.
        if(backView != null) {
            //默认true
            backView.setClickable(true);
        }
        Fragment fragmentToShow;
        // Any mode other than 1 shows the login page. The tab of the page being shown is disabled
        // so it cannot be tapped again.
        if (mode == 1) {//0=loginFragment, 1=registerFragment
            //切换登录、注册按钮下的下划线
            loginTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, loginSwitchNormal);
            registerTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, loginSwitchDisabled);
            //切换登录、注册文字颜色
            loginTab.setTextColor(buttonBgDisable);
            registerTab.setTextColor(buttonBgNormal);
            //切换选项卡switch
            loginTab.setEnabled(true);//登陆选项卡可用，注册选项卡禁用
            registerTab.setEnabled(false);
            fragmentToShow = getRegisterFragment();
        } else {
            loginTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, loginSwitchDisabled);
            registerTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, loginSwitchNormal);
            loginTab.setTextColor(buttonBgNormal);
            registerTab.setTextColor(buttonBgDisable);
            loginTab.setEnabled(false);
            registerTab.setEnabled(true);
            //视情况否决back键，
            fragmentToShow =  getLoginFragment();
            if(backView != null) {
                backView.setClickable(isBackClickable());
            }
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each fragment is added once and afterwards only hidden or shown, so both keep their
        // views and typed input across switches.
        if (!fragmentToShow.isAdded()) {
            transaction.add(contentFrame.getId(), fragmentToShow);
        }

        transaction.hide(getLoginFragment())
            .hide(getRegisterFragment())
            .show(fragmentToShow)
            .commit();
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same rule as the back arrow: from register it returns to
        // login, and on login it is ignored while the arrow is not clickable.
        if(currentMode != 0) {//注册页拦截返回键，执行回到登录页面
            showFragment(0);
        } else {
            if(backView != null && !backView.isClickable()) {
                //拒绝back键
                return;
            } else {
                exitWithAnimation();
            }
        }
    }

    public void exitWithAnimation() {
        int animId = AppResUtil.getAnimId(context, "slide_right_out");
        finish();
        // Must come right after finish; 0 means no enter animation and the slide-right animation
        // plays on exit.
        overridePendingTransition(0, animId);
    }

    private BroadcastReceiver loginSwitchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(TextUtils.equals(context.getPackageName()+"_action_login_switch", action)){
                // A missing type extra defaults to 0, the login page.
                int type = intent.getIntExtra("type", 0);//0=loginFragment, 1=registerFragment
                    setPreservedInput("");//切换页面要清空用户已经输入的账号
                    showFragment(type);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(loginSwitchReceiver != null) {
            context.unregisterReceiver(loginSwitchReceiver);
        }
    }

    private LoginFragment getLoginFragment() {
        // Lazily created once and reused, so the isAdded check in showFragment sees the same
        // instance each time.
        if(loginFragment == null) {
            loginFragment = new LoginFragment();
        }
        return loginFragment;
    }

    private RegisterFragment getRegisterFragment() {
        if(registerFragment == null) {
            registerFragment = new RegisterFragment();
        }
        return registerFragment;
    }

    public void setPreservedInput(String preservedInput) {
        this.preservedInput = preservedInput;
    }

    public String getPreservedInput() {
        return preservedInput;
    }

    public void setCheckedFlag(boolean checkedFlag) {
        this.checkedFlag = checkedFlag;
    }

    public boolean isCheckedFlag() {
        return checkedFlag;
    }

    public void setPendingFlag(boolean pendingFlag) {
        this.pendingFlag = pendingFlag;
    }

    public String getStashedText() {
        return stashedText;
    }

    public void setStashedText(String text) {
        this.stashedText = text;
    }

    //隐藏软键盘
    public void hideInputKeyBoard(View v) {
        // A null view is ignored. Otherwise the keyboard attached to that view's window is hidden.
        if(v == null){
            return;
        }
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(im != null){
            im.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Only blocks leaving when payPreToLogin is set, the payment flag is true and the stored login
     * status is false. Payment not done gives true, payment done with a valid login gives true,
     * and a missing extra always gives true.
     */
    public boolean isBackClickable() {
        boolean backable = true;
        Intent intent = getIntent();
        if(intent != null && intent.getBooleanExtra("payPreToLogin", false)) {
            //登录拦截
            SharedPreferences sp = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
            // Login status is read from the USERINFO preferences, and payment success from the
            // separate pay_pre_use_file store, which defaults to false.
            boolean valid = RidProvider.getInstance().readBoolean(sp, CommonData.USER_STATUS);
            boolean success = PrefsUtil.getBoolean(context, "pay_pre_use_file", "user_pay_success", false);
            if(!success) {//支付未成功
                backable = true;
            } else if(success && valid) {//支付成功，登录有效
                backable = true;
            } else if(success && !valid){//支付成功，登录失效
                backable = false;
            }
        }
        Log.d("LoginActivity", "getBackClickable: clickable = "+ backable);
        return backable;
    }
}
