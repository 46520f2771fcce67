package net.fennora.sytaren.common.eventbus;

/**
 * Asks the car screen's cover to change, named by the event string.
 */
public class EventCover {
    private final String event;

    public EventCover(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }
}
