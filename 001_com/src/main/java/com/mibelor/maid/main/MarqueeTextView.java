package com.mibelor.maid.main;

import android.content.Context;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        super(context);
    }

    // 始终视为获得焦点，跑马灯才会滚动
    @Override
    public boolean isFocused() {
        return true;
    }
}
