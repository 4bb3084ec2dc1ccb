/*
 * Tests the push library under Robolectric against a stub server. Each test creates an activity,
 * initializes the library with listeners that record tokens, errors and custom fields, and then
 * polls until the server has seen the expected requests. Reflection is used to stop and drop the
 * process-wide instance between tests and to run the library's worker looper. The main looper's
 * clock is moved forward to reach retry and feature delays. Coverage includes registration and tag
 * replay, batching and validation, retries, once-a-day features, push opens, token clearing, error
 * reports and log filtering.
 */
package net.nortavan.logpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LogPushTest {
    private StubServer server;
    private final List<String> tokens = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    /**
     * Each listener adds to its own list so that tests can count calls and read their arguments.
     */
    private final List<JSONObject> customFields = new ArrayList<>();
    /**
     * Combined with &=, so one call to the token listener off the main thread leaves it false.
     */
    private boolean listenerOnMain = true;

    @Before
    public void setUp() {
        server = StubServer.start();
        // Clears what the shared stub server recorded in earlier tests.
        server.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Drops the instance so the next test initializes from scratch, and puts back the logger
        // level, which is static and is changed by loggerLevelsFilter.
        forget();
        Logger.user.setLevel(LogLevel.Info);
    }

    /** Ends this process's instance, as if the app were started anew. */
    private static void forget() throws Exception {
        Field field = LogPushManager.class.getDeclaredField("logPushWithSettings");
        field.setAccessible(true);
        LogPushWithSettings logPush = (LogPushWithSettings) field.get(null);
        if (logPush != null) {
            // Stopped before the field is nulled, so the old instance is shut down rather than
            // merely forgotten.
            logPush.stop();
        }
        field.set(null, null);
    }

    /** Waits until the worker has done what is due now, such as scheduling a retry. */
    private static void idleWorker() throws Exception {
        Field field = LogPushWithSettings.class.getDeclaredField("handlerThread");
        field.setAccessible(true);
        // Runs everything due on the library's own handler thread, which advancing the main looper
        // does not reach.
        shadowOf(((HandlerThread) field.get(LogPushManager.getLogPush())).getLooper()).idle();
    }

    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void waitFor(BooleanSupplier condition, long advanceMillis) throws InterruptedException {
        // Up to 500 rounds, each advancing the clock, checking, then sleeping 10 ms so background
        // threads can reach the server; with advanceMillis 300_000 that lets up to 150,000,000 ms
        // of simulated time pass.
        for (int i = 0; i < 500; i++) {
            advance(advanceMillis);
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met");
    }

    private LogPush init(String baseUrl, Intent intent) {
        // The activity is created with the given intent, so the library can see a push the app was
        // opened from.
        Activity activity = Robolectric.buildActivity(Activity.class, intent).create().get();
        return LogPushManager.initialize(LogPushParams.builder().activity(activity)
                .applicationId("app1").secretKey("secret").senderId("1234")
                .environment(LPEnvironment.Production).baseUrl(baseUrl)
                .customFieldHandler(customFields::add)
                .onGetTokenListener(token -> {
                    listenerOnMain &= Looper.myLooper() == Looper.getMainLooper();
                    tokens.add(token);
                })
                .onErrorTokenListener(errors::add)
                .build());
    }

    /** Initializes and waits until the device and its device tags are registered. */
    private String start() throws Exception {
        // Cleared so the wait looks at this start's token and not one from an earlier start in the
        // same test.
        tokens.clear();
        init(null, new Intent());
        // Done only once the token is known, the device is registered under it, and its device
        // tags, including "OS", have arrived.
        waitFor(() -> !tokens.isEmpty() && server.push.devices.containsKey(tokens.get(0))
                && server.push.devices.get(tokens.get(0)).containsKey("OS"), 0);
        return tokens.get(0);
    }

    private List<StubServer.Received> tagPosts() {
        return server.received("/device/tag");
    }

    private static JSONObject body(StubServer.Received received) throws Exception {
        return new JSONObject(received.body);
    }

    @Test
    public void initializeRegistersTokenAndReplaysTagsSetBefore() throws Exception {
        // These calls run before initialize; in the end "gone" is set and then deleted, so only
        // "before" is kept and the first tag post deletes "gone".
        LogPushManager.getLogPush().setTag("before", "kept").deleteTag("gone").setTag("gone", "x");
        LogPushManager.getLogPush().deleteTag("gone");
        String token = start();

        assertTrue(listenerOnMain);
        assertEquals(token, LogPushManager.getLogPush().getToken());
        JSONObject device = body(server.received("/device").get(0));
        assertEquals("app1", device.getString("applicationId"));
        // The Production environment is sent as lowercase "production".
        assertEquals("production", device.getString("environment"));
        waitFor(() -> server.push.devices.get(token).containsKey("before"), 0);
        assertEquals("kept", server.push.devices.get(token).get("before"));
        assertEquals("Android", server.push.devices.get(token).get("OS"));
        assertTrue(server.push.devices.get(token).get("latest_launch_time") instanceof JSONObject);
        assertTrue(tagPosts().get(0).body.contains("\"deleteTagNames\":[\"gone\"]"));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void noNetworkCallsErrorListenerOnceRetriesRunOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        init(null, new Intent());
        // Each round moves 300 s forward so that every retry delay passes, until the retries run
        // out and the error listener is called once.
        waitFor(() -> !errors.isEmpty(), 300_000);
        assertTrue(errors.get(0), errors.get(0).startsWith("Failed to get device token: "));
        assertTrue(tokens.isEmpty());
        assertNull(LogPushManager.getLogPush().getToken());
        assertTrue(server.received("/device").isEmpty());
    }

    @Test
    public void tagsAreValidatedAndSentInBatchesOfTen() throws Exception {
        String token = start();
        LogPush logPush = LogPushManager.getLogPush();
        // A name with a space is rejected, and so are an empty name and a 65-character name.
        assertThrows(IllegalArgumentException.class, () -> logPush.setTag("bad name", "v"));
        assertThrows(IllegalArgumentException.class, () -> logPush.setTag(""));
        assertThrows(IllegalArgumentException.class, () -> logPush.deleteTag(new String(new char[65]).replace('\0', 'a')));
        int before = tagPosts().size();
        // Nine tags plus three more make twelve, sent as one post of ten and one of two; the
        // delete of t0 rides in the second post.
        for (int i = 0; i < 9; i++) {
            logPush.setTag("t" + i, "v" + i);
        }
        logPush.setTag("num", 1.5).setTag("count", 42L).setTag("long", new String(new char[200]).replace('\0', 'x'));
        logPush.deleteTag("t0").flush();

        waitFor(() -> tagPosts().size() == before + 2, 0);
        JSONArray first = body(tagPosts().get(before)).getJSONArray("tags");
        JSONObject second = body(tagPosts().get(before + 1));
        assertEquals(10, first.length());
        assertEquals(2, second.getJSONArray("tags").length());
        assertEquals("t0", second.getJSONArray("deleteTagNames").getString(0));
        assertEquals(token, second.getString("token"));
        // Numbers are stored as strings, the 200-character value is cut to 128, and t0 is gone
        // because the delete came after it was set.
        assertEquals("1.5", server.push.devices.get(token).get("num"));
        assertEquals("42", server.push.devices.get(token).get("count"));
        assertEquals(128, ((String) server.push.devices.get(token).get("long")).length());
        assertFalse(server.push.devices.get(token).containsKey("t0"));
    }

    @Test
    public void tagBatchIsRetriedOn5xxAndClearedOn4xxAnd2xx() throws Exception {
        start();
        // Lets the start-up flush finish first, so it is not counted among this test's posts.
        settle(LogPushWithSettings.FLUSH_INITIAL_DELAY);
        LogPush logPush = LogPushManager.getLogPush();
        int before = tagPosts().size();
        server.answer("/device/tag", 503, "{}");
        logPush.setTag("a", "1").flush();
        waitFor(() -> tagPosts().size() == before + 1, 0);
        // The batch stays queued; the flush's retry sends it again 2 s later, then 4 s after that.
        idleWorker();
        advance(RetryableExecution.DEFAULT_INITIAL_RETRY_DELAY);
        waitFor(() -> tagPosts().size() == before + 2, 0);
        assertTrue(tagPosts().get(before + 1).body.contains("\"a\""));

        // On the next retry, due after twice that delay, the 400 drops the batch, so "a" is not in
        // the later posts.
        server.answer("/device/tag", 400, "");
        idleWorker();
        advance(2 * RetryableExecution.DEFAULT_INITIAL_RETRY_DELAY);
        waitFor(() -> tagPosts().size() == before + 3, 0);
        server.answer("/device/tag", 200, "{}");
        logPush.setTag("b", "2").flush();
        waitFor(() -> tagPosts().size() == before + 4, 0);
        // After the 200, "b" has been cleared, so the next post carries "c" alone.
        logPush.setTag("c", "3").flush();
        waitFor(() -> tagPosts().size() == before + 5, 0);

        assertFalse(tagPosts().get(before + 3).body.contains("\"a\""));
        assertTrue(tagPosts().get(before + 3).body.contains("\"b\""));
        assertFalse(tagPosts().get(before + 4).body.contains("\"b\""));
        assertTrue(tagPosts().get(before + 4).body.contains("\"c\""));
    }

    /** Moves the clock on, then sends a tag as a sign that the worker is past what was due. */
    private void settle(long millis) throws Exception {
        // Counts posts from here on, so that any new post shows the worker has handled what was
        // due.
        int before = tagPosts().size();
        advance(millis);
        LogPushManager.getLogPush().setTag("sign", "1").flush();
        waitFor(() -> tagPosts().size() > before, 0);
    }

    @Test
    public void featuresGoOnceADayAndNotWhenTrackingIsLimited() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With ad tracking limited, no feature is sent even after the feature delay has passed.
        Settings.Secure.putInt(app.getContentResolver(), "limit_ad_tracking", 1);
        String token = start();
        settle(LogPushWithSettings.SEND_FEATURE_DELAY);
        assertTrue(server.push.features.isEmpty());

        forget();
        Settings.Secure.putInt(app.getContentResolver(), "limit_ad_tracking", 0);
        start();
        settle(LogPushWithSettings.SEND_FEATURE_DELAY);
        waitFor(() -> server.push.features.size() == 1, 0);
        JSONObject feature = server.push.features.get(0);
        assertEquals(token, feature.getString("token"));
        // With tracking allowed, the feature carries the first start's token, a non-empty
        // advertising id and the app name.
        assertFalse(feature.getJSONObject("data").getString("advertisingId").isEmpty());
        assertEquals("Escape", feature.getJSONObject("data").getString("appName"));

        forget();
        // A third start on the same day sends nothing new: there is still only one /device/feature
        // request.
        start();
        settle(LogPushWithSettings.SEND_FEATURE_DELAY);
        assertEquals(1, server.received("/device/feature").size());
    }

    @Test
    public void openFromPushReportsOpenCallsHandlerAndOpensLaunchUrl() throws Exception {
        String token = start();
        // The payload carries the push token, a custom field object and a launch URL.
        Intent intent = new Intent().putExtra("logpush", "{\"push_token\":\"p1\",\"custom_field\":{\"k\":\"v\"},"
                + "\"launch_url\":\"https://game-studio.example/news\"}");
        LogPushManager.getLogPush().onNewIntent(intent);

        assertEquals("v", customFields.get(0).getString("k"));
        Application app = RuntimeEnvironment.getApplication();
        // The launch URL is opened on the application through ACTION_VIEW, after the custom field
        // has reached the handler.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://game-studio.example/news", opened.getDataString());
        waitFor(() -> server.push.opens.size() == 1, 0);
        assertEquals("p1", server.push.opens.get(0).getString("pushToken"));
        // The open report pairs the push token with this device's token.
        assertEquals(token, server.push.opens.get(0).getString("token"));
    }

    @Test
    public void refreshAndUnregisteredIntentClearTheToken() throws Exception {
        start();
        // Starting the instance-ID listener service with the refresh intent clears the token.
        Robolectric.buildService(LPInstanceIDListenerService.class,
                new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        assertNull(LogPushManager.getLogPush().getToken());

        forget();
        String second = start();
        assertEquals(second, LogPushManager.getLogPush().getToken());
        // After a fresh start, a registration intent with the unregistered extra clears the token
        // as well.
        new GCMReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(GCMReceiver.REGISTRATION_ACTION).putExtra(GCMReceiver.UNREGISTERED, "x"));
        assertNull(LogPushManager.getLogPush().getToken());
    }

    @Test
    public void failureToBuildARequestIsReportedToErrorUrl() throws Exception {
        // A base URL with no scheme cannot become a URL; the failure is reported, with os and
        // maxMemory, to the error endpoint that the stub server records.
        init("push-api.example", new Intent());
        waitFor(() -> server.push.errors.size() == 1, 0);
        JSONObject error = server.push.errors.get(0);
        assertTrue(error.getString("error").contains("MalformedURLException"));
        assertEquals("Android", error.getString("os"));
        assertTrue(error.getLong("maxMemory") > 0);
    }

    @Test
    public void loggerLevelsFilter() {
        ShadowLog.clear();
        // At Warning, the info line is dropped; once set to None, even errors are dropped.
        Logger.user.setLevel(LogLevel.Warning);
        Logger.user.i("T", "info");
        Logger.user.w("T", "warning");
        Logger.user.e("T", "error");
        Logger.lib.e("T", "library");
        Logger.user.setLevel(LogLevel.None);
        Logger.user.e("T", "silenced");
        List<String> messages = new ArrayList<>();
        // The user logger's messages appear under the tag prefixed "LogPush-", and the library
        // logger's message is not among them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogPush-T")) {
            messages.add(item.msg);
        }
        assertEquals(List.of("warning", "error"), messages);
    }
}
