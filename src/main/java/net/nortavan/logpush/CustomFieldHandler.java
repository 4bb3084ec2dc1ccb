/*
 * Callback that is handed a custom field as a JSON object.
 */
package net.nortavan.logpush;

import org.json.JSONObject;

public interface CustomFieldHandler {
    void handleCustomField(JSONObject customField);
}
