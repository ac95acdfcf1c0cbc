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

    public int getAppId() {
        return 0;
    }

    protected int checkId(int id) {
        return id > 0 ? 0 : -1;
    }

    public boolean isUploadable() {
        return checkId(advId) == 0;
    }

    public AdvBean getNext() {
        return next;
    }

    public void setNext(AdvBean next) {
        this.next = next;
    }
}
