/*
 * Shows a list of TextItem strings, one inflated row per item, with the row background chosen by
 * night mode. The list is held by reference, and removeItem and addItem change it in place and
 * then refresh the view.
 */
package com.mibelor.maid.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibelor.maid.R;
import com.mibelor.maid.main.DeviceChecker;

import java.util.List;

public class TextItemAdapter extends BaseAdapter {
    private Context context;
    private TextView textView;
    public List<TextItem> items;
    private View currentView;

    public TextItemAdapter(Context context, List<TextItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    public TextItem getItemAt(int position) {
        if (items == null || items.size() == 0) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and convertView is ignored, so the night-mode
        // background is always recomputed. textView and currentView hold only the most recent row.
        currentView = LayoutInflater.from(context).inflate(R.layout.tx5, null);
        View rootView = currentView.findViewById(R.id.rl_root);
        if (rootView != null) {
            if (DeviceChecker.isNightMode()) {
                rootView.setBackgroundResource(R.drawable.jx5);
            } else {
                rootView.setBackgroundResource(R.drawable.kl0);
            }
        }
        textView = currentView.findViewById(R.id.tv);
        TextItem item = getItemAt(i);
        // getItemAt returns null only for an empty list, and then getCount reports zero rows, so
        // item is not null here.
        textView.setText(item.getText());
        return currentView;
    }

    public List<TextItem> getItems() {
        return items;
    }

    /**
     * Needs a non-null, modifiable list; a position out of range throws from List.remove.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void addItem(TextItem item) {
        items.add(item);
        notifyDataSetChanged();
    }
}
