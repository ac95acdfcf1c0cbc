package com.mibelor.maid.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.maid.ad.ItemViewHolder;

import java.util.List;

/** A RecyclerView adapter over a list, each row inflated from one layout. */
public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {
    protected final Context mContext;
    protected final int mLayoutId;
    protected final List<T> mData;

    public BaseItemAdapter(Context context, int layoutId, List<T> data) {
        mContext = context;
        mLayoutId = layoutId;
        mData = data;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(mLayoutId, parent, false));
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}
