package com.zalvolio.joker.receiver;

import com.google.firebase.messaging.FirebaseMessagingService;

import app.model.Member;
import app.push.PushHandler;
import app.session.AppPrefs;
import app.session.UserPrefs;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns incoming push data payloads into JSON for PushHandler and stores refreshed tokens.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            try {
                // The payload map and its dataValue string must parse as JSON objects, otherwise the message
                // is dropped after the stack trace.
                JSONObject object = new JSONObject(remoteMessage.getData());
                object.put("dataValue", new JSONObject(object.optString("dataValue", "{}")));
                PushHandler.dispatchMessage(MyFirebaseMessagingService.this, object);
            } catch (JSONException e) {
                e.getMessage();
                e.printStackTrace();
            }

        }
    }
    @Override
    public void onNewToken(String token) {
        // The token is saved locally before the server update, so it is kept even if the server
        // call fails.
        AppPrefs appPrefs = new AppPrefs(this);
        appPrefs.setFirebaseToken(token);
        UserPrefs prefs = new UserPrefs(this);
        // Assumes a stored profile exists; the token is sent with that member's id.
        Member memberLogin = prefs.loadProfile();
        PushHandler.updateFirebaseToken(this, memberLogin.getId(), token);
    }
}
