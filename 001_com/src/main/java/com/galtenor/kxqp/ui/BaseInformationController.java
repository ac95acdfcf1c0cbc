package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.spush.PushConstants;
import com.android.spush.PushDbHelper;
import com.mibelor.maid.main.OfficialPushMessage;
import com.mibelor.maid.main.PushMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// 从推送库读出消息列表显示；点击标为已读并交给推送处理链，长按删除
public abstract class BaseInformationController extends InformationController {
    private static final String TAG = "InformationController";

    private ArrayAdapter<InfoItem> adapter;

    @Override
    public void bindActivity(Activity activity) {
        hostActivity = activity;
        ListView listView = new ListView(activity);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, infoItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            InfoItem item = infoItems.get(position);
            markRead(item);
            if (pushHandler == null || !pushHandler.dispatch(item.type, item.message)) {
                Log.d(TAG, "no handler for type " + item.type);
            }
        });
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            deleteItem(infoItems.get(position));
            return true;
        });
        contentView = listView;
        activity.setContentView(listView);
        loadItems();
    }

    @Override
    public void onBackPressed() {
        if (hostActivity.isTaskRoot()) {
            hostActivity.startActivity(new Intent(hostActivity, getMainClass()));
        }
        hostActivity.finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        loadItems();
    }

    private void loadItems() {
        showLoading();
        new Thread(() -> {
            List<InfoItem> items = queryItems();
            hostActivity.runOnUiThread(() -> {
                infoItems.clear();
                infoItems.addAll(items);
                adapter.notifyDataSetChanged();
                hideLoading();
            });
        }).start();
    }

    private List<InfoItem> queryItems() {
        List<InfoItem> items = new ArrayList<>();
        try (Cursor cursor = PushDbHelper.getInstance(hostActivity).query(PushConstants.MESSAGE_TABLE)) {
            while (cursor.moveToNext()) {
                String data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
                if (TextUtils.isEmpty(data)) {
                    continue;
                }
                String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
                try {
                    items.add(0, new InfoItem(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), type,
                            parseMessage(type, new JSONArray(data).getJSONObject(0))));
                } catch (Exception e) {
                    Log.d(TAG, "bad message: " + e);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "queryItems: " + e);
        }
        return items;
    }

    private static PushMessage parseMessage(String type, JSONObject object) {
        PushMessage message;
        if (PushConstants.TYPE_OFFICIAL.equals(type)) {
            OfficialPushMessage official = new OfficialPushMessage();
            official.setSubType(object.optInt("subType"));
            official.setOpenType(object.optInt("openType"));
            message = official;
        } else {
            message = new PushMessage();
        }
        message.setId(object.optInt("id"));
        JSONObject msg = object.optJSONObject("msg");
        if (msg != null) {
            message.setTitle(msg.optString("title"));
            message.setContent(msg.optString("content"));
            message.setTail(msg.optString("tail"));
        }
        message.setUrl(object.optString("url"));
        message.setVersion(object.optString("version"));
        message.setMd5(object.optString("md5"));
        message.setTargetActivity(object.optString("targetActivity"));
        return message;
    }

    // 打开即已读：用户中心的小红点只数未读消息
    private void markRead(InfoItem item) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        PushDbHelper.getInstance(hostActivity).getWritableDatabase()
                .update(PushConstants.MESSAGE_TABLE, values, "_id = ?", new String[]{String.valueOf(item.rowId)});
    }

    private void deleteItem(InfoItem item) {
        PushDbHelper.getInstance(hostActivity).getWritableDatabase()
                .delete(PushConstants.MESSAGE_TABLE, "_id = ?", new String[]{String.valueOf(item.rowId)});
        infoItems.remove(item);
        adapter.notifyDataSetChanged();
        if (deleteCallback != null) {
            deleteCallback.onDelete();
        }
    }
}
