// Stand-in for the app's backend server: all of its state, in memory.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Users, sessions, SMS codes, pushes, chat messages, files and pages. Routes run one at a time
 * (Backend locks Store.class around each call), so plain collections are enough; other areas keep
 * their own state in their own files the same way.
 */
public final class Store {
    private static final Random RANDOM = new SecureRandom();

    /** A registered user, keyed by phone. Strings are "" when unset, as the app reads them with equals(""). */
    public static final class User {
        public final int userinfoId;
        public final String phone;
        public String password;
        public String nickname = "";
        /** true = male. */
        public boolean gender = true;
        public String portrait = "";
        public String signature = "";
        public String age = "";
        public String hometown = "";
        public String occupation = "";
        /** Server path of the occupation proof picture, null until there is one. */
        public String occupationpicture;
        /** Identity certification passed. */
        public boolean authenticated;
        public double balance;
        public int score = 5;
        public int orderCount;
        public int type;
        public boolean islocked;
        public String inviteCode = "";
        public long registerDate = System.currentTimeMillis();
        public long lastLoginDate;
        /** Last position sent by location/save, null until then. */
        public Double latitude, longitude;
        /** Fields other areas add to the profile reply (vehicle: brand, subBrand, plateNumber, color, carpicture…). */
        public final JsonObject extra = new JsonObject();

        User(int id, String phone, String password) {
            this.userinfoId = id;
            this.phone = phone;
            this.password = password;
        }
    }

    /** An SMS code sent to a phone; `from` is "1" register, "2" reset password, "3" a delivery's code. */
    public static final class Code {
        public final String code;
        public final String from;
        /** Set once user/validateCode accepted it. */
        public boolean verified;

        Code(String code, String from) {
            this.code = code;
            this.from = from;
        }
    }

    /** One chat message about an order (msg/my lists the conversations). */
    public static final class Chat {
        public int messageId;
        public int orderId;
        public String phone;      // sender
        public String phoneTo;    // receiver
        public String customerPhone;
        public String producerPhone;
        public String content;
        public long sendDate;
    }

    /** A banner of the home page (type "1") or of the carpooling screen (type "2"). */
    public static final class Banner {
        public String link = "";  // server-relative page, opened as MAIN_URL + link
        public String page = "";  // "yydb" opens the one-yuan screen when link is empty
        public String pic;        // server-relative image path

        Banner(String link, String page, String pic) {
            this.link = link;
            this.page = page;
            this.pic = pic;
        }
    }

    public static final Map<String, User> users = new LinkedHashMap<>();
    /** SID → phone. */
    public static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** phone → last SMS code sent. */
    public static final Map<String, Code> codes = new LinkedHashMap<>();
    /** alias (phone) → pushes {topic, msg} not yet delivered. */
    public static final Map<String, List<JsonObject>> pushes = new LinkedHashMap<>();
    public static final List<Chat> chats = new ArrayList<>();
    /** Server path ("upload/…", "html/…") → content. */
    public static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Banner type → banners. */
    public static final Map<String, List<Banner>> banners = new LinkedHashMap<>();
    /** Ad pictures (brand ambassador), server paths. */
    public static final List<String> ads = new ArrayList<>();
    public static String latestVersion = "1.0";
    public static String updateDescription = "1.修复已知问题\n2.优化用户体验";

