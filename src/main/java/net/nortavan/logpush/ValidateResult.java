/*
 * Carries the outcome of validating a string: the accepted value, possibly with a warning, or only
 * a fatal message. getStringOrThrowException turns a fatal result into an
 * IllegalArgumentException; otherwise it logs any warning to the user logger and returns the
 * value.
 */
package net.nortavan.logpush;

import lombok.Data;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Data
final class ValidateResult {
    private final static String TAG = ValidateResult.class.getSimpleName();
    private final String string;
    private final String warning;
    private final String fatal;

    /**
     * The argument is the error message, not a value, so string stays null.
     */
    static ValidateResult fatal(String string) {
        return new ValidateResult(null, null, string);
    }

    static ValidateResult ok(String string) {
        return new ValidateResult(string, null, null);
    }
    static ValidateResult warn(String string, String warning) {
        return new ValidateResult(string, warning, null);
    }

    String getStringOrThrowException() {
        if (this.isFatal()) {
            throw new IllegalArgumentException(fatal);
        } else {
            if (warning != null) {
                Logger.user.w(TAG, warning);
            }
            return string;
        }
    }

    boolean isFatal() {
        return fatal != null;
    }
}
