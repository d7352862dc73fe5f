package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Stand-in for the app's back-end hosts (*.example). A request for http://<base>/<host>/<path>?<query>
 * is answered from the file <data>/<host>/<path>/<query values joined by '_'>.<ext> ("index" when
 * there is no query); the extension gives the content type (json: application/json, html:
 * text/html, txt: text/plain, others: application/octet-stream). A file named "any.<ext>" answers
 * every query that has no file of its own; a missing file is a 404. Each request is logged in
 * {@link #requests} ("METHOD /host/path?query", then a space and the body when there is one).
 * start() serves it, the S3 stand-in (under /s3.example) and the YouTube stand-in (the Data API under
 * /www.googleapis.com and /upload/youtube/, the embedded player under /www.youtube.com) on one
 * loopback port; their requests are not logged here. While {@link #hold} is set, an answer stops half
 * sent until the latch opens (a test taps during a download).
 */
public class BackendStandIn implements HttpHandler {

    public static final String S3_CONTEXT = "/s3.example";
    public static final String YOUTUBE_CONTEXT = "/www.googleapis.com";
    public static final String PLAYER_CONTEXT = "/www.youtube.com";

    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public static volatile CountDownLatch hold;

    private final File data;

    public BackendStandIn(File data) {
        this.data = data;
    }

    /** Serves {@code data} and the S3 objects in {@code objects} on 127.0.0.1; returns the base URL. */
    public static String start(File data, File objects, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new BackendStandIn(data));
        server.createContext(S3_CONTEXT, new S3StandIn(objects, S3_CONTEXT));
        YouTubeStandIn youTube = new YouTubeStandIn(data, YOUTUBE_CONTEXT);
        server.createContext(YOUTUBE_CONTEXT, youTube);
        server.createContext("/upload/youtube/", youTube);
        server.createContext(PLAYER_CONTEXT, youTube);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String query = exchange.getRequestURI().getQuery();
            byte[] sent = readAll(exchange.getRequestBody());
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + (sent.length > 0 ? " " + new String(sent, StandardCharsets.UTF_8) : ""));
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
            if (matches != null && matches.length == 0) {
                matches = folder.listFiles((dir, file) -> file.startsWith("any."));
            }
            if (matches == null || matches.length == 0) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(matches[0].toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(matches[0].getName()));
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            CountDownLatch held = hold;
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, 0, held == null ? body.length : body.length / 2);
                if (held != null) {
                    out.flush();
                    held.await();
                    out.write(body, body.length / 2, body.length - body.length / 2);
                }
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            exchange.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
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
