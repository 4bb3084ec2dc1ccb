package com.google.firebase.components;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class l implements c.a.b.c.a_2 {
    private final Set a;

    private l(Set providers) {
        a = providers;
    }

    public static c.a.b.c.a_2 a(Set set) {
        return new l(set);
    }

    @Override
    public Object get() {
        // Builds a fresh set on every call, one value per provider. Equal values collapse into one
        // and the result is read-only.
        Set hashSet = new HashSet();
        for (v provider : (Set<v>) a) {
            hashSet.add(provider.get());
        }
        return Collections.unmodifiableSet(hashSet);
    }
}
