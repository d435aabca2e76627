package app.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Part of the stand-in server: the customer-service chat. Each member has one service room; its messages
 * (Id, SenderMemberId, ReceiveMemberId, ChatRoomId, ImgUrl, Msg, CreateDate, feedbackId, isClose; a
 * SenderMemberId of 0 is the service) are what /Message/Service/ChatList pages through, newest page first.
 */
public final class ChatApi {
    static final int SENT = 201, NO_RECORD = 404, BAD_REQUEST = 400, INVALID_MEMBER = 1003;
    private static final Map<StubServer, ChatApi> BY_SERVER = new WeakHashMap<>();

    /** Room id by member id. */
    public final Map<Integer, Integer> rooms = new LinkedHashMap<>();
    /** All rooms' messages, oldest first. */
    public final List<JSONObject> messages = new ArrayList<>();
    /** Uploaded images by their ImgUrl. */
    public final Map<String, byte[]> images = new LinkedHashMap<>();
    /** Ratings received: MemberId, ChatRoomId, Rating, Comment. */
    public final List<JSONObject> feedbacks = new ArrayList<>();
    private final StubState state;
    private int nextRoomId = 301, nextMessageId = 1;

    private ChatApi(StubState state) {
        this.state = state;
    }

    /** This server's chat area. */
    public static ChatApi of(StubServer server) {
        synchronized (BY_SERVER) {
            return BY_SERVER.get(server);
        }
    }

    static void register(StubServer server) {
        ChatApi api = new ChatApi(server.state);
        synchronized (BY_SERVER) {
            BY_SERVER.put(server, api);
        }
        server.route("/Message/Service/ChatList", api::chatList);
        server.route("/Message/Service/Send", r -> api.send(r, false));
        server.route("/Message/Service/SendImage", r -> api.send(r, true));
        server.route("/Message/Service/Feedback", api::feedback);
    }

    /** The member's room's messages, oldest first. */
    public List<JSONObject> messagesOf(int memberId) {
        List<JSONObject> out = new ArrayList<>();
        Integer room = rooms.get(memberId);
        for (JSONObject m : messages) {
            if (room != null && m.optInt("ChatRoomId") == room) out.add(m);
        }
        return out;
    }

    /**
     * The service writes to the member: the message is stored in the member's room, and the push's
     * dataValue that the real server sends by Firebase ({dataMethod: "chatMessage"}) is returned.
     */
    public JSONObject serviceSays(int memberId, String text) throws Exception {
        JSONObject m;
        synchronized (state) {
            m = store(0, memberId, roomOf(memberId), text, "");
        }
        JSONObject push = new JSONObject();
        push.put("chatId", m.getInt("Id"));
        push.put("chatRoomId", m.getInt("ChatRoomId"));
        push.put("chatRoomType", 0);
        push.put("senderMemberId", 0);
        push.put("receiveMemberId", memberId);
        push.put("message", text);
        push.put("imageUrl", "");
        push.put("createDate", m.getString("CreateDate"));
        return push;
    }

    private int roomOf(int memberId) {
        Integer room = rooms.get(memberId);
        if (room == null) rooms.put(memberId, room = nextRoomId++);
        return room;
    }

    private JSONObject store(int sender, int receiver, int room, String text, String imgUrl) throws Exception {
        JSONObject m = new JSONObject();
        int id = nextMessageId++;
        m.put("Id", id);
        m.put("SenderMemberId", sender);
        m.put("ReceiveMemberId", receiver);
        m.put("ChatRoomId", room);
        m.put("ImgUrl", imgUrl.isEmpty() ? "" : imgUrl.replace("{id}", String.valueOf(id)));
        m.put("Msg", text);
        m.put("CreateDate", new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.US).format(new Date()));
        m.put("feedbackId", 0);
        m.put("isClose", false);
        messages.add(m);
        return m;
    }

    /** memberId, chatRoomId, lastChatId (0: the newest page), count: the page before lastChatId, oldest first. */
    private JSONObject chatList(StubServer.Request r) throws Exception {
        int memberId = r.json.optInt("memberId");
        if (state.member(memberId) == null) return StubServer.reply(INVALID_MEMBER, "Invalid member", null);
        int last = r.json.optInt("lastChatId"), count = r.json.optInt("count", 30);
        List<JSONObject> older = new ArrayList<>();
        for (JSONObject m : messagesOf(memberId)) {
            if (last <= 0 || m.getInt("Id") < last) older.add(m);
        }
        List<JSONObject> page = older.subList(Math.max(0, older.size() - count), older.size());
        if (page.isEmpty()) return StubServer.reply(NO_RECORD, "No record", new JSONArray());
        return StubServer.ok(new JSONArray(page));
    }

    /** Send (memberId, chatRoomId, message, sentTime) or SendImage (the same JSON in "hash", the picture in "imageFile"). */
    private JSONObject send(StubServer.Request r, boolean image) throws Exception {
        int memberId = r.json.optInt("memberId");
        if (state.member(memberId) == null) return StubServer.reply(INVALID_MEMBER, "Invalid member", null);
        int room = roomOf(memberId);
        int asked = r.json.optInt("chatRoomId");
        if (asked != 0 && asked != room) return StubServer.reply(BAD_REQUEST, "Invalid chat room", null);
        byte[] picture = r.parts.get("imageFile");
        String text = r.json.optString("message", "");
        if (image ? picture == null || picture.length == 0 : text.trim().isEmpty()) {
            return StubServer.reply(BAD_REQUEST, image ? "No image" : "Message is empty", null);
        }
        JSONObject m = store(memberId, 0, room, image ? "" : text, image ? "/chat/" + room + "/{id}.jpg" : "");
        if (image) images.put(m.getString("ImgUrl"), picture);
        JSONObject data = new JSONObject();
        data.put("Id", m.getInt("Id"));
        data.put("ChatRoomId", room);
        data.put("CreateDate", m.getString("CreateDate"));
        if (image) data.put("ImgUrl", m.getString("ImgUrl"));
        return StubServer.reply(SENT, "Success", data);
    }

    /** memberId, rating ("1.0" to "5.0"), chatRoomId (the member's room), comment. */
    private JSONObject feedback(StubServer.Request r) throws Exception {
        int memberId = r.json.optInt("memberId");
        if (state.member(memberId) == null) return StubServer.reply(INVALID_MEMBER, "Invalid member", null);
        Integer room = rooms.get(memberId);
        if (room == null || room != r.json.optInt("chatRoomId")) return StubServer.reply(BAD_REQUEST, "No chat to rate", null);
        double rating = Double.parseDouble(r.json.optString("rating", "0"));
        if (rating < 1 || rating > 5) return StubServer.reply(BAD_REQUEST, "Please rate our service", null);
        JSONObject f = new JSONObject();
        f.put("MemberId", memberId);
        f.put("ChatRoomId", room);
        f.put("Rating", rating);
        f.put("Comment", r.json.optString("comment", ""));
        feedbacks.add(f);
        return StubServer.ok(f);
    }
}
