package com.mibelor.maid.main;

public class OrderBean {

    private String orderId;
    private String isPayTest;
    private String orderContent;
    private String orderName;
    private String orderCurrentPrice;
    private String orderOldPrice;
    private String orderTime;
    private String orderTitle;
    private String orderType;
    private String orderUnit;
    private String orderSubTitle;
    private String orderDsc;
    private String tColor;
    private String bColor;
    private String discountMsg;
    private String orderRule;
    private String futurePrice;
    private String pricePerDay;
    private boolean showDiscount;
    private boolean selected;
    private boolean autoOrderBatch;

    public String getOrderId() {
        return orderId;
    }

    public String getPayFlag() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setIsPayTest(String isPayTest) {
        this.isPayTest = isPayTest;
    }

    public String getOrderContent() {
        return orderContent;
    }

    public String getContent() {
        return orderContent;
    }

    public void setOrderContent(String orderContent) {
        this.orderContent = orderContent;
    }

    public String getName() {
        return orderName;
    }

    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    public void setName(String orderName) {
        this.orderName = orderName;
    }

    public String getPrice() {
        return orderCurrentPrice;
    }

    public String getCurrentPrice() {
        return orderCurrentPrice;
    }

    public String getAmount() {
        return orderCurrentPrice;
    }

    public void setOrderCurrentPrice(String orderCurrentPrice) {
        this.orderCurrentPrice = orderCurrentPrice;
    }

    public void setPrice(String orderCurrentPrice) {
        this.orderCurrentPrice = orderCurrentPrice;
    }

    public String getOldPrice() {
        return orderOldPrice;
    }

    public String getOriginalPrice() {
        return orderOldPrice;
    }

    public void setOrderOldPrice(String orderOldPrice) {
        this.orderOldPrice = orderOldPrice;
    }

    public void setOriginalPrice(String orderOldPrice) {
        this.orderOldPrice = orderOldPrice;
    }

    public String getTime() {
        return orderTime;
    }

    public String getDuration() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setDuration(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getTitle() {
        return orderTitle;
    }

    public void setOrderTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public void setTitle(String orderTitle) {
        this.orderTitle = orderTitle;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getType() {
        return orderType;
    }

    public String getCode() {
        return orderType;
    }

    public String getStatus() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setCode(String orderType) {
        this.orderType = orderType;
    }

    public void setOrderUnit(String orderUnit) {
        this.orderUnit = orderUnit;
    }

    public void setOrderSubTitle(String orderSubTitle) {
        this.orderSubTitle = orderSubTitle;
    }

    public String getDescription() {
        return orderDsc;
    }

    public void setOrderDsc(String orderDsc) {
        this.orderDsc = orderDsc;
    }

    public void setDescription(String orderDsc) {
        this.orderDsc = orderDsc;
    }

    public void setTColor(String tColor) {
        this.tColor = tColor;
    }

    public void setBColor(String bColor) {
        this.bColor = bColor;
    }

    public void setDiscountMsg(String discountMsg) {
        this.discountMsg = discountMsg;
    }

    public void setOrderRule(String orderRule) {
        this.orderRule = orderRule;
    }

    public void setFuturePrice(String futurePrice) {
        this.futurePrice = futurePrice;
    }

    public String getPricePerDay() {
        return pricePerDay;
    }

    public boolean isRecommended() {
        return showDiscount;
    }

    public void setShowDiscount(boolean showDiscount) {
        this.showDiscount = showDiscount;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isChecked() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isAutoOrderBatch() {
        return autoOrderBatch;
    }

    @Override
    public String toString() {
        return "OrderBean{orderId=" + orderId + ", orderTitle=" + orderTitle + ", orderCurrentPrice="
                + orderCurrentPrice + ", orderType=" + orderType + "}";
    }
}
