/*
 * Runs the VIP purchase screen: it shows the user's membership state, a one-row grid of orders, a
 * grid of payment methods and an optional coupon, then passes the chosen order to an Alipay or
 * WeChat BasePay and reacts to the outcome. Prices come from a cached JSON list or, when that is
 * empty, from a worker-thread fetch. Coupons come from a separate request, are kept in
 * ticketResponse and are re-checked on every order change. Worker threads and pay callbacks report
 * through the main-looper handler, whose message codes drive success, polling, error toasts and
 * navigation.
 */
package com.mibelor.maid.main.support;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.spush.PushConstants;
import com.mibelor.maid.AccountUtils;
import com.mibelor.maid.AppIdentifier;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.AppStatUtils;
import com.mibelor.maid.main.PrivilegeManager;
import com.mibelor.maid.main.LayoutInflateUtil;
import com.mibelor.maid.main.ThreadUtil;
import com.mibelor.maid.main.OrderListAdapter;
import com.mibelor.maid.main.ToastUtils;
import com.mibelor.maid.main.MessageUtils;
import com.mibelor.maid.main.OrderBean;
import com.mibelor.maid.main.PayNotifier;
import com.mibelor.maid.main.PayResultReceiver;
import com.mibelor.maid.main.PayOption;
import com.mibelor.maid.main.PayAdapter;
import com.mibelor.maid.main.ListPresenter;
import com.mibelor.maid.main.BaseActivity;
import com.mibelor.maid.main.EventBuilder;
import com.mibelor.maid.main.CryptoUtil;
import com.mibelor.maid.main.HttpClient;
import com.mibelor.maid.main.ActionRecorder;
import com.mibelor.maid.main.SpUtil;
import com.mibelor.maid.main.MyTicketResponse;
import com.mibelor.maid.main.PowerDetailActivity;
import com.mibelor.maid.main.UserUtil;
import com.mibelor.maid.main.LoginActivity;
import com.mibelor.maid.main.TicketBean;
import com.mibelor.maid.main.DialogUtil;
import com.mibelor.maid.main.AccountActivity;
import com.mibelor.maid.main.loading.LoadingUtils;
import com.mibelor.maid.main.ad.SharePrizeActivity;
import com.galtenor.kxqp.common.ChannelUtils;
import com.galtenor.kxqp.common.NetworkUtils;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.pay.PayConfig;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.trial.FreeTrialManager;
import com.galtenor.kxqp.trial.callback.FreeTrialCallback;
import com.galtenor.kxqp.ui.MyTicketActivity;
import com.galtenor.kxqp.util.CommonData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMoreCountsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the log tag and also sent as the "from" extra when MyTicketActivity is opened for a
     * coupon.
     */
    private static final String TAG = "PayMoreCountsActivity";

    public static String APP_ID = "YOUR_ALIPAY_APP_ID";

    private TextView payButton;
    private SharedPreferences alipayPrefs;
    private SharedPreferences userInfoPrefs;
    private ImageView giftButton;
    private RelativeLayout progressLayout;
    private ImageView progressImage;
    /**
     * Lowest order price as a string; applyResponseBean disables any threshold coupon whose full
     * price is above it. bindViews sets the default and resetPayState sets "-1".
     */
    private String minPrice;
    /**
     * Order type of this screen, matched against each coupon's order type in applyResponseBean;
     * while it is -1 every coupon is disabled. bindViews sets it to 1 and resetPayState puts it
     * back to -1.
     */
    private int orderType = -1;
    private int selectedTab;
    private EditText phoneInput;
    private HorizontalScrollView orderScroll;
    private TextView preText;
    private TextView timeText;
    private TextView advText;
    private LinearLayout timeLayout;
    private GridView vipTypeGrid;
    private TextView ticketText;
    private TextView preferentialText;
    /**
     * Coupon currently applied to the purchase, or null. It is cleared whenever the selected order
     * no longer accepts it. buildPriceMap and buildPayFlag read it when the pay button is pressed.
     */
    private TicketBean checkedTicket;
    /**
     * Holds display copies of the orders; the selected flag on those copies is the only record of
     * which order the user picked.
     */
    private OrderListAdapter vipAdapter;
    private ImageView statusIcon;
    private ViewGroup inputContainer;
    private ScrollView scrollView;
    private TextView notSupportText;
    private TextView statusText;
    private SharedPreferences.Editor alipayEditor;
    private TextView titleText;
    private String packageName;
    private TextView powerDetailText;
    private ImageView backButton;
    private int selectedIndex = -1;
    /**
     * Login state seen at the last refreshUserInfo; onResume compares it with the current state to
     * detect a login or logout on another screen.
     */
    private boolean loggedIn = false;
    /**
     * Set when the account screen is opened so that the next onResume refreshes the user info and
     * the price list even if the login state did not change.
     */
    private boolean needRefresh = false;
    private ImageView userIcon;
    private ImageView clearIcon;
    private LinearLayout memberLayout;
    private TextView userNameText;
    private ImageView sexIcon;
    private TextView freeTrialText;
    private ImageView feedbackButton;
    private TextView priceText;
    private GridView payTypeGrid;
    private PayAdapter payAdapter;
    /**
     * Last coupon response parsed from the server; order clicks re-apply it so that the "use
     * ticket" hint follows the new selection.
     */
    private MyTicketResponse ticketResponse;
    private boolean firstFocus = true;
    private Context context;
    private ListPresenter vipManager;
    private PayResultReceiver receiver;
    /**
     * Value of the "from" extra; "MyTicketActivity" makes fetchMyTickets leave the hint alone and
     * lets message 12 re-apply the coupon from the intent.
     */
    private String fromSource;
    private View contentView;
    /**
     * Deep copies of the fetched coupons, with enabled flags worked out for this screen; they are
     * serialized into the extra for MyTicketActivity.
     */
    private ArrayList<TicketBean> tickets;
    /**
     * Set to "MyTicketActivity" when the coupon picker (request 1000) returns, so the following
     * onResume skips one coupon refetch; onResume then clears it.
     */
    private String returnFrom;
    private HttpURLConnection statusConnection = null;
    private HttpURLConnection ticketConnection = null;
    /**
     * onResume refetches coupons while this is -1; resetPayState puts it back to -1.
     */
    private int lastIndex = -1;
    private int checkedOrderIndex = -1;
    private int checkedPayIndex = -1;
    private int checkedTicketIndex = -1;
    private float originalPrice = -1.0F;
    private float discountPrice = -1.0F;
    private float finalPrice = -1.0F;
    private float ticketPrice = -1.0F;

    /**
     * Called after every successful payment (message 1 with 9000, message 3 with arg1 3, message
     * 10 with result 0). It clears the selection and price fields, refetches coupons so a used
     * coupon drops out, and rebuilds the pay grid so Alipay is selected again. The order adapter's
     * selection is left as it is, so getSelectedOrder still returns the order that was just paid.
     */
    private void resetPayState() {
        checkedOrderIndex = -1;
        lastIndex = -1;
        checkedPayIndex = -1;
        checkedTicketIndex = -1;
        originalPrice = -1.0F;
        discountPrice = -1.0F;
        finalPrice = -1.0F;
        orderType = -1;
        minPrice = "-1";
        // orderType is already -1 when the asynchronous coupon reply arrives, so applyResponseBean
        // disables every coupon it receives until orderType is set again.
        fetchMyTickets();
        if (preferentialText != null) {
            preferentialText.setVisibility(View.GONE);
        }
        initPayGrid();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs only on the first window focus and puts the scroll view back at the top; after
        // firstFocus flips, later focus changes keep the user's scroll position.
        super.onWindowFocusChanged(hasFocus);
        if (firstFocus && scrollView != null) {
            scrollView.scrollTo(0, 0);
            firstFocus = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        packageName = getPackageName();
        // MODE_MULTI_PROCESS exists from API 11, so older devices fall back to MODE_PRIVATE; the
        // same choice is made for every preference file in this class.
        userInfoPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);

        initGuidePrefs();
        // The layout is looked up by name at runtime; bindViews later dereferences views found in
        // it, so this layout must resolve.
        View layout = LayoutInflateUtil.inflate(context, "activity_pay_more_counts");
        if (layout != null) {
            contentView = layout;
            setContentView(contentView);
        }

        fromSource = getIntent().getStringExtra("from");
        Log.d(TAG, "from = " + fromSource);
        alipayPrefs = getSharedPreferences("alipay", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        alipayEditor = context.getSharedPreferences("alipay", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS).edit();
        userInfoPrefs = getSharedPreferences("USERINFO", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        loggedIn = PrivilegeManager.getInstance().isLoggedIn(context);

        String notification = getIntent().getStringExtra("notification");
        // With no "index" extra the default 0 fails the check below, so the push event and the
        // notifier only fire for a pay notification with a positive index.
        int index = getIntent().getIntExtra("index", 0);
        Log.d(TAG, "notification = " + notification + ", index = " + index);
        if (TextUtils.equals(notification, PushConstants.NOTIFICATION_PAY) && index > 0) {
            EventBuilder.getInstance().newEvent().setEventId(106).setValue(1).setIndex(index).build().send(context);
            PayNotifier.getInstance().show(context, 1);
        }
        // Views must be bound before refreshUserInfo and loadVipPrices, because both write into
        // them straight away.
        bindViews();
        vipManager = ListPresenter.getInstance();
        refreshUserInfo();
        // fetchPriceList asks VersionManager, which nothing else starts before this screen
        VersionManager.getInstance().init(context);
        loadVipPrices();
        PayNotifier.scheduleCheck(this);
    }

    /**
     * 支付开关中微信支付（id 为 2）是否开启
     */
    private boolean isWeChatPaySwitchOn() {
        // The same cached JSON that loadVipPrices parses for orders; here only its "paySwitch"
        // array is read.
        String orderInfo = FeatureChecker.loadCachedJson(this);
        Log.d(TAG, "initJdData: orderInfo=" + orderInfo);
        // An empty string or "[]" (any letter case) counts as no data, so WeChat stays off.
        if (!TextUtils.isEmpty(orderInfo) && !orderInfo.equalsIgnoreCase("[]")) {
            try {
                JSONArray paySwitch = new JSONObject(orderInfo).optJSONArray("paySwitch");
                if (paySwitch != null) {
                    for (int i = 0; i < paySwitch.length(); i++) {
                        JSONObject item = paySwitch.getJSONObject(i);
                        // The first entry with id 2 decides; status 1 means on, any other status
                        // means off, and later entries with the same id are ignored.
                        if (item.optInt("id") == 2) {
                            return item.optInt("status") == 1;
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed cache is only logged and the method falls through to false.
                e.printStackTrace();
            }
        }
        return false;
    }

    private void initPayGrid() {
        // The overlay stays up while checkWeChatPay looks up the WeChat pay object on a background
        // thread; the callback below runs on the main thread through the handler.
        showLoading(true);
        checkWeChatPay(new ResultCallback() {
            @Override
            public void onResult(boolean isPayInstall) {
                showLoading(false);
                List<PayOption> options = new ArrayList<>();
                // Alipay is always offered and is the only option created as selected, so it is
                // the default choice.
                options.add(createAliPayOption());
                // WeChat needs three things: a pay object from PayType, the server switch on, and
                // getWeChatOption, which repeats the PayType lookup and returns null if it now
                // fails.
                if (isPayInstall && isWeChatPaySwitchOn()) {
                    PayOption weChatOption = getWeChatOption();
                    if (weChatOption != null) {
                        options.add(weChatOption);
                    }
                }
                if (payTypeGrid != null) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Padding is set before the width is computed, so getPaddingLeft and
                    // getPaddingRight below already return the new 12dp values.
                    payTypeGrid.setPadding((int) (metrics.density * 12.0F), 0,
                            (int) (metrics.density * 12.0F), 0);
                    int width = getWindowManager().getDefaultDisplay().getWidth();
                    // Four fixed columns, each screen width / 3.5 wide. At 1080px wide and density
                    // 3 a column is 308px; with fewer than four options the grid is simply
                    // screen-wide, and with four it is 308*4 + 54 spacing + 72 padding = 1358px.
                    int columnWidth = (int) (width / 3.5);
                    int gridWidth = options.size() >= 4
                            ? (int) (columnWidth * 4 + metrics.density * 6.0F * 3.0F) + payTypeGrid.getPaddingLeft()
                            + payTypeGrid.getPaddingRight() : width;
                    // With 4 columns, 1–4 options give 1 row and 5–8 give 2. At density 3 one row
                    // is 48dp plus 6dp above and below, so 60dp = 180px.
                    int rows = (int) Math.ceil(options.size() / 4.0F);
                    Log.d(TAG, "rows = " + rows);
                    int gridHeight = (int) (metrics.density * 48.0F * rows + metrics.density * 6.0F * (rows + 1));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(gridWidth, gridHeight);
                    payTypeGrid.setLayoutParams(params);
                    payTypeGrid.setColumnWidth(columnWidth);
                    payTypeGrid.setHorizontalSpacing((int) (metrics.density * 6.0F));
                    payTypeGrid.setStretchMode(GridView.NO_STRETCH);
                    payTypeGrid.setNumColumns(4);
                    // A new adapter is built on every call, so a rebuild after payment drops
                    // whatever method the user had picked and goes back to Alipay.
                    payAdapter = new PayAdapter();
                    payAdapter.setContext(context);
                    payAdapter.setData(options);
                    payTypeGrid.setAdapter(payAdapter);
                    payTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Single choice: every option is cleared before the tapped one is
                            // marked, and doPay uses the first selected option it finds.
                            List<PayOption> data = payAdapter.getData();
                            for (int i = 0; i < data.size(); i++) {
                                data.get(i).setSelected(false);
                            }
                            data.get(position).setSelected(true);
                            payAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
    }

    private PayOption getWeChatOption() {
        // Always asks for an enabled option, so the result depends only on whether PayType can
        // supply a WeChat pay object.
        return createWeChatOption(true);
    }

    /**
     * Returns null when disabled or when no WeChat pay object is available; type 2 is the value
     * doPay switches on for WeChat.
     */
    private PayOption createWeChatOption(boolean enabled) {
        if (enabled) {
            if (!isWeChatPayAvailable()) {
                return null;
            }
            PayOption option = new PayOption();
            option.setSelected(false);
            option.setName("微信");
            option.setType(2);
            return option;
        }
        return null;
    }

    private PayOption createAliPayOption() {
        // Type 1 is doPay's Alipay branch; being pre-selected makes it the choice when the user
        // touches nothing.
        PayOption option = new PayOption();
        option.setSelected(true);
        option.setName("支付宝");
        option.setType(1);
        return option;
    }

    private void initGuidePrefs() {
        SharedPreferences prefs = getSharedPreferences("hello", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // Writes "pronav" = true only when it is not yet set, so later launches leave the file
        // untouched; commit writes synchronously.
        boolean isPopNav = prefs.getBoolean("pronav", false);
        if (!isPopNav) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("pronav", true);
            editor.commit();
        }
    }

    private void loadVipPrices() {
        // Offline, only a toast is shown and no order grid is built, so the pay button finds no
        // adapter until prices are loaded again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(context, ResourceUtil.getString(context, "umcsdk_network_error"));
        } else {
            // 获取会员类型
            String vipPrice = FeatureChecker.loadCachedJson(this);
            Log.d(TAG, "vipPrice = " + vipPrice);
            // With a usable cache the screen is drawn at once and the fetch below runs in the
            // background; its return value is ignored here, so the screen keeps the cached list
            // until the next load.
            if (!TextUtils.isEmpty(vipPrice) && !vipPrice.equalsIgnoreCase("[]")) {
                List<OrderBean> orders = FeatureChecker.parseOrders(vipPrice);
                showVipPrices(orders);
                //再次更新
                ThreadUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        AppIdentifier.getInstance().fetchPriceList(1);
                    }
                });
            } else {
                // No cache: the overlay stays visible until the worker posts either the parsed
                // list or a server-error toast back to the main thread.
                showLoading(true);
                ThreadUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        String prices = AppIdentifier.getInstance().fetchPriceList(1);
                        Log.d(TAG, "result = " + prices);
                        // An empty reply and the literal compared here are both treated as a
                        // server error.
                        if (TextUtils.isEmpty(prices) || prices.equalsIgnoreCase("YWc=")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(false);
                                    ToastUtils.show(context, ResourceUtil.getString(context, "server_exception"));
                                }
                            });
                        } else {
                            // Decrypting and parsing run on the worker thread; only the UI update
                            // is posted to the main-looper handler.
                            String json = FeatureChecker.decrypt(prices, CommonData.AESKey, "utf-8");
                            final List<OrderBean> prices2 = FeatureChecker.parseOrders(json);
                            try {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoading(false);
                                        showVipPrices(prices2);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoading(false);
                                        ToastUtils.show(context,
                                                ResourceUtil.getString(context, "server_exception"));
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }

    private void showVipPrices(List<OrderBean> orders) {
        // Orders are bound first, then the pay grid is rebuilt, so both grids reflect the same
        // load; this runs for cached, fetched and reloaded lists.
        bindOrderList(orders);
        initPayGrid();
    }

    private void bindOrderList(List<OrderBean> orders) {
        // A null list (for example when parsing failed) ends the load with the overlay hidden and
        // a server-error toast.
        if (orders == null) {
            showLoading(false);
            ToastUtils.show(context, ResourceUtil.getString(context, "server_exception"));
            return;
        }
        List<OrderBean> displayOrders = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++) {
            OrderBean bean = orders.get(i);
            // Codes "100" and "101" are never shown; code "103" is shown only while
            // isFirstPayAllowed reports no earlier payment.
            if (!TextUtils.equals(bean.getCode(), "101") && !TextUtils.equals(bean.getCode(), "100")
                    && (!TextUtils.equals(bean.getCode(), "103") || isFirstPayAllowed())) {
                // Copies are shown so that selection flags set on this screen never change the
                // parsed list they came from.
                OrderBean copy = new OrderBean();
                // i is the index in the source list, so an order starts selected only when the
                // source's first entry passes the filter; otherwise getSelectedOrder falls back to
                // the last displayed order.
                if (i == 0) {
                    copy.setSelected(true);
                } else {
                    copy.setSelected(false);
                }
                copy.setName(bean.getName());
                copy.setCode(bean.getCode());
                copy.setDescription(bean.getDescription());
                copy.setDuration(bean.getDuration());
                copy.setPrice(bean.getPrice());
                copy.setOriginalPrice(bean.getOriginalPrice());
                copy.setTitle(bean.getTitle());
                copy.setOrderId(bean.getOrderId());
                displayOrders.add(copy);
            }
        }
        // At least one order must pass the filter, because get(0) on an empty list throws.
        priceText.setText("￥" + displayOrders.get(0).getPrice());
        if (vipTypeGrid != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Width left after 16dp margins on each side, with room for 2.8 columns. At 1080px and
            // density 3: (1080 - 96) / 2.8 = 351px per column; three orders give 3*351 + 2*18
            // spacing + 60 = 1149px.
            double availableWidth = getWindowManager().getDefaultDisplay().getWidth() - metrics.density * 32.0F;
            int columnWidth = (int) (availableWidth / 2.8);
            // The extra 20dp matches the 10dp left and right padding set next. numColumns equals
            // the order count, so every order sits in one row whose width is set explicitly and
            // can exceed the screen.
            int gridWidth = (int) (displayOrders.size() * columnWidth + metrics.density * 6.0F * (displayOrders.size() - 1))
                    + (int) (metrics.density * 20.0F);
            vipTypeGrid.setPadding((int) (metrics.density * 10.0F), 0, (int) (metrics.density * 10.0F), 0);
            vipTypeGrid.setColumnWidth(columnWidth);
            vipTypeGrid.setHorizontalSpacing((int) (metrics.density * 6.0F));
            vipTypeGrid.setStretchMode(GridView.NO_STRETCH);
            vipTypeGrid.setNumColumns(displayOrders.size());
            vipTypeGrid.getLayoutParams().width = gridWidth;
            vipAdapter = new OrderListAdapter();
            vipAdapter.setContext(context);
            vipAdapter.setOrders(displayOrders);
            vipTypeGrid.setAdapter(vipAdapter);
            OrderBean selectedOrder = getSelectedOrder();
            Log.d(TAG, "orderBean = " + selectedOrder);
            // Integer.parseInt is not guarded here, so a non-empty order id must be numeric or the
            // screen fails while binding.
            if (selectedOrder != null && !TextUtils.isEmpty(selectedOrder.getOrderId())) {
                EventBuilder.getInstance().newEvent().setEventId(132)
                        .setValue(Integer.parseInt(selectedOrder.getOrderId())).buildExposure().send(context);
            }
            vipTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    List<OrderBean> data = vipAdapter.getOrders();
                    // Tapping a code "101" order changes nothing.
                    if (TextUtils.equals(data.get(position).getCode(), "101")) {
                        return;
                    }
                    // The click event is wrapped in try so that a non-numeric order id cannot stop
                    // the selection change below.
                    try {
                        String orderId = data.get(position).getOrderId();
                        if (!TextUtils.isEmpty(orderId)) {
                            EventBuilder.getInstance().newEvent().setEventId(132)
                                    .setValue(Integer.parseInt(orderId)).build().send(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).setSelected(false);
                    }
                    data.get(position).setSelected(true);
                    // With no coupon applied, the hint is hidden and the stored response is
                    // re-applied, which shows "use ticket" again when any coupon is usable.
                    if (checkedTicket == null) {
                        if (ticketText != null) {
                            ticketText.setVisibility(View.GONE);
                        }
                        applyResponse(ticketResponse);
                    } else {
                        String orderId = data.get(position).getOrderId();
                        // A coupon is dropped when its order-id list lacks the new order, or when
                        // applyTicketDisplay(false) rejects it without a toast. For example, a
                        // threshold coupon needing 30 is dropped when the new order costs 25.
                        boolean contains = checkedTicket.getOrderIds().contains(orderId);
                        Log.d(TAG, "contains = " + contains);
                        if (!contains) {
                            checkedTicket = null;
                            applyResponse(ticketResponse);
                        } else if (!applyTicketDisplay(false)) {
                            checkedTicket = null;
                            applyResponse(ticketResponse);
                        }
                    }
                    // The price label always shows the order's list price; the coupon discount is
                    // worked out only in buildPriceMap at pay time.
                    priceText.setText("￥" + data.get(position).getPrice());
                    vipAdapter.notifyDataSetChanged();
                }
            });
        }
        // Runs after the adapter exists, because applying a coupon passed in the launching intent
        // may move the selection to an order that coupon supports.
        applyTicketFromIntent(getIntent(), true);
    }

    /**
     * 当前选中的订单，没有选中项时返回最后一项
     */
    private OrderBean getSelectedOrder() {
        // The first selected order wins; it returns null only when there is no adapter or the list
        // is empty.
        OrderBean order = null;
        if (vipAdapter != null) {
            for (int i = 0; i < vipAdapter.getOrders().size(); i++) {
                order = vipAdapter.getOrders().get(i);
                if (order.isSelected()) {
                    return order;
                }
            }
        }
        return order;
    }

    /**
     * Main-thread dispatcher for results coming from worker threads and pay SDK callbacks. 1
     * carries an Alipay result map, 2 an error string, 3 the polling outcome, 9 the free-trial
     * outcome, 10 the WeChat code, 11 a server error, 12 re-applies the intent coupon and 14
     * redirects to login.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showLoading(false);
                    // msg.obj must be the Map<String, String> that the Alipay callback in doPay
                    // puts here.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    String sign = payResult.getSign();
                    String data = payResult.getData();
                    String timestamp = payResult.getTimestamp();
                    String aliTradeNo = payResult.getAliTradeNo();
                    String ourTradeNo = payResult.getOurTradeNo();
                    int payType = payResult.getPayType();
                    // The app-wide loading flag is cleared before any branch, so every outcome
                    // releases it.
                    LoadingUtils.setLoading(context.getApplicationContext(), false);
                    // The success path clears the pay notifier and resets the screen first;
                    // receipts, trade numbers and navigation then follow only when both sign and
                    // data are present.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ActionRecorder.record(context, 19);
                        PayNotifier.getInstance().clear(context);
                        resetPayState();
                        if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(data)) {
                            final String signKey = "MIGfMA0GCSgNCJd0DXNZQMOGS3NPWMMWjLNSkPVHB3v744V9dMeDTjIFcjEeWSzbLpKZKXcf57y8kK6QO9RS7JWArMjx6mScDTlnuPs4V3EV322sIQLDu7toMr/jFcclmkcXvltjMODnFAeCiHQ7lVjKWh80g3Kc2ocUkiILO1te0jzieRtxqjbeAkj8TlByAsYMP/DVPt5/gMFC3EMCADON";
                            FeatureChecker.verifySign(data, sign, signKey, "UTF-8");
                            // Strings are looked up by name at runtime; an id of 0 means the
                            // resource is missing, and the message is skipped.
                            int str1ID = getResources().getIdentifier("pay_over_success", "string", packageName);
                            if (str1ID > 0) {
                                MessageUtils.show(context, str1ID, MessageUtils.DEFAULT_DURATION);
                            }
                            // resetPayState above left the order adapter alone, so
                            // getSelectedOrder still returns the order that was paid for.
                            FeatureChecker.recordOrder(getSelectedOrder(), context);
                            // The per-user "HASEXPIRATION" entry is reset to 0 under a key built
                            // from the user id.
                            userInfoPrefs.edit().putInt(PrivilegeManager.getInstance().getUserId(context)
                                    + "HASEXPIRATION", 0).commit();
                            // The Alipay and own trade numbers and the timestamp are stored in the
                            // "alipay" file; each commit is synchronous.
                            alipayEditor.putString("aliTrade", aliTradeNo).commit();
                            alipayEditor.putString("ourTrade", ourTradeNo).commit();
                            alipayEditor.putString("timestamp", timestamp).commit();
                            alipayEditor.putBoolean("first_pop_dialog", true).commit();
                            // A guest payment is noted with a flag and time in "pay_pre_use_file"
                            // before pullVipStatus. That method then sees the flag just written,
                            // so it calls requestVipStatus with needPre true, which can redirect
                            // to login.
                            if (PrivilegeManager.getInstance().isLoggedIn(context)) {
                                jumpAfterPay();
                            } else {
                                SpUtil.put(context, "pay_pre_use_file", "user_pay_success", true);
                                SpUtil.put(context, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
                                pullVipStatus();
                            }
                        }
                    } else {
                        if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
                            // 结果待确认，轮询服务器查询支付结果
                            showLoading(true);
                            startPayPolling();
                        } else {
                            // 用户取消和系统返回异常
                            ActionRecorder.record(context, 20);
                            int str1ID = -1;
                            // "6001" shows the cancel text and every other status shows the
                            // generic failure text.
                            if (TextUtils.equals(resultStatus, "6001")) {
                                str1ID = getResources().getIdentifier("pay_cancel", "string", packageName);
                            } else {
                                str1ID = getResources().getIdentifier("pay_over_exception1", "string", packageName);
                            }
                            if (str1ID > 0) {
                                MessageUtils.show(context, str1ID, MessageUtils.DEFAULT_DURATION);
                            }
                        }
                    }
                    break;
                case 2:
                    LoadingUtils.setLoading(context.getApplicationContext(), false);
                    // Only "net error", "sign error" and "error" produce a message; any other
                    // value just hides the overlay.
                    String code2 = String.valueOf(msg.obj);
                    if (code2.equals("net error")) {
                        int str1ID2 = getResources().getIdentifier("pay_over_exception3",
                                "string", packageName);
                        if (str1ID2 > 0) {
                            MessageUtils.show(context, str1ID2, MessageUtils.DEFAULT_DURATION);
                        }
                    } else if (code2.equals("sign error")) {
                        int str2ID2 = getResources().getIdentifier("pay_over_exception4",
                                "string", packageName);
                        if (str2ID2 > 0) {
                            MessageUtils.show(context, str2ID2, MessageUtils.DEFAULT_DURATION);
                        }
                    } else if (code2.equals("error")) {
                        int str3ID2 = getResources().getIdentifier("pay_over_exception5",
                                "string", packageName);
                        if (str3ID2 > 0) {
                            MessageUtils.show(context, str3ID2, MessageUtils.DEFAULT_DURATION);
                        }
                    }
                    showLoading(false);
                    break;
                case 3:
                    LoadingUtils.setLoading(context.getApplicationContext(), false);
                    // Set by startPayPolling: 3 means the server reported a level between 1 and 3,
                    // 4 means no valid level or a failed query, and any other value falls to the
                    // network-error text.
                    int changeVip = msg.arg1;
                    if (changeVip == 3) {
                        ActionRecorder.record(context, 19);
                        PayNotifier.getInstance().clear(context);
                        resetPayState();
                        showLoading(false);
                        // Unlike message 1, this uses compiled R ids, so these strings are not
                        // looked up by name.
                        MessageUtils.show(context, R.string.pay_over_success, MessageUtils.DEFAULT_DURATION);
                        jumpAfterPay();
                    } else if (changeVip == 4) {
                        MessageUtils.show(context, R.string.pay_over_exception1, MessageUtils.DEFAULT_DURATION);
                        showLoading(false);
                    } else {
                        MessageUtils.show(context, R.string.pay_over_exception3, MessageUtils.DEFAULT_DURATION);
                        showLoading(false);
                    }
                    break;
                case 4:
                    String result = (String) msg.obj;
                    break;
                case 5:
                    int code = msg.arg1;
                    if (code == 1) {
                        String message = ResourceUtil.getString(context, "unsub_success");
                        String sureStr = ResourceUtil.getString(context, "sure");
                        // The left button has empty text and does nothing; the right button only
                        // dismisses.
                        Dialog dlg = DialogUtil.createDialog(context, false, message,
                                true, "", sureStr, new DialogUtil.DialogClickListener() {
                                    @Override
                                    public void onClickLeft(Dialog dialog) {
                                    }

                                    @Override
                                    public void onClickRight(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                }, false, null);
                        dlg.show();
                        break;
                    }
                    Toast.makeText(context, "退订失败", Toast.LENGTH_SHORT).show();
                case 12:
                    // Pending duplicates are dropped so that only one re-apply runs per burst of
                    // posts.
                    handler.removeMessages(12);
                    // Only a screen opened from MyTicketActivity re-applies the coupon carried by
                    // its launching intent.
                    if (TextUtils.equals(fromSource, "MyTicketActivity")) {
                        applyTicketFromIntent(getIntent(), true);
                    }
                    break;
                case 9:
                    // Set by startFreeTrial: 1 means the trial also opened VIP, 2 means it started
                    // without VIP, 3 means an error. The toast text is picked from
                    // "free_trial_toast_" plus this number.
                    int arg1 = msg.arg1;
                    showFreeTrialToast(arg1);
                    // Outcomes 1 and 2 mark the trial as used, hide the trial entry and redraw the
                    // header; only 1 also sets the VIP flag.
                    if (arg1 != 3) {
                        VipStatusManager.getInstance().setFreeTrialFlag(context, true);
                        freeTrialText.setVisibility(View.GONE);
                        //更新vip界面
                        refreshUserInfo();
                        if (arg1 == 1) {
                            PrivilegeManager.getInstance().setVipFlag(context, true);
                        }
                    }
                    break;
                case 10:
                    // The WeChat code from doPay: 0 runs the same success steps as Alipay, 1 shows
                    // cancel, 2 shows failure, and any other code shows no toast.
                    int result2 = msg.arg1;
                    showLoading(false);
                    String toastMessage2 = "";
                    LoadingUtils.setLoading(context.getApplicationContext(), false);
                    if (result2 == 0) {
                        toastMessage2 = ResourceUtil.getString(context, "pay_over_success");
                        // The order is recorded before resetPayState here, while the adapter
                        // selection still points at the paid order.
                        FeatureChecker.recordOrder(getSelectedOrder(), context);
                        userInfoPrefs.edit().putInt(PrivilegeManager.getInstance().getUserId(context)
                                + "HASEXPIRATION", 0).commit();
                        resetPayState();
                        if (PrivilegeManager.getInstance().isLoggedIn(context)) {
                            jumpAfterPay();
                        } else {
                            SpUtil.put(context, "pay_pre_use_file", "user_pay_success", true);
                            SpUtil.put(context, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
                            pullVipStatus();
                        }
                    } else if (result2 == 1) {
                        toastMessage2 = ResourceUtil.getString(context, "pay_cancel");
                    } else if (result2 == 2) {
                        toastMessage2 = ResourceUtil.getString(context, "pay_over_exception1");
                    }
                    if (!TextUtils.isEmpty(toastMessage2)) {
                        ToastUtils.show(context, toastMessage2);
                    }
                    break;
                case 11:
                    // Pending copies are removed so repeated posts produce a single toast.
                    handler.removeMessages(11);
                    showLoading(false);
                    ToastUtils.show(context, ResourceUtil.getString(context, "server_exception"));
                    break;
                case 14:
                    // Sent by requestVipStatus when a guest needs to log in after paying; the flag
                    // tells the login flow why it was opened, and this screen closes.
                    Map<String, Object> map = new HashMap<>();
                    map.put("payPreToLogin", true);
                    AccountUtils.launchLogin(PayMoreCountsActivity.this, map);
                    finishActivity();
                    break;
                default:
                    break;
            }
        }
    };

    private void bindViews() {
        // Every view is found by resource name at runtime. The Integer tag set on each clickable
        // view is the key that onClick switches on, so a clickable view without a numeric tag
        // cannot be handled.
        backButton = (ImageView) findViewById(getResources().getIdentifier("pay_nav_back",
                "id", packageName));
        backButton.setOnClickListener(this);
        backButton.setTag(1);
        titleText = (TextView) findViewById(getResources().getIdentifier("pay_nat_title", "id",
                packageName));
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        feedbackButton = (ImageView) findViewById(getResources().getIdentifier("btn_feedback",
                "id", packageName));
        feedbackButton.setOnClickListener(this);
        feedbackButton.setTag(9);
        // 分享
        giftButton = (ImageView) findViewById(getResources().getIdentifier("iv_gift", "id",
                packageName));
        giftButton.setOnClickListener(this);
        giftButton.setTag(12);

        boolean fromShare = getIntent().getBooleanExtra("showShare", false);
        // The gift button is shown only when the launching intent asks for it.
        giftButton.setVisibility(fromShare ? View.VISIBLE : View.GONE);
        int drawableId;
        // When the stored share mark for this user is 12, or sharing is unavailable, the award
        // icon is shown and the tag becomes 13; onClick then opens a component by name instead of
        // SharePrizeActivity.
        if (alipayPrefs.getInt("share_sign"
                + PrivilegeManager.getInstance().getUserId(context), -1) == 12
                || !FeatureChecker.isShareAvailable(context)) {
            drawableId = ResourceUtil.getDrawableId(context, "share_awards");
            giftButton.setTag(13);
        } else {
            drawableId = ResourceUtil.getDrawableId(context, "gift");
        }
        giftButton.setImageResource(drawableId);

        memberLayout = (LinearLayout) findViewById(getResources().getIdentifier("ll_member",
                "id", packageName));
        memberLayout.setTag(6);
        memberLayout.setOnClickListener(this);
        userIcon = (ImageView) findViewById(getResources().getIdentifier("icon_pay_main",
                "id", packageName));
        sexIcon = (ImageView) findViewById(getResources().getIdentifier("pay_iv_sex",
                "id", packageName));
        userNameText = (TextView) findViewById(getResources().getIdentifier("user_name", "id",
                packageName));
        advText = (TextView) findViewById(getResources().getIdentifier("pay_adv", "id",
                packageName));
        timeLayout = (LinearLayout) findViewById(getResources().getIdentifier("ll_time", "id",
                packageName));
        preText = (TextView) findViewById(getResources().getIdentifier("tv_pre", "id",
                packageName));
        timeText = (TextView) findViewById(getResources().getIdentifier("tv_time", "id",
                packageName));
        freeTrialText = (TextView) findViewById(getResources().getIdentifier("tv_free_trial",
                "id", packageName));
        freeTrialText.setOnClickListener(this);
        freeTrialText.setTag(11);
        progressLayout = (RelativeLayout) findViewById(getResources().getIdentifier(
                "progress_layout", "id", packageName));
        progressImage = (ImageView) findViewById(getResources().getIdentifier("progerss_img",
                "id", packageName));
        // The phone input is optional; a zero id means the layout has none, and the watcher is not
        // attached.
        int id_input_num = getResources().getIdentifier("input_num", "id", packageName);
        if (id_input_num != 0) {
            phoneInput = (EditText) findViewById(id_input_num);
            if (phoneInput != null) {
                phoneInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Any length other than 11, including an empty field after the clear
                        // button, hides the status indicator; exactly 11 characters shows the
                        // "num_wrong" toast.
                        if (s.toString().length() != 11) {
                            updatePhoneStatus(-1);
                        } else {
                            Toast.makeText(context,
                                    ResourceUtil.getString(context, "num_wrong"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
        // Screen defaults: order type 1 makes coupons of type 1 or type 3 eligible in
        // applyResponseBean, and minPrice sets the threshold for threshold coupons.
        orderType = 1;
        minPrice = FeatureChecker.DEFAULT_MIN_PRICE;
        selectedTab = 1;
        // 查看特权
        int powerDetailId = ResourceUtil.getViewId(context, "tv_power_detail");
        // The privilege link is wired only if the id exists, and it starts hidden; no onClick case
        // handles tag 10.
        if (powerDetailId > 0) {
            powerDetailText = (TextView) findViewById(powerDetailId);
            powerDetailText.setTag(10);
            powerDetailText.setOnClickListener(this);
            powerDetailText.setVisibility(View.GONE);
        }
        vipTypeGrid = (GridView) findViewById(ResourceUtil.getViewId(context, "grid_view_vip_type"));
        payTypeGrid = (GridView) findViewById(ResourceUtil.getViewId(context, "grid_view_pay"));
        priceText = findViewById(ResourceUtil.getViewId(context, "tv_pay_price"));
        // 确认支付
        payButton = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_sure_for_pay"));
        payButton.setTag(2);
        payButton.setOnClickListener(this);
        // 提示“使用优惠券”
        ticketText = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_chosen_ticket"));
        ticketText.setTag(14);
        ticketText.setOnClickListener(this);
        preferentialText = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_preferential"));
        orderScroll = (HorizontalScrollView) findViewById(ResourceUtil.getViewId(context, "hs_view_order"));
        // 手机号状态按钮容器
        inputContainer = (ViewGroup) findViewById(ResourceUtil.getViewId(context, "rl_input_mm"));
        // 手机号状态按钮
        statusIcon = (ImageView) findViewById(ResourceUtil.getViewId(context, "iv_mm_status"));
        scrollView = (ScrollView) findViewById(ResourceUtil.getViewId(context, "scrollView"));
        notSupportText = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_not_support_number"));
        // 手机号状态
        statusText = (TextView) findViewById(ResourceUtil.getViewId(context, "tv_status"));
        //清理电话号码
        clearIcon = (ImageView) findViewById(ResourceUtil.getViewId(context, "iv_clear"));
        clearIcon.setTag(16);
        clearIcon.setOnClickListener(this);
        View nor = findViewById(ResourceUtil.getViewId(context, "rl_secret_space"));
        View nas = findViewById(ResourceUtil.getViewId(context, "rl_application_lock"));
        // INVISIBLE rather than GONE keeps the two rows' space in the layout, so the page does not
        // shift when they are hidden.
        if (AccountUtils.shouldHideLocks(context)) {
            nas.setVisibility(View.INVISIBLE);
            nor.setVisibility(View.INVISIBLE);
        } else {
            nas.setVisibility(View.VISIBLE);
            nor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据手机号状态刷新界面
     */
    private void updatePhoneStatus(int status) {
        // Without the status icon nothing is drawn. Any earlier spinner animation is always
        // cleared first, so switching away from status 2 stops it.
        if (statusIcon == null) {
            return;
        }
        statusIcon.clearAnimation();
        if (notSupportText != null) {
            notSupportText.setVisibility(View.GONE);
        }
        // -1 hides everything; 1 is green "pass", 3 is red "not supported" plus the extra notice,
        // and 2 shows the wait icon with the progress animation. Any other value only clears the
        // animation and the notice.
        if (status == -1) {
            statusIcon.setVisibility(View.GONE);
            if (statusText != null) {
                statusText.setVisibility(View.GONE);
            }
        } else if (status == 1) {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(ResourceUtil.getDrawableId(context, "icon_pass"));
            if (statusText != null) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(ResourceUtil.getString(context, "pay_num_pass"));
                statusText.setTextColor(Color.parseColor("#42bd42"));
            }
        } else if (status == 3) {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(ResourceUtil.getDrawableId(context, "icon_not_support"));
            if (notSupportText != null) {
                notSupportText.setVisibility(View.VISIBLE);
            }
            if (statusText != null) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(ResourceUtil.getString(context, "pay_num_not_support"));
                statusText.setTextColor(Color.parseColor("#ff7073"));
            }
        } else if (status == 2) {
            statusIcon.setVisibility(View.VISIBLE);
            statusIcon.setImageResource(ResourceUtil.getDrawableId(context, "icon_wait"));
            int progress_animator_id = context.getResources().getIdentifier("progress_animator", "anim", context.getPackageName());
            Animation operatingAnim = AnimationUtils.loadAnimation(context, progress_animator_id);
            if (statusText != null) {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(ResourceUtil.getString(context, "pay_num_please_wait"));
                statusText.setTextColor(Color.parseColor("#353c4a"));
            }
            statusIcon.startAnimation(operatingAnim);
        }
    }

    /**
     * 请求会员状态
     */
    private void requestPayStatus(SharedPreferences prefs) {
        // Shows the overlay and never asks for the login redirect, because needPre is false.
        requestVipStatus(prefs, true, false);
    }

    /**
     * Posts the encrypted user info and applies the reply: it stores the server end and current
     * times, updates the header texts and sets the VIP level and flag. showLoading controls the
     * overlay. needPre picks the alternate URL and can end in message 14, which sends the user to
     * login.
     */
    public void requestVipStatus(SharedPreferences prefs, final boolean showLoading, final boolean needPre) {
        String params = UserUtil.getInstance().buildUserInfoString(prefs, context);
        // With no user info to send, only a server-error toast appears and no request is made.
        if (TextUtils.isEmpty(params)) {
            String noticetxt = ResourceUtil.getString(context, "server_exception");
            ToastUtils.show(context, noticetxt);
            return;
        } else {
            Log.d(TAG, "requestParams = " + params);
            String data = CryptoUtil.encrypt(params);
            if (showLoading) {
                showLoading(true);
            }
            String uriAPI = CommonData.switchDeviceUrl;
            final boolean userStatus = PrivilegeManager.getInstance().readBoolean(prefs, CommonData.USER_STATUS);
            boolean ret = SpUtil.get(context, "pay_pre_use_file", "user_pay_success", false);
            // The alternate URL is used when the caller asks for it, or when the stored user
            // status is false but a payment-success flag was recorded earlier.
            int use_pre = (!userStatus && ret) ? 1 : 0;
            final boolean isLong = (needPre || use_pre == 1);
            if ((isLong)) {
                uriAPI = CommonData.diffloginUidUrl;
            }
            Log.d(TAG, "toServer: url = " + uriAPI + ", " + isLong);
            HttpClient.getInstance().post(uriAPI, data, new HttpClient.Callback() {
                @Override
                public void onSuccess(String s) {
                    Log.d(TAG, "success " + s);
                    if (TextUtils.isEmpty(s)) {
                        Log.d(TAG, "server return empty");
                        showLoading(false);
                        return;
                    }
                    try {
                        JSONObject response = new JSONObject(s);
                        int flag = response.optInt("flag");
                        int v_p = response.optInt("vip");
                        Log.d(TAG, "flag = " + flag + "v_p = " + v_p);
                        String endtime = response.optString("endtime");
                        String currentTime = response.optString("current");
                        // A stored "mipay_time" within 60 seconds of the server's current time
                        // switches to the local close time. For example, current 5000 and stored
                        // 4980 differ by 20, so use_time becomes 1. An older mark is deleted so it
                        // cannot match again.
                        long change = SpUtil.get(context, "hf_pay_switch", "mipay_time", 0L);
                        int use_time = 0;
                        if (change != 0) {
                            if (Math.abs(Long.parseLong(currentTime) - change) < 60L) {
                                use_time = 1;
                            } else {
                                SpUtil.remove(context, "hf_pay_switch", "mipay_time");
                            }
                        }
                        // The server end time is stored only when it is a real value and the local
                        // override is off; values are parsed as int, so they must fit in 32 bits.
                        if (!TextUtils.isEmpty(endtime) && !"null".equalsIgnoreCase(endtime) && use_time == 0) {
                            //记录下服务器端vip到期时间
                            setVipCloseTime(Integer.parseInt(endtime));
                        }
                        if (use_time != 0) {
                            //获取关闭时间
                            int closeTime = getVipCloseTime();
                            if (closeTime <= Integer.parseInt(currentTime)) {
                                closeTime = Integer.parseInt(currentTime);
                            }
                            endtime = closeTime + (getMaxDayOfMonth(currentTime) * 24 * 60 * 60) + "";
                        }
                        if (!TextUtils.isEmpty(currentTime) && use_time == 0) {
                            //记录下服务器端vip当前时间
                            setVipCurrentTime(Integer.parseInt(currentTime));
                        }

                        // The alternate-URL reply ignores "flag". Level 4 shows the red expired
                        // text. Levels above 1 record a payment success, show the end date (with
                        // the trial title for trial VIPs) and set the level and flag.
                        if (isLong) {
                            if (v_p == 4) {
                                //设置已到期提示
                                preText.setVisibility(View.VISIBLE);
                                preText.setTextColor(Color.parseColor("#FF0000"));
                                String string = context.getResources().getString(R.string.has_due_time);
                                if (!TextUtils.isEmpty(string)) {
                                    preText.setText(string);
                                }
                                timeText.setVisibility(View.GONE);
                            } else {
                                if (v_p > 1) {
                                    SpUtil.put(context, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
                                    SpUtil.put(context, "pay_pre_use_file", "user_pay_success", true);
                                    Log.d(TAG, "endtime = " + endtime);
                                    if (!TextUtils.isEmpty(endtime)) { //有过期时间
                                        String time = formatDate(endtime);
                                        String ret = context.getResources().getString(R.string.vip_pay_close_title);
                                        if (PayConfig.isTrialVip(context)) {
                                            ret = context.getResources().getString(R.string.try_use_endtime_title);
                                        }
                                        preText.setText(ret);
                                        preText.setVisibility(View.VISIBLE);
                                        timeText.setVisibility(View.VISIBLE);
                                        timeText.setText(time);
                                    }
                                    PayConfig.setVipLevel(context, v_p);
                                    PrivilegeManager.getInstance().setVipFlag(context, true);
                                    // The login redirect is sent only for a paid level when the
                                    // stored user status is false; the early return below skips
                                    // the needPre block at the end.
                                    if (needPre && !userStatus) {
                                        handler.removeMessages(14);
                                        handler.sendEmptyMessage(14);
                                    }
                                }
                            }
                            showLoading(false);
                            return;
                        }
                        // Only flag 1 updates the header; any other flag leaves it as it was and
                        // just hides the overlay.
                        if (flag == 1) {
                            // Without the override the server level is saved; with it, the locally
                            // stored level is used instead of the server's.
                            if (use_time == 0) {
                                PrivilegeManager.getInstance().saveVipLevel(userInfoPrefs, "USER_V001", v_p);
                            } else {
                                v_p = PrivilegeManager.getInstance().getVipLevel(context);
                            }
                            Log.d(TAG, "无其他设备登录该账号");
                            if (v_p == 4) {
                                //设置已到期提示
                                preText.setVisibility(View.VISIBLE);
                                preText.setTextColor(Color.parseColor("#FF0000"));
                                String string = ResourceUtil.getString(context, "has_due_time");
                                if (!TextUtils.isEmpty(string)) {
                                    preText.setText(string);
                                }
                                timeText.setVisibility(View.GONE);
                                refreshFreeTrial();
                            } else if (v_p > 1) {
                                Log.d(TAG, "endtime = " + endtime);
                                if (!TextUtils.isEmpty(endtime)) { //有过期时间
                                    String time = formatDate(endtime);
                                    String ret = ResourceUtil.getString(context, "vip_pay_close_title");
                                    preText.setText(ret);
                                    preText.setVisibility(View.VISIBLE);
                                    timeText.setVisibility(View.VISIBLE);
                                    timeText.setText(time);
                                }
                                //设置vip等级
                                PrivilegeManager instance = PrivilegeManager.getInstance();
                                instance.setVipLevel(context, v_p);
                                //设置vip标志
                                instance.setVipFlag(context, true);
                                try {
                                    // A gap of more than three days between end and current time
                                    // resets "HASEXPIRATION" to 0. For example, 345600 seconds is
                                    // 4.0 days. Parse errors are only logged.
                                    int result = Math.abs(Integer.parseInt(endtime) - Integer.parseInt(currentTime));
                                    double da = result;
                                    double dog = 1.0 * da / 86400;
                                    boolean diffResult = dog > 3;
                                    Log.d(TAG, "diffTime = " + result + ", result = " + dog + ", diffResult = " + diffResult);
                                    if (diffResult) {
                                        userInfoPrefs.edit().putInt(PrivilegeManager.getInstance().getUserId(context)
                                                + "HASEXPIRATION", 0).commit();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                preText.setVisibility(View.GONE);
                                timeText.setVisibility(View.GONE);
                            }
                        } else {
                            Log.d(TAG, "先不管");
                        }
                        showLoading(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d(TAG, "json exception");
                        showLoading(false);
                    }
                    // needPre always makes isLong true and that branch returns, so this block runs
                    // with needPre set only after a JSONException.
                    if (needPre) {
                        handler.removeMessages(14);
                        handler.sendEmptyMessage(14);
                    }
                }

                @Override
                public void onFailure(String s) {
                    Log.d(TAG, "failed = " + s);
                    showLoading(false);
                }
            });
        }
    }

    private String formatDate(String endtime) {
        // The date is formatted in the device's default time zone as year.month.day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        // Appending "000" turns epoch seconds into milliseconds, so "86400" becomes 86400000;
        // non-numeric input throws NumberFormatException.
        long mendtime = Long.parseLong(endtime + "000");
        Date date = new Date(mendtime);
        String time = simpleDateFormat.format(date);
        return time;
    }

    private int getMaxDayOfMonth(String endtime) {
        // clear() empties all fields before the time is set, and the result is the number of days
        // (28–31) in the month holding the given epoch-second time in the default time zone.
        Calendar calc = Calendar.getInstance();
        calc.clear();
        long mendtime = Long.parseLong(endtime) * 1000;
        calc.setTimeInMillis(mendtime);
        return calc.getActualMaximum(Calendar.DATE);//获取最大天数
    }

    /**
     * Stored as int in USERINFO, so times must fit in 32 bits.
     */
    public void setVipCurrentTime(int time) {
        SharedPreferences sp = userInfoPrefs;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("vip_current_time", time).commit();
    }

    public void setVipCloseTime(int time) {
        SharedPreferences sp = userInfoPrefs;
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("vip_close_time", time).commit();
    }

    /**
     * Returns 0 when nothing is stored; requestVipStatus then starts the extension from the
     * server's current time.
     */
    public int getVipCloseTime() {
        SharedPreferences sp = userInfoPrefs;
        return sp.getInt("vip_close_time", 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppStatUtils.startResume(2);
        // A login or logout elsewhere, or a visit to the account screen, triggers a header refresh
        // and a price rebuild from the cache; no network fetch is made here.
        if (loggedIn != PrivilegeManager.getInstance().isLoggedIn(context) || needRefresh) {
            needRefresh = false;
            refreshUserInfo();
            reloadVipPrices();
        }
        // 体验时长标志及界面同步
        boolean flag = VipStatusManager.getInstance().isTrialActive(context);
        // The trial entry is shown only when no trial is active and the pay config does not hide
        // it.
        freeTrialText.setVisibility(!flag && !PayConfig.isFreeTrialHidden(context) ? View.VISIBLE : View
                .GONE);
        Log.d(TAG, "onResume " + returnFrom + ", " + lastIndex);
        // onActivityResult runs before onResume, so returnFrom is already set when the coupon
        // picker returns. That one resume skips the refetch; otherwise coupons are refetched when
        // lastIndex is still -1 or the screen came from MyTicketActivity.
        if (!TextUtils.equals("MyTicketActivity", returnFrom)
                && (lastIndex == -1 || TextUtils.equals(fromSource, "MyTicketActivity"))) {
            fetchMyTickets();
            // A recorded guest payment also triggers a status pull on the refetch path.
            boolean not_login = SpUtil.get(context, "alipay", "pay_aciton_with_no_login", false);
            if (not_login) {
                pullVipStatus();
            }
            return;
        }
        // Clearing returnFrom makes the skip after the coupon picker last for exactly one resume.
        returnFrom = "";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the overlay so it is not left showing when the user comes back.
        showLoading(false);
        AppStatUtils.stopResume(this, 2);
    }

    private void refreshUserInfo() {
        loggedIn = PrivilegeManager.getInstance().isLoggedIn(context);
        if (loggedIn) { // 登录状态
            // 加载头像
            Bitmap icon_main = AvatarUtils.getBitmap(
                    AvatarUtils.getDir(context) + "usericon" +
                            PrivilegeManager.getInstance().getUserId(context), 400, 400);
            if (icon_main != null) {
                icon_main = AvatarUtils.toRound(icon_main, 400, 400, 0, 0);
                userIcon.setImageBitmap(icon_main);
            } else {
                int icon_dir = ResourceUtil.getDrawableId(context, "icon_login");
                if (icon_dir != 0) {
                    userIcon.setImageResource(icon_dir);
                }
            }
            String name = PrivilegeManager.getInstance().readString(userInfoPrefs, CommonData.USER_NICKNAME);
            if (TextUtils.isEmpty(name)) {
                // The nickname comes first, then the masked phone number, then a generic "logged
                // in" text.
                name = PrivilegeManager.getInstance().readString(userInfoPrefs, CommonData.USER_PHONENUMBER);
                if (TextUtils.isEmpty(name)) {
                    name = ResourceUtil.getString(context, "has_login");
                    userNameText.setText(name);
                } else {
                    // Keeps the first three and last four digits of an 11-digit number:
                    // "12345678901" becomes "123****8901". A string shorter than 7 characters
                    // throws here.
                    name = name.substring(0, 3) + "****" + name.substring(7);
                    userNameText.setText(name);
                }
            } else {
                userNameText.setText(name);
            }
            int sex = PrivilegeManager.getInstance().readInt(userInfoPrefs, CommonData.USER_SEX);
            int sex_dir = 0;
            sexIcon.setVisibility(View.VISIBLE);
            if (sex == 1) {
                sex_dir = ResourceUtil.getDrawableId(context, "man_superscript");
                sexIcon.setImageResource(sex_dir);
            } else if (sex == 2) {
                sex_dir = ResourceUtil.getDrawableId(context, "woman_superscript");
                sexIcon.setImageResource(sex_dir);
            } else {
                sexIcon.setVisibility(View.GONE);
            }
            int level = PrivilegeManager.getInstance().getVipLevel(context);
            // 未开通vip
            if (level <= 1) {
                timeLayout.setVisibility(View.GONE);
                advText.setVisibility(View.VISIBLE);
            } else {
                timeLayout.setVisibility(View.VISIBLE);
                advText.setVisibility(View.GONE);
                requestPayStatus(userInfoPrefs);
            }
        } else {
            int nologin_dir = ResourceUtil.getDrawableId(context, "icon_unlogin");
            if (nologin_dir != 0) {
                userIcon.setImageResource(nologin_dir);
            }
            userNameText.setText(ResourceUtil.getString(context, "no_login"));
            sexIcon.setVisibility(View.GONE);
            timeLayout.setVisibility(View.GONE);
            advText.setVisibility(View.VISIBLE);
        }
        // Runs last so that an active free trial's end date overwrites whatever the branches above
        // put in the time row.
        refreshFreeTrial();
    }

    /**
     * 免费体验提示
     */
    private void refreshFreeTrial() {
        // When no free trial applies, nothing changes here and the texts set by the caller stay as
        // they are.
        boolean isPay = FeatureChecker.isFreeTrialAvailable(context);
        Log.d(TAG, "changeFreeTrialStatus: checkFreePay=" + isPay);
        if (isPay) {
            // "trial_endTime" is read as epoch seconds, which formatDate turns into the date
            // shown.
            String endTime = formatDate(String.valueOf(alipayPrefs.getLong("trial_endTime", 0L)));
            timeLayout.setVisibility(View.VISIBLE);
            preText.setText(context.getString(R.string.vip_pay_close_title));
            preText.setVisibility(View.VISIBLE);
            advText.setVisibility(View.GONE);
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(endTime);
        }
    }

    @Override
    public void onClick(View view) {
        Object obj = view.getTag();
        // Every view using this listener must carry a numeric tag; the values are set in
        // bindViews.
        int tag = Integer.valueOf(obj.toString());
        switch (tag) {
            case 1:
                logMessage("BACK_TAG.....");
                hideKeyboard(view);
                finishActivity();
                break;
            case 2:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.show(context, ResourceUtil.getString(context, "umcsdk_network_error"));
                    return;
                }
                doPay();
                break;
            case 6:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.show(context, ResourceUtil.getString(context, "umcsdk_network_error"));
                    return;
                }
                if (PrivilegeManager.getInstance().isLoggedIn(context)) {
                    Intent n = new Intent(context, AccountActivity.class);
                    context.startActivity(n);
                    // needRefresh is set only on the account path; after a login the login change
                    // itself triggers the refresh in onResume.
                    needRefresh = true;
                    overridePendingTransition(getResources().getIdentifier("slide_left_in",
                            "anim", getPackageName()), getResources().getIdentifier("slide_left_out",
                            "anim", getPackageName()));
                } else {
                    Intent n = new Intent(context, LoginActivity.class);
                    context.startActivity(n);
                    overridePendingTransition(getResources().getIdentifier("slide_left_in",
                            "anim", getPackageName()), getResources().getIdentifier("slide_left_out",
                            "anim", getPackageName()));
                }
                break;
            case 7:
                if (PrivilegeManager.getInstance().isLoggedIn(context)) {//已登录
                    String nickname = String.valueOf(phoneInput.getText());
                    sendInfo(nickname);
                } else {
                    Intent n = new Intent(context, LoginActivity.class);
                    n.putExtra("show_note", true);
                    context.startActivity(n);
                    overridePendingTransition(getResources().getIdentifier("slide_left_in",
                            "anim", getPackageName()), getResources().getIdentifier("slide_left_out",
                            "anim", getPackageName()));
                }
                break;
            case 9:
                // 反馈
                Intent nn = new Intent(context, PowerDetailActivity.class);
                context.startActivity(nn);
                overridePendingTransition(getResources().getIdentifier("slide_left_in",
                        "anim", getPackageName()), getResources().getIdentifier("slide_left_out",
                        "anim", getPackageName()));
                break;
            case 11:
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.show(context, ResourceUtil.getString(context, "umcsdk_network_error"));
                    return;
                }
                ActionRecorder.record(context, 13);
                SharedPreferences prefs = context.getSharedPreferences("alipay",
                        Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                // The old free_time value is read before the pay-type-2 cleanup below, so the
                // choice between toast and dialog uses the value as it was before removal.
                int flag = prefs.getInt("free_time", 0);
                if (FeatureChecker.getPayType(context) == 2) {
                    prefs.edit().remove("free_time").remove("free_time_change").commit();
                }
                // A recorded trial time shows toast 1 or 2 depending on whether the trial is still
                // available; with none recorded, the user is asked to start the trial.
                if (flag > 0) {
                    boolean result = FeatureChecker.isFreeTrialAvailable(context);
                    if (result) {
                        showFreeTrialToast(1);
                    } else {
                        showFreeTrialToast(2);
                    }
                } else {
                    showFreeTrialDialog();
                }
                break;
            case 12:
                Intent share = new Intent(context, SharePrizeActivity.class);
                startActivity(share);
                overridePendingTransition(getResources().getIdentifier("slide_left_in",
                        "anim", getPackageName()), getResources().getIdentifier("slide_left_out",
                        "anim", getPackageName()));
                break;
            case 13:
                Intent intent = new Intent();
                // Opens a component inside this package by class name; only tag 13, set in
                // bindViews, reaches this branch.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setComponent(new ComponentName(getPackageName(), "com.mibelor.maid.iis68rt22gsut"));
                startActivity(intent);
                break;
            case 14:
                // “使用优惠券”
                applyResponseBean(ticketResponse, true);
                // The picker opens whenever any coupon exists, usable or not; its choice comes
                // back through onActivityResult with request code 1000.
                if (tickets != null && tickets.size() > 0) {
                    Intent ticketIntent = new Intent(context, MyTicketActivity.class);
                    JSONArray jsonArray = buildTicketJson();
                    Log.d(TAG, "jsonArray = " + jsonArray.toString());
                    ticketIntent.putExtra("from", TAG);
                    ticketIntent.putExtra("ticketsJsonArray", jsonArray.toString());
                    startActivityForResult(ticketIntent, 1000);
                    overridePendingTransition(getResources().getIdentifier("slide_left_in",
                            "anim", getPackageName()), getResources().getIdentifier("slide_left_out",
                            "anim", getPackageName()));
                } else {
                    String ret = ResourceUtil.getString(context, "no_other_used_ticket");
                    ToastUtils.show(context, ret);
                }
                break;
            case 16:
                //清理电话号码
                if (phoneInput != null) {
                    // Clearing the text fires the watcher with length 0, which hides the phone
                    // status indicator.
                    phoneInput.setText("");
                }
                break;
            default:
                break;
        }
    }

    private void doPay() {
        int payType = -1;
        boolean isLogged = PrivilegeManager.getInstance().isLoggedIn(context);
        // On this channel a guest is sent to login before any payment is attempted.
        boolean isYYB = ChannelUtils.getChannel(context) == 52;
        if (isYYB && !isLogged) {
            openLoginPage(false);
            return;
        }
        OrderBean order = getSelectedOrder();
        String needPayMoney;
        String favourableMoney;
        String originMoney;
        // buildPriceMap returns null only when no order is selected. Without a usable coupon the
        // map holds only "needPayMoney", so the other two values are null.
        Map<String, String> map = buildPriceMap();
        if (map == null) {
            return;
        }
        needPayMoney = map.get("needPayMoney");
        favourableMoney = map.get("favourableMoney");
        originMoney = map.get("originMoney");
        // Orders with code "100" or "101", a missing pay adapter or no selected method all end the
        // click without any message.
        if (order == null || TextUtils.equals(order.getCode(), "100")
                || TextUtils.equals(order.getCode(), "101")) {
            return;
        }
        if (payAdapter == null) {
            return;
        }
        for (int i = 0; i < payAdapter.getData().size(); i++) {
            PayOption option = payAdapter.getData().get(i);
            if (option.isSelected()) {
                payType = option.getType();
                break;
            }
        }
        if (payType == -1) {
            return;
        }
        // The app-wide loading flag is raised before dispatch; message 1, 2, 3 or 10 clears it
        // when the result arrives.
        LoadingUtils.setLoading(getApplicationContext(), true);
        switch (payType) {
            case 1: //支付宝支付
                BasePay aliPay = PayType.getPayByType(context, 1);
                if (aliPay != null) {
                    // The flag is the order id followed by the coupon id; buildPayFlag shows its
                    // own toast when the order id is empty.
                    String flag = buildPayFlag();
                    if (TextUtils.isEmpty(flag)) {
                        return;
                    }
                    showLoading(true);
                    String fmoney = FeatureChecker.calcMoney(flag);
                    Map<String, Object> param = new HashMap();
                    param.put("flag", flag);
                    param.put("payId", "12345");
                    param.put("money", fmoney);
                    param.put("money", needPayMoney);
                    param.put("originPayMoney", originMoney);
                    String orderContent = order.getTitle();
                    Log.d(TAG, "title orderContent = " + orderContent);
                    // The order's title is sent as the payment subject.
                    param.put("title", orderContent);
                    aliPay.pay(this, param, new PayCallBackImpl() {
                        @Override
                        public void onPayFinish(int payType, String code, Object data, String payId) {
                            Log.d(TAG, "type = " + payType + ", result = " + code);
                            // Only type 1 results are forwarded, as message 1 carrying the result
                            // map.
                            if (payType == 1) {
                                Message msg = handler.obtainMessage(1);
                                msg.obj = data;
                                handler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onPayFinish(int i, int i1, String s) {

                        }
                    });
                    handlePayResult(payType);
                } else {
                    Log.d(TAG, "aliPay is null");
                }
                break;
            case 2: //微信支付
                // The WeChat app must be installed; a missing app shows a toast before any pay
                // object is requested.
                if (!isWeChatInstalled()) {
                    ToastUtils.show(context, ResourceUtil.getString(context, "not_install_wechat"));
                    return;
                }
                BasePay payMode = PayType.getPayByType(context, 2);
                if (payMode != null) {
                    String flag = buildPayFlag();
                    if (flag == null) {
                        return;
                    }
                    showLoading(true);
                    String fmoney = FeatureChecker.calcMoney(flag);
                    Map<String, Object> param = new HashMap();
                    param.put("flag", flag);
                    param.put("payId", "12345");
                    param.put("money", fmoney);
                    //微信支付时需要的参数
                    param.put("wx_params", AppIdentifier.getInstance().buildWxParams(context,
                            PrivilegeManager.getInstance().getUserId(context)).toString());
                    payMode.pay(this, param, new PayCallBack() {
                        @Override
                        public void onPayFinish(int payType, int code, String payId) {
                            Log.d(TAG, "type = " + payType + ", result = " + code + ", payId = " + payId);
                            // Only type 2 results are forwarded, as message 10 with the numeric
                            // result code.
                            if (payType == 2) {
                                Message msg = handler.obtainMessage(10);
                                msg.arg1 = code;
                                handler.sendMessage(msg);
                            }
                        }
                    });
                    handlePayResult(payType);
                }
                break;
            case 3:
                View container = inputContainer;
                EditText input = phoneInput;
                if (container.getVisibility() == View.VISIBLE) {
                    if (input != null) {
                        String mm = String.valueOf(phoneInput.getText()).trim();
                        if (mm.length() == 11) {
                            Toast.makeText(context, ResourceUtil.getString(context, "num_wrong"), Toast.LENGTH_SHORT).show();
                        } else {
                            String str = ResourceUtil.getString(context, "user_input_legal_phone_number");
                            ToastUtils.show(context, str);
                        }
                    }
                    return;
                }
                break;
            default:
                break;
        }
    }

    private void openLoginPage(boolean fromTicket) {
        // fromTicket marks the login as coming from the coupon flow; this class only calls it with
        // false.
        Intent intent = new Intent(context, LoginActivity.class);
        if (fromTicket) {
            intent.putExtra("from", "ticket_login");
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private Map<String, String> buildPriceMap() {
        OrderBean order = getSelectedOrder();
        if (order == null) {
            return null;
        }
        String needToPayMoney = "";
        String favourableMoney = "";
        float newMoney = 0;
        Map<String, String> result = new HashMap<String, String>();
        String orderCurrentPrice = order.getPrice();
        Log.d(TAG, "orderCurrentPrice = " + orderCurrentPrice);
        // The coupon counts when any displayed order id is in its list, not only the selected one.
        boolean isFreeTrial = isTicketApplicable();
        if (checkedTicket != null && isFreeTrial) {
            float orderPrice = Float.parseFloat(orderCurrentPrice);
            int type = checkedTicket.getType();
            switch (type) {
                // Type 1 pays discount tenths of the price: discount 8 on a price of 30 gives 24.0
                // to pay, so needPayMoney is "24.00" and favourableMoney is "6.00".
                case 1://折扣
                    int discount = checkedTicket.getDiscount();
                    double re = discount * 0.1 * orderPrice;
                    newMoney = (float) re;
                    break;
                case 2: //定额
                    // Type 2 charges the fixed amount: fixed 9.9 on a price of 30 gives "9.90" to
                    // pay and "20.10" saved.
                    newMoney = checkedTicket.getFixedPrice();
                    break;
                case 3: //满减
                    float fullPrice = checkedTicket.getFullPrice();
                    float reducePrice = checkedTicket.getReducePrice();
                    // Type 3 takes reducePrice off once the price reaches fullPrice: price 30,
                    // full 25, reduce 5 gives "25.00" to pay and "5.00" saved. Below the threshold
                    // newMoney is 0.
                    if (orderPrice >= fullPrice) {
                        newMoney = orderPrice - reducePrice;
                        break;
                    }
                default:
                    newMoney = 0;
                    break;
            }
            float needXPay = orderPrice - newMoney;
            // When newMoney is 0, needPayMoney stays the empty string and the whole price is
            // reported as the saving.
            if (newMoney != 0) {
                needToPayMoney = formatPrice(newMoney);
            }
            if (needXPay != 0) {
                favourableMoney = formatPrice(needXPay);
            }
            result.put("needPayMoney", needToPayMoney);
            result.put("favourableMoney", favourableMoney);
            result.put("originMoney", orderCurrentPrice);
        } else {
            if (order != null) {
                Log.d(TAG, "orderCurrentPrice = " + orderCurrentPrice);
                String reg = "%.2f";
                // With no usable coupon only the plain price is returned, formatted to two
                // decimals; a non-numeric price throws NumberFormatException.
                String str = String.format(reg, Float.parseFloat(orderCurrentPrice));
                result.put("needPayMoney", str);
            }
        }
        return result;
    }

    private String formatPrice(float newMoney) {
        String str = "";
        Log.d(TAG, "before str = " + newMoney);
        // Uses the default locale, so the decimal separator follows the device settings; 24.0
        // becomes "24.00" with a dot separator.
        str = String.format("%.2f", newMoney);
        return str;
    }

    private void handlePayResult(int payType) {
        Log.d(TAG, "payResult = " + payType);
        // Only -1 produces the failure toast and hides the overlay; any real pay type leaves them
        // alone.
        if (payType == -1) {
            showLoading(false);
            String noticPayStr = ResourceUtil.getString(context, "pay_over_exception1");
            if (!TextUtils.isEmpty(noticPayStr)) {
                ToastUtils.show(context, noticPayStr);
            }
        }
    }

    private JSONArray buildTicketJson() {
        JSONArray jsonArray = new JSONArray();
        // Callers must check that tickets is non-null first, as onClick case 14 does.
        for (int i = 0; i < tickets.size(); i++) {
            JSONObject object = new JSONObject();
            TicketBean bean = tickets.get(i);
            try {
                object.put("ticketId", bean.getId());
                object.put("reducePrice", bean.getReducePrice());
                object.put("fullPrice", bean.getFullPrice());
                object.put("fixedPrice", bean.getFixedPrice());
                object.put("experienceDays", bean.getExperienceDays());
                object.put("orderType", bean.getOrderType());
                object.put("ticketDiscount", bean.getDiscount());
                object.put("ticketStartTime", bean.getStartTime());
                object.put("ticketEndTime", bean.getEndTime());
                object.put("ticketText", bean.getText());
                object.put("ticketType", bean.getType());
                object.put("canUse", bean.canUse());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(object);
        }
        return jsonArray;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (requestCode == 1000) {
            // Any return from the coupon picker, cancelled or not, marks returnFrom so the next
            // onResume skips one refetch.
            returnFrom = "MyTicketActivity";
        }
        if (resultCode == RESULT_OK && requestCode == 1000) {
            // Only a confirmed choice is applied, and with first = false the order selection is
            // not changed.
            applyTicketFromIntent(data, false);
        }
    }

    private void applyTicketFromIntent(Intent data, boolean first) {
        if (data != null) {
            try {
                // Cleared first, so an intent without a TicketBean leaves no coupon applied.
                checkedTicket = null;
                // 为当前的优惠券赋值
                Parcelable object = data.getParcelableExtra("ticketBean");
                if (object instanceof TicketBean) {
                    checkedTicket = (TicketBean) object;
                }
                Log.d(TAG, "checkedTicketBean = " + checkedTicket);
                if (checkedTicket == null) {
                    return;
                }
                // A coupon that matches none of the displayed orders is rejected with a toast, and
                // the hint is hidden.
                boolean canUseFlag = isTicketApplicable();
                if (!canUseFlag) {
                    if (ticketText != null) {
                        ticketText.setVisibility(View.GONE);
                    }
                    String ret = ResourceUtil.getString(context, "can_not_use_free_multi");
                    ToastUtils.show(context, ret);
                    return;
                }
                // 为当前的订单赋值
                Log.d(TAG, "isOnCreate = " + first);
                // Only the first application (from bindOrderList) may move the selection. The
                // previous position is remembered, then every order is unselected.
                if (first && vipAdapter != null) {
                    boolean support = false;
                    int checkedPosition = 0;
                    for (int i = 0; i < vipAdapter.getOrders().size(); i++) {
                        OrderBean bean = vipAdapter.getOrders().get(i);
                        if (bean.isSelected()) {
                            checkedPosition = i;
                        }
                        bean.setSelected(false);
                    }
                    // 找出当前支持的订单类型
                    if (checkedTicket.getOrderIds().size() > 0) {
                        String temp = "";
                        // The first listed id that isOrderSupported accepts wins. Ids ["100", "7"]
                        // with displayed orders 5 and 7 skip "100" and select order 7.
                        for (int j = 0; j < checkedTicket.getOrderIds().size(); j++) {
                            temp = checkedTicket.getOrderIds().get(j);
                            support = isOrderSupported(temp);
                            if (support) {
                                break;
                            }
                        }
                        Log.d(TAG, "support = " + support + ", orderId = " + temp);
                        for (int j = 0; j < vipAdapter.getOrders().size(); j++) {
                            String orderId = vipAdapter.getOrders().get(j).getOrderId();
                            boolean eq = TextUtils.equals(orderId, temp);
                            boolean breaked = support && eq;
                            if (breaked) {
                                Log.d(TAG, "support order = " + vipAdapter.getOrders().get(j));
                                vipAdapter.getOrders().get(j).setSelected(true);
                                break;
                            }
                        }
                    }
                    Log.d(TAG, "checkedPosition = " + checkedPosition);
                    // With no supported id the coupon is dropped, a toast is shown and the
                    // previously selected order is marked again.
                    if (!support) {
                        checkedTicket = null;
                        if (ticketText != null) {
                            ticketText.setVisibility(View.GONE);
                        }
                        String ret = ResourceUtil.getString(context, "can_not_use_free_multi");
                        ToastUtils.show(context, ret);
                        //默认恢复到之前的checkedPosition
                        if (vipAdapter.getOrders().size() > checkedPosition) {
                            vipAdapter.getOrders().get(checkedPosition).setSelected(true);
                        }
                    }
                    vipAdapter.notifyDataSetChanged();
                }
                applyTicketDisplay(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the coupon hint for checkedTicket, which must be non-null. Returns false when a
     * threshold coupon exceeds the selected order's price (the coupon is then cleared) or for type
     * 4. checkAvailabe only controls the toast.
     */
    private boolean applyTicketDisplay(boolean checkAvailabe) {
        OrderBean currentOrder = getSelectedOrder();
        if (currentOrder == null) {
            return false;
        }
        int type = checkedTicket.getType();
        switch (type) {
            case 1:
                int ticketDiscount = checkedTicket.getDiscount();
                Log.d(TAG, "ticketDiscount = " + ticketDiscount);
                if (ticketText != null) {
                    ticketText.setVisibility(View.VISIBLE);
                    // Type 1 shows the discount number as is, for example discount 8 reads
                    // "使用8折优惠券".
                    String ret = "使用" + ticketDiscount + "折优惠券";
                    ticketText.setText(ret);
                }
                break;
            case 2:
                float fixdPrice = checkedTicket.getFixedPrice();
                Log.d(TAG, "fixdPrice = " + fixdPrice);
                if (ticketText != null) {
                    ticketText.setVisibility(View.VISIBLE);
                    String ret = "使用￥" + fixdPrice + "定额优惠券";
                    ticketText.setText(ret);
                }
                break;
            case 3://满减
                float fullPrice = checkedTicket.getFullPrice();
                float reducPrice = checkedTicket.getReducePrice();
                String orderPrice = currentOrder.getPrice();
                Log.d(TAG, "fullPrice = " + fullPrice + ", reducePrice = " + reducPrice + ", currentPrice = " + orderPrice);

                // The label truncates to whole numbers, so full 30.5 and reduce 5.9 read "满30减5".
                int originPrice = (int) fullPrice;
                int reducePrice = (int) reducPrice;
                // A full price of 0 never blocks; any positive full price above the order price
                // rejects the coupon.
                if (fullPrice > 0 && fullPrice > Float.parseFloat(orderPrice)) {
                    checkedTicket = null;
                    if (checkAvailabe) {
                        String ret = ResourceUtil.getString(context, "can_not_use_free_multi");
                        ToastUtils.show(context, ret);
                    }
                    return false;
                }
                if (ticketText != null) {
                    ticketText.setVisibility(View.VISIBLE);
                    String ret = "使用满" + originPrice + "减" + reducePrice + "优惠券";
                    ticketText.setText(ret);
                }
                break;
            case 4:
                return false;
            default:
                break;
        }
        return true;
    }

    private boolean isTicketApplicable() {
        // False with no coupon or no adapter. Otherwise it is true as soon as any displayed order
        // id appears in the coupon's list.
        if (checkedTicket == null) {
            return false;
        }
        boolean result = false;
        List<String> orderIds = checkedTicket.getOrderIds();
        if (vipAdapter != null) {
            List<OrderBean> orders = vipAdapter.getOrders();
            for (int j = 0; j < orders.size(); j++) {
                boolean currentResult = orderIds.contains(orders.get(j).getOrderId());
                if (currentResult) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private boolean isOrderSupported(String orderId) {
        // "100" and "101" are never supported. Any other id must equal a displayed order's id.
        boolean support = TextUtils.equals("100", orderId)
                || TextUtils.equals("101", orderId);
        if (support) {
            return false;
        }
        boolean isOrderSupport = false;
        if (vipAdapter != null) {
            List<OrderBean> orders = vipAdapter.getOrders();
            for (int j = 0; j < orders.size(); j++) {
                String target = orders.get(j).getOrderId();
                Log.d(TAG, "orderId = " + orderId + ", " + target);
                boolean eq = TextUtils.equals(orderId, target);
                if (eq) {
                    isOrderSupport = true;
                    break;
                }
            }
        }
        return isOrderSupport;
    }

    private void sendInfo(final String nickname) {
        Log.d(TAG, "sendInformation " + nickname);
    }

    /**
     * 获取支付标识：订单 id 加上所选优惠券 id
     */
    private String buildPayFlag() {
        Log.d(TAG, "getPayFlag");
        // The selected order must exist, because getOrderId is called on it directly; doPay checks
        // this before calling.
        String order = getSelectedOrder().getOrderId();
        Log.d(TAG, "orderId = " + order);
        if (TextUtils.isEmpty(order)) {
            String tipStr = ResourceUtil.getString(context, "pay_over_exception2");
            ToastUtils.show(context, tipStr);
            return null;
        }
        String flag = order;
        if (checkedTicket != null) {
            String id = checkedTicket.getId();
            Log.d(TAG, "length = " + id.length());
            Log.d(TAG, "ticketId = " + id);
            // The ids are joined with no separator: order "12" and coupon "345" give "12345". The
            // coupon's id must be non-null.
            flag = flag + id;
        }
        Log.d(TAG, "flag = " + flag);
        return flag;
    }

    /**
     * 显示进度
     */
    private void showLoading(boolean showLoading) {
        if (progressLayout == null || progressImage == null) {
            return;
        }
        // The progress image's drawable must be an AnimationDrawable; the overlay takes focus
        // while shown and gives it up when hidden.
        AnimationDrawable animation = (AnimationDrawable) progressImage.getDrawable();
        if (showLoading) {
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.setFocusable(true);
            animation.start();
        } else {
            progressLayout.setVisibility(View.GONE);
            progressLayout.setFocusable(false);
            animation.stop();
        }
    }

    /**
     * 查询支付结果
     */
    private void startPayPolling() {
        // The message is obtained up front so that the worker thread and the outer catch both fill
        // and send the same one.
        final Message msgPolling = handler.obtainMessage();
        msgPolling.what = 3;
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A single check is made 5 seconds after the payment returned a pending
                        // status; there is no retry loop.
                        Thread.sleep(5000);
                        PayResult payResult = VipStatusManager.getInstance().queryPayStatus(context);
                        int type = payResult.getType();
                        int count = payResult.getCount();
                        logMessage("type:" + type);
                        // Only a positive count sends a result. Type 0 or above 3 counts as
                        // failure (arg1 4); types 1–3 set the local VIP level and report success
                        // (arg1 3).
                        if (count > 0) {
                            if (type == 0 || type > 3) {
                                msgPolling.arg1 = 4;
                                handler.sendMessage(msgPolling);
                            } else {
                                PrivilegeManager.getInstance().setVipLevel(context, type);
                                msgPolling.arg1 = 3;
                                handler.sendMessage(msgPolling);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the sleep or the query reports arg1 4, which message 3
                        // turns into the failure text.
                        e.printStackTrace();
                        msgPolling.arg1 = 4;
                        handler.sendMessage(msgPolling);
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            msgPolling.arg1 = 4;
            handler.sendMessage(msgPolling);
        }
    }

    /**
     * 页面跳转
     */
    private void jumpAfterPay() {
        // A target containing "HelloActivity" is started. Any other target, or no extras at all,
        // just sets the VIP flag and closes. Without a target, the "activity" extra names the
        // screen to start.
        String target = getIntent().getStringExtra("targetActivity");
        String parent = getIntent().getStringExtra("activity");
        Intent intent = new Intent();
        if (target != null) {
            if (target.contains("HelloActivity")) {
                intent.setComponent(new ComponentName(getPackageName(), target));
            } else {
                PrivilegeManager.getInstance().setVipFlag(context, true);
                finishActivity();
                return;
            }
        } else if (parent != null) {
            intent.setComponent(new ComponentName(getPackageName(), parent));
        } else {
            PrivilegeManager.getInstance().setVipFlag(context, true);
            finishActivity();
            return;
        }
        // The component is resolved inside this package; the zoom animation is used only if the
        // resource exists.
        intent.setPackage(packageName);
        startActivity(intent);
        int id = context.getResources().getIdentifier("zoom_in", "anim",
                context.getPackageName());
        if (id != 0) {
            overridePendingTransition(id, 0);
        }
        finishActivity();
    }

    @Override
    public void onBackPressed() {
        // Only a parent name containing "MainActivity" is relaunched, in a new task; every other
        // case just closes this screen without calling super.
        String parent = getIntent().getStringExtra("activity");
        Intent intent = new Intent();
        if (parent != null) {
            if (parent.contains("MainActivity")) {
                intent.setComponent(new ComponentName(getPackageName(), parent));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(packageName);
                startActivity(intent);
                finishActivity();
            } else {
                finishActivity();
            }
        } else {
            finishActivity();
        }
    }

    private void finishActivity() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the screen clears FeatureChecker's saved order info and current type.
        FeatureChecker.saveOrderInfo("");
        FeatureChecker.setCurrentType(0);
        // A receiver is unregistered only if one was set.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    private void showFreeTrialDialog() {
        String defaultMsg = ResourceUtil.getString(context, "free_trial_dialog");
        // A positive pay type picks the alternative message text.
        String msg = FeatureChecker.getPayType(context) > 0
                ? ResourceUtil.getString(context, "free_trial_dialog_huawei") : defaultMsg;
        String sureText = ResourceUtil.getString(context, "free_trial_dialog_sure");
        // The left button only dismisses; the right one dismisses and then starts the trial.
        Dialog dialog = DialogUtil.createDialog(context, msg, true, null, sureText, new DialogUtil.DialogClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onClickRight(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                startFreeTrial();
            }
        });
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog != null) {
            dialog.show();
        }
    }

    private void startFreeTrial() {
        // The overlay stays up until message 9, whose handler hides it through showFreeTrialToast.
        showLoading(true);
        FreeTrialManager.getInstance().start(context, new FreeTrialCallback() {
            @Override
            public void onError() {
                Message msg = handler.obtainMessage(9);
                msg.arg1 = 3;
                handler.sendMessage(msg);
            }

            @Override
            public void onResult(boolean result, boolean openVipResult) {
                Message msg = handler.obtainMessage(9);
                // Only openVipResult decides between code 1 and 2; the first result flag is not
                // used.
                int code = openVipResult ? 1 : 2;
                msg.arg1 = code;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * 显示有关免费体验时长的toast
     */
    private void showFreeTrialToast(int status) {
        try {
            showLoading(false);
            if (status >= 0 || status <= 3) {
                // The toast text is the string named "free_trial_toast_" plus the status; a
                // missing resource shows nothing.
                String str = "free_trial_toast_" + status;
                int id = getResources().getIdentifier(str, "string", packageName);
                if (id > 0) {
                    MessageUtils.show(context, id, MessageUtils.DEFAULT_DURATION);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询优惠券
     */
    private void fetchMyTickets() {
        // Guests never fetch coupons. When offline, the list presenter is reset and nothing else
        // changes.
        boolean loggedIn = PrivilegeManager.getInstance().isLoggedIn(context);
        if (!loggedIn) {
            return;
        }
        boolean enableNetwork = NetworkUtils.isNetworkAvailable(context);
        if (!enableNetwork) {
            vipManager.reset();
            return;
        }
        SharedPreferences prefs = getSharedPreferences("USERINFO",
                Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String requestParams = UserUtil.getInstance().buildUserInfoString(prefs, context);
        showLoading(true);
        String data = CryptoUtil.encrypt(requestParams);
        HttpClient.getInstance().post(CommonData.MY_TICKET_URL, data, new HttpClient.Callback() {
            @Override
            public void onSuccess(String s) {
                showLoading(false);
                vipManager.reset();
                Log.d(TAG, "response = " + s);
                if (!TextUtils.isEmpty(s)) {
                    try {
                        // The reply is decrypted and parsed by MyTicketActivity's parser; any
                        // failure is only logged, and the previous ticketResponse is kept.
                        String decrypyStr = FeatureChecker.decrypt(s, CommonData.AESKey, "utf-8");
                        ticketResponse = MyTicketActivity.parseResponse(decrypyStr);
                        Log.d(TAG, "mResponseBean = " + ticketResponse);
                        // A screen opened from MyTicketActivity skips the hint update here; the
                        // coupon from its intent is applied through message 12 instead.
                        if (!TextUtils.equals("MyTicketActivity", fromSource)) {
                            applyResponse(ticketResponse);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "exception = " + e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(String s) {
                // A failed request hides the overlay and only logs the error; the user sees no
                // toast.
                showLoading(false);
                Log.d(TAG, "onfalied = " + s);
                String str = ResourceUtil.getString(context, "server_exception");
                Log.d(TAG, str);
            }
        });
    }

    private void applyResponse(MyTicketResponse ticketResponse) {
        // The non-silent form, which also shows or hides the "use ticket" hint.
        applyResponseBean(ticketResponse, false);
    }

    /**
     * @param silent 静默模式，不会对ticket界面造成影响
     */
    private void applyResponseBean(MyTicketResponse ticketResponse, boolean silent) {
        // A null or empty response leaves tickets and the hint exactly as they were.
        if (ticketResponse == null) {
            return;
        }
        Log.d(TAG, "parseResonseBean start = " + ticketResponse.toString());
        List<TicketBean> tempTickets = ticketResponse.getTickets();
        if (tempTickets == null || tempTickets.size() == 0) {
            return;
        }
        tickets = new ArrayList<>();
        for (int i = 0; i < tempTickets.size(); i++) {
            TicketBean tempTicket = tempTickets.get(i);
            TicketBean ticket = new TicketBean();
        }
        tickets.clear();
        try {
            // Copies let the enabled flags below change without touching the beans held in
            // ticketResponse. If copying fails, tickets stays empty and the picker reports no
            // coupons.
            List<TicketBean> mTempTicketsCopy = deepCopyList(tempTickets);
            tickets.addAll(mTempTicketsCopy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (int i = 0; i < tickets.size(); i++) {
            TicketBean bean = tickets.get(i);
            // orderType here is the coupon's; this.orderType is the screen's. Coupon order type 3
            // matches any screen type, and every other value must be equal.
            int orderType = bean.getOrderType();
            if (bean.getType() == 4) {
                bean.setEnabled(false);
            } else if (this.orderType == -1) {
                bean.setEnabled(false);
            } else if (orderType != 3 && this.orderType != orderType) {
                bean.setEnabled(false);
            } else if (bean.getType() == 3
                    && !TextUtils.isEmpty(minPrice)
                    && Float.parseFloat(minPrice) < bean.getFullPrice()) {
                // Flags are only ever turned off here, so a copy stays usable only if it arrived
                // usable.
                bean.setEnabled(false);
            }
        }
        // 是否有可用的优惠券
        boolean hasGetTicket = false;
        for (int i = 0; i < tickets.size(); i++) {
            if (tickets.get(i).canUse()) {
                hasGetTicket = true;
                break;
            }
        }
        if (!silent) {
            Log.d(TAG, "hasUsableTicket = " + hasGetTicket);
            // The hint is shown when at least one copy reports canUse, and hidden otherwise.
            if (hasGetTicket) {
                if (ticketText != null) {
                    String ret = ResourceUtil.getString(context, "use_ticket");
                    ticketText.setText(ret);
                    ticketText.setVisibility(View.VISIBLE);
                }
            } else {
                if (ticketText != null) {
                    ticketText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 通过序列化深拷贝列表
     */
    public static <T> List<T> deepCopyList(List<T> list) throws IOException, ClassNotFoundException {
        // Every element must be Serializable, or writing throws NotSerializableException; the cast
        // back to List<T> is unchecked.
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        new ObjectOutputStream(byteOut).writeObject(list);
        ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut.toByteArray());
        return (List<T>) new ObjectInputStream(byteIn).readObject();
    }

    /**
     * 在后台线程检查微信支付是否可用，结果回调到主线程
     */
    public void checkWeChatPay(final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The PayType lookup runs on a new thread on each call; the callback fires only if
                // it and the handler are non-null.
                final BasePay pay = PayType.getPayByType(context, 2);
                Log.d(TAG, "PAY_TAG pay = " + pay);
                if (callback != null && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(pay != null);
                        }
                    });
                }
            }
        }).start();
    }

    public boolean isWeChatPayAvailable() {
        // The same lookup run on the calling thread; createWeChatOption calls it on the main
        // thread.
        return PayType.getPayByType(context, 2) != null;
    }

    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d(TAG, "imm = " + imm);
        if (imm != null) {
            // Hides the soft keyboard for the window that holds the given view; nothing happens
            // without an input method service.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private boolean isWeChatInstalled() {
        try {
            // Installed means the package has a launch intent; any exception counts as not
            // installed.
            if (getPackageManager().getLaunchIntentForPackage("com.tencent.mm") != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isFirstPayAllowed() {
        // True until PayConfig records an earlier payment, which is what keeps code "103" orders
        // visible.
        return !PayConfig.hasPaidBefore(context, false);
    }

    public void reloadVipPrices() {
        // Rebuilds both grids from the cache only; a cache that does not parse ends in
        // bindOrderList's server-error toast.
        showVipPrices(FeatureChecker.parseOrders(FeatureChecker.loadCachedJson(context)));
    }

    /**
     * 未登录状态下支付成功后，从服务器拉取会员状态
     */
    private void pullVipStatus() {
        Log.d(TAG, "pullVipStatusFromServer: ");
        boolean flag = PrivilegeManager.getInstance().isLoggedIn(context);
        Boolean ret = SpUtil.get(context, "pay_pre_use_file", "user_pay_success", false);
        boolean not_login = SpUtil.get(context, "alipay", "pay_aciton_with_no_login", false);
        // Pulls when a guest has a recorded payment success, or when the "alipay" no-login mark is
        // set. The request runs without the overlay and with needPre, so it may send the user to
        // login.
        boolean needPull = (!flag && ret) || not_login;
        Log.d(TAG, "pullVipStatusFromServer: " + ret + ", " + flag + ", " + ret + ", " + not_login);
        if (needPull) {
            requestVipStatus(userInfoPrefs, false, true);
        }
    }

    /**
     * Discards its argument, so the calls in onClick and startPayPolling log nothing.
     */
    private void logMessage(Object message) {
    }

    /**
     * Receives true when PayType can supply a WeChat pay object; checkWeChatPay always delivers it
     * on the main thread.
     */
    interface ResultCallback {
        public void onResult(boolean isPayInstall);
    }
}
