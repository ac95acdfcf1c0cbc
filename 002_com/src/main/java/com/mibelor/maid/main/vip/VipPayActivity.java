/*
 * Runs the VIP purchase screen: it shows the account header, a horizontal list of priced orders,
 * the enabled pay methods and coupon hints, works out the amount due, and hands a PayOrder to
 * PayManager. Prices come from the VipChecker cache or a background fetch and flow through
 * bindOrderList and then refreshPayTypes. Coupons are fetched in onResume and filtered into
 * ticketList. Payment outcomes, free-trial results and polling replies all arrive as messages on
 * payHandler, which runs on the main looper and drives success bookkeeping, VIP status sync and
 * navigation. initViews must run before any binding, because binding fills the adapter and
 * containers that initViews creates.
 */
package com.mibelor.maid.main.vip;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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

import com.android.spush.Constant;
import com.android.util.encrypt.AES;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.R;
import com.mibelor.maid.main.AuthChecker;
import com.mibelor.maid.main.ActionRecorder;
import com.mibelor.maid.main.ConfigHelper;
import com.mibelor.maid.main.CouponTicket;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.FreeTrialManager;
import com.mibelor.maid.main.HelpContentActivity;
import com.mibelor.maid.main.HttpClient;
import com.mibelor.maid.main.LoadingDialog;
import com.mibelor.maid.main.LoginActivity;
import com.mibelor.maid.main.MyTicketActivity;
import com.mibelor.maid.main.NetworkUtil;
import com.mibelor.maid.main.OrderAdapter;
import com.mibelor.maid.main.OrderBean;
import com.mibelor.maid.main.PageTracker;
import com.mibelor.maid.main.PayBaseActivity;
import com.mibelor.maid.main.PayManager;
import com.mibelor.maid.main.PayResultReceiver;
import com.mibelor.maid.main.PayTypeItem;
import com.mibelor.maid.main.PermissionUtil;
import com.mibelor.maid.main.SpUtil;
import com.mibelor.maid.main.TaskManager;
import com.mibelor.maid.main.TicketResponse;
import com.mibelor.maid.main.ToastUtil;
import com.mibelor.maid.main.ToastUtils;
import com.mibelor.maid.main.TrialCallbacks;
import com.mibelor.maid.main.UserAccount;
import com.mibelor.maid.main.UserUtil;
import com.mibelor.maid.main.VipCenterActivity;
import com.mibelor.maid.main.WebActivity;
import com.mibelor.maid.main.state.LoadingState;
import com.galtenor.kxqp.customer.CustomerConsultActivity;
import com.galtenor.kxqp.info.AppInfoHelper;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.model.GlobalConfigBean;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.util.ChannelHelper;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.ParamsUtil;
import com.galtenor.kxqp.util.PushHelper;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.ThreadUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own header, pay, member, free-trial, gift, coupon and
 * customer-service views. Every click goes through the one-second guard at the top of onClick.
 */
public class VipPayActivity extends PayBaseActivity implements View.OnClickListener{
    private static final String TAG = "PayMoreCountsActivity";

    public static String buildId = "YOUR_APP_ID";

    private ImageView backButton;
    private TextView titleText;
    private TextView advText;
    private ImageView feedbackButton;
    private ImageView giftButton;
    private RelativeLayout memberLayout;
    private ImageView avatarImage;
    private ImageView sexIcon;
    private TextView userNameText;
    private ImageView vipLogo;
    private TextView freeTrialText;
    private CheckBox protocolCheck;
    private View freeTrialNotice;
    private TextView ticketText;

    private ScrollView scrollView;
    private RecyclerView orderRecycler;
    private LinearLayout payTypeContainer;
    private TextView payPriceText;

    /**
     * Shared LoadingDialog instance. refreshTickets dismisses it when offline or on a reply; it is
     * separate from the progressLayout spinner that showLoading toggles.
     */
    private LoadingDialog loadingHelper;

    private SharedPreferences userPrefs;
    /**
     * Preferences that hold share_sign per channel, trial_endTime (read as seconds) and the trade
     * fields written after a successful payment.
     */
    private SharedPreferences aliPrefs;

