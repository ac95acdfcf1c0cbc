package com.mibelor.maid.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.R;
import com.mibelor.maid.main.CustomNoticeDialogUtil;
import com.galtenor.kxqp.model.VipRightDialogInfo;
import com.galtenor.kxqp.util.RewardAdUtil;

public class VipDialog {
    private static final int RESULT_TYPE_SHORTCUT = 102;

    private Dialog dialog;

    public void show(final Activity activity) {
        VipRightsDialogUtil.show(activity, RESULT_TYPE_SHORTCUT, new VipRightsDialogUtil.VipRightsListener() {
            @Override
            public void onConfirm() {
                PackageUtils.startVipActivity(activity);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void show(final Context context, VipRightDialogInfo model, RewardAdUtil.RewardCallback rewardCallback) {
        String message = context.getString(R.string.vip_rights_for_multi);
        if (model != null && !TextUtils.isEmpty(model.getFreeTop())) {
            message = model.getFreeTop() + "\n" + message;
        }
        dialog = CustomNoticeDialogUtil.createNoticeDialog(context, message, false,
                context.getString(R.string.dialog_cancel), context.getString(R.string.open_vip),
                new CustomNoticeDialogUtil.NoticeButtonListener() {
                    @Override
                    public void onLeftClick(Dialog d) {
                        d.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog d) {
                        d.dismiss();
                        if (context instanceof Activity) {
                            PackageUtils.startVipActivity((Activity) context);
                        }
                    }
                });
        if (dialog != null) {
            dialog.show();
        }
    }
}
