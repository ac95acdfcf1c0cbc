package com.mibelor.maid.ad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.mibelor.maid.VersionManager;
import com.mibelor.maid.main.channel.ChannelInfo;
import com.mibelor.maid.pay.ChannelSQLHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The news-stream channels, kept in ChannelSQLHelper's table: the user's channels (selected = 1, in orderId order)
 * and the other channels the server offers (selected = 0). A load asks the server for its channels
 * (VersionManager.queryJrttChannels); the first channels ever received become the user's, later new ones go to
 * the others.
 */
public class ChannelManager {
    private static final String TAG = "ChannelManager";
    private final List<ChannelInfo> userChannels = new ArrayList<>();
    private static final ChannelManager INSTANCE = new ChannelManager();
    private Context context;

    public static ChannelManager getInstance() {
        return INSTANCE;
    }

    public ChannelManager with(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        return this;
    }

    /** Queries the server's channels on a worker thread, then reads the user's channels; onLoaded runs on that thread. */
    public void loadChannels(Context context, final ChannelLoadListener listener) {
        with(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    VersionManager.getInstance().init(ChannelManager.this.context);
                    VersionManager.getInstance().queryJrttChannels();
                    storeServerChannels();
                    synchronized (userChannels) {
                        userChannels.clear();
                        userChannels.addAll(readChannels(1));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "loadChannels: " + e);
                }
                listener.onLoaded();
            }
        }).start();
    }

    public ChannelManager init(Context context) {
        return with(context);
    }

    /** Loads the channels, then tells listener they changed. */
    public void load(Context context, final ChannelChangeListener listener) {
        loadChannels(context, new ChannelLoadListener() {
            @Override
            public void onLoaded() {
                listener.onChannelChanged();
            }
        });
    }

    /** The user's channels as the content pages show them. */
    public List<ChannelInfo> getChannels() {
        return getUserChannels();
    }

    public List<ChannelInfo> getUserChannels() {
        synchronized (userChannels) {
            return new ArrayList<>(userChannels);
        }
    }

    /** The channels the server offers that the user has not chosen. */
    public List<ChannelInfo> getOtherChannels() {
        return readChannels(0);
    }

    /**
     * Keeps the user's channels as given by their ids, in that order; every other stored channel becomes one of
     * the others.
     */
    public void saveUserChannels(List<String> ids) {
        SQLiteDatabase db = new ChannelSQLHelper(context).getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues off = new ContentValues();
            off.put("selected", 0);
            db.update("channel", off, null, null);
            for (int i = 0; i < ids.size(); i++) {
                ContentValues on = new ContentValues();
                on.put("selected", 1);
                on.put("orderId", i);
                db.update("channel", on, "id = ?", new String[]{ids.get(i)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
        synchronized (userChannels) {
            userChannels.clear();
            userChannels.addAll(readChannels(1));
        }
    }

    /** Drops what the news-stream channels hold while the stream is off. */
    public void release() {
        synchronized (userChannels) {
            userChannels.clear();
        }
    }

    /** Adds the channels of the server's reply ("jrttNewsAndChannels") that the table does not hold yet. */
    private void storeServerChannels() throws Exception {
        String json = context.getSharedPreferences("jrttStream", Context.MODE_PRIVATE).getString("jrttNewsAndChannels", "");
        if (TextUtils.isEmpty(json)) {
            return;
        }
        JSONArray channels = new JSONObject(json).optJSONArray("channels");
        if (channels == null) {
            return;
        }
        SQLiteDatabase db = new ChannelSQLHelper(context).getWritableDatabase();
        try {
            boolean first = countChannels(db) == 0;
            for (int i = 0; i < channels.length(); i++) {
                JSONObject channel = channels.getJSONObject(i);
                int id = channel.optInt("id");
                Cursor cursor = db.query("channel", new String[]{"_id"}, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
                boolean known = cursor.moveToFirst();
                cursor.close();
                if (known) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("plat", channel.optInt("plat"));
                values.put("id", id);
                values.put("name", channel.optString("name"));
                values.put("link", channel.optString("link"));
                values.put("orderId", first ? i : Integer.MAX_VALUE);
                values.put("selected", first ? 1 : 0);
                values.put("mark", channel.optString("mark"));
                db.insert("channel", null, values);
            }
        } finally {
            db.close();
        }
    }

    private static long countChannels(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("select count(*) from channel", null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private List<ChannelInfo> readChannels(int selected) {
        List<ChannelInfo> channels = new ArrayList<>();
        if (context == null) {
            return channels;
        }
        SQLiteDatabase db = new ChannelSQLHelper(context).getReadableDatabase();
        Cursor cursor = db.query("channel", new String[]{"id", "name", "link"}, "selected = ?",
                new String[]{String.valueOf(selected)}, null, null, "orderId, _id");
        try {
            while (cursor.moveToNext()) {
                String id = String.valueOf(cursor.getInt(0));
                channels.add(new ChannelInfo(id, id, cursor.getString(2), cursor.getString(1)));
            }
        } finally {
            cursor.close();
            db.close();
        }
        return channels;
    }

    public interface ChannelChangeListener {
        void onChannelChanged();
    }

    public interface ChannelLoadListener {
        void onLoaded();
    }

    public interface OnFetchedListener {
    }
}
