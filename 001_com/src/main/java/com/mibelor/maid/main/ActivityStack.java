package com.mibelor.maid.main;

public class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public void finishAll() {
        LifeCycleUtil.finishAll();
    }
}
