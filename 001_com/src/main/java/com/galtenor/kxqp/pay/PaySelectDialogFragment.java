/*
 * Builds a payment-method picker dialog that slides up from the bottom of the screen and reports
 * the user's choice to a PayCallback. onCreateDialog builds the window and binds the fixed close
 * and Alipay views. It then fills in the price and discount text from the params map and appends
 * one row for each enabled entry of the paySwitch JSON returned by PayUtil.getVipPrice. Each
 * clickable view carries an integer tag, and onClick turns that tag into a pay-type code and a
 * payResult before dismissing. onDismiss hands payResult to onDismissed, so setParams, setCallback
 * and setNotice have to be called before the dialog is created.
 */
package com.galtenor.kxqp.pay;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.mibelor.maid.main.EventTracker;
import com.mibelor.maid.main.PayStatusManager;
import com.mibelor.maid.main.marker.PayMarker;
import com.mibelor.maid.pay.PayUtil;
import com.galtenor.kxqp.res.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付方式选择弹窗
 */
public class PaySelectDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "PaySelectDialogFragment";

    // 京东白条支付方式配置中的 money 值
    public static double jdBaitiaoMoney = -1.0;

    private PayCallback callback;
    private LinearLayout payTypeContainer;
    private View closeButton;
    private TextView priceView;
    private TextView preferentialPriceView;
    private View alipayView;
    private TextView noticeTextView;

    private Dialog dialog;
    private Map<String, String> params;
    private String noticeText;

    /**
     * 用户选择支付后的回调
     */
    public static interface PayCallback {
        /**
         * 用户选择支付方式
         * @param payType 支付方式
         *    1000 支付宝
         *    1001 微信
         *    1002 京东钱包
         *    1003 京东支付方式
         *    1004 白条支付方式
         *    1005 微信(方式二)
         */
        public void onPaySelected(int payType);

        /**
         * 弹窗被关闭
         * @param result 0未选择支付方式, 1通过close按钮关闭, 2通过返回键关闭, 3~7选择了对应的支付方式
         */
        public void onDismissed(int result);
    }

    /**
     * Stays 0 when the dialog closes without a choice, for example through the outside touch
     * allowed below. Every other path sets it just before dismiss(): close gives 1, back key 2,
     * Alipay 3, either WeChat row 4, and codes 1002/1003/1004 give 5/6/7. This class never resets
     * it, so a reused instance starts from the last value.
     */
    private int payResult = 0;

    // 处理主题，从底部弹出
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = new Dialog(getActivity(), R.style.remove_ad_dialog_theme);
        dialog.setContentView(R.layout.dialog_fragment_for_pay_select);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams attributes = window.getAttributes();

            // 宽度占满全屏，高度自适应
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.BOTTOM;
            window.setAttributes(attributes);
        }

        // Order matters: bindViews fills the view fields that bindPriceInfo and loadPayTypes read.
        // bindPriceInfo dereferences preferentialPriceView without a null check.
        bindViews();
        bindPriceInfo();
        loadPayTypes();

        PayStatusManager.init(getActivity().getApplicationContext());
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The listener is attached here, after onCreateDialog has built the dialog. If getDialog() is
        // null, no listener is set and the back key gets default handling.
        initListener();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initListener() {
        // Runs from onCreateView, after onCreateDialog, so getDialog() already holds the built
        // dialog; if it is null, no key listener is set.
        Log.d(TAG, "initListener " +getDialog());
        if (getDialog() == null) {
            return;
        }
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.d(TAG, "onKey " + keyCode);
                // Consuming the back key here sets payResult to 2 before dismissing, so onDismiss
                // reports the back key instead of 0.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    payResult = 2;
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 显示应付价格和优惠信息
     */
    private void bindPriceInfo() {
        // When params is null the price views keep their layout text. The notice check below still
        // runs.
        if (params != null) {
            String realMoney = params.get("needPayMoney");
            String favourableMoney = params.get("favourableMoney");
            if (preferentialPriceView != null) {
                if (!TextUtils.isEmpty(favourableMoney)) {
                    boolean isRandom = TextUtils.equals(params.get("random_coupon"), "1");
                    String discount = params.get("discount");

                    // The random-coupon text needs both random_coupon equal to "1" and a non-empty
                    // discount. For example, discount "8" and favourableMoney "5" give
                    // String.format(str, "8", "5"); otherwise only favourableMoney fills the
                    // single placeholder.
                    if (isRandom && !TextUtils.isEmpty(discount)) {
                        String str = getActivity().getResources()
                                .getString(R.string.pay_random_discount);
                        preferentialPriceView.setText(String.format(str, discount, favourableMoney));
                    } else {
                        String favorableStr = getActivity().getResources()
                                .getString(R.string.pay_favorable_money);
                        preferentialPriceView.setText(String.format(favorableStr, favourableMoney));
                    }
                    preferentialPriceView.setVisibility(View.VISIBLE);
                } else {
                    preferentialPriceView.setVisibility(View.GONE);
                }
            }
            if (priceView != null) {
                // A missing needPayMoney key leaves realMoney null, which string concatenation
                // renders as the text null.
                priceView.setText("￥" + realMoney);
            }
            String tips = params.get("tips");
            Log.d(TAG, "tips = " + tips);
        }
        // The notice appears only when the discount line is hidden, so this method never shows
        // both. Only a non-empty noticeText set before creation is used.
        if ( preferentialPriceView.getVisibility() == View.GONE &&  !TextUtils.isEmpty(noticeText)) {
            if (noticeTextView != null) {
                noticeTextView.setText(noticeText);
                noticeTextView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        params = null;
        // With callback cleared, later clicks skip their selection branches and onDismiss sends no
        // onDismissed.
        callback = null;
    }

    private void bindViews() {
        closeButton = dialog.findViewById(R.id.iv_close);
        // The fixed views get tags 1 and 2. Rows built in loadPayTypes get 3, 6, 7 or 8, and
        // onClick switches on these numbers.
        closeButton.setTag(1);
        closeButton.setOnClickListener(this);

        preferentialPriceView = (TextView) dialog.findViewById(R.id.tv_order_preferential_price);
        priceView = (TextView) dialog.findViewById(R.id.tv_order_price);
        alipayView = dialog.findViewById(R.id.ll_pay_alipay);
        alipayView.setTag(2);
        alipayView.setOnClickListener(this);

        noticeTextView = (TextView) dialog.findViewById(R.id.tv_notice_text);

        payTypeContainer = (LinearLayout) dialog.findViewById(R.id.pay_select_dialog);
    }

    /**
     * 根据配置创建可用支付方式条目
     */
    private void loadPayTypes() {
        String orderInfo = PayUtil.getVipPrice(getActivity());
        Log.d(TAG, "initJdData: orderInfo=" + orderInfo);
        // An empty string or "[]" adds no rows, leaving only the fixed close and Alipay views.
        if (TextUtils.isEmpty(orderInfo) || orderInfo.equalsIgnoreCase("[]")) {
            return;
        }
        try {
            JSONObject orderInfoJson = new JSONObject(orderInfo);
            JSONArray paySwitch = orderInfoJson.optJSONArray("paySwitch");
            if (paySwitch != null) {
                for (int i = 0; i < paySwitch.length(); i++) {
                    JSONObject json = paySwitch.getJSONObject(i);
                    int status = json.optInt("status");
                    int tag = json.optInt("id");
                    // optInt returns 0 for a missing key, so an entry without status is skipped
                    // just like status 0. Id 1 never gets a row here.
                    if (tag == 1 || status == 0) {
                        continue;
                    }
                    //微信支付不可用
                    if ((tag == 2 || tag == 5) && !PayHandleUtil.checkWeChatPayStatus(getActivity())) {
                        continue;
                    }
                    //京东支付状态不为null
                    if (tag == 2 || tag == 5 || PayHandleUtil.checkJdPayStatus(getActivity())) {
                        View payItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_pay_type_select, null);
                        RelativeLayout payJdRl = (RelativeLayout) payItem
                                .findViewById(R.id.rl_pay_jd);
                        ImageView imageView = (ImageView) payItem.findViewById(R.id.pay_item_img);
                        TextView title = (TextView) payItem.findViewById(R.id.pay_item_title);
                        TextView tips = (TextView) payItem.findViewById(R.id.pay_item_tips);
                        payJdRl.setOnClickListener(this);
                        Log.d(TAG, "initJdData: id = " + tag);

                        // Maps paySwitch id to click tag: 2→3, 3→6, 4→7, 5→8. Both WeChat ids
                        // share one icon and are told apart only by the tag.
                        if (tag == 2) {
                            payJdRl.setTag(3);
                            imageView.setImageResource(R.drawable.item_wechat_pay);
                        } else if (tag == 3) {
                            payJdRl.setTag(6);
                            imageView.setImageResource(R.drawable.item_jd_pay);
                        } else if (tag == 4) {
                            payJdRl.setTag(7);
                            imageView.setImageResource(R.drawable.item_jd_baitiao);
                            jdBaitiaoMoney = json.optDouble("money");
                        } else if (tag == 5) {
                            payJdRl.setTag(8);
                            imageView.setImageResource(R.drawable.item_wechat_pay);
                        }
                        title.setText(json.optString("name"));
                        String tip = json.optString("tip");
                        if (TextUtils.isEmpty(tip)) {
                            tips.setVisibility(View.GONE);
                        } else {
                            tips.setText(tip);
                            tips.setVisibility(View.VISIBLE);
                        }
                        // Rows are appended in paySwitch array order after whatever the container
                        // layout already holds.
                        payTypeContainer.addView(payItem);
                    } else {
                        Log.d(TAG, "initJdData: checkJdPayStatus is null");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        Object t = v.getTag();
        if (t == null) {
            return;
        }
        // Tags are set as Integers, so String.valueOf and parseInt round-trip them. A non-numeric
        // tag would throw NumberFormatException.
        int tag = Integer.parseInt(String.valueOf(t));
        Log.d(TAG, "onClick: tag = " + tag + ", " + callback);
        switch (tag) {
            // Close sends its own tracking event (action 3), so onDismiss sends nothing further
            // for payResult 1.
            case 1:
                payResult = 1;
                EventTracker.getInstance()
                        .builder()
                        .setType(132)
                        .setAction(3)
                        .build()
                        .send(getActivity());
                dismiss();
                break;
            case 2:
                // Every selection case acts only when callback is set. Without one, the click does
                // nothing and the dialog stays open.
                if (callback != null) {
                    EventTracker.getInstance()
                            .builder()
                            .setType(132)
                            .setAction(6)
                            .build()
                            .send(getActivity());
                    PayMarker.mark(getActivity().getApplicationContext(), true);
                    callback.onPaySelected(1000);
                    payResult = 3;
                    dismiss();
                }
                break;
            case 3:
            case 8:
                if (callback != null) {
                    EventTracker.getInstance()
                        .builder()
                        .setType(132)
                        .setAction(10)
                        .build()
                        .send(getActivity());
                    PayMarker.mark(getActivity().getApplicationContext(), true);

                    // Tag 3 (paySwitch id 2) becomes 1001 and tag 8 (id 5) becomes 1005. Both set
                    // PayFlags.payInProgress after the callback returns and record payResult 4.
                    int tagForWechatPay = tag == 3 ? 1001 : 1005;
                    callback.onPaySelected(tagForWechatPay);
                    PayFlags.payInProgress = true;
                    payResult = 4;
                    dismiss();
                }
                break;
            case 4:
                if (callback != null) {
                    PayMarker.mark(getActivity().getApplicationContext(), true);
                    callback.onPaySelected(1002);
                    payResult = 5;
                    dismiss();
                }
                break;

            case 6:
                if (callback != null) {
                    PayMarker.mark(getActivity().getApplicationContext(), true);

                    callback.onPaySelected(1003);
                    payResult = 6;
                    dismiss();
                }
                break;
            case 7:
                if (callback != null) {
                    PayMarker.mark(getActivity().getApplicationContext(), true);

                    callback.onPaySelected(1004);
                    payResult = 7;
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The callback is told first. Tracking here covers only payResult 0 (action 4) and 2
        // (action 5), because close and the selections send their own events or none.
        super.onDismiss(dialog);
        Log.d(TAG, "onDismiss = " + payResult);
        if (callback != null) {
            callback.onDismissed(payResult);
        }
        switch (payResult) {
            case 0:
                EventTracker.getInstance()
                .builder()
                .setType(132)
                .setAction(4)
                .build()
                .send(getActivity());
                break;
            case 2:
                EventTracker.getInstance()
                        .builder()
                        .setType(132)
                        .setAction(5)
                        .build()
                        .send(getActivity());
                break;
            default:
                break;
        }
    }

    // ------------- get/set ---------------------

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    public void setNotice(String noticeText) {
        this.noticeText = noticeText;
    }
}
