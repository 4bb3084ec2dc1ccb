/*
 * Checked exception built from a message or a cause; RetryableException and UnrecoverableException
 * extend it.
 */
package net.nortavan.logpush;

class TaskException extends Exception {
    TaskException(String message) {
        super(message);
    }

    TaskException(Throwable cause) {
        super(cause);
    }
}
