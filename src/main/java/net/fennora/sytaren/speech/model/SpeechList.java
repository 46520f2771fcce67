/*
 * An ArrayList that also carries two flags, timeOut and locationError, both starting as true until
 * a caller clears them through the setters.
 */
package net.fennora.sytaren.speech.model;

import java.util.ArrayList;

public class SpeechList<E> extends ArrayList<E> {
    public boolean timeOut = true;
    public boolean locationError = true;

    public boolean isLocationError() {
        return locationError;
    }

    public boolean isTimeOut() {
        return timeOut;
    }

    public void setLocationError(boolean locationError) {
        this.locationError = locationError;
    }

    public void setTimeOut(boolean timeOut) {
        this.timeOut = timeOut;
    }
}
