package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.mibelor.maid.R;
import com.mibelor.maid.main.device.ModelHelper;
import com.galtenor.kxqp.util.ResourceUtil2;
import com.galtenor.kxqp.util.ViewUtil;

/**
 * 遇到无法安装时候的操作界面
 *
 */
public class HowHandleActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "HowHandleActivity";

	// 完成按钮
	private TextView finishButton;
	// 遇到无法安装时的解决方案
	private TextView howHandleView;


	private Context context;

	private String selectedModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Intent intent = getIntent();
		if(intent != null){
			needFinishAnim = intent.getBooleanExtra("needFinishAnim", true);
		}
		setContentView(R.layout.od8);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewUtil.applyBackground(finishButton, ResourceUtil2.getDrawable(context, "dialog_bt_right_selector"), "tv_finish");
	}

	private void initViews() {
		finishButton = (TextView) findViewById(R.id.tv_finish);
		finishButton.setOnClickListener(this);
		finishButton.setTag(1);

		howHandleView = (TextView) findViewById(R.id.tv_how_handle_02);
		String content = howHandleView.getText().toString();
		showHandleText(content);
	}

	private void showHandleText(String content){
		howHandleView.setMovementMethod(LinkMovementMethod.getInstance());
		howHandleView.setText(switchTextToSpannable(content), TextView.BufferType.SPANNABLE);
	}

	/**
	 * The text must contain the full-width brackets "（" and "）". If either is missing, indexOf
	 * gives -1 and setSpan throws.
	 */
	private SpannableStringBuilder switchTextToSpannable(final String text){
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		builder.setSpan(
				new ForegroundColorSpan(Color.parseColor("#666666")),
				text.indexOf("（"),
				text.indexOf("）") + 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
		);
		builder.setSpan(
				new AbsoluteSizeSpan(DensityUtil.sp2px(context, 12.0F)),
				text.indexOf("（"),
				text.indexOf("）") + 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
		);
		// Model names lie between the first "：" and the last character, which is dropped. For
		// "…：A、B。" this gives ["A", "B"]. Without a colon, the whole text except its last
		// character is split.
		String contentTmp = text.substring(text.indexOf("：") + 1, text.length() - 1);
		Log.d(TAG, "contentTmp = " + contentTmp);
		String models[] = contentTmp.split("、");
		if(models != null && models.length > 0){
			for(int i = 0; i < models.length; i++){
				final String model = models[i];
				// Only the first occurrence of the name is linked. A name that also appears
				// earlier in the text links that earlier spot.
				int start = text.indexOf(model);
				Log.d(TAG, "model = " + model + ", start = " + start);
				ClickableSpan clickableSpan = new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						// The selection is cleared and the text is rebuilt first. selectedModel is
						// set only if applyModel succeeds.
						selectedModel = "";
						showHandleText(text);
						String tmpModel = ModelHelper.getModel(context);
						String realModel = "";
						// Maps displayed names to lowercase identifiers. An unlisted name passes
						// an empty string.
						if(model.equalsIgnoreCase("OPPO R9")){
							realModel = "oppo r9";
						}
						else if(model.equalsIgnoreCase("红米Note3")){
							realModel = "redmi note 3";
						}
						else if(model.equalsIgnoreCase("荣耀5C")){
							realModel = "hi6250";
						}
						else if(model.equalsIgnoreCase("华为P10")){
							realModel = "vtr-al00";
						}
						else if(model.equalsIgnoreCase("VIVO X6A")){
							realModel = "vivo x6a";
						}
						else if(model.equalsIgnoreCase("魅蓝M1 Metal")){
							realModel = "m1 metal";
						}
						else if(model.equalsIgnoreCase("魅族MX5")){
							realModel = "mx5";
						}
						else if(model.equalsIgnoreCase("华为")){
							realModel = "hi6250";
						}
						Log.d(TAG, "onCLick model = " + model + ", tmpModel = " + tmpModel + ", realModel = " + realModel);
						boolean b = FileHelper.applyModel(HowHandleActivity.this, false, realModel);
						Log.d(TAG, "b = " + b);
						if(!b){
							return;
						}
						selectedModel = model;
						builder.setSpan(
								new BackgroundColorSpan(Color.TRANSPARENT),
								text.indexOf(model),
								text.indexOf(model) + model.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
						);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						// The colour is chosen at draw time, so a redraw shows the current
						// selection.
						if(TextUtils.equals(model, selectedModel)){
							ds.setColor(Color.parseColor("#364e7f"));
						}
						else{
							ds.setColor(Color.parseColor("#618ff5"));
						}
						ds.setUnderlineText(false);
					}
				};
				builder.setSpan(
						clickableSpan,
						start,
						start + model.length(),
						0
				);
			}
		}
		return builder;
	}

	@Override
	public void onClick(View v) {
		// The tag must parse as an int. initViews sets 1 for the finish button.
		int tag = Integer.parseInt(v.getTag().toString());
		switch (tag) {
			case 1: // 完成
				finish();
				break;
		}
	}

}
