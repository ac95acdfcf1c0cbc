package com.mibelor.maid.pay;

import android.content.Context;
import android.widget.FrameLayout;

public class TabItemView extends FrameLayout {

    public TabItemView(Context context) {
        super(context);
    }
}
