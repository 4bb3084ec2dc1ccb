/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd. a(AdRequest) loads (LOAD_MS later it is
 * loaded, or the listener hears a(int) when the device reported no network); show() uses up a
 * loaded ad and the listener hears a() (closed) after posting.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void a(AdRequest request) {
        final boolean online = AdRequest.online(context);
        loading = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                loaded = online;
                if (!online && listener != null) {
                    listener.a(AdRequest.ERROR_CODE_NETWORK_ERROR);
                }
            }
        }, AdRequest.LOAD_MS);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a();
                }
            }
        });
    }
}
