// Stand-in for com.android.spush.PushDbHelper (private push SDK): the local store of received push messages, called
// members only. Reading it first takes delivery of what the push server holds (PushDelivery), as the SDK would have
// received it in the background.
package com.android.spush;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PushDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "spush.db";
    private static final int DB_VERSION = 1;

    private static PushDbHelper instance;

    private PushDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized PushDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PushDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + PushConstants.MESSAGE_TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "index_ INTEGER, "
                + "type TEXT, "
                + "data TEXT, "
                + "show INTEGER DEFAULT 0, "
                + "read INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor query(String table) {
        PushDelivery.deliver(this);
        return getReadableDatabase().query(table, null, null, null, null, null, "_id");
    }
}
