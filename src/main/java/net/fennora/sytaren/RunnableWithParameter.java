package net.fennora.sytaren;

/**
 * A task that is handed its input before it is posted, and reads it back when it runs.
 */
public interface RunnableWithParameter<T> extends Runnable {

    void setParameter(T parameter);

    T getParameter();
}
