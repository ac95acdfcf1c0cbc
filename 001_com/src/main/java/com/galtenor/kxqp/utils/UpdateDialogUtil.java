package com.galtenor.kxqp.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.mibelor.maid.main.DialogUtil;

public class UpdateDialogUtil {

    // showDialog 为 "3" 时为强制更新，只保留更新按钮
    public static Dialog createUpdateDialog(Context context, Bundle bundle, DialogUtil.DialogCallback callback) {
        String verName = bundle.getString("verName", "");
        String content = bundle.getString("content", "");
        float size = bundle.getFloat("size", 0.0F);
        StringBuilder message = new StringBuilder(verName);
        if (size > 0) {
            message.append(" (").append(size).append("M)");
        }
        if (content.length() > 0) {
            message.append("\n").append(content);
        }
        boolean forced = "3".equals(bundle.getString("showDialog"));
        return DialogUtil.createDialog(context, message.toString(), forced, "以后再说", "立即更新", callback);
    }
}
