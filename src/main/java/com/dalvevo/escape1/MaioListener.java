/*
 * Extends t and mirrors its callbacks onto the shared ControlActivities, mostly by logging. The
 * start, click and finish callbacks set noAdRestore. d(String) either ends a pending reward flow
 * by setting closeDelay and calling gonext on the current layout, or opens the hint and then runs
 * checkHintNoAd.
 */
package com.dalvevo.escape1;

import android.util.Log;

import jp.maio.sdk.android.t;

class MaioListener extends t {
    final ControlActivities activities;

    MaioListener(ControlActivities activities) {
        super();
        this.activities = activities;
    }

    @Override
    public void a() {
        Log.e("maio", "onInitialized");
    }

    @Override
    public void a(String zoneId, boolean newValue) {
        Log.e("maio", "onChangedCanShow");
    }

    @Override
    public void a(String zoneId) {
        Log.e("maio", "onOpenAd");
    }

    @Override
    public void b(String zoneId) {
        Log.e("maio", "onStartedAd");
        activities.noAdRestore = true;
    }

    @Override
    public void c(String zoneId){
        Log.e("maio", "onClickedAd");
        activities.noAdRestore = true;
    }

    @Override
    public void d(String zoneId) {
        // 広告終了後
        if (activities.rewardPending) {
            Log.e("maio", "onClosedAd　prologue_adshow");
            // Clearing rewardPending before gonext sends the next d(String) call down the hint
            // branch; closeDelay is set to 10 before gonext reads the layout.
            activities.rewardPending = false;
            activities.closeDelay = 10;
            activities.gonext(activities.currentLayout);
        } else {
            // Without a pending reward, openHint runs before checkHintNoAd.
            activities.openHint();
            Log.e("maio", "onClosedAd");
            activities.checkHintNoAd();
        }
    }

    @Override
    public void a(final jp.maio.sdk.android.f failNotificationReason, String zoneId) {
        Log.e("maio", "onFailed");
    }

    @Override
    public void a(int playtime, boolean skipped, final int duration, String zoneId) {
        Log.e("maio", "onFinishedAd");
        activities.noAdRestore = true;
    }
}
