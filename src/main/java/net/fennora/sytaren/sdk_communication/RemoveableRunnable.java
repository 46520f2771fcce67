package net.fennora.sytaren.sdk_communication;

/**
 * A connect or disconnect task of a PXCBasePair. By default it runs once and is then removed.
 */
public abstract class RemoveableRunnable implements Runnable {

    public boolean removeWhenExecute() {
        return true;
    }
}
