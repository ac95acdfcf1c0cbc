/*
 * Feeds a list view with order rows. It keeps its own list of OrderBean entries, inflates a row
 * layout looked up by resource name, and binds time, price, a struck-through old price and content
 * to each row. setContext must be called before the first getView, because inflation and every id
 * and drawable lookup go through that context. Recycled rows reuse a holder kept in the view tag,
 * so every bind resets any visibility that an earlier row may have changed.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibelor.maid.home.support.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
    /**
     * Child views are found once at inflation and kept in the row's tag, so a recycled row skips
     * the findViewById calls.
     */
    class ViewHolder {
        TextView time;
        TextView symbol;
        TextView price;
        TextView oldPrice;
        TextView content;
        ViewGroup rootLayout;
    }

    private List<OrderBean> orders = new ArrayList<>();

    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setOrders(List<OrderBean> orders) {
        // The list is cleared before copying, so a null argument leaves the adapter empty when
        // addAll throws; observers are not notified here.
        this.orders.clear();
        this.orders.addAll(orders);
    }

    /**
     * Returns the internal list itself, so changes made through it alter what the adapter shows.
     */
    public List<OrderBean> getOrders() {
        return orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return getOrder(position);
    }

    public OrderBean getOrder(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view ==null) {
            int layoutId = context.getResources().getIdentifier("item_order_layout",
                    "layout", context.getPackageName());
            view = LayoutInflater.from(context).inflate(layoutId, null);
            viewHolder = new ViewHolder();
            viewHolder.rootLayout = view.findViewById(ResourceUtil.getId(context, "ll_order_root"));
            viewHolder.time = view.findViewById(ResourceUtil.getId(context, "tv_order_time"));
            viewHolder.symbol = view.findViewById(ResourceUtil.getId(context, "tv_symbol"));
            viewHolder.price = view.findViewById(ResourceUtil.getId(context, "tv_order_price"));
            viewHolder.oldPrice = view.findViewById(ResourceUtil.getId(context, "tv_order_old_price"));
            viewHolder.content = view.findViewById(ResourceUtil.getId(context, "tv_order_content"));

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        OrderBean order = orders.get(position);
        if (order.isChecked()) {
            viewHolder.rootLayout.setBackgroundResource(ResourceUtil.getDrawable(context, "shape_order_bg_checked"));
        } else {
            viewHolder.rootLayout.setBackgroundResource(ResourceUtil.getDrawable(context, "shape_order_bg_normal"));
        }
        viewHolder.time.setText(order.getTime());
        viewHolder.price.setText(order.getPrice());
        // Reset on every bind because a recycled view may come from a status 100 or 101 row where
        // it was hidden; setFlags replaces the whole paint flag set with strike-through alone.
        viewHolder.oldPrice.setVisibility(View.VISIBLE);
        viewHolder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.oldPrice.setText(order.getOldPrice());
        viewHolder.content.setText(order.getContent());
        // TextUtils.equals accepts a null status, which matches neither code and takes the else
        // branch.
        if (TextUtils.equals("100", order.getStatus()) || TextUtils.equals("101", order.getStatus())) {
            // 状态为100或101时隐藏时间、符号和原价，价格处显示时间文本
            viewHolder.time.setVisibility(View.INVISIBLE);
            viewHolder.symbol.setVisibility(View.GONE);
            viewHolder.oldPrice.setVisibility(View.INVISIBLE);

            viewHolder.price.setText(order.getTime());
        } else {
            // Restores what the 100/101 branch hid, since this row view may have shown such an
            // order before.
            viewHolder.time.setVisibility(View.VISIBLE);
            viewHolder.symbol.setVisibility(View.VISIBLE);
            viewHolder.oldPrice.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
