/*
 * Provider whose get() calls each Lazy in the given set and returns the results as a new
 * unmodifiable set on every call.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

final class l implements Provider {
    private final Set providers;

    private l(Set providers) {
        this.providers = providers;
    }

    public static Provider a(Set providers) {
        return new l(providers);
    }

    @Override
    public Object get() {
        Set values = new HashSet();
        // values is a HashSet, so equal results collapse into one element.
        for (Lazy provider : (Set<Lazy>) providers) {
            values.add(provider.get());
        }
        return Collections.unmodifiableSet(values);
    }
}
