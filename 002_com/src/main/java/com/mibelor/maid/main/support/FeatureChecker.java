package com.mibelor.maid.main.support;

import android.content.Context;

import com.mibelor.maid.main.OrderBean;
import com.mibelor.maid.pay.PayUtil;

import java.util.List;

public class FeatureChecker {
    public static final String DEFAULT_MIN_PRICE = "9.00";

    private static String orderInfo = "";
    private static int currentType;

    public static String loadCachedJson(Context context) {
        return PayUtil.getVipPrice(context);
    }

    public static List<OrderBean> parseOrders(String json) {
        return PayUtil.handleOrderInfoFromServer(json);
    }

    public static String decrypt(String content, String key, String charset) {
        return PayUtil.xorDecode(content, key, charset);
    }

    public static boolean verifySign(String content, String sign, String pubKey, String charset) {
        return PayUtil.verifySign(content, sign, pubKey, charset);
    }

    public static void recordOrder(OrderBean order, Context context) {
        PayUtil.applyOrderType(order, context);
    }

    public static boolean isShareAvailable(Context context) {
        return context.getSharedPreferences("alipay", Context.MODE_PRIVATE).getInt("share_switch", 0) == 1;
    }

    public static boolean isFreeTrialAvailable(Context context) {
        return PayUtil.checkFreePay(context, false);
    }

    public static int getPayType(Context context) {
        return PayUtil.getDefaultVersion(context);
    }

    public static String calcMoney(String flag) {
        return PayUtil.getPriceByOrderId(flag);
    }

    public static void saveOrderInfo(String info) {
        orderInfo = info;
    }

    public static void setCurrentType(int type) {
        currentType = type;
    }
}
