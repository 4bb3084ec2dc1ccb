/*
 * Base class for the game screen tests. Before each test it resets the StubServer, and after each
 * test it clears the LogPush static. Its helpers serve the ad settings XML, launch
 * AdConfigActivity and wait for its background fetches. They drive the UI by finding shown buttons
 * by their text and running the main looper. The looper runs either for a span of fake time with
 * idleFor, or in real time with waitFor until a condition holds, so that background threads can
 * finish.
 */
package com.dalvevo.escape1;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import net.nortavan.logpush.LogPushManager;

import stubserver.StubServer;

/** The game screen's tests against the stand-in server, and their helpers: launch, waits, clicks. */
@RunWith(RobolectricTestRunner.class)
public abstract class Game {
    static final String CONFIG = "/ad/escape1android.xml";
    StubServer server;

    @Before
    public void setUpServer() {
        server = StubServer.start();
        server.reset();
    }

    /** Serves the ad settings with these rewardedvideo, hintnoad and prologuead values (clear, back, foreground "1"). */
    static void config(String rewardedVideo, String hintNoAd, String prologueAd) {
        StubServer.start().answer(CONFIG, 200, "<ad><clear>1</clear><back>1</back><foreground>1</foreground><rewardedvideo>"
                + rewardedVideo + "</rewardedvideo><hintnoad>" + hintNoAd + "</hintnoad><prologuead>" + prologueAd
                + "</prologuead></ad>");
    }

    /** Creates the game screen and waits until its ad settings and new-app URL have been fetched. */
    static ActivityController<AdConfigActivity> launch() {
        StubServer.start();
        // The ad flags are static and outlive an activity, so they are cleared first; otherwise
        // the wait below could pass on values left by an earlier launch.
        ControlActivities.clearAd = ControlActivities.backAd = ControlActivities.foregroundAd = null;
        ControlActivities.rewardedVideoAd = ControlActivities.hintNoAd = ControlActivities.prologueAd = null;
        ActivityController<AdConfigActivity> controller = Robolectric.buildActivity(AdConfigActivity.class).setup();
        AdConfigActivity game = controller.get();
        // Both fetches finish off the main thread, so this polls in real time and fails if they
        // are not both in within 5 s.
        waitFor(() -> ControlActivities.prologueAd != null && game.newAppUrl != null);
        return controller;
    }

    /** Stops the LogPush instance that the game screen started, as a new process would have none. */
    @After
    public void forgetLogPush() throws Exception {
        // Reaches the private static field by reflection, stops the instance found there and nulls
        // the field, so the next test's screen starts its own.
        Field field = LogPushManager.class.getDeclaredField("logPushWithSettings");
        field.setAccessible(true);
        Object logPush = field.get(null);
        if (logPush != null) {
            Method stop = logPush.getClass().getDeclaredMethod("stop");
            stop.setAccessible(true);
            stop.invoke(logPush);
        }
        field.set(null, null);
    }

    static void idleFor(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds; background threads and timers get up to 5 s. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        // Runs pending main-thread work once before the first check, so a condition met by
        // already-queued work needs no sleep.
        shadowOf(getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Sleeps in real time so background threads can progress, then idles again to run
                // whatever they posted.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    static boolean shown(ControlActivities game, int id) {
        return game.findViewById(id).isShown();
    }

    /** Clicks the shown button with this text. */
    static void click(ControlActivities game, int text) {
        // Searches the whole window from its decor view; the first shown match in depth-first
        // order wins.
        Button button = find(game.getWindow().getDecorView(), game.getString(text));
        assertTrue("no button " + game.getString(text), button != null);
        button.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Button find(View view, String text) {
        // Hidden buttons are skipped, so a button with the same text in a hidden layout cannot
        // take the click from the shown one.
        if (view instanceof Button && view.isShown() && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** From the prologue (its video off) into the room. */
    static void toRoom(ControlActivities game) {
        click(game, R.string.next);
        // Waits exactly the screen's own closeDelay, read from its field, so the wait tracks that
        // value if it changes.
        idleFor(game.closeDelay);
        assertTrue(shown(game, R.id.room));
    }

    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
