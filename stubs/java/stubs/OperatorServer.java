// Stand-in (not app code): see the class comment below and README.md, "stubs/".
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the operator's server, which can't be had here: a small static HTTP server on this
 * machine's loopback, at the port that res/values/settings.xml names. It serves the home JSON at
 * HOME_API_URL's path (by default the app's own src/main/assets/homemobile.js) and the placeholder
 * images under stubs/www that the JSON names. Anything else is a 404.
 */
public class OperatorServer {

    public static final int PORT = 8765;
    public static final String HOME_PATH = "/api/homemobile.js";

    private final HttpServer server;
    private final List<String> served = Collections.synchronizedList(new ArrayList<String>());

    private OperatorServer(final File homeJson, final File wwwRoot) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                File file = path.equals(HOME_PATH) ? homeJson : new File(wwwRoot, path);
                if (path.contains("..") || !file.isFile()) {
                    served.add("404 " + path);
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    byte[] body = Files.readAllBytes(file.toPath());
                    exchange.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "application/json; charset=utf-8");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream os = exchange.getResponseBody();
                    os.write(body);
                    os.close();
                    served.add("200 " + path);
                }
                exchange.close();
            }
        });
        server.start();
    }

    /** Serves homeJson as the home structure (a missing file answers 404) and stubs/www. */
    public static OperatorServer start(File homeJson) throws IOException {
        return new OperatorServer(homeJson, new File("stubs/www"));
    }

    public static OperatorServer start() throws IOException {
        return start(new File("src/main/assets/homemobile.js"));
    }

    /** "status path" of each request answered so far, in order. */
    public List<String> served() {
        synchronized (served) {
            return new ArrayList<String>(served);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
