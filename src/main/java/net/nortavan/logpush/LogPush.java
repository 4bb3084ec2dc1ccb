package net.nortavan.logpush;

import android.content.Intent;

import java.util.Date;

/**
 * The library's public calls: tags, flush, the device token and the push that opened the app.
 */
public interface LogPush {
    LogPush deleteTag(String name);

    LogPush flush();

    String getToken();

    void onNewIntent(Intent intent);

    LogPush setDeviceTags();

    LogPush setTag(String name);

    LogPush setTag(String name, double value);

    LogPush setTag(String name, long value);

    LogPush setTag(String name, String value);

    LogPush setTag(String name, Date value);

    LogPush setTagWithCurrentTime(String name);
}
