// Stand-in for the app's backend server: one request as the routes see it.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Parameters (query and body merged), file parts, the session user, and reply helpers. */
public final class Req {
    public static final Gson GSON = new Gson();
    /** Rows a page of every list reply. */
    static final int PAGE_SIZE = 10;

    /** Text parameters from the query string and the body (body wins on the same name). */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** File parts of a multipart body, by field name (a repeated name as name#2, name#3…). */
    public final Map<String, Part> files = new LinkedHashMap<>();
    /** The session id sent in the SID cookie, or null. */
    public final String sid;
    /** The logged-in user of this session, or null; Backend looks it up under the store's lock. */
    Store.User user;
    /** Set-Cookie values to send back. */
    final List<String> setCookies = new ArrayList<>();

    Req(String sid) {
        this.sid = sid;
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public double doubleParam(String name, double def) {
        try {
            return Double.parseDouble(param(name, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Parameter `name` as "lng,lat" → {lng, lat}; def when it is absent. */
    double[] point(String name, double[] def) {
        String[] ll = param(name, "").split(",");
        if (ll.length < 2) return def;
        return new double[]{Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())};
    }

    /** The page that parameter `name` asks for: 0, 1, … (below 0 the first). */
    <T> List<T> page(List<T> all, String name) {
        return page(all, Math.max(0, intParam(name, 0)) * PAGE_SIZE);
    }

    /** PAGE_SIZE rows of all from row `from` on (rows before the first or after the last are left out). */
    static <T> List<T> page(List<T> all, int from) {
        int n = all.size();
        return all.subList(Math.max(0, Math.min(from, n)), Math.max(0, Math.min(from + PAGE_SIZE, n)));
    }

    /** The session user; answers ERR_001 (not logged in) when there is none. */
    public Store.User login() {
        if (user == null) throw new Fail("ERR_001");
        return user;
    }

    /**
     * Stores the file part `name` under "upload/<dir>/…" and returns that server path. When the
     * field came as text (an existing server path) the text is returned; when absent, null.
     */
    public String saveFile(String name, String dir) {
        Part p = files.get(name);
        if (p == null) return params.get(name);
        String ext = "";
        int dot = p.filename == null ? -1 : p.filename.lastIndexOf('.');
        if (dot >= 0) ext = p.filename.substring(dot);
        return Store.putFile("upload/" + dir + "/" + UUID.randomUUID().toString().replace("-", "") + ext, p.data);
    }

    /** Starts a session for phone and sends its SID cookie. */
    public void startSession(String phone) {
        setCookies.add("SID=" + Store.newSession(phone) + "; Path=/");
    }

    /** {"status":0,"message":"","currentDate":now,"data":{"data":payload}} */
    public static JsonObject ok(Object payload) {
        JsonObject data = new JsonObject();
        data.addProperty("currentDate", System.currentTimeMillis());
        data.add("data", GSON.toJsonTree(payload));
        JsonObject o = envelope(0, "");
        o.add("data", data);
        return o;
    }

    /** {"status":1,"message":code} */
    public static JsonObject fail(String code) {
        return envelope(1, code);
    }

    /** A reply with only status and message (and the server time, which some callers read). */
    public static JsonObject envelope(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.addProperty("currentDate", System.currentTimeMillis());
        return o;
    }

    /** Thrown by a route to answer fail(code). */
    public static class Fail extends RuntimeException {
        public final String code;

        public Fail(String code) {
            super(code);
            this.code = code;
        }
    }

    /** A file part of a multipart body. */
    public static final class Part {
        public final String filename;
        public final byte[] data;

        Part(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    /** A non-JSON reply (an html page, an image). */
    public static final class Raw {
        public final String contentType;
        public final byte[] body;

        public Raw(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }
}
