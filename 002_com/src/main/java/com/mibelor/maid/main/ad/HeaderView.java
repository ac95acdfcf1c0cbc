package com.mibelor.maid.main.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HeaderView extends LinearLayout {

    public HeaderView(Context context) {
        super(context);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
