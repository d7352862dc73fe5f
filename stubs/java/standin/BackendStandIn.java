package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's back-end hosts (*.example). A request for http://<base>/<host>/<path>?<query>
 * is answered from the file <data>/<host>/<path>/<query values joined by '_'>.<ext> ("index" when
 * there is no query); the extension gives the content type (json: application/json, html:
 * text/html, txt: text/plain, others: application/octet-stream). A file named "any.<ext>" answers
 * every query that has no file of its own; a missing file is a 404. Each request is logged in
 * {@link #requests} ("METHOD /host/path?query", then a space and the body when there is one).
 * The feed keeps what it is sent: each video posted to feed/postvideo.php (its Id, Title, Duration and
 * UserID) is listed on the feed page (popular-videos.php) after the file's videos, with the same links;
 * on the profile tab (tabNo=4) only the posted videos of the asking userid are added.
 * getdeletevideo.php drops a listed video from the page; an id the page does not list is a 404.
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
    /** The videos posted to feed/postvideo.php by Id, and the ids deleted since the start. */
    public static final Map<String, JsonObject> posted = Collections.synchronizedMap(new LinkedHashMap<String, JsonObject>());
    public static final Set<String> deleted = Collections.synchronizedSet(new HashSet<String>());

    private static final String FEED = "/explore.example/popular-videos.php";
    private static final Pattern VIDEO = Pattern.compile(
            "<div class=\"video\">\\s*<a href=\"native://playVideo\\?mediaid=([^&\"]*)(?s:.*?)</div>\\s*");
    private static final String ENTRY = "<div class=\"video\">\n"
            + "<a href=\"native://playVideo?mediaid=%1$s&amp;pagetype=featured&amp;duration=%2$s\">%3$s</a>\n"
            + "<a href=\"native://share?mediaid=%1$s&amp;pagetype=featured&amp;duration=%2$s\">Share</a>\n"
            + "<a href=\"native://flag?mediaid=%1$s&amp;pagetype=featured&amp;duration=%2$s\">Report</a>\n"
            + "<a href=\"native://delete?mediaid=%1$s\">Delete</a>\n</div>\n";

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
            String path = exchange.getRequestURI().getPath();
            byte[] sent = readAll(exchange.getRequestBody());
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + (sent.length > 0 ? " " + new String(sent, StandardCharsets.UTF_8) : ""));
            StringBuilder name = new StringBuilder();
            Map<String, String> params = new HashMap<>();
            if (query == null) {
                name.append("index");
            } else {
                for (String pair : query.split("&")) {
                    int equals = pair.indexOf('=');
                    if (name.length() > 0) name.append('_');
                    name.append(pair.substring(equals + 1));
                    params.put(pair.substring(0, Math.max(equals, 0)), pair.substring(equals + 1));
                }
            }
            if (path.equals("/feed.example/feed/postvideo.php")) {
                JsonObject video = JsonParser.parseString(new String(sent, StandardCharsets.UTF_8)).getAsJsonObject();
                posted.put(video.get("Id").getAsString(), video);
            }
            File match = find(path, name.toString());
            if (path.equals("/api.clipstudio.example/feed/getdeletevideo.php")) {
                String id = params.get("mediaid");
                File page = find(FEED, "");
                if (page == null || !feed(page, new HashMap<String, String>()).contains("native://delete?mediaid=" + id + "\"")) {
                    match = null;
                } else {
                    deleted.add(id);
                }
            }
            if (match == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = path.equals(FEED) ? feed(match, params).getBytes(StandardCharsets.UTF_8)
                    : Files.readAllBytes(match.toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(match.getName()));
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

    /** The file answering {@code name} under {@code path}, else its any.* file, or null. */
    private File find(String path, String name) throws IOException {
        File folder = new File(data, path);
        File[] matches = folder.getCanonicalPath().startsWith(data.getCanonicalPath())
                ? folder.listFiles((dir, file) -> file.startsWith(name + ".")) : null;
        if (matches != null && matches.length == 0) {
            matches = folder.listFiles((dir, file) -> file.startsWith("any."));
        }
        return matches == null || matches.length == 0 ? null : matches[0];
    }

    /** The feed page file with the posted videos added (on tabNo=4 those of the userid) and the deleted left out. */
    private static String feed(File file, Map<String, String> params) throws IOException {
        StringBuilder videos = new StringBuilder();
        synchronized (posted) {
            for (JsonObject video : posted.values()) {
                if (!"4".equals(params.get("tabNo")) || video.get("UserID").getAsString().equals(params.get("userid"))) {
                    videos.append(String.format(ENTRY, video.get("Id").getAsString(), video.get("Duration").getAsString(),
                            video.get("Title").getAsString().replace("&", "&amp;").replace("<", "&lt;")));
                }
            }
        }
        String page = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("</body>", videos + "</body>");
        StringBuffer kept = new StringBuffer();
        Matcher video = VIDEO.matcher(page);
        while (video.find()) {
            video.appendReplacement(kept, deleted.contains(video.group(1)) ? "" : Matcher.quoteReplacement(video.group()));
        }
        return video.appendTail(kept).toString();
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
