package com.mibelor.maid.main.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The first-use guide over the main page: dims the screen, cuts a circle around each target view
 * with a hand and a hint beside it. A tap in a circle goes to that guide's listener; any other tap
 * goes to the overlay's own click listener.
 */
public class GuideOverlay extends FrameLayout {
    private final List<Builder> guides = new ArrayList<>();
    private final Paint maskPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] location = new int[2];

    public GuideOverlay(Context context) {
        this(context, null);
    }

    public GuideOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        maskPaint.setColor(0xB3000000);
        textPaint.setColor(Color.WHITE);
    }

    public void addGuide(Builder builder) {
        guides.add(builder);
        invalidate();
    }

    /** Circle of a guide in this view's coordinates: {cx, cy, radius}, or null without a target. */
    private float[] circleOf(Builder guide) {
        if (guide.target == null) {
            return null;
        }
        guide.target.getLocationInWindow(location);
        float x = location[0];
        float y = location[1];
        getLocationInWindow(location);
        float cx = x - location[0] + guide.target.getWidth() / 2f;
        float cy = y - location[1] + guide.target.getHeight() / 2f;
        float radius = Math.max(guide.target.getWidth(), guide.target.getHeight()) / 2f + guide.padding;
        return new float[]{cx, cy, radius};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path mask = new Path();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        for (Builder guide : guides) {
            float[] c = circleOf(guide);
            if (c != null) {
                mask.addCircle(c[0], c[1], c[2], Path.Direction.CW);
            }
        }
        canvas.drawPath(mask, maskPaint);
        for (Builder guide : guides) {
            float[] c = circleOf(guide);
            if (c == null) {
                continue;
            }
            // Position 0 puts the hand and hint above the circle, any other value below it.
            float sign = guide.position == 0 ? -1 : 1;
            float y = c[1] + sign * c[2];
            if (guide.hand != null) {
                float handTop = sign < 0 ? y - guide.hand.getHeight() : y;
                canvas.drawBitmap(guide.hand, c[0] - guide.hand.getWidth() / 2f, handTop, null);
                y = sign < 0 ? handTop : handTop + guide.hand.getHeight();
            }
            if (guide.hint != null) {
                textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        guide.textSize, getResources().getDisplayMetrics()));
                float width = textPaint.measureText(guide.hint);
                float left = Math.max(0, Math.min(c[0] - width / 2f, getWidth() - width));
                canvas.drawText(guide.hint, left, sign < 0 ? y - textPaint.descent() : y - textPaint.ascent(), textPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        for (Builder guide : guides) {
            float[] c = circleOf(guide);
            if (c != null && Math.hypot(event.getX() - c[0], event.getY() - c[1]) <= c[2]) {
                if (guide.listener != null) {
                    guide.listener.onCircleClick();
                }
                return true;
            }
        }
        performClick();
        return true;
    }

    public interface Listener {
        void onCircleClick();
    }

    public static class Builder {
        private View target;
        private int padding;
        private Bitmap hand;
        private int handId;
        private int position;
        private String hint;
        private int textSize = 12;
        private Listener listener;

        public Builder(Context context) {
        }

        public Builder setTarget(View target, int padding) {
            this.target = target;
            this.padding = padding;
            return this;
        }

        public Builder setHand(Bitmap hand, int handId) {
            this.hand = hand;
            this.handId = handId;
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setListener(Listener listener) {
            this.listener = listener;
            return this;
        }
    }
}
