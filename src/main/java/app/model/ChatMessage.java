/*
 * Holds one chat message and fills it from one of three sources: a JSON object in one of two key
 * shapes, a database cursor row, or a Parcel. Each fill path copies the raw fields and passes
 * createDate to AppUtils.reformatDate with an hour, minute and AM/PM output pattern to get
 * displayDate. It then picks contentType from the text and image fields and marks the message
 * Done. writeToParcel and the Parcel constructor share a fixed field order, and MessageType
 * supplies the int codes kept in chatRoomType.
 */
package app.model;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import app.util.AppUtils;

public class ChatMessage implements Parcelable {
    public int id;
    public int chatRoomId;
    public int chatRoomType;
    public int senderMemberId;
    public int receiveMemberId;
    public String message;
    public String imageUrl;
    public String createDate;
    public String displayDate;
    public int feedbackId;
    /**
     * Boxed flag set from the JSON key isClose. It stays null until a JSON fill runs and is not
     * written to the Parcel.
     */
    public Boolean closed;
    /**
     * 0 for a text message and 1 for an image-only one. Only the fill methods and setContentType
     * assign it, and a fill with no text and no image keeps whatever value it already had.
     */
    public int contentType;
    /**
     * Null until set. Each fill method sets it to Done, and the Parcel stores it as its ordinal,
     * or -1 for null.
     */
    public SendStatus sendStatus;
    /**
     * A non-null bitmap counts as image content in the contentType rule even when imageUrl is
     * empty.
     */
    public Bitmap image;

    /**
     * Set only by updateFromChatJson, setSentTime and the Parcel constructor; updateFromJson and
     * loadFromCursor leave it as it was.
     */
    public long sentTime;

    public enum SendStatus {
        Sending,
        Done,
        Fail
    }

    public ChatMessage() {
    }

    /**
     * Reads the capitalised key shape. Missing ints become 0, missing strings the empty string and
     * a missing isClose false. chatRoomType, sentTime and image are left untouched.
     */
    public void updateFromJson(JSONObject jsonObject) {
        id = jsonObject.optInt("Id", 0);
        senderMemberId = jsonObject.optInt("SenderMemberId", 0);
        receiveMemberId = jsonObject.optInt("ReceiveMemberId", 0);
        chatRoomId = jsonObject.optInt("ChatRoomId", 0);
        imageUrl = jsonObject.optString("ImgUrl", "");
        message = jsonObject.optString("Msg", "");
        createDate = jsonObject.optString("CreateDate", "");
        displayDate = AppUtils.reformatDate(
                createDate,
                "yyyy-MM-dd hh:mm:ss a",
                "hh:mm a"
        );
        feedbackId = jsonObject.optInt("feedbackId", 0);
        closed = jsonObject.optBoolean("isClose", false);

        // Text takes priority, so any non-empty Msg gives 0. With Msg empty, an ImgUrl such as
        // "a.png" or an already set image gives 1; with neither, contentType is not assigned.
        if (message == null || message.isEmpty()) {
            if (image != null || (imageUrl != null && !imageUrl.isEmpty())) {
                contentType = 1;
            }
        } else {
            contentType = 0;
        }

        // Mark as done
        sendStatus = SendStatus.Done;
    }

