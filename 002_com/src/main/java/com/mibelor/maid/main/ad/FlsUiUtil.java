/*
 * Fetches floating-ball settings from a server, stores them in the "app_info" preferences, and may
 * add a draggable 100dp overlay window through WindowManager. The request body is the common
 * parameters plus "third_party_type", encrypted and Base64-encoded with AES. requestConfig drives
 * the flow: its success callback sets up the ad helper for type 2 or 3 and decides whether the
 * ball may show, from the server switch, the caller's flag, the user type and the install age. It
 * then counts the day's displays to decide on the close button, and calls addFloatView, which
 * builds the view and ends by calling toggleFloatView to attach it. Instance fields hold the
 * current view, its layout params and the drag coordinates shared by the touch listener and
 * updateFloatPosition. Static fields hold place ids, an outside callback and per-index red-dot
 * state shared by needShowRedDot and hideRedDot.
 */
package com.mibelor.maid.main.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.app.content.avds.AvdsFactory;
import com.android.app.content.avds.RewardSceneCallBack;
import com.android.util.encrypt.AES;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.mibelor.maid.R;
import com.mibelor.maid.ServiceStarter;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.ad.FlsAdHelper;
import com.mibelor.maid.net.UrlHelper;
import com.mibelor.maid.main.AdFlowUtil;
import com.mibelor.maid.main.ContextHolder;
import com.mibelor.maid.main.DayCheckUtil;
import com.mibelor.maid.main.DimenUtil;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.HttpClient;
import com.mibelor.maid.main.Initializer;
import com.mibelor.maid.main.SpUtil;
import com.galtenor.kxqp.baseinterface.XiaoManOperation;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.resource.ResourceUtil;

import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页悬浮球：请求配置、展示、拖动吸边以及红点逻辑
 */
public class FlsUiUtil {

    /**
     * Log tag shared by every log call in this class, static helpers included.
     */
    private static final String TAG = "FLSUiUtil";
    /**
     * Screen size in pixels, read from the default display in addFloatView and used only by the
     * snap-to-edge step on ACTION_UP.
     */
    private int screenWidth;
    private int screenHeight;

    //半屏宽度
    private int halfScreenWidth;
    /**
     * Created in addFloatView, then changed in place by dragging and snapping; toggleFloatView
     * reuses it when re-adding the view, so a re-added ball keeps its last position. It stays null
     * until addFloatView runs, which updateFloatPosition checks.
     */
    private WindowManager.LayoutParams layoutParams;
    //view宽的一半
    private int viewHalfWidth;
    //view高度的一半
    private int viewHalfHeight;
    /**
     * Root of the inflated overlay; null until the first addFloatView, and replaced by each later
     * call. The success callback uses getParent() on it to tell an attached ball from a detached
     * one.
     */
    private ViewGroup floatView;
    /**
     * Latest touch point in screen pixels; rawY has the status bar height taken off so it matches
     * the window's y.
     */
    private int rawY;
    private int rawX;
    /**
     * Screen position at ACTION_DOWN, compared with the final position on ACTION_UP.
     */
    private int downRawX;
    private int downRawY;
    /**
     * Time of the last accepted image click, used for a 1000 ms debounce.
     */
    private long lastClickTime;
    /**
     * Side the ball last snapped to: 1 is left, 2 is right. It starts at 2, matching the first x
     * placement near the right edge.
     */
    private int edgeSide = 2;
    /**
     * Static place ids from the latest config response, shared across instances. placeIdXf feeds
     * the type 3 ad view, the type 2 launch and the type 2 place id in events.
     */
    public static String placeIdXf;
    public static String placeIdGr;
    /**
     * Set by requestConfig before the request is sent. The callback and the click and touch
     * listeners read it when they run, so a later requestConfig with another type changes how an
     * existing ball behaves.
     */
    private int thirdPartyType;
    public static String placeIdTab;
    /**
     * Touch position inside the image view at ACTION_DOWN, used with the touch slop to tell a drag
     * from a tap.
     */
    float downX = 0, downY = 0;
    /**
     * Optional outside listener. On success it gets the raw body, but only when the body parses
     * and holds a "data" object, after preferences are written. On failure it gets the error text.
     */
    public static HttpClient.HttpCallback configCallback;
    /**
     * One red-dot state per index 0 to 3, so any other index throws. The value -1 means not yet
     * decided today, 1 means show and 0 means hidden. It lives only in memory and starts as -1 in
     * each process.
     */
    public static int[] redDotShowState = new int[]{-1, -1, -1, -1};

