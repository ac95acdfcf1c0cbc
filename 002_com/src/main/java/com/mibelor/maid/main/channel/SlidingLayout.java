package com.mibelor.maid.main.channel;

import android.content.Context;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

/** The swipe-to-close frame a content page is wrapped in. */
public class SlidingLayout extends SlidingPaneLayout {

    public SlidingLayout(Context context) {
        super(context);
    }
}
