package com.mibelor.maid.main.pay;

public class PayParams {
    private final String flag;
    private final String money;
    private final String originMoney;
    private final String orderContent;
    private String orderType;

    public PayParams(String flag, String money, String originMoney, String orderContent) {
        this.flag = flag;
        this.money = money;
        this.originMoney = originMoney;
        this.orderContent = orderContent;
    }

    public String getFlag() {
        return flag;
    }

    public String getMoney() {
        return money;
    }

    public String getOriginMoney() {
        return originMoney;
    }

    public String getOrderContent() {
        return orderContent;
    }

    public String getOrderType() {
        return orderType;
    }
}
