package net.fennora.sytaren.utils;

/**
 * The ongoing notifications of the program's services, each with its own id.
 */
public enum NotifyType {
    EC_RUNNING(1001),
    PROJECTION_RUNNING(1002),
    TRUE_MIRROR_SERVICE_RUNNING(1003);

    private final int id;

    NotifyType(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }
}
