/*
 * Reads the default locale's language, the default time zone ID, the Android release string and
 * the model name, each fresh from the platform on every call.
 */
package net.nortavan.logpush;

import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

final class DeviceInfo {
    private DeviceInfo() {
    }

    static String getOsLanguage() {
        return Locale.getDefault().getLanguage();
    }

    static String getOsTimeZone() {
        return TimeZone.getDefault().getID();
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    static String getDeviceName() {
        return Build.MODEL;
    }
}
