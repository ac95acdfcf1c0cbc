// Stand-in for androidx.slidingpanelayout.widget.SlidingPaneLayout (AAR not served as a jar): called members only.
package androidx.slidingpanelayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SlidingPaneLayout extends ViewGroup {
    private static final int DEFAULT_OVERHANG_SIZE = 32;

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelOpened(View panel);

        void onPanelClosed(View panel);
    }

    public static class SimplePanelSlideListener implements PanelSlideListener {
        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelOpened(View panel) {
        }

        @Override
        public void onPanelClosed(View panel) {
        }
    }

    private int mSliderFadeColor;
    private int mOverhangSize;
    private View mSlideableView;
    private float mSlideOffset;
    private int mSlideRange;
    private PanelSlideListener mPanelSlideListener;
    private final List<PanelSlideListener> mPanelSlideListeners = new ArrayList<>();

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private float mDragStartOffset;
    private boolean mIsBeingDragged;
    private VelocityTracker mVelocityTracker;

    public SlidingPaneLayout(Context context) {
        this(context, null);
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        mOverhangSize = (int) (DEFAULT_OVERHANG_SIZE * density + 0.5f);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMinFlingVelocity = (int) (400 * density);
    }

    @Deprecated
    public void setPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListener = listener;
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListeners.add(listener);
    }

    public void removePanelSlideListener(PanelSlideListener listener) {
        mPanelSlideListeners.remove(listener);
    }

    public void setSliderFadeColor(int color) {
        mSliderFadeColor = color;
    }

    public int getSliderFadeColor() {
        return mSliderFadeColor;
    }

    public boolean openPane() {
        return settleTo(1f);
    }

    public boolean closePane() {
        return settleTo(0f);
    }

    public boolean isOpen() {
        return mSlideableView == null || mSlideOffset == 1f;
    }

    public boolean isSlideable() {
        return mSlideableView != null;
    }

    private boolean settleTo(float offset) {
        if (mSlideableView == null) {
            return false;
        }
        mSlideOffset = offset;
        requestLayout();
        dispatchOnPanelSlide(mSlideableView);
        if (offset == 1f) {
            dispatchOnPanelOpened(mSlideableView);
        } else if (offset == 0f) {
            dispatchOnPanelClosed(mSlideableView);
        }
        return true;
    }

    private void dispatchOnPanelSlide(View panel) {
        for (PanelSlideListener listener : new ArrayList<>(mPanelSlideListeners)) {
            listener.onPanelSlide(panel, mSlideOffset);
        }
        if (mPanelSlideListener != null) {
            mPanelSlideListener.onPanelSlide(panel, mSlideOffset);
        }
    }

    private void dispatchOnPanelOpened(View panel) {
        for (PanelSlideListener listener : new ArrayList<>(mPanelSlideListeners)) {
            listener.onPanelOpened(panel);
        }
        if (mPanelSlideListener != null) {
            mPanelSlideListener.onPanelOpened(panel);
        }
    }

    private void dispatchOnPanelClosed(View panel) {
        for (PanelSlideListener listener : new ArrayList<>(mPanelSlideListeners)) {
            listener.onPanelClosed(panel);
        }
        if (mPanelSlideListener != null) {
            mPanelSlideListener.onPanelClosed(panel);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        int widthAvailable = widthSize - getPaddingLeft() - getPaddingRight();
        int heightAvailable = heightSize - getPaddingTop() - getPaddingBottom();
        int widthRemaining = widthAvailable;
        mSlideableView = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int horizontalMargin = lp.leftMargin + lp.rightMargin;
            int childWidthSpec;
            if (lp.width == LayoutParams.WRAP_CONTENT) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(widthAvailable - horizontalMargin, MeasureSpec.AT_MOST);
            } else if (lp.width == LayoutParams.MATCH_PARENT) {
                childWidthSpec = MeasureSpec.makeMeasureSpec(widthAvailable - horizontalMargin, MeasureSpec.EXACTLY);
            } else {
                childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
            }
            int childHeightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(heightAvailable, MeasureSpec.EXACTLY),
                    lp.topMargin + lp.bottomMargin, lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            widthRemaining -= child.getMeasuredWidth() + horizontalMargin;
            if (widthRemaining < 0) {
                mSlideableView = child;
            }
        }
        if (mSlideableView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mSlideableView.getLayoutParams();
            int fixedWidth = widthAvailable - mOverhangSize - lp.leftMargin - lp.rightMargin;
            mSlideableView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, fixedWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mSlideableView.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int paddingStart = getPaddingLeft();
        int xStart = paddingStart;
        int nextXStart = xStart;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            if (child == mSlideableView) {
                int margin = lp.leftMargin + lp.rightMargin;
                int range = Math.min(nextXStart, width - getPaddingRight() - mOverhangSize) - xStart - margin;
                mSlideRange = Math.max(0, range);
                xStart += (int) (mSlideRange * mSlideOffset) + lp.leftMargin;
            } else {
                xStart = nextXStart;
            }
            int childTop = getPaddingTop() + lp.topMargin;
            child.layout(xStart, childTop, xStart + childWidth, childTop + child.getMeasuredHeight());
            nextXStart += child.getWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mSlideableView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mInitialMotionX;
                float dy = Math.abs(ev.getY() - mInitialMotionY);
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > dy) {
                    mIsBeingDragged = true;
                    mDragStartOffset = mSlideOffset;
                }
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mSlideableView == null) {
            return super.onTouchEvent(ev);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionX = ev.getX();
                mInitialMotionY = ev.getY();
                mDragStartOffset = mSlideOffset;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSlideRange > 0) {
                    float offset = mDragStartOffset + (ev.getX() - mInitialMotionX) / mSlideRange;
                    mSlideOffset = Math.max(0f, Math.min(1f, offset));
                    requestLayout();
                    dispatchOnPanelSlide(mSlideableView);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocity = mVelocityTracker.getXVelocity();
                boolean open = velocity > mMinFlingVelocity || (velocity > -mMinFlingVelocity && mSlideOffset > 0.5f);
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mIsBeingDragged = false;
                settleTo(open ? 1f : 0f);
                break;
            default:
                break;
        }
        return true;
    }
}
