/*
 * Shows a VIP purchase page and runs the payment for the order the user picks. The page shows the
 * user's profile and VIP state, a horizontal list of priced orders, the available pay types and a
 * ticket hint. Orders come from the cached PayUtil order info, or from a background request
 * decrypted with CommonData.AESKey; setOrders builds the list and then loads the pay types. Pay
 * callbacks, free-trial results and background checks post Messages to messageHandler on the main
 * looper, and its what codes drive success handling, retries and navigation. The checked
 * OrderBean, selectedTicket and ticketResponse are shared by pricing, ticket checks and the pay
 * flag, so an order must be checked before a price or flag is computed.
 */
package com.mibelor.maid.main.pay;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.spush.PushConstants;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.main.AddCompleteListener;
import com.mibelor.maid.main.ActionRecorder;
import com.mibelor.maid.main.BaseActivity2;
import com.mibelor.maid.main.CryptoUtil;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.FeedbackActivity2;
import com.mibelor.maid.main.HttpClient;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.LoginActivity;
import com.mibelor.maid.main.OrderAdapter;
import com.mibelor.maid.main.OrderBean;
import com.mibelor.maid.main.PageStats;
import com.mibelor.maid.main.PayResultReceiver;
import com.mibelor.maid.main.PayStatusManager;
import com.mibelor.maid.main.PayTypeItem;
import com.mibelor.maid.main.RequestParamsBuilder;
import com.mibelor.maid.main.RidProvider;
import com.mibelor.maid.main.ShortToast;
import com.mibelor.maid.main.SpManager;
import com.mibelor.maid.main.ThreadUtil;
import com.mibelor.maid.main.ToastUtil;
import com.mibelor.maid.main.TicketBean;
import com.mibelor.maid.main.TicketResponse;
import com.mibelor.maid.main.UserInfoActivity;
import com.mibelor.maid.main.adapter.BaseRecyclerAdapter;
import com.mibelor.maid.main.adapter.RecyclerViewHolder;
import com.mibelor.maid.main.flag.PayFlagHelper;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.trial.FreeTrialManager;
import com.galtenor.kxqp.trial.callback.FreeTrialCallback;
import com.galtenor.kxqp.ui.MyTicketActivity;
import com.galtenor.kxqp.ui.vipdialog.VipRightsDialogUtil;
import com.galtenor.kxqp.util.CommonData;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each clickable view gets an Integer tag in initViews, and onClick switches on that tag. A new
 * button therefore needs both a tag no other view uses and a matching case in onClick.
 */
public class PayMoreCountsActivity extends BaseActivity2 implements View.OnClickListener {

    private static final String TAG = "PayMoreCountsActivity";

    public static String APP_ID = "YOUR_APP_ID";

    /**
     * Opened on the "alipay" preferences file in onCreate before initViews runs, because initViews
     * reads share_sign from it. It also holds trade numbers after a payment and trial_endTime.
     */
    private SharedPreferences alipayPrefs;
    /**
     * context
     */
    private Context context;
    /**
     * scroll container
     */
    private ScrollView scrollView;
    /**
     * Lets onWindowFocusChanged scroll to the top only on the first focus after the scroll view
     * exists.
     */
    private boolean scrollPending = true;
    /**
     * back button
     */
    private ImageView backButton;
    /**
     * title
     */
    private TextView titleText;
    private ImageView feedbackButton;
    /**
     * member layout
     */
    private RelativeLayout memberLayout;
    /**
     * user icon
     */
    private ImageView avatarImage;
    /**
     * sex badge
     */
    private ImageView sexImage;
    /**
     * user name
     */
    private TextView userNameText;
    /**
     * vip logo
     */
    private ImageView vipLogo;
    /**
     * vip status text
     */
    private TextView advText;

    /**
     * The free-trial entry and its notice are shown or hidden together: onResume hides both once
     * the user has trialed or is VIP, and message 9 hides both after a trial request.
     */
    private TextView freeTrialText;
    private View freeTrialNotice;

    private ImageView giftButton;
    private TextView priceText;
    /**
     * Found in initViews but not read in the shown code; payment starts from clicks on the
     * ll_bottom_bar container, which holds tag 2.
     */
    private TextView payButton;
    /**
     * loading layout
     */
    private RelativeLayout progressLayout;
    /**
     * loading
     */
    private ImageView progressImage;
    /**
     * purchase options
     */
    private RecyclerView orderRecyclerView;
    /**
     * Built on the same orders list that buildOrderList refills, so setData and refresh show
     * changes made to that list.
     */
    private OrderAdapter orderAdapter;
    private int listMode;
    /**
     * check if login
     */
    private boolean isLogin = false;
    /**
     * Set when the profile page is opened from the member row, so onResume refreshes the user info
     * and prices even if the login state did not change.
     */
    private boolean pendingLogin = false;

    /**
     * Only orders that passed the filters in buildOrderList, with prices reformatted; exactly one
     * is meant to be checked at a time.
     */
    ArrayList<OrderBean> orders = new ArrayList<OrderBean>();
    /**
     * Every pay type row inflated by loadPayTypes. A row click walks this list and checks only the
     * tapped row's box.
     */
    ArrayList<View> payTypeViews = new ArrayList<>();
    /**
     * Bound to the main looper, so the pay SDK callbacks and the worker threads can post here and
     * still update views. Codes: 1 is the alipay result, 3 the delayed server check, 10 the wechat
     * result, 9 the free trial result, and 14 leaves the page after a login-page VIP check.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by requestVipInfo once the login-uid check finds a VIP level above 1 while
                // the user is not logged in. It hands payPreToLogin to ApkUtils.handleAction and
                // closes this page.
                case 14:
                    Map<String, Object> params = new HashMap<>();
                    params.put("payPreToLogin", true);
                    ApkUtils.handleAction(PayMoreCountsActivity.this, params);
                    finishActivity();
                    break;
                // msg.obj is the Map the alipay PayCallBackImpl passes on, and PayResult reads the
                // status, sign, content and trade numbers from it.
                case 1: {
                    showLoading(false);
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultState = payResult.getResultStatus();
                    String sign = payResult.getSign();
                    String resultContent = payResult.getContent();

                    String timestamp = payResult.getTimestamp();
                    String aliFlag = payResult.getTradeNo();
                    String ourFlag = payResult.getOutTradeNo();

                    String signType = payResult.getSignType();
                    // The paying flag is cleared before any branch, so a cancel or error also ends
                    // the paying state.
                    PayFlagHelper.setPaying(context.getApplicationContext(), false);
                    if (TextUtils.equals(resultState, "9000")) {
                        // 判断resultStatus 为9000则代表支付成功
                        ActionRecorder.record(context, 19);
                        // This success step runs on every 9000 result, even when the sign or
                        // content is missing and nothing below is saved.
                        PayStatusManager.getInstance().onPaySuccess(context);

                        // Sets selectedOrderType to -1 and refetches tickets. With -1,
                        // applyTicketList marks every ticket unusable, so a ticket can't be
                        // offered again for the order just paid.
                        resetOrderState();
                        // Saving and navigation need both a sign and content. Without them the
                        // success is only recorded and the page stays open with no toast.
                        if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(resultContent)) {
                            // Checks the returned content and sign against the embedded key string
                            // in UTF-8.
                            PayUtil.verifySign(resultContent, sign, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDI6d306Q8fIfCOaTXyiUeJHkrIvYISRcc73s3vF1ZT7XN8RNPwJxo8pWaJMmvyTn9N4HQ632qJBVHf8sxHi/fEsraprwCtzvzQETrNRwVxLO5jVmRGi60j8Ue1efIlzPXV9je9mkjzOmdssymZkh2QhUrCmZYI/FCEa3/cNMW0QIDAQAB", "UTF-8");
                            ToastUtil.showRes(context, R.string.pay_over_success);
                            // savePaidOrder takes getSelectedOrder, so the checked order must
                            // still be the one that was paid when this message arrives.
                            PayUtil.savePaidOrder(getSelectedOrder(), context);
                            // The key is the uid followed by "HASEXPIRATION"; for uid "42" it is
                            // "42HASEXPIRATION". Writing 0 clears the expired state for that user.
                            userPrefs.edit().putInt(RidProvider.getInstance().getUid(context) + "HASEXPIRATION",
                                    0).commit();
                            // Each commit writes to disk synchronously before the next key is
                            // written.
                            alipayPrefs.edit().putString("aliTrade", aliFlag)
                                    .commit();
                            alipayPrefs.edit().putString("ourTrade", ourFlag)
                                    .commit();
                            alipayPrefs.edit().putString("timestamp", timestamp)
                                    .commit();
                            alipayPrefs.edit().putBoolean("first_pop_dialog",
                                    true).commit();

                            // A payer who is not logged in is recorded in pay_pre_use_file.
                            // pullVipStatus then sees paySuccess, takes the logout path and asks
                            // the login-uid URL for the VIP state.
                            if (!RidProvider.getInstance().isLoggedIn(context)) {
                                SpManager.putBoolean(context, "pay_pre_use_file",
                                        "user_pay_success", true);
                                SpManager.putLong(context, "pay_pre_use_file",
                                        "user_pay_success_time",
                                        System.currentTimeMillis());
                                pullVipStatus();
                            } else {
                                navigateAfterPay();
                            }
                        }
                    } else if (TextUtils.equals(resultState, "8000") || TextUtils.equals(resultState, "6004")) {
                        showLoading(true);
                        delayedPayCheck();
                    } else {
                        ActionRecorder.record(context, 20);
                        // 6001 shows the cancel toast; any other status shows the generic failure
                        // toast.
                        if (TextUtils.equals(resultState, "6001")) {
                            ToastUtil.showRes(context, R.string.pay_cancel);
                        } else {
                            ToastUtil.showRes(context, R.string.pay_over_exception1);
                        }
                    }
                }
                break;
                // Posted only by delayedPayCheck. arg1 3 means the server reports a VIP type from
                // 1 to 3, arg1 4 means a failure or an unknown type, and any other value shows the
                // third error text.
                case 3: {
                    PayFlagHelper.setPaying(context.getApplicationContext(), false);
                    int result = msg.arg1;
                    if (result == 3) {
                        ActionRecorder.record(context, 19);
                        PayStatusManager.getInstance().onPaySuccess(context);
                        resetOrderState();
                        showLoading(false);
                        ToastUtil.showRes(context, R.string.pay_over_success);
                        navigateAfterPay();
                    } else if (result == 4) {
                        ToastUtil.showRes(context, R.string.pay_over_exception1);
                        showLoading(false);
                    } else {
                        ToastUtil.showRes(context, R.string.pay_over_exception3);
                        showLoading(false);
                    }
                }
                break;
                // Posted by the wechat PayCallBack with its raw result: 0 success, 1 cancel, 2
                // error. Any other value leaves resultToast empty, so no toast is shown.
                case 10: {
                    int result = msg.arg1;
                    showLoading(false);
                    String resultToast = "";
                    PayFlagHelper.setPaying(context.getApplicationContext(), false);
                    if (result == 0) {
                        // On success the paid order is saved and the state reset, as in the alipay
                        // branch, but with no sign check and no trade numbers stored.
                        resultToast = NotchUtils.getString(context, "pay_over_success");
                        PayUtil.savePaidOrder(getSelectedOrder(), context);
                        userPrefs.edit().putInt(RidProvider.getInstance().getUid(context) + "HASEXPIRATION",
                                0).commit();
                        resetOrderState();
                        if (!RidProvider.getInstance().isLoggedIn(context)) {
                            SpManager.putBoolean(context, "pay_pre_use_file",
                                    "user_pay_success", true);
                            SpManager.putLong(context, "pay_pre_use_file",
                                    "user_pay_success_time",
                                    System.currentTimeMillis());
                            pullVipStatus();
                        } else {
                            navigateAfterPay();
                        }
                    } else if (result == 1) {
                        resultToast = NotchUtils.getString(context, "pay_cancel");
                    } else if (result == 2) {
                        resultToast = NotchUtils.getString(context, "pay_over_exception1");
                    }
                    if (!TextUtils.isEmpty(resultToast)) {
                        ToastUtil.showText(context, resultToast);
                    }
                }
                break;
                // Posted by requestFreeTrial: arg1 3 means the trial is unavailable, 1 means the
                // request succeeded and 2 means it did not. The rights dialog is shown in every
                // case.
                case 9: {
                    int type = msg.arg1;
                    showLoading(false);
                    VipRightsDialogUtil.showVipRightsDialog(context, 100, null);
                    // Every result except unavailable marks the trial as used and hides the trial
                    // entry. Only status 1 also asks other pages to refresh.
                    if (type != 3) {
                        VipInfoManager.getInstance().setTrialState(context, true);
                        freeTrialText.setVisibility(View.GONE);
                        freeTrialNotice.setVisibility(View.GONE);
                        refreshUserInfo();
                        if (type == 1) {
                            RidProvider.getInstance().setNeedRefresh(context, true);
                        }
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    private int selectedIndex = -1;

    /**
     * The "from" extra of the launching intent. When it is "MyTicketActivity", fetched tickets are
     * not applied to the hint and onResume refetches tickets.
     */
    private String fromPage;

