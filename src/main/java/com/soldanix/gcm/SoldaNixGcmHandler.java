/*
 * Receives push data bundles, parses the JSON array in their "msg" extra and either shows a
 * status-bar notification or passes an in-app action to registered callbacks. A single instance,
 * created by init, holds the state of the latest push: lastMessage, ticketStatus and
 * currentAction. onMessageReceived resets them, handleRawMessage and its helpers fill them while
 * parsing, and handleMessage then chooses the path. setGcmSenderId separately fetches a push token
 * and saves it in preferences.
 */
package com.soldanix.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.AnyThread;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soldanix.BusEvents;
import com.soldanix.PrettyLogger;
import com.soldanix.R;
import com.soldanix.SoldaNix;
import com.soldanix.SoldaNixPreferences;
import com.soldanix.callbacks.SoldaNixActionCallback;
import com.soldanix.managers.SessionCounter;
import com.soldanix.messaging.MessagingActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.jokubasdargis.rxbus.AndroidRxBus;

import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;

public class SoldaNixGcmHandler {

    private AndroidRxBus bus;
    private WeakReference<Context> contextRef;
    private String lastMessage = "";
    private String ticketStatus;
    private InAppAction currentAction;
    /**
     * A HashSet, so adding the same callback object twice still notifies it once per push;
     * distinct objects each get notified.
     */
    private final Set<SoldaNixActionCallback> callbacks = new HashSet<>();
    private static SoldaNixGcmHandler instance;
    private SoldaNixPreferences store;

