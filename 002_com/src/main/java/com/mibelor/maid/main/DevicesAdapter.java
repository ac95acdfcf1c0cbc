/*
 * Feeds a list of DeviceRecord.Device into a list view, with one row per device showing its name
 * and a check icon. A null list counts as empty. setDevices only swaps the reference to the
 * caller's list, so any refresh of the view is left to the caller.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.R;

import java.util.List;

public class DevicesAdapter extends BaseAdapter {

    private final Context context;
    List<DeviceRecord.Device> devices;

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    public List<DeviceRecord.Device> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceRecord.Device> devices) {
        this.devices = devices;
    }

    public DevicesAdapter(Context context, List<DeviceRecord.Device> devices
    ) {
        this.context = context;
        this.devices = devices;

    }

    @Override
    public int getCount() {
       if (devices != null){
          return  devices.size();
       }else {
           return  0;
       }
    }

    /**
     * Returns null when there is no list. Otherwise List.get throws for a position outside the
     * list.
     */
    public DeviceRecord.Device getDevice(int position) {
       if (devices != null){
          return  devices.get(position);
       }else {
           return  null;
       }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a device when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            Log.d("DevicesAdapter", "null position = " + position);
            convertView = LayoutInflater.from(context).inflate(R.layout.yq4, null);
            holder = new ViewHolder();
            holder.container = convertView.findViewById(R.id.rl_item);
            holder.nameText = convertView.findViewById(R.id.tv_device_name);
            holder.checkedIcon = convertView.findViewById(R.id.iv_checked);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if(devices != null){
            final DeviceRecord.Device device = devices.get(position);
            holder.nameText.setText(device.getName());

            if (device.isChecked()) {
                holder.checkedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkedIcon.setVisibility(View.GONE);
            }
        }


        return convertView;
    }




    /**
     * Child views of one row, stored as the row view's tag.
     */
    class ViewHolder {
        RelativeLayout container;
        TextView nameText;
        ImageView checkedIcon;
    }
}
