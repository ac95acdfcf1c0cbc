package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DownloadProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int max = 100;
    private int progress;

    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setColor(Color.GRAY);
    }

    public void setProgress(int max, int progress) {
        this.max = max <= 0 ? 100 : max;
        this.progress = Math.max(0, Math.min(progress, this.max));
        invalidate();
    }

    public void reset() {
        progress = 0;
        invalidate();
    }

    public void setBgBlueDrawable(Context context) {
        int id = context.getResources().getIdentifier("download_progress_bg_blue", "drawable", context.getPackageName());
        if (id != 0) {
            setBackgroundResource(id);
        }
        progressPaint.setColor(Color.rgb(0x2b, 0x8c, 0xf7));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        rect.right = getWidth() * progress / (float) max;
        canvas.drawRoundRect(rect, radius, radius, progressPaint);
    }
}
