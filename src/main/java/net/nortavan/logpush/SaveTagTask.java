/*
 * Retryable task that stores one tag in the local database through LPDbAdapter.addTag, with either
 * a string value or a date-time value. The constructors reject nulls and run the name, and a
 * string value, through TagValidator before anything is queued. Bad input therefore fails when the
 * task is built, not during an attempt.
 */
package net.nortavan.logpush;

import java.util.Date;

final class SaveTagTask extends RetryableTask<Void> {
    private static final String TAG = SaveTagTask.class.getSimpleName();

    private final LPDbAdapter lpDbAdapter;
    private final String name;
    private final String stringValue;
    private final Date dateTimeValue;

    SaveTagTask(LPDbAdapter lpDbAdapter, String name, String stringValue) {
        if (lpDbAdapter == null) {
            throw new NullPointerException("lpDbAdapter");
        }
        if (name == null) {
            throw new NullPointerException("name");
        }
        if (stringValue == null) {
            throw new NullPointerException("stringValue");
        }
        this.lpDbAdapter = lpDbAdapter;
        this.name = TagValidator.validateName(name).getStringOrThrowException();
        // For a value longer than 128 chars, validateValue returns a warn result holding only the
        // first 128 chars. That shortened string is what gets stored.
        this.stringValue = TagValidator.validateValue(stringValue).getStringOrThrowException();
        this.dateTimeValue = null;
    }

    SaveTagTask(LPDbAdapter lpDbAdapter, String name, Date dateTimeValue) {
        if (lpDbAdapter == null) {
            throw new NullPointerException("lpDbAdapter");
        }
        if (name == null) {
            throw new NullPointerException("name");
        }
        if (dateTimeValue == null) {
            throw new NullPointerException("dateTimeValue");
        }
        this.lpDbAdapter = lpDbAdapter;
        this.name = TagValidator.validateName(name).getStringOrThrowException();
        this.stringValue = null;
        this.dateTimeValue = dateTimeValue;
    }

    /**
     * Each constructor sets exactly one of stringValue and dateTimeValue, so this null check
     * selects which addTag overload runs.
     */
    public Void attempt(RichHandler richHandler) {
        if (stringValue != null) {
            lpDbAdapter.addTag(name, stringValue);
        }
        else {
            lpDbAdapter.addTag(name, dateTimeValue);
        }
        return null;
    }

    public String getName() {
        return TAG;
    }
}
