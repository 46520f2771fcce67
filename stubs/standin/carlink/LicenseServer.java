// Stand-in for the car licence (SAE) server and the activation server: an HTTP server on loopback
// that reads each form-encoded request and always refuses it, answering in the server's XML
// (<state>, <data>, <setInfo>) with the refused command named in <data>.
package standin.carlink;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LicenseServer {
    public static final int REFUSED = -2;
    public final HttpServer server;
    /** The cmd of every request, in order. */
    public final List<String> commands = new CopyOnWriteArrayList<>();

    public LicenseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String cmd = "";
            try (InputStream is = exchange.getRequestBody()) {
                String form = new String(is.readAllBytes(), StandardCharsets.UTF_8);
                for (String pair : form.split("&")) {
                    if (pair.startsWith("cmd=")) {
                        cmd = URLDecoder.decode(pair.substring(4), "UTF-8");
                    }
                }
            }
            commands.add(cmd);
            byte[] answer = ("<result><state>" + REFUSED + "</state><data>licence refused: " + cmd
                    + "</data><setInfo></setInfo></result>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(answer);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }
}
