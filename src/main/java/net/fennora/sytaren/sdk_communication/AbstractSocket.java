/*
 * Defines a socket layer for a framed command protocol. Subclasses supply the streams and the
 * socket controls, and the base class implements blocking exact-length reads and header-plus-body
 * writes. sendData fills the shared mReqBase header with the command type and body length,
 * serializes it, and passes header and body to send, which writes both and flushes. receiveData
 * and send report their results as the SOCKET_* integer codes: SOCKET_OK is zero and every failure
 * code is negative.
 */
package net.fennora.sytaren.sdk_communication;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.Protocol;
import net.fennora.sytaren.view.model.SoTimeout;

public abstract class AbstractSocket {

    /**
     * Header reused by every sendData call; its fields are overwritten before each serialization,
     * so the bytes sent reflect only the latest command.
     */
    public Protocol.ReqBase mReqBase = new Protocol.ReqBase();

    public static final int SOCKET_OK = 0;
    public static final int SOCKET_TIMEOUT = -2;
    public static final int SOCKET_DISCONNECT = -3;
    public static final int SOCKET_DATA_ERROR = -4;
    public static final int SOCKET_LEN_ERROR = -5;

    /**
     * Blocks until exactly len bytes are stored in data starting at off, looping because one read
     * may return fewer bytes. For len 8 with reads of 5 then 3, remainLen goes 8, 3, 0 and the
     * result is SOCKET_OK. If the stream ends after 5 bytes, read returns -1 and the result is
     * SOCKET_DISCONNECT. Callers get only the status code, never the count of bytes received.
     */
    public int receiveData(@NonNull byte[] data, int off, int len) {
        int count = 0;
        int remainLen = len;
        int startIndex = off;
        try {
            InputStream inputStream = getInputStream();
            while (remainLen > 0) {
                count = inputStream.read(data, startIndex, remainLen);
                // A read of -1 means end of stream; breaking keeps count at -1 so the check after
                // the loop can tell a closed peer from a short read.
                if (count <= 0) {
                    break;
                }
                remainLen -= count;
                startIndex += count;
            }
        } catch (SocketTimeoutException e) {
            L.e(TAG(), this + " read SocketTimeoutException: " + e.getMessage() + " remainLen: " + remainLen + " count: " + count);
            return SOCKET_TIMEOUT;
        } catch (Exception e) {
            L.e(TAG(), e);
            return SOCKET_DISCONNECT;
        }

        if (count == -1) {
            L.e(TAG(), this + " read count -1");
            return SOCKET_DISCONNECT;
        } else if (remainLen != 0) {
            L.e(TAG(), this + " read remainLen: " + remainLen + " error");
            return SOCKET_LEN_ERROR;
        } else {
            return SOCKET_OK;
        }
    }

    @Nullable
    public boolean sendData(String TAG, short cmdType, @Nullable byte[] data) {
        // A null body is sent as a bare header with length zero.
        short length = (short) (data != null ? data.length : 0);
        mReqBase.setCmdType(cmdType);
        mReqBase.setCmdLength(length);
        mReqBase.setCmdToken(0);
        byte[] head = mReqBase.toByteArray();
        L.v(TAG, "send    >>>>>>>>>>>>   cmd " + String.format("0x%04X", cmdType) +
                " body length:0x" + Integer.toHexString(length));
        // Returns true only when send wrote and flushed both parts without an IOException.
        int sendResult = send(head, data);
        return sendResult == SOCKET_OK;
    }

    /**
     * Writes the header, then the optional body, and flushes so the command leaves the buffer at
     * once. An IOException from getting or writing the stream yields SOCKET_DISCONNECT.
     */
    public int send(@NonNull byte[] head, @Nullable byte[] data) {
        int result;
        try {
            OutputStream outputStream = getOutputStream();
            outputStream.write(head);
            if (data != null) {
                outputStream.write(data);
            }
            outputStream.flush();
            result = SOCKET_OK;
        } catch (IOException e) {
            L.e(TAG(), e);
            result = SOCKET_DISCONNECT;
        }
        return result;
    }

    public String TAG() {
        return "ISocket";
    }

    @Nullable
    public SoTimeout getSoTimeoutObj() {
        return null;
    }

    public abstract Object getSocket();

    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    public abstract boolean isClosed();

    public abstract void close();

    public abstract boolean isSameClientAddress(AbstractSocket socket);

    public abstract int getSoTimeout();

    public abstract void setSoTimeout(int timeout) throws SocketException;

    public abstract void setTcpNoDelay(boolean on) throws SocketException;

    public abstract void setKeepAlive(boolean keepAlive) throws SocketException;

    public InetAddress getLocalAddress() {
        return null;
    }

    public InetAddress getInetAddress() {
        return null;
    }

    public abstract String getHostAddress();

    public abstract void setSendBufferSize(int size) throws SocketException;

    public abstract AbstractSocket wrap(boolean wrap);

    public int getPort() {
        return 0;
    }

    public Socket getRealSocket() {
        return null;
    }

    /**
     * Matches only the exact IPv4 loopback literal; null or any other string returns false.
     */
    public static boolean isUSBIP(String ip) {
        return "127.0.0.1".equals(ip);
    }
}
