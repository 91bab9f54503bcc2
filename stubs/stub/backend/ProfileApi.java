// Stand-in for the app's backend server: profile details (user/update), the photo wall
// (user/portrait), the industry and occupation lists (industry/get) and evaluations (user/evaluationlist).
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The profile fields that Store.User lacks (interesting, oftenAppear, emotionalState, birthDay,
 * constellation, userPortraits, evalutionCount) are kept in User.extra, which user/get sends.
 */
public final class ProfileApi {
    /** An evaluation of phoneEvaluated written by phone after an order. */
    static final class Evaluation {
        int id;
        String phone, phoneEvaluated, evaluation;
        int score;
        boolean fromOwner;
        long evaluationDate = System.currentTimeMillis();
    }

    static final List<Evaluation> evaluations = new ArrayList<>();
    /** phone → server paths of the photo wall, photo number = index + 1; photo 1 is the portrait. */
    static final Map<String, List<String>> photos = new LinkedHashMap<>();
    /** Industry name, then its occupations; industry i has id i + 1, its occupation j id 100 * (i + 1) + j. */
    static final String[][] INDUSTRIES = {
            {"IT/互联网", "软件工程师", "产品经理", "设计师", "运营"},
            {"金融", "银行职员", "会计", "投资顾问"},
            {"教育", "教师", "培训师", "学生"},
            {"医疗", "医生", "护士", "药剂师"},
            {"制造业", "工程师", "技术工人", "质检员"},
            {"服务业", "销售", "餐饮", "司机", "快递员"},
    };
    private static final String[] SIGNS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    /** The day of each month on which the next sign begins. */
    private static final int[] SIGN_STARTS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    private ProfileApi() {
    }

