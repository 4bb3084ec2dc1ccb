/*
 * Adds the application ID, secret key, environment name and an Android platform marker to a given
 * JSONObject, changing and returning that same object.
 */
package net.nortavan.logpush;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonUtil {
    private static final String TAG = JsonUtil.class.getSimpleName();

    private JsonUtil() {
    }

    static JSONObject append(JSONObject json, Settings settings) throws JSONException {
        if (json == null) {
            throw new NullPointerException("json");
        }
        if (settings == null) {
            throw new NullPointerException("settings");
        }

        // Converted before any put, so an unknown environment throws JSONException and leaves the
        // object untouched.
        String environment = getEnvironmentString(settings.getEnvironment());
        json.put("applicationId", settings.getApplicationId());
        json.put("secretKey", settings.getSecretKey());
        json.put("environment", environment);
        json.put("platform", "Android");

        return json;
    }

    private static String getEnvironmentString(LPEnvironment environment) throws JSONException {
        // A null environment throws NullPointerException at this switch rather than JSONException.
        switch (environment) {
            case Development:
                return "development";
            case Production:
                return "production";
            default:
                throw new JSONException("Unexpected environment: " + environment);
        }
    }
}
