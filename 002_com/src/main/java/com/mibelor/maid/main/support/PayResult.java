package com.mibelor.maid.main.support;

import android.text.TextUtils;

import java.util.Map;

public class PayResult {
    private String resultStatus;
    private String sign;
    private String data;
    private String timestamp;
    private String aliTradeNo;
    private String ourTradeNo;
    private int payType;
    private int type;
    private int count;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        sign = rawResult.get("sign");
        data = rawResult.get("data");
        timestamp = rawResult.get("timestamp");
        aliTradeNo = rawResult.get("aliTrade");
        ourTradeNo = rawResult.get("ourTrade");
        String pt = rawResult.get("payType");
        payType = TextUtils.isEmpty(pt) ? 0 : Integer.parseInt(pt);
    }

    public PayResult(int type, int count) {
        this.type = type;
        this.count = count;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getSign() {
        return sign;
    }

    public String getData() {
        return data;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getAliTradeNo() {
        return aliTradeNo;
    }

    public String getOurTradeNo() {
        return ourTradeNo;
    }

    public int getPayType() {
        return payType;
    }

    public int getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};type={" + type + "};count={" + count + "}";
    }
}
