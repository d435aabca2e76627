/*
 * Opens the app's local SQLite file, chatApp2020.db, at schema version 3 and defines its five
 * tables. onCreate runs when the file is first made, and onUpgrade runs when an older version is
 * opened. Both issue the same CREATE TABLE IF NOT EXISTS statements, so an upgrade adds any
 * missing table while existing tables keep their rows and their old column layout.
 */
package app.chat.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
        
    public DatabaseHelper(Context context) {
        // Raising this version number makes the next open call onUpgrade with the old and new
        // numbers.
        super(context, "chatApp2020.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS service_chat (id INTERGER, member_id INTERGER, chat_room_id INTERGER, is_service TINYINT, msg VARCHAR(255), img_url VARCHAR(255), msg_time VARCHAR(255))");
        db.execSQL("CREATE TABLE IF NOT EXISTS cht_serv_room (id INTERGER, member_id INTERGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS cht_serv_msg (id INTERGER, chat_room_id INTERGER, msg VARCHAR(255), img_url VARCHAR(255), msg_time VARCHAR(255), is_service TINYINT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS std_wallet_trx (id INTERGER, member_id INTERGER, wallet_type VARCHAR(255), amount DECIMAL(10, 2), create_date TIMESTAMP)");
        // ActionLogStore's constructor runs this same statement, so the two copies must change
        // together to describe one table.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS std_action_log (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "member_id INTERGER, " +
                "action_page VARCHAR(255), " +
                "create_date TIMESTAMP DEFAULT CURRENT_TIMESTAMP)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("CREATE TABLE IF NOT EXISTS service_chat (id INTERGER, member_id INTERGER, chat_room_id INTERGER, is_service TINYINT, msg VARCHAR(255), img_url VARCHAR(255), msg_time VARCHAR(255))");
        db.execSQL("CREATE TABLE IF NOT EXISTS cht_serv_room (id INTERGER, member_id INTERGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS cht_serv_msg (id INTERGER, chat_room_id INTERGER, msg VARCHAR(255), img_url VARCHAR(255), msg_time VARCHAR(255), is_service TINYINT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS std_wallet_trx (id INTERGER, member_id INTERGER, wallet_type VARCHAR(255), amount DECIMAL(10, 2), create_date TIMESTAMP)");
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS std_action_log (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "member_id INTERGER, " +
                "action_page VARCHAR(255), " +
                "create_date TIMESTAMP DEFAULT CURRENT_TIMESTAMP)"
        );
    }

}
