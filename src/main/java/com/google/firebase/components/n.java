package com.google.firebase.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class n extends a_2 {
    private static final c.a.b.c.a_2 a = m.a();
    private final u e_3;
    private final Map<e<?>, v<?>> b = new HashMap<>();
    private final Map<Class<?>, v<?>> c = new HashMap<>();
    private final Map<Class<?>, v<Set<?>>> d = new HashMap<>();

    public n(Executor executor, Iterable<j> registrars, e<?>... factories) {
        e_3 = new u(executor);
        List<e<?>> components = new ArrayList<>();
        // Registers the event bus u as a component itself, so other components can depend on the
        // event interfaces it serves.
        components.add(e.a(e_3, u.class, c.a.b.a.d.class, c.a.b.a.c_2.class));
        for (j registrar : registrars) {
            components.addAll(registrar.getComponents());
        }
        for (e component : factories) {
            if (component != null) {
                components.add(component);
            }
        }
        // p.a runs over the complete list before any provider is created.
        p.a(components);
        for (e component : components) {
            // Providers wrap k, so instances are built on first get(), not here.
            b.put(component, new v(k.a(this, component)));
        }
        // a() must run before any lookup. It fills c and then throws w for an unmet required
        // dependency; b() then builds the set providers.
        a();
        b();
    }

    private void a() {
        for (Map.Entry entry : b.entrySet()) {
            e component = (e) entry.getKey();
            // Only components where g() holds are indexed by type. A later component with the same
            // type overwrites the earlier entry in c.
            if (component.g()) {
                v provider = (v) entry.getValue();
                for (Class type : (Set<Class>) component.c()) {
                    c.put(type, provider);
                }
            }
        }
        c();
    }

    private void b() {
        Map setBuilders = new HashMap();
        for (Map.Entry entry : b.entrySet()) {
            e component = (e) entry.getKey();
            // Components where g() is false are grouped per type into set providers, merged across
            // all components.
            if (!component.g()) {
                v provider = (v) entry.getValue();
                Iterator it = component.c().iterator();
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
            d.put((Class) entry.getKey(), new v(l.a((Set) entry.getValue())));
        }
    }

    private void c() {
        for (e<?> component : b.keySet()) {
            for (q dependency : component.a()) {
                // Only dependencies where c() holds are checked, and only against c. Set providers
                // in d never satisfy them.
                if (dependency.c() && !c.containsKey(dependency.a())) {
                    throw new w(String.format("Unsatisfied dependency for component %s: %s", new Object[]{component, dependency.a()}));
                }
            }
        }
    }

    public void a(boolean explicitlyRequested) {
        for (Map.Entry entry : b.entrySet()) {
            e component = (e) entry.getKey();
            v provider = (v) entry.getValue();
            // e() components always start here; f() ones start only when explicitly requested.
            if (component.e() || (component.f() && explicitlyRequested)) {
                provider.get();
            }
        }
        // Releases events queued during startup, after the eager components exist.
        e_3.a();
    }

    @Override
    public <T> c.a.b.c.a_2<T> b(Class<T> cls) {
        com.google.android.gms.common.internal.s.a(cls, "Null interface requested.");
        // Returns null when no single provider is registered for the type.
        return (c.a.b.c.a_2) c.get(cls);
    }

    @Override
    public <T> c.a.b.c.a_2<Set<T>> c(Class<T> cls) {
        c.a.b.c.a_2 setProvider = (c.a.b.c.a_2) d.get(cls);
        // An unknown set type falls back to the shared m.a() provider rather than null.
        return setProvider != null ? setProvider : a;
    }
}
