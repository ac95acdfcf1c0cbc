package com.mibelor.maid.main.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.maid.ad.ItemViewHolder;

import java.util.List;

public abstract class BaseViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected int itemLayoutId;
    protected List<View> items;

    public BaseViewAdapter(Context context, int itemLayoutId, List<View> items) {
        this.context = context;
        this.itemLayoutId = itemLayoutId;
        this.items = items;
    }

    public List<View> getItems() {
        return items;
    }

    public void setData(List<View> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(itemLayoutId, parent, false));
    }

    public abstract void bindItemViewHolder(ItemViewHolder holder, int position);

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
