package net.fennora.sytaren.system.pay;

/**
 * Outcome of a payment, posted on the EventBus by the payment page.
 */
public class PayResult {
    public boolean isSuccess;
    public String payType;

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }
}
