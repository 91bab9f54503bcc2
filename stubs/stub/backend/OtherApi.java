// Stand-in for the app's backend server: banners and ads, and the invite pages.
package stub.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class OtherApi {
    /** Invite code → phone (other/encodePhone). */
    private static final Map<String, String> inviteCodes = new HashMap<>();

    private OtherApi() {
    }

    private static Req.Raw page(String title, String body) {
        return new Req.Raw("text/html;charset=UTF-8", Store.html(title, body));
    }

    static void register(Map<String, Api> routes) {
        // → data.data [{picture}] : the brand ambassador pictures.
        routes.put("other/getads", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (String pic : Store.ads) {
                JsonObject o = new JsonObject();
                o.addProperty("picture", pic);
                list.add(o);
            }
            return Req.ok(list);
        });
        // ?type=1 (home page) or 2 (carpooling) → data.data {version, a1, a2, a3}; list "a"+type holds
        // that type's banners {link, page, pic}, the other lists are empty.
        routes.put("other/getbanner", r -> {
            String type = r.param("type", "1");
            JsonObject o = new JsonObject();
            o.addProperty("version", 1);
            for (String t : new String[]{"1", "2", "3"}) {
                List<Store.Banner> l = t.equals(type) ? Store.banners.get(t) : null;
                o.add("a" + t, Req.GSON.toJsonTree(l == null ? new ArrayList<Store.Banner>() : l));
            }
            return Req.ok(o);
        });
        // phone → data.data: the invite code that stands for the phone in invite links
        routes.put("other/encodePhone", r -> {
            String phone = r.login().phone;
            if (!phone.equals(r.param("phone"))) throw new Req.Fail("ERR_000");
            for (Map.Entry<String, String> e : inviteCodes.entrySet()) if (e.getValue().equals(phone)) return Req.ok(e.getKey());
            String code = UUID.randomUUID().toString().substring(0, 8);
            inviteCodes.put(code, phone);
            return Req.ok(code);
        });
        // The invite page: its buttons share an invite link of type 2, 3 or 4 through window.Share.
        routes.put("other/invite_welcome", r -> page("分享有礼", "<p>邀请好友一起使用顺路达。</p>"
                + "<button onclick=\"Share.share('2')\">邀请好友拼车</button> <button onclick=\"Share.share('3')\">推荐顺路达</button> "
                + "<button onclick=\"Share.share('4')\">邀请快速约定</button>"));
        // type, invitecode → the page a shared invite link opens
        routes.put("other/invite", r -> {
            Store.User from = Store.user(inviteCodes.get(r.param("invitecode", "")));
            if (from == null) return page("邀请有礼", "<p>邀请链接无效</p>");
            String[] what = {"一起拼车", "使用顺路达", "快速约定，顺路同行"};
            int type = Math.min(Math.max(r.intParam("type", 2), 2), 4) - 2;
            return page("邀请有礼", "<p>" + (from.nickname.isEmpty() ? from.phone.replaceAll("(\\d{3})\\d{4}", "$1****") : from.nickname) + "邀请您" + what[type]
                    + "</p><p>下载顺路达，注册后即可使用。</p>");
        });
    }
}
