/*
 * Installs an app whose package the server lists, and counts /iav1/cv requests to check when that
 * package is sent as a conversion. It is sent on the first show, by the timer after a click, and
 * by the daily check when the activity returns to the foreground.
 */
package ad.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ConversionTrackerTest extends AdTestBase {

    @Test
    public void listedInstalledAppIsSentAsConversionAndResentByTheDailyCheckOnResume() throws Exception {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.cvapp";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity a = controller.get();
        shadowOf(a.getPackageManager()).installPackage(app);
        // With the cv endpoint failing, the package stays in the non-converted list, so each later
        // check sends it again.
        server.answer("/iav1/cv", 500, "");

        AdManager.showAd(a);
        settle();
        // the list is fetched with the settings and again at their reload
        assertEquals(2, requests("/iav1/cvurlscheme"));
        assertEquals("[\"com.example.cvapp\"]", pref(a, "nonCvListKey"));
        assertEquals(1, requests("/iav1/cv"));
        assertTrue(server.received("/iav1/cv").get(0).query.endsWith("&cvs=com.example.cvapp"));

        // a click after an ended check window is still checked by the timer
        ConversionTracker.sendConversions(a, true);
        ConversionTracker.startTimer(a);
        // Polls up to 100 times 50 ms, settling after each sleep, because the timer ticks on real
        // time rather than on the looper.
        for (int i = 0; i < 100 && requests("/iav1/cv") < 2; i++) {
            Thread.sleep(50);
            settle();
        }
        assertEquals(2, requests("/iav1/cv"));
        ConversionTracker.checkEndTime = 0; // its next tick ends the window

        // back from the background: the daily check sends what is still pending, once a day
        controller.pause().stop().restart().start().resume();
        settle();
        assertEquals(3, requests("/iav1/cv"));
        controller.pause().stop().restart().start().resume();
        settle();
        // A second return within the same day sends nothing more.
        assertEquals(3, requests("/iav1/cv"));

        server.reset();
        // Backdating the last check by one day (86400 s) lets the next return run it again. After
        // server.reset the send succeeds, so the package moves to the converted list.
        a.getSharedPreferences("goodAD", 0).edit().putInt("cvCheckUpdatedTimeThenBack", GoodAdUtils.toUnixSeconds(null) - 86400).commit();
        controller.pause().stop().restart().start().resume();
        settle();
        assertEquals(1, requests("/iav1/cv"));
        assertEquals("[\"com.example.cvapp\"]", pref(a, "cvListKey"));
        assertEquals("[]", pref(a, "nonCvListKey"));
    }
}
