/*
 * Adapts an interstitial mediation request to AdManager. requestInterstitialAd turns the server
 * parameter into two display flags and keeps the context as the activity along with the listener.
 * showInterstitial then passes those flags to AdManager.showAdWithFlags. requestInterstitialAd
 * must run first, because showInterstitial uses the stored activity and listener.
 */
package com.dalvevo.escape1;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ad.interstitial.AdManager;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class GAADMediationAdapter implements CustomEventInterstitial {
    private Activity activity;
    private CustomEventInterstitialListener listener;
    private boolean movieEnabled = false;
    private boolean fullscreenEnabled = false;
    @Override
    public void onDestroy() {
    }
    @Override
    public void onPause() {
    }
    @Override
    public void onResume() {
    }
    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener mListener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle extras) {

        // An empty or null parameter, or "random", sets both flags, "fullscreen" or "movie" sets
        // one, and any other value sets neither; flags are only ever set to true, so they
        // accumulate across calls on one instance.
        if (TextUtils.isEmpty(serverParameter) || serverParameter.equals("random")) {
            fullscreenEnabled = true;
            movieEnabled = true;
        } else if (serverParameter.equals("fullscreen")) {
            fullscreenEnabled = true;
        } else if (serverParameter.equals("movie")) {
            movieEnabled = true;
        }

        if (context != null) {
            // The cast throws ClassCastException for a context that is not an Activity, and a null
            // context keeps the earlier activity.
            activity = (Activity) context;
        }

        if (mListener != null) {
            this.listener = mListener;
            this.listener.d();
        }
    }
    @Override
    public void showInterstitial() {
        AdManager.showAdWithFlags(activity, null, movieEnabled, fullscreenEnabled);
        listener.g();
    }
}
