/*
 * Forwards each LogAdapter level one-to-one to the matching android.util.Log call, tag and message
 * unchanged; LoggerSettings falls back to it when no adapter is set.
 */
package com.soldanix;

import android.util.Log;

public class AndroidLogAdapter implements LogAdapter {

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }


    @Override
    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void warning(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void wtf(String tag, String msg) {
        // Log.wtf reports a condition that should never happen.
        Log.wtf(tag, msg);
    }
}
