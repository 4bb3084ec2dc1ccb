/*
 * Wraps the app-private SharedPreferences file named LogPushSDK with typed get and put helpers for
 * the SDK's stored keys. Writes use apply, so memory is updated at once and the disk is written
 * asynchronously. Enums are stored as their name() string and read back with Enum.valueOf.
 */
package net.nortavan.logpush;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences represents SharedPreferences wrapper with defined keys
 */
final class Preferences {
    public static final String NAME = "LogPushSDK";
    public static final String ENVIRONMENT_ID_KEY = "environment";
    public static final String SENDER_ID_KEY = "senderId";
    public static final String TOKEN_KEY = "token";
    public static final String APPLICATION_ID_KEY = "applicationId";
    public static final String TOKEN_SAVED_AT = "tokenSavedAt";
    public static final String FEATURE_LAST_SENT_KEY = "featureLastSent";
    public static final String APP_LAST_MODIFIED = "appLastModified";

    private static final String TAG = Preferences.class.getSimpleName();
    private final SharedPreferences pref;

    Preferences(Context context) {
        pref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    <T extends Enum<T>> T getEnum(String key, Class<T> enumClass) {
        // A missing key gives null. A stored name that matches no constant of enumClass also gives
        // null, after being logged, instead of throwing.
        String s = getString(key);
        if (s == null) {
            return null;
        }
        try {
            return Enum.valueOf(enumClass, s);
        } catch (RuntimeException e) {
            Logger.lib.e(TAG, e);
            return null;
        }
    }

    long getLong(String key, long defValue) {
        return pref.getLong(key, defValue);
    }

    String getString(String key) {
        return pref.getString(key, null);
    }

    <T extends Enum<T>> void putEnum(String key, T value) {
        // A null value throws NullPointerException here, before anything is written.
        putString(key, value.name());
    }

    void putLong(String key, long value) {
        pref.edit().putLong(key, value).apply();
    }

    void putString(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    /**
     * Removing a key that is absent leaves the file unchanged, and later reads return their
     * default.
     */
    void remove(String key) {
        pref.edit().remove(key).apply();
    }
}
