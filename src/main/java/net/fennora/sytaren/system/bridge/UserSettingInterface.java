package net.fennora.sytaren.system.bridge;

/**
 * A page that follows the user's login state.
 */
public interface UserSettingInterface {
    void userLogin();

    void userLogout();
}
