package net.fennora.sytaren.common.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells registered pages that a piece of the user's profile changed (0 avatar, 1 nickname,
 * 3/4 QQ/WeChat binding, 6 gender, 13 login state...). A listener returning true stops the
 * notice from reaching later listeners.
 */
public class PersonalInfoChangeManager {
    private static final PersonalInfoChangeManager sInstance = new PersonalInfoChangeManager();
    private final List<RefreshListener> listeners = new ArrayList<>();

    public interface RefreshListener {
        boolean onRefresh(int subType);
    }

    public static PersonalInfoChangeManager get() {
        return sInstance;
    }

    public synchronized void addListener(RefreshListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(RefreshListener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean isRegistListener(RefreshListener listener) {
        return listeners.contains(listener);
    }

    public void notifyChange(int subType) {
        List<RefreshListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (RefreshListener listener : copy) {
            if (listener.onRefresh(subType)) {
                break;
            }
        }
    }
}
