/*
 * Stores search keywords in one SQLite table through a lazily created, process-wide instance bound
 * to the application context. getAll returns rows newest first by _id, and findByContent looks up
 * one keyword. insert, update, delete and clearAll change rows, with values and read mapping
 * between History objects and the content and time columns. Each call opens the database through
 * the helper, so the first call creates the table.
 */
package com.qh.tesla.pad.qh_tesla_pad.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qh.tesla.pad.qh_tesla_pad.bean.History;

import java.util.ArrayList;
import java.util.List;

/**
 * The search keywords of SearchActivity, kept in their own small database, newest first.
 * SearchActivity limits the list to five entries and stores each keyword once.
 */
public class HistoryManager extends SQLiteOpenHelper {

    private static final String TABLE = "search_history";

    /**
     * Built once from the application context, so holding it statically does not keep an Activity
     * alive.
     */
    private static HistoryManager instance;

    private HistoryManager(Context context) {
        super(context, "search-history.db", null, 1);
    }

    /**
     * Synchronized so two threads calling it first at the same moment cannot create two helpers
     * for the same file.
     */
    public static synchronized HistoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, time TEXT)");
    }

    /**
     * The version is 1 and nothing is done here, so raising the version would leave the old table
     * as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<History> getAll() {
        List<History> list = new ArrayList<>();
        // Ordering by the autoincrement _id puts the latest inserted row first; the time column
        // plays no part in the order.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public History findByContent(String content) {
        Cursor cursor = getReadableDatabase().query(TABLE, null, "content = ?", new String[]{content}, null, null, null);
        try {
            // Only the first match is returned, or null when the keyword is absent.
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public void insert(History history) {
        getWritableDatabase().insert(TABLE, null, values(history));
    }

    /**
     * id alone selects the row, and the history's own id is ignored, since values writes only
     * content and time.
     */
    public void update(History history, int id) {
        getWritableDatabase().update(TABLE, values(history), "_id = ?", new String[]{String.valueOf(id)});
    }

    public void delete(int id) {
        getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void clearAll() {
        getWritableDatabase().delete(TABLE, null, null);
    }

    private static ContentValues values(History history) {
        ContentValues values = new ContentValues();
        values.put("content", history.getContent());
        values.put("time", history.getTime());
        return values;
    }

    private static History read(Cursor cursor) {
        History history = new History();
        history.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        history.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
        history.setTime(cursor.getString(cursor.getColumnIndexOrThrow("time")));
        return history;
    }
}
