/*
 * Forwards the superclass callback a(int) to the parent implementation, then asks the shared
 * ControlActivities to reload its ad view.
 */
package com.dalvevo.escape1;

class FailedAdListener extends com.google.android.gms.ads.AdListener {
    final ControlActivities activities;

    FailedAdListener(ControlActivities activities) {
        super();
        this.activities = activities;
    }

    @Override
    public void a(int errorCode) {
        super.a(errorCode);
        activities.reloadAdView();
    }
}
