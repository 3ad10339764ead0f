/*
 * Holds the chat message list that callers share, and creates a synchronized copy-on-write list
 * the first time it is read if none was set. clearMessages empties the current list and then drops
 * the reference, so the next getMessages call builds a new, empty list.
 */
package com.soldanix.messaging;

import com.soldanix.messaging.entities.LiveChatMessage;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessageHolder {

    private List<LiveChatMessage> messages;

    public void setMessages(List<LiveChatMessage> messages) {
        this.messages = messages;
    }

    public List<LiveChatMessage> getMessages() {
        if (messages == null) {
            messages = Collections.synchronizedList(new CopyOnWriteArrayList<LiveChatMessage>());
        }
        return messages;
    }

    public void clearMessages() {
        // The list is emptied in place first, so any reference that getMessages already handed out
        // also sees no messages.
        if (messages != null) {
            messages.clear();
        }
        messages = null;
    }

}
