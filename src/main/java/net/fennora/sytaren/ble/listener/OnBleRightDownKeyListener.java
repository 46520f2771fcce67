package net.fennora.sytaren.ble.listener;

/** A car-screen dialog that handles the remote's right-down key. */
public interface OnBleRightDownKeyListener {

    boolean onRightDownKey(int keyCode);
}
