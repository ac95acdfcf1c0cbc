/*
 * Input box that accepts only ASCII letters and digits. When it has text, each character is drawn
 * at 1.5 times the text size, centred in one of six equal cells, with a separator at each cell's
 * left edge. When empty, the hint is drawn by the normal EditText drawing. A watcher removes
 * rejected characters and shows a toast.
 */
package com.mibelor.maid.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.mibelor.maid.R;
import com.mibelor.maid.main.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 逐字符分格绘制的输入框
 * 
 */
public class SpacedEditText extends EditText {
	/**
	 * This is the view's own text paint, shared with the superclass drawing, so onDraw resets its
	 * size and colour for the hint case.
	 */
	private Paint paint;
	/**
	 * Set to 1.5 times the hint's first-character width, matching the 1.5 text size used when
	 * drawing, and used to centre each character.
	 */
	private int charWidth;
	private int lineHeight;
	private int baselineOffset;
	private int lineWidth;
	private float textSize;
	private int screenWidth;
	private Context context;

	private Paint linePaint;

	public SpacedEditText(Context context) {
		this(context, null);
	}

	public SpacedEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SpacedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initialize();
	}

	/**
	 * 初始化画笔和输入框
	 */
	@SuppressWarnings("deprecation")
	private void initialize() {
		paint = getPaint();
		linePaint = new Paint(paint);
        linePaint.setColor(context.getResources().getColor(R.color.share_edit_hint_bg));
		// 设置光标为不可见
		setCursorVisible(false);
		Rect p = new Rect();
		// 测量提示文字首字符的边界
		paint.getTextBounds(getHint().toString(), 0, 1, p);
		FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		lineHeight = fontMetrics.bottom - fontMetrics.top;
		textSize = paint.getTextSize();
		// 文字基线偏移
		baselineOffset = (int) (lineHeight * 1.5f);
		// 字符宽度，用于居中绘制
		charWidth = (int) (p.width() * 1.5);
		
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Added to each separator's end x in onDraw.
		lineWidth = 3;
		// 输入框内容只保留字母和数字
		addTextChangedListener(new AlphanumericWatcher(this));
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		// Only AT_MOST dimensions are overridden; otherwise the superclass measurement stays.
		// Example: screen 1080 and lineHeight 40 give 900 by 80.
		if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
			setMeasuredDimension(5 * screenWidth / 6, 2 * lineHeight);
		} else if (widthMode == MeasureSpec.AT_MOST) {
			setMeasuredDimension(5 * screenWidth / 6, heightSize);
		} else if (heightMode == MeasureSpec.AT_MOST) {
			setMeasuredDimension(widthSize, 2 * lineHeight);
		}
	}
	
	/**
	 * Toggles all three together so input can be turned on or off in one call.
	 */
	public void setTouchMode(boolean type) {
		setClickable(type);
		setFocusable(type);
		setFocusableInTouchMode(type);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Editable text = getText();
		
		// Restores the normal size and hint colour before super draws the hint, undoing the
		// enlarged paint from the text branch.
		if(text.length() == 0){
			paint.setTextSize(textSize);
			paint.setColor(context.getResources().getColor(R.color.share_edit_hint_bg));
			super.onDraw(canvas);
			return;
		}
		
		String textStr = text.toString();
		int length = text.length();
		if (!TextUtils.isEmpty(textStr)) {
			paint.setTextSize(1.5f * textSize);
			paint.setColor(context.getResources().getColor(R.color.app_title_black));
			for (int i=0; i< length; i++) {
				// Cells are W/6 wide and the centre is W/12*(2i+1), with integer division first.
				// Example: W 600 and i 2 give 250 - charWidth/2.
				canvas.drawText(String.valueOf(textStr.charAt(i)),
						getMeasuredWidth() / 12 * (2 * i + 1) - charWidth / 2, getMeasuredHeight() - baselineOffset / 2,
						paint);
				// The separator starts at the cell's left edge, W*i/6, so cell 0 starts at x 0.
				canvas.drawLine((getMeasuredWidth() * i / 6),
						0, (getMeasuredWidth() * i / 6) + lineWidth,
						getMeasuredWidth(), linePaint);
			}
		}
			
			
	}

	/**
	 * This Watcher only lets alphanumeric characters
	 * 
	 */
	private class AlphanumericWatcher implements TextWatcher {
		private EditText editText;

		private AlphanumericWatcher(EditText editText) {
			super();
			this.editText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads the whole text rather than only the changed range, so a pasted block is
			// cleaned in one pass.
			String original = editText.getText().toString();
			String cleansed = stripInvalidChars(original.toString());
			if (!original.equals(cleansed)) {
				// setText calls this method again, but the cleaned text is unchanged then, so it
				// stops; the cursor moves to the end.
				editText.setText(cleansed);
				editText.setSelection(cleansed.length());
				ToastUtils.show(context, R.string.shared_toast_edit_fail);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
	}

	/**
	 * 输入框字符过滤
	 * 
	 * @throws PatternSyntaxException
	 */
	private String stripInvalidChars(String toClean) throws PatternSyntaxException {
		// Every character outside a-z, A-Z and 0-9 is removed. Example: "ab-1 c" becomes "ab1c".
		Pattern pattern = Pattern.compile("[^a-zA-Z0-9]");// Only letters and numbers allowed
		Matcher matcher = pattern.matcher(toClean);

		String cleansedStr = matcher.replaceAll("").trim();
		return cleansedStr;

	}
}
