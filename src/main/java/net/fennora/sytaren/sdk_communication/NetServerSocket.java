/*
 * Adapts a java.net.ServerSocket to AbstractServerSocket, wrapping each accepted connection in a
 * NetSocket that receives the optional SoTimeout.
 */
package net.fennora.sytaren.sdk_communication;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.ServerSocket;

import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.view.model.SoTimeout;

public class NetServerSocket extends AbstractServerSocket {
    @NonNull
    public final ServerSocket mServerSocket;

    @Nullable
    public final SoTimeout soTimeout;

    public NetServerSocket(@NonNull ServerSocket socket) {
        this(socket, null);
    }

    public NetServerSocket(@NonNull ServerSocket socket, @Nullable SoTimeout soTimeout) {
        this.mServerSocket = socket;
        this.soTimeout = soTimeout;
    }

    @Override
    public boolean isClosed() {
        return mServerSocket.isClosed();
    }

    @Override
    public AbstractSocket accept() {
        // Blocks until a client connects. An IOException, including the one thrown when the socket
        // is closed from another thread, is logged and turned into null, so callers must check the
        // result.
        try {
            return new NetSocket(mServerSocket.accept(), soTimeout);
        } catch (IOException e) {
            L.e("NetServerSocket", e);
            return null;
        }
    }

    @Override
    public void close() {
        // Close errors are only logged, so callers get no failure signal.
        try {
            mServerSocket.close();
        } catch (IOException e) {
            L.e("NetServerSocket", e);
        }
    }

    @Override
    public String toString() {
        return "{" +
                "mServerSocket=" + mServerSocket +
                '}';
    }
}
