package com.soldanix.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;
import com.soldanix.R;
import com.soldanix.SettingsStore;
import com.soldanix.callbacks.SoldaNixActionCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldanix.managers.ChatSessionManager;
import com.soldanix.messaging.MessagingActivity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Process-wide singleton. It fetches the push token, parses push payloads, and either shows a
 * notification or forwards an in-app action to registered callbacks.
 */
public class SoldaNixGcmHandler {

    private static SoldaNixGcmHandler instance;
    private Context appContext;
    private SettingsStore prefs;
    private InAppAction pendingAction;
    private Set<SoldaNixActionCallback> callbacks = new HashSet<>();
    /**
     * Holds the last parsed text across pushes. A payload that produces no new text leaves the
     * previous value in place.
     */
    private String message = "";

    private SoldaNixGcmHandler(Context context){
        // Only the application context is kept, because the instance lives in a static field.
        appContext = context.getApplicationContext();
        prefs = new SettingsStore(appContext);
    }


    /**
     * Not synchronized. The first caller's context creates the instance, and later contexts are
     * ignored.
     */
    public static SoldaNixGcmHandler init(Context context){
        if(instance == null){
            instance = new SoldaNixGcmHandler(context);
        }
        return instance;
    }

    /**
     * Fetches the push token for the given GCM sender id and stores it
     * @param gcmSenderId
     */
    public void setGcmSenderId(String gcmSenderId){
        // InstanceID.getToken blocks on the network, so call this off the main thread. On
        // IOException the stored token is left unchanged.
        InstanceID instanceID = InstanceID.getInstance(appContext);
        try {
            prefs.setPushToken(instanceID.getToken(gcmSenderId,
                    "GCM", null));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Inspects internal settings storage and returns true if we have token stored
     * @return boolean value of token availability
     */
    public boolean isPushTokenAvailable(){
        // True only when a non-empty value is stored under "push_token".
        return !TextUtils.isEmpty(prefs.getString("push_token"));
    }

    /**
     * Should be called with the data bundle of a received push message
     * @param data
     */
    public void onMessageReceived(Bundle data) {
        // Bundles without a "msg" key are ignored.
        if (data != null && data.containsKey("msg")) {
            message = parseMessage(data.getString("msg"));
            dispatchMessage();
        }
    }

    /**
     * If message present, start messaging session and show notification with message text,
     * otherwise notify all listeners
     */
    private void dispatchMessage() {
        // Empty text, or text containing "in-app action", is treated as an action push. Callbacks
        // are notified and no notification is shown.
        if(TextUtils.isEmpty(message) || message.contains("in-app action")) {
            notifyCallbacks();
            return;
        }
        ChatSessionManager.getInstance().startSession();
        showNotification(message);
    }

    /**
     * Showing notification to user
     * @param message
     */
    private void showNotification(String message) {
        NotificationManager notificationManager = (NotificationManager) appContext.
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Request code 0 and fixed id 1 mean each new push replaces the previous notification
        // instead of stacking.
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0,
                new Intent(appContext, MessagingActivity.class), 0);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(appContext)
                .setSmallIcon(R.drawable.uc_soldanix_logo)
                .setContentTitle(appContext.getString(R.string.uc_app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentText(message)
                .setAutoCancel(true);
        notificationBuilder.setContentIntent(contentIntent);
        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * Notifies implemented listeners to handle actions after receiving push notification.
     */
    private void notifyCallbacks(){
        // Nothing is sent until an action has been parsed. Only handleInAppActions sets
        // pendingAction, so later action pushes without a new action resend the last one.
        if(pendingAction == null){
            return;
        }
        for(SoldaNixActionCallback callback : callbacks){
            // HashSet allows a null entry, so null callbacks are skipped.
            if(callback != null){
                callback.onActionCallbackReceived(pendingAction.getCallbackName(), pendingAction.getCallbackData());
            }
        }
    }


    /**
     * Received message from push notification is a JSON string that should be parsed
     * @param data
     * @return the current message text
     */
    private String parseMessage(String data) {
        // Only the first group of the payload is used.
        List<PushPayload> groups = parseGroups(data);

        // An unparseable or empty payload leaves message unchanged.
        if (groups == null || groups.size() <= 0) {
            return message;
        }

        handleGroups(groups);
        return message;
    }

    private void handleGroups(List<PushPayload> groups) {
        // In the first group, messages take priority over in-app actions.
        List<MessageItem> messages = groups.get(0).getMessages();
        List<InAppAction> actions = groups.get(0).getInAppActions();
        if (messages != null && messages.size() > 0) {
            handleMessages(messages);
        } else if (actions != null && actions.size() > 0){
            handleInAppActions(groups, actions);
        }
    }

    private void handleMessages(List<MessageItem> messages) {
        MessageItem messageItem = messages.get(0);
        if (messageItem != null) {
            // Text containing "in-app action" is parsed again as a nested payload, one level of
            // recursion per nesting.
            if(messageItem.getText().contains("in-app action")){
                parseMessage(messageItem.getText());
            } else{
                message = messageItem.getText();
            }
        }
    }

    private void handleInAppActions(List<PushPayload> groups, List<InAppAction> actions) {
        pendingAction = actions.get(0);
        if (pendingAction != null) {
            if(groups.get(0) != null){
                // For an action push, message becomes the group's type. dispatchMessage then
                // notifies callbacks only if that type is empty or contains "in-app action".
                message = groups.get(0).getType();
            }
        }
    }


    /**
     * Parses push payload JSON into a list of payload groups
     * @param data string for parsing
     * @return parsed groups, or null if parsing failed
     */
    private List<PushPayload> parseGroups(String data) {
        List<PushPayload> groups = null;
        try {
            Gson gson = new Gson();
            // TypeToken keeps the generic element type, so Gson builds PushPayload objects rather
            // than maps.
            Type listType = new TypeToken<ArrayList<PushPayload>>(){}.getType();
            groups = gson.fromJson(data, listType);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * Callbacks are held in a set, so adding an equal callback twice still notifies it only once.
     */
    void addCallback(SoldaNixActionCallback callback) {
        this.callbacks.add(callback);
    }

    InAppAction getPendingAction() {
        return pendingAction;
    }


}
