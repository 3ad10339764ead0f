/*
 * Holds a crash report's key and stack trace for Gson, which writes them under the names given in
 * their annotations.
 */
package com.soldanix;

import com.google.gson.annotations.SerializedName;

/**
 * Crash payload. Both fields start as "" rather than null.
 */
public class StackTraceReport {

    @SerializedName("crashlyticsKey")
    private String crashlyticsKey = "";

    /**
     * The JSON key is all lower case, unlike the field name.
     */
    @SerializedName("stacktrace")
    private String stackTrace = "";

    /**
     * Passing null replaces the empty default with null.
     */
    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    public void setCrashlyticsKey(String crashlyticsKey) {
        this.crashlyticsKey = crashlyticsKey;
    }
}
