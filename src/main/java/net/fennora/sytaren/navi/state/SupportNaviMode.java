package net.fennora.sytaren.navi.state;

/**
 * Navigation modes a product supports, as bits of one int: car, moto only, moto as main mode,
 * bicycle and e-bike. The moto bits need the moto map licence.
 */
public enum SupportNaviMode {
    DEFAULT(1), MOTO_ONLY(2), MOTO_MAIN(4), BICYCLE(8), ELE_BIKE(16);

    private final int value;

    SupportNaviMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
