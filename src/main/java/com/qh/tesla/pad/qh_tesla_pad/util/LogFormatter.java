/*
 * Builds a log line prefixed with the current thread's ID and with the class, method and line of a
 * frame picked from a freshly captured stack trace.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import java.util.Locale;

public class LogFormatter {

    public static String formatLogMessage(String msg, Object... args) {
        if (args != null) {
            // args is null only when a null array is passed explicitly. With no arguments the
            // varargs array is empty, so msg still goes through format and a literal percent sign
            // must be written as %%.
            msg = String.format(Locale.US, msg, args);
        }
        StackTraceElement[] stackElements = new Throwable().fillInStackTrace().getStackTrace();
        String classMethod = "<unknown>";
        // Index 0 is this method's own frame, so the scan starts at 1 and stops at the first frame
        // the check accepts.
        for (int i = 1; i < stackElements.length; i++) {
            if (!stackElements[i].getClass().equals(LogFormatter.class)) {
                String klass = stackElements[i].getClassName();
                // Drops the package and then any outer-class prefix, so a.b.Outer$Inner becomes
                // Inner.
                klass = klass.substring(klass.lastIndexOf('.') + 1);
                klass = klass.substring(klass.lastIndexOf('$') + 1);

                classMethod = klass + "." + stackElements[i].getMethodName() + "." + stackElements[i].getLineNumber();
                break;
            }
        }
        return String.format(Locale.US, "[%d] %s: %s", Thread.currentThread().getId(), classMethod, msg);
    }
}
