package com.mibelor.maid.main;

public class OfficialPushMessage extends PushMessage {

    private int subType;
    private int openType;

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }
}
