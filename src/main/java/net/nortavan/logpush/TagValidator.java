/*
 * Checks tag names and string values before they are stored. A name must be 1 to 64 characters
 * drawn from ASCII letters, digits and underscore; anything else gets a fatal result with a
 * message. A value longer than 128 characters is cut to its first 128 with a warning. Any shorter
 * value, including an empty one, is accepted unchanged.
 */
package net.nortavan.logpush;

import java.util.regex.Pattern;

final class TagValidator {
    /**
     * The star also matches the empty string; empty names are rejected separately by the length
     * check.
     */
    final static Pattern namePattern = Pattern.compile("[a-zA-Z0-9_]*");

    private TagValidator() {
    }

    static ValidateResult validateName(String name) {
        if (name == null) {
            throw new NullPointerException("name");
        }

        // length() is never negative, so this branch catches only the empty name.
        if (name.length() <= 0) {
            return ValidateResult.fatal("Tag name must not be empty");
        } else if (name.length() > 64) {
            return ValidateResult.fatal("Tag name exceeds the size limit (64 chars)");
        } else if (!namePattern.matcher(name).matches()) {
            return ValidateResult.fatal("Tag name contains invalid character(s). Valid characters are a-z, A-Z, 0-9 and _.");
        } else {
            return ValidateResult.ok(name);
        }
    }

    static ValidateResult validateValue(String stringValue) {
        if (stringValue == null) {
            throw new NullPointerException("stringValue");
        }

        if (stringValue.length() > 128) {
            final int maxLength = 128;
            // Example: a 130-character value keeps characters 0 to 127, while the warning message
            // still carries the full original.
            final String trimmedStringValue = stringValue.substring(0, maxLength);
            return ValidateResult.warn(trimmedStringValue,
                    "Tag value exceeds the size limit (128 chars). Overflow chars are trimmed. Specified value: " + stringValue);
        } else {
            return ValidateResult.ok(stringValue);
        }
    }
}
