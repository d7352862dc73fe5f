/*
 * Maps each request path below the mount context to a file under root; PUT writes the body there,
 * and other methods serve the file or an S3-style XML error.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;

/**
 * Stand-in for Amazon S3 (path-style requests under the context it is mounted at): PUT stores an
 * object under its bucket and key in a folder (the chunks of a signed streaming upload joined), GET
 * and HEAD serve it (from an offset with "Range: bytes=N-"). Signatures are not checked. Mounted by
 * BackendStandIn.start.
 */
public class S3StandIn implements HttpHandler {

    private final File root;
    private final String context;

    public S3StandIn(File root, String context) {
        this.root = root;
        this.context = context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String objectPath = exchange.getRequestURI().getPath().substring(context.length());
            File file = new File(root, objectPath);
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
                sendError(exchange, 403, "AccessDenied");
                return;
            }
            String method = exchange.getRequestMethod();
            if ("PUT".equals(method)) {
                file.getParentFile().mkdirs();
                try (InputStream in = exchange.getRequestBody()) {
                    if ("STREAMING-AWS4-HMAC-SHA256-PAYLOAD".equals(exchange.getRequestHeaders().getFirst("x-amz-content-sha256"))) {
                        Files.write(file.toPath(), unchunk(in));
                    } else {
                        Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                exchange.getResponseHeaders().set("ETag", etag(file));
                exchange.sendResponseHeaders(200, -1);
            } else if (!file.isFile()) {
                sendError(exchange, 404, "NoSuchKey");
            } else {
                long start = 0;
                String range = exchange.getRequestHeaders().getFirst("Range");
                if (range != null && range.startsWith("bytes=")) {
                    // Only the start of the range is read, so bytes=N-M still gets everything from
                    // N to the end, where S3 stops at M.
                    start = Long.parseLong(range.substring(6, range.indexOf('-')));
                }
                long length = file.length() - start;
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                // Every object gets this fixed Last-Modified, where S3 reports when the object was
                // written.
                exchange.getResponseHeaders().set("Last-Modified", "Thu, 01 Jan 2015 00:00:00 GMT");
                if (start == 0) {
                    // ETag is sent only on whole-object reads; S3 also sends it on ranged ones.
                    exchange.getResponseHeaders().set("ETag", etag(file));
                } else {
                    exchange.getResponseHeaders().set("Content-Range",
                            "bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
                }
                if ("HEAD".equals(method)) {
                    exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
                    exchange.sendResponseHeaders(200, -1);
                    return;
                }
                exchange.sendResponseHeaders(start == 0 ? 200 : 206, length == 0 ? -1 : length);
                try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
                    in.skip(start);
                    in.transferTo(out);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** The payload of a signed streaming upload: chunks of "hex-size;chunk-signature=...\r\n" data "\r\n". */
    private static byte[] unchunk(InputStream in) throws IOException {
        java.io.DataInputStream data = new java.io.DataInputStream(in);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        while (true) {
            StringBuilder header = new StringBuilder();
            for (int c; (c = data.read()) != '\n'; ) {
                if (c < 0) return out.toByteArray();
                header.append((char) c);
            }
            int size = Integer.parseInt(header.toString().split(";")[0].trim(), 16);
            if (size == 0) return out.toByteArray();
            byte[] chunk = new byte[size];
            data.readFully(chunk);
            out.write(chunk);
            data.readFully(new byte[2]);
        }
    }

    private static String etag(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            return "\"" + String.format("%032x", new BigInteger(1, digest)) + "\"";
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void sendError(HttpExchange exchange, int status, String code) throws IOException {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
                + code + "</Message></Error>").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
