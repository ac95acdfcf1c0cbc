package com.mibelor.maid.main;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibelor.maid.RecommendItem;

import java.util.ArrayList;
import java.util.List;

public class AppShortcutGridAdapter extends BaseAdapter {

    public interface SplashCallback {
    }

    public static List<RecommendItem> recommNum = new ArrayList<>();

    private final Context context;
    private final List<AppInfo> appInfoList = new ArrayList<>();
    private int headGap;

    public AppShortcutGridAdapter(Context context) {
        this.context = context;
    }

    public List<AppInfo> getAppInfoList() {
        return appInfoList;
    }

    public int getHeadGap() {
        return headGap;
    }

    public void sendClickAddRecomApp() {
        EventTracker.getInstance().newEvent()
                .setDescription("点击添加推荐应用")
                .setCount(1)
                .build()
                .send(context);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return headGap + appInfoList.size() + (recommNum != null ? recommNum.size() : 0);
    }

    @Override
    public Object getItem(int position) {
        int index = position - headGap;
        if (index < 0) {
            return null;
        }
        if (index < appInfoList.size()) {
            return appInfoList.get(index);
        }
        return recommNum.get(index - appInfoList.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        Object item = getItem(position);
        if (item instanceof AppInfo) {
            view.setText(((AppInfo) item).getAppName());
        } else if (item instanceof RecommendItem) {
            view.setText(((RecommendItem) item).getName());
        } else {
            view.setText("");
        }
        return view;
    }
}
