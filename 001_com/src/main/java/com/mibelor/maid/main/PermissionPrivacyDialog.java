/*
 * Shows a permission and privacy consent dialog and a quit confirmation dialog, both with
 * clickable links to the privacy policy and the service agreement. A lazily created singleton
 * holds at most one permission dialog, together with the context it was built for.
 * showPermissionDialog builds that dialog on first use or when the context changes, and
 * showDialog3 and dismissDialog3 show it and release it. Dialog text comes from string resources
 * looked up by name. The first 《…》 pair in a string becomes the privacy link and the last pair the
 * service link, and bold spans mark the permission_N strings. PermissionChecker style flags choose
 * the title, body text and link colors. A link click reports a statistic to a service in the same
 * package, then starts an in-app web activity with the chosen URL in the "click_url" extra.
 */
package com.mibelor.maid.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mibelor.maid.main.resource.ResourceHelper;
import com.mibelor.maid.main.device.DeviceVersionUtil;
import com.galtenor.kxqp.util.CommonData;

public class PermissionPrivacyDialog {
    /**
     * The single permission dialog. It is null until showPermissionDialog builds it, and is reset
     * to null when dismissDialog3 hides it or when showing fails.
     */
    private Dialog dialog;
    /**
     * The context the dialog was built with. It is compared by reference to decide whether the
     * existing dialog can be reused.
     */
    private Context dialogContext;
    /**
     * Created on the first getInstance call and held in a static field, so the dialog and context
     * fields persist across calls.
     */
    private static PermissionPrivacyDialog sInstance;
    // 粗体标识keys
    private String[] permissionKeys = {"permission_1", "permission_2", "permission_3", "permission_4",
            "permission_5", "permission_6", "permission_7"};

