/*
 * Runs a two-step password change screen. Step one checks the typed old password against the one
 * saved in the "USERINFO" preferences. Step two collects a new password twice and posts it, with
 * the stored phone number and device details, to CommonData.GETBACKPWD_URL. initViews wires text
 * watchers that enable the send and confirm buttons, and onClick routes every tap by the view's
 * tag. A successful server reply writes the new password back to the same preferences before the
 * screen closes.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.pay.NotchUtils;
import com.mibelor.maid.main.resource.ResourceHelper;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.util.CommonData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Holds UI state across both steps; the two eye flags and the layouts' visibility are the only
 * state changed by user taps, and prefs plus phoneNumber are set once in onCreate.
 */
public class ResetPwdActivity extends BaseActivity2 implements View.OnClickListener{
    Context context;
    private View rootView;
    /**
     * Shown first; checkOldPwd hides it and shows step2Layout once the old password matches.
     */
    private RelativeLayout step1Layout;
    private RelativeLayout step2Layout;
    /**
     * Starts false; after an odd number of eye taps it is true and the input shows plain text with
     * the eye_open icon.
     */
    private boolean newPwdHidden = false;
    private boolean oldPwdHidden = false;
    private ImageView backButton;
    private TextView forgetPwdButton;
    private EditText oldPwdInput;
    EditText newPwdInput;
    EditText confirmPwdInput;
    private ImageView switchNewPwdEye;
    private ImageView switchOldPwdEye;
    ImageView clearOldPwdButton;
    ImageView clearNewPwdButton;
    ImageView clearConfirmPwdButton;
    TextView sendButton;
    TextView confirmButton;
    private SharedPreferences prefs;
    /**
     * Read in onCreate and used both as "phoneNum" in the reset request and as the extra handed to
     * ForgetPasswordActivity.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        // If inflation returns null, no content is set and initViews is skipped, so every view
        // field stays null.
        rootView = NotchUtils.inflate(context, "activity_reset_pwd");
        if (rootView != null) {
            setContentView(rootView);
            initViews();
        }
        // Picks MODE_MULTI_PROCESS on Honeycomb and later, MODE_PRIVATE below it; the same prefs
        // object is later used to read and write "USER_P002".
        prefs = getSharedPreferences("USERINFO", (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        phoneNumber = RidProvider.getInstance().getString(prefs, CommonData.USER_PHONENUMBER);
    }

    /**
     * Binds every control and sets the starting button states. The text watchers read sendButton,
     * confirmButton and the clear buttons, which are assigned further down, so they depend on no
     * text change firing before those assignments finish.
     */
    private void initViews() {
        ViewFinder v = ViewFinder.getInstance(context);
        step1Layout = (RelativeLayout) findViewById(R.id.step1_layout);
        step2Layout = (RelativeLayout) findViewById(R.id.step2_layout);
        backButton =  (ImageView) v.findView(rootView, R.id.iv_back, 0);
        backButton.setOnClickListener(this);
        backButton.setImageResource(R.drawable.button_back_normal_black);
        TextView titcleTv = (TextView) findViewById(R.id.title);
        titcleTv.setTextColor(ResourceHelper.getColor(context,"color_333333"));
        oldPwdInput = (EditText) findViewById(R.id.edit_old_pwd);
        // Keeps the send button in step with the old password field: enabled and white text when
        // non-empty, greyed and disabled when empty, with the clear icon following the same rule.
        oldPwdInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                sendButton.setEnabled(!TextUtils.isEmpty(s));
                sendButton.setTextColor(NotchUtils.getColor(context, sendButton.isEnabled() ? "app_title_white" : "image_item_text_color"));
                clearOldPwdButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        // Cases 0 to 5 in onClick line up with the numbers passed here to findView: back 0, send
        // 1, forget 2, new-password eye 3, confirm 4, old-password eye 5.
        sendButton = (TextView) v.findView(rootView, R.id.send, 1);
        BackgroundUtil.setBackground(sendButton,ResourceUtil.getDrawable(context, "user_button_bg_selector"), "send");
        sendButton.setOnClickListener(this);
        // Starts disabled because the field is empty at this point; the watcher above re-enables
        // it on the first typed character.
        sendButton.setEnabled(false);
        sendButton.setTextColor(NotchUtils.getColor(context, sendButton.isEnabled() ? "app_title_white" : "image_item_text_color"));
        forgetPwdButton = (TextView) v.findView(rootView, R.id.forget_pwd, 2);
        forgetPwdButton.setOnClickListener(this);
        newPwdInput = (EditText) findViewById(R.id.new_pwd_input);
        newPwdInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the new password also wipes the confirmation, which fires the
                // confirmation watcher and hides its clear icon too.
                if ((TextUtils.isEmpty(s)) && (confirmPwdInput != null)) {
                    confirmPwdInput.setText("");
                }
                // Confirm is enabled only when both trimmed texts are equal and non-empty; for
                // example "abc123" and "abc123 " trim to the same value and enable it, while
                // "abc123" and an empty confirmation keep it disabled.
                if ((TextUtils.isEmpty(s)) || (!confirmPwdInput.getText().toString().trim().equals(newPwdInput.getText().toString().trim()))) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
                confirmButton.setTextColor(NotchUtils.getColor(context, confirmButton.isEnabled() ? "app_title_white" : "image_item_text_color"));
                clearNewPwdButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        confirmPwdInput = (EditText) findViewById(R.id.new_pwd_confirm);
        confirmPwdInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the new-password watcher, run from the other field so typing in
                // either one re-evaluates the match.
                if ((TextUtils.isEmpty(s)) || (!confirmPwdInput.getText().toString().trim().equals(newPwdInput.getText().toString().trim()))) {
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
                confirmButton.setTextColor(NotchUtils.getColor(context, confirmButton.isEnabled() ? "app_title_white" : "image_item_text_color"));
                clearConfirmPwdButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        switchNewPwdEye = (ImageView) v.findView(rootView, R.id.iv_switch, 3);
        switchNewPwdEye.setOnClickListener(this);
        confirmButton = (TextView) v.findView(rootView, R.id.btn_confirm_new_pwd, 4);
        BackgroundUtil.setBackground(confirmButton,ResourceUtil.getDrawable(context, "user_button_bg_selector"), "btn_confirm_new_pwd");
        confirmButton.setEnabled(false);
        confirmButton.setTextColor(NotchUtils.getColor(context, confirmButton.isEnabled() ? "app_title_white" : "image_item_text_color"));
        confirmButton.setOnClickListener(this);
        switchOldPwdEye = (ImageView) v.findView(rootView, R.id.iv_switch_old_pwd, 5);
        switchOldPwdEye.setOnClickListener(this);
        clearOldPwdButton = (ImageView) findViewById(R.id.iv_clear_old_pwd);
        clearOldPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                oldPwdInput.setText("");
            }
        });
        // Sets the clear icon's first visibility, since the watchers only run once the text
        // changes.
        clearOldPwdButton.setVisibility(oldPwdInput.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);
        clearNewPwdButton = (ImageView) findViewById(R.id.iv_clear_new_pwd);
        clearNewPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newPwdInput.setText("");
            }
        });
        clearNewPwdButton.setVisibility(newPwdInput.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);
        clearConfirmPwdButton = (ImageView) findViewById(R.id.iv_clear_new_pwd_confirm);
        clearConfirmPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPwdInput.setText("");
            }
        });
        clearConfirmPwdButton.setVisibility(confirmPwdInput.getText().toString().length() != 0 ? View.VISIBLE : View.GONE);
    }

    // The tag given to each control in initViews tells which one was clicked
    @Override
    public void onClick(View v) {
        // A view with no tag, or a tag that is not an integer string, would throw here before any
        // case runs.
        switch(Integer.valueOf(v.getTag().toString())) {
            case 0:
                exitPage();
                break;
            case 1:
                checkOldPwd();
                hideKeyboard(oldPwdInput);
                break;
            case 2:
                int enterAnim = R.anim.slide_left_in;
                int exitAnim = R.anim.slide_left_out;
                // The phone number is passed on and marked not editable only when one was stored;
                // otherwise the next screen gets no extras.
                Intent forgetPwdIntent = new Intent(context, ForgetPasswordActivity.class);
                if (phoneNumber != null) {
                    forgetPwdIntent.putExtra("phone_number", phoneNumber);
                    forgetPwdIntent.putExtra("editable", false);
                }
                startActivity(forgetPwdIntent);
                // This screen is finished while the forget-password screen opens, so back from
                // there does not return here.
                finish();
                // The transition override has to follow startActivity and finish to replace the
                // default animation.
                overridePendingTransition(enterAnim, exitAnim);
                break;
            case 3:
                if (newPwdInput != null) {
                    // When the flag is false the field switches to plain text, and when true it
                    // goes back to masked dots; the flag flips after either branch.
                    if (!newPwdHidden) {
                        newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }

                    newPwdHidden  = !newPwdHidden;
                    newPwdInput.postInvalidate();
                    Editable newPwdEditable = newPwdInput.getText();
                    // Changing the transformation method can move the caret, so it is put back at
                    // the end of the text, for example position 8 for an 8-character password.
                    if (newPwdEditable instanceof Spannable) {
                        Spannable spanText = newPwdEditable;
                        Selection.setSelection(spanText, newPwdEditable.length());
                    }
                }
                int eyeOpenIconId = R.drawable.eye_open;
                int eyeCloseIconId = R.drawable.eye_close;
                // The icon is chosen from the flag after it flips: eye_close while masked,
                // eye_open while plain text shows.
                if (!newPwdHidden) {
                    switchNewPwdEye.setImageDrawable(context.getResources().getDrawable(eyeCloseIconId));
                } else {
                    switchNewPwdEye.setImageDrawable(context.getResources().getDrawable(eyeOpenIconId));
                }
                break;
            case 4:
                resetPwd();
                break;
            case 5:
                if (oldPwdInput != null) {
                    if (!oldPwdHidden) {
                        oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    oldPwdHidden = !oldPwdHidden;
                    oldPwdInput.postInvalidate();
                    Editable oldPwdEditable = oldPwdInput.getText();
                    if (oldPwdEditable instanceof Spannable) {
                        Spannable spanText = oldPwdEditable;
                        Selection.setSelection(spanText, oldPwdEditable.length());
                    }
                }
                // Same icon rule as the new-password eye, written as one conditional.
                switchOldPwdEye.setImageDrawable(context.getResources().
                        getDrawable(oldPwdHidden ? R.drawable.eye_open : R.drawable.eye_close));
                break;
        }
    }

    /**
     * Checks run in order, and the first failure shows one toast and stops: network, empty, length
     * 6 to 20, allowed characters, then a match with the saved password. Only a full match moves
     * the screen to step two.
     */
    private void checkOldPwd() {
        ApkUtils.getInstance();
        if (!PhoneInfo.isNetworkAvailable(context)) {
            String str = NotchUtils.getString(context, "network_unavailable");
            ToastUtil.showToast(context, str);
            return;
        }
        // The saved password is fetched through RidProvider under the "USER_P002" key that
        // parseResetResponse also writes.
        String savedPwd = RidProvider.getInstance().getString(prefs, "USER_P002");
        String oldPwdText = oldPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwdText)) {
            String str = NotchUtils.getString(context, "please_enter_pwd");
            ToastUtil.showToast(context, str);
            return;
        }
        int len = oldPwdText.length();
        // Length is measured after trimming, so "  abc12 " counts as 5 characters and is rejected.
        if ((len < 6) || (len > 20)) {
            String str = NotchUtils.getString(context, "user_pwd_be_error");
            ToastUtil.showToast(context, str);
            return;
        }
        // For example "abc_123" passes the length check at 7 characters but fails here because the
        // underscore is outside 0-9, A-Z and a-z.
        if (!isValidPwd(oldPwdText)) {
            String str = NotchUtils.getString(context, "user_pwd_be_error");
            ToastUtil.showToast(context, str);
            return;
        }
        // Comparison is exact and case-sensitive against the trimmed input.
        if (savedPwd.equals(oldPwdText)) {
            String str = NotchUtils.getString(context, "pwd_reset_confirm_success");
            ToastUtil.showToast(context, str);
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.VISIBLE);
        } else {
            String str = NotchUtils.getString(context, "user_pwd_be_error");
            ToastUtil.showToast(context, str);
        }
    }

    /**
     * Routes the system back key through exitPage so the keyboard is hidden along with the default
     * back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitPage();
    }

    /**
     * Hides the keyboard via the old password field's window token before closing, so it does not
     * stay up over the previous screen.
     */
    private void exitPage() {
        hideKeyboard(oldPwdInput);
        finish();
    }

    /**
     * Validates the two new-password fields in order, each failure ending with one toast, then
     * shows a progress dialog and posts the request. The network check comes after all local
     * checks, so input errors are reported even when offline.
     */
    private void resetPwd() {
        String newPwd = newPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            String str = NotchUtils.getString(context, "please_set_password");
            ToastUtil.showToast(context, str);
            return;
        }
        String newPwdConfirm = confirmPwdInput.getText().toString().trim();
        if (TextUtils.isEmpty(newPwdConfirm)) {
            String str = NotchUtils.getString(context, "please_repeat_password");
            ToastUtil.showToast(context, str);
            return;
        }
        // Both trimmed values must be 6 to 20 characters; for example "abc12" at 5 characters goes
        // straight to the "account_password_length" toast in the else branch.
        if ((!TextUtils.isEmpty(newPwd)) && (newPwd.length() >= 6) && (newPwd.length() <= 20)
                && (!TextUtils.isEmpty(newPwdConfirm)) && (newPwdConfirm.length() >= 6) && (newPwdConfirm.length() <= 20)) {
            IdentifyCodeRequester identifyCodeRequester = IdentifyCodeRequester.getInstance();
            // Character rules here come from IdentifyCodeRequester.checkPassword, applied to both
            // fields before they are compared with each other.
            if ((!identifyCodeRequester.checkPassword(newPwd)) || (!identifyCodeRequester.checkPassword(newPwdConfirm))) {
                String str = NotchUtils.getString(context, "password_group");
                ToastUtil.showToast(context, str);
                return;
            }
            if (!TextUtils.equals(newPwd, newPwdConfirm)) {
                String str = NotchUtils.getString(context, "two_unlike");
                ToastUtil.showToast(context, str);
                return;
            }
            ApkUtils apkUtils = ApkUtils.getInstance();
            if (!PhoneInfo.isNetworkAvailable(context)) {
                String str = NotchUtils.getString(context, "network_unavailable");
                ToastUtil.showToast(context, str);
                return;
            }
            // The dialog shown here is dismissed in both callbacks, so every finished request
            // clears it.
            AddCompleteListener listener = AddCompleteListener.getInstance();
            listener.setContext(context);
            listener.show("user_pwd_resetting");
            // The request JSON carries the trimmed new password, and the same newPwd value is
            // captured by the callback so it can be saved on success.
            String requestMessage = buildResetRequest(phoneNumber, newPwd);
            // The JSON text is passed through CryptoUtil.encrypt and only the returned string is
            // sent.
            String enRequestMessage = CryptoUtil.encrypt(requestMessage);
            HttpClient.getInstance().post(CommonData.GETBACKPWD_URL, enRequestMessage, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(String str) {
                    Log.d("PassWordReset", "response = " + str);
                    listener.dismiss();
                    // An empty body is treated like a failure and shows "server_exception"; any
                    // non-empty body is handed to parseResetResponse.
                    if (!TextUtils.isEmpty(str)) {
                        parseResetResponse(str, newPwd);
                    } else {
                        Log.d("PassWordReset", "response is empty");
                        String str2 = NotchUtils.getString(context, "server_exception");
                        ToastUtil.showToast(context, str2);
                    }
                }

                @Override
                public void onFailed(String str) {
                    listener.dismiss();
                    Log.d("PassWordReset", "onFailed = " + str);
                    String str2 = NotchUtils.getString(context, "server_exception");
                    ToastUtil.showToast(context, str2);
                }
            });
        } else {
            String str = NotchUtils.getString(context, "account_password_length");
            ToastUtil.showToast(context, str);
        }
    }
    /**
     * Maps the reply to a toast. Only status "1" with flag "1" saves the password and closes the
     * screen; flag "2" and "3" give their own messages, and anything else, including bad JSON,
     * gives "server_exception".
     */
    private void parseResetResponse(String response, String pwd) {
        try {
            JSONObject jsonObj = new JSONObject(response);
            // optString returns an empty string for a missing key, so a reply lacking "status" or
            // "flag" falls through to the "server_exception" branches instead of throwing.
            String status = jsonObj.optString("status");
            String flag = jsonObj.optString("flag");
            Log.d("PassWordReset", "status = " + status + ", flag = " + flag);
            if (TextUtils.equals(status, "1")) {
                if (TextUtils.equals(flag, "1")) {
                    String str = NotchUtils.getString(context, "user_pwd_success_reset");
                    ToastUtil.showToast(context, str);
                    // Updating "USER_P002" here is what makes a later step-one check accept the
                    // new password.
                    RidProvider.getInstance().putString(prefs, "USER_P002", pwd);
                    exitPage();
                } else if (TextUtils.equals(flag, "2")) {
                    String str = NotchUtils.getString(context, "user_phone_num_un_bound");
                    ToastUtil.showToast(context, str);
                } else if (TextUtils.equals(flag, "3")) {
                    String str = NotchUtils.getString(context, "user_pwd_reset_sample");
                    ToastUtil.showToast(context, str);
                } else {
                    String str = NotchUtils.getString(context, "server_exception");
                    ToastUtil.showToast(context, str);
                }
            } else {
                String str = NotchUtils.getString(context, "server_exception");
                ToastUtil.showToast(context, str);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("PassWordReset", "exception = " + e.getMessage());
            String str = NotchUtils.getString(context, "server_exception");
            ToastUtil.showToast(context, str);
        }
    }

    /**
     * Builds the request body from the phone number, the new password and device and app details
     * read from PhoneInfo, ApkInfo and ApkUtils. It returns null when any step throws, because
     * result is only set after the whole object is built.
     */
    private String buildResetRequest(String phoneNumber, String pwd) {
        String result = null;
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("phoneNum", phoneNumber);
            jsonObj.put("pwd", pwd);
            ApkUtils apkUtils = ApkUtils.getInstance();
            // The device fields are sent under the short keys below, for example the channel id as
            // "chid" and the sub-channel id as "subchid".
            String aid = PhoneInfo.getAndroidId(context);
            String imei = PhoneInfo.getImei(context);
            String imsi = PhoneInfo.getImsi(context);
            String packageName = context.getPackageName();
            String model = PhoneInfo.getModel();
            String display = PhoneInfo.getScreenSize(context);
            int compVer = ApkInfo.getCompVersion(context);
            int mainVer = ApkInfo.getMainVersion(context);
            int otaVer = apkUtils.getOtaVersion();
            int channelId = apkUtils.getChannelId();
            int subChannelId = apkUtils.getSubChannelId();
            jsonObj.put("aid", aid);
            jsonObj.put("imei", imei);
            jsonObj.put("imsi", imsi);
            jsonObj.put("pkgName", packageName);
            jsonObj.put("model", model);
            jsonObj.put("screen", display);
            jsonObj.put("compVer", compVer);
            jsonObj.put("mainVer", mainVer);
            jsonObj.put("otaVer", otaVer);
            jsonObj.put("chid", channelId);
            jsonObj.put("subchid", subChannelId);
            // toString gives the compact one-line JSON that resetPwd then encrypts.
            result = jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("PassWordReset", "excepiton = " + e.getMessage());
        }
        return result;
    }

    /**
     * Does nothing for a null view. It uses the view's window token, so the view must be attached
     * to this window for the keyboard to close.
     */
    private void hideKeyboard(View view) {
        if (null == view) {
            return;
        }
        // getSystemService may return null, hence the check before hiding the soft input.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * No-op TextWatcher, so the anonymous watchers in initViews only need to override
     * afterTextChanged.
     */
    class EmptyTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) { }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    }

    /**
     * Accepts only ASCII letters and digits, 6 to 20 of them, matched against the whole string.
     */
    private boolean isValidPwd(String content) {
        // The pattern is compiled again on every call; the anchors plus matches() require the full
        // string to fit, so "abc123!" fails because of the exclamation mark.
        Pattern p = Pattern.compile("^[0-9A-Za-z]{6,20}$");
        Matcher m = p.matcher(content);
        return m.matches();
    }
}
