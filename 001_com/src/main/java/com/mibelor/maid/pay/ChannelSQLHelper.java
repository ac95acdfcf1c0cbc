/*
 * Opens and migrates the SQLite file jrtt_channel.db, which holds one table, channel. A fresh
 * install runs onCreate, which builds the table. An older file runs onUpgrade, which, depending on
 * its stored version, either rebuilds the table through dropAndCreateTable and loses its rows, or
 * adds the mark column in place.
 */
package com.mibelor.maid.pay;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ChannelSQLHelper extends SQLiteOpenHelper {

    private Context context;

    public ChannelSQLHelper(Context context){
        // Version 7 is the schema number SQLiteOpenHelper compares with the number stored in the
        // file; a lower stored number triggers onUpgrade with that old number.
        super(context,"jrtt_channel.db",null,7);
        this.context = context;
    }

    /**
     * Drops the table, then recreates it with the same columns as onCreate, so the two definitions
     * must be changed together; every stored channel row is lost.
     */
    public void dropAndCreateTable(SQLiteDatabase db){
        Log.d("ChannelSQLHelper","dropAndCreate: " + db);
        String drop_sql = "drop table if exists channel";
        db.execSQL(drop_sql);
        String create_sql = "create table if not exists channel(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "plat INTEGER , " +
                "id INTEGER , " +
                "name TEXT , " +
                "link TEXT , " +
                "orderId INTEGER , " +
                "super INTEGER , " +
                "selected SELECTED, " +
                "mark TEXT)";
        db.execSQL(create_sql);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // With if not exists, this statement does nothing when the table is already present.
        String create_sql = "create table if not exists channel(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "plat INTEGER , " +
                "id INTEGER , " +
                "name TEXT , " +
                "link TEXT , " +
                "orderId INTEGER , " +
                "super INTEGER , " +
                "selected SELECTED, " +
                "mark TEXT)";
        sqLiteDatabase.execSQL(create_sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("ChannelSQLHelper","db = " + db + ", oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        // The switch uses the old version: an old version of 1 to 4 rebuilds the table, and an
        // old version of 6 adds mark.
        switch (oldVersion){
            case 1:
            case 2:
            case 3:
            case 4:
                dropAndCreateTable(db);
                break;
            case 5:// v5 do not add any column,put check to the 6 version
                break;
            // Case 6 has no break, so it falls into case 7 and adds the mark column.
            case 6:

            case 7:
                // A failure here, such as the column already existing, is only printed, and the
                // upgrade goes on.
                try {
                    String alertSql = "alter table channel add column mark TEXT";
                    db.execSQL(alertSql);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Upgrading from 5 to 6 or later rebuilds the table, discarding stored channels.
        if (oldVersion == 5 &&newVersion >= 6){
            // Worked case: a file at version 5 opened at version 7 does nothing in the switch,
            // then is rebuilt here with mark already among the columns.
            dropAndCreateTable(db);
        }
    }
}
