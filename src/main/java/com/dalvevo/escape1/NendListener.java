/*
 * Handles nend rewarded-video events for the shared ControlActivities. Click, information, start
 * and show events set noAdRestore, and a load failure retries through loadRewardedAdIfOnline. With
 * rewardPending set, completion moves on through gonext and closing clears the flag; without it,
 * closing opens the hint. Every close then runs checkHintNoAd and asks for another rewarded ad.
 */
package com.dalvevo.escape1;

import android.util.Log;

import net.nend.android.NendAdRewardItem;
import net.nend.android.NendAdRewardedListener;
import net.nend.android.NendAdVideo;

class NendListener implements NendAdRewardedListener
{
    final ControlActivities activities;

    NendListener(ControlActivities activities)
    {
        this.activities = activities;
    }

    @Override
    public void onAdClicked(NendAdVideo nendAdVideo)
    {
        Log.e("mNendAd", "onAdClicked");
        activities.noAdRestore = true;

    }
    @Override
    public void onInformationClicked(NendAdVideo nendAdVideo) {
        Log.e("mNendAd", "onInformationClicked");
        activities.noAdRestore = true;
    }
    @Override
    public void onStarted(NendAdVideo nendAdVideo) {
        Log.e("mNendAd", "onStarted");
        activities.noAdRestore = true;
    }

    @Override
    public void onStopped(NendAdVideo nendAdVideo) {
        Log.e("mNendAd", "onStopped");
    }

    @Override
    public void onShown(NendAdVideo nendAdVideo) {
        Log.e("mNendAd", "onShown");
        activities.noAdRestore = true;
    }
    @Override
    public void onLoaded(NendAdVideo nendAdVideo) {
        Log.e("mNendAd", "Load完了");
    }
    @Override
    public void onFailedToLoad(NendAdVideo nendAdVideo, int errorCode) {
        Log.e("NendAdSample", "errorCode:" + errorCode);
        // Every load failure triggers another attempt, with no count or delay kept here.
        activities.loadRewardedAdIfOnline();
    }
    // ロードした動画の再生に失敗した場合に呼び出される。
    @Override
    public void onFailedToPlay(NendAdVideo nendAdVideo) {
    }

    //コンテンツ再生が完了した時に呼び出される
    @Override
    public void onCompleted(NendAdVideo nendAdVideo) {
        Log.e("mNendAd", "onCompleted");

        // rewardPending is left set here and cleared in onClosed, so gonext runs on completion and
        // the later close only resets the flag.
        if (activities.rewardPending) {
            Log.e("nend", "onCompleted　prologue_adshow");
            activities.closeDelay = 10;
            activities.gonext(activities.currentLayout);
        }

    }

    @Override
    public void onClosed(NendAdVideo nendAdVideo)
    {
        Log.e("mNendAd", "onClosed");

        // 動画広告が閉じたことを検知す
        if (activities.rewardPending) {
            // If onCompleted did not run for this video, clearing the flag here means gonext is
            // never called for this reward.
            activities.rewardPending = false;
            Log.e("nend", "onClosedAd　prologue_adshow");
        } else {
            activities.openHint();
        }

        // Runs after both branches, followed by a request for the next rewarded ad.
        activities.checkHintNoAd();
        activities.loadRewardedAdIfOnline();
    }

    //リワードが発生した時に呼び出される
    @Override
    public void onRewarded(NendAdVideo nendAdVideo, NendAdRewardItem rewardItem) {
    }
}
