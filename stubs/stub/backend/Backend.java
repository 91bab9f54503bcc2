// Stand-in for the app's backend server: a plain JDK HTTP server with its state in memory (Store),
// used by the tests and for manual runs in place of the real server.
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * Serves the API paths registered by the area files (AccountApi, OtherApi, MsgApi, …) and, for any
 * other path, the files and html pages held in Store ("upload/…", "html/…").
 */
public final class Backend {
    /** Server path (no leading "/", no query) → route. */
    static final Map<String, Api> ROUTES = new HashMap<>();

    static {
        // Every area registers its paths here.
        AccountApi.register(ROUTES);
        OtherApi.register(ROUTES);
        VehicleApi.register(ROUTES);
        MsgApi.register(ROUTES);
        ProfileApi.register(ROUTES);
        WalletApi.register(ROUTES);
        DrawApi.register(ROUTES);
        BlacklistApi.register(ROUTES);
        ComplaintApi.register(ROUTES);
        OrderApi.register(ROUTES);
        AddressApi.register(ROUTES);
    }

    private static String url;

    private Backend() {
    }

    /**
     * Starts the server once per JVM on a free loopback port (or System property sld.port), sets
     * System property sld.url to "http://127.0.0.1:PORT/" and returns it.
     */
    public static synchronized String start() {
        if (url == null) {
            url = serve(Integer.getInteger("sld.port", 0), true);
            System.setProperty("sld.url", url);
        }
        return url;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        String u = serve(port, false);
        System.setProperty("sld.url", u);
        System.out.println("backend stand-in on " + u);
        new CountDownLatch(1).await();
    }

    private static String serve(int port, final boolean daemon) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(daemon);
                return t;
            }));
            server.createContext("/", Backend::handle);
            // The dispatcher thread takes its daemon flag from the thread that starts the server, so
            // start() leaves no thread that keeps a test JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(daemon);
            starter.start();
            starter.join();
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            while (path.startsWith("/")) path = path.substring(1);
            path = URLDecoder.decode(path, "UTF-8");
            Api api = ROUTES.get(path);
            if (api == null) {
                byte[] file = Store.file(path);
                if (file == null) send(ex, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, contentType(path), file);
                return;
            }
            Req r = new Req(cookie(ex.getRequestHeaders().getFirst("Cookie"), "SID"));
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            parseBody(ex, r);
            Object result;
            try {
                // One request at a time touches the store.
                synchronized (Store.class) {
                    r.user = Store.sessionUser(r.sid);
                    result = api.call(r);
                }
            } catch (Req.Fail f) {
                result = Req.fail(f.code);
            } catch (Exception e) {
                e.printStackTrace();
                result = Req.fail("ERR_000");
            }
            for (String c : r.setCookies) ex.getResponseHeaders().add("Set-Cookie", c);
            if (result instanceof Req.Raw) {
                Req.Raw raw = (Req.Raw) result;
                send(ex, 200, raw.contentType, raw.body);
            } else {
                send(ex, 200, "application/json;charset=UTF-8", Req.GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
    }

    static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".html") || p.endsWith(".htm")) return "text/html;charset=UTF-8";
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        return "application/octet-stream";
    }

    /** The value of cookie `name` in a Cookie header ("SID=…; other=…"), or null. */
    static String cookie(String header, String name) {
        if (header == null) return null;
        for (String part : header.split("[;,]")) {
            String p = part.trim();
            if (p.startsWith(name + "=")) return p.substring(name.length() + 1);
        }
        return null;
    }

    /** Adds the pairs of "a=1&b=2" (URL-encoded UTF-8); a pair without "=" or with an empty name is kept as is. */
    static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseBody(HttpExchange ex, Req r) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            String boundary = headerParam(type, "boundary");
            if (boundary != null) parseMultipart(body, boundary, r);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8).trim(), r.params);
        }
    }

    /** Splits a multipart/form-data body: parts with a filename go to r.files, the others to r.params. */
    private static void parseMultipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = next - 2; // the CRLF before the boundary
            if (dataEnd < dataStart) dataEnd = dataStart;
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = null, filename = null;
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    filename = headerParam(line, "filename");
                }
            }
            if (name != null) {
                // A repeated file field (several "picture" parts) is kept as "picture#2", "picture#3"…
                String key = name;
                for (int i = 2; r.files.containsKey(key); i++) key = name + "#" + i;
                if (filename != null) r.files.put(key, new Req.Part(filename, data));
                else r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    /** The value of `key=` (quoted or not) in a header such as Content-Disposition; null if absent. */
    private static String headerParam(String header, String key) {
        for (String part : header.split(";")) {
            String p = part.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
