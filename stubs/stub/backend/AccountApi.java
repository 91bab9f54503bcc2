// Stand-in for the app's backend server: accounts (login, profile, SMS codes, passwords),
// app update check, locations and the push queue polled by the YunBa stand-in.
package stub.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AccountApi {
    private AccountApi() {
    }

    static void register(Map<String, Api> routes) {
        // phone, password → the profile; starts the session (cookie SID).
        routes.put("user/login", r -> {
            Store.User u = Store.user(r.param("phone"));
            if (u == null) throw new Req.Fail("该手机号未注册");
            if (!u.password.equals(r.param("password"))) throw new Req.Fail("密码错误");
            if (r.sid != null) Store.sessions.remove(r.sid);
            r.startSession(u.phone);
            u.lastLoginDate = System.currentTimeMillis();
            return Req.ok(Store.profile(u));
        });
        // no parameter → own profile (needs the session); phone → that user's profile.
        routes.put("user/get", r -> {
            String phone = r.param("phone", "");
            Store.User u = phone.isEmpty() ? r.login() : Store.user(phone);
            if (u == null) throw new Req.Fail("用户不存在");
            return Req.ok(Store.profile(u));
        });
        routes.put("user/logout", r -> {
            r.login();
            Store.sessions.remove(r.sid);
            return Req.ok("");
        });
        // phone, from ("1" register, "2" reset password) → sends an SMS code; the app toasts message.
        routes.put("user/validateCodeMsg", r -> {
            String phone = r.param("phone", "");
            String from = r.param("from", "1");
            if (phone.isEmpty()) throw new Req.Fail("请输入手机号");
            if (from.equals("1") && Store.user(phone) != null) throw new Req.Fail("该手机号已注册");
            if (from.equals("2") && Store.user(phone) == null) throw new Req.Fail("该手机号未注册");
            Store.sendCode(phone, from);
            JsonObject o = Req.ok("");
            o.addProperty("message", "验证码已发送");
            return o;
        });
        // ?type=msg; validateCode, phone. The code stays valid for user/regist and user/resetpassword.
        routes.put("user/validateCode", r -> {
            Store.Code c = Store.codes.get(r.param("phone", ""));
            if (c == null || !c.code.equals(r.param("validateCode"))) throw new Req.Fail("验证码错误");
            c.verified = true;
            return Req.ok("");
        });
        // phone, password, nickName, gender ("1" male), inviteCode; the phone must have passed user/validateCode.
        routes.put("user/regist", r -> {
            String phone = r.param("phone", "");
            if (Store.user(phone) != null) throw new Req.Fail("该手机号已注册");
            Store.Code c = Store.codes.get(phone);
            if (c == null || !c.verified || !c.from.equals("1")) throw new Req.Fail("请先验证手机号");
            Store.User u = Store.addUser(phone, r.param("password", ""));
            u.nickname = r.param("nickName", "");
            u.gender = !"0".equals(r.param("gender"));
            u.inviteCode = r.param("inviteCode", "");
            Store.codes.remove(phone);
            return Req.ok("");
        });
        // phone, password (new), validateCode.
        routes.put("user/resetpassword", r -> {
            String phone = r.param("phone", "");
            Store.User u = Store.user(phone);
            if (u == null) throw new Req.Fail("该手机号未注册");
            Store.Code c = Store.codes.get(phone);
            if (c == null || !c.from.equals("2") || !c.code.equals(r.param("validateCode"))) throw new Req.Fail("验证码错误");
            u.password = r.param("password", "");
            Store.codes.remove(phone);
            return Req.ok("");
        });
        // password (old), newpassword.
        routes.put("user/modifypassword", r -> {
            Store.User u = r.login();
            if (!u.password.equals(r.param("password"))) throw new Req.Fail("原密码错误");
            u.password = r.param("newpassword", "");
            return Req.ok("");
        });
        // version → {result: a newer version exists, updateDescription}.
        routes.put("admin/checkupdate", r -> {
            JsonObject o = new JsonObject();
            boolean newer = compareVersions(Store.latestVersion, r.param("version", "0")) > 0;
            o.addProperty("result", newer);
            o.addProperty("updateDescription", newer ? Store.updateDescription : "");
            return Req.ok(o);
        });
        // location = "longitude,latitude" of the logged-in user.
        routes.put("location/save", r -> {
            Store.User u = r.login();
            double[] ll = r.point("location", null);
            if (ll == null) throw new Req.Fail("位置信息有误");
            u.longitude = ll[0];
            u.latitude = ll[1];
            return Req.ok("");
        });
        // latitude, longitude, radius (metres) → other certified owners with a saved location within radius.
        routes.put("location/nearby", r -> {
            double lat = r.doubleParam("latitude", 0), lon = r.doubleParam("longitude", 0);
            double radius = r.doubleParam("radius", 1000);
            List<JsonObject> list = new ArrayList<>();
            for (Store.User u : Store.users.values()) {
                if (u.latitude == null || u == r.user || !u.authenticated) continue;
                if (distance(lat, lon, u.latitude, u.longitude) > radius) continue;
                JsonObject o = new JsonObject();
                o.addProperty("phone", u.phone);
                o.addProperty("latitude", u.latitude);
                o.addProperty("longitude", u.longitude);
                o.addProperty("nickname", u.nickname);
                list.add(o);
            }
            return Req.ok(list);
        });
        // alias → the pushes {topic, msg} queued for it; each is delivered once.
        routes.put("push/poll", r -> Req.ok(Store.takePushes(r.param("alias", ""))));
    }

    /** Compares dotted versions numerically ("1.10" > "1.9"); non-digits count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0, q = i < y.length ? num(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int num(String s) {
        String d = s.replaceAll("\\D.*", "");
        return d.isEmpty() ? 0 : Integer.parseInt(d);
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double r1 = Math.toRadians(lat1), r2 = Math.toRadians(lat2);
        double dLat = r2 - r1, dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(r1) * Math.cos(r2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
