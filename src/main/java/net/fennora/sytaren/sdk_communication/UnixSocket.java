/*
 * Adapts an Android LocalSocket to AbstractSocket. Streams, timeout and close go to the local
 * socket, TCP-only options are accepted and ignored, and wrap(true) layers TLS on top.
 */
package net.fennora.sytaren.sdk_communication;

import android.net.LocalSocket;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import net.fennora.sytaren.utils.L;

public class UnixSocket extends AbstractSocket {
    @NonNull
    public final LocalSocket mLocalSocket;

    public UnixSocket(@NonNull LocalSocket localSocket) {
        mLocalSocket = localSocket;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return mLocalSocket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return mLocalSocket.getOutputStream();
    }

    @Override
    public String getHostAddress() {
        return "";
    }



    @Override
    public boolean isClosed() {
        // a local socket is never reported as closed
        return  false;
    }

    @Override
    public void close() {
        try {
            mLocalSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getSoTimeout() {
        try {
            return mLocalSocket.getSoTimeout();
        } catch (IOException e) {
            L.e("UnixSocket",e);
            // A failed query returns 0, the same value as no timeout.
            return 0;
        }
    }

    @Override
    public AbstractSocket wrap(boolean tls) {
        // Returns a new object that runs the TLS handshake in its constructor and throws
        // RuntimeException if that fails. The caller must use it in place of this one, as the
        // control thread does by reassigning its socket.
        if (tls) {
            return new TLSSocket(this);
        }
        return this;
    }

    @Override
    public Object getSocket() {
        return mLocalSocket;
    }

    /**
     * A null or closed other socket counts as a match. Otherwise both peers must run as the same
     * user: a local peer has no address to compare, and an error reads as no match.
     */
    @Override
    public boolean isSameClientAddress(@NonNull AbstractSocket socket) {
        if (socket == null || socket.isClosed()) {
            return true;
        }
        Object otherSocket = socket.getSocket();
        if (!(otherSocket instanceof LocalSocket)) {
            return false;
        }
        LocalSocket otherLocalSocket = (LocalSocket) otherSocket;
        try {
            // Only the user ids from each connection's peer credentials are compared; process and
            // group ids are ignored.
            return mLocalSocket.getPeerCredentials().getUid() == otherLocalSocket.getPeerCredentials().getUid();
        } catch (IOException e) {
            L.e("UnixSocket", e);
            return false;
        }
    }

    /**
     * A local socket has no TCP options, so this call succeeds with no effect, as do keep-alive
     * and send buffer size.
     */
    @Override
    public void setTcpNoDelay(boolean b) throws SocketException {

    }

    @Override
    public void setKeepAlive(boolean b) throws SocketException {

    }

    @Override
    public void setSoTimeout(int i) throws SocketException {
        // An IOException is printed and swallowed, so no exception from the local socket reaches
        // the caller.
        try {
            mLocalSocket.setSoTimeout(i);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setSendBufferSize(int i) throws SocketException {

    }

    @Override
    public String toString() {
        return "UnixSocket{" +
                "mLocalSocket=" + mLocalSocket +
                '}';
    }
}
