package com.google.firebase.components;

import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;
import com.google.firebase.inject.Provider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class n extends AbstractComponentContainer {
    private static final Provider a = m.a();
    private final u e_3;
    private final Map<Component<?>, Lazy<?>> b = new HashMap<>();
    private final Map<Class<?>, Lazy<?>> c = new HashMap<>();
    private final Map<Class<?>, Lazy<Set<?>>> d = new HashMap<>();

    public n(Executor executor, Iterable<ComponentRegistrar> registrars, Component<?>... factories) {
        e_3 = new u(executor);
        List<Component<?>> components = new ArrayList<>();
        // Registers the event bus u as a component itself, so other components can depend on the
        // event interfaces it serves.
        components.add(Component.of(e_3, u.class, Subscriber.class, Publisher.class));
        for (ComponentRegistrar registrar : registrars) {
            components.addAll(registrar.getComponents());
        }
        for (Component component : factories) {
            if (component != null) {
                components.add(component);
            }
        }
        // CycleDetector.detect runs over the complete list before any provider is created.
        CycleDetector.detect(components);
        for (Component component : components) {
            // Providers wrap k, so instances are built on first get(), not here.
            b.put(component, new Lazy(k.a(this, component)));
        }
        // a() must run before any lookup. It fills c and then throws MissingDependencyException
        // for an unmet required dependency; b() then builds the set providers.
        a();
        b();
    }

    private void a() {
        for (Map.Entry entry : b.entrySet()) {
            Component component = (Component) entry.getKey();
            // Only components where isValue() holds are indexed by type. A later component with
            // the same type overwrites the earlier entry in c.
            if (component.isValue()) {
                Lazy provider = (Lazy) entry.getValue();
                for (Class type : (Set<Class>) component.getProvidedInterfaces()) {
                    c.put(type, provider);
                }
            }
        }
        c();
    }

    private void b() {
        Map setBuilders = new HashMap();
        for (Map.Entry entry : b.entrySet()) {
            Component component = (Component) entry.getKey();
            // Components where isValue() is false are grouped per type into set providers, merged
            // across all components.
            if (!component.isValue()) {
                Lazy provider = (Lazy) entry.getValue();
                Iterator it = component.getProvidedInterfaces().iterator();
                while (it.hasNext()) {
                    Class type = (Class) it.next();
                    if (!setBuilders.containsKey(type)) {
                        setBuilders.put(type, new HashSet());
                    }
                    ((Set) setBuilders.get(type)).add(provider);
                }
            }
        }
        for (Map.Entry entry : (Set<Map.Entry>) setBuilders.entrySet()) {
            d.put((Class) entry.getKey(), new Lazy(l.a((Set) entry.getValue())));
        }
    }

    private void c() {
        for (Component<?> component : b.keySet()) {
            for (Dependency dependency : component.getDependencies()) {
                // Only dependencies where isRequired() holds are checked, and only against c. Set
                // providers in d never satisfy them.
                if (dependency.isRequired() && !c.containsKey(dependency.getInterface())) {
                    throw new MissingDependencyException(String.format("Unsatisfied dependency for component %s: %s", new Object[]{component, dependency.getInterface()}));
                }
            }
        }
    }

    public void a(boolean explicitlyRequested) {
        for (Map.Entry entry : b.entrySet()) {
            Component component = (Component) entry.getKey();
            Lazy provider = (Lazy) entry.getValue();
            // isAlwaysEager() components always start here; isEagerInDefaultApp() ones start only
            // when explicitly requested.
            if (component.isAlwaysEager() || (component.isEagerInDefaultApp() && explicitlyRequested)) {
                provider.get();
            }
        }
        // Releases events queued during startup, after the eager components exist.
        e_3.a();
    }

    @Override
    public <T> Provider<T> getProvider(Class<T> cls) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(cls, "Null interface requested.");
        // Returns null when no single provider is registered for the type.
        return (Provider) c.get(cls);
    }

    @Override
    public <T> Provider<Set<T>> setOfProvider(Class<T> cls) {
        Provider setProvider = (Provider) d.get(cls);
        // An unknown set type falls back to the shared m.a() provider rather than null.
        return setProvider != null ? setProvider : a;
    }
}
