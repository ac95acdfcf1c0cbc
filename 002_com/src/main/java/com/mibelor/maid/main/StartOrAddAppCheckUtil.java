/*
 * Decides whether a per-app tip dialog should be shown when an app is started or added, and builds
 * that dialog. findDataBean looks the package up in the stored start-app config. getValidTip
 * checks that entry's tip against a saved list of already shown tips and updates that list.
 * buildTipDialog reports an event and returns a dialog builder whose buttons run the caller's
 * callbacks, record a never-remind choice, open a market page or open a web page. The used-tip
 * list is read and saved through StartAppConfigManager both by getValidTip and by the dialog's
 * left button.
 */
package com.mibelor.maid.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.PackageUtils;
import com.mibelor.maid.R;
import com.galtenor.kxqp.model.StartAppConfigBean;
import com.galtenor.kxqp.model.UsedStartAppConfigBean;

import java.util.List;

/**
 * @Desc: 启动或添加APP校验工具
 */
public class StartOrAddAppCheckUtil {

    /**
     * 根据appPackageName校验是否命中配置信息
     */
    public static StartAppConfigBean.DataBean findDataBean(Context context, String appPackageName) {
        // Returns the first entry whose pkg equals the name, so any duplicates after it are never
        // reached; a missing config, a missing list or no match gives null.
        StartAppConfigBean startAppConfig = StartAppConfigManager.getStartAppConfig(context);
        if (startAppConfig == null) {
            return null;
        }
        List<StartAppConfigBean.DataBean> configList = startAppConfig.getData();
        if (configList == null) {
            return null;
        }
        for (StartAppConfigBean.DataBean dataBean : configList) {
            boolean equals = TextUtils.equals(dataBean.getPkg(), appPackageName);
            if (!equals) {
                continue;
            }
            Log.d("StartOrAddAppCheckUtil", "dataBean.getPkg() = " + dataBean.getPkg() +"  appPackageName = "+appPackageName);
            return dataBean;
        }
        return null;
    }

    /**
     * 对配置弹窗tip信息做校验，并返回有效的tip
     */
    public static StartAppConfigBean.DataBean.TipBean getValidTip(Context context, String appPackageName) {
        StartAppConfigBean.DataBean dataBean = findDataBean(context, appPackageName);
        if (dataBean == null) {
            return null;
        }
        // A missing tip or a tip_id of 0 yields null without reading or saving the used list.
        StartAppConfigBean.DataBean.TipBean tip = dataBean.getTip();
        if (tip == null) {
            return null;
        }
        if (tip.getTip_id() == 0) {
            return null;
        }
        //是否使用过
        boolean used = false;
        // Only the first record for this package counts, because the loop breaks after handling
        // it.
        UsedStartAppConfigBean usedStartAppConfig = StartAppConfigManager.getUsedStartAppConfig(context);
        List<UsedStartAppConfigBean.UsedDataBean> usedDataBeans = usedStartAppConfig.getData();
        UsedStartAppConfigBean.UsedDataBean targetUsedDataBean = null;
        for (UsedStartAppConfigBean.UsedDataBean usedDataBean : usedDataBeans) {
            if (TextUtils.equals(usedDataBean.getPkg(), appPackageName)) {
                used = true;
                // A matching tip_id means this tip is already recorded, so null is returned before
                // the list is saved.
                if (usedDataBean.getTip_id() == tip.getTip_id()) {
                    //已使用过(tip_id相同)
                    return null;
                } else {
                    //只提示一次的逻辑： 同一包名, tip_id发生变化时, 校验是否提示过
                    if (tip.getTip_type() == 0) {
                        //未提示过(更新tip_id), 准备返回有效的tip
                        usedDataBean.setTip_id(tip.getTip_id());
                        // For tip_type 0 the record moves to the new tip_id in place and the tip
                        // is returned. For example, a record with id 5 and a tip with id 7 becomes
                        // id 7, so the next call returns null.
                        targetUsedDataBean = null;
                    } else {
                        // Any other tip_type marks the record for removal. The tip then shows now
                        // and also on later calls, since no record is left, until the dialog's
                        // checkbox adds one.
                        targetUsedDataBean = usedDataBean;
                    }
                }

                break;
            }
        }
        if (targetUsedDataBean != null) {
            //每次都提示的逻辑: 已提示过, 先移除原有记录
            usedDataBeans.remove(targetUsedDataBean);
        }
        // A package with no record gets one only for tip_type 0; other types stay unrecorded here.
        if (!used && tip.getTip_type() == 0) {
            //普通提示，每个应用只提示一次
            usedDataBeans.add(new UsedStartAppConfigBean.UsedDataBean(appPackageName, tip.getTip_id(),
                    0));
        }
        // The list is saved before the market check, so a null result from that check still keeps
        // any record written above.
        StartAppConfigManager.saveUsedStartAppConfig(context, usedStartAppConfig);
        // Action 4 with market 1 needs the com.android.vending package to be installed; without
        // it, null is returned.
        if (tip.getTip_action() == 4) {
            if (tip.getMarket() == 1) {
                //市场类型为GP，再判断是否安装
                boolean gpInstalled = PackageUtils.isInstalled(context, "com.android.vending");
                if (!gpInstalled) {
                    return null;
                }
            }
        }
        return tip;
    }

