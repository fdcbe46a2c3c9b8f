package com.vivo.vcode.transbaseproxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the phone's analytics proxy {@code com.vivo.vcode.transbaseproxy.EventTransferProxy}: the
 * sink the app reports events to. It keeps every event it is given, so a run can read what was reported
 * through {@link #events()}.
 */
public final class EventTransferProxy {
    /** One reported event, as it was handed over. */
    public static final class Event {
        public final String moduleId;
        public final String eventId;
        public final long startTime;
        public final long duration;
        public final Map<String, String> params;

        Event(String moduleId, String eventId, long startTime, long duration, Map<String, String> params) {
            this.moduleId = moduleId;
            this.eventId = eventId;
            this.startTime = startTime;
            this.duration = duration;
            this.params = params == null ? null : new HashMap<>(params);
        }

        @Override
        public String toString() {
            return moduleId + "/" + eventId + " " + params;
        }
    }

    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());

    private EventTransferProxy() {
    }

    public static boolean singleEvent(String moduleId, String eventId, long startTime, long duration,
            Map<String, String> params) {
        EVENTS.add(new Event(moduleId, eventId, startTime, duration, params));
        return true;
    }

    /** The events reported so far in this process, oldest first. */
    public static List<Event> events() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }
}
