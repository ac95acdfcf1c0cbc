/*
 * Shows a message whose title, content and tail come from intent extras, and hides any field whose
 * extra is empty. onCreate builds the views and fills them. It then cancels the matching
 * notification when the intent names the message or info tag with a positive index. The back and
 * feedback buttons share one click handler that dispatches on the view's tag.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.spush.PushNotification;
import com.mibelor.maid.R;
import com.mibelor.maid.PackageUtils;
import com.galtenor.kxqp.util.ResUtil;

/**
 * Show message detail
 */
public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView messageTitle;
	private TextView messageContent;
	private TextView messageTail;

	// Common data
	private Context context;

	// Common UI
	private View contentView;
	private View feedButton;
	private ImageView backButton;

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = MessageDetailActivity.this;
		contentView = ResUtil.inflate(this, R.layout.bu8);
		setContentView(contentView);

		// Views are looked up and filled only when inflation returned a layout.
		if (contentView != null) {
			initViews();
			showMessageContent();
		}
		Intent push_intent = getIntent();
		String notification_tag = push_intent.getStringExtra("notification");
		// A missing index reads as 0, which matches neither branch below, so no notification is
		// cancelled.
		int notification_id = push_intent.getIntExtra("index", 0);
		Log.d("InfoDetailActivity", "notification = " + notification_tag + ", index = " + notification_id);
		if (TextUtils.equals(notification_tag, PushNotification.TAG_MESSAGE) && notification_id > 0) {
			PackageUtils.cancelNotification(context, PushNotification.TAG_MESSAGE, notification_id);
		} else if (TextUtils.equals(notification_tag, PushNotification.TAG_INFO) && notification_id > 0) {
			PackageUtils.cancelNotification(context, PushNotification.TAG_INFO, notification_id);
		}
	}

	private void showMessageContent() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("message_title");
		String content = intent.getStringExtra("message_content");
		String tail = intent.getStringExtra("message_tail");
		if (this.messageTitle != null) {
			if (!TextUtils.isEmpty(title)) {
				this.messageTitle.setText(title);
				this.messageTitle.setVisibility(View.VISIBLE);
			} else {
				this.messageTitle.setVisibility(View.GONE);
			}
		}
		if (messageContent != null) {
			if (!TextUtils.isEmpty(content)) {
				messageContent.setText(content);
				messageContent.setVisibility(View.VISIBLE);
			} else {
				messageContent.setVisibility(View.GONE);
			}
		}
		if (messageTail != null) {
			if (!TextUtils.isEmpty(tail)) {
				messageTail.setVisibility(View.VISIBLE);
				messageTail.setText(tail);
			} else {
				messageTail.setVisibility(View.GONE);
			}
		}
	}

	private void initViews() {
		ViewFinder viewFinder = ViewFinder.getInstance(context);
		// Back and feedback are looked up with 1 and 2, the same values onClick switches on.
		backButton = (ImageView) viewFinder.findView(contentView, R.id.iv_back, 1);
		backButton.setOnClickListener(this);
		TextView titleText = (TextView) findViewById(R.id.title);

		backButton.setImageResource(R.drawable.lt1);
		titleText.setTextColor(getResources().getColor(R.color.color_333333));
		feedButton = viewFinder.findView(contentView, R.id.iv_go_feed, 2);
		feedButton.setOnClickListener(this);
		messageTitle = (TextView) findViewById(R.id.tv_message_title);
		messageContent = (TextView) findViewById(R.id.tv_message_content);
		messageTail = (TextView) findViewById(R.id.tv_message_tail);
	}
	/**
	 * 返回与反馈按钮的点击事件
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on the tag parsed as an integer: 1 closes the page, and 2 opens the
		// show_feedback screen in a new task with a slide-in transition.
		int type = Integer.parseInt(v.getTag().toString());
		switch (type) {
		case 1:
			closePage();
			break;

		case 2:// 反馈
			Intent intent = new Intent("show_feedback");
			// Intent.setPackage exists from API level 4, so the implicit intent is limited to this
			// app's package only where the call is available.
			if (Build.VERSION.SDK_INT >= 4) {
				intent.setPackage(getPackageName());
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Routes system back through closePage so it plays the same exit animation as the back
		// button.
		closePage();
	}

	private void closePage() {
		this.finish();
		// Called right after finish so the transition applies to this exit: no enter animation and
		// a slide-out to the right.
		overridePendingTransition(0, R.anim.slide_right_out);
	}
}
