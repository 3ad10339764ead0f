package com.soldanix;

public interface LoggerPrinter {
    /**
     * @param tag to be logged with
     * @return the settings object
     */
    LoggerSettings tag(String tag);

    void debug(String message, Object... args);

    /**
     * throwable may be null. PrettyLogger.error passes null for errors that have only a message.
     */
    void exception(Throwable throwable, String message, Object... args);

    void info(String message, Object... args);

    void warning(String message, Object... args);

    void clear();
}
