/*
 * Robolectric tests of the interstitial flow, each setting the server's settings answer to the
 * shared settings string plus overrides, calling AdManager, then checking the requests received,
 * stored preferences and views. The shows helper turns each gating rule into one boolean: whether
 * a fresh showAd fetched the fullscreen page. Other tests follow a page to the screen to check
 * counting, the reload of settings, and closing by back key, focus loss or low storage.
 */
package ad.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

public class AdManagerTest extends AdTestBase {

    @Test
    public void showAdShowsTheCachedPageCountsItAndReloadsTheSettings() throws Exception {
        Activity a = activity();
        AdManager.showAd(a);
        BG.submit(() -> { }).get();
        // the metadata load has run; the settings reload after the decision reads this
        server.answer("/iav1/settings", 200, settings + ",maxCount=3");
        WebView w = showPage(a, () -> { });

        assertTrue(fragment(a).isVisible());
        assertEquals(View.VISIBLE, w.getVisibility());
        // Once shown, the page is started through a javascript URL.
        assertEquals("javascript:start();", shadowOf(w).getLastLoadedUrl());
        // One show is counted and dated today.
        assertEquals("1", pref(a, "showCount"));
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), pref(a, "showCountLastUpdatedDay"));

        String query = server.received("/iav1/settings").get(0).query;
        String id = a.getSharedPreferences("advertising_id", 0).getString("id", null);
        assertTrue(query, query.contains("&sak=escape1android&"));
        // advid carries the hash of the stored advertising id, and idfa carries the raw id.
        assertTrue(query.contains("&advid=" + GoodAdUtils.sha256Hex(id) + "&idfa=" + id + "&"));
        Matcher uuid = Pattern.compile("&uuid=([0-9a-f]{64})&").matcher(query);
        assertTrue(uuid.find());
        assertNotEquals(GoodAdUtils.sha256Hex(""), uuid.group(1));
        // The same uuid goes along with the fullscreen page request.
        assertTrue(server.received("/iav1/fullscreen").get(0).query.contains("&uuid=" + uuid.group(1) + "&"));
        // Two settings requests: the first load and the reload after the show, whose maxCount=3
        // answer is applied.
        assertEquals(2, requests("/iav1/settings"));
        assertEquals(3, AdConfig.maxCount);

        // a reload whose answer breaks off keeps the stored settings
        server.answer("/iav1/settings", 200, settings + ",maxCount=4");
        server.cut("/iav1/settings");
        AdSettings.loadSettingsAsync(a, true);
        settle();
        // The broken request was still made, as the third one.
        assertEquals(3, requests("/iav1/settings"));
        String stored = new String(Files.readAllBytes(a.getFileStreamPath("interstitialCache.meta.dat").toPath()), "UTF-8");
        // The cached metadata file keeps the earlier answer.
        assertTrue(stored, stored.contains("maxCount=3"));
    }

    /** Whether a fresh process's showAd gets as far as fetching the ad page under these settings. */
    private boolean shows(String extra) throws Exception {
        server.answer("/iav1/settings", 200, settings + "," + extra);
        resetAd();
        Activity a = activity();
        // Deleting the cached metadata makes the settings come from the answer just set.
        a.deleteFile("interstitialCache.meta.dat");
        int before = requests("/iav1/fullscreen");
        AdManager.showAd(a);
        settle();
        return requests("/iav1/fullscreen") > before;
    }

    @Test
    public void localeDisabledPausedVersionAndLaunchCountStopTheAd() throws Exception {
        Locale.setDefault(Locale.US);
        // Under a US locale the ad is blocked, and under Japan it passes.
        assertFalse(shows(""));
        Locale.setDefault(Locale.JAPAN);
        assertTrue(shows(""));
        assertFalse(shows("enabled=false"));

        Activity a = activity();
        assertFalse(shows("pauseAppVer=1.0")); // the manifest's versionName
        assertTrue(shows("pauseAppVer=0.9"));

        // the first launch is counted once per process
        assertFalse(shows("minExecCount=2"));
        // Rewriting the stored firstExecKey to 0 lets the same minExecCount=2 pass.
        a.getSharedPreferences("goodAD", 0).edit().putInt("firstExecKey", 0).commit();
        assertTrue(shows("minExecCount=2"));
    }

    @Test
    public void frequencyDailyMaximumTimeWindowsAndWeekdaysStopTheAd() throws Exception {
        // Reaches the generator behind Math.random through Unsafe, which reads the static field
        // without making it accessible.
        Field holder = Class.forName("java.lang.Math$RandomNumberGeneratorHolder").getDeclaredField("randomNumberGenerator");
        Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        // Math.random() draws 7308 first from this seed, which is no multiple of 10000
        ((Random) unsafe.getObject(unsafe.staticFieldBase(holder), unsafe.staticFieldOffset(holder))).setSeed(1);
        assertFalse(shows("freq=10000"));
        // With freq=1 the same kind of draw lets the ad through.
        assertTrue(shows("freq=1"));

        Activity a = activity();
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        a.getSharedPreferences("goodAD", 0).edit().putInt("showCount", 2).putString("showCountLastUpdatedDay", today).commit();
        // With 2 shows recorded today, maxCount=2 blocks and maxCount=3 passes, so a show needs
        // the count below the maximum.
        assertFalse(shows("maxCount=2"));
        assertTrue(shows("maxCount=3"));
        // A past day in showCountLastUpdatedDay resets the count, so maxCount=2 passes again.
        a.getSharedPreferences("goodAD", 0).edit().putString("showCountLastUpdatedDay", "20000101").commit();
        assertTrue(shows("maxCount=2"));
        // The count is still 0 after the fetch, so fetching the page alone does not count a show.
        assertEquals("0", pref(a, "showCount"));

        // A window from 23:59 to 00:01 blocks the ad unless the test runs inside it; adding a
        // second window from 0 to 2359 lets it through.
        assertFalse(shows("fromHHMM1=2359,toHHMM1=1"));
        assertTrue(shows("fromHHMM1=2359,toHHMM1=1,fromHHMM2=0,toHHMM2=2359"));

        String[] days = {"sundayF", "mondayF", "tuesdayF", "wednesdayF", "thursdayF", "fridayF", "saturdayF"};
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so on a Wednesday (4) this sets
        // days[3], "wednesdayF", and today's false flag blocks the ad.
        assertFalse(shows(days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] + "=false"));
    }

    @Test
    public void backAndFocusLossCloseTheAdAndLeadToTheResultActivity() throws Exception {
        server.answer("/iav1/settings", 200, settings + ",showGrayBack=TRUE");
        Activity a = activity();
        Runnable show = () -> AdManager.showAdWithFlags(a, ResultActivity.class, true, true);
        WebView w = showPage(a, show);
        assertTrue(fragment(a).isVisible());
        // Once the page is shown, the progress dialog is no longer showing.
        assertFalse(ProgressOverlay.progressDialog.isShowing());
        // the WebView's key handling (a stub here) hands keys to the view's key listener
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(w, "mListenerInfo"), "mOnKeyListener");
        // The back key is consumed and closes the fragment without starting ResultActivity, and
        // the orientation returns to unspecified.
        assertTrue(keys.onKey(w, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(fragment(a).isVisible());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());

        w = showPage(a, show);
        assertTrue(fragment(a).isVisible());
        // Losing focus removes the fragment and starts ResultActivity exactly once, as the
        // following null check confirms.
        shadowOf(w).setViewFocus(false);
        assertNull(fragment(a));
        assertEquals(ResultActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(a).getNextStartedActivity());

        // too little free storage: straight on to the result activity
        ShadowStatFs.registerStats(GoodAdUtils.dataPath, 100, 1, 1);
        Activity b = activity();
        int settingsRequests = requests("/iav1/settings");
        AdManager.showAdWithFlags(b, ResultActivity.class, true, true);
        settle();
        assertEquals(ResultActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        assertEquals(settingsRequests, requests("/iav1/settings"));
    }
}
