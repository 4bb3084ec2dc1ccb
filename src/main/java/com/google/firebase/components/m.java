package com.google.firebase.components;

import com.google.firebase.inject.Provider;

import java.util.Collections;

final class m implements Provider {
    private static final m INSTANCE = new m();

    private m() {
    }

    public static Provider a() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        // The provider for a set type that no component serves: always the same read-only empty set.
        return Collections.emptySet();
    }
}
