/*
 * Caches customer-service chat locally, with one room row per member in cht_serv_room and message
 * rows in cht_serv_msg. saveRoom and getRoomId link a member to a room id, and saveMessage and
 * saveMessages append messages. getMessages pages backward through a room by message id and
 * returns each page oldest first. Every method builds a new DatabaseHelper, opens a writable
 * database and closes both before returning, so the dbHelper and database fields hold only the
 * handles of the call in progress.
 */
package app.chat.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.model.ChatMessage;

import java.util.ArrayList;
import java.util.Collections;

public class ChatServiceDb {
        
    public DatabaseHelper dbHelper;
    public SQLiteDatabase database;

    public Context context;

    public ChatServiceDb(Context context) {
        this.context = context;
    }

    //保存消息
    public void saveMessage(ChatMessage chatMessage) {
        ArrayList<ChatMessage> chatMessageList = new ArrayList<>();
        chatMessageList.add(chatMessage);
        saveMessages(chatMessageList);
    }

    //保存服务号和用户码
    public void saveRoom(int chatRoomId, int memberId) {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        boolean b_has_room = false;
        Cursor cursor = database.rawQuery("SELECT id FROM cht_serv_room WHERE member_id = ?", new String[]{String.valueOf(memberId)});
        if (cursor.moveToFirst()) {
            b_has_room = true;
        }
        cursor.close();
        if (!b_has_room) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", chatRoomId);
            contentValues.put("member_id", memberId);
            database.insert("cht_serv_room", null, contentValues);
            contentValues.clear();
        }
        database.close();
        dbHelper.close();
    }

    //保存消息列表
    public void saveMessages(ArrayList<ChatMessage> dataList) {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        for (int i = 0; i < dataList.size(); i ++) {
            ChatMessage chatMessage = dataList.get(i);
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", chatMessage.getId());
            contentValues.put("chat_room_id", chatMessage.getChatRoomId());
            // A null text or image URL is stored as an empty string.
            contentValues.put("msg", chatMessage.getMessage() == null ? "" : chatMessage.getMessage());
            contentValues.put("img_url", chatMessage.getImageUrl() == null ? "" : chatMessage.getImageUrl());
            contentValues.put("msg_time", chatMessage.getCreateDate());
            // A sender member id of 0 marks the message as sent by the service side.
            if (chatMessage.getSenderMemberId() == 0) {
                contentValues.put("is_service", 1);
            } else {
                contentValues.put("is_service", 0);
            }
            database.insert("cht_serv_msg", null, contentValues);
            contentValues.clear();
        }
        database.close();
        dbHelper.close();
    }

    /**
     * Returns 0 when the member has no room, which getMessages treats as having no room.
     */
    public int getRoomId(int memberId) {
        int roomId = 0;
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("SELECT id FROM cht_serv_room WHERE member_id = ?", new String[]{ String.valueOf(memberId) });
        if (cursor.moveToFirst()) {
            roomId = cursor.getInt(0);
        }
        cursor.close();
        database.close();
        dbHelper.close();
        return roomId;
    }

    //加载消息。正序排列
    public ArrayList<ChatMessage> getMessages(int chatRoomId, int minMsgId, int limit) {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
        // A room id of 0 or below returns an empty list without querying, after closing the
        // handles already opened.
        if (chatRoomId <= 0) {
            database.close();
            dbHelper.close();
            return chatMessages;
        }
        Cursor cursor;
        if (minMsgId == 0) {
            // The LEFT JOIN adds the room's member_id, which is null when no room row matches;
            // loadFromCursor receives the columns in this select order.
            cursor = database.rawQuery("SELECT csm.id, csm.chat_room_id, csm.msg, csm.img_url, csm.msg_time, csm.is_service, csr.member_id FROM cht_serv_msg csm LEFT JOIN cht_serv_room csr ON csm.chat_room_id = csr.id WHERE csm.chat_room_id = ? ORDER BY csm.id DESC LIMIT ?", new String[]{String.valueOf(chatRoomId), String.valueOf(limit)});
        } else {
            cursor = database.rawQuery("SELECT csm.id, csm.chat_room_id, csm.msg, csm.img_url, csm.msg_time, csm.is_service, csr.member_id FROM cht_serv_msg csm LEFT JOIN cht_serv_room csr ON csm.chat_room_id = csr.id WHERE csm.id < ? AND csm.chat_room_id = ? ORDER BY csm.id DESC LIMIT ?", new String[]{String.valueOf(minMsgId), String.valueOf(chatRoomId), String.valueOf(limit)});
        }
        if (cursor.moveToFirst()) {
            do {
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.loadFromCursor(cursor);
                chatMessages.add(chatMessage);
            } while (cursor.moveToNext());
        }
        cursor.close();
        database.close();
        dbHelper.close();
        // The query sorts newest first so that LIMIT keeps the latest messages, and reversing puts
        // the page back in ascending order.
        Collections.reverse(chatMessages);
        return chatMessages;
    }

    /**
     * Removes rows only; the tables stay in place for later saves.
     */
    public void clearAll() {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        // Clears service_chat and the rooms and messages in cht_serv_room and cht_serv_msg.
        database.execSQL("DELETE FROM service_chat");
        database.execSQL("DELETE FROM cht_serv_msg");
        database.execSQL("DELETE FROM cht_serv_room");
        database.close();
        dbHelper.close();
    }

}
