/*
 * Adapts a java.net.Socket to AbstractSocket. Streams, addresses, port, close state and socket
 * options all go straight to the wrapped socket, and an optional SoTimeout object is carried
 * alongside for callers that ask for it. wrap returns either this object or a TLSSocket built
 * around it. isSameClientAddress decides whether a newly accepted socket comes from the same
 * remote host as this one.
 */
package net.fennora.sytaren.sdk_communication;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.view.model.SoTimeout;

public class NetSocket extends AbstractSocket {

    @NonNull
    public final Socket mRealSocket;

    @Nullable
    public final SoTimeout soTimeout;

    /**
     * Same as the two-argument form with no SoTimeout object, so getSoTimeoutObj returns null.
     */
    public NetSocket(@NonNull Socket socket) {
        this(socket, null);
    }

    public NetSocket(@NonNull Socket socket, @Nullable SoTimeout soTimeout) {
        this.mRealSocket = socket;
        this.soTimeout = soTimeout;
    }

    @Override
    public Socket getRealSocket() {
        return mRealSocket;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return mRealSocket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return mRealSocket.getOutputStream();
    }

    @Override
    public String getHostAddress() {
        // Needs a connected socket: for an unconnected one, getInetAddress returns null and this
        // line throws.
        return mRealSocket.getInetAddress().getHostAddress();
    }

    @Override
    public InetAddress getLocalAddress() {
        return mRealSocket.getLocalAddress();
    }

    @Override
    public InetAddress getInetAddress() {
        return mRealSocket.getInetAddress();
    }

    @Override
    public AbstractSocket wrap(boolean configTlsSocket) {
        // With false, this object itself is returned; with true, a new TLSSocket wraps it and this
        // one stays as the plain layer underneath.
        return configTlsSocket ? new TLSSocket(this) : this;
    }

    @Override
    public int getPort() {
        return mRealSocket.getPort();
    }

    @Override
    public void close() {
        try {
            // Closing an already closed java.net.Socket has no effect, so repeated calls change
            // nothing; an IOException is printed and not rethrown.
            mRealSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isClosed() {
        return mRealSocket.isClosed();
    }

    @Override
    public int getSoTimeout() {
        try {
            return mRealSocket.getSoTimeout();
        } catch (IOException e) {
            L.e("NetSocket", e);
        }
        // Also reached after an IOException. Since 0 is also what getSoTimeout reports for no
        // timeout, callers cannot tell the two apart.
        return 0;
    }

    @Override
    @Nullable
    public SoTimeout getSoTimeoutObj() {
        return soTimeout;
    }

    @Override
    public Object getSocket() {
        return mRealSocket;
    }

    @Override
    public boolean isSameClientAddress(@NonNull AbstractSocket newSocket) {
        // a missing or closed socket does not block a new client
        if (mRealSocket == null || mRealSocket.isClosed()) {
            return true;
        }
        // Only another socket backed by a java.net.Socket can match. An unconnected socket's
        // getRemoteSocketAddress returns null, which fails the instanceof checks below.
        if (!(newSocket.getSocket() instanceof Socket)) return false;
        Socket realNewSocket = (Socket) newSocket.getSocket();
        if (!(realNewSocket.getRemoteSocketAddress() instanceof InetSocketAddress)) return false;
        if (!(mRealSocket.getRemoteSocketAddress() instanceof InetSocketAddress)) return false;
        InetSocketAddress newClientInetAddress = (InetSocketAddress) realNewSocket.getRemoteSocketAddress();
        InetSocketAddress oldClientInetAddress = (InetSocketAddress) mRealSocket.getRemoteSocketAddress();
        return null != newClientInetAddress.getHostString() && newClientInetAddress.getHostString().equalsIgnoreCase(oldClientInetAddress.getHostString());
    }

    @Override
    public void setTcpNoDelay(boolean on) throws SocketException {
        mRealSocket.setTcpNoDelay(on);
    }

    @Override
    public void setKeepAlive(boolean on) throws SocketException {
        mRealSocket.setKeepAlive(on);
    }

    @Override
    public void setSoTimeout(int timeout) throws SocketException {
        mRealSocket.setSoTimeout(timeout);
    }

    @Override
    public void setSendBufferSize(int size) throws SocketException {
        mRealSocket.setSendBufferSize(size);
    }

    @NonNull
    @Override
    public String toString() {
        return "NetSocket{" +
                "mRealSocket=" + mRealSocket +
                '}';
    }
}
