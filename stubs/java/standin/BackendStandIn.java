package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the app's back-end hosts (*.example). A request for http://<base>/<host>/<path>?<query>
 * is answered from the file <data>/<host>/<path>/<query values joined by '_'>.<ext> ("index" when
 * there is no query); the extension gives the content type (json: application/json, html:
 * text/html, txt: text/plain, others: application/octet-stream). A missing file is a 404.
 * start() serves it and the S3 stand-in (under /s3.example) on one loopback port.
 */
public class BackendStandIn implements HttpHandler {

    public static final String S3_CONTEXT = "/s3.example";

    private final File data;

    public BackendStandIn(File data) {
        this.data = data;
    }

    /** Serves {@code data} and the S3 objects in {@code objects} on 127.0.0.1; returns the base URL. */
    public static String start(File data, File objects, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new BackendStandIn(data));
        server.createContext(S3_CONTEXT, new S3StandIn(objects, S3_CONTEXT));
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String query = exchange.getRequestURI().getQuery();
            StringBuilder name = new StringBuilder();
            if (query == null) {
                name.append("index");
            } else {
                for (String pair : query.split("&")) {
                    if (name.length() > 0) name.append('_');
                    name.append(pair.substring(pair.indexOf('=') + 1));
                }
            }
            File folder = new File(data, exchange.getRequestURI().getPath());
            File[] matches = folder.getCanonicalPath().startsWith(data.getCanonicalPath())
                    ? folder.listFiles((dir, file) -> file.startsWith(name + ".")) : null;
            if (matches == null || matches.length == 0) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(matches[0].toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(matches[0].getName()));
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static String contentType(String file) {
        String ext = file.substring(file.lastIndexOf('.') + 1);
        switch (ext) {
            case "json":
                return "application/json";
            case "html":
                return "text/html";
            case "txt":
                return "text/plain";
            default:
                return "application/octet-stream";
        }
    }
}
