package com.evdenor.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a process-wide singleton. It holds the message center tables: InboxMessage, one row per
 * fetched message, and FormLink, the rich-content link of each message.
 */
class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "evdenor_mc.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The context from the first call is kept.
     */
    static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE InboxMessage (id TEXT, subject TEXT, message TEXT, icon_url TEXT, "
                + "deeplink_url TEXT, richmessage_url TEXT, richmessage_html TEXT, "
                + "message_center_name TEXT, device_id TEXT, user_id TEXT, sent_ts TEXT, "
                + "expiry_ts TEXT, expiry_datetime TEXT, fetch_datetime TEXT)");
        db.execSQL("CREATE TABLE FormLink (messageID TEXT, form_link TEXT, expiry_datetime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Throws SQLiteException when the row cannot be inserted.
     */
    void insert(String table, ContentValues values) throws SQLiteException {
        getWritableDatabase().insertOrThrow(table, null, values);
    }

    /**
     * Returns every row of the query, or null when the query fails.
     */
    List<ContentValues> query(String sql) {
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, null)) {
            List<ContentValues> rows = new ArrayList<>();
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
            return rows;
        } catch (SQLiteException e) {
            Logger.debug("PIODBH q " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the first row whose column equals the value, or null when there is none or the
     * query fails.
     */
    ContentValues queryFirst(String table, String column, String value) {
        try (Cursor cursor = getReadableDatabase().query(table, null, column + " = ?",
                new String[]{value}, null, null, null, "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, row);
            return row;
        } catch (SQLiteException e) {
            Logger.debug("PIODBH qF " + e.getMessage());
            return null;
        }
    }

    /**
     * Runs a statement on the table; a failure is only logged.
     */
    void execSql(String table, String sql) {
        try {
            getWritableDatabase().execSQL(sql);
        } catch (SQLiteException e) {
            Logger.debug("PIODBH eS " + table + ": " + e.getMessage());
        }
    }

    void deleteAll(String table) {
        getWritableDatabase().delete(table, null, null);
    }
}
