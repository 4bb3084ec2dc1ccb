/*
 * Checks the game screen's ad objects under served settings. It covers the interstitial shown on
 * return and on back, the banner and the rewarded video reloading after failed loads, and the two
 * mediation adapters calling their listeners. The ActivityController drives the lifecycle moves,
 * Game.network sets the network state, and Game.idleFor moves the looper clock.
 */
package com.dalvevo.escape1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import android.os.Bundle;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class GameAdsTest extends Game {

    @Test
    public void interstitialShowsOnForegroundAndBackAndReloadsAfterClose() {
        Game.config("1", "0", "1");
        ActivityController<AdConfigActivity> controller = Game.launch();
        ControlActivities game = controller.get();
        Game.idleFor(500);
        // Half a second of looper time is enough for the first interstitial to load.
        assertTrue(game.interstitialAd.isLoaded());

        // Going through pause and stop back to resume counts as a return to the foreground, which
        // shows the loaded interstitial.
        controller.pause().stop().restart().start().resume();
        Game.idleFor(0);
        assertFalse(game.interstitialAd.isLoaded());
        assertTrue(game.interstitialAd.isLoading()); // closed, so loading again
        Game.idleFor(500);
        assertTrue(game.interstitialAd.isLoaded());

        // A video ad's leave brings no foreground ad.
        Game.click(game, R.string.next);
        // The prologue's next button plays a video and sets noAdRestore, which the following
        // return consumes instead of showing the interstitial.
        assertTrue(game.noAdRestore);
        controller.pause().stop().restart().start().resume();
        Game.idleFor(0);
        assertTrue(game.interstitialAd.isLoaded());
        assertFalse(game.noAdRestore);

        // Back shows the loaded interstitial and finishes the screen.
        game.onBackPressed();
        assertFalse(game.interstitialAd.isLoaded());
        assertTrue(game.isFinishing());
    }

    @Test
    public void bannerReloadsAfterFailedLoad() {
        // Offline before launch, so the banner's first load fails and it keeps retrying until the
        // network comes back within one second.
        Game.network(false);
        ControlActivities game = Game.launch().get();
        assertTrue(game.adView.isLoading());
        Game.idleFor(500);
        assertTrue(game.adView.isLoading()); // failed and reloading
        Game.network(true);
        Game.idleFor(1000);
        assertFalse(game.adView.isLoading());
        assertFalse(game.nendAdRewardedVideo.isLoaded()); // no nend load while offline
    }

    @Test
    public void nendReloadsAfterFailedLoad() {
        ControlActivities game = Game.launch().get();
        // The load fails while offline. The video is still not loaded 500 ms later but is loaded
        // after another 500 ms, so the retry comes after a delay rather than at once.
        Game.network(false);
        game.nendAdRewardedVideo.loadAd();
        Game.network(true);
        Game.idleFor(500);
        assertFalse(game.nendAdRewardedVideo.isLoaded());
        Game.idleFor(500);
        assertTrue(game.nendAdRewardedVideo.isLoaded());
    }

    @Test
    public void mediationAdaptersLoadAndShow() {
        ControlActivities game = Game.launch().get();
        List<String> calls = new ArrayList<>();
        // One proxy implements both listener interfaces and records each called method's name in
        // order, returning null for every call.
        Object events = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {
                CustomEventInterstitialListener.class, MediationRewardedVideoAdListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                });

        MaioAdapter maio = new MaioAdapter();
        maio.requestInterstitialAd(game, (CustomEventInterstitialListener) events,
                "{\"mediaId\":\"m1\",\"zoneId\":\"z1\"}", null, null);
        maio.showInterstitial();
        Game.idleFor(0);
        assertEquals(Arrays.asList("d", "f", "g"), calls); // loaded, opened, closed

        calls.clear();
        Bundle server = new Bundle();
        // The rewarded adapter gets its ids in the same JSON form as the interstitial call, under
        // the bundle's parameter key.
        server.putString("parameter", "{\"mediaId\":\"m1\",\"zoneId\":\"z2\"}");
        maio.initialize(game, null, null, (MediationRewardedVideoAdListener) events, server, null);
        Game.idleFor(0);
        maio.loadAd(null, server, null);
        maio.showVideo();
        Game.idleFor(0);
        // loaded, opened, started, rewarded, closed
        assertEquals(Arrays.asList("d", "b", "c", "a", "h"), calls);

        calls.clear();
        GAADMediationAdapter gaad = new GAADMediationAdapter();
        gaad.requestInterstitialAd(game, (CustomEventInterstitialListener) events, "fullscreen", null, null);
        gaad.showInterstitial();
        assertEquals(Arrays.asList("d", "g"), calls);
    }
}
