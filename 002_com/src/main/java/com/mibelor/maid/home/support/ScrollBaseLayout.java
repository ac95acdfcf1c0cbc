package com.mibelor.maid.home.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ScrollBaseLayout extends FrameLayout {
    public boolean moveBack;
    protected boolean isReverse;
    protected int startOffset;
    protected int showStopMarginTop;
    protected int hideStopMarginTop;
    protected int needMoveHeight;
    protected float moved;

    public ScrollBaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
        moved = 0;
    }

    public void setShowStopMarginTop(int showStopMarginTop) {
        this.showStopMarginTop = showStopMarginTop;
    }

    public void setHideStopMarginTop(int hideStopMarginTop) {
        this.hideStopMarginTop = hideStopMarginTop;
    }

    public void setNeedMoveHeight(int needMoveHeight) {
        this.needMoveHeight = needMoveHeight;
        isReverse = moveBack;
        moved = 0;
    }

    protected float getForwardDistance(float limit) {
        return Math.max(0, Math.min(limit, needMoveHeight - moved));
    }

    protected float getBackwardDistance(float limit) {
        return Math.max(0, Math.min(limit, moved));
    }

    protected void moveBy(float distance) {
        moved += isReverse ? distance : -distance;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        lp.topMargin += (int) distance;
        setLayoutParams(lp);
    }
}
