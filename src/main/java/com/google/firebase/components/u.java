/*
 * Event bus that both subscribes handlers and publishes events. Until a() is first called, publish
 * only queues events in pendingEvents. a() then replays them in order, and from then on publish
 * looks up the handlers for the event's type and runs each one on the executor stored with it.
 * Subscriptions keep, per event class, a concurrent map from handler to executor, so subscribing
 * the same handler again replaces its executor.
 */
package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

class u implements Subscriber, Publisher {
    private final Map handlerMap = new HashMap();
    private Queue pendingEvents = new ArrayDeque();
    private final Executor defaultExecutor;

    u(Executor executor) {
        defaultExecutor = executor;
    }

    /**
     * Matching uses the exact class from event.getType(), not subclasses; an unsubscribed type
     * yields an empty set.
     */
    private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> getHandlers(Event<?> event) {
        Map subscribers = (Map) handlerMap.get(event.getType());
        return subscribers == null ? Collections.emptySet() : subscribers.entrySet();
    }

    void a() {
        Queue<Event> queued = null;
        synchronized (this) {
            if (pendingEvents != null) {
                queued = pendingEvents;
                // Setting pendingEvents to null under the lock switches to direct delivery. Only
                // the first call drains, and it replays outside the lock.
                pendingEvents = null;
            }
        }
        // Replay runs outside the lock, so events published by other threads during replay go
        // straight to handlers and may overtake queued ones.
        if (queued != null) {
            for (Event pending : queued) {
                publish(pending);
            }
        }
    }

    public void publish(Event<?> event) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(event);
        synchronized (this) {
            if (pendingEvents != null) {
                pendingEvents.add(event);
                return;
            }
        }
        // The returned entrySet is a view of a ConcurrentHashMap, so iterating it while others
        // subscribe or unsubscribe does not throw ConcurrentModificationException.
        for (Map.Entry entry : getHandlers(event)) {
            ((Executor) entry.getValue()).execute(t.a(entry, event));
        }
    }

    @Override
    public <T> void subscribe(Class<T> cls, EventHandler<? super T> handler) {
        // Falls back to the executor given to the constructor.
        subscribe(cls, defaultExecutor, handler);
    }

    @Override
    public synchronized <T> void subscribe(Class<T> cls, Executor executor, EventHandler<? super T> handler) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(cls);
        com.google.android.gms.common.internal.Preconditions.checkNotNull(handler);
        com.google.android.gms.common.internal.Preconditions.checkNotNull(executor);
        // Inner maps are created on first subscribe for a class and are never removed, even after
        // unsubscribe empties them.
        if (!handlerMap.containsKey(cls)) {
            handlerMap.put(cls, new ConcurrentHashMap());
        }
        ((ConcurrentHashMap) handlerMap.get(cls)).put(handler, executor);
    }

    @Override
    public synchronized <T> void unsubscribe(Class<T> cls, EventHandler<? super T> handler) {
        com.google.android.gms.common.internal.Preconditions.checkNotNull(cls);
        com.google.android.gms.common.internal.Preconditions.checkNotNull(handler);
        if (handlerMap.containsKey(cls)) {
            ((ConcurrentHashMap) handlerMap.get(cls)).remove(handler);
        }
    }
}
