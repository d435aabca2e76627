/*
 * Records member page visits in a local std_action_log table and hands them back as JSON. The
 * constructor makes sure the table exists. insertLog adds a row whose id and create_date SQLite
 * fills in, getLogs reads every row back with the timestamp moved eight hours forward, and
 * clearLogs deletes them all. Each method opens its own DatabaseHelper and writable database and
 * closes both before returning.
 */
package app.chat.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionLogStore extends DatabaseHelper {

    /**
     * Kept so each method can build a fresh DatabaseHelper.
     */
    public Context context;

    public DatabaseHelper dbHelper;
    public SQLiteDatabase database;

    public ActionLogStore(Context context) {
        super(context);
        this.context = context;
        dbHelper = new DatabaseHelper(context);
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        // IF NOT EXISTS makes this a no-op when DatabaseHelper's onCreate or onUpgrade has already
        // made the table.
        writableDatabase.execSQL(
            "CREATE TABLE IF NOT EXISTS std_action_log (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "member_id INTERGER, " +
            "action_page VARCHAR(255), " +
            "create_date TIMESTAMP DEFAULT CURRENT_TIMESTAMP)"
        );
        writableDatabase.close();
    }

    /**
     * create_date takes CURRENT_TIMESTAMP, which SQLite records in UTC.
     */
    public void insertLog(int memberId, String actionPage) {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("member_id", memberId);
        contentValues.put("action_page", actionPage);
        database.insert("std_action_log", null, contentValues);
        contentValues.clear();
        database.close();
        dbHelper.close();
    }

    public JSONArray getLogs() {
        JSONArray logs = new JSONArray();
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        // DATETIME(create_date, '+8 hours') shifts the UTC time, so a row stored at 23:30:00 reads
        // back as 07:30:00 on the following day; the indexes 0 to 2 below follow this select list.
        Cursor cursor = database.rawQuery("SELECT member_id, action_page, STRFTIME('%Y-%m-%d %H:%M:%S', DATETIME(create_date, '+8 hours')) FROM std_action_log", null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    JSONObject log = new JSONObject();
                    log.put("MemberId", cursor.getInt(0));
                    log.put("ActionPage", cursor.getString(1));
                    log.put("CreateDate", cursor.getString(2));
                    logs.put(log);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        database.close();
        dbHelper.close();
        return logs;
    }

    public void clearLogs() {
        dbHelper = new DatabaseHelper(context);
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        // Deleting rows leaves the AUTOINCREMENT counter in place, so new ids continue above the
        // old highest one.
        writableDatabase.execSQL("DELETE FROM std_action_log");
        writableDatabase.close();
        dbHelper.close();
    }

}
