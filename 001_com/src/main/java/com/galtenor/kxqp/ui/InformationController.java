package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.galtenor.kxqp.push.handler.PushMessageHandler;

import java.util.ArrayList;
import java.util.List;

// 消息中心页面的控制器：持有消息条目、列表视图和推送处理链
public abstract class InformationController {

    public interface DeleteCallback {
        void onDelete();
    }

    public List<InfoItem> infoItems = new ArrayList<>();
    public View contentView;
    protected Activity hostActivity;
    protected PushMessageHandler pushHandler;
    protected DeleteCallback deleteCallback;

    public void setPushHandler(PushMessageHandler handler) {
        pushHandler = handler;
    }

    public void setDeleteCallback(DeleteCallback callback) {
        deleteCallback = callback;
    }

    public abstract void bindActivity(Activity activity);

    public abstract void onBackPressed();

    public abstract void onNewIntent(Intent intent);

    protected abstract void showLoading();

    protected abstract void hideLoading();

    public abstract void showToast(Context context, String text);

    protected abstract Class getMainClass();

    public static class InfoItem {
        public final long rowId;
        public final String type;
        public final com.mibelor.maid.main.PushMessage message;

        public InfoItem(long rowId, String type, com.mibelor.maid.main.PushMessage message) {
            this.rowId = rowId;
            this.type = type;
            this.message = message;
        }

        @Override
        public String toString() {
            return message.getTitle();
        }
    }
}
