package net.fennora.sytaren.navi.state;

/**
 * Vehicle a route is planned for; DEFAULT until the user or the licence picks one.
 */
public enum CarType {
    DEFAULT, GASOLINE_CAR, MOTO, ELE_BIKE, BICYCLE
}
