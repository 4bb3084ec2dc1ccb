package com.google.firebase.components;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/**
 * Event bus. Until a() runs, published events are queued; after that they go straight to
 * subscribers.
 */
class u implements c.a.b.a.d, c.a.b.a.c_2 {
    private final Map a = new HashMap();
    private Queue b = new ArrayDeque();
    private final Executor c;

    u(Executor executor) {
        c = executor;
    }

    private synchronized Set<Map.Entry<c.a.b.a.b_2<Object>, Executor>> b(c.a.b.a.a_2<?> event) {
        Map subscribers;
        subscribers = (Map) a.get(event.b());
        // Hands out the live entry set of a concurrent map, so a subscriber added during delivery
        // may or may not get the event.
        return subscribers == null ? Collections.emptySet() : subscribers.entrySet();
    }

    void a() {
        Queue<c.a.b.a.a_2> queueCopy = null;
        synchronized (this) {
            if (b != null) {
                queueCopy = b;
                // Setting b to null under the lock switches to direct delivery. Only the first
                // call drains, and it replays outside the lock.
                b = null;
            }
        }
        if (queueCopy != null) {
            for (c.a.b.a.a_2 pending : queueCopy) {
                a(pending);
            }
        }
    }

    public void a(c.a.b.a.a_2<?> event) {
        com.google.android.gms.common.internal.s.a(event);
        synchronized (this) {
            if (b != null) {
                // Startup has not finished, so the event waits in the queue.
                b.add(event);
                return;
            }
        }
        for (Map.Entry entry : b(event)) {
            ((Executor) entry.getValue()).execute(t.a(entry, event));
        }
    }

    @Override
    public <T> void a(Class<T> cls, c.a.b.a.b_2<? super T> handler) {
        // Uses the executor given to the constructor.
        a(cls, c, handler);
    }

    @Override
    public synchronized <T> void a(Class<T> cls, Executor executor, c.a.b.a.b_2<? super T> handler) {
        com.google.android.gms.common.internal.s.a(cls);
        com.google.android.gms.common.internal.s.a(handler);
        com.google.android.gms.common.internal.s.a(executor);
        if (!a.containsKey(cls)) {
            // One handler map per event class. Registering the same handler again replaces its
            // executor.
            a.put(cls, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap) a.get(cls)).put(handler, executor);
    }
}
