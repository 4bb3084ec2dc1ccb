package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class l implements Provider {
    private final Set a;

    private l(Set providers) {
        a = providers;
    }

    public static Provider a(Set set) {
        return new l(set);
    }

    @Override
    public Object get() {
        // Builds a fresh set on every call, one value per provider. Equal values collapse into one
        // and the result is read-only.
        Set hashSet = new HashSet();
        for (Lazy provider : (Set<Lazy>) a) {
            hashSet.add(provider.get());
        }
        return Collections.unmodifiableSet(hashSet);
    }
}
