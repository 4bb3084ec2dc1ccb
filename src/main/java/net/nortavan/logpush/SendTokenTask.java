/*
 * Registers the device token by posting it, with the common Settings fields, to the base URL's
 * /device. Only after a successful post is the token saved in TokenStore together with the
 * settings it was sent under. A SendTagTask is then queued so that pending tags go out with the
 * newly registered token.
 */
package net.nortavan.logpush;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

final class SendTokenTask extends PostJsonTask {
    private static final String TAG = SendTokenTask.class.getSimpleName();

    private final TokenStore store;
    private final Settings settings;
    private final String token;

    SendTokenTask(TokenStore store, Settings settings, String token) {
        super();
        if (store == null) {
            throw new NullPointerException("store");
        }
        if (settings == null) {
            throw new NullPointerException("settings");
        }
        if (token == null) {
            throw new NullPointerException("token");
        }

        this.store = store;
        this.settings = settings;
        this.token = token;
    }

    @Override
    protected JSONObject genJson() throws JSONException {
        JSONObject json = new JSONObject();
        JsonUtil.append(json, settings);
        json.put("token", token);
        return json;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected URL getUrl() throws MalformedURLException {
        return new URL(settings.getBaseUrl() + "/device");
    }

    @Override
    protected void onSuccess(RichHandler richHandler, HttpResponse response) {
        // Saving before queuing the tag upload means TokenStore.existsToken already reflects this
        // registration when later tasks check it.
        store.saveTokenWithSettings(token, settings);
        richHandler.postRetryableTask(new SendTagTask(this.settings, this.token, new LPDbAdapter(this.settings.getContext())));
    }
}
