/*
 * Layers server-side TLS over an already connected socket, using a key pair loaded from a PKCS12
 * raw resource, and forwards the stream, address and option calls to the resulting SSLSocket. Each
 * constructor builds the SSLSocket through createSSLSocket, which gets its key managers from
 * createKeyManagersFromPkcs12Raw, and starts the handshake before returning. Only the host part of
 * the peer address decides whether two connections come from the same client.
 */
package net.fennora.sytaren.sdk_communication;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import net.fennora.sytaren.carmanlib.R;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.view.model.SoTimeout;

public class TLSSocket extends AbstractSocket {
    @NonNull
    public final SSLSocket mRealSocket;

    /**
     * Set only by the constructor that takes one, null otherwise, and returned as it is by
     * getSoTimeoutObj.
     */
    @Nullable
    public final SoTimeout soTimeout;
    public TLSSocket(@NonNull Socket socket) {
        this(socket, null);
    }

    /**
     * Builds TLS over the wrapped socket's getRealSocket(); this is the constructor
     * UnixSocket.wrap(true) uses.
     */
    public TLSSocket(@NonNull AbstractSocket socket) {
        soTimeout = null;
        try {
            mRealSocket = createSSLSocket(socket.getRealSocket());
            mRealSocket.startHandshake();
            L.d("TLSSocket", "TLSSocket created with underlying socket: " + mRealSocket);

        } catch (Exception e) {
            throw new RuntimeException("Failed to create TLSSocket", e);
        }
    }

    /**
     * The handshake runs during construction, so the caller blocks until the peer completes TLS.
     * Any exception is rethrown as a RuntimeException.
     */
    public TLSSocket(@NonNull Socket socket, @Nullable SoTimeout _soTimeout) {
      soTimeout =_soTimeout;
        try {
            mRealSocket = createSSLSocket(socket);
            mRealSocket.startHandshake();

        } catch (Exception e) {
            throw new RuntimeException("Failed to create TLSSocket", e);
        }
    }

