package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

public class GearView extends View {
    private static final int TEETH = 8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public GearView(Context context) {
        super(context);
        int id = context.getResources().getIdentifier("open_app_gear_size", "dimen", context.getPackageName());
        size = id != 0 ? (int) context.getResources().getDimension(id) : DisplayUtil.dip2px(context, 48);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 10f);
    }

    public void setPosition(int centerX, int centerY) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.leftMargin = centerX - size / 2;
        params.topMargin = centerY - size / 2;
        setLayoutParams(params);
    }

    public void start() {
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        startAnimation(rotate);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float outer = Math.min(cx, cy) - paint.getStrokeWidth() / 2;
        float inner = outer * 0.65f;
        canvas.drawCircle(cx, cy, inner, paint);
        for (int i = 0; i < TEETH; i++) {
            double angle = 2 * Math.PI * i / TEETH;
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            canvas.drawLine(cx + inner * cos, cy + inner * sin, cx + outer * cos, cy + outer * sin, paint);
        }
    }
}
