/*
 * Adapts an Android LocalServerSocket to AbstractServerSocket and wraps each accepted connection
 * in a UnixSocket.
 */
package net.fennora.sytaren.sdk_communication;

import android.net.LocalServerSocket;

import androidx.annotation.NonNull;

import java.io.IOException;

import net.fennora.sytaren.utils.L;

public class UnixServerSocket extends AbstractServerSocket {
    public final LocalServerSocket mServerSocket;
    /**
     * Tracks only this object's close(), and becomes true even when closing the LocalServerSocket
     * throws.
     */
    public  boolean isClosed;

    public UnixServerSocket( @NonNull LocalServerSocket localServerSocket) {
        mServerSocket = localServerSocket;
        isClosed=false;
    }

    @Override
    public boolean isClosed() {
        return isClosed;
    }

    @Override
    public AbstractSocket accept() {
        try {
            return new UnixSocket(mServerSocket.accept());
        } catch (IOException e) {
            L.e("UnixServerSocket", e);
            // A failed accept returns null instead of throwing, so callers must check the result.
            return null;
        }
    }

    @Override
    public void close() {
        try {
            mServerSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        isClosed=true;
    }
}
