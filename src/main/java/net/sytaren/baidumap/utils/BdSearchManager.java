package net.sytaren.baidumap.utils;

import net.sytaren.baidumap.event.ListenerImp;
import net.fennora.sytaren.utils.L;

/**
 * The module's search and map focus: maps register to be brought back to the car's position, by
 * their map type (1 phone, 2 moto, 4 car, 8 group, 16 split).
 */
public class BdSearchManager {
    private static final String TAG = "BdSearchManager";
    private static final BdSearchManager instance = new BdSearchManager();

    private final ListenerImp<OnBackCarPositionListener> backCarPositionListeners = new ListenerImp<>();

    public static BdSearchManager get() {
        return instance;
    }

    public void registerBackCarPositionListener(OnBackCarPositionListener listener) {
        backCarPositionListeners.register(listener);
    }

    public void unregisterBackCarPositionListener(OnBackCarPositionListener listener) {
        backCarPositionListeners.unregister(listener);
    }

    /** Each map of one of the given types leaves what it shows and centres on the car again. */
    public void onBackCarPosition(int[] mapTypes) {
        if (mapTypes == null) {
            return;
        }
        for (int mapType : mapTypes) {
            L.d(TAG, "onBackCarPosition " + mapType);
            backCarPositionListeners.notifyAll(l -> {
                if (l.getMapType() == mapType) {
                    l.onBackCarPosition();
                }
            });
        }
    }

    public interface OnBackCarPositionListener {
        int getMapType();

        void onBackCarPosition();
    }
}
