/*
 * Holds the process-wide LogPush instance. Before initialize runs, getLogPush returns an in-memory
 * instance that records tags, and its forwarder callback reads the static logPushWithSettings
 * field, so once initialize assigns that field, calls on the in-memory instance pass through to
 * the real one. initialize builds and starts the real instance only on its first call and moves
 * the recorded tags over. Every call then applies the custom field handler, handles any message in
 * the Activity's intent and, when requested, sets device tags.
 */
package net.nortavan.logpush;

import android.app.Activity;
import android.content.Intent;

public final class LogPushManager {
    private static final String TAG = "LogPushManager";
    /**
     * The anonymous Gettable returns null until initialize assigns the field below.
     */
    private static final LogPushOnMemory tmpLogPush = new LogPushOnMemory(new Gettable<LogPush>() {
        @Override
        public LogPush get() {
            return logPushWithSettings;
        }
    });
    private static LogPushWithSettings logPushWithSettings;

    public static final synchronized LogPush getLogPush() {
        return logPushWithSettings != null ? logPushWithSettings : tmpLogPush;
    }

    /**
     * Initialize LogPush from Activity's onCreate().
     * If it is called more than once, the instance created by the first call is reused.
     * It is recommended to call LogPushManager.initialize()
     * in the first Activity's onCreate().
     */
    public static final synchronized LogPush initialize(final LogPushParams params) {
        if (params == null) {
            throw new NullPointerException("params");
        }
        params.getActivity().getApplicationContext();
        final Activity activity = params.getActivity();
        final Intent intent = activity.getIntent();
        if (logPushWithSettings == null) {
            Logger.lib.v(TAG, "initialize started");
            logPushWithSettings = new LogPushWithSettings(new Settings(params));
            logPushWithSettings.start();
            // Runs after start(), because the real instance's tag methods post to a handler that
            // only exists once start() has run.
            tmpLogPush.moveDataTo(logPushWithSettings);
        } else {
            Logger.user.d(TAG, "Already initialized. initialization skipped");
        }
        // Runs on every call, so a later initialize replaces the handler from an earlier one, even
        // with null.
        logPushWithSettings.setCustomFieldHandler(params.getCustomFieldHandler());
        logPushWithSettings.handleMessageInIntent(intent);
        if (params.isSetDeviceTag()) {
            logPushWithSettings.setDeviceTags();
        }
        return logPushWithSettings;
    }
}
