package net.fennora.sytaren.system.bridge;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells every registered page when the user logs in or out.
 */
public class UserSettingInterfaceImpl implements UserSettingInterface {
    private static final UserSettingInterfaceImpl INSTANCE = new UserSettingInterfaceImpl();
    private final CopyOnWriteArrayList<UserSettingInterface> listeners = new CopyOnWriteArrayList<>();

    public static UserSettingInterfaceImpl get() {
        return INSTANCE;
    }

    public void addLoginInterface(UserSettingInterface listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeInterface(UserSettingInterface listener) {
        listeners.remove(listener);
    }

    @Override
    public void userLogin() {
        for (UserSettingInterface listener : listeners) {
            listener.userLogin();
        }
    }

    @Override
    public void userLogout() {
        for (UserSettingInterface listener : listeners) {
            listener.userLogout();
        }
    }

    public void notifyLogout() {
        userLogout();
    }
}
