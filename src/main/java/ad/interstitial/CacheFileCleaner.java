package ad.interstitial;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Deletes a cached interstitial page from app-private files and turns off its matching enabled
 * preference.
 */
class CacheFileCleaner {
    static int cacheOrientation = Configuration.ORIENTATION_UNDEFINED;

    static void clearCache(Activity activity) {
        if (activity == null) {
            GoodAdUtils.log("activityがnullです", LogLevel.ERROR);
            return;
        }

        deleteCacheFile(activity, cacheOrientation);
        // Reset after use, so the next call deletes the ".1" file unless cacheOrientation is set
        // again.
        cacheOrientation = Configuration.ORIENTATION_UNDEFINED;
    }

    /**
     * ORIENTATION_LANDSCAPE selects the ".2" file and "cacheFileEnabledL". Any other orientation
     * selects the ".1" file and "cacheFileEnabledP". If the file is absent, the preference is left
     * unchanged.
     */
    static void deleteCacheFile(Activity activity, int orientation) {
        String cacheFileKey;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!activity.getFileStreamPath("interstitialCache.2.html").exists()) {
                return;
            }

            GoodAdUtils.log("削除 Cache File=" + activity.getFileStreamPath("interstitialCache.2.html").getAbsolutePath(), LogLevel.INFO);
            activity.getFileStreamPath("interstitialCache.2.html").delete();
            cacheFileKey = "cacheFileEnabledL";
        } else {
            if (!activity.getFileStreamPath("interstitialCache.1.html").exists()) {
                return;
            }

            GoodAdUtils.log("削除 Cache File=" + activity.getFileStreamPath("interstitialCache.1.html").getAbsolutePath(), LogLevel.INFO);
            activity.getFileStreamPath("interstitialCache.1.html").delete();
            cacheFileKey = "cacheFileEnabledP";
        }

        GoodAdUtils.setBooleanPreference(activity, cacheFileKey, false);
    }
}
