/*
 * Shows a four-digit PIN screen that either sets a new lock password, entered twice to confirm, or
 * checks a stored one, and after a correct entry launches the app described by the intent extras
 * or opens a target activity. onCreate and onNewIntent read the extras, choose the title and icon,
 * then call setupViews, which builds the keypad and the four dots; keypad taps fill inputDigits
 * and, once four digits are in, run the set or verify branch. The slide, shake and exit animations
 * hold inputBusy so taps are ignored while they run. startApp picks a launch path from the arm64
 * flags, and handler messages retry that launch, dismiss the launch window or bind the
 * LockManager. BaseStyle subclasses supply keypad text, hints and extra keys.
 */
package com.mibelor.maid.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.AnimationFlags;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.AppRunner;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.pay.BitmapLoader;
import com.mibelor.maid.pay.FinishAnimationManager;
import com.mibelor.maid.pay.LaunchWindowAnimation;
import com.mibelor.maid.pay.LockIconView;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.CommonData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LockAppActivity2 extends BaseActivity2 implements View.OnClickListener {

    /**
     * Set to this in onCreate and used by the inner style classes and anonymous listeners that
     * need a Context.
     */
    private Context context;

    private final String tag = "LockAppActivivty";
    /**
     * Both flags come from the intent in onCreate and again in onNewIntent; arm64 is passed to the
     * InitialData lookup, while ralArm64 selects the companion-package launch path and the
     * LockManager binding.
     */
    private boolean arm64;
    private boolean ralArm64;

    private RelativeLayout topLayout, bottomLayout;
    private LinearLayout middleLayout, pointLayout;
    private ImageView backObj;
    private GridView keypad;
    /**
     * Digits typed in the current round, in tap order, never more than four; each slide, shake or
     * confirmation step clears it.
     */
    private ArrayList<Integer> inputDigits;
    /**
     * Used only in set mode: holds the first four-digit entry until the confirmation round
     * compares against it, and its size of 4 is what marks that the confirmation round is under
     * way.
     */
    private ArrayList<Integer> savedDigits;
    /**
     * Scratch buffer shared by the keypad handler, animateInputOut and digitsToString; every user
     * clears it before appending.
     */
    private StringBuffer digitBuffer;
    private ArrayList<ImageView> pointViews;
    private TextView titleText, hintText, forgetText, resetPwdText;
    /**
     * Holds -1 until setupViews reads the stored password; the keypad handler and both style hint
     * methods branch on it.
     */
    private int lockMode = -1;//0,设置密码，1修改或开启密码
    /**
     * True while a slide, shake or exit animation runs and after the password is saved; the keypad
     * listener returns at once while it is set.
     */
    private boolean inputBusy = false;
    private SharedPreferences lockPrefs;
    private SharedPreferences userPrefs;
    private String userName;
    private LockIconView lockIcon;
    /**
     * Scratch holder reused for every resource id lookup; it carries no state between calls.
     */
    private int resId;

    //开启app之后需要finish自身
    private boolean appLaunched;

    /**
     * Set only after a correct verify entry; it decides whether playExitAnimation launches
     * anything, whether a back press animates, and the hasChecked result for the logout_check
     * action.
     */
    private boolean passwordVerified = false;

    /**
     * Cache filled by getAppInfo; onNewIntent resets it so a new intent looks the app up again.
     */
    private AppInfo appInfo;
    /**
     * Value of the "from" extra: 1 selects the priv_sz title, rounded APK icon or lock_window
     * image, other values the security_lock title and LockIconView data; it is forwarded to the
     * forgot and reset screens.
     */
    private int fromSource = 0;

    /**
     * Message codes: 0 retries the arm64 launch, 1 dismisses the launch window, 2 finishes, 3
     * binds the LockManager. The no-argument Handler uses the looper of the creating thread, so
     * all cases run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            switch (msg.what) {
                case 0:
                    AppInfo info = (AppInfo) msg.obj;
                    if (info != null) {
                        // While the path is still a stub APK the message re-posts itself with the
                        // same AppInfo after 2500 ms; removing pending 0 messages first keeps at
                        // most one retry queued. Example: a path that stays a stub for 6 s after
                        // startApp posts the first message is checked at 2.5, 5 and 7.5 s and
                        // launched at the last check.
                        if (ApkUtils.isStubApk(info.getPath())) {
                            handler.removeMessages(0);
                            Message message = handler.obtainMessage(0);
                            message.obj = info;
                            handler.sendMessageDelayed(message, 2500);
                        } else {
                            AppRunner.getInstance().launchArm64App(context, info.getPath(),
                                    info.getAppPackageName(), info.getUid());
                        }
                    }

                    break;
                case 1:
                    LaunchWindowAnimation.getInstance().dismissDialog();
                    break;
                case 2:
                    finish();
                    break;
                case 3:
                    // The bound check keeps repeated 3 messages from binding twice.
                    if (!lockManager.isBound()) {
                        lockManager.bind();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Assigned only when ralArm64 is set at onCreate; playLaunchAnimation passes it to
     * Arm64Checker for the running check.
     */
    private LockManager lockManager;
    private View rootLayout;
    /**
     * Chosen once in onCreate; its hooks decide keypad text, hint text, link visibility and the
     * action of the left key.
     */
    public BaseStyle lockStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // 样式类型固定为1003，即默认样式
        switch (1003) {
            case 1000:
            case 1001:
            case 1002:
                lockStyle = new ChangePwdStyle();
                break;
            default:
                lockStyle = new DefaultStyle();
                break;
        }
        setContentView(ResourceUtil.inflateLayout(context, "activity_lock"));
        final Intent intent = getIntent();
        fromSource = intent.getIntExtra("from", 0);

        arm64 = getIntent().getBooleanExtra("arm64", false);
        ralArm64 = getIntent().getBooleanExtra("ralArm64", false);

        resId = R.id.lock_RelativeLayout1;
        rootLayout = findViewById(resId);
        // Must follow setContentView, because ChangePwdStyle looks up its delete view under this
        // root.
        lockStyle.bindExtraKey(rootLayout);
        ConfigBridge.applyBackground(rootLayout, ResourceUtil.getDrawable(context, "lock_bg"), "lock_RelativeLayout1");
        resId = R.id.title;
        titleText = (TextView) findViewById(resId);
        // The "path" extra decides the layout of the header: with a path the title is hidden and
        // the icon comes from that APK file; without one the title text depends on fromSource.
        Bundle bundle = getIntent().getExtras();
        String pathTmp = null;
        if (bundle != null) {
            pathTmp = bundle.getString("path");
        }
        if (pathTmp != null) {
            titleText.setVisibility(View.INVISIBLE);
        } else {
            if (fromSource == 1) {
                resId = R.string.priv_sz;
                titleText.setText(resId);
            } else {
                resId = R.string.security_lock;
                titleText.setText(resId);
            }
        }

        resId = R.id.iv_lock_app_img;
        lockIcon = (LockIconView) findViewById(resId);

        // Binding is posted as message 3, so it happens on a later pass of the handler and
        // lockManager may still be unbound right after onCreate.
        if (ralArm64) {
            lockManager = LockManager.getInstance(context);
            handler.sendEmptyMessage(3);
        }

        //path不为空时，app logo采用该软件原生专属图标
        if (pathTmp != null) {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo appInfo = null;
            PackageInfo packageInfo = null;

            // Parses the APK file at the path; when parsing fails or returns null, no icon is set
            // on this branch.
            try {
                packageInfo = packageManager.getPackageArchiveInfo(pathTmp, PackageManager.GET_ACTIVITIES);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (packageInfo != null) {
                appInfo = packageInfo.applicationInfo;
                // Pointing sourceDir and publicSourceDir at the archive lets loadIcon read
                // resources from that file instead of an installed package.
                if (Build.VERSION.SDK_INT >= 8) {
                    appInfo.sourceDir = pathTmp;
                    appInfo.publicSourceDir = pathTmp;
                }

                Drawable drawable = null;
                String iconPath = bundle.getString("iconPath");
                // An iconPath that contains a separator is read as a file and decoded at 72x72;
                // any other value is parsed as an integer resource id. Every failure, including
                // the NullPointerException thrown for a null bitmap or a NumberFormatException, is
                // swallowed and leaves drawable null.
                if (!TextUtils.isEmpty(iconPath)) {//先去找图标
                    try {
                        if (iconPath.contains(File.separator)) {//从路径获取
                            Bitmap b = BitmapLoader.loadBitmap(iconPath, 72, 72);
                            if (b != null) {
                                drawable = new BitmapDrawable(b);
                            } else {
                                throw new NullPointerException();
                            }
                        } else {//从资源id获取
                            drawable = context.getResources().getDrawable(Integer.valueOf(iconPath));
                        }
                    } catch (Exception e) {
                    }
                }
                //若是获取不到则取默认
                if (drawable == null) {
                    // Fallback order: the APK's own icon, then default_icon when that icon is null
                    // or a BitmapDrawable without a bitmap.
                    drawable = appInfo.loadIcon(packageManager);
                    if (drawable == null || (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == null)) {
                        int defaultId = R.drawable.default_icon;
                        drawable = context.getResources().getDrawable(defaultId);
                    }
                }
                // fromSource 1 shows a rounded copy of the icon; otherwise the image is cleared
                // and a one-element AppInfo list is handed to the LockIconView.
                if (fromSource == 1) {
                    lockIcon.setImageDrawable(new BitmapDrawable(makeRoundIcon(drawable)));
                } else {
                    lockIcon.setImageDrawable(null);
                    ArrayList<AppInfo> infos = new ArrayList<>(1);
                    AppInfo info = getAppInfo(context, getIntent().getExtras());
                    infos.add(info);
                    lockIcon.setmDatas(infos);
                }
            }
        } else {//否则就用默认的图标
            if (fromSource == 1) {
                int lockWindowId = R.drawable.lock_window;
                lockIcon.setImageDrawable(getResources().getDrawable(lockWindowId));
            } else {
                ConfigBridge.applyImage(lockIcon, ResourceUtil.getDrawable(context, "lock_lock"), "lock_lock");
            }
        }


        // MODE_MULTI_PROCESS on API 11 and above makes reads pick up writes made from other
        // processes; older versions fall back to MODE_PRIVATE.
        if (Build.VERSION.SDK_INT < 11) {
            lockPrefs = getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        } else {
            lockPrefs = getSharedPreferences("lock_app", Context.MODE_MULTI_PROCESS);
        }
        userPrefs = LockAppActivity2.this.getSharedPreferences(
                "USERINFO", (Build.VERSION.SDK_INT >= 11 ?
                        Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE));
        // The user name keys the stored password, so each user has their own PIN; a missing name
        // falls back to "no_username".
        userName = userPrefs.getString("USER_NAME", "no_username");

        resId = R.id.forget_text;
        forgetText = (TextView) findViewById(resId);

        resId = R.id.reset_secret_pwd;
        resetPwdText = (TextView) findViewById(resId);
        // Runs last because loadSavedPassword needs lockPrefs and userName, and the verify branch
        // needs forgetText and resetPwdText.
        setupViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String pathTmp = null;
        if (intent != null) {
            setIntent(intent);
            // Clearing the cache makes getAppInfo fetch the app named by the new extras instead of
            // returning the previous one.
            appInfo = null;
            fromSource = getIntent().getIntExtra("from", 0);
            arm64 = getIntent().getBooleanExtra("arm64", false);
            ralArm64 = getIntent().getBooleanExtra("ralArm64", false);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                pathTmp = bundle.getString("path");
            }
        }

        if (pathTmp != null) {
            titleText.setVisibility(View.INVISIBLE);
        } else {
            if (fromSource == 1) {
                resId = R.string.priv_sz;
                titleText.setText(resId);
            } else {
                resId = R.string.security_lock;
                titleText.setText(resId);
            }
        }

        //path不为空时，app logo采用该软件原生专属图标
        if (pathTmp != null) {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo appInfo = null;
            PackageInfo packageInfo = null;


            try {
                packageInfo = packageManager.getPackageArchiveInfo(pathTmp, PackageManager.GET_ACTIVITIES);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (packageInfo != null) {
                appInfo = packageInfo.applicationInfo;
                if (Build.VERSION.SDK_INT >= 8) {
                    appInfo.sourceDir = pathTmp;
                    appInfo.publicSourceDir = pathTmp;
                }
                // Any failure while loading or rounding the icon is logged and leaves the previous
                // icon in place.
                try {
                    Drawable drawable = appInfo.loadIcon(packageManager);
                    if (fromSource == 1) {
                        lockIcon.setImageDrawable(new BitmapDrawable(makeRoundIcon(drawable)));
                    } else {
                        lockIcon.setImageDrawable(null);
                        ArrayList<AppInfo> infos = new ArrayList<>(1);
                        AppInfo info = getAppInfo(context, getIntent().getExtras());
                        infos.add(info);
                        lockIcon.setmDatas(infos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {//否则就用默认的图标
            if (fromSource == 1) {
                int lockWindowId = R.drawable.lock_window;
                lockIcon.setImageDrawable(getResources().getDrawable(lockWindowId));
            } else {
                ConfigBridge.applyImage(lockIcon, ResourceUtil.getDrawable(context, "lock_lock"), "lock_lock");
            }
        }

        setupViews();

    }

    /**
     * Draws the icon into a square of scaleSize pixels with rounded corners. If drawableToBitmap
     * returns null, the result is null.
     */
    private Bitmap makeRoundIcon(Drawable drawable) {
        Bitmap bitmap = ApkUtils.drawableToBitmap(drawable);

        Bitmap roundBitmap = null;
        if (bitmap != null) {
            int scaleSize = 72;

            // On API levels above 10 the launcher's large icon size replaces the 72 px default.
            if (Build.VERSION.SDK_INT > 10) {
                scaleSize = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getLauncherLargeIconSize();
            }


            final Resources resources = getResources();
            int icon = R.drawable.icon;
            int resImageWidth = resources.getDrawable(icon).getIntrinsicWidth();
            // When the bundled icon resource is wider than scaleSize and the bitmap differs from
            // it, the smaller of the two widths wins. Example: launcher size 96, resource width
            // 144 and bitmap width 192 give scaleSize 144; a 96 px bitmap with the same resource
            // keeps 96.
            if (resImageWidth > scaleSize && bitmap.getWidth() != scaleSize) {
                scaleSize = resImageWidth < bitmap.getWidth() ? resImageWidth : bitmap.getWidth();
            }
            Bitmap bm = Bitmap.createScaledBitmap(bitmap, (int) scaleSize, (int) scaleSize, true);

            roundBitmap = Bitmap.createBitmap(scaleSize, scaleSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundBitmap);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, scaleSize, scaleSize);
            RectF rectF = new RectF(rect);
            paint.setAntiAlias(true);
            // Clears the new bitmap to fully transparent so only the rounded shape drawn next has
            // coverage.
            canvas.drawARGB(0, 0, 0, 0);

            //预留颜色
            paint.setColor(0xff424242);

            // The rounded rectangle with a 12 px radius acts as a mask; under SRC_IN the next
            // bitmap draw keeps its pixels only where the mask is opaque, so the mask colour
            // itself never shows.
            canvas.drawRoundRect(rectF, 12.0f, 12.0f, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bm, rect, rect, paint);
            int iconFront = R.drawable.icon_front;
            // When the icon_front overlay decodes, the value returned is mergeBitmap of the scaled
            // square bm and the overlay, in place of the rounded bitmap.
            if (iconFront != 0) {
                Bitmap front = BitmapFactory.decodeResource(getResources(), iconFront);
                if (front != null) {
                    roundBitmap = BitmapLoader.mergeBitmap(bm, front);
                }
            }


        }
        return roundBitmap;
    }


    /**
     * Called from onCreate and onNewIntent; it fixes lockMode from storage, then finds the views,
     * builds the keypad, creates the dots and binds the listeners.
     */
    private void setupViews() {
        //判断密码的模式设定
        String password = loadSavedPassword();
        // No stored password means set mode with the forgot and reset links left as they are; a
        // stored one means verify mode, which shows them.
        if (TextUtils.isEmpty(password)) {
            lockMode = 0;
        } else {
            lockMode = 1;
            lockStyle.showForgetLink();
            resetPwdText.setVisibility(View.VISIBLE);
            lockStyle.underlineForget();
            resetPwdText.getPaint().setAntiAlias(true);//抗锯齿
        }
        // New lists on every call, so a new intent discards any partial entry and any unconfirmed
        // first entry.
        inputDigits = new ArrayList<Integer>();
        savedDigits = new ArrayList<Integer>();
        digitBuffer = new StringBuffer();

        resId = R.id.gridview_num;
        keypad = (GridView) findViewById(resId);
        resId = R.id.top_layout;
        topLayout = (RelativeLayout) findViewById(resId);
        resId = R.id.bottom_layout;
        bottomLayout = (RelativeLayout) findViewById(resId);
        resId = R.id.middle_layout;
        middleLayout = (LinearLayout) findViewById(resId);

        resId = R.id.ib_back;
        backObj = (ImageView) findViewById(resId);
        resId = R.drawable.button_back_normal;
        backObj.setImageResource(resId);
        backObj.setOnClickListener(this);
        // The tag is what onClick compares to recognise the back image.
        backObj.setTag("LockAppActivity_back");


        // Must run after lockMode is set, because updateHint branches on it.
        setupHintText();
        setupKeypadAdapter();

        resId = R.id.point_layout;
        pointLayout = (LinearLayout) findViewById(resId);
        // The dots are created before the keypad listener is bound; enableDots and showErrorDots
        // index children 0 to 3 of pointLayout.
        createDots();

        setupKeypad();
        bindTextClicks();
    }

    private void bindTextClicks() {
        // Opens ForgetPasswordActivity with the stored phone number, marked not editable, and
        // copies the current extras without "path".
        forgetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final Intent toPhoneNumberIntent = new Intent(
                        LockAppActivity2.this, ForgetPasswordActivity.class);
                toPhoneNumberIntent.putExtra("from", fromSource);
                toPhoneNumberIntent.putExtra(
                        "phone_number", RidProvider.getInstance()
                                .getValue(userPrefs, CommonData.USER_PHONENUMBER));
                toPhoneNumberIntent.putExtra("editable", false);
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    bundle.remove("path");
                    toPhoneNumberIntent.putExtras(bundle);
                }
                startActivity(toPhoneNumberIntent);
                final int lockAlpha = R.anim.slide_left_in;
                final int zero = R.anim.slide_left_out;
                overridePendingTransition(lockAlpha, zero);
            }
        });
        resetPwdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openResetPassword();
            }
        });
    }

    /**
     * Shared by the reset link and ChangePwdStyle's left key; only the "from" value is passed on.
     */
    private void openResetPassword() {
        final int zero = R.anim.slide_left_out;
        final int lockAlpha = R.anim.slide_left_in;
        final Intent resetPassword = new Intent(LockAppActivity2.this,
                ResetPwdActivity.class);
        resetPassword.putExtra("from", fromSource);
        startActivity(resetPassword);
        overridePendingTransition(lockAlpha, zero);
    }

    private void setupKeypad() {
        keypad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position,
                                    long id) {
                // Taps during an animation or after saving are dropped without touching the input.
                if (inputBusy) return;

                //点击0-9时
                if (position < 9 || position == 10) {
                    if (position < 9) {//每点一次就在inputDigits最后面添加一个点击到数字
                        inputDigits.add(inputDigits.size(), position + 1);
                    } else {//当点到0时
                        inputDigits.add(inputDigits.size(), 0);
                    }
                    // A fifth digit is appended and then removed at once, so taps beyond four
                    // leave the entry unchanged.
                    if (inputDigits.size() > 4) {//最多只能输入4个数字
                        inputDigits.remove(inputDigits.size() - 1);
                        return;
                    }

                    enableDots();
                    if (inputDigits.size() == 4) {//点满四个之后执行下面的变换
                        digitBuffer.delete(0, digitBuffer.length());
                        for (Integer digit : inputDigits) {
                            digitBuffer.append("" + digit);
                        }

                        int count = 0;
                        // Set mode trace: the first four digits are copied into savedDigits and
                        // inputDigits is cleared, so the size check below fails and the screen
                        // slides in asking for confirmation. In the next round savedDigits already
                        // has four entries, the copy is skipped and the two entries are compared.
                        if (lockMode == 0) {//首次设置密码

                            if (!(savedDigits.size() == 4)) {
                                for (Integer digit : inputDigits) {
                                    savedDigits.add(count, digit);//将inputDigits添加到savedDigits中
                                    count++;
                                }
                                inputDigits.clear();
                            }
                            if (inputDigits.size() != 4) {
                                animateInputOut(getResources().getString(R.string.setting_pwd_two));//再次确认，请输入密码
                                return;
                            }

                            //设置密码密码都一样保存
                            if (isSamePassword(digitsToString(savedDigits), digitsToString(inputDigits))) {
                                savePasswordAndExit(digitsToString(inputDigits));
                            } else {
                                savedDigits.clear();
                                animateInputOut(getResources().getString(R.string.setting_error));//两次输入的密码不一致
                            }

                        } else if (lockMode == 1) {//校验已设密码
                            // Verify mode reads the stored password on each attempt and compares
                            // it with the typed string; a match marks the entry verified and
                            // starts the exit, a mismatch shakes and clears it.
                            String b = loadSavedPassword();
                            if (isSamePassword(b, digitsToString(inputDigits))) {
                                passwordVerified = true;
                                playExitAnimation();
                            } else {
                                shakeInput();
                            }
                        }
                    }

                }

                //首次使用，两次输入密码进行确认 index为9是忘记密码，index为11是密码退格键(左下和右下)
                if (position == 9) {
                    lockStyle.onForgetClick();
                }
                if (position == 11) {
                    deleteLastDigit();
                }

            }


        });
    }

    /**
     * Removes the last typed digit and redraws the dots. In every mode only inputDigits is trimmed
     * and savedDigits is never touched, so a delete during confirmation cannot remove the first
     * entry.
     */
    private void deleteLastDigit() {
        if (lockMode == 0) {
            if (!(savedDigits.size() == 4)) {
                trimDigits(inputDigits);
                enableDots();
            } else {
                trimDigits(inputDigits);
                enableDots();
            }
        } else {
            trimDigits(inputDigits);
            enableDots();
        }
    }

    /**
     * Reads the per-user key "lockPass_" plus userName. When that is empty but the shared key
     * "lock_password" holds a value, the value is moved to the per-user key, the shared key is
     * blanked and the value is returned; with neither present the result is the empty string.
     */
    private String loadSavedPassword() {
        String saveKey = "lockPass_" + userName;
        String saved = lockPrefs.getString(saveKey, "");
        if (TextUtils.isEmpty(saved)) {//将旧的密码转存为新的key的值
            String oldKey = "lock_password";
            String old = lockPrefs.getString(oldKey, "");
            if (!TextUtils.isEmpty(old)) {
                SharedPreferences.Editor editor = lockPrefs.edit();
                editor.putString(saveKey, old);
                editor.putString(oldKey, "");
                editor.commit();
                saved = old;
            }
        }
        return saved;
    }

    private void savePasswordAndExit(String passwordDigits) {
        inputBusy = true;
        if (!TextUtils.isEmpty(passwordDigits)) {
            // An empty password is never written; commit writes synchronously, so the value is on
            // disk before finish.
            lockPrefs.edit().putString("lockPass_" + userName, passwordDigits).commit();
        }

        Bundle bundle = getIntent().getExtras();
        lockPrefs.getString("lock_email", null);
        if (bundle != null) {
            // The targetActivity extra is a class name inside this package; it is started in a new
            // task and a failure to start it is ignored before finish.
            String target = bundle.getString("targetActivity", null);
            if (target != null) {
                try {
                    Intent continueTarget = new Intent();
                    continueTarget.setComponent(new ComponentName(getPackageName(), target));
                    continueTarget.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(continueTarget);
                } catch (Exception e) {

                }
            }
        }
        finish();
    }

    /**
     * Looks the app up by the "uid" and "packageName" extras and the arm64 flag, then caches it.
     * The bundle must not be null, and a null lookup result is not cached, so the next call tries
     * again.
     */
    AppInfo getAppInfo(Context context, Bundle bundle) {
        if (appInfo == null) {
            appInfo = InitialData.getInstance(context)
                    .getAppInfo(-1, bundle.getInt("uid"),
                            bundle.getString("packageName"), arm64);
            if (appInfo != null) {
                appInfo.setRalArm64(ralArm64);
            }
        }

        return appInfo;
    }

    /**
     * 开始播放退出动画
     */
    private void playExitAnimation() {
        boolean needFinish = false;

        if (passwordVerified) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String path = bundle.getString("path");
                String pkName = bundle.getString("packageName");
                bundle.getInt("uid");
                boolean withPlugin = bundle.getBoolean("withPlugin", false);
                String target = bundle.getString("targetActivity");
                if (path != null) {
                    getAppInfo(context, bundle);
                    SharedPreferences sharedPreferences = context.getSharedPreferences("settings",
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                    boolean speedModeOn = sharedPreferences.getBoolean("speed_mode_on", false);
                    boolean neverRemind = sharedPreferences.getBoolean(pkName + "_never_remind", false);
                    // With speed mode off, or turned off for this package by its never-remind
                    // flag, the app launches at once; otherwise SpeedModeDialog may be shown first
                    // and the launch waits for its success callback.
                    if (!speedModeOn || neverRemind) {
                        playLaunchAnimation(appInfo);
                        startApp(appInfo, ralArm64, withPlugin);
                    } else {
                        if (ApkUtils.shouldShowSpeedMode(context, pkName)) {
                            SpeedModeDialog speedModeDialog = new SpeedModeDialog();
                            speedModeDialog.init(context);
                            speedModeDialog.show(pkName, new SpeedModeDialog.Callback() {
                                @Override
                                public void onSuccess(int uid) {
                                    playLaunchAnimation(appInfo);
                                    startApp(appInfo, ralArm64, withPlugin);
                                }

                                @Override
                                public void onCancel() {
                                    finish();
                                }
                            });
                            // Keeps the activity alive after the slide-out so the dialog stays on
                            // screen; its cancel callback finishes instead.
                            needFinish = true;
                        } else {
                            playLaunchAnimation(appInfo);
                            startApp(appInfo, ralArm64, withPlugin);
                        }
                    }
                } else {
                    // Without a path, a verified entry continues to the targetActivity when one is
                    // given.
                    if (target != null) {
                        try {
                            Intent continueTarget = new Intent();
                            continueTarget.setComponent(new ComponentName(context.getPackageName(), target));
                            continueTarget.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(continueTarget);
                        } catch (Exception e) {

                        }
                    }
                }

            }
        }

        // Blocks keypad input from here on; nothing in this method clears it.
        inputBusy = true;

        // The top part moves up by half the screen height over 550 ms while the bottom part moves
        // down and the dots fade out.
        ObjectAnimator topUp = ObjectAnimator.ofFloat(topLayout, "translationY", 0,
                -getScreenSize(1) / 2);
        topUp.setDuration(550);
        int[] location = new int[2];
        bottomLayout.getLocationOnScreen(location);
        //底部半屏还是全屏
        int bottomDown = (getScreenSize(1) / 2);
        // The bottom part moves by at least half the screen height, or by the distance from its
        // top edge to the screen bottom when that is larger. Example: height 1920 and top edge at
        // 1200 give 720, so it moves 960; a top edge at 800 gives 1120, which is used.
        int bottomDistance = getScreenSize(1) - location[1];
        if (bottomDistance > bottomDown) {
            bottomDown = bottomDistance;
        }

        ObjectAnimator bottomDownObject = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0,
                bottomDown);
        bottomDownObject.setDuration(550);
        ObjectAnimator pointAlpha = ObjectAnimator.ofFloat(middleLayout, "alpha", 1, 0);
        pointAlpha.setDuration(550);//动画的持续时间，默认为300ms
        AnimatorSet set = new AnimatorSet();
        set.play(topUp).with(bottomDownObject).with(pointAlpha);
        // Copied into a final local so the listener can read it.
        final boolean suppressFinish = needFinish;
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //启动app，锁定界面退出, 点击返回回到主页面
                if (!suppressFinish) {
                    // Once an app was launched the activity is not finished here; onStop and
                    // onResume finish it instead. The logout_check action returns result code 1
                    // with hasChecked before finishing.
                    if (!appLaunched) {
                        if ("logout_check".equals(getIntent().getStringExtra("action"))) {
                            Intent data = new Intent();
                            data.putExtra("hasChecked", passwordVerified);
                            setResult(1, data);
                            finish();
                        } else {
                            finish();
                        }
                    }
                }
            }
        });
        set.start();
        resId = R.anim.lock_alpha;

        // Sets no enter animation and lock_alpha as the exit animation for the next activity
        // transition.
        overridePendingTransition(0, resId);
    }

    /**
     * Slides the dot area left by one screen width over 500 ms with an accelerating curve, then
     * hands over to animateInputIn with the new hint.
     */
    private void animateInputOut(final String text) {
        inputBusy = true;
        digitBuffer.delete(0, digitBuffer.length());
        for (Integer digit : inputDigits) {
            digitBuffer.append("" + digit);
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(middleLayout, "translationX", 0,
                -getScreenSize(0));
        TimeInterpolator ti = new AccelerateInterpolator(3.0F);
        animator.setInterpolator(ti);
        animator.setDuration(500);
        animator.start();
        // The end listener is added after start, which still works because onAnimationEnd fires
        // later on the UI thread.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animateInputIn(text);
            }
        });
    }

    //密码字左右划出
    private void animateInputIn(String firstText) {
        // Replaces the hint only when the text is non-empty, then clears the dots and the input
        // before the area slides back from the right; inputBusy is released only when that slide
        // ends.
        if (!TextUtils.isEmpty(firstText)) hintText.setText(firstText);
        resetDots();
        inputDigits.clear();

        ObjectAnimator showInput = ObjectAnimator.ofFloat(middleLayout, "translationX",
                getScreenSize(0), 0);
        TimeInterpolator ti = new AccelerateInterpolator(3.0F);

        showInput.setInterpolator(ti);
        showInput.setDuration(500);
        showInput.start();
        showInput.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                inputBusy = false;
            }
        });
    }

    /**
     * Marks the typed dots as errors, shakes the dot area and, at the end, clears the input and
     * unblocks the keypad.
     */
    private void shakeInput() {
        inputBusy = true;
        showErrorDots();

        ObjectAnimator backOne = ObjectAnimator.ofFloat(middleLayout, "translationX", 0, -14);
        backOne.setDuration(80);
        ObjectAnimator forthOne = ObjectAnimator.ofFloat(middleLayout, "translationX", -14, 10);
        forthOne.setDuration(80);
        ObjectAnimator backTwo = ObjectAnimator.ofFloat(middleLayout, "translationX", 10, -14);
        backTwo.setDuration(80);
        ObjectAnimator forthTwo = ObjectAnimator.ofFloat(middleLayout, "translationX", -14, 0);
        forthTwo.setDuration(80);
        AnimatorSet shakeAnim = new AnimatorSet();
        // The four 80 ms steps run in sequence, moving the area to -14, 10, -14 and back to 0
        // pixels, 320 ms in total.
        shakeAnim.play(forthOne).after(backOne);
        shakeAnim.play(backTwo).after(forthOne);
        shakeAnim.play(forthTwo).after(backTwo);
        shakeAnim.start();
        shakeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                inputDigits.clear();
                resetDots();
                inputBusy = false;
            }
        });

    }

    /**
     * Gives only the first inputDigits.size() dots the error drawable; resetDots restores them.
     */
    public void showErrorDots() {
        for (int i = 0; i < inputDigits.size(); i++) {
            resId = R.drawable.little_circle_error;
            pointLayout.getChildAt(i).setBackgroundResource(resId);
        }
    }

    /**
     * Resets all four dots to disabled and then enables one dot per typed digit, so three digits
     * enable dots 0 to 2.
     */
    private void enableDots() {
        resetDots();
        for (int i = 0; i < inputDigits.size(); i++) {
            pointLayout.getChildAt(i).setEnabled(true);
        }
    }

    /**
     * The null check covers calls after onDestroy has dropped pointLayout.
     */
    private void resetDots() {
        if (null == pointLayout) {
            return;
        }
        for (int i = 0; i < 4; i++) {
            ConfigBridge.applyBackground(pointLayout.getChildAt(i),
                    ResourceUtil.getDrawable(context, "little_circle_select"), "point");
            pointLayout.getChildAt(i).setEnabled(false);
        }
    }

    /**
     * Builds exactly four dots, matching the four-digit limit; each dot after the first gets a 36
     * px left margin.
     */
    private void createDots() {
        if (null == pointLayout) {
            return;
        }
        pointLayout.removeAllViews();
        pointViews = new ArrayList<ImageView>();
        for (int i = 0; i < 4; i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                params.setMargins(0, 0, 0, 0);
            } else {
                params.setMargins(36, 0, 0, 0);
            }
            imageView.setLayoutParams(params);
            ConfigBridge.applyBackground(imageView, ResourceUtil.getDrawable(context, "little_circle_select"), "point");
            imageView.setEnabled(false);
            pointLayout.addView(imageView);
        }
    }

    /**
     * Clears and drops the input lists, the buffer and the dot views before the base class tears
     * down.
     */
    @Override
    protected void onDestroy() {
        if (pointLayout != null) {
            pointLayout.removeAllViews();
            pointLayout = null;
        }
        if (inputDigits != null) {
            inputDigits.clear();
            inputDigits = null;
        }
        if (savedDigits != null) {
            savedDigits.clear();
            savedDigits = null;
        }
        if (digitBuffer != null) {
            digitBuffer.delete(0, digitBuffer.length());
            digitBuffer = null;
        }

        passwordVerified = false;
        super.onDestroy();
    }

    /**
     * The hint view must be assigned before updateHint writes to it.
     */
    private void setupHintText() {
        resId = R.id.textview_hint;
        hintText = (TextView) findViewById(resId);
        lockStyle.updateHint();
    }

    private void setupKeypadAdapter() {

        keypad.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // A new cell is inflated for every position and convertView is not reused;
                // getCount comes from the style, 12 in both styles.
                View view = ResourceUtil.inflateLayout(context, "pwd_item");
                //键盘数字
                resId = R.id.locker_pwd_number_fg;
                TextView keyTitle = (TextView) view.findViewById(resId);
                lockStyle.styleTitle(keyTitle);

                resId = R.id.locker_pwd_number_bg;
                ImageView bg = (ImageView) view.findViewById(resId);
                // Cell 9 gets no key background, so the left key shows only its text.
                if (position != 9) {
                    ConfigBridge.applyBackground(bg, ResourceUtil.getDrawable(context, "lock_bg_name"), "img");
                }
                if (position < 9) {
                    keyTitle.setText("" + (position + 1));
                }

                if (position == 9) {
                    lockStyle.styleLeftKey(keyTitle);
                }
                if (position == 10) {
                    keyTitle.setText("0");
                }
                if (position == 11) {
                    lockStyle.styleRightKey(keyTitle, bg);
                }
                return view;
            }

            // The keypad listener works from the position alone, so item and id values are never
            // read.
            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return lockStyle.getItemCount();
            }
        });
    }

    /**
     * Removes the last element; a null or empty list is left as it is.
     */
    private void trimDigits(List<Integer> listDigits) {
        if (listDigits != null && listDigits.size() > 0) {
            listDigits.remove(listDigits.size() - 1);
        }
    }

    /**
     * True only when both strings are non-empty and equal, so an empty entry never matches even an
     * empty stored value.
     */
    private boolean isSamePassword(String passwordA, String passwordB) {
        boolean same = false;
        //两次密码输入一致的时候
        if (!TextUtils.isEmpty(passwordA) && !TextUtils.isEmpty(passwordB) && passwordA.equals(passwordB)) {
            same = true;
        }
        return same;
    }

    /**
     * Returns null for a null or empty list. It rebuilds the shared digitBuffer on each call, but
     * toString returns a separate String, so two calls in one comparison do not disturb each
     * other.
     */
    private String digitsToString(List<Integer> digitsList) {
        digitBuffer.delete(0, digitBuffer.length());
        if (digitsList != null && digitsList.size() > 0) {
            for (Integer integer : digitsList) {
                digitBuffer.append("" + integer);
            }
            return digitBuffer.toString();
        }
        return null;
    }

    /**
     * Returns the display width in pixels for index 0 and the height for any other index.
     */
    public int getScreenSize(int index) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float density = dm.density;
        int screenWidth = (int) (dm.widthPixels);
        int screenHeight = (int) (dm.heightPixels);
        if (index == 0) {
            return screenWidth;
        } else {
            return screenHeight;
        }

    }

    //监听返回
    private long[] backPressTimes = new long[2];

    /**
     * A press within 1000 ms of the previous one is ignored. Example: presses at t and t+400 run
     * the exit only once; a press at t+1500 runs it again. Once the entry is verified, back
     * presses do nothing.
     */
    @Override
    public void onBackPressed() {
        backPressTimes[0] = backPressTimes[1];
        backPressTimes[1] = System.currentTimeMillis();
        if (backPressTimes[1] - backPressTimes[0] < 1000) {
            return;
        }
        if (!passwordVerified) {
            playExitAnimation();
        }
    }

    /**
     * The back image finishes directly, without the slide-out animation.
     */
    @Override
    public void onClick(View v) {
        String tag = (String) v.getTag();
        if ("LockAppActivity_back".equals(tag)) {
            finish();
            return;
        }
    }

    /**
     * Does nothing for a null AppInfo. The withPlugin extra arrives here as forbidVpn and is
     * passed on to launchApp.
     */
    private void startApp(AppInfo appInfo, boolean ralArm64, boolean forbidVpn) {
        if (null == appInfo) {
            return;
        }
        Log.d(tag, "startApp arm64=" + appInfo.isArm64() + ", ralArm64=" + ralArm64);
        // Set before any launch path runs, so the exit animation does not finish the activity and
        // onStop or onResume do it instead.
        appLaunched = true;
        if (ralArm64) {
            launchArm64Activity(appInfo);
        } else {
            if (appInfo.isArm64()) {
                boolean isStub = ApkUtils.isStubApk(appInfo.getPath());
                // With arm64 support and a non-stub path, the versioned copy is synced when needed
                // and launched from its savePath; otherwise the launch is deferred to handler
                // message 0, which retries every 2500 ms.
                if (ApkUtils.supportsArm64() && !isStub) {
                    VersionManager mgr = VersionManager.getInstance();
                    if (mgr.needsSyncForArch(appInfo.getAppPackageName(), -1,
                            0, appInfo.getUid(), appInfo.isArm64())) {
                        mgr.syncForArch(appInfo.getAppPackageName(), appInfo.getUid(), appInfo.isArm64());
                    }
                    com.mibelor.maid.AppInfo info = mgr.getAppInfo(appInfo.getAppPackageName(), appInfo.getUid());
                    AppRunner.getInstance().launchApp(context, info.savePath,
                            appInfo.getAppPackageName(), appInfo.getUid(), forbidVpn);
                } else {
                    handler.removeMessages(0);
                    Message message = handler.obtainMessage(0);
                    message.obj = appInfo;
                    handler.sendMessageDelayed(message, 2500);
                }
            } else {
                AppRunner.getInstance().launchApp(context, appInfo.getPath(),
                        appInfo.getAppPackageName(), appInfo.getUid(), forbidVpn);
            }
        }
    }

    /**
     * Starts PermissionRequestActivity in the companion package, whose name is this package name
     * plus ".b64", in a new task, passing path, package name and user id.
     */
    private void launchArm64Activity(AppInfo info) {
        Log.d(tag, "startActivity64 path=" + info.getPath()
                + ", pkg=" + info.getAppPackageName() + ", uid=" + info.getUid());
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName() + ".b64",
                "com.galtenor.kxqp.sdk.PermissionRequestActivity"));
        intent.setPackage(context.getPackageName() + ".b64");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!info.isArm64()) {
            VersionManager mgr = VersionManager.getInstance();
            if (mgr.needsSync(info.getAppPackageName(), -1,
                    0, info.getUid())) {
                mgr.sync(info.getAppPackageName(), info.getUid());
            }

            // Type 4 is sent for apps not marked arm64, after syncing their copy when needed, and
            // type 2 for arm64 apps.
            intent.putExtra("type", 4);
        } else {
            intent.putExtra("type", 2);
        }

        intent.putExtra("path", info.getPath());
        intent.putExtra("pkg", info.getAppPackageName());
        intent.putExtra("user", info.getUid());
        context.startActivity(intent);
    }

    /**
     * Shows the launch window only when the app is not yet running; for apps without the ralArm64
     * flag it is also shown when AppStateChecker asks for it.
     */
    private void playLaunchAnimation(AppInfo info) {
        if (info == null) {
            return;
        }
        Log.d(tag, "launchAppAnimation instance = " + FinishAnimationManager.getInstance());
        boolean isPlugin64 = info.isRalArm64();
        if ((!isPlugin64 && (AppStateChecker.getInstance().shouldShowLaunchWindow(context, info)
                || !AppRunner.getInstance().isAppRunning(context, info.getAppPackageName(), info.getUid())))
                || isPlugin64 && !Arm64Checker.isAppRunning(lockManager,
                info.getAppPackageName(), info.getUid())) {

            LaunchWindowAnimation.getInstance()
                    .setAppInfo(info)
                    .setLaunchStatus(true)
                    .setSourceView(rootLayout)
                    .setFloatWindow(LaunchWindowAnimation.getInstance().checkFloatPermission(context))
                    .startAppAnimationDialog(context, false);

            // Queues message 1 to dismiss the window after 60 s in case it was not dismissed
            // earlier; removeMessages first keeps a single pending dismissal.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 60000);
        }
    }

    /**
     * After a launch, or when opened from a shortcut, leaving the screen dismisses a launch window
     * that is still showing and finishes the activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (appLaunched || getIntent().getBooleanExtra("fromShortCut", false)) {
            if (LaunchWindowAnimation.getInstance().isLaunchStatus()) {
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
            }
            finish();
        }
    }

    /**
     * Returning to this screen after an app was launched closes it at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (appLaunched) {
            finish();
        }
    }

    /**
     * Inner class so its hooks can read the activity's views, lockMode and context directly; the
     * default hooks give 12 keypad cells, an empty left key and a delete icon on the right key.
     */
    public abstract class BaseStyle {
        public void styleTitle(TextView keyTitle) {
            keyTitle.setTextSize(28);
            ConfigBridge.applyTextColor(keyTitle, ResourceUtil.getColor(context,
                    "app_title_white"), "tv");
        }

        /**
         * In verify mode the hint is blanked and also hidden on displays at least 360 dp in
         * pixels; in set mode it asks for a new password.
         */
        public void updateHint() {
            if (lockMode == 1) {
                //隐藏原有逻辑
                hintText.setText("");
                // The comparison uses pixels: the 360 dp threshold is converted before it is
                // compared with the display size.
                if (AppResUtil.dpToPx(context, 360.0F) <= AppResUtil.getDisplaySize(context)) {
                    hintText.setVisibility(View.GONE);
                }
            } else {
                hintText.setVisibility(View.VISIBLE);
                resId = R.string.setting_pwd;
                hintText.setText(resId);
            }
        }

        public void showForgetLink() {
            forgetText.setVisibility(View.VISIBLE);
        }

        public void underlineForget() {
            resetPwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }

        public void styleLeftKey(TextView keyTitle) {
            keyTitle.setText("");
        }

        public void styleRightKey(TextView title, ImageView bg) {
            title.setText("");
            Drawable backDrawable = ResourceUtil.getDrawable(context, "lock_back");
            backDrawable.setBounds(0, 0, backDrawable.getMinimumWidth(),
                    backDrawable.getMinimumHeight());
            title.setCompoundDrawables(backDrawable, null, null, null);
        }

        /**
         * Twelve cells: nine digit keys, the left key, 0 and the delete key, which is what the
         * position mapping in setupKeypad expects.
         */
        public int getItemCount() {
            return 12;
        }

        /**
         * Left-key and extra-key hooks do nothing in the default style.
         */
        public void onForgetClick() {

        }

        public void bindExtraKey(View rootLayout) {

        }
    }

    /**
     * Uses every BaseStyle default; onCreate builds this style.
     */
    public class DefaultStyle extends BaseStyle {
    }

    /**
     * Variant with smaller key text, text labels for the left and right keys, a left key that
     * opens the reset screen, and an extra delete view.
     */
    public class ChangePwdStyle extends BaseStyle {

        @Override
        public void styleTitle(TextView keyTitle) {
            keyTitle.setTextSize(25);
            ConfigBridge.applyTextColor(keyTitle, ResourceUtil.getColor(context,
                    "lock_text"), "tv");
        }

        @Override
        public void updateHint() {
            if (lockMode == 1) {
                // In verify mode the hint shows input_pwd_hint and stays visible, unlike the base
                // style.
                hintText.setText(AppResUtil.getString(context, "input_pwd_hint"));
            } else {
                resId = R.string.setting_pwd;
                hintText.setText(resId);
            }
        }

        @Override
        public void showForgetLink() {
            // The forgot link stays hidden in this style even when a password is stored.
            forgetText.setVisibility(View.GONE);
        }

        @Override
        public void bindExtraKey(View view) {
            // The "tv_dele" view is optional; when the layout has it, it deletes the last digit
            // the same way as keypad cell 11.
            View delete = ConfigBridge.findView("tv_dele", view);
            if (delete != null) {
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteLastDigit();
                    }
                });
            }
        }

        @Override
        public void styleLeftKey(TextView keyTitle) {
            keyTitle.setText(AppResUtil.getString(context, "lockapp_change_pwd"));
            keyTitle.setTextColor(AppResUtil.getColor(context, "lock_text"));
            keyTitle.setTextSize(14);
            keyTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        @Override
        public void styleRightKey(TextView title, ImageView bg) {
            // The right key becomes a text label on a transparent background instead of the back
            // icon.
            title.setText(AppResUtil.getString(context, "delet"));
            title.setTextColor(AppResUtil.getColor(context, "lock_text"));
            title.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            title.setTextSize(14);
            bg.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onForgetClick() {
            openResetPassword();
        }

        @Override
        public int getItemCount() {
            return 12;
        }

        /**
         * The reset link is not underlined in this style.
         */
        @Override
        public void underlineForget() {
        }
    }

}
