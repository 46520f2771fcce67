package net.fennora.sytaren.system.fragment.personal;

/**
 * The host of the personal center, told when the user backs out of it.
 */
public interface PersonalShadeActionCallback {
    void onBack();
}
