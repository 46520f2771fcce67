package net.fennora.sytaren.bridge;

/**
 * What the account pages ask of the motorcycle's TBox module: its binding to the account.
 */
public interface TBoxBridgeInterface {

    interface OnTBoxStatusChangedListener {
        void onUnbindResult(boolean isSuccess);

        void onTBoxIdChanged(String tboxId);
    }

    boolean isBinded();

    void unboundTbox(boolean byUser);

    void refreshBindStatus();

    void addOnTBoxStatusChangedListener(OnTBoxStatusChangedListener listener);

    void removeOnTBoxStatusChangedListener(OnTBoxStatusChangedListener listener);
}
