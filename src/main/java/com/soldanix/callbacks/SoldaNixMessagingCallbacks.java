package com.soldanix.callbacks;

import com.soldanix.messaging.ActionEntity;

/**
 * Has one callback per sender kind: system, supporter or customer. Timestamps arrive as strings
 * and are passed on unparsed. Actions arrive as an ActionEntity rather than as text.
 */
@Deprecated
public interface SoldaNixMessagingCallbacks {
    /**
     * Callback to receive system messages.
     *
     * @param message     Content of received message
     * @param createdTime Timestamp of the message
     */
    void onSystemMessageReceived(String message, String createdTime);

    /**
     * Callback to receive messages sent by supporter.
     *
     * @param message     Content of received message
     * @param createdTime Timestamp of the message
     */
    void onSupporterMessageReceived(String message, String createdTime);

    /**
     * Callback to receive messages sent by customer.
     *
     * @param message     Content of received message
     * @param createdTime Timestamp of the message
     */
    void onCustomerMessageReceived(String message, String createdTime);

    /**
     * A system message without its time.
     */
    default void onSystemMessageReceived(String message) {
        onSystemMessageReceived(message, null);
    }

    /**
     * A supporter's message without its time.
     */
    default void onSupporterMessageReceived(String message) {
        onSupporterMessageReceived(message, null);
    }

    /**
     * Callback to receive actions.
     *
     * @param actionEntity data about action
     */
    void onActionMessageReceived(ActionEntity actionEntity);
}
