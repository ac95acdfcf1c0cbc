/*
 * Shows and edits the signed-in user's profile (icon, nickname, sex, birthday, city, job) and
 * routes to the phone, email, password, account-cancellation and logout flows. Edits go first into
 * the USER_TEMP_INFO preferences, the selectedAddresses map and the pendingIcon bitmap, while
 * USERINFO keeps the saved values. onResume draws each row from the temp copy when it differs from
 * the saved one, and from the saved value otherwise. Leaving by the back arrow or the back key
 * checks hasChanges and pendingIcon: with nothing changed it just finishes, otherwise saveUserInfo
 * either uploads an encrypted JSON of the temp values or, for an icon-only change, writes the icon
 * file. The HTTP callbacks post message 14 or 15 to the handler, which copies the temp values into
 * USERINFO or drops them, then shows a toast and closes the screen.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.main.resource.ResourceHelper;
import com.mibelor.maid.pay.BitmapLoader;
import com.mibelor.maid.pay.NotchUtils;
import com.mibelor.maid.pay.PayUtil;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.ui.view.WheelView;
import com.galtenor.kxqp.user.BoundEmailActivity;
import com.galtenor.kxqp.user.UserCannelationAcountActivity;
import com.galtenor.kxqp.util.CommonData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善用户信息
 */
