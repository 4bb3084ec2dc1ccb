package com.google.firebase.components;

import com.google.firebase.inject.Provider;

final class k implements Provider {
    private final n runtime;
    private final Component component;

    private k(n runtime, Component<?> component) {
        this.runtime = runtime;
        this.component = component;
    }

    public static Provider a(n runtime, Component component) {
        return new k(runtime, component);
    }

    @Override
    public Object get() {
        // Each get() asks the component's factory to build a value through a new
        // RestrictedComponentContainer bound to this runtime.
        return component.getFactory().create(new RestrictedComponentContainer(component, runtime));
    }
}
