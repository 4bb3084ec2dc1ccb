/*
 * Filters android.util.Log output and prefixes every tag for the library. There are two shared
 * instances: user, which starts at Info, and lib, which starts at None; the library code uses each
 * directly. Each logging method writes only when the instance's level passes shouldLog for that
 * method's fixed level, and the three-argument form adds the exception to the log call.
 */
package net.nortavan.logpush;

import android.util.Log;

final public class Logger {
    public static final Logger user = new Logger(LogLevel.Info);
    public static final Logger lib = new Logger(LogLevel.None);

    private LogLevel level;
    static final String TAG_PREFIX = "LogPush-";

    private String getTag(String tag) {
        // For example, the tag "LogPushManager" becomes "LogPush-LogPushManager".
        return TAG_PREFIX + tag;
    }

    private boolean shouldLog(LogLevel loggableLevel) {
        // A message is written when the configured level's getN is at most the message level's
        // getN, so a level with a smaller number lets more messages through.
        return level.getN() <= loggableLevel.getN();
    }

    private Logger(LogLevel level) {
        this.level = level;
    }

    public LogLevel getLevel() {
        return level;
    }

    /**
     * Null is rejected here because shouldLog would otherwise fail on level.getN() at the next log
     * call.
     */
    public void setLevel(LogLevel level) {
        if (level == null) {
            throw new NullPointerException("level");
        } else {
            this.level = level;
        }
    }

    void w(String tag, String msg) {
        if (shouldLog(LogLevel.Warning)) {
            Log.w(getTag(tag), msg);
        }
    }

    void w(String tag, String msg, Exception e) {
        if (shouldLog(LogLevel.Warning)) {
            Log.w(getTag(tag), msg, e);
        }
    }

    void v(String tag, String msg) {
        if (shouldLog(LogLevel.Verbose)) {
            Log.v(getTag(tag), msg);
        }
    }

    void v(String tag, String msg, Exception e) {
        if (shouldLog(LogLevel.Verbose)) {
            Log.v(getTag(tag), msg, e);
        }
    }

    void d(String tag, String msg) {
        if (shouldLog(LogLevel.Debug)) {
            Log.d(getTag(tag), msg);
        }
    }

    void d(String tag, String msg, Exception e) {
        if (shouldLog(LogLevel.Debug)) {
            Log.d(getTag(tag), msg, e);
        }
    }

    void i(String tag, String msg) {
        if (shouldLog(LogLevel.Info)) {
            Log.i(getTag(tag), msg);
        }
    }

    void i(String tag, String msg, Exception e) {
        if (shouldLog(LogLevel.Info)) {
            Log.i(getTag(tag), msg, e);
        }
    }

    void e(String tag, String msg) {
        if (shouldLog(LogLevel.Error)) {
            Log.e(getTag(tag), msg);
        }
    }

    void e(String tag, String msg, Exception e) {
        if (shouldLog(LogLevel.Error)) {
            Log.e(getTag(tag), msg, e);
        }
    }

    void e(String tag, Exception e) {
        // Logs with an empty message, so only the exception's text and stack trace carry
        // information.
        e(tag, "", e);
    }
}
