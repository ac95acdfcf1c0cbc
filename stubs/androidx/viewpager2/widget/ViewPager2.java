// Stand-in for androidx.viewpager2.widget.ViewPager2 (AAR not served as a jar): called members only.
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class ViewPager2 extends ViewGroup {
    public static final int ORIENTATION_HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int ORIENTATION_VERTICAL = RecyclerView.VERTICAL;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public abstract static class OnPageChangeCallback {
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

    private final ArrayList<OnPageChangeCallback> mCallbacks = new ArrayList<>();
    private final ArrayList<RecyclerView.ViewHolder> mHolders = new ArrayList<>();
    private RecyclerView.Adapter mAdapter;
    private int mOrientation = ORIENTATION_HORIZONTAL;
    private int mCurrentItem;
    private int mScrollState = SCROLL_STATE_IDLE;
    private RecyclerView.ViewHolder mShown;
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            dataSetChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            dataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            dataSetChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            dataSetChanged();
        }
    };

    private final int mTouchSlop;
    private float mInitialX;
    private float mInitialY;
    private boolean mIsBeingDragged;

    public ViewPager2(Context context) {
        this(context, null);
    }

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
    }

    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
        }
        clearPages();
        mAdapter = adapter;
        mCurrentItem = 0;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
            showPage();
        }
    }

    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }

    public void registerOnPageChangeCallback(OnPageChangeCallback callback) {
        mCallbacks.add(callback);
    }

    public void unregisterOnPageChangeCallback(OnPageChangeCallback callback) {
        mCallbacks.remove(callback);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public int getScrollState() {
        return mScrollState;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getItemCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, mAdapter.getItemCount() - 1));
        if (item == mCurrentItem && mScrollState == SCROLL_STATE_IDLE) {
            return;
        }
        boolean changed = item != mCurrentItem;
        mCurrentItem = item;
        if (smoothScroll) {
            setScrollState(SCROLL_STATE_SETTLING);
        }
        if (changed) {
            for (OnPageChangeCallback callback : new ArrayList<>(mCallbacks)) {
                callback.onPageSelected(item);
            }
        }
        showPage();
        for (OnPageChangeCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onPageScrolled(item, 0f, 0);
        }
        setScrollState(SCROLL_STATE_IDLE);
    }

    private void setScrollState(int state) {
        if (mScrollState == state) {
            return;
        }
        mScrollState = state;
        for (OnPageChangeCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onPageScrollStateChanged(state);
        }
    }

    private void clearPages() {
        removeAllViews();
        mHolders.clear();
        mShown = null;
    }

    private void dataSetChanged() {
        clearPages();
        int count = mAdapter.getItemCount();
        if (mCurrentItem >= count) {
            mCurrentItem = Math.max(0, count - 1);
            if (count > 0) {
                for (OnPageChangeCallback callback : new ArrayList<>(mCallbacks)) {
                    callback.onPageSelected(mCurrentItem);
                }
            }
        }
        showPage();
    }

    private void showPage() {
        int count = mAdapter != null ? mAdapter.getItemCount() : 0;
        if (count == 0) {
            clearPages();
            return;
        }
        while (mHolders.size() < count) {
            mHolders.add(null);
        }
        RecyclerView.ViewHolder holder = mHolders.get(mCurrentItem);
        if (holder == null) {
            holder = mAdapter.createViewHolder(this, mAdapter.getItemViewType(mCurrentItem));
            mHolders.set(mCurrentItem, holder);
        }
        if (mShown != null && mShown != holder) {
            removeView(mShown.itemView);
        }
        mAdapter.bindViewHolder(holder, mCurrentItem);
        if (holder.itemView.getParent() == null) {
            addView(holder.itemView);
        }
        mShown = holder;
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float main = Math.abs(mOrientation == ORIENTATION_HORIZONTAL ? ev.getX() - mInitialX : ev.getY() - mInitialY);
                float cross = Math.abs(mOrientation == ORIENTATION_HORIZONTAL ? ev.getY() - mInitialY : ev.getX() - mInitialX);
                if (!mIsBeingDragged && main > mTouchSlop && main > cross) {
                    startDrag();
                }
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float delta = mOrientation == ORIENTATION_HORIZONTAL ? ev.getX() - mInitialX : ev.getY() - mInitialY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = ev.getX();
                mInitialY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && Math.abs(delta) > mTouchSlop) {
                    startDrag();
                }
                if (mIsBeingDragged && mShown != null) {
                    int size = mOrientation == ORIENTATION_HORIZONTAL ? getWidth() : getHeight();
                    if (mOrientation == ORIENTATION_HORIZONTAL) {
                        mShown.itemView.setTranslationX(delta);
                    } else {
                        mShown.itemView.setTranslationY(delta);
                    }
                    if (size > 0) {
                        int position = delta < 0 ? mCurrentItem : Math.max(0, mCurrentItem - 1);
                        float offset = delta < 0 ? -delta / size : 1f - delta / size;
                        for (OnPageChangeCallback callback : new ArrayList<>(mCallbacks)) {
                            callback.onPageScrolled(position, offset, (int) (offset * size));
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    if (mShown != null) {
                        mShown.itemView.setTranslationX(0f);
                        mShown.itemView.setTranslationY(0f);
                    }
                    int size = mOrientation == ORIENTATION_HORIZONTAL ? getWidth() : getHeight();
                    int target = mCurrentItem;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(delta) > size / 4f) {
                        target = delta < 0 ? mCurrentItem + 1 : mCurrentItem - 1;
                    }
                    setScrollState(SCROLL_STATE_SETTLING);
                    setCurrentItem(target, true);
                    setScrollState(SCROLL_STATE_IDLE);
                }
                return true;
            default:
                return true;
        }
    }

    private void startDrag() {
        mIsBeingDragged = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        setScrollState(SCROLL_STATE_DRAGGING);
    }
}
