/*
 * Does the real LogPush work by queuing tasks on one background HandlerThread. Tag sets and
 * deletes become retryable save tasks against the local database, and flush posts a send task only
 * when a token is stored. start must run before any of these, because it creates the handler. It
 * then schedules a periodic flush and a delayed feature send, and either reports the stored token
 * or posts a task to fetch one. Token results and errors reach the user's listeners on the main
 * thread, and handleMessage reports a push open, passes on the custom field and opens the launch
 * URL.
 */
package net.nortavan.logpush;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The center of control for LogPush library.
 */
final class LogPushWithSettings extends LogPushBase {
    private static final String TAG = LogPushWithSettings.class.getSimpleName();

    private final HandlerThread handlerThread;
    private RichHandler handler;

    private CustomFieldHandler customFieldHandler;

    private final Settings settings;
    private final TokenStore tokenStore;
    private final LPDbAdapter dbAdapter;
    private final Handler mainHandler;

    LogPushWithSettings(Settings settings) {
        this.settings = settings;
        // Only constructed here; the thread and its Looper exist only after start().
        this.handlerThread = new HandlerThread("LogPush-Worker", 1);
        this.dbAdapter = new LPDbAdapter(settings.getContext());
        this.tokenStore = new TokenStore(settings.getContext());
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Delay before the first periodic flush.
     */
    public static final long FLUSH_INITIAL_DELAY = TimeUnit.SECONDS.toMillis(3L);
    /**
     * 3 s + 7 s gives 10 000 ms, so the feature send is queued for 10 seconds after start.
     */
    public static final long SEND_FEATURE_DELAY = FLUSH_INITIAL_DELAY + TimeUnit.SECONDS.toMillis(7L);
    /**
     * Interval between periodic flushes.
     */
    public static final long FLUSH_INTERVAL = TimeUnit.MINUTES.toMillis(1L);

    private void runOnErrorTokenListener(final Throwable err) {
        // Posting to the main looper makes the user callback run on the main thread, not the
        // worker. A RuntimeException from the callback is logged rather than thrown into the main
        // loop.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, not when the error was reported.
                OnErrorTokenListener handler = settings.getOnErrorTokenListener();
                if (handler != null) {
                    try {
                        handler.onErrorToken("Failed to get device token: " + err.getMessage());
                    } catch(RuntimeException e) {
                        Logger.user.e(TAG, "Failed to call onErrorToken()", e);
                    }
                }
            }
        });
    }

    private void runOnGetTokenListener(final String token) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetTokenListener handler = settings.getOnGetTokenListener();
                if (handler != null) {
                    try {
                        handler.onGetToken(token);
                    } catch(RuntimeException e) {
                        Logger.user.e(TAG, "Failed to call onGetToken()", e);
                    }
                }
            }
        });
    }

    @Override
    protected LogPush deleteVerifiedTag(String name) {
        // Requires start() to have run, since handler is assigned there.
        handler.postRetryableTask(new SaveDeleteTagTask(dbAdapter, name));
        return this;
    }

    @Override
    public LogPush flush() {
        // Checked on every flush, including the periodic one, so nothing is sent until a token has
        // been stored.
        if (tokenStore.existsToken(settings)) {
            String token = tokenStore.loadToken();
            SendTagTask flushTask = new SendTagTask(settings, token, dbAdapter);
            // Posted once, unlike the save tasks, which go through postRetryableTask.
            handler.post(flushTask);
        } else {
            Logger.lib.d(TAG, "Token doesn't exist. Skipped to post SendTagTask");
        }
        return this;
    }

    @Override
    public String getToken() {
        return tokenStore.existsToken(settings) ? tokenStore.loadToken() : null;
    }

    /**
     * This method is called when {@code LPMessage} object is comes to app.
     * You should not call this method in your application directly
     * only if you are developing a component of LogPush library.
     * In particular, this method might be called before you setup token
     * which means recording statistics to tags can be failed.
     * @param message message object which contains a custom field, etc.
     */
    synchronized void handleMessage(LPMessage message) {
        // The open is reported only when both a stored token and a push token exist; the custom
        // field and launch URL below are handled in every case.
        String token = tokenStore.loadToken();
        String pushToken = message.getPushToken();
        if (token == null) {
            Logger.lib.w(TAG, "LPMessage comes before storing token: " + message);
        } else if (pushToken != null) {
            handler.postRetryableTask(new SendOpenTask(settings, token, pushToken));
        } else {
            Logger.lib.w(TAG, "pushToken doesn't exist");
        }
        JSONObject customField = message.getCustomField();
        if (customFieldHandler != null && customField != null) {
            // A RuntimeException from user code is logged so that the launch URL below is still
            // opened.
            try {
                customFieldHandler.handleCustomField(customField);
            } catch (RuntimeException e) {
                Logger.user.e(TAG, e);
            }
        }

        String launchUrl = message.getLaunchUrl();
        if (launchUrl != null) {
            IntentUtil.tryOpenUrl(settings.getContext(), launchUrl);
        }
    }

    /**
     * When parse returns null, nothing is handled.
     */
    void handleMessageInIntent(Intent intent) {
        LPMessage message = LPMessage.parse(intent);
        if (message != null) {
            handleMessage(message);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.lib.v(TAG, "onNewIntent() called");
        handleMessageInIntent(intent);
    }

    public void setCustomFieldHandler(CustomFieldHandler handler) {
        this.customFieldHandler = handler;
    }

    @Override
    protected LogPush setVerifiedTag(String name, String value) {
        handler.postRetryableTask(new SaveTagTask(dbAdapter, name, value));
        return this;
    }

    @Override
    protected LogPush setVerifiedTag(String verifiedName, Date value) {
        handler.postRetryableTask(new SaveTagTask(dbAdapter, verifiedName, value));
        return this;
    }

    void start() {
        handlerThread.start();
        // The handler must exist before the posts below and before LogPushManager replays buffered
        // tags onto this instance.
        handler = new RichHandler(handlerThread.getLooper());
        // The periodic task calls flush(), which itself sends nothing while no token is stored.
        handler.postPeriodically(new Runnable() {
            @Override
            public void run() {
                flush();
            }
        }, FLUSH_INTERVAL, FLUSH_INITIAL_DELAY);
        handler.postRetryableTask(new SendFeatureTask(settings), SEND_FEATURE_DELAY);

        // With a stored token the listener is still called on every start, so the app receives the
        // token on both paths.
        if (tokenStore.existsToken(settings)) {
            runOnGetTokenListener(tokenStore.loadToken());
        } else {
            Logger.lib.d(TAG, "No token found. Starting GetTokenTask.");
            // GetTokenTask's success and failure callbacks both go to the main thread through the
            // two run helpers above.
            handler.postRetryableTask(new GetTokenTask(settings, new Function1<String, Void>() {
                @Override
                public Void apply(String token) {
                    runOnGetTokenListener(token);
                    return null;
                }
            }, new Function1<Throwable, Void>() {
                @Override
                public Void apply(Throwable error) {
                    runOnErrorTokenListener(error);
                    return null;
                }
            }));
        }
    }

    void stop() {
        // Quitting the worker's Looper drops any tasks still queued on it.
        handlerThread.quit();
    }
}
