/*
 * Stand-in for the Google Mobile Ads SDK's banner AdView: a plain view that a(AdRequest) loads;
 * LOAD_MS later the load is done, or the listener hears a(int) when the device reported no network.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loading;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void a(AdRequest request) {
        final boolean online = AdRequest.online(getContext());
        loading = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
                if (!online && listener != null) {
                    listener.a(AdRequest.ERROR_CODE_NETWORK_ERROR);
                }
            }
        }, AdRequest.LOAD_MS);
    }

    public boolean isLoading() {
        return loading;
    }
}
