/*
 * Fetches VIP offer data from the server and then builds a full-screen VIP rights dialog whose
 * text, button labels and badge depend on a result-type code and on any discount the server
 * returned. The public show method posts AES-encrypted common parameters and, on success or
 * failure, hands off to createDialog. The static discountInfo is shared state: show resets and may
 * refill it, createDialog and the back-key handler read and clear it, and getDiscountPrice applies
 * it to prices. A second static field holds the badge countdown so that dismissing the dialog can
 * cancel it.
 */
package com.mibelor.maid.ad;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.encrypt.AES;
import com.mibelor.maid.R;
import com.mibelor.maid.util.UrlHelper;
import com.mibelor.maid.CommonParams;
import com.mibelor.maid.ServiceStarter;
import com.mibelor.maid.main.DayCheckUtil;
import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.HttpClient;
import com.mibelor.maid.main.LoadingDialog;
import com.mibelor.maid.main.NetworkUtil;
import com.mibelor.maid.main.VipManager;
import com.galtenor.kxqp.model.DiscountInfo;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class VipRightsDialogUtil {

    /**
     * Callback for the dialog's two buttons: onConfirm fires from the left button and onCancel
     * from the right button, each after the dialog is dismissed.
     */
    public interface VipRightsListener {
        /**
         * 开通VIP
         */
        void onConfirm();

        /**
         * 免费试用
         */
        void onCancel();
    }

    /**
     * Countdown that updates the badge text, kept static so the dialog's dismiss listener can
     * cancel it.
     */
    private static CountDownTimer countDownTimer;
    /**
     * Discount parsed from the last response; non-null only when the response had code 1 and a
     * dialogStatus of 1.
     */
    public static DiscountInfo discountInfo;

    /**
     * Results arrive through HttpClient's callback, so the dialog is created only after the
     * request succeeds or fails; a failure still shows the dialog, just without server data.
     */
    public static void show(Context context, int resultType, VipRightsListener listener) {
        LoadingDialog loading = LoadingDialog.getInstance();
        loading.init(context);
        loading.setMessage(R.string.loading);

        Map<String, Object> params = CommonParams.getCommonParams(context);
        params.put("showType", 1);

        // Cleared before each request so an offer from an earlier call cannot carry into this
        // dialog.
        discountInfo = null;
        String url = UrlHelper.getRealUrl(CommonData.VIP_RIGHTS_DIALOG_URL);
        JSONObject jsonObject = ServiceStarter.buildJson(params);
        String encryptData = AES.encryptToBase64(jsonObject.toString());
        LogUtil.log("VipRightsDialogUtil", "showVipRightsDialog: " + jsonObject.toString());
        LogUtil.log("VipRightsDialogUtil", "showVipRightsDialog: " + encryptData + ", dialogUrl=" + url);
        HttpClient.getInstance().post(url, encryptData, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                loading.dismiss();
                Log.d("VipRightsDialogUtil", "onSuccess: response=" + response);

                // The whole response is passed to createDialog below whether or not it parses
                // here; a parse exception is printed and only leaves discountInfo null.
                if (!NetworkUtil.isNetworkAvailable(context) && !TextUtils.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();
                        ResponseData<DiscountInfo> responseData = gson.fromJson(response, new TypeToken<ResponseData<DiscountInfo>>() {
                        }.getType());
                        if (responseData != null && responseData.code == 1) {
                            if (responseData.data != null && responseData.data.getDialogStatus() == 1) {
                                discountInfo = responseData.data;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                createDialog(context, resultType, response, listener);
            }

            @Override
            public void onFailed(String msg) {
                loading.dismiss();
                // An empty response makes createDialog skip its JSON parsing, so freeTop stays
                // empty and no free-trial badge is shown.
                createDialog(context, resultType, "", listener);
                Log.d("VipRightsDialogUtil", "onFailed: " + msg);
            }
        });
    }

    /**
     * Reads the optional "data.freeTop" string from the raw response, fills the text and button
     * labels for result types 100, 101 and 102, picks one of three badge states, then shows the
     * dialog and, for type 102 only, reports a display event.
     */
    private static void createDialog(Context context, int resultType, String response, VipRightsListener listener) {
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        dialog.setContentView(R.layout.cv9);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setWindowAnimations(R.style.dialogWindowAnim);
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
        // Stays empty on an empty response, a missing "data" object or invalid JSON; an empty
        // value turns off the free-trial badge branch below.
        String freeTop = "";
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    freeTop = data.optString("freeTop");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ImageView closeDialog = dialog.findViewById(R.id.close_dialog);
        closeDialog.setVisibility(View.GONE);
        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(dialog);
            }
        });

        LinearLayout llButton = dialog.findViewById(R.id.ll_button);
        TextView tvVipRightLeft = dialog.findViewById(R.id.tv_vip_right_left);
        TextView tvVipRightRight = dialog.findViewById(R.id.tv_vip_right_right);
        TextView btnSuperscript = dialog.findViewById(R.id.btn_superscript);
        tvVipRightRight.setVisibility(View.GONE);

        TextView title = dialog.findViewById(R.id.vip_rights_title);
        TextView content = dialog.findViewById(R.id.vip_rights_content);
        // Controls the left button label for type 101 and whether the right free-trial button is
        // visible.
        boolean isUserNotVip = !VipManager.getInstance(context).isVip();
        //免费试用VIP会员
        if (resultType == 100) {
            // The marked phrase is wrapped in a font tag so Html.fromHtml renders it in the
            // highlight color.
            String contentStr = context.getString(R.string.vip_rights_free_trial).replace("VIP会员", "<font color='#FFCC32'>VIP会员</font>");
            content.setText(Html.fromHtml(contentStr));
            tvVipRightLeft.setText(R.string.i_got_it);
        }

        //是否去除弹窗无广告
        if (resultType == 101) {
            String noAd = context.getString(R.string.vip_rights_no_ad).replace("无广告", "<font color='#FFCC32'>无广告</font>");
            content.setText(Html.fromHtml(noAd));
            tvVipRightLeft.setText(isUserNotVip ? R.string.flash_sales_open_now : R.string.open_right_now);
        }

        //是否去除弹窗"无限多开"
        if (resultType == 102) {
            String vipRight = context.getString(R.string.vip_rights_for_multi).replace("无限多开", "<font color='#FFCC32'>无限多开</font>");
            content.setText(Html.fromHtml(vipRight));
            // The server's dialogRight text overrides the default label only when a discount
            // exists and the text is non-empty.
            if (discountInfo != null && !TextUtils.isEmpty(discountInfo.getDialogRight())) {
                tvVipRightLeft.setText(discountInfo.getDialogRight());
            } else {
                tvVipRightLeft.setText(R.string.flash_sales_open_now);
            }
        }

        // The badge has three exclusive states: an unused discount shows a countdown, otherwise a
        // non-empty freeTop shows static text for types 101 and 102, otherwise the badge is
        // hidden.
        if (discountInfo != null && discountInfo.isUse == 0) {
            // Adding the raw zone offset turns UTC millis into local-clock millis, so the modulo
            // below gives the time since local midnight.
            long now = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
            // Time left until the next local midnight; for example, at 18:00 local time the
            // remainder is 64,800,000 ms and the delay is 86,400,000 − 64,800,000 = 21,600,000 ms,
            // six hours.
            long delay = 24 * 60 * 60 * 1000 - now % (24 * 60 * 60 * 1000);
            btnSuperscript.setVisibility(View.VISIBLE);
            startCountDown(context, btnSuperscript, delay);
        } else if (!TextUtils.isEmpty(freeTop) && (resultType == 101 || resultType == 102)) {
            btnSuperscript.setVisibility(View.VISIBLE);
            btnSuperscript.setText(freeTop);
            tvVipRightRight.setVisibility(isUserNotVip ? View.GONE : View.VISIBLE);
            tvVipRightRight.setText(R.string.free_trial_vip);
        } else {
            btnSuperscript.setVisibility(View.GONE);
        }

        //开通VIP
        tvVipRightLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(dialog);
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        //免费试用VIP
        tvVipRightRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog(dialog);
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        try {
            // Cancels the badge countdown on every dismissal path, so it does not keep writing to
            // a view that is no longer shown.
            dialog.setOnDismissListener(dialog1 -> {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            });
            // For type 102 with an unused discount, a back press reports an event; any back press
            // also clears discountInfo. Returning false leaves the key to default handling.
            dialog.setOnKeyListener((di, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.d("VipRightsDialogUtil", "onKey: KeyEvent.KEYCODE_BACK");
                    if (resultType == 102) {
                        if (discountInfo != null && discountInfo.isUse == 0) {
                            EventTracker.getInstance().createEvent()
                                    .setType(121000)
                                    .setValue(32)
                                    .build()
                                    .report(context);
                        }
                    }
                    discountInfo = null;
                }
                return false;
            });

            // Any exception while setting listeners or showing is printed and ignored, and the
            // event reporting below still runs.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //无限多开弹窗显示打点
        if (resultType == 102) {
            // The reported value differs depending on whether an unused discount was shown.
            if (discountInfo != null && discountInfo.isUse == 0) {
                EventTracker.getInstance().createEvent()
                        .setType(121000)
                        .setValue(31)
                        .build()
                        .report(context);
            } else {
                EventTracker.getInstance().createEvent()
                        .setType(121000)
                        .setValue(8)
                        .build()
                        .report(context);
            }
        }

        //vip免费试用dialog三秒后自动关闭
        if (resultType == 100) {
            // This timer is not stored, so dismissal does not cancel it; when it finishes,
            // dismissDialog does nothing if the dialog is no longer showing.
            new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    dismissDialog(dialog);
                }
            }.start();
        }
    }

    /**
     * Ticks once per second, writing the at_end_time prefix plus the remaining whole seconds
     * formatted by DayCheckUtil; onFinish does nothing, so the last tick's text stays.
     */
    private static void startCountDown(Context context, TextView textView, Long delay) {
        try {
            // Reassigns the static field, so the dismiss listener cancels only the most recently
            // started countdown.
            countDownTimer = new CountDownTimer(delay, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    long s = millisUntilFinished / 1000;
                    textView.setText(context.getString(R.string.at_end_time).concat(DayCheckUtil.formatCountDown(s)));
                }

                @Override
                public void onFinish() {

                }
            };
            countDownTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the stored discount only when it exists and is unused: ticket type 1 subtracts the
     * value, type 2 multiplies by it, and any other type leaves the price unchanged. For example,
     * a price of 30 with type 1 and value 5 gives "25.00", and with type 2 and value 0.8 gives
     * "24.00".
     */
    public static String getDiscountPrice(float price) {
        Log.d("VipRightsDialogUtil", "getDiscountPrice: " + discountInfo + ", " + price);
        if (discountInfo != null && discountInfo.isUse == 0) {
            int ticketType = discountInfo.getTicketType();
            switch (ticketType) {
                case 1:
                    price -= discountInfo.getTicketVal();
                    break;
                case 2:
                    price *= discountInfo.getTicketVal();
                    break;
            }
        }
        // Subtracting a ticket larger than the price would go negative; for example, 3 − 5 = −2 is
        // clamped to 0 and returns "0.00".
        if (price < 0) {
            price = 0;
        }

        // The default locale sets the decimal separator, so some locales produce "25,00" instead
        // of "25.00".
        String discountPrice = String.format(Locale.getDefault(), "%.2f", price);
        return discountPrice;
    }

    /**
     * The isShowing check makes repeat calls harmless, for example when the auto-close timer fires
     * after a button has already dismissed the dialog. Any exception from dismiss is printed and
     * ignored.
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
}
