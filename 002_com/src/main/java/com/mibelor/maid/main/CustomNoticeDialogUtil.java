/*
 * Builds a full-width notice dialog and returns it without showing it. The message goes into a
 * content frame, and each of the two text buttons forwards its tap, with the dialog, to a
 * NoticeButtonListener. An optional checkbox row reports its state to a NoToastListener. The short
 * overload centres the text and hides the checkbox. It returns null when the context is null, the
 * text is empty, the layout does not inflate, or the activity is finishing. The caller shows the
 * dialog and, because taps do not dismiss it here, must also dismiss it.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibelor.maid.R;
import com.galtenor.kxqp.util.ResUtil;

public class CustomNoticeDialogUtil {

    /**
     * Receives taps on the left and right buttons together with the dialog they belong to; nothing
     * dismisses the dialog before these run, so each implementation decides whether to close it.
     */
    public interface NoticeButtonListener {
        void onLeftClick(Dialog dialog);
        void onRightClick(Dialog dialog);
    }

    /**
     * Receives every check or uncheck of the optional checkbox, with the new state, while the
     * dialog is open.
     */
    public interface NoToastListener {
        void onNoToastChanged(boolean whetherNoToast);
    }
    /**
     * 通用提示框
     */
    public static Dialog createNoticeDialog(Context context, boolean contentIsLeft, CharSequence contentText, boolean leftStrIsHidden, String leftStr, String rightStr, final NoticeButtonListener listener, boolean checkBoxShow, NoToastListener noToastListener) {
        // Both early returns hand back null instead of a dialog, so callers must check the result
        // before calling show().
        if (context == null) {
            Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
            return null;
        }
        if (TextUtils.isEmpty(contentText)) {
            Log.d("CustomNoticeDialogUtil", "content is empty");
            return null;
        }
        View view = ResUtil.inflate(context, R.layout.fs9);
        if (view == null) return null;
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        // The cast means context must be an Activity. A finishing activity gets null, because a
        // window shown on a dying activity fails when it is added.
        if(((Activity) context).isFinishing()) {
            Log.d("CustomNoticeDialogUtil", "activity is finish");
            return null;
        }
        dialog.setContentView(view);

        //勾选框
        if (checkBoxShow) {
            // The checkbox listener is attached only when the row is shown; when checkBoxShow is
            // false the row is collapsed with GONE and takes no space.
            LinearLayout llCheckbox = view.findViewById(R.id.ll_checkbox);
            if (llCheckbox != null) {
                llCheckbox.setVisibility(View.VISIBLE);
                CheckBox cb = view.findViewById(R.id.cb_noToast);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // A null noToastListener is allowed; the box still toggles visually but
                        // nobody is told.
                        if (noToastListener != null) {
                            noToastListener.onNoToastChanged(isChecked);
                        }
                    }
                });
            }
        } else {
            LinearLayout llCheckbox = view.findViewById(R.id.ll_checkbox);
            if (llCheckbox != null) {
                llCheckbox.setVisibility(View.GONE);
            }
        }

        // The window uses the dialog background colour, spans the full screen width, wraps its
        // content height and sits in the vertical and horizontal centre.
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.dialog_bg_color);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        //内容
        FrameLayout fl = view.findViewById(R.id.fl_content);
        if (fl != null && !TextUtils.isEmpty(contentText)) {
            TextView tv = new TextView(context);
            tv.setText(contentText);
            tv.setTextColor(ResUtil.getColor(context, R.color.dialog_content_color));
            tv.setTextSize(16f);
            tv.setLineSpacing(15f, 1f);
            // contentIsLeft gives left-aligned text for long messages; otherwise every line is
            // centred.
            if (contentIsLeft) {
                tv.setGravity(Gravity.LEFT);
            } else {
                tv.setGravity(Gravity.CENTER);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.CENTER_IN_PARENT);
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(rl);
            relativeLayout.addView(tv);
            // Any children the layout places in the frame are removed, so only this generated text
            // block is shown.
            if (fl.getChildCount() > 0)
                fl.removeAllViews();
            fl.addView(relativeLayout);
        }

        //取消
        TextView cancel = view.findViewById(R.id.tv_left);
        // Hiding uses GONE, so the right button can take the freed space if the layout allows it.
        if (leftStrIsHidden) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setVisibility(View.VISIBLE);
        }
        // An empty or null label keeps whatever text the layout already gives the button.
        if (!TextUtils.isEmpty(leftStr)) {
            cancel.setText(leftStr);
        }
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLeftClick(dialog);
                }
            });
        }

        //确认
        TextView confirm = view.findViewById(R.id.tv_right);
        if (!TextUtils.isEmpty(rightStr)) {
            confirm.setText(rightStr);
        }
        if (confirm != null) {
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRightClick(dialog);
                }
            });
        }
        // The dialog is returned unshown; showing it stays with the caller.
        return dialog;
    }

    /**
     * 通用提示框
     *
     * @param context      context
     * @param contentText  正文内容
     * @param leftStr      左按钮 内容
     * @param rightStr     右按钮 内容
     * @param listener     按钮 监听器
     */
    public static Dialog createNoticeDialog(Context context, CharSequence contentText, boolean leftStrIsHidden, String leftStr, String rightStr, final NoticeButtonListener listener) {
        // The short form uses centred text and no checkbox, so it passes false for checkBoxShow
        // and null for the checkbox listener.
        return createNoticeDialog(context, false, contentText, leftStrIsHidden, leftStr, rightStr, listener, false, null);
    }
}
