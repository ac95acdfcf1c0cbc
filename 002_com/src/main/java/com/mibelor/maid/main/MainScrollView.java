package com.mibelor.maid.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The main page's vertical scroller. */
public class MainScrollView extends ScrollView {

    public MainScrollView(Context context) {
        super(context);
    }

    public MainScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollToPosition(int x, int y) {
        smoothScrollTo(x, y);
    }
}
