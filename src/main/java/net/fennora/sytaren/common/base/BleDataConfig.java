package net.fennora.sytaren.common.base;

/**
 * Size of the picture that a BLE screen (HUD) shows, for its virtual display.
 */
public class BleDataConfig {

    public int width;
    public int height;

    public BleDataConfig(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "BleDataConfig{" + width + "x" + height + "}";
    }
}
