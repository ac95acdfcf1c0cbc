/*
 * Drives a phone-number registration screen where the user enters a phone number, a password and
 * an SMS verification code. Requesting a code calls IdentifyCodeRequester, decodes the reply with
 * PayUtil.xorDecode, and stores the returned code and its fetch time in the MSG_INDENTIFY_CODE
 * preferences under keys built from the phone number. A Handler tick counts down 60 seconds while
 * the get-code button is hidden. submitRegister validates the fields locally and compares the
 * typed code with the stored one, rejecting it when it is more than 30 minutes old. It then posts
 * an encrypted account-and-device JSON payload to the registration URL, and on success stores the
 * credentials and either opens LoginActivity or returns RESULT_OK.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.pay.NotchUtils;
import com.mibelor.maid.main.pay.ImeiProvider;
import com.mibelor.maid.pay.PayUtil;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.util.CommonData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity2 implements View.OnClickListener {

    /**
     * Set to the activity itself in onCreate and used by the handler, the network callbacks and
     * every string lookup through NotchUtils.
     */
    private Context context;
    private View rootView;
    /**
     * Read from the launching intent's "isFirst" extra, defaulting to false; it only decides where
     * a successful registration navigates.
     */
    private boolean isFirst = false;

    private ImageView backButton;
    private EditText phoneInput;
    private EditText passwordInput;
    private ImageView eyeToggle;
    private EditText codeInput;
    private TextView getCodeButton;
    private TextView countdownText;
    private TextView registerButton;
    /**
     * False means the password field is masked, which is the state case 2 restores when it flips
     * the flag back to false.
     */
    private boolean passwordVisible = false;

    /**
     * Seconds left before the get-code button returns; requestIdentifyCode sets it to 60 and each
     * handler tick lowers it by one.
     */
    private int countdownSeconds;
    /**
     * Holds the last code per number under "MSG_CODE_"+phone and its fetch time in milliseconds
     * under "MSG_TIME_"+phone.
     */
    private SharedPreferences msgPrefs;

    /**
     * Built without a Looper during field initialisation, so it runs on the thread that creates
     * the activity. Message 100 is the countdown tick, and each tick reschedules itself one second
     * later while seconds remain. Starting at 60, the text reads 59, 58 and so on down to 0, one
     * per second. The tick after 0 swaps the views back, so the button reappears about 61 seconds
     * after the request.
     */
    Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100 && getCodeButton != null && countdownText != null) {
                if (countdownSeconds > 0) {
                    countdownSeconds--;
                    String timeUnitText = NotchUtils.getString(context, "user_get_indentify_code_again");
                    countdownText.setText(countdownSeconds + timeUnitText);
                    // Removing pending ticks before posting keeps at most one tick queued, so
                    // overlapping schedules cannot speed up the countdown.
                    countdownHandler.removeMessages(100);
                    countdownHandler.sendEmptyMessageDelayed(100, 1000);
                } else {
                    getCodeButton.setVisibility(View.VISIBLE);
                    countdownText.setVisibility(View.GONE);
                }
            }
        }
    };

    private Dialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // MODE_MULTI_PROCESS is used from Honeycomb on, so the file is reloaded when another
        // process has written it. Older releases fall back to MODE_PRIVATE.
        msgPrefs = context.getSharedPreferences("MSG_INDENTIFY_CODE", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        isFirst = getIntent().getBooleanExtra("isFirst", false);
        // The layout is looked up by name; if it yields null, nothing is shown and initViews is
        // skipped, leaving every view field null.
        rootView = NotchUtils.inflate(context, "activity_register");
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
    }

    private void initViews() {
        // 获取布局
        ViewFinder viewFinder = ViewFinder.from(context);
        // The numbers passed to findView here match the onClick cases: 0 back, 1 register, 2 eye
        // toggle and 3 get code.
        backButton = (ImageView) viewFinder.findView(rootView, R.id.iv_back, 0);
        backButton.setOnClickListener(this);

        phoneInput = (EditText) findViewById(R.id.et_input_phone_number);
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the phone number also wipes the password and code, so values typed for
                // one number are not kept for another.
                if (TextUtils.isEmpty(s)) {
                    if (passwordInput != null) {
                        passwordInput.setText("");
                    }
                    if (codeInput != null) {
                        codeInput.setText("");
                    }
                }
            }
        });

        passwordInput = (EditText) findViewById(R.id.et_set_password);
        eyeToggle = (ImageView) viewFinder.findView(rootView, R.id.iv_switch, 2);
        eyeToggle.setOnClickListener(this);

        codeInput = (EditText) findViewById(R.id.et_input_identify_code);
        codeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Go action on the code field submits exactly as the register
                // button does, hiding the keyboard first.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    hideKeyboard(v);
                    submitRegister();
                    return true;
                }
                return false;
            }
        });

        registerButton = (TextView) viewFinder.findView(rootView, R.id.tv_register, 1);
        registerButton.setOnClickListener(this);
        getCodeButton = (TextView) viewFinder.findView(rootView, R.id.tv_get_indentify_code, 3);
        getCodeButton.setOnClickListener(this);
        countdownText = (TextView) findViewById(R.id.tv_time_down);

    }

    @Override
    public void onClick(View v) {
        // Every view using this listener must carry a tag whose text parses as an integer; the
        // switch dispatches on that number.
        int tag = Integer.valueOf(v.getTag().toString());
        switch (tag) {
            case 0:
                closeActivity();
                break;
            case 1:
                hideKeyboard(registerButton);
                submitRegister();
                break;
            case 2: {
                if (passwordInput != null) {
                    if (!passwordVisible) {
                        // HideReturnsTransformationMethod shows the characters in plain text, and
                        // PasswordTransformationMethod masks them again.
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    passwordVisible = !passwordVisible;
                    passwordInput.postInvalidate();
                    // Moving the selection to the end keeps the cursor after the last character
                    // once the transformation method has changed.
                    Editable text = passwordInput.getText();
                    if (text instanceof Spannable) {
                        Selection.setSelection(text, text.length());
                    }
                }

                // The icon follows the new state: an open eye while the password is visible and a
                // closed eye while it is masked.
                int open_id = R.drawable.eye_open;
                int close_id = R.drawable.eye_close;
                if (!passwordVisible) {
                    eyeToggle.setImageDrawable(context.getResources().getDrawable(close_id));
                } else {
                    eyeToggle.setImageDrawable(context.getResources().getDrawable(open_id));
                }
            }

            break;
            case 3:
                requestIdentifyCode();
                break;
            case 4: {
                // closeActivity sets its own exit animation; the slide-left pair is applied after
                // it, once LoginActivity has been started.
                int slide_left_in = R.anim.slide_left_in;
                int slide_left_out = R.anim.slide_left_out;
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                closeActivity();
                overridePendingTransition(slide_left_in, slide_left_out);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order: an empty number, then the number pattern, then the network,
     * each stopping with its own toast. Only after all three pass is the request sent.
     */
    private void requestIdentifyCode() {
        if (phoneInput != null) {
            final String phone = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                String warning = NotchUtils.getString(context, "user_input_phone_number");
                ToastUtil.showToast(context, warning);
                return;
            }

            if (!isValidPhone(phone)) {
                String warning = NotchUtils.getString(context, "user_input_legal_phone_number");
                ToastUtil.showToast(context, warning);
                return;
            }

            ApkUtils.getInstance();
            if (!PhoneInfo.isNetworkAvailable(context)) {
                String tips = NotchUtils.getString(context, "network_unavailable");
                ToastUtil.showToast(context, tips);
                return;
            }

            // The callback captures phone, so the code stored later belongs to the number at
            // request time even if the field changes meanwhile.
            IdentifyCodeRequester.getInstance().requestCode(phone, 1, new IdentifyCodeRequester.SmsCodeCallback() {
                @Override
                public void onSuccess(String response) {
                    Log.d("RegisterActivity", "response = " + response);
                    if (!TextUtils.isEmpty(response)) {
                        handleCodeResponse(response, phone);
                    } else {
                        String msgFailed = NotchUtils.getString(context, "user_get_indentify_code_failed");
                        ToastUtil.showToast(context, msgFailed);
                        Log.d("RegisterActivity", "response is null");
                    }
                }

                @Override
                public void onFailed(String msg) {
                    String msgFailed = NotchUtils.getString(context, "user_get_indentify_code_failed");
                    Log.d("RegisterActivity", "msgFailed = " + msg);
                    ToastUtil.showToast(context, msgFailed);
                }
            }, context);

            // The sent toast and the countdown start as soon as requestCode returns, without
            // waiting for either callback.
            String codeHasSend = NotchUtils.getString(context, "user_get_code_has_send");
            ToastUtil.showToast(context, codeHasSend);
            if (getCodeButton != null && countdownText != null) {
                getCodeButton.setVisibility(View.GONE);
                countdownText.setVisibility(View.VISIBLE);
                // Example: the field shows 60 plus the "again" text at once, and the first tick
                // one second later shows 59.
                countdownSeconds = 60;
                String timeUntilText = NotchUtils.getString(context, "user_get_indentify_code_again");
                countdownText.setText(countdownSeconds + timeUntilText);
                countdownHandler.removeMessages(100);
                countdownHandler.sendEmptyMessageDelayed(100, 1000);
            }
        } else {
            Log.d("RegisterActivity", "获取不到控件");
        }
    }

    /**
     * The reply is first decoded with the shared key, then parsed as JSON. A status other than "1"
     * means failure. Otherwise flag "0" stores the code, "1" reports the request limit, "2"
     * reports an existing account, and any other flag is only logged.
     */
    private void handleCodeResponse(String response, String phone) {
        String data = null;
        try {
            data = PayUtil.xorDecode(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("RegisterActivity", "exception = " + e.getMessage());
            // If decoding throws, data stays null, so this toast is shown once and the empty-data
            // branch below only logs.
            ToastUtil.showToast(context, NotchUtils.getString(context, "user_get_indentify_code_failed"));
        }

        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                // A missing status defaults to "0" and a missing flag also to "0"; a reply without
                // a status is therefore treated as a failure.
                String status = jsonObject.optString("status", "0");
                Log.d("RegisterActivity", "status = " + status);
                if (TextUtils.equals(status, "1")) {
                    String flag = jsonObject.optString("flag", "0");
                    Log.d("RegisterActivity", "flag = " + flag);
                    if (TextUtils.equals(flag, "0")) {
                        /**
                         * 按手机号保存验证码及获取时间
                         */

                        String code = jsonObject.optString("code");
                        if (!TextUtils.isEmpty(code)) {
                            // The code and its timestamp are written by two separate apply calls;
                            // submitRegister reads both back for matching and expiry.
                            msgPrefs.edit().putString("MSG_CODE_" + phone, code).apply();
                            msgPrefs.edit().putLong("MSG_TIME_" + phone, System.currentTimeMillis()).apply();
                        } else {
                            Log.d("RegisterActivity", "code is empty");
                        }
                    } else if (TextUtils.equals(flag, "1")) {
                        String tips = NotchUtils.getString(context, "user_get_code_reach_limit");
                        ToastUtil.showToast(context, tips);
                    } else if (TextUtils.equals(flag, "2")) {
                        String tips = NotchUtils.getString(context, "has_register");
                        ToastUtil.showToast(context, tips);
                    } else {
                        Log.d("RegisterActivity", "暂无处理");
                    }
                } else {
                    String msgFailed = NotchUtils.getString(context, "user_get_indentify_code_failed");
                    ToastUtil.showToast(context, msgFailed);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("RegisterActivity", "exception = " + e.getMessage());
                ToastUtil.showToast(context, NotchUtils.getString(context, "user_get_indentify_code_failed"));
            }
        } else {
            Log.d("RegisterActivity", "data is empty");
        }
    }

    /**
     * Checks run in order: network, empty phone, empty password, length, phone pattern, password
     * characters, empty code, expiry, code match, then the IMEI gate for paid users. Each failure
     * shows one toast and returns.
     */
    private void submitRegister() {
        // 检查当前网络可不可用
        ApkUtils.getInstance();
        if (!PhoneInfo.isNetworkAvailable(context)) {
            String warning = NotchUtils.getString(context, "network_unavailable");
            ToastUtil.showToast(context, warning);
            return;
        }

        //检查用户名不能为空
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            String warning = NotchUtils.getString(context, "user_input_phone_number");
            ToastUtil.showToast(context, warning);
            return;
        }

        // 检查密码为空
        String pwd = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            String warning = NotchUtils.getString(context, "please_set_password");
            ToastUtil.showToast(context, warning);
            return;
        }

        // 检查密码长度
        if (TextUtils.isEmpty(pwd) || pwd.length() < 6 || pwd.length() > 20) {
            String warning = NotchUtils.getString(context, "account_password_length");
            ToastUtil.showToast(context, warning);
            return;
        }

        // 验证手机号合法性
        if (!isValidPhone(phone)) {
            String warning = NotchUtils.getString(context, "user_input_legal_phone_number");
            ToastUtil.showToast(context, warning);
            return;
        }
        // 验证密码合法性
        if (!isValidPassword(pwd)) {
            String warning = NotchUtils.getString(context, "password_group");
            ToastUtil.showToast(context, warning);
            return;
        }

        // 验证码为空
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            String msgFailed = NotchUtils.getString(context, "user_input_indentify_code");
            ToastUtil.showToast(context, msgFailed);
            return;
        }

        // 验证验证码的正确性
        String codeValue = codeInput.getText().toString().trim();
        // The stored code and time are looked up with the trimmed phone text, the same key
        // handleCodeResponse used for writing.
        String codeValueSp = msgPrefs.getString("MSG_CODE_" + phoneInput.getText().toString().trim(), "");
        long codeGetTime = msgPrefs.getLong("MSG_TIME_" + phoneInput.getText().toString().trim(), 0);
        // Whole minutes since the code was fetched, truncated by integer division. 31 minutes is
        // rejected, while 30 minutes 59 seconds gives 30 and is still accepted.
        int diffTime = (int) ((System.currentTimeMillis() - codeGetTime) / 1000 / 60);
        Log.d("RegisterActivity", "diffTime = " + diffTime);
        // With no stored time, codeGetTime is 0 and expiry is skipped. The stored code then
        // defaults to "", which a non-empty typed code never equals.
        if (diffTime > 30 && codeGetTime != 0) {
            String error = NotchUtils.getString(context, "user_get_code_has_died");
            ToastUtil.showToast(context, error);
            return;
        } else {
            if (!TextUtils.equals(codeValue, codeValueSp)) {
                String error = NotchUtils.getString(context, "user_get_code_error");
                ToastUtil.showToast(context, error);
                return;
            } else {
                // 满足条件时需先获取到imei才可注册
                boolean hasPayed = PayUtil.isPayedUser(context);
                if (hasPayed) {
                    boolean checkImei = ImeiProvider.getInstance().checkImei(context);
                    if (!checkImei) {
                        Log.d("RegisterActivity", "没有获取到imei");
                        return;
                    } else {
                        registerOnServer(phone, pwd);
                    }
                } else {
                    registerOnServer(phone, pwd);
                }
            }
        }
    }

    /**
     * Assigned in the success branch of registerOnServer and holds the USERINFO preferences that
     * receive the new credentials.
     */
    private SharedPreferences userPrefs;
    private void registerOnServer(final String user, final String pwd) {
        Log.d("RegisterActivity", "toserver start");
        // rsn 注册时为1
        String requestParams = buildRequestParams(user, pwd, 1);
        // buildRequestParams returns "" when building the JSON throws, so that case ends here with
        // a server-exception toast.
        if (TextUtils.isEmpty(requestParams)) {
            Log.d("RegisterActivity", "requestParams is empty");
            String tips = NotchUtils.getString(context, "server_exception");
            ToastUtil.showToast(context, tips);
            return;
        }

        // The dialog is shown before the request goes out, and both the success and failure
        // callbacks dismiss it.
        showProgress("user_registering");
        String encryptedParams = CryptoUtil.encrypt(requestParams);
        HttpClient.getInstance().postRequest(CommonData.registerUrl, encryptedParams, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                dismissProgress();
                Log.d("RegisterActivity", "onsuccess = " + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // optInt yields 0 when "flag" is absent, which falls through to the
                        // generic server-exception branch.
                        int flag = jsonObject.optInt("flag");
                        Log.d("RegisterActivity", "flag = " + flag);
                        if (flag == 1) {
                            //用户注册成功
                            SharedPreferences userInfo = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                            final String user_id = userInfo.getString("uid", null);
                            String msgParams = PushApiUtil.buildParams(context, RidProvider.getInstance().getRid(context), user_id);
                            String aesParams = PayUtil.xorEncode(msgParams, CommonData.AESKey);
                            // Push registration is not awaited: its decoded result is only logged
                            // and does not affect the flow below.
                            PushApiUtil.pushRegist(context, aesParams, new PushApiUtil.RegisterCallback() {
                                @Override
                                public void onResult(String result) {
                                    String msgData = PayUtil.xorDecode(result, CommonData.AESKey, "utf-8");
                                    Log.d("RegisterActivity", "pushRegist onSuccess: " + msgData);
                                }
                            });

                            PayUtil.clearPayRecord(context);
                            jsonObject.optInt("rid");
                            String tips = NotchUtils.getString(context, "user_register_success");
                            ToastUtil.showToast(context, tips);
                            userPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                            RidProvider ridProvider = RidProvider.getInstance();
                            // USER_STATUS is stored as false. The phone number is saved both as
                            // the user name and as the phone number, since the same value is used
                            // for both.
                            ridProvider.putBoolean(userPrefs, CommonData.USER_STATUS, false);
                            ridProvider.putString(userPrefs, "USER_P002", pwd);
                            ridProvider.putString(userPrefs, "USER_NAME", user);
                            ridProvider.putString(userPrefs, CommonData.USER_PHONENUMBER, user);
                            int slide_left_in = R.anim.slide_left_in;
                            int slide_left_out = R.anim.slide_left_out;
                            // 首次进入时跳到登录界面，否则返回结果
                            if (isFirst) {
                                Intent intent = new Intent(context, LoginActivity.class);
                                intent.putExtra("type", 1);
                                startActivity(intent);
                                closeActivity();
                                overridePendingTransition(slide_left_in, slide_left_out);
                            } else {
                                setResult(Activity.RESULT_OK);
                                closeActivity();
                            }
                        } else if (flag == 2) {
                            //账号重复注册
                            String hasRegister = NotchUtils.getString(context, "has_register");
                            ToastUtil.showToast(context, hasRegister);
                            // Clearing the phone fires the text watcher, which already clears the
                            // password and code, so the next two calls find the fields empty.
                            phoneInput.setText("");
                            passwordInput.setText("");
                            codeInput.setText("");
                        } else {
                            String tips = NotchUtils.getString(context, "server_exception");
                            ToastUtil.showToast(context, tips);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        Log.d("RegisterActivity", "json exception");
                        String tips = NotchUtils.getString(context, "server_exception");
                        ToastUtil.showToast(context, tips);
                    }
                } else {
                    Log.d("RegisterActivity", "服务器返回为空");
                    String tips = NotchUtils.getString(context, "server_exception");
                    ToastUtil.showToast(context, tips);
                }
            }

            @Override
            public void onFailure(String error) {
                dismissProgress();
                Log.d("RegisterActivity", "failed = " + error);
                String tips = NotchUtils.getString(context, "server_exception");
                ToastUtil.showToast(context, tips);
            }
        });
    }

    /**
     * Builds the plain JSON that registerOnServer encrypts. The phone is sent as userName while
     * phoneNumber is sent empty, and device details come from PhoneInfo and ApkUtils.
     */
    private String buildRequestParams(String user, String pwd, int rsn) {
        RegisterParams params = new RegisterParams();
        params.appInfo = new AppInfo();
        params.deviceInfo = new DeviceInfo();
        params.accountInfo = new AccountInfo();

        ApkUtils apkUtils = ApkUtils.getInstance();
        params.accountInfo.userName = user;
        params.accountInfo.pwd = pwd;
        params.accountInfo.phoneNumber = "";

        params.appInfo.channelId = apkUtils.getChannelId();
        params.appInfo.subChannelId = apkUtils.getSubChannelId();
        params.appInfo.packageName = getPackageName();

        params.deviceInfo.aid = PhoneInfo.getPhoneInfoOrMemory(context);
        params.deviceInfo.andVer = PhoneInfo.getAndroidVersion();
        params.deviceInfo.sdkVer = PhoneInfo.getSdkVersion();
        params.deviceInfo.imei = PhoneInfo.getImei(context);
        params.deviceInfo.imsi = PhoneInfo.getImsi(context);
        params.deviceInfo.model = PhoneInfo.getModel();
        params.deviceInfo.screen = PhoneInfo.getScreenSize(context);
        params.deviceInfo.netType = PhoneInfo.getNetType(context);
        params.deviceInfo.memInfo = apkUtils.getMemInfo();
        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("userName", params.accountInfo.userName);
            paramsJson.put("pwd", params.accountInfo.pwd);
            paramsJson.put("phoneNumber", params.accountInfo.phoneNumber);
            paramsJson.put("chid", params.appInfo.channelId);
            paramsJson.put("subchid", params.appInfo.subChannelId);
            paramsJson.put("pkgName", params.appInfo.packageName);
            paramsJson.put("aid", params.deviceInfo.aid);
            paramsJson.put("andVer", params.deviceInfo.andVer);
            paramsJson.put("sdkVer", params.deviceInfo.sdkVer);
            paramsJson.put("imei", params.deviceInfo.imei);
            paramsJson.put("imsi", params.deviceInfo.imsi);
            paramsJson.put("model", params.deviceInfo.model);
            paramsJson.put("screen", params.deviceInfo.screen);
            paramsJson.put("netType", params.deviceInfo.netType);
            paramsJson.put("memInfo", params.deviceInfo.memInfo);
            // addCommonParams may return a different object, so its result replaces paramsJson.
            // rsn and issl are put afterwards and override any same keys it added.
            paramsJson = apkUtils.addCommonParams(context, paramsJson);
            paramsJson.put("rsn", rsn);
            paramsJson.put("issl", "0");
            return paramsJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("RegisterActivity", "获取参数异常");
        }
        return "";
    }

    private boolean isValidPassword(String pwd) {
        // The pattern is compiled on each call; matches() needs the whole string to be 6 to 20
        // letters or digits.
        Pattern pattern = Pattern.compile("^[0-9A-Za-z]{6,20}$");
        Matcher matcher = pattern.matcher(pwd);
        return matcher.matches();
    }

    private boolean isValidPhone(String phone) {
        return matchesPhonePattern(phone);
    }

    private boolean matchesPhonePattern(String phone) {
        // Anchored at both ends, so the number must be eleven characters with one of the listed
        // three-character prefixes followed by eight digits.
        Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(147))\\d{8}$");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    @Override
    public void onBackPressed() {
        // The default back handling already finishes the activity; closeActivity adds hiding the
        // keyboard and the slide-right exit animation.
        super.onBackPressed();
        closeActivity();
    }

    /**
     * 关闭页面
     */
    private void closeActivity() {
        // The window token of phoneInput identifies this window for the input method manager.
        hideKeyboard(phoneInput);
        finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    private void hideKeyboard(View editText) {
        // A null view, as when inflation failed and the fields were never set, makes this a no-op.
        if (editText == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 显示动画进度条
     */
    public void showProgress(String note) {
        if (progressDialog == null) {
            View view = LayoutInflater.from(this).inflate(
                    R.layout.custom_progress_dialog, null, false);
            ImageView imgView = (ImageView) view
                    .findViewById(R.id.custom_progress_dialog_img);
            imgView.setImageDrawable(getResources().getDrawable(
                    R.drawable.spinner));
            Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_animator);
            imgView.startAnimation(rotateAnimation);

            TextView tvNote = (TextView) view.findViewById(R.id.progress_note);
            tvNote.setText(getResources().getIdentifier(note, "string", getPackageName()));
            progressDialog = new Dialog(this, R.style.custom_dialog_theme);
            progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_transparent_bg));
            progressDialog.setContentView(view);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });

            LinearLayout ivMoreInfo = (LinearLayout) view.findViewById(R.id.ll_more_info);
            ImageView ivExpand = (ImageView) view.findViewById(R.id.iv_more_info);
        }

        // Calling this again while the dialog is already showing does nothing.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * dismiss动画进度条
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
            // Clearing the reference makes the next showProgress build a fresh dialog with its own
            // note text.
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping all queued ticks stops the countdown from touching views after the activity is
        // destroyed.
        countdownHandler.removeCallbacksAndMessages(null);
    }
}
