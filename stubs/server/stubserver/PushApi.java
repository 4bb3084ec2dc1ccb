/*
 * The push API part of the stand-in server: it refuses a request without applicationId,
 * secretKey or token with 400, as a real API would (error reports, which carry none, excepted),
 * and keeps each registered device with its tags, opens, features and error reports.
 */
package stubserver;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushApi {
    /** Registered devices by token, each with its tags by name. */
    public final Map<String, Map<String, Object>> devices = new ConcurrentHashMap<>();
    public final List<JSONObject> opens = new CopyOnWriteArrayList<>();
    public final List<JSONObject> features = new CopyOnWriteArrayList<>();
    public final List<JSONObject> errors = new CopyOnWriteArrayList<>();

    void reset() {
        devices.clear();
        opens.clear();
        features.clear();
        errors.clear();
    }

    /** Answers one request with {status, body}. */
    String[] handle(String path, String body) {
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (Exception e) {
            return new String[] {"400", "{\"error\":\"not JSON\"}"};
        }
        if ("/error".equals(path)) {
            errors.add(json);
            return new String[] {"200", "{}"};
        }
        if (json.optString("applicationId").isEmpty() || json.optString("secretKey").isEmpty()) {
            return new String[] {"400", "{\"error\":\"applicationId and secretKey are required\"}"};
        }
        String token = json.optString("token");
        if (token.isEmpty()) {
            return new String[] {"400", "{\"error\":\"token is required\"}"};
        }
        switch (path) {
            case "/device":
                devices.putIfAbsent(token, new ConcurrentHashMap<>());
                return new String[] {"200", "{}"};
            case "/device/tag":
                Map<String, Object> tags = devices.get(token);
                if (tags == null) {
                    return new String[] {"404", "{\"error\":\"unknown token\"}"};
                }
                org.json.JSONArray set = json.optJSONArray("tags");
                for (int i = 0; set != null && i < set.length(); i++) {
                    JSONObject tag = set.optJSONObject(i);
                    tags.put(tag.optString("name"), tag.opt("value"));
                }
                org.json.JSONArray deleted = json.optJSONArray("deleteTagNames");
                for (int i = 0; deleted != null && i < deleted.length(); i++) {
                    tags.remove(deleted.optString(i));
                }
                return new String[] {"200", "{}"};
            case "/device/open":
                opens.add(json);
                return new String[] {"200", "{}"};
            case "/device/feature":
                features.add(json);
                return new String[] {"200", "{}"};
            default:
                return new String[] {"404", "{\"error\":\"no such path\"}"};
        }
    }
}
