/*
 * Logging sink with one method per level, each taking a tag and message.
 */
package com.soldanix;

public interface LogAdapter {

    void debug(String tag, String msg);

    void error(String tag, String msg);

    void warning(String tag, String msg);

    void info(String tag, String msg);

    void verbose(String tag, String msg);

    void wtf(String tag, String msg);
}
