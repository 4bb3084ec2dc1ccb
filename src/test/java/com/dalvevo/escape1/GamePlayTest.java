/*
 * Plays the game screen through its layouts, from prologue to room, hint, game over and ending,
 * under different ad settings. currentLayout reads 0 for the prologue, 1 for the room and 2 for
 * the ending. A layout switch waits closeDelay of looper time after the click. Timed behaviour
 * runs on fake time through idleFor, while Thread.sleep and waitFor cover timers and background
 * work that run in real time.
 */
package com.dalvevo.escape1;

import static com.dalvevo.escape1.Game.click;
import static com.dalvevo.escape1.Game.shown;
import static com.dalvevo.escape1.Game.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class GamePlayTest extends Game {

    @Test
    public void prologueLeavesAtOnceOrAfterItsMaioOrNendVideo() {
        Game.config("1", "0", "0");
        ControlActivities game = Game.launch().get();
        click(game, R.string.next);
        // The switch is not immediate: the layout stays at 0 until closeDelay has passed.
        assertEquals(0, game.currentLayout);
        Game.idleFor(game.closeDelay);
        assertEquals(1, game.currentLayout);
        assertTrue(shown(game, R.id.room));
        assertFalse(shown(game, R.id.prologue));

        // Runs once with each rewardedvideo value; in both cases prologuead 1 makes the next
        // button play a video.
        for (String rewardedVideo : new String[] {"1", "0"}) {
            Game.config(rewardedVideo, "0", "1");
            ControlActivities withVideo = Game.launch().get();
            Game.idleFor(500); // the nend video loads
            click(withVideo, R.string.next);
            assertTrue(withVideo.noAdRestore); // the video played
            assertEquals(0, withVideo.currentLayout);
            // After the video, the room shows after only 10 ms of looper time.
            Game.idleFor(10);
            assertEquals(1, withVideo.currentLayout);
            assertTrue(shown(withVideo, R.id.room));
            // The video's reward does not open the hint here.
            assertFalse(withVideo.rewardPending);
            assertFalse(shown(withVideo, R.id.hint));
        }
    }

    @Test
    public void hintAlertPlaysMaioOrNendVideoThenOpensHint() {
        for (String rewardedVideo : new String[] {"1", "0"}) {
            Game.config(rewardedVideo, "0", "0");
            ControlActivities game = Game.launch().get();
            Game.idleFor(500);
            Game.toRoom(game);
            click(game, R.string.hint);
            // The ad alert appears only after background work, so this polls.
            waitFor(() -> shown(game, R.id.alert_hintad));
            assertTrue(shown(game, R.id.dummy_ad) && shown(game, R.id.hintad_close));
            assertFalse(shown(game, R.id.hint));
            click(game, R.string.watch);
            assertTrue(shown(game, R.id.hint));
            assertFalse(shown(game, R.id.alert_hintad) || shown(game, R.id.dummy_ad) || shown(game, R.id.hintad2_button));
            assertTrue(game.noAdRestore);
            assertEquals(1, game.currentLayout);
            Game.idleFor(500); // nend's close loads the next video
            // Only with rewardedvideo 0 must nendAdRewardedVideo be loaded again.
            assertTrue(rewardedVideo.equals("1") || game.nendAdRewardedVideo.isLoaded());
        }
    }

    @Test
    public void hintWithoutAdAndItsClosing() throws Exception {
        // hintnoad 1 opens the hint at once, without the ad alert.
        Game.config("1", "1", "0");
        ControlActivities game = Game.launch().get();
        Game.toRoom(game);
        click(game, R.string.hint);
        assertTrue(shown(game, R.id.hint));
        assertFalse(shown(game, R.id.alert_hintad));
        click(game, R.string.back);
        assertFalse(shown(game, R.id.hint));

        // Real sleeps are used because the auto-close runs on a real-time timer. Reopening 1.5 s
        // after the first opening puts the first opening's 3 s deadline inside the second showing.
        Thread.sleep(1500);
        click(game, R.string.hint);
        assertTrue(shown(game, R.id.hint));
        // the first opening's auto-close, 3 s after it, was cancelled by its closing
        Thread.sleep(2000);
        Game.idleFor(0);
        assertTrue(shown(game, R.id.hint));
        waitFor(() -> !shown(game, R.id.hint)); // closed by HintCloseTask

        Game.config("1", "0", "0");
        ControlActivities withAd = Game.launch().get();
        Game.toRoom(withAd);
        click(withAd, R.string.hint);
        waitFor(() -> shown(withAd, R.id.alert_hintad));
        // Closing the ad alert dismisses it and its ad without opening the hint.
        click(withAd, R.string.close);
        assertFalse(shown(withAd, R.id.alert_hintad) || shown(withAd, R.id.dummy_ad) || shown(withAd, R.id.hint));
    }

    @Test
    public void bombAtZeroEndsGameThenContinueOrTitle() {
        Game.config("1", "0", "0");
        ControlActivities game = Game.launch().get();
        Game.toRoom(game);
        // The room starts its countdown at 60, shown through the bomb string.
        assertEquals(game.getString(R.string.bomb, 60), game.messageView.getText().toString());
        // At 59 s of looper time nothing has ended; the 60th second brings the game over.
        Game.idleFor(59_000);
        assertFalse(shown(game, R.id.gameoverbom));
        Game.idleFor(1000);
        waitFor(() -> shown(game, R.id.logo_gameover));
        for (int id : new int[] {R.id.gameoverbom, R.id.bar_gotitle, R.id.bar_continue, R.id.twitter, R.id.ad3}) {
            assertTrue(shown(game, id));
        }
        // Continue restarts the countdown at 60.
        click(game, R.string.continue_game);
        assertFalse(shown(game, R.id.logo_gameover) || shown(game, R.id.gameoverbom));
        assertEquals(game.getString(R.string.bomb, 60), game.messageView.getText().toString());

        // Another full 60 s ends the game again, and the title button goes back to the prologue
        // layout.
        Game.idleFor(60_000);
        waitFor(() -> shown(game, R.id.logo_gameover));
        click(game, R.string.title);
        assertEquals(0, game.currentLayout);
        assertTrue(shown(game, R.id.prologue));
        assertFalse(shown(game, R.id.room));
    }

    @Test
    public void escapeRunsClearSequenceWithClearAd() {
        Game.config("1", "0", "0");
        ActivityController<AdConfigActivity> left = Game.launch();
        Game.toRoom(left.get());
        click(left.get(), R.string.escape);
        // The first screen is destroyed before its closeDelay runs out, and the idle that follows
        // must not fail on the destroyed activity.
        left.pause().stop().destroy(); // left before the ending shows
        Game.idleFor(left.get().closeDelay);

        ControlActivities game = Game.launch().get();
        Game.idleFor(500); // the interstitial loads
        Game.toRoom(game);
        click(game, R.string.escape);
        Game.idleFor(game.closeDelay);
        assertEquals(2, game.currentLayout);
        waitFor(() -> shown(game, R.id.logo_tobecontinued));
        for (int id : new int[] {R.id.logo_gameclear, R.id.logobarend, R.id.logobar2end, R.id.ad2, R.id.bar_gotitle_end,
                R.id.twitter2, R.id.share_btn2, R.id.app1, R.id.apptext, R.id.app2, R.id.app3}) {
            assertTrue(shown(game, id));
        }
        // Under the test's default locale the line_btn views stay hidden; lineButtonOnlyInJapanese
        // checks them under Locale.JAPAN.
        assertEquals(game.getString(R.string.gameend1), game.messageView.getText().toString());
        assertFalse(shown(game, R.id.line_btn) || shown(game, R.id.line_btn_text));
        // The clear ad was shown, closed and is loading again.
        assertFalse(game.interstitialAd.isLoaded());
        assertTrue(game.interstitialAd.isLoading());
    }

    @Test
    public void lineButtonOnlyInJapanese() {
        Locale locale = Locale.getDefault();
        // The default locale is process-wide, so it is restored in finally even when an assertion
        // fails.
        Locale.setDefault(Locale.JAPAN);
        try {
            Game.config("1", "0", "0");
            ControlActivities game = Game.launch().get();
            Game.toRoom(game);
            click(game, R.string.escape);
            Game.idleFor(game.closeDelay);
            waitFor(() -> shown(game, R.id.logo_tobecontinued));
            assertTrue(shown(game, R.id.line_btn) && shown(game, R.id.line_btn_text));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
