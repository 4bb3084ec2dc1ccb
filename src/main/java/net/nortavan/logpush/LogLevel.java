package net.nortavan.logpush;

/**
 * Log levels, lowest first. A logger writes the messages whose level is at or above its own, so
 * None writes nothing.
 */
public enum LogLevel {
    Verbose(2),
    Debug(3),
    Info(4),
    Warning(5),
    Error(6),
    None(Integer.MAX_VALUE);

    private final int n;

    LogLevel(int n) {
        this.n = n;
    }

    public int getN() {
        return n;
    }
}
