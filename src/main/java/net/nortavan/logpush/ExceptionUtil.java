/*
 * Turns a throwable's printed stack trace, causes included, into one string by printing it into a
 * StringWriter.
 */
package net.nortavan.logpush;

import java.io.PrintWriter;
import java.io.StringWriter;

final class ExceptionUtil {
    private ExceptionUtil() {
    }

    static String getStackTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
