package net.fennora.sytaren.common.inter;

/**
 * Call states of the phone.
 */
public interface IPhoneListener {
    void onPhoneRinging(String phoneNumber);

    void onPhoneAnswer(String phoneNumber);

    void onPhoneEnd();
}
