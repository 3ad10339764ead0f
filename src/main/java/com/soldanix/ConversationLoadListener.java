/*
 * Callback fired after a resumed conversation's history has been delivered.
 */
package com.soldanix;

public interface ConversationLoadListener {
    public void onConversationLoaded();
}