    /**
     * 构建Tip弹窗信息
     */
    public static DialogBuilder.Builder buildTipDialog(StartAppConfigBean.DataBean.TipBean tip,
                                                       Context context, ClickListener clickListener,
                                                       CancelListener cancelListener, String leftText, String pkgName) {
        // An event is reported each time the builder is created, whether or not the dialog is
        // shown later.
        EventTracker.getInstance().newEvent()
                .setEventName("特殊应用弹窗")
                .setEventId(101000)
                .setActionType(tip.getTip_action())
                .setTipId(tip.getTip_id())
                .send()
                .reportTo(context);
        // A one-element array lets the anonymous listeners share and change the checkbox state,
        // which a captured local variable cannot do.
        final boolean[] checkedRef = {false};
        // The checkbox appears only for tip_type 1, and an empty leftText falls back to the
        // still_open string.
        return new DialogBuilder.Builder()
                .setContentLeft(true)
                .setTitle(tip.getTip_title())
                .setMessage(tip.getTip_content())
                .setCheckBoxShown(tip.getTip_type() == 1)
                .setCheckBoxText(context.getResources().getString(R.string.remind_never))
                .setCheckListener(new DialogBuilder.CheckedListener() {
                    @Override
                    public void onCheckedChanged(boolean checked) {
                        checkedRef[0] = checked;
                    }
                })
                .setCancelListener(new DialogBuilder.CancelListener() {
                    @Override
                    public void onCanceled() {
                        if (cancelListener != null) {
                            cancelListener.onCanceled();
                        }
                    }
                })
                .setLeftText(TextUtils.isEmpty(leftText) ? context.getResources().getString(R.string.still_open) : leftText)
                .setRightText(context.getResources().getString(R.string.sure))
                .setClickListener(new DialogBuilder.ClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        // When the box is checked, a record with this tip_id is appended so that
                        // getValidTip later returns null for the same tip. clickListener is then
                        // called without a null check, so callers must supply one.
                        if (checkedRef[0]) {
                            UsedStartAppConfigBean usedStartAppConfig = StartAppConfigManager.getUsedStartAppConfig(context);
                            usedStartAppConfig.getData().add(new UsedStartAppConfigBean.UsedDataBean(pkgName,
                                    tip.getTip_id(),
                                    0));
                            StartAppConfigManager.saveUsedStartAppConfig(context, usedStartAppConfig);
                        }
                        clickListener.onClick();
                        dialog.dismiss();
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        // Action 1 continues like the left button but records nothing; 4 opens the
                        // market for the target package; 3 opens tip_url and 2 opens tip_h5 in
                        // InformActivity. Any other action calls nothing and leaves the dialog
                        // open.
                        switch (tip.getTip_action()) {
                            case 1:
                                clickListener.onClick();
                                dialog.dismiss();
                                break;
                            case 4:
                                //跳转应用市场
                                MarketJumper.jumpToMarket(context, tip.getTarget_pkg(), tip.getMarket());
                                dialog.dismiss();
                                break;
                            case 3:
                                openH5Url(dialog, context, tip.getTip_url());
                                dialog.dismiss();
                                break;
                            case 2:
                                openH5Url(dialog, context, tip.getTip_h5());
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Starts InformActivity with the url under the click_url extra, then dismisses the dialog.
     */
    private static void openH5Url(Dialog dialog, Context context, String url) {
        Intent intent = new Intent(context, InformActivity.class);
        intent.putExtra("click_url", url);
        context.startActivity(intent);
        dialog.dismiss();
    }

    public interface ClickListener {
        void onClick();
    }

    public interface CancelListener {
        void onCanceled();
    }
}
