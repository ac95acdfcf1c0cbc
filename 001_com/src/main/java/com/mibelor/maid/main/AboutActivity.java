/*
 * Runs the About screen. It shows the installed version, opens the service protocol, privacy and
 * contact pages, checks a server for a newer build and offers to download it, and hides several
 * debug tools behind quick triple taps. An update check runs on a worker thread, stores the parsed
 * data in fields and preferences, then posts a message to the main-thread handler, which compares
 * version codes and shows either the update dialog or a toast. The clickTimes array is shared by
 * four tap targets, so taps on different views count toward the same triple tap. On close,
 * saveAboutState records whether a new-version badge was shown during the visit.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibelor.maid.IconCache;
import com.mibelor.maid.ViewUtil;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.pay.NotchUtils;
import com.mibelor.maid.pay.PayUtil;
import com.galtenor.kxqp.avds.AvdIdManager;
import com.galtenor.kxqp.avds.InitFactory;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.ui.toast.ToastHelper;
import com.galtenor.kxqp.util.CommonData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AboutActivity extends BaseActivity implements OnClickListener {

    /**
     * Both start at -1 and hold the display values read from DisplayUtil once onCreate runs.
     */
    int densityScale = -1;
    int screenDensity = -1;
    private Context context;
    private ImageView noticePointView;
    private TextView versionTextView;
    private TextView appNameTextView;
    private TextView gradeTextView;
    private ImageView logoImageView;
    /**
     * Kept in a field so the worker thread in checkUpdate can disconnect it in its finally block;
     * each check replaces it.
     */
    private HttpURLConnection downloadConnection;
    private SharedPreferences appPrefs;
    private int noticePointResId;
    /**
     * Set to true only by showVersionBadge, that is when the server reported a newer version
     * during this visit. saveAboutState reads it on close to choose which preference keys to write
     * or remove.
     */
    private boolean hasSeenAbout;
    private String tag = "AboutActivity";

    private ToastHelper dialogHelper;
    /**
     * Built lazily by showUpdateDialog and set back to null by either dialog button, so the next
     * update result builds a fresh dialog with current text.
     */
    private Dialog updateDialog = null;
    /**
     * Registered when the user accepts an update and unregistered in onDestroy.
     */
    private DownloadReceiver downloadReceiver;
    private String nowNewVersionMsg; // 显示最新版本提示信息
    private String networkErrorMsg; // 网络错误提示信息
    private String serverVersionName; // 服务器版本名

    private String[] menuItems = {"upgrade", "faq"};
    private String[] defaultMenuItems = {"upgrade"};
    /**
     * Filled by the worker thread in checkUpdate from the parsed server response and read on the
     * main thread when the user accepts the update; null until a check succeeds.
     */
    private String downloadUrl;

    /**
     * Timestamps of the last three taps, oldest first. Each tap shifts the entries left and stores
     * the current time last; when the oldest is under 1000 ms old, three taps landed within one
     * second. Example: taps at 0, 400 and 900 ms give [0, 400, 900], and 900 - 0 < 1000 triggers.
     * Because the array starts at zero, the first two taps can never trigger.
     */
    long[] clickTimes = new long[3];
    /**
     * showProgressDialog rebuilds it on every call. A finished check dismisses it, and the back
     * key both dismisses and nulls it, so every use checks for null first.
     */
    private Dialog progressDialog = null;

    /**
     * Bound to the main looper so work from checkUpdate and saveTestGroup can reach the UI through
     * it. what 0 means the check failed; what 1 carries the parsed result in its data bundle.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(context, networkErrorMsg, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 1:
                    // The check is over, so the spinner is removed before any dialog or toast
                    // appears.
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    Bundle bundle = (Bundle) msg.getData();
                    // The server code arrives as a string; an empty or missing value is treated
                    // the same as being up to date.
                    String version = (String) bundle.get("serverVersionCode");
                    if (!StringUtils.isEmpty(version)) {
                        int verCode = UpdateChecker.getInstance(context).getLocalVersionCode();
                        int serverVerCode = Integer.parseInt(version);
                        // The comparison result is saved under isNewVersion so it is still
                        // available after this screen closes.
                        Boolean isNewVersion = UpdateChecker.getInstance(context).isNewerVersion(verCode,
                                serverVerCode);
                        PrefsHelper.getInstance(context).putBoolean("isNewVersion", isNewVersion);
                        if (isNewVersion) { // 有新版本可下载
                            // A missing size reads as 0, and showUpdateDialog then leaves the size
                            // text out.
                            float size = bundle.getFloat("size", 0);
                            showUpdateDialog(size);
                            showVersionBadge(View.VISIBLE);
                            // Announces the newer build with the HaveNewVersion action, tagged
                            // from=about, to any receiver listening for that action.
                            Intent it = new Intent();
                            it.setAction("HaveNewVersion");
                            it.putExtra("msg", "msg");
                            it.putExtra("from", "about");
                            context.sendBroadcast(it);
                        } else {
                            Toast.makeText(context, nowNewVersionMsg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, nowNewVersionMsg,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView below, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = AboutActivity.this;
        // This activity is passed as both arguments; dumpAppData later calls showToastAsync on
        // this helper.
        dialogHelper = new ToastHelper(this, this);
        densityScale = DisplayUtil.getDensityScale(context);
        screenDensity = DisplayUtil.getScreenDensity(context);

        setContentView(R.layout.lyl_about_new);

        ImageButton btn = (ImageButton) findViewById(R.id.iv_back);
        btn.setImageResource(R.drawable.button_back_normal_black);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished first, and the keyboard is then hidden using this
                // button's window token.
                closeActivity();
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (Build.VERSION.SDK_INT >= 3) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                }
            }
        });
        TextView versionView = (TextView) findViewById(R.id.tv_version);
        PackageManager pm = context.getPackageManager();
        try {
            // If the lookup fails, the label keeps its layout text and gets no tap handler,
            // because the catch below only logs.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi != null) {
                String verName = "V " + pi.versionName;
                versionView.setText(verName);
                versionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A triple tap on the version label within one second opens the ad
                        // configuration dialog. The array is not reset afterwards, so a fourth
                        // quick tap opens the dialog again.
                        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                        //实现数组中的元素依次前移
                        clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
                        if (System.currentTimeMillis() - clickTimes[0] < 1000) {
                            showAdDebugInfo();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //协议
        TextView userProTextView = (TextView) findViewById(R.id.tv_protocol);
        // This entry is wired only when the layout provides the view.
        if (userProTextView != null) {
            userProTextView.setTag(3);
            userProTextView.setOnClickListener(this);
        }
        //隐私政策
        TextView privacyTextView = (TextView) findViewById(R.id.tv_privacy);
        privacyTextView.setTag(4);
        privacyTextView.setOnClickListener(this);

        // The company block is always hidden on this screen.
        LinearLayout companyLayout = (LinearLayout) findViewById(R.id.ll_company);
        companyLayout.setVisibility(View.GONE);

        logoImageView = (ImageView) findViewById(R.id.iv_logo);
        if (logoImageView != null) {
            logoImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Uses the same triple-tap test as the version label, but on the logo it opens
                    // the device information dialog.
                    System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                    //实现数组中的元素依次前移
                    clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
                    if (System.currentTimeMillis() - clickTimes[0] < 1000) {
                        showDeviceInfo();
                    }
                }
            });
        }
        appNameTextView = (TextView) findViewById(R.id.tv_app_name);
        if (appNameTextView != null) {
            appNameTextView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // A triple tap on the app name opens the test-group input dialog.
                    System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                    //实现数组中的元素依次前移
                    clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
                    if (System.currentTimeMillis() - clickTimes[0] < 1000) {
                        showNicknameDialog();
                    }
                }
            });
        }
        // Both messages are loaded before checkUpdate can start below, because the handler shows
        // them in its toasts.
        nowNewVersionMsg = (String) this.getResources().getText(R.string.now_is_new_version);
        networkErrorMsg = (String) this.getResources().getText(R.string.network_error_retry);
        String intentFrom = getIntent().getStringExtra("from");
        // Arriving with from=update starts a server check at once, without waiting for the user.
        if (TextUtils.equals(intentFrom, "update")) {
            checkUpdate();
        }
        gradeTextView = (TextView) findViewById(R.id.textView_grade);
        gradeTextView.setTag(2);
        gradeTextView.setOnClickListener(this);
        // A long press on the rate entry starts the app data dump and returns true to consume the
        // event, so no click follows it.
        gradeTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                dumpAppData();
                return true;
            }
        });
        View view1 = findViewById(R.id.top);
        if (view1 != null) {
            view1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // A triple tap on the top view toggles logging. Unlike the other targets, it
                    // clears clickTimes, so the next toggle needs three fresh taps.
                    System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
                    //实现数组中的元素依次前移
                    clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
                    if (System.currentTimeMillis() - clickTimes[0] < 1000) {
                        clickTimes = new long[3];
                        Context mContext = AboutActivity.this.context.getApplicationContext();
                        LogController logController = LogController.getInstance(mContext);
                        // The static LogController.enabled flag decides the direction. When
                        // logging is on, both flags are turned off and the controller is disabled.
                        // When it is off, both flags are turned on and the controller is enabled
                        // and refreshed. A null controller still gets the toast, but nothing
                        // changes.
                        if (LogController.enabled) {
                            ToastUtil.show(AboutActivity.this.context, "已关闭日志");
                            if (logController != null) {
                                Logger.enabled = false;
                                logController.disable();
                            }
                        } else {
                            ToastUtil.show(AboutActivity.this.context, "已开启日志");
                            if (logController != null) {
                                Logger.enabled = true;
                                logController.enable(mContext);
                                logController.refresh();
                            }
                        }
                    }
                }
            });
        }
        findViewById(R.id.contact_us_layout).setOnClickListener(this);
        /*QQ群信息*/
        appPrefs = getSharedPreferences("appsConfig", 0);
        // The group name stored under qg in appsConfig is used first; the bundled string is the
        // fallback when nothing is stored or the stored value is empty.
        String clusterName = context.getString(R.string.qq_group);
        clusterName = appPrefs.getString("qg", clusterName);
        if (TextUtils.isEmpty(clusterName)) {
            clusterName = context.getString(R.string.qq_group);
        }
        TextView qqGroupTv = (TextView) findViewById(R.id.qq_group);
        qqGroupTv.setText(clusterName);
    }

    /**
     * Collects the stored ad switch settings into text and shows it in a dialog whose DEBUG button
     * flips the stored ad_debug flag.
     */
    private void showAdDebugInfo() {
        StringBuilder sb = new StringBuilder();
        // From API 11 on, MODE_MULTI_PROCESS makes the preferences reload from disk, so values
        // written by another process are seen. Older versions use MODE_PRIVATE.
        SharedPreferences preferences = context.getSharedPreferences("adSwitcher", Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        appendAdConfig(preferences, sb);
        sb.append("redPocket:" + "\n");
        String redPocket = preferences.getString("redPocket2", "");
        // The stored JSON is parsed into a map. Only link is printed, and only when at least one
        // of picture, gif or link is set. Malformed JSON is logged, and the section then stays
        // empty.
        if (!TextUtils.isEmpty(redPocket)) {
            try {
                Map<String, String> resultMap = new JsonParser().toMap(redPocket);
                if (resultMap != null) {
                    String picture = resultMap.get("picture");
                    String gif = resultMap.get("gif");
                    String link = resultMap.get("link");
                    if (!TextUtils.isEmpty(picture) || !TextUtils.isEmpty(gif) || !TextUtils.isEmpty(link)) {
                        sb.append("*link: " + link + "\n");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        sb.append("stream:" + "\n");
        // Shows the stream id that AvdIdManager returns for the arguments 1 and an empty string.
        sb.append("*bdId: " + AvdIdManager.getStreamId(context, 1, "") + "\n");

        // The same text is logged and shown, so it can also be read from the log.
        Log.d(tag, "onClick: sb = " + sb.toString());
        String content = sb.toString();
        String title = "广告配置信息";
        Dialog dialog = new DialogUtil.Builder().setMessage(content)
                .setTitle(title)
                .setShowButtons(true)
                .setCancelable(true)
                .setRightText("DEBUG")
                .setClickListener(new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        // adDebug holds the value before the flip, so the toast names the new
                        // state: true before means the switch is now off.
                        if (dialog != null) {
                            dialog.dismiss();
                            Boolean adDebug = SpUtil.getBoolean(context, "user_phone_info",
                                    "ad_debug", false);
                            SpUtil.putBoolean(context, "user_phone_info",
                                    "ad_debug", !adDebug);
                            ToastUtil.show(context, adDebug ? "广告调试开关关闭" : "广告调试开关打开");
                        }
                    }
                })
                .build(context);
        // The dialog is shown only if the builder returned one that is not already on screen.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Appends one line per banner slot from 1 to b_total, then three fixed splash lines. Each line
     * shows the con, con2, con3 and subcon integers, where -1 marks a key that is not stored. With
     * b_total at 0, the banner header is followed directly by the splash section.
     */
    private void appendAdConfig(SharedPreferences preferences, StringBuilder sb) {
        int b_total = preferences.getInt("b_total", 0);
        sb.append("banner:" + "\n");
        for (int i = 1; i <= b_total; i++) {
            // The key prefix for slot i comes from InitFactory.getPref; each value key is that
            // prefix plus a suffix such as con2.
            String blName = InitFactory.getPref("bl", i);
            sb.append("*br" + i + " : " + preferences.getInt(blName + "con", -1) + " , "
                    + preferences.getInt(blName + "con2", -1) + " , "
                    + preferences.getInt(blName + "con3", -1) + " , "
                    + "sub = " + preferences.getInt(blName + "subcon", -1) + "\n");
        }
        sb.append("splash:" + "\n");
        sb.append("*sp1 : " + preferences.getInt("sl_1con", -1) + " , "
                + preferences.getInt("sl_1con2", -1) + " , "
                + preferences.getInt("sl_1con3", -1) + " , "
                + "sub = " + preferences.getInt("sl_1subcon", -1) + "\n");
        sb.append("*sp2 : " + preferences.getInt("sl_2con", -1) + " , "
                + preferences.getInt("sl_2con2", -1) + " , "
                + preferences.getInt("sl_2con3", -1) + " , "
                + "sub = " + preferences.getInt("sl_2subcon", -1) + "\n");
        sb.append("*sp3 : " + preferences.getInt("sl_3con", -1) + " , "
                + preferences.getInt("sl_3con2", -1) + " , "
                + preferences.getInt("sl_3con3", -1) + " , "
                + "sub = " + preferences.getInt("sl_3subcon", -1) + "\n");
    }

    /**
     * Announces the dump with a toast built from the app_data_dumping string, then hands the work
     * to dialogHelper.
     */
    private void dumpAppData() {
        String toastString = NotchUtils.getString(this, "app_data_dumping");
        Toast.makeText(this, toastString, Toast.LENGTH_SHORT).show();
        dialogHelper.showToastAsync();
    }

    /**
     * Focus is requested first, because the soft keyboard is shown for the focused view. Nothing
     * happens if the input service is missing.
     */
    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * Hides the keyboard through the given view's window token; a missing input service is
     * skipped.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d(tag, "imm = " + imm);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Builds the test-group dialog from resources looked up by name. Typing updates the OK text
     * color and the clear icon. OK or the keyboard's Go action saves through saveTestGroup, and
     * Cancel clears the field, hides the keyboard and closes the dialog.
     */
    private void showNicknameDialog() {
        int theme = NotchUtils.getStyleId(context, "pop_custom_dialog_theme");
        final Dialog dialog = new Dialog(context, theme);
        int layoutResource = getResources().getIdentifier("dialog_edit_nickname", "layout", getPackageName());
        dialog.setCanceledOnTouchOutside(false);
        // If the layout is not found, the dialog has no content, and the view lookups below depend
        // on that layout.
        if (layoutResource != 0) {
            dialog.getWindow().setContentView(layoutResource);
        }
        // The field and title are found inside the dialog's window, not the activity's layout.
        final EditText nicknameEt = (EditText) dialog.findViewById(NotchUtils.getId(context, "et_nickname"));
        nicknameEt.setHint("例如：A");
        TextView titleTv = (TextView) dialog.findViewById(NotchUtils.getId(context, "tv_title"));
        titleTv.setText("AB测试分组");
        // The keyboard request waits 200 ms, giving the dialog, which is shown at the end of this
        // method, time to appear first.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (nicknameEt != null) {
                    showKeyboard(nicknameEt);
                }
            }
        }, 200);
        final ImageView clearIv = (ImageView) dialog.findViewById(NotchUtils.getId(context, "iv_clear"));
        // The field starts empty, so the clear icon starts hidden.
        clearIv.setVisibility(nicknameEt.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        clearIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                nicknameEt.setText("");
            }
        });

        nicknameEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                TextView okTv = (TextView) dialog.findViewById(NotchUtils.getId(context, "tv_ok"));
                // Empty input gives the OK text the cancel color; any text gives it the OK color.
                okTv.setTextColor(NotchUtils.getColor(context, TextUtils.isEmpty(s) ? "button_cancel" : "button_ok"));
                clearIv.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        nicknameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action saves. Other editor actions return false and keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    saveTestGroup(nicknameEt, dialog);
                    return true;
                }
                return false;
            }
        });
        TextView cancelTv = (TextView) dialog.findViewById(NotchUtils.getId(context, "tv_cancle"));
        cancelTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The field is cleared before closing, so reopening starts empty even though this
                // dialog object is discarded.
                nicknameEt.setText("");
                nicknameEt.setSelection(0);
                hideKeyboard(view);
                dialog.dismiss();
            }
        });
        TextView okTv = (TextView) dialog.findViewById(NotchUtils.getId(context, "tv_ok"));
        okTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTestGroup(nicknameEt, dialog);
            }
        });
        // The dialog is shown only while the activity is not finishing, so it is never attached to
        // a closing window.
        if (!dialog.isShowing() && !((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Saves the typed group to a hidden file, and does nothing unless external storage is mounted.
     * File work runs on a background thread, and results return to the main thread through
     * handler, which shows a toast and closes the dialog.
     */
    private void saveTestGroup(EditText nicknameEt, final Dialog dialog) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && nicknameEt != null) {
            // The file sits at the external storage root, in a folder named after the package with
            // a leading dot, as .test.cfg.
            String path = Environment.getExternalStorageDirectory().toString() + "/" + "." + this.context.getPackageName() + "/";
            final File file = new File(path + ".test.cfg");
            String s = nicknameEt.getText().toString().trim();
            final String trim = s;
            Log.d(tag, "handleChangeAbResult: " + trim);
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    FileOutputStream fos = null;
                    // An empty entry clears the group. The file is deleted if present, and the
                    // same confirmation appears when it never existed. If the delete fails, no
                    // toast is posted and the dialog stays open.
                    if (TextUtils.isEmpty(trim)) {
                        if (file != null && file.exists()) {
                            if (file != null && file.exists() && file.delete()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(context, "已清空AB测试分组数据");
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(context, "已清空AB测试分组数据");
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                        }
                    } else {
                        // Any older file is removed, the parent folder is created when missing,
                        // and the trimmed text is written as UTF-8. On an exception only a stack
                        // trace is printed, so the dialog stays open with no message.
                        if (file != null) {
                            if (file.exists()) {
                                file.delete();
                            }
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            try {
                                file.createNewFile();
                                fos = new FileOutputStream(file);
                                OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");
                                BufferedWriter bw = new BufferedWriter(writer);
                                String changeInfo = trim;
                                Log.d(tag, "onClick: changeInfo = " + changeInfo);
                                bw.write(changeInfo);
                                bw.flush();
                                bw.close();
                                // The confirmation is posted only after the write, flush and close
                                // have succeeded.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(context, "已更新AB测试分组数据，请清除数据后查看");
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The underlying stream is closed even when writing failed; after
                                // a successful bw.close, this second close has no further effect.
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Assembles the version code, channel, user id, display group, device identifiers, OAID, CPU
     * and a fixed test flag into one text, and shows it in a dialog whose right button copies that
     * text.
     */
    private void showDeviceInfo() {
        final StringBuilder info = new StringBuilder();
        int versionCode = ApkInfo.getVersionCode(context);
        info.append("VerCode: \t" + versionCode + "\n");
        // A fixed line made of constants; it does not depend on the device.
        String currentVersion = "current" + ": \t" + 797 + "|" + 264300 + "\n";
        info.append(currentVersion);
        info.append("ChId: \t" + ApkInfo.getMainChannelId(context) + "-" + ApkInfo.getSubChannel(context));
        String androidId = PhoneInfo.getPhoneInfoOrMemory(context);
        String imei = PhoneInfo.getImei(context);
        List<String> list = PayUtil.getDeviceIdList(context);
        // info already holds the version and channel lines, so this test always passes and a
        // newline follows.
        if (!TextUtils.isEmpty(info.toString())) {
            info.append("\n");
        }
        VersionManager versionManager = VersionManager.getInstance();
        versionManager.load(context);
        final String uid = versionManager.getUid();
        // An empty user id, Android id, IMEI or OAID is left out rather than printed blank.
        if (!TextUtils.isEmpty(uid)) {
            info.append("Uid: \t" + " " + uid + "\n");
        }
        int group = DisplayUtil.getGroup(context);
        info.append("Group: \t" + group + " (" + DisplayUtil.getGroupName(group) + ")" + "\n");
        if (!TextUtils.isEmpty(androidId)) {
            info.append("AndroidId: \t" + androidId);
        }
        // The separator before the IMEI line is added only when an IMEI will actually be printed.
        if (!TextUtils.isEmpty(info.toString()) && !TextUtils.isEmpty(imei)) {
            info.append("\n");
        }
        if (!TextUtils.isEmpty(imei)) {
            info.append("IMEI: \t" + imei);
        }
        if (!TextUtils.isEmpty(info.toString()) && list.size() > 0) {
            info.append("\n");
        }
        // Each list entry is printed with its index, with newlines between entries but none after
        // the last; an empty list adds nothing.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                info.append("IMIES[" + i + "]: \t" + list.get(i));
                if (i < list.size() - 1) {
                    info.append("\n");
                }
            }
        }
        String oaid = ApkInfo.getOaid(context);
        if (!TextUtils.isEmpty(oaid)) {
            info.append("\n");
            info.append("OAID: \t" + oaid);
        }
        // CPU and test lines always close the text, each on its own line.
        info.append("\n");
        info.append("Cpu: \t" + PhoneInfo.getCpuName());
        info.append("\n");
        info.append("TEST: \t" + "false");
        String content = info.toString();
        String title = "";
        String btnLeft = "确定";
        // The right-button listener copies the text built in info, which is declared final for
        // that reason; the left listener does nothing.
        Dialog dialog = DialogUtil.createDialog(context, true, content, true, title, btnLeft,
                new DialogUtil.DialogClickListener() {

                    @Override
                    public void onClickRight(Dialog dialog) {
                        copyToClipboard(context, info.toString());
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickLeft(Dialog dialog) {

                    }
                }, false, null);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }

    // 按键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first press of back, not a key repeat, is reported to NavigationManager. The
        // super result is still returned, so the default back handling continues.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    NavigationManager.getInstance().handleBack(context, true);
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id: the rate entry, the service protocol, the privacy policy and the
        // contact row.
        int id = view.getId();
        if (id == R.id.textView_grade) {
            // Reports the rate click as event 105, opens app rating, then sends a stats record.
            EventTracker.getInstance().newBuilder().setEventId(105).setType(1).build().report(context);
            GradeDialogHelper.rateCurrentApp(context);
            StatsReporter.report(context, "460", null, "set_a000", "1", "3", null);
        } else if (id == R.id.tv_protocol) {
            // Opens InformActivity with the protocol address passed as click_url, and does nothing
            // when that CommonData address is empty. The slide animation replaces the default
            // transition.
            Intent intent = new Intent(context, InformActivity.class);
            String url = (String) CommonData.APP_SERVICE_PROTOCOL_20_URL;
            if (!TextUtils.isEmpty(url)) {
                intent.putExtra("click_url", url);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                AboutActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        } else if (id == R.id.tv_privacy) {
            // Follows the same flow as the protocol entry, using the privacy address.
            Intent intent = new Intent(context, InformActivity.class);
            String url = (String) CommonData.PRIVACY_20_URL;
            if (!TextUtils.isEmpty(url)) {
                intent.putExtra("click_url", url);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                AboutActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        } else if (id == R.id.contact_us_layout) {
            // The join key stored under qgk in appsConfig is used first; the bundled key is the
            // fallback when it is missing or empty.
            String clusterKey = appPrefs.getString("qgk", null);
            if (clusterKey == null || clusterKey.length() == 0) {
                clusterKey = getResources().getString(R.string.qq_group_key);
            }
            IconCache.joinQqGroup(context, clusterKey);
        }

    }

    // 复制文本到剪贴板
    public static void copyToClipboard(Context context, String text) {
        // Uses the text-only setText of ClipboardManager. Any failure, such as a missing service,
        // is caught and logged, and the success toast is then skipped.
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);// 获取系统剪贴板
            clipboard.setText(text);
            ToastUtil.show(context, "已复制到剪贴板");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the badge as seen for saveAboutState, then shows or hides the version text and notice
     * dot according to state, when those views exist. The text uses the server version name saved
     * by checkUpdate, for example (V 2.1).
     */
    private void showVersionBadge(int state) {
        hasSeenAbout = true;
        if (versionTextView != null) {
            String mVerName = PrefsHelper.getInstance(context).getString("mVerName", null);
            versionTextView.setText("(" + "V" + " " + mVerName + ")");
            versionTextView.setVisibility(state);
        }
        if (noticePointView != null) {
            noticePointResId = getResources().getIdentifier("notifice_point", "drawable", getPackageName());
            ViewUtil.setBackgroundDrawable(noticePointResId, noticePointView, context);
            noticePointView.setVisibility(state);
        }
    }

    /**
     * Builds the update dialog once while updateDialog is null, then shows it if the activity is
     * still open. The message depends on Wi-Fi: a connected Wi-Fi network selects
     * new_version_update, and anything else selects the no-Wi-Fi text.
     */
    private void showUpdateDialog(float size) {
        // Only the Wi-Fi network is queried, so mobile data counts as not connected here.
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (updateDialog == null) {
            ViewGroup linear = (ViewGroup) NotchUtils.inflate(context, "dialog_update_version");
            //背景
            View linear1 = linear.findViewById(context.getResources().getIdentifier("ll_UpdateVersion", "id", context.getPackageName()));
            int updateBg = context.getResources().getIdentifier("dr_border_dialog", "drawable", context.getPackageName());
            if (updateBg != 0) {
                ViewUtil.setBackgroundDrawable(updateBg, linear1, context.getResources());
            }

            int contentId = NotchUtils.getId(context, "tv_about_updateContent");
            if (contentId != 0) {
                TextView updateContent = (TextView) linear.findViewById(contentId);
                if (info != null && info.isConnected()) {
                    int versionContentId = context.getResources().getIdentifier("new_version_update", "string", context.getPackageName());
                    if (versionContentId != 0) {
                        updateContent.setText(versionContentId);
                    }
                } else {
                    int versionContentId = context.getResources().getIdentifier("new_no_wifi_version_update0", "string", context.getPackageName());
                    if (versionContentId != 0) {
                        updateContent.setText(versionContentId);
                    }
                }
            }
            int versionCodeId = NotchUtils.getId(context, "tv_about_updateVersionCode");
            if (versionCodeId != 0) {
                TextView updateVersionCode = (TextView) linear.findViewById(versionCodeId);
                StringBuilder sb = new StringBuilder();
                sb.append("V");
                // The label is V followed by the server version name and, when size is positive,
                // the size in MB in brackets. It is formatted by the new_version_size string or,
                // if that string is absent, to one decimal place. Example: 3145728 bytes for
                // version name 1.2 without the string gives V1.2(3.0).
                sb.append(serverVersionName);
                if (size > 0) {
                    float calculatedSize = 0.f;
                    // Size arrives in bytes. Anything under 0.1 MB is shown as 0.1 so a tiny
                    // non-zero size never reads as 0.0. Otherwise bytes are divided by 1048576 to
                    // get MB; for example 5242880 gives 5.0.
                    if (size < 0.1f * 1048576) {
                        calculatedSize = .1f;
                    } else {
                        calculatedSize = size / 1048576;
                    }
                    int versionSize = context.getResources().getIdentifier("new_version_size", "string", context.getPackageName());
                    if (versionSize != 0) {
                        sb.append("(");
                        sb.append(String.format(context.getResources().getString(versionSize), calculatedSize));
                        sb.append(")");
                    } else {
                        sb.append("(");
                        sb.append(String.format("%.1f", calculatedSize));
                        sb.append(")");
                    }
                }
                updateVersionCode.setText(sb.toString());
            }

            int btnUpdateCancel = NotchUtils.getId(context, "btn_about_noUpdate");
            if (btnUpdateCancel != 0) {
                View noUpdateBtn = linear.findViewById(btnUpdateCancel);
                noUpdateBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing also drops the dialog, so the next result rebuilds it.
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                            updateDialog = null;
                        }
                    }
                });
            }
            int btnUpdateConfirm = NotchUtils.getId(context, "btn_about_yesUpdate");
            if (btnUpdateConfirm != 0) {
                View yesUpdateBtn = linear.findViewById(btnUpdateConfirm);
                yesUpdateBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Accepting dismisses and drops the dialog, then registers the download
                        // receiver and starts the download.
                        if (updateDialog != null && updateDialog.isShowing()) {
                            updateDialog.dismiss();
                            updateDialog = null;
                            // 开始下载时，注册广播接收器
                            registerDownloadReceiver();
                        }
                    }
                });
            }
            // The root is made transparent and the window is stretched to the full display size,
            // so only the inner bordered layout shows as the dialog.
            linear.setBackgroundColor(context.getResources().getColor(context.getResources().getIdentifier("transparent", "color", context.getPackageName())));
            int theme = context.getResources().getIdentifier("pay_custom_dialog_theme", "style", context.getPackageName());
            updateDialog = new Dialog(context, theme);
            updateDialog.setContentView(linear);
            Window window = updateDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            WindowManager wm = (WindowManager) linear.getContext().getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            layoutParams.width = width;
            layoutParams.height = height;
            window.setAttributes(layoutParams);
        }
        // Shown only if not already on screen and only while the hosting activity is open.
        if (updateDialog != null && !updateDialog.isShowing() && (context instanceof Activity) && !((Activity) context).isFinishing()) {
            updateDialog.show();
        }
    }

    /**
     * 在点击更新按钮后，开始下载时，注册广播接收器
     */
    protected void registerDownloadReceiver() {
        // Listens for download completion and notification clicks. Registration happens before the
        // download starts, and the download runs only when the check produced a non-empty URL.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        downloadReceiver = new DownloadReceiver();
        registerReceiver(downloadReceiver, filter);
        if (!StringUtils.isEmpty(downloadUrl) && downloadUrl != null) {
            ApkInstaller.download(this, downloadUrl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as in the foreground for IconCache; onStop clears the mark.
        IconCache.setForeground(true);
        try {
            // Hides the version text and dot when the stored server code mVerCose is at or below
            // the installed code; with nothing stored, the default 0 always qualifies. Any
            // exception, such as a non-numeric stored code, is swallowed so resume continues.
            if (Integer.parseInt(PrefsHelper.getInstance(context).getString("mVerCose", "0")) <= getVersionCode()) {
                versionTextView.setVisibility(View.GONE);
                noticePointView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        IconCache.setForeground(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //离开当前activity后，将广播接收器释放
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
    }

    // 获取客户端app的版本号
    private int getVersionCode() {
        // Returns the installed versionCode, or 0 if the lookup fails.
        int versionCode = 0;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    /**
     * 检查更新
     */
    public void checkUpdate() {
        // Shows the spinner on the calling thread, then fetches and parses the version data on a
        // new thread with 5 second connect and read timeouts. Success stores MD5, mVerName and
        // mVerCose and sends message 1. A null parse result or an exception sends message 0, but
        // only while the spinner is still showing.
        showProgressDialog();
        new Thread(new Runnable() {
            public void run() {
                String serverUrl = UpdateChecker.getInstance(context).getCheckUrl();
                try {
                    URL url = new URL(serverUrl);
                    downloadConnection = (HttpURLConnection) url.openConnection();
                    downloadConnection.setConnectTimeout(5000);
                    downloadConnection.setReadTimeout(5000);
                    downloadConnection.setRequestMethod("GET");
                    downloadConnection.connect();
                    InputStream stream = downloadConnection.getInputStream();
                    DownloadTaskInfo info = VersionParser.getInstance().parse(stream);
                    if (info != null) {
                        // The version code string is passed on unchanged; the handler parses and
                        // compares it.
                        String resultMsg = info.getVersionCode(); // 版本号
                        //插入版本下载URL
                        downloadUrl = info.getDownloadUrl();
                        serverVersionName = info.getVersionName();//插入版本名称
                        //插入MD5值
                        String md5 = info.getMd5();
                        PrefsHelper.getInstance(context).putString("MD5", md5);

                        Message msg = new Message(); // 更新对话框
                        Bundle bundle = new Bundle();
                        bundle.putString("serverVersionCode", resultMsg);
                        String size = info.getSize();
                        // An absent or empty size string adds no size entry.
                        if (size != null && size.length() > 0) {
                            try {
                                float value = Float.parseFloat(size);
                                // An unparsable size is dropped, leaving "size" absent, so the
                                // handler reads 0 and shows no size.
                                bundle.putFloat("size", value);
                            } catch (Exception ex) {
                            }
                        }
                        // These values are stored before the message is sent. showVersionBadge
                        // later reads mVerName, and onResume compares mVerCose.
                        PrefsHelper.getInstance(context).putString("mVerName", serverVersionName);
                        PrefsHelper.getInstance(context).putString("mVerCose", resultMsg);
                        msg.setData(bundle);
                        msg.what = 1;
                        handler.sendMessage(msg);
                    } else if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        Message msg = new Message();
                        msg.what = 0;
                        handler.sendMessage(msg);
                    }
                } finally {
                    // The connection is released whatever the outcome of the request.
                    downloadConnection.disconnect();
                }
            }
        }).start();
    }

    /**
     * 检查更新时的进度提示框
     */
    public void showProgressDialog() {
        // Any earlier reference is dropped without being dismissed, so every call builds a new
        // dialog.
        if (progressDialog != null) {
            progressDialog = null;
        }
        if (progressDialog == null) {
            LayoutInflater inflater = LayoutInflater.from(AboutActivity.this);
            // All resources here are looked up by name at run time: layout, spinner image,
            // animation, text, theme and transparent background.
            View dialogLayout = inflater.inflate(getResources().getIdentifier("custom_progress_dialog", "layout", getPackageName()), null, false);
            ImageView imageView = (ImageView) dialogLayout.findViewById(getResources().getIdentifier("custom_progress_dialog_img", "id", getPackageName()));
            int spinnerResId = getResources().getIdentifier("spinner", "drawable", getPackageName());
            imageView.setImageDrawable(AboutActivity.this.getResources().getDrawable(spinnerResId));
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(AboutActivity.this, (getResources().getIdentifier("progress_animator", "anim", getPackageName())));
            imageView.startAnimation(hyperspaceJumpAnimation);
            TextView progressTv = (TextView) dialogLayout.findViewById(getResources().getIdentifier("progress_note", "id", getPackageName()));
            int nowCheckStrId = getResources().getIdentifier("now_check", "string", getPackageName());
            progressTv.setText(nowCheckStrId);

            int theme = getResources().getIdentifier("custom_dialog_theme", "style", getPackageName());
            progressDialog = new Dialog(AboutActivity.this, theme);
            int drawableResId = getResources().getIdentifier("dialog_transparent_bg", "drawable", getPackageName());
            progressDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(drawableResId));
            progressDialog.setContentView(dialogLayout);
            progressDialog.setCanceledOnTouchOutside(false);
            // Back dismisses and drops the dialog and is consumed, so the activity does not
            // receive that press; other keys pass through.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            return true;
                    }
                    return false;
                }
            });
        }
        // The dialog is not shown on a finishing activity.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    /**
     * finish only schedules the close, so saveAboutState still runs with this activity's context.
     */
    private void closeActivity() {
        finish();
        saveAboutState();
    }

    /**
     * If a newer version was announced during this visit, the seen markers are removed. Otherwise
     * isSeeAbout is set, and seeVn records the stored server version name, or an empty string when
     * none is stored.
     */
    private void saveAboutState() {
        if (hasSeenAbout) {
            PrefsHelper.getInstance(context).remove("isSeeAbout");
            PrefsHelper.getInstance(context).remove("seeVn");
        } else {
            PrefsHelper.getInstance(context).putBoolean("isSeeAbout", true);
            Log.d(tag, "isSeeAbout = " + PrefsHelper.getInstance(context).getBoolean("isSeeAbout", false));
            String cls = PrefsHelper.getInstance(context).getString("mVerName", "");
            PrefsHelper.getInstance(context).putString("seeVn", cls);
        }
    }
}
