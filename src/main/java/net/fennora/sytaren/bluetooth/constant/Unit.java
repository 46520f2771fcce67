package net.fennora.sytaren.bluetooth.constant;

/** Tyre-pressure unit of the TPMS settings; value is what goes to the sensor box. */
public enum Unit {
    BAR(0),
    KPA(1);

    public final int value;

    Unit(int value) {
        this.value = value;
    }
}
