package net.sytaren.baidumap.communication;

import net.sytaren.baidumap.event.ListenerImp;
import net.fennora.sytaren.utils.L;

/**
 * What the app's pages give the map module: the plate chosen on the route settings page (with the
 * motorcycle's engine size) and the search key of the app's keyboard, handed to the registered
 * pages. The last plate is kept for pages that open later.
 */
public class DataInputManager {
    private static final String TAG = "DataInputManager";
    private static final DataInputManager instance = new DataInputManager();

    private final ListenerImp<OnDataInputListener> listeners = new ListenerImp<>();
    private volatile String carNumber = "";
    private volatile int engineCC;

    public static DataInputManager get() {
        return instance;
    }

    public void registerDataInputListener(OnDataInputListener listener) {
        listeners.register(listener);
    }

    public void unregisterDataInputListener(OnDataInputListener listener) {
        listeners.unregister(listener);
    }

    public String getCarNumber() {
        return carNumber;
    }

    public int getEngineCC() {
        return engineCC;
    }

    public void onCarNumCallBack(String carNumber, int engineCC) {
        L.d(TAG, "onCarNumCallBack " + carNumber + " cc=" + engineCC);
        this.carNumber = carNumber == null ? "" : carNumber;
        this.engineCC = engineCC;
        listeners.notifyAll(l -> l.onCarNumCallBack(this.carNumber, engineCC));
    }

    public void onKeyboardSearchClick() {
        L.d(TAG, "onKeyboardSearchClick");
        listeners.notifyAll(OnDataInputListener::onKeyboardSearchClick);
    }

    public interface OnDataInputListener {
        void onCarNumCallBack(String carNumber, int engineCC);

        void onKeyboardSearchClick();
    }
}
