/*
 * Turns server push payloads into local effects: dispatchMessage reads a method name and a
 * dataValue object and routes them to one handler per kind of event. Handlers read the stored
 * member through UserPrefs and app settings through AppPrefs, drop payloads meant for another
 * member, update that stored state, post system notifications on the default channel, and send
 * broadcasts with fixed action strings so screens can refresh. Notification ids are fixed, so a
 * later post with the same id replaces the earlier one: announcement, marquee and generic notices
 * share 2000, wallet and kick-login share 1001, chat uses 1000 and 4D results 0.
 * updateFirebaseToken sits outside the dispatch path and posts the device token to the host held
 * in ApiConfig.baseUrl, which updateDomainUrl can change while the app runs.
 */
package app.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalvolio.joker.R;
import com.zalvolio.joker.controller.AlertDialogActivity;
import com.zalvolio.joker.receiver.NotificationOnClickReceiver;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.AbstractHttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.session.UserPrefs;
import app.session.AppPrefs;
import app.chat.store.ChatServiceDb;
import app.model.ChatMessage;
import app.model.Member;
import app.util.LocaleContextWrapper;
import app.util.AppUtils;
import app.util.ApiConfig;
import app.util.AesCrypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods with no fields; every call builds its own prefs, database and
 * notification objects from the given Context.
 */
