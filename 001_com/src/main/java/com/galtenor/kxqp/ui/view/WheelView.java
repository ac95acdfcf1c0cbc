package com.galtenor.kxqp.ui.view;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends NumberPicker {

    public static class Item {
        public String type;
        public String id;
        public String name;
    }

    private List<Item> items = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setWrapSelectorWheel(false);
    }

    public void setItems(List<Item> items) {
        this.items = items;
        String[] names = new String[Math.max(items.size(), 1)];
        for (int i = 0; i < items.size(); i++) {
            names[i] = items.get(i).name;
        }
        if (items.isEmpty()) {
            names[0] = "";
        }
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(names.length - 1);
        setDisplayedValues(names);
        setValue(0);
    }

    public Item getSelectedItem() {
        return items.isEmpty() ? null : items.get(getValue());
    }
}
