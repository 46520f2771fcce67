package net.fennora.sytaren.view.model;

/**
 * Read timeout in ms that a server socket hands to each accepted socket
 * (see ReverseServerCtrlExecuteConnection.getTimeout).
 */
public class SoTimeout {

    public final int soTimeout;

    public SoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    @Override
    public String toString() {
        return "SoTimeout{" + soTimeout + "}";
    }
}
