package net.fennora.sytaren.utils;

import net.fennora.sytaren.carmanlib.R;

/**
 * The ongoing notifications of the program's services, each with its own id.
 */
public enum NotifyType {
    EC_RUNNING(1001, R.string.foreground_notification_ec_running),
    PROJECTION_RUNNING(1002, R.string.foreground_notification_projection_running),
    TRUE_MIRROR_SERVICE_RUNNING(1003, R.string.true_mirror_service_running);

    private final int id;
    private final int stringRes;

    NotifyType(int id, int stringRes) {
        this.id = id;
        this.stringRes = stringRes;
    }

    /** The label shown in the notification's text. */
    public int stringRes() {
        return stringRes;
    }

    public int id() {
        return id;
    }
}
