package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class PayAdapter extends BaseAdapter {
    private Context context;
    private List<PayOption> data = new ArrayList<>();

    public void setContext(Context context) {
        this.context = context;
    }

    public void setData(List<PayOption> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<PayOption> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            int height = (int) (48 * context.getResources().getDisplayMetrics().density);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        PayOption option = data.get(position);
        view.setText(option.getName());
        view.setSelected(option.isSelected());
        view.setTextColor(option.isSelected() ? Color.parseColor("#FF8A00") : Color.DKGRAY);
        return view;
    }
}
