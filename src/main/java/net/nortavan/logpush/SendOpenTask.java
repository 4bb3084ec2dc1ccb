/*
 * Posts the common Settings fields plus the device token and the push token to the base URL's
 * /device/open. There is no onSuccess override, so nothing is recorded after the post.
 */
package net.nortavan.logpush;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class SendOpenTask extends PostJsonTask {
    private static final String TAG = SendOpenTask.class.getSimpleName();

    private final String token;
    private final String pushToken;
    private final Settings settings;

    SendOpenTask(Settings settings, String token, String pushToken) {
        this.settings = settings;
        this.token = token;
        this.pushToken = pushToken;
    }

    @Override
    protected JSONObject genJson() throws JSONException {
        JSONObject json = new JSONObject();
        JsonUtil.append(json, settings);
        // A null token or pushToken leaves that key out, since org.json's put with a null value
        // removes the key.
        json.put("token", token);
        json.put("pushToken", pushToken);
        return json;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected URL getUrl() throws MalformedURLException {
        return new URL(settings.getBaseUrl() + "/device/open");
    }
}
