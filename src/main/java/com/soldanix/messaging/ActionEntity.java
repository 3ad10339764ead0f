/*
 * Serializable holder for one live chat action's image URL, text and timestamp, all kept as
 * strings that stay null until set.
 */
package com.soldanix.messaging;

import java.io.Serializable;

/**
 * Live chat action entity
 */
public class ActionEntity implements Serializable {
    private String actionImageUrl;
    private String actionText;
    /**
     * Stored as received; nothing here parses or validates it.
     */
    private String actionTimestamp;

    public String getActionImageUrl() {
        return actionImageUrl;
    }

    public void setActionImageUrl(String actionImageUrl) {
        this.actionImageUrl = actionImageUrl;
    }

    public String getActionText() {
        return actionText;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public String getActionTimestamp() {
        return actionTimestamp;
    }

    public void setActionTimestamp(String actionTimestamp) {
        this.actionTimestamp = actionTimestamp;
    }
}
