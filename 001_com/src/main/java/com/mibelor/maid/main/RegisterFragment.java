/*
 * Runs the sign-up screen for a phone-number account. It checks the input, requests an SMS
 * verification code, compares the entered code with the one saved on the device, and posts an
 * encrypted registration request. onCreate inflates the layout and wires the views through
 * initViews. Text watchers keep the register button enabled only while all three fields have text,
 * and a click or the keyboard Go action leads into register. The code request saves the returned
 * code and its time per account, and register reads them back. A handler runs a 60-second
 * countdown before another code can be requested, and a successful sign-up saves user fields and
 * switches the host to fragment 0.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.main.resource.ResourceHelper;
import com.mibelor.maid.main.pay.ImeiProvider;
import com.mibelor.maid.pay.NotchUtils;
import com.mibelor.maid.pay.PayUtil;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.util.CommonData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the four tagged controls and the keyboard Go action for all three inputs, so
 * both paths share onClick and onEditorAction.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener {
    private Context context;
    private LoginActivity hostActivity;
    private View rootView;
    private EditText accountInput;
    private EditText passwordInput;
    private EditText codeInput;
    private ImageView clearPasswordView;
    private ImageView switchEyeView;
    private ImageView clearAccountView;
    private TextView registerButton;
    private TextView getCodeView;
    private TextView countDownView;
    /**
     * Seconds left before the get-code control is shown again; set to 60 when a code is requested
     * and decremented once per handler tick.
     */
    private int countDown;
    /**
     * Starts false, matching the masked password field; each tap on the eye toggles it and picks
     * the icon.
     */
    private boolean passwordVisible = false;
    private SharedPreferences userSharedPreferences;
    /**
     * Holds the last code received for each account under "MSG_CODE_" plus the account, and when
     * it arrived under "MSG_TIME_" plus the account.
     */
    private SharedPreferences codeSharedPreferences;
    private String savedAccount;
    /**
     * Shared loading indicator, initialised in onCreate, shown while the registration request is
     * in flight and dismissed in both callbacks.
     */
    private AddCompleteListener loadingHelper = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("RegisterFragment", "onCreate: ");
        // The cast requires the host to be a LoginActivity, because its preserved input, keyboard
        // hiding and fragment switching are used below.
        hostActivity = (LoginActivity) getActivity();
        context = hostActivity;
        // The layout is inflated here rather than in onCreateView, so views can be wired and
        // filled before the fragment view is created; onCreateView simply returns this root.
        rootView =  NotchUtils.inflate(context,"activity_register");
        loadingHelper = AddCompleteListener.getInstance();
        loadingHelper.init(context);
        // MODE_MULTI_PROCESS exists only from API 11, so older systems fall back to MODE_PRIVATE.
        codeSharedPreferences = context.getSharedPreferences("MSG_INDENTIFY_CODE", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        /*获取之前输入过的帐号*/
        savedAccount = hostActivity.getPreservedInput();
        // Must run before the setText below, since initViews assigns accountInput and attaches the
        // watchers that react to that text.
        initViews();
        /*填充进输入框*/
        accountInput.setText(hostActivity.getPreservedInput());
        // Setting the text already fires the account watcher, and this repeats the clear-icon rule
        // directly: hidden when the field is empty, shown otherwise.
        clearAccountView.setVisibility(accountInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable  Bundle savedInstanceState) {
        Log.d("RegisterFragment", "onCreateView: ");
        // Returns the view built in onCreate, so the inflater and container passed here are not
        // used.
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("RegisterFragment", "onResume()");
        // Puts the cursor in the first field still needing input: the account when it is empty,
        // otherwise the password.
        if (TextUtils.isEmpty(accountInput.getText().toString())) {
            accountInput.requestFocus();
        } else {
            passwordInput.requestFocus();
        }
    }

    private void initViews() {
        // Controls are looked up by name or by tag; the numbers passed to findViewWithTag for the
        // clear, register, eye and get-code controls (0 to 3) line up with the cases in onClick.
        ViewFinder viewFinder = ViewFinder.getInstance(context);
        accountInput = (EditText) viewFinder.findView("et_input_account",rootView);
        passwordInput = (EditText) viewFinder.findView("et_input_password",rootView);
        codeInput = (EditText) viewFinder.findView("et_input_identify_code",rootView);
        clearAccountView = (ImageView) viewFinder.findView("iv_clear_account",rootView);
        countDownView = (TextView) viewFinder.findView("tv_time_down",rootView);
        clearPasswordView = (ImageView) viewFinder.findViewWithTag(rootView,"iv_clear",0);
        registerButton = (TextView) viewFinder.findViewWithTag(rootView,"tv_register",1);
        switchEyeView = (ImageView) viewFinder.findViewWithTag(rootView,"iv_switch",2);
        getCodeView = (TextView) viewFinder.findViewWithTag(rootView,"tv_get_indentify_code",3);
        clearPasswordView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        switchEyeView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        // Starts disabled; updateRegisterButton enables it once account, password and code all
        // have text.
        registerButton.setEnabled(false);
        clearAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInput.setText("");
            }
        });
        clearAccountView.setVisibility(accountInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);
        clearPasswordView.setVisibility(passwordInput.getText().toString().length() == 0 ? View.GONE : View.VISIBLE);

        // Ids 0 and 1 also drive the account and password clear icons, while id 2 only refreshes
        // the register button.
        addClearWatcher(accountInput, 0);
        addClearWatcher(passwordInput, 1);
        addClearWatcher(codeInput,2);
        accountInput.setOnEditorActionListener(this);
        passwordInput.setOnEditorActionListener(this);
        codeInput.setOnEditorActionListener(this);

        TextView tv = (TextView) viewFinder.findViewWithTag(rootView,"tv_protocol",7);
        String rawText = ResourceHelper.getString(context, "app_name");
        String rawTextFormat = ResourceHelper.getString(context, "protocol_note_majia");
        // The product name is formatted into the protocol template, so the span positions below
        // come from the final string.
        rawText = String.format(rawTextFormat, rawText);
        SpannableString ss = new SpannableString(rawText);
        int color = ResourceHelper.getColor(context, "button_bg_nomal");
        ClickableSpan privacySpan = PermissionPrivacyDialog.createPrivacySpan(context, false, color);
        ClickableSpan serviceSpan = PermissionPrivacyDialog.createServiceSpan(context, false, color);
        // The first pair of 《 》 marks gets the service span; adding 1 to the closing index takes
        // in the 》 itself, because setSpan's end is exclusive. In "agree 《A》 and 《B》" this spans
        // "《A》".
        int firstPad = rawText.indexOf("《");
        int endPad = rawText.indexOf("》") + 1;
        ss.setSpan(serviceSpan, firstPad, endPad, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The last pair gets the privacy span, found with lastIndexOf; if the text has only one
        // pair, both spans cover the same range.
        int firstPad2 = rawText.lastIndexOf("《");
        int endPad2 = rawText.lastIndexOf("》") + 1;
        ss.setSpan(privacySpan, firstPad2, endPad2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would draw but not react to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(ss);
    }

    @Override
    public void onClick(View v) {
        /*根据视图的tag区分点击的控件*/
        switch (Integer.valueOf(v.getTag().toString())) {
            case 0:
                passwordInput.setText("");
                break;
            case 1:
                // The keyboard is hidden before validation, so any toast from register is not
                // covered by it.
                hostActivity.hideInputKeyBoard(registerButton);
                register();
                break;
            case 2:
                if (passwordInput != null) {
                    // passwordVisible still holds the old state here, so false means the text is
                    // about to be revealed.
                    if (!passwordVisible) {
                        //设置EditText文本为可见的
                        passwordInput.setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                    } else {
                        //设置EditText文本为隐藏的
                        passwordInput.setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                    }
                    //取反
                    passwordVisible = !passwordVisible;
                    passwordInput.postInvalidate();
                    //切换后将EditText光标置于末尾
                    CharSequence charSequence = passwordInput.getText();
                    if (charSequence instanceof Spannable) {
                        Spannable spanText = (Spannable) charSequence;
                        Selection.setSelection(spanText, charSequence.length());
                    }
                    // The cursor is set both on the Spannable text and through setSelection,
                    // placing it after the last character once the display mode changes.
                    passwordInput.setSelection(charSequence.length());
                }
                int eyeOpen = NotchUtils.getDrawableId(context,"eye_open");
                int eyeClose = NotchUtils.getDrawableId(context,"eye_close");
                // Uses the flag after it was flipped: masked text shows the closed eye, revealed
                // text the open eye.
                if (!passwordVisible) {
                    switchEyeView.setImageDrawable(context.getResources().getDrawable(eyeClose));
                } else {
                    switchEyeView.setImageDrawable(context.getResources().getDrawable(eyeOpen));
                }
                break;
            case 3:
                sendIdentifyCode();
                break;
            case 4:
                Intent intent = new Intent(context, InformActivity.class);
                intent.putExtra("click_url", CommonData.APP_SERVICE_PROTOCOL_URL);
                intent.putExtra("from","protocol");
                startActivity(intent);
                //过场动画
                int sildeIn2 = getResources().getIdentifier("slide_left_in", "anim", context.getPackageName());
                int sildeOut2 = getResources().getIdentifier("slide_left_out", "anim", context.getPackageName());
                ((Activity) context).overridePendingTransition(sildeIn2,sildeOut2);
                break;
            default:
                break;
        }
    }
    /*请求注册用的验证码，随后通过这个验证码才能进行注册*/
    private void sendIdentifyCode() {
        // Checks run in order, empty account, then format, then network, and each failure shows
        // one toast and stops before any request.
        String account = accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            String string = NotchUtils.getString(context,"user_input_phone_number");
            ToastUtil.show(context, string);
            return;
        }
        if (!isValidPhone(account)) {
            String string = NotchUtils.getString(context,"user_input_legal_phone_number");
            ToastUtil.show(context, string);
            return;
        }
        if (!PhoneInfo.isNetworkAvailable(context)) {
            String string = NotchUtils.getString(context,"network_unavailable");
            ToastUtil.show(context, string);
            return;
        }
        // The 1 passed with the account is the request type sent for sign-up; only a non-empty
        // response goes on to decoding, and an empty one is reported as a failed request.
        IdentifyCodeRequester.getInstance().requestCode(account, 1, new IdentifyCodeRequester.SmsCodeCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("RegisterFragment", "response = " + response);
                if (!TextUtils.isEmpty(response)) {
                    /*说明服务器返回数据成功*/
                    handleIdentifyCodeResponse(response, account);
                } else {
                    String string = NotchUtils.getString(context,"user_get_indentify_code_failed");
                    ToastUtil.show(context, string);
                    Log.d("RegisterFragment", "response is null");
                }
            }

            @Override
            public void onFailed(String msgFailed) {
                String string = NotchUtils.getString(context,"user_get_indentify_code_failed");
                Log.d("RegisterFragment", "msgFailed = " + msgFailed);
                ToastUtil.show(context, string);
            }
        }, context);
        // The sent toast and countdown start as soon as the request is issued, without waiting for
        // either callback.
        String string = NotchUtils.getString(context,"user_get_code_has_send");
        ToastUtil.show(context,string);
        if (getCodeView != null && countDownView != null) {
            getCodeView.setVisibility(View.GONE);
            countDownView.setVisibility(View.VISIBLE);
            countDown = 60;
            String string1 = NotchUtils.getString(context,"user_get_indentify_code_again");
            countDownView.setText(countDown + string1);
            /*要倒计时*/
            countDownHandler.removeMessages(100);
            countDownHandler.sendEmptyMessageDelayed(100, 1000);
        }
    }
    /*处理获取验证码之后服务器返回的数据*/
    private void handleIdentifyCodeResponse(String response, String account) {
        String data = null;
        /*需要对数据进行解密*/
        try {
            // If decoding throws, a failure toast is shown and data stays null, so the empty-data
            // branch below also logs.
            data = PayUtil.xorDecode(response, CommonData.AESKey, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("RegisterFragment", "exception = " + e.getMessage());
            ToastUtil.show(context, NotchUtils.getString(context,"user_get_indentify_code_failed"));
        }
        if (!TextUtils.isEmpty(data)) {
            JSONObject json = null;
            try {
                json = new JSONObject(data);
                // Missing fields default to "0", so a reply without status counts as a failure and
                // a successful reply without flag is treated as flag "0".
                String status = json.optString("status","0");
                Log.d("RegisterFragment", "status = " + status);
                if (TextUtils.equals(status, "1")) {
                    /*成功*/
                    String flag = json.optString("flag", "0");
                    Log.d("RegisterFragment", "flag = " + flag);
                    if (TextUtils.equals(flag, "0")) {
                        String code = json.optString("code");
                        if (!TextUtils.isEmpty(code)) {
                            // Keyed by the trimmed account the code was requested for; register
                            // reads back the same keys, so a code only matches when the account
                            // field still holds that number.
                            codeSharedPreferences.edit().putString("MSG_CODE_" + account, code).apply();
                            // The receive time is stored so register can reject codes older than
                            // 30 minutes.
                            codeSharedPreferences.edit().putLong("MSG_TIME_" + account, System.currentTimeMillis()).apply();
                        } else {
                            Log.d("RegisterFragment", "code is empty");
                        }
                    } else if (TextUtils.equals(flag, "1")) {
                        /*获取验证码的次数已达上限*/
                        String string = NotchUtils.getString(context,"user_get_code_reach_limit");
                        ToastUtil.show(context,string);
                    } else if (TextUtils.equals(flag, "2")) {
                        /*用户已存在*/
                        String string = NotchUtils.getString(context,"has_register");
                        ToastUtil.show(context,string);
                    } else {
                        Log.d("RegisterFragment", "暂无处理");
                    }
                } else {
                    /*获取验证码失败*/
                    String string = NotchUtils.getString(context,"user_get_indentify_code_failed");
                    ToastUtil.show(context,string);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("RegisterFragment", "exception = " + e.getMessage());
                ToastUtil.show(context, NotchUtils.getString(context,"user_get_indentify_code_failed"));
            }
        } else {
            Log.d("RegisterFragment", "data is empty");
        }
    }

    /*===================== 以上是发送验证码的处理代码 ======================*/

    /*===================== 以下是注册的处理代码 ===================================*/

    /*注册*/
    private void register() {
        /*首先确定是否具备网络*/
        if (!PhoneInfo.isNetworkAvailable(context)) {
            String string = NotchUtils.getString(context,"network_unavailable");
            ToastUtil.show(context, string);
            return;
        }
        String account = accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            String string = NotchUtils.getString(context,"user_input_phone_number");
            ToastUtil.show(context, string);
            return;
        }
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            String string = NotchUtils.getString(context,"please_set_password");
            ToastUtil.show(context, string);
            return;
        }
        // Length is checked on the trimmed password: 6 to 20 characters, so "abc12" (5) fails
        // here.
        if (TextUtils.isEmpty(password) || password.length() < 6 || password.length() > 20) {
            String string = NotchUtils.getString(context,"account_password_length");
            ToastUtil.show(context, string);
            return;
        }
        if (!isValidPhone(account)) {
            String string = NotchUtils.getString(context,"user_input_legal_phone_number");
            ToastUtil.show(context, string);
            return;
        }
        // After the length check, only letters and digits are allowed, so "abc_12" passes the
        // length test but fails here.
        if (!isValidPassword(password)) {
            String string = NotchUtils.getString(context,"password_group");
            ToastUtil.show(context, string);
            return;
        }
        if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
            String string = NotchUtils.getString(context,"user_input_indentify_code");
            ToastUtil.show(context, string);
            return;
        }
        String code = codeInput.getText().toString().trim();
        // The account is re-read and trimmed to build the same keys handleIdentifyCodeResponse
        // used; with no stored code the default "" never equals the non-empty input.
        String correctCode = codeSharedPreferences.getString("MSG_CODE_" + accountInput.getText().toString().trim(), "");
        long correctCodeSavedTime = codeSharedPreferences.getLong("MSG_TIME_" + accountInput.getText().toString().trim(), 0);
        // Age in whole minutes, truncated: a code saved 30 min 59 s ago gives 30 and is accepted,
        // one saved 31 min ago gives 31 and is rejected.
        int diffTime = (int) ((System.currentTimeMillis() - correctCodeSavedTime) / 1000 / 60);
        Log.d("RegisterFragment", "diffTime = " + diffTime);
        // A stored time of 0 means no code was ever saved for this account, so the age check is
        // skipped and the comparison below rejects it.
        if (diffTime > 30 && correctCodeSavedTime != 0) {
            /*超过了30分钟，说明验证码已经失效*/
            String string = NotchUtils.getString(context,"user_get_code_has_died");
            ToastUtil.show(context,string);
            return;
        }
        if (!TextUtils.equals(code, correctCode)) {
            /*验证码错误*/
            String string = NotchUtils.getString(context,"user_get_code_error");
            ToastUtil.show(context, string);
            return;
        }
        // Users for whom isPayedUser is false register straight away; otherwise checkImei must
        // succeed, and when it fails the method returns with only a log line.
        if (!PayUtil.isPayedUser(context)) {
            submitRegister(account, password);
            return;
        }
        boolean suc = ImeiProvider.getInstance().checkImei(context);
        if (!suc) {
            Log.d("RegisterFragment", "没有获取到imei");
            return;
        }
        submitRegister(account, password);
    }

    private void submitRegister(String account, String password) {
        Log.d("RegisterFragment", "toserver start");
        // The 1 is sent as the "rsn" field; an empty result means JSON building failed and is
        // reported as a server error.
        String requestParams = buildRequestParams(account, password, 1);
        if (TextUtils.isEmpty(requestParams)) {
            Log.d("RegisterFragment", "requestParams is empty");
            String string = NotchUtils.getString(context,"server_exception");
            ToastUtil.show(context, string);
            return;
        }
        // Shown before the post and dismissed first in both callbacks, so the indicator never
        // outlives the request.
        loadingHelper.show("user_registering");
        // The request body is encrypted, while the reply below is parsed as plain JSON with no
        // decoding step.
        String encryptStr = CryptoUtil.encrypt(requestParams);
        HttpClient.getInstance().post(CommonData.registerUrl, encryptStr, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                if (loadingHelper != null) {
                    loadingHelper.dismiss();
                }
                Log.d("RegisterFragment", "onsuccess = " + response);
                if (!TextUtils.isEmpty(response)) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(response);
                        // optInt gives 0 for a missing flag, which falls into the server-error
                        // branch.
                        int flag = json.optInt("flag");
                        Log.d("RegisterFragment", "flag = " + flag);
                        if (flag == 1) {
                            // On success the pay record is cleared and the account, password and
                            // logged-out status are written to "USERINFO" before the host switches
                            // to fragment 0.
                            PayUtil.clearPayRecord(context);
                            int id = json.optInt("rid");
                            String string = NotchUtils.getString(context,"user_register_success");
                            ToastUtil.show(context, string);
                            userSharedPreferences = context.getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                            RidProvider ridProvider = RidProvider.getInstance();
                            ridProvider.putBoolean(userSharedPreferences, CommonData.USER_STATUS, false);
                            ridProvider.putString(userSharedPreferences, "USER_P002", password);
                            /*注册之后，用户名需要设置成跟账号名一样*/
                            ridProvider.putString(userSharedPreferences, "USER_NAME", account);
                            ridProvider.putString(userSharedPreferences, CommonData.USER_PHONENUMBER, account);
                            EventTracker.getInstance().builder().setDescription("完成注册").setKey(9000).build().report(context);
                            // The checked flag is set on the host before it is asked to show
                            // fragment 0.
                            hostActivity.setCheckedFlag(true);
                            hostActivity.showFragment(0);
                        } else if (flag == 2) {
                            String string = NotchUtils.getString(context,"has_register");
                            ToastUtil.show(context,string);
                            // For an existing account the password and code are cleared but the
                            // account is kept for editing.
                            passwordInput.setText("");
                            codeInput.setText("");
                        } else {
                            String string = NotchUtils.getString(context,"server_exception");
                            ToastUtil.show(context,string);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("RegisterFragment", "json exception");
                        String string = NotchUtils.getString(context,"server_exception");
                        ToastUtil.show(context,string);
                    }
                } else {
                    Log.d("RegisterFragment", "服务器返回为空");
                    String string = NotchUtils.getString(context,"server_exception");
                    ToastUtil.show(context,string);
                }
            }

            @Override
            public void onFailed(String error) {
                if (loadingHelper != null) {
                    loadingHelper.dismiss();
                }
                Log.d("RegisterFragment", "failed = " + error);
                String string = NotchUtils.getString(context,"server_exception");
                ToastUtil.show(context,string);
            }
        });
    }

    /**
     * Collects the account, app channel and device details into holder objects, copies them into a
     * JSON object, then adds common parameters, version fields and the uid when present. Returns
     * the JSON text, or "" if any put throws.
     */
    private String buildRequestParams(String account, String password, int appId) {
        RegisterParams registerParams = new RegisterParams();
        registerParams.appInfo = new AppInfo();
        registerParams.deviceInfo = new DeviceInfo();
        registerParams.accountInfo = new AccountInfo();
        ApkUtils apkUtils = ApkUtils.getInstance();
        registerParams.accountInfo.userName = account;
        registerParams.accountInfo.password = password;
        // The phone number field is sent empty; the account goes to the server only as userName.
        registerParams.accountInfo.phoneNumber = "";
        registerParams.appInfo.channelId = apkUtils.getChannelId();
        registerParams.appInfo.subChannelId = apkUtils.getSubChannelId();
        registerParams.appInfo.packageName = context.getPackageName();
        registerParams.deviceInfo.aid = com.galtenor.kxqp.info.PhoneInfo.getAndroidId(context);
        registerParams.deviceInfo.androidVersion = com.galtenor.kxqp.info.PhoneInfo.getAndroidVersion();
        registerParams.deviceInfo.sdkVersion = com.galtenor.kxqp.info.PhoneInfo.getSdkVersion();
        registerParams.deviceInfo.imei = com.galtenor.kxqp.info.PhoneInfo.getImei(context);
        registerParams.deviceInfo.imsi = com.galtenor.kxqp.info.PhoneInfo.getImsi(context);
        registerParams.deviceInfo.model = com.galtenor.kxqp.info.PhoneInfo.getModel();
        registerParams.deviceInfo.screen = com.galtenor.kxqp.info.PhoneInfo.getScreenSize(context);
        registerParams.deviceInfo.netType = com.galtenor.kxqp.info.PhoneInfo.getNetType(context);
        registerParams.deviceInfo.memInfo = apkUtils.getMemInfo();

        /*还有uid*/
        String uid = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).getString("uid",null);
        JSONObject requestParamsJson = new JSONObject();
        JSONObject saveJson = null;
        try {
            requestParamsJson.put("userName",registerParams.accountInfo.userName);
            requestParamsJson.put("pwd",registerParams.accountInfo.password);
            requestParamsJson.put("phoneNumber",registerParams.accountInfo.phoneNumber);
            requestParamsJson.put("chid",registerParams.appInfo.channelId);
            requestParamsJson.put("subchid",registerParams.appInfo.subChannelId);
            requestParamsJson.put("pkgName",registerParams.appInfo.packageName);
            requestParamsJson.put("aid",registerParams.deviceInfo.aid);
            requestParamsJson.put("andVer",registerParams.deviceInfo.androidVersion);
            requestParamsJson.put("sdkVer",registerParams.deviceInfo.sdkVersion);
            requestParamsJson.put("imei",registerParams.deviceInfo.imei);
            requestParamsJson.put("imsi",registerParams.deviceInfo.imsi);
            requestParamsJson.put("model",registerParams.deviceInfo.model);
            requestParamsJson.put("screen",registerParams.deviceInfo.screen);
            requestParamsJson.put("netType",registerParams.deviceInfo.netType);
            requestParamsJson.put("memInfo",registerParams.deviceInfo.memInfo);
            // Every later field goes into the object returned by addCommonParams, and that object
            // is what gets serialised.
            saveJson = apkUtils.addCommonParams(context, requestParamsJson);

            saveJson.put("rsn",appId);
            saveJson.put("issl","0");
            saveJson.put("vercode", com.galtenor.kxqp.info.ApkInfo.getVersionCode(context));
            saveJson.put("vername", com.galtenor.kxqp.info.ApkInfo.getVersionName(context));
            /*有uid时一并传过去*/
            if (!TextUtils.isEmpty(uid)) {
                saveJson.put("uid",uid);
            }
            return saveJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("RegisterFragment", "获取参数异常");
        }
        return "";
    }

    /*判断密码的合法性*/
    private boolean isValidPassword(String password) {
        // Whole-string match of 6 to 20 ASCII letters or digits; any other character, including
        // inner spaces, fails.
        String regex = "^[0-9A-Za-z]{6,20}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    /*判断手机号合法性*/
    private boolean isValidPhone(String phone) {
        return matchesPhonePattern(phone);
    }

    private boolean matchesPhonePattern(String phone) {
        // matches() needs the whole input to match, so this accepts exactly eleven digits:
        // "12345678901" passes, a 10-digit string or one with a "+" fails.
        String regex = "\\d{11}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so the handler stops touching the views once the fragment
        // is destroyed.
        countDownHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Built during field initialisation with no Looper given, so it binds to the thread that
     * creates the fragment and runs ticks there.
     */
    Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 100 is handled; it is the same value sendIdentifyCode posts.
            if (msg.what == 100) {
                if (getCodeView == null || countDownView == null) {
                    return;
                }
                // Each tick takes one second off and reschedules. From 1 the text shows 0 and
                // another tick is posted; that next tick restores the get-code control, so the
                // full cycle is about 61 seconds.
                if (countDown > 0) {
                    countDown--;
                    String string = NotchUtils.getString(context,"user_get_indentify_code_again");
                    countDownView.setText(countDown + string);
                    /*倒计时没有完成*/
                    countDownHandler.removeMessages(100);
                    countDownHandler.sendEmptyMessageDelayed(100, 1000);
                } else {
                    /*到时间了*/
                    getCodeView.setVisibility(View.VISIBLE);
                    countDownView.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes are turned into onResume or onPause only while resumed, so the focus
        // choice in onResume runs again each time the page is shown.
        if (isResumed()) {
            if (isVisibleToUser) {
                onResume();
            } else {
                onPause();
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        /**actionId为EditorInfo.IME_ACTION_GO代表按了前往键**/
        if (actionId == EditorInfo.IME_ACTION_GO) {
            // Go submits only while the register button is enabled, so the key does nothing until
            // all three fields have text.
            if (registerButton.isEnabled()) {
                hostActivity.hideInputKeyBoard(v);
                register();
                /**返回true表示处理完成会拦截回车事件不会传递下去**/
                return true;
            }
        }
        /**未处理的点击事件返回为false**/
        return false;
    }
    /**
     * Attaches a watcher that refreshes the register button after every edit and, for ids 0 and 1,
     * shows the matching clear icon only while the field has text; a null field is skipped.
     */
    private void addClearWatcher(EditText editText, final int id) {
        if (editText == null) {
            return;
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button state is rebuilt from all three fields on each change rather than
                // from this field alone.
                updateRegisterButton();
                if (id == 0) {
                    clearAccountView.setVisibility(s.toString().length() == 0 ? View.GONE : View.VISIBLE);
                } else if (id == 1) {
                    clearPasswordView.setVisibility(s.toString().length() == 0 ? View.GONE : View.VISIBLE);
                }
            }
        });
    }
    private void updateRegisterButton() {
        Log.d("RegisterFragment", "checkRegisterEnableState: ");
        boolean usernameEmpty = TextUtils.isEmpty(accountInput.getText().toString());
        // pwdNqEmpty and codeEmpty are true when the password and code fields contain text, so the
        // button is enabled only when the account, password and code are all non-empty; spaces
        // count as text here even though register trims them.
        boolean pwdNqEmpty = !TextUtils.isEmpty(passwordInput.getText().toString());
        boolean codeEmpty = !TextUtils.isEmpty(codeInput.getText().toString());
        boolean btnEnable = !usernameEmpty && pwdNqEmpty && codeEmpty;
        registerButton.setEnabled(btnEnable);
    }
}