public class UserInfoEditActivity extends BaseActivity2 implements View.OnClickListener {
    private View contentView;
    private Context context;
    private ImageView backButton;//返回key
    private RelativeLayout iconLayout;//修改头像布局
    private RelativeLayout nicknameLayout;//修改昵称布局
    private RelativeLayout sexLayout;//修改性别布局
    private RelativeLayout birthdayLayout;//修改生日布局
    private RelativeLayout phoneLayout;//修改手机号布局
    private RelativeLayout emailLayout;//修改邮箱布局
    private RelativeLayout accountLayout;//用户账号布局
    private RelativeLayout passwordLayout;//修改密码布局
    private ImageView phoneRedPoint;//手机号设置红点
    private ImageView emailRedPoint;//邮箱设置红点
    private ImageView emailArrow;//邮箱设置箭头
    private TextView emailText;//邮箱设置文本
    private TextView accountText;//用户账号
    private ImageView phoneArrow;//手机号箭头
    private ImageView iconView;//用户头像
    private TextView nicknameText;//用户昵称
    private TextView sexText;//用户性别
    private TextView birthdayText;//用户生日
    private TextView ageText;//用户年龄
    private RelativeLayout ageLayout;//年龄
    private TextView logoutButton;//退出登录
    /**
     * Set to true in onResume once a phone number is stored and never set back to false in this
     * class; KEY_EDIT_PASSWORD refuses to open the reset screen while it is false.
     */
    private boolean phoneBound = false;//是否绑定手机
    private SharedPreferences userPrefs;//用户资料
    /**
     * Seeded from userPrefs in onCreate, so hasChanges starts false; every editor writes here, and
     * the handler wipes it on both upload success and failure.
     */
    private SharedPreferences tempPrefs;//用户编辑的资料
    /**
     * Holds a 400x400 bitmap the user picked but that is not yet written to the icon file; it is
     * recycled and nulled after saving, on a no-change exit and in onDestroy.
     */
    private Bitmap pendingIcon = null;//待上传的用户头像
    /**
     * These defaults open the date picker until onResume parses a stored birthday or a date is
     * picked; birthMonth is 1-based here and is converted to the picker's 0-based month.
     */
    private int birthYear = 1995;//生日-年份
    private int birthMonth = 1;//生日-月份
    private int birthDay = 1;//生日-日
    private Dialog progressDialog = null;//等待
    private TextView sureButton;//确定按钮
    private TextView cancelButton;//取消按钮
    private View logoutContentView;//退出登录对话框内容
    private View logoutDialogView;//退出登录对话框
    private ImageView clearButton;//清除昵称按钮
    private RelativeLayout cityLayout;//修改地址布局
    private TextView cityText;//地址
    private View cityRedPoint;//修改地址红点
    private View sexRedPoint;//修改性别红点
    private View birthdayRedPoint;//修改生日红点
    private View jobRedPoint;//修改职业红点
    private RelativeLayout jobLayout;//修改职业布局
    private TextView jobText;//职业
    /**
     * Keys are "province", "city" and "job". onCreate seeds items that carry only a type and a
     * name from the saved prefs, the pickers replace them with full items, and hasChanges,
     * buildUserInfoJson and the success handler read names and ids from here.
     */
    private Map<String, WheelView.Item> selectedAddresses;//保存已经选中的职业和地址
    /**
     * Loaded on first use by either picker and then reused; the same text supplies both the
     * "address" and the "job" arrays.
     */
    private String addressJson;//地址职业列表json
    private SharedPreferences lockPrefs;//应用锁相关记录
    private ImageView sexIcon;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity. The upload callbacks send 14 or 15 here, so copying preferences, toasts and
     * finish all go through this queue. Message 11 carries the view to focus in msg.obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11://弹出软键盘
                    showKeyboard((View) msg.obj);
                    break;
                case 13://上传数据
                    uploadUserInfo();
                    break;
                case 14://上传成功更新sp和界面
                    // Nickname, sex and birthday are always copied from temp; province, city and
                    // job are written only for items present in the map, so an absent item leaves
                    // the stored name as it was.
                    RidProvider sp = RidProvider.getInstance();
                    sp.putString(userPrefs, CommonData.USER_NICKNAME, sp.getString(tempPrefs, CommonData.USER_NICKNAME));
                    sp.putInt(userPrefs, CommonData.USER_SEX, sp.getInt(tempPrefs, CommonData.USER_SEX));
                    sp.putString(userPrefs, CommonData.USER_BIRTHDAY, sp.getString(tempPrefs, CommonData.USER_BIRTHDAY));
                    WheelView.Item province = selectedAddresses.get("province");
                    WheelView.Item city = selectedAddresses.get("city");
                    WheelView.Item job = selectedAddresses.get("job");
                    if (province != null) {
                        sp.putString(userPrefs, CommonData.USER_PROVINCE, province.name);
                    }
                    if (city != null) {
                        sp.putString(userPrefs, CommonData.USER_CITY, city.name);
                    }
                    if (job != null) {
                        sp.putString(userPrefs, CommonData.USER_JOB, job.name);
                    }
                    // Temp values are cleared only after they have been copied into userPrefs
                    // above, and the screen closes right after.
                    tempPrefs.edit().clear().apply();
                    selectedAddresses.clear();
                    dismissProgress();//关闭等待弹窗
                    String saveChanged = NotchUtils.getString(context, "save_changed");
                    ToastUtil.showToast(context, saveChanged);
                    finishWithAnimation();//关闭页面
                    break;
                case 15://失败
                    // On failure the temp edits are dropped and the visible rows are reset from
                    // userPrefs before closing, so no edit survives.
                    tempPrefs.edit().clear().apply();
                    nicknameText.setText(RidProvider.getInstance().getString(userPrefs, CommonData.USER_NICKNAME));
                    int sex = RidProvider.getInstance().getInt(userPrefs, CommonData.USER_SEX);
                    String newSex = "";
                    // Sex codes: 0 (unset) shows empty text, 1 and 2 map to the man and woman
                    // strings, and any other value also leaves the text empty.
                    switch (sex) {
                        case 0:
                            newSex = "";
                            break;
                        case 1:
                            newSex = NotchUtils.getString(context, "person_man");
                            break;
                        case 2:
                            newSex = NotchUtils.getString(context, "person_woman");
                            break;
                    }
                    sexText.setText(newSex);
                    birthdayText.setText(RidProvider.getInstance().getString(userPrefs, CommonData.USER_BIRTHDAY));
                    dismissProgress();//关闭等待弹窗
                    String serverException = NotchUtils.getString(context, "server_exception");
                    ToastUtil.showToast(context, serverException);
                    finishWithAnimation();//关闭页面
                    break;
            }
        }
    };
    private TextView phoneText;//显示的手机号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        contentView = NotchUtils.inflate(context, "activity_user_edit");
        if (contentView != null) {
            setContentView(contentView);
            initViews();
        }
        // The preferences are opened after initViews; the views use them only from onResume, which
        // runs after onCreate returns.
        userPrefs = getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        tempPrefs = getSharedPreferences("USER_TEMP_INFO", Context.MODE_PRIVATE);
        //编辑期间使用的临时资料
        RidProvider sp = RidProvider.getInstance();
        // Copying the saved values into temp makes both sides equal at start, so hasChanges stays
        // false until the user edits something.
        sp.putString(tempPrefs, CommonData.USER_NICKNAME, sp.getString(userPrefs, CommonData.USER_NICKNAME));
        sp.putInt(tempPrefs, CommonData.USER_SEX, sp.getInt(userPrefs, CommonData.USER_SEX));
        sp.putString(tempPrefs, CommonData.USER_BIRTHDAY, sp.getString(userPrefs, CommonData.USER_BIRTHDAY));
        selectedAddresses = new HashMap<>();
        // Items seeded here get only a type and a name; no id is set on them until a picker
        // replaces them.
        String province = sp.getString(userPrefs, CommonData.USER_PROVINCE);
        String city = sp.getString(userPrefs, CommonData.USER_CITY);
        String job = sp.getString(userPrefs, CommonData.USER_JOB);
        if (!TextUtils.isEmpty(province)) {
            WheelView.Item item = new WheelView.Item();
            item.type = "province";
            item.name = province;
            selectedAddresses.put("province", item);
        }
        if (!TextUtils.isEmpty(city)) {
            WheelView.Item item = new WheelView.Item();
            item.type = "city";
            item.name = city;
            selectedAddresses.put("city", item);
        }
        if (!TextUtils.isEmpty(job)) {
            WheelView.Item item = new WheelView.Item();
            item.type = "job";
            item.name = job;
            selectedAddresses.put("job", item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every row refresh below depends on USER_STATUS being true; the hiding of rows at the end
        // of the method runs either way.
        boolean userStatus = RidProvider.getInstance().getBoolean(userPrefs, CommonData.USER_STATUS);
        Log.d("UserInfoEditActivity", "userStatus = " + userStatus);
        if (userStatus) {
            // Each flag is true when the temp value differs from the saved one, and in that case
            // the row shows the unsaved edit instead of the saved value.
            boolean b1 = !TextUtils.equals(RidProvider.getInstance().getString(tempPrefs, CommonData.USER_NICKNAME), RidProvider.getInstance().getString(userPrefs, CommonData.USER_NICKNAME));
            boolean b2 = RidProvider.getInstance().getInt(tempPrefs, CommonData.USER_SEX) != RidProvider.getInstance().getInt(userPrefs, CommonData.USER_SEX);
            boolean b3 = !TextUtils.equals(RidProvider.getInstance().getString(tempPrefs, CommonData.USER_BIRTHDAY), RidProvider.getInstance().getString(userPrefs, CommonData.USER_BIRTHDAY));
            Log.d("UserInfoEditActivity", "bool = " + b1 + "  ," + b2 + "  ," + b3);
            if (nicknameText != null) {//昵称
                if (b1) {
                    String tempNickName = RidProvider.getInstance().getString(tempPrefs, CommonData.USER_NICKNAME);
                    Log.d("UserInfoEditActivity", "tempNickName = " + tempNickName);
                    if (!TextUtils.isEmpty(tempNickName)) {
                        nicknameText.setVisibility(View.VISIBLE);
                        nicknameText.setText(tempNickName);
                    } else {
                        nicknameText.setVisibility(View.GONE);
                    }
                } else {
                    String nickName = RidProvider.getInstance().getString(userPrefs, CommonData.USER_NICKNAME);
                    if (!TextUtils.isEmpty(nickName)) {
                        nicknameText.setVisibility(View.VISIBLE);
                        nicknameText.setText(nickName);
                    } else {
                        String accountName = RidProvider.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
                        if (!TextUtils.isEmpty(accountName)) {
                            // Falls back to the masked phone number when no nickname is saved:
                            // "13812345678" becomes "138****5678". The masking assumes the number
                            // has at least seven characters.
                            accountName = accountName.substring(0, 3) + "****" + accountName.substring(7);
                            nicknameText.setVisibility(View.VISIBLE);
                            nicknameText.setText(accountName);
                        } else {
                            nicknameText.setVisibility(View.GONE);
                        }
                    }
                }
            }
            if (sexText != null) {
                // With the sex edited the temp code is shown, otherwise the saved one; codes other
                // than 1 and 2 hide the text and show the red point.
                if (b2) {
                    int sex = RidProvider.getInstance().getInt(tempPrefs, CommonData.USER_SEX);//性别
                    if (sex == 1 || sex == 2) {
                        sexText.setVisibility(View.VISIBLE);
                        sexText.setText(NotchUtils.getString(context, sex == 1 ? "person_man" : "person_woman"));
                        sexRedPoint.setVisibility(View.GONE);
                    } else {
                        sexRedPoint.setVisibility(View.VISIBLE);
                        sexText.setVisibility(View.GONE);
                    }
                } else {
                    int sex = RidProvider.getInstance().getInt(userPrefs, CommonData.USER_SEX);//性别
                    if (sex == 1 || sex == 2) {

                        sexText.setVisibility(View.VISIBLE);
                        sexText.setText(NotchUtils.getString(context, sex == 1 ? "person_man" : "person_woman"));
                        sexRedPoint.setVisibility(View.GONE);
                    } else {
                        sexRedPoint.setVisibility(View.VISIBLE);
                        sexText.setVisibility(View.GONE);
                    }
                }
            }
            if (birthdayText != null) {
                String birthdayTime;
                if (b3) {
                    birthdayTime = RidProvider.getInstance().getString(tempPrefs, CommonData.USER_BIRTHDAY);
                    if (!TextUtils.isEmpty(birthdayTime)) {
                        birthdayText.setVisibility(View.VISIBLE);
                        birthdayText.setText(birthdayTime);
                        birthdayRedPoint.setVisibility(View.GONE);
                    } else {
                        birthdayRedPoint.setVisibility(View.VISIBLE);
                        birthdayText.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(birthdayTime)) {
                        // Parses the "Y年M月D日" text that showBirthdayPicker writes. For
                        // "1990年5月20日" the indices are 4, 6 and 9, giving birthYear 1990,
                        // birthMonth 5 and birthDay 20. The index checks need at least one
                        // character in each part; text without that shape keeps the previous
                        // values.
                        int yearEndIndex = birthdayTime.indexOf("年");
                        int monthEndIndex = birthdayTime.indexOf("月");
                        int dayEndIndex = birthdayTime.indexOf("日");
                        if (yearEndIndex > 0 && monthEndIndex > yearEndIndex + 1 && dayEndIndex > monthEndIndex + 1) {
                            birthYear = Integer.valueOf(birthdayTime.substring(0, yearEndIndex));
                            birthMonth = Integer.valueOf(birthdayTime.substring(yearEndIndex + 1, monthEndIndex));
                            birthDay = Integer.valueOf(birthdayTime.substring(monthEndIndex + 1, dayEndIndex));
                        }
                    }
                    if (ageText != null) {
                        if (!TextUtils.isEmpty(birthdayTime)) {
                            Calendar now = Calendar.getInstance();
                            // Age is the current year minus birthYear, ignoring month and day, so
                            // a birthday later this year still counts as a full year; a result of
                            // zero or less, such as a birth year equal to the current one, shows
                            // 1.
                            int age = now.get(Calendar.YEAR) - birthYear;
                            ageText.setVisibility(View.VISIBLE);
                            if (age > 0) {
                                ageText.setText("" + (age));
                            } else {
                                ageText.setText("1");
                            }
                        } else {
                            ageText.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Same display, parsing and age logic as the branch above, applied to the
                    // saved birthday.
                    birthdayTime = RidProvider.getInstance().getString(userPrefs, CommonData.USER_BIRTHDAY);
                    if (!TextUtils.isEmpty(birthdayTime)) {
                        birthdayText.setVisibility(View.VISIBLE);
                        birthdayText.setText(birthdayTime);
                        birthdayRedPoint.setVisibility(View.GONE);
                    } else {
                        birthdayRedPoint.setVisibility(View.VISIBLE);
                        birthdayText.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(birthdayTime)) {
                        int yearEndIndex = birthdayTime.indexOf("年");
                        int monthEndIndex = birthdayTime.indexOf("月");
                        int dayEndIndex = birthdayTime.indexOf("日");
                        if (yearEndIndex > 0 && monthEndIndex > yearEndIndex + 1 && dayEndIndex > monthEndIndex + 1) {
                            birthYear = Integer.valueOf(birthdayTime.substring(0, yearEndIndex));
                            birthMonth = Integer.valueOf(birthdayTime.substring(yearEndIndex + 1, monthEndIndex));
                            birthDay = Integer.valueOf(birthdayTime.substring(monthEndIndex + 1, dayEndIndex));
                        }
                    }
                    if (ageText != null) {
                        if (!TextUtils.isEmpty(birthdayTime)) {
                            Calendar now = Calendar.getInstance();
                            int age = now.get(Calendar.YEAR) - birthYear;
                            ageText.setVisibility(View.VISIBLE);
                            if (age > 0) {
                                ageText.setText("" + (age));
                            } else {
                                ageText.setText("1");
                            }
                        } else {
                            ageText.setVisibility(View.GONE);
                        }
                    }
                }
            }
            if (iconView != null) {
                // A pending pick wins over the stored file. Returning here ends onResume early, so
                // the sex icon, phone, email, city and job rows and the row hiding at the end are
                // not applied on this pass.
                if (pendingIcon != null) {
                    iconView.setImageBitmap(pendingIcon);
                    return;
                } else {
                    // The icon file is named "usericon" plus the rid inside the icon directory,
                    // the same name saveUserInfo and the upload callback write; it is decoded and
                    // then scaled to 400x400.
                    Bitmap icon = BitmapLoader.decodeFile(BitmapLoader.getIconDir(context) + "usericon" + RidProvider.getInstance().getRid(context), 400, 400);
                    if (icon != null) {//存在自定义的头像
                        Log.d("UserInfoEditActivity", "头像已存在，直接设置");
                        iconView.setImageBitmap(BitmapLoader.scaleBitmap(icon, 400, 400, 0, 0));
                    } else {
                        int login_icon = R.drawable.icon_login;
                        if (login_icon != 0) {
                            iconView.setImageResource(login_icon);
                        }
                    }
                }
            }
            if (sexIcon != null) {
                int sex = RidProvider.getInstance().getInt(userPrefs, CommonData.USER_SEX);//原来性别
                int temSex = RidProvider.getInstance().getInt(tempPrefs, CommonData.USER_SEX);//编辑修改的性别
                // The small sex badge beside the icon follows the same rule as the sex row: the
                // edited value when it differs, otherwise the saved one, and hidden for codes
                // other than 1 and 2.
                if (b2) {
                    if (temSex == 1) {
                        sexIcon.setVisibility(View.VISIBLE);
                        sexIcon.setImageResource(R.drawable.man_superscript);
                    } else if (temSex == 2) {
                        sexIcon.setVisibility(View.VISIBLE);
                        sexIcon.setImageResource(R.drawable.woman_superscript);
                    } else {
                        sexIcon.setVisibility(View.GONE);
                    }
                } else {
                    if (sex == 1) {
                        sexIcon.setVisibility(View.VISIBLE);
                        sexIcon.setImageResource(R.drawable.man_superscript);
                    } else if (sex == 2) {
                        sexIcon.setVisibility(View.VISIBLE);
                        sexIcon.setImageResource(R.drawable.woman_superscript);
                    } else {
                        sexIcon.setVisibility(View.GONE);
                    }
                }
            }
            String phoneNumber = RidProvider.getInstance().getString(userPrefs, CommonData.USER_PHONENUMBER);
            if (phoneText != null) {//手机号
                // With no phone bound the row shows the unbound text and a red point, and the
                // account row shows USER_NAME; once bound the number is masked like the nickname
                // fallback and the account row is hidden.
                if (TextUtils.isEmpty(phoneNumber)) {
                    phoneText.setText(R.string.user_phone_unbound);
                    if (phoneRedPoint != null) {
                        phoneRedPoint.setVisibility(View.VISIBLE);
                    }
                    if (accountLayout != null) {
                        accountLayout.setVisibility(View.VISIBLE);
                        String userName = RidProvider.getInstance().getString(userPrefs, "USER_NAME");
                        Log.d("UserInfoEditActivity", "account = " + userName);
                        if (!TextUtils.isEmpty(userName)) {
                            if (accountText != null) {
                                accountText.setText(userName);
                            }
                        }
                    }
                    if (phoneArrow != null) {
                        phoneArrow.setVisibility(View.VISIBLE);
                    }
                } else {
                    String userName = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7);
                    phoneText.setText(userName);
                    if (phoneLayout != null) {
                        // Retagging the row to 8 (KEY_BIND_PHONE_NUM) makes onClick open
                        // PhoneBoundActivity instead of PhoneBindActivity once a number is stored.
                        phoneLayout.setTag(8);
                    }
                    if (phoneRedPoint != null) {
                        phoneRedPoint.setVisibility(View.GONE);
                    }
                    if (accountLayout != null) {
                        accountLayout.setVisibility(View.GONE);
                    }
                }
            }
            String email = RidProvider.getInstance().getString(userPrefs, CommonData.USER_EMAIL);
            if (emailText != null) {//邮箱
                if (TextUtils.isEmpty(email)) {
                    String notBound = NotchUtils.getString(context, "user_phone_unbound");
                    emailText.setText(notBound);
                    if (emailRedPoint != null) {
                        emailRedPoint.setVisibility(View.GONE);
                    }
                } else {
                    int indexOfAt = email.indexOf("@");
                    if (indexOfAt > 2) {
                        email = email.substring(0, 2) + "***" + email.substring(indexOfAt - 1);
                    }
                    emailText.setText(email);
                    if (emailRedPoint != null) {
                        emailRedPoint.setVisibility(View.GONE);
                    }
                }
            }
            if (!TextUtils.isEmpty(phoneNumber)) {
                phoneBound = true;
            }
            if (cityText != null) {//地址
                WheelView.Item province = selectedAddresses.get("province");
                WheelView.Item city = selectedAddresses.get("city");
                // The red point is shown first and is cleared only when both a province and a city
                // item exist and at least one name is non-empty; the text is the plain
                // concatenation of the two names.
                cityRedPoint.setVisibility(View.VISIBLE);
                if (province != null && city != null) {
                    if (!TextUtils.isEmpty(province.name) || !TextUtils.isEmpty(city.name)) {
                        cityRedPoint.setVisibility(View.GONE);
                        cityText.setVisibility(View.VISIBLE);
                        cityText.setText(province.name + city.name);
                    } else {
                        cityText.setVisibility(View.GONE);
                    }
                }
            }
            if (jobText != null) {//职业
                WheelView.Item job = selectedAddresses.get("job");
                // The job red point is likewise shown first and cleared only when a job item with
                // a non-empty name exists.
                jobRedPoint.setVisibility(View.VISIBLE);
                if (job != null) {
                    if (!TextUtils.isEmpty(job.name)) {
                        jobRedPoint.setVisibility(View.GONE);
                        jobText.setVisibility(View.VISIBLE);
                        jobText.setText(job.name);
                    } else {
                        jobText.setVisibility(View.GONE);
                    }
                }
            }
        }
        // These rows and separators are hidden on each resume after the refresh above, whatever
        // USER_STATUS is, so the nickname, sex, birthday, age, city and job values are filled in
        // but not shown.
        ageLayout.setVisibility(View.GONE);
        nicknameLayout.setVisibility(View.GONE);
        sexLayout.setVisibility(View.GONE);
        birthdayLayout.setVisibility(View.GONE);
        cityLayout.setVisibility(View.GONE);
        jobLayout.setVisibility(View.GONE);
        findViewById(R.id.split_gap2).setVisibility(View.GONE);
        findViewById(R.id.split_gap3).setVisibility(View.GONE);
        findViewById(R.id.split_line2).setVisibility(View.GONE);
        findViewById(R.id.split_line3).setVisibility(View.GONE);
    }

    private void initViews() {
        // onClick reads each view's tag as an integer, so every clickable view fetched here must
        // carry one of the KEY_ constants as its tag.
        ViewFinder finder = ViewFinder.getInstance(context);
        backButton = (ImageView) finder.findWithTag(contentView, R.id.iv_back, KEY_BACK);
        backButton.setOnClickListener(this);
        backButton.setImageResource(R.drawable.button_back_normal_black);
        TextView title = (TextView) findViewById(R.id.title);
        title.setTextColor(ResourceHelper.getColor(context, "color_333333"));
        iconLayout = (RelativeLayout) finder.findWithTag(contentView, R.id.rl_user_icon, KEY_EDIT_ICON);
        iconLayout.setOnClickListener(this);
        iconView = (ImageView) findViewById(R.id.iv_icon);
        nicknameLayout = (RelativeLayout) finder.findWithTag(contentView, R.id.rl_user_nickname, KEY_EDIT_NAME);
        nicknameLayout.setOnClickListener(this);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        sexLayout = (RelativeLayout) finder.findWithTag(contentView, R.id.rl_user_sex, KEY_EDIT_SEX);
        sexLayout.setOnClickListener(this);
        sexText = (TextView) findViewById(R.id.tv_user_sex);
        birthdayLayout = (RelativeLayout) finder.findWithTag(contentView, R.id.rl_user_birthday, KEY_EDIT_BIRTHDAY);
        birthdayLayout.setOnClickListener(this);
        birthdayText = (TextView) findViewById(R.id.tv_user_birthday);
        ageLayout = (RelativeLayout) findViewById(R.id.rl_user_age);
        ageText = (TextView) findViewById(R.id.tv_user_age);
        cityLayout = (RelativeLayout) finder.findWithTag(contentView, R.id.rl_user_city, KEY_EDIT_CITY);
        cityLayout.setOnClickListener(this);
        cityText = (TextView) findViewById(R.id.tv_user_city);
        jobLayout = (RelativeLayout) finder.findWithTag(contentView, R.id.rl_user_job, KEY_EDIT_JOB);
        jobLayout.setOnClickListener(this);
        jobText = (TextView) findViewById(R.id.tv_user_job);
        logoutButton = (TextView) finder.findWithTag(contentView, R.id.tv_login_out, KEY_LOGOUT);
        logoutButton.setOnClickListener(this);
        sureButton = (TextView) finder.findWithTag(contentView, R.id.bt_sure, KEY_SURE);//确定按钮
        sureButton.setOnClickListener(this);
        cancelButton = (TextView) finder.findWithTag(contentView, R.id.bt_cance, KEY_CANCE);//取消按钮
        cancelButton.setOnClickListener(this);
        // Only the backdrop gets a click listener; being tagged KEY_CANCE, a tap on it hides the
        // in-layout logout sheet the same way as the cancel button.
        logoutContentView = finder.findWithTag(contentView, R.id.logoutContent, KEY_CANCE);//退出登录对话框内容
        logoutDialogView = finder.findWithTag(contentView, R.id.logoutDialog, KEY_CANCE);//退出登录对话框
        logoutDialogView.setOnClickListener(this);
        sexIcon = (ImageView) findViewById(R.id.iv_sex);
        phoneLayout = (RelativeLayout) finder.findWithTag(contentView, R.id.rl_user_phone_number, KEY_EDIT_PHONE_NUM);
        phoneLayout.setOnClickListener(this);
        phoneText = (TextView) findViewById(R.id.tv_user_phon_number);
        phoneRedPoint = (ImageView) findViewById(R.id.iv_red_point);
        emailLayout = (RelativeLayout) finder.findWithTag(contentView, R.id.rl_user_email, KEY_EDIT_EMAIL);
        emailLayout.setOnClickListener(this);
        // The email row is hidden right after its listener is set, so its click path is not
        // reachable from this layout.
        emailLayout.setVisibility(View.GONE);//隐藏掉该功能
        emailText = (TextView) findViewById(R.id.tv_user_email);
        emailRedPoint = (ImageView) findViewById(R.id.iv_email_red_point);
        emailArrow = (ImageView) findViewById(R.id.iv_email_arrow);
        accountLayout = (RelativeLayout) findViewById(R.id.rl_user_account);
        accountText = (TextView) findViewById(R.id.tv_account);
        phoneArrow = (ImageView) findViewById(R.id.iv_phone_arrow);
        passwordLayout = (RelativeLayout) finder.findWithTag(contentView, R.id.reset_user_password, KEY_EDIT_PASSWORD);
        passwordLayout.setOnClickListener(this);
        View cancellationLayout = finder.findWithTag(contentView, R.id.cancellation_account, KEY_ACCOUNT_CANCELLAITON);
        cancellationLayout.setOnClickListener(this);
        cancellationLayout.setVisibility(View.VISIBLE);
        sexRedPoint = findViewById(R.id.iv_sex_red_point);
        birthdayRedPoint = findViewById(R.id.iv_birthday_red_point);
        cityRedPoint = findViewById(R.id.iv_city_red_point);
        jobRedPoint = findViewById(R.id.iv_job_red_point);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by tag, not by view id; the phone row's tag can be changed in onResume,
        // which changes which screen it opens.
        int tag = Integer.valueOf(v.getTag().toString());
        int slide_left_in = R.anim.slide_left_in;
        int slide_left_out = R.anim.slide_left_out;
        switch (tag) {
            case KEY_EDIT_ICON://编辑/自定义头像
                // The picked bitmap is scaled to 400x400, and if scaleBitmap returned a new object
                // the original is recycled. The image view is not updated here; onResume draws
                // pendingIcon.
                BitmapLoader.getInstance().pickImage((Activity) context, new BitmapLoader.PickCallback() {
                    @Override
                    public void onPicked(Bitmap bp) {
                        if (iconView != null) {
                            Bitmap origin = bp;
                            bp = BitmapLoader.scaleBitmap(bp, 400, 400, 0, 0);
                            if (origin != bp) {
                                origin.recycle();
                                origin = null;
                            }
                            pendingIcon = bp;
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        Log.d("UserInfoEditActivity", "onFailed = " + msg);
                        String customIconError = NotchUtils.getString(context, "custom_icon_error");
                        ToastUtil.showToast(context, customIconError);
                    }
                });
                break;
            case KEY_EDIT_NAME://编辑昵称
                showNicknameDialog();
                break;
            case KEY_EDIT_SEX://编辑性别
                showSexDialog();
                break;
            case KEY_EDIT_BIRTHDAY://编辑生日
                showBirthdayPicker();
                break;
            case KEY_SURE://确定按钮
                // If an app-lock password is set, logout waits for the lock screen's answer,
                // handled as request 1 in onActivityResult.
                if (checkLockPassword()) return;
                logout();
                break;
            case KEY_BACK://关闭本页，有修改时先保存
                // Leaves at once only when there is no pending icon and no edited field; otherwise
                // it shows the saving dialog and saves. saveUserInfo calls showProgress again,
                // which finds the dialog already showing and does nothing more.
                if (pendingIcon == null && !hasChanges()) {
                    if (pendingIcon != null) {
                        pendingIcon.recycle();
                        pendingIcon = null;
                    }
                    hideKeyboard(v);
                    finishWithAnimation();//关闭页面
                } else {
                    showProgress("user_info_saving");
                    saveUserInfo();
                }
                break;
            case KEY_EDIT_PHONE_NUM://编辑手机号
                startActivity(new Intent(context, PhoneBindActivity.class));
                overridePendingTransition(slide_left_in, slide_left_out);
                break;
            case KEY_EDIT_EMAIL://邮箱
                startActivity(new Intent(context, BoundEmailActivity.class));
                overridePendingTransition(slide_left_in, slide_left_out);
                break;
            case KEY_BIND_PHONE_NUM://绑定手机号
                startActivity(new Intent(context, PhoneBoundActivity.class));
                overridePendingTransition(slide_left_in, slide_left_out);
                break;
            case KEY_EDIT_PASSWORD://重置密码
                // The reset-password screen opens only after onResume has seen a stored phone
                // number; otherwise a toast asks the user to bind one.
                if (!phoneBound) {
                    ToastUtil.showToast(this, getResources().getString(R.string.please_bind_phone_number));
                    return;
                }
                startActivity(new Intent(context, ResetPwdActivity.class));
                overridePendingTransition(slide_left_in, slide_left_out);
                break;
            case KEY_LOGOUT://显示退出登录登录对话框
                showLogoutDialog();
                break;
            case KEY_CANCE://隐藏退出登录对话框
                // The exit animation plays on the content, and the whole sheet is hidden only when
                // it ends, so the sheet stays visible during the animation.
                if (logoutDialogView == null || logoutContentView == null) {
                    return;
                }
                Animation exitAnimation = NotchUtils.loadAnimation(context, "bottom_ok_out");
                exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        logoutDialogView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                logoutContentView.startAnimation(exitAnimation);
                break;
            case KEY_EDIT_CITY:
                showCityPicker();
                break;
            case KEY_EDIT_JOB:
                showJobPicker();
                break;
            case KEY_ACCOUNT_CANCELLAITON:
                //埋点
                EventTracker.getInstance().newEvent().setDescription("永久注销账户的点击次数").setEventId(84000).setType(6).build().record(context);
                // Request code 2; onActivityResult logs out when the cancellation screen returns a
                // result code of -1.
                startActivityForResult(new Intent(context, UserCannelationAcountActivity.class), 2);
                overridePendingTransition(slide_left_in, slide_left_out);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true after launching the in-app lock screen, telling callers to stop and wait for
     * request 1 in onActivityResult. That happens only when refreshVipForced returns true and both
     * a lock password for the current USER_NAME (key "lockPass_" plus the name, or "no_username"
     * when unset) and a locked package are stored; otherwise it returns false and the caller logs
     * out at once.
     */
    private boolean checkLockPassword() {
        if (VipManager.refreshVipForced(context)) {
            String account = userPrefs.getString("USER_NAME", "no_username");
            lockPrefs = getSharedPreferences("lock_app", Context.MODE_PRIVATE);
            String lockPass = lockPrefs.getString("lockPass_" + account, "");
            String lockPkg = lockPrefs.getString("lock_app_package", "");
            if (!TextUtils.isEmpty(lockPass) && !TextUtils.isEmpty(lockPkg)) {
                Intent lockIntent = new Intent("show_lock_app");
                // Setting the package limits the action to activities in this app;
                // Intent.setPackage exists from API level 4 (DONUT).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                    lockIntent.setPackage(context.getPackageName());
                }
                lockIntent.putExtra("action", "logout_check");
                startActivityForResult(lockIntent, 1);
                return true;
            }
        }
        return false;
    }

    /**
     * Field edits go through the upload, which also saves the icon once the server accepts them;
     * an icon-only change is written locally without contacting the server. If neither holds, the
     * progress dialog stays open, so both callers check pendingIcon or hasChanges first.
     */
    private void saveUserInfo() {
        showProgress("user_info_saving");
        if (hasChanges()) {
            uploadUserInfo();
        } else if (pendingIcon != null) {
            BitmapLoader.getInstance().saveBitmap(pendingIcon, BitmapLoader.getIconDir(context), "usericon" + RidProvider.getInstance().getRid(context));
            pendingIcon.recycle();
            pendingIcon = null;
            dismissProgress();
            String saveChanged = NotchUtils.getString(context, "save_changed");
            ToastUtil.showToast(context, saveChanged);
            finishWithAnimation();//关闭页面
        }
    }

    private void showBirthdayPicker() {
        // The picker takes a 0-based month, hence birthMonth - 1; with the defaults it opens at
        // month index 0, day 1 of 1995.
        DatePickerDialog datePicker = new DatePickerDialog(context, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                birthdayText.setVisibility(View.VISIBLE);
                birthdayRedPoint.setVisibility(View.GONE);
                // Picking year 2001, month index 2 and day 9 gives "2001年3月9日", the same shape
                // onResume parses back into birthYear, birthMonth and birthDay.
                String time = String.valueOf(year) + "年" + String.valueOf(month + 1) + "月" + String.valueOf(day) + "日";
                birthdayText.setText(time);
                Calendar now = Calendar.getInstance();
                now.get(Calendar.YEAR);
                int age = now.get(Calendar.YEAR) - year;
                ageText.setVisibility(View.VISIBLE);
                if (age > 0) {
                    ageText.setText("" + (age));
                } else {
                    ageText.setText("1");
                }
                // Only the temp copy changes here; the saved birthday is replaced only after a
                // successful upload.
                RidProvider.getInstance().putString(tempPrefs, CommonData.USER_BIRTHDAY, time);
                birthYear = year;
                birthMonth = month + 1;
                birthDay = day;
            }
        }, birthYear, birthMonth - 1, birthDay);
        datePicker.show();
    }

    private void showSexDialog() {
        // The layout is given as the dialog view, then after show() the window's content is
        // replaced with the same layout; the two TextViews are looked up afterwards, so they come
        // from the window's content.
        AlertDialog sexDialog = new AlertDialog.Builder(context).create();
        {
            int dialog_edit_sex = R.layout.dialog_edit_sex;
            if (dialog_edit_sex != 0) {
                sexDialog.setView(LayoutInflater.from(context).inflate(dialog_edit_sex, null));
                sexDialog.show();
                sexDialog.getWindow().setContentView(dialog_edit_sex);
                sexDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        }
        TextView man = (TextView) sexDialog.findViewById(R.id.tv_man);
        man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String man1 = NotchUtils.getString(context, "person_man");
                if (!TextUtils.isEmpty(man1)) {
                    sexText.setVisibility(View.VISIBLE);
                    sexText.setText(man1);
                    sexRedPoint.setVisibility(View.GONE);
                    // Temp sex is written only when the label string resolves, while the badge
                    // below changes either way.
                    RidProvider.getInstance().putInt(tempPrefs, CommonData.USER_SEX, 1);
                }
                if (sexIcon != null) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(R.drawable.man_superscript);
                }
                sexDialog.dismiss();
            }
        });
        TextView woman = (TextView) sexDialog.findViewById(R.id.tv_woman);
        woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String woman1 = NotchUtils.getString(context, "person_woman");
                if (!TextUtils.isEmpty(woman1)) {
                    sexText.setVisibility(View.VISIBLE);
                    sexText.setText(woman1);
                    sexRedPoint.setVisibility(View.GONE);
                    RidProvider.getInstance().putInt(tempPrefs, CommonData.USER_SEX, 2);
                }
                if (sexIcon != null) {
                    sexIcon.setVisibility(View.VISIBLE);
                    sexIcon.setImageResource(R.drawable.woman_superscript);
                }
                sexDialog.dismiss();
            }
        });
        // Greys the option that is not chosen: temp sex 1 greys the woman option, and any other
        // value (0 or 2) greys the man option.
        int sex = RidProvider.getInstance().getInt(tempPrefs, CommonData.USER_SEX);
        if (sex == 1) {
            woman.setTextColor(NotchUtils.getColor(context, "sex_default"));
        } else {
            man.setTextColor(NotchUtils.getColor(context, "sex_default"));
        }
    }

    private void showNicknameDialog() {
        int custom_dialog_theme = R.style.pop_custom_dialog_theme;
        final Dialog nicknameDialog = new Dialog(context, custom_dialog_theme);
        int dialog_edit_nickname = R.layout.dialog_edit_nickname;
        // The dialog cannot be closed by a touch outside; it closes only through cancel or a valid
        // save.
        nicknameDialog.setCanceledOnTouchOutside(false);//点击空白不退出
        if (dialog_edit_nickname != 0) {
            nicknameDialog.getWindow().setContentView(dialog_edit_nickname);
        }
        final EditText nicknameEdit = (EditText) nicknameDialog.findViewById(R.id.et_nickname);
        if (nicknameText != null) {
            if (nicknameEdit != null) {
                // Prefills with the row's current text and puts the cursor at its end; this runs
                // before the watcher is added, so it does not trigger the filtering below.
                nicknameEdit.setText(nicknameText.getText());
                nicknameEdit.setSelection(nicknameText.getText().length());
            }
        }
        // The keyboard is requested through handler message 11 after 200 ms, giving the dialog
        // time to show; onDestroy removes the message if the activity ends first.
        Message msg = handler.obtainMessage(11);
        msg.obj = nicknameEdit;
        handler.sendMessageDelayed(msg, 200);
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // When a double quote, single quote, semicolon, backtick or colon appears, the
                // text is replaced with a filtered copy. setText fires this watcher again, so each
                // pass strips one character kind until none remain: "a'b;c" becomes "ab;c" and
                // then "abc", with a toast on each pass.
                if (editable.toString().contains("\"") || editable.toString().contains("\'") ||
                        editable.toString().contains(";") || editable.toString().contains("`") || editable.toString().contains(":")) {
                    nicknameEdit.setText(filterNickname(editable));
                    String nicknameFormatError = NotchUtils.getString(context, "nickName_format");
                    if (!TextUtils.isEmpty(nicknameFormatError)) {
                        ToastUtil.showToast(context, nicknameFormatError);
                    }
                }
                TextView ok = (TextView) nicknameDialog.findViewById(R.id.tv_ok);
                // The OK label takes the "button_cancel" colour while the field is empty and the
                // "button_ok" colour otherwise, and the clear icon appears only when there is
                // text.
                String textCancel = TextUtils.isEmpty(editable) ? "button_cancel" : "button_ok";
                ok.setTextColor(NotchUtils.getColor(context, textCancel));
                // clearButton is assigned after show() below; the watcher runs only on later
                // edits, by which time the field holds this dialog's clear icon.
                clearButton.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);
            }
        });
        nicknameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {//输入键盘的确定按钮监听
                // The keyboard's Go action saves like the OK button and consumes the event; other
                // actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    saveNickname(v, nicknameEdit, nicknameDialog);
                    return true;
                }
                return false;
            }
        });
        final TextView cancel = (TextView) nicknameDialog.findViewById(R.id.tv_cancle);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel empties the field and closes the dialog without writing anything to temp.
                nicknameEdit.setText("");
                nicknameEdit.setSelection(0);
                hideKeyboard(v);
                nicknameDialog.dismiss();
            }
        });
        TextView ok = (TextView) nicknameDialog.findViewById(R.id.tv_ok);//"确定按钮"
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNickname(v, nicknameEdit, nicknameDialog);
            }
        });
        // Shows the dialog only if it is not already showing and the activity is not finishing.
        if (!nicknameDialog.isShowing() && !((Activity) context).isFinishing()) {
            nicknameDialog.show();
        }
        clearButton = (ImageView) nicknameDialog.findViewById(R.id.iv_clear);
        clearButton.setVisibility(nicknameEdit.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nicknameEdit.setText("");
            }
        });
    }

    /**
     * Removes every occurrence of only the first forbidden character kind found, checked in the
     * order double quote, single quote, semicolon, backtick, colon; the text watcher's repeated
     * calls remove the rest.
     */
    private String filterNickname(CharSequence editable) {
        String nicknameStr = editable.toString();
        if (editable.toString().contains("\"")) {
            nicknameStr = editable.toString().replace("\"", "");
        } else if (editable.toString().contains("\'")) {
            nicknameStr = editable.toString().replace("\'", "");
        } else if (editable.toString().contains(";")) {
            nicknameStr = editable.toString().replace(";", "");
        } else if (editable.toString().contains("`")) {
            nicknameStr = editable.toString().replace("`", "");
        } else if (editable.toString().contains(":")) {
            nicknameStr = editable.toString().replace(":", "");
        }
        return nicknameStr;
    }

    /**
     * Trims the input, then rejects an empty name (returning only when the message text resolves)
     * and a name longer than 12 characters, in which case the field is reset to the displayed
     * nickname. length() counts UTF-16 units, so 12 Chinese characters pass and 13 do not. An
     * accepted name updates the row and temp, not the saved prefs.
     */
    private void saveNickname(View view, EditText nicknameEdit, Dialog nicknameDialog) {
        String newNickname = nicknameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newNickname)) {
            String nicknameInputError = NotchUtils.getString(context, "nickName_input");
            if (!TextUtils.isEmpty(nicknameInputError)) {
                ToastUtil.showToast(context, nicknameInputError);
                return;
            }
        }
        if (newNickname != null && newNickname.length() > 12) {
            String nickNameLength = NotchUtils.getString(context, "nick_name_length");
            ToastUtil.showToast(context, nickNameLength);
            nicknameEdit.setText(nicknameText.getText());
            nicknameEdit.setSelection(nicknameText.getText().length());
        } else {//不超过12个字符
            hideKeyboard(nicknameEdit);
            nicknameDialog.dismiss();
            nicknameText.setVisibility(View.VISIBLE);
            nicknameText.setText(newNickname);
            RidProvider.getInstance().putString(tempPrefs, CommonData.USER_NICKNAME, newNickname);
        }
    }

    /**
     * Focus is requested before asking the input method to show, since showSoftInput acts on the
     * focused view.
     */
    private void showKeyboard(View edit) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            edit.requestFocus();
            imm.showSoftInput(edit, 0);
        }
    }

    private void hideKeyboard(View edit) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d("UserInfoEditActivity", "imm = " + imm);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        }
    }

    /**
     * Builds the JSON, encrypts it with CryptoUtil and posts it to userInfoUrl. Each outcome sends
     * one message: 14 when the reply has flag 1; 15 for empty JSON, an empty reply, any other
     * flag, an unparseable reply or a transport failure. removeMessages before each send keeps at
     * most one copy queued.
     */
    private void uploadUserInfo() {
        String param = buildUserInfoJson();
        if (TextUtils.isEmpty(param)) {
            Log.d("UserInfoEditActivity", "param is empty");
            handler.removeMessages(15);
            handler.sendEmptyMessage(15);
            return;
        }
        param = CryptoUtil.encrypt(param);
        Log.d("UserInfoEditActivity", "AES content = " + param);
        HttpClient.getInstance().post(CommonData.userInfoUrl, param, new HttpClient.HttpCallback() {

            @Override
            public void onSuccess(String response) {
                Log.d("UserInfoEditActivity", "response = " + response);
                if (TextUtils.isEmpty(response)) {
                    Log.d("UserInfoEditActivity", "server reture is empty");//服务器数据为空
                    handler.removeMessages(15);
                    handler.sendEmptyMessage(15);
                    return;
                }
                boolean result = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int flag = jsonObject.optInt("flag");
                    Log.d("UserInfoEditActivity", "flag = " + flag);
                    if (flag == 1) {
                        result = true;
                    }
                    if (result) {
                        // The icon is written to its file only after the server accepts the
                        // fields, then recycled before message 14 copies the text fields.
                        if (pendingIcon != null) {
                            BitmapLoader.getInstance().saveBitmap(pendingIcon, BitmapLoader.getIconDir(context), "usericon" + RidProvider.getInstance().getRid(context));
                            pendingIcon.recycle();
                            pendingIcon = null;
                        }
                        handler.removeMessages(14);
                        handler.sendEmptyMessage(14);
                    } else {
                        handler.removeMessages(15);
                        handler.sendEmptyMessage(15);
                    }
                } catch (JSONException e) {
                    Log.d("UserInfoEditActivity", "okNet json exception");
                    e.printStackTrace();
                    handler.removeMessages(15);
                    handler.sendEmptyMessage(15);
                }
            }

            @Override
            public void onFailed(String info) {
                Log.d("UserInfoEditActivity", "onFailed info = " + info);
                handler.removeMessages(15);
                handler.sendEmptyMessage(15);
            }
        });
    }

    /**
     * Text fields come from temp prefs, identity from userPrefs (USER_NAME, and USER_ID sent as
     * rid), and place and job from selectedAddresses, with "" for absent items; headIconUrl and
     * phoneNumber are sent empty. Any exception returns "", which uploadUserInfo reports as a
     * failure.
     */
    private String buildUserInfoJson() {
        String result = "";
        try {
            ApkUtils ka = ApkUtils.getInstance();
            JSONObject json = new JSONObject();
            json.put("chid", ka.getChannelId());
            json.put("subchid", ka.getSubChannelId());
            json.put("userName", RidProvider.getInstance().getString(userPrefs, "USER_NAME"));
            json.put("nickname", RidProvider.getInstance().getString(tempPrefs, CommonData.USER_NICKNAME));
            int sex = RidProvider.getInstance().getInt(tempPrefs, CommonData.USER_SEX);
            json.put("sex", sex);
            json.put("birthday", RidProvider.getInstance().getString(tempPrefs, CommonData.USER_BIRTHDAY));
            json.put("headIconUrl", "");
            json.put("phoneNumber", "");
            json.put("rid", RidProvider.getInstance().getInt(userPrefs, "USER_ID"));
            WheelView.Item province = selectedAddresses.get("province");
            WheelView.Item city = selectedAddresses.get("city");
            WheelView.Item job = selectedAddresses.get("job");
            json.put("pid", province != null ? province.id : "");
            json.put("province", province != null ? province.name : "");
            json.put("cid", city != null ? city.id : "");
            json.put("city", city != null ? city.name : "");
            json.put("jid", job != null ? job.id : "");
            json.put("job", job != null ? job.name : "");
            json.put("vercode", ApkInfo.getVersionCode(context));
            json.put("vername", ApkInfo.getVersionName(context));
            result = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("UserInfoEditActivity", "json exception");
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // An open logout sheet is closed first by simulating the cancel button; only then does
        // back follow the same save-or-leave rule as the back arrow.
        if (logoutDialogView != null && logoutDialogView.getVisibility() == View.VISIBLE) {
            if (cancelButton != null) {
                cancelButton.performClick();
                return;
            }
        }
        if (pendingIcon == null && !hasChanges()) {
            if (pendingIcon != null) {
                pendingIcon.recycle();
                pendingIcon = null;
            }
            finishWithAnimation();//关闭页面
        } else {
            showProgress("user_info_saving");
            saveUserInfo();
        }
    }

    /**
     * Nickname, sex and birthday compare temp with saved; province, city and job compare the saved
     * strings with the names of the chosen items, an absent item counting as "". The pending icon
     * is not part of this check, so callers test it separately.
     */
    private boolean hasChanges() {
        boolean b1 = !TextUtils.equals(RidProvider.getInstance().getString(tempPrefs, CommonData.USER_NICKNAME), RidProvider.getInstance().getString(userPrefs, CommonData.USER_NICKNAME));
        boolean b2 = RidProvider.getInstance().getInt(tempPrefs, CommonData.USER_SEX) != RidProvider.getInstance().getInt(userPrefs, CommonData.USER_SEX);
        boolean b3 = !TextUtils.equals(RidProvider.getInstance().getString(tempPrefs, CommonData.USER_BIRTHDAY), RidProvider.getInstance().getString(userPrefs, CommonData.USER_BIRTHDAY));
        WheelView.Item province = selectedAddresses.get("province");
        WheelView.Item city = selectedAddresses.get("city");
        WheelView.Item job = selectedAddresses.get("job");
        String proVailName = province != null ? province.name : "";
        String cityName = city != null ? city.name : "";
        String jobName = job != null ? job.name : "";
        boolean b4 = !TextUtils.equals(RidProvider.getInstance().getString(userPrefs, CommonData.USER_PROVINCE), proVailName);
        boolean b5 = !TextUtils.equals(RidProvider.getInstance().getString(userPrefs, CommonData.USER_CITY), cityName);
        boolean b6 = !TextUtils.equals(RidProvider.getInstance().getString(userPrefs, CommonData.USER_JOB), jobName);
        return b1 || b2 || b3 || b4 || b5 || b6;
    }

    private void finishWithAnimation() {
        finish();
        // No enter animation and a slide-right exit; every close path in this class goes through
        // here except logout, which finishes directly.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * Builds the dialog once and reuses it while the field holds it. msg names a string resource
     * looked up with getIdentifier, and it is applied only when the dialog is built, so a later
     * call with another name keeps the first text. Back and outside touches are swallowed, so the
     * dialog closes only through dismissProgress.
     */
    public void showProgress(String msg) {

        if (progressDialog == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.custom_progress_dialog, null, false);
            int custom_progress_dialog_layout01 = R.id.custom_progress_dialog_layout01;
            ImageView image = (ImageView) view.findViewById(R.id.custom_progress_dialog_img);
            {
                int spinner_id = R.drawable.spinner;
                Drawable drawable = getResources().getDrawable(spinner_id);
                image.setImageDrawable(drawable);
                int progress_animater = R.anim.progress_animator;
                Animation loadAnimation = AnimationUtils.loadAnimation(this, progress_animater);
                image.startAnimation(loadAnimation);
            }
            TextView note = (TextView) view.findViewById(R.id.progress_note);
            note.setText(getResources().getIdentifier(msg, "string", getPackageName()));
            //自定义进度条dialog
            progressDialog = new Dialog(this, R.style.custom_dialog_theme);
            progressDialog.getWindow().setBackgroundDrawable(
                    getResources().getDrawable(R.drawable.dialog_transparent_bg));
            progressDialog.setContentView(view);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;

                }
            });
            LinearLayout ll_more_info = (LinearLayout) view.findViewById(R.id.ll_more_info);
            ImageView moreInfoButton = (ImageView) view.findViewById(R.id.iv_more_info);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Cancels and drops the dialog so that the next showProgress builds a fresh one with its own
     * message.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all queued messages keeps a delayed keyboard request or a late 14 or 15 from
        // running against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (pendingIcon != null) {
            pendingIcon.recycle();
            pendingIcon = null;
        }
    }

    /**
     * Parses "address": each entry yields a province item (pid, area) mapped to its list of city
     * items (cid, cname). If the array is absent or malformed the exception is caught and no
     * picker appears; an empty list returns quietly.
     */
    private void showCityPicker() {
        if (TextUtils.isEmpty(addressJson)) {
            addressJson = WheelPickerUtil.loadPickerJson(context);
        }
        if (TextUtils.isEmpty(addressJson)) {
            return;
        }
        Map<WheelView.Item, List<WheelView.Item>> map = new HashMap<>();
        try {
            JSONObject obj = new JSONObject(addressJson);
            JSONArray array = obj.optJSONArray("address");
            for (int i = 0; i < array.length(); i++) {
                JSONObject temp = array.optJSONObject(i);
                WheelView.Item province = new WheelView.Item();
                province.type = "province";
                province.id = temp.optString("pid");
                province.name = temp.optString("area");
                List<WheelView.Item> cityList = new ArrayList<>();
                JSONArray cities = temp.getJSONArray("city");
                for (int j = 0; j < cities.length(); j++) {
                    JSONObject ci = cities.getJSONObject(j);
                    WheelView.Item city = new WheelView.Item();
                    city.type = "city";
                    city.id = ci.optString("cid");
                    city.name = ci.optString("cname");
                    cityList.add(city);
                }
                map.put(province, cityList);
            }
            if (map.size() == 0) {
                return;
            }
            WheelPickerUtil.showAreaPicker(context, map, new WheelPickerUtil.OnPickListener() {
                @Override
                public void onPicked(Dialog dialog, WheelView.Item... items) {
                    dialog.dismiss();
                    String province = "";
                    String city = "";
                    // Stores whichever province and city items the picker returns, keyed by type,
                    // so a later hasChanges and upload see their names and ids.
                    for (int i = 0; i < items.length; i++) {
                        if ("province".equals(items[i].type)) {
                            province = items[i].name;
                            selectedAddresses.put("province", items[i]);
                        } else if ("city".equals(items[i].type)) {
                            city = items[i].name;
                            selectedAddresses.put("city", items[i]);
                        }
                    }
                    // If both names are empty the row text stays as it was, although the items
                    // have already been stored in the map.
                    if (!TextUtils.isEmpty(province + city)) {
                        cityText.setText(province + city);
                        cityText.setVisibility(View.VISIBLE);
                        cityRedPoint.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the cached JSON and reads the "job" array, each entry giving an item with id and
     * jname; an empty list opens nothing, and parse errors are caught.
     */
    private void showJobPicker() {
        if (TextUtils.isEmpty(addressJson)) {
            addressJson = WheelPickerUtil.loadPickerJson(context);
        }
        if (TextUtils.isEmpty(addressJson)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(addressJson);
            JSONArray array = obj.optJSONArray("job");
            List<WheelView.Item> zhiyeList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject temp = array.getJSONObject(i);
                WheelView.Item item = new WheelView.Item();
                item.type = "job";
                item.id = temp.optString("id");
                item.name = temp.optString("jname");
                zhiyeList.add(item);
            }
            if (zhiyeList.size() == 0) {
                return;
            }
            WheelPickerUtil.showListPicker(context, zhiyeList, new WheelPickerUtil.OnPickListener() {
                @Override
                public void onPicked(Dialog dialog, WheelView.Item... items) {
                    dialog.dismiss();
                    // Only items typed "job" are taken; each updates the row, clears the red point
                    // and replaces the map entry.
                    for (int i = 0; i < items.length; i++) {
                        if ("job".equals(items[i].type)) {
                            jobText.setText(items[i].name);
                            jobText.setVisibility(View.VISIBLE);
                            jobRedPoint.setVisibility(View.GONE);
                            selectedAddresses.put("job", items[i]);
                        }
                    }
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the pay record and local user data first, then notifies the download service, then
     * broadcasts the freshly refreshed VIP status when that sync is enabled, and then replaces
     * this screen with LoginActivity. The multi-instance logout broadcast goes out only when
     * isFreePay is false, and a logout event is uploaded last.
     */
    private void logout() {
        int slide_left_in = R.anim.slide_left_in;
        int slide_left_out = R.anim.slide_left_out;
        PayUtil.clearPayRecord(context);
        Log.d("UserInfoEditActivity", "clearLocalUserInfo7: ");
        UserUtil.getInstance().clearLocalUserInfo(userPrefs, context);
        try {//告诉下载服务处理
            // The intent names an explicit service class in this package; any exception from
            // starting it is swallowed so logout carries on.
            Intent it = new Intent(context.getPackageName() + ".action.downloadcomp");
            it.setPackage(context.getPackageName());
            it.setComponent(new ComponentName(context.getPackageName(),
                    "com.mibelor.maid.hac15yh79ifgb"));
            startService(it);
        } catch (Exception e) {

        }
        if (AppConfig.isVipStatusSyncEnabled(context)) {
            Intent it = new Intent(context.getPackageName() + ".update_vip_status");
            it.putExtra("vip_status", VipManager.refreshVipForced(context));
            context.sendBroadcast(it);
        }
        finish();
        startActivity(new Intent(context, LoginActivity.class));
        boolean isFree = PayUtil.isFreePay(context);
        overridePendingTransition(slide_left_in, slide_left_out);
        if (!isFree) {
            Intent intent = new Intent();
            intent.setAction(getPackageName() + ".loginOut.multi");
            sendBroadcast(intent);
        }
        EventTracker.getInstance().newEvent().setDescription("退出登录").setEventId(24000).build().upload(context);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("UserInfoEditActivity", "onActivityResult: " + requestCode + ", " + resultCode);
        // Request 1 is the lock-screen check started by checkLockPassword; logout proceeds only
        // when the result carries hasChecked set to true, whatever the result code.
        if (requestCode == 1) {//检查密码
            if (data != null && data.getBooleanExtra("hasChecked", false)) {
                logout();
            }
        } else if (requestCode == 2) {
            // 0xffffffff is -1, the value of Activity.RESULT_OK.
            if (resultCode == 0xffffffff) {
                logout();
            }
        }
    }

    private void showLogoutDialog() {
        DialogUtil.Builder builder = new DialogUtil.Builder();
        Dialog dialog = builder.
                setContent((CharSequence) NotchUtils.getString(context, "log_out_prop"))
                .setLeftText(NotchUtils.getString(context, "log_out_cancel"))
                .setRightText(NotchUtils.getString(context, "log_out_sure"))
                .setClickListener(new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog1) {
                        dismissDialog4(dialog1);
                    }

                    // The right button closes the dialog first, then takes the same lock check and
                    // logout path as KEY_SURE.
                    @Override
                    public void onClickRight(Dialog dialog1) {
                        dismissDialog4(dialog1);
                        if (checkLockPassword()) return;
                        logout();
                    }
                })
                .build(context);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Dismisses only a showing dialog and logs any exception instead of letting it propagate.
     */
    private void dismissDialog4(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } catch (Exception e) {
            Log.e("UserInfoEditActivity", "dismissDialog()", e);
        }
    }

    /**
     * Tag values that onClick switches on. 8 is also assigned at runtime to the phone row in
     * onResume, and KEY_CANCE is shared by the cancel button and the logout backdrop.
     */
    private static final int KEY_BACK = 0;
    private static final int KEY_EDIT_ICON = 1;
    private static final int KEY_EDIT_NAME = 2;
    private static final int KEY_EDIT_SEX = 3;
    private static final int KEY_EDIT_BIRTHDAY = 4;
    private static final int KEY_SURE = 5;
    private static final int KEY_EDIT_PHONE_NUM = 6;
    private static final int KEY_EDIT_PASSWORD = 7;
    private static final int KEY_BIND_PHONE_NUM = 8;
    private static final int KEY_LOGOUT = 9;
    private static final int KEY_CANCE = 10;
    private static final int KEY_EDIT_EMAIL = 11;
    private static final int KEY_EDIT_CITY = 12;
    private static final int KEY_EDIT_JOB = 13;
    private static final int KEY_ACCOUNT_CANCELLAITON = 14;
}
