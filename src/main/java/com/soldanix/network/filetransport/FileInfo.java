/*
 * Describes one file transfer, either a download or an upload. For a download, the local path is
 * the target directory and the remote URL is http or https. For an upload, the local path is an
 * existing file, and the chat message content travels with it so it can be sent once the upload
 * finishes. create picks the kind and returns null for unusable paths. getPath gives the value
 * that FileTransportManager uses as the task's map key and as its notification hash.
 */
package com.soldanix.network.filetransport;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.URLUtil;

import com.soldanix.data.model.message.ChatMessageContent;

import java.io.File;

class FileInfo {
    @Nullable
    private String remoteUrl;
    @NonNull private String localPath;
    private boolean isDownload;
    @Nullable private ChatMessageContent messageContent;

    /***
     * Creates {@link FileInfo} instance.
     * @param localPath path to local file.
     * @param remoteUrl optional. To trigger download action pass full remote file url
     *                  to upload action leave {@code remoteUrl} as null.
     */
    @Nullable
    public static FileInfo create(@NonNull String localPath,
                                  String remoteUrl,@NonNull ChatMessageContent messageContent) {
        // A null or empty remote URL selects an upload, so the local path must then name the file
        // itself.
        if (remoteUrl == null || remoteUrl.isEmpty()) {
            return createUpload(localPath,messageContent);
        }
        if (localPath == null || localPath.isEmpty()) {
            return null;
        }
        // Downloads keep no message content, so getMessageContent returns null for them.
        return new FileInfo(localPath, remoteUrl, true,null);
    }

    @Nullable
    private static FileInfo createUpload(@NonNull String localPath,
                                         ChatMessageContent messageContent) {
        // Only an empty or null path is rejected here; isLocalFileValid later checks that the file
        // exists.
        if (localPath == null || localPath.isEmpty()){
            return null;
        }
        return new FileInfo(localPath, null, false, messageContent);
    }

    private FileInfo(@NonNull String localPath, String remoteUrl, boolean isDownload,
                    @Nullable ChatMessageContent messageContent) {
        this.remoteUrl = remoteUrl;
        this.localPath = localPath;
        this.isDownload = isDownload;
        this.messageContent = messageContent;
    }

    @Nullable String getRemoteUrl() {
        return remoteUrl;
    }

    @NonNull String getLocalPath() {
        return localPath;
    }

    boolean isDownload() {
        return isDownload;
    }

    @Nullable public File getLocalFile() {
        if (!isDownload() || !isLocalFileValid()) {
            return null;
        }
        // The saved file name is the URL's last path segment: a URL ending in "/docs/report.pdf"
        // with local path "/sdcard/dl" yields "/sdcard/dl/report.pdf".
        final String fileName = Uri.parse(getRemoteUrl()).getLastPathSegment();
        return new File(getLocalPath().concat(File.separator).concat(fileName));
    }

    /**
     * A download needs an existing directory and an http or https remote URL; an upload needs an
     * existing regular file. Both FileTransportManager and FileTask check this before starting.
     */
    boolean isLocalFileValid() {
        if (localPath == null || localPath.isEmpty()) {
            return false;
        }
        final File dir = new File(localPath);
        if (dir == null || !dir.exists()) {
            return false;
        }
        if (isDownload) {
            return remoteUrl != null && (URLUtil.isHttpUrl(remoteUrl) || URLUtil.isHttpsUrl(remoteUrl))
                    && dir.isDirectory();
        }
        return dir.isFile();
    }

    @NonNull
    @Override
    public String toString() {
        return "FileInfo{" +
                "remote=" + remoteUrl +
                ", local=" + localPath +
                ", isDownload=" + isDownload +
                '}';
    }

    /**
     * Returns the remote URL for downloads and the local path for uploads, so two uploads of the
     * same file share one key.
     */
    @Nullable public String getPath() {
        return this.isDownload? remoteUrl: localPath;
    }

    @Nullable ChatMessageContent getMessageContent() {
        return messageContent;
    }
}