    /**
     * Reads the camelCase key shape, where the id comes from chatId, and also fills chatRoomType
     * and sentTime. feedbackId and isClose use the same keys as in updateFromJson.
     */
    public void updateFromChatJson(JSONObject jsonObject) {
        id = jsonObject.optInt("chatId", 0);
        chatRoomId = jsonObject.optInt("chatRoomId", 0);
        chatRoomType = jsonObject.optInt("chatRoomType", 0);
        senderMemberId = jsonObject.optInt("senderMemberId", 0);
        receiveMemberId = jsonObject.optInt("receiveMemberId", 0);
        message = jsonObject.optString("message", "");
        imageUrl = jsonObject.optString("imageUrl", "");
        createDate = jsonObject.optString("createDate", "");
        displayDate = AppUtils.reformatDate(
                createDate,
                "yyyy-MM-dd hh:mm:ss a",
                "hh:mm a"
        );
        feedbackId = jsonObject.optInt("feedbackId", 0);
        closed = jsonObject.optBoolean("isClose", false);
        if (message == null || message.isEmpty()) {
            if (image != null || (imageUrl != null && !imageUrl.isEmpty())) {
                contentType = 1;
            }
        } else {
            contentType = 0;
        }

        // Mark as done
        sendStatus = SendStatus.Done;

        sentTime = jsonObject.optLong("sentTime", 0L);
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public void setSenderMemberId(int senderMemberId) {
        this.senderMemberId = senderMemberId;
    }

    public String getMessage() {
        return this.message;
    }

    public int getChatRoomId() {
        return this.chatRoomId;
    }

    public String getCreateDate() {
        return this.createDate;
    }

    public int getSenderMemberId() {
        return this.senderMemberId;
    }

    public int getReceiveMemberId() {
        return this.receiveMemberId;
    }

    public String getDisplayDate() {
        return this.displayDate;
    }

    public SendStatus getSendStatus() {
        return this.sendStatus;
    }

    public int getContentType() {
        return this.contentType;
    }

    public Bitmap getImage() {
        return this.image;
    }

    public long getSentTime() {
        return this.sentTime;
    }

    public int getChatRoomType() {
        return this.chatRoomType;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes thirteen values in a fixed order that ChatMessage(Parcel) reads back one for one.
     * feedbackId and closed are not written, so a rebuilt message has 0 and null for them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.chatRoomId);
        dest.writeInt(this.chatRoomType);
        dest.writeInt(this.senderMemberId);
        dest.writeInt(this.receiveMemberId);
        dest.writeString(this.message);
        dest.writeString(this.createDate);
        dest.writeString(this.displayDate);
        dest.writeInt(this.contentType);
        dest.writeString(this.imageUrl);
        dest.writeParcelable(this.image, flags);
        // -1 marks a null status, since ordinals start at 0.
        dest.writeInt(this.sendStatus == null ? -1 : this.sendStatus.ordinal());
        dest.writeLong(this.sentTime);
    }

    public ChatMessage(Parcel in) {
        this.id = in.readInt();
        this.chatRoomId = in.readInt();
        this.chatRoomType = in.readInt();
        this.senderMemberId = in.readInt();
        this.receiveMemberId = in.readInt();
        this.message = in.readString();
        this.createDate = in.readString();
        this.displayDate = in.readString();
        this.contentType = in.readInt();
        this.imageUrl = in.readString();
        this.image = in.readParcelable(Bitmap.class.getClassLoader());
        int tmpSendStatus = in.readInt();
        // The int indexes SendStatus.values(), so 0 decodes as Sending, 1 as Done and 2 as Fail.
        // Reordering the constants changes how stored ordinals decode.
        this.sendStatus = tmpSendStatus == -1 ? null : SendStatus.values()[tmpSendStatus];
        this.sentTime = in.readLong();
    }

    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel source) {
            return new ChatMessage(source);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    /**
     * Maps room kinds to the int codes 0, 1 and 2. The static getCode only calls the instance
     * getCode, so it throws NullPointerException for a null type.
     */
    public enum MessageType {
        ServiceMessage(0),
        PrivateMessage(1),
        GroupMessage(2);

        public final int code;

        public static int getCode(MessageType type) {
            return type.getCode();
        }

        MessageType(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    public void setChatRoomType(int chatRoomType) {
        this.chatRoomType = chatRoomType;
    }

    public void setReceiveMemberId(int receiveMemberId) {
        this.receiveMemberId = receiveMemberId;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    /**
     * Expects a row whose columns, by position, are id, chatRoomId, message, imageUrl, createDate,
     * a send/receive flag and a member id. A query with a different column order puts values into
     * the wrong fields.
     */
    public void loadFromCursor(Cursor cursor) {
        int sendReceive = cursor.getInt(5);
        int memberId = cursor.getInt(6);

        this.id = cursor.getInt(0);
        this.chatRoomId = cursor.getInt(1);
        this.message = cursor.getString(2);
        this.imageUrl = cursor.getString(3);
        this.createDate = cursor.getString(4);
        this.displayDate = AppUtils.reformatDate(
                this.createDate,
                "yyyy-MM-dd hh:mm:ss a",
                "hh:mm a"
        );
        // Every row loaded here is tagged as a ServiceMessage, code 0.
        this.chatRoomType = ChatMessage.MessageType.getCode(ChatMessage.MessageType.ServiceMessage);
        // The member id goes to one side only. Flag 1 with member 42 gives sender 0 and receiver
        // 42; any other flag gives sender 42 and receiver 0.
        this.senderMemberId = sendReceive == 1 ? 0 : memberId;
        this.receiveMemberId = sendReceive == 1 ? memberId : 0;

        // Same content type rule as the JSON fills; image here is whatever was set before the
        // call.
        if (this.message == null || this.message.isEmpty() || this.message.equals("")) {
            if (image != null || (imageUrl != null && !imageUrl.isEmpty())) {
                contentType = 1;
            }
        } else {
            contentType = 0;
        }

        this.sendStatus = SendStatus.Done;
    }

    public void setChatRoomId(int chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setSendStatus(SendStatus sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }
}