    public static PermissionPrivacyDialog getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionPrivacyDialog();
        }
        return sInstance;
    }

    /**
     * Loads the theme and window animation by style name and the window background by color name.
     * The layout params are read, changed and written back only when the window exists.
     */
    private Dialog createDialog(Context context, View view) {
        int theme = ResourceHelper.getStyleId(context, "pop_custom_dialog_theme");
        Dialog dialog = new Dialog(context, theme);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        int colorId = context.getResources().getIdentifier("dialog_bg_color", "color", context.getPackageName());
        if (dialogWindow != null) {
            //设置dialog的背景
            dialogWindow.setBackgroundDrawableResource(colorId);
            WindowManager.LayoutParams ll = dialogWindow.getAttributes();
            // Both dimensions are MATCH_PARENT, so the window covers the whole screen and the
            // window background color fills the area around the inflated layout.
            ll.width = WindowManager.LayoutParams.MATCH_PARENT;
            int dialogWindowAnim = ResourceHelper.getStyleId(context, "dialogWindowAnim");
            dialogWindow.setWindowAnimations(dialogWindowAnim);
            ll.height = WindowManager.LayoutParams.MATCH_PARENT;
            ll.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(ll);
        }
        return dialog;
    }

    /**
     * 退出应用确认对话框
     *
     * @param context  上下文参数
     * @param callback 同意协议回调
     */
    public void showQuitDialog(final Context context, final AgreementCallback callback) {
        // A new quit dialog is built on every call and not stored, so it is independent of the
        // singleton's permission dialog.
        View view = ResourceHelper.getLayoutView(context, "dialog_quit_and_sure");
        final Dialog quitDialog = createDialog(context, view);
        TextView tvContent = view.findViewById(ResourceHelper.getViewId(context, "content_tv"));
        Button mBtnAgree = view.findViewById(ResourceHelper.getViewId(context, "btn_agree"));
        TextView mBtnDisagree = view.findViewById(ResourceHelper.getViewId(context, "btn_disagree_quit"));

        String quitAndSure = ResourceHelper.getString(context, "quit_and_sure");
        SpannableString spQuitAndSure = new SpannableString(quitAndSure);
        // 隐私政策
        ClickableSpan spanPrivacy = createPrivacySpan(context);
        // The privacy link runs from the first 《 through the first 》. The +1 makes the exclusive
        // end include the closing bracket. For example, in "read 《A》 and 《B》" the span covers
        // indices 5 to 8, that is "《A》". The resource text is expected to hold both bracket pairs.
        spQuitAndSure.setSpan(spanPrivacy, quitAndSure.indexOf("《"), quitAndSure.indexOf("》") + 1, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        // 服务协议
        ClickableSpan spanService = createServiceSpan(context);
        // lastIndexOf picks the last pair, so the service link is the second pair. With only one
        // pair, both links land on the same text.
        spQuitAndSure.setSpan(spanService, quitAndSure.lastIndexOf("《"), quitAndSure.lastIndexOf("》") + 1, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod is what routes taps to the ClickableSpans. Without it the links would
        // be drawn but would not respond.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(spQuitAndSure);
        mBtnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quitDialog != null && quitDialog.isShowing()) {
                    quitDialog.dismiss();
                }
                callback.onAgree();
            }
        });
        mBtnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quitDialog != null && quitDialog.isShowing()) {
                    quitDialog.dismiss();
                }
                callback.onDisagree();
            }
        });

        if (quitDialog != null && quitDialog.isShowing()) {
            quitDialog.dismiss();
        }
        // The dialog is shown only for an Activity context that is not finishing; for any other
        // context it is built but never shown. Because it is not cancelable, back presses and
        // outside touches do not close it, so only the two buttons do.
        if (quitDialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            quitDialog.setCancelable(false);
            quitDialog.show();
        }
    }

    /**
     * 权限及隐私政策对话框
     *
     * @param context  上下文参数
     * @param callback 同意协议回调
     * @param listener 监听器
     */
    public void showPermissionDialog(Context context, final AgreementCallback callback, DialogInterface.OnKeyListener listener) {
        // The dialog is built once per context and reused until dismissDialog3 clears it. While it
        // exists for the same context, a later call's callback and listener are ignored and the
        // first ones stay wired.
        if (dialog != null && dialogContext != context) {
            // dismissDialog3 clears the field only when the dialog is showing, so the explicit
            // null also drops a hidden dialog that belongs to the old context.
            dismissDialog3();
            dialog = null;
        }
        if (dialog == null) {
            // Recorded so that a later call with the same context reuses this dialog instead of
            // rebuilding it.
            dialogContext = context;
            final View view = ResourceHelper.getLayoutView(context, "dialog_permission_privacy");
            dialog = createDialog(context, view);

            final TextView permissionTv = view.findViewById(ResourceHelper.getViewId(context, "permission_privacy_tv"));
            final TextView privacyText = view.findViewById(ResourceHelper.getViewId(context, "privacy_text"));
            Button btnAgreeContinue = view.findViewById(ResourceHelper.getViewId(context, "btn_agree_continue"));
            String appName = ResourceHelper.getString(context, "app_name");
            // 部分版本弹窗标题不同
            if (PermissionChecker.isTitleAndBoldStyle() || PermissionChecker.isTitleAndContentStyle()
                    || PermissionChecker.isGreenStyle()) {
                TextView tvTitle = view.findViewById(ResourceHelper.getViewId(context, "dialog_title"));
                tvTitle.setText(String.format(ResourceHelper.getString(context, "permission_dialog_title"), appName));
            }
            // 隐私政策
            String permissionParagraph4 = String.format(ResourceHelper.getString(context, "permission_paragraph_4"), appName);
            SpannableString spPermissionParagraph4 = new SpannableString(permissionParagraph4);
            // 粗体标识
            if (PermissionChecker.isTitleAndBoldStyle() || PermissionChecker.isBoldStyle()) {
                // Bold spans are added before the link spans. Spans stack, so a bolded phrase
                // inside a link keeps both styles.
                applyBoldSpans(context, spPermissionParagraph4);
            }

            ClickableSpan spanPrivacy = createPrivacySpan(context);
            ClickableSpan spanService = createServiceSpan(context);
            spPermissionParagraph4.setSpan(spanPrivacy, permissionParagraph4.indexOf("《"), permissionParagraph4.indexOf("》") + 1, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            spPermissionParagraph4.setSpan(spanService, permissionParagraph4.lastIndexOf("《"), permissionParagraph4.lastIndexOf("》") + 1, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);

            // In the green style the linked paragraph goes into permissionTv and privacyText is
            // left alone. In other styles the linked paragraph goes into privacyText, and
            // permissionTv gets either the bolded permission_content_c text or the formatted
            // permission_paragraph_majia_1 text.
            if (!PermissionChecker.isGreenStyle()) {
                privacyText.setMovementMethod(LinkMovementMethod.getInstance());
                privacyText.setText(spPermissionParagraph4);

                String paragraphMajia1 = String.format(ResourceHelper.getString(context, "permission_paragraph_majia_1"), appName);
                if (PermissionChecker.isContentStyle() || PermissionChecker.isTitleAndContentStyle()) {
                    String content = ResourceHelper.getString(context, "permission_content_c");
                    SpannableString spContent = new SpannableString(content);
                    applyBoldSpans(context, spContent);
                    // permissionTv is set only when the layout contains that view.
                    if (permissionTv != null) {
                        permissionTv.setText(spContent);
                    }
                } else {
                    if (permissionTv != null) {
                        permissionTv.setText(paragraphMajia1);
                    }
                }

                TextView btnDisagree = view.findViewById(ResourceHelper.getViewId(context, "btn_disagree"));
                btnDisagree.setVisibility(View.VISIBLE);
                btnDisagree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onDisagree runs before the dismiss. The dismiss then drops the dialog
                        // reference, so the next showPermissionDialog call builds a fresh dialog.
                        callback.onDisagree();
                        dismissDialog3();
                    }
                });
            } else {
                permissionTv.setMovementMethod(LinkMovementMethod.getInstance());
                permissionTv.setText(spPermissionParagraph4);
            }

            // Gives the green style the same disagree handling that the other branch sets up, so a
            // disagree button is wired in every style.
            if (PermissionChecker.isGreenStyle()) {
                TextView btnDisagree = view.findViewById(ResourceHelper.getViewId(context, "btn_disagree"));
                btnDisagree.setVisibility(View.VISIBLE);
                btnDisagree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onDisagree();
                        dismissDialog3();
                    }
                });
            }
            btnAgreeContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Agreeing also dismisses the dialog and clears its reference, so a later call
                    // rebuilds it with whatever callback that call passes.
                    callback.onAgree();
                    dismissDialog3();
                }
            });

            // Because the dialog is not cancelable, the supplied key listener is the only hook for
            // key presses such as back.
            dialog.setOnKeyListener(listener);
            dialog.setCancelable(false);
        }
        // Runs on every call, including when the dialog is reused. showDialog3 skips dialogs that
        // are already visible.
        showDialog3();
    }

    /**
     * Bolds the first occurrence of each permission_N string in the given text. If a string is not
     * present, indexOf gives -1 and setSpan throws. The catch then ends the loop, so keys after
     * that one are not bolded.
     */
    private void applyBoldSpans(Context context, SpannableString spannableString) {
        try {
            String subStr;
            for (String key : permissionKeys) {
                subStr = ResourceHelper.getString(context, key);
                int startIndex = spannableString.toString().indexOf(subStr);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + subStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 《服务协议》的点击事件
     * @param context
     * @return
     */
    public static ClickableSpan createServiceSpan(final Context context) {
        // The shorter overloads pass isSensitive as true, so clicks are counted.
        return createServiceSpan(context, true);
    }

    public static ClickableSpan createServiceSpan(final Context context, boolean isSensitive) {
        int defaultColor = ResourceHelper.getColor(context, "color_4b74c8");
        // The green style uses color_08c363 for the link; every other style uses color_4b74c8.
        return createServiceSpan(context, isSensitive,
                PermissionChecker.isGreenStyle() ? ResourceHelper.getColor(context, "color_08c363") : defaultColor);
    }

    public static ClickableSpan createServiceSpan(final Context context, final boolean isSensitive, final int linkColor) {
        return new ClickableSpan() {
            @Override
            public void onClick(View v) {
                // isSensitive controls only the statistics report; the link opens either way.
                if (isSensitive) {
                    sendStatistics(context, "服务协议的点击次数", 84000, 5);
                }
                // The action is prefixed with this package and the intent is limited to it with
                // setPackage, so it resolves only within this app.
                Intent intent = new Intent(context.getPackageName() + ".act.action.aliweb");
                intent.setPackage(context.getPackageName());
                // With programId set to 1003, the switch selects APP_SERVICE_PROTOCOL_20_URL.
                int programId = 1003;
                String selectUrl;
                switch (programId) {
                    case 1000:
                        selectUrl = (CommonData.APP_SERVICE_PROTOCOL_16_URL);
                        break;
                    case 1001:
                        selectUrl = (CommonData.APP_SERVICE_PROTOCOL_17_URL);
                        break;
                    case 1002:
                        selectUrl = CommonData.APP_SERVICE_PROTOCOL_18_URL;
                        break;
                    case 1003:
                        selectUrl = CommonData.APP_SERVICE_PROTOCOL_20_URL;
                        break;
                    default:
                        selectUrl = CommonData.APP_SERVICE_PROTOCOL_URL;
                        break;
                }
                // 特定设备指定服务协议
                int id = DeviceVersionUtil.getDeviceCode(context);
                // This device check overrides the switch: device code 17060, or code 17022 with
                // sub-code 21, gets APP_SERVICE_PROTOCOL_17_URL instead.
                if (id == 17060 ||
                        (id == 17022 &&
                                DeviceVersionUtil.getDeviceSubCode(context) == 21)) {
                    selectUrl = CommonData.APP_SERVICE_PROTOCOL_17_URL;
                }
                // An empty URL starts no activity, although the click has already been counted.
                // FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity.
                if (!TextUtils.isEmpty(selectUrl)) {
                    intent.putExtra("click_url", selectUrl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                // A transparent highlight removes the tint that a TextView otherwise draws over a
                // tapped link.
                if (v instanceof TextView) {
                    //去掉点击阴影
                    ((TextView) v).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                }
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                //设置文件颜色
                paint.setColor(linkColor);
                //去掉下划线
                paint.setUnderlineText(false);
            }
        };
    }

    /**
     * 《隐私政策》的点击事件
     * @param context
     * @return
     */
    public static ClickableSpan createPrivacySpan(final Context context) {
        // Counts clicks, like the service link's shorter overloads.
        return createPrivacySpan(context, true);
    }

    public static ClickableSpan createPrivacySpan(final Context context, final boolean isSensitive) {
        int defaultColor = ResourceHelper.getColor(context, "color_4b74c8");
        // Uses the same green-or-default color choice as the service link.
        return createPrivacySpan(context, isSensitive, PermissionChecker.isGreenStyle()
                ? ResourceHelper.getColor(context, "color_08c363") : defaultColor);

    }

    public static ClickableSpan createPrivacySpan(final Context context, final boolean isSensitive, final int linkColor) {
        return new ClickableSpan() {
            @Override
            public void onClick(View v) {
                if (isSensitive) {
                    sendStatistics(context, "隐私政策的点击次数", 84000, 2);
                }
                Intent intent = new Intent(context.getPackageName() + ".act.action.aliweb");
                intent.setPackage(context.getPackageName());
                // With programId set to 1003, the switch selects PRIVACY_20_URL.
                int programId = 1003;
                String selectUrl;
                switch (programId) {
                    case 1000:
                        selectUrl = (CommonData.PRIVACY_16_URL);
                        break;
                    case 1001:
                        selectUrl = (CommonData.PRIVACY_17_URL);
                        break;
                    case 1002:
                        selectUrl = (CommonData.PRIVACY_18_URL);
                        break;
                    case 1003:
                        selectUrl = (CommonData.PRIVACY_20_URL);
                        break;
                    default:
                        selectUrl = (CommonData.PRIVACY_URL);
                        break;
                }
                // 特定设备指定隐私政策
                int id = DeviceVersionUtil.getDeviceCode(context);
                // The same device override as the service link, here switching to PRIVACY_17_URL.
                if (id == 17060 ||
                        (id == 17022 &&
                                DeviceVersionUtil.getDeviceSubCode(context) == 21)) {
                    selectUrl = CommonData.PRIVACY_17_URL;
                }
                if (!TextUtils.isEmpty(selectUrl)) {
                    intent.putExtra("click_url", selectUrl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                if (v instanceof TextView) {
                    //去掉点击阴影
                    ((TextView) v).setHighlightColor(context.getResources().getColor(android.R.color.transparent));
                }
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                // Draws in the chosen link color with no underline, matching the service link.
                paint.setColor(linkColor);
                paint.setUnderlineText(false);
            }
        };
    }

    /**
     * Shows the dialog only when it is not already visible, so repeated calls do not stack
     * windows. If show throws, the reference is dropped and the next showPermissionDialog call
     * builds a new dialog.
     */
    public void showDialog3() {
        try {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            Log.e("PermissionAndPrivacy", "showDialog()", e);
            dialog = null;
        }
    }

    /**
     * Returns null whenever no permission dialog is currently held.
     */
    public Dialog getDialog() {
        return dialog;
    }

    /**
     * The reference is cleared only when the dialog was showing or when dismiss threw. A dialog
     * that is built but hidden is kept for reuse.
     */
    public void dismissDialog3() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            Log.e("PermissionAndPrivacy", "dismissDialog()", e);
            dialog = null;
        }
    }

    /**
     * In the permission dialog these run before the dialog is dismissed; in the quit dialog they
     * run after.
     */
    public interface AgreementCallback {
        void onAgree();

        void onDisagree();
    }

    /**
     * 应用统计数据
     *
     * @param c
     * @param description
     * @param prikey1
     * @param prikey2
     */
    public static void sendStatistics(Context c, String description, int prikey1, int prikey2) {
        // The intent is explicit: it names a service component in this same package and carries
        // type 8, the description and both key numbers as extras. The privacy link sends 84000
        // with 2, and the service link sends 84000 with 5.
        Intent intent = new Intent();
        intent.setAction(c.getPackageName() + ".action.write.info");
        intent.setComponent(new ComponentName(c.getPackageName(),
                "com.galtenor.kxqp.SmtServService"));
        intent.putExtra("type", 8);//统计类型
        intent.putExtra("description", description);//描述
        intent.putExtra("prikey1", prikey1);
        intent.putExtra("prikey2", prikey2);
        intent.setPackage(c.getPackageName());
        try {
            // startService can throw, for example when an app in the background starts a service
            // on Android 8.0+. The error is logged and the caller carries on to open the link.
            c.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PermissionAndPrivacy", "dealStaticsInSmt: " + e.getMessage());
        }
    }
}
