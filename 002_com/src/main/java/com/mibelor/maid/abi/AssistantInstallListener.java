/*
 * Handles an install-assistant dialog. The left button only dismisses it. The right button
 * requires network, dismisses the dialog and hands the AssistantInfoBean from AbiManager.y0 to
 * AbiManager.v0. When y0 gives null, the lookup is retried once on a background thread, and v0 is
 * posted back to the main thread only if that retry yields a bean.
 */
package com.mibelor.maid.abi;

import com.mibelor.maid.main.ToastUtil;
import android.app.Dialog;
import android.content.Context;

import com.mibelor.maid.AppChecker;
import com.mibelor.maid.R;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.model.AssistantInfoBean;
import com.galtenor.kxqp.util.ThreadUtil;

import com.mibelor.maid.main.AppContextHolder;

public class AssistantInstallListener implements AbiDialog.OnClickListener {

    public final Context context;

    public AssistantInstallListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClickRight(Dialog dialog) {
        if (!com.mibelor.maid.main.NetworkUtil.isNetAvailable(context)) {
            ToastUtil.showToastRes(context, R.string.arm_app_not_connect_network);
            return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A one-element array lets the background and main-thread lambdas write and read the bean,
        // since a captured local must be effectively final.
        AssistantInfoBean[] holder = {AbiManager.y0()};
        LogUtil.d("AbiManager", "onClickRight: assistantInfoBean = " + holder[0]);
        AssistantInfoBean assistantInfo = holder[0];
        if (assistantInfo == null) {
            ThreadUtil.runOnBackground(() -> fetchAssistantInfo(holder, context));
        } else {
            AbiManager.v0(context, assistantInfo);
        }
    }

    public static void fetchAssistantInfo(AssistantInfoBean[] holder, Context context) {
        // The assignment inside the condition runs only when AppChecker.isReady is true. If either
        // check fails, nothing is posted and the click has no further effect.
        if (AppChecker.isReady(AppContextHolder.getContext()) && (holder[0] = AbiManager.y0()) != null) {
            ThreadUtil.runOnMain(() -> installAssistant(context, holder));
        }
    }

    public static void installAssistant(Context context, AssistantInfoBean[] holder) {
        AbiManager.v0(context, holder[0]);
    }
}
