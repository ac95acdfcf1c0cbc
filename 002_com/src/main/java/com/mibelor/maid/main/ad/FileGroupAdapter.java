/*
 * Binds a list of FileGroup objects to list rows, each showing the group's name with its file
 * count and an icon loaded by GlideUtil from the group's folder path. Row views are reused through
 * a ViewHolder stored in each row's tag.
 */
package com.mibelor.maid.main.ad;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.maid.R;
import com.galtenor.kxqp.util.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class FileGroupAdapter extends BaseAdapter {
    private Activity activity;
    private List<FileGroup> items;
    private ViewHolder holder;

    public FileGroupAdapter(Activity activity, List<FileGroup> items) {
        this.activity = activity;
        if (items == null || items.size() <= 0) {
            this.items = new ArrayList<>();
        }
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public FileGroup getItemAt(int position) {
        // Returns null for an empty or null list, but an out-of-range position on a non-empty list
        // still throws.
        if (items != null && items.size() > 0) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated and its holder built only once; recycled rows read the holder back
        // from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.kv8, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.title = (TextView) convertView.findViewById(R.id.tv_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FileGroup fileGroup = items.get(position);
        // For example, a group named "Photos" with 12 files shows "Photos (12)".
        holder.title.setText(fileGroup.name + " (" + fileGroup.files.size() + ")");
        GlideUtil.setUseAppIcon(activity, "file://" + fileGroup.folder.path, holder.icon);
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView title;
    }

}
