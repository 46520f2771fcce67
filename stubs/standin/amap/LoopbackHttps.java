// Part of the stand-in for AMap's web server (standin.amap.AMapWebServer): the served AMap SDKs open https
// connections only (the cleartext rule of Android 9+), and no certificate for AMap's hosts can be had here, so an
// https URL to the loopback address is served by the stand-in's plain HTTP on the same port; other URLs keep the
// JVM's own handler.
package standin.amap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

final class LoopbackHttps extends HttpsURLConnection {
    private final HttpURLConnection plain;

    private LoopbackHttps(URL url) throws IOException {
        super(url);
        plain = (HttpURLConnection) new URL("http", url.getHost(), url.getPort(), url.getFile()).openConnection();
    }

    /** Installs the handler once in this JVM (URL takes one factory; a later sandbox finds it in place). */
    static void install() {
        try {
            Method find = URL.class.getDeclaredMethod("getURLStreamHandler", String.class);
            find.setAccessible(true);
            URLStreamHandler jvm = (URLStreamHandler) find.invoke(null, "https");
            Method open = URLStreamHandler.class.getDeclaredMethod("openConnection", URL.class);
            open.setAccessible(true);
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    if (InetAddress.getByName(url.getHost()).isLoopbackAddress()) {
                        return new LoopbackHttps(url);
                    }
                    try {
                        return (URLConnection) open.invoke(jvm, url);
                    } catch (ReflectiveOperationException e) {
                        throw new IOException(e);
                    }
                }

                @Override
                protected int getDefaultPort() {
                    return 443;
                }
            });
        } catch (Error alreadySet) {
            // installed by an earlier run in this JVM
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        plain.setRequestMethod(method);
    }

    @Override
    public void setConnectTimeout(int timeout) {
        plain.setConnectTimeout(timeout);
    }

    @Override
    public void setReadTimeout(int timeout) {
        plain.setReadTimeout(timeout);
    }

    @Override
    public void setDoOutput(boolean doOutput) {
        plain.setDoOutput(doOutput);
    }

    @Override
    public void setDoInput(boolean doInput) {
        plain.setDoInput(doInput);
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        plain.setUseCaches(useCaches);
    }

    @Override
    public void setInstanceFollowRedirects(boolean follow) {
        plain.setInstanceFollowRedirects(follow);
    }

    @Override
    public void setRequestProperty(String key, String value) {
        plain.setRequestProperty(key, value);
    }

    @Override
    public void addRequestProperty(String key, String value) {
        plain.addRequestProperty(key, value);
    }

    @Override
    public void connect() throws IOException {
        plain.connect();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return plain.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return plain.getInputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return plain.getErrorStream();
    }

    @Override
    public int getResponseCode() throws IOException {
        return plain.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return plain.getResponseMessage();
    }

    @Override
    public String getHeaderField(String name) {
        return plain.getHeaderField(name);
    }

    @Override
    public String getHeaderField(int n) {
        return plain.getHeaderField(n);
    }

    @Override
    public String getHeaderFieldKey(int n) {
        return plain.getHeaderFieldKey(n);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return plain.getHeaderFields();
    }

    @Override
    public int getContentLength() {
        return plain.getContentLength();
    }

    @Override
    public String getContentEncoding() {
        return plain.getContentEncoding();
    }

    @Override
    public void disconnect() {
        plain.disconnect();
    }

    @Override
    public boolean usingProxy() {
        return false;
    }

    @Override
    public String getCipherSuite() {
        return "";
    }

    @Override
    public Certificate[] getLocalCertificates() {
        return new Certificate[0];
    }

    @Override
    public Certificate[] getServerCertificates() {
        return new Certificate[0];
    }
}
