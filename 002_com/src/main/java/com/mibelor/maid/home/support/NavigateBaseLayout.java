package com.mibelor.maid.home.support;

import android.content.Context;
import android.util.AttributeSet;

public class NavigateBaseLayout extends ScrollBaseLayout {

    public NavigateBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NavigateBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
