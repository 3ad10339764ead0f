/*
 * Model of a quick-response message: a caption, its candidate replies, the conversation message id
 * and the reply already chosen, if any. setReplies derives the selection from the replies' own
 * selected flags. check decides whether the presenter binds at all.
 */
package com.soldanix;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.soldanix.system.Condition;

import java.util.List;

class QuickResponseData implements Condition {
    private String caption;
    private List<ReplyEntity> replies;
    /**
     * Left unset it stays 0, which check accepts.
     */
    private long conversationMessageId;
    @Nullable
    private ReplyEntity selectedReply;

    String getCaption() {
        return caption;
    }

    void setCaption(String caption) {
        this.caption = caption;
    }

    List<ReplyEntity> getReplies() {
        return replies;
    }

    /**
     * Any earlier selection is cleared first; null replies leave no selection.
     */
    void setReplies(@NonNull List<ReplyEntity> replies) {
        this.selectedReply = null;
        this.replies = replies;
        if (this.replies != null) {
            // the first reply marked as selected becomes the current selection
            for (ReplyEntity reply : this.replies) {
                if (reply != null && reply.isSelected()) {
                    selectedReply = reply;
                    break;
                }
            }
        }
    }

    @Nullable
    ReplyEntity getSelectedReply() {
        if (selectedReply != null) {
            return selectedReply;
        }
        return null;
    }

    void setConversationMessageId(long conversationMessageId) {
        this.conversationMessageId = conversationMessageId;
    }

    @Override
    public boolean check() {
        // Requires a non-empty caption, between 1 and 10 replies and a non-negative id; a message
        // with 11 replies fails and is not shown.
        return caption != null && !caption.isEmpty() && replies != null && !replies.isEmpty() &&
                conversationMessageId >= 0 && replies.size() <= 10;

    }

    public boolean hasSelectedReply() {
        return selectedReply != null;
    }
}
