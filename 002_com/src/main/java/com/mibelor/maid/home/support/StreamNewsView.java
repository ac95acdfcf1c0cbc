/*
 * News panel view that inflates the jrtt_stream_news layout into itself and moves it through the
 * inherited moveBy. The inherited isReverse flag sets the direction of each step.
 */
package com.mibelor.maid.home.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mibelor.maid.main.LayoutInflateUtil;

public class StreamNewsView extends ScrollBaseLayout {

    public StreamNewsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public StreamNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflateUtil.inflateLayout(getContext(), "jrtt_stream_news");
        addView(view);
    }

    /**
     * Locks on this view like scrollBackward does, so the two never shift the view at the same
     * time.
     */
    public synchronized void scrollForward(float limit) {
        // 根据方向标志决定平移的正负
        if (isReverse) {
            moveBy(getForwardDistance(limit));
        } else {
            moveBy(-getForwardDistance(limit));
        }
    }

    /**
     * Mirrors scrollForward: for the same isReverse value the sign of the step is inverted.
     */
    public synchronized void scrollBackward(float limit) {
        if (isReverse) {
            moveBy(-getBackwardDistance(limit));
        } else {
            moveBy(getBackwardDistance(limit));
        }
    }
}
