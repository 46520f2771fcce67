package net.fennora.sytaren.event;

/**
 * Something that holds listeners of one type.
 */
public interface IListener<T> {

    void addListener(T listener);

    void removeListener(T listener);
}
