package net.nortavan.logpush;

import android.content.pm.ApplicationInfo;

import java.io.File;

final class ApplicationInfoUtil {
    private ApplicationInfoUtil() {
    }

    /**
     * The time the installed package file was last modified, so an update of the app changes it.
     */
    static long getLastModified(ApplicationInfo applicationInfo) {
        return new File(applicationInfo.sourceDir).lastModified();
    }
}