    static {
        String[][] pages = {
                {"html/register.html", "注册条款", "使用本应用即表示您同意本平台的用户协议。"},
                {"html/pczn.html", "拼车指南", "发布行程，等待车主接单，按约定时间上车。"},
                {"html/xszn.html", "新手指南", "注册登录后即可发单或接单。"},
                {"html/gnjs.html", "功能介绍", "拼车、顺风送件、一元夺宝。"},
                {"html/yssm.html", "隐私说明", "我们只在提供服务时使用您的手机号和位置。"},
                {"html/use/use-introduction.html", "使用介绍", "首页选择乘客或车主身份。"},
                {"html/aboutus/aboutus.html", "关于我们", "顺路搭车，让出行更简单。"},
                {"html/cztxgz.html", "充值提现规则", "提现一个工作日内到账。"},
                {"html/rules/onebuy.html", "一元夺宝规则", "每份一元，满额后随机抽出幸运号码。"},
                {"html/banner/1.html", "新人福利", "新用户首单立减。"},
                {"html/banner/2.html", "拼车出行", "上下班拼车，省钱又环保。"},
                {"html/banner/3.html", "邀请有礼", "邀请好友注册，双方均得优惠券。"},
        };
        for (String[] p : pages) {
            putFile(p[0], html(p[1], "<p>" + p[2] + "</p>"));
        }
        int[] colors = {0x3F9FE0, 0xF5A623, 0x7ED321, 0xD0021B, 0x9013FE};
        List<Banner> home = new ArrayList<>();
        List<Banner> carpool = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            putFile("upload/banner/home" + (i + 1) + ".png", png(64, 32, colors[i]));
            putFile("upload/banner/carpool" + (i + 1) + ".png", png(64, 32, colors[i + 1]));
        }
        home.add(new Banner("html/banner/1.html", "", "upload/banner/home1.png"));
        home.add(new Banner("", "yydb", "upload/banner/home2.png"));
        home.add(new Banner("html/banner/3.html", "", "upload/banner/home3.png"));
        carpool.add(new Banner("html/banner/2.html", "", "upload/banner/carpool1.png"));
        carpool.add(new Banner("html/banner/3.html", "", "upload/banner/carpool2.png"));
        carpool.add(new Banner("", "yydb", "upload/banner/carpool3.png"));
        banners.put("1", home);
        banners.put("2", carpool);
        ads.add(putFile("upload/ads/ambassador.png", png(48, 64, colors[4])));
    }

    private Store() {
    }

    public static User user(String phone) {
        return phone == null ? null : users.get(phone);
    }

    public static User addUser(String phone, String password) {
        User u = new User(users.size() + 1, phone, password);
        users.put(phone, u);
        return u;
    }

    public static String newSession(String phone) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, phone);
        return sid;
    }

    public static User sessionUser(String sid) {
        return sid == null ? null : user(sessions.get(sid));
    }

    /** A UTF-8 html page with the title as its heading above body. */
    static byte[] html(String title, String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** Makes a 6-digit code for phone, keeps it and "sends" it by printing it. */
    public static String sendCode(String phone, String from) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(phone, new Code(code, from));
        System.out.println("SMS code for " + phone + ": " + code);
        return code;
    }

    /** Queues a push {topic, msg} for alias; push/poll hands it out once. */
    public static void queuePush(String alias, String topic, String msg) {
        JsonObject p = new JsonObject();
        p.addProperty("topic", topic);
        p.addProperty("msg", msg);
        pushes.computeIfAbsent(alias, k -> new ArrayList<>()).add(p);
    }

    /** Removes and returns the pushes queued for alias. */
    public static List<JsonObject> takePushes(String alias) {
        List<JsonObject> l = pushes.remove(alias);
        return l == null ? new ArrayList<>() : l;
    }

    public static Chat addChat(int orderId, String from, String to, String customerPhone, String producerPhone, String content) {
        Chat c = new Chat();
        c.messageId = chats.size() + 1;
        c.orderId = orderId;
        c.phone = from;
        c.phoneTo = to;
        c.customerPhone = customerPhone;
        c.producerPhone = producerPhone;
        c.content = content;
        c.sendDate = System.currentTimeMillis();
        chats.add(c);
        return c;
    }

    /** Stores content under a server path and returns the path. */
    public static String putFile(String path, byte[] content) {
        files.put(path, content);
        return path;
    }

    public static byte[] file(String path) {
        return files.get(path);
    }

    /** The profile fields the app reads from user/login and user/get. */
    public static JsonObject profile(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userinfoId", u.userinfoId);
        o.addProperty("phone", u.phone);
        o.addProperty("nickname", u.nickname);
        o.addProperty("gender", u.gender);
        o.addProperty("portrait", u.portrait);
        o.addProperty("signature", u.signature);
        o.addProperty("age", u.age);
        o.addProperty("hometown", u.hometown);
        o.addProperty("occupation", u.occupation);
        if (u.occupationpicture != null) o.addProperty("occupationpicture", u.occupationpicture);
        o.addProperty("authenticated", u.authenticated);
        o.addProperty("score", u.score);
        o.addProperty("orderCount", u.orderCount);
        o.addProperty("type", u.type);
        o.addProperty("islocked", u.islocked);
        o.addProperty("registerDate", u.registerDate);
        o.addProperty("lastLoginDate", u.lastLoginDate);
        // The car block is read with getString, so it is always present.
        o.addProperty("subBrand", "");
        o.addProperty("plateNumber", "");
        o.add("userPortraits", new JsonArray());
        for (Map.Entry<String, JsonElement> e : u.extra.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    /** A w×h PNG filled with one RGB colour (placeholder pictures). */
    public static byte[] png(int w, int h, int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0); // filter: none
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw.toByteArray());
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.write('P');
        out.write('N');
        out.write('G');
        out.write(new byte[]{13, 10, 26, 10}, 0, 4);
        byte[] ihdr = {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(t, 0, 4);
        out.write(data, 0, n);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
    }
}
