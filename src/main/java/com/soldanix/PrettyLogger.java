package com.soldanix;

/**
 *       LOGS EVERYWHERE   *
 */
public final class PrettyLogger {

    /**
     * Created lazily by getPrinter and dropped by clear, so the first call after clear builds a
     * new DefaultLoggerPrinter.
     */
    private static LoggerPrinter printer;

    /**
     * It is used to get the settings object in order to change settings
     *
     * @return the settings object
     */
    public static LoggerSettings tag() {
        return tag("PRETTYLOGGER");
    }

    /**
     * It is used to change the tag
     *
     * @param tag is the given string which will be used in adb logcat
     * @return the settings object
     */
    public static LoggerSettings tag(String tag) {
        // Returns the printer's settings object so calls can be chained, e.g.
        // tag("X").setLevel(LogLevel.NONE).
        return getPrinter().tag(tag);
    }

    /**
     * Clear all settings and properties and recreate the printer
     */
    public synchronized static void clear() {
        // Both clear and getPrinter lock PrettyLogger.class. Reentrancy lets the nested call
        // proceed.
        getPrinter().clear();
        printer = null;
    }

    /**
     * Paired with where ever you are debugging
     *
     * @param message is the object you are  logging
     */
    public static void debug(String message, Object... args) {
        getPrinter().debug(message, args);
    }

    /**
     * Prints out an error
     *
     * @param message is the object you are  logging
     */
    public static void error(String message, Object... args) {
        // Routed through exception with no throwable, so only the message and its arguments are
        // passed.
        getPrinter().exception(null, message, args);
    }

    /**
     * Paired with places which warrant a warning to your peers
     *
     * @param message is the object you are  logging
     */
    public static void warning(String message, Object... args) {
        getPrinter().warning(message, args);
    }

    /**
     * Paired with an info log
     *
     * @param message is the object you are  logging
     */
    public static void info(String message, Object... args) {
        getPrinter().info(message, args);
    }

    private static synchronized LoggerPrinter getPrinter() {
        if (printer == null) {
            printer = new DefaultLoggerPrinter();
        }
        return printer;
    }

    private PrettyLogger() {
        //empty
    }
}
