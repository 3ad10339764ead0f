/*
 * Acts as an uncaught-exception handler that formats the throwable and its chain of causes into
 * text and sends it through EventsManager as a crash report. It then passes the crash on to the
 * handler that was the default when the constructor ran.
 */
package com.soldanix;

import android.content.Context;

import com.soldanix.events.EventsManager;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
  private Thread.UncaughtExceptionHandler defaultHandler;
  private Context context;
  private StringBuilder stackTraceBuilder = new StringBuilder();

  public CrashReporter(Context context) {
    this.context = context;
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
  }


  @Override
  public void uncaughtException(final Thread t, final Throwable e) {
    // With no earlier default handler, the exception is neither reported nor passed on.
    if (defaultHandler != null) {
      // The builder is a field shared by the recursive formatException calls, so it is emptied
      // first to drop text from any earlier crash.
      stackTraceBuilder.setLength(0);
      String exceptionString = formatException(e);
      EventsManager eventsManager = EventsManager.getInstance(context);
      eventsManager.sendCrashReport(exceptionString);
      defaultHandler.uncaughtException(t, e);
    }
  }

  // Appends the exception and, recursively, its causes to the builder.
  private String formatException(final Throwable cause) {
    if (cause != null) {
      StackTraceElement[] elements = cause.getStackTrace();
      stackTraceBuilder.append("Exception: ")
              .append(cause.getClass().getName())
              .append("\n").append("Message: ")
              .append(cause.getMessage())
              .append("\nStacktrace:\n");
      for (StackTraceElement element : elements) {
        stackTraceBuilder.append("\t").append(element.toString()).append("\n");
      }
      formatException(cause.getCause());
    }
    // Each recursion level returns the whole builder text, and only the outermost result is used.
    return stackTraceBuilder.toString();
  }

}
