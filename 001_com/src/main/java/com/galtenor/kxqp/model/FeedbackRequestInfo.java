package com.galtenor.kxqp.model;

import java.util.ArrayList;
import java.util.List;

public class FeedbackRequestInfo {
    private String content;
    private int type;
    private String phoneNum;
    private String qqNum;
    private List<String> localPathList = new ArrayList<>();

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getQqNum() {
        return qqNum;
    }

    public void setQqNum(String qqNum) {
        this.qqNum = qqNum;
    }

    public List<String> getLocalPathList() {
        return localPathList;
    }

    public void setLocalPathList(List<String> localPathList) {
        this.localPathList = localPathList;
    }

    @Override
    public String toString() {
        return "FeedbackRequestInfo{content='" + content + "', type=" + type + ", phoneNum='" + phoneNum
                + "', qqNum='" + qqNum + "', localPathList=" + localPathList + '}';
    }
}
