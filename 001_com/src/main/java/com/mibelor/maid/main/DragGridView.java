/*
 * A GridView that lets the user long-press a cell and drag it to another slot, and draws separator
 * lines between cells whose width animates in edit or delete mode. On a touch down,
 * dispatchTouchEvent records coordinates, copies the pressed cell into dragBitmap and schedules
 * longPressRunnable; when that fires, dragging is set and a floating ImageView is added through
 * the WindowManager. Later move events reach onTouchEvent, which moves that image, calls
 * adjustItemsForDrag to slide neighbouring cells with translate animations and posts
 * autoScrollRunnable to scroll the outer scroller near its borders. On lift, finishDrag removes
 * the image and saves the move through InitialData. The four position fields and the static flags
 * in AnimationFlags and MainActivity are the state these paths share.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.ImageView;

import com.mibelor.maid.AnimationFlags;
import com.mibelor.maid.main.pay.GuideListener;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;

import java.util.List;

public class DragGridView extends GridView {
    private AppShortcutGridAdapter adapter;
    private List<AppInfo> appInfoList;
    /**
     * Raw Y of the down event; onTouchEvent compares each move's raw Y with it to choose
     * scrollDirection.
     */
    private int startRawY;

    /**
     * Found lazily by the "main_scroller" id in bindAdapterAndScroller; while it is null, the
     * initial scroll-to-top, auto-scroll and the gridTouching flag are all skipped.
     */
    private AdLoader2 scroller;

    private boolean debugEnabled = true;

    /**
     * Second comma-separated value of the grid config; the auto-scroll borders sit at a quarter
     * and three quarters of it, e.g. 1600 gives borders at 400 and 1200.
     */
    private int scrollAreaSize = 0;

    private int downX, downY;
    private int moveX, moveY;
    private int moveRawX, moveRawY;
    private int downRawX, downRawY;
    private int upScrollBorder, downScrollBorder;
    private int statusBarHeight;
    private Context appContext;

    /**
     * toString of the animation started on the cell that moves into tempPosition; the shared
     * listener compares against it to recognise the last animation of a swap chain.
     */
    private String animationToken;
    /**
     * Translation for the dragged cell's own view, started when the animation matching
     * animationToken starts.
     */
    private Animation pendingAnimation;

    /**
     * Adapter position under the down point; longPressRunnable copies it into the three fields
     * below.
     */
    private int pressPosition;
    /**
     * Current position of the dragged item, advanced to tempPosition once each swap animation
     * chain ends.
     */
    private int dragPosition;
    /**
     * Latest drop target chosen by adjustItemsForDrag; finishDrag saves this slot.
     */
    private int tempPosition;
    /**
     * Position at the start of the drag, so finishDrag can save a single move from here to
     * tempPosition however many swaps happened.
     */
    private int firstPosition;

    private int configColumns = 0;
    private int itemWidth, itemHeight;
    /**
     * Computed in dispatchDraw as grid width divided by the first child's width;
     * adjustItemsForDrag's row arithmetic relies on this value from the last draw.
     */
    private int columnCount;
    /**
     * Until the first onDraw sets this, every layout scrolls the scroller back to the top;
     * refreshContext clears it again.
     */
    private boolean initialScrollDone = false;
    int splitLineColor = 0;
    private Paint linePaint;
    /**
     * Step, maximum and minimum stroke widths start in dp and are converted to pixels in the
     * constructor.
     */
    private float strokeStep = 2f;
    private float strokeMax = 8f;
    private float strokeMin = 2f;
    private float strokeWidth = strokeMin;
    /**
     * Message 0 widens the separator stroke by strokeStep and message 1 narrows it; each
     * invalidates, which reruns dispatchDraw, which posts the next message until the limit is
     * reached, giving a 10 ms animation loop. With min 2, max 8 and step 2, widening takes three
     * steps: 2, 4, 6, 8.
     */
    Handler strokeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    strokeWidth = strokeWidth + strokeStep;
                    linePaint.setStrokeWidth(strokeWidth);
                    invalidate();
                    break;
                case 1:
                    strokeWidth = strokeWidth - strokeStep;
                    linePaint.setStrokeWidth
                            (strokeWidth);
                    invalidate();
                    break;
            }

        }


    };
    private boolean deleteMode;
    private GuideListener guideListener;


    /**
     * Milliseconds a finger must rest on one cell before the drag starts.
     */
    private long longPressDelay = 1000;
    private boolean dragging = false;
    private View dragView = null;
    private Bitmap dragBitmap;
    private Handler dragHandler = new Handler();
    /**
     * True from the down event until the finger leaves the pressed cell or lifts, so the pending
     * long press is cancelled only once.
     */
    private boolean touchActive = false;
    /**
     * True while swap animations run; adjustItemsForDrag is not called again until the chain ends.
     */
    private boolean animatingSwap = false;
    /**
     * 1 when the finger is below its down point and -1 otherwise; auto-scroll continues only in
     * this direction.
     */
    private int scrollDirection = 0;
    private Vibrator vibrator;
    private WindowManager windowManager;
    private WindowManager.LayoutParams dragLayoutParams;
    /**
     * Offset of the touch inside the pressed cell, so the floating image keeps the same point
     * under the finger.
     */
    private int pointOffsetY;
    private int pointOffsetX;
    /**
     * Set by finishDrag so that an animation ending after the drop does not dim the target cell
     * again.
     */
    private boolean dropPending = false;
    private ImageView dragImageView;

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        appContext = context;

        // Stroke values are declared in dp and converted to pixels here, before the paint is used.
        strokeStep = DensityUtils.dpToPx(context,strokeStep);
        strokeMin = DensityUtils.dpToPx(context,strokeMin);
        strokeMax = DensityUtils.dpToPx(context,strokeMax);
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // The grid config is a comma-separated string of columns and scroll-area size; if any step
        // throws, the remaining values keep their defaults of 0 and the error is only logged.
        try {
            statusBarHeight = DensityUtils.getStatusBarHeight(context);
            scrollAreaSize = Integer.parseInt(DensityUtils.getGridConfig
                    (context)
                    .split(",")[1]);

            configColumns = Integer.parseInt(DensityUtils.getGridConfig
                    (context)
                    .split(",")[0]);
        } catch (Exception e) {
            log("e" + e);
        }
        // The separator color is looked up by resource name at runtime; setSpliteLineColor can
        // replace it later.
        int identifier = context.getResources().getIdentifier("new_gridview_item_edge", "color", context.getPackageName());
        splitLineColor = getContext().getResources().getColor(identifier);

    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with a very large AT_MOST height lays out every row at full height, so the
        // grid itself never scrolls and the outer scroller does the scrolling.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >>
                2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        // Adapter and scroller are bound here rather than in the constructor because neither is
        // available until the view is attached and measured.
        bindAdapterAndScroller();
    }

    /**
     * Points the view at a new context: system services are fetched again and the next layout
     * scrolls back to the top; the scroller already found is kept.
     */
    public void refreshContext(Context context) {
        appContext = context;
        initialScrollDone = false;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Replaces the separator color; it takes effect on the next dispatchDraw.
     */
    public void setSpliteLineColor(int splitLineColor) {
        this.splitLineColor = splitLineColor;
    }

    /**
     * Needs two passes: the first stores the adapter, and only a later pass copies its list, so
     * isValidDropPosition returns false until then. The scroller lookup casts appContext to
     * Activity, so the context must be one.
     */
    private void bindAdapterAndScroller() {
        if (adapter != null) {
            if (appInfoList == null) {
                appInfoList = adapter.getAppInfoList();
            }
        } else {
            adapter = (AppShortcutGridAdapter) this.getAdapter();
        }

        if (scroller == null) {
            int identifier = appContext.getResources().getIdentifier("main_scroller", "id", appContext.getPackageName());
            if (identifier > 0) {
                scroller = (AdLoader2) ((Activity) appContext).findViewById(identifier);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Keeps the outer scroller at the top on every layout until the first draw marks it done.
        if (scroller != null && !initialScrollDone) {
            scroller.scrollTo(0, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scroller != null && !initialScrollDone) {
            initialScrollDone = true;
            scroller.scrollTo(0, 0);
        }
        // The guide listener is told about every draw, not only the first.
        if (guideListener != null) {
            guideListener.onDrawFinished();
        }
        super.onDraw(canvas);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = this.getChildCount();
        if (count <= 0) {
            return;
        }
        View childView = this.getChildAt(0);
        if (childView == null) {
            return;
        }
        // Example: a 1080 px wide grid with 270 px cells gives 4 columns.
        columnCount = this.getWidth() / childView.getWidth();

        if (columnCount == 0) {
            return;
        }
        linePaint.setColor(splitLineColor);
        // In edit or delete mode the stroke grows toward strokeMax; otherwise it shrinks and is
        // clamped to strokeMin once it reaches it.
        if (MainActivity.editMode || deleteMode) {
            if (strokeWidth < strokeMax) {
                strokeHandler.sendEmptyMessageDelayed(0, 10);
            }


        } else {
            if (strokeWidth > strokeMin) {
                strokeHandler.sendEmptyMessageDelayed(1, 10);
            } else {
                linePaint.setStrokeWidth(strokeMin);
                strokeWidth = strokeMin;
            }

        }
        for (int i = 0; i < count; i++) {
            View cell = this.getChildAt(i);
            if (cell == null) {
                continue;
            }
            // Last-column cells get only a bottom line, cells in an incomplete last row only a
            // right line, and all others both. With 10 children and 4 columns, child indices 3 and
            // 7 get bottom lines only and 8 and 9 right lines only.
            if ((i + 1) % columnCount == 0) {
                canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), linePaint);
            } else if ((i + 1) > (count - count % columnCount)) {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), linePaint);
            } else {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), linePaint);
                canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), linePaint);
            }
        }
        // Extends vertical lines across the empty slots of an incomplete last row, one cell width
        // apart starting at the last child's right edge; 10 children in 4 columns leave 2 empty
        // slots.
        if (count % columnCount != 0) {
            for (int j = 0; j < columnCount - count % columnCount; j++) {
                View lastView = this.getChildAt(count - 1);
                if (lastView == null) {
                    continue;
                }
                canvas.drawLine(lastView.getRight() + lastView.getWidth() * j, lastView.getTop(), lastView.getRight() + lastView.getWidth() * j, lastView.getBottom(), linePaint);
            }
        }
    }


    /**
     * Delete mode thickens the separators the same way as MainActivity.editMode.
     */
    public void setDeleState(boolean deleteMode) {
        this.deleteMode = deleteMode;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {


        // While an animation state is set, events take the normal GridView path and no drag can
        // start.
        if (AnimationFlags.animationState != 0) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (scroller != null) {
                    AnimationFlags.gridTouching = true;
                }
                touchActive = true;
                downX = (int) ev.getX();
                downY = (int) ev.getY();

                downRawX = (int) ev.getRawX();
                downRawY = (int) ev.getRawY();
                startRawY = downRawY;

                pressPosition = pointToPosition(downX, downY);
                log("create bitmap " + isValidDropPosition(pressPosition));

                // Returning true even for an unusable position consumes the gesture, so later move
                // and up events still reach this view.
                if (pressPosition == INVALID_POSITION || !isValidDropPosition(pressPosition)) {
                    return true;
                }

                // Converts the adapter position to a child index by subtracting the first visible
                // position.
                dragView = getChildAt(pressPosition - getFirstVisiblePosition());
                if (dragView == null) {
                    return true;
                }
                // Removing before posting keeps only one pending long press even if down events
                // repeat.
                dragHandler.removeCallbacks(longPressRunnable);
                dragHandler.postDelayed(longPressRunnable, longPressDelay);

                itemWidth = dragView.getRight() - dragView.getLeft();
                itemHeight = dragView.getBottom() - dragView.getTop();
                pointOffsetY = downY - dragView.getTop();
                pointOffsetX = downX - dragView.getLeft();

                if (scroller != null) {
                    downScrollBorder = scrollAreaSize * 3 / 4;
                    upScrollBorder = scrollAreaSize / 4;
                }

                // The bitmap is copied from the drawing cache of the child with the
                // "root_relative" id, so it stays valid after the cache is disabled; if that id
                // does not exist, dragBitmap keeps its earlier value.
                ViewGroup viewGroup = (ViewGroup) dragView;
                int identifier = appContext.getResources().getIdentifier("root_relative", "id", appContext.getPackageName());
                if (identifier > 0) {
                    View findViewById = viewGroup.findViewById(identifier);
                    findViewById.destroyDrawingCache();
                    findViewById.setDrawingCacheEnabled(true);
                    findViewById.buildDrawingCache();
                    dragBitmap = Bitmap.createBitmap(findViewById.getDrawingCache());
                    findViewById.setDrawingCacheEnabled(false);
                }

                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragView == null) {
                    return true;
                }
                int curX = (int) ev.getX();
                int curY = (int) ev.getY();

                // Moving the finger out of the pressed cell before the delay elapses cancels the
                // drag.
                if (isPointInView(dragView, curX, curY) == false && touchActive) {
                    // cancel pending long press
                    dragHandler.removeCallbacks(longPressRunnable);
                    touchActive = false;
                }

                // Move and up events are handled here instead of passing through
                // super.dispatchTouchEvent, so child views do not receive them.
                return onTouchEvent(ev);

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scroller != null) {
                    AnimationFlags.gridTouching = false;
                }
                touchActive = false;
                // Both callbacks are removed before onTouchEvent runs, so neither a long press nor
                // an auto-scroll can fire after the finger lifts.
                dragHandler.removeCallbacks(longPressRunnable);
                dragHandler.removeCallbacks(autoScrollRunnable);
                return onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drag handling needs both the flag and the floating image; finishDrag clears the image,
        // so after an aborted drag events fall through to GridView even though dragging stays
        // true.
        if (dragging && dragImageView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // An animation state of -1 ends the drag as soon as the next move arrives.
                    if (AnimationFlags.animationState == -1) {
                        dragHandler.removeCallbacks(longPressRunnable);
                        dragHandler.removeCallbacks(autoScrollRunnable);
                        finishDrag();
                        return true;
                    }

                    if (dragView == null) {
                        return true;
                    }
                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();
                    moveRawX = (int) ev.getRawX();
                    moveRawY = (int) ev.getRawY();

                    // Movements of 2 px or less from the down point are ignored, so a steady
                    // finger does not trigger repositioning.
                    if (Math.abs(moveX - downX) > 2 || Math.abs(moveY - downY) > 2) {
                        if (moveRawY - startRawY > 0) {
                            scrollDirection = 1;
                        } else {
                            scrollDirection = -1;
                        }
                        updateDragImage();
                    }
                    break;


                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    log("ACTION_UP........" + dragView);
                    if (dragView == null) {
                        return true;
                    }
                    finishDrag();
                    dragging = false;
                    break;

            }
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    private Runnable longPressRunnable = new Runnable() {

        @Override
        public void run() {
            // All three positions begin at the pressed cell; the original cell stays visible at
            // 0.3 alpha beneath the floating copy.
            dragging = true;
            dropPending = false;
            dragPosition = pressPosition;
            firstPosition = dragPosition;
            tempPosition = dragPosition;

            vibrator.vibrate(50);

            if (dragView != null && dragBitmap != null) {

                dragView.setVisibility(View.VISIBLE);
                dragView.setAlpha(0.3f);
                createDragImage(dragBitmap, downRawX, downRawY);
            }
        }
    };

    private Runnable autoScrollRunnable = new Runnable() {

        @Override
        public void run() {
            int speed = 0;
            log("moveRawY " + moveRawY + "  mUpScrollBorder " + upScrollBorder + "  mDownScrollBorder " + downScrollBorder
                    + "  orientation  " + scrollDirection);
            // The runnable reposts itself every 50 ms while the finger stays past a border moving
            // in that direction. Example: with borders 400 and 1200, moving up at raw Y 300
            // scrolls by -50 on each tick. Removing before reposting keeps a single pending copy
            // even though updateDragImage posts it on every move.
            if (moveRawY < upScrollBorder && scrollDirection == -1) {
                speed = -50;
                dragHandler.removeCallbacks(autoScrollRunnable);
                dragHandler.postDelayed(autoScrollRunnable, 50);
            } else if (moveRawY > downScrollBorder && scrollDirection == 1) {
                speed = 50;
                dragHandler.removeCallbacks(autoScrollRunnable);
                dragHandler.postDelayed(autoScrollRunnable, 50);
            } else {
                speed = 0;
                dragHandler.removeCallbacks(autoScrollRunnable);
            }

            if (scroller != null) {
                scroller.scrollBy(moveRawX, speed);
                // Scrolling moves content under a still finger, so the target cell is evaluated
                // again with the last grid-local move coordinates.
                if (!animatingSwap) {
                    adjustItemsForDrag(moveX, moveY);
                }
            }
        }
    };

    private void createDragImage(Bitmap bitmap, int downX, int downY) {
        log("bitmap " + bitmap);
        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        // Window coordinates are screen coordinates minus the touch offset inside the cell; the
        // status bar height is subtracted from y.
        dragLayoutParams.x = downX - pointOffsetX;
        dragLayoutParams.y = downY - pointOffsetY - statusBarHeight;
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The image window neither takes focus nor receives touches, so the gesture keeps reaching
        // this grid.
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        dragImageView = new ImageView(getContext());

        dragImageView.setImageBitmap(bitmap);
        WindowManager.LayoutParams imageParams = new WindowManager.LayoutParams();
        imageParams.gravity = Gravity.CENTER;
        dragImageView.setLayoutParams(imageParams);
        windowManager.addView(dragImageView, dragLayoutParams);
    }

    private void removeDragImage() {
        log("removeDragImage  mDragImageView : " + dragImageView);
        // Does nothing when no image is shown, so finishDrag can run after an aborted drag.
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    /**
     * 更新拖拽图像的位置
     */
    private void updateDragImage() {
        // Moves the floating image to follow the raw finger position.
        dragLayoutParams.x = moveRawX - pointOffsetX;
        dragLayoutParams.y = moveRawY - pointOffsetY - statusBarHeight;
        windowManager.updateViewLayout(dragImageView, dragLayoutParams);
        // 处理图像的位移
        if (!animatingSwap) {
            adjustItemsForDrag(moveX, moveY);
        }
        dragHandler.post(autoScrollRunnable);
    }

    private void adjustItemsForDrag(int rawX, int rawY) {
        // Callers pass grid-local move coordinates. The chosen target must differ from the current
        // position and be a valid drop slot.
        int postion = pointToPosition(rawX, rawY);
        if (postion != dragPosition && postion != INVALID_POSITION && isValidDropPosition(postion)) {
            int mDragPostionTemp = dragPosition;
            tempPosition = postion;

            // 目标项
            View targetView = getChildAt(tempPosition - getFirstVisiblePosition());
            // 移动项
            View moveView = getChildAt(mDragPostionTemp - getFirstVisiblePosition());

            // Signed number of cells between the dragged item and the target; each cell in between
            // shifts one slot toward the dragged item's old slot.
            final int effectCount = tempPosition - mDragPostionTemp;
            log("effectCount:" + effectCount);
            if (effectCount == 0) {
                return;
            }

            // Both ratios are 1 for a nonzero item size, so with RELATIVE_TO_SELF every
            // translation is in whole-cell units.
            float processWidth = ((float) itemWidth) / itemWidth;
            float processHeight = ((float) itemHeight) / itemHeight;

            // 拖拽项的目标位移，跨越多次循环保留
            float ty = 0;
            float tx = 1;

            for (int i = 1; i <= Math.abs(effectCount); i++) {

                float fx;
                float fy;

                int s;

                // 向右移动
                if (effectCount > 0) {

                    // Moving right in the same row, the next cell slides one cell left. With 4
                    // columns, dragging 1 to 2 gives cell 2 fx -1 and the dragged cell tx 1, a
                    // plain swap.
                    s = i;
                    // 当前位置所在的行的右侧,向左移动(当前选项的下一个)
                    if (((mDragPostionTemp + i) / columnCount) == (mDragPostionTemp / columnCount)) {
                        fx = -processWidth;
                        if (ty != 0) {
                            fy = 0;
                        } else {
                            tx = processWidth;
                            fy = 0;
                            ty = 0;
                        }
                    }
                    // 换行阶段
                    else if ((mDragPostionTemp + i) % columnCount == 0) {
                        // A cell that starts a row moves up one row and right by columnCount - 1 cells.
                        fx = processWidth * (columnCount - 1);
                        fy = -processHeight;
                        ty = processHeight;
                        tx = 0;
                    } else {
                        fx = -processWidth;
                        if (ty != 0) {
                            fy = 0;
                        } else {
                            tx = processWidth;
                            fy = 0;
                            ty = 0;
                        }
                    }

                    // 多项移动时的判断
                    if (i == 2 && effectCount == 2) {
                        ty = processHeight;
                        tx = -1;
                    }

                }
                // 向左移动
                else {

                    // Moving left in the same row, the previous cell slides one cell right; with 4
                    // columns, dragging 2 to 1 gives cell 1 fx 1 and the dragged cell tx -1.
                    s = -i;
                    // 当前位置所在的一行的左侧,向右移动(当前选项的上一个)
                    if ((mDragPostionTemp / columnCount) == ((mDragPostionTemp + (-i)) / columnCount)) {
                        if (ty != 0) {
                            fx = processWidth;
                            fy = 0;
                        } else {
                            tx = -processWidth;
                            fx = processWidth;
                            fy = 0;
                            ty = 0;
                        }
                    }
                    // 换行阶段
                    else if (((mDragPostionTemp + (-i)) + 1) % columnCount == 0) {
                        // A cell at the end of its row moves down one row and left by columnCount - 1 cells.
                        fx = -(columnCount - 1) * processWidth;
                        ty = -processHeight;
                        fy = processHeight;
                        tx = 0;
                    } else if (ty != 0) {
                        fx = processWidth;
                        fy = 0;
                    } else {
                        tx = -processWidth;
                        fx = processWidth;
                        fy = 0;
                        ty = 0;
                    }

                    // 多项移动时的判断
                    if (s == -2 && effectCount == s) {
                        ty = -processHeight;
                        tx = 1;
                    }

                }

                // 找到需要移动的数据(动画移动项)
                View toView = (ViewGroup) getChildAt((mDragPostionTemp + s) - getFirstVisiblePosition());
                // 拖拽项所在的布局
                final ViewGroup viewParent = (ViewGroup) getChildAt((mDragPostionTemp) - getFirstVisiblePosition());

                final Animation showAnimation = createTranslateAnimation(fx, fy);
                toView.startAnimation(showAnimation);

                int k = mDragPostionTemp + s;
                // Only the cell that ends up in the target slot has its animation recorded as the
                // token and the dragged cell's translation prepared.
                if (k == tempPosition) {
                    animationToken = toView.getAnimation().toString();
                    pendingAnimation = createTranslateAnimation(tx, ty);

                }

                showAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // When the token animation starts, the dragged cell's animation starts
                        // with it and shares this listener; its own end only clears toView.
                        animatingSwap = true;
                        if (animation.toString().equalsIgnoreCase(animationToken)) {
                            if (pendingAnimation != null) {
                                pendingAnimation.setAnimationListener(this);
                                if (viewParent != null) {
                                    viewParent.startAnimation(pendingAnimation);
                                }
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {


                        toView.clearAnimation();
                        // Runs once per chain, when the token animation ends: the adapter data is
                        // reordered, dragPosition advances and animatingSwap is released so the
                        // next swap can start.
                        if (animation.toString().equalsIgnoreCase(animationToken)) {
                            // toView is the last view which will be
                            // animated
                            viewParent.clearAnimation();
                            log("tempPosition  " + tempPosition + "  mDragPosition  " + mDragPostionTemp);
                            adapter.refreshList(tempPosition, mDragPostionTemp);
                            dragPosition = tempPosition;
                            animatingSwap = false;

                            moveView.setVisibility(View.VISIBLE);
                            moveView.setAlpha(1f);
                            if (!dropPending) {
                                targetView.setAlpha(0.3f);
                            }


                            // Animations use fillAfter, so every child is cleared before
                            // notifyDataSetChanged rebinds the cells in their new order; otherwise
                            // the old offsets would stay applied.
                            for (int i = 0; i < getChildCount(); i++) {
                                View child = getChildAt(i);
                                if (child != null) {
                                    child.clearAnimation();
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }

                    }
                });

            }

        }
    }

    /**
     * 创建移动动画
     */
    public Animation createTranslateAnimation(float byX, float byY) {
        // Translates by fractions of the view's own size over 300 ms; fillAfter holds the end
        // position until clearAnimation is called.
        TranslateAnimation trans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, byX,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, byY);
        trans.setFillAfter(true);
        trans.setDuration(300);
        return trans;
    }

    private void finishDrag() {

        // The cell at the final target is restored to full visibility, and dropPending stops a
        // late animation end from dimming it again.
        View target = this.getChildAt(tempPosition - getFirstVisiblePosition());
        if (target != null) {
            target.setVisibility(View.VISIBLE);
            target.setAlpha(1f);
            dropPending = true;
        }

        removeDragImage();

        log("tempPosition " + tempPosition + " mDragPosition " + dragPosition + "  mFirstPosition " + firstPosition);

        // Saves only a real move to a valid slot. Grid positions include the adapter's head gap,
        // so it is subtracted: with a gap of 2, moving 3 to 6 saves a move from 1 to 4.
        if (tempPosition != firstPosition && tempPosition != INVALID_POSITION && isValidDropPosition(tempPosition)) {
            int fromIndex = firstPosition - adapter.getHeadGap();
            int toIndex = tempPosition - adapter.getHeadGap();
            InitialData.getInstance(appContext).moveAppPosition(fromIndex,toIndex,0);
        }

        dragView = null;
    }

    /**
     * True only for positions from headGap to headGap + list size - 1; with gap 1 and 5 apps,
     * positions 1 to 5 pass. False until both adapter and list are bound.
     */
    private boolean isValidDropPosition(int index) {
        if (appInfoList == null || adapter == null) {
            return false;
        }
        int checkNum = 0;
        if (index >= adapter.getHeadGap()) {
            checkNum++;
        }
        if (index > appInfoList.size() - 1 + adapter.getHeadGap()) {
        } else {
            checkNum++;
        }

        if (checkNum == 2) {
            log("check  " + checkNum);
            return true;
        }
        return false;
    }

    /**
     * Bounds are inclusive and in the parent's coordinates, matching the grid-local event
     * coordinates.
     */
    private boolean isPointInView(View child, int x, int y) {
        int minX = child.getLeft();
        int minY = child.getTop();
        int maxX = minX + child.getWidth();
        int maxY = minY + child.getHeight();
        if (x >= minX && x <= maxX && y >= minY && y <= maxY) {
            return true;
        }
        return false;
    }

    public void init(Context context) {
    }

    private void log(String msg) {
        if (debugEnabled) {
             Log.d("MyGridView", " MSG:  " + msg);
        }
    }

    public void setGuideListener(GuideListener guideListener) {
        this.guideListener = guideListener;
    }
}
