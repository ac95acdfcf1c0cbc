/*
 * Drives a login screen inside a LoginActivity host that signs a user in with account and
 * password, with an SMS code, or with both when the server asks for both. The login button or the
 * IME Go key runs attemptLogin, which checks input locally; checkAccountThen then posts the
 * account to a check endpoint and, on approval, calls back into requestLogin and postLogin. The
 * decrypted login reply either opens a device-switch dialog or reaches handleLoginResult, which
 * writes profile data to the "USERINFO" preferences and closes the host. requestCode stores SMS
 * codes with a timestamp in "MSG_INDENTIFY_CODE", and validateCode compares against them locally.
 * The handler carries UI work: message 1 finishes login, 10 reports a server error and clears user
 * data, and 100 ticks the resend countdown.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.resource.ResourceHelper;
import com.mibelor.maid.main.util.AccountUtil;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.user.ModifyPhoneNumberActivity;
import com.galtenor.kxqp.util.CommonData;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each clickable view is told apart by the integer tag that initViews gives it, and onClick
 * switches on that tag rather than on view ids.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Cast from getActivity in onCreate, so this fragment must be attached to a LoginActivity or
     * the cast throws ClassCastException.
     */
    private LoginActivity host;
    private Context hostContext;
    /**
     * handleLoginResult and clearUserInfo fetch this again from the same "USERINFO" file before
     * they write.
     */
    private SharedPreferences userPrefs;
    /**
     * Holds pairs of keys "MSG_CODE_"+account and "MSG_TIME_"+account, written by
     * handleCodeResponse and read by validateCode.
     */
    private SharedPreferences codePrefs;
    private static final String THIS_FILE = "LoginFragment";

    private EditText accountInput;
    private EditText passwordInput;
    private ImageView clearAccountView;
    private ImageView clearPasswordView;
    private ImageView eyeView;
    private EditText codeInput;
    private TextView countdownView;
    private RelativeLayout passwordLayout;
    private RelativeLayout codeLayout;
    private TextView loginButton;
    private TextView forgetPwdView;
    private TextView getCodeView;
    private TextView switchModeView;
    /**
     * Loaded from the stored "USER_NAME" in initViews and used as the key suffix for the stored
     * SMS code; edits to the account box do not change it, and handleCodeResponse fills it from
     * the host only when it is empty.
     */
    private String account;

    private Dialog switchDialog;
    private View rootView;

    /**
     * MODE_BOTH is entered only when checkAccountThen gets server flag 2; toggleLoginMode leaves
     * any mode other than password for MODE_PASSWORD.
     */
    private final int MODE_PASSWORD = 0;
    private final int MODE_CODE = 1;
    private final int MODE_BOTH = 2;
    private int loginMode = MODE_PASSWORD;
    /**
     * Shared by the check and login requests: checkAccountThen shows it, and the reply, error and
     * finish paths dismiss it, re-creating it first if it is null.
     */
    private AddCompleteListener loadingHelper = null;

    /**
     * 倒计时时间
     */
    private int countdown;


    /**
     * A Handler built without a Looper binds to the looper of the thread that creates the
     * fragment, so messages sent from network callbacks or the press() thread run on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 1:
                    onLoginSuccess();
                    break;
                case 10:
                    // Error path for every failed or unreadable request: it shows a generic server
                    // message and then wipes the cached profile through clearUserInfo.
                    String data = ResourceHelper.getString(hostContext,"server_exception");
                    ToastUtil.show(hostContext,data);
                    clearUserInfo();
                    break;
                case 100:
                    if(getCodeView != null && countdownView != null){
                        // Each tick lowers the count and schedules the next tick one second later.
                        // Starting at 60, the label reaches 0 after 60 ticks and one more tick
                        // swaps the get-code view back in, about 61 seconds in all.
                        if(countdown > 0){
                            countdown--;
                            String getIndentifyCodeAgain = ResourceHelper.getString(hostContext, "user_get_indentify_code_again");
                            countdownView.setText(countdown+getIndentifyCodeAgain);
                            // Dropping any queued tick first keeps one countdown chain alive when
                            // requestCode starts a new one while another is running.
                            handler.removeMessages(100);
                            handler.sendEmptyMessageDelayed(100, 1000);
                        }else{
                            getCodeView.setVisibility(View.VISIBLE);
                            countdownView.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 是否为手机号：以 11 位数字结尾
     *
     * @param str
     * @return
     */
    public static boolean isMobilePhone(String str) {
        // match uses matches(), which must cover the whole input, so this accepts exactly eleven
        // digits: "13800001111" passes and "a13800001111" or a ten-digit string fails.
        String regx_en = "\\d{11}$";
        return match(regx_en, str);
    }

    /**
     * @param regex 正则表达式字符串
     * @param str   要匹配的字符串
     * @return 如果str 符合 regex的正则表达式格式,返回true, 否则返回 false;
     */
    private static boolean match(String regex, String str) {
        // The pattern is compiled again on each call, and matches() anchors at both ends whether
        // or not the regex has ^ or $.
        return Pattern.compile(regex).matcher(str).matches();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(THIS_FILE,"onCreate: ");
        // The view tree is built here, not in onCreateView, so every view field is set before
        // onResume or any click handler can touch it.
        host =  (LoginActivity)getActivity();
        hostContext = host;
        // The layout is looked up by name through ResourceHelper rather than by a generated
        // resource id.
        rootView = ResourceHelper.getLayoutView(hostContext, "activity_login");
        loadingHelper = AddCompleteListener.getInstance();
        loadingHelper.attach(hostContext);
        // MODE_PRIVATE is 0, so on API 11 and later the flag value is just MODE_MULTI_PROCESS; the
        // same flag choice is repeated each time USERINFO or lock_app is opened.
        userPrefs =  hostContext.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
        codePrefs =  hostContext.getSharedPreferences("MSG_INDENTIFY_CODE", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
        // Must run before setLoginMode, which changes visibility on views that initViews looks up.
        initViews();
        // 以密码方式登录
        setLoginMode(MODE_PASSWORD);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(THIS_FILE,"onCreateView: ");

        // Returns the single view made in onCreate, so a second onCreateView call returns the same
        // instance.
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // autoLogin clears this flag first, so one set of the flag leads to at most one automatic
        // login attempt.
        if(host.isCheckedFlag()) {
            autoLogin();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
		Log.d(THIS_FILE, "onPause()");
    }

    private void initViews(){
        ViewFinder viewFinder = ViewFinder.from(hostContext);
        accountInput = viewFinder.findView("et_input_account", rootView);
        clearAccountView = viewFinder.findView("iv_clear_account", rootView);
        passwordInput = viewFinder.findView("et_input_password", rootView);
        passwordLayout = viewFinder.findView("rl_input_mm", rootView);
        codeInput = viewFinder.findView("et_input_identify_code", rootView);
        codeLayout = viewFinder.findView("rl_input_indentify_code", rootView);
        countdownView = viewFinder.findView("tv_time_down", rootView);

        // The last argument is the tag that onClick reads: 0 clears the password, 1 toggles the
        // eye, 2 logs in, 3 opens forgot-password, 4 requests a code, 5 switches mode.
        clearPasswordView = viewFinder.findViewWithTag(rootView, "iv_clear", 0);
        eyeView = viewFinder.findViewWithTag(rootView, "iv_switch", 1);
        loginButton = viewFinder.findViewWithTag(rootView, "tv_login", 2);
        forgetPwdView = viewFinder.findViewWithTag(rootView, "tv_forget_pwd", 3);
        getCodeView = viewFinder.findViewWithTag(rootView, "tv_get_indentify_code", 4);
        switchModeView = viewFinder.findViewWithTag(rootView, "tv_swtich", 5);
        clearPasswordView.setOnClickListener(this);
        eyeView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPwdView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        switchModeView.setOnClickListener(this);

        // Each clear icon starts out matching its field's current text; after this the watchers
        // added below keep it in step.
        clearPasswordView.setVisibility(passwordInput.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);
        // Prefills the account box from the stored user name and keeps the same value in the
        // account field for SMS-code keys.
        account = RidProvider.getInstance().getString(userPrefs, "USER_NAME");
        accountInput.setText(account);
        clearAccountView.setVisibility(accountInput.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);
        // Clearing the text fires the account watcher, which hides this icon again and
        // re-evaluates the login button.
        clearAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInput.setText("");
            }
        });

        // 输入框监听
        loginButton.setEnabled(false);
        // The account text was set above before these watchers exist, so that setText does not run
        // updateLoginButton; the button stays disabled until setLoginMode in onCreate calls it.
        // Index 0 drives the account clear icon, while 1 and 2 share clearPasswordView.
        watchInput(accountInput,0);
        watchInput(passwordInput,1);
        watchInput(codeInput,2);

        // 华为 Android 8.1 及以上设置密码框输入类型
        if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= 27) {
            // On these devices the input type becomes plain text and masking comes only from the
            // transformation method, which the eye toggle in onClick swaps.
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // 回车键
        accountInput.setOnEditorActionListener(this);
        passwordInput.setOnEditorActionListener(this);
        codeInput.setOnEditorActionListener(this);

        // 设置协议
        TextView privacyTv = viewFinder.findViewWithTag(rootView, "tv_protocol", 7);

        String appName = ResourceHelper.getString(hostContext, "app_name");
        String desc = ResourceHelper.getString(hostContext, "protocol_note_majia");
        // The resource string is a format pattern whose placeholder takes the app name.
        desc = String.format(desc, appName);
        SpannableString agreement = new SpannableString(desc);
        int color = ResourceHelper.getColor(hostContext, "button_bg_nomal");
        ClickableSpan user = PermissionPrivacyDialog.createPrivacySpan(hostContext, false, color);

        // The first 《…》 pair gets the service span and the last pair gets the privacy span, each
        // end index including the closing bracket through +1. With a single pair both spans cover
        // the same range; with no pair indexOf returns -1 and setSpan throws.
        agreement.setSpan(PermissionPrivacyDialog.createServiceSpan(hostContext, false, color), desc.indexOf("《"), desc.indexOf("》") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        agreement.setSpan(user, desc.lastIndexOf("《"), desc.lastIndexOf("》") + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        privacyTv.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTv.setText(agreement);
    }

    /**
     * 尝试登录
     * 密码登录：先校验帐号密码，再登录
     */
    private void attemptLogin() {
        // The network check comes before any field is read, so no validation toast appears while
        // offline.
        if (!PhoneInfo.isNetworkAvailable(hostContext)) {
            String networkBad = ResourceHelper.getString(hostContext, "network_unavailable");
            ToastUtil.show(hostContext, networkBad);
            return;
        }

        final String phone = accountInput.getText().toString().trim();
        final String password = passwordInput.getText().toString().trim();
        final String code = codeInput.getText().toString().trim();

        // Type -1 stays only if loginMode has none of the three known values, and then nothing is
        // sent.
        int loginType = -1;
        // 验证帐号
        if (!validateAccount(phone)) {
            return;
        }
        // 验证密码
        if (loginMode == MODE_PASSWORD) {
            if (!validatePassword(password)) {
                return;
            }
            // Password mode sends type 1 and code mode sends type 3; MODE_BOTH also sends type 1
            // with the password, and its SMS code is checked only on the device by validateCode.
            loginType = 1;
        } else if (loginMode == MODE_CODE) {
            if (!validateCode(code)) {
                return;
            }
            loginType = 3;
        } else if (loginMode == MODE_BOTH) {
            if (!validatePassword(password)) {
                return;
            }
            if(!validateCode(code)) {
                return;
            }
            loginType = 1;
        }
        if (loginType == -1) {
            return;
        }

        // A final copy is needed because the anonymous callback captures it.
        final int loginType2 = loginType;
        // This repeats the network and account checks and reaches onVerified only on server flag
        // 1, or on flag 2 when already in MODE_BOTH.
        checkAccountThen(hostContext, phone, true, new Callback() {
            @Override
            public void onVerified() {
                if (loginType2 == 3) {
                    // For type 3 the password argument is the fixed string "******", not the
                    // password field's text.
                    requestLogin(phone, "******", loginType2);
                } else {
                    requestLogin(phone, password, loginType2);
                }
            }
        });
    }

    /**
     * 校验帐号信息
     *
     * @param phone 用户输入的帐号
     * @return true信息格式正确值
     */
    private boolean validateAccount(String phone) {
        // Accepts 6 to 20 ASCII letters or digits: "abc12" (five characters) or "abc_123" fails,
        // and an eleven-digit phone number passes.
        if (TextUtils.isEmpty(phone) || !isAlnumPassword(phone)) {
            final String error = ResourceHelper.getString(hostContext, "user_input_legal_account_phone_number");
            ToastUtil.show(hostContext, error);
            return false;
        }
        return true;
    }

    /**
     * 校验密码字段规则
     *
     * @param password 用户输入密码
     * @return true 格式规范，false格式错误
     */
    private boolean validatePassword(String password) {
        if (TextUtils.isEmpty(password)) {
            String pwdEmpty = ResourceHelper.getString(hostContext, "please_enter_pwd");
            ToastUtil.show(hostContext, pwdEmpty);
            return false;
        }

        // Same rule as the account: 6 to 20 ASCII letters or digits, so "pass 123" fails on the
        // space.
        if (!isPasswordPattern(password)) {
            String error = ResourceHelper.getString(hostContext, "user_pwd_be_error");
            ToastUtil.show(hostContext, error);
            return false;
        }

        return true;
    }

    /**
     * 校验验证码
     *
     * @param code
     * @return
     */
    private boolean validateCode(String code) {
        if (TextUtils.isEmpty(code)) {
            String st = ResourceHelper.getString(hostContext, "user_input_indentify_code");
            ToastUtil.show(hostContext, st);
            return false;
        }
        // 本地匹配
        String savedCode = codePrefs.getString("MSG_CODE_" + account, "");
        //短信时间
        long savedTime = codePrefs.getLong("MSG_TIME_" + account, 0);
        long nowTime = System.currentTimeMillis();
        // The age is in whole minutes, so 30 minutes and 59 seconds is still 30 and accepted,
        // while 31 minutes is rejected.
        int diffTime = (int) ((nowTime - savedTime) / 60000);
        Log.d(THIS_FILE, "diffTime = " + diffTime);
        // A stored time of 0 means no time was saved and skips the expiry test. After a successful
        // login the time is set to 1, which makes the age about the whole epoch span in minutes,
        // so a later check for that phone reports the code as expired.
        if (diffTime > 30 && 0 != savedTime) {
            String st1 = ResourceHelper.getString(hostContext, "user_get_code_has_died");
            ToastUtil.show(hostContext, st1);
            return false;
        }
        // With no code stored the saved value is "" and any non-empty input fails here.
        if (!TextUtils.equals(code, savedCode)) {
            String strCodeError = ResourceHelper.getString(hostContext, "user_get_code_error");
            ToastUtil.show(hostContext, strCodeError);
            return false;
        }
        return true;
    }

    /**
     * 请求服务器登录
     * @param phone      账号
     * @param password   用户输入密码
     * @param loginType 登录请求的类型，1 密码登录，2 确认切换设备后登录，3 短信验证码登录
     */
    private void requestLogin(final String phone, final String password, int loginType) {
        Log.d(THIS_FILE, "tosever start");
        // Type values per the doc above: 1 password, 2 confirmed device switch, 3 SMS code. An
        // empty request body goes to the error message instead of the network.
        String requestParams = UserUtil.getInstance().buildLoginJson(hostContext, phone, password, loginType);
        if (TextUtils.isEmpty(requestParams)) {
            Log.d(THIS_FILE, "requestParams is empty");
            handler.removeMessages(10);
            handler.sendEmptyMessage(10);
            return;
        }
        postLogin(requestParams, phone, password);
    }

    /**
     * 发起登录网络请求
     * @param requestParams 登录请求参数，发送前加密
     * @param phone 帐号信息
     * @param password 用户输入密码
     */
    private void postLogin(final String requestParams, final String phone, final String password) {
        // The body is encrypted before the post, and the reply is decrypted below with
        // CommonData.AESKey; both steps must agree with the server.
        String params = CryptoUtil.encrypt(requestParams);
        Log.d(THIS_FILE, "content : " + params);
        HttpClient.getInstance().post(CommonData.loginUrl, params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                // The helper may have been detached and cleared, so it is rebuilt before dismiss
                // to avoid a null reference.
                if (null == loadingHelper) {
                    loadingHelper = AddCompleteListener.getInstance();
                    loadingHelper.attach(hostContext);
                }
                loadingHelper.dismiss();
                Log.d(THIS_FILE, "response = " + response);
                String data = null;
                try {
                    // A decryption exception and an empty result both end in the generic error
                    // message 10.
                    data = CryptoUtil.decrypt(response, CommonData.AESKey);
                    if (TextUtils.isEmpty(data)) {
                        Log.d(THIS_FILE, "content is empty");
                        handler.removeMessages(10);
                        handler.sendEmptyMessage(10);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(THIS_FILE, "AES exception = " + e.getMessage());
                    handler.removeMessages(10);
                    handler.sendEmptyMessage(10);
                    return;
                }
                try {
                    JSONObject contentJson = new JSONObject(data);
                    // optInt returns 0 when "od" is missing, so a reply without it goes to
                    // handleLoginResult; only 1 opens the switch-device dialog.
                    int isOccupy = contentJson.optInt("od");
                    if (isOccupy == 1) {
                        // 被占用
                        showSwitchDeviceDialog();
                    } else {
                        handleLoginResult(contentJson, phone, password);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(THIS_FILE, "json exception");
                    handler.removeMessages(10);
                    handler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onFailed(String info) {
                Log.d(THIS_FILE, "onFailed info = " + info);
                handler.removeMessages(10);
                handler.sendEmptyMessage(10);
            }
        });
    }

    private void handleLoginResult(JSONObject contentJson, String phone, String password) {
        // A missing "flag" reads as 0 and falls into the final else, the generic server error.
        int resultFlag = contentJson.optInt("flag");
        Log.d(THIS_FILE, "flag = " + resultFlag);
        if (1 == resultFlag) {

            RidProvider ridProvider = RidProvider.getInstance();
            userPrefs = hostContext.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                    : Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
            ridProvider.putBooleanValue(userPrefs, CommonData.USER_STATUS, true);
            // 登陆成功 根据手机号设置不同的tim为了每次注册后都能重新获取验证码
            codePrefs.edit().putLong("MSG_TIME_" + phone, 1).commit();
            // Clears the pay record through AccountUtil before the new user's data is written.
            AccountUtil.clearPayRecord(hostContext);

            String loginSuccess = ResourceHelper.getString(hostContext, "login_success");
            ToastUtil.show(hostContext, loginSuccess);
            ridProvider.putBoolean(userPrefs, "SWITCH_ACCOUNT", true);

            String pattern = "";
            SharedPreferences sp = hostContext.getSharedPreferences("lock_app", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                    : Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
            // The lock pattern is read only when no user name was stored before, and it comes from
            // the key "lockPass_no_username".
            String userName = userPrefs.getString("USER_NAME", "no_username");
            if ("no_username".equals(userName)) {
                pattern = sp.getString("lockPass_" + userName, "");
            }
            ridProvider.putString(userPrefs, "USER_NAME", phone);
            // After the new name is stored, the pattern is copied to "lockPass_"+name only if that
            // key is still empty. For example, a pattern under "lockPass_no_username" moves to
            // "lockPass_13800001111" on first login with that number.
            if (!TextUtils.isEmpty(pattern)) {
                userName = userPrefs.getString("USER_NAME", "no_username");
                if (TextUtils.isEmpty(sp.getString("lockPass_" + userName, ""))) {
                    sp.edit().putString("lockPass_" + userName, pattern).commit();
                }
            }
            // The password is kept under "USER_P002", which autoLogin reads back together with
            // USER_PHONENUMBER.
            ridProvider.putString(userPrefs, "USER_P002", password);

            saveUserInfo(contentJson);
            userPrefs.edit().putBoolean("OFFLINE_NOTICE", false).apply();

            // The reply can arrive after the fragment has left its activity; returning here skips
            // navigation and the finish step.
            if (null == getActivity()) {
                return;
            }
            String from = getActivity().getIntent().getStringExtra("from");
            // "hello" opens MainActivity and broadcasts package name + "action.finish.hello";
            // "mission" opens SignH5Activity with the sign URL. Any other value only finishes this
            // screen.
            if ("hello".equals(from)) {
                Intent intent = new Intent(hostContext, MainActivity.class);
                startActivity(intent);
                int id=hostContext.getResources().getIdentifier("slide_left_in", "anim",hostContext.getPackageName());
                int exit=hostContext.getResources().getIdentifier("slide_left_out", "anim", hostContext.getPackageName());
                ((Activity) hostContext).overridePendingTransition(id, exit);
                Intent finish = new Intent(hostContext.getPackageName()+"action.finish.hello");
                hostContext.sendBroadcast(finish);
            } else if ("mission".equals(from)) {
                Intent intent = new Intent(hostContext, SignH5Activity.class);
                intent.putExtra("click_url", CommonData.LAZY_SIGN_H5_URL);
                intent.putExtra("from", "sign");
                hostContext.startActivity(intent);
            }

            // 加载
            boolean delay = press();
            if (delay) {
                onLoginSuccess();
            }

        } else if (2 == resultFlag) {
            // 该账户未注册
            String noregisterId = ResourceHelper.getString(hostContext, "account_no_register");
            ToastUtil.show(hostContext, noregisterId);
            clearUserInfo();
            // An unregistered account toasts, wipes cached data and switches the host to fragment
            // index 1.
            host.showFragment(1);
        } else if (3 == resultFlag) {
            // 请检查账户名密码
            String checkPdw = ResourceHelper.getString(hostContext, "check_account_pwd");
            ToastUtil.show(hostContext, checkPdw);
            clearUserInfo();
        } else {
            handler.removeMessages(10);
            handler.sendEmptyMessage(10);
        }

    }

    /**
     * 解析数据并保存到本地
     *
     * @param json
     */
    private void saveUserInfo(JSONObject json) {
        // optInt and optString give 0 and "" for missing keys, so an absent field overwrites the
        // stored value with those defaults.
        int vip = json.optInt("vip");
        String nickName = json.optString("nickname");
        int sex = json.optInt("sex", 0);
        String birthday = json.optString("birthday");
        String phoneNum = json.optString("phoneNum");
        Log.d(THIS_FILE, "phoneNumber = " + phoneNum);
        int rid = json.optInt("rid");
        String email = json.optString("email");
        String province = json.optString("province");
        String city = json.optString("city");
        String job = json.optString("job");

        final RidProvider ridProvider = RidProvider.getInstance();
        ridProvider.putInt(userPrefs, "USER_V001", vip);
        ridProvider.putString(userPrefs, CommonData.USER_NICKNAME, nickName);
        ridProvider.putInt(userPrefs, CommonData.USER_SEX, sex);
        ridProvider.putString(userPrefs, CommonData.USER_BIRTHDAY, birthday);
        ridProvider.putString(userPrefs, CommonData.USER_PHONENUMBER, phoneNum);
        ridProvider.putString(userPrefs, CommonData.USER_PROVINCE, province);
        ridProvider.putString(userPrefs, CommonData.USER_CITY, city);
        ridProvider.putString(userPrefs, CommonData.USER_JOB, job);
        ridProvider.putInt(userPrefs, "USER_ID", rid);
        ridProvider.putString(userPrefs, CommonData.USER_EMAIL, email);
        // VIP levels above 0 other than 4 reset the pay-success flag and remove its timestamp in
        // "pay_pre_use_file"; 0, negative values and 4 leave them.
        if (vip > 0 && vip != 4) {
            String phoneState = "user_pay_success";
            String phoneTime = "user_pay_success_time";
            String fileName = "pay_pre_use_file";
            PrefsUtil.putBoolean2(hostContext, fileName, phoneState, false);
            PrefsUtil.removeKey(hostContext, fileName, phoneTime);
        }
        // The user id is also kept in memory as a string, e.g. rid 12345 becomes "12345".
        AccountUtil.rid = String.valueOf(rid);
    }

    /**
     * 登录失败则清空本地用户信息
     */
    private void clearUserInfo() {
        // Runs after every failed login and dismisses the loading dialog first.
        if (null == loadingHelper) {
            loadingHelper = AddCompleteListener.getInstance();
            loadingHelper.attach(hostContext);
        }
        loadingHelper.dismiss();
        userPrefs = hostContext.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                : Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
        RidProvider ridProvider = RidProvider.getInstance();
        // Resets nickname, sex, birthday, phone number, "USER_V001" and "USER_ID"; user name,
        // stored password, email, province, city and job stay.
        ridProvider.putString(userPrefs, CommonData.USER_NICKNAME, "");
        ridProvider.putInt(userPrefs, CommonData.USER_SEX, 0);
        ridProvider.putString(userPrefs, CommonData.USER_BIRTHDAY, "");
        ridProvider.putString(userPrefs, CommonData.USER_PHONENUMBER, "");
        ridProvider.putInt(userPrefs, "USER_V001", 0);
        ridProvider.putInt(userPrefs, "USER_ID", 0);
    }

    /**
     * 由数字和字母组成、长度在【6，20】的帐号
     * @param phone 用户输入的帐号
     * @return true 该信息格式正确，false 格式错误
     */
    private boolean isAlnumPassword(String phone) {
        // Same 6 to 20 alphanumeric rule as isPasswordPattern.
        Pattern pattern = Pattern.compile("^[0-9A-Za-z]{6,20}$");
        return pattern.matcher(phone).matches();
    }

    /**
     * 密码规则是 数字或字母，且字符串长度在【6，20】
     *
     * @param passWord 用户输入密码
     * @return true 有效密码格式，false 无效密码
     */
    private boolean isPasswordPattern(String passWord) {
        Pattern pattern = Pattern.compile("^[0-9A-Za-z]{6,20}$");
        return pattern.matcher(passWord).matches();
    }

    /**
     * 登录完成，关闭输入法和加载框，结束登录页面
     */
    private void onLoginSuccess() {
        // Reached either directly from handleLoginResult or through message 1 once the sync thread
        // in press() returns.
        host.hideInputKeyBoard(passwordInput);
        if (null == loadingHelper) {
            loadingHelper = AddCompleteListener.getInstance();
            loadingHelper.attach(hostContext);

        }
        loadingHelper.dismiss();
        host.exitWithAnimation();
    }

    /**
     * 提示确定修改设备，或取消
     */
    private void showSwitchDeviceDialog() {
        // An earlier dialog is dismissed so two switch prompts never stack.
        if (null != switchDialog && switchDialog.isShowing()) {
            switchDialog.dismiss();
        }
        String showContent = ResourceHelper.getString(hostContext, "notice_to_switch_device");
        String buttonLeft = ResourceHelper.getString(hostContext, "user_login");
        String buttonRight = ResourceHelper.getString(hostContext, "dialog_cancel");
        switchDialog = DialogUtil.createDialog(
                hostContext, showContent, false, buttonLeft, buttonRight,
                new DialogUtil.DialogClickListener() {

                    @Override
                    public void onClickLeft(Dialog dialog) {
                        Log.d(THIS_FILE, "click left");
                        if (null != dialog && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Reads both fields at click time and calls requestLogin with type 2
                        // directly, skipping validation and checkAccountThen.
                        String account = accountInput.getText().toString().trim();
                        String password = passwordInput.getText().toString().trim();
                        // 以类型 2 重新请求服务器登录
                        requestLogin(account, password, 2);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if (null != dialog && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Log.d(THIS_FILE, "click right");
                    }
                });
        if (null != switchDialog) {
            // A non-cancelable dialog ignores back presses and outside touches, so one of the two
            // buttons must be pressed.
            switchDialog.setCancelable(false);
        }

        if (null != switchDialog && !switchDialog.isShowing()) {
            switchDialog.show();
        }
    }

    /**
     * Example: with "pkg" set to any non-empty value it returns true and the caller closes the
     * screen at once; with "pkg" empty it returns false and closing waits for the sync thread.
     */
    private boolean press() {
        String pkg = PrefsUtil.getString(hostContext, "ext_app_info", "pkg", "");
        boolean ret = false;
        if (TextUtils.isEmpty(pkg)) {
            final VersionManager versionManager = VersionManager.getInstance();
            versionManager.init(hostContext);
            new Thread() {
                public void run() {
                    // The sync runs off the calling thread, and message 1 is posted only after
                    // syncLibSeal returns; removing message 1 first keeps a single finish queued.
                    versionManager.syncLibSeal(6000, 6000);
                    handler.removeMessages(1);
                    handler.sendEmptyMessage(1);
                }
            }.start();
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        // Passing null removes every queued message, including countdown ticks and a pending
        // message 1.
        handler.removeCallbacksAndMessages(null);
        if (null != loadingHelper) {
            loadingHelper.dismiss();
            // attach(null) releases the context held by the shared helper, since that helper comes
            // from getInstance and outlives this fragment.
            loadingHelper.attach(null);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Unboxing assumes each registered view has an Integer tag; any other tag type throws
        // ClassCastException.
        int code = (int) v.getTag();

        // getIdentifier looks animations up by name and returns 0 when the name is not found.
        int id=getResources().getIdentifier("slide_left_in", "anim", hostContext.getPackageName());
        int exit=getResources().getIdentifier("slide_left_out", "anim", hostContext.getPackageName());
        switch (code) {
            case 0:
                passwordInput.setText("");
                break;

            case 1:
                if (null != passwordInput) {
                    // 改变显示状态
                    if (!passwordVisible) {
                        // 显示密码
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        // 隐藏密码
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    passwordVisible = !passwordVisible;
                    passwordInput.postInvalidate();
                    // 切换后将EditText光标置于末尾
                    Editable editable = passwordInput.getText();
                    if (editable instanceof Spannable) {
                        Selection.setSelection(editable, editable.length());
                    }
                    passwordInput.setSelection(passwordInput.getText().length());
                }

                int eyeDraOpen = ResourceHelper.getDrawableId(hostContext, "eye_open");
                int eyeDraClose = ResourceHelper.getDrawableId(hostContext, "eye_close");
                // The icon follows the new state: the open eye when the password is visible and
                // the closed eye when it is masked.
                if(!passwordVisible) {
                    eyeView.setImageDrawable(hostContext.getResources().getDrawable(eyeDraClose));
                } else {
                    eyeView.setImageDrawable(hostContext.getResources().getDrawable(eyeDraOpen));
                }
                break;

            case 2:
                attemptLogin();
                break;

            case 3:
                Intent intent =new Intent(hostContext, ForgetPasswordActivity.class);
                // The Editable is stored as a CharSequence extra.
                intent.putExtra("phone_number", accountInput.getText());
                // Request code 1 is what onActivityResult checks.
                startActivityForResult(intent, 1);
                ((Activity) hostContext).overridePendingTransition(id, exit);
                break;

            case 4:
                requestCode();
                break;

            case 5:
                toggleLoginMode();
                break;

            case 6:
                Intent intent1 = new Intent(hostContext, ModifyPhoneNumberActivity.class);
                // Passes the stored account value and the email that checkAccountThen stashed on
                // the host.
                intent1.putExtra("phone",account);
                intent1.putExtra("email", host.getStashedText());
                startActivity(intent1);
                ((Activity) hostContext).overridePendingTransition(id, exit);
                break;
        }
    }
    /**
     * Starts false to match the masked password field set up in initViews.
     */
    private boolean passwordVisible = false;

    /**
     * 进行自动登录，免去密码匹配，失败则重新登录
     */
    public void autoLogin(){
        // The flag is cleared before anything else so onResume or setUserVisibleHint cannot start
        // a second automatic login.
        host.setCheckedFlag(false);
        // The phone number saved from the server reply is used here, not the "USER_NAME" value
        // that prefills the box.
        String account = RidProvider.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
        String passwordData = RidProvider.getInstance().getString(userPrefs, "USER_P002");
        if(null !=account && null!=passwordData){
            accountInput.setText(account);
            passwordInput.setText(passwordData);
            // Goes straight to requestLogin with type 1, skipping validatePassword and
            // checkAccountThen; a wrong stored password ends in the flag 3 branch and clears the
            // profile.
            requestLogin(account, passwordData, 1);
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()){
            if (isVisibleToUser){
                onResume();
            } else {
                onPause();
            }
        }
    }

    private void requestCode(){
        final IdentifyCodeRequester codeRequester = IdentifyCodeRequester.getInstance();
        final String phone = accountInput.getText().toString().trim();
        //账户名
        if (!isMobilePhone(phone)) {
            String checkNameFormat = ResourceHelper.getString(hostContext, "user_input_legal_phone_number");
            ToastUtil.show(hostContext, checkNameFormat);
            return;
        }
        // With loading set to false, checkAccountThen dismisses the loading dialog for every flag,
        // since no login request follows.
        checkAccountThen(hostContext, phone, false, new Callback() {
            @Override
            public void onVerified() {
                // The code request is sent with type 2 and its reply is handled asynchronously by
                // handleCodeResponse.
                codeRequester.requestSmsCode(phone, 2, new IdentifyCodeRequester.SmsCodeCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.d(THIS_FILE, "response = " + response);
                        if (!TextUtils.isEmpty(response)) {
                            handleCodeResponse(response);
                        } else {
                            String noticeFailed = ResourceHelper.getString(hostContext, "user_get_indentify_code_failed");
                            ToastUtil.show(hostContext, noticeFailed);
                            Log.d(THIS_FILE, "response is null");
                        }
                    }

                    @Override
                    public void onFailed(String info) {
                        String strServerEx = ResourceHelper.getString(hostContext,"user_get_indentify_code_failed");
                        Log.d(THIS_FILE, "msgFailed = " + info);
                        ToastUtil.show(hostContext, strServerEx);
                    }
                }, hostContext);
                // The "code sent" toast and the 60-second countdown start as soon as the request
                // is issued, before the server answers.
                String tipeseend = ResourceHelper.getString(hostContext,"user_get_code_has_send");
                ToastUtil.show(hostContext,tipeseend);
                //获取验证码
                if(getCodeView != null && countdownView!=null){
                    getCodeView.setVisibility(View.GONE);
                    countdownView.setVisibility(View.VISIBLE);
                    countdown = 60;
                    String getIndentifyCodeAgain = ResourceHelper.getString(hostContext, "user_get_indentify_code_again");
                    countdownView.setText(countdown+getIndentifyCodeAgain);
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(100, 1000);
                }
            }
        });

    }

    /**
     * 处理获取短信返回信息
     * @param response
     */
    private void handleCodeResponse(String response) {
        // Codes are keyed by the account field, so an empty value is filled from the host's
        // preserved input.
        if (TextUtils.isEmpty(account)) {
            account = host.getPreservedInput();
        }
        String data = null;
        try {
            // A decode exception shows the failure toast and leaves data null, which then only
            // logs "data is empty".
            data = AccountUtil.xorDecode(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(THIS_FILE, "exception = " + e.getMessage());
            ToastUtil.show(hostContext, ResourceHelper.getString(hostContext, "user_get_indentify_code_failed"));
        }

        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                // Both fields are read as strings with "0" as default: status "1" with flag "0"
                // stores the code, status "1" with flag "1" means the daily limit was reached, and
                // any other status is a failure.
                String status = json.optString("status", "0");
                String flag = json.optString("flag", "0");
                Log.d(THIS_FILE, "status:" + status+"  flag:"+flag);
                if (TextUtils.equals(status, "1")) {
                    if(TextUtils.equals(flag,"0")){
                        String code = json.optString("code");
                        if(!TextUtils.isEmpty(code)){
                            Log.d(THIS_FILE, "code received");
                            // The code and its send time go through separate editors and separate
                            // apply calls, under the same account suffix.
                            codePrefs.edit().putString("MSG_CODE_" + account, code).apply();
                            codePrefs.edit().putLong("MSG_TIME_" + account, System.currentTimeMillis()).apply();
                        }else{
                            Log.d(THIS_FILE, "code is empty");
                        }
                    }else if(TextUtils.equals(flag,"1")){
                        String validateCode = ResourceHelper.getString(hostContext, "user_get_code_reach_limit");
                        ToastUtil.show(hostContext,validateCode);
                    }else{
                        Log.d(THIS_FILE, "暂无处理");
                    }
                } else {
                    String sorryIden = ResourceHelper.getString(hostContext, "user_get_indentify_code_failed");
                    ToastUtil.show(hostContext,sorryIden);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(THIS_FILE, "exception = " + e.getMessage());
                ToastUtil.show(hostContext, ResourceHelper.getString(hostContext, "user_get_indentify_code_failed"));
            }
        } else {
            Log.d(THIS_FILE, "data is empty");
        }
    }

    /**
     * 切换登录模式
     */
    private void toggleLoginMode() {
        // From MODE_CODE or MODE_BOTH this returns to password mode.
        if (loginMode == MODE_PASSWORD) {
            setLoginMode(MODE_CODE);
        } else {
            setLoginMode(MODE_PASSWORD);
        }
    }

    /**
     * 切换UI状态
     * @param mode
     */
    private void setLoginMode(int mode) {
        // Stores the mode first, because updateLoginButton below reads loginMode.
        loginMode = mode;
        if (loginMode == MODE_PASSWORD) {
            forgetPwdView.setVisibility(View.VISIBLE);
            passwordLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.GONE);
            switchModeView.setVisibility(View.VISIBLE);
            String strIndentifyLogin = ResourceHelper.getString(hostContext, "user_indentify_code_login");
            switchModeView.setText(strIndentifyLogin);
        } else if (loginMode == MODE_CODE){
            passwordLayout.setVisibility(View.GONE);
            // INVISIBLE, not GONE, keeps the forgot-password link's space so the layout does not
            // shift in code mode.
            forgetPwdView.setVisibility(View.INVISIBLE);
            codeLayout.setVisibility(View.VISIBLE);
            switchModeView.setVisibility(View.VISIBLE);
            String strPasswordLogin = ResourceHelper.getString(hostContext,"user_password_login");
            switchModeView.setText(strPasswordLogin);
        } else {
            // MODE_BOTH shows both inputs and hides the switch link, so toggleLoginMode cannot be
            // reached from this mode by a tap.
            passwordLayout.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.VISIBLE);
            forgetPwdView.setVisibility(View.VISIBLE);
            switchModeView.setVisibility(View.GONE);
        }
        // Required fields change with the mode, so the button state is recomputed on each switch.
        updateLoginButton();
        // Focus goes to the account box while it is empty, otherwise to the password box in
        // password mode or to the code layout in the other modes.
        if (TextUtils.isEmpty(accountInput.getText().toString())) {
            accountInput.requestFocus();
        } else {
            if (mode == MODE_PASSWORD) {
                passwordInput.requestFocus();
            } else {
                codeLayout.requestFocus();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 from the forgot-password screen with result 1 is handled: the pending
        // flag is cleared and the current mode is re-applied; in MODE_BOTH that call hides the
        // switch link again.
        if(requestCode == 1 && resultCode == 1) {
            host.setPendingFlag(false);
            switchModeView.setVisibility(View.VISIBLE);
            setLoginMode(loginMode);
        }
    }



    /**
     * 检测是否可登录
     */
    private void updateLoginButton() {
        // Enabled needs a non-empty account, a password unless in code mode, and a code unless in
        // password mode. For example MODE_BOTH needs all three, and MODE_CODE with account and
        // code enables the button while the password is empty.
        Log.d(THIS_FILE,"checkLoginEnableState: ");
        boolean enable = true;
        boolean account = TextUtils.isEmpty(accountInput.getText().toString());
        enable = enable && !account;

        boolean password = TextUtils.isEmpty(passwordInput.getText().toString());
        enable = enable && (loginMode == MODE_CODE || !password);

        boolean code = TextUtils.isEmpty(codeInput.getText().toString());
        enable = enable && (loginMode == MODE_PASSWORD || !code);

        loginButton.setEnabled(enable);
    }


    /**
     * Runs once the account check approves, which lets login and code requests share the same
     * pre-check.
     */
    public interface Callback {
        void onVerified();
    }



    /**
     * 检测账户类型，其中包括是否需要切换设备
     * @param context
     * @param account
     * @param loading
     * @param callback
     */
    private void checkAccountThen(final Context context, final String account, final boolean loading, final Callback callback) {
        // Every path that returns before the post returns before the loading dialog is shown, so
        // no dialog is left showing.
        if (!PhoneInfo.isNetworkAvailable(context)) {
            String networkBad = ResourceHelper.getString(context, "network_unavailable");
            ToastUtil.show(context, networkBad);
            return;
        }

        // 验证帐号
        if (!validateAccount(account)) {
            return;
        }

        // An empty parameter string ends the check with no message and no request.
        String requestParams = UserUtil.getInstance().getUserParams(context, account);
        if (TextUtils.isEmpty(requestParams)) {
            return;
        }

        Log.d(THIS_FILE, "checkAccount: requestParams:" + requestParams);
        // The request is encrypted, but the reply below is parsed as plain JSON, with no
        // decryption.
        String params = CryptoUtil.encrypt(requestParams);
        loadingHelper.show("checking");
        HttpClient.getInstance().post(CommonData.switchDeviceUrl, params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(THIS_FILE, "onSuccess: response:" + response);

                try {
                    JSONObject json = new JSONObject(response);
                    int flag = json.optInt("flag");
                    int vip = json.optInt("vip");
                    String email = json.optString("email");
                    // The email is stashed on the host whatever the flag, for the change-phone
                    // screen opened by tag 6.
                    host.setStashedText(email);
                    Log.d(THIS_FILE, "flag: " + flag + "  vip:" + vip);
                    // When a login follows (loading true) and the flag is 1, the dialog stays up
                    // through requestLogin and postLogin dismisses it; otherwise it is dismissed
                    // here.
                    if(loading) {
                        if(flag != 1) {
                            loadingHelper.dismiss();
                        }
                    } else {
                        loadingHelper.dismiss();
                    }

                    // Flags other than 0 to 3 do nothing beyond the dismiss above.
                    switch(flag) {
                        case 0:
                            Log.d(THIS_FILE, "缺少必要的参数没有上传");
                            handler.removeMessages(10);
                            handler.sendEmptyMessage(10);
                            break;
                        case 1:
                            host.setPendingFlag(false);
                            if(callback != null) {
                                callback.onVerified();
                            }
                            break;
                        case 2:
                            // The first flag 2 switches to MODE_BOTH and marks the host pending,
                            // so the user must enter a code and tap again; on that second pass,
                            // already in MODE_BOTH, the callback proceeds.
                            if(loginMode == MODE_BOTH) {
                                if(callback != null) {
                                    callback.onVerified();
                                }
                            } else {
                                host.setPendingFlag(true);
                                setLoginMode(MODE_BOTH);
                            }

                            break;
                        case 3:
                            String accountNoRegster = ResourceHelper.getString(hostContext, "account_no_register");
                            ToastUtil.show(hostContext, accountNoRegster);
                            // Only an eleven-digit account is handed to the host and opens
                            // fragment 1; other unregistered accounts only get the toast.
                            if(isMobilePhone(account)) {
                                host.setPreservedInput(account);
                                host.showFragment(1);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.removeMessages(10);
                    handler.sendEmptyMessage(10);
                }
            }

            @Override
            public void onFailed(String info) {
                Log.d(THIS_FILE, "onFailed  info = " + info);
                handler.removeMessages(10);
                handler.sendEmptyMessage(10);
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_GO with an enabled button starts a login; returning true consumes the
        // key, and other actions fall through to the default handling.
        if(actionId == EditorInfo.IME_ACTION_GO) {
            if(loginButton.isEnabled()) {
                host.hideInputKeyBoard(v);
                attemptLogin();
                return true;
            }
        }
        return false;
    }

    /**
     * 对不同输入框设置输入监听器
     * @param inputType 0 帐号输入框 ，1 密码框 ，2，短信框
     */
    private void watchInput(EditText input, final int inputType){
        // A null field gets no watcher and no exception.
        if (null == input){
            return;
        }
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //文本改变之前
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //文本改变的时候
            }

            // Every edit recomputes the login button; index 0 drives the account clear icon and
            // indexes 1 and 2 share the password clear icon, so the last edited of those two
            // fields decides its visibility.
            @Override
            public void afterTextChanged(Editable s) {
                //文本改变之后
                updateLoginButton();
                if (inputType == 0){
                    //帐号
                    clearAccountView.setVisibility(s.toString().length() != 0 ? View.VISIBLE :View.GONE);
                } else {
                    //密码或验证码
                    clearPasswordView.setVisibility(s.toString().length() != 0 ? View.VISIBLE :View.GONE);
                }
            }
        });
    }
}
