/*
 * Shares one chat socket among requesters identified by class and tears it down when the last one
 * releases it. Outgoing messages go through queueOrSend: the manager holds the socket for itself,
 * sends at once if connected, otherwise queues the message, subscribes to connectedSubject and
 * connects. The socket's conversation-loaded callback pushes true into connectedSubject, which
 * drains the queue and drops the manager's hold. disconnect pushes false, clears the queue and
 * forgets the socket and context, so the next acquire builds a new socket.
 */
package com.soldanix.managers;

import android.content.Context;
import android.support.annotation.NonNull;

import com.soldanix.BusEvents;
import com.soldanix.ConversationLoadListener;
import com.soldanix.PrettyLogger;
import com.soldanix.SoldaNix;
import com.soldanix.data.model.message.ChatMessageContent;
import com.soldanix.data.model.message.image.ImageMessageContent;
import com.soldanix.network.socket.ChatSocketManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import javax.inject.Inject;

import net.jokubasdargis.rxbus.AndroidRxBus;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

public class SocketIOManager {

    private ChatSocketManager socketClient;

    /**
     * Holds classes, not instances, so a class acquiring twice counts once and one release removes
     * its hold.
     */
    private Set<Class> requesters;

    /**
     * Used as a list: entries are taken from index 0 so the oldest goes first.
     */
    private final Stack<ChatMessageContent> messageQueue;

    @Inject
    AndroidRxBus rxBus;

    private PublishSubject<Boolean> connectedSubject;

    private Subscription connectedSubscription;

    private ConversationLoadListener connectedListener;

    private Context context;

    public SocketIOManager(Context context) {
        // Fills rxBus, which emitMessage needs.
        SoldaNix.getInstance().getDependencyManager().getSoldaNixComponent().inject(this);

        this.context = context;
        // Synchronized set because releaseSocket is not synchronized while acquireSocket is.
        requesters = Collections.synchronizedSet(new HashSet<Class>());
        connectedSubject = PublishSubject.create();
        messageQueue = new Stack<>();
    }

    @NonNull
    public synchronized ChatSocketManager acquireSocket(Class requester) {
        if (socketClient == null) {
            socketClient = ChatSocketManager.createDefault(context);

            registerConnectedListener();
        }
        requesters.add(requester);
        return socketClient;
    }

    public void releaseSocket(Class requester) {
        requesters.remove(requester);

        // The last release closes the socket and clears the pending queue.
        if (requesters.isEmpty()) {
            disconnect();
        }
    }

    /**
     * Detaches both listeners before dropping the socket so a late callback from the closed socket
     * cannot reach this manager.
     */
    private void disconnect() {
        if (socketClient != null) {
            if (socketClient.isConnected()) {
                socketClient.disconnect();
            }
            socketClient.setConnectedListener(null);
            socketClient.setListener(null);

            if (connectedSubject != null) {
                // Observers registered through onConnectedChanged learn about the teardown.
                connectedSubject.onNext(false);
            }

            unsubscribeConnectionState();
        }
        if (messageQueue != null) {
            messageQueue.clear();
        }
        context = null;
        connectedListener = null;
        socketClient = null;
    }

    private void emitMessage(@NonNull ChatMessageContent chatMessageContent) {
        if (chatMessageContent != null) {
            socketClient.sendMessage(chatMessageContent);

            // MESSAGE_SENT carries the content and is published only after sendMessage returns.
            rxBus.publish(BusEvents.MESSAGE_SENT, chatMessageContent);
        }
    }

    private void queueOrSend(@NonNull ChatMessageContent chatMessageContent) {
        // The manager acquires under its own class so the socket stays alive until the message is
        // sent; the hold is released after a direct send or after the queue drains.
        socketClient = acquireSocket(getClass());

        if (socketClient.isConnected()) {
            emitMessage(chatMessageContent);

            releaseSocket(getClass());
        } else {
            // Subscribing before connect keeps the connected event from being missed.
            subscribeConnectionState();

            messageQueue.push(chatMessageContent);

            socketClient.connect();
        }
    }

    private void subscribeConnectionState() {
        if (connectedSubject != null) {
            connectedSubscription = connectedSubject.subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    // A false event or an empty queue leaves the subscription in place.
                    if (aBoolean && !messageQueue.isEmpty()) {
                        // Oldest first, in the order they were queued.
                        while (!messageQueue.isEmpty()) {
                            emitMessage(messageQueue.remove(0));
                        }
                        unsubscribeConnectionState();
                        // If no other requester holds the socket this release disconnects it.
                        releaseSocket(SocketIOManager.this.getClass());
                    }
                }
            });
        }
    }

    private void unsubscribeConnectionState() {
        if (connectedSubscription != null && !connectedSubscription.isUnsubscribed()) {
            connectedSubscription.unsubscribe();
        }
        // Nulled so a later unsubscribe call is a no-op.
        connectedSubscription = null;
    }

    private void registerConnectedListener() {
        // Created once and reused for every new socket instance.
        if (connectedListener == null) {
            connectedListener = new ConversationLoadListener() {
                @Override
                public void onConversationLoaded() {
                    if (connectedSubject != null) {
                        connectedSubject.onNext(true);
                    }
                }
            };
        }
        socketClient.setConnectedListener(connectedListener);
    }



    //-----------------------------public API--------------------------------------------------------------------------------------------------------------------------

    public Subscription onConnectedChanged(@NonNull Action1<Boolean> subscriber) {
        // PublishSubject does not replay, so the subscriber only sees changes after subscribing;
        // the caller owns the returned Subscription.
        return connectedSubject.subscribe(subscriber);
    }


    /**
     * For type "image", compared case-insensitively, the content must be an ImageMessageContent
     * and gets the uploaded id; other types are sent unchanged. A null content or a null or empty
     * id is logged and nothing is sent.
     */
    public void sendFileMessage(@NonNull ChatMessageContent chatMessageContent, @NonNull String uploadedFileId) {

        if(chatMessageContent != null && uploadedFileId != null && !uploadedFileId.isEmpty()){
            if (chatMessageContent.getType().compareToIgnoreCase("image") == 0) {
                final ImageMessageContent imageMessageContent = (ImageMessageContent) chatMessageContent;
                imageMessageContent.setFileId(uploadedFileId);
            }
            queueOrSend(chatMessageContent);
        }
        else{
            PrettyLogger.error(" SocketIOManager-> Error : incorrect chatMessageContent or uploadedFileId ");
        }

    }
}
