/*
 * Runs a feedback screen where the user types a message, optionally adds a phone number and a
 * second contact number (qqEdit), attaches up to three pictures and submits everything through
 * VersionManager.sendFeedback. onCreate sets the layout and calls initViews to bind the edit
 * fields and the submit, finish and contact-group handlers. It then wires the clear icons, picture
 * slots, title bar, FAQ link and contact lines. The activity is the TextWatcher for all three
 * edits, so each edit reruns afterTextChanged, which enables submit and toggles the counter and
 * clear icons. pictureBitmaps and picturePaths are parallel lists that the picker and delete
 * handlers keep index-aligned.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.maid.VersionManager;
import com.mibelor.maid.BackgroundHelper;
import com.mibelor.maid.pay.NotchUtils;
import com.mibelor.maid.pay.BitmapLoader;
import com.mibelor.maid.ApkUtils;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.model.FeedbackRequestInfo;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.util.CommonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class FeedbackActivity extends BaseActivity2 implements TextWatcher {

    private String logTag = "FeedbackActivity";
    private Map<Integer, Integer> typeCodes = new HashMap<>();
    private Map<Integer, String> typeNames = new HashMap<>();
    private List<RadioButton> radioButtons = new ArrayList<>();
    private int feedbackType = -1;

    private EditText phoneEdit;
    private ImageView clearPhoneView;
    private EditText qqEdit;
    private ImageView clearQqView;
    private EditText feedbackEdit;
    private Button submitButton;
    private TextView wordNumText;
    private TextView wordNumTotalText;

    private Context context;
    /**
     * Singleton obtained and initialised in onCreate; the submit handler uses it later to send the
     * request, so it must be set before any click.
     */
    private VersionManager checked;

    /**
     * Caps both the number of picture slots and the number of attached pictures, and is also
     * formatted into the upload title text.
     */
    private final int maxPictures = 3;
    private final int maxPictureBytes=200 * 1024;
    /**
     * Index i here always pairs with index i in picturePaths: both are appended together in
     * pickPicture and removed together by the delete button.
     */
    private ArrayList<Bitmap> pictureBitmaps = new ArrayList<>();
    private ArrayList<String> picturePaths = new ArrayList<>();
    private LinearLayout uploadPicLayout;
    private TextView uploadPicTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 不显示程序的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must be assigned before initViews runs, because initViews passes context to ResourceUtil
        // when styling the submit and finish buttons.
        context = this;
        // 设置显示内容
        int resid = R.layout.ly_feedback;
        if (resid > 0) {
            setContentView(resid);
            initViews();
        }
        // Initialised after the layout is set; only the submit click reads it, so the order
        // relative to initViews does not matter at bind time.
        checked = VersionManager.getInstance();
        checked.init(context);

        resid = R.id.et_address;
        if (resid > 0) {
            phoneEdit = (EditText) findViewById(resid);
            resid = R.drawable.dr_feeback2;
            BackgroundHelper.setBackgroundDrawable(resid, phoneEdit, getResources());
            phoneEdit.addTextChangedListener(this);
        }

        resid = R.id.et_qq;
        if (resid > 0) {
            qqEdit = (EditText) findViewById(resid);
            resid = R.drawable.dr_feeback2;
            BackgroundHelper.setBackgroundDrawable(resid, qqEdit, getResources());
            qqEdit.addTextChangedListener(this);
        }

        resid = R.id.iv_clear;
        if (resid > 0) {
            clearPhoneView = (ImageView) findViewById(resid);

            // Relies on phoneEdit already being found (by initViews and again above); the clear
            // icon starts hidden when the field is blank or only whitespace.
            String account = phoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                clearPhoneView.setVisibility(View.GONE);
            } else {
                clearPhoneView.setVisibility(View.VISIBLE);
            }

            clearPhoneView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (phoneEdit != null) {
                        phoneEdit.setText("");
                    }
                }
            });

            phoneEdit.addTextChangedListener(this);
        }

        resid = R.id.iv_clear_qq;
        if (resid > 0) {
            clearQqView = (ImageView) findViewById(resid);

            String account = qqEdit.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                clearQqView.setVisibility(View.GONE);
            } else {
                clearQqView.setVisibility(View.VISIBLE);
            }

            clearQqView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (qqEdit != null) {
                        qqEdit.setText("");
                    }
                }
            });

            qqEdit.addTextChangedListener(this);
        }

        resid = R.id.editTextFeedback;
        if (resid > 0) {
            feedbackEdit = (EditText) findViewById(resid);
            resid = R.drawable.dr_feeback2;
            BackgroundHelper.setBackgroundDrawable(resid, feedbackEdit, getResources());
            feedbackEdit.addTextChangedListener(this);
        }

        resid = R.id.noInput;
        if (resid > 0) {
            // Tapping the input area outside a field hides the soft keyboard using the tapped
            // view's window token.
            findViewById(resid).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    InputMethodManager manager = (InputMethodManager) FeedbackActivity.this.getSystemService("input_method");
                    if (Build.VERSION.SDK_INT >= 3) {
                        manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });
        }

        uploadPicLayout = findViewById(R.id.ll_upload_pic);
        uploadPicTitle = findViewById(R.id.tv_upload_pic_title);
        // The format string receives maxPictures, so the title shows a limit of 3; the span below
        // colours from the first "(" to the end of the text.
        String picTitle = String.format(context.getResources().getString(R.string.upload_pic_title), maxPictures);
        SpannableString colorPicTitle = new SpannableString(picTitle);
        colorPicTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.add_header_text_color)), picTitle.indexOf("("), picTitle.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        uploadPicTitle.setText(colorPicTitle);
        // Builds the initial slot row; with no pictures this yields a single add slot.
        refreshPictureViews();

        placeholder();

        setupTitleBar();

        setupFaqPrompt();

        setupContactViews();
    }

    /**
     * Fills the phone and contact-group lines from the "appsConfig" preferences, falling back to
     * string resources when a preference is null or empty. Each value is wrapped in underline tags
     * and rendered with Html.fromHtml.
     */
    private void setupContactViews() {
        SharedPreferences preferences = getSharedPreferences("appsConfig", Context.MODE_PRIVATE);

        int resId = R.id.tv_tel;
        if (resId != 0) {
            TextView contactph = findViewById(resId);
            final String tel;
            String configTel = preferences.getString("tel", null);
            // Prefers a non-empty "tel" preference; otherwise the bundled telephone string is
            // used.
            if (configTel != null && configTel.length() != 0 ) {
                tel = configTel;
            } else {
                int telId = R.string.telephone;
                if (telId != 0) {
                    tel = context.getResources().getString(telId);
                } else {
                    tel = configTel;
                }
            }
            resId = R.string.tx_tel;
            String preText = context.getResources().getString(resId, "<u>" + tel + "</u>");
            contactph.setText(Html.fromHtml(preText));
            contactph.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    startActivity(intent);
                }
            });
        }

        resId = R.id.tv_qg;
        if (resId != 0) {
            TextView qqGroupText = findViewById(resId);
            // Same fallback rule as the phone line: an empty or missing "qg" preference falls back
            // to the qq_group resource.
            String qg = preferences.getString("qg", null);
            if (qg == null || qg.length() == 0) {
                if (R.string.qq_group != 0) {
                    qg = context.getResources().getString(R.string.qq_group);
                }
            }
            resId = R.string.tx_qg;
            if (resId != 0) {
                String qqGroupStr = context.getResources().getString(resId, "<u>" + qg + "</u>");
                qqGroupText.setText(Html.fromHtml(qqGroupStr));
            }
            qqGroupText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    PackageManager manager = getPackageManager();
                    // Launches the first installed of the two hard-coded packages; if neither is
                    // installed nothing happens. Any exception thrown while starting the app is
                    // only printed, so the tap silently does nothing.
                    try {
                        if (ApkUtils.isAppInstalled(context, "com.tencent.mobileqq")) {
                            Intent intent2 = manager.getLaunchIntentForPackage("com.tencent.mobileqq");
                            startActivity(intent2);
                        } else if (ApkUtils.isAppInstalled(context, "com.tencent.qqlite")) {
                            Intent intent2 = manager.getLaunchIntentForPackage("com.tencent.qqlite");
                            startActivity(intent2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any open second grade dialog whenever the screen comes back to the foreground or
        // regains focus, below as well.
        GradeDialogHelper.dismissSecondGradeDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GradeDialogHelper.dismissSecondGradeDialog();
    }

    /**
     * 验证整个字符串是否为手机号码
     *
     * @return true-是手机号码，false-不是手机号码
     */
    public boolean isValidPhone(String str) {
        // Accepts exactly 11 digits: a listed prefix followed by 8 digits. For example
        // "13812345678" matches (13 plus 8 digits). For the 14 and 15 prefixes the third digit may
        // be any digit except 4, so "15412345678" fails.
        return Pattern.compile("^((13[0-9])|(14[^4,\\D])|(15[^4,\\D])|(17[\\d])|(18[0-9])|166|198|199)\\d{8}$").matcher(str).matches();
    }

    /**
     * 验证整个字符串是否为qq号码
     *
     * @return true-是qq号码，false-不是qq号码
     */
    public boolean isValidQq(String str) {
        // Accepts 5 to 10 digits with a non-zero first digit: "10001" passes, while "01234" and
        // "1234" fail.
        return Pattern.compile("^[1-9][0-9]{4,9}$").matcher(str).matches();
    }

    /**
     * Turns the FAQ word inside the prompt text into a clickable, recoloured link that opens
     * FaqActivity.
     */
    private void setupFaqPrompt( ) {
        int promptId = R.id.tx_prompt;
        if (promptId != 0) {
            TextView promptText = (TextView) findViewById(promptId);
            promptText.setTypeface(NotchUtils.getTypeface(FeedbackActivity.this));
            String faqString = getResources().getString(R.string.faq);
            String promptString = promptText.getText().toString();

            if (faqString != null) {
                SpannableStringBuilder builder = new SpannableStringBuilder(promptString);
                // If the FAQ word is absent, indexOf gives -1, start is clamped to 0 and end
                // becomes the word length minus one.
                int start = promptString.indexOf(faqString);
                int end = start + faqString.length();
                if (start < 0) {
                    start = 0;
                }
                // The listener passed here is never read; FaqLinkSpan.onClick always opens
                // FaqActivity itself.
                Object link = new FaqLinkSpan(null);

                builder.setSpan(link, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                promptText.setText(builder);
                // Without LinkMovementMethod the TextView would not dispatch taps to the
                // ClickableSpan.
                promptText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Notifies BackPressHandler once per back press, ignoring auto-repeats. Returning the
        // super result keeps the default back handling, which finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            BackPressHandler.getInstance().onBackPressed(context, true);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setupTitleBar() {
        ImageButton mBack = (ImageButton) findViewById(R.id.ib_back);
        // The icon is set twice; the second call at the next step determines the one that is
        // shown.
        mBack.setImageResource(R.drawable.button_back);
        TextView mTitle = (TextView) findViewById(R.id.title);
        mBack.setImageResource(R.drawable.button_back_normal_black);
        mTitle.setTextColor(getResources().getColor(R.color.color_333333));
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler is notified before finish(), and the keyboard is hidden afterwards
                // using the button's window token.
                BackPressHandler.getInstance().onBackPressed(context, true);
                finish();
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (Build.VERSION.SDK_INT >= 3) {
                    manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });

        // A themed title background is applied to the back button's parent only when a non-empty
        // theme name is set.
        if (!"".equals(ResourceUtil.getThemeName())) {
            ViewParent vp = mBack.getParent();
            if (vp != null && vp instanceof View) {
                ConfigBridge.setBackground((View) vp, ResourceUtil.getBackground(context, "add_title_bg"), "viewParent");
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Masking with 0xFF strips the pointer index so multi-touch downs still read as
        // ACTION_DOWN. A touch that no child consumed hides the keyboard, using submitButton's
        // token as a handle on this window.
        switch (event.getAction() & 0xFF) {
            case MotionEvent.ACTION_DOWN:
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (Build.VERSION.SDK_INT >= 3 && submitButton != null) {
                    manager.hideSoftInputFromWindow(submitButton.getWindowToken(), 0);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Binds the three edit fields and the counters, then installs the submit, finish and
     * contact-group handlers. Must run after setContentView, since every findViewById here depends
     * on the inflated layout.
     */
    public void initViews() {
        phoneEdit = (EditText) findViewById(R.id.et_address);
        phoneEdit.setTypeface(NotchUtils.getTypeface(FeedbackActivity.this));
        qqEdit = (EditText) findViewById(R.id.et_qq);
        qqEdit.setTypeface(NotchUtils.getTypeface(FeedbackActivity.this));
        feedbackEdit = (EditText) findViewById(R.id.editTextFeedback);
        feedbackEdit.setTypeface(NotchUtils.getTypeface(FeedbackActivity.this));
        wordNumText = (TextView) findViewById(R.id.word_num);
        wordNumTotalText = (TextView) findViewById(R.id.word_num_total);

        int resid = R.id.button_feedback_submit;
        if (resid > 0) {
            submitButton = (Button) findViewById(resid);
            ConfigBridge.setBackground(submitButton, ResourceUtil.getDrawable(context, "dr_feedback_br_dr"), "button_feedback_submit");
            submitButton.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    // An invalid phone or contact number is blanked instead of rejected, so
                    // submission can go ahead with just the message.
                    String phone = phoneEdit.getText().toString();
                    if (!isValidPhone(phone)) {
                        phone = "";
                    }
                    String content = feedbackEdit.getText().toString();
                    String qq = qqEdit.getText().toString();
                    if (!isValidQq(qq)) {
                        qq = "";
                    }

                    ApkUtils.prepare();
                    // Checks run in order: network, phone length, empty content, then content over
                    // 128 characters. The first failure shows a toast and aborts the submit.
                    if (!PhoneInfo.isNetworkAvailable(context)) {
                        int error = R.string.network_error_retry;
                        Toast.makeText(FeedbackActivity.this.getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (phone.length() > 32) {
                        int error = R.string.error_ceelphone_long;
                        Toast.makeText(FeedbackActivity.this.getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (content == null || content.length() <= 0) {
                        int error = R.string.error_feedback_content;
                        Toast.makeText(FeedbackActivity.this.getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        return;
                    } else if (content.length() > 128) {
                        int error = R.string.error_feedback_content_long;
                        Toast.makeText(FeedbackActivity.this.getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    int type = feedbackType;

                    FeedbackRequestInfo requestInfo = new FeedbackRequestInfo();
                    requestInfo.setContent(content);
                    requestInfo.setType(feedbackType);
                    requestInfo.setPhoneNum(phone);
                    requestInfo.setQqNum(qq);
                    // The list object itself is handed to the request; later edits to picturePaths
                    // act on that same object.
                    requestInfo.setLocalPathList(picturePaths);
                    checked.sendFeedback(requestInfo);

                    int feedback_success_tips = R.string.feedback_success_tips;
                    // Clearing the fields fires afterTextChanged, which disables submit and hides
                    // the counter and clear icons.
                    phoneEdit.setText("");
                    feedbackEdit.setText("");
                    qqEdit.setText("");
                    int noinput = R.id.noInput;
                    if (feedback_success_tips > 0) {
                        // On success the input area is hidden and the finish panel is shown in its
                        // place, and the keyboard is dismissed.
                        LinearLayout noinputView = (LinearLayout) findViewById(noinput);
                        noinputView.setVisibility(View.GONE);
                        int finishid = R.id.finish;
                        if (feedback_success_tips > 0) {
                            View finishView = findViewById(finishid);
                            finishView.setVisibility(View.VISIBLE);
                            InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (manager != null) {
                                manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }
                            ConfigBridge.setBackground((View) ConfigBridge.findView("feedbakc_finish", finishView), ResourceUtil.getDrawable(context, "feedbakc_finish"), "feedbakc_finish");
                        }
                    }

                }
            });
        }

        resid = R.id.button_feedback_finish;
        Button button = (Button) findViewById(resid);
        ConfigBridge.setBackground(button, ResourceUtil.getDrawable(context,"user_button_bg_selector"), "button_feedback_finish");
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView QqContact = (TextView) findViewById(R.id.tv_contact_qq);
        // Read from the "USERINFO" preferences and only logged; nothing below depends on it.
        boolean status = RidProvider.getInstance().getBoolean(getSharedPreferences("USERINFO", Context.MODE_PRIVATE), CommonData.USER_STATUS);
        Log.d(logTag, "status = " + status);

        final SharedPreferences sharedPrefs = getSharedPreferences("appsConfig", Context.MODE_PRIVATE);
        String qg = "qg";
        int id;
        String defaultGroup = null;
        // Looked up by name at runtime, so a missing qq_group resource leaves defaultGroup null
        // instead of failing.
        id = getResources().getIdentifier("qq_group", "string", this.getPackageName());
        if (id > 0) {
            defaultGroup = getResources().getString(id);
        }
        String qq_group = sharedPrefs.getString(qg, defaultGroup);

        Log.d(logTag, "qq_group = " + qq_group + ", " + defaultGroup);
        if (!TextUtils.isEmpty(qq_group)) {
            String feedbackQueContact_24 = String.format(getResources().getString(R.string.feedback_contact_qq), qq_group);
            // Html.fromHtml collapses raw newlines, so they are converted to <br> first. Each
            // occurrence of the group number is then wrapped in a blue font tag.
            feedbackQueContact_24 = feedbackQueContact_24.replace("\n", "<br>");
            feedbackQueContact_24 = feedbackQueContact_24.replace(qq_group, "<font color='#4267b2'>" + qq_group + "</font>");
            QqContact.setText(Html.fromHtml(feedbackQueContact_24));
        }

        QqContact.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String qg = "qg";
                String qq_group_key = null;
                // The join key is stored under "qg" + "k", i.e. "qgk". When that is empty, the
                // qq_group_key string resource is used, and the result may still be null when
                // passed to joinQqGroup.
                String key = qg + "k";
                qq_group_key = sharedPrefs.getString(key, qq_group_key);
                if (qq_group_key == null || qq_group_key.length() == 0) {
                    int id = getResources().getIdentifier("qq_group_key", "string", getPackageName());
                    if (id > 0) {
                        qq_group_key = getResources().getString(id);
                    }
                }

                ApkUtils.joinQqGroup(context, qq_group_key);
            }
        });
    }

    @Override
    public void afterTextChanged(Editable arg0) {
        boolean enable = false;
        boolean isPhoneValid = true;
        if (phoneEdit.getText().toString() != null
                && phoneEdit.getText().toString().length() > 0
                && feedbackEdit.getText().toString() != null
                && feedbackEdit.getText().toString().length() > 0
                && isValidPhone(phoneEdit.getText().toString())) {
            enable = true;
            isPhoneValid = true;
        } else {
            isPhoneValid = false;
        }
        if (qqEdit.getText().toString() != null
                && qqEdit.getText().toString().length() > 0
                && feedbackEdit.getText().toString() != null
                && feedbackEdit.getText().toString().length() > 0
                && isValidQq(qqEdit.getText().toString())) {
            enable = true;
        } else {
            // A failing contact number only clears enable when the phone was also invalid, so one
            // valid contact field is enough.
            if (!isPhoneValid) {
                enable = false;
            }
        }

        submitButton.setEnabled(enable);

        int inputLength = feedbackEdit.getText().toString().length();
        if (inputLength == 0) {
            wordNumText.setVisibility(View.GONE);
            wordNumTotalText.setVisibility(View.GONE);
        } else {
            wordNumText.setVisibility(View.VISIBLE);
            wordNumTotalText.setVisibility(View.VISIBLE);
            // Past 128 characters the counter keeps its last shown value; the submit handler
            // separately rejects such content.
            if (inputLength <= 128) {
                wordNumText.setText(String.valueOf(inputLength));
            }
        }

        // Keeps each clear icon visible only while its field has text. This check uses raw length,
        // unlike the trimmed check in onCreate.
        if (phoneEdit.getText().toString().length() > 0) {
            clearPhoneView.setVisibility(View.VISIBLE);
        } else {
            clearPhoneView.setVisibility(View.GONE);
        }

        if (qqEdit.getText().toString().length() > 0) {
            clearQqView.setVisibility(View.VISIBLE);
        } else {
            clearQqView.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Rebuilds every slot from pictureBitmaps. The view count is min(size + 1, maxPictures): 0
     * pictures give 1 add slot, 2 give 2 pictures plus an add slot, and 3 give 3 pictures with no
     * add slot.
     */
    private void refreshPictureViews() {
        uploadPicLayout.removeAllViews();
        int viewCount = Math.min(pictureBitmaps.size() + 1, maxPictures);
        for (int i = 0; i < viewCount; i++) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_feedback_upload_pic, null);
            ImageView picView = itemView.findViewById(R.id.iv_upload_pic);
            ImageView delView = itemView.findViewById(R.id.iv_upload_pic_del);

            // Only the last slot, and only while below the cap, becomes the add button without a
            // delete icon; every other slot shows a picture.
            if ((i == viewCount - 1) && (pictureBitmaps.size() != maxPictures)) {
                delView.setVisibility(View.GONE);
                picView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard(context, picView);
                        // Rechecked at click time so a stale add slot cannot push the count past
                        // maxPictures.
                        if (pictureBitmaps.size() < maxPictures) {
                            pickPicture(picView);
                        }
                    }
                });
            } else {
                delView.setVisibility(View.VISIBLE);
                picView.setImageBitmap(pictureBitmaps.get(i));
                // Copied into a final local so each delete handler removes its own index from both
                // lists before the row is rebuilt.
                final int index = i;
                delView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pictureBitmaps.remove(index);
                        picturePaths.remove(index);
                        refreshPictureViews();
                    }
                });
            }
            uploadPicLayout.addView(itemView);
        }
    }

    private void pickPicture(final ImageView imageView) {
        Log.d(logTag, "getBitmap: ");
        BitmapLoader.getInstance().pickImage(this, new BitmapLoader.ImagePickerCallback() {
            @Override
            public void imageLoadComplete(String path) {
                Log.d(logTag, "imageLoadComplete: path = " + path);
                // Decodes at the slot's current size, then merges it with BitmapLoader's cached
                // bitmap for the same path. The bitmap and path are appended together to keep the
                // lists aligned. A null decode only shows the error toast.
                Bitmap originBitmap = BitmapLoader.decodeBitmap(path, imageView.getWidth(), imageView.getHeight());
                if (originBitmap != null) {
                    Bitmap cacheBitmap = BitmapLoader.getCachedBitmap(path);
                    Bitmap showBitmap = BitmapLoader.mergeBitmap(cacheBitmap, originBitmap);
                    pictureBitmaps.add(showBitmap);
                    picturePaths.add(path);
                    refreshPictureViews();
                } else {
                    ToastUtil.show(context, context.getResources().getString(R.string.custom_more_error));
                }
            }

            @Override
            public void imageLoadFailed(String path) {
                Log.d(logTag, "imageLoadFailed: ");
                ToastUtil.show(context, getResources().getString(R.string.custom_more_error));
            }
        }, false, true);
    }

    private void hideKeyboard(Context context, View view) {
        // A null view or context is ignored instead of throwing.
        if (view == null|| context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void placeholder() {

    }

    /**
     * Link span for the FAQ prompt: it paints the text in the feedback_tx_c2 colour. Its click
     * ignores the stored listener and starts FaqActivity, restricted to this app's own package.
     */
    class FaqLinkSpan extends ClickableSpan {
        private final View.OnClickListener listener;

        public FaqLinkSpan(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.feedback_tx_c2));
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(widget.getContext(), FaqActivity.class);
            intent.setPackage(widget.getContext().getPackageName());
            widget.getContext().startActivity(intent);
        }
    }
}
