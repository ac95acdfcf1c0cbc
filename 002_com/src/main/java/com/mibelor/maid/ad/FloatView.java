package com.mibelor.maid.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The news-stream panel that slides over the main page: expanded it covers the page, collapsed
 * it rests below; with dragging on it follows the finger.
 */
public class FloatView extends FrameLayout {

    public interface StreamPositionCallBack {
        void onCollapsed();

        void onExpanded();
    }

    private StreamPositionCallBack callBack;
    private boolean draggable = true;
    private boolean expanded;
    private float downY;
    private float downTranslation;

    public FloatView(Context context) {
        super(context);
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setStreamPositionCallBack(StreamPositionCallBack callBack) {
        this.callBack = callBack;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        setVisibility(VISIBLE);
        animate().translationY(0).start();
        expanded = true;
        if (callBack != null) {
            callBack.onExpanded();
        }
    }

    public void collapse() {
        animate().translationY(getHeight() / 2f).start();
        expanded = false;
        if (callBack != null) {
            callBack.onCollapsed();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (draggable && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
            downTranslation = getTranslationY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!draggable) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getRawY();
                downTranslation = getTranslationY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setTranslationY(Math.max(0, downTranslation + event.getRawY() - downY));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getTranslationY() < getHeight() / 4f) {
                    expand();
                } else {
                    collapse();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
