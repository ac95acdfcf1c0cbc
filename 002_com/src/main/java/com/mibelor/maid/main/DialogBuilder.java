/*
 * Builds centred, popup-style Android dialogs from one inflated layout with a title, a text or
 * custom content area, an optional checkbox and two buttons. Every public entry point either fills
 * that layout directly (the deprecated notice and view variants) or packs its arguments into a
 * Builder and hands it to createDialog, which does all the configuring. Each path returns null
 * rather than a dialog when the context is unusable, the activity is finishing or there is nothing
 * to show. None of them calls Dialog.show(), so the caller must display the returned dialog.
 * Button and checkbox events are forwarded to the small listener interfaces at the end.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.mibelor.maid.ad.BitmapLoader;
import com.galtenor.kxqp.util.ResUtil;
import com.galtenor.kxqp.util.ViewUtil;

/**
 * 自己制作的dialog
 */
public class DialogBuilder {

    /**
     * 带标题，带两个按钮的通用弹窗，带多选框
     *
     * @param context       弹窗容器
     * @param contentLeft   内容是否居左
     * @param message       弹窗内容
     * @param leftHidden    控制左边按钮隐藏
     * @param leftText      左边按钮文字
     * @param rightText     右边按钮文字
     * @param clickListener 点击按钮时处理方法
     * @param checkBoxShown 是否显示多选框
     * @param checkListener 多选框状态改变时处理方法
     * @param title         标题
     * @return 初始化好后返回Dialog对象
     */
    @Deprecated
    public static Dialog showNoticeDialogWithTitle(Context context, boolean contentLeft, CharSequence message,
                                                   boolean leftHidden,
                                                   String leftText, String rightText,
                                                   ClickListener clickListener,
                                                   boolean checkBoxShown,
                                                   CheckedListener checkListener, String title) {
        // A non-Activity context is rejected here because it is cast to Activity further down; the
        // same null return covers both a null context and a wrong type, and every caller must
        // check for null.
        if (context == null || !(context instanceof Activity)) {
            Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
            return null;
        }

        // An empty or null message means no dialog at all; this older path has no custom-view
        // fallback, unlike createDialog.
        if (TextUtils.isEmpty(message)) {
            Log.d("CustomNoticeDialogUtil", "content is empty");
            return null;
        }

        View contentView = ResUtil.inflate(context, R.layout.fs9);
        if (contentView == null) {
            return null;
        }

        ViewGroup view = contentView.findViewById(R.id.ll_dialog);
        // Outline clipping is available only from API 21, so older devices show the dialog without
        // its rounded outline clipping the children.
        if (Build.VERSION.SDK_INT >= 21) {
            view.setClipToOutline(true);
        }
        // The dialog is constructed before the finishing check, so a finishing activity still
        // costs an unused Dialog instance before null is returned.
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            Log.d("CustomNoticeDialogUtil", "activity is finish");
            return null;
        }
        dialog.setContentView(contentView);

