package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

import java.util.Map;

final class t implements Runnable {
    private final Map.Entry handlerEntry;
    private final Event event;

    private t(Map.Entry handlerEntry, Event event) {
        this.handlerEntry = handlerEntry;
        this.event = event;
    }

    public static Runnable a(Map.Entry entry, Event event) {
        return new t(entry, event);
    }

    @Override
    public void run() {
        // Runs on the executor the handler subscribed with; the entry's key is the handler.
        ((EventHandler) handlerEntry.getKey()).handle(event);
    }
}