    /**
     * Passing true to createSocket means closing the TLS socket also closes the socket beneath it.
     * The null trust-manager array leaves the context's default trust managers in place.
     */
    @SuppressLint("CustomX509TrustManager")
    public static SSLSocket createSSLSocket(Socket socket) {
        try {
            // 初始化 SSLContext
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // The same password unlocks both the PKCS12 store and its key entries.
            final char[] pkcs12Password = "changeit".toCharArray(); // 设置 PKCS12 密码

            // 创建 KeyManager (加载 PKCS12 文件)
            KeyManager[] keyManagers = createKeyManagersFromPkcs12Raw(
                    MainApplication.getInstance(), // 上下文
                    R.raw.service_tsl,               // PKCS12 文件资源 ID
                    pkcs12Password                   // 密码
            );
            // 初始化 SSLContext
            sslContext.init(keyManagers, null, new SecureRandom());

            // 使用现有 Socket 创建 SSLSocket
            SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory()
                    .createSocket(
                            socket,
                            socket.getInetAddress().getHostAddress(),
                            socket.getPort(),
                            true
                    );

            // 强制设置为服务器模式
            sslSocket.setUseClientMode(false);
            // 配置SSL参数
            sslSocket.setNeedClientAuth(false); // 不要求客户端证书
            // getSSLParameters returns a copy, so the changes take effect only when
            // setSSLParameters writes them back.
            SSLParameters params = sslSocket.getSSLParameters();
            params.setEndpointIdentificationAlgorithm(null); // 禁用主机名验证
            // With false, the client's cipher-suite preference wins over the server's order.
            params.setUseCipherSuitesOrder(false);
            params.setWantClientAuth(false); // 不要求客户端证书
            params.setNeedClientAuth(false); // 不要求客户端证书
            sslSocket.setSSLParameters(params);
            // 设置支持 TLS 1.2 和 TLS 1.3
            sslSocket.setEnabledProtocols(new String[]{"TLSv1.2", "TLSv1.3"});


            return sslSocket;
        } catch (NoSuchAlgorithmException | IOException | KeyManagementException e) {
            // Both catch clauses rethrow unchecked, so callers see a RuntimeException whatever
            // failed.
            throw new RuntimeException("Failed to create TLSSocket createSSLSocket", e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static KeyManager[] createKeyManagersFromPkcs12Raw(
            Context context,
            int p12RawResId,  // res/raw 中的 PKCS12 文件 ID
            char[] p12Password // PKCS12 文件密码
    ) throws Exception {

        KeyStore keyStore = KeyStore.getInstance("PKCS12");

        // 从 res/raw 加载 PKCS12
        try (InputStream stream = context.getResources().openRawResource(p12RawResId)) {
            // try-with-resources closes the raw resource stream even when load throws, for example
            // on a wrong password.
            keyStore.load(stream, p12Password);
        }

        // 创建 KeyManager
        KeyManagerFactory factory = KeyManagerFactory.getInstance(
                KeyManagerFactory.getDefaultAlgorithm()
        );
        // Uses the platform's default key manager algorithm with the same password as the store.
        factory.init(keyStore, p12Password);

        return factory.getKeyManagers();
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
    public int getPort() {
        return mRealSocket.getPort();
    }

    @Override
    public void close() {
        try {
            mRealSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isClosed() {
      return   mRealSocket.isClosed();
    }

    @Override
    public int getSoTimeout() {
        try {
            return mRealSocket.getSoTimeout();
        } catch (IOException e) {
            L.e("TLSSocket",e);
            // A failed query returns 0, which for sockets also means no timeout, so the caller
            // cannot tell the two apart.
            return 0;
        }
    }

    @Override
    public @Nullable SoTimeout getSoTimeoutObj() {
        return soTimeout;
    }

    @Override
    public Object getSocket() {
        return mRealSocket;
    }

    @Override
    public boolean isSameClientAddress(@NonNull AbstractSocket socket) {
        // A closed socket on this side counts as a match.
        if (mRealSocket == null || mRealSocket.isClosed()) {
            return true;
        }
        Object otherSocket = socket.getSocket();
        if (!(otherSocket instanceof Socket)) {
            return false;
        }
        Socket otherSslSocket = (Socket) otherSocket;

        // An unconnected socket has no InetSocketAddress and reads as no match.
        if(!(otherSslSocket.getRemoteSocketAddress() instanceof InetSocketAddress)){
            return false;
        }

        if(!(mRealSocket.getRemoteSocketAddress() instanceof InetSocketAddress)){
            return false;
        }

        InetSocketAddress otherSocketAddr=(InetSocketAddress) otherSslSocket.getRemoteSocketAddress();
        InetSocketAddress thiSocketAddr=(InetSocketAddress)mRealSocket.getRemoteSocketAddress();

        boolean bRet =  otherSocketAddr.getHostString() !=null && otherSocketAddr.getHostString().equalsIgnoreCase(thiSocketAddr.getHostString());

        return bRet;
    }

    @Override
    public AbstractSocket wrap(boolean tls) {
        // already a ssl socket
        return this;
    }



    @Override
    public void setTcpNoDelay(boolean b) throws SocketException {
        mRealSocket.setTcpNoDelay(b);
    }

    @Override
    public void setKeepAlive(boolean b) throws SocketException {
        mRealSocket.setKeepAlive(b);
    }

    @Override
    public void setSoTimeout(int i) throws SocketException {
        mRealSocket.setSoTimeout(i);
    }

    @Override
    public void setSendBufferSize(int i) throws SocketException {
        mRealSocket.setSendBufferSize(i);
    }


    @Override
    public @NonNull String toString() {
        return "TLSSocket{" +
                "mRealSocket=" + mRealSocket +
                '}';
    }
}
