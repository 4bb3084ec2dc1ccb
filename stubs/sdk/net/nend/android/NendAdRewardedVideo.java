/*
 * Stand-in for the nend SDK's rewarded video. loadAd() loads (LOAD_MS later the listener hears
 * onLoaded, or onFailedToLoad when the device reported no network); showAd() plays a loaded video:
 * the listener hears shown, started, completed, rewarded and closed after posting.
 */
package net.nend.android;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class NendAdRewardedVideo extends NendAdVideo {
    /** The stand-in's own code for a load without a network. */
    public static final int ERROR_NO_NETWORK = 1;
    private static final long LOAD_MS = 500;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NendAdRewardedListener listener;
    private boolean loaded;

    public NendAdRewardedVideo(Context context, int spotId, String apiKey) {
        this.context = context;
    }

    public void setAdListener(NendAdRewardedListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        final boolean online = info != null && info.isConnected();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loaded = online;
                if (online) {
                    listener.onLoaded(NendAdRewardedVideo.this);
                } else {
                    listener.onFailedToLoad(NendAdRewardedVideo.this, ERROR_NO_NETWORK);
                }
            }
        }, LOAD_MS);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void showAd(Activity activity) {
        final boolean play = loaded;
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                NendAdRewardedVideo video = NendAdRewardedVideo.this;
                if (!play) {
                    listener.onFailedToPlay(video);
                    return;
                }
                listener.onShown(video);
                listener.onStarted(video);
                listener.onCompleted(video);
                listener.onRewarded(video, new NendAdRewardItem());
                listener.onClosed(video);
            }
        });
    }
}
