package net.nortavan.logpush;

/**
 * A unit of work that RetryableExecution runs on the handler: a RetryableException or a
 * RuntimeException asks for a retry, any other TaskException gives up.
 */
abstract class RetryableTask<T> {
    public abstract T attempt(RichHandler handler) throws TaskException;

    public abstract String getName();

    void onFinished(T result) {
    }

    void onGiveUp(Throwable t) {
    }
}
