/*
 * Callbacks for reporting progress as current of outOf with a finished flag, leveled messages, and
 * throwables.
 */
package com.soldanix.cache;

public interface CacheLogger {
    void notifyProgress(int current, int outOf, boolean finished);

    void logInfo(String message);

    void logWarning(String message);

    void logDebug(String message);

    void logError(Throwable e);

    void logVerbose(String message);

    void logErrorWithMessage(Throwable e, String message);
}
