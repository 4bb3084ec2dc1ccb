/*
 * Implements the public tag API once for every LogPush backend: each public setTag and deleteTag
 * overload checks for null, passes the name (and any string value) through TagValidator, and hands
 * only the validated result to the protected setVerifiedTag or deleteVerifiedTag hooks that
 * subclasses fill in. Numeric overloads become strings first, so they get the same validation as
 * plain strings, while Date values skip value validation and go to their own hook. The public
 * methods are final, so subclasses cannot bypass this checking.
 */
package net.nortavan.logpush;

import android.os.Build;

import java.util.Date;

abstract class LogPushBase implements LogPush {
    protected abstract LogPush deleteVerifiedTag(String name);

    @Override
    public final LogPush deleteTag(String name) {
        // Null is rejected before validation, with the argument name as the exception message.
        if (name == null) throw new NullPointerException("name");
        return deleteVerifiedTag(TagValidator.validateName(name).getStringOrThrowException());
    }

    @Override
    public abstract LogPush flush();

    @Override
    public final LogPush setDeviceTags() {
        // Device tags go through the same validated setTag path as user tags; the launch time goes
        // in as a Date, not a string.
        setTagWithCurrentTime("latest_launch_time");
        setTag("OS", "Android");
        setTag("OS_version", Build.VERSION.RELEASE);
        setTag("language", DeviceInfo.getOsLanguage());
        setTag("timezone", DeviceInfo.getOsTimeZone());
        setTag("device_name", DeviceInfo.getDeviceName());
        return this;
    }

    /** Set a tag of the name with empty String value.
     * This is equivalent to {@code setTag(name, "")}.
     * @param name name of tag.
     * @return this instance to chain method calls.
     */
    @Override
    public final LogPush setTag(String name) {
        return setTag(name, "");
    }

    @Override
    public final LogPush setTag(String name, double value) {
        // Double.toString turns 1.5 into "1.5" but 2 into "2.0", so a whole double keeps a
        // trailing ".0" that the long overload would not produce.
        return setTag(name, Double.toString(value));
    }

    @Override
    public final LogPush setTag(String name, long value) {
        return setTag(name, Long.toString(value));
    }

    @Override
    public final LogPush setTag(String name, String value) {
        if (name == null) throw new NullPointerException("name");
        if (value == null) throw new NullPointerException("value");

        // The subclass receives the strings returned by the validator, not the raw arguments.
        return setVerifiedTag(TagValidator.validateName(name).getStringOrThrowException(),
                TagValidator.validateValue(value).getStringOrThrowException());
    }

    protected abstract LogPush setVerifiedTag(String verifiedName, String value);
    protected abstract LogPush setVerifiedTag(String verifiedName, Date value);

    @Override
    public final LogPush setTag(String name, Date value) {
        if (name == null) throw new NullPointerException("name");
        if (value == null) throw new NullPointerException("value");

        // Only the name is validated for Date tags; the Date value is passed on unchanged.
        return setVerifiedTag(TagValidator.validateName(name).getStringOrThrowException(), value);
    }

    @Override
    public final LogPush setTagWithCurrentTime(String name) {
        // The timestamp is taken when this method runs.
        return setTag(name, new Date());
    }
}
