package com.mibelor.maid.main;

import java.util.ArrayList;
import java.util.List;

public class ListPresenter {
    private static final ListPresenter INSTANCE = new ListPresenter();

    private final List<Object> items = new ArrayList<>();

    public static ListPresenter getInstance() {
        return INSTANCE;
    }

    public synchronized void reset() {
        items.clear();
    }
}
