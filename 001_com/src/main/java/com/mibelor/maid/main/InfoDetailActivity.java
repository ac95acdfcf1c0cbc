/*
 * Shows one message or notice passed in through the launching Intent, and reports the open through
 * ApkUtils.onPushClicked when the Intent came from a push. onCreate inflates the layout by name.
 * initViews then binds the back, feedback and text views, and only after that does showMessage
 * fill the text views from the Intent extras, so initViews must run first. Clicks on the back and
 * feedback views both arrive in onClick, which tells them apart by a numeric tag. Leaving through
 * the back view or the system back key goes through closeActivity, so both get the same exit
 * animation.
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

import com.android.spush.PushConstants;
import com.mibelor.maid.ApkUtils;
import com.mibelor.maid.pay.NotchUtils;
import com.galtenor.kxqp.res.R;

/**
 * @title 消息详情界面
 */
public class InfoDetailActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * 上下文
     */
    private Context context;
    /**
     * 根布局
     */
    private View rootView;
    /**
     * 反馈按钮
     */
    private View feedView;
    /**
     * 返回按钮
     */
    private ImageView backView;
    private TextView titleView;
    private TextView contentView;
    private TextView tailView;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = InfoDetailActivity.this;
        // If the named layout cannot be inflated, the screen gets no content and no views are
        // bound, but the push report below still runs.
        rootView = NotchUtils.inflate(context, "activity_info_detail");
        if (rootView != null) {
            setContentView(rootView);
            initViews();
            showMessage();
        }
        String notification = getIntent().getStringExtra("notification");
        // An index of 0 is the default when the extra is absent, and the checks below report only
        // positive ids. The type must equal one of the two push constants exactly.
        int messageID = getIntent().getIntExtra("index", 0);
        Log.d("InfoDetailActivity", "notification = " + notification + ", index = " + messageID);
        if (TextUtils.equals(notification, PushConstants.TYPE_MESSAGE) && messageID > 0) {
            ApkUtils.onPushClicked(context, PushConstants.TYPE_MESSAGE, messageID);
        } else if (TextUtils.equals(notification, PushConstants.TYPE_NOTICE) && messageID > 0) {
            ApkUtils.onPushClicked(context, PushConstants.TYPE_NOTICE, messageID);
        }
    }

    /**
     * Title, content and tail are each shown only when their extra is non-empty. A null or empty
     * extra hides that view with GONE, so it takes no space.
     */
    private void showMessage() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("message_title");
        String content = intent.getStringExtra("message_content");
        String tail = intent.getStringExtra("message_tail");
        if (titleView != null) {
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
        if (contentView != null) {
            if (!TextUtils.isEmpty(content)) {
                contentView.setText(content);
                contentView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.GONE);
            }
        }
        if (tailView != null) {
            if (!TextUtils.isEmpty(tail)) {
                tailView.setVisibility(View.VISIBLE);
                tailView.setText(tail);
            } else {
                tailView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 初始化View
     */
    private void initViews() {

        ViewFinder finder = ViewFinder.getInstance(context);
        // The numbers 1 and 2 passed to findView are the same values onClick switches on for the
        // back and feedback views.
        backView = (ImageView) finder.findView(rootView, R.id.iv_back, 1);
        backView.setOnClickListener(this);

        TextView title = (TextView) findViewById(R.id.title);
        backView.setImageResource(R.drawable.button_back_normal_black);
        title.setTextColor(getResources().getColor(R.color.color_333333));
        feedView = finder.findView(rootView, R.id.iv_go_feed, 2);
        feedView.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_message_title);
        contentView = (TextView) findViewById(R.id.tv_message_content);
        tailView = (TextView) findViewById(R.id.tv_message_tail);
    }

    @Override
    public void onClick(View v) {
        // The tag's text must parse as an integer: 1 closes the screen and 2 opens feedback.
        int index = Integer.parseInt(v.getTag().toString());
        switch (index) {
            case 1:
                closeActivity();
                break;
            case 2: {
                // Implicit intent for the "show_feedback" action, limited to this app's own
                // package, and started with FLAG_ACTIVITY_NEW_TASK.
                Intent intent = new Intent("show_feedback");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                    intent.setPackage(getPackageName());
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // getIdentifier returns 0 when an animation is not found, and 0 here means no
                // animation for that side.
                overridePendingTransition(
                        getResources().getIdentifier("slide_left_in", "anim", getPackageName()),
                        getResources().getIdentifier("slide_left_out", "anim", getPackageName()));
            }
            break;

        }
    }


    @Override
    public void onBackPressed() {
        closeActivity();
    }

    private void closeActivity() {
        // Called right after finish, so the slide-out replaces the default exit; the enter
        // animation is 0, meaning none.
        finish();
        int finishAnim = getResources().getIdentifier("slide_right_out", "anim", getPackageName());
        overridePendingTransition(0, finishAnim);
    }
}
