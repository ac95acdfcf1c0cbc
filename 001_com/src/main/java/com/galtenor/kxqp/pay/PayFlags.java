/*
 * Runs one payment from order to result. startPay turns the order's current price into a
 * needPayMoney map. startPayWithParams shows a PaySelectDialogFragment, and the chosen type code
 * reaches dispatchPay, which starts a BasePay. Callbacks wrap each result in a map and hand it to
 * the registered PayListener, while the synchronous return code of pay is checked on the caller's
 * Handler. The singleton keeps the current order, handler, listener and the pending BasePay for
 * onActivityResult, so setListener must be called first or events are dropped.
 */
package com.galtenor.kxqp.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.AppResUtil;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.OrderBean;
import com.mibelor.maid.main.RidProvider;
import com.mibelor.maid.main.ToastUtil;
import com.mibelor.maid.main.pay.PayParams;
import com.mibelor.maid.main.state.PayStateUtil;
import com.galtenor.kxqp.pay.jdpay.BaitiaoResult;
import com.galtenor.kxqp.pay.jdpay.JdPayCallbacks;
import com.galtenor.kxqp.pay.jdpay.JdPayLauncher;
import com.galtenor.kxqp.res.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayFlags {

    private static PayFlags instance;

    /**
     * 支付的方式、订单等参数
     */
    private OrderBean currentOrder;

    /**
     * 当前选中支付方式
     */
    private BasePay currentPay;

    /**
     * 支付结果返回
     */
    private Handler handler;

    /**
     * 支付事件
     */
    private PayListener listener;
    /**
     * Only the 1001/1005 branch of dispatchPay writes it here: false when com.tencent.mm has no
     * launch intent, otherwise true exactly when a BasePay was found.
     */
    public static boolean payInProgress;

    private PayFlags() {
    }

    /**
     * Creates the single shared instance on the first call, using double-checked locking on the
     * class.
     */
    public static PayFlags getInstance() {
        if (instance == null) {
            synchronized (PayFlags.class) {
                if (instance == null) {
                    instance = new PayFlags();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for a null order. Otherwise returns a map holding only needPayMoney: the
     * current price with two decimals and a dot separator, so "9.9" becomes "9.90". A non-numeric
     * price makes Float.parseFloat throw NumberFormatException.
     */
    public Map<String, String> buildPayParams(OrderBean order) {
        if (order == null) {
            return null;
        }
        Map<String, String> payParams = new HashMap<>();
        String orderCurrentPrice = order.getCurrentPrice();
        Log.d("PayInterfaceUtil", "orderCurrentPrice = " + orderCurrentPrice);
        if (order != null) {
            Log.d("PayInterfaceUtil", "orderCurrentPrice = " + orderCurrentPrice);
            payParams.put("needPayMoney", String.format(Locale.ENGLISH, "%.2f", Float.parseFloat(orderCurrentPrice)));
        }
        return payParams;
    }

    public void startPay(final FragmentActivity activity, final OrderBean order, final Handler handler,
                            boolean support, String notice) {
        // The support argument is not used; params come only from buildPayParams.
        startPayWithParams(activity, order, handler, notice, buildPayParams(order));
    }

    public void startPayWithParams(final FragmentActivity activity, final OrderBean order, final Handler handler,
            String notice, Map<String, String> payParams) {
        // Order and handler are stored before any check, so they are replaced even when the method
        // returns early without a pay flag.
        this.currentOrder = order;
        this.handler = handler;
        final String needPayMoney = payParams.get("needPayMoney");
        final String favourableMoney = payParams.get("favourableMoney");
        final String originMoney = payParams.get("originMoney");
        Log.d("PayInterfaceUtil", "needPayMoney = " + needPayMoney + ", favourableMoney = " + favourableMoney + ", originMoney = " + originMoney + ",payFlag=" + payParams.get("pay_flag"));
        // pay_flag in the params wins. An empty value falls back to the order's own flag. Only a
        // null result stops here, so an empty order flag still opens the dialog.
        String payFlag = payParams.get("pay_flag");
        //没有payFlag字段时，沿用订单的payFlag
        if (TextUtils.isEmpty(payFlag)) {
            payFlag = order.getPayFlag();
        }
        if (payFlag == null) { //没有payFlag时不支付
            return;
        }
        final String finalFlag = payFlag;
        // Selecting a type builds PayParams from the resolved flag, needPayMoney, originMoney and
        // the order content. favourableMoney is only logged. Dismissing reports the type to the
        // listener as cancelled.
        final PaySelectDialogFragment dialog = new PaySelectDialogFragment();
        dialog.setParams(payParams);
        dialog.setNotice(notice);
        dialog.setCallback(new PaySelectDialogFragment.PayCallback() {
            @Override
            public void onPaySelected(int type) {
                PayParams pp = new PayParams(finalFlag, needPayMoney, originMoney, order.getOrderContent());
                dispatchPay(activity, type, pp, handler);
            }

            @Override
            public void onDismissed(int type) {
                if (listener != null) {
                    listener.onPayTypeCancelled(type);
                }
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "pay_select");
    }

    public void dispatchPay(FragmentActivity activity, int payType, PayParams pp, Handler handler) {
        // Passes true to PayStateUtil.setPaying before branching. Code 1000 uses PayType.ALI, 1001
        // uses WX, 1005 uses YINLIAN, 1003 starts startJdPay with SDK type 3, and 1004 with type 4
        // and an optional coupon. Any other code does nothing further.
        PayStateUtil.setPaying(activity, true);
        Log.d("PayInterfaceUtil", "type = " + payType);
        final String flag = pp.getFlag();
        final String money = pp.getMoney();
        switch (payType) {
            //支付宝
            case 1000:
                BasePay aliPay = PayType.getPayByType(activity, PayType.ALI);
                // A null BasePay is only logged, so neither the listener nor the handler hears of
                // this attempt.
                if (aliPay != null) {
                    if (listener != null) {
                        listener.onPayStart();
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("flag", flag);
                    params.put("payId", "12345");
                    params.put("money", money);
                    params.put("originPayMoney", pp.getOriginMoney());
                    String orderContent = pp.getOrderContent();
                    Log.d("PayInterfaceUtil", "title orderContent = " + orderContent);
                    params.put("title", orderContent);
                    String orderType = pp.getOrderType();
                    // Only order type "107" adds order_type and ali_params. ali_params is
                    // VersionManager's request JSON for the current rid, with orderId set to the
                    // pay flag. A JSONException is printed and the JSON is sent without orderId.
                    if (TextUtils.equals("107", orderType)) {
                        params.put("order_type", orderType);
                        String rid = RidProvider.getInstance().getRid(activity);
                        JSONObject json = VersionManager.getInstance().buildRequestParams(activity, rid);
                        try {
                            json.put("orderId", flag);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        params.put("ali_params", json.toString());
                    }
                    // The int returned by pay is checked later on the handler. The string-result
                    // callback forwards only type 1, as a map with type 1, result and object. The
                    // int overload does nothing.
                    final int result = aliPay.pay(activity, params, new PayCallBackImpl() {
                        @Override
                        public void onPayFinish(int type, String result, Object obj, String orderId) {
                            Log.d("PayInterfaceUtil", "type = " + type + ", result = " + result);
                            if (type == 1) {//支付宝
                                Map<String, Object> data = new HashMap<>();
                                data.put("type", 1);
                                data.put("result", result);
                                data.put("object", obj);
                                notifyResult(data);
                            }
                        }

                        @Override
                        public void onPayFinish(int type, int result, String payId) {

                        }
                    });
                    // Posted, so handlePayResult runs on the handler's looper thread; with a null
                    // handler a -1 result is not reported.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handlePayResult(activity, payType, result);
                            }
                        });
                    }
                } else {
                    Log.d("PayInterfaceUtil", "aliPay is null");
                }
                break;
            //微信支付+银联支付
            case 1001:
            case 1005:
                if (!isWeChatInstalled(activity)) {
                    ToastUtil.showToast(activity, R.string.not_install_wechat);
                    payInProgress = false;
                    return;
                }
                // 1001 maps to PayType.WX and 1005 to PayType.YINLIAN; the rest of the branch is
                // shared.
                int paySdkType = payType == 1001 ? PayType.WX : PayType.YINLIAN;
                BasePay wxpay = PayType.getPayByType(activity, paySdkType);
                payInProgress = wxpay == null ? false : true;
                if (wxpay != null) {
                    Log.d("PayInterfaceUtil", "basePay flag = " + flag);
                    if (listener != null) {
                        listener.onPayStart();
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("flag", flag);
                    params.put("payId", "12345");
                    // Every callback is forwarded as type 2, whatever type it receives, with only
                    // the int result and no object entry.
                    final int result = wxpay.pay(activity, params, new PayCallBack() {
                        @Override
                        public void onPayFinish(int type, int result, String payId) {
                            Log.d("PayInterfaceUtil", "type = " + type + ", result = " + result + ", payId = " + payId);
                            Map<String, Object> data = new HashMap<>();
                            data.put("type", 2);
                            data.put("result", result);
                            notifyResult(data);
                        }

                    });
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handlePayResult(activity, payType, result);
                            }
                        });
                    }
                }
                break;
            //京东支付
            case 1003:
                startJdPay(activity, pp, 3, 0);
                break;
            //京东白条
            case 1004:
                // jdBaitiaoMoney comes from the dialog. A coupon is queried only when money
                // exceeds it and it is not -1. Money "200.00" with 100 queries and passes the
                // returned coupon id; "50.00", or a value of -1, starts with coupon 0. A null
                // query result starts nothing.
                double floorPrice = PaySelectDialogFragment.jdBaitiaoMoney;
                Log.d("PayInterfaceUtil", "onSelect: floorPrice=" + floorPrice);
                if (money != null && Double.parseDouble(money) > floorPrice && floorPrice != -1) {
                    JdPayLauncher.queryBaitiaoCoupon(activity, money, new JdPayCallbacks.BaitiaoCallback() {
                        @Override
                        public void onResult(BaitiaoResult result) {
                            if (result != null) {
                                startJdPay(activity, pp, 4, result.getCouponId());
                            }
                        }
                    });
                } else {
                    startJdPay(activity, pp, 4, 0);
                }
                break;
        }
    }

    /**
     * Calls onPayStart even when flag is null, in which case nothing starts and currentPay keeps
     * its earlier value. The returned BasePay is stored so onActivityResult can forward to it.
     * Only callbacks of type 3 reach the listener, for both SDK types 3 and 4.
     */
    private void startJdPay(FragmentActivity activity, PayParams pp, int paySdkType, int coupond) {
        String flag = pp.getFlag();
        String money = pp.getMoney();
        if (listener != null) {
            listener.onPayStart();
        }
        Log.d("PayInterfaceUtil", "onSelect: PAY_TYPE_JDPAY=" + currentPay);
        if (flag != null) {
            currentPay = JdPayLauncher.startPay(activity, flag, money, paySdkType, coupond, new PayCallBackImpl() {
                @Override
                public void onPayFinish(int type, String result, Object order_id, String orderId) {
                    Log.d("PayInterfaceUtil", "onPayFinish: result=" + result);
                    if (type == 3) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("type", 3);
                        data.put("result", result);
                        notifyResult(data);
                    }
                }

                @Override
                public void onPayFinish(int type, int i, String s) {

                }
            });
        }
        Log.d("PayInterfaceUtil", "toJdPay: flag=" + flag);
    }

    /**
     * Results are dropped while no listener is set.
     */
    private void notifyResult(Map<String, Object> data) {
        if (listener != null) {
            listener.onPayResult(data);
        }
    }

    /**
     * Counts as installed when the package manager returns a launch intent for com.tencent.mm; any
     * exception is printed and counts as not installed.
     */
    public static boolean isWeChatInstalled(Context context) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            if (intent != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards at most once, because currentPay is cleared after the call; later results are
        // ignored until startJdPay stores a new one.
        if (currentPay != null) {
            currentPay.onActivityResult(requestCode, resultCode, data);
            currentPay = null;
        }
    }

    /**
     * 处理支付结果，payResult 为 -1 时上报统计并提示
     *
     * @param context
     * @param payType
     * @param payResult
     */
    private void handlePayResult(Context context, int payType, int payResult) {
        // Only -1 acts. It reports category 132 with action 9 for code 1000, or action 13 for 1001
        // and 1005, then toasts pay_over_exception1 if that string is non-empty. Other codes are
        // only logged.
        Log.d("PayInterfaceUtil", "payResult = " + payResult);
        if (payResult == -1) {
            if (payType == 1000) {
                EventTracker.getInstance().newEvent().setCategory(132).setAction(9).build().report(context);

            } else if (payType == 1001 ||
                    payType == 1005) {
                EventTracker.getInstance().newEvent().setCategory(132).setAction(13).build().report(context);
            }

            String msg = AppResUtil.getString(context, "pay_over_exception1");
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showToast(context, msg);
            }
        }
    }

    public void setListener(PayListener listener) {
        this.listener = listener;
    }

    /**
     * 支付开始、支付类型取消、支付结果等事件
     */
    public interface PayListener {
        void onPayStart();

        void onPayTypeCancelled(int payType);

        /**
         * Receives the callback maps: type 1, 2 or 3 with result, plus object for type 1.
         */
        void onPayResult(Map<String, Object> params);
    }
}
