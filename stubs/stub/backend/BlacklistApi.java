// Stand-in for the app's backend server: each user's blacklist (the users they no longer want to ride with).
package stub.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class BlacklistApi {
    static final class Entry {
        final int id;
        final String phone, blackPhone;
        final int orderNo;
        final long addDate = System.currentTimeMillis();

        Entry(int id, String phone, String blackPhone, int orderNo) {
            this.id = id;
            this.phone = phone;
            this.blackPhone = blackPhone;
            this.orderNo = orderNo;
        }
    }

    static final List<Entry> entries = new ArrayList<>();
    private static int lastId;

    private BlacklistApi() {
    }

    /** Puts blackPhone on phone's blacklist (from order orderNo); returns the entry id. */
    public static int add(String phone, String blackPhone, int orderNo) {
        entries.add(new Entry(++lastId, phone, blackPhone, orderNo));
        return lastId;
    }

    /** The blackPhones on phone's blacklist, oldest first. */
    public static List<String> of(String phone) {
        List<String> l = new ArrayList<>();
        for (Entry e : entries) if (e.phone.equals(phone)) l.add(e.blackPhone);
        return l;
    }

    static void register(Map<String, Api> routes) {
        // pageNumber (0-based) → data.data [{id, phone, blackPhone, portrait, nickname, gender, addDate, orderNo}]
        routes.put("blacklist/list", r -> {
            Store.User u = r.login();
            List<Entry> mine = new ArrayList<>();
            for (Entry e : entries) if (e.phone.equals(u.phone)) mine.add(e);
            List<JsonObject> list = new ArrayList<>();
            for (Entry e : r.page(mine, "pageNumber")) {
                Store.User b = Store.user(e.blackPhone);
                JsonObject o = new JsonObject();
                o.addProperty("id", e.id);
                o.addProperty("phone", e.phone);
                o.addProperty("blackPhone", e.blackPhone);
                o.addProperty("portrait", b == null ? "" : b.portrait);
                o.addProperty("nickname", b == null ? e.blackPhone : b.nickname);
                o.addProperty("gender", b == null || b.gender);
                o.addProperty("addDate", e.addDate);
                o.addProperty("orderNo", e.orderNo);
                list.add(o);
            }
            return Req.ok(list);
        });
        // ids "3,7,9" of the user's own entries → status
        routes.put("blacklist/delete", r -> {
            Store.User u = r.login();
            List<String> ids = Arrays.asList(r.param("ids", "").split(","));
            if (!entries.removeIf(e -> e.phone.equals(u.phone) && ids.contains(String.valueOf(e.id)))) {
                throw new Req.Fail("请选择要删除的人");
            }
            return Req.envelope(0, "");
        });
    }
}
