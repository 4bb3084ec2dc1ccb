/*
 * TaskException subtype that only wraps a cause.
 */
package net.nortavan.logpush;

final class UnrecoverableException extends TaskException {
    UnrecoverableException(Throwable cause) {
        super(cause);
    }
}
