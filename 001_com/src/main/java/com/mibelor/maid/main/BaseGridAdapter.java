package com.mibelor.maid.main;

import android.widget.BaseAdapter;

public abstract class BaseGridAdapter extends BaseAdapter {
    private DataChangeListener dataChangeListener;

    public void setDataChangeListener(DataChangeListener listener) {
        this.dataChangeListener = listener;
    }

    public DataChangeListener getDataChangeListener() {
        return dataChangeListener;
    }

    public void notifyData() {
        notifyDataSetChanged();
    }
}
