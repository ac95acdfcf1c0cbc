package com.mibelor.maid.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.galtenor.kxqp.ui.view.WheelView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WheelPickerUtil {
    private static final String TAG = "WheelPickerUtil";
    private static final String PICKER_ASSET = "address.json";

    public interface OnPickListener {
        void onPicked(Dialog dialog, WheelView.Item... items);

        void onCancel(Dialog dialog);
    }

    // 省市与职业的选择数据放在 assets 中
    public static String loadPickerJson(Context context) {
        try (InputStream in = context.getAssets().open(PICKER_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.d(TAG, "loadPickerJson: " + e.getMessage());
            return "";
        }
    }

    public static void showAreaPicker(Context context, Map<WheelView.Item, List<WheelView.Item>> map,
                                      final OnPickListener listener) {
        final List<WheelView.Item> provinces = new ArrayList<>(map.keySet());
        final Map<WheelView.Item, List<WheelView.Item>> cities = map;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        final WheelView provinceWheel = new WheelView(context);
        final WheelView cityWheel = new WheelView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        layout.addView(provinceWheel, params);
        layout.addView(cityWheel, new LinearLayout.LayoutParams(params));
        provinceWheel.setItems(provinces);
        cityWheel.setItems(cities.get(provinces.get(0)));
        provinceWheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                cityWheel.setItems(cities.get(provinces.get(newVal)));
            }
        });
        show(context, layout, listener, provinceWheel, cityWheel);
    }

    public static void showListPicker(Context context, List<WheelView.Item> list, OnPickListener listener) {
        WheelView wheel = new WheelView(context);
        wheel.setItems(list);
        show(context, wheel, listener, wheel);
    }

    private static void show(Context context, android.view.View content, final OnPickListener listener,
                             final WheelView... wheels) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
                    List<WheelView.Item> picked = new ArrayList<>();
                    for (WheelView wheel : wheels) {
                        WheelView.Item item = wheel.getSelectedItem();
                        if (item != null) {
                            picked.add(item);
                        }
                    }
                    listener.onPicked(dialog, picked.toArray(new WheelView.Item[0]));
                });
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> listener.onCancel(dialog));
            }
        });
        dialog.show();
    }
}
