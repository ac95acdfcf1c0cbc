package com.galtenor.kxqp.yingyongbao.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class DownProgress extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable progressDrawable;
    private int max = 100;
    private int progress;

    public DownProgress(Context context) {
        this(context, null);
    }

    public DownProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        max = 100;
        progress = 0;
        trackPaint.setColor(Color.parseColor("#E5E5E5"));
        progressDrawable = new ColorDrawable(Color.parseColor("#3F8EFC"));
        invalidate();
    }

    public void setBgBlueDrawable(Context context) {
        int id = context.getResources().getIdentifier("download_progress_bg_blue", "drawable", context.getPackageName());
        setProgressBaeDrawable(id != 0 ? context.getResources().getDrawable(id, context.getTheme())
                : new ColorDrawable(Color.parseColor("#3F8EFC")));
    }

    public void setBgGreenDrawable(Context context) {
        setProgressBaeDrawable(new ColorDrawable(Color.parseColor("#2DBE60")));
    }

    public void setProgressBaeDrawable(Drawable drawable) {
        progressDrawable = drawable;
        invalidate();
    }

    public void setProgress(int max, int progress) {
        this.max = max <= 0 ? 100 : max;
        this.progress = Math.max(0, Math.min(progress, this.max));
        invalidate();
    }

    public void updateProgress(int max, int progress) {
        setProgress(max, progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, trackPaint);
        if (progressDrawable != null && progress > 0) {
            progressDrawable.setBounds(0, 0, width * progress / max, height);
            progressDrawable.draw(canvas);
        }
    }
}
