/*
 * Posts device feature data together with the stored token to the base URL's /device/feature, at
 * most about once a day. The data is the advertising ID, app name and package, OS language, time
 * zone and version, and device name. genJson decides whether to send. It returns null to skip, but
 * throws when the token is missing or the advertising ID lookup fails with an I/O or repairable
 * error. Only onSuccess writes featureLastSent to Preferences, and isTimeToSend reads it on the
 * next run, so a skipped or failed post leaves the timestamp unchanged.
 */
package net.nortavan.logpush;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

class SendFeatureTask extends PostJsonTask {
    private static final String TAG = SendFeatureTask.class.getSimpleName();

    private Settings settings;

    /**
     * One day in ms (86,400,000). isTimeToSend requires strictly more than this since the last
     * successful send.
     */
    private final static long INTERVAL = TimeUnit.DAYS.toMillis(1);

    SendFeatureTask(Settings settings) {
        super();
        this.settings = settings;
    }

    @Override
    protected JSONObject genJson() throws JSONException {
        // The interval check comes first, so on a skipped run neither the token nor Play services
        // is touched.
        if (!isTimeToSend()) {
            Logger.lib.d(TAG, "Not time to send");
            return null;
        }

        Context context = settings.getContext();
        TokenStore tokenStore = new TokenStore(context);
        String token = tokenStore.loadToken();

        // A missing token fails the task with an exception instead of skipping quietly as the
        // other null returns do.
        if (token == null) {
            throw new RuntimeException("Token is null");
        }

        AdvertisingIdClient.Info adInfo;
        try {
            // IOException and a repairable Play services error become RuntimeException failures;
            // Play services not being available ends the task with nothing sent.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        }
        catch (IOException | GooglePlayServicesRepairableException e) {
            throw new RuntimeException(e);
        }
        catch (GooglePlayServicesNotAvailableException e) {
            return null;
        }

        // When tracking is limited nothing is sent and featureLastSent stays unchanged, so the
        // check repeats on the next run.
        if (adInfo.isLimitAdTrackingEnabled()) {
            Logger.lib.i(TAG, "AdTracking is limited. abort Sending device tags.");
            return null;
        }

        // Looks up the app's own resource named app_name at runtime. getIdentifier returns 0 when
        // there is none, so appName becomes null and the appName key is left out of the JSON.
        final int stringResourceId =
                context.getResources().getIdentifier(
                        "app_name",
                        "string",
                        context.getPackageName()
                );
        final String appName = (stringResourceId != 0) ? context.getResources().getString(stringResourceId) : null;

        JSONObject json = new JSONObject();
        JsonUtil.append(json, settings);

        json.put("token", token);
        final JSONObject tagsJson = new JSONObject();
        tagsJson.put("advertisingId", adInfo.getId());
        // collectedAt is the epoch ms at which the body is built. It is not the value later stored
        // in featureLastSent, which onSuccess takes separately.
        tagsJson.put("collectedAt", System.currentTimeMillis());
        tagsJson.put("appName", appName);
        tagsJson.put("appId", context.getPackageName());
        tagsJson.put("osLanguage", DeviceInfo.getOsLanguage());
        tagsJson.put("osTimezone", DeviceInfo.getOsTimeZone());
        tagsJson.put("osVersion", DeviceInfo.getOsVersion());
        tagsJson.put("deviceName", DeviceInfo.getDeviceName());

        json.put("data", tagsJson);
        return json;
    }

    @Override
    public String getName() {
        return SendFeatureTask.class.getSimpleName();
    }

    @Override
    protected URL getUrl() throws MalformedURLException {
        return new URL(settings.getBaseUrl() + "/device/feature");
    }

    @Override
    protected void onSuccess(RichHandler richHandler, HttpResponse response) {
        // Records the time of the successful response, which starts the next one-day wait.
        long now = System.currentTimeMillis();
        Preferences pref = new Preferences(settings.getContext());
        pref.putLong("featureLastSent", now);
    }

    private boolean isTimeToSend() {
        long now = System.currentTimeMillis();
        Preferences pref = new Preferences(settings.getContext());
        long previousSent = pref.getLong("featureLastSent", 0);
        // Example: with nothing stored, previousSent is 0, so now − 0 far exceeds a day and the
        // first run sends. After a success at T, the next send needs now > T + 86,400,000. A clock
        // set back before T gives a negative difference and no send.
        boolean result = now - previousSent > INTERVAL;
        Logger.lib.v(TAG, "previousSent: " + previousSent + ", now: " + now + ", isTimeToSend: " + result);
        return result;
    }
}
