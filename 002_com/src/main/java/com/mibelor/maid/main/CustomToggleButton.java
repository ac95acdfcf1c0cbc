/*
 * Draws a sliding switch from three bitmaps: a background, an overlay whose alpha grows with the
 * thumb position, and a thumb drawn at the horizontal offset. The constructor decodes the bitmaps,
 * and onLayout rescales them to the measured size; on its first run it also places the thumb for
 * the current state. Clicks and setToggle flip the state and post handler messages 100 (open) or
 * 101 (close), which step the offset until it reaches an end and then notify the OnSwitchListener.
 * Drags move the offset directly and, on release, snap to whichever half the thumb is in. Offset
 * changes go through updateOverlay, which clamps the offset and recomputes the overlay alpha
 * before redrawing.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ListView;

import com.mibelor.maid.R;

public class CustomToggleButton extends View implements View.OnClickListener, View.OnTouchListener {
	private boolean toggled;
	private float offset;
	private Context context;
	private Bitmap backgroundBitmap;
	private Bitmap overlayBitmap;
	private int openOffset;
	private int height;
	private int width;
	private int switchWidth;
	/**
	 * Each message moves the thumb 10 pixels while more than 10 remain, then 1 pixel, and reposts
	 * itself with no delay, so one step runs per pass of the main looper. For example, opening
	 * with openOffset 40 from 0 goes 10, 20, 30, then 31 through 40 one pixel at a time, and then
	 * the listener fires.
	 */
	Handler animHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 100:
					if((int) (openOffset - offset) > 10){
						offset += 10;
					}else{
						offset++;
					}
					updateOverlay();

					// updateOverlay clamps offset to maxLeft, which equals openOffset, so a step
					// past the end lands exactly on it and this test stops the animation.
					if(offset >= openOffset){
						animHandler.removeMessages(100);
						notifyListener();
					}else{
						animHandler.sendEmptyMessageDelayed(100, 0);
					}
					break;
				case 101:
					// Closing mirrors opening: 10-pixel steps down to 10, then single pixels.
					// updateOverlay clamps any negative value back to 0.
					if(offset > 10){
						offset -= 10;
					}else{
						offset--;
					}
					updateOverlay();

					if(offset <= 0){
						animHandler.removeMessages(101);
						notifyListener();
					}else{
						animHandler.sendEmptyMessageDelayed(101, 0);
					}
					break;
			}
		}
	};

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// Defaults come from the offered size with integer division. An offer of 500x100 gives
		// mheight 60 (100/5*3) and mwidth 62 (500/8).
		int mheight = height/5*3;//高度值
		int mwidth = width/8;//宽度
		Log.d("CustomToggleButton", "mode = " + (widthMode == MeasureSpec.AT_MOST));
		Log.d("CustomToggleButton", "mode1 = " + (heightMode == MeasureSpec.AT_MOST));
		// When both dimensions are wrap_content, the view becomes 2.1 times mheight wide; with
		// mheight 60 that is 126x60.
		if(widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST){//判断是否是wrap_content模式
			this.setMeasuredDimension((int)(2.1*mheight), mheight);	//设置高宽为默认值
		}else if(widthMode == MeasureSpec.AT_MOST){
			this.setMeasuredDimension(mwidth, height);
		}else if (heightMode == MeasureSpec.AT_MOST){
			this.setMeasuredDimension((int)(2.1*mheight), mheight);
		}else {
			// With both sizes fixed, only a ratio above 2.06 changes the result: 400x100 becomes
			// 206x100. Otherwise the size chosen by super.onMeasure stands.
			if ((width*1.0/height) > 2.06) {//要求宽高比是2.06以内来达到正常图形
				this.setMeasuredDimension((int)(height*2.06), height);
			}
		}
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		this.height = getMeasuredHeight();
		this.width = getMeasuredWidth();
		// The thumb is two thirds of the width, and its travel is the remaining third. Width 126
		// gives switchWidth 84 (126/3*2) and openOffset 42.
		this.switchWidth = width / 3 * 2;
		this.openOffset = width - switchWidth;

		Log.d("CustomToggleButton", "height = " + height + ", width = " + width + ", switch = " + switchWidth + ", open = " + openOffset);

		// This rescales on every layout, starting from the decoded originals.
		if (width > 0 && height > 0 && switchWidth > 0) {
			backgroundBitmap = Bitmap.createScaledBitmap(backgroundSource, width, height, true);
			overlayBitmap = Bitmap.createScaledBitmap(overlaySource, width, height, true);
			this.thumbBitmap = Bitmap.createScaledBitmap(thumbSource, switchWidth, height, true);
		}


		// The offset is set from the toggled state only on the first layout. Later layouts keep
		// the thumb where it is.
		if (!initialized) {
			initialized = true;
			updateOffset();
		}
	}

	private Paint paint;
	private Paint overlayPaint;
	private Bitmap thumbBitmap;
	private Bitmap backgroundSource;
	private Bitmap overlaySource;
	private Bitmap thumbSource;
	public CustomToggleButton(Context context) {
		this(context, null);
	}

	public CustomToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.setOnTouchListener(this);
		this.setOnClickListener(this);
		this.toggled = false;
		setFocusable(false);
		initBitmaps();
	}

	/**
	 * Each decoded image is kept twice: the *Source fields hold the originals, and the working
	 * fields are replaced by scaled copies in onLayout.
	 */
	private void initBitmaps() {
		this.backgroundBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.oh8);
		this.overlayBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ao6);
		this.thumbBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ki1);
		this.backgroundSource = backgroundBitmap;
		this.overlaySource = overlayBitmap;
		this.thumbSource = thumbBitmap;
		paint = new Paint();
		paint.setAntiAlias(true);
		overlayPaint = new Paint();
		overlayPaint.setAntiAlias(true);
	}

	/**
	 * Animates, and notifies when the animation ends, but only if the state actually changes.
	 */
	public void setToggle(boolean toggle) {
		if (this.toggled != toggle) {
			this.toggled = toggle;
			startAnimation();
		}
	}

	/**
	 * Jumps straight to the end position for the new state, with no animation and no listener
	 * call.
	 */
	public void setToggleIndrect(boolean toggle) {
		if (this.toggled != toggle) {
			this.toggled = toggle;
			updateOffset();
		}
	}

	/**
	 * Always flips the state and animates, so the listener is notified when the thumb arrives.
	 */
	public void toggle() {
		this.toggled = !this.toggled;
		startAnimation();
	}

	/**
	 * Both message kinds are cleared first, so reversing mid-animation continues from the current
	 * offset in the new direction. Focusability mirrors the state.
	 */
	private void startAnimation(){
		setFocusable(toggled);
		animHandler.removeMessages(101);
		animHandler.removeMessages(100);
		if(this.toggled){
			animHandler.sendEmptyMessageDelayed(100, 0);
		}else{
			animHandler.sendEmptyMessageDelayed(101, 0);
		}
	}

	private boolean initialized = false;
	private void updateOffset() {
		setFocusable(toggled);
		if (this.toggled) {
			this.offset = width - switchWidth;
		} else {
			this.offset = 0;
		}
		updateOverlay();
	}

	private void updateOverlay() {
		// Alpha is offset * 255 / maxLeft. With maxLeft 42 and offset 21, dex is about 6.07 and
		// alpha is 127, so the overlay fades in as the thumb moves right.
		int maxLeft = width - switchWidth ;
		offset = offset > 0 ? offset : 0;
		offset = offset < maxLeft ? offset : maxLeft;

		int maxAlpha = Integer.parseInt("FF", 16);
		Log.d("CustomToggleButton", "maxLeft = " + maxLeft + ", finalWidth = " + width + " ,finalSwitchWidth = "  + switchWidth);

		float dex = (float) (maxAlpha * 1.0/ maxLeft);
		Log.d("CustomToggleButton", "dex = "  + maxAlpha + ", diff = " + dex);

		int alpha = (int) (offset * dex);
		overlayPaint.setAlpha(alpha);

		invalidate();
	}

    @Override
	protected void onDraw(Canvas canvas) {
        int outer = height / 8;

		canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
		canvas.drawBitmap(overlayBitmap, 0, 0, overlayPaint);
		canvas.drawBitmap(thumbBitmap, offset, 0, paint);
	}

    @Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

	private int lastX;
	private int downX;
	private boolean moved;
	/**
	 * Every event goes to this listener first. Returning super.onTouchEvent on down, and on a
	 * tap's up, lets the normal View press and click handling run, which ends in onClick. A drag
	 * instead returns true and is handled here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			downX = (int) event.getX();
			lastX = (int) event.getX();
			moved = false;

	                // 如果点击就请求不要拦截事件
	                ViewParent parent0 = getParent();
	                if (parent0 != null) {
	                        ViewParent parent1 = parent0.getParent();
	                        if (parent1 != null) {
	                                ViewParent parent2 = parent1.getParent();
	                                if (parent2 != null) {
	                                        if (parent2 instanceof ListView) {
	                                                parent2.requestDisallowInterceptTouchEvent(true);
	                                        }
	                                }
	                        }
	                }
			return super.onTouchEvent(event);
		case MotionEvent.ACTION_UP:
			// A touch that never moved more than 5 pixels is treated as a tap.
			if(!moved){
				return super.onTouchEvent(event);
			}
			int maxLeft = width - switchWidth;
            // The thumb snaps to the half it is in. With maxLeft 42 the threshold is 21: offset 22
            // turns the switch on, and offset 21 turns it off.
            if(offset > maxLeft/2){
                toggled = true;
            }else{
                toggled = false;
            }

            updateOffset();
            moved = false;
            // The listener is called after every drag release, even when the state is unchanged.
            notifyListener();
			break;
		case MotionEvent.ACTION_MOVE:
			// moved becomes true once the finger strays more than 5 pixels from the down point,
			// and it stays true until the next down event.
			if(Math.abs(event.getX() - downX) > 5){
				moved = true;
			}

			// Each move adds the change since the previous event, so the thumb follows the finger.
			// Clamping happens in updateOverlay below.
			int dex = (int) (event.getX() - lastX);
			lastX = (int) event.getX();
				offset += dex;
				Log.d("CustomToggleButton", "onTouch move left_margin = " + offset);


			break;
		// A cancelled gesture puts the thumb back at the end position for the current state.
		case MotionEvent.ACTION_CANCEL:
			moved = false;
			updateOffset();
			break;
		default:
			break;
		}

                updateOverlay();
		return true;
	}

	private long lastClickTime;

	@Override
	public void onClick(View v) {
		// Clicks within 300 ms of the last accepted click are ignored. The time is recorded after
		// toggle() runs.
		if (System.currentTimeMillis() - lastClickTime < 300) {
			return;
		}
		toggle();
		lastClickTime = System.currentTimeMillis();
	}

	/**
	 * Called with the final state when an animation finishes or a drag is released.
	 */
	private OnSwitchListener switchListener;

	public void setOnSwitchButtonClickListener(OnSwitchListener listener) {
		switchListener = listener;
	}

	private void notifyListener() {
		if (switchListener != null) {
			switchListener.onSwitch(this, toggled);
		}
	}

	public interface OnSwitchListener {
		public void onSwitch(CustomToggleButton v, boolean toggle);
	}

}
