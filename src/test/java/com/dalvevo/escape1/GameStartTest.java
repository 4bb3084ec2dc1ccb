/*
 * Drives the app's start under Robolectric, from the splash screen to the game screen, against the
 * stub server and helpers it inherits from Game. The first test checks three things: the splash's
 * timed hand-off, the prologue shown first, and the settings, promo image and update URL that load
 * in the background. The second checks that launching registers a device and that push opens are
 * reported both when the push starts the app and when it arrives later as a new intent. The third
 * checks that failed fetches leave every setting at "0" and the update link at its default.
 */
package com.dalvevo.escape1;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class GameStartTest extends Game {

    @Test
    public void splashOpensGameScreenWhichLoadsSettingsUrlAndPromoImage() {
        // The settings are static fields that outlive a test, so this is cleared to let the later
        // wait see the value this launch loads rather than one left behind.
        ControlActivities.prologueAd = null;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1900 ms plus 100 ms brackets the hand-off: nothing has started at 1900 ms, and the game
        // screen has started by 2000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AdConfigActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The game screen is built from the exact intent the splash started, so anything the
        // splash put in it arrives as well.
        AdConfigActivity game = Robolectric.buildActivity(AdConfigActivity.class, next).setup().get();
        assertTrue(Game.shown(game, R.id.prologue));
        assertFalse(Game.shown(game, R.id.room));
        assertEquals(game.getString(R.string.prologue1), game.messageView.getText().toString());
        // Settings, update URL and image load off the main thread, so the test polls until all of
        // them are present before it asserts.
        Game.waitFor(() -> ControlActivities.prologueAd != null && game.newAppUrl != null
                && game.imageView != null && game.imageView.getDrawable() != null);
        // These values come from the stub server's config answer: every setting is "1" except
        // hintNoAd, which is "0".
        assertEquals("1", ControlActivities.clearAd);
        assertEquals("1", ControlActivities.backAd);
        assertEquals("1", ControlActivities.foregroundAd);
        assertEquals("1", ControlActivities.rewardedVideoAd);
        assertEquals("0", ControlActivities.hintNoAd);
        assertEquals("1", ControlActivities.prologueAd);
        assertEquals(128, ((BitmapDrawable) game.imageView.getDrawable()).getBitmap().getWidth());

        // The update button opens the fetched URL through an ACTION_VIEW intent.
        game.findViewById(R.id.appnew).performClick();
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://updates.example/new_escape", view.getDataString());
    }

    @Test
    public void logPushRegistersAndTakesPushOpensAtLaunchAndLater() throws Exception {
        Game.launch();
        Game.waitFor(() -> server.push.devices.size() == 1);
        // The registration body sent to /device carries the application id "escape1".
        assertEquals("escape1", new JSONObject(server.received("/device").get(0).body).getString("applicationId"));

        // Opened from a push: the splash hands its extras on to the game screen.
        Intent push = new Intent().putExtra("logpush", "{\"push_token\":\"p1\"}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        // Two seconds covers the splash's delay, so it has started the game screen with the push
        // extras passed on.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        ActivityController<AdConfigActivity> game = Robolectric.buildActivity(AdConfigActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        Game.waitFor(() -> server.push.opens.size() == 1);
        assertEquals("p1", server.push.opens.get(0).getString("pushToken"));

        // A push that arrives while the game screen is open comes in through onNewIntent and is
        // reported as a second open.
        game.newIntent(new Intent().putExtra("logpush", "{\"push_token\":\"p2\"}"));
        Game.waitFor(() -> server.push.opens.size() == 2);
        assertEquals("p2", server.push.opens.get(1).getString("pushToken"));
    }

    @Test
    public void failedFetchesFallBackToSettingsOffAndDefaultUrl() {
        // The config fails with a server error, while the ad XML and the promo image are missing.
        server.answer(Game.CONFIG, 500, "");
        server.answer("/ad/new_escape_android.xml", 404, "");
        server.answer("/pr/and_d_new.png", 404, "");
        AdConfigActivity game = Game.launch().get();
        for (String setting : new String[] {ControlActivities.clearAd, ControlActivities.backAd,
                ControlActivities.foregroundAd, ControlActivities.rewardedVideoAd, ControlActivities.hintNoAd,
                ControlActivities.prologueAd}) {
            assertEquals("0", setting);
        }
        // When the ad XML fails, the URL falls back to the bare default with no path.
        assertEquals("https://updates.example", game.newAppUrl);
        game.findViewById(R.id.appnew).performClick();
        assertEquals("https://updates.example", shadowOf(game).getNextStartedActivity().getDataString());
    }
}
