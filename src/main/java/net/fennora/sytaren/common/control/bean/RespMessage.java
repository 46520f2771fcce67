package net.fennora.sytaren.common.control.bean;

import androidx.annotation.NonNull;

/**
 * Status and text of the car's answer to one action, as listeners receive it.
 */
public class RespMessage {
    public final int status;
    public final String description;

    public RespMessage(int status, String description) {
        this.status = status;
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public String getDescription() {
        return description;
    }

    @NonNull
    @Override
    public String toString() {
        return "RespMessage{" + status + ", " + description + "}";
    }
}
