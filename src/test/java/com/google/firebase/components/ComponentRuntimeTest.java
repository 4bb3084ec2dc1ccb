/*
 * Builds an n from a registrar plus extra components and exercises it through plain JUnit tests.
 * The tests check resolution by interface, set contributions, a missing required dependency, eager
 * start-up, and event delivery. The helper's registrar always asks for a Name that it does not
 * provide, so every test that expects success passes one in. Two executors let a test choose
 * whether a delivery runs at once or waits in a list until the test runs it.
 */
package com.google.firebase.components;

import static org.junit.Assert.*;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class ComponentRuntimeTest {
    /**
     * Used only as component keys; the Greeter factory reads a Name.
     */
    interface Name { String get(); }
    interface Greeter { String greet(); }

    /**
     * Runnables handed to later pile up here and run only when a test runs them by hand; direct
     * runs each one at once.
     */
    private final List<Runnable> queued = new ArrayList<>();
    private final Executor later = queued::add;
    private final Executor direct = Runnable::run;

    /**
     * The registrar supplies a Greeter that needs a Name, plus the set entries "a" and "b" for
     * String, and direct is the executor given to the n.
     */
    private n runtime(Component<?>... components) {
        ComponentRegistrar registrar = () -> Arrays.asList(
                Component.builder(Greeter.class).add(Dependency.required(Name.class))
                        .factory(c -> { Name name = c.get(Name.class); return () -> "hi " + name.get(); }).build(),
                Component.intoSet("a", String.class), Component.intoSet("b", String.class));
        return new n(direct, Collections.singletonList(registrar), components);
    }

    @Test
    public void resolvesByInterfaceAndBuildsSets() {
        n r = runtime(Component.of((Name) () -> "Ann", Name.class));
        Greeter greeter = r.get(Greeter.class);
        assertEquals("hi Ann", greeter.greet());
        // The provider gives back the same Greeter object that get returned.
        assertSame(greeter, r.getProvider(Greeter.class).get());
        // A type that nothing registers has no provider, and its set is empty.
        assertNull(r.getProvider(Integer.class));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), r.setOf(String.class));
        assertTrue(r.setOf(Integer.class).isEmpty());
    }

    @Test
    public void startsEagerComponentsThenReleasesQueuedEvents() {
        List<String> log = new ArrayList<>();
        // Both factories write to log, so the test can see whether each ran and in what order.
        n r = runtime(Component.of((Name) () -> "Ann", Name.class),
                Component.builder(Integer.class).alwaysEager().factory(c -> { log.add("always"); return 1; }).build(),
                Component.builder(Long.class).eagerInDefaultApp().factory(c -> { log.add("default"); return 2L; }).build());
        r.get(Subscriber.class).subscribe(String.class, e -> log.add(e.getPayload()));
        r.get(Publisher.class).publish(new Event<>(String.class, "early"));
        // Before a(false) no factory has run, and the event published early has not been
        // delivered.
        assertTrue(log.isEmpty());
        r.a(false);
        // a(false) runs the always-eager factory first and then delivers the held event.
        assertEquals(Arrays.asList("always", "early"), log);
        r.a(true);
        // a(true) also runs the factory marked eager only in the default app, and the always-eager
        // one is not run a second time.
        assertEquals(Arrays.asList("always", "early", "default"), log);
    }

    @Test
    public void unmetRequiredDependencyThrows() {
        try {
            // With no Name given, the required dependency fails, and the message names the missing
            // interface.
            runtime();
            fail();
        } catch (MissingDependencyException expected) {
            assertTrue(expected.getMessage().contains(Name.class.getName()));
        }
        // An optional dependency or a set dependency that nothing provides does not throw.
        runtime(Component.of((Name) () -> "Ann", Name.class),
                Component.builder(Long.class).add(Dependency.optional(Byte.class)).add(Dependency.setOf(Short.class))
                        .factory(c -> 1L).build());
    }

    @Test
    public void busDeliversThroughExecutorsUntilUnsubscribed() {
        n r = runtime(Component.of((Name) () -> "Ann", Name.class));
        // Called first so that events go out when published rather than being held.
        r.a(false);
        Subscriber bus = r.get(Subscriber.class);
        List<String> got = new ArrayList<>();
        EventHandler<String> viaQueue = e -> got.add("q:" + e.getPayload());
        EventHandler<String> viaDefault = e -> got.add("d:" + e.getPayload());
        bus.subscribe(String.class, later, viaQueue);
        bus.subscribe(String.class, viaDefault);
        // The default subscription gets "1" at once, while the one given later waits in queued;
        // the Integer event matches neither String handler.
        r.get(Publisher.class).publish(new Event<>(String.class, "1"));
        r.get(Publisher.class).publish(new Event<>(Integer.class, 2));
        assertEquals(Arrays.asList("d:1"), got);
        assertEquals(1, queued.size());
        queued.remove(0).run();
        assertEquals(Arrays.asList("d:1", "q:1"), got);
        bus.unsubscribe(String.class, viaQueue);
        bus.unsubscribe(String.class, viaDefault);
        // Once both handlers are unsubscribed, "3" reaches neither of them, so got stays at two
        // entries and nothing new is queued.
        r.get(Publisher.class).publish(new Event<>(String.class, "3"));
        assertEquals(2, got.size());
        assertTrue(queued.isEmpty());
    }
}
