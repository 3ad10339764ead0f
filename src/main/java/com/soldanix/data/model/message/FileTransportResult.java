/*
 * Pairs a nullable file ID, serialized by Gson under "fileId", with a percent value; both are set
 * only in the constructor.
 */
package com.soldanix.data.model.message;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FileTransportResult {
    public FileTransportResult(@Nullable String fileId, int percent) {
        this.fileId = fileId;
        this.percent = percent;
    }

    @SerializedName("fileId")
    @Expose
    private @Nullable
    String fileId;

    private int percent;



    public @Nullable
    String getFileId() {
        return fileId;
    }

    public int getPercent() {
        return percent;
    }

    @Override
    public String toString() {
        return "FileTransportResult{" +
                "fileId='" + fileId + '\'' +
                ", percent=" + percent +
                '}';
    }
}
