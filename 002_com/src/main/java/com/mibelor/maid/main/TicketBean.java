package com.mibelor.maid.main;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TicketBean implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;

    private String id;
    private int type;
    private int discount;
    private float fixedPrice;
    private float fullPrice;
    private float reducePrice;
    private int experienceDays;
    private int orderType;
    private String startTime;
    private String endTime;
    private String text;
    private List<String> orderIds = new ArrayList<>();
    private boolean enabled = true;
    private boolean selected;

    public static final Creator<TicketBean> CREATOR = new Creator<TicketBean>() {
        @Override
        public TicketBean createFromParcel(Parcel in) {
            return new TicketBean(in);
        }

        @Override
        public TicketBean[] newArray(int size) {
            return new TicketBean[size];
        }
    };

    public TicketBean() {
    }

    protected TicketBean(Parcel in) {
        id = in.readString();
        type = in.readInt();
        discount = in.readInt();
        fixedPrice = in.readFloat();
        fullPrice = in.readFloat();
        reducePrice = in.readFloat();
        experienceDays = in.readInt();
        orderType = in.readInt();
        startTime = in.readString();
        endTime = in.readString();
        text = in.readString();
        orderIds = in.createStringArrayList();
        enabled = in.readInt() == 1;
        selected = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(type);
        dest.writeInt(discount);
        dest.writeFloat(fixedPrice);
        dest.writeFloat(fullPrice);
        dest.writeFloat(reducePrice);
        dest.writeInt(experienceDays);
        dest.writeInt(orderType);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(text);
        dest.writeStringList(orderIds);
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(selected ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public float getFixedPrice() {
        return fixedPrice;
    }

    public void setFixedPrice(float fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    public float getFullPrice() {
        return fullPrice;
    }

    public void setFullPrice(float fullPrice) {
        this.fullPrice = fullPrice;
    }

    public float getReducePrice() {
        return reducePrice;
    }

    public void setReducePrice(float reducePrice) {
        this.reducePrice = reducePrice;
    }

    public int getExperienceDays() {
        return experienceDays;
    }

    public void setExperienceDays(int experienceDays) {
        this.experienceDays = experienceDays;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<String> getOrderIds() {
        return orderIds;
    }

    public void setOrderIds(List<String> orderIds) {
        this.orderIds = orderIds;
    }

    public boolean canUse() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "TicketBean{id=" + id + ", type=" + type + ", orderType=" + orderType + ", enabled=" + enabled + "}";
    }
}
