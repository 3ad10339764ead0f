package com.soldanix.callbacks;

import com.soldanix.messaging.entities.ActionEntity;

/**
 * Incoming messages arrive split by source: system text, supporter text, or an action entity.
 */
public interface SoldaNixMessagingCallbacks {

    void onSystemMessageReceived(String message);

    void onSupporterMessageReceived(String message);

    void onActionMessageReceived(ActionEntity actionEntity);

}