    private LinearLayout payTypeContainer;
    /**
     * 1 selects the alipay path and 5 the wechat path in pay(). loadPayTypes resets it to 1 to
     * match the default-checked alipay row, and -1 makes pay() stop.
     */
    private int checkPayType;

    /**
     * Copies of ticketResponse's tickets with canUse recomputed. buildTicketsJson sends them to
     * MyTicketActivity.
     */
    private ArrayList<TicketBean> tickets;

    private TextView ticketText;
    /**
     * The ticket chosen through the "ticketBean" intent extra. Its id is appended to the pay flag
     * and it changes the price in buildPayParams; order clicks and failed checks set it back to
     * null.
     */
    private TicketBean selectedTicket;

    /**
     * Unregistered in onDestroy only when it is non-null.
     */
    private PayResultReceiver payReceiver;
    /**
     * Last ticket response parsed from the server; order clicks and the ticket button rerun the
     * usability checks on it.
     */
    private TicketResponse ticketResponse;

    /**
     * Starts at 1 in initViews and becomes -1 after a payment. applyTicketList compares it with
     * each ticket's orderType, and -1 disables every ticket.
     */
    private int selectedOrderType = -1;
    /**
     * Parsed as a float in applyTicketList: a full-reduction ticket whose fullPrice is above this
     * limit is unusable.
     */
    private String maxPriceLimit;

    private int ticketFilterType = -1;

    /**
     * Set to "MyTicketActivity" whenever request 1000 returns, so the next onResume skips the
     * ticket refetch once and then clears it.
     */
    private String returnFrom;
    private String packageName;

    private int pendingFilter = -1;
    private int pendingResultCode = -1;
    /**
     * Read only in onResume, where -1 lets the ticket refetch run.
     */
    private int pendingPosition = -1;

    private float minPriceU = -1;
    private float minPriceV = -1;
    private float minPriceW = -1;
    private float minPriceX = -1;

    /**
     * fetchMyTickets calls notifyComplete on it after a successful response or when there is no
     * network.
     */
    private AddCompleteListener addCompleteListener;
    /**
     * Run after every successful payment.
     */
    private void resetOrderState() {
        selectedOrderType = -1;
        maxPriceLimit = "-1";
        fetchMyTickets();
    }

    /**
     * Scrolls to the top on the first focus that finds the scroll view, then clears the flag so
     * later focus changes keep the user's scroll position.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (scrollPending) {
            if (scrollView != null) {
                scrollView.scrollTo(0, 0);
                scrollPending = false;
            }
        }
    }
    /**
     * The "USERINFO" preferences, the source for request params, profile fields and the per-uid
     * HASEXPIRATION key.
     */
    private SharedPreferences userPrefs;

