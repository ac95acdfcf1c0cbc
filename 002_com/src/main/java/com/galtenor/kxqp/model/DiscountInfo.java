package com.galtenor.kxqp.model;

/**
 * The coupon the VIP rights dialog offers: dialogStatus 1 shows it, isUse 0 means not used yet,
 * ticketType 1 takes ticketVal off the price and 2 multiplies the price by it.
 */
public class DiscountInfo {
    private int dialogStatus;
    private String dialogRight;
    public int isUse;
    private int ticketType;
    private float ticketVal;

    public int getDialogStatus() {
        return dialogStatus;
    }

    public String getDialogRight() {
        return dialogRight;
    }

    public int getTicketType() {
        return ticketType;
    }

    public float getTicketVal() {
        return ticketVal;
    }
}
