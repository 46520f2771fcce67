package net.fennora.sytaren.event;

/**
 * Hands one event to one listener; ListenerImp.notifyAll calls it for each registered listener.
 */
public interface Publisher<T> {

    void publish(T listener);
}
