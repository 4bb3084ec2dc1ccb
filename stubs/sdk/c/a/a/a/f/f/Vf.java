/*
 * Stand-in for Google Play services' measurement client (the one behind the measurement facade
 * com.google.android.gms.measurement.a.a_2), which can't be had. One client per process keeps in
 * memory what it is given (events, user properties per origin, conditional user properties, the
 * current screen, open ad exposures, actions) and answers from that; the app instance id is this
 * install's own random id, kept in its preferences.
 */
package c.a.a.a.f.f;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.measurement.a.a_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Vf {
    private static final int MAX_USER_PROPERTIES = 25;
    private static Vf instance;

    private final Context context;
    private final String origin;
    private final String gmpAppId;
    private final a_2 facade = new a_2(this);
    private final List<Bundle> events = new ArrayList<>();
    private final List<Bundle> actions = new ArrayList<>();
    private final Map<String, Map<String, Object>> userProperties = new HashMap<>();
    private final List<Bundle> conditionalUserProperties = new ArrayList<>();
    private final Map<String, Long> exposures = new HashMap<>();
    private long lastEventId;
    private String screenName;
    private String screenClass;

    private Vf(Context context, String origin, String gmpAppId) {
        this.context = context.getApplicationContext();
        this.origin = origin;
        this.gmpAppId = gmpAppId;
    }

    public static Vf a(Context context) {
        return a(context, null, null, null, null);
    }

    /** The first call makes the client; later calls get the same one. The app id is not kept. */
    public static synchronized Vf a(Context context, String origin, String appId, String gmpAppId, Bundle params) {
        if (instance == null) {
            instance = new Vf(context, origin, gmpAppId);
        }
        return instance;
    }

    public a_2 a() {
        return facade;
    }

    /** Logs an event. */
    public synchronized void b(String origin, String name, Bundle params) {
        Bundle event = new Bundle();
        event.putString("origin", origin);
        event.putString("name", name);
        event.putBundle("params", params == null ? new Bundle() : new Bundle(params));
        event.putLong("event_id", d());
        events.add(event);
    }

    /** Sets a user property of the origin; a null value removes it. */
    public synchronized void a(String origin, String name, Object value) {
        Map<String, Object> properties = userProperties.get(origin);
        if (properties == null) {
            properties = new HashMap<>();
            userProperties.put(origin, properties);
        }
        if (value == null) {
            properties.remove(name);
        } else if (properties.containsKey(name) || properties.size() < MAX_USER_PROPERTIES) {
            properties.put(name, value);
        }
    }

    /** The origin's user properties whose names start with the prefix; names starting with "_" are internal. */
    public synchronized Map<String, Object> a(String origin, String prefix, boolean includeInternal) {
        Map<String, Object> found = new HashMap<>();
        Map<String, Object> properties = userProperties.get(origin);
        if (properties != null) {
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                String name = entry.getKey();
                if ((prefix == null || name.startsWith(prefix)) && (includeInternal || !name.startsWith("_"))) {
                    found.put(name, entry.getValue());
                }
            }
        }
        return found;
    }

    public int c(String origin) {
        return MAX_USER_PROPERTIES;
    }

    /** Sets a conditional user property (keys "origin", "name", "value"), replacing one of the same name. */
    public synchronized void a(Bundle property) {
        removeConditional(property.getString("name"));
        conditionalUserProperties.add(new Bundle(property));
    }

    /** Clears the named conditional user property and, when an event name is given, logs that event. */
    public synchronized void a(String name, String clearEventName, Bundle clearEventParams) {
        removeConditional(name);
        if (clearEventName != null) {
            b(origin, clearEventName, clearEventParams);
        }
    }

    /** The conditional user properties of the origin (any when null) whose names start with the prefix. */
    public synchronized List<Bundle> a(String origin, String prefix) {
        List<Bundle> found = new ArrayList<>();
        for (Bundle property : conditionalUserProperties) {
            String name = property.getString("name", "");
            if ((origin == null || origin.equals(property.getString("origin")))
                    && (prefix == null || name.startsWith(prefix))) {
                found.add(new Bundle(property));
            }
        }
        return found;
    }

    private void removeConditional(String name) {
        for (Iterator<Bundle> it = conditionalUserProperties.iterator(); it.hasNext(); ) {
            if (it.next().getString("name", "").equals(name)) {
                it.remove();
            }
        }
    }

    /** Sets the current screen; without a class override the class is the activity's own. */
    public synchronized void a(Activity activity, String name, String classOverride) {
        screenName = name;
        screenClass = classOverride != null ? classOverride : activity.getClass().getSimpleName();
    }

    public synchronized String c() {
        return screenName;
    }

    public synchronized String f() {
        return screenClass;
    }

    /** Begins an ad unit's exposure. */
    public synchronized void a(String adUnitId) {
        exposures.put(adUnitId, SystemClock.elapsedRealtime());
    }

    /** Ends an ad unit's exposure and logs it as an event with its length in ms. */
    public synchronized void b(String adUnitId) {
        Long start = exposures.remove(adUnitId);
        if (start != null) {
            Bundle params = new Bundle();
            params.putString("ad_unit_id", adUnitId);
            params.putLong("exposure_time", SystemClock.elapsedRealtime() - start);
            b(origin, "ad_exposure", params);
        }
    }

    /** Keeps the action; when a response is asked for, answers with the action as kept. */
    public synchronized Bundle a(Bundle action, boolean withResponse) {
        Bundle kept = new Bundle(action);
        actions.add(kept);
        return withResponse ? new Bundle(kept) : null;
    }

    public synchronized long d() {
        return ++lastEventId;
    }

    /** This install's app instance id. */
    public synchronized String g() {
        SharedPreferences prefs = context.getSharedPreferences("measurement", Context.MODE_PRIVATE);
        String id = prefs.getString("app_instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("app_instance_id", id).commit();
        }
        return id;
    }

    public String e() {
        return gmpAppId;
    }

    public String b() {
        return origin;
    }
}
