package net.fennora.sytaren.sdk_communication;

import androidx.annotation.Nullable;

/**
 * A listening socket of the PXC server: TCP (NetServerSocket) or a unix socket (UnixServerSocket).
 */
public abstract class AbstractServerSocket {

    public abstract boolean isClosed();

    /**
     * Blocks until a client connects; null when the server socket fails or is closed.
     */
    @Nullable
    public abstract AbstractSocket accept();

    public abstract void close();
}