    /**
     * Last parsed coupon response from refreshTickets. applyTicketResponse derives ticketList from
     * it again whenever the selected order changes. It stays null until the first successful
     * reply.
     */
    private TicketResponse ticketResponse;
    private String from;
    private Context context;
    private String packageName;
    private PayResultReceiver payResultReceiver;
    private ImageView progressImage;
    private RelativeLayout progressLayout;
    /**
     * Pay channel that coupons are checked against in applyTicketResponseWithFlag. initViews sets
     * it to 1 and resetPaySession sets it to -1; at -1 every coupon is marked unusable. A coupon
     * with orderType 3 skips the equality check.
     */
    private int payType = -1;
    private boolean isLogin = false;
    /**
     * Set when the member center is opened, so the next onResume reloads user info and orders even
     * if the login state did not change.
     */
    private boolean isRefresh = false;
    /**
     * True until the first window focus gain; it is used to scroll the page to the top exactly
     * once.
     */
    private boolean focus = true;
    /**
     * Per-screen copies of the fetched coupons, with usable flags set for the current payType.
     * They are serialized and passed to MyTicketActivity.
     */
    private ArrayList<CouponTicket> ticketList;
    /**
     * Parsed as a float. A full-reduction coupon whose fullPrice exceeds it is marked unusable,
     * and resetPaySession sets it to "-1".
     */
    private String ticketThreshold; //优惠券阙值
    /**
     * Index i, in the list handed to bindOrderList, of the last item marked selected.
     * scrollToDefaultOrder uses it after layout.
     */
    private int defaultOrderIndex;
    /**
     * Null means no coupon is chosen. It is cleared whenever a newly selected order is not among
     * the coupon's order ids or a threshold check fails.
     */
    private CouponTicket checkTicketBean; // 当前已选择的票据
    private OrderAdapter orderAdapter;
    /**
     * Set to "MyTicketActivity" by onActivityResult for request 1000, so the following onResume
     * skips its ticket refresh once and then clears it.
     */
    private String returnFrom;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first focus gain scrolls to the top. Later focus changes, such as returning
        // from another screen, keep the user's scroll position.
        if (focus && scrollView != null) {
            scrollView.scrollTo(0, 0);
            focus = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        packageName = getPackageName();
        userPrefs = getSharedPreferences("USERINFO", 0);
        // Records that the purchase page was seen, before the layout is inflated.
        markNavShown();
        setContentView(R.layout.dx5);
        Intent fromIntent = getIntent();
        from = fromIntent.getStringExtra("from");
        // Order key passed by the caller. bindOrderList selects the order whose key equals it
        // instead of the first one.
        checkOrder = fromIntent.getStringExtra("check_order");
        Log.d(TAG, "from = " + from +", " + checkOrder);
        aliPrefs = getSharedPreferences("alipay", 0);
        userPrefs = getSharedPreferences("USERINFO", 0);
        isLogin = ChannelHelper.getInstance().isLoggedIn(context);
        String notification = getIntent().getStringExtra("notification");
        int index = getIntent().getIntExtra("index", 0);

        Log.d(TAG, "notification = " + notification + ", index = " + index);
        // A notification click is counted only when the intent carries the expected notification
        // type and a positive index; the index becomes the event action.
        if (TextUtils.equals(notification, Constant.TYPE) && index > 0) {
            // 点击通知
            EventTracker.getInstance().newEvent().setType(106).setEventId(1).setAction(index).build().track(context);
            TaskManager.getInstance().recordTask(context, 1);
        }
        // initViews creates the views, adapter and containers before refreshUserInfo and
        // loadVipPrice write into them. Calling those two first would dereference null views.
        initViews();
        loadingHelper = LoadingDialog.getInstance();
        refreshUserInfo();
        loadVipPrice();
        EventTracker.getInstance().newEvent().setEventId(121000).setAction(2).build().track(context);
        TaskManager.initTasks(this);
        final long updateTime = SpUtil.getLong(context, "customer_service_info", "customer_service_update_time", 0L);
        final long l = System.currentTimeMillis();
        Log.d(TAG, "run: updateTime=" + updateTime + ", " + "l=" + l);
        // Customer-service info is refreshed in the background only for free users, and only once
        // the current time has passed the stored update time. An unset time of 0 is always passed.
        if (NetworkUtil.isFreeUser(context,false) && l > updateTime) {
            ThreadUtil.runInBackground(new Runnable() {

                @Override
                public void run() {
                    CommonParams instance = CommonParams.getInstance();
                    instance.setContext(context);
                    instance.refreshCustomerService();
                }
            });
        }
    }
    /**
     * Pay type id handed to PayManager.startPay. It is set from the preselected item in
     * refreshPayTypes and from row taps, and goPay stops when it is -1. The field starts at 0.
     */
    private int checkedPayType; //被选中的支付方式
    private void refreshPayTypes() {
        // The static PayTypeState ids are reset first, so each rebuild records afresh the first
        // enabled id of each group from the paySwitch list.
        PayTypeState.aliPayType = -1;
        PayTypeState.wxPayType = -1;
        final ArrayList<PayTypeItem> payTypes = new ArrayList<>();
        final PayTypeItem alipayType = createAlipayType();
        final PayTypeItem wxType = createWxPayType();
        boolean aliPay;
        String vipInfo = VipChecker.getCachedVipPrice(this);
        // The cached price JSON carries a paySwitch array of {id, status}. Ids 1 and 6 map to
        // alipayType, ids 2 and 5 map to wxType, and status 1 means enabled. An empty cache or
        // "[]" skips straight to the fallback below.
        if (!TextUtils.isEmpty(vipInfo) && !vipInfo.equalsIgnoreCase("[]")) {
            try {
                JSONObject vipPriceInfo = new JSONObject(vipInfo);
                JSONArray jsonArray = vipPriceInfo.optJSONArray("paySwitch");
                if (jsonArray != null) {
                    int payTypeValid = 0; //是否有可用的
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        int id = jsonObject.optInt("id");
                        int status = jsonObject.optInt("status");
                        jsonObject.optString("tip");
                        switch (id) {
                            case 1:
                            case 6:
                                if (status == 1 && PayTypeState.aliPayType == -1) {
                                    PayTypeState.aliPayType = id;
                                }
                                if (status == 1) {
                                    // The first enabled entry in list order, of either group,
                                    // becomes the preselected row. For example,
                                    // [{id:5,status:1},{id:1,status:1}] records wxPayType 5 and
                                    // aliPayType 1 and preselects wxType, provided its check below
                                    // passes.
                                    if (payTypeValid == 0) {
                                        payTypeValid = 1;
                                        alipayType.setSelected(true);
                                    }
                                    alipayType.setPayType(PayTypeState.aliPayType);
                                    payTypes.add(alipayType);
                                }
                                break;
                            case 2:
                            case 5:
                                if (status == 1 && PayTypeState.wxPayType == -1) {
                                    PayTypeState.wxPayType = id;
                                }
                                // wxType is listed only when the id is enabled and
                                // PayHandleUtil.checkWeChatPayStatus also returns true. Its id is
                                // still recorded in PayTypeState when only the server enables it.
                                aliPay = PayHandleUtil.checkWeChatPayStatus(context);
                                if (status == 1 && aliPay) {
                                    wxType.setPayType(PayTypeState.wxPayType);
                                    if (payTypeValid == 0) {
                                        payTypeValid = 1;
                                        wxType.setSelected(true);
                                    }
                                    payTypes.add(wxType);
                                }
                                break;
                        }
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // When neither group has an enabled id, including a missing cache or a JSON error,
        // alipayType is shown alone, selected, with pay type 1.
        if (PayTypeState.aliPayType == -1 && PayTypeState.wxPayType == -1) {
            alipayType.setSelected(true);
            alipayType.setPayType(1);
            payTypes.add(alipayType);
        }

        // Rows are rebuilt from scratch. Each row's checkbox is display-only; a tap on the row
        // checks that row, unchecks the others and records its pay type.
        payTypeContainer.removeAllViews();
        for (final PayTypeItem item : payTypes) {
            final ViewGroup itemView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.kt7, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            payTypeContainer.addView(itemView, params);
            ImageView iconV = (ImageView) itemView.findViewById(R.id.pay_type_icon);
            TextView titleV = (TextView) itemView.findViewById(R.id.pay_type_text);
            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.check_pay_type_box);
            payTypeViews.add(itemView);
            checkBox.setClickable(false);
            checkBox.setChecked(item.isSelected());
            if (item.isSelected()) {
                checkedPayType = item.getPayType();
            }

            iconV.setImageResource(item.getIconRes());
            titleV.setText(item.getTitle());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every recorded row is walked, so only the tapped row ends up checked.
                    for (View view : payTypeViews) {
                        CheckBox box = (CheckBox) view.findViewById(R.id.check_pay_type_box);
                        box.setChecked(view == itemView);
                    }
                    checkedPayType = item.getPayType();
                    Log.d(TAG, "onClick: checkPayType = " + checkedPayType);
                }
            });
        }
    }

    private PayTypeItem createWxPayType() {
        final PayTypeItem wxType = new PayTypeItem();
        wxType.setTitle(context.getString(R.string.wx));
        wxType.setIconRes(R.drawable.uw0);
        return wxType;
    }

    private PayTypeItem createAlipayType() {
        final PayTypeItem alipayType = new PayTypeItem();
        alipayType.setTitle(context.getString(R.string.pay_type_alipay_1001));
        alipayType.setIconRes(R.drawable.la0);
        return alipayType;
    }

    /**
     * Static, so it outlives the activity. A new instance opened within two minutes of the last
     * successful fetch reuses the cache without showing the spinner.
     */
    private static long lastLoadTime;
    /** 获取被检查的订单 */
    private String checkOrder;
    private void loadVipPrice() {
        if (!AppInfoHelper.isNetworkAvailable(this)) {
            ToastUtil.showToast(context, ResUtil.getString(context, R.string.umcsdk_network_error));
            return;
        }

        String vipInfo = VipChecker.getCachedVipPrice(this);
        Log.d(TAG, "vipPrice = " + vipInfo);
        // A fetch is forced when more than 120000 ms (2 min) have passed since the last success,
        // or when the cache is empty or "[]". abs() also forces one if the clock moved back by
        // more than that. Otherwise the cached list is shown at once.
        if (Math.abs(System.currentTimeMillis() - lastLoadTime) > 2 * 60 * 1000 || TextUtils.isEmpty(vipInfo)
                || vipInfo.equalsIgnoreCase("[]")) {
            showLoading(true);
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    CommonParams instance = CommonParams.getInstance();
                    String result = instance.fetchVipPrice(1);
                    Log.d(TAG, "result = " + result);
                    // Only a non-empty reply that differs from the fixed string compared here
                    // counts as data. It is decrypted with CommonData.AESKey and parsed off the
                    // main thread, and the timestamp is updated before posting.
                    if (!TextUtils.isEmpty(result) && !result.equalsIgnoreCase("YWc=")) {
                        lastLoadTime = System.currentTimeMillis();
                        final List orders = VipChecker.parseOrderList(VipChecker.decryptResponse(result, CommonData.AESKey, "utf-8"));
                        try {
                            // UI work is posted to payHandler because this code runs on a
                            // background thread, and onOrdersLoaded touches views and the adapter.
                            payHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(false);
                                    onOrdersLoaded(orders);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            payHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showLoading(false);
                                    ToastUtil.showToast(context, ResUtil.getString(context, R.string.server_exception));
                                }
                            });
                        }

                    } else {
                        payHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                showLoading(false);
                                ToastUtil.showToast(context, ResUtil.getString(context, R.string.server_exception));
                            }
                        });
                    }
                }
            });
        } else {
            // Cache path: bind synchronously from the cached string. The reply of the background
            // call that follows is not bound to this screen.
            List orders = VipChecker.parseOrderList(vipInfo);
            onOrdersLoaded(orders);
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    CommonParams.getInstance().fetchVipPrice(1);// 订单列表自己可用就行，异步请求一版新的
                }
            });
        }
    }

    /**
     * Binds the orders, then rebuilds the pay-method rows. reloadOrders and both loadVipPrice
     * paths end here.
     */
    private void onOrdersLoaded(final List<OrderBean> bindOrders) {
        bindOrderList(bindOrders);
        refreshPayTypes();
    }

    private void bindOrderList(final List<OrderBean> bindOrders) {
        // A null list, as from an unparsable cache, hides the spinner and shows the server error,
        // and leaves the previous orders untouched.
        if (bindOrders == null) {
            showLoading(false);
            ToastUtil.showToast(context, ResUtil.getString(context, R.string.server_exception));
            return;
        }
        // orderList is the adapter's backing list, so it is cleared and refilled in place.
        orderList.clear();
        boolean hasBatch = false;
        for (int i = 0; i < bindOrders.size(); i++) {
            OrderBean item = bindOrders.get(i);
            // Entries with skuType "100" or "101" are never listed. Entries with "103" are listed
            // only while isFreeTrialAvailable holds.
            if (TextUtils.equals(item.getSkuType(), "101")
                    || TextUtils.equals(item.getSkuType(), "100")) {
                continue;
            } else if (TextUtils.equals(item.getSkuType(), "103")) {
                if (!isFreeTrialAvailable()) {
                    continue;
                }
            }
            // With a checkOrder key, each item whose key matches is selected and all others are
            // cleared. Without one, the item at source index 0 is selected; a batch item there
            // starts at count 1 so it counts toward the batch total.
            if (!TextUtils.isEmpty(checkOrder)) {
                item.setSelected(TextUtils.equals(item.getOrderKey(), checkOrder));
            } else {
                if (i == 0) {
                    if (item.isBatch()) {
                        item.setCount(1);
                    }
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
            }
            if (item.isSelected()) {
                defaultOrderIndex = i;
            }
            // Prices are re-rendered with #.##, which drops trailing zeros: "12.50" shows as 12.5
            // and "30.00" as 30. Both price and originPrice must parse as floats.
            String price = item.getPrice();
            String format = "#.##";
            DecimalFormat decimalFormat = new DecimalFormat(format);
            String priceFormat = decimalFormat.format(Float.parseFloat(price));
            String originP = item.getOriginPrice();
            String originFormat = decimalFormat.format(Float.parseFloat(originP));
            item.setDisplayPrice(priceFormat);
            item.setDisplayOriginPrice(originFormat);
            orderList.add(item);
            if (item.isBatch()) {
                hasBatch = true;
            }
        }
        orderAdapter.setData(orderList,hasBatch);
        // The scroll is posted so it runs after the recycler has laid out the new data.
        orderRecycler.post(new Runnable() {
            @Override
            public void run() {
                scrollToDefaultOrder();
            }
        });
        updatePayPrice();
        // A view event of type 132 is tracked for the preselected order, using its numeric id as
        // the event id.
        if (orderRecycler != null) {
            OrderBean checkedOrder = getCheckedOrder();
            Log.d(TAG, "orderBean = " + checkedOrder);
            if (checkedOrder != null && !TextUtils.isEmpty(checkedOrder.getId())) {
                EventTracker.getInstance().newEvent().setType(132)
                        .setEventId(Integer.parseInt(checkedOrder.getId())).withFlag().track(context);
            }
        }
        // Finally, a coupon passed in the launch intent as ticketBean is applied, which may move
        // the selection to an order that coupon supports.
        applyTicket(getIntent(), true);
    }

    /**
     * Runs from the post in bindOrderList, after layout.
     */
    private void scrollToDefaultOrder() {
        orderRecycler.c(defaultOrderIndex);
    }

    /**
     * Returns the first selected item in adapter order, or null when there is no adapter or
     * nothing is selected. Batch items with a count above zero are also selected, so in batch mode
     * this is the first such item.
     */
    private OrderBean getCheckedOrder() {
        if (orderAdapter != null) {
            for (int i = 0; i < orderAdapter.getData().size(); i++) {
                OrderBean item = orderAdapter.getData().get(i);
                if (item.isSelected()) {
                    return item;
                }
            }
        }
        return null;
    }

    // ---------------- init views ----------------

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.pay_nav_back);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.pay_nat_title);
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        feedbackButton = (ImageView) findViewById(R.id.btn_feedback);
        feedbackButton.setOnClickListener(this);
        // Tags 9 and 12 are set on the feedback and gift buttons; onClick dispatches on view ids,
        // not on these tags.
        feedbackButton.setTag(9);
        giftButton = (ImageView) findViewById(R.id.iv_gift);
        giftButton.setOnClickListener(this);
        giftButton.setTag(12);

        Intent intent = getIntent();
        boolean showShare = intent.getBooleanExtra("showShare", false);
        giftButton.setVisibility(showShare ? View.VISIBLE : View.GONE);
        // The gift icon uses the same rule as its click: share_sign for this channel not equal to
        // 12, plus a reward still available, selects the reward icon, and a click then opens
        // ShareActivity.
        int sign = aliPrefs.getInt("share_sign" + ChannelHelper.getInstance().getChannelId(context), -1);
        boolean hasReward = sign != 12 && VipChecker.isShareRewardAvailable(context);
        int res = hasReward ? R.drawable.uz2 : R.drawable.ct1;
        giftButton.setImageResource(res);

        memberLayout = (RelativeLayout) findViewById(R.id.ll_member);
        memberLayout.setOnClickListener(this);
        avatarImage = (ImageView) findViewById(R.id.icon_pay_main);
        sexIcon = (ImageView) findViewById(R.id.pay_iv_sex);
        userNameText = (TextView) findViewById(R.id.user_name);
        vipLogo = (ImageView) findViewById(R.id.vip_logo);
        advText = (TextView) findViewById(R.id.pay_adv);
        freeTrialText = (TextView) findViewById(R.id.tv_free_trial);
        freeTrialNotice = findViewById(R.id.free_trial_notification);
        freeTrialText.setOnClickListener(this);
        Drawable drawable= getResources().getDrawable(R.drawable.rn6);
        // Explicit bounds (10 by 20 pixels) are required because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, draws nothing for a drawable without bounds.
        drawable.setBounds(0, 0, 10, 20);
        freeTrialText.setCompoundDrawables(null, null, drawable, null);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        progressImage = (ImageView) findViewById(R.id.progerss_img);

        // Coupons are checked against channel 1 until resetPaySession changes it.
        payType = 1;
        ticketThreshold = VipChecker.ticketThreshold;
        orderRecycler = (RecyclerView) findViewById(R.id.order_recycle_view);
        orderRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The adapter wraps orderList itself, which bindOrderList later refills.
        orderAdapter = new OrderAdapter(context, R.layout.vl9, orderList);
        orderRecycler.setAdapter(orderAdapter);
        orderAdapter.setOrderClickListener(new OrderAdapter.OrderClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                List<OrderBean> orderData = orderAdapter.getData();
                OrderBean bean = orderData.get(position);
                // Items with skuType 101 and batch items ignore plain taps; batch items change
                // only through the plus and minus buttons.
                if (TextUtils.equals(bean.getSkuType(), "101")) {
                    return;
                } else {
                    if (bean.isBatch()) {
                        return;
                    }
                }
                try {
                    String orderId = bean.getId();
                    if (!TextUtils.isEmpty(orderId)) {
                        EventTracker.getInstance()
                                .newEvent()
                                .setType(132)
                                .setEventId(Integer.parseInt(orderId))
                                .build()
                                .track(context);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A plain tap switches to single mode: every item is deselected and every batch
                // count is zeroed, so buildBatchOrderJson then yields only the tapped item.
                for (OrderBean b : orderData) {
                    b.setSelected(false);
                    b.setCount(0);
                }
                bean.setSelected(true);
                // With no coupon chosen, the hint is recomputed from the last response. With a
                // coupon chosen, it is kept only if its order ids include the tapped id and
                // showTicketHint accepts the new price; otherwise it is dropped.
                if (checkTicketBean == null) {
                    if (ticketText != null) {
                        ticketText.setVisibility(View.GONE);
                    }
                    applyTicketResponse(ticketResponse);
                } else {
                    String id = bean.getId();
                    //判断该优惠券能否用于当前选中的商品
                    boolean contains = checkTicketBean.getOrderIds().contains(id);
                    Log.d(TAG, "contains = " + contains);
                    if (!contains) {
                        checkTicketBean = null;
                        applyTicketResponse(ticketResponse);
                    } else {
                        boolean i = showTicketHint(false);
                        if (!i) {
                            checkTicketBean = null;
                            applyTicketResponse(ticketResponse);
                        }
                    }
                }
                // The price is recomputed after the coupon decision because buildPriceMap depends
                // on checkTicketBean.
                updatePayPrice();
                orderAdapter.refresh();
            }

            @Override
            public void onDecreaseClick(View view, int position) {
                List<OrderBean> data = orderAdapter.getData();
                // Zero-count items are deselected first, so a single selection from an earlier
                // plain tap does not stay selected beside a batch item.
                for (OrderBean b : data) {
                    if (b.getCount() == 0) {
                        b.setSelected(false);
                    }
                }
                OrderBean orderBean = data.get(position);
                int orderBeanCount = orderBean.getCount();
                // At count 0 nothing is subtracted. Count 1 becomes 0 and the item is deselected,
                // while count 3 becomes 2 and the item stays selected.
                if (orderBeanCount == 0) {
                    orderBean.setSelected(false);
                    return;
                }
                orderBean.setCount(orderBeanCount - 1);// 数量减一
                orderBean.setSelected(orderBean.getCount() > 0);
                orderAdapter.refresh();
                updatePayPrice();

            }

            @Override
            public void onIncreaseClick(View view, int position) {
                List<OrderBean> data = orderAdapter.getData();
                for (OrderBean b : data) {
                    if (b.getCount() == 0) {
                        b.setSelected(false);
                    }
                }
                OrderBean orderBean = data.get(position);
                // No upper bound is applied here. The item is selected from count 1 on and joins
                // the batch total.
                orderBean.setCount(orderBean.getCount() + 1);// 数量加一
                orderBean.setSelected(orderBean.getCount() > 0);
                orderAdapter.refresh();
                updatePayPrice();
            }
        });
        payPriceText = (TextView) findViewById(R.id.tv_pay_price);
        findViewById(R.id.tv_sure_for_pay).setOnClickListener(this);

        ticketText = (TextView) findViewById(R.id.tv_chosen_ticket);
        ticketText.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        RecyclerView vipRightRecycler = (RecyclerView) findViewById(R.id.vip_right_recycler);
        List<BenefitItem> benefitItems = new ArrayList<>();
        benefitItems.add(new BenefitItem(R.drawable.bz9, context.getString(R.string.more_multi)));
        benefitItems.add(new BenefitItem(R.drawable.kg4, context.getString(R.string.no_advertise)));
        benefitItems.add(new BenefitItem(R.drawable.nm9, context.getString(R.string.noble_identity)));
        // Each benefit cell is filled from a BenefitItem's icon and title, and the text color is
        // set explicitly on every bind.
        BenefitAdapter<BenefitItem> vipRightAdapter = new BenefitAdapter<BenefitItem>(context, R.layout.bj1, benefitItems) {
            @Override
            public void convert(ItemViewHolder itemViewHolder, int position) {
                BenefitItem bean = data.get(position);
                ImageView itemImg = (ImageView) itemViewHolder.findView(R.id.item_img);
                TextView itemDescribe = (TextView) itemViewHolder.findView(R.id.item_describe);
                itemImg.setImageResource(bean.iconRes);
                itemDescribe.setTextColor(VipPayActivity.this.context.getResources().getColor(R.color.color_333333));
                itemDescribe.setText(bean.title);
            }
        };
        // The span count equals the item count, so the three benefits sit in one row.
        vipRightRecycler.setLayoutManager(new GridLayoutManager(context, benefitItems.size()));
        vipRightRecycler.setHasFixedSize(true);
        vipRightRecycler.setAdapter(vipRightAdapter);


        payTypeContainer = (LinearLayout) findViewById(R.id.pay_type_container);

        customerServiceButton = (ImageView) findViewById(R.id.contact_customer_service);
        customerServiceButton.setOnClickListener(this);

        protocolCheck = (CheckBox) findViewById(R.id.check_vip_protocol);
        String jsonGlobalConfig = ConfigHelper.loadConfigJson();
        GlobalConfigBean bean = ConfigHelper.parseGlobalConfig(jsonGlobalConfig);

        // The protocol box starts checked and hidden only when the device is online and the global
        // config reports protocolCheckedStatus 1. Otherwise it is shown unchecked and must be
        // ticked before paying.
        boolean checked = AppInfoHelper.isNetworkAvailable(this) && bean != null && bean.getData() != null
                && bean.getData().getProtocolCheckedStatus() == 1;
        LogUtil.info(TAG, "initProtocolView: " + checked);
        protocolCheck.setChecked(checked);
        protocolCheck.setVisibility(checked ? View.GONE : View.VISIBLE);

        TextView vipUserP = (TextView) findViewById(R.id.vip_user_protocol);
        String vipUserProtocol = getString(R.string.vip_user_protocol);


        SpannableString spannableString = new SpannableString(vipUserProtocol);
        String userProtocol = getString(R.string.user_protocol);
        // The clickable span covers only the first occurrence of user_protocol inside
        // vip_user_protocol; a match at index 5 with length 4 spans 5 to 9. With no match, the
        // text stays plain.
        int i = vipUserProtocol.indexOf(userProtocol);
        if (i != -1) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("click_url", CommonData.URL_MEMBERSHIP_MAJIA);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    // The highlight is made transparent on the tapped TextView so no colored block
                    // remains after the click.
                    if (view instanceof TextView) {
                        ((TextView) view).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(context.getResources().getColor(R.color.color_666666));
                }
            }, i, i + userProtocol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        vipUserP.setText(spannableString);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        vipUserP.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // ---------------- end init views ----------------

    private void updatePayPrice() {
        Map<String, String> params = buildPriceMap();
        OrderBean checked = getCheckedOrder();
        boolean freeTrial = checked != null && TextUtils.equals(checked.getSkuType(),
                "103");
        // buildBatchOrderJson is called for its side effect: it recomputes discountedPrice, which
        // must be fresh before the branch below reads it.
        String orderJson = buildBatchOrderJson();
        // A non-zero batch total wins over any single-item price or coupon (24.8 shows as 24.8).
        // Otherwise the coupon or single price from buildPriceMap is shown, and with no selection
        // the label shows 0.
        if (discountedPrice != 0) {
            String invoice = "#.##";
            DecimalFormat df = new DecimalFormat(invoice);
            String fromat = df.format(discountedPrice);
            payPriceText.setText(fromat);
        } else if (params != null) {
            String needPayMoney = params.get("needPayMoney");
            String originMoney = params.get("originMoney");
            Log.d(TAG, "updatePayPrice: needPayMoney=" + needPayMoney);
            if (needPayMoney != null) {
                String fromat = needPayMoney;

                // Free-trial orders (skuType 103) show the raw amount; all other orders pass
                // through VipRightsDialogUtil.getDiscountPrice.
                if (!freeTrial) {
                    fromat = VipRightsDialogUtil.getDiscountPrice(Float.parseFloat
                            (needPayMoney));
                }
                payPriceText.setText(fromat);
            }
        } else {
            payPriceText.setText("0");
        }
    }

    /**
     * Status refresh for a logged-in user with the spinner on. It uses the normal endpoint unless
     * a stored unlogged payment selects the other one.
     */
    private void syncVipStatus(SharedPreferences userPrefs) {
        requestVipStatus(userPrefs, true, false);
    }

    public void requestVipStatus(SharedPreferences preferences, final boolean isShowLoading, final boolean isFromTicket) {
        // Posts the AES-encrypted user info, then renders the reply into advText and saves the VIP
        // level and pay flag. isFromTicket marks calls that come from pullVipStatusFromServer.
        String requestParams = UserUtil.getInstance().buildUserInfoString(preferences, context);
        if (TextUtils.isEmpty(requestParams)) {
            String message = ResUtil.getString(context, R.string.server_exception);
            ToastUtil.showToast(context, message);
            return;
        }
        Log.d(TAG, "requestParams = " + requestParams);
        String encrypted = AES.encryptToBase64(requestParams);

        boolean isUseDifUrl = false;
        if (isShowLoading) {
            showLoading(true);
        }
        String url = CommonData.switchDeviceUrl;
        // This isLogin shadows the field and reads the USER_STATUS flag from the given preferences
        // rather than calling isLoggedIn.
        final boolean isLogin = ChannelHelper.getInstance().getUserBoolean(preferences, CommonData.USER_STATUS);
        Boolean pay = SpUtil.getBoolean(context, "pay_pre_use_file", "user_pay_success", false);
        boolean pay_difflogin = !isLogin && pay;

        // The alternative URL is used for unlogged users, either on a ticket-triggered call or
        // after a stored successful payment. Its reply is handled in the separate branch below.
        if ((isFromTicket && !isLogin) || pay_difflogin) {
            isUseDifUrl = true;
            url = CommonData.diffloginUidUrl;
        }
        LogUtil.info(TAG, "toServer: url = " + url + ", " + isUseDifUrl);
        final boolean finalIsUseDifUrl = isUseDifUrl;
        HttpClient.getInstance().post(url, encrypted, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "success " + result);
                if (TextUtils.isEmpty(result)) {
                    Log.d(TAG, "server return empty");
                    showLoading(false);
                } else {
                    try {
                        JSONObject json = new JSONObject(result);
                        // Reply fields are flag, the vip level, and endtime and current as second
                        // counts. advText is reset to the normal color before a branch may turn it
                        // red.
                        int f = json.optInt("flag");
                        int v_p = json.optInt("vip");
                        Log.d(TAG, "flag = " + f + "v_p = " + v_p);
                        String endtime = json.optString("endtime");
                        String current = json.optString("current");
                        advText.setTextColor(context.getResources().getColor(R.color.color_5e4626));
                        // Alternative-URL branch: vip 4 shows the expired text; vip above 1 stores
                        // the success time and flag, shows the expiry, saves the level and may
                        // trigger START_JUMP. It returns early, skipping refreshVipLogo and the
                        // jump at the end.
                        if (finalIsUseDifUrl) {
                            if (v_p == 4) {
                                advText.setTextColor(context.getResources().getColor(R.color.coloer_ff0000));
                                advText.setText(R.string.has_due_time);
                            } else if (v_p > 1) {
                                //vip正常卡
                                SpUtil.putLong(context, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
                                SpUtil.putBoolean(context, "pay_pre_use_file", "user_pay_success", true);
                                Log.d(TAG, "endtime = " + endtime);
                                if (!TextUtils.isEmpty(endtime)) {
                                    String time = formatExpireDate(endtime);
                                    String vipExpireTime = context.getResources().getString(R.string.vip_pay_close_title);
                                    if (NetworkUtil.isTryUseVip(context)) {
                                        vipExpireTime = context.getResources().getString(R.string.try_use_endtime_title);
                                    }
                                    advText.setText(vipExpireTime.concat(time));
                                }

                                NetworkUtil.saveVipLevel(context, v_p);
                                ChannelHelper.getInstance().setPayFlag(context, true);
                                if (isFromTicket && !isLogin) {
                                    payHandler.removeMessages(START_JUMP);
                                    payHandler.sendEmptyMessage(START_JUMP);
                                }
                                if (VipRightsDialogUtil.discountInfo != null) {
                                    VipRightsDialogUtil.discountInfo = null;
                                }
                            }
                            showLoading(false);
                            return;
                        }
                        // Flag 1 means no other device holds this login; only then is the vip
                        // value stored under USER_V001 and shown. Any other flag only hides the
                        // spinner.
                        if (f == 1) {
                            //没有在其他设备登录该账号
                            ChannelHelper.getInstance().putUserInt(userPrefs, "USER_V001", v_p);
                            Log.d(TAG, "无其他设备登录该账号");
                            if (v_p == 4) {
                                advText.setTextColor(context.getResources().getColor(R.color.coloer_ff0000));
                                advText.setText(R.string.has_due_time);
                                refreshFreeTrialText();
                            } else if (v_p > 1) {
                                Log.d(TAG, "endtime = " + endtime);
                                if (!TextUtils.isEmpty(endtime)) {
                                    String vipExpireTime = context.getString(R.string.vip_pay_close_title);
                                    // vip 5 outside a free trial uses the no-ad title. During a
                                    // trial, the later of the server end time and trial_endTime is
                                    // shown; 1000 and 1500 show 1500.
                                    if (v_p == 5 && !VipChecker.isFreeTrialActive(context)) {
                                        vipExpireTime = context.getString(R.string.no_ad_vip_end_time);
                                    }
                                    if (VipChecker.isFreeTrialActive(context)) {
                                        long trialEndLong = aliPrefs.getLong("trial_endTime", 0);
                                        endtime = String.valueOf(Math.max(Long.parseLong(endtime), trialEndLong));
                                    }
                                    String time = formatExpireDate(endtime);
                                    advText.setText(vipExpireTime.concat(time));
                                }

                                NetworkUtil.saveVipLevel(context, v_p);
                                ChannelHelper.getInstance().setPayFlag(context, true);
                                // Both times are in seconds. A gap over 3 days resets the
                                // channel's HASEXPIRATION flag to 0; 345600 s is 4.0 days. Values
                                // that do not fit an int are caught and logged.
                                try {
                                    int endTimeInt = Integer.parseInt(endtime);
                                    int currentInt = Integer.parseInt(current);
                                    int diff = Math.abs(endTimeInt - currentInt);
                                    double value = 1.0 * diff / (24 * 60 * 60);
                                    boolean result1 = value > 3;
                                    Log.d(TAG, "diffTime = " + diff + ", result = " + value + ", diffResult = " + result1);
                                    if (result1) {
                                        userPrefs.edit().putInt(ChannelHelper.getInstance().getChannelId(context) + "HASEXPIRATION", 0).commit();
                                    }


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (VipRightsDialogUtil.discountInfo != null) {
                                    VipRightsDialogUtil.discountInfo = null;
                                }
                            }
                            showLoading(false);
                        } else {
                            Log.d(TAG, "先不管");
                            showLoading(false);
                        }

                        refreshVipLogo();
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        Log.d(TAG, "json exception");
                        showLoading(false);
                    }
                    // Ticket-triggered calls for unlogged users end in START_JUMP even after a
                    // JSON error. removeMessages keeps at most one jump pending.
                    if (isFromTicket && !isLogin) {
                        payHandler.removeMessages(START_JUMP);
                        payHandler.sendEmptyMessage(START_JUMP);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                Log.d(TAG, "failed = " + msg);
                showLoading(false);
            }
        });

    }

    private String formatExpireDate(String endtime) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        // endtime is in seconds, and appending "000" multiplies it by 1000, so "12" becomes 12000
        // ms. The date is formatted as year.month.day in the default time zone. Non-numeric input
        // throws NumberFormatException.
        return sdf.format(new Date(Long.parseLong(endtime + "000")));
    }

    @Override
    protected void onResume() {
        // enterPage runs before super.onResume. Everything below assumes initViews has already
        // run.
        enterPage(false);
        super.onResume();
        ParentSetBackground(this, context.getResources().getDrawable(R.drawable.sf7));
        PageTracker.enter(2);
        boolean isLogin = ChannelHelper.getInstance().isLoggedIn(context);
        // 强制刷新
        if (this.isLogin != isLogin || isRefresh) {
            // A login change since the last refresh, or the member-center flag, reloads the header
            // and the cached orders.
            isRefresh = false;
            refreshUserInfo();
            reloadOrders();
        }
        boolean isHide = false;
        boolean trialHidden = VipManager.getInstance().isFreeTrialHidden(context);
        // The free-trial entry and its notice are hidden once trials are marked hidden or the VIP
        // is expired.
        if (trialHidden || NetworkUtil.isVipExpired(context)) {
            isHide = true;
        }
        freeTrialText.setVisibility(isHide ? View.GONE : View.VISIBLE);
        freeTrialNotice.setVisibility(isHide ? View.GONE : View.VISIBLE);
        Log.d(TAG, "onResume " + returnFrom +", "+lastResumeState);
        // Returning from the coupon picker skips the refresh once, so the hint written by
        // onActivityResult stays on screen instead of being replaced by the generic use-ticket
        // label.
        if (TextUtils.equals("MyTicketActivity", returnFrom)) {
            returnFrom = "";
            return;
        }
        // Otherwise the remaining steps run only while lastResumeState is -1 or the screen was
        // opened from MyTicketActivity.
        if (lastResumeState != -1 && !TextUtils.equals(from, "MyTicketActivity")) {
            returnFrom = "";
            return;
        }
        refreshTickets();

        // A payment started without login whose result is still pending triggers a server status
        // pull, and the pending flag is cleared so the pull runs once.
        boolean pay_action_no_login = SpUtil.getBoolean(context, "alipay", "pay_aciton_with_no_login", false);
        Log.d(TAG, "onResume: isWXPay=" + PayManager.pendingPay);
        if (pay_action_no_login && PayManager.pendingPay) {
            pullVipStatusFromServer();
            PayManager.pendingPay = false;
        }

        checkContactServiceShow();

        // The paying state in PayManager is cleared every time the screen passes this point.
        PayManager.getInstance().setPaying(false);
    }



    @Override
    protected void onPause() {
        super.onPause();
        // The spinner is hidden when the screen leaves the foreground.
        showLoading(false);
        PageTracker.exit(this, 2);
    }

    private void refreshUserInfo() {
        isLogin = ChannelHelper.getInstance().isLoggedIn(context);
        // advText first gets the default promotional text; VIP replies and the trial text
        // overwrite it later.
        advText.setText(String.format(context.getString(R.string.pay_adv), context.getString(R.string.app_name)));
        if (isLogin) {
            // 查找缓存头像
            String name = "usericon" + ChannelHelper.getInstance().getChannelId(context);
            // The cached avatar is the file "usericon" plus the channel id in the icon directory,
            // loaded at 400x400 and cropped. The default icon is used when the file cannot be
            // loaded.
            Bitmap bitmap = BitmapUtils.loadBitmap(BitmapUtils.getIconDir(context) + name, 400, 400);
            if (bitmap != null) {
                Bitmap bmp = BitmapUtils.cropBitmap(bitmap, 400, 400, 0, 0);
                avatarImage.setImageBitmap(bmp);
            } else {
                avatarImage.setImageResource(R.drawable.gj7);
            }
            String nickName = ChannelHelper.getInstance().getUserString(userPrefs, CommonData.USER_NICKNAME);
            if (TextUtils.isEmpty(nickName)) {
                String phone = ChannelHelper.getInstance().getUserString(userPrefs, CommonData.USER_PHONENUMBER);
                if (TextUtils.isEmpty(phone)) {
                    userNameText.setText(R.string.has_login);
                } else {
                    // The phone number is masked as its first three characters, four stars, then
                    // everything from the eighth character on: "12345678901" shows as 123****8901.
                    // The substring calls need at least seven characters.
                    String s1 = phone.substring(0, 3);
                    String s2 = phone.substring(7);
                    String newPhone = s1 + "****" + s2;
                    userNameText.setText(newPhone);
                }
            } else {
                userNameText.setText(nickName);
            }
            int sex = ChannelHelper.getInstance().getUserInt(userPrefs, CommonData.USER_SEX);
            sexIcon.setVisibility(View.VISIBLE);
            if (sex == 1) {
                sexIcon.setImageResource(R.drawable.lr5);
            } else if (sex == 2) {
                sexIcon.setImageResource(R.drawable.xn6);
            } else {
                sexIcon.setVisibility(View.GONE);
            }

            // Only logged-in users get a server status sync here.
            syncVipStatus(userPrefs);
        } else {
            avatarImage.setImageResource(R.drawable.vf5);
            userNameText.setText(R.string.no_login);
            sexIcon.setVisibility(View.GONE);
        }
        refreshVipLogo();
        refreshFreeTrialText();
    }

    private void refreshVipLogo() {
        // The VIP badge is hidden while the VIP is expired, trialing or in a free trial, so it
        // appears only for an active paid level.
        if (NetworkUtil.isVipExpired(context) || NetworkUtil.isTrialing(context)
                || VipChecker.isFreeTrialActive(context)) {
            PackageUtils.setViewVisible(vipLogo, false);
        } else {
            PackageUtils.setViewVisible(vipLogo, true);
        }
    }

    /**
     * 刷新
     */
    private void refreshFreeTrialText() {
        // Only an active free trial rewrites advText, using the stored trial_endTime as seconds;
        // otherwise advText is left as it was.
        boolean checkFreePay = VipChecker.isFreeTrialActive(context);
        Log.d(TAG, "changeFreeTrialStatus: checkFreePay=" + checkFreePay);
        if (checkFreePay) {
            long expireTime = aliPrefs.getLong("trial_endTime", 0);
            String time = formatExpireDate(String.valueOf(expireTime));
            advText.setTextColor(context.getResources().getColor(R.color.color_5e4626));
            advText.setText(context.getString(R.string.vip_pay_close_title).concat(time));
        }
    }

    @Override
    public void onClick(final View v) {
        // A click within 1000 ms of the previous accepted click is dropped.
        if (PackageUtils.isFastClick(1000)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_sure_for_pay) {
            // An unticked protocol box blocks payment and shows the privacy guide tied to that
            // box.
            if (!protocolCheck.isChecked()) {
                PermissionUtil.showPrivacyGuide(context, protocolCheck);
                return;
            }
            if (!AppInfoHelper.isNetworkAvailable(this)) {
                ToastUtil.showToast(context, ResUtil.getString(context, R.string.umcsdk_network_error));
                return;
            }
            /** 是否可以自主选择支付 */
            OrderBean checkedOrder = getCheckedOrder();
            // Paying users whose selected order passes isOrderPayable must authenticate at level 5
            // first; goPay then runs on the main thread through payHandler. Everyone else goes
            // straight to goPay.
            boolean selfPay = NetworkUtil.isPayingUser(context, false) &&
                    checkedOrder != null && VipChecker.isOrderPayable(checkedOrder);
            if (selfPay) {
                AuthChecker.getInstance().authenticate(context, 5, new AuthChecker.AuthCallback() {
                    @Override
                    protected void onVerified() {
                        payHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                goPay();
                            }
                        });
                    }

                    @Override
                    protected void onDenied() {

                    }
                }, new PayManager.PayListener() {
                    @Override
                    public void onStart() {
                        showLoading(true);
                    }

                    @Override
                    public void onResult(Map<String, Object> result) {
                        try {
                            LogUtil.info(TAG, "payFinish: map=" + result);
                            if (result == null) {
                                return;
                            }
                            // The result map carries type, result and object. Type 1 forwards the
                            // object to SDK_PAY_FLAG and counts "9000" as success. Types 2 and 5
                            // forward an int code to PAY_MESSAGE_CLIENT and count 0 as success.
                            int type = (int) result.get("type");
                            Object resultObj = result.get("result");
                            Object info = result.get("object");
                            LogUtil.info(TAG, "payFinish: type = " + type + ", result = " + resultObj);
                            boolean paySuccess = false;
                            if (type == 1) {
                                Message message = payHandler.obtainMessage(SDK_PAY_FLAG);
                                message.obj = info;
                                payHandler.sendMessage(message);
                                paySuccess = TextUtils.equals((String) resultObj, "9000");
                            } else if (type == 2 || type == 5) {
                                Message message = payHandler.obtainMessage(PAY_MESSAGE_CLIENT);
                                message.arg1 = (int) resultObj;
                                payHandler.sendMessage(message);
                                paySuccess = ((int) resultObj) == 0;
                            }
                            // Only a success from this authenticated path is tracked, as event
                            // 89000 with action 5 and source 3.
                            if (paySuccess) {
                                EventTracker.getInstance().newEvent()
                                        .setLabel("去广告会员补差价,实际支付成功次数")
                                        .setEventId(89000)
                                        .setAction(5)
                                        .setSource(3)
                                        .build()
                                        .track(context);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
            } else {
                goPay();
            }
        } else if (id == R.id.pay_nav_back) {
            hideKeyboard(v);
            finishPage();
        } else if (id == R.id.ll_member) {
            if (!AppInfoHelper.isNetworkAvailable(this)) {
                ToastUtil.showToast(context, ResUtil.getString(context, R.string.umcsdk_network_error));
                return;
            }
            boolean isLogin = ChannelHelper.getInstance().isLoggedIn(context);
            if (isLogin) {
                Intent intent = new Intent(context, VipCenterActivity.class);
                context.startActivity(intent);
                // isRefresh makes the next onResume reload the header and orders after the user
                // returns from the member center.
                isRefresh = true;
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            } else {
                Intent intent = new Intent(context, LoginActivity.class);

                context.startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        } else if (id == R.id.btn_feedback) {
            startActivity(new Intent(context, HelpContentActivity.class));
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else if (id == R.id.tv_free_trial) {
            if (!AppInfoHelper.isNetworkAvailable(this)) {
                ToastUtil.showToast(context, ResUtil.getString(context, R.string.umcsdk_network_error));
                return;
            }
            ActionRecorder.record(context, 13);

            // MODE_MULTI_PROCESS is chosen on API 11 and later so that values written by other
            // processes are read again.
            SharedPreferences sharedPreferences = context.getSharedPreferences("alipay", (Build.VERSION.SDK_INT < 11) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
            // free_time is read before a status-2 check deletes it, so this click still uses the
            // old value.
            int free_time = sharedPreferences.getInt("free_time", 0);
            if (VipChecker.getFreeTrialStatus(context) == 2) {
                sharedPreferences.edit().remove("free_time").remove("free_time_change").apply();
            }
            // A positive free_time means a trial was granted: toast 1 while the trial is active,
            // toast 2 after it ends. Zero requests a new trial.
            if (free_time > 0) {
                if (VipChecker.isFreeTrialActive(context)) {
                    showFreeTrialToast(1);
                } else {
                    showFreeTrialToast(2);
                }
            } else {
                requestFreeTrial();
            }

        } else if (id == R.id.iv_gift) {
            // Same rule as the icon in initViews. Otherwise, the component named here in this
            // package is started in a new task with read-URI permission.
            int shareSign = aliPrefs.getInt("share_sign" + ChannelHelper.getInstance().getChannelId(context), -1);
            if (shareSign != 12 && VipChecker.isShareRewardAvailable(context)) {
                startActivity(new Intent(context, ShareActivity.class));
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            } else {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setComponent(new ComponentName(getPackageName(), "com.mibelor.maid.iis68rt22gsut"));
                startActivity(intent);
            }

        } else if (id == R.id.tv_chosen_ticket) {
            //优惠券
            applyTicketResponseWithFlag(ticketResponse, true);
            // The list was just rebuilt with the order-load flag, which leaves ticketText alone.
            // With no coupons, the picker is not opened.
            if (ticketList == null || ticketList.size() <= 0) {
                ToastUtil.showToast(context, ResUtil.getString(context, R.string.no_other_used_ticket));
                return;
            }
            Intent intent = new Intent(context, MyTicketActivity.class);
            JSONArray json = ticketsToJson();
            Log.d(TAG, "jsonArray = " + json.toString());
            intent.putExtra("from", "PayMoreCountsActivity");
            intent.putExtra("ticketsJsonArray", json.toString());
            // Request code 1000 is matched in onActivityResult, which applies the chosen
            // ticketBean.
            startActivityForResult(intent, 1000);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else if (id == R.id.contact_customer_service) {
            startActivity(new Intent(context, CustomerConsultActivity.class));
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }

    /**
     * Sum of count times price over batch items, recomputed by buildBatchOrderJson. 0 means no
     * batch purchase; any non-zero value overrides the single-order price in updatePayPrice and
     * goPay.
     */
    private float discountedPrice;

    /**
     * 批量买、单个且优惠券的情况下计算折后价
     */
    private String buildBatchOrderJson() {
        // Reset on each call so the total reflects only the current counts. Counts of 2 at 9.9 and
        // 1 at 5 give 24.8 and entries [{id,num:2},{id,num:1}].
        discountedPrice = 0;
        JSONArray jsonArray = new JSONArray();
        if (orderAdapter != null) {
            List<OrderBean> data = orderAdapter.getData();
            for (int i = 0; i < data.size(); i++) {
                OrderBean bean = data.get(i);
                int count = bean.getCount();
                if (bean.isBatch()) {
                    if (count > 0) {
                        String price = bean.getPrice();
                        discountedPrice += (count * Float.parseFloat(price));
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("id", bean.getId());
                            jsonObject.put("num", bean.getCount());
                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (bean.isSelected()) {
                    // A selected non-batch item adds num 1. Unless its skuType is 103, it carries
                    // the discount ticket id as tid when VipRightsDialogUtil holds one other than
                    // -1.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("id", bean.getId());
                        jsonObject.put("num", 1);
                        if (!TextUtils.equals(bean.getSkuType(),
                                "103")) {
                            if (VipRightsDialogUtil.discountInfo != null && VipRightsDialogUtil
                                    .discountInfo.ticketId != -1) {
                                jsonObject.put("tid", VipRightsDialogUtil.discountInfo
                                        .ticketId);
                            }
                        }
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        LogUtil.info(TAG, "getBatchOrderInfo: batchJson=" + jsonArray);
        // null means nothing was selected or counted. A non-empty array becomes the batch JSON
        // sent with the PayOrder.
        if (jsonArray.length() == 0) {
            return null;
        } else {
            return jsonArray.toString();
        }
    }

    private void goPay() {
        EventTracker.getInstance().newEvent().setEventId(121000)
                .setAction(3).build().track(context);
        // Sub-channel 52 requires login before any payment.
        boolean isStaff = DualaidApkInfoUser.getSubChId(context) == 52;
        boolean login = ChannelHelper.getInstance().isLoggedIn(context);
        if (isStaff && !login) {
            gotoLogin(false);
            return;
        }
        OrderBean checkedOrder = getCheckedOrder();
        Map<String, String> params = buildPriceMap();
        // No selected order gives a null map and nothing happens; orders with skuType 100 or 101
        // are also refused below.
        if (params == null) {
            return;
        }
        String needPaymentMoney = params.get("needPayMoney");
        String savePrice = params.get("favourableMoney");
        String originMoney = params.get("originMoney");
        if (checkedOrder == null || TextUtils.equals(checkedOrder.getSkuType()
                , "100") || TextUtils.equals(checkedOrder.getSkuType(),
                "101")) {
            return;
        }
        PayManager.pendingPay = false;
        // -1 means no pay method is chosen; the field starts at 0 until refreshPayTypes sets it.
        if (checkedPayType == -1) {
            return;
        }
        // The global loading state is set here and cleared by the result handlers or by
        // pullVipStatusFromServer.
        LoadingState.setLoading(getApplicationContext(), true);
        String payFlag = buildPayFlag();
        String batchJson = buildBatchOrderJson();
        // A batch total replaces both the original amount and the amount due, so 24.8 becomes
        // "24.8" for each.
        if (discountedPrice != 0) {
            DecimalFormat df = new DecimalFormat("#.##");
            originMoney = df.format(discountedPrice);
            needPaymentMoney = originMoney;
        }
        try {
            if (needPaymentMoney != null) {
                // The discount helper applies to every order except free-trial orders. An
                // unparsable amount is logged and sent as it is.
                if (!TextUtils.equals(checkedOrder.getSkuType(), "103")) {
                    needPaymentMoney = VipRightsDialogUtil
                            .getDiscountPrice(Float
                                    .parseFloat(needPaymentMoney));
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        /** 支付管理类 */
        PayManager payManager = PayManager.getInstance();
        PayOrder order = new PayOrder(payFlag,  needPaymentMoney,originMoney,checkedOrder.getOrderName());
        order.setSkuType(checkedOrder.getSkuType());
        order.setBatchJson(batchJson);
        Log.d(TAG, "goPay: mCheckedPayType = " + checkedPayType + ", " + order);
        // startPay also receives payHandler. The listener set afterwards forwards type 1 objects
        // to SDK_PAY_FLAG, and types 2, 5 and 6 to PAY_MESSAGE_CLIENT with the code in arg1 and
        // the type in arg2. Other types are only logged.
        payManager.startPay(this, checkedPayType, order, payHandler);
        payManager.setPayListener(new PayManager.PayListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResult(Map<String, Object> result) {
                LogUtil.info(TAG, "payFinish: " + result);
                int type = (int) result.get("type");
                Object resultObj = result.get("result");
                Object info = result.get("object");
                if (type == 1) {
                    Message message = payHandler.obtainMessage(SDK_PAY_FLAG);
                    message.obj = info;
                    payHandler.sendMessage(message);
                } else if (type == 2 || type == 5 || type == 6) {
                    Message message = payHandler.obtainMessage(PAY_MESSAGE_CLIENT);
                    message.arg1 = (int) resultObj;
                    message.arg2 = type;
                    payHandler.sendMessage(message);
                }
                LogUtil.info(TAG, "payFinish: type = " + type + ", result = " + resultObj);
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * 跳转登录界面
     */
    private void gotoLogin(boolean fromTicket) {
        // fromTicket adds from=ticket_login for the login screen; goPay passes false.
        Intent rulerIntent = new Intent(context, LoginActivity.class);
        if (fromTicket) {
            rulerIntent.putExtra("from", "ticket_login");
        }
        startActivity(rulerIntent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private Map<String, String> buildPriceMap() {
        OrderBean orderBean = getCheckedOrder();
        if (orderBean == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        String orderCurrentPrice = orderBean.getPrice();
        Log.d(TAG, "orderCurrentPrice = " + orderCurrentPrice);
        // A coupon affects the price only if one is chosen and at least one of its order ids
        // appears in the adapter.
        boolean hasUsableTicket = hasApplicableTicket();
        if (checkTicketBean != null && hasUsableTicket) {
            float price = Float.parseFloat(orderCurrentPrice);
            float needPay = 0;
            int ticketType = checkTicketBean.getTicketType();
            switch (ticketType) {
                // 打折
                case 1:
                    // Type 1 discounts are in tenths: a discount of 8 on a price of 30 gives 8 ×
                    // 0.1 × 30, so 24 is due and 6 is saved.
                    double discount = checkTicketBean.getTicketDiscount();
                    discount *= 0.1;
                    needPay = (float) (discount * price);
                    break;
                // 减免
                case 2:
                    // Type 2 sets the amount due to the fixed price, whatever the order price is.
                    needPay = checkTicketBean.getFixedPrice();
                    break;
                // 满减
                case 3:
                    float fullPrice = checkTicketBean.getFullPrice();
                    float reducePrice = checkTicketBean.getReducePrice();
                    // Type 3 needs the price to be at least fullPrice: full 20, reduce 5 and price
                    // 30 give 25. Below the threshold, needPay stays 0.
                    if (price >= fullPrice) {
                        needPay = price - reducePrice;
                    }
                    break;
            }
            float favourableMoney = price - needPay; //优惠的钱数
            String needPayMoneyStr;
            // A zero amount becomes an empty string and the whole price counts as saved. An unmet
            // full reduction on 30 gives needPayMoney "" and favourableMoney "30.00".
            if (needPay != 0) {
                needPayMoneyStr = formatPrice(needPay);
            } else {
                needPayMoneyStr = "";
            }
            String favourableMoneyStr;
            if (favourableMoney != 0) {
                favourableMoneyStr = formatPrice(favourableMoney);
            } else {
                favourableMoneyStr = "";
            }
            params.put("needPayMoney", needPayMoneyStr);
            params.put("favourableMoney", favourableMoneyStr);
            params.put("originMoney", orderCurrentPrice);
            return params;
        } else {
            // Without a coupon, only needPayMoney is set, rounded to two decimals ("9.9" becomes
            // "9.90"). An unparsable price returns null, which stops goPay.
            if (orderBean != null) {
                try {
                    Log.d(TAG, "orderCurrentPrice = " + orderCurrentPrice);
                    params.put("needPayMoney", String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(orderCurrentPrice)));
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return params;
        }
    }

    /**
     * Formats with Locale.ENGLISH so the decimal separator is always a dot whatever the device
     * locale; 24 becomes "24.00".
     */
    private String formatPrice(float price) {
        Log.d(TAG, "before str = " + price);
        String str = String.format(Locale.ENGLISH, "%.2f", price);
        return str;
    }

    /**
     * Each coupon is written with the keys MyTicketActivity reads, plus its current canUse flag. A
     * JSON error leaves that entry partly filled, but it is still appended.
     */
    private JSONArray ticketsToJson() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < ticketList.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            CouponTicket bean = ticketList.get(i);
            try {
                jsonObject.put("ticketId", bean.getTicketId());
                jsonObject.put("reducePrice", bean.getReducePrice());
                jsonObject.put("fullPrice", bean.getFullPrice());
                jsonObject.put("fixedPrice", bean.getFixedPrice());
                jsonObject.put("experienceDays", bean.getExperienceDays());
                jsonObject.put("orderType", bean.getOrderType());
                jsonObject.put("ticketDiscount", bean.getTicketDiscount());
                jsonObject.put("ticketStartTime", bean.getStartTime());
                jsonObject.put("ticketEndTime", bean.getEndTime());
                jsonObject.put("ticketText", bean.getTicketText());
                jsonObject.put("ticketType", bean.getTicketType());
                jsonObject.put("canUse", bean.isUsable());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode = " + requestCode + ", resultCode = " + resultCode);
        // returnFrom is set for request 1000 whatever the result code, so a cancelled picker also
        // skips the next ticket refresh.
        if (requestCode == 1000) {
            // 是否从ticket界面回调回来的
            returnFrom = "MyTicketActivity";
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            applyTicket(data, false);
        }
    }

    private void applyTicket(Intent data, boolean isFromCreate) {
        if (data == null) {
            return;
        }
        try {
            // The current coupon is cleared first, so an intent without a CouponTicket under
            // ticketBean leaves no coupon chosen. isFromCreate is true for the launch intent and
            // false for the picker result.
            checkTicketBean = null;
            Parcelable ticketBeanParcelable = data.getParcelableExtra("ticketBean");
            if (ticketBeanParcelable instanceof CouponTicket) {
                checkTicketBean = (CouponTicket) ticketBeanParcelable;
            }
            Log.d(TAG, "checkedTicketBean = " + checkTicketBean);
            if (checkTicketBean == null) {
                return;
            }

            boolean hasUsableTicket = hasApplicableTicket();
            if (!hasUsableTicket) {
                if (ticketText != null) {
                    ticketText.setVisibility(View.GONE);
                }
                ToastUtil.showToast(context, ResUtil.getString(context, R.string.can_not_use_free_multi));
                return;
            }

            Log.d(TAG, "isOnCreate = " + isFromCreate);
            // For the launch intent, the selection moves to the first coupon order id that is
            // listed and is not "100" or "101". If there is none, the coupon is dropped and the
            // earlier selection at checkPosition is restored.
            if (isFromCreate && orderAdapter != null) {
                boolean support = false;
                String orderId = "";
                int checkPosition = 0;
                for (int i = 0; i < orderAdapter.getData().size(); i++) {
                    OrderBean item = orderAdapter.getData().get(i);
                    if (item.isSelected()) {
                        checkPosition = i;
                    }
                    item.setSelected(false);
                }
                if (checkTicketBean.getOrderIds().size() > 0) {
                    for (int i = 0; i < checkTicketBean.getOrderIds().size(); i++) {
                        orderId = checkTicketBean.getOrderIds().get(i);
                        support = isOrderSupported(orderId);
                        if (support) {
                            break;
                        }
                    }
                    Log.d(TAG, "support = " + support + ", orderId = " + orderId);
                    for (int i = 0; i < orderAdapter.getData().size(); i++) {
                        OrderBean item = orderAdapter.getData().get(i);
                        String newOrderId = item.getId();
                        if (support && TextUtils.equals(newOrderId, orderId)) {
                            Log.d(TAG, "support order = " + orderAdapter.getData().get(i));
                            orderAdapter.getData().get(i).setSelected(true);
                            break;
                        }
                    }
                }
                Log.d(TAG, "checkedPosition = " + checkPosition);
                if (!support) {
                    checkTicketBean = null;
                    if (ticketText != null) {
                        ticketText.setVisibility(View.GONE);
                    }
                    ToastUtil.showToast(context, ResUtil.getString(context, R.string.can_not_use_free_multi));
                    if (orderAdapter.getData().size() > checkPosition) {
                        orderAdapter.getData().get(checkPosition).setSelected(true);
                    }
                }
                orderAdapter.refresh();
            }
            // The hint is drawn last, with toasts allowed, and may still drop a full-reduction
            // coupon whose threshold the selected price does not reach.
            showTicketHint(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the coupon hint for the selected order and returns whether the coupon stays usable.
     * checkTicketBean must be non-null. Unknown types keep the current text and return true.
     */
    private boolean showTicketHint(boolean showToast) {
        boolean show = true;
        OrderBean orderBean = getCheckedOrder();
        if (orderBean == null) {
            return false;
        }
        int ticketType = checkTicketBean.getTicketType();
        switch (ticketType) {
            case 1:
                int ticketDiscount = checkTicketBean.getTicketDiscount();
                Log.d(TAG, "ticketDiscount = " + ticketDiscount);
                if (ticketText != null) {
                    ticketText.setVisibility(View.VISIBLE);
                    ticketText.setText("使用" + ticketDiscount + "折优惠券");
                }
                break;
            case 2:
                float fixdPrice = checkTicketBean.getFixedPrice();
                Log.d(TAG, "fixdPrice = " + fixdPrice);
                if (ticketText != null) {
                    ticketText.setVisibility(View.VISIBLE);
                    ticketText.setText("使用￥" + fixdPrice + "定额优惠券");
                }
                break;
            case 3:
                float fullPrice = checkTicketBean.getFullPrice();
                float reducePrice = checkTicketBean.getReducePrice();
                String orderPrice = orderBean.getPrice();
                Log.d(TAG, "fullPrice = " + fullPrice + ", reducePrice = " + reducePrice
                        + ", currentPrice = " + orderPrice);
                if (fullPrice > 0) {
                    float currentPrice = Float.parseFloat(orderPrice);
                    // Full 50 against a price of 30 drops the coupon and returns false. A
                    // fullPrice of 0 skips this check.
                    if (fullPrice > currentPrice) {
                        checkTicketBean = null;
                        if (showToast) {
                            ToastUtil.showToast(context, ResUtil.getString(context, R.string.can_not_use_free_multi));
                        }
                        show = false;
                        break;
                    }
                }
                if (ticketText != null) {
                    ticketText.setVisibility(View.VISIBLE);
                    ticketText.setText("使用满" + (int) fullPrice + "减" + (int) reducePrice + "优惠券");
                }
                break;
            // Type 4 returns false and leaves the text unchanged; applyTicketResponseWithFlag also
            // marks such coupons unusable.
            case 4:
                show = false;
                break;
        }
        return show;
    }

    /**
     * True when any order id of the chosen coupon appears in the adapter's current list; false
     * when there is no coupon or no adapter.
     */
    private boolean hasApplicableTicket() {
        if (checkTicketBean == null) {
            return false;
        }
        List<String> ticketOrderIds = checkTicketBean.getOrderIds();
        if (orderAdapter != null) {
            List<OrderBean> data = orderAdapter.getData();
            for (int i = 0; i < data.size(); i++) {
                OrderBean item = data.get(i);
                String id = item.getId();
                if (ticketOrderIds.contains(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns whether the id is in the current adapter list. The ids "100" and "101" are refused
     * outright.
     */
    private boolean isOrderSupported(String orderId) {
        boolean support = false;
        if (TextUtils.equals("100", orderId) || TextUtils.equals("101", orderId)) {
            return false;
        }
        if (orderAdapter != null) {
            List<OrderBean> data = orderAdapter.getData();
            for (int i = 0; i < data.size(); i++) {
                String id = data.get(i).getId();
                Log.d(TAG, "orderId = " + orderId + ", " + id);
                if (TextUtils.equals(orderId, id)) {
                    support = true;
                    break;
                }
            }
        }
        return support;
    }

    /**
     * The pay flag is the selected order id followed directly by the coupon id, so "12" and "345"
     * give "12345". An empty order id shows an error toast and returns null. A selected order must
     * exist.
     */
    private String buildPayFlag() {
        Log.d(TAG, "getPayFlag");
        String orderId = getCheckedOrder().getId();
        Log.d(TAG, "orderId = " + orderId);
        if (TextUtils.isEmpty(orderId)) {
            ToastUtil.showToast(context, ResUtil.getString(context, R.string.pay_over_exception2));
            return null;
        }

        if (checkTicketBean != null) {
            // orderid拼接优惠券id
            String coupon = checkTicketBean.getTicketId();
            Log.d(TAG, "length = " + coupon.length());
            Log.d(TAG, "ticketId = " + coupon);
            orderId += coupon;
        }
        Log.d(TAG, "flag = " + orderId);
        return orderId;
    }

    /**
     * 是否显示进度条
     *
     * @param isShow 是否显示
     */
    private void showLoading(boolean isShow) {
        // Both views come from initViews, and the progress image's drawable must be an
        // AnimationDrawable, which starts and stops with the overlay. Focusability follows
        // visibility.
        if (progressLayout != null && progressImage != null) {
            AnimationDrawable ad = (AnimationDrawable) progressImage.getDrawable();
            if (isShow) {
                progressLayout.setVisibility(View.VISIBLE);
                progressLayout.setFocusable(true);
                ad.start();
            } else {
                progressLayout.setVisibility(View.GONE);
                progressLayout.setFocusable(false);
                ad.stop();
            }
        }
    }

    /**
     * 更新支付结果
     */
    private void startPollPayResult() {
        // One Message is obtained up front and filled on the worker thread; each path sends it at
        // most once.
        final Message msg = payHandler.obtainMessage();
        msg.what = PAY_RESULT_POLL;
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits 5000 ms before asking the server, then maps the paid status. A
                        // count above 0 with type 1 to 3 saves that level and reports VIP_HAS;
                        // type 0 or 4 and above reports VIP_NOT. A count of 0 sends nothing.
                        Thread.sleep(5000);
                        VipManager instance = VipManager.getInstance();
                        PayStatus status = instance.queryAlreadyPaid
                                (context);
                        int type = status.getType();
                        int count = status.getCount();
                        syncVipStatusTag("type:" + type);
                        if (count > 0) {
                            if (type == 0 || type >= 4) {
                                msg.arg1 = VIP_NOT;
                            } else {
                                ChannelHelper.getInstance().setVipLevel(context, type);
                                msg.arg1 = VIP_HAS;
                            }
                            payHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure, including an interrupted wait, reports VIP_NOT.
                        msg.arg1 = VIP_NOT;
                        payHandler.sendMessage(msg);
                    }
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
            msg.arg1 = VIP_NOT;
            payHandler.sendMessage(msg);
        }
    }

    /**
     * 支付成功后跳转
     */
    private void jumpAfterPay() {
        // A targetActivity containing HelloActivity is started by class name in this package; any
        // other targetActivity only sets the pay flag. Without a targetActivity, an activity extra
        // is started instead, and with neither the pay flag is set. Every path finishes the
        // screen.
        String targetActivity = getIntent().getStringExtra("targetActivity");
        String activity = getIntent().getStringExtra("activity");
        Intent intent = new Intent();
        if (targetActivity != null) {
            if (targetActivity.contains("HelloActivity")) {
                intent.setComponent(new ComponentName(getPackageName(), targetActivity));
                intent.setPackage(packageName);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in, 0);
                finishPage();
            } else {
                ChannelHelper.getInstance().setPayFlag(context, true);
                finishPage();
            }
        } else if (activity != null) {
            intent.setComponent(new ComponentName(getPackageName(), activity));
            intent.setPackage(packageName);
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_in, 0);
            finishPage();
        } else {
            ChannelHelper.getInstance().setPayFlag(context, true);
            finishPage();
        }
    }

    @Override
    public void onBackPressed() {
        // A caller extra naming a MainActivity is restarted in a new task before this screen
        // finishes; any other value, or none, just finishes.
        String activity = getIntent().getStringExtra("activity");
        Intent intent = new Intent();
        if (activity != null) {
            if (activity.contains("MainActivity")) {
                intent.setComponent(new ComponentName(getPackageName(), activity));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(packageName);
                startActivity(intent);
                finishPage();
            } else {
                finishPage();
            }
        } else {
            finishPage();
        }


    }

    private void finishPage() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the shared price cache and flag means the next instance of this screen finds an
        // empty cache and fetches prices again. The discount info is dropped as well.
        VipChecker.setVipPriceCache("");
        VipChecker.setVipFlag(0);
        if (VipRightsDialogUtil.discountInfo != null) {
            VipRightsDialogUtil.discountInfo = null;
        }
        if (payResultReceiver != null) {
            context.unregisterReceiver(payResultReceiver);
        }
    }

    /**
     * 请求免费试用
     */
    private void requestFreeTrial() {
        showLoading(true);
        // Results are posted to payHandler as FREE_TRIAL: arg1 is 3 on an error, 1 when a trial
        // had already been obtained, and 2 otherwise.
        FreeTrialManager.getInstance().tryFreeTrial(context, new TrialCallbacks.TrialResultListener() {
            @Override
            public void onError() {
                Message message = payHandler.obtainMessage(FREE_TRIAL);
                message.arg1 = 3;
                payHandler.sendMessage(message);
            }

            @Override
            public void onResult(final boolean free_auth_succ, final boolean has_get_free_yet) {
                Message message = payHandler.obtainMessage(FREE_TRIAL);
                message.arg1 = has_get_free_yet ? 1 : 2;
                payHandler.sendMessage(message);
            }
        });
    }

    /**
     * 免费试用toast
     *  @param index index
     */
    private void showFreeTrialToast(int index) {
        try {
            showLoading(false);
            if (index < 0 && index > 3) {
                return;
            }
            // Indexes 1 to 3 pick a string; any other index leaves strResId at 0 and shows
            // nothing. The spinner is hidden first in every case.
            int strResId = 0;
            // 已经授权，但是未过期
            if (index == 1) {
                strResId = R.string.free_trial_toast_1;
            } else if (index == 2) {
                // 已经授权，并且已经过期
                strResId = R.string.free_trial_toast_2;
            } else if (index == 3) {
                strResId = R.string.free_trial_toast_3;
            }
            if (strResId > 0) {
                ToastUtils.show(context, strResId, ToastUtils.DEFAULT_DURATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新新票的数据
     */
    private void refreshTickets() {
        // 说明根本没有登录
        if (!ChannelHelper.getInstance().isLoggedIn(context)) {
            return;
        }
        // Coupons are fetched only for logged-in users; when offline, only the shared dialog is
        // dismissed.
        if (!AppInfoHelper.isNetworkAvailable(context)) {
            loadingHelper.dismiss();
            return;
        }
        // Same multi-process rule as the free-trial preferences, so USERINFO writes from another
        // process are seen.
        SharedPreferences each = getSharedPreferences("USERINFO", (Build.VERSION.SDK_INT < 11) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String userInfo = UserUtil.getInstance().buildUserInfoString(each, context);
        showLoading(true);
        String encrypted = AES.encryptToBase64(userInfo);
        HttpClient.getInstance().post(CommonData.MY_TICKET_URL, encrypted, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                showLoading(false);
                loadingHelper.dismiss();
                Log.d(TAG, "response = " + result);
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                try {
                    // The reply is decrypted with CommonData.AESKey and parsed by
                    // MyTicketActivity. When this screen was opened from MyTicketActivity, the
                    // response is stored but not applied.
                    String deCryResult = VipChecker.decryptResponse(result, CommonData.AESKey, "utf-8");
                    ticketResponse = MyTicketActivity.parseResponse(deCryResult);
                    Log.d(TAG, "mResponseBean = " + ticketResponse);

                    if (!TextUtils.equals("MyTicketActivity", from)) {
                        applyTicketResponse(ticketResponse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(TAG, "exception = " + e.getMessage());
                }
            }

            @Override
            public void onFailure(String msg) {
                showLoading(false);
                Log.d(TAG, "onfalied = " + msg);
                Log.d(TAG, ResUtil.getString(context, R.string.server_exception));
            }
        });
    }

    private void applyTicketResponse(TicketResponse parseResultBean) {
        applyTicketResponseWithFlag(parseResultBean, false);

    }

    private void applyTicketResponseWithFlag(TicketResponse parseResultBean, boolean isFromOrderLoad) {
        // Nothing changes for a null response or an empty ticket list, so ticketList keeps its
        // previous contents.
        if (parseResultBean == null) {
            return;
        }
        Log.d(TAG, "parseResonseBean start = " + parseResultBean.toString());
        List<CouponTicket> ticketItems = parseResultBean.getTickets();
        if (ticketItems == null || ticketItems.size() == 0) {
            return;
        }
        ticketList = new ArrayList<>();

        for (int i = 0; i < ticketItems.size(); i++) {
            CouponTicket item = ticketItems.get(i);
            CouponTicket listItems = new CouponTicket();
        }
        ticketList.clear();
        try {
            for (int i = 0; i < ticketItems.size(); i++) {
                // Each ticket is cloned through a Parcel so setUsable below never touches the
                // objects held by ticketResponse, which is evaluated from scratch on every call.
                ticketList.add(cloneParcelable(ticketItems.get(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rules in order: type 4 is never usable; payType -1 makes every coupon unusable; an
        // orderType other than 3 must equal payType; type 3 also needs fullPrice no greater than
        // the threshold, so threshold "50" rejects full 60. Tickets that pass keep the usable flag
        // they were parsed with.
        for (int i = 0; i < ticketList.size(); i++) {
            CouponTicket item = ticketList.get(i);
            int orderType = item.getOrderType();
            if (item.getTicketType() == 4) {
                item.setUsable(false);
                continue;
            }
            if (payType == -1) {
                item.setUsable(false);
                continue;
            }
            if (orderType != 3) {
                if (payType != orderType) {
                    item.setUsable(false);
                    continue;
                }
            }
            // 满减券还要判断额度是否满足条件
            if (item.getTicketType() == 3) {
                if (!TextUtils.isEmpty(ticketThreshold)) {
                    float fullPrice = item.getFullPrice();
                    float threshold = Float.parseFloat(ticketThreshold);
                    if (threshold < fullPrice) {
                        item.setUsable(false);
                    }
                }
            }
        }

        boolean hasUsableTicket = false;
        for (int i = 0; i < ticketList.size(); i++) {
            CouponTicket listItems = ticketList.get(i);
            if (listItems.isUsable()) {
                hasUsableTicket = true;
                break;
            }
        }
        // With the order-load flag the label is left as it is. Otherwise it shows use_ticket when
        // any coupon is usable and is hidden when none is.
        if (!isFromOrderLoad) {
            Log.d(TAG, "hasUsableTicket = " + hasUsableTicket);
            if (hasUsableTicket) {
                if (ticketText != null) {
                    ticketText.setText(ResUtil.getString(context, R.string.use_ticket));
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
     * 克隆一份
     */
    public static <T> T cloneParcelable(Parcelable obj) {
        // Writes obj into a fresh Parcel, rewinds to position 0 and reads it back with obj's class
        // loader, giving an independent copy. The Parcel is recycled in finally even if reading
        // throws. The cast to T is unchecked.
        Parcel p = null;
        try {
            p = Parcel.obtain();
            p.writeParcelable(obj, 0); // 作为Parcelable写入p,flags 0
            p.setDataPosition(0); // 重置起始读取位置
            return p.readParcelable(obj.getClass().getClassLoader());
        } finally {
            if (p != null) {
                p.recycle();
            }
        }
    }

    /**
     * 隐藏键盘
     *
     * @param v 需要隐藏键盘的view
     */
    private void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        Log.d(TAG, "imm = " + imm);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * 打开过购买页导航宣传页
     */
    private void markNavShown() {
        // Sets pronav to true in the hello preferences the first time; later launches find it set
        // and write nothing.
        SharedPreferences sharedPreferences = this.getSharedPreferences("hello", (Build.VERSION.SDK_INT < 11) ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        if (!sharedPreferences.getBoolean("pronav", false)) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putBoolean("pronav", true);
            edit.commit();
        }
    }

    /**
     * A free-trial order (skuType 103) is offered only when the policy is on, the user is not a
     * free user, and the user is either not trialing or has an expired account.
     */
    private boolean isFreeTrialAvailable() {
        return VipChecker.isVipPolicyEnabled()
                && !NetworkUtil.isFreeUser(context, false)
                && (!NetworkUtil.isTrialing(context)
                || UserAccount.getInstance(context).isExpired());
    }

    /**
     * 从缓存中加载单子
     */
    public void reloadOrders() {
        // Binds again from the cached price string without network, as after a login change in
        // onResume. A null parse result shows the server error through bindOrderList.
        final String cachedVipPrice = VipChecker.getCachedVipPrice(context);
        List<OrderBean> orderBeen = VipChecker.parseOrderList(cachedVipPrice);
        onOrdersLoaded(orderBeen);
    }

    /**
     * 判断该会员的真实状态,特定情况下从服务器拉取
     */
    private void pullVipStatusFromServer() {
        Log.d(TAG, "pullVipStatusFromServer: ");
        boolean isLogin = ChannelHelper.getInstance().isLoggedIn(context);
        Boolean pay = SpUtil.getBoolean(context, "pay_pre_use_file", "user_pay_success",
                false);
        boolean pay_action_no_login = SpUtil
                .getBoolean(context, "alipay", "pay_aciton_with_no_login", false);
        // A pull is needed when an unlogged user has a stored successful payment, or a payment was
        // started without login. The request then takes the ticket path with no spinner, and the
        // global loading state is cleared.
        boolean needPull = (!isLogin && pay) || pay_action_no_login;
        Log.d(TAG, "pullVipStatusFromServer: " + pay + ", " + isLogin + ", " + pay + ", " +
                "" + pay_action_no_login);
        if (needPull) {
            requestVipStatus(userPrefs, false, true);
            LoadingState.setLoading(context.getApplicationContext(), false);
        }
    }

    private void checkContactServiceShow() {
        boolean isLogin = ChannelHelper.getInstance().isLoggedIn(context);
        // Hidden first, then shown for logged-in free or paying users, or for unlogged users with
        // union_pay_ever set.
        customerServiceButton.setVisibility(View.GONE);
        if (isLogin) {
            boolean freeUser = NetworkUtil.isFreeUser(context, false);
            boolean payingUser = NetworkUtil.isPayingUser(context, false);
            if (freeUser || payingUser) {
                customerServiceButton.setVisibility(View.VISIBLE);
            }
        } else {
            //曾经的联合支付可见
            boolean unionPayEver = SpUtil.getBoolean(context, "alipay", "union_pay_ever",
                    false);
            if (unionPayEver) {
                customerServiceButton.setVisibility(View.VISIBLE);
                return;
            }
            // 查询客服是否是可用
            VipChecker.checkContactServiceStatus(context, new HttpClient.HttpCallback() {
                // For other unlogged users the server decides. A true data.status shows the button
                // and stores union_pay_ever, so later calls skip the request.
                @Override
                public void onSuccess(String result) {
                    // Decrypted with the fixed key given here rather than CommonData.AESKey. Any
                    // parse error leaves the button hidden.
                    final String decryptResponse = VipChecker.decryptResponse(result, "YOUR_RESPONSE_KEY", "utf-8");
                    LogUtil.info(TAG, "checkContactCustomerServiceShow: response=" + decryptResponse);
                    try {
                        JSONObject dataJson = new JSONObject(decryptResponse).optJSONObject("data");
                        if (dataJson != null) {
                            boolean status = dataJson.optBoolean("status");
                            if (status) {
                                customerServiceButton.setVisibility(View.VISIBLE);
                                SpUtil.putBoolean(context, "alipay", "union_pay_ever", true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    Log.d(TAG, "checkContactCustomerServiceShow onFailed: info=" + msg);
                }
            });
        }
    }

    private void syncVipStatusTag(Object tag) {
    }

    private ArrayList<View> payTypeViews = new ArrayList<>();
    private ImageView customerServiceButton;

    private int payTypeFilter = -1;

    private int lastResumeState = -1;

    /**
     * Icon resource and title for one cell of the benefits grid.
     */
    private static class BenefitItem {
        private int iconRes;
        private String title;

        public BenefitItem(int iconRes, String title) {
            this.iconRes = iconRes;
            this.title = title;
        }
    }


    /**
     * Backing list shared with OrderAdapter; bindOrderList clears and refills it.
     */
    ArrayList<OrderBean> orderList = new ArrayList<>();


    // ----------------- 支付回调 ------------------
    private static final int SDK_PAY_FLAG = 1;
    private static final int PAY_RESULT_POLL = 3;
    /** 免费试用请求结果 */
    private static final int FREE_TRIAL = 9;
    private static final int PAY_MESSAGE_CLIENT = 10;
    private static final int START_JUMP = 14;
    /**
     * VIP_HAS and VIP_NOT are arg1 values of a PAY_RESULT_POLL message, so VIP_HAS sharing the
     * value 3 with PAY_RESULT_POLL causes no clash.
     */
    private static final int VIP_HAS = 3;
    private static final int VIP_NOT = 4;
    /**
     * Bound to the main looper so background threads and payment callbacks can update views
     * through it.
     */
    private final Handler payHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    showLoading(false);
                    // msg.obj is the result map. resultStatus "9000" is success, "8000" or "6004"
                    // start polling, and anything else is a failure, with "6001" shown as a
                    // cancel.
                    PayStatus payStatus = new PayStatus((Map<String, String>) msg.obj);
                    String resultStatus = payStatus.getResultCode();
                    String sign = payStatus.getSign();
                    String content = payStatus.getContent();
                    String timeStamp = payStatus.getTimestamp();
                    String aliTrade = payStatus.getAliTrade();
                    String ourTrade = payStatus.getOurTrade();
                    payStatus.getMemo();

                    // The global loading state is cleared on every result of this kind.
                    LoadingState.setLoading(context.getApplicationContext(), false);

                    if (TextUtils.equals(resultStatus, "9000")) {
                        //记录支付购买积分
                        ActionRecorder.record(context, 19);
                        TaskManager.getInstance().reportPay(context);
                        resetPaySession();

                        EventTracker.getInstance().newEvent().setEventId(121000).setAction(4).build().track(context);
                        boolean vip = NetworkUtil.getVipLevel(context, true) > 0;
                        EventTracker.getInstance().newEvent().setLabel("支付成功-用户状态").setEventId(99000)
                                .setParams(ParamsUtil.create().withCommon().put("status", vip ?
                                        "2" : "1").build()).send(context);
                        // Receipt bookkeeping happens only when both sign and content are present:
                        // the signature is checked against the embedded key, the order is saved,
                        // the expiry flag is reset and the trade ids are stored. A success without
                        // them only records points and events.
                        if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(content)) {
                            VipChecker.verifySignature(content, sign, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDI6d306Q8fIfCOaTXyiUeJHkrIvYISRcc73s3vF1ZT7XN8RNPwJxo8pWaJMmvyTn9N4HQ632qJBVHf8sxHi/fEsraprwCtzvzQETrNRwVxLO5jVmRGi60j8Ue1efIlzPXV9je9mkjzOmdssymZkh2QhUrCmZYI/FCEa3/cNMW0QIDAQAB", "UTF-8");
                            ToastUtil.showToastRes(context, R.string.pay_over_success);

                            VipChecker.saveVipOrder(getCheckedOrder(), context);
                            userPrefs.edit()
                                    .putInt(ChannelHelper.getInstance().getChannelId(context) + "HASEXPIRATION", 0)
                                    .commit();
                            aliPrefs.edit().putString("aliTrade", aliTrade).commit();
                            aliPrefs.edit().putString("ourTrade", ourTrade).commit();
                            aliPrefs.edit().putString("timestamp", timeStamp).commit();
                            aliPrefs.edit().putBoolean("first_pop_dialog", true).commit();

                            if (null != VipRightsDialogUtil.discountInfo) {
                                VipRightsDialogUtil.discountInfo = null;
                            }
                            // An unlogged payer gets the stored success flag and a server status
                            // pull, which ends in START_JUMP. Logged-in users go straight to
                            // jumpAfterPay.
                            if (!ChannelHelper.getInstance().isLoggedIn(context)) {
                                SpUtil.putBoolean(context, "pay_pre_use_file", "user_pay_success", true);
                                SpUtil.putLong(context, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
                                pullVipStatusFromServer();
                            } else {
                                jumpAfterPay();
                            }
                        }
                    } else if (TextUtils.equals(resultStatus, "8000") || TextUtils.equals(resultStatus, "6004")) {
                        // The spinner stays on while startPollPayResult waits and queries.
                        showLoading(true);
                        startPollPayResult();
                    } else {
                        //纪录支付取消-失败积分
                        ActionRecorder.record(context, 20);
                        if (TextUtils.equals(resultStatus, "6001")) {
                            ToastUtil.showToastRes(context, R.string.pay_cancel);
                        } else {
                            ToastUtil.showToastRes(context, R.string.pay_over_exception1);
                            EventTracker.getInstance().newEvent().setEventId(121000).setAction(5).build().track(context); //购买失败
                        }
                    }
                }
                break;
                case PAY_RESULT_POLL:
                    //再次查询接口是否会员
                    LoadingState.setLoading(context.getApplicationContext(), false);
                    // VIP_HAS repeats the success bookkeeping without receipt data. VIP_NOT and
                    // any other code show failure toasts.
                    int code = msg.arg1;
                    if (code == VIP_HAS) {
                        //记录支付购买积分
                        ActionRecorder.record(context, 19);
                        TaskManager.getInstance().reportPay(context);
                        resetPaySession();
                        showLoading(false);
                        ToastUtil.showToastRes(context, R.string.pay_over_success);
                        jumpAfterPay();
                    } else {
                        if (code == VIP_NOT) {
                            ToastUtil.showToastRes(context, R.string.pay_over_exception1);
                        } else {
                            ToastUtil.showToastRes(context, R.string.pay_over_exception3);
                        }
                        showLoading(false);
                    }
                    break;
                case START_JUMP:
                    // Opens the screen that PackageUtils picks for the payPreToLogin flag, then
                    // closes this one.
                    Map<String, Object> start = new HashMap<String, Object>();
                    start.put("payPreToLogin", true);
                    PackageUtils.startActivityWithMap(VipPayActivity.this, start);
                    finishPage();
                    break;
                case FREE_TRIAL:
                    final int free_value = msg.arg1;
                    showLoading(false);
                    // The rights dialog is shown for every trial result. Unless arg1 is 3, the
                    // trial entry is hidden persistently and the header refreshed; arg1 1 also
                    // sets the pay flag.
                    VipRightsDialogUtil.show(context, 100, null);
                    if (free_value != 3) {
                        VipManager.getInstance().setFreeTrialHidden(context, true);
                        freeTrialText.setVisibility(View.GONE);
                        freeTrialNotice.setVisibility(View.GONE);
                        refreshUserInfo();
                        if (free_value == 1) {
                            ChannelHelper.getInstance().setPayFlag(context, true);
                        }
                    }
                    break;
                case PAY_MESSAGE_CLIENT:
                    // Client codes: 0 is success, 1 is a cancel, 2 is a failure with an event, and
                    // other codes show no toast. Success follows SDK_PAY_FLAG's path without
                    // receipt data and writes the expiry reset with apply.
                    int clientResultCode = msg.arg1;
                    showLoading(false);
                    LoadingState.setLoading(context.getApplicationContext(), false);
                    PayManager.pendingPay = false;
                    String message;
                    if (clientResultCode == 0) {
                        EventTracker.getInstance().newEvent().setEventId(121000).setAction(4).build().track(context);
                        boolean vip = NetworkUtil.getVipLevel(context, true) > 0;
                        EventTracker.getInstance().newEvent().setLabel("支付成功-用户状态").setEventId(99000)
                                .setParams(ParamsUtil.create().withCommon().put
                                        ("status", vip ? "2" : "1").build()).send(context);
                        message = ResUtil.getString(context, R.string.pay_over_success);
                        VipChecker.saveVipOrder(getCheckedOrder(), context);
                        userPrefs.edit().putInt(ChannelHelper.getInstance().getChannelId(context)
                                + "HASEXPIRATION", 0).apply();
                        if (null != VipRightsDialogUtil.discountInfo) {
                            VipRightsDialogUtil.discountInfo = null;
                        }
                        resetPaySession();
                        if (!ChannelHelper.getInstance().isLoggedIn(context)) {
                            SpUtil.putBoolean(context, "pay_pre_use_file",
                                    "user_pay_success", true);
                            SpUtil.putLong(context, "pay_pre_use_file",
                                    "user_pay_success_time", System.currentTimeMillis());
                            pullVipStatusFromServer();
                        } else {
                            jumpAfterPay();
                        }
                    } else if (clientResultCode == 1) { // 用户自己取消
                        message = ResUtil.getString(context, R.string.pay_cancel);
                    } else if (clientResultCode == 2) {
                        // 支付异常
                        message = ResUtil.getString(context, R.string.pay_over_exception1);
                        EventTracker.getInstance().newEvent().setEventId(121000).setAction(5).build().track(context); //购买失败
                    } else {
                        message = "";
                    }
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtil.showToast(context, message);
                    }
                    break;
            }
        }
    };

    /**
     * After a success, reports push action "1", sets payType to -1 and ticketThreshold to "-1",
     * then fetches coupons again. With payType -1, every refetched coupon is marked unusable,
     * which hides the coupon label.
     */
    private void resetPaySession() {
        PushHelper.sendPushAction(context, PushHelper.buildPushAction(context, "1"), new PushHelper
                .PushCallback() {
            @Override
            public void onSuccess(String info) {
                LogUtil.info(TAG, "pushPayAction onSuccess: " + info);
            }
        });
        payType = -1;
        ticketThreshold = "-1";
        refreshTickets();
    }
}
