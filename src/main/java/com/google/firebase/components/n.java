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
    private static final Provider EMPTY_PROVIDER = m.a();
    private final u eventBus;
    private final Map<Component<?>, Lazy<?>> components = new HashMap<>();
    private final Map<Class<?>, Lazy<?>> lazyInstanceMap = new HashMap<>();
    private final Map<Class<?>, Lazy<Set<?>>> lazySetMap = new HashMap<>();

    public n(Executor executor, Iterable<ComponentRegistrar> registrars, Component<?>... additionalComponents) {
        eventBus = new u(executor);
        List<Component<?>> componentsToAdd = new ArrayList<>();
        // Registers the event bus u as a component itself, so other components can depend on the
        // event interfaces it serves.
        componentsToAdd.add(Component.of(eventBus, u.class, Subscriber.class, Publisher.class));
        for (ComponentRegistrar registrar : registrars) {
            componentsToAdd.addAll(registrar.getComponents());
        }
        for (Component component : additionalComponents) {
            if (component != null) {
                componentsToAdd.add(component);
            }
        }
        // CycleDetector.detect runs over the complete list before any provider is created.
        CycleDetector.detect(componentsToAdd);
        for (Component component : componentsToAdd) {
            // Providers wrap k, so instances are built on first get(), not here.
            components.put(component, new Lazy(k.a(this, component)));
        }
        // processInstanceComponents() must run before any lookup. It fills lazyInstanceMap and
        // then throws MissingDependencyException for an unmet required dependency;
        // processSetComponents() then builds the set providers.
        processInstanceComponents();
        processSetComponents();
    }

    private void processInstanceComponents() {
        for (Map.Entry entry : components.entrySet()) {
            Component component = (Component) entry.getKey();
            // Only components where isValue() holds are indexed by type. A later component with
            // the same type overwrites the earlier entry in lazyInstanceMap.
            if (component.isValue()) {
                Lazy provider = (Lazy) entry.getValue();
                for (Class type : (Set<Class>) component.getProvidedInterfaces()) {
                    lazyInstanceMap.put(type, provider);
                }
            }
        }
        validateDependencies();
    }

    private void processSetComponents() {
        Map setBuilders = new HashMap();
        for (Map.Entry entry : components.entrySet()) {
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
            lazySetMap.put((Class) entry.getKey(), new Lazy(l.a((Set) entry.getValue())));
        }
    }

    private void validateDependencies() {
        for (Component<?> component : components.keySet()) {
            for (Dependency dependency : component.getDependencies()) {
                // Only dependencies where isRequired() holds are checked, and only against
                // lazyInstanceMap. Set providers in lazySetMap never satisfy them.
                if (dependency.isRequired() && !lazyInstanceMap.containsKey(dependency.getInterface())) {
                    throw new MissingDependencyException(String.format("Unsatisfied dependency for component %s: %s", component, dependency.getInterface()));
                }
            }
        }
    }

    public void a(boolean explicitlyRequested) {
        for (Map.Entry entry : components.entrySet()) {
            Component component = (Component) entry.getKey();
            Lazy provider = (Lazy) entry.getValue();
            // isAlwaysEager() components always start here; isEagerInDefaultApp() ones start only
            // when explicitly requested.
            if (component.isAlwaysEager() || (component.isEagerInDefaultApp() && explicitlyRequested)) {
                provider.get();
            }
        }
        // Releases events queued during startup, after the eager components exist.
        eventBus.a();
    }

    @Override
    public <T> Provider<T> getProvider(Class<T> cls) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(cls, "Null interface requested.");
        // Returns null when no single provider is registered for the type.
        return (Provider) lazyInstanceMap.get(cls);
    }

    @Override
    public <T> Provider<Set<T>> setOfProvider(Class<T> cls) {
        Provider setProvider = lazySetMap.get(cls);
        // An unknown set type falls back to the shared m.a() provider rather than null.
        return setProvider != null ? setProvider : EMPTY_PROVIDER;
    }
}
