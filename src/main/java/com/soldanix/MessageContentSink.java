/*
 * Contract for a content receiver: query isReady, then pass non-null content to handleContent.
 */
package com.soldanix;

import android.support.annotation.NonNull;

import com.soldanix.data.model.message.ChatMessageContent;

public interface MessageContentSink {
    boolean isReady();

    void handleContent(@NonNull ChatMessageContent content);
}
