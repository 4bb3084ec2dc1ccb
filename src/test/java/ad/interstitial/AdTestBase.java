package ad.interstitial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The ad library against the stand-in ad server, its AsyncTasks on one known thread. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
    public static class ResultActivity extends Activity {}

    static final ThreadPoolExecutor BG = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
    /** The tasks that the ad library has handed to BG, counted exactly. */
    static final AtomicLong HANDED = new AtomicLong();
    static final String DATA = "stubs/data/server.example/iav1/";
    StubServer server;
    String settings;
    private Locale locale;

    @Before
    public void setUpAd() throws Exception {
        server = StubServer.start();
        server.reset();
        settings = new String(Files.readAllBytes(Paths.get(DATA + "settings")), "UTF-8");
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            HANDED.incrementAndGet();
            BG.execute(task);
        });
        ShadowStatFs.registerStats(GoodAdUtils.dataPath, 100000, 100000, 100000);
        locale = Locale.getDefault();
        Locale.setDefault(Locale.JAPAN);
        // a conversion timer left by an earlier test stops at its next tick
        ConversionTracker.checkEndTime = 0;
        resetAd();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** A fresh process as far as the library's static state goes. */
    static void resetAd() {
        AdConfig.loaded = AdConfig.enabled = false;
        AdConfig.accessKey = AdConfig.advertisingId = AdConfig.uuid = AdConfig.dfpUuid = AdConfig.pauseAppVersion = null;
        AdConfig.showGrayBack = "FALSE";
        AdConfig.unconvertedPackages.clear();
        AdConfig.convertedPackages.clear();
        AdController.conversionsSent = false;
        AdFragment.dismissOnResume = true;
        AdManager.adListener = null;
        ReflectionHelpers.setStaticField(AdFragment.class, "instance", null);
        ReflectionHelpers.setStaticField(DialogAdManager.class, "instance", null);
    }

    static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static AdFragment fragment(Activity activity) {
        return (AdFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Runs the background tasks and the main looper until neither has work left. */
    static void settle() throws Exception {
        for (int i = 0; i < 50; i++) {
            long n = HANDED.get();
            BG.submit(() -> { }).get(20, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            if (HANDED.get() == n) {
                return;
            }
        }
    }

    /** Starts the ad, then plays the WebView's part: the cached page has finished loading. */
    static WebView showPage(Activity activity, Runnable show) throws Exception {
        show.run();
        settle();
        WebView webView = fragment(activity).webView;
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        return webView;
    }

    int requests(String path) {
        return server.received(path).size();
    }

    static String pref(Activity activity, String key) {
        return String.valueOf(activity.getSharedPreferences("goodAD", 0).getAll().get(key));
    }
}