public class PushHandler
{
    /** 
     * 根据 dataMethod 分发推送消息
     * context:上下文 
     * obj:推送数据
     * */  
    public static void dispatchMessage(Context context, JSONObject obj) {
        // Any exception thrown by a handler ends here and is only printed, so one bad payload
        // never reaches the caller. Examples are a NullPointerException when dataValue is absent
        // or a NumberFormatException from a missing amount.
        try {
            // A missing dataMethod becomes the empty string, which matches no case and falls to
            // default, so the payload is ignored.
            String theMethod = obj.optString("dataMethod", "");
            // optJSONObject returns null when dataValue is absent or is not an object. Only the 4D
            // result and news cases ignore jData; every other handler dereferences it.
            JSONObject jData = obj.optJSONObject("dataValue");
            switch (theMethod) {
                case "announcement":
                    //会员公告
                    showAnnouncement(context, jData);
                    break;
                case "marqueeAnnouncementBar":
                    showMarqueeAnnouncement(context, jData);
                    break;
                case "chatMessage":
                    handleChatMessage(context, jData);
                    break;
                case "kickLogin":
                    //其他设备登录
                    handleKickLogin(context, jData);
                    break;
                case "walletDeposit":
                    //充值
                    handleWalletTransaction(context, jData, "deposit");
                    break;
                case "walletWithdraw":
                    //提现
                    handleWalletTransaction(context, jData, "withdraw");
                    break;
                case "walletTransfer":
                    //转账
                    handleWalletTransaction(context, jData, "transfer");
                    break;
                case "walletReceiveTransfer":
                    //接收转账
                    handleWalletTransaction(context, jData, "receiveTransfer");
                    break;
                case "walletUpdate":
                    //更新钱包余额
                    handleWalletCashUpdate(context, jData);
                    break;
                case "result4DUpdate":
                    //发布4D结果提醒
                    show4DResultNotification(context);
                    break;
                case "chromeRobot":
                    //小机器人
                    sendGameSlotStatus(context, jData);
                    break;
                case "newsUpdate":
                    //资讯
                    handleNewsUpdate(context, jData);
                    break;
                // Same steps as the walletUpdate case, because handleWalletCashBalance and
                // handleWalletCashUpdate differ only in name.
                case "4DWebWin":
                    //更新钱包余额
                    handleWalletCashBalance(context, jData);
                    break;
                case "changeNewDomain":
                    //域名变换
                    updateDomainUrl(context, jData);
                    break;
                case "notification":
                    //消息通知
                    showNotification(context, jData);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the pushed balance as walletCash for the logged-in member and signals wallet screens
     * to refresh. A stored profile id of 0 means nobody is logged in, and the call stops there.
     */
    public static void handleWalletCashBalance(Context context, JSONObject jData) {
        UserPrefs userPrefs = new UserPrefs(context);
        Member member = userPrefs.loadProfile();
        if(member.getId() == 0) return;

        int memberId = jData.optInt("memberId", 0);
        // Parsed before the member check, so a missing or non-numeric walletCashBalance throws
        // even for another member's payload. The exception ends in dispatchMessage's catch and
        // leaves the stored balance untouched.
        float walletCashBalance = Float.parseFloat(jData.optString("walletCashBalance", ""));

        // A payload for a different member is dropped after parsing, so neither the balance nor
        // any broadcast changes.
        if(memberId != member.getId()) return;

        userPrefs.putFloat("walletCash", walletCashBalance);

        sendWalletUpdate(context);
    }
    /**
     * An empty newDomainUrlPath is ignored. Otherwise the value is saved for later launches and
     * also written to the static ApiConfig.baseUrl. Requests built after this point in the running
     * process, such as the token update URL, then use the new host.
     */
    public static void updateDomainUrl(Context context, JSONObject jData) {
        AppPrefs appPrefs = new AppPrefs(context);
        String newDomainUrlPath = jData.optString("newDomainUrlPath", "");
        if(!newDomainUrlPath.isEmpty()) {
            appPrefs.setNewDomainUrlPath(newDomainUrlPath);
            ApiConfig.baseUrl = newDomainUrlPath;
        }
    }

    /**
     * Raises the stored news unread count by one, so 3 becomes 4. It then broadcasts action
     * newsUpdate on receiver.bottomNavigationBar so the navigation badge can reload; jData is
     * never read.
     */
    public static void handleNewsUpdate(Context context, JSONObject jData) {
        AppPrefs appPrefs = new AppPrefs(context);
        int unreadCount = appPrefs.getNewsUnreadCount() + 1;
        appPrefs.setNewsUnreadCount(unreadCount);

        appPrefs.getChatUnreadCount();
        appPrefs.getNewsUnreadCount();
        // This broadcast is implicit and names no package, so delivery depends on whichever
        // receivers are registered for this action string.
        Intent intent = new Intent("receiver.bottomNavigationBar");
        Bundle bundle = new Bundle();
        bundle.putString("action", "newsUpdate");
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    /**
     * Acts only on customer-service chat; messages of any other room type are parsed and then
     * dropped. For a service message it stores the room and message and notifies when the
     * logged-in member is the receiver. It also broadcasts the message to open chat screens and to
     * the navigation bar.
     */
    public static void handleChatMessage(Context context, JSONObject jData) {
        UserPrefs userPrefs = new UserPrefs(context);
        Member member = userPrefs.loadProfile();
        if(member.getId() == 0) return;

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.updateFromChatJson(jData);
        if(chatMessage.getChatRoomType() == ChatMessage.MessageType.ServiceMessage.getCode())
        {
            // Room and message are saved whether or not the logged-in member is the receiver, so
            // the local history holds both sides of the conversation.
            ChatServiceDb chatServiceDb = new ChatServiceDb(context);
            chatServiceDb.saveRoom(chatMessage.getChatRoomId(), chatMessage.getReceiveMemberId());
            chatServiceDb.saveMessage(chatMessage);
            AppPrefs appPrefs = new AppPrefs(context);

            // Strings come from a context wrapped with the saved app language, falling back to en,
            // so the notification text follows that saved language.
            String language = appPrefs.getLanguage();
            if (language == null || language.isEmpty()) language = "en";
            Context c = LocaleContextWrapper.wrap(context, new Locale(language));

            String title = c.getString(R.string.customer_service);
            // The default body is the localized image label. It is kept when the message text is
            // empty but an image URL is present.
            String body = c.getString(R.string.notification_image);
            if(member.getId() == chatMessage.getReceiveMemberId())
            {
                // Text takes priority over the image label; with neither text nor an image URL,
                // the body becomes empty.
                if(!chatMessage.getMessage().isEmpty() && chatMessage.getMessage() != null) body = chatMessage.getMessage();
                else if(chatMessage.getImageUrl().isEmpty() || chatMessage.getImageUrl() == null) body = "";

                //badge
                appPrefs.setChatUnreadCount(appPrefs.getChatUnreadCount() + 1);
                // The badge number sums the chat and news unread counts after the chat increment.
                // For example, chat 2 becomes 3, and with news at 4 the badge shows 7.
                int unreadCount = appPrefs.getChatUnreadCount() + appPrefs.getNewsUnreadCount();

                Intent intent = new Intent(context, NotificationOnClickReceiver.class);
                intent.putExtra("action", "csChat");
                // A tap sends action csChat to NotificationOnClickReceiver. Request code 0 keeps
                // this PendingIntent apart from the wallet (1) and 4D (4) ones, and
                // FLAG_UPDATE_CURRENT replaces the extras of any earlier chat PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                final String CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
                final int ICON_ID = R.drawable.ic_notification;
                final int ICON_ID_LARGE = R.drawable.ic_notification;
                Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(ICON_ID)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ICON_ID_LARGE))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setNumber(unreadCount)
                        .setSound(ringtoneUri)
                        .setContentIntent(pendingIntent);

                // Get an instance of the NotificationManager service
                NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                // 从Android 8.0开始需要设置渠道
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // On Android 8.0 and later the channel must exist before notify is called.
                    // Creating it again with an existing id does not change the importance the
                    // user has already set.
                    NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
                    manager.createNotificationChannel(channel);
                }
                // The fixed id 1000 makes each new chat notification replace the previous one
                // instead of stacking.
                manager.notify(1000, mBuilder.build());
            }

            // setPackage limits this broadcast to receivers inside this app; the chat message
            // travels as a Parcelable extra.
            Intent mIntent = new Intent("com.example.normal.receiver");
            mIntent.setPackage(context.getPackageName());
            Bundle bundle = new Bundle();
            bundle.putParcelable("chatMessage", chatMessage);
            mIntent.putExtras(bundle);

            // For a closed chat, the message id, feedback id and closed flag are stored in
            // AppPrefs. The broadcast is tagged with action feedback so the receiver can tell a
            // closing message from an ordinary one; open chats carry no action.
            if(chatMessage.closed) {
                appPrefs.setMessageId(chatMessage.id);
                appPrefs.setFeedbackId(chatMessage.feedbackId);
                appPrefs.setClose(chatMessage.closed);

                mIntent.putExtra("action", "feedback");
            }

            context.sendBroadcast(mIntent);

            // Sent for every service message, including those where the member is not the
            // receiver, with action csChatUnread for the navigation bar.
            Intent intent3 = new Intent("receiver.bottomNavigationBar");
            Bundle bundle3 = new Bundle();
            bundle3.putString("action", "csChatUnread");
            intent3.putExtras(bundle3);
            context.sendBroadcast(intent3);
        }
    }

    /**
     * Posts a wallet notification under id 1001, with a big-text style so long bodies can expand.
     * A tap sends action wallet to NotificationOnClickReceiver through request code 1. The
     * kick-login alert also uses id 1001, so either one replaces the other.
     */
    public static void showWalletNotification(Context context, String title, String body) {
        Intent intent = new Intent(context, NotificationOnClickReceiver.class);
        intent.putExtra("action", "wallet");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final String CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
        final int ICON_ID = R.drawable.ic_notification;
        final int ICON_ID_LARGE = R.drawable.ic_notification;
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(ICON_ID)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ICON_ID_LARGE))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setSound(ringtoneUri)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // Get an instance of the NotificationManager service
        NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        // 从Android 8.0开始需要设置渠道
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        manager.notify(1001, mBuilder.build());
    }

    /**
     * Wraps showResult4DNotification with the fixed 4D title and release text from resources. It
     * uses the plain context, not the language-wrapped one that chat and kick alerts use.
     */
    public static void show4DResultNotification(Context context) {
        showResult4DNotification(context, context.getString(R.string.title_4d_result), context.getString(R.string.notification_content_result4d_released));
    }

    /** Notification 0, which MainActivity2.handleResult4DUpdate cancels; a tap opens the 4D results. */
    public static void showResult4DNotification(Context context, String title, String body) {
        // Unlike the other builders, this one sets no large icon and no big-text style, so only
        // the single-line body shows.
        Intent intent = new Intent(context, NotificationOnClickReceiver.class);
        intent.putExtra("action", "result4DUpdate");
        // its own request code, so the chat and wallet taps keep their "action"
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final String CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(0, mBuilder.build());
    }
	
    /**
     * Posts the payload title and msg under id 2000 with no tap action; missing fields show the
     * literal defaults title and msg. No member check is made, so every device that receives the
     * push shows it.
     */
    public static void showAnnouncement(Context context, JSONObject jData) {
        String title = jData.optString("title", "title");
        String body = jData.optString("msg", "msg");

        final String CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
        final int ICON_ID = R.drawable.ic_notification;
        final int ICON_ID_LARGE = R.drawable .ic_notification;
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(ICON_ID)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ICON_ID_LARGE))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setSound(ringtoneUri);

        // Get an instance of the NotificationManager service
        NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        // 从Android 8.0开始需要设置渠道
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        // Id 2000 is shared with showNotification and showMarqueeAnnouncement, so the newest of
        // the three replaces any earlier one.
        manager.notify(2000, mBuilder.build());
    }

    /**
     * Builds the same notification as showAnnouncement, from the same fields and under the same id
     * 2000. The two differ only in which dataMethod reaches them.
     */
    public static void showNotification(Context context, JSONObject jData) {
        String title = jData.optString("title", "title");
        String body = jData.optString("msg", "msg");

        final String CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
        final int ICON_ID = R.drawable.ic_notification;
        final int ICON_ID_LARGE = R.drawable .ic_notification;
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(ICON_ID)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ICON_ID_LARGE))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setSound(ringtoneUri);

        // Get an instance of the NotificationManager service
        NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        // 从Android 8.0开始需要设置渠道
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        manager.notify(2000, mBuilder.build());
    }

    /**
     * Acts only for the member named in the payload. A memberId of 0, or one that differs from the
     * stored profile id, ends the call before anything is posted or saved.
     */
    public static void showMarqueeAnnouncement(Context context, JSONObject jData)
    {
        String title = jData.optString("title", "title");
        String body = jData.optString("msg", "msg");
        int memberId = jData.optInt("memberId", 0);

        if(memberId == 0) return;

        int currentMemberId = new UserPrefs(context).loadProfile().getId();
        if (currentMemberId != memberId) return;

        final String CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
        final int ICON_ID = R.drawable.ic_notification;
        final int ICON_ID_LARGE = R.drawable.ic_notification;
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(ICON_ID)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ICON_ID_LARGE))
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)
                .setSound(ringtoneUri);

        // Get an instance of the NotificationManager service
        NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        // 从Android 8.0开始需要设置渠道
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        manager.notify(2000, mBuilder.build());

        // Saved after the notification so that screens opened later can show the latest marquee
        // text; the stored time is the current epoch in milliseconds.
        AppPrefs appPrefs = new AppPrefs(context);
        appPrefs.setAnnouncementBarMsg(body);
        appPrefs.setAnnouncementBarMsgLastTime(Calendar.getInstance().getTime().getTime());

        // This implicit broadcast with action announcement tells open screens to reload the saved
        // marquee text.
        Intent intent = new Intent("receiver.std");
        Bundle bundle = new Bundle();
        bundle.putString("action", "announcement");
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    /**
     * Signs the member out locally when the server reports this account as kicked. It records the
     * kick, wipes local chat, user and app data, posts an alert that opens AlertDialogActivity,
     * and broadcasts receiver2. It needs a logged-in profile and a matching non-zero memberId.
     */
    public static void handleKickLogin(Context context, JSONObject jData)
    {
        UserPrefs userPrefs = new UserPrefs(context);
        AppPrefs appPrefs = new AppPrefs(context);
        ChatServiceDb chatServiceDb = new ChatServiceDb(context);

        Member member = userPrefs.loadProfile();
        if(member.getId() == 0) return;

        int memberId = jData.optInt("memberId", 0);
        if(memberId == 0) return;

        if (member.getId() == memberId)
        {
            // reasonType 0 selects the other-device text and 1 selects the inactive-member text;
            // any other value leaves the body empty.
            int reasonType = jData.optInt("reasonType", 0);

            // The kick flag and reason are written before resetDefaults runs; whether they survive
            // that reset depends on AppPrefs.
            appPrefs.setKickLogin(true);
            appPrefs.setKickReason(reasonType);
            // The language is read and the wrapped context is built before the prefs are reset, so
            // the alert uses the language the member had chosen.
            String language = appPrefs.getLanguage();

            if (language == null || language.isEmpty()) language = "en";
            Context c = LocaleContextWrapper.wrap(context, new Locale(language));

            String title = c.getString(R.string.alert);
            String body = "";

            switch (reasonType)
            {
                case 0:
                    body = c.getString(R.string.alert_acc_login_other_device);
                    break;
                case 1:
                    body = c.getString(R.string.api_error_member_in_active);
                    break;
            }

            // Order matters here: title and body are resolved first, and only then are chat rooms,
            // the stored profile and app settings cleared.
            chatServiceDb.clearAll();
            userPrefs.clear();
            appPrefs.resetDefaults();

            // NEW_TASK together with CLEAR_TASK makes a tap start AlertDialogActivity in a fresh
            // task. Because this is an activity PendingIntent, its request code 0 does not clash
            // with the chat broadcast PendingIntent that also uses 0.
            Intent intent = new Intent(context, AlertDialogActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            final String CHANNEL_ID = context.getString(R.string.default_notification_channel_id);
            final int ICON_ID = R.drawable.ic_notification;
            final int ICON_ID_LARGE = R.drawable.ic_notification;
            Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(ICON_ID)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ICON_ID_LARGE))
                    .setContentTitle(title)
                    .setContentText(body)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setAutoCancel(true)
                    .setSound(ringtoneUri)
                    .setContentIntent(pendingIntent);

            // Get an instance of the NotificationManager service
            NotificationManager manager = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
            // 从Android 8.0开始需要设置渠道
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
            }
            // Shares id 1001 with wallet notifications, so a wallet notice still showing is
            // replaced by the kick alert.
            manager.notify(1001, mBuilder.build());

            // Carries no extras and no package, unlike the chat broadcast; receivers for this
            // action react only to the kick itself.
            Intent mIntent2 = new Intent("com.example.normal.receiver2");
            context.sendBroadcast(mIntent2);
        }
    }

    /**
     * Follows the same steps as handleWalletCashBalance. It does nothing when logged out or for
     * another member; otherwise it stores walletCash and broadcasts receiver.wallet.update. A bad
     * balance string throws before the member check.
     */
    public static void handleWalletCashUpdate(Context context, JSONObject jData)
    {
        UserPrefs userPrefs = new UserPrefs(context);
        Member member = userPrefs.loadProfile();

        if(member.getId() == 0) return;

        int memberId = jData.optInt("memberId", 0);
        float walletCashBalance = Float.parseFloat(jData.optString("walletCashBalance", ""));

        if(memberId != member.getId()) return;

        userPrefs.putFloat("walletCash", walletCashBalance);

        sendWalletUpdate(context);
    }

    /**
     * Turns a deposit, withdraw, transfer or received-transfer result into a wallet notification.
     * type comes from dispatchMessage, not from the payload; status 1 selects the success texts
     * and status 2 the reject texts.
     */
    public static void handleWalletTransaction(Context context, JSONObject jData, String type)
    {
        UserPrefs userPrefs = new UserPrefs(context);
        Member member = userPrefs.loadProfile();

        if(member.getId() == 0) return;

        int memberId = jData.optInt("memberId", 0);
        int status = jData.optInt("theStatus", 0);
        // amount is parsed before any check, so a missing amount throws and dispatchMessage drops
        // the whole push. This happens even when the status or member check would have skipped it.
        float amount = Float.parseFloat(jData.optString("amount", ""));
        String memberCode = jData.optString("frMemberCode", "");
        String theDate = jData.optString("theDate", "");

        // Any status other than 1 or 2, including a missing theStatus read as 0, produces no
        // notification, no balance change and no broadcast.
        if(status != 1 && status != 2) return;

        if(memberId != member.getId()) return;

        // The balance is optional here. Only a non-empty walletCashBalance replaces the stored
        // walletCash; otherwise the old value stays.
        String walletCashBalance = jData.optString("walletCashBalance", "");
        if(!walletCashBalance.isEmpty()) {
            userPrefs.putFloat("walletCash", Float.parseFloat(walletCashBalance));
        }

        String title = "";
        String body = "";
        switch (type) {
            case "deposit":
                if(status == 1) {
                    title = context.getString(R.string.notification_title_deposit_success);
                    // AppUtils.reformatDate rewrites [Date] from the pattern yyyy-MM-dd hh:mm:ss a
                    // to dd MMM yyyy hh:mm a. [Amount] becomes RM followed by AppUtils.formatMoney
                    // of the amount.
                    body = context.getString(R.string.notification_content_deposit_success)
                            .replace("[Date]", AppUtils.reformatDate(theDate, "yyyy-MM-dd hh:mm:ss a", "dd MMM yyyy hh:mm a"))
                            .replace("[Amount]", "RM " + AppUtils.formatMoney(amount));
                }
                else if(status == 2) {
                    title = context.getString(R.string.notification_title_deposit_reject);
                    body = context.getString(R.string.notification_content_deposit_reject)
                            .replace("[Date]", AppUtils.reformatDate(theDate, "yyyy-MM-dd hh:mm:ss a", "dd MMM yyyy hh:mm a"))
                            .replace("[Amount]", "RM " + AppUtils.formatMoney(amount));
                }
                break;
            case "withdraw":
                if(status == 1) {
                    title = context.getString(R.string.notification_title_withdraw_success);
                    body = context.getString(R.string.notification_content_withdraw_success)
                            .replace("[Date]", AppUtils.reformatDate(theDate, "yyyy-MM-dd hh:mm:ss a", "dd MMM yyyy hh:mm a"))
                            .replace("[Amount]", "RM " + AppUtils.formatMoney(amount));
                }
                else if(status == 2) {
                    title = context.getString(R.string.notification_title_withdraw_reject);
                    body = context.getString(R.string.notification_content_withdraw_reject)
                            .replace("[Date]", AppUtils.reformatDate(theDate, "yyyy-MM-dd hh:mm:ss a", "dd MMM yyyy hh:mm a"))
                            .replace("[Amount]", "RM " + AppUtils.formatMoney(amount));
                }
                break;
            case "transfer":
                if(status == 1) {
                    title = context.getString(R.string.notification_title_transfer_success);
                    // Transfer texts use only the amount; the payload date is ignored.
                    body = context.getString(R.string.notification_content_transfer_success)
                            .replace("[Amount]", "RM " + AppUtils.formatMoney(amount));
                }
                else if(status == 2) {
                    title = context.getString(R.string.notification_title_transfer_reject);
                    body = context.getString(R.string.notification_content_transfer_reject)
                            .replace("[Amount]", "RM " + AppUtils.formatMoney(amount));
                }
                break;
            case "receiveTransfer":
                if(status == 1) {
                    title = context.getString(R.string.notification_title_receive_transfer_success);
                    // Every .00 in the filled text is stripped, so an amount formatted as 50.00
                    // reads RM 50 while 50.50 keeps its cents. The member code is inserted after
                    // this step, so a code containing .00 stays intact.
                    body = context.getString(R.string.notification_content_receive_transfer_success)
                            .replace("[Amount]", "RM " + AppUtils.formatMoney(amount))
                            .replace(".00", "")
                            .replace("[MemberCode]", memberCode);
                }
                break;
        }

        // The notification and the wallet refresh broadcast go out for every type that passed the
        // checks above.
        showWalletNotification(context, title, body);
        sendWalletUpdate(context);
    }

    /**
     * Forwards theStatus and theMethod from the payload on receiver.gameslot when memberId equals
     * the stored profile id. No logged-in check is made, so a payload without memberId matches
     * only a stored profile whose id is also 0.
     */
    public static void sendGameSlotStatus(Context context, JSONObject jData)
    {
        UserPrefs userPrefs = new UserPrefs(context);
        Member member = userPrefs.loadProfile();

        String theMethod = jData.optString("theMethod", "");
        int theStatus = jData.optInt("theStatus", 0);
        int memberId = jData.optInt("memberId", 0);

        if (member.getId() == memberId) {
            Intent intent = new Intent("receiver.gameslot");
            intent.putExtra("theStatus", theStatus);
            intent.putExtra("theMethod", theMethod);

            context.sendBroadcast(intent);
        }
    }

    /**
     * This broadcast has no extras and only signals wallet screens to reload walletCash from
     * storage.
     */
    public static void sendWalletUpdate(Context context)
    {
        Intent intent = new Intent("receiver.wallet.update");
        context.sendBroadcast(intent);
    }

    /**
     * Registers the device token for memberId with the API; an id of 0 or less returns at once.
     */
    public static void updateFirebaseToken(Context context, int memberId, String firebaseToken)
    {
        if(memberId <= 0) return;

        try {
            UserPrefs userPrefs = new UserPrefs(context);
            Member member = userPrefs.loadProfile();

            // Built from the current ApiConfig.baseUrl, so a domain changed by updateDomainUrl
            // applies to the next call.
            String url = ApiConfig.baseUrl + "/Member/FirebaseToken/Update";

            JSONObject postData = new JSONObject();
            postData.put("memberId", memberId);
            postData.put("platform", 1);
            postData.put("firebaseToken", firebaseToken);
            postData.put("applicationId", "com.zalvolio.joker");
            // The hash input joins the stored profile id with a fixed suffix, not the memberId
            // argument. It is passed with the member's secret key to AppUtils.sha256Concat.
            postData.put("hash", AppUtils.sha256Concat(member.getId() + "1com.ron.joker", member.getSecretKey()));

            // The whole JSON is encrypted with AesCrypto and Base64-encoded, then posted as
            // text/plain, so the request body is not plain JSON.
            String encryptedString = AesCrypto.encryptToBase64(postData.toString(), "YOUR_AES_SECRET_KEY");
            AbstractHttpEntity entity = new StringEntity(encryptedString);
            entity.setContentType("UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            // The timeout is 90 seconds, given in milliseconds as 90000.
            client.setTimeout(90 * 1000);
            // The request runs asynchronously and both callbacks are empty, so success and failure
            // are neither reported nor retried.
            client.post(context, url, entity, "text/plain", new AsyncHttpResponseHandler()
            {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
                {
                }
            });
        }
        catch (NoSuchPaddingException | InvalidKeyException | UnsupportedEncodingException |
                IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException |
                InvalidAlgorithmParameterException | JSONException e)
        {
            // Only the listed checked exceptions are caught here; they are printed, and since they
            // occur before the post, no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * The body is empty, so calling this has no effect.
     */
    public static void doNothing(String first, String second) {

    }
}
