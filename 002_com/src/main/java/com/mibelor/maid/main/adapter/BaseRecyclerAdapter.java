package com.mibelor.maid.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.maid.ad.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected int itemLayout;
    protected List list;

    public BaseRecyclerAdapter(Context context, int itemLayout, List datas) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.list = datas == null ? new ArrayList() : datas;
    }

    public void setData(List datas) {
        this.list = datas == null ? new ArrayList() : datas;
        notifyDataSetChanged();
    }

    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(itemLayout, parent, false));
    }

    public abstract void bindItem(ItemViewHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
