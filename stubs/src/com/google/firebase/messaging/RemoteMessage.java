package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage: a push message with its sender and its data pairs (kept
 * in the given order). It carries data only, with no notification part.
 */
public final class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = Collections.unmodifiableMap(data == null
                ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(data));
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * Always null: these messages have no notification part.
     */
    public Notification getNotification() {
        return null;
    }

    public static class Notification {
    }
}
