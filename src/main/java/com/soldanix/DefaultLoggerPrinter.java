/*
 * Implements LoggerPrinter by formatting a message, adding the throwable's stack trace, and
 * passing the lines to the settings' LogAdapter. At FULL level it first prints the thread name
 * when asked and then a slice of the caller's stack, found by callerIndex and sized by the method
 * offset and count. tag changes the tag and hands back the live settings object, and clear
 * restores both. log is synchronized, so the lines of one message from this printer are not
 * interleaved with those of another thread.
 */
package com.soldanix;

import android.util.Log;

/**
 * Prints through the settings' LogAdapter at the set level: NONE prints nothing, MIDDLE the
 * message, FULL adds the thread and the caller lines.
 */
class DefaultLoggerPrinter implements LoggerPrinter {

    private static final String DEFAULT_TAG = "PRETTYLOGGER";
    /**
     * Internal priorities that print maps to the adapter's methods; ERROR and any unknown value
     * both end in error.
     */
    private static final int DEBUG = 0, INFO = 1, WARNING = 2, ERROR = 3;

    private String tag = DEFAULT_TAG;
    /**
     * The object that tag returns, so changes made to it affect this printer at once until clear
     * replaces it.
     */
    private LoggerSettings settings = new LoggerSettings();

    @Override
    public LoggerSettings tag(String tag) {
        if (tag != null) {
            this.tag = tag;
        }
        return settings;
    }

    @Override
    public void debug(String message, Object... args) {
        log(DEBUG, null, message, args);
    }

    @Override
    public void exception(Throwable throwable, String message, Object... args) {
        log(ERROR, throwable, message, args);
    }

    @Override
    public void info(String message, Object... args) {
        log(INFO, null, message, args);
    }

    @Override
    public void warning(String message, Object... args) {
        log(WARNING, null, message, args);
    }

    /**
     * Replaces the settings object, so a LoggerSettings gained earlier through tag no longer
     * affects this printer.
     */
    @Override
    public void clear() {
        tag = DEFAULT_TAG;
        settings = new LoggerSettings();
    }

    /**
     * A null message with no arguments prints as "null". With arguments, format errors in the
     * message are thrown to the caller.
     */
    private synchronized void log(int priority, Throwable throwable, String message, Object... args) {
        if (settings.getLevel() == LogLevel.NONE) {
            return;
        }
        // Many messages hold '%' or URLs, so they are formatted only when there are arguments.
        String text = args != null && args.length > 0 ? String.format(message, args) : String.valueOf(message);
        if (throwable != null) {
            text += "\n" + Log.getStackTraceString(throwable);
        }
        // Only FULL adds extra lines; other levels print the text alone.
        if (settings.getLevel() == LogLevel.FULL) {
            if (settings.isShowThreadInfo()) {
                print(priority, "Thread: " + Thread.currentThread().getName());
            }
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();
            // Example: a trace of [getThreadStackTrace, getStackTrace, DefaultLoggerPrinter.log,
            // DefaultLoggerPrinter.debug, PrettyLogger.debug, Caller.run, ...] gives callerIndex
            // 5; with offset 0 and count 2, frames 5 and 6 are printed.
            int first = callerIndex(trace) + settings.getMethodOffset();
            // Stops at the end of the trace, so a large count or offset prints fewer frames or
            // none.
            for (int i = first; i < first + settings.getMethodCount() && i < trace.length; i++) {
                StackTraceElement frame = trace[i];
                print(priority, frame.getClassName() + "." + frame.getMethodName()
                        + " (" + frame.getFileName() + ":" + frame.getLineNumber() + ")");
            }
        }
        print(priority, text);
    }

    /** The first frame outside the logger's own classes. */
    private static int callerIndex(StackTraceElement[] trace) {
        // First skips the frames of Thread and VM code that come before the logger.
        int i = 0;
        while (i < trace.length && !trace[i].getClassName().equals(PrettyLogger.class.getName())
                && !trace[i].getClassName().equals(DefaultLoggerPrinter.class.getName())) {
            i++;
        }
        // Then skips the logger's own frames; the result is the first frame after them, or
        // trace.length when no logger frame is found.
        while (i < trace.length && (trace[i].getClassName().equals(PrettyLogger.class.getName())
                || trace[i].getClassName().equals(DefaultLoggerPrinter.class.getName()))) {
            i++;
        }
        return i;
    }

    /**
     * Every line, including thread and caller lines, goes out with the message's priority and the
     * current tag.
     */
    private void print(int priority, String line) {
        LogAdapter adapter = settings.getLogAdapter();
        switch (priority) {
            case DEBUG:
                adapter.debug(tag, line);
                break;
            case INFO:
                adapter.info(tag, line);
                break;
            case WARNING:
                adapter.warning(tag, line);
                break;
            default:
                adapter.error(tag, line);
                break;
        }
    }
}
