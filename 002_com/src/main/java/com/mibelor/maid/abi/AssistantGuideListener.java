/*
 * Handles a guide dialog's buttons: the left one starts AssistantGuideActivity from the stored
 * context, the right one logs and calls AbiManager.V with -1, and neither dismisses the dialog.
 */
package com.mibelor.maid.abi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.util.LogUtil;

public class AssistantGuideListener implements AbiDialog.OnClickListener {

    public final Context context;

    public AssistantGuideListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClickLeft(Dialog dialog) {
        Intent intent = new Intent(context, AssistantGuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClickRight(Dialog dialog) {
        LogUtil.d("AbiManager", "onClickRight: ");
        AbiManager.V(context, -1);
    }
}
