package net.fennora.sytaren.system.pay;

/**
 * Result of a payment started from the pro purchase page.
 */
public class PayHttpAction {

    public interface CheckResultListener {
        void onResult(boolean success);
    }
}
