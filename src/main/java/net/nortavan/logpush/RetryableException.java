/*
 * TaskException subtype that can be built from a message or a cause.
 */
package net.nortavan.logpush;

final class RetryableException extends TaskException {
    RetryableException(String message) {
        super(message);
    }

    RetryableException(Throwable cause) {
        super(cause);
    }
}
