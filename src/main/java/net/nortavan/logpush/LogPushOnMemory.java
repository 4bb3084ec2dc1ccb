/*
 * Stands in for LogPush until the real instance exists. Every call first asks forwarderGettable
 * for a forwarder. If one is returned, the call passes straight through; otherwise tag sets and
 * deletes are recorded in a SetDeleteTags buffer, flush is only logged, getToken returns null and
 * onNewIntent is dropped. moveDataTo replays the buffer onto the real instance and then clears it.
 * The tag methods and moveDataTo share this object's lock, so no tag can be recorded in the middle
 * of a replay.
 */
package net.nortavan.logpush;

import android.content.Intent;

import java.util.Date;
import java.util.Map;

final class LogPushOnMemory extends LogPushBase {
    private static final String TAG = "LogPushOnMemory";
    private final Gettable<LogPush> forwarderGettable;
    private final SetDeleteTags setDeleteTags = new SetDeleteTags();

    LogPushOnMemory(Gettable<LogPush> forwarderGettable) {
        if (forwarderGettable == null) {
            throw new NullPointerException("forwarderGettable");
        }
        this.forwarderGettable = forwarderGettable;
    }

    @Override
    protected synchronized LogPush deleteVerifiedTag(String name) {
        LogPush forwarder = forwarderGettable.get();
        if (forwarder != null) {
            // The forwarder's public deleteTag validates the name again, even though it has
            // already passed validation here.
            return forwarder.deleteTag(name);
        } else {
            setDeleteTags.deleteTag(name);
            return this;
        }
    }

    @Override
    public LogPush flush() {
        LogPush forwarder = forwarderGettable.get();
        if (forwarder != null) {
            return forwarder.flush();
        } else {
            Logger.user.i(TAG, "flush() is not effective until LogPush is initialized");
            return this;
        }
    }

    @Override
    public String getToken() {
        LogPush forwarder = forwarderGettable.get();
        return forwarder != null ? forwarder.getToken() : null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Before initialization the intent is only logged and dropped, not queued for later.
        LogPush forwarder = forwarderGettable.get();
        if (forwarder != null) {
            forwarder.onNewIntent(intent);
        } else {
            Logger.user.w(TAG, "onNewIntent() was called before LogPush is initialized");
        }
    }

    @Override
    protected synchronized LogPush setVerifiedTag(String name, String value) {
        LogPush forwarder = forwarderGettable.get();
        if (forwarder != null) {
            return forwarder.setTag(name, value);
        } else {
            setDeleteTags.setTag(name, value);
            return this;
        }
    }

    @Override
    protected synchronized LogPush setVerifiedTag(String verifiedName, Date value) {
        LogPush forwarder = forwarderGettable.get();
        if (forwarder != null) {
            return forwarder.setTag(verifiedName, value);
        } else {
            setDeleteTags.setTag(verifiedName, value);
            return this;
        }
    }

    private void copyTagsTo(LogPush logPush) {
        // The two recording methods store only String or Date values; any other type ends the
        // replay with IllegalStateException.
        for (Map.Entry<String, Object> stringObjectEntry : setDeleteTags.getTags().entrySet()) {
            if (stringObjectEntry.getValue() instanceof String) {
                logPush.setTag(stringObjectEntry.getKey(), (String) stringObjectEntry.getValue());
            } else if (stringObjectEntry.getValue() instanceof Date) {
                logPush.setTag(stringObjectEntry.getKey(), (Date) stringObjectEntry.getValue());
            } else {
                throw new IllegalStateException("Should not reached: " + stringObjectEntry);
            }
        }
    }

    private void copyDeleteTags(LogPush logPush) {
        for (String deleteTag : setDeleteTags.getDeleteTags()) {
            logPush.deleteTag(deleteTag);
        }
    }

    /**
     * LogPushManager calls this once the target is started. Each replayed call goes through the
     * target's public, validating methods.
     */
    synchronized void moveDataTo(LogPush logPush) {
        if (logPush == null) {
            throw new NullPointerException("logPush");
        }
        // All recorded sets are replayed before all recorded deletes, whatever order the calls
        // were made in.
        copyTagsTo(logPush);
        copyDeleteTags(logPush);
        // Clearing comes after both copies, so an exception from either copy leaves the buffer
        // intact.
        setDeleteTags.clear();
    }
}
