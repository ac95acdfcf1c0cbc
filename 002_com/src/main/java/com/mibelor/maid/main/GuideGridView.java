package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.mibelor.maid.main.ad.GuideListener;

/** The app grid: draws split lines between its cells and tells a listener when it first shows items. */
public class GuideGridView extends GridView {
    private final Paint linePaint = new Paint();
    private GuideListener guideListener;
    private boolean guideShown;

    public GuideGridView(Context context) {
        super(context);
    }

    public GuideGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGuideListener(GuideListener listener) {
        guideListener = listener;
    }

    public void setSpliteLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!guideShown && getChildCount() > 0 && guideListener != null) {
            guideShown = true;
            guideListener.onGuideShown();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (linePaint.getColor() == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), linePaint);
            canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), linePaint);
        }
    }
}
