package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SwitchButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean toggleOn = false;
    private OnSwitchListener listener;

    public interface OnSwitchListener {
        void onSwitch(SwitchButton switchButton, boolean toSwitchOn);
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnSwitchButtonClickListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    // 用户操作切换：改变状态并通知监听
    public void toggle() {
        setToggle(!toggleOn);
        if (listener != null) {
            listener.onSwitch(this, toggleOn);
        }
    }

    // 代码设置状态，不通知监听
    public void setToggle(boolean on) {
        toggleOn = on;
        invalidate();
    }

    public void setToggleIndrect(boolean on) {
        setToggle(on);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float r = h / 2f;
        paint.setColor(toggleOn ? Color.rgb(0x4c, 0xd9, 0x64) : Color.rgb(0xdd, 0xdd, 0xdd));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        float cx = toggleOn ? w - r : r;
        canvas.drawCircle(cx, r, r - 2, paint);
    }
}
