/*
 * Reads stored push messages from the push database table and turns rows into a MessageBean, which
 * it hands to a MessageCallback. queryMessages walks the cursor row by row and passes each row's
 * columns to parseMessage. parseMessage builds the bean and parses the JSON payload in the data
 * column. Exceptions from either method are reported through callback.onError, and the cursor is
 * closed on every path.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.android.spush.PushConstants;
import com.android.spush.PushDbHelper;
import com.mibelor.maid.common.callback.MessageCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageUtil {

    public static void queryMessages(Context context, MessageCallback callback) {
        Log.d("ThirdAppUtil", "getMessageBean start");
        Cursor mCursor = null;
        MessageBean messageBean = null;
        try {
            // A null cursor or an empty table skips the loop, so onResult receives null.
            mCursor = PushDbHelper.getInstance(context).query(PushConstants.MESSAGE_TABLE);
            if (mCursor != null && mCursor.moveToFirst()) {
                do {
                    String data = mCursor.getString(mCursor.getColumnIndex("data"));
                    int index_ = mCursor.getInt(mCursor.getColumnIndex("index_"));
                    int show = mCursor.getInt(mCursor.getColumnIndex("show"));
                    int read = mCursor.getInt(mCursor.getColumnIndex("read"));
                    String type = mCursor.getString(mCursor.getColumnIndex("type"));
                    // Each row replaces messageBean, so onResult gets the bean built from the last
                    // row; a last row with empty data yields null.
                    messageBean = parseMessage(callback, data, index_, show, read, type);
                } while (mCursor.moveToNext());
            }
            // This runs even when parseMessage has already reported an error through the same
            // callback, so a caller may see onError followed by onResult.
            if (callback != null) {
                callback.onResult(messageBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ThirdAppUtil", "getMessageBean exception = " + e.getMessage());
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        } finally {
            // Closing in finally releases the cursor whether the loop finished or threw.
            if (mCursor != null) {
                mCursor.close();
            }
        }
        Log.d("ThirdAppUtil", "getMessageBean end");
    }

    public static MessageBean parseMessage(MessageCallback callback,
            String data, int index_, int show, int read, String type) {
        Log.d("ThirdAppUtil", "data = " + data + ", index_ = " + index_ +
                ", show = " + show + ", read = " + read + ", type = " + type);
        MessageBean messageBean = null;
        // Empty or null data returns null without touching the callback.
        if (!TextUtils.isEmpty(data)) {
            messageBean = new MessageBean();
            messageBean.setIndex(index_);
            messageBean.setShow(show);
            messageBean.setRead(read);
            messageBean.setType(type);
            ArrayList<MessageBean.MessageItem> messageItems = new ArrayList<MessageBean.MessageItem>();
            try {
                // Only the first array element is read and later elements are ignored; an empty
                // array throws here and lands in the catch below.
                JSONArray jsonArray = new JSONArray(data);
                MessageBean.MessageItem messageItem = new MessageBean.MessageItem();
                JSONObject object = jsonArray.getJSONObject(0);
                messageItem.setPeriod(object.optString("period"));
                messageItem.setNetwork(object.optString("network"));
                messageItem.setAppName(object.optString("appName"));
                messageItem.setPkgName(object.optString("pkgName"));
                String deepLink = object.optString("deepLink");
                if (!TextUtils.isEmpty(deepLink)) {
                    messageItem.setDeepLink(deepLink.trim());
                }
                // optString returns an empty string for a missing id, which parseInt rejects; the
                // catch then leaves items unset but still returns the bean with index, show, read
                // and type filled in.
                messageItem.setId(Integer.parseInt(object.optString("id")));
                MessageBean.MessageItem.MessageItemContent content =
                        new MessageBean.MessageItem.MessageItemContent();
                // A missing msg object makes optJSONObject return null, and the resulting
                // NullPointerException is caught below like a parse error.
                content.setTitle(object.optJSONObject("msg").optString("title"));
                content.setContent(object.optJSONObject("msg").optString("content"));
                messageItem.setMsg(content);
                messageItems.add(messageItem);
                messageBean.setItems(messageItems);
            } catch (Exception e) {
                Log.d("ThirdAppUtil", "exception = " + e.getMessage());
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            }
        }
        return messageBean;
    }
}
