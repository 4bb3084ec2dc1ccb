/*
 * Checks the measurement facade from end to end in Robolectric. It checks that one instance serves
 * the application, that a user property and a conditional user property come back after being set,
 * and that the conditional property is gone once cleared. It also checks the current screen name
 * and class, and that an action bundle is returned with its contents.
 */
package com.google.android.gms.measurement.a;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MeasurementFacadeTest {

    @Test
    public void callsReachTheClientAndWhatWasSetComesBack() {
        a_2 m = a_2.a(RuntimeEnvironment.getApplication());
        // A second call with the same application gives back the same object.
        assertSame(m, a_2.a(RuntimeEnvironment.getApplication()));

        m.a("app", "level", (Object) 3L);
        assertEquals(Collections.singletonMap("level", (Object) 3L), m.a("app", "", false));

        Bundle property = new Bundle();
        property.putString("origin", "app");
        property.putString("name", "vip");
        m.c(property);
        List<Bundle> found = m.a("app", "");
        assertEquals(1, found.size());
        assertEquals("vip", found.get(0).getString("name"));
        m.b("vip", null, null);
        // Clearing by name leaves no conditional property for the "app" origin.
        assertTrue(m.a("app", "").isEmpty());

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // With a null class override, the screen class is expected to be the activity's simple
        // class name.
        m.a(activity, "room", null);
        assertEquals("room", m.c());
        assertEquals("Activity", m.d());

        assertFalse(m.b().isEmpty());

        Bundle action = new Bundle();
        action.putString("k", "v");
        assertEquals("v", m.b(action).getString("k"));
    }
}
