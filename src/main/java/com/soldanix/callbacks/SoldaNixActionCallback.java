package com.soldanix.callbacks;

/**
 * Listener for actions delivered as an action type plus its message text.
 */
public interface SoldaNixActionCallback {
    /**
     * Callback to receive actions.
     *
     * @param action  Type of action
     * @param message Content for action
     */
    void onActionCallbackReceived(String action, String message);
}
