/*
 * Navigation strip view that inflates the jrtt_stream_navigate layout into itself and shifts by
 * the inherited moveBy. The inherited isReverse flag decides which way each step goes.
 */
package com.mibelor.maid.home.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mibelor.maid.main.LayoutInflateUtil;

public class StreamNavigateView extends NavigateBaseLayout {

    public StreamNavigateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public StreamNavigateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflateUtil.inflateLayout(getContext(), "jrtt_stream_navigate");
        addView(view);
    }

    /**
     * This method and scrollBackward both lock on this view, so one shift finishes before another
     * starts.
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
     * Moves opposite to scrollForward for the same isReverse value, using the backward distance.
     */
    public synchronized void scrollBackward(float limit) {
        if (isReverse) {
            moveBy(-getBackwardDistance(limit));
        } else {
            moveBy(getBackwardDistance(limit));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Asks the grandparent and its ancestors not to intercept, so touch gestures that start on
        // this strip stay with it instead of being taken by an enclosing container.
        getParent().getParent().requestDisallowInterceptTouchEvent(true);
        return super.onInterceptTouchEvent(ev);
    }
}
