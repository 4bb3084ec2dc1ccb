package net.nortavan.logpush;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class IntentUtil {
    private static final String TAG = IntentUtil.class.getSimpleName();

    /**
     * Open the url with ACTION_VIEW intent.
     *
     * @param context Context.
     * @param uri     Launch url.
     */
    static void openUrl(Context context, Uri uri) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (uri == null) {
            throw new NullPointerException("uri");
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Needed because the context may not be an Activity, such as a receiver context; without
        // it startActivity throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Open the url with ACTION_VIEW intent.
     *
     * @param context Context.
     * @param url     Launch url.
     */
    static void openUrl(Context context, String url) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (url == null) {
            throw new NullPointerException("uri");
        }

        Uri uri = Uri.parse(url);
        openUrl(context, uri);
    }

    /**
     * Open the url with ACTION_VIEW intent. Catches RuntimeException.
     *
     * @param context context.
     * @param url     launch url.
     */
    static void tryOpenUrl(Context context, String url) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        if (url == null) {
            throw new NullPointerException("uri");
        }

        try {
            openUrl(context, url);
        } catch (RuntimeException e) {
            Logger.user.i(TAG, "Failed to open url: " + url + ", " + e.getMessage());
        }
    }
}
