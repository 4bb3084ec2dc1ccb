/*
 * Uploads pending tag changes from LPDbAdapter to the base URL's /device/tag, then clears the
 * uploaded rows. genJson keeps the QueryResult in a field because onSuccess and postJson later use
 * its last id to clear the rows that were sent. When the result reports isFull, onSuccess queues a
 * new SendTagTask, so a large backlog goes out as a chain of tasks, one batch each.
 */
package net.nortavan.logpush;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SendTagTask extends PostJsonTask {
    private static final String TAG = SendTagTask.class.getSimpleName();

    private Settings settings;
    private String token;
    private LPDbAdapter mDbAdapter;
    /**
     * Set by genJson and null before it runs, which is why postJson checks it before clearing.
     */
    private QueryResult result;

    SendTagTask(Settings settings, String token, LPDbAdapter dbAdapter) {
        super();
        this.settings = settings;
        this.token = token;
        this.mDbAdapter = dbAdapter;
    }

    /**
     * The delete-tag names become a flat JSON array of strings.
     */
    private static JSONArray buildDeleteTagsJson(Set<String> deleteTagNames) {
        return new JSONArray(deleteTagNames);
    }

    /**
     * Example: {color="red", since=Date(1000)} becomes
     * [{"name":"color","value":"red"},{"name":"since","value":{"dateTime":1000}}]. Dates become
     * epoch ms wrapped in an object, and any other value is put as is, in the map's entry-set
     * order.
     */
    private static JSONArray buildTagsJson(Map<String, Object> tags) throws JSONException {
        JSONArray arrayJson = new JSONArray();

        final Set<Map.Entry<String, Object>> entries = tags.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            JSONObject tag = new JSONObject();
            tag.put("name", entry.getKey());
            if (entry.getValue() instanceof Date) {
                final Date value = (Date) entry.getValue();
                JSONObject valueJson = new JSONObject();
                valueJson.put("dateTime", value.getTime());
                tag.put("value", valueJson);
            } else {
                tag.put("value", entry.getValue());
            }
            arrayJson.put(tag);
        }

        return arrayJson;
    }

    @Override
    protected JSONObject genJson() throws JSONException {
        this.result = mDbAdapter.query();

        // An empty result returns null, which skips the request.
        if (result.isEmpty()) {
            Logger.lib.d(TAG, "tags are empty. Skip sending");
            return null;
        }
        Logger.lib.v(TAG, "result: " + result);

        JSONObject json = new JSONObject();
        JsonUtil.append(json, settings);
        json.put("tags", buildTagsJson(result.getTags()));
        json.put("deleteTagNames", buildDeleteTagsJson(result.getDeleteTags()));
        json.put("token", token);
        return json;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected URL getUrl() throws MalformedURLException {
        return new URL(settings.getBaseUrl() + "/device/tag");
    }

    @Override
    protected void onSuccess(RichHandler richHandler, HttpResponse response) {
        // Clears stored rows up to the batch's last id, so rows with later ids, added after the
        // query, wait for the next batch.
        mDbAdapter.clearUntil(result.getLastId());

        // The follow-up task runs with no delay and with the default retry settings of
        // postRetryableTask.
        if (result.isFull()) {
            richHandler.postRetryableTask(new SendTagTask(settings, token, mDbAdapter));
        }
    }

    @Override
    protected HttpResponse postJson(URL url, JSONObject json) throws IOException {
        HttpResponse response = super.postJson(url, json);
        // A client-error response also clears the queried rows, so the same rejected batch is not
        // sent again. The response is still returned to the base class unchanged.
        if (response.isClientError()) {
            if (result != null) {
                mDbAdapter.clearUntil(result.getLastId());
            }
        }
        return response;
    }
}
