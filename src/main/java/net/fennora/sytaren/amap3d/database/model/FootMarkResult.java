package net.fennora.sytaren.amap3d.database.model;

import java.util.List;

/**
 * The foot marks stored on the phone, with their total distance in metres.
 */
public class FootMarkResult {
    private final List<FootMarkModel> nativeData;
    private final float distance;

    public FootMarkResult(List<FootMarkModel> nativeData, float distance) {
        this.nativeData = nativeData;
        this.distance = distance;
    }

    public List<FootMarkModel> getNativeData() {
        return nativeData;
    }

    public float getDistance() {
        return distance;
    }
}