    /**
     * Shorthand that uses third-party type 3.
     */
    public void requestConfig(final Context context, boolean showFloatView) {
        requestConfig(context, showFloatView, 3);
    }

    /**
     * The early return below hides an existing view without any network call. When no view exists
     * yet and showFloatView is false, the request still goes out: config is stored but no ball is
     * added.
     */
    public void requestConfig(final Context context, final boolean showFloatView, int thirdPartyType) {
        this.thirdPartyType = thirdPartyType;
        Map<String, Object> params = CommonParams.getCommonParams(context);
        params.put("third_party_type", thirdPartyType);
        JSONObject json = ServiceStarter.toJson(params);
        LogUtil.i(TAG, "getFLSConfig: " + json.toString());
        String encrypt = AES.encryptToBase64(json.toString());
        LogUtil.i(TAG, "getFLSConfig: " + encrypt);
        String url = UrlHelper.buildUrl(CommonData.FLS_CONFIG_URL);
        LogUtil.i(TAG, "getFLSConfig: url=" + url);
        if (!showFloatView && floatView != null) {
            toggleFloatView(context, false);
            return;
        }
        // The callbacks run later, so anything they read from fields (floatView, thirdPartyType)
        // is the value at response time, not at call time.
        HttpClient.getInstance().post(url, encrypt,
                new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(String s) {
                        LogUtil.i(TAG, "getFLSConfig onSuccess: response length=" + (s == null ? 0 : s.length()));
                        // An empty body is ignored completely; configCallback is not told.
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                JSONObject object = new JSONObject(s);
                                JSONObject jsonObject = object.optJSONObject("data");
                                if (jsonObject != null) {
                                    String status = jsonObject.optString("status");
                                    String closeNum = jsonObject.optString("close_num");
                                    String url = jsonObject.optString("picture");
                                    String appKey = jsonObject.optString("app_key");
                                    String appSecret = jsonObject.optString("app_secret");
                                    int red_dot_num = jsonObject.optInt("red_dot_num");
                                    String red_dot_text = jsonObject.optString("red_dot_text");
                                    String red_dot_type = jsonObject.optString("red_dot_type");
                                    // The server timestamp is in seconds and becomes milliseconds;
                                    // a missing value gives 0, which never passes the day-reset
                                    // check below.
                                    long timeMillis = jsonObject.optLong("timestamp") * 1000;
                                    int flsAdShowDayAfterInstall = jsonObject.optInt("ad_show_day");
                                    // The feature is on only when status is exactly the string
                                    // "1"; a missing field gives "" and so off.
                                    boolean flsSdkSwitch = TextUtils.equals("1", status);
                                    // Loads the image into Glide's cache ahead of time, so the
                                    // later load in addFloatView can be served from the cache.
                                    Glide.with(context).load(url).preload();
                                    SpUtil.put(context, "app_info", "fls_sdk_switch", flsSdkSwitch);
                                    SpUtil.put(context, "app_info", "fls_app_key", appKey);
                                    SpUtil.put(context, "app_info", "fls_app_secret", appSecret);
                                    SpUtil.put(context, "app_info", "red_dot_type", red_dot_type);
                                    SpUtil.put(context, "app_info", "red_dot_num", red_dot_num);
                                    SpUtil.put(context, "app_info", "red_dot_text", red_dot_text);
                                    // Type 2 also reads place_id_gr and sets up the helper with
                                    // both key and secret; type 3 below uses only the app key.
                                    if (FlsUiUtil.this.thirdPartyType == 2) {
                                        placeIdXf = jsonObject.optString("place_id_xf");
                                        placeIdGr = jsonObject.optString("place_id_gr");
                                        placeIdTab = jsonObject.optString("place_id_tab");
                                        SpUtil.put(context, "app_info",
                                                "place_id_tab", placeIdTab);
                                        FlsAdHelper.initXiaoMan(context, appKey, appSecret);
                                    }
                                    if (FlsUiUtil.this.thirdPartyType == 3) {
                                        placeIdXf = jsonObject.optString("place_id_xf");
                                        placeIdTab = jsonObject.optString("place_id_tab");
                                        SpUtil.put(context, "app_info",
                                                "place_id_tab", placeIdTab);
                                        AvdsFactory dcToiFactory = FlsAdHelper.getAvdsFactory(context);
                                        FlsAdHelper.initAvds(context, dcToiFactory, appKey);
                                    }

                                    // Called before the show decision, so the listener is told
                                    // even when the ball ends up hidden or is already attached.
                                    if (configCallback != null) {
                                        configCallback.onSuccess(s);
                                    }

                                    LogUtil.i(TAG, "onSuccess: mFloatView=" + floatView + ", " + showFloatView);
                                    //如果已经显示了，就不再显示，否则进行显示
                                    if (floatView != null && floatView.getParent() != null) {
                                        if (!flsSdkSwitch || !showFloatView) {
                                            toggleFloatView(context, false);
                                        }
                                        return;
                                    }

                                    boolean changedShowFloatView = false;

                                    // Users who are not incremental may see the ball at once.
                                    // Incremental users are checked by DayCheckUtil.isAfterDays
                                    // against the install time with ad_show_day + 1; for example,
                                    // ad_show_day 2 passes 3.
                                    boolean isIncrementUserType = AdFlowUtil.isIncrementUser() || AdFlowUtil.isIncrementChannel();
                                    //不是增量用户，则可以展示，
                                    if (!isIncrementUserType) {
                                        changedShowFloatView = true;
                                    } else {
                                        //安装后超过配置的天数才展示
                                        changedShowFloatView = DayCheckUtil.isAfterDays(ContextHolder.getInstallTime(context), flsAdShowDayAfterInstall + 1);
                                    }
                                    LogUtil.i(TAG, "onSuccess: afterTwoDays=" + changedShowFloatView);
                                    // All three must hold: the server switch, the caller's request
                                    // and the user-type or install-age check.
                                    if (flsSdkSwitch && showFloatView && changedShowFloatView) {
                                        //重置悬浮球展示计数器
                                        long savedNormalTime = SpUtil.get(context, "app_info", "fls_float_next_zero_time",
                                                0L);
                                        int showFloatViewTime = SpUtil.get(context, "app_info", "show_fls_float_time",
                                                0);
                                        // A server time later than the stored next midnight means
                                        // a new day has begun, so the daily display count
                                        // restarts. For example, stored midnight M and server time
                                        // M plus one hour gives a count of 0.
                                        if (timeMillis > savedNormalTime) {
                                            showFloatViewTime = 0;
                                            SpUtil.put(context, "app_info", "show_fls_float_time",
                                                    showFloatViewTime);
                                        }
                                        LogUtil.i(TAG, "onSuccess: showFloatTime=" + showFloatViewTime);
                                        boolean showMainCloseButton = false;
                                        try {
                                            // The close button appears once today's count reaches
                                            // close_num. With "3", displays counted 0, 1 and 2
                                            // have no button and the fourth has one. A value that
                                            // is not a number throws, is caught, and leaves the
                                            // button hidden.
                                            showMainCloseButton = showFloatViewTime >= Integer.parseInt(closeNum);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        addFloatView(context, url, showMainCloseButton);
                                        // The count goes up after addFloatView returns, whether or
                                        // not attaching the window succeeded.
                                        ++showFloatViewTime;
                                        SpUtil.put(context, "app_info", "show_fls_float_time",
                                                showFloatViewTime);
                                    }
                                    // Stores the next local midnight worked out from the device
                                    // clock (nextZeroTime(0)); the next response compares its
                                    // server time against it at the reset check above.
                                    saveNextZeroTime(context, timeMillis);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(String s) {
                        LogUtil.i(TAG, "onFailed: info=" + s);
                        if (configCallback != null) {
                            configCallback.onFailed(s);
                        }
                    }
                });
    }

    /**
     * Returns the next local midnight in epoch milliseconds; 0 means "from now". Example at UTC+8
     * (offset 28800000) with base 7200000: (7200000+28800000)%86400000 = 36000000, base becomes
     * -28800000, and the result 57600000 is the following local midnight. An input exactly at
     * local midnight gives the midnight one day later.
     */
    public static long nextZeroTime(long current) {
        long baseTime = current;
        if (current == 0) {
            baseTime = System.currentTimeMillis();
        }
        // getRawOffset leaves out daylight saving, so during daylight time the boundary falls at
        // the standard-time midnight.
        int gmtOffset = TimeZone.getDefault().getRawOffset();
        //一天86400000ms
        long nowTime = (baseTime + gmtOffset) % 86400000;
        baseTime -= nowTime;
        long nextZero = baseTime + 86400000;
        return nextZero;
    }

    private void saveNextZeroTime(Context context, long timeStamp) {
        long nextZeroTime = nextZeroTime(0);
        SpUtil.put(context, "app_info", "fls_float_next_zero_time", nextZeroTime);
    }

    /**
     * Builds a fresh view on each call and overwrites floatView and layoutParams. A view still
     * attached from an earlier call stays in the window, but this instance no longer holds it. It
     * ends by attaching the new view through toggleFloatView.
     */
    public void addFloatView(final Context context, String imgUrl, boolean showMainCloseButton) {
        // With no context nothing is built and floatView keeps its old value.
        if (context == null) {
            return;
        }
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //获取宽高信息
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        halfScreenWidth = screenWidth / 2;
        DisplayMetrics dm = new DisplayMetrics();
        floatView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.wu2, null);
        FrameLayout iconLayout = (FrameLayout) floatView.findViewById(R.id.float_icon_layout);
        ImageView floatImageView = floatView.findViewById(R.id.fls_float_img);
        ImageView closeImageView = floatView.findViewById(R.id.fls_close_img);
        final TextView redDotTextView = floatView.findViewById(R.id.red_dot);
        //获取远程配置
        String showWhenText = SpUtil.get(context, "app_info",
                "red_dot_type", "");
        // A plain substring check on the stored red_dot_type: any value holding the character "1"
        // turns on the red dot, which uses index 0.
        if (showWhenText.contains(String.valueOf(1))) {
            //红点是否展示
            boolean showRedBot = needShowRedDot(context, 0);
            redDotTextView.setVisibility(showRedBot ? View.VISIBLE : View.GONE);
            String redDotText = SpUtil.get(context, "app_info",
                    "red_dot_text", "");
            if (showRedBot) {
                // A visible red dot always hides the close button, even when the display count has
                // reached close_num.
                showMainCloseButton = false;
                // With text, the dot gets a different background and wraps its content. Without
                // text it keeps the size from the layout and shows no text.
                if (!TextUtils.isEmpty(redDotText)) {
                    redDotTextView.setBackgroundResource(R.drawable.im3);
                    redDotTextView.setText(redDotText);
                    // The layout params are changed in place before the view is attached, so the
                    // first layout pass picks them up without an extra request.
                    ViewGroup.LayoutParams layoutParams = redDotTextView.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
        }
        closeImageView.setVisibility(showMainCloseButton ? View.VISIBLE : View.GONE);
        // For type 3 the ad helper draws into iconLayout and handles the tap itself; a click event
        // is reported only when its callback gives code 1004.
        if (thirdPartyType == 3) {
            FlsAdHelper.showFloatAd(context, iconLayout, placeIdXf, new RewardSceneCallBack() {
                @Override
                public void onAdHandle(int code, Map<String, Object> map) {
                    Log.d(TAG, "onAdHandle: " + code);
                    if (code == 1004) {
                        EventTracker.getInstance().newEvent()
                                .setName("主界面福利社悬浮球入口点击")
                                .setEventId(120000).setAction(2)
                                .setType(thirdPartyType).build()
                                .report(context);
                    }
                }
            });
        } else {
            ((RequestBuilder) Glide.with(context.getApplicationContext())
                    .load(imgUrl)
                    .placeholder(R.drawable.default_icon))
                    .into(floatImageView);

            // Click handling for types 1 and 2; other types get no click action. It is reached
            // through performClick from the touch listener, which consumes every touch.
            floatImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Taps less than 1000 ms after the last accepted one are dropped; a dropped
                    // tap does not update lastClickTime.
                    if (currentTimeMillis - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = currentTimeMillis;
                    // The type 2 branch casts the context to Activity, so addFloatView must be
                    // given an Activity for that type.
                    if (thirdPartyType == 1) {
                        FlsAdHelper.openWelfareClub(context);
                        EventTracker.getInstance().newEvent()
                                .setName("主界面福利社悬浮球入口点击")
                                .setEventId(120000).setAction(2)
                                .setType(thirdPartyType).build()
                                .report(context);
                    } else if (thirdPartyType == 2) {
                        // The dot is counted and hidden before the launch check, so it goes away
                        // even when the launch below is skipped.
                        hideRedDot(context, 0);
                        redDotTextView.setVisibility(View.GONE);
                        XiaoManOperation xiaoManOperation = FlsAdHelper.getOperation(context);
                        Log.d(TAG, "onClick: xiaoManOperation=" + xiaoManOperation);
                        // The launch and its event need both the helper's operation object and a
                        // non-empty place id; the event parses that id as an int.
                        if (xiaoManOperation != null && !TextUtils.isEmpty(placeIdXf)) {
                            xiaoManOperation.LaunchXiaoMan((Activity) context, CommonParams.getInstance().getUid(),
                                    placeIdXf, "5", "", "");
                            EventTracker.getInstance().newEvent()
                                    .setName("主界面小满悬浮球入口点击")
                                    .setEventId(120000).setAction(2)
                                    .setType(thirdPartyType).setPlaceId(Integer.parseInt(placeIdXf))
                                    .build()
                                    .report(context);
                        }
                    }
                }
            });
        }
        // Removes the view that floatView points to when the tap happens. The field keeps the
        // view, so a later toggleFloatView(context, true) can attach it again.
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "onClick: ");
                windowManager.removeViewImmediate(floatView);
            }
        });

        windowManager.getDefaultDisplay().getMetrics(dm);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        //设置展示窗口大小
        layoutParams.width = DimenUtil.dpToPx(context, 100f);
        layoutParams.height = DimenUtil.dpToPx(context, 100f);
        LogUtil.i(TAG, "addViewInWindow: width = " + layoutParams.width + ", " + layoutParams.height);
        //x是水平方向，y是垂直方向
        layoutParams.x = dm.widthPixels - layoutParams.width - DimenUtil.dpToPx(context, 10f);
        int statusBarHeight = Initializer.getStatusBarHeight(context);
        // Gap from the bottom in dp. Example: height 2000px, density 3, so 100dp is 300px and y =
        // 2000-300-300 = 1400; an incremental user gets 2000-300-450 = 1250.
        int dealyHeight = 100;
        if (AdFlowUtil.isIncrementUser()) {
            dealyHeight = 150;
        }
        layoutParams.y = dm.heightPixels - layoutParams.height - DimenUtil.dpToPx(context, dealyHeight);
        LogUtil.i(TAG, "addViewInWindow: y = " + layoutParams.y + ", " + layoutParams.x + ", " + dm.heightPixels +
                ", " + statusBarHeight);
        layoutParams.format = PixelFormat.RGBA_8888;

        //FLAG_LAYOUT_NO_LIMITS 超出屏幕也可以拖动   否则不能拖动到超出屏幕
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // Tells a drag from a tap by the system touch slop, moving the window while dragging and
        // snapping it to the nearer side on release. It returns true for every event, so the click
        // listener runs only through performClick.
        floatImageView
                .setOnTouchListener(new View.OnTouchListener() {
                    //移动过程是否点击
                    boolean isMoveWhenDown = false;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Log.i(TAG, "ontouch");
                        //一定要加这一行，它返回的是相对于屏幕原点的坐标
                        rawX = (int) event.getRawX();
                        rawY = (int) (event.getRawY() - ResourceUtil.getStatusBarHeight(context));
                        // Half the measured window size, so the finger ends up at the center of
                        // the ball during moves and snaps.
                        viewHalfWidth = floatView.getMeasuredWidth() / 2;
                        viewHalfHeight = floatView.getMeasuredHeight() / 2;
                        Log.v(TAG, "xInView>>>" + viewHalfWidth + ",yInView>>>"
                                + viewHalfHeight + ", yInScreen = " + rawY);
                        int scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                //按下时的坐标
                                downRawX = rawX;
                                downRawY = rawY;
                                // View-local coordinates: since the window follows the finger,
                                // these offsets shrink back once dragging starts, which is why
                                // isMoveWhenDown keeps the gesture counted as a drag.
                                downX = event.getX();
                                downY = event.getY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                float absX = Math.abs(downX - event.getX());
                                float absY = Math.abs(downY - event.getY());
                                // Only moves beyond the slop on either axis move the window;
                                // smaller jitter leaves it in place.
                                if (absX > scaledTouchSlop || absY > scaledTouchSlop) {
                                    isMoveWhenDown = true;
                                    updateFloatPosition(context);
                                }
                                break;
                            case MotionEvent.ACTION_UP:
                                //吸边
                                absX = Math.abs(downX - event.getX());
                                absY = Math.abs(downY - event.getY());
                                // A release counts as a drag if the final offset passes the slop
                                // or any move during the gesture did; otherwise it is a tap.
                                if (absX > scaledTouchSlop || absY > scaledTouchSlop || isMoveWhenDown) {
                                    //如果在屏幕右半边的话
                                    if (rawX >= halfScreenWidth && rawX <= screenWidth) {
                                        layoutParams.x = screenWidth - (viewHalfWidth * 2);
                                        //如果y小于状态栏高度，则置于顶部
                                        if ((rawY - viewHalfHeight) <= ResourceUtil.getStatusBarHeight(context)) {
                                            layoutParams.y = ResourceUtil.getStatusBarHeight(context);
                                            rawY = ResourceUtil.getStatusBarHeight(context);
                                        } else {
                                            layoutParams.y = rawY - viewHalfHeight;
                                        }
                                        // The bottom is clamped to 0.9 ball heights above
                                        // screenHeight. Example: a 300px ball (half 150) on a
                                        // 2000px screen gives at most y = 2000 - 270 = 1730.
                                        if (layoutParams.y > screenHeight - (viewHalfHeight * 1.8)) {
                                            layoutParams.y = (int) (screenHeight - viewHalfHeight * 1.8);
                                        }
                                        edgeSide = 2;
                                    } else if (rawX < halfScreenWidth && rawX >= 0) {
                                        layoutParams.x = 0;
                                        if ((rawY - viewHalfHeight) <= ResourceUtil.getStatusBarHeight(context)) {
                                            layoutParams.y = ResourceUtil.getStatusBarHeight(context);
                                            rawY = ResourceUtil.getStatusBarHeight(context);
                                        } else {
                                            layoutParams.y = rawY - viewHalfHeight;
                                        }
                                        if (layoutParams.y > screenHeight - (viewHalfHeight * 1.8)) {
                                            layoutParams.y = (int) (screenHeight - viewHalfHeight * 1.8);
                                        }
                                        edgeSide = 1;
                                    }
                                    // updateViewLayout throws if the view is not attached, for
                                    // example after the close button removed it; the error is
                                    // printed and ignored.
                                    try {
                                        windowManager.updateViewLayout(floatView, layoutParams);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if ((rawX - downRawX) < 10 && (rawY - downRawY) < 10) {
                                        if (edgeSide == 1) {

                                        } else if (edgeSide == 2) {

                                        }
                                        Log.d(TAG, "onTouchEvent: " + edgeSide);
                                    }
                                } else {
                                    //按下到抬起没移动，那么判定为点击
                                    v.performClick();
                                }
                                // Reset so the next gesture starts out as a possible tap.
                                isMoveWhenDown = false;
                                break;
                        }
                        return true;
                    }
                });
        // Attaching happens last, after all listeners and layout params are in place; any failure
        // is printed and the view stays detached.
        try {
            toggleFloatView(context, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Centers the window on the finger and clamps only the top to the status bar. While moving
     * there is no side or bottom limit, so the ball can go partly off-screen until the release
     * snap.
     */
    private void updateFloatPosition(Context context) {
        if (layoutParams != null) {
            layoutParams.x = rawX - viewHalfWidth;
            if ((rawY - viewHalfHeight) < ResourceUtil.getStatusBarHeight(context)) {
                layoutParams.y = ResourceUtil.getStatusBarHeight(context);
            } else {
                layoutParams.y = rawY - viewHalfHeight;
            }
            try {
                WindowManager windowManager = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                if (floatView != null) {
                    windowManager.updateViewLayout(floatView, layoutParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With no view yet, an add request and an ad factory present, it fetches config instead,
     * through requestConfig(context, true), which resets thirdPartyType to 3. With no view and no
     * factory, or with add false, it does nothing.
     */
    public void toggleFloatView(Context context, boolean add) {
        LogUtil.i(TAG, "makeFlsFloatView: mFloatView=" + floatView + ", " + add);
        if (floatView == null && (FlsAdHelper.getAvdsFactory(context) != null) && add) {
            requestConfig(context, true);
            return;
        }
        if (floatView != null) {
            try {
                WindowManager windowManager = (WindowManager) context
                        .getSystemService(Context.WINDOW_SERVICE);
                if (add) {
                    LogUtil.i(TAG, "makeFlsFloatView: context=" + context);
                    // Adding a view that is already attached throws; the exception is caught and
                    // only logged, and the show events below are skipped.
                    windowManager.addView(floatView, layoutParams);
                    // The place id in the show event is the parsed placeIdXf only for type 2, and
                    // 0 otherwise.
                    int placeId = 0;
                    if (thirdPartyType == 2 &&
                            !TextUtils.isEmpty(placeIdXf)) {
                        placeId = Integer.parseInt(placeIdXf);
                    }

                    EventTracker.getInstance().newEvent()
                            .setName("主界面小满悬浮球入口展示")
                            .setEventId(120000).setAction(1)
                            .setType(thirdPartyType)
                            .setPlaceId(placeId)
                            .build()
                            .report(context);
                    // Type 2 also reports the show to the helper, using the user id and place id.
                    if (thirdPartyType == 2
                            && !TextUtils.isEmpty(placeIdXf)) {
                        FlsAdHelper.reportXiaoManShow(context, CommonParams.getInstance().getUid(),
                                placeIdXf);
                    }
                } else {
                    // Removal keeps floatView and layoutParams, so a later add brings the ball
                    // back at its last position.
                    windowManager.removeViewImmediate(floatView);

                }
            } catch (Exception e) {
                // Any WindowManager or parse failure while adding or removing is logged and
                // swallowed.
                LogUtil.e(TAG, "removeViewInWindow: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 判断是否需要显示红点
     */
    public static boolean needShowRedDot(Context context, int index) {
        // Per-index keys such as "red_dot_show_time_0" and "fls_float_next_zero_time_0" are
        // separate from the unsuffixed next-midnight key that requestConfig stores.
        String showImtes = "red_dot_show_time" + "_" + index;
        int showRedBotTime = SpUtil.get(context, "app_info",
                showImtes, 0);
        // Allowed red-dot showings per day; when none is stored the limit is 1.
        int allTimes = SpUtil.get(context, "app_info",
                "red_dot_num", 1);
        String nextZeroTimeName = "fls_float_next_zero_time" + "_" + index;
        long nextZeroTime = SpUtil.get(context, "app_info", nextZeroTimeName, 0L);
        //如果超过了第二天的零点，则需要将标志位重置
        long currentTimeMillis = System.currentTimeMillis();
        // Once the stored midnight has passed the day's state resets. A key never stored reads as
        // 0, so the first call on a device always resets.
        if (currentTimeMillis > nextZeroTime) {
            redDotShowState[index] = -1;
            SpUtil.put(context, "app_info", "red_dot_show_time" + "_" + index,
                    0);
            showRedBotTime = 0;
        }
        LogUtil.i(TAG, "needShowRedDot: showRedBot=" + redDotShowState[index] + ", " + showRedBotTime
                + ", " + allTimes + ", " + nextZeroTime + ", " + index);
        // The decision is made once per day and process, then cached. Example: with red_dot_num 2,
        // a count of 1 gives 1 (show) and a count of 2 gives 0. Only a "show" result stores the
        // next midnight for this index.
        if (redDotShowState[index] == -1) {
            redDotShowState[index] = showRedBotTime < allTimes ? 1 : 0;
            if (redDotShowState[index] == 1) {
                SpUtil.put(context, "app_info", nextZeroTimeName,
                        nextZeroTime(currentTimeMillis));
            }
        }
        LogUtil.i(TAG, "needShowRedDot: " + redDotShowState[index]);
        // After the block the state is only 0 or 1, so this returns true only for 1.
        return redDotShowState[index] != 0;
    }

    /**
     * Acts only while the dot is shown: it adds one to the stored count and marks the index
     * hidden. A second call the same day then changes nothing, and the state stays 0 until
     * needShowRedDot sees midnight pass.
     */
    public static void hideRedDot(Context context, int index) {
        int showRedBotTime = SpUtil.get(context, "app_info",
                "red_dot_show_time" + "_" + index, 0);
        LogUtil.i(TAG, "hideRedDot: showRedBot[positionType]=" + redDotShowState[index]);
        if (redDotShowState[index] == 1) {
            SpUtil.put(context, "app_info", "red_dot_show_time" + "_" + index,
                    showRedBotTime + 1);
            redDotShowState[index] = 0;
        }
    }
}
