/*
 * Holds the shared ControlActivities and, when the superclass calls a(), passes the result of a
 * new AdRequest.Builder to its interstitialAd and logs the call.
 */
package com.dalvevo.escape1;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;

class ClosedAdListener extends com.google.android.gms.ads.AdListener {
    final ControlActivities activities;

    ClosedAdListener(ControlActivities activities) {
        super();
        this.activities = activities;
    }

    @Override
    public void a() {
        // ad closed.
        activities.interstitialAd.a(new AdRequest.Builder().a());
        Log.d("onAdClosed", "onAdClosed");
    }
}
