// Stand-in for androidx.recyclerview.widget.RecyclerView (AAR not served as a jar): called members only.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;
    public static final int INVALID_TYPE = -1;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private final ArrayList<ItemDecoration> mItemDecorations = new ArrayList<>();
    private final ArrayList<ViewHolder> mHolders = new ArrayList<>();
    private final State mState = new State();
    private final Rect mTempRect = new Rect();
    private boolean mHasFixedSize;
    private final AdapterDataObserver mObserver = new RecyclerViewDataObserver();

    private final int mTouchSlop;
    private float mInitialX;
    private float mInitialY;
    private float mLastX;
    private float mLastY;
    private boolean mIsBeingDragged;
    private int mContentWidth;
    private int mContentHeight;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
            mAdapter.onDetachedFromRecyclerView(this);
        }
        removeAllHolders();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
            adapter.onAttachedToRecyclerView(this);
            rebuildAll();
        }
        requestLayout();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        if (layout != null) {
            if (layout.mRecyclerView != null) {
                throw new IllegalArgumentException("LayoutManager " + layout
                        + " is already attached to a RecyclerView: " + layout.mRecyclerView);
            }
            layout.mRecyclerView = this;
        }
        scrollTo(0, 0);
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        mHasFixedSize = hasFixedSize;
    }

    public boolean hasFixedSize() {
        return mHasFixedSize;
    }

    public void addItemDecoration(ItemDecoration decor) {
        addItemDecoration(decor, -1);
    }

    public void addItemDecoration(ItemDecoration decor, int index) {
        if (index < 0) {
            mItemDecorations.add(decor);
        } else {
            mItemDecorations.add(index, decor);
        }
        requestLayout();
        invalidate();
    }

    public void removeItemDecoration(ItemDecoration decor) {
        mItemDecorations.remove(decor);
        requestLayout();
        invalidate();
    }

    public int getItemDecorationCount() {
        return mItemDecorations.size();
    }

    public ViewHolder getChildViewHolder(View child) {
        for (ViewHolder holder : mHolders) {
            if (holder.itemView == child) {
                return holder;
            }
        }
        throw new IllegalArgumentException("View " + child + " is not a direct child of " + this);
    }

    public int getChildAdapterPosition(View child) {
        for (ViewHolder holder : mHolders) {
            if (holder.itemView == child) {
                return holder.getAdapterPosition();
            }
        }
        return NO_POSITION;
    }

    public int getChildLayoutPosition(View child) {
        return getChildAdapterPosition(child);
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        if (position < 0 || position >= mHolders.size()) {
            return null;
        }
        return mHolders.get(position);
    }

    public void scrollToPosition(int position) {
        if (position < 0 || position >= mHolders.size()) {
            return;
        }
        View child = mHolders.get(position).itemView;
        if (isVertical()) {
            scrollTo(0, clamp(child.getTop() - getPaddingTop(), maxScrollY()));
        } else {
            scrollTo(clamp(child.getLeft() - getPaddingLeft(), maxScrollX()), 0);
        }
    }

    public void smoothScrollToPosition(int position) {
        scrollToPosition(position);
    }

    private boolean isVertical() {
        return mLayout == null || mLayout.getLayoutOrientation() == VERTICAL;
    }

    private void removeAllHolders() {
        for (ViewHolder holder : mHolders) {
            holder.mPosition = NO_POSITION;
            if (mAdapter != null) {
                mAdapter.onViewRecycled(holder);
            }
        }
        mHolders.clear();
        removeAllViews();
    }

    private void rebuildAll() {
        int count = mAdapter.getItemCount();
        ArrayList<ViewHolder> old = new ArrayList<>(mHolders);
        mHolders.clear();
        removeAllViews();
        for (int pos = 0; pos < count; pos++) {
            int type = mAdapter.getItemViewType(pos);
            ViewHolder holder = null;
            for (int i = 0; i < old.size(); i++) {
                if (old.get(i).mItemViewType == type) {
                    holder = old.remove(i);
                    break;
                }
            }
            if (holder == null) {
                holder = mAdapter.createViewHolder(this, type);
            }
            mHolders.add(holder);
            mAdapter.bindViewHolder(holder, pos);
            addHolderView(holder, -1);
        }
        for (ViewHolder holder : old) {
            holder.mPosition = NO_POSITION;
            mAdapter.onViewRecycled(holder);
        }
        requestLayout();
        invalidate();
    }

    private void addHolderView(ViewHolder holder, int index) {
        View view = holder.itemView;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        LayoutParams rvlp;
        if (lp == null) {
            rvlp = generateDefaultLayoutParams();
        } else if (lp instanceof LayoutParams) {
            rvlp = (LayoutParams) lp;
        } else {
            rvlp = generateLayoutParams(lp);
        }
        addView(view, index, rvlp);
    }

    private void itemRangeChanged(int positionStart, int itemCount, Object payload) {
        List<Object> payloads = payload == null ? Collections.emptyList() : Collections.singletonList(payload);
        for (int pos = positionStart; pos < positionStart + itemCount && pos < mHolders.size(); pos++) {
            ViewHolder holder = mHolders.get(pos);
            int type = mAdapter.getItemViewType(pos);
            if (holder.mItemViewType != type) {
                removeView(holder.itemView);
                holder.mPosition = NO_POSITION;
                holder = mAdapter.createViewHolder(this, type);
                mHolders.set(pos, holder);
                mAdapter.bindViewHolder(holder, pos);
                addHolderView(holder, pos);
            } else {
                mAdapter.bindViewHolder(holder, pos, payloads);
            }
        }
        requestLayout();
        invalidate();
    }

    private void itemRangeInserted(int positionStart, int itemCount) {
        if (positionStart > mHolders.size()) {
            rebuildAll();
            return;
        }
        for (int i = 0; i < itemCount; i++) {
            int pos = positionStart + i;
            ViewHolder holder = mAdapter.createViewHolder(this, mAdapter.getItemViewType(pos));
            mHolders.add(pos, holder);
            mAdapter.bindViewHolder(holder, pos);
            addHolderView(holder, pos);
        }
        renumber();
    }

    private void itemRangeRemoved(int positionStart, int itemCount) {
        for (int i = 0; i < itemCount && positionStart < mHolders.size(); i++) {
            ViewHolder holder = mHolders.remove(positionStart);
            removeView(holder.itemView);
            holder.mPosition = NO_POSITION;
            mAdapter.onViewRecycled(holder);
        }
        renumber();
    }

    private void itemMoved(int from, int to) {
        ViewHolder holder = mHolders.remove(from);
        mHolders.add(to, holder);
        removeView(holder.itemView);
        addHolderView(holder, to);
        renumber();
    }

    private void renumber() {
        for (int i = 0; i < mHolders.size(); i++) {
            mHolders.get(i).mPosition = i;
        }
        requestLayout();
        invalidate();
    }

    private class RecyclerViewDataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            rebuildAll();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            itemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            itemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            itemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            for (int i = 0; i < itemCount; i++) {
                itemMoved(fromPosition + i, toPosition + i);
            }
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        if (mLayout != null) {
            return mLayout.generateDefaultLayoutParams();
        }
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean vertical = isVertical();
        int span = mLayout != null ? Math.max(1, mLayout.getSpanCount()) : 1;
        int widthMode = MeasureSpec.getMode(widthSpec);
        int heightMode = MeasureSpec.getMode(heightSpec);
        int widthSize = MeasureSpec.getSize(widthSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);
        int padH = getPaddingLeft() + getPaddingRight();
        int padV = getPaddingTop() + getPaddingBottom();
        int crossSize = vertical ? widthSize - padH : heightSize - padV;
        boolean crossKnown = vertical ? widthMode != MeasureSpec.UNSPECIFIED : heightMode != MeasureSpec.UNSPECIFIED;
        int cell = crossKnown ? Math.max(0, crossSize / span) : 0;

        int mainTotal = 0;
        int crossMax = 0;
        int lineMain = 0;
        int lineCross = 0;
        mState.mItemCount = mHolders.size();
        for (int i = 0; i < mHolders.size(); i++) {
            View child = mHolders.get(i).itemView;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect insets = getItemDecorInsets(child, lp);
            int insetH = insets.left + insets.right + lp.leftMargin + lp.rightMargin;
            int insetV = insets.top + insets.bottom + lp.topMargin + lp.bottomMargin;
            int childWidthSpec;
            int childHeightSpec;
            if (vertical) {
                childWidthSpec = crossSpec(crossKnown, cell - insetH, lp.width, span > 1);
                childHeightSpec = mainSpec(lp.height, heightMode == MeasureSpec.UNSPECIFIED ? 0 : heightSize - padV - insetV);
            } else {
                childWidthSpec = mainSpec(lp.width, widthMode == MeasureSpec.UNSPECIFIED ? 0 : widthSize - padH - insetH);
                childHeightSpec = crossSpec(crossKnown, cell - insetV, lp.height, span > 1);
            }
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            int main = vertical ? child.getMeasuredHeight() + insetV : child.getMeasuredWidth() + insetH;
            int cross = vertical ? child.getMeasuredWidth() + insetH : child.getMeasuredHeight() + insetV;
            lineMain = Math.max(lineMain, main);
            lineCross += crossKnown && span > 1 ? cell : cross;
            if (i % span == span - 1 || i == mHolders.size() - 1) {
                mainTotal += lineMain;
                crossMax = Math.max(crossMax, lineCross);
                lineMain = 0;
                lineCross = 0;
            }
        }
        int contentWidth = (vertical ? crossMax : mainTotal) + padH;
        int contentHeight = (vertical ? mainTotal : crossMax) + padV;
        mContentWidth = contentWidth;
        mContentHeight = contentHeight;
        setMeasuredDimension(resolve(widthMode, widthSize, contentWidth), resolve(heightMode, heightSize, contentHeight));
    }

    private static int resolve(int mode, int size, int content) {
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        if (mode == MeasureSpec.AT_MOST) {
            return Math.min(size, content);
        }
        return content;
    }

    private static int crossSpec(boolean known, int available, int lpSize, boolean fill) {
        if (lpSize >= 0) {
            return MeasureSpec.makeMeasureSpec(lpSize, MeasureSpec.EXACTLY);
        }
        if (!known) {
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        available = Math.max(0, available);
        if (lpSize == LayoutParams.MATCH_PARENT || fill) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
    }

    private static int mainSpec(int lpSize, int available) {
        if (lpSize >= 0) {
            return MeasureSpec.makeMeasureSpec(lpSize, MeasureSpec.EXACTLY);
        }
        if (lpSize == LayoutParams.MATCH_PARENT && available > 0) {
            return MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    private Rect getItemDecorInsets(View child, LayoutParams lp) {
        lp.mDecorInsets.set(0, 0, 0, 0);
        for (ItemDecoration decoration : mItemDecorations) {
            mTempRect.set(0, 0, 0, 0);
            decoration.getItemOffsets(mTempRect, child, this, mState);
            lp.mDecorInsets.left += mTempRect.left;
            lp.mDecorInsets.top += mTempRect.top;
            lp.mDecorInsets.right += mTempRect.right;
            lp.mDecorInsets.bottom += mTempRect.bottom;
        }
        return lp.mDecorInsets;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean vertical = isVertical();
        int span = mLayout != null ? Math.max(1, mLayout.getSpanCount()) : 1;
        int crossSize = vertical ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        int cell = crossSize / span;
        int mainPos = vertical ? getPaddingTop() : getPaddingLeft();
        int lineMain = 0;
        for (int i = 0; i < mHolders.size(); i++) {
            View child = mHolders.get(i).itemView;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int column = i % span;
            if (child.getVisibility() != GONE) {
                Rect insets = lp.mDecorInsets;
                int crossStart = (vertical ? getPaddingLeft() : getPaddingTop()) + column * cell;
                int left;
                int top;
                if (vertical) {
                    left = crossStart + insets.left + lp.leftMargin;
                    top = mainPos + insets.top + lp.topMargin;
                    lineMain = Math.max(lineMain, child.getMeasuredHeight() + insets.top + insets.bottom
                            + lp.topMargin + lp.bottomMargin);
                } else {
                    left = mainPos + insets.left + lp.leftMargin;
                    top = crossStart + insets.top + lp.topMargin;
                    lineMain = Math.max(lineMain, child.getMeasuredWidth() + insets.left + insets.right
                            + lp.leftMargin + lp.rightMargin);
                }
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            if (column == span - 1 || i == mHolders.size() - 1) {
                mainPos += lineMain;
                lineMain = 0;
            }
        }
        if (vertical) {
            scrollTo(0, clamp(getScrollY(), maxScrollY()));
        } else {
            scrollTo(clamp(getScrollX(), maxScrollX()), 0);
        }
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration decoration : mItemDecorations) {
            decoration.onDraw(c, this, mState);
        }
    }

    @Override
    public void draw(Canvas c) {
        super.draw(c);
        for (ItemDecoration decoration : mItemDecorations) {
            decoration.onDrawOver(c, this, mState);
        }
    }

    private int maxScrollY() {
        return Math.max(0, mContentHeight - getHeight());
    }

    private int maxScrollX() {
        return Math.max(0, mContentWidth - getWidth());
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(max, value));
    }

    @Override
    public boolean canScrollVertically(int direction) {
        if (!isVertical()) {
            return false;
        }
        return direction < 0 ? getScrollY() > 0 : getScrollY() < maxScrollY();
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        if (isVertical()) {
            return false;
        }
        return direction < 0 ? getScrollX() > 0 : getScrollX() < maxScrollX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = mLastX = e.getX();
                mInitialY = mLastY = e.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(e.getX() - mInitialX);
                float dy = Math.abs(e.getY() - mInitialY);
                boolean vertical = isVertical();
                if ((vertical ? dy : dx) > mTouchSlop && (vertical ? maxScrollY() : maxScrollX()) > 0) {
                    mIsBeingDragged = true;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = mLastX = e.getX();
                mInitialY = mLastY = e.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isVertical()) {
                    scrollTo(0, clamp((int) (getScrollY() + mLastY - e.getY()), maxScrollY()));
                } else {
                    scrollTo(clamp((int) (getScrollX() + mLastX - e.getX()), maxScrollX()), 0);
                }
                mLastX = e.getX();
                mLastY = e.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                return true;
            default:
                return true;
        }
    }

    public static class LayoutParams extends MarginLayoutParams {
        final Rect mDecorInsets = new Rect();

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public static class State {
        int mItemCount;

        public int getItemCount() {
            return mItemCount;
        }
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void onDrawOver(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        public abstract LayoutParams generateDefaultLayoutParams();

        int getLayoutOrientation() {
            return VERTICAL;
        }

        int getSpanCount() {
            return 1;
        }

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }

        public int getItemCount() {
            Adapter adapter = mRecyclerView != null ? mRecyclerView.getAdapter() : null;
            return adapter != null ? adapter.getItemCount() : 0;
        }

        public void requestLayout() {
            if (mRecyclerView != null) {
                mRecyclerView.requestLayout();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType = INVALID_TYPE;
        long mItemId = NO_ID;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return mPosition;
        }

        public final int getBindingAdapterPosition() {
            return getAdapterPosition();
        }

        public final int getAbsoluteAdapterPosition() {
            return getAdapterPosition();
        }

        public final int getLayoutPosition() {
            return mPosition;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }

        public final long getItemId() {
            return mItemId;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{" + Integer.toHexString(hashCode()) + " position=" + mPosition + "}";
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            onItemRangeChanged(positionStart, itemCount);
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final ArrayList<AdapterDataObserver> mObservers = new ArrayList<>();
        private boolean mHasStableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public void onBindViewHolder(VH holder, int position, List<Object> payloads) {
            onBindViewHolder(holder, position);
        }

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public void setHasStableIds(boolean hasStableIds) {
            mHasStableIds = hasStableIds;
        }

        public final boolean hasStableIds() {
            return mHasStableIds;
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            if (holder.itemView.getParent() != null) {
                throw new IllegalStateException("ViewHolder views must not be attached when created. "
                        + "Ensure that you are not passing 'true' to the attachToRoot parameter of "
                        + "LayoutInflater.inflate(..., boolean attachToRoot)");
            }
            holder.mItemViewType = viewType;
            return holder;
        }

        public final void bindViewHolder(VH holder, int position) {
            bindViewHolder(holder, position, Collections.emptyList());
        }

        final void bindViewHolder(VH holder, int position, List<Object> payloads) {
            holder.mPosition = position;
            if (mHasStableIds) {
                holder.mItemId = getItemId(position);
            }
            onBindViewHolder(holder, position, payloads);
        }

        public void onViewRecycled(VH holder) {
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            if (mObservers.contains(observer)) {
                throw new IllegalStateException("Observer " + observer + " is already registered.");
            }
            mObservers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.remove(observer);
        }

        public final boolean hasObservers() {
            return !mObservers.isEmpty();
        }

        public final void notifyDataSetChanged() {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1, null);
        }

        public final void notifyItemChanged(int position, Object payload) {
            notifyItemRangeChanged(position, 1, payload);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount, null);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount, Object payload) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeChanged(positionStart, itemCount, payload);
            }
        }

        public final void notifyItemInserted(int position) {
            notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeInserted(positionStart, itemCount);
            }
        }

        public final void notifyItemRemoved(int position) {
            notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeRemoved(positionStart, itemCount);
            }
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onItemRangeMoved(fromPosition, toPosition, 1);
            }
        }
    }
}
