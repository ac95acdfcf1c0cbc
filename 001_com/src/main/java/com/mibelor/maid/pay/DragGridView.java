/*
 * Shows a list of AppInfo entries as square tiles with split lines drawn between cells, lets the
 * user drag tiles to reorder them, and starts the tapped app through a series of checks. A drag
 * runs as follows: dispatchTouchEvent records the down point and takes a snapshot of the tile;
 * longPressRunnable then opens a floating copy in the WindowManager; each move calls reorderItems,
 * which animates the tiles in between and updates the shared itemList through
 * AppGridAdapter.moveItem; stopDrag saves the final position. Drag handling is active only while
 * AnimationFlags.activeUid equals the grid's uid field, which getView overwrites on every bind. A
 * tap goes through handleItemClick, which runs editing, install, payment and import checks before
 * launchApp starts the app and launchAppAnimation shows the launch window.
 */
package com.mibelor.maid.pay;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mibelor.maid.AnimationFlags;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.AppLauncher;
import com.mibelor.maid.BackgroundUtil;
import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.AbiChecker;
import com.mibelor.maid.main.AdLoader2;
import com.mibelor.maid.main.AppInfo;
import com.mibelor.maid.main.AppUninstallHelper;
import com.mibelor.maid.main.BaseGridAdapter;
import com.mibelor.maid.main.CustomPopupWindow;
import com.mibelor.maid.main.DataChangeListener;
import com.mibelor.maid.main.DensityUtils;
import com.mibelor.maid.main.DialogUtil;
import com.mibelor.maid.main.EventParamsBuilder;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.IconViewAware;
import com.mibelor.maid.main.ImportChecker;
import com.mibelor.maid.main.InnerHandleUtil;
import com.mibelor.maid.main.LaunchGuard;
import com.mibelor.maid.main.LaunchPreparer;
import com.mibelor.maid.main.LockAppManager;
import com.mibelor.maid.main.Logger;
import com.mibelor.maid.main.MainFragment;
import com.mibelor.maid.main.MultiAppChecker;
import com.mibelor.maid.pay.PluginChecker;
import com.mibelor.maid.main.PluginInstaller;
import com.mibelor.maid.main.ShortcutStats;
import com.mibelor.maid.main.StoreUtil;
import com.mibelor.maid.main.TipDialogHelper;
import com.mibelor.maid.main.ToastUtil;
import com.mibelor.maid.main.VipController;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.pay.VipManager;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.vipdialog.VipRightsDialogUtil;
import com.galtenor.kxqp.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DragGridView extends GridView {

	/**
	 * Controls whether logDebug writes to the log at all; every debug message in this class goes
	 * through that one check.
	 */
	private boolean logEnabled = true;
	private Context context;
	private String packageName = null;
	/**
	 * Backing list that the grid and AppGridAdapter share. setList stores the caller's list by
	 * reference, so a later change in either place shows up in the other.
	 */
	private List<AppInfo> itemList;
	private AppGridAdapter adapter;

	/**
	 * True from the moment longPressRunnable fires until the finger lifts. While it is false,
	 * onTouchEvent passes events straight to GridView.
	 */
	private boolean dragging = false;
	private View dragView = null;
	/**
	 * Touch-down point in grid coordinates, plus the adapter position under it. pointToPosition
	 * and the drag offsets both use these values.
	 */
	private int downX, downY, downPosition;
	private int moveX, moveY;

	/**
	 * Screen-absolute coordinates of the down and move events. Only the floating drag image and
	 * the auto-scroll borders use them, because those work in screen space rather than grid space.
	 */
	private int rawDownX, rawDownY;
	private int moveRawX, moveRawY;

	/**
	 * dragPosition is where the dragged item sits in itemList after the last finished reorder.
	 * tempPosition is the slot the finger most recently reached. firstPosition is where the drag
	 * began, and stopDrag compares it with tempPosition to decide whether to save the change.
	 */
	private int dragPosition;
	private int tempPosition;
	private int firstPosition;
	/* 为true时在下次绘制时播放飞出动画 */
	public boolean pendingRefresh = false;

    /**
     * Message codes for messageHandler. Code 1 thins the split lines one step; code 2 is the
     * launch-animation timeout set up by launchAppAnimation.
     */
    private static final int MSG_REDUCE_LINE_WIDTH = 1;
    private static final int MSG_FINISH_ANIMATION_MANAGER = 2;
    /**
     * Holds a color value, not a resource id. The constructor resolves the
     * "new_gridview_item_edge" color by name, and setSpliteLineColor replaces it with a value used
     * as is.
     */
    int splitLineColor = 0;
	/**
	 * A Handler created without a Looper binds to the thread that builds the view. Both runnables
	 * therefore run on that thread, and removeCallbacks cancels them reliably.
	 */
	private android.os.Handler handler = new android.os.Handler();

	/**
	 * True after touch-down while the finger stays inside the pressed tile. Moving outside before
	 * the delay ends clears it and cancels the pending long press.
	 */
	private boolean touchActive = false;
	/**
	 * Set when a reorder animation starts and cleared when the tagged animation ends. While it is
	 * true, moveDragImage and autoScrollRunnable skip reorderItems, so only one shift runs at a
	 * time.
	 */
	private boolean animating = false;
	/**
	 * 1 when the finger is below its starting raw Y and -1 otherwise. autoScrollRunnable scrolls
	 * only when this matches the screen edge the finger is near.
	 */
	private int scrollDirection = 0;
	private Vibrator vibrator;

	/**
	 * Length in milliseconds of every translate animation that createTranslateAnimation builds.
	 */
	private static final int DURATION = 300;
    private int screenHeight = 0;
	private int statusBarHeight;
	private int gridWidth = 0;
    /**
     * uid of the tiles shown in this grid. getView reassigns it for each item it binds. The touch
     * gate, stopDrag persistence and notifyData all read it.
     */
    private int uid = 0;
    /**
     * The stroke values are written in dp here and converted to pixels in the constructor.
     * currentStrokeWidth is initialised before that conversion, so it starts at the raw value 2.
     */
    private float strokeStep = 2;
    private float strokeMaxWidth = 8;
    private float strokeWidth = 2;
    /**
     * Width of the split lines drawn in the current frame. dispatchDraw steps it back down to
     * strokeWidth when it is larger. Example: with current 18 px, base 6 px and step 6 px, two
     * MSG_REDUCE_LINE_WIDTH messages 10 ms apart take it to 12 px and then 6 px.
     */
    private float currentStrokeWidth = strokeWidth;
	private WindowManager windowManager;
	private ImageView dragImageView;
	private Bitmap dragBitmap;

	/**
	 * Window parameters for the floating drag image. showDragImage creates them, and moveDragImage
	 * reuses them so that only x and y change on each move.
	 */
	private WindowManager.LayoutParams dragLayoutParams;
	/**
	 * Distance from the tile's top-left corner to the touch point. Subtracting it keeps the
	 * floating image under the finger at the same spot where the tile was grabbed.
	 */
	private int dragOffsetX, dragOffsetY;
	/**
	 * Raw-Y thresholds for auto-scroll at three quarters and one quarter of the screen height.
	 * They are set only when mainScroller exists, so they stay 0 otherwise.
	 */
	private int downScrollBorder;
	private int upScrollBorder;
	private int startRawY;
	/**
	 * stopDrag sets this once the drop tile has been restored, and longPressRunnable clears it. A
	 * reorder animation that ends after the drop checks it so that it does not dim the target tile
	 * again.
	 */
	private boolean dragPending = false;
	/**
	 * Animation for the dragged tile toward its new slot. It starts when the target tile's
	 * animation starts, and that listener is shared with it.
	 */
	private Animation reverseAnimation;
	private int itemWidth;
	private int itemHeight;
	/**
	 * toString of the target tile's animation. onAnimationEnd compares against it to pick the
	 * single animation whose end commits the list change.
	 */
	private String animationTag;
	private ListChangeListener listener;
	private CustomPopupWindow dragHelper;
	/**
	 * Number of columns, recomputed on every dispatchDraw as grid width divided by the first
	 * child's width. reorderItems relies on it to tell which row a position falls in.
	 */
	private int columnCount;
	/**
	 * Outer scroll container found by the resource name "main_scroller". While it is null,
	 * auto-scroll, the centering scroll and the AnimationFlags.animating toggling are all skipped.
	 */
	private AdLoader2 mainScroller;
	private DataChangeListener dataChangeListener;
    /**
     * Reference to the grid that the anonymous messageHandler uses to call invalidate after each
     * stroke step.
     */
    private DragGridView selfView;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Converts the stroke sizes to pixels, gets the vibrator and window services, and reads the
	 * screen size. DensityUtils.getScreenSize returns "width,height": for example, "1080,2340"
	 * gives gridWidth 1080 and screenHeight 2340. If parsing fails, the error is logged and both
	 * values stay 0.
	 */
	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.packageName = context.getPackageName();

		strokeStep = DensityUtils.dpToPx(context, strokeStep);
		strokeWidth = DensityUtils.dpToPx(context, strokeWidth);
		strokeMaxWidth = DensityUtils.dpToPx(context, strokeMaxWidth);
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		dragHelper = new CustomPopupWindow();
        selfView = this;

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		try {
			statusBarHeight = DensityUtils.getStatusBarHeight(context);
            // getScreenSize is called twice, so the height and width each come from their own call
            // and their own split.
            screenHeight = Integer.parseInt(DensityUtils.getScreenSize(context).split(",")[1]);
			gridWidth = Integer.parseInt(DensityUtils.getScreenSize(context).split(",")[0]);
		} catch (Exception e) {
			logDebug("e" + e);
		}
        // Resolves the split-line color by resource name in the app's own package. The color value
        // is read immediately, so later theme changes do not affect it.
        int lineColor = context.getResources().getIdentifier("new_gridview_item_edge", "color", context.getPackageName());
        splitLineColor = getContext().getResources().getColor(lineColor);
	}

    /**
     * Swaps in a new context and fetches the vibrator and WindowManager services from it again.
     * packageName and the screen measurements keep the values taken from the constructor's
     * context.
     */
    public void setContext(Context context) {
        this.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

	/**
	 * The argument is used directly as the paint color; it is not resolved as a resource id.
	 */
	public void setSpliteLineColor(int id) {
		splitLineColor = id;
	}

    /**
     * Creates and attaches the adapter only once. Later calls to setList reuse the same adapter,
     * which reads itemList on every call.
     */
    private void initAdapter() {
        if (adapter == null) {
            adapter = new AppGridAdapter();
            setAdapter(adapter);
        }
    }

    public AppGridAdapter getCurstomAdapter() {
        return adapter;
    }

    /**
     * The adapter exists only after setList has received a non-empty list, so call this only after
     * that point.
     */
    public void refreshAdapter(){
        adapter.notifyDataSetChanged();
    }

	/**
	 * Creates an empty list when none has been set yet. This does not create the adapter, so the
	 * grid stays empty until setList is called.
	 */
	public List<AppInfo> getList() {
        if (itemList == null) {
            itemList = new ArrayList<>();
        }
		return itemList;
	}

	/**
	 * A null or empty list is ignored, and the previous list and adapter stay in place. Any
	 * non-empty list replaces itemList by reference.
	 */
	public void setList(List<AppInfo> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		this.itemList = list;

        initAdapter();
	}

    public int getUid() {
        return uid;
    }

    /**
     * A null listener is ignored, so the previously set one stays in place.
     */
    public void setListener(ListChangeListener listener) {
		if (listener!=null){
			this.listener = listener;
		}
	}

	/* 判断是否要做飞出动画 */
	private void playLaunchAnimation() {
		// Runs only once for each request. The child at index getCount()-1 exists only when every
		// item is laid out as a child, and otherwise the method returns without animating. The
		// holder's layout, hint point and front image are passed to FinishAnimationManager.
		if (!pendingRefresh) {
			return;
		}
		// The flag is cleared before the null checks. A request that finds no child or a missing
		// holder view is dropped rather than retried on the next draw.
		pendingRefresh = false;
		FinishAnimationManager manager = FinishAnimationManager.getInstance();
		View v = getChildAt(getCount() - 1);
		if (v == null) {
			return;
		}
		ViewHolder holder = (ViewHolder) v.getTag();
		LinearLayout lt = holder.itemLayout;
		ImageView iconView = holder.hintPoint;
		ImageView iconFrontView = holder.frontView;

		if (lt == null || iconView == null || iconFrontView == null) {
			return;
		}
		manager.prepareAnimation(context, lt, iconView, iconFrontView);
		manager.playAnimation(context);
	}

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST height of Integer.MAX_VALUE >> 2 fits the 30-bit size field of a MeasureSpec.
        // It makes GridView measure every row, so the grid grows to its full height inside the
        // outer scroller instead of scrolling on its own.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        // Keeps looking for the outer scroller on each measure pass until it is found.
        findScroller();
    }

    /**
     * Looks up the id by name and casts the context to Activity, so the context must be an
     * Activity once a "main_scroller" id exists.
     */
    private void findScroller() {
        if (mainScroller == null) {
            int id = context.getResources().getIdentifier("main_scroller", "id", context.getPackageName());
            if (id > 0) {
                mainScroller = ((Activity) context).findViewById(id);
            }
        }
    }

    /**
     * Scrolls the outer scroller so that the grid's parent is brought toward the middle. This
     * happens only when the grandparent is an AppGridContainer that reports it is expanded.
     */
    private void scrollParentToCenter() {
        View view = (View) getParent();
        View view2;
        if (view == null) {
            view2 = view;
        } else {
            view2 = (View) view.getParent();
        }
        // When the parent is null, view2 is null as well and instanceof fails, so the later uses
        // of view are reached only with a non-null parent.
        if (view2 instanceof AppGridContainer && ((AppGridContainer) view2).isExpanded()) {
            // 加载器滚动需要在当前页面展开的情况下进行
            if (mainScroller != null) {
                int scrollerScrollY = mainScroller.getScrollY();
                view.requestLayout();
                // Example: parent bottom 1500, scroller scrollY 400, parent width 1000,
                // grandparent top 200 gives 1500 - 400 - 500 + 100 = 700, so the scroller moves
                // down 700 px.
                int offset = view.getBottom() - scrollerScrollY - view.getWidth() / 2 + view2.getTop() / 2;
                mainScroller.scrollBy(0, offset);
            }
        }
    }

    private Paint linePaint;

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// Set by handleItemClick on a pre-to-list tap. The center scroll runs first so the fly-out
		// animation starts from the tile's new on-screen position.
		if (pendingRefresh) {
			scrollParentToCenter();
			playLaunchAnimation();
		}

		int childCount = getChildCount();
		if(childCount <= 0){
			return;
		}
		View tempChildAt = getChildAt(0);
		if( tempChildAt == null ){
			return;
		}
		// Example: a 1080 px grid with 351 px tiles gives 3 columns. Integer division means a
		// first child wider than the grid gives 0, and nothing is drawn.
		columnCount = getWidth()/tempChildAt.getWidth();
		if (columnCount == 0) {
			return;
		}
		linePaint.setColor(splitLineColor);

		// While the lines are thicker than the base width, each frame schedules a one-step
		// reduction; the handler then invalidates, which triggers this check again. When the lines
		// are no thicker than the base, the paint is reset to strokeWidth.
		if(currentStrokeWidth > strokeWidth){
			messageHandler.sendEmptyMessageDelayed(MSG_REDUCE_LINE_WIDTH, 10);
		}else {
			linePaint.setStrokeWidth(strokeWidth);
			currentStrokeWidth = strokeWidth;
		}
		// Cells in the last column get only a bottom line. Other cells get a right and a bottom
		// line, except those in a partly filled last row, which get only a right line. Example: 7
		// children in 3 columns puts child 7 in the last row, since 7 > 7 - 7 % 3 = 6, so it gets
		// a right line only.
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if(child==null){
				continue;
			}
			if((i+1)%columnCount==0){
				canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), linePaint);
			}else{
				// childCount - childCount % columnCount is the number of children in full rows, so
				// any i+1 beyond it belongs to the partial last row.
				if( i+1 > childCount - childCount%columnCount ) {
                    canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), linePaint);
                }else {
                    canvas.drawLine(child.getRight(), child.getTop(), child.getRight(), child.getBottom(), linePaint);
                    canvas.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(), linePaint);
                }
			}
		}
		// Draws extra vertical lines for the empty slots after the last child, at the last child's
		// right edge plus 0, 1, … times its width. Example: 7 children in 3 columns gives two
		// lines.
		if(childCount%columnCount!=0){
			for (int i = 0;i<(columnCount-childCount%columnCount);i++) {
				View child = getChildAt(childCount-1);
				if(child==null){
					continue;
				}
				canvas.drawLine(child.getRight()+child.getWidth()*i, child.getTop(), child.getRight()+child.getWidth()*i, child.getBottom(), linePaint);
			}
		}
	}

	/**
	 * Both messages are handled on the thread that created the view. MSG_FINISH_ANIMATION_MANAGER
	 * closes the launch window animation and resets FinishAnimationManager when the timeout set by
	 * launchAppAnimation runs out.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_REDUCE_LINE_WIDTH:
					currentStrokeWidth = currentStrokeWidth - strokeStep;
					linePaint.setStrokeWidth(currentStrokeWidth);
					selfView.invalidate();
					break;
				// This message arrives only after its delay has elapsed. launchAppAnimation
				// removes any earlier copy, so only one is ever pending.
				case MSG_FINISH_ANIMATION_MANAGER:
					LaunchWindowAnimation.getInstance().setLaunchStatus(false).dismissDialog();
					FinishAnimationManager.getInstance().reset();
				default:
					break;
			}

		}
	};

    public void setDataChangeListener(DataChangeListener l) {
		this.dataChangeListener = l;
    }

    /**
     * Time in milliseconds the finger must stay on a tile before the drag starts. This is separate
     * from the item layout's own long-click listener.
     */
    private long longPressDelay = 1000;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        // Custom drag handling runs only while this grid's uid is the active one in
        // AnimationFlags. In that mode the down event is consumed here and never reaches the
        // tiles, so their click and long-click listeners do not fire.
        if (AnimationFlags.activeUid != uid) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mainScroller != null) {
                    // Marks a global animating state for as long as the finger is down, but only
                    // when there is an outer scroller; ACTION_UP and ACTION_CANCEL clear it under
                    // the same condition.
                    AnimationFlags.animating = true;
                }
                touchActive = true;
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                rawDownX = (int) ev.getRawX();
                rawDownY = (int) ev.getRawY();

                startRawY = rawDownY;

                // A touch between tiles or past the end gives INVALID_POSITION. The touch is still
                // consumed, but no timer is started.
                downPosition = pointToPosition(downX, downY);

                logDebug("create bitmap " + isValidPosition(downPosition));
                if (downPosition == AdapterView.INVALID_POSITION || !isValidPosition(downPosition)) {
                    return true;
                }

                // Child indexes count from the first visible position, so that offset is
                // subtracted to turn the adapter position into a child index.
                dragView = getChildAt(downPosition - getFirstVisiblePosition());
                if (dragView == null) {
                    return true;
                }

                // Restarts the long-press timer. The drag starts only if no up, cancel or exit
                // from the tile removes the runnable within longPressDelay.
                handler.removeCallbacks(longPressRunnable);
                handler.postDelayed(longPressRunnable, longPressDelay);
                itemWidth = dragView.getRight() - dragView.getLeft();
                itemHeight = dragView.getBottom() - dragView.getTop();

                // Example: a touch at (400, 900) on a tile with left 351 and top 820 gives
                // dragOffsetX 49 and dragOffsetY 80.
                dragOffsetY = downY - dragView.getTop();
                dragOffsetX = downX - dragView.getLeft();

                // With screenHeight 2000, auto-scroll goes up above raw Y 500 and down below raw Y
                // 1500.
                if (mainScroller != null) {
                    downScrollBorder = (screenHeight * 3 / 4);
                    upScrollBorder = (screenHeight / 4);
                }

                // Takes a bitmap snapshot of the tile's "root_relative" child through its drawing
                // cache, before the cache is turned off again. If that id does not resolve,
                // dragBitmap keeps whatever it held before.
                ViewGroup viewGroup = (ViewGroup) dragView;
                int layoutId = context.getResources().getIdentifier("root_relative", "id", context.getPackageName());
                if (layoutId > 0) {
                    View findViewById = viewGroup.findViewById(layoutId);
                    findViewById.destroyDrawingCache();
                    findViewById.setDrawingCacheEnabled(true);
                    findViewById.buildDrawingCache();
                    dragBitmap = Bitmap.createBitmap(findViewById.getDrawingCache());
                    findViewById.setDrawingCacheEnabled(false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mainScroller != null) {
                    AnimationFlags.animating = false;
                }
                touchActive = false;
                // Both runnables are removed before onTouchEvent so that no long press or scroll
                // step fires after the drop.
                handler.removeCallbacks(longPressRunnable);
                handler.removeCallbacks(autoScrollRunnable);
                return onTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (dragView == null) {
                    return true;
                }
                int x = (int) ev.getX();
                int y = (int) ev.getY();
                // Leaving the tile before the delay cancels the pending drag. After the drag has
                // started, this only clears touchActive, because the runnable has already run.
                if (!isPointInView(dragView, x, y) && touchActive) {
                    handler.removeCallbacks(longPressRunnable);
                    touchActive = false;
                }
                return onTouchEvent(ev);
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

	/**
	 * Starts the drag. All three position fields start at the touched position, the original tile
	 * is dimmed to 30% opacity, and the snapshot floats at the raw down point. Without a tile view
	 * or a snapshot, dragging is set but no image is shown, so onTouchEvent keeps falling back to
	 * GridView.
	 */
	private Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			dragging = true;
			dragPending = false;
			dragPosition = downPosition;
			firstPosition = dragPosition;
			tempPosition = dragPosition;

			// Vibrates for 50 ms so the user feels the drag begin.
			vibrator.vibrate(50);
			if (dragView != null && dragBitmap != null) {
				dragView.setVisibility(View.VISIBLE);
				dragView.setAlpha(0.3f);
				showDragImage(dragBitmap, rawDownX, rawDownY);
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Goes to normal GridView handling until a floating image exists. The checks in
		// dispatchTouchEvent cannot by themselves start a drag.
		if (!dragging || dragImageView == null) {
			return super.onTouchEvent(ev);
		}

		switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            if (dragView == null) {
                return true;
            }
            // An activeUid of -1 means edit mode ended during the drag. The drag is stopped on the
            // spot, and the position reached so far is saved.
            if (AnimationFlags.activeUid == -1) {
                handler.removeCallbacks(longPressRunnable);
                handler.removeCallbacks(autoScrollRunnable);
                stopDrag();
                break;
            }
            moveX = (int) ev.getX();
            moveY = (int) ev.getY();
            moveRawX = (int) ev.getRawX();
            moveRawY = (int) ev.getRawY();
            // Moves of 2 px or less from the down point are ignored, so small jitter neither moves
            // the image nor triggers a reorder.
            if (Math.abs(moveX - downX) > 2 || Math.abs(moveY - downY) > 2) {
                // Direction is measured from the raw Y at touch-down, not from the previous move
                // event.
                scrollDirection = ((moveRawY - startRawY) > 0) ? 1 : -1;
                moveDragImage();
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            logDebug("ACTION_UP........" + dragView);
            if (dragView == null) {
                return true;
            }
            stopDrag();
            dragging = false;
            break;
        default:
            break;
		}
		return true;
	}

    /**
     * Example: raw (500, 900), offsets (120, 80) and a 72 px status bar place the image at x 380,
     * y 748, so it lines up with the tile the finger grabbed.
     */
    private void showDragImage(Bitmap bitmap, int x, int y) {
        logDebug("bitmap " + bitmap);
        dragLayoutParams = new WindowManager.LayoutParams();
        dragLayoutParams.format = PixelFormat.TRANSLUCENT;
        dragLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // Raw coordinates are screen-absolute, so the grab offset and status bar height are
        // subtracted to get the window's top-left corner.
        dragLayoutParams.x = x - dragOffsetX;
        dragLayoutParams.y = y - dragOffsetY - statusBarHeight;
        dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touchable, so touches keep reaching the grid while the image
        // follows the finger.
        dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

		dragImageView = new ImageView(getContext());
        dragImageView.setImageBitmap(bitmap);
        WindowManager.LayoutParams imgLayoutParams = new WindowManager.LayoutParams();
        imgLayoutParams.gravity = Gravity.CENTER;
        dragImageView.setLayoutParams(imgLayoutParams);
        windowManager.addView(dragImageView, dragLayoutParams);
    }

    /**
     * Removes the image only while it exists and then clears the reference, so a second call does
     * nothing.
     */
    private void removeDragImage() {
		logDebug("removeDragImage  mDragImageView : " + dragImageView);
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
	}

    /**
     * Moves the floating image first, then tries to reorder, then posts an auto-scroll check.
     * While animating is true the reorder is skipped, and a later move or scroll step picks up the
     * new target.
     */
    private void moveDragImage() {
        dragLayoutParams.x = moveRawX - dragOffsetX;
        dragLayoutParams.y = moveRawY - dragOffsetY - statusBarHeight;
        windowManager.updateViewLayout(dragImageView, dragLayoutParams);
        if (!animating) {
            reorderItems(moveX, moveY);
        }
        handler.post(autoScrollRunnable);
    }

    /**
     * Runs again every 50 ms while the finger stays past a border and keeps moving toward it.
     * Example: a finger at raw Y 1600 with a lower border of 1500 moving down scrolls 50 px each
     * step, about 1000 px per second.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            logDebug("moveRawY " + moveRawY + "  mUpScrollBorder " + upScrollBorder + "  mDownScrollBorder " + downScrollBorder + "  orientation  " + scrollDirection);
            int dy = 0;
            // removeCallbacks before postDelayed keeps only one step queued, even though
            // moveDragImage posts this runnable on every move.
            if (moveRawY < upScrollBorder && scrollDirection == -1) {
                dy = -50;
                handler.removeCallbacks(autoScrollRunnable);
                handler.postDelayed(autoScrollRunnable, 50);
            } else if (moveRawY > downScrollBorder && scrollDirection == 1) {
                dy = 50;
                handler.removeCallbacks(autoScrollRunnable);
                handler.postDelayed(autoScrollRunnable, 50);
            } else {
                // stop scroll
                handler.removeCallbacks(autoScrollRunnable);
            }
            // 在加载器不为空的情况下滚动
            if (mainScroller != null) {
                // After scrolling, the content under the still finger has changed, so reordering
                // is attempted again at the same grid coordinates.
                mainScroller.scrollBy(moveRawX, dy);
                if (!animating) {
                    reorderItems(moveX, moveY);
                }
            }
        }
    };

    /* 移动到新位置时播放相关item的位移动画，动画结束后交换数据 */
    private void reorderItems(int x, int y) {
        // Only a valid position different from the current dragPosition starts a shift. Each tile
        // from the one after the dragged item up to the target moves one slot toward the dragged
        // item's old slot, and the dragged tile itself moves to the target.
        int position = pointToPosition(x, y);
        if (position != dragPosition && position != -1 && isValidPosition(position)) {
            final int fromPosition = dragPosition;
            tempPosition = position;
            final View targetView = getChildAt(tempPosition - getFirstVisiblePosition());
            final View fromView = getChildAt(fromPosition - getFirstVisiblePosition());
            // The sign of effectCount decides the direction: positive means the item moves forward
            // in the list, negative means backward.
            int effectCount = tempPosition - fromPosition;
            logDebug("effectCount:" + effectCount);
            if (effectCount == 0) {
                return;
            }
            // Both ratios are 1, and since the animations are RELATIVE_TO_SELF, a value of 1 means
            // one tile width or height.
            float xRatio = (float) itemWidth / itemWidth;
            float yRatio = (float) itemHeight / itemHeight;
            float reverseY = 0.0f;
            float reverseX = 1.0f;
            for (int step = 1; step <= Math.abs(effectCount); step++) {
                float toY;
                float toX;
                int offset;
                // Forward move: tiles in the same row shift one cell left, and a tile at the start
                // of a row (target % columnCount == 0) moves to the last cell of the row above.
                // Example, 3 columns, 1 to 4: tile 2 gets (-1,0), tile 3 gets (2,-1), tile 4 gets
                // (-1,0), and the dragged tile gets (0,1).
                if (effectCount > 0) {
                    int target = fromPosition + step;
                    if (target / columnCount == fromPosition / columnCount) {
                        toX = -xRatio;
                        if (reverseY != 0.0f) {
                            toY = 0.0f;
                        } else {
                            reverseX = xRatio;
                            toY = 0.0f;
                            reverseY = 0.0f;
                        }
                    } else if (target % columnCount == 0) {
                        toX = xRatio * (columnCount - 1);
                        toY = -yRatio;
                        reverseY = yRatio;
                        reverseX = 0.0f;
                    } else {
                        toX = -xRatio;
                        if (reverseY != 0.0f) {
                            toY = 0.0f;
                        } else {
                            reverseX = xRatio;
                            toY = 0.0f;
                            reverseY = 0.0f;
                        }
                    }
                    // A two-step forward move whose target is in the next row needs both a column
                    // and a row change for the dragged tile. Example: 1 to 3 in 3 columns gives
                    // (-1,1), from column 1 row 0 to column 0 row 1.
                    if (step == 2 && effectCount == step) {
                        offset = step;
                        reverseY = yRatio;
                        reverseX = -1.0f;
                    } else {
                        offset = step;
                    }
                } else {
                    // Backward move: tiles in the same row shift one cell right, and a tile in the
                    // last column (target + 1 is a multiple of columnCount) moves to the first
                    // cell of the next row.
                    offset = -step;
                    int fromRow = fromPosition / columnCount;
                    int target = fromPosition + offset;
                    if (fromRow == target / columnCount) {
                        if (reverseY != 0.0f) {
                            toX = xRatio;
                            toY = 0.0f;
                        } else {
                            reverseX = -xRatio;
                            toX = xRatio;
                            toY = 0.0f;
                            reverseY = 0.0f;
                        }
                    } else {
                        // Incrementing target tests whether the tile sits in the last column,
                        // since only then is target + 1 a multiple of columnCount.
                        target++;
                        if (target % columnCount == 0) {
                            toX = -(columnCount - 1) * xRatio;
                            reverseY = -yRatio;
                            toY = yRatio;
                            reverseX = 0.0f;
                        } else if (reverseY != 0.0f) {
                            toX = xRatio;
                            toY = 0.0f;
                        } else {
                            reverseX = -xRatio;
                            toX = xRatio;
                            toY = 0.0f;
                            reverseY = 0.0f;
                        }
                    }
                    // Backward counterpart of the two-step case. Example: 4 to 2 in 3 columns
                    // gives the dragged tile (1,-1), from column 1 row 1 to column 2 row 0.
                    if (offset == -2 && effectCount == offset) {
                        reverseY = -yRatio;
                        reverseX = 1.0f;
                    }
                }
                // The tile that moves in this step sits offset slots away from the dragged item.
                // Its child index again subtracts the first visible position.
                int animPosition = offset + fromPosition;
                final ViewGroup animView = (ViewGroup) getChildAt(animPosition - getFirstVisiblePosition());
                final ViewGroup fromGroup = (ViewGroup) getChildAt(fromPosition - getFirstVisiblePosition());
                Animation animation = createTranslateAnimation(toX, toY);
                animView.startAnimation(animation);
                // Only the target tile's animation is tagged and creates the dragged tile's
                // reverse animation, so each reorder commits the list exactly once.
                if (animPosition == tempPosition) {
                    animationTag = animView.getAnimation().toString();
                    reverseAnimation = createTranslateAnimation(reverseX, reverseY);
                }
                // The target tile's listener is also attached to reverseAnimation. Its end clears
                // only that tile, because its toString does not match animationTag.
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation endedAnimation) {
                        animView.clearAnimation();
                        if (endedAnimation.toString().equalsIgnoreCase(animationTag)) {
                            fromGroup.clearAnimation();
                            logDebug("tempPosition  " + tempPosition + "  mDragPosition  " + fromPosition);
                            // moveItem takes the target as from and the dragged slot as to, and
                            // moves the dragged item into the target slot. dragPosition follows it
                            // so the next reorder starts from there.
                            adapter.moveItem(tempPosition, fromPosition);
                            dragPosition = tempPosition;
                            animating = false;
                            fromView.setVisibility(View.VISIBLE);
                            fromView.setAlpha(1.0f);
                            // While the finger is still down, the tile at the target stays dimmed
                            // to mark where the dragged item now sits. After stopDrag has run, it
                            // is left at full opacity.
                            if (!dragPending) {
                                targetView.setAlpha(0.3f);
                            }
                            for (int i = 0; i < getChildCount(); i++) {
                                View child = getChildAt(i);
                                if (child != null) {
                                    child.clearAnimation();
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // When the tagged animation starts, it marks a reorder in progress and starts
                    // the dragged tile's reverse animation, so both move together.
                    @Override
                    public void onAnimationStart(Animation startedAnimation) {
                        animating = true;
                        if (startedAnimation.toString().equalsIgnoreCase(animationTag)
                                && reverseAnimation != null) {
                            reverseAnimation.setAnimationListener(this);
                            fromGroup.startAnimation(reverseAnimation);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
    }

    /**
     * fillAfter keeps each tile at its shifted position until the commit clears every animation
     * and rebinds the grid with the reordered list.
     */
    public Animation createTranslateAnimation(float toX, float toY) {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, toY);
        animation.setFillAfter(true);
        animation.setDuration(DURATION);
        return animation;
    }

    /**
     * Restores the tile at the drop slot to full opacity and removes the floating image. If the
     * item moved, the change is saved. Clearing dragView makes later move events return early
     * until the next touch-down.
     */
    private void stopDrag() {
        View child = getChildAt(tempPosition - getFirstVisiblePosition());
        if (child != null) {
            child.setVisibility(View.VISIBLE);
            child.setAlpha(1.0f);
            dragPending = true;
        }
        removeDragImage();
        logDebug("tempPosition " + tempPosition + " mDragPosition " + dragPosition + "  mFirstPosition " + firstPosition + " uid: " + uid);
        // Saves the move only when the drop slot differs from the start slot and is a valid index.
        // It is saved under the grid's uid as a move from firstPosition to tempPosition.
        if (tempPosition != firstPosition && tempPosition != -1 && isValidPosition(tempPosition)) {
            int from = firstPosition;
            int to = tempPosition;
            InitialData.getInstance(context).updateAppPosition(from, to, uid);
        }
        // dragging is left unchanged here; ACTION_UP in onTouchEvent clears it after this call.
        dragView = null;
    }

    /**
     * A position is valid only when the list and adapter exist and 0 ≤ position ≤ size - 1.
     * Example: with 5 items, 4 is valid and 5 and -1 are not.
     */
    private boolean isValidPosition(int position) {
        if (itemList != null && adapter != null) {
            int check;
            if (position >= 0) {
                check = 1;
            } else {
                check = 0;
            }
            if (position <= itemList.size() - 1) {
                check++;
            }
            if (check == 2) {
                logDebug("check  " + check);
                return true;
            }
        }
        return false;
    }

    /**
     * Bounds are inclusive and in the grid's coordinate space. That matches the grid-relative
     * MotionEvent.getX and getY values passed in.
     */
    private boolean isPointInView(View view, int x, int y) {
        int left = view.getLeft();
        int top = view.getTop();
        if (x >= left && x <= left + view.getWidth()) {
            return y >= top && y <= top + view.getHeight();
        }
        return false;
    }

    /**
     * Uses the tag "MyGridView" and is silenced when logEnabled is false.
     */
    private void logDebug(String msg) {
        if (logEnabled) {
            Log.d("MyGridView", " MSG:  " + msg);
        }
    }

    /**
     * Caches the views of one inflated tile so that recycled views skip findViewById. preToList
     * mirrors the bound AppInfo flag for the click handler.
     */
    private class ViewHolder {
		LinearLayout itemLayout;
		TextView nameView;
		ImageView iconView;
		ImageView frontView;
		ImageView hintPoint;
		ImageView editIcon;
		ImageView superscriptIcon;
		boolean preToList;
	}

	/**
	 * Reads itemList directly and has no list of its own, so it depends on setList having run
	 * before the grid asks for its count.
	 */
	public class AppGridAdapter extends BaseGridAdapter {

        @Override
		public int getCount() {
			// itemList is always non-null here, because the adapter is created only inside setList
			// after a non-null list is stored.
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Updates the recycled holder's flag before reuse; the flag is set again once the item
			// is bound below.
			if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ViewHolder) {
				((ViewHolder) convertView.getTag()).preToList = (((AppInfo)this.getItem(position)).isPreToList());
			}
			View view = convertView;
			if (view == null || view.getTag() == null || !(view.getTag() instanceof ViewHolder)) {
				int viewId = context.getResources().getIdentifier("app_category_shortcut_activity_recomm", "layout", packageName);
				view = LayoutInflater.from(context).inflate(viewId, null);
				BackgroundUtil.setBackgroundDrawable(view.getContext().getResources().getIdentifier("selector_grid_view", "drawable", view.getContext().getPackageName()), view, view.getContext());
				ViewHolder holder = new ViewHolder();
				holder.itemLayout = ((LinearLayout) view.findViewById(context.getResources().getIdentifier("root", "id", packageName)));
				//设置子view的宽高
				int itemWidth = (gridWidth-DensityUtils.dpToPx(context, 26.0F))/3;
				// Tiles are square, with a side of one third of the screen width minus 26 dp.
				// Example: 1080 px at density 3 gives (1080 - 78) / 3 = 334 px.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth,itemWidth);
				holder.itemLayout.setLayoutParams(params);
				holder.frontView = ((ImageView)view.findViewById(context.getResources().getIdentifier("item_front", "id", packageName)));
				int iconId = context.getResources().getIdentifier("icon_front", "drawable", context.getPackageName());
				if(iconId!= 0) {
					Drawable iconDrawable = context.getResources().getDrawable(iconId);
					holder.frontView.setImageDrawable(iconDrawable);
				}
				holder.hintPoint = ((ImageView)view.findViewById(context.getResources().getIdentifier("hint_point", "id", packageName)));
				holder.hintPoint.setVisibility(View.GONE);
				holder.nameView = ((TextView) view.findViewById(context.getResources().getIdentifier("item_app_name", "id", packageName)));
				holder.iconView = ((ImageView) view.findViewById(context.getResources().getIdentifier("item_app_icon", "id", packageName)));
				holder.editIcon = ((ImageView) view.findViewById(context.getResources().getIdentifier("edit_item", "id", packageName)));
                holder.superscriptIcon = (ImageView) view.findViewById(context.getResources().getIdentifier("iv_superscript", "id", packageName));
				view.setTag(holder);
			}
			if (view != null) {
				ViewHolder viewHolder = (ViewHolder) view.getTag();
				// Recycled views can still carry a fillAfter translation from a reorder, so it is
				// cleared before binding.
				view.clearAnimation();
				final AppInfo appInfo = (AppInfo) getItem(position);
				viewHolder.preToList = appInfo.isPreToList();
				if (viewHolder.preToList){
					int ids = context.getResources().getIdentifier("selectable", "drawable", packageName);
                    viewHolder.superscriptIcon.setBackgroundResource(ids);
					viewHolder.superscriptIcon.setVisibility(View.VISIBLE);
				}else {
					viewHolder.superscriptIcon.setVisibility(View.GONE);
				}
                ImageView imageIconPoint = viewHolder.hintPoint;
				LinearLayout itemLayout = viewHolder.itemLayout;
				final TextView nameView = viewHolder.nameView;
				final ImageView iconView = viewHolder.iconView;
				ImageView frontview = viewHolder.frontView;
				// Overwrites the grid-level uid with this item's uid, so after a layout pass the
				// field holds the uid of the last item bound.
				uid = appInfo.getUid();
                ImageView editIcon = viewHolder.editIcon;
                // The edit marker is shown only on tiles whose uid is the active one in
                // AnimationFlags.
                if (AnimationFlags.activeUid == uid) {
                    int iconId = context.getResources().getIdentifier("edit_icon_position_hint", "drawable", packageName);
                    editIcon.setImageDrawable(context.getResources().getDrawable(iconId));
                    editIcon.setVisibility(View.VISIBLE);
                } else {
                    editIcon.setVisibility(View.GONE);
                }
				nameView.setText(appInfo.getAppName());
				final String appIconPath = appInfo.getAppIconPath();
				// Icon lookup order is: the bitmap cached on AppInfo, then IconCacheRepository,
				// then NotchUtils.loadBitmap, and finally the asynchronous image loader. Each hit
				// goes through buildIconDrawable.
				Bitmap iconBitmap = appInfo.getAppIcon();
				BitmapDrawable bd = null;
				if (iconBitmap != null) {
					bd = buildIconDrawable(appInfo, iconBitmap);
				}else{
					// The cache key is the package name followed directly by the uid. Example:
					// package "pkg" with uid 3 gives "pkg3".
					iconBitmap = com.galtenor.kxqp.repository.IconCacheRepository.getInstance(context)
							.getIcon(appInfo.getAppPackageName() + appInfo.getUid());
					if (iconBitmap != null) {
						bd = buildIconDrawable(appInfo, iconBitmap);
					}
				}
				// Only a bare name without a path separator goes through NotchUtils.loadBitmap.
				// Full file paths go to the image loader below.
				if (bd == null && !appIconPath.contains(File.separator)) {
					try {
						iconBitmap = NotchUtils.loadBitmap(context, appIconPath);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (iconBitmap != null) {
						bd = buildIconDrawable(appInfo, iconBitmap);
					}
				}

				Log.d("CustomGridView", "iconBitmap = " + iconBitmap + ", bd = " + bd);

				// setBackground exists from API 16 onward; older versions use the deprecated
				// setBackgroundDrawable.
				if (bd != null) {
					if (Build.VERSION.SDK_INT >= 16) {
						iconView.setBackground(bd);
					} else {
						iconView.setBackgroundDrawable(bd);
					}
				} else {
					// The extra call on the loader runs only for icon paths that contain the
					// package name and uid joined by an underscore, before the image is displayed.
					if(appIconPath!=null && appIconPath.contains(appInfo.getAppPackageName()+"_"+appInfo.getUid())){
						ImageLoader loader = ImageLoaderUtil.getImageLoader();
						if(loader!=null)
						loader.b().b("file://" + appIconPath);
					}
					final IconViewAware imageViewAware = new IconViewAware(iconView);
					// Loads the file into the icon view's background with a default icon as the
					// fallback. On success the bitmap is saved on AppInfo, so the next bind takes
					// the first branch.
					ImageLoaderUtil.displayImageBg(context, "file://" + appInfo.getAppIconPath(), imageViewAware, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {
						}

						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String s, View view, Bitmap bitmap) {
							appInfo.setIcon(bitmap);
						}

						@Override
						public void onLoadingCancelled(String s, View view) {
						}
					},0,0, NotchUtils.getDrawableId(context, "default_icon"),true);
				}
				// The flag is captured at bind time so the click handler uses the state shown when
				// the tile was bound.
				final boolean preToList = viewHolder.preToList;
				// A tap is ignored when the listener reports a combo click. Otherwise it goes to
				// handleItemClick, either directly or after a tip dialog for this package is
				// confirmed.
				itemLayout.setOnClickListener(new ClickFocusListener() {

					@Override
					public void onSingleClick(final View view, final boolean comboClick) {
						Log.d("CustomGridView", "onSingleClick: comboClick = " + comboClick);
						if(comboClick){ return; }

						// When a tip is configured for the package, the launch waits for the user
						// to confirm the dialog. If the dialog cannot be built, nothing happens.
						StartAppConfigBean.DataBean.TipBean tipBean = TipDialogHelper.getTipBean(context, appInfo.getAppPackageName());
						if(tipBean != null) {
							final Dialog tipDialog = TipDialogHelper.createTipDialog(
									tipBean, context, new TipDialogHelper.TipClickListener() {
										@Override
										public void onClick() {
											handleItemClick(view, preToList, appInfo, iconView, nameView);
										}
									}, appInfo.getAppPackageName()).create(context);
							if(tipDialog != null) {
								tipDialog.show();
							}
						} else {
							handleItemClick(view, preToList, appInfo, iconView, nameView);
						}
					}
				});

				// Opens the CustomPopupWindow for this position and item unless editing is active.
				// The event is consumed either way, so no click follows.
				itemLayout.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						if(StoreUtil.checkEditing(context)){
							return true;
						}
						dragHelper.show(context, view, position, appInfo, AppGridAdapter.this);
						return true;
					}
				});
				// The background selector is reapplied on every bind. Pre-to-list tiles then get a
				// pressed-color background with the front overlay hidden.
				BackgroundUtil.setBackgroundDrawable(view.getContext().getResources().getIdentifier("selector_grid_view", "drawable", view.getContext().getPackageName()), view, view.getContext());
				if (((ViewHolder)view.getTag()).preToList){
					((ViewHolder)view.getTag()).frontView.setVisibility(View.GONE);
					int colorId = context.getResources().getIdentifier("gridView_background_pressed", "color", packageName);
					view.setBackgroundColor(context.getResources().getColor(colorId));
				}
			}
			return view;
		}

        /**
         * Works through a chain of checks, and the first one that applies ends the tap. The order
         * is: pending fly-out or pre-to-list, editing, install status, payment status, then import
         * and self-handling, and finally launch or interception.
         */
        private void handleItemClick(View view, final boolean preToList, AppInfo appInfo, ImageView iconView, TextView nameView) {
            FinishAnimationManager manager = FinishAnimationManager.getInstance();
            Log.d("CustomGridView", "onSingleClick: " + manager.animationPending + ", " + preToList);
            // A pending animation or a pre-to-list tile only clears that state and broadcasts it.
            // The app is not launched on this tap.
            if(manager.animationPending || preToList) {
                manager.animationPending = false;
                appInfo.setPreToList(false);

                // The action is the app's package name plus VersionManager.ACTION_SUFFIX, and the
                // extras carry the clear-pre-to-list type, the uid and the package.
                Intent intent = new Intent(context.getPackageName() + VersionManager.ACTION_SUFFIX);
                intent.putExtra("type", VersionManager.TYPE_CLEAR_PRE_TO_LIST);
                intent.putExtra("user", appInfo.getUid());
                intent.putExtra("pkg", appInfo.getAppPackageName());
                context.sendBroadcast(intent);

                // dispatchDraw reads this on its next pass to center the parent and play the
                // fly-out animation.
                pendingRefresh = true;
                return;
            }

			// While editing is active, taps are ignored.
			boolean globalStatus = StoreUtil.checkEditing(context);
			Log.d("CustomGridView", "onSingleClick: globalStatus = " + globalStatus);
			if (globalStatus) {
				return;
			}
			// If the install check finds the app deleted, its callback removes the item from
			// itemList and calls notifyData. A false result stops the launch.
			LaunchPreparer.prepare(context.getApplicationContext(), appInfo, false);
			boolean checkStatus = MultiAppChecker.getInstance().checkMultiAppInstallStatus(context, appInfo, new MultiAppChecker.InstallStatusCallback() {
				@Override
				public void onResult(boolean deleted) {
					if (deleted) {
						itemList.remove(appInfo);
						notifyData();
					}
				}
			});
			Log.d("CustomGridView", "onSingleClick: checkMultiAppInstallStatus = " + checkStatus);
			// Execution continues only when the install check reports true.
			if (!checkStatus) {
				return;
			}
			// The && chain is evaluated left to right and stops at the first true check, so later
			// checks run only when earlier ones returned false. If all four are false, the payment
			// path is taken instead of the launch.
			if (!PayUtil.isPayedUser(context)
					&& !VipManager.refreshVipForced(context)
					&& !VipManager.isWeChatVip(context)
					&& !PayUtil.isFreePay(context)) {
                String text = NotchUtils.getString(context, "free_timeout_dialog");
                String rightButtonText = NotchUtils.getString(context, "share_register_but");
                Dialog dialog = DialogUtil.showConfirmDialog(context, text, true, null, rightButtonText, new DialogUtil.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        if(dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        if(dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Intent intent =  new Intent();
                        intent.setClass(context, PayActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        int animId = context.getResources().getIdentifier("slide_right_out", "anim", context.getPackageName());
                        if(animId > 0) {
                            ((Activity) context).overridePendingTransition(0, animId);
                        }
                    }
                });
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The primary action opens PayActivity. The secondary action asks VipController
                // for a status and handles the result in the callback.
                VipRightsDialogUtil.showVipRightsDialog(context, 102, new VipRightsDialogUtil.OnVipRightsActionListener() {
                    @Override
                    public void onPrimaryAction() {
                        Intent intent = new Intent(context, PayActivity.class);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onSecondaryAction() {
                        // Status 3 shows a network error. Any other status is stored and the
                        // free-trial cache is checked; on success, the VIP status of the current
                        // MainFragment is refreshed.
                        VipController.getInstance().requestStatus(context, new com.galtenor.kxqp.vip.callback.VipStatusCallback() {
                            @Override
                            public void onStatus(int status) {
                                VipController.getInstance().setStatus(status);
                                Logger.info("CustomGridView", "status = " + status);
                                if (status == 3) {
                                    ToastUtil.showToast(context, com.galtenor.kxqp.resources.R.string.network_error);
                                } else {
                                    boolean freePayResult = PayUtil.checkFreePayWithCache(context, true);
                                    Logger.info("CustomGridView", "freePay = " + freePayResult + ", " + context);
                                    if(freePayResult) {
                                        ToastUtil.showLongToast(context, com.galtenor.kxqp.resources.R.string.vip_rights_free_trial);
                                        if(context instanceof MainActivity) {
                                            Fragment fragment = ((MainActivity) context).getCurrentFragment();
                                            if(fragment instanceof MainFragment) {
                                                ((MainFragment) fragment).refreshVipStatus(true);
                                            }
                                        }
                                    } else {
                                        ToastUtil.showToast(context, com.galtenor.kxqp.resources.R.string.free_trial_toast_2);
                                    }
                                }
                            }
                        });
                    }
                });
			} else {
                // Set when AbiChecker reports the need for this package and the package is not in
                // AbiConfig's exclusion list. The value is stored on AppInfo and read by
                // launchApp.
                boolean needRalArm64 = AbiChecker.checkRalArm64(context, appInfo.getAppPackageName())
                        && !com.galtenor.kxqp.config.AbiConfig.RAL_ARM64_EXCLUDED_PACKAGES.contains(appInfo.getAppPackageName());
                appInfo.setRalArm64(needRalArm64);
                final boolean combo = needRalArm64;
                // The steps are nested callbacks: the import check, then InnerHandleUtil, then
                // LaunchGuard. Each step starts only from the previous step's callback.
                ImportChecker.checkImportLogin(context, appInfo, new ImportChecker.ImportCallback() {
                    @Override
                    public void onResult(int status) {
                        Log.d("CustomGridView", "afterCheckImportLogin onResult: " + status);
                        InnerHandleUtil.checkHandleSelf(context, appInfo.getAppPackageName(), appInfo.getUid(), new InnerHandleUtil.ProgressListener() {
                            @Override
                            public void onProgressResult(int status, String packageName) {
                                Log.d("CustomGridView", "handleUIWithPkg: " + status + ", " + packageName);
                                // A progress status of 1001 opens the install dialog for the
                                // reported package.
                                if (status == 1001) {
                                    InnerHandleUtil.showDialogForInstallApp(context, 0, packageName);
                                }
                            }

                            @Override
                            public void onFlagResult(int flag) {
                                Log.d("CustomGridView", "handleUI: flag = " + flag);
                            }
                        }, new InnerHandleUtil.FinishCallback() {
                            @Override
                            public void onComplete() {
                                Log.d("CustomGridView", "handleLaunch: ");

                                // When LaunchGuard intercepts, the launch waits for onLaunchReady.
                                // Otherwise it happens at once, so each path launches at most
                                // once.
                                boolean intercept = LaunchGuard.interceptLaunch(context, appInfo, new LaunchGuard.LaunchCallback() {
                                    @Override
                                    public void onLaunchReady() {
                                        launchApp(appInfo, view, iconView, nameView, combo);
                                    }
                                });
                                if (intercept) {
                                    return;
                                }
                                launchApp(appInfo, view, iconView, nameView, combo);
                            }
                        });
                    }
                });
			}
        }

		/**
		 * Passes the shared list and this adapter to AppUninstallHelper, which can then update
		 * both.
		 */
		@Override
		public void uninstallApp(final AppInfo appInfo) {
			AppUninstallHelper helper = new AppUninstallHelper();
			// getList makes sure a non-null list is passed even before any setList call.
			helper.init(context, this, getList(), null);
			helper.uninstall(appInfo);
		}

		/**
		 * Replaces the current list rather than adding to it. A null or empty argument is ignored
		 * before setList is reached.
		 */
		@Override
		public void addList(List<AppInfo> list) {
			if (list == null || list.size() == 0) {
				return;
			}
			setList(list);
			notifyDataSetChanged();
		}

		/**
		 * Moves the item at to into slot from by inserting a copy and then removing the original.
		 * Example: [A,B,C,D,E] with moveItem(4,1) gives [A,C,D,E,B]; moveItem(1,4) gives
		 * [A,E,B,C,D].
		 */
		public void moveItem(int from, int to) {
			if (itemList != null) {
				// to must be a valid index. The insert happens before the removal, so the removal
				// index shifts by one when the insert lands at or before it.
				AppInfo tempInfo = itemList.get(to);
				if (to < from) {
					itemList.add(from + 1, tempInfo);
					itemList.remove(to);
				} else {
					itemList.add(from, tempInfo);
					itemList.remove(to + 1);
				}
			}
		}

		/**
		 * Refreshes the grid and reports the grid-level uid to the listener, if one is set.
		 */
		@Override
		public void notifyData() {
            notifyDataSetChanged();
            if (listener != null) {
				listener.onChanged(uid);
			}
        }
	}

    /**
     * Chooses one of three launch paths: the lock screen, the arm64 companion activity, or
     * AppLauncher, with an optional plugin install first. Each path except the lock screen plays
     * the launch animation before starting the app.
     */
    private void launchApp(final AppInfo appInfo,
                           final View inclidItemView,
                           final ImageView iconView,
                           final TextView nameView,
                           final boolean combo) {
        // A locked app starts the "show_lock_app" activity inside this package with the launch
        // details, and is not launched directly.
        boolean locked = LockAppManager.getInstance().isLocked(context, appInfo);
        if (locked) {
            Intent lockIntent = new Intent("show_lock_app");
            if (Build.VERSION.SDK_INT >= 4) {
                lockIntent.setPackage(context.getPackageName());
            }
            Bundle bundle = new Bundle();
            bundle.putString("path", appInfo.getPath());
            bundle.putString("packageName", appInfo.getAppPackageName());
            bundle.putString("iconPath", appInfo.getIconPath());
            bundle.putInt("uid", appInfo.getUid());
            bundle.putBoolean("arm64", appInfo.isArm64());
            // The ralArm64 extra is true only when the combo decision from handleItemClick and the
            // app's own arm64 flag are both true.
            bundle.putBoolean("ralArm64", combo && appInfo.isArm64());
            lockIntent.putExtras(bundle);
            context.startActivity(lockIntent);
            return;
        }
        // Apps that are arm64 and need RAL go to the companion package. Every other app goes
        // through AppLauncher.
        if (appInfo.isArm64() && appInfo.isRalArm64()) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("settings",
                    Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE
                            : Context.MODE_MULTI_PROCESS);
            FinishAnimationManager manager = FinishAnimationManager.getInstance();
            launchAppAnimation(inclidItemView, manager, appInfo, iconView, nameView);
            sharedPreferences.getBoolean("speed_mode_on", false);
            startArm64Activity(appInfo);
        } else {
            AppLauncher appLauncher = AppLauncher.getInstance();
            // When a plugin is needed, the launch report, the animation and the start all run
            // inside the install callback, after the install finishes.
            if (ApkUtils.isPluginNeeded(context, appInfo)) {
                PluginInstaller pluginInstaller = new PluginInstaller();
                pluginInstaller.setContext(context);
                // The result code is not checked; the launch goes ahead whenever the callback
                // runs.
                pluginInstaller.install(appInfo.getAppPackageName(), new PluginInstaller.InstallCallback() {
                    @Override
                    public void onResult(int code) {
                        reportAppLaunch(appInfo);
                        FinishAnimationManager manager = FinishAnimationManager.getInstance();
                        launchAppAnimation(inclidItemView, manager, appInfo, iconView, nameView);
                        AppLauncher.getInstance().startAppForUid(
                                context,
                                appInfo.getPath(),
                                appInfo.getAppPackageName(),
                                appInfo.getUid());
                    }
                });
            } else {
                reportAppLaunch(appInfo);
                FinishAnimationManager manager = FinishAnimationManager.getInstance();
                launchAppAnimation(inclidItemView, manager, appInfo, iconView, nameView);
                appLauncher.startAppForUid(
                        context,
                        appInfo.getPath(),
                        appInfo.getAppPackageName(),
                        appInfo.getUid());
            }
        }
    }

    /**
     * 判断app在列表中的位置
     */
    public int indexOfApp(String appPackageName, int userId) {
        // The scan keeps going after a match, so the last entry with the same package and uid
        // wins. Example: matches at 2 and 5 return 5. A null or empty list returns -1.
        int appIndex = -1;
        if(itemList != null) {
            if(!itemList.isEmpty()) {
                for(int i = 0; i < itemList.size(); i++) {
                    AppInfo appInfo = itemList.get(i);
                    if(TextUtils.equals(appInfo.getAppPackageName(), appPackageName) && userId == appInfo.getUid()) {
                        appIndex = i;
                    }
                }
            }
        }
        Log.d("CustomGridView", "getAppIndexFromList: appIndex=" + appIndex);
        return appIndex;
    }

    /**
     * Records the launch in ShortcutStats and then starts the permission activity of the ".b64"
     * companion package in a new task, with the path, package and uid as extras.
     */
    private void startArm64Activity(final AppInfo appInfo) {
        Log.d("CustomGridView", "startActivity64 path=" + appInfo.getPath()
                + ", pkg=" + appInfo.getAppPackageName() + ", uid=" + appInfo.getUid());

        ShortcutStats.recordLaunch(appInfo.getAppPackageName(), appInfo.getUid());

        Intent intent = new Intent();
        // Both the component and setPackage point at the app's package name plus ".b64", so the
        // intent can only reach that companion package.
        ComponentName componentName = new ComponentName(context.getPackageName() + ".b64",
                "com.galtenor.kxqp.sdk.PermissionRequestActivity");
        intent.setComponent(componentName);
        intent.setPackage(context.getPackageName() + ".b64");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // launchApp calls this only for arm64 apps, so from there the type is 2. The non-arm64
        // branch removes the app from VersionManager's list and sends type 4.
        if (!appInfo.isArm64()) {
            VersionManager verIns = VersionManager.getInstance();
            if (verIns.existsInAppList(appInfo.getAppPackageName(),
                    -1, 0, appInfo.getUid())) {
                verIns.removeFromAppListByGid(appInfo.getAppPackageName(), appInfo.getUid());
            }

            intent.putExtra("type", 4);
        } else {
            intent.putExtra("type", 2);
        }

        intent.putExtra("path", appInfo.getPath());
        intent.putExtra("pkg", appInfo.getAppPackageName());
        intent.putExtra("user", appInfo.getUid());

        context.startActivity(intent);
    }

    /**
     * 进行预加载动画的处理
     */
    private void launchAppAnimation(View inclidItemView, FinishAnimationManager manager, AppInfo appInfo, ImageView iconView,
                                    TextView nameView) {
        // Decides whether the app already counts as loaded. If it does not, the launch window
        // animation is shown and a timeout is set up to close it. The manager parameter is only
        // logged.
        boolean inJjxw = ApkUtils.isSupported();
        boolean loading;

        // For apps that are not arm64 with RAL, on a supported device without a needed plugin, the
        // app counts as loaded only if AppLauncher reports it running for this uid.
        if ((!appInfo.isArm64() || !appInfo.isRalArm64()) && inJjxw) {
            PluginChecker pluginChecker = PluginChecker.getInstance();
            boolean needPlugin = pluginChecker.isNeedPlugin(context, appInfo);
            if (!needPlugin) {
                AppLauncher appLauncher = AppLauncher.getInstance();
                boolean runningForUid = appLauncher.isRunningForUid(appInfo.getAppPackageName(), appInfo.getUid());
                if (runningForUid) {
                    loading = true;
                }else {
                    loading = false;
                }
            } else {
                loading = false;
            }
        } else {
            //模拟64启动
            if (appInfo.isRalArm64() && appInfo.isArm64()) {
                // Apps that are arm64 with RAL count as loaded when AbiChecker reports that the
                // package and uid are ready. All other cases count as not loaded.
                loading = AbiChecker.isRalArm64Ok(appInfo.getAppPackageName(), appInfo.getUid());
            }else{
                loading = false;
            }
        }
        // The window is shown only for an app that is not loaded yet. Float mode is used when
        // floating-window permission is granted.
        if (!loading) {
            LaunchWindowAnimation.getInstance().setAppInfo(appInfo).setLaunchStatus(true).setSourceView(inclidItemView).setFloatWindow(LaunchWindowAnimation.getInstance().checkFloatPermission(context)).startAppAnimationDialog(context, false);
            // Any earlier timeout is removed first, so a new launch restarts the timer instead of
            // being closed by an older one.
            messageHandler.removeMessages(MSG_FINISH_ANIMATION_MANAGER);
            // Packages that LaunchGuard marks as needing a long wait get 5 minutes (300000 ms).
            // All others get 60 seconds (60000 ms).
            if (LaunchGuard.isNeedLongWait(appInfo.getAppPackageName())) {
                messageHandler.sendEmptyMessageDelayed(MSG_FINISH_ANIMATION_MANAGER, TimeUnit.MINUTES.toMillis(5));
            }else {
                messageHandler.sendEmptyMessageDelayed(MSG_FINISH_ANIMATION_MANAGER, TimeUnit.SECONDS.toMillis(60));
            }
        }
        Log.d("CustomGridView", "launchAppAnimation instance = " + manager);
    }

    /**
     * app图标处理
     */
    private BitmapDrawable buildIconDrawable(AppInfo appInfo, Bitmap bitmap) {
        // Wraps the bitmap, lets ApkUtils add the icon background for this package and uid, and
        // wraps the resulting bitmap as the drawable to show.
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        Bitmap newBitmap = ApkUtils.applyIconBackground(context, bd, appInfo.getAppPackageName(), appInfo.getUid());
        bd = new BitmapDrawable(newBitmap);
        return bd;
    }

    /**
     * 启动app后上报信息
     */
    private void reportAppLaunch(AppInfo appInfo) {
        // The defaults "0" and "32" are reported when the path is empty or neither the stored path
        // nor the looked-up path exists.
        String version = "0";
        String abi = "32";
        String path = appInfo.getPath();
        // Version and ABI come from the stored APK path when the file exists.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                version = String.valueOf(ApkUtils.getVersion(context, path));
                abi = String.valueOf(AbiChecker.isArm64File(file) ? "64" : "32");
            } else {
                // Otherwise the ApkUtils cache is cleared and the APK path is looked up again, so
                // the lookup does not reuse stale data before the second existence check.
                ApkUtils.clearCache();
                String expectedExistPath = ApkUtils.getApkPath(context, appInfo.getAppPackageName());
                if (!TextUtils.isEmpty(expectedExistPath) && new File(expectedExistPath).exists()) {
                    version = String.valueOf(ApkUtils.getVersion(context, expectedExistPath));
                    abi = String.valueOf(AbiChecker.isArm64File(new File(expectedExistPath)) ? "64" : "32");
                }
            }
        }
        EventParamsBuilder builder = EventParamsBuilder.getInstance().newBuilder();
        builder.put("pkg", appInfo.getAppPackageName())
                .put("uid", "" + appInfo.getUid())
                .put("ver", version)
                .put("abi", abi);
        String params = null;
        // Apps that getSafe reports as not safe get an extra "type" parameter of "1"; safe apps
        // send only package, uid, version and ABI.
        if (appInfo.getSafe()) {
            params = builder.build();
        } else {
            params = builder.put("type", "1").build();
        }
        // Sends the launch event with a 6000 timeout and level 1, using the parameters built
        // above.
        EventTracker.getInstance()
                .createEvent()
                .setMessage("在主界面启动应用")
                .setTimeout(6000)
                .setLevel(1)
                .setParams(params)
                .send(context);
    }
}
