package com.mibelor.maid.main.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.maid.ad.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {
    protected Context context;
    protected int layoutId;
    protected List<T> dataList;

    public CommonAdapter(Context context, int layoutId, List<T> dataList) {
        this.context = context;
        this.layoutId = layoutId;
        this.dataList = dataList == null ? new ArrayList<T>() : dataList;
    }

    public abstract void convert(ItemViewHolder holder, int position);

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        convert(holder, position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
