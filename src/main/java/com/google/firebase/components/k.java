package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class k implements Provider {
    private final n a;
    private final Component b;

    private k(n componentRuntime, Component<?> component) {
        a = componentRuntime;
        b = component;
    }

    public static Provider a(n runtime, Component component) {
        return new k(runtime, component);
    }

    @Override
    public Object get() {
        // Each get() asks the component's factory to build a value through a new
        // RestrictedComponentContainer bound to this runtime.
        return b.getFactory().create(new RestrictedComponentContainer(b, a));
    }
}