    static void register(Map<String, Api> routes) {
        for (int i = 0; i < INDUSTRIES.length; i++) {
            Store.putFile("upload/industry/" + (i + 1) + ".png", Store.png(24, 24, 0x3F9FE0 + i * 0x202000));
        }
        // Any of nickName, gender ("1" male), age, occupation, hometown, signature, interesting,
        // oftenAppear, emotionalState (1-4), birthDay (epoch ms) and a portrait file, for the session user.
        routes.put("user/update", r -> {
            Store.User u = r.login();
            u.nickname = r.param("nickName", u.nickname);
            u.occupation = r.param("occupation", u.occupation);
            u.hometown = r.param("hometown", u.hometown);
            u.signature = r.param("signature", u.signature);
            u.age = r.param("age", u.age);
            if (r.param("gender") != null) u.gender = !"0".equals(r.param("gender"));
            for (String k : new String[]{"interesting", "oftenAppear"}) {
                if (r.param(k) != null) u.extra.addProperty(k, r.param(k));
            }
            if (r.param("emotionalState") != null) {
                int state = r.intParam("emotionalState", 0);
                if (state < 1 || state > 4) throw new Req.Fail("情感状态有误");
                u.extra.addProperty("emotionalState", state);
            }
            if (r.param("birthDay") != null) {
                long ms = Long.parseLong(r.param("birthDay"));
                LocalDate day = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
                u.extra.addProperty("birthDay", ms);
                u.age = String.valueOf(Period.between(day, LocalDate.now()).getYears());
                int m = day.getMonthValue();
                u.extra.addProperty("constellation", SIGNS[day.getDayOfMonth() < SIGN_STARTS[m - 1] ? m - 1 : m]);
            }
            String portrait = r.saveFile("portrait", "portrait");
            if (portrait != null) u.portrait = portrait;
            return Req.ok(Store.profile(u));
        });
        // action add (appends) | update (replaces photo `order`) with file part portrait, or delete
        // (removes photo `order`, the later ones move up); phone2 is the caller's own phone.
        routes.put("user/portrait", r -> {
            Store.User u = r.login();
            List<String> wall = photos.computeIfAbsent(u.phone, k -> new ArrayList<>());
            String action = r.param("action", "");
            int i = r.intParam("order", 0) - 1;
            if (!action.equals("add") && (i < 0 || i >= wall.size())) throw new Req.Fail("照片不存在");
            if (action.equals("delete")) {
                wall.remove(i);
            } else {
                String path = r.saveFile("portrait", "portrait");
                if (path == null) throw new Req.Fail("请选择照片");
                if (action.equals("update")) wall.set(i, path);
                else if (wall.size() >= 8) throw new Req.Fail("最多上传8张照片");
                else wall.add(path);
            }
            u.portrait = wall.isEmpty() ? "" : wall.get(0);
            JsonArray list = new JsonArray();
            for (int n = 0; n < wall.size(); n++) {
                JsonObject p = new JsonObject();
                p.addProperty("id", n + 1);
                p.addProperty("phone", u.phone);
                p.addProperty("picture", wall.get(n));
                p.addProperty("tag", n + 1);
                list.add(p);
            }
            u.extra.add("userPortraits", list);
            return Req.ok(list);
        });
        // no parameter → the industries; parentId → that industry's occupations.
        routes.put("industry/get", r -> {
            int parent = r.intParam("parentId", 0);
            List<JsonObject> list = new ArrayList<>();
            for (int i = 0; i < INDUSTRIES.length; i++) {
                if (parent == 0) {
                    JsonObject o = item(i + 1, INDUSTRIES[i][0], 0);
                    o.addProperty("industryPic", "upload/industry/" + (i + 1) + ".png");
                    list.add(o);
                } else if (parent == i + 1) {
                    for (int j = 1; j < INDUSTRIES[i].length; j++) list.add(item(100 * parent + j, INDUSTRIES[i][j], parent));
                }
            }
            return Req.ok(list);
        });
        // phone (default: the session user), from (0 written by car owners, 1 by passengers),
        // pageNumber (from 0, 10 a page) → {count, data: newest first}.
        routes.put("user/evaluationlist", r -> {
            String phone = r.param("phone", "");
            if (phone.isEmpty()) phone = r.login().phone;
            boolean fromOwner = r.intParam("from", 0) == 0;
            List<JsonObject> all = new ArrayList<>();
            for (int i = evaluations.size() - 1; i >= 0; i--) {
                Evaluation e = evaluations.get(i);
                if (!e.phoneEvaluated.equals(phone) || e.fromOwner != fromOwner) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", e.id);
                o.addProperty("orderId", 0);
                o.addProperty("isSender", e.fromOwner ? 0 : 1);
                o.addProperty("phone", e.phone);
                o.addProperty("phoneEvaluated", e.phoneEvaluated);
                o.addProperty("evaluationDate", e.evaluationDate);
                o.addProperty("evaluation", e.evaluation);
                o.addProperty("score", e.score);
                Store.User by = Store.user(e.phone);
                o.addProperty("portrait", by == null ? "" : by.portrait);
                o.addProperty("nickname", by == null ? "" : by.nickname);
                o.addProperty("gender", by == null || by.gender);
                all.add(o);
            }
            JsonObject reply = Req.ok(r.page(all, "pageNumber"));
            reply.getAsJsonObject("data").addProperty("count", all.size());
            return reply;
        });
    }

    private static JsonObject item(int id, String name, int parentId) {
        JsonObject o = new JsonObject();
        o.addProperty("industryId", id);
        o.addProperty("name", name);
        o.addProperty("parentId", parentId);
        return o;
    }

    /**
     * Keeps an evaluation of toPhone by fromPhone (score 1-5; fromOwner: written by the car owner,
     * else by the passenger) and sets toPhone's evaluation count and score (the rounded average).
     */
    public static void addEvaluation(String toPhone, String fromPhone, int score, String content, boolean fromOwner) {
        synchronized (Store.class) {
            Evaluation e = new Evaluation();
            e.id = evaluations.size() + 1;
            e.phoneEvaluated = toPhone;
            e.phone = fromPhone;
            e.score = score;
            e.evaluation = content;
            e.fromOwner = fromOwner;
            evaluations.add(e);
            int n = 0, sum = 0;
            for (Evaluation x : evaluations) {
                if (x.phoneEvaluated.equals(toPhone)) {
                    n++;
                    sum += x.score;
                }
            }
            Store.User u = Store.user(toPhone);
            if (u != null) {
                u.extra.addProperty("evalutionCount", n);
                u.score = Math.round((float) sum / n);
            }
        }
    }
}