    /**
     * The order matters: alipayPrefs must be set before initViews reads share_sign, and initViews
     * must run before refreshUserInfo and loadVipPrices touch any view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        packageName = getPackageName();
        userPrefs = getSharedPreferences("USERINFO", MODE_PRIVATE);
        // Runs before setContentView; it only writes a preference, so it needs no views.
        initPayGuide();
        setContentView(R.layout.activity_pay_more_counts);

        fromPage = getIntent().getStringExtra("from");
        Log.d(TAG, "from = " + fromPage);

        alipayPrefs = getSharedPreferences("alipay", MODE_PRIVATE);
        userPrefs = getSharedPreferences("USERINFO", MODE_PRIVATE);

        isLogin = RidProvider.getInstance().isLoggedIn(context);

        // A launch from the pay push with an index above 0 logs event 106 with that index and sets
        // the pay source to 1.
        String notification = getIntent().getStringExtra("notification");
        int index = getIntent().getIntExtra("index", 0);
        Log.d(TAG, "notification = " + notification + ", index = " + index);
        if (TextUtils.equals(notification, PushConstants.PAY_NOTIFICATION)) {
            if (index > 0) {
                EventTracker.getInstance()
                        .builder()
                        .eventId(106)
                        .param(1).index(index)
                        .click().send(context);

                PayStatusManager.getInstance().setSource(context, 1);
            }
        }
        initViews();
        addCompleteListener = AddCompleteListener.getInstance();
        // Fills the profile header and, when logged in, starts the VIP status request.
        refreshUserInfo();
        loadVipPrices();
        PayStatusManager.onPayPageCreated(this);
    }

    /**
     * check whether the pay switch with id 2 or 5 is on
     */
    private boolean hasAlipaySwitch() {
        // Returns at the first paySwitch entry with id 2 or 5, so a later entry with the same id
        // is never looked at. For example, [{"id":5,"status":1}] gives true and
        // [{"id":2,"status":0}] gives false. Empty info, "[]", no paySwitch array or a parse error
        // all give false.
        String orderInfo = PayUtil.getOrderInfo(this);
        Log.d(TAG, "initJdData: orderInfo=" + orderInfo);
        if (!TextUtils.isEmpty(orderInfo) && !orderInfo.equalsIgnoreCase("[]")) {
            JSONObject object = null;
            try {
                object = new JSONObject(orderInfo);
                JSONArray array = object.optJSONArray("paySwitch");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object1 = array.getJSONObject(i);
                        int id = object1.optInt("id");
                        if (id == 2 || id == 5) {
                            return object1.optInt("status") == 1;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private void loadPayTypes() {
        // The wechat check runs on a worker thread and its callback arrives on the main looper, so
        // the rows are built there and loading is hidden at that point.
        showLoading(true);
        checkWechatPayStatus(new OnCheckResultListener() {
            @Override
            public void onResult(boolean result) {
                showLoading(false);
                ArrayList<PayTypeItem> payList = new ArrayList<>();
                // The alipay row is always first and starts checked.
                final PayTypeItem aliPay = buildAlipayPayType(); // alipay ui
                payList.add(aliPay);
                // A wechat row is added only when three checks pass: the status check,
                // hasAlipaySwitch and a non-null buildWechatPayType.
                if (result) {
                    if (hasAlipaySwitch()) {
                        PayTypeItem wechatPay = buildWechatPayType();
                        if (wechatPay != null) {
                            payList.add(wechatPay);
                        }
                    }
                }

                // Rows are rebuilt on every call, so a price reload does not stack duplicate rows
                // in the container.
                payTypeContainer.removeAllViews();
                for (final PayTypeItem payType : payList) {
                    final ViewGroup payTypeView = (ViewGroup) LayoutInflater.from(context)
                            .inflate(R.layout.layout_vip_order_pay_type, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    payTypeContainer.addView(payTypeView, layoutParams);
                    ImageView payIcon = (ImageView) payTypeView.findViewById(R.id.pay_type_icon);
                    TextView payText = (TextView) payTypeView.findViewById(R.id.pay_type_text);
                    final CheckBox payBox = (CheckBox) payTypeView.findViewById(R.id.check_pay_type_box);
                    payTypeViews.add(payTypeView);
                    // The box ignores taps, so the row's click listener is the only place the
                    // selection changes.
                    payBox.setClickable(false);
                    payBox.setChecked(payType.isChecked());
                    payIcon.setImageResource(payType.getIcon());
                    payText.setText(payType.getName());
                    payTypeView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Checks only the tapped row and unchecks every other stored row, then
                            // records that row's pay type.
                            for (View itemView : payTypeViews) {
                                CheckBox box = (CheckBox) itemView.findViewById(R.id.check_pay_type_box);
                                box.setChecked(itemView == payTypeView);
                            }
                            checkPayType = payType.getType();

                            Log.d(TAG, "onClick: checkPayType = " + checkPayType);
                        }
                    });
                }
                // Resets the selection to alipay, matching the checked state of the first row.
                checkPayType = 1;
            }
        });
    }

    private PayTypeItem buildWechatPayType() {
        // Returns null when PayType has no pay object for type 2. The item itself uses type 5,
        // which pay() sends down its wechat case.
        if (!isWechatPayAvailable()) {
            return null;
        }
        PayTypeItem wechatPay = new PayTypeItem();
        wechatPay.setChecked(false);
        wechatPay.setName(context.getString(R.string.wx));
        wechatPay.setType(5);
        wechatPay.setIcon(R.drawable.item_wechat_pay);
        return wechatPay;
    }

    private PayTypeItem buildAlipayPayType() {
        // Type 1 matches the alipay case in pay(), and setChecked(true) makes it the default row.
        PayTypeItem aliPay = new PayTypeItem();
        aliPay.setChecked(true);
        aliPay.setName(context.getString(R.string.pay_type_alipay_1001));
        aliPay.setType(1);
        aliPay.setIcon(R.drawable.item_alipay);
        return aliPay;
    }

    private void loadVipPrices() {
        // Without a network only a toast is shown: the order list stays empty and the pay types
        // are not loaded.
        if (!PhoneInfo.isNetworkAvailable(this)) {
            ToastUtil.showText(context, NotchUtils.getString(context, "umcsdk_network_error"));
            return;
        }
        String vipPrice = PayUtil.getOrderInfo(this);
        Log.d(TAG, "vipPrice = " + vipPrice);
        // Cached order info is shown at once; the background request only refreshes the cache, and
        // its reply is not used here.
        if (!TextUtils.isEmpty(vipPrice) && !vipPrice.equalsIgnoreCase("[]")) {
            setOrders(PayUtil.parseOrders(vipPrice));
            ThreadUtil.execute(new Runnable() {

                @Override
                public void run() {
                    VersionManager.getInstance().requestOrderInfo(1);
                }
            });
        } else {
            showLoading(true);
            ThreadUtil.execute(new Runnable() {

                @Override
                public void run() {
                    String result1 = VersionManager.getInstance()
                            .requestOrderInfo(1);
                    Log.d(TAG, "result = " + result1);
                    // An empty reply or this exact reply string counts as a server error.
                    // Otherwise the reply is decrypted with CommonData.AESKey and parsed into
                    // orders.
                    if (!TextUtils.isEmpty(result1) && !result1.equalsIgnoreCase("YWc=")) {
                        final List<OrderBean> orderList = PayUtil.parseOrders(PayUtil.decrypt(result1,
                                CommonData.AESKey, "utf-8"));
                        try {
                            // setOrders touches views, so the parsed list is posted to the main
                            // looper rather than applied on the worker thread.
                            messageHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    showLoading(false);
                                    setOrders(orderList);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            messageHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    showLoading(false);
                                    ToastUtil.showText(context, NotchUtils.getString(context,
                                            "server_exception"));
                                }
                            });
                        }
                    } else {
                        messageHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                showLoading(false);
                                ToastUtil.showText(context, NotchUtils.getString(context,
                                        "server_exception"));
                            }
                        });
                    }
                }
            });

        }
    }

    /**
     * Shows the vip price list and reloads the pay types.
     */
    private void setOrders(List<OrderBean> orderList) {
        // loadPayTypes runs even when buildOrderList returns early on a null list.
        buildOrderList(orderList);
        loadPayTypes();
    }

    private void buildOrderList(List<OrderBean> orderList) {
        // A null list hides loading and shows the server error toast, leaving the old orders in
        // place.
        if (orderList == null) {
            showLoading(false);
            ToastUtil.showText(context, NotchUtils.getString(context, "server_exception"));
            return;
        }

        orders.clear();
        for (int i = 0; i < orderList.size(); i++) {
            final OrderBean order = orderList.get(i);
            // Types 100 and 101 are never listed, and type 103 only when canUseMultiTicket is
            // true.
            if (TextUtils.equals(order.getType(), "101")
                    || TextUtils.equals(order.getType(), "100")) {
                continue;
            }
            if (TextUtils.equals(order.getType(), "103") && !canUseMultiTicket()) {
                continue;
            }
            final OrderBean orderTemp = new OrderBean();
            // The entry at index 0 of the incoming list starts checked.
            if (i == 0) {
                orderTemp.setChecked(true);
            } else {
                orderTemp.setChecked(false);
            }
            String orderPrice = order.getPrice();
            String orderOriginalPrice = order.getOriginalPrice();
            // Prices are trimmed to at most two decimals with no trailing zeros: "19.90" becomes
            // "19.9" and "30.00" becomes "30". A price that is not a number makes Float.parseFloat
            // throw.
            NumberFormat formate = new DecimalFormat("#.##");
            String orderPrice1 = formate.format(Float
                    .parseFloat(orderPrice));
            String orderOriginalPrice1 = formate.format(Float
                    .parseFloat(orderOriginalPrice));

            orderTemp.setName(order.getName());
            orderTemp.setType(order.getType());
            orderTemp.setDescription(order.getDescription());
            orderTemp.setLabel(order.getLabel());
            orderTemp.setPrice(orderPrice1);
            orderTemp.setOriginalPrice(orderOriginalPrice1);
            orderTemp.setContent(order.getContent());
            orderTemp.setOrderId(order.getOrderId());
            orderTemp.setExtra(order.getExtra());
            orders.add(orderTemp);
        }
        orderAdapter.setData(orders);
        // Shows the first listed price; at least one order must survive the filters, or get(0)
        // throws.
        priceText.setText(orders.get(0).getPrice());

        if (orderRecyclerView != null) {
            OrderBean bean = getSelectedOrder();
            Log.d(TAG, "orderBean = " + bean);
            if (bean != null) {
                if (!TextUtils.isEmpty(bean.getOrderId())) {
                    // Logs a show event 132 with the checked order's id parsed as an int.
                    EventTracker.getInstance()
                            .builder()
                            .eventId(132)
                            .param(Integer.parseInt(bean.getOrderId()))
                            .show().send(context);
                }
            }

        }
        // Reads the ticketBean extra from the launch intent now that orders exist, so a ticket
        // passed in at launch can check a matching order.
        Intent intent = getIntent();
        handleTicketIntent(intent, true);
    }

    /**
     * Returns the first checked order. If none is checked, the loop ends on the last order and
     * returns it; it returns null only when the adapter is null or empty. For example, with three
     * orders and none checked, the third is returned.
     */
    private OrderBean getSelectedOrder() {
        OrderBean order = null;
        if (orderAdapter != null) {
            for (int i = 0; i < orderAdapter.getData().size(); i++) {
                order = orderAdapter.getData().get(i);
                if (order.isChecked()) {
                    break;
                }
            }
        }

        return order;
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.pay_nav_back);
        backButton.setOnClickListener(this);
        // Tag 1 makes onClick hide the keyboard and close the page.
        backButton.setTag(Integer.valueOf(1));

        titleText = (TextView) findViewById(R.id.pay_nat_title);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }

        feedbackButton = (ImageView) findViewById(R.id.btn_feedback);
        feedbackButton.setOnClickListener(this);
        // Tag 9 opens the feedback page.
        feedbackButton.setTag(Integer.valueOf(9));

        giftButton = (ImageView) findViewById(R.id.iv_gift);
        giftButton.setOnClickListener(this);
        giftButton.setTag(Integer.valueOf(12));
        // The gift button is visible only when the launch intent sets showShare to true.
        boolean showShare = getIntent().getBooleanExtra("showShare", false);
        if (showShare) {
            giftButton.setVisibility(View.VISIBLE);
        } else {
            giftButton.setVisibility(View.GONE);
        }
        int shareIcon;
        // The gift icon with tag 12 opens ShareAwardsActivity. When share_sign for this uid is 12
        // or canShowGift is false, the share_awards icon is shown instead and the tag becomes 13,
        // which starts the named component.
        if (alipayPrefs.getInt("share_sign" + RidProvider.getInstance().getUid(context), -1) != 12
                && PayUtil.canShowGift(context)) {
            shareIcon = R.drawable.gift;
        } else {
            shareIcon = R.drawable.share_awards;
            giftButton.setTag(Integer.valueOf(13));
        }
        giftButton.setImageResource(shareIcon);
        memberLayout = (RelativeLayout) findViewById(R.id.ll_member);
        memberLayout.setTag(Integer.valueOf(6));
        memberLayout.setOnClickListener(this);
        avatarImage = (ImageView) findViewById(R.id.icon_pay_main);
        sexImage = (ImageView) findViewById(R.id.pay_iv_sex);
        userNameText = (TextView) findViewById(R.id.user_name);
        vipLogo = (ImageView) findViewById(R.id.vip_logo);
        advText = (TextView) findViewById(R.id.pay_adv);
        freeTrialText = (TextView) findViewById(R.id.tv_free_trial);
        freeTrialNotice = findViewById(R.id.free_trial_notification);
        freeTrialText.setOnClickListener(this);
        // Tag 11 starts the free trial flow in onClick.
        freeTrialText.setTag(Integer.valueOf(11));
        Drawable drawable = getResources().getDrawable(
                R.drawable.arrow_white);
        // setCompoundDrawables draws a drawable only at the bounds it already has, so without
        // these bounds the arrow would not be shown.
        drawable.setBounds(0, 0, 10, 20);
        freeTrialText.setCompoundDrawables(null, null, drawable, null);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        progressImage = (ImageView) findViewById(R.id.progerss_img);

        // Defaults used by applyTicketList before any payment: order type 1 and
        // PayUtil.DEFAULT_PRICE as the price limit for full-reduction tickets.
        selectedOrderType = 1;
        maxPriceLimit = PayUtil.DEFAULT_PRICE;
        listMode = 1;
        orderRecyclerView = (RecyclerView) findViewById(R.id.order_recycle_view);
        orderRecyclerView.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false));
        orderAdapter = new OrderAdapter(context,
                R.layout.item_order_layout, orders);
        orderRecyclerView.setAdapter(orderAdapter);
        // A click on a type 101 order is ignored. Otherwise the click logs event 132, checks only
        // that order, checks the ticket against it again and shows its price.
        orderAdapter
                .setOnItemClickListener(new OrderAdapter.OnItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        List<OrderBean> orders = orderAdapter.getData();
                        if (TextUtils.equals(orders.get(position).getType(), "101")) {
                            return;
                        }
                        try {
                            String orderId = orders.get(position).getOrderId();
                            if (!TextUtils.isEmpty(orderId)) {
                                EventTracker.getInstance()
                                        .builder()
                                        .eventId(132)
                                        .param(Integer.parseInt(orderId))
                                        .click().send(context);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        for (int i = 0; i < orders.size(); i++) {
                            orders.get(i).setChecked(false);
                        }
                        orders.get(position).setChecked(true);

                        // With no chosen ticket, the hint is hidden and then recomputed by
                        // applyTickets, which shows "use_ticket" if any ticket is usable.
                        if (selectedTicket == null) {
                            if (ticketText != null) {
                                ticketText.setVisibility(View.GONE);
                            }
                            applyTickets(ticketResponse);
                        } else {
                            // The chosen ticket is kept only if its order id list holds this order
                            // and updateTicketText accepts it; otherwise the ticket is cleared and
                            // the hint recomputed.
                            String orderId = orders.get(position).getOrderId();
                            boolean contains = selectedTicket.getOrderIds()
                                    .contains(orderId);
                            Log.d(TAG, "contains = " + contains);
                            if (!contains) {
                                selectedTicket = null;
                                applyTickets(ticketResponse);
                            } else {
                                boolean update = updateTicketText(false);
                                if (!update) {
                                    selectedTicket = null;
                                    applyTickets(ticketResponse);
                                }
                            }
                        }
                        priceText.setText(orders.get(position).getPrice());
                        orderAdapter.refresh();
                    }
                });

        priceText = (TextView) findViewById(R.id.tv_pay_price);
        View payBar = findViewById(R.id.ll_bottom_bar);
        // Tag 2 starts payment, after a network check in onClick.
        payBar.setTag(Integer.valueOf(2));
        payBar.setOnClickListener(this);
        payButton = (TextView) findViewById(R.id.tv_sure_for_pay);
        ticketText = (TextView) findViewById(R.id.tv_chosen_ticket);
        // Tag 14 opens the ticket list.
        ticketText.setTag(Integer.valueOf(14));
        ticketText.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        //init vip rights view
        RecyclerView vipRightRecycler = (RecyclerView) findViewById(R.id.vip_right_recycler);
        List<VipRightItem> vipRightItems = new ArrayList<>();
        vipRightItems.add(new VipRightItem(R.drawable.icon_more_multi,
                context.getString(R.string.more_multi)));
        vipRightItems.add(new VipRightItem(R.drawable.icon_no_ad, context.getString(R.string.no_advertise)));
        vipRightItems.add(new VipRightItem(R.drawable.vip_right_logo, context.getString(R.string.noble_identity)));
        BaseRecyclerAdapter<VipRightItem> adapter = new BaseRecyclerAdapter<VipRightItem>(context
                , R.layout.item_new_vip_rights, vipRightItems) {
            @Override
            public void convert(RecyclerViewHolder holder, VipRightItem item) {
                ImageView icon = (ImageView) holder.getView(R.id.item_img);
                TextView text = (TextView) holder.getView(R.id.item_describe);
                icon.setImageResource(item.iconRes);
                text.setTextColor(mContext.getResources().getColor(R.color.color_333333));
                text.setText(item.titleText);
            }
        };
        // The span count equals the number of items, so all three rights fit in one row.
        vipRightRecycler.setLayoutManager(new GridLayoutManager(context, vipRightItems.size()));
        vipRightRecycler.setAdapter(adapter);

        payTypeContainer = (LinearLayout) findViewById(R.id.pay_type_container);

    }

    private void checkVipStatus(SharedPreferences preferences) {
        // Shows loading and takes the normal (not login page) branch of requestVipInfo.
        requestVipInfo(preferences, true, false);
    }

    /**
     * Sends the user info to the server and updates the vip state shown on this page.
     */
    public void requestVipInfo(final SharedPreferences preferences, boolean isLoading,
                                final boolean isLoginPage) {
        // Builds the request from the given preferences. An empty result shows the server error
        // toast and sends no request.
        String result = RequestParamsBuilder.getInstance()
                .build(preferences, context);
        if (TextUtils.isEmpty(result)) {
            String toastStr = NotchUtils.getString(context, "server_exception");
            ToastUtil.showText(context, toastStr);
            return;
        }
        Log.d(TAG, "requestParams = " + result);
        String realString = CryptoUtil.encrypt(result);
        boolean useLoginUrl = true;
        if (isLoading) {
            showLoading(true);
        }
        String url = CommonData.switchDeviceUrl;
        // This local shadows the field and comes from the USER_STATUS preference, not from
        // RidProvider.isLoggedIn.
        boolean isLogin = RidProvider.getInstance().getBoolean(preferences,
                CommonData.USER_STATUS);
        Boolean paySuccess = SpManager.getBoolean(context,
                "pay_pre_use_file", "user_pay_success", false);
        boolean isLogout = false;
        if (!isLogin && paySuccess) {
            // payed, but logout
            isLogout = true;
        }
        // && binds tighter than ||. The login-uid URL is used when this is a login-page call by a
        // user who is not logged in, or when the user paid and is logged out. For example,
        // isLoginPage false, not logged in and paySuccess true gives isLogout true, so the
        // login-uid URL is used.
        if (isLoginPage && !isLogin || isLogout) {
            url = CommonData.diffloginUidUrl;
        } else {
            useLoginUrl = false;
        }
        Logger.info(TAG, "toServer: url = " + url + ", " + useLoginUrl);
        // Copied into a final local so the anonymous callback can read it.
        final boolean loginUrlUsed = useLoginUrl;
        HttpClient.getInstance().post(url, realString, new HttpClient.Callback() {

            @Override
            public void onSuccess(String reply) {
                Log.d(TAG, "success " + reply);
                if (TextUtils.isEmpty(reply)) {
                    Log.d(TAG, "server return empty");
                    showLoading(false);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(reply);
                    int code = jsonObject.optInt("flag");
                    int vipFlag = jsonObject.optInt("vip");
                    Log.d(TAG, "flag = " + code + "v_p = " + vipFlag);
                    String endTime = jsonObject.optString("endtime");
                    String beginTime = jsonObject.optString("current");
                    advText.setTextColor(context.getResources().getColor(
                            R.color.color_5e4626));
                    // Replies from the login-uid URL only update the text, the pay-success record
                    // and the VIP level, then return, so the flag == 1 branch below is skipped for
                    // them.
                    if (loginUrlUsed) {
                        if (vipFlag == 4) {
                            advText.setTextColor(context.getResources().getColor(
                                    R.color.coloer_ff0000));
                            advText.setText(R.string.has_due_time);
                        } else {
                            // A VIP level above 1 records the payment, shows the end date (with
                            // the trial title when VipManager.isTryUse is true) and saves the
                            // level.
                            if (vipFlag > 1) {
                                SpManager.putLong(context,
                                        "pay_pre_use_file",
                                        "user_pay_success_time",
                                        System.currentTimeMillis());
                                SpManager.putBoolean(context,
                                        "pay_pre_use_file",
                                        "user_pay_success", true);
                                Log.d(TAG, "endtime = " + endTime);
                                if (!TextUtils.isEmpty(endTime)) {
                                    String formatTime = formatDate(endTime);
                                    String title = context.getResources().getString(
                                            R.string.vip_pay_close_title);
                                    String ttl = VipManager.isTryUse(context) ? context.getResources().getString(
                                            R.string.try_use_endtime_title) : title;
                                    advText.setText(ttl + formatTime);
                                }
                                VipManager.saveVipLevel(context, vipFlag);
                                RidProvider.getInstance().setNeedRefresh(context, true);

                                if (isLoginPage && !isLogin) {
                                    // Removing any queued 14 first means only one pending 14 can
                                    // close the page.
                                    messageHandler.removeMessages(14);
                                    messageHandler.sendEmptyMessage(14);
                                }
                            }
                        }
                        showLoading(false);
                        return;
                    }
                    // flag 1 stores the VIP level under USER_V001. Level 4 shows the due text and
                    // then the free trial end time if a trial is active; a level above 1 shows the
                    // end date.
                    if (code == 1) {
                        // 无其他设备登录该账号
                        RidProvider.getInstance().putInt(userPrefs,
                                "USER_V001", vipFlag);
                        Log.d(TAG, "无其他设备登录该账号");
                        if (vipFlag == 4) {
                            advText.setTextColor(context.getResources().getColor(
                                    R.color.coloer_ff0000));
                            advText.setText(R.string.has_due_time);

                            updateFreeTrialStatus();
                        } else if (vipFlag > 1) {
                            Log.d(TAG, "endtime = " + endTime);
                            if (!TextUtils.isEmpty(endTime)) {
                                String formatTime = formatDate(endTime);
                                String title = context.getString(
                                        R.string.vip_pay_close_title);
                                advText.setText(title + formatTime);
                            }
                            VipManager.saveVipLevel(context, vipFlag);
                            RidProvider.getInstance().setNeedRefresh(context, true);

                            int timeDiff = 0;

                            try {
                                // endtime and current are second counts. For example, 1000000 and
                                // 700000 differ by 300000, and 300000 / 86400 is about 3.47, which
                                // is above 3, so HASEXPIRATION is reset to 0. A value that is not
                                // a number is caught and skips the reset.
                                timeDiff = Math
                                        .abs(Integer.parseInt(endTime)
                                                - Integer
                                                .parseInt(beginTime));
                                double result = 1.0 * timeDiff / 86400;

                                boolean diffResult = result > 3;

                                Log.d(TAG, "diffTime = " + timeDiff + ", result = "
                                        + result + ", diffResult = " + diffResult);
                                if (diffResult) {
                                    userPrefs
                                            .edit()
                                            .putInt(
                                                    RidProvider
                                                            .getInstance()
                                                            .getUid(
                                                                    context)
                                                            + "HASEXPIRATION",
                                                    0).commit();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        showLoading(false);
                    } else {
                        // other devices
                        Log.d(TAG, "先不管");
                        showLoading(false);
                    }
                    // Runs for flag 1 and for any other flag alike, but not after a JSON error.
                    updateVipLogo();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d(TAG, "json exception");
                    showLoading(false);
                }
                if (isLoginPage && !isLogin) {
                    messageHandler.removeMessages(14);
                    messageHandler.sendEmptyMessage(14);
                }

            }

            @Override
            public void onFailed(String error) {
                // A failed request only hides loading; the text keeps its current value.
                Log.d(TAG, "failed = " + error);
                showLoading(false);
            }
        });
    }

    /**
     * convert a timestamp in seconds to a date.
     */
    private String formatDate(String timeStamp) {
        // The input is seconds, so "000" is appended to get milliseconds for Date. For example,
        // "1700000000" becomes 1700000000000. A string that is not a number makes parseLong throw.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        return format.format(new Date(Long.parseLong(timeStamp + "000")));
    }

    @Override
    protected void onResume() {
        // Called before super.onResume so the light status bar setting is in place when the base
        // class resumes.
        setLightStatusBar(false);
        super.onResume();
        setStatusBarBackground(this,
                context.getResources().getDrawable(R.drawable.bg_pay_more_top));
        PageStats.onPageResume(2);

        // A login change made on another page, or a return from the profile page, reloads the user
        // info and rebuilds orders and pay types from the cache.
        if (isLogin != RidProvider.getInstance().isLoggedIn(context) || pendingLogin) {
            pendingLogin = false;
            refreshUserInfo();
            reloadPrices();
        }
        // The trial entry is hidden once a trial was used or the user is VIP.
        boolean b = VipInfoManager.getInstance().hasTrialed(context) || VipManager.isVip(context);
        freeTrialText.setVisibility(b ? View.GONE : View.VISIBLE);
        freeTrialNotice.setVisibility(b ? View.GONE : View.VISIBLE);
        Log.d(TAG, "onResume " + returnFrom + ", " + pendingPosition);
        // Refetches tickets unless this resume follows the ticket page. In that case the early
        // return is skipped and returnFrom is cleared, so the next resume refetches again.
        if (!TextUtils.equals("MyTicketActivity", returnFrom)
                && (pendingPosition == -1 || TextUtils.equals(fromPage, "MyTicketActivity"))) {
            fetchMyTickets();
            // The pay_aciton_with_no_login flag lets pullVipStatus query the server even when the
            // user is logged in.
            boolean payActionLogin = SpManager.getBoolean(context, "alipay", "pay_aciton_with_no_login", false);
            if (payActionLogin) {
                pullVipStatus();
            }
            return;
        }
        returnFrom = "";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the spinner so it is not left running while the page is in the background.
        showLoading(false);
        PageStats.onPagePause(this, 2);
    }

    private void refreshUserInfo() {
        // Also refreshes the field that onResume compares against.
        isLogin = RidProvider.getInstance().isLoggedIn(context);
        advText.setText(String.format(context.getString(R.string.pay_adv), context.getString(R.string.app_name)));
        if (isLogin) {
            // The avatar file name is "usericon" followed by the uid, in BitmapLoader's image
            // folder. It is decoded at 400 by 400, with the default avatar as fallback.
            String pathname = BitmapLoader.getImageDir(context) + "usericon"
                    + RidProvider.getInstance().getUid(context);
            Bitmap bitmap = BitmapLoader.decode(pathname, 400, 400);
            if (bitmap != null) {
                avatarImage.setImageBitmap(BitmapLoader.scale(bitmap, 400, 400, 0, 0));
            } else {
                avatarImage.setImageResource(R.drawable.icon_avatar);
            }
            String nickName = RidProvider.getInstance().getString(
                    userPrefs, CommonData.USER_NICKNAME);
            if (TextUtils.isEmpty(nickName)) {
                String phoneNumber = RidProvider.getInstance().getString(
                        userPrefs, CommonData.USER_PHONENUMBER);
                if (TextUtils.isEmpty(phoneNumber)) {
                    userNameText.setText(R.string.has_login);
                } else {
                    // Masks characters 3 to 6 of the phone number: "12345678901" becomes
                    // "123****8901". The number needs at least 7 characters or substring throws.
                    phoneNumber = phoneNumber.substring(0, 3) + "****"
                            + phoneNumber.substring(7);
                    userNameText.setText(phoneNumber);
                }
            } else {
                userNameText.setText(nickName);
            }
            // Sex 1 and 2 pick a badge; any other value hides it.
            int sex = RidProvider.getInstance().getInt(userPrefs,
                    CommonData.USER_SEX);
            sexImage.setVisibility(View.VISIBLE);
            if (sex == 1) {
                sexImage.setImageResource(R.drawable.man_superscript);
            } else if (sex == 2) {
                sexImage.setImageResource(R.drawable.woman_superscript);
            } else {
                sexImage.setVisibility(View.GONE);
            }
            // Only a logged-in user triggers the network VIP check; a logged-out user gets just
            // the default texts.
            checkVipStatus(userPrefs);
        } else {
            avatarImage.setImageResource(R.drawable.icon_avatar);
            userNameText.setText(R.string.no_login);
            sexImage.setVisibility(View.GONE);
        }
        updateVipLogo();
        updateFreeTrialStatus();
    }

    private void updateVipLogo() {
        // The logo is gray only when the user is not VIP, not a paid VIP and not on a free trial.
        if (!VipManager.isVip(context)
                && !VipManager.isPaidVip(context)
                && !PayUtil.isFreeTrial(context)) {
            ApkUtils.setGray(vipLogo, true);
        } else {
            ApkUtils.setGray(vipLogo, false);
        }
    }

    private void updateFreeTrialStatus() {
        boolean checkFreePay = PayUtil.isFreeTrial(context);
        Log.d(TAG, "changeFreeTrialStatus: checkFreePay=" + checkFreePay);
        if (checkFreePay) {
            // trial_endTime is stored in seconds and defaults to 0; formatDate appends "000" to
            // turn it into milliseconds.
            long endTime = alipayPrefs.getLong("trial_endTime", 0);
            String formatTime = formatDate(endTime + "");
            advText.setTextColor(context.getResources().getColor(R.color.color_5e4626));
            advText.setText(context.getString(R.string.vip_pay_close_title) + formatTime);
        }
    }

    @Override
    public void onClick(View view) {
        // Every view sent here must carry a tag, or getTag().toString() throws.
        int tag = Integer.valueOf(view.getTag().toString()).intValue();
        switch (tag) {
            case 14: {
                // isLoad true rebuilds the copies and their canUse flags without touching the
                // ticket hint. The copies are then sent as JSON to MyTicketActivity, whose result
                // comes back through request 1000.
                applyTicketList(ticketResponse, true);
                if (tickets != null && tickets.size() > 0) {
                    Intent intent = new Intent(context, MyTicketActivity.class);
                    JSONArray jsonArray = buildTicketsJson();
                    Log.d(TAG, "jsonArray = " + jsonArray.toString());
                    intent.putExtra("from", "PayMoreCountsActivity");
                    intent.putExtra("ticketsJsonArray", jsonArray.toString());
                    startActivityForResult(intent, 1000);
                    overridePendingTransition(
                            getResources().getIdentifier("slide_left_in", "anim",
                                    getPackageName()),
                            getResources().getIdentifier("slide_left_out", "anim",
                                    getPackageName()));
                } else {
                    ToastUtil.showText(context,
                            NotchUtils.getString(context, "no_other_used_ticket"));
                }
            }
            break;
            case 11:
                if (!PhoneInfo.isNetworkAvailable(this)) {
                    ToastUtil.showText(context,
                            NotchUtils.getString(context, "umcsdk_network_error"));
                    return;
                }
                ActionRecorder.record(context, 13);
                // MODE_MULTI_PROCESS is used on API 11 and above so values written by another
                // process are read again.
                SharedPreferences pref = context.getSharedPreferences("alipay",
                        Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                // The count is read before a trial version of 2 removes free_time, so this click
                // still uses the old count.
                int count = pref.getInt("free_time", 0);

                int version = PayUtil.getTrialVersion(context);
                if (version == 2) {
                    pref.edit().remove("free_time").remove("free_time_change").commit();
                }

                // A used trial only shows a toast: variant 1 while the trial is active, variant 2
                // after it ends. With no recorded use, a new trial is requested.
                if (count > 0) {
                    if (PayUtil.isFreeTrial(context)) {
                        showFreeTrialToast(1);
                    } else {
                        showFreeTrialToast(2);
                    }
                } else {
                    requestFreeTrial();
                }
                break;
            case 12:
                Intent intent2 = new Intent(context, ShareAwardsActivity.class);
                startActivity(intent2);
                overridePendingTransition(
                        getResources().getIdentifier("slide_left_in", "anim",
                                getPackageName()),
                        getResources().getIdentifier("slide_left_out", "anim",
                                getPackageName()));
                break;
            case 13:
                // Starts the component named in this package with the given flags; reached when
                // the gift button carries tag 13.
                Intent shareIntent = new Intent();
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setComponent(new ComponentName(
                        getPackageName(),
                        "com.mibelor.maid.iis68rt22gsut"));
                startActivity(shareIntent);
                break;
            case 9:
                Intent intent = new Intent(context, FeedbackActivity2.class);
                startActivity(intent);
                overridePendingTransition(
                        getResources().getIdentifier("slide_left_in", "anim",
                                getPackageName()),
                        getResources().getIdentifier("slide_left_out", "anim",
                                getPackageName()));
                break;
            case 1:
                logObject("BACK_TAG.....");
                // The keyboard is hidden before finishing so it does not stay open over the next
                // screen.
                hideKeyboard(view);
                finishActivity();
                break;
            case 2:
                if (!PhoneInfo.isNetworkAvailable(this)) {
                    ToastUtil.showText(context,
                            NotchUtils.getString(context, "umcsdk_network_error"));
                    return;
                }
                pay();
                break;
            case 6:
                if (!PhoneInfo.isNetworkAvailable(this)) {
                    ToastUtil.showText(context,
                            NotchUtils.getString(context, "umcsdk_network_error"));
                    return;
                }
                // A logged-in user opens the profile page with pendingLogin set for onResume. A
                // logged-out user opens login, and onResume then sees the login state change.
                if (RidProvider.getInstance().isLoggedIn(context)) {
                    Intent intent3 = new Intent(context, UserInfoActivity.class);
                    context.startActivity(intent3);
                    pendingLogin = true;
                    overridePendingTransition(
                            R.anim.slide_left_in,
                            R.anim.slide_left_out);
                } else {
                    Intent login = new Intent(context, LoginActivity.class);
                    context.startActivity(login);
                    overridePendingTransition(
                            R.anim.slide_left_in,
                            R.anim.slide_left_out);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Vip order buy
     */
    private void pay() {
        // On main channel 52 a user who is not logged in is sent to login before any order is
        // built.
        boolean isLogin = RidProvider.getInstance().isLoggedIn(context);
        boolean forceLogin = ApkInfo.getMainChannel(context) == 52;
        if (forceLogin && !isLogin) {
            openLoginActivity(false);
            return;
        }
        OrderBean selectedOrder = getSelectedOrder();
        // A null result means no order is selected, so nothing is paid.
        Map<String, String> params = buildPayParams();
        if (params == null) {
            return;
        }
        String needPayMoney = params.get("needPayMoney");
        String mFavorableMoney = params.get("favourableMoney");
        String originPayMoney = params.get("originMoney");
        // Types 100 and 101 never reach a pay call.
        if (selectedOrder != null &&
                (!TextUtils.equals(selectedOrder.getType(), "100")
                        && !TextUtils.equals(selectedOrder.getType(), "101"))) {
            if (checkPayType == -1) {
                return;
            }
            // The paying flag is set before the pay type is checked; the handler clears it when a
            // result arrives.
            PayFlagHelper.setPaying(getApplicationContext(), true);
            switch (checkPayType) {
                case 2:
                case 5: {
                    // The wechat path stops with a toast when the app has no launch intent for the
                    // wechat package.
                    if (!isWechatInstalled()) {
                        ToastUtil.showText(context, NotchUtils.getString(context, "not_install_wechat"));
                        return;
                    }
                    int wechatType = checkPayType == 1001 ? 2 : 5;
                    BasePay wechatPay = PayType.getPayByType(context, wechatType);
                    if (wechatPay != null) {
                        String flag = buildPayFlag();
                        if (flag == null) {
                            return;
                        }
                        showLoading(true);
                        // The amount comes from PayUtil.getPayMoney for the flag (order id plus
                        // ticket id), not from buildPayParams.
                        final String payPrice = PayUtil.getPayMoney(flag);
                        Map<String, Object> args = new HashMap<>();
                        args.put("flag", flag);
                        args.put("payId", "12345");
                        args.put("money", payPrice);
                        args.put("wx_params",
                                VersionManager.getInstance()
                                        .getWxParams(context,
                                                RidProvider
                                                        .getInstance()
                                                        .getUid(
                                                                context))
                                        .toString());
                        wechatPay.pay(PayMoreCountsActivity.this, args, new PayCallBack() {
                            @Override
                            public void onPayFinish(int i, int result, String payId) {
                                Log.d(TAG, "type = " + i + ", result = " + result + ", payId = " + payId);
                                // Only callbacks of type 2 or 5 are forwarded, as message 10
                                // carrying the raw result in arg1.
                                if (i == 2 || i == 5) {
                                    Message message = messageHandler.obtainMessage(10);
                                    message.arg1 = result;
                                    messageHandler.sendMessage(message);
                                }
                            }
                        });
                        handlePayResult(checkPayType);
                    }
                }
                break;
                case 1: {
                    // The alipay path needs a non-empty flag built from the checked order and
                    // ticket.
                    BasePay aliPay = PayType.getPayByType(context, 1);
                    if (aliPay != null) {
                        String flag = buildPayFlag();
                        if (TextUtils.isEmpty(flag)) {
                            return;
                        }
                        showLoading(true);
                        String payPrice = PayUtil.getPayMoney(flag);
                        Map<String, Object> args = new HashMap<>();
                        args.put("flag", flag);
                        args.put("payId", "12345");
                        args.put("money", payPrice);
                        // The second put replaces the first, so "money" carries needPayMoney, the
                        // ticket-adjusted price from buildPayParams.
                        args.put("money", needPayMoney);
                        args.put("originPayMoney", originPayMoney);

                        // The checked order's content becomes the payment title.
                        String orderContent = selectedOrder.getContent();
                        Log.d(TAG, "title orderContent = " + orderContent);
                        args.put("title", orderContent);
                        aliPay.pay(PayMoreCountsActivity.this, args, new PayCallBackImpl() {
                            @Override
                            public void onPayFinish(int i, String resStr, Object obj, String payId) {
                                Log.d(TAG, "type = " + i + ", result = " + resStr);
                                // Only type 1 results are forwarded, as message 1 whose obj is the
                                // result map.
                                if (i == 1) {
                                    Message msg = messageHandler
                                            .obtainMessage(1);
                                    msg.obj = obj;
                                    messageHandler.sendMessage(msg);
                                }
                            }

                            @Override
                            public void onPayFinish(int i, int i1, String s) {
                            }
                        });
                        handlePayResult(checkPayType);
                    } else {
                        Log.d(TAG, "aliPay is null");
                    }
                }
                break;
                default:
                    break;
            }
        }

    }

    /**
     * start login activity
     *
     * @param fromTicket whether called from ticket
     */
    private void openLoginActivity(boolean fromTicket) {
        Intent intent = new Intent(context, LoginActivity.class);
        // fromTicket adds the "ticket_login" value to the "from" extra.
        if (fromTicket) {
            intent.putExtra("from", "ticket_login");
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private Map<String, String> buildPayParams() {
        OrderBean selectedOrder = getSelectedOrder();
        if (selectedOrder == null) {
            return null;
        }
        Map<String, String> outerMap = new HashMap<>();
        String orderCurrentPrice = selectedOrder.getPrice();
        Log.d(TAG, "orderCurrentPrice = " + orderCurrentPrice);
        // isTicketUsable passes when any listed order's id is in the ticket's list, not only the
        // checked order's id.
        boolean ticketUsable = isTicketUsable();
        if (selectedTicket != null && ticketUsable) {
            float orderPrice = Float.parseFloat(orderCurrentPrice);
            float handlePrice = 0.0f;
            // Type 1 pays discount tenths, for example discount 8 on 30 gives 24. Type 2 pays the
            // fixed price, for example 15. Type 3 pays price minus reduce when the price reaches
            // fullPrice, for example full 20 reduce 5 on 30 gives 25. Any other type leaves the
            // amount at 0.
            switch (selectedTicket.getTicketType()) {
                case 1: {
                    int ticketDiscount = selectedTicket.getTicketDiscount();
                    handlePrice = (float) (0.1 * ticketDiscount * orderPrice);
                }
                break;
                case 2: {
                    float fixedPrice = selectedTicket.getFixedPrice();
                    handlePrice = fixedPrice;
                }
                break;
                case 3: {
                    float fullPrice = selectedTicket.getFullPrice();
                    float reducePrice = selectedTicket.getReducePrice();
                    if (orderPrice >= fullPrice) {
                        handlePrice = orderPrice - reducePrice;
                    }
                }
                break;
            }
            // The saving is the price minus what is paid. On 30 with discount 8 this gives
            // needPayMoney "24.00" and favourableMoney "6.00". A zero amount stays as "", so a
            // type 3 ticket below its fullPrice gives needPayMoney "" and favourableMoney "30.00".
            float remainMoney = orderPrice - handlePrice;
            String str = "";
            if (handlePrice != 0) {
                str = formatPrice(handlePrice);
            }
            String favorableMoney = "";
            if (remainMoney != 0) {
                favorableMoney = formatPrice(remainMoney);
            }
            outerMap.put("needPayMoney", str);
            outerMap.put("favourableMoney", favorableMoney);
            outerMap.put("originMoney", orderCurrentPrice);
        } else {
            if (selectedOrder != null) {
                Log.d(TAG, "orderCurrentPrice = " + orderCurrentPrice);
                float orderPrice1 = Float.parseFloat(orderCurrentPrice);

                // Without a usable ticket only needPayMoney is set, for example "19.9" gives
                // "19.90"; favourableMoney and originMoney are then absent, so get returns null
                // for them.
                String str = String.format("%.2f", orderPrice1);
                outerMap.put("needPayMoney", str);
            }
        }
        return outerMap;
    }

    /**
     * format price with two decimals
     */
    private String formatPrice(float input) {
        Log.d(TAG, "before str = " + input);
        // String.format uses the default locale, so the decimal separator follows the device
        // settings.
        String str = String.format("%.2f", input);

        return str;

    }

    /**
     * show the failure toast when the pay result is -1
     */
    private void handlePayResult(int result) {
        Log.d(TAG, "payResult = " + result);
        // Only -1 shows the failure toast and hides loading; any other value only logs.
        if (result == -1) {
            showLoading(false);
            String toastStr = NotchUtils.getString(context, "pay_over_exception1");
            if (!TextUtils.isEmpty(toastStr)) {
                ToastUtil.showText(context, toastStr);
            }
        }

    }

    /**
     * build ticket json.
     *
     * @return ticket json array
     */
    private JSONArray buildTicketsJson() {
        JSONArray array = new JSONArray();
        // tickets must be non-null here; onClick checks this before calling. A failed put leaves
        // that ticket's object partly filled, and it is still added.
        for (int i = 0; i < tickets.size(); i++) {
            JSONObject object = new JSONObject();
            TicketBean ticket = tickets.get(i);
            try {
                object.put("ticketId", ticket.getTicketId());
                object.put("reducePrice", ticket.getReducePrice());
                object.put("fullPrice", ticket.getFullPrice());
                object.put("fixedPrice", ticket.getFixedPrice());
                object.put("experienceDays", ticket.getExperienceDays());
                object.put("orderType", ticket.getOrderType());
                object.put("ticketDiscount", ticket.getTicketDiscount());
                object.put("ticketStartTime", ticket.getTicketStartTime());
                object.put("ticketEndTime", ticket.getTicketEndTime());
                object.put("ticketText", ticket.getTicketText());
                object.put("ticketType", ticket.getTicketType());
                object.put("canUse", ticket.isCanUse());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(object);
        }
        return array;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                                  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode = " + requestCode + ", resultCode = " + resultCode);
        // returnFrom is set whenever the ticket page returns, even on cancel, so onResume skips
        // one refetch. The ticket is applied only on RESULT_OK; a null data intent is ignored by
        // handleTicketIntent.
        if (requestCode == 1000) {
            returnFrom = "MyTicketActivity";
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 1000) {
                Intent intent = data;
                handleTicketIntent(intent, false);
            }
        }
    }

    private void handleTicketIntent(Intent intent, boolean isOnCreate) {
        if (intent != null) {
            try {
                // Cleared first, so a missing extra or one of another type leaves no ticket
                // chosen.
                selectedTicket = null;
                Object object = intent.getParcelableExtra("ticketBean");
                if (object instanceof TicketBean) {
                    selectedTicket = (TicketBean) object;
                }
                Log.d(TAG, "checkedTicketBean = " + selectedTicket);
                if (selectedTicket == null) {
                    return;
                }
                // A ticket that fits none of the listed orders is dropped with the
                // "can_not_use_free_multi" toast.
                boolean ticketUsable = isTicketUsable();
                if (!ticketUsable) {
                    if (ticketText != null) {
                        ticketText.setVisibility(View.GONE);
                    }

                    ToastUtil.showText(context,
                            NotchUtils.getString(context, "can_not_use_free_multi"));
                    return;
                }
                Log.d(TAG, "isOnCreate = " + isOnCreate);
                if (isOnCreate) {
                    if (orderAdapter != null) {
                        // At launch every order is unchecked and the last checked position is
                        // remembered. The first ticket order id found in the list, other than 100
                        // or 101, is then checked. For example, with ticket ids ["7","9"] and
                        // orders 3 and 9, id 7 is skipped and order 9 is checked.
                        int currentPos = 0;
                        for (int i = 0; i < orderAdapter.getData().size(); i++) {
                            OrderBean orderBean = orderAdapter.getData().get(i);
                            if (orderBean.isChecked()) {
                                currentPos = i;
                            }
                            orderBean.setChecked(false);
                        }
                        boolean result = false;
                        if (selectedTicket.getOrderIds().size() > 0) {
                            String supportOrderId = "";
                            for (int j = 0; j < selectedTicket.getOrderIds().size(); j++) {
                                supportOrderId = selectedTicket.getOrderIds().get(j);
                                result = isOrderSupported(supportOrderId);
                                if (result) {
                                    break;
                                }
                            }
                            Log.d(TAG, "support = " + result
                                    + ", orderId = " + supportOrderId);
                            for (int j = 0; j < orderAdapter.getData().size(); j++) {
                                String orderId = orderAdapter.getData().get(j).getOrderId();
                                if (result && TextUtils.equals(orderId, supportOrderId)) {
                                    Log.d(TAG, "support order = " + orderAdapter.getData().get(j));
                                    orderAdapter.getData().get(j).setChecked(true);
                                    break;
                                }
                            }
                        }
                        Log.d(TAG, "checkedPosition = " + currentPos);
                        // If no order fits, the ticket is dropped and the previously checked order
                        // is checked again, if its position still exists.
                        if (!result) {
                            selectedTicket = null;
                            if (ticketText != null) {
                                ticketText.setVisibility(View.GONE);
                            }
                            ToastUtil.showText(context,
                                    NotchUtils.getString(context, "can_not_use_free_multi"));
                            if (orderAdapter.getData().size() > currentPos) {
                                orderAdapter.getData().get(currentPos).setChecked(true);
                            }
                        }
                        orderAdapter.refresh();
                    }
                }
                // Runs both at launch and on a return from the ticket page, and shows the ticket
                // label or drops the ticket.
                updateTicketText(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private boolean updateTicketText(boolean showToast) {
        // Needs selectedTicket to be non-null; it returns false only when there is no order or the
        // ticket does not fit.
        OrderBean selectedOrder = getSelectedOrder();
        if (selectedOrder == null) {
            return false;
        }
        // Type 1 shows the discount and type 2 the fixed amount. Type 3 checks fullPrice against
        // the checked order and type 4 is always rejected. Any other type returns true without
        // changing the text.
        switch (selectedTicket.getTicketType()) {
            case 1:
                int ticketDiscount = selectedTicket.getTicketDiscount();
                Log.d(TAG, "ticketDiscount = " + ticketDiscount);
                if (ticketText != null) {
                    ticketText.setVisibility(View.VISIBLE);
                    ticketText.setText("使用" + ticketDiscount + "折优惠券");
                }
                break;
            case 2:
                float fixedPrice = selectedTicket.getFixedPrice();
                Log.d(TAG, "fixdPrice = " + fixedPrice);
                if (ticketText != null) {
                    ticketText.setVisibility(View.VISIBLE);
                    ticketText.setText("使用\uffe5" + fixedPrice + "定额优惠券");
                }
                break;
            case 3:
                float fullPrice = selectedTicket.getFullPrice();
                float reducePrice = selectedTicket.getReducePrice();
                String orderCurrentPrice = selectedOrder.getPrice();
                Log.d(TAG, "fullPrice = " + fullPrice
                        + ", reducePrice = " + reducePrice
                        + ", currentPrice = " + orderCurrentPrice);
                // A fullPrice of 0 always passes. For example, fullPrice 50 on a 30 order clears
                // the ticket and returns false, with a toast only when showToast is true.
                if (fullPrice > 0 && fullPrice > Float.parseFloat(orderCurrentPrice)) {
                    selectedTicket = null;
                    if (showToast) {
                        ToastUtil.showText(context,
                                NotchUtils.getString(context, "can_not_use_free_multi"));
                    }
                    return false;
                }
                if (ticketText != null) {
                    ticketText.setVisibility(View.VISIBLE);
                    // The amounts are cut to whole numbers for the label: fullPrice 49.9 shows as
                    // 49.
                    ticketText.setText("使用满" + (int) fullPrice + "减"
                            + (int) reducePrice + "优惠券");
                }

                break;
            case 4:
                return false;
        }

        return true;
    }

    private boolean isTicketUsable() {
        boolean usable = false;
        if (selectedTicket == null) {
            return usable;
        }
        // True as soon as any order in the adapter has an id in the ticket's list; it is false
        // when no ticket is chosen or the adapter is null.
        List<String> ids = selectedTicket.getOrderIds();
        if (orderAdapter != null) {
            List<OrderBean> beans = orderAdapter.getData();
            String currentOrderId;
            for (int i = 0; i < beans.size(); i++) {
                currentOrderId = beans.get(i).getOrderId();
                if (ids.contains(currentOrderId)) {
                    usable = true;
                    return usable;
                }
            }
        }

        return usable;
    }

    private boolean isOrderSupported(String orderId) {
        boolean support = false;
        // Ids 100 and 101 are never supported, whatever the adapter holds.
        if (TextUtils.equals("100", orderId) || TextUtils.equals("101", orderId)) {
            return support;
        }
        if (orderAdapter != null) {
            List<OrderBean> beans = orderAdapter.getData();
            for (int i = 0; i < beans.size(); i++) {
                String currentOrderId = beans.get(i).getOrderId();
                Log.d(TAG, "orderId = " + orderId + ", " + currentOrderId);
                if (TextUtils.equals(orderId, currentOrderId)) {
                    support = true;
                    return support;
                }
            }
        }
        return support;
    }

    private String buildPayFlag() {
        Log.d(TAG, "getPayFlag");
        OrderBean selectedOrder = getSelectedOrder();
        // getSelectedOrder must return an order here; pay() has already ensured one through
        // buildPayParams.
        String orderId = selectedOrder.getOrderId();
        Log.d(TAG, "orderId = " + orderId);
        if (TextUtils.isEmpty(orderId)) {
            ToastUtil.showText(context, NotchUtils.getString(context, "pay_over_exception2"));
            return null;
        }
        String ticketId = "";
        if (selectedTicket != null) {
            ticketId = selectedTicket.getTicketId();
            Log.d(TAG, "length = " + ticketId.length());
            Log.d(TAG, "ticketId = " + ticketId);
            // The flag is the order id followed by the ticket id with no separator: order "12"
            // with ticket "345" gives "12345". Without a ticket it is just the order id.
            orderId += ticketId;
        }

        Log.d(TAG, "flag = " + orderId);
        return orderId;
    }

    /**
     * show/hide loading indicator
     *
     * @param isShow
     */
    private void showLoading(boolean isShow) {
        if (progressLayout != null && progressImage != null) {
            // progressImage must hold an AnimationDrawable, or this cast throws. When either view
            // is null, nothing happens.
            AnimationDrawable animationDrawable = (AnimationDrawable) progressImage
                    .getDrawable();
            if (isShow) {
                progressLayout.setVisibility(View.VISIBLE);
                progressLayout.setFocusable(true);
                animationDrawable.start();
            } else {
                progressLayout.setVisibility(View.GONE);
                progressLayout.setFocusable(false);
                animationDrawable.stop();
            }
        }
    }

    private void delayedPayCheck() {
        // The message is obtained once on the calling thread and sent at most once from whichever
        // path finishes.
        final Message message = messageHandler
                .obtainMessage();
        message.what = 3;

        Thread queryThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits five seconds on its own thread so the server can settle the payment
                    // before the VIP status is queried.
                    Thread.sleep(5000L);
                    PayResult payResult = VipInfoManager.getInstance().queryVipStatus(context);
                    int type = payResult.getType();
                    int vip = payResult.getVip();

                    logObject("type:" + type);

                    // vip above 0 with type 1 to 3 stores the user type and reports success (3);
                    // type 0 or 4 and above reports failure (4). When vip is 0 or less, no message
                    // is sent and loading stays on.
                    if (vip > 0) {
                        if (type != 0 && type < 4) {
                            RidProvider.getInstance().setUserType(context, type);
                            message.arg1 = 3;
                        } else {
                            message.arg1 = 4;
                        }
                        messageHandler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.arg1 = 4;
                    messageHandler.sendMessage(message);
                }
            }
        });

        try {
            queryThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            message.arg1 = 4;
            messageHandler.sendMessage(message);
        }
    }

    /**
     * open the target page after pay success
     */
    private void navigateAfterPay() {
        // A targetActivity that does not contain "HelloActivity" only sets the refresh flag and
        // closes. A HelloActivity target is launched. Otherwise the "activity" extra is launched,
        // or the page closes when neither extra is present.
        String target = getIntent().getStringExtra("targetActivity");
        String mainName = getIntent().getStringExtra("activity");
        Intent intent = new Intent();

        if (target != null) {
            if (!target.contains("HelloActivity")) {
                RidProvider.getInstance().setNeedRefresh(context, true);
                finishActivity();
                return;
            }
            intent.setComponent(new ComponentName(getPackageName(), target));
        } else {
            if (mainName != null) {
                intent.setComponent(new ComponentName(getPackageName(), mainName));
            } else {
                RidProvider.getInstance().setNeedRefresh(context, true);
                finish();
                return;
            }
        }

        intent.setPackage(packageName);
        startActivity(intent);

        // The zoom_in animation is looked up by name; an id of 0 means it does not exist, and the
        // default transition is kept.
        int anim = context.getResources().getIdentifier("zoom_in", "anim",
                context.getPackageName());
        if (anim != 0) {
            overridePendingTransition(anim, 0);
        }
        finishActivity();
    }

    @Override
    public void onBackPressed() {
        // Only an "activity" extra containing MainActivity is started again, as a new task; every
        // other case just closes the page.
        String mainName = getIntent().getStringExtra("activity");
        Intent intent = new Intent();
        if (mainName != null) {
            if (mainName.contains("MainActivity")) {
                intent.setComponent(new ComponentName(getPackageName(), mainName));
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
        // Clears PayUtil's shared pay flag and state so a later pay page starts clean.
        PayUtil.setPayFlag("");
        PayUtil.setPayState(0);
        //clear global values
        if (payReceiver != null) {
            context.unregisterReceiver(payReceiver);
        }
    }

    /**
     * request free trial
     */
    private void requestFreeTrial() {
        // Both callbacks post message 9: onUnavailable with arg1 3, onResult with 1 when status is
        // true and 2 when it is false.
        showLoading(true);
        FreeTrialManager.getInstance().request(context, new FreeTrialCallback() {
            @Override
            public void onUnavailable() {
                Message message = messageHandler.obtainMessage(9);
                message.arg1 = 3;
                messageHandler.sendMessage(message);
            }

            @Override
            public void onResult(boolean free, boolean status) {
                Message message = messageHandler.obtainMessage(9);
                message.arg1 = status ? 1 : 2;
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * show free trial toast
     *
     * @param mode
     */
    private void showFreeTrialToast(int mode) {
        try {
            showLoading(false);
            if (mode < 0 && mode > 3) {
                return;
            }
            // Builds the string resource name from the mode: mode 2 looks up "free_trial_toast_2".
            // getIdentifier returns 0 when no such string exists, and then no toast is shown.
            String fieldName = "free_trial_toast_" + mode;
            int id = getResources().getIdentifier(fieldName, "string", packageName);
            if (id > 0) {
                ShortToast.show(context, id, ShortToast.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchMyTickets() {
        // A logged-out user gets no request and no notifyComplete. With no network, notifyComplete
        // is called with no request.
        if (!RidProvider.getInstance().isLoggedIn(context)) {
            return;
        }
        if (!PhoneInfo.isNetworkAvailable(context)) {
            addCompleteListener.notifyComplete();
            return;
        }
        SharedPreferences pref = getSharedPreferences(
                "USERINFO",
                Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE
                        : MODE_MULTI_PROCESS);
        String result = RequestParamsBuilder.getInstance()
                .build(pref, context);
        showLoading(true);

        // The params come from USERINFO read in multi-process mode, are encrypted, and the reply
        // is decrypted with CommonData.AESKey.
        String realParam = CryptoUtil.encrypt(result);
        HttpClient.getInstance().post(CommonData.MY_TICKET_URL, realParam,
                new HttpClient.Callback() {

                    @Override
                    public void onSuccess(String str) {
                        showLoading(false);
                        addCompleteListener.notifyComplete();
                        Log.d(TAG, "response = " + str);
                        if (!TextUtils.isEmpty(str)) {
                            try {
                                String realStr = PayUtil.decrypt(str,
                                        CommonData.AESKey, "utf-8");
                                ticketResponse = MyTicketActivity.parseResponse(realStr);
                                Log.d(TAG, "mResponseBean = " + ticketResponse);

                                // When the page was opened from the ticket page, the response is
                                // stored but the hint is not changed.
                                if (!TextUtils.equals("MyTicketActivity", fromPage)) {
                                    applyTickets(ticketResponse);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d(TAG, "exception = " + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailed(String errMsg) {
                        showLoading(false);
                        Log.d(TAG, "onfalied = " + errMsg);
                        Log.d(TAG, NotchUtils.getString(context, "server_exception"));
                    }
                });
    }

    private void applyTickets(TicketResponse bean) {
        // isLoad false lets applyTicketList update the ticket hint.
        applyTicketList(bean, false);
    }

    /**
     * apply tickets and mark which of them can be used.
     */
    private void applyTicketList(TicketResponse mResponseBean,
                                               boolean isLoad) {

        // A null response or an empty ticket list returns early, keeping the previous tickets list
        // and hint.
        if (mResponseBean == null) {
            return;
        }
        Log.d(TAG, "parseResonseBean start = " + mResponseBean);
        List<TicketBean> list = mResponseBean.getTickets();
        if (list == null || list.size() == 0) {
            return;
        }
        tickets = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            TicketBean bean = list.get(i);
            final TicketBean ticketBean = new TicketBean();
        }
        tickets.clear();
        // Each ticket is copied through a Parcel, so the setCanUse calls below do not change the
        // beans inside ticketResponse. An exception stops the copying and keeps the copies made so
        // far.
        try {
            for (int i = 0; i < list.size(); i++) {
                tickets.add(copyParcelable(list.get(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Checks in order: type 4 never fits, and selectedOrderType -1 disables all tickets. Order
        // type 3 fits any order type; any other must equal selectedOrderType. Type 3 tickets are
        // then dropped when fullPrice is above maxPriceLimit. For example, maxPriceLimit "30" with
        // fullPrice 50 gives false. A ticket that passes every check keeps the canUse value it
        // arrived with.
        for (int i = 0; i < tickets.size(); i++) {
            final TicketBean ticketBean = tickets.get(i);
            int orderType = ticketBean.getOrderType();
            if (ticketBean.getTicketType() == 4) {
                ticketBean.setCanUse(false);
                continue;
            }
            if (selectedOrderType == -1) {
                ticketBean.setCanUse(false);
                continue;
            }
            if (orderType != 3) {
                if (selectedOrderType != orderType) {
                    ticketBean.setCanUse(false);
                    continue;
                }
            }

            if (ticketBean.getTicketType() == 3) {
                if (!TextUtils.isEmpty(maxPriceLimit)
                        && Float.parseFloat(maxPriceLimit) < ticketBean.getFullPrice()) {
                    ticketBean.setCanUse(false);
                    continue;
                }
            }
        }
        boolean hasUsableTicket = false;
        for (int i = 0; i < tickets.size(); i++) {
            TicketBean bean = tickets.get(i);
            if (bean.isCanUse()) {
                hasUsableTicket = true;
                break;
            }
        }
        // When isLoad is true the hint is left alone.
        if (!isLoad) {
            Log.d(TAG, "hasUsableTicket = " + hasUsableTicket);
            if (hasUsableTicket) {
                if (ticketText != null) {
                    ticketText.setText(NotchUtils.getString(context, "use_ticket"));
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
     * writeParcelable stores the class name with the data, so reading it back needs the object's
     * own class loader. setDataPosition(0) rewinds before the read, and the Parcel is recycled in
     * finally even if reading throws. The result is cast without a check to the caller's type T.
     */
    public static <T> T copyParcelable(Parcelable parcelable) {
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcel.writeParcelable(parcelable, 0 /* flags */);
            parcel.setDataPosition(0);
            return parcel.readParcelable(parcelable.getClass()
                    .getClassLoader());
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }
    }

    /**
     * Checks the wechat pay status in the background and reports it on the main thread.
     */
    public void checkWechatPayStatus(final OnCheckResultListener listener) {
        // The status check runs on a worker thread, and the listener is called on the main looper.
        // A null listener means the result is only logged.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                final boolean pay = PayHandleUtil.checkWeChatPayStatus(context);
                Log.d(TAG, "PAY_TAG pay = " + pay);
                if (listener != null) {
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(pay);
                        }
                    });
                }
            }
        });
    }

    interface OnCheckResultListener {
        void onResult(boolean result);
    }

    /**
     * is wechat pay available
     */
    public boolean isWechatPayAvailable() {
        // check wechat pay
        boolean available = PayType.getPayByType(context,
                2) != null;
        return available;
    }

    private void hideKeyboard(View v) {

        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d(TAG, "imm = " + imm);
        if (imm != null) {
            // The window token of the given view picks the window whose keyboard is hidden.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * check if wechat is installed
     *
     * @return wechat
     */
    private boolean isWechatInstalled() {
        boolean installed = false;
        try {
            PackageManager pm = getPackageManager();
            // The app counts as installed only when the package has a launch intent; any exception
            // counts as not installed.
            Intent intent = pm.getLaunchIntentForPackage("com.tencent.mm");
            if (intent != null) {
                installed = true;
            } else {
                installed = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            installed = false;
        }
        return installed;
    }

    private void initPayGuide() {
        // Sets "pronav" to true in the "hello" preferences on the first visit; later visits leave
        // it unchanged.
        final SharedPreferences pref = getSharedPreferences("hello",
                Build.VERSION.SDK_INT < 11 ? MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        boolean navPayGuied = pref.getBoolean("pronav", false);
        if (!navPayGuied) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("pronav", true);
            editor.commit();
        }
    }

    private boolean canUseMultiTicket() {
        // Multi orders (type 103) are listed only when VipManager.isLimited returns false.
        boolean b = VipManager.isLimited(context, false);
        return !b;
    }

    private void logObject(Object object) {
    }
    public void reloadPrices() {
        // Rebuilds the order list and the pay types from the cached order info without a network
        // request.
        setOrders(PayUtil.parseOrders(PayUtil.getOrderInfo(context)));
    }


    /**
     * Icon resource and title shown by the rights grid adapter in initViews.
     */
    private static class VipRightItem {
        private int iconRes;
        private String titleText;
        public VipRightItem(int iconRes, String titleText) {
            this.iconRes = iconRes;
            this.titleText = titleText;
        }
    }
    private void pullVipStatus() {
        Log.d(TAG, "pullVipStatusFromServer: ");
        boolean isLogin = RidProvider.getInstance().isLoggedIn(context);
        Boolean paySuccess = SpManager.getBoolean(context, "pay_pre_use_file", "user_pay_success",
                false);
        boolean payActionLogin = SpManager.getBoolean(context, "alipay", "pay_aciton_with_no_login", false);
        boolean isLogout = false;
        // The server is asked only when a payment was recorded while logged out, or the
        // pay_aciton_with_no_login flag is set. The request runs without the spinner, through the
        // login page branch of requestVipInfo.
        if ((!isLogin && paySuccess) || payActionLogin) {
            isLogout = true;
        }
        Log.d(TAG, "pullVipStatusFromServer: " + paySuccess + ", " + isLogin + ", " + paySuccess + ", " + payActionLogin);
        if (isLogout) {
            requestVipInfo(userPrefs, false, true);
            // Cleared right after the request is sent, without waiting for its reply.
            PayFlagHelper.setPaying(getApplicationContext(), false);
        }

    }

}