    private SoldaNixGcmHandler(@NonNull final Context context) {
        // The application context is kept so the singleton does not hold on to an activity.
        contextRef = new WeakReference<>(context.getApplicationContext());
        store = new SoldaNixPreferences(contextRef.get());
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized SoldaNixGcmHandler init(@NonNull final Context context) {
        if (SoldaNixGcmHandler.instance == null) {
            SoldaNixGcmHandler.instance = new SoldaNixGcmHandler(context);
        }
        return instance;
    }

    @AnyThread
    public void setGcmSenderId(String gcmSenderId) {
        // The token fetch runs inside map, so it happens on whatever thread subscribes; an
        // IOException is logged and no token is stored.
        Observable<Void> observable = Observable.just(gcmSenderId).map(s -> {

            InstanceID instanceID = InstanceID.getInstance(contextRef.get());
            try {
                String token = instanceID
                        .getToken(s, "GCM", null);

                PrettyLogger.debug(" SoldaNixGcmHandler -> GCM token received"
                        + " for gcmSenderId : " + s);

                store.setPushToken(token);

            } catch (IOException ioe) {
                if (null != ioe) {
                    PrettyLogger.error(" SoldaNixGcmHandler -> Error: " + ioe.toString());
                }
            }

            return null;
        });
        // On the main thread the blocking token request is moved to the IO scheduler; from any
        // other thread it runs synchronously in the caller.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            observable = observable.subscribeOn(Schedulers.io());
        }
        observable.subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    PrettyLogger.error(" SoldaNixGcmHandler -> Error: " + e.toString());
                }
            }

            @Override
            public void onNext(Void aVoid) {

            }
        });
    }

    public boolean isPushTokenAvailable() {
        return !TextUtils.isEmpty(store.getValue("push_token"));
    }

    /**
     * Bundles without a "msg" key are ignored. ticketStatus and currentAction are reset first so
     * a status or an action from an earlier message does not carry over.
     */
    public void onMessageReceived(Bundle data) {
        if (null != data) {
            PrettyLogger.debug("onMessageReceived GSM = " + data.toString());
            if (data.containsKey("msg")) {
                ticketStatus = null;
                currentAction = null;
                // A msg that parses to nothing must not hand on the message of the push before.
                lastMessage = "";
                // handleRawMessage returns the lastMessage field, which its helpers may have set
                // during parsing.
                lastMessage = handleRawMessage(data.getString("msg"));
                handleMessage();
            }  //else, ignore the message
        }
    }

    private void handleMessage() {
        // An action payload sets lastMessage to its type, so a type containing "in-app action" is
        // routed to the callbacks. An empty lastMessage also goes there, but notifyCallbacks does
        // nothing unless an action was parsed.
        if (TextUtils.isEmpty(lastMessage) || lastMessage.contains("in-app action")) {
            notifyCallbacks();
        } else {
            //ticket is not closed
            if (ticketStatus == null || ticketStatus.compareToIgnoreCase("ticket-closed") != 0) {
                SessionCounter.getInstance().activityStarted();
            }
            showNotification(lastMessage);
        }
    }

    private void notifyCallbacks() {
        if (currentAction != null) {
            for (SoldaNixActionCallback cb : callbacks) {
                if (cb != null) {
                    // The action's callbackName is passed as the first argument, which the
                    // listener service treats as the action id.
                    cb.onActionCallbackReceived(currentAction.getCallbackName(), currentAction.getCallbackData());
                }
            }
        }
    }

    private String handleRawMessage(String msg) {
        // parsePayload yields null for text that fails to parse, in which case the fields stay as
        // onMessageReceived reset them.
        List<GcmPayload> payloads = parsePayload(msg);
        if (payloads != null && payloads.size() > 0) {
            dispatchPayload(payloads);
        }
        return lastMessage;
    }

    private void dispatchPayload(List<GcmPayload> payloads) {
        //check which type of payload arrived.
        List<PayloadMessage> messages = payloads.get(0).getMessages();
        List<InAppAction> actions = payloads.get(0).getInAppActions();
        if (messages != null && messages.size() > 0) {
            handleMessages(messages);
        } else if (actions != null && actions.size() > 0) {
            handleInAppActions(payloads, actions);
        } // else ignore any other type of payload
    }

    private void handleMessages(List<PayloadMessage> messages) {
        PayloadMessage message = messages.get(0);
        if (message != null) {
            // A message whose text contains "in-app action" is itself parsed as a payload array,
            // so an action can arrive wrapped inside a message. The recursive call's return value
            // is not needed because it works through the fields.
            if (message.getText() != null && message.getText().contains("in-app action")) {
                handleRawMessage(message.getText());
            } else {
                lastMessage = message.getText();
                // Set even when null, so a plain message with no systemMessage counts as an open
                // ticket in handleMessage.
                ticketStatus = message.getSystemMessage();
                if (message.getSystemMessage() != null && !message.getSystemMessage().isEmpty())
                    this.getBus().publish(BusEvents.SYSTEM_MESSAGE_RECEIVED, null);
            }
        }
    }

    /**
     * The bus is fetched from the SoldaNix singleton on first use and then reused.
     */
    private AndroidRxBus getBus() {
        if (bus == null) {
            bus = SoldaNix.getInstance().getBus();
        }
        return bus;
    }

    private void handleInAppActions(List<GcmPayload> payloads, List<InAppAction> actions) {
        // Only the first action is kept; any others in the list are dropped.
        this.currentAction = actions.get(0);
        if (currentAction != null && payloads.get(0) != null) {
            lastMessage = payloads.get(0).getType();
        }
    }

    private List<GcmPayload> parsePayload(String text) {
        List<GcmPayload> payloads = null;
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // GcmPayload objects instead of maps.
            Type listType = new TypeToken<ArrayList<GcmPayload>>() {
            }.getType();
            payloads = gson.fromJson(text, listType);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return payloads;
    }

    private void showNotification(final String text) {
        NotificationManager mNotificationManager = (NotificationManager) contextRef.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Tapping the notification opens MessagingActivity; request code 0 and flags 0 mean the
        // same PendingIntent is reused for each push.
        PendingIntent intent = PendingIntent.getActivity(contextRef.get(), 0, new Intent(contextRef.get(), MessagingActivity.class), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(contextRef.get())
                .setSmallIcon(R.drawable.uc_soldanix_logo)
                .setContentTitle(contextRef.get().getString(R.string.uc_app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setContentText(text).setAutoCancel(true);
        builder.setContentIntent(intent);
        // The fixed id 1 makes each new message replace the previous notification, and
        // clearMsgNotification cancels that same id.
        mNotificationManager.notify(1, builder.build());
    }

    void addCallback(SoldaNixActionCallback callback) {
        this.callbacks.add(callback);
    }

    /**
     * Returns the action from the latest push, or null once a push without an action has been
     * received.
     */
    InAppAction getPendingAction() {
        return this.currentAction;
    }

    public void clearMsgNotification() {
        final NotificationManager mNotificationManager = (NotificationManager) contextRef.get().getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null)
            mNotificationManager.cancel(1);
    }
}
