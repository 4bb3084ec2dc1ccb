/*
 * Stand-in for the maio SDK's entry point: a(Activity, mediaId, listener) starts it (the listener
 * hears a() after posting), c(zoneId) tells whether a video can show (started and the device
 * reports a network), d(zoneId) shows one: the listener hears opened, started, finished and closed
 * after posting, or a failure when none can show.
 */
package jp.maio.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public final class r {
    private static final int VIDEO_SECONDS = 30;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Context context;
    private static u listener;

    private r() {
    }

    public static void a(Activity activity, String mediaId, final u maioListener) {
        context = activity.getApplicationContext();
        listener = maioListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                maioListener.a();
            }
        });
    }

    public static boolean c(String zoneId) {
        if (context == null) {
            return false;
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void d(final String zoneId) {
        final u shown = listener;
        if (shown == null) {
            return;
        }
        final boolean canShow = c(zoneId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!canShow) {
                    shown.a(f.NETWORK, zoneId);
                    return;
                }
                shown.a(zoneId);
                shown.b(zoneId);
                shown.a(VIDEO_SECONDS, false, VIDEO_SECONDS, zoneId);
                shown.d(zoneId);
            }
        });
    }
}
