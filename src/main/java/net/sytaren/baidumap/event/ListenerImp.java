package net.sytaren.baidumap.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A set of listeners told in the order they registered; one listener is held once.
 */
public class ListenerImp<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(T listener) {
        listeners.remove(listener);
    }

    public void notifyAll(Consumer<T> action) {
        for (T listener : listeners) {
            action.accept(listener);
        }
    }

    public void addListener(T listener) {
        register(listener);
    }

    public void removeListener(T listener) {
        unregister(listener);
    }
}
