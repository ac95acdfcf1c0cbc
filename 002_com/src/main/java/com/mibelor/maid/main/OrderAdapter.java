/*
 * Binds a RecyclerView list of OrderBean cards, each with a fixed 120dp width, price fields, an
 * optional per-day price and an amount control with decrease and increase buttons. setData stores
 * a batch-mode flag along with the list, and bindItem reads that flag to decide how the amount
 * control is hidden. createHolder wires click listeners once per holder. They forward the holder's
 * current adapter position to the single OrderClickListener, which may be set or replaced at any
 * time.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.maid.R;
import com.mibelor.maid.main.adapter.BaseRecyclerAdapter;
import com.mibelor.maid.ad.ItemViewHolder;

import java.util.List;

/**
 * 订单列表的Adapter
 *
 */
public class OrderAdapter extends BaseRecyclerAdapter {

    /**
     * When true, cards without auto-order batch keep the amount control's space as INVISIBLE
     * instead of collapsing it with GONE.
     */
    private boolean inBatchMode;
    /**
     * May be null; clicks are then ignored.
     */
    private OrderClickListener listener;

    public void setListener(OrderClickListener listener) {
        this.listener = listener;
    }

    /**
     * datas is a raw list, and bindItem casts each element to OrderBean, so any other element type
     * fails at bind time.
     */
    public OrderAdapter(Context context, int itemLayout, List datas) {
        super(context, itemLayout, datas);
    }

    /**
     * The flag is stored before the list goes to the base class, so binds that follow read the
     * mode that belongs to this list.
     */
    public void setData(List<OrderBean> data, boolean inBatchMode) {
        this.inBatchMode = inBatchMode;
        super.setData(data);
    }

    @Override
    public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
        ItemViewHolder holder = super.createHolder(parent, viewType);
        // Listeners are attached once per holder and read the listener and getAdapterPosition() at click time.
        // Recycling and later setListener calls therefore need no reattachment.
        holder.findView(R.id.decrease).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive while getAdapterPosition() is NO_POSITION are dropped.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                if (listener != null) {
                    listener.onDecreaseClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });

        holder.findView(R.id.increase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                if (listener != null) {
                    listener.onIncreaseClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });

        // Taps on the whole card go to onItemClick behind the same position guard as the buttons.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                if (listener != null) {
                    listener.onItemClick(holder.itemView, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void bindItem(ItemViewHolder holder, int position) {
        OrderBean orderBean = (OrderBean) list.get(position);
        // The width is forced to 120dp on every bind by editing the existing layout params in
        // place.
        holder.itemView.getLayoutParams().width = DensityUtil.dpToPx(context, 120.0F);
        Log.d("OrderAdapter", "convert: " + holder.itemView.getLayoutParams().width);
        ViewGroup rootLayout = (ViewGroup) holder.findView(R.id.ll_order_root);
        TextView tvTime = (TextView) holder.findView(R.id.tv_order_time);
        TextView tvSymbol = (TextView) holder.findView(R.id.tv_symbol);
        TextView tvPrice = (TextView) holder.findView(R.id.tv_order_price);
        TextView tvOldPrice = (TextView) holder.findView(R.id.tv_order_old_price);
        TextView tvContent = (TextView) holder.findView(R.id.tv_order_content);
        TextView tvPricePerDay = (TextView) holder.findView(R.id.price_per_day);
        LinearLayout autoOrderBatchLayout = (LinearLayout) holder.findView(R.id.auto_order_batch_layout);
        TextView orderAmount = (TextView) holder.findView(R.id.order_amount);
        orderAmount.setText(String.valueOf(orderBean.getAmount()));
        // Three cases: auto-order batch items show the control, other items make it INVISIBLE in
        // batch mode, and GONE outside it.
        autoOrderBatchLayout.setVisibility(orderBean.isAutoOrderBatch() ? View.VISIBLE : inBatchMode ? View.INVISIBLE : View.GONE);
        // An empty per-day price hides the view but keeps its space.
        tvPricePerDay.setVisibility(TextUtils.isEmpty(orderBean.getPricePerDay()) ? View.INVISIBLE : View.VISIBLE);
        tvPricePerDay.setText(orderBean.getPricePerDay());
        if (orderBean.isRecommended()) {
            rootLayout.setBackgroundResource(R.drawable.hg0);
        } else {
            rootLayout.setBackgroundResource(R.drawable.xi2);
        }

        tvTime.setText(orderBean.getTime());
        tvPrice.setText(orderBean.getPrice());
        // The old price is shown struck through, after the old_order_price string prefix; the type
        // check below may hide it again.
        tvOldPrice.setVisibility(View.VISIBLE);
        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvOldPrice.setText(context.getString(R.string.old_order_price).concat(orderBean.getOldPrice()));
        String content = orderBean.getContent();

        if (TextUtils.isEmpty(content)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setText(content);
            tvContent.setVisibility(View.VISIBLE);
        }

        // Types "100" and "101" move the time text into the price field and hide the time, symbol
        // and old price. Every other type sets all three visible again, which a recycled holder
        // needs after it has shown one of those types.
        if (TextUtils.equals("100", orderBean.getType())
                || TextUtils.equals("101", orderBean.getType())) {
            tvTime.setVisibility(View.INVISIBLE);
            tvSymbol.setVisibility(View.GONE);
            tvOldPrice.setVisibility(View.INVISIBLE);
            tvPrice.setText(orderBean.getTime());
         } else {
            tvTime.setVisibility(View.VISIBLE);
            tvSymbol.setVisibility(View.VISIBLE);
            tvOldPrice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * RecyclerView's bind callback is routed to bindItem; the holder is always the ItemViewHolder
     * that createHolder built.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    /**
     * Positions passed here are adapter positions read at click time, never NO_POSITION.
     */
    public interface OrderClickListener {
        void onDecreaseClick(View view, int position);

        void onIncreaseClick(View view, int position);

        void onItemClick(View view, int position);
    }
}
