// Stand-in for the private push SDK's delivery: the product messages its server holds (CommonData.PUSH_MESS_URL,
// a JSON array of {type, index, data}) are received into the message table, each new one kept unread.
package com.android.spush;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galtenor.kxqp.util.CommonData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

final class PushDelivery {
    private PushDelivery() {
    }

    /** Keeps the messages not kept yet (by type and index); returns how many were new. */
    static int deliver(PushDbHelper helper) {
        int added = 0;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(CommonData.PUSH_MESS_URL).openConnection();
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(3000);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            JSONArray messages = new JSONArray(out.toString("UTF-8"));
            SQLiteDatabase db = helper.getWritableDatabase();
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                String type = message.getString("type");
                String index = String.valueOf(message.getInt("index"));
                try (Cursor cursor = db.query(PushConstants.MESSAGE_TABLE, null, "type = ? AND index_ = ?",
                        new String[]{type, index}, null, null, null)) {
                    if (cursor.moveToFirst()) {
                        continue;
                    }
                }
                ContentValues values = new ContentValues();
                values.put("type", type);
                values.put("index_", index);
                values.put("data", message.getString("data"));
                db.insert(PushConstants.MESSAGE_TABLE, null, values);
                added++;
            }
        } catch (Exception e) {
            Log.d("PushDelivery", "deliver: " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return added;
    }
}
