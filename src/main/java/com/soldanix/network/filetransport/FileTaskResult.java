/*
 * The value a FileTask emits when it finishes. The hash is the task's FileInfo.getPath, which is
 * also the key FileTransportManager uses for the task. The uploaded file id is set only for
 * uploads that received an id from the repository.
 */
package com.soldanix.network.filetransport;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Result of processed {@link FileTask}
 * Returned to {@link FileTransportManager}
 */

public class FileTaskResult {
    @NonNull private String notificationHash;
    @Nullable private String uploadedFileId;

    public FileTaskResult(@NonNull String notificationHash,@Nullable String uploadedFileId) {
        this.notificationHash = notificationHash;
        this.uploadedFileId = uploadedFileId;
    }

    public FileTaskResult(@NonNull String notificationHash) {
        this(notificationHash, null);
    }

    @NonNull public String getNotificationHash() {
        return notificationHash;
    }

    @Nullable public String getUploadedFileId() {
        return uploadedFileId;
    }

    /**
     * Lets the manager drop results that have no usable key before it looks up or removes a task.
     */
    boolean hasHash() {
        return notificationHash != null && !notificationHash.isEmpty();
    }

    @Override
    public String toString() {
        return "FileTaskResult{" +
                "notificationHash='" + notificationHash + '\'' +
                ", uploadedFileId='" + uploadedFileId + '\'' +
                '}';
    }
}
