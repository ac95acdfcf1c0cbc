/*
 * Shows a full-screen VIP rights dialog after fetching its texts from the server.
 * showVipRightsDialog shows a loading indicator, requests CommonData.VIP_RIGHTS_DIALOG_URL with
 * device and version parameters, and builds the dialog from the response on success or from an
 * empty response on failure. The dialog type (100, 101 or 102) picks the body text and button
 * label. A non-empty freeTop in the response adds a tip and may reveal a free-trial button. Button
 * clicks dismiss the dialog and then notify OnVipRightsActionListener, and type 100 closes itself
 * after 3 seconds.
 */
package com.galtenor.kxqp.ui.vipdialog;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelor.maid.main.AddCompleteListener;
import com.mibelor.maid.main.HttpClient;
import com.mibelor.maid.main.LoadHelper;
import com.mibelor.maid.main.RidProvider;
import com.mibelor.maid.main.SplashCallback.ResourceHelper;
import com.galtenor.kxqp.IntentLauncher;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.info.PhoneInfo;
import com.galtenor.kxqp.net.util.UrlBuilder;
import com.galtenor.kxqp.res.R;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.vip.PayStateChecker;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VipRightsDialogUtil {
    /**
     * The dialog appears whether the request succeeds or fails. The listener is reached only
     * through a button click.
     */
    public static void showVipRightsDialog(final Context context, int vipDialogType, final OnVipRightsActionListener listener) {
        final AddCompleteListener addCompleteListener = AddCompleteListener.getInstance();
        addCompleteListener.attach(context);
        addCompleteListener.show("loading");
        String dialogUrl = buildRequestUrl(context, CommonData.VIP_RIGHTS_DIALOG_URL);
        Log.d("VipRightsDialogUtil", "showVipRightsDialog: dialogUrl=" + dialogUrl);

        final int type = vipDialogType;

        HttpClient.getInstance().get(dialogUrl, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                addCompleteListener.hide();
                Log.d("VipRightsDialogUtil", "onSuccess: response=" + response);

                showRightsDialog(context, type, response, listener);
            }

            @Override
            public void onFailed(String error) {
                addCompleteListener.hide();
                // On failure the dialog still appears, with default texts and no tip, because an
                // empty response skips parsing.
                showRightsDialog(context, type, "", listener);
                Log.d("VipRightsDialogUtil", "onFailed: " + error);
            }
        });
    }

    /**
     * A LinkedHashMap keeps the parameters in insertion order, and IntentLauncher.fillParams
     * receives the map between vn and aid. rid is omitted when null. A null imei or imsi is sent
     * as an empty string, so those keys are always present.
     */
    private static String buildRequestUrl(Context context, String url) {
        String rid = RidProvider.getInstance().getRid(context);
        Map<String, String> map = new LinkedHashMap<>();
        map.put("sdkver", ApkInfo.getSdkVersion(context));
        map.put("vc", ApkInfo.getVersionCode(context));
        map.put("vn", ApkInfo.getVersionName(context));
        IntentLauncher.fillParams(context, map);
        map.put("aid", PhoneInfo.getPhoneInfoOrMemory(context));
        if (rid != null) {
            map.put("rid", rid);
        }
        String imei = PhoneInfo.getImei(context);
        map.put("imei", imei == null ? "" : imei);
        String imsi = PhoneInfo.getImsi(context);
        map.put("imsi", imsi == null ? "" : imsi);
        map.put("pkg", context.getPackageName());
        return UrlBuilder.build(url, map);
    }

    private static void showRightsDialog(Context context, int vipDialogType, String response, final OnVipRightsActionListener listener) {
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        dialog.setContentView(R.layout.dialog_show_vip_rights);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams params = window.getAttributes();
            // -1 is MATCH_PARENT, so together with the height below the window fills the screen,
            // centered.
            params.width = -1;
            window.setWindowAnimations(ResourceHelper.getAnimId(context, "dialogWindowAnim"));
            params.height = -1;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }

        String freeTop = "";
        // freeTop stays empty when the response is empty, malformed or has no data object.
        // optString also yields an empty string for a missing key.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                JSONObject jsonData = jsonObj.optJSONObject("data");
                if (jsonData != null) {
                    String normalTop = jsonData.optString("normalTop");
                    String normalBottom = jsonData.optString("normalBottom");
                    freeTop = jsonData.optString("freeTop");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        ImageView closeView = (ImageView) dialog.findViewById(R.id.close_dialog);
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(dialog);
            }
        });

        LinearLayout layoutButton = (LinearLayout) dialog.findViewById(R.id.ll_button);
        TextView tvOpenOne = (TextView) dialog.findViewById(R.id.tv_vip_right_left);
        TextView tvFreeTry = (TextView) dialog.findViewById(R.id.tv_vip_right_right);
        TextView tvTips = (TextView) dialog.findViewById(R.id.btn_superscript);
        // Starts hidden and can be revealed only in the freeTop branch below.
        tvFreeTry.setVisibility(View.GONE);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.vip_rights_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.vip_rights_content);

        // Checked each time the dialog is built. It selects the button label and whether the
        // free-trial button appears.
        boolean isNotPayStatus = !PayStateChecker.getInstance(context).isVip();

        // Each case highlights a key phrase of the body in gold (#FFCC32) with an HTML font tag.
        // Any other type keeps the layout's default texts.
        switch (vipDialogType) {
            // Type 100 is informational: its button only acknowledges, and the dialog closes
            // itself below.
            case 100: {
                String txt = context.getString(R.string.vip_rights_free_trial);
                txt = txt.replace("VIP会员", "<font color='#FFCC32'>VIP会员</font>");
                tvContent.setText(Html.fromHtml(txt));
                tvOpenOne.setText(R.string.i_got_it);
                break;
            }
            case 101: {
                String txt = context.getString(R.string.vip_rights_no_ad);
                txt = txt.replace("无广告", "<font color='#FFCC32'>无广告</font>");
                tvContent.setText(Html.fromHtml(txt));
                // Users who are not VIP get the flash-sale label. VIP users get the open-now
                // label.
                tvOpenOne.setText(isNotPayStatus ? R.string.flash_sales_open_now : R.string.open_right_now);
                break;
            }
            case 102: {
                String txt = context.getString(R.string.vip_rights_for_multi);
                txt = txt.replace("无限多开", "<font color='#FFCC32'>无限多开</font>");
                tvContent.setText(Html.fromHtml(txt));
                tvOpenOne.setText(isNotPayStatus ? R.string.flash_sales_open_now : R.string.open_right_now);
                break;
            }
        }

        // The tip shows only for types 101 and 102 with a non-empty freeTop. The free-trial button
        // then appears only for users who are already VIP. For example, a non-VIP user with
        // freeTop set sees the tip and only the left button.
        if ((!TextUtils.isEmpty(freeTop)) && (vipDialogType == 101
                || vipDialogType == 102)) {
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setText(freeTop);

            tvFreeTry.setVisibility(isNotPayStatus ? View.GONE : View.VISIBLE);
            tvFreeTry.setText(R.string.free_trial_vip);
        } else {
            tvTips.setVisibility(View.GONE);
        }

        // Both buttons dismiss first and then notify. With a null listener a click just closes the
        // dialog.
        tvOpenOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(dialog);
                if (listener != null) {
                    listener.onPrimaryAction();
                }
            }
        });
        tvFreeTry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(dialog);
                if (listener != null) {
                    listener.onSecondaryAction();
                }
            }
        });

        // show() can throw, for example when the context's window is already gone. The exception
        // is logged, and the auto-close timer below still starts.
        try {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The timer ticks every second with no action and dismisses at 3 s. dismissDialog ignores
        // a dialog the user already closed.
        if (vipDialogType == 100){
            //3秒后自动关闭
            CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    dismissDialog(dialog);
                }
            };
            countDownTimer.start();
        }

    }
    /**
     * Dismisses only a dialog that is showing and swallows exceptions, so a click and the timer
     * can both call it without harm.
     */
    private static void dismissDialog(Dialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Receives the two button clicks of the rights dialog, each delivered after the dialog has
     * been dismissed.
     */
    public interface OnVipRightsActionListener {
        /**
         * 左侧按钮：开通VIP权益
         */
        void onPrimaryAction();

        /**
         * 右侧按钮：免费试用VIP会员
         */
        void onSecondaryAction();
    }

    public static void noOpShow(Context context, String pkg, String formType,
                                LoadHelper.Callback callback) {
    }

}
