package net.fennora.sytaren.ble.listener;

/**
 * Keys of the steering-wheel remote, delivered on the main thread by BleDispatcher's
 * WrcKeyProcessHandler. A key that a listener does not override is not consumed.
 */
public interface OnWrcKeyListener {

    default boolean onRightUpKey(int action) {
        return false;
    }

    default boolean onRightDownKey(int action) {
        return false;
    }

    default boolean onLeftUpKey(int action) {
        return false;
    }

    default boolean onLeftDownKey(int action) {
        return false;
    }

    default int onCenterKey(int action) {
        return 0;
    }

    default boolean onMiniLeftKey(int action) {
        return false;
    }

    default int onMiniCenterKey(int action) {
        return 0;
    }

    default boolean onMiniRightKey(int action) {
        return false;
    }
}
