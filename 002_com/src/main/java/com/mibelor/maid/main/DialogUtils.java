package com.mibelor.maid.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class DialogUtils {

    private static String buildMessage(Bundle bundle) {
        String verName = bundle.getString("verName", "");
        String content = bundle.getString("content", "");
        float size = bundle.getFloat("size", 0);
        StringBuilder message = new StringBuilder(verName);
        if (size > 0) {
            message.append(" (").append(size).append("M)");
        }
        if (content.length() > 0) {
            message.append("\n").append(content);
        }
        return message.toString();
    }

    private static String leftText(Bundle bundle) {
        return "3".equals(bundle.getString("showDialog")) ? "Exit" : "Later";
    }

    public static Dialog createUpdateDialog(Context context, Bundle bundle, DialogBuilder.ClickListener listener) {
        return DialogBuilder.showNoticeDialog(context, true, buildMessage(bundle), false,
                leftText(bundle), "Update", listener, false, null);
    }

    public static Dialog showUpdateDialog(Context context, Bundle bundle, final DialogBuilder.ClickListener listener) {
        return createUpdateDialog(context, bundle, new DialogBuilder.ClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                listener.onClickLeft(dialog);
            }

            @Override
            public void onClickRight(Dialog dialog) {
                listener.onClickRight(dialog);
            }
        });
    }

    public static Dialog createDownloadDialog(Context context, Bundle bundle, final DialogBuilder.ClickListener listener) {
        return createUpdateDialog(context, bundle, new DialogBuilder.ClickListener() {
            @Override
            public void onClickLeft(Dialog dialog) {
                listener.onClickLeft(dialog);
            }

            @Override
            public void onClickRight(Dialog dialog) {
                listener.onClickRight(dialog);
            }
        });
    }

    public static void downloadApk(Context context, String url) {
        ApkInstaller.download(context, url);
    }

    public static void startDownload(Context context, String url) {
        ApkInstaller.download(context, url);
    }

    public static void markPendingUpdate(Context context, String url, boolean doUpdate) {
        context.getSharedPreferences("apk_installer", Context.MODE_PRIVATE).edit()
                .putString("pending_update_url", url).apply();
        Logger.d("DialogUtils", "markPendingUpdate " + url + ", doUpdate = " + doUpdate);
        if (doUpdate) {
            ApkInstaller.download(context, url);
        }
    }
}
