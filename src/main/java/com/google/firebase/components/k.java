package com.google.firebase.components;

final class k implements c.a.b.c.a_2 {
    private final n a;
    private final e b;

    private k(n componentRuntime, e<?> component) {
        a = componentRuntime;
        b = component;
    }

    public static c.a.b.c.a_2 a(n runtime, e component) {
        return new k(runtime, component);
    }

    @Override
    public Object get() {
        // Each get() asks the component's b() to build a value through a new x bound to this
        // runtime.
        return b.b().a(new x(b, a));
    }
}