        final LinearLayout checkLayout = contentView.findViewById(R.id.ll_checkbox);
        // The checkbox row is optional in the layout; when it is missing, checkBoxShown is quietly
        // ignored. Its listener is null-checked at click time, so passing null just means nobody
        // is told.
        if (checkBoxShown) {
            if (checkLayout != null) {
                checkLayout.setVisibility(View.VISIBLE);
                CheckBox cb = contentView.findViewById(R.id.cb_noToast);
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (checkListener != null) {
                            checkListener.onCheckedChanged(isChecked);
                        }
                    }
                });
            }
        } else {
            if (checkLayout != null) {
                checkLayout.setVisibility(View.GONE);
            }
        }

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.dialog_bg_color);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width starts as MATCH_PARENT and applyDialogWidth may then replace it with a fixed width
        // on near-square screens; doing it in the other order would undo the fixed width.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        applyDialogWidth(context, layoutParams);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);

        View titleView = ViewUtil.findView(R.id.tv_title, contentView);
        // The title text is set only when a non-empty title is given and the view really is a
        // TextView; otherwise the layout's own title text stays.
        if (!TextUtils.isEmpty(title) && titleView instanceof TextView) {
            ViewUtil.setText((TextView) titleView, title, "tv_title");
        }

        if (titleView != null) {
            // The cast assumes the title's parent is a RelativeLayout; adding CENTER_HORIZONTAL
            // centres the title whether or not a title string was passed.
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            rl.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            titleView.setLayoutParams(rl);
        }

        FrameLayout contentLayout = contentView.findViewById(R.id.fl_content);
        // The message is shown in a fresh TextView wrapped in a RelativeLayout centred in its
        // parent; contentLeft only changes the text gravity inside that full-width box.
        if (contentLayout != null && !TextUtils.isEmpty(message)) {
            TextView contentTv = new TextView(context);
            contentTv.setText(message);
            contentTv.setTextColor(ResUtil.getColor(context, R.color.dialog_content_color));
            contentTv.setTextSize(16);
            contentTv.setLineSpacing(15, 1);
            if (contentLeft) {
                contentTv.setGravity(Gravity.LEFT);
            } else {
                contentTv.setGravity(Gravity.CENTER);
            }
            LinearLayout.LayoutParams tl = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentTv.setLayoutParams(tl);

            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rl.addRule(RelativeLayout.CENTER_IN_PARENT);
            RelativeLayout container = new RelativeLayout(context);
            container.setLayoutParams(rl);
            container.addView(contentTv);

            // Any children already in the content frame are removed first so only the new message
            // container is shown.
            if (contentLayout.getChildCount() > 0) {
                contentLayout.removeAllViews();
            }
            contentLayout.addView(container);
        }

        TextView leftTv = contentView.findViewById(R.id.tv_left);
        if (leftHidden) {
            leftTv.setVisibility(View.GONE);
        } else {
            leftTv.setVisibility(View.VISIBLE);
        }
        // Empty button text keeps the label that comes from the layout rather than blanking the
        // button.
        if (!TextUtils.isEmpty(leftText)) {
            leftTv.setText(leftText);
        }
        if (leftTv != null) {
            // The click handler only forwards to clickListener with the dialog; dismissing is left
            // to the listener, and clickListener is called without a null check here.
            leftTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClickLeft(dialog);
                }
            });
        }
        // In this older path the right button cannot be hidden; only its text and click handler
        // are set.
        TextView rightTv = contentView.findViewById(R.id.tv_right);
        if (!TextUtils.isEmpty(rightText)) {
            rightTv.setText(rightText);
        }
        if (rightTv != null) {
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClickRight(dialog);
                }
            });
        }
        return dialog;
    }

    /**
     * 不带标题，带两个按钮的通用弹窗，带多选框
     */
    @Deprecated
    public static Dialog showNoticeDialog(Context activity, boolean contentLeft, CharSequence message, boolean leftHidden,
                                          String leftText, String rightText, ClickListener clickListener,
                                          boolean checkBoxShown, CheckedListener checkListener) {
        // Passes a null title, so the layout's own title text is kept and only its centring is
        // applied.
        return showNoticeDialogWithTitle(activity, contentLeft, message, leftHidden,
                leftText, rightText, clickListener, checkBoxShown,
                checkListener, null);
    }

    /**
     * 普通弹窗，内容显示在中间
     *
     * @param activity      弹窗容器
     * @param message       弹窗内容
     * @param leftHidden    控制左边按钮隐藏
     * @param leftText      左边按钮文字
     * @param rightText     右边按钮文字
     * @param clickListener 点击按钮时处理方法
     * @return 初始化好后返回Dialog对象
     */
    @Deprecated
    public static Dialog showSimpleDialog(Context activity, CharSequence message, boolean leftHidden,
                                          String leftText, String rightText, ClickListener clickListener) {

        // Fixes centred content and no checkbox, so the checkbox listener is passed as null.
        return showNoticeDialog(activity, false, message,  leftHidden,
                leftText, rightText,  clickListener, false, null);

    }

    /**
     * 带多选框，按钮使用默认样式的通用弹窗
     */
    @Deprecated
    public static Dialog showDialogWithCheckBox(Context context, CharSequence title,
                                                boolean titleCenter, boolean contentLeft,
                                                CharSequence message, boolean isLeftHidden,
                                                String leftText,
                                                String rightText,
                                                ClickListener clickListener, boolean checkBoxShown,
                                                CheckedListener checkListener) {
        // Each -1 tells createDialog to keep the layout's default background and text colour for
        // that button; a null checkBoxText keeps the checkbox's default label.
        return showConfiguredDialog(context, title, titleCenter, contentLeft,
                message, isLeftHidden, leftText,  -1, -1, rightText,
                -1, -1, clickListener,
                checkBoxShown, checkListener, null);
    }

    /**
     * 自定义通用弹窗
     *
     * @param context         上下文
     * @param title           标题
     * @param titleCenter     标题是否居中
     * @param contentLeft     前提内容是否居左
     * @param message         前提内容
     * @param isLeftHidden    是否隐藏左边按钮
     * @param leftText        左边按钮文字
     * @param leftBackground  左边按钮背景
     * @param leftTextColor   左边按钮文字颜色
     * @param rightText       右边按钮文字
     * @param rightBackground 右边按钮背景
     * @param rightTextColor  右边按钮文字颜色
     * @param clickListener   点击按钮时处理方法
     * @param checkBoxShown   是否显示多选框
     * @param checkListener   多选框状态改变时处理方法
     * @param checkBoxText    多选框前面提示文字
     * @return 初始化好后返回Dialog对象
     */
    public static Dialog showConfiguredDialog(Context context, CharSequence title,
                                              boolean titleCenter, boolean contentLeft,
                                              CharSequence message, boolean isLeftHidden,
                                              String leftText, int leftBackground, int leftTextColor,
                                              String rightText, int rightBackground, int rightTextColor,
                                              ClickListener clickListener, boolean checkBoxShown,
                                              CheckedListener checkListener, String checkBoxText) {

        // Every argument is copied into a new Builder; rightHidden, customView and cancelListener
        // keep their Builder defaults, so this path always shows the right button and never
        // installs a cancel callback.
        return createDialog(context, new Builder()
                .setTitle(title)
                .setTitleCenter(titleCenter)
                .setContentLeft(contentLeft)
                .setMessage(message)
                .setLeftHidden(isLeftHidden)
                .setLeftText(leftText)
                .setLeftBackground(leftBackground)
                .setLeftTextColor(leftTextColor)
                .setRightText(rightText)
                .setRightBackground(rightBackground)
                .setRightTextColor(rightTextColor)
                .setClickListener(clickListener)
                .setCheckBoxShown(checkBoxShown)
                .setCheckListener(checkListener)
                .setCheckBoxText(checkBoxText));
    }

    /**
     * 创建弹窗
     */
    public static Dialog createDialog(Context context, Builder builder) {
        // A null context and a non-Activity context are logged separately (the second at error
        // level) but both end in a null result.
        if (context == null) {
            Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
            return null;
        }

        if (!(context instanceof Activity)) {
            Log.e("CustomNoticeDialogUtil", "getNoticeDialog: context not instanceof Activity = " + context);
            return null;
        }

        // Content is required: either a non-empty message or a custom view. With neither, no
        // dialog is built.
        if (TextUtils.isEmpty(builder.message) && builder.customView == null) {
            Log.d("CustomNoticeDialogUtil", "content is empty");
            return null;
        }

        // Inflating with a null root means the layout's root attributes are not resolved against a
        // parent; the dialog's window sizing below sets the real width and height.
        View contentView = LayoutInflater.from(context).inflate(R.layout.fs9, null);
        if (contentView == null) {
            return null;
        }

        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        Activity activity = (Activity) context;
        // A finishing activity cannot host a new window, so null is returned instead of a dialog
        // that would fail when shown.
        if (activity.isFinishing()) {
            Log.d("CustomNoticeDialogUtil", "activity is finish");
            return null;
        }
        dialog.setContentView(contentView);

        ViewGroup view = contentView.findViewById(R.id.ll_dialog);
        if (Build.VERSION.SDK_INT >= 21) {
            view.setClipToOutline(true);
        }

        final LinearLayout checkLayout = contentView.findViewById(R.id.ll_checkbox);
        // The checkbox listener reads builder.checkListener at the moment of each change, so the
        // Builder instance stays referenced by the dialog for its lifetime.
        if (builder.checkBoxShown) {
            if (checkLayout != null) {
                checkLayout.setVisibility(View.VISIBLE);
                CheckBox cb = contentView.findViewById(R.id.cb_noToast);
                if (!TextUtils.isEmpty(builder.checkBoxText)) {
                    cb.setText(builder.checkBoxText);
                }
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (builder.checkListener != null) {
                            builder.checkListener.onCheckedChanged(isChecked);
                        }
                    }
                });
            }
        } else {
            if (checkLayout != null) {
                checkLayout.setVisibility(View.GONE);
            }
        }

        // Cancel behaviour is changed only when a cancel listener is set: the dialog then cancels
        // on back and on outside touches and reports it. Without a listener the Dialog and theme
        // defaults are left as they are.
        if (builder.cancelListener != null) {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    builder.cancelListener.onCanceled();
                }
            });
        }

        Window window = dialog.getWindow();
        // Unlike the deprecated paths, a null window is tolerated here and simply skips the
        // background and size setup.
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
            applyDialogWidth(context, wl);
            wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            wl.gravity = Gravity.CENTER;
            window.setAttributes(wl);
        }

        TextView titleTv = contentView.findViewById(R.id.tv_title);
        // The title is made visible only when text is given, so an empty title leaves the title
        // view in whatever visibility the layout declares.
        if (!TextUtils.isEmpty(builder.title)) {
            titleTv.setText(builder.title);
            titleTv.setVisibility(View.VISIBLE);
        }
        // 标题始终居中显示
        builder.titleCenter = true;
        if (builder.titleCenter) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
            rl.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            titleTv.setLayoutParams(rl);
        }

        FrameLayout contentLayout = contentView.findViewById(R.id.fl_content);
        if (contentLayout != null) {
            // A message takes priority over customView; when both are set, only the message is
            // shown and the custom view is ignored.
            if (!TextUtils.isEmpty(builder.message)) {
                TextView contentTv = new TextView(context);
                // Text colour is resolved from a colour resource on the context's resources; size
                // 16 is in scaled pixels and the line spacing adds 15 pixels per line at
                // multiplier 1.
                contentTv.setTextColor(context.getResources().getColor(R.color.dialog_content_color));
                contentTv.setTextSize(16);
                contentTv.setLineSpacing(15, 1);
                contentTv.setText(builder.message);
                if (builder.contentLeft) {
                    // START rather than LEFT makes left-aligned content follow the layout
                    // direction, so it aligns right in right-to-left locales.
                    contentTv.setGravity(Gravity.START);
                } else {
                    contentTv.setGravity(Gravity.CENTER);
                }
                LinearLayout.LayoutParams tl = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                contentTv.setLayoutParams(tl);

                RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rl.addRule(RelativeLayout.CENTER_IN_PARENT);
                RelativeLayout container = new RelativeLayout(context);
                container.setLayoutParams(rl);
                container.addView(contentTv);

                if (contentLayout.getChildCount() > 0) {
                    contentLayout.removeAllViews();
                }
                contentLayout.addView(container);
            } else if (builder.customView != null) {
                // The custom view is added as-is to the content frame; it must not already have a
                // parent, or addView throws.
                contentLayout.addView(builder.customView);
            }

        }

        TextView leftTv = contentView.findViewById(R.id.tv_left);
        // -1 is the "not set" value for background and colour; any other value is treated as a
        // resource id, so passing a raw colour int instead of a resource id here would fail at
        // lookup.
        if (builder.leftBackground != -1) {
            leftTv.setBackgroundResource(builder.leftBackground);
        }
        if (builder.leftTextColor != -1) {
            // leftTextColor is a colour resource id resolved through getColor, not a packed ARGB
            // value.
            leftTv.setTextColor(context.getResources().getColor(builder.leftTextColor));
        }
        if (builder.leftHidden) {
            leftTv.setVisibility(View.GONE);
        } else {
            leftTv.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(builder.leftText)) {
            leftTv.setText(builder.leftText);
        }
        // Clicks are forwarded only when a listener is present; with none, the button does nothing
        // and the dialog stays open.
        leftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (builder.clickListener != null) {
                    builder.clickListener.onClickLeft(dialog);
                }
            }
        });

        TextView rightTv = contentView.findViewById(R.id.tv_right);
        // Only the Builder path can hide the right button; with both hidden the dialog shows no
        // buttons and can only be closed through cancel or by code.
        if (builder.rightHidden) {
            rightTv.setVisibility(View.GONE);
        } else {
            rightTv.setVisibility(View.VISIBLE);
        }
        if (builder.rightBackground != -1) {
            rightTv.setBackgroundResource(builder.rightBackground);
        }
        if (builder.rightTextColor != -1) {
            rightTv.setTextColor(context.getResources().getColor(builder.rightTextColor));
        }
        if (!TextUtils.isEmpty(builder.rightText)) {
            rightTv.setText(builder.rightText);
        }
        if (rightTv != null) {
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (builder.clickListener != null) {
                        builder.clickListener.onClickRight(dialog);
                    }
                }
            });
        }
        return dialog;
    }

    /**
     * Wraps a caller-supplied view in the ev1 layout with the same two-button row; there is no
     * title, checkbox or cancel handling.
     */
    @Deprecated
    public static Dialog showViewDialog(Context context, View view, boolean leftHidden,
                                        String leftText,
                                        String rightText,
                                        ClickListener clickListener) {
        if (context == null) {
            Log.d("CustomNoticeDialogUtil", "getNoticeDialog context is null");
            return null;
        }
        if (view == null) {
            Log.d("CustomNoticeDialogUtil", "view is null");
            return null;
        }
        View contentView = ResUtil.inflate(context, R.layout.ev1);
        if (contentView == null) {
            return null;
        }
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        // Only null is checked above, so a non-Activity context fails at this cast with a
        // ClassCastException instead of returning null.
        Activity activity = (Activity) context;
        if (activity.isFinishing()) {
            Log.d("CustomNoticeDialogUtil", "activity is finish");
            return null;
        }
        dialog.setContentView(contentView);

        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.color.dialog_bg_color);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        applyDialogWidth(context, layoutParams);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);

        FrameLayout contentLayout = contentView.findViewById(R.id.fl_content);
        if (contentLayout != null) {
            // Existing children are cleared so the given view is the only content; the view must
            // have no parent yet, or addView throws.
            if (contentLayout.getChildCount() > 0) {
                contentLayout.removeAllViews();
            }
            contentLayout.addView(view);
        }

        TextView leftTv = contentView.findViewById(R.id.tv_left);
        if (leftHidden) {
            leftTv.setVisibility(View.GONE);
        } else {
            leftTv.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(leftText)) {
            leftTv.setText(leftText);
        }
        if (leftTv != null) {
            leftTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As in the notice dialog, clickListener is required here and is called
                    // without a null check; dismissing is up to the listener.
                    clickListener.onClickLeft(dialog);
                }
            });
        }
        TextView rightTv = contentView.findViewById(R.id.tv_right);
        if (!TextUtils.isEmpty(rightText)) {
            rightTv.setText(rightText);
        }
        if (rightTv != null) {
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClickRight(dialog);
                }
            });
        }
        return dialog;
    }

    /**
     * 屏幕高宽比较小时，使用固定的弹窗宽度
     */
    public static void applyDialogWidth(Context context, WindowManager.LayoutParams lp) {
        // Screen size comes from BitmapLoader; multiplying by 1.0 forces floating-point division,
        // so a zero width yields infinity rather than an exception and leaves the width unchanged.
        int screenWidth = BitmapLoader.getScreenWidth(context);
        int screenHeight = BitmapLoader.getScreenHeight(context);
        double ratio = screenHeight * 1.0 / screenWidth;
        // Only near-square screens get a fixed width. A 1080x1920 screen gives 1920/1080 ≈ 1.78
        // and keeps the caller's width, while a 1600x2000 screen gives 1.25 and switches to
        // DialogSizeUtil's width.
        if (ratio < 1.3f) {
            lp.width = DialogSizeUtil.getDialogWidth(context);
        }
    }

    /**
     * Both callbacks receive the dialog so the handler can dismiss it; the builder code itself
     * never dismisses on a click.
     */
    public interface ClickListener {
        void onClickLeft(Dialog dialog);

        void onClickRight(Dialog dialog);
    }

    /**
     * Receives the new checked state on every toggle, not just once.
     */
    public interface CheckedListener {
        void onCheckedChanged(boolean isChecked);
    }

    /**
     * Called only after the user cancels the dialog, and only when it was registered through the
     * Builder, which also makes the dialog cancelable on outside touches.
     */
    public interface CancelListener {
        void onCanceled();
    }


    /**
     * 创建者模式，封装弹框参数，大部分情况下以下默认参数就满足使用了，特殊情况通过方法进行设置即可
     */
    public static class Builder {

        /**
         * Empty strings mean "keep the layout's text": createDialog applies the title, button and
         * checkbox texts only when they are non-empty.
         */
        CharSequence title = "";
        /**
         * The default is true, and createDialog forces it to true again, so this value never
         * changes the result.
         */
        boolean titleCenter = true;

        boolean contentLeft = false;
        /**
         * An empty message is allowed only together with a customView; with both empty,
         * createDialog returns null.
         */
        CharSequence message = "";
        View customView;

        boolean leftHidden = false;
        boolean rightHidden = false;
        String leftText = "";
        /**
         * -1 marks the button background and text colours as unset; any other value must be a
         * resource id.
         */
        int leftBackground = -1;
        int leftTextColor = -1;
        String rightText = "";
        int rightBackground = -1;
        int rightTextColor = -1;

        /**
         * A null clickListener is allowed on this path and simply makes both buttons do nothing.
         */
        ClickListener clickListener = null;

        boolean checkBoxShown = false;
        CheckedListener checkListener = null;
        /**
         * Leaving this null keeps the default cancel behaviour; setting it also enables cancel on
         * outside touch.
         */
        CancelListener cancelListener = null;
        String checkBoxText = "";

        public Builder setCheckBoxText(String checkBoxText) {
            this.checkBoxText = checkBoxText;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setTitleCenter(boolean titleCenter) {
            // Stored, but createDialog overrides it to true before use.
            this.titleCenter = titleCenter;
            return this;
        }

        public Builder setContentLeft(boolean contentLeft) {
            this.contentLeft = contentLeft;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            // When a custom view is also set, a non-empty message here wins and the view is not
            // shown.
            this.message = message;
            return this;
        }

        public Builder setLeftHidden(boolean leftHidden) {
            this.leftHidden = leftHidden;
            return this;
        }

        public Builder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public Builder setLeftBackground(int leftBackground) {
            this.leftBackground = leftBackground;
            return this;
        }

        public Builder setLeftTextColor(int leftTextColor) {
            this.leftTextColor = leftTextColor;
            return this;
        }

        public Builder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public Builder setRightBackground(int rightBackground) {
            this.rightBackground = rightBackground;
            return this;
        }

        public Builder setRightTextColor(int rightTextColor) {
            this.rightTextColor = rightTextColor;
            return this;
        }

        public Builder setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public Builder setCheckBoxShown(boolean checkBoxShown) {
            this.checkBoxShown = checkBoxShown;
            return this;
        }

        public Builder setCheckListener(CheckedListener checkListener) {
            this.checkListener = checkListener;
            return this;
        }

        public Builder setCancelListener(CancelListener cancelListener) {
            // Setting this changes cancel behaviour as well as adding the callback, because
            // createDialog enables outside-touch cancelling only when it is present.
            this.cancelListener = cancelListener;
            return this;
        }

        public Dialog show(Context context) {
            // Builds the dialog but does not display it; the result may be null, and the caller
            // must call Dialog.show() on it.
            return createDialog(context, this);
        }
    }

}
