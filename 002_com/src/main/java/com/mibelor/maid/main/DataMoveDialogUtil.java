/*
 * Builds one of three prompt dialogs by index, taking the message and button labels from string
 * resources and passing them, with the caller's listener, to DialogBuilder.showSimpleDialog.
 */
package com.mibelor.maid.main;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.mibelor.maid.R;
import com.galtenor.kxqp.util.ResUtil;

public class DataMoveDialogUtil {

    public static Dialog createDataMoveDialog(Context context, int index,
                                              DialogBuilder.ClickListener listener) {
        String text = null;
        String leftStr = null;
        String rightStr = null;
        // Index 3 has no left label, and any other unlisted index leaves all three strings null.
        // Case 3 is last, so it needs no break.
        switch (index) {
            case 1: {
                text = ResUtil.getString(context, R.string.data_move_dialog_01);
                leftStr = ResUtil.getString(context, R.string.data_move_ignore);
                rightStr = ResUtil.getString(context, R.string.data_move_install);
                break;
            }
            case 2: {
                text = ResUtil.getString(context, R.string.data_move_dialog_02);
                leftStr = ResUtil.getString(context, R.string.data_move_ignore);
                rightStr = ResUtil.getString(context, R.string.data_move_think_about);
                break;
            }
            case 3:
                text = ResUtil.getString(context, R.string.data_move_for_multi_wechat);
                leftStr = null;
                rightStr = ResUtil.getString(context, R.string.data_move_for_multi_wechat_button_ok);
        }
        // The third argument is true exactly when there is no left label, which happens for index
        // 3 or an unknown index.
        Dialog dialog = DialogBuilder.showSimpleDialog(context, text,
                TextUtils.isEmpty(leftStr), leftStr, rightStr, listener);
        return dialog;
    }
}
