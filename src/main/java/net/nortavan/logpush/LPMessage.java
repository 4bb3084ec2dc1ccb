/*
 * Immutable push payload parsed from intent extras. parse reads the JSON string under the logpush
 * key and takes push_token, message, launch_url, big_picture_url and custom_field from it, using
 * null for any that is missing. A message is returned only when push_token is present; a missing
 * bundle, a missing key or invalid JSON yields null.
 */
package net.nortavan.logpush;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import lombok.Data;

@Data
final class LPMessage {
    private static final String TAG = LPMessage.class.getSimpleName();
    private final String message;
    private final String pushToken;
    private final String launchUrl;
    private final String bigPictureUrl;
    private final JSONObject customField;

    private static String getString(JSONObject json, String name, String defaultValue) {
        try {
            // Throws for a missing key, and the catch turns that into the default value.
            return json.getString(name);
        } catch (JSONException e) {
            Logger.lib.d(TAG, "Failed to get " + name + ": " + json);
            return defaultValue;
        }
    }

    static LPMessage parse(Intent intent) {
        if (intent == null) {
            Logger.lib.v(TAG, "parse() intent is null");
            return null;
        }
        return parse(intent.getExtras());
    }

    static LPMessage parse(Bundle extras) {
        if (extras == null) {
            Logger.lib.v(TAG, "parse() bundle is null");
            return null;
        }
        String logpushJson = extras.getString("logpush");
        if (logpushJson == null) {
            Logger.lib.v(TAG, "parse() logpush is null");
            return null;
        }
        try {
            JSONObject logpush = new JSONObject(logpushJson);
            String token = getString(logpush, "push_token", null);
            String message = getString(logpush, "message", null);
            String launchUrl = getString(logpush, "launch_url", null);
            String bigPictureUrl = getString(logpush, "big_picture_url", null);
            JSONObject customField;
            try {
                // custom_field must be a JSON object; a missing or differently typed value gives
                // null without failing the parse.
                customField = logpush.getJSONObject("custom_field");
            } catch (JSONException e) {
                Logger.lib.v(TAG, "Failed to parse custom_field: " + logpush.toString());
                customField = null;
            }
            // The message text may still be null here; GCMReceiver drops such messages.
            if (token != null) {
                LPMessage result = new LPMessage(message, token, launchUrl, bigPictureUrl, customField);
                Logger.lib.v(TAG, "parsed: " + result);
                return result;
            }
        } catch (JSONException e) {
            Logger.lib.i(TAG, "logpush key has an invalid JSON: " + logpushJson, e);
            e.printStackTrace();
        }

        // Reached when push_token is missing or the JSON is invalid.
        return null;
    }
}
