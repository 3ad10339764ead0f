/*
 * Declares every queue of the SDK's single bus as a constant, each built once with a value type
 * and a name. Some constants are aliases that point to the very same Queue object, so a post under
 * one name reaches the subscribers of every alias of that queue.
 */
package com.soldanix;

import com.soldanix.data.model.message.ChatMessageContent;

import net.jokubasdargis.rxbus.Queue;

/**
 * The queues of the SDK's one bus (SoldaNix.getBus()). Where a channel is published under one
 * name and read under another, both names stand for the same queue.
 */
public final class BusEvents {

    public static final Queue<Void> INIT_STARTED = Queue.of(Void.class, "init_started");
    public static final Queue<Boolean> INIT_FINISHED = Queue.of(Boolean.class, "init_finished");
    public static final Queue<Throwable> ERROR = Queue.of(Throwable.class, "error");
    /**
     * Same object as ERROR, so subscribers of either constant see both SDK errors and general
     * errors.
     */
    public static final Queue<Throwable> SDK_ERROR = ERROR;
    public static final Queue<Object> MESSAGING = Queue.of(Object.class, "messaging");
    /**
     * MESSAGING, MESSAGE_PUBLISHED and ACTION_RECEIVED are one queue, so every subscriber receives
     * published messages and received actions alike and must tell them apart by the object's type.
     */
    public static final Queue<Object> MESSAGE_PUBLISHED = MESSAGING;
    public static final Queue<Object> ACTION_RECEIVED = MESSAGING;
    /**
     * Void queues carry no value and act only as signals.
     */
    public static final Queue<Void> STATUS_CHANGED = Queue.of(Void.class, "status_changed");
    public static final Queue<Void> COUNTER_CHANGED = Queue.of(Void.class, "counter_changed");
    /**
     * A post to BADGE_REFRESH also reaches every COUNTER_CHANGED subscriber.
     */
    public static final Queue<Void> BADGE_REFRESH = COUNTER_CHANGED;
    public static final Queue<Void> REFRESH = Queue.of(Void.class, "refresh");
    /**
     * TICKETS_REFRESH subscribers also react to every plain REFRESH post.
     */
    public static final Queue<Void> TICKETS_REFRESH = REFRESH;
    public static final Queue<Void> SYSTEM_MESSAGE_RECEIVED = Queue.of(Void.class, "system_message_received");
    public static final Queue<Void> STOP_SESSION = Queue.of(Void.class, "stop_session");
    public static final Queue<ChatMessageContent> MESSAGE_SENT = Queue.of(ChatMessageContent.class, "message_sent");
    /**
     * Sent messages and chat messages share one queue with a ChatMessageContent value.
     */
    public static final Queue<ChatMessageContent> CHAT_MESSAGE = MESSAGE_SENT;
    public static final Queue<Boolean> CONNECTION_STATE = Queue.of(Boolean.class, "connection_state");
    public static final Queue<Boolean> FILE_TRANSPORT_STATE = Queue.of(Boolean.class, "file_transport_state");
    /**
     * LOADING is the file-transport queue under another name, so a loading flag and the
     * file-transport state cannot be told apart.
     */
    public static final Queue<Boolean> LOADING = FILE_TRANSPORT_STATE;

    private BusEvents() {
    }
}
