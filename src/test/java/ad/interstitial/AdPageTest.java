/*
 * Drives the interstitial ad's page and its fallback dialog through the ad library against
 * StubServer. Each step starts an ad with AdManager and lets settle run the background tasks and
 * the main looper. It then plays the page's part by calling the WebView client hooks directly.
 * Afterwards it checks the listener counts, the fragment's visibility, the requests the server
 * logged and the activities started. The counts in calls grow across one test, so each expected
 * value includes the steps before it.
 */
package ad.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class AdPageTest extends AdTestBase {
    /**
     * Per-callback counts: index 0 for onVideoEvent, 1 for onMovieStart and 2 for onCacheFailed.
     * JUnit builds a new test instance for each test, so each test starts from zero.
     */
    private final int[] calls = new int[3];
    private final AdListener listener = new AdListener() {
        @Override public void onVideoEvent() { calls[0]++; }
        @Override public void onMovieStart() { calls[1]++; }
        @Override public void onCacheFailed() { calls[2]++; }
    };

    /**
     * Reads the last logged click, so it still holds after several clicks in one test. The
     * creative id must sit between ampersands, the encoded link must end the query, and the next
     * started activity must view that exact link.
     */
    private void assertLinkOpened(Activity activity, String cid, String link) {
        List<StubServer.Received> clicks = server.received("/iav1/click");
        String click = clicks.get(clicks.size() - 1).query;
        assertTrue(click, click.contains("&cid=" + cid + "&") && click.endsWith("&lul=" + android.net.Uri.encode(link)));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
        // the conversion checks run for the next half hour
        assertTrue(ConversionTracker.checkEndTime > GoodAdUtils.toUnixSeconds(null) + 1700);
    }

    @Test
    public void pageLinksStartTheMovieCloseTheAdAndOpenTheClickedLink() throws Exception {
        Activity a = activity();
        Runnable show = () -> AdManager.showAd(a);
        WebView w = showPage(a, show);
        WebViewClient page = shadowOf(w).getWebViewClient();
        // a finished script or a null url is no finished page: nothing runs
        page.onPageFinished(w, "javascript:start();");
        page.onPageFinished(w, null);
        // The last loaded URL is still the script, so neither call loaded anything further.
        assertEquals("javascript:start();", shadowOf(w).getLastLoadedUrl());
        // the page's alert(getDfpUuid()) keeps the ad server's id for later requests
        shadowOf(w).getWebChromeClient().onJsAlert(w, "", "dfp-0001", new JsResult(r -> { }));

        // The first movie-start signal comes before any listener is set and must be handled
        // without one; only the second reaches calls[1].
        assertTrue(page.shouldOverrideUrlLoading(w, "safety://goodAdMovieStart"));
        AdManager.adListener = listener;
        assertTrue(page.shouldOverrideUrlLoading(w, "safety://goodAdMovieStart"));
        assertEquals(1, calls[1]);
        assertTrue(fragment(a).isVisible());

        assertTrue(page.shouldOverrideUrlLoading(w, "safety://close"));
        assertFalse(fragment(a).isVisible());
        assertEquals("about:blank", shadowOf(w).getLastLoadedUrl());

        showPage(a, show);
        // Index 1 is the second fullscreen request, the first one made after the alert, so it must
        // carry the id that the alert passed in.
        assertTrue(server.received("/iav1/fullscreen").get(1).query.contains("&dfpUuid=dfp-0001&"));
        assertTrue(page.shouldOverrideUrlLoading(w, "safety://closeVideo"));
        assertFalse(fragment(a).isVisible());
        assertEquals(1, calls[0]);

        showPage(a, show);
        String html = new String(Files.readAllBytes(Paths.get(DATA + "fullscreen")), "UTF-8");
        Matcher href = Pattern.compile("href=\"(safety://click\\?[^\"]*)\"").matcher(html);
        assertTrue(href.find());
        assertTrue(page.shouldOverrideUrlLoading(w, href.group(1)));
        assertFalse(fragment(a).isVisible());
        settle();
        assertLinkOpened(a, "101", "https://advertiser.example/app");
        assertEquals(0, calls[2]);

        // a video's link: the ad closes, then the link opens
        showPage(a, show);
        // The same query under the clickVideo scheme also counts as a video event, taking calls[0]
        // from 1 to 2.
        assertTrue(page.shouldOverrideUrlLoading(w, href.group(1).replace("safety://click?", "safety://clickVideo?")));
        assertFalse(fragment(a).isVisible());
        assertEquals(2, calls[0]);
        settle();
        assertLinkOpened(a, "101", "https://advertiser.example/app");

        // no app to open the link: the click is still logged
        shadowOf(a.getApplication()).checkActivities(true);
        // checkActivities(true) makes starting an intent that no activity resolves fail, which is
        // the case for this link here.
        showPage(a, show);
        assertTrue(page.shouldOverrideUrlLoading(w, href.group(1)));
        settle();
        assertEquals(3, requests("/iav1/click"));
    }

    @Test
    public void noAdFallsBackToTheDialogAdWhoseButtonsOpenTheLinkOrGoOn() throws Exception {
        // An answer holding only the NO_AD marker gives the page nothing to show, so the library
        // reports a cache failure through calls[2] and shows its dialog ad instead.
        server.answer("/iav1/fullscreen", 200, "<!-- NO_AD -->");
        AdManager.adListener = listener;
        Activity a = activity();
        AdManager.showAdFull(a, null, false, true, true, true, true);
        settle();
        assertEquals(1, calls[2]);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("おすすめアプリ", shadowOf(dialog).getTitle().toString());
        assertEquals("1", pref(a, "showCount"));
        assertEquals("dfp-0002", pref(a, "dfpUuid"));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        settle();
        assertLinkOpened(a, "102", "https://advertiser.example/app");

        // Clears the library's static state, so this second show is handled as in a new process
        // and builds a new dialog.
        resetAd();
        Activity b = activity();
        AdManager.showAdFull(b, ResultActivity.class, false, true, true, true, true);
        settle();
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, second);
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(second.isShowing());
        assertEquals(ResultActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(b).getNextStartedActivity());
        settle();
        assertEquals(1, requests("/iav1/click"));
    }
}
