/*
 * Builds the JSON body for an error report that PostJsonTask posts to ERROR_URL. The body holds
 * the error text, the OS name and version, the device name and three memory figures. The URL is
 * this fixed constant, not the base URL configured in Settings.
 */
package net.nortavan.logpush;

import android.os.Debug;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

final class SendErrorTask extends PostJsonTask {
    private static final String TAG = SendErrorTask.class.getSimpleName();

    static public final String ERROR_URL = "https://push-api.example" + "/error";
    private final String error;

    SendErrorTask(String error) {
        this.error = error;
    }

    @Override
    protected JSONObject genJson() throws JSONException {
        JSONObject json = new JSONObject();
        // If error is null, org.json's put removes the key, so the body then has no error field.
        json.put("error", error);

        // #1 OS tag
        json.put("os", "Android");

        // #2 OS version
        json.put("osVersion", DeviceInfo.getOsVersion());

        // #3 Name
        json.put("name", DeviceInfo.getDeviceName());

        // #4 Memory tag
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        // Fills memoryInfo in place with figures for the current process.
        Debug.getMemoryInfo(memoryInfo);
        json.put("totalMemory", memoryInfo.getTotalPss());
        json.put("usedMemory", memoryInfo.getTotalPrivateDirty());
        // In kB, as the two above.
        json.put("maxMemory", Runtime.getRuntime().maxMemory() / 1024);

        return json;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    protected URL getUrl() throws MalformedURLException {
        return new URL(ERROR_URL);
    }
}
