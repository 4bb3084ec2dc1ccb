package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;

final class t implements Runnable {
    private final Map.Entry a;
    private final Event b;

    private t(Map.Entry handlerEntry, Event event) {
        a = handlerEntry;
        b = event;
    }

    public static Runnable a(Map.Entry entry, Event event) {
        return new t(entry, event);
    }

    @Override
    public void run() {
        // Runs on the executor the handler subscribed with; the entry's key is the handler.
        ((EventHandler) a.getKey()).handle(b);
    }
}
