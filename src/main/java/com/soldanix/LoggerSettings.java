package com.soldanix;

/**
 * The Settings class contains all the properties that are changeable
 */
public final class LoggerSettings {

    /**
     * Defaults are two methods, thread info shown, zero method offset and FULL level. Only the
     * level has a setter in this class.
     */
    private int methodCount = 2;
    private boolean showThreadInfo = true;
    private int methodOffset = 0;
    private LogAdapter logAdapter;
    private LogLevel level = LogLevel.FULL;

    /**
     * Changes the level logging setting on the SDK.
     *
     * @param level
     * @return settings object
     */
    public LoggerSettings setLevel(LogLevel level) {
        this.level = level;
        return this;
    }


    public int getMethodCount() {
        return methodCount;
    }

    public boolean isShowThreadInfo() {
        return showThreadInfo;
    }

    public LogLevel getLevel() {
        return level;
    }

    /**
     * @return number of method offset
     */
    public int getMethodOffset() {
        return methodOffset;
    }

    /**
     * @return adapter which print the log
     */
    public LogAdapter getLogAdapter() {
        // Lazily falls back to AndroidLogAdapter, so this never returns null.
        if (logAdapter == null) {
            logAdapter = new AndroidLogAdapter();
        }

        return logAdapter;
    }
}
