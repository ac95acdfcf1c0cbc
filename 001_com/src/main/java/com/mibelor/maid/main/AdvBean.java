package com.mibelor.maid.main;

public class AdvBean {
    private int advId;
    private int eventType;
    private int state;
    private int dataOption;
    private int reTryTotal;
    private long timestamp;
    private String data;
    private AdvBean next;

    public int getAdvId() {
        return advId;
    }

    public int getEventType() {
        return eventType;
    }

    public int getVersion() {
        return 0;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setMState(int state) {
        setState(state);
    }

    public int geDataOption() {
        return dataOption;
    }

    public void setDataOption(int dataOption) {
        this.dataOption = dataOption;
    }

    public int getReTryTotal() {
        return reTryTotal;
    }

    public void setReTryTotal(int reTryTotal) {
        this.reTryTotal = reTryTotal;
    }

    public AdvBean getNext() {
        return next;
    }

    public void setNext(AdvBean next) {
        this.next = next;
    }
}
