// Stand-in for the app's backend server: the message tab's conversations, the chat with the other
// side of an order, and the customer-service guestbook.
package stub.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MsgApi {
    private MsgApi() {
    }

    static void register(Map<String, Api> routes) {
        // pageNumber (0, 1, …) → the user's conversations, one per order and other person, newest
        // first: {orderId, customerPhone, producerPhone, phone (the other person), nickname,
        // portrait, gender, orderCount, lastMessage, lastMessageDate}.
        routes.put("msg/my", r -> {
            Store.User me = r.login();
            Map<String, Store.Chat> last = new LinkedHashMap<>();
            for (int i = Store.chats.size() - 1; i >= 0; i--) {
                Store.Chat c = Store.chats.get(i);
                if (!me.phone.equals(c.phone) && !me.phone.equals(c.phoneTo)) continue;
                String other = me.phone.equals(c.phone) ? c.phoneTo : c.phone;
                last.putIfAbsent(c.orderId + "/" + other, c);
            }
            List<JsonObject> page = new ArrayList<>();
            for (Store.Chat c : r.page(new ArrayList<>(last.values()), "pageNumber")) {
                String otherPhone = me.phone.equals(c.phone) ? c.phoneTo : c.phone;
                Store.User other = Store.user(otherPhone);
                JsonObject o = new JsonObject();
                o.addProperty("orderId", c.orderId);
                o.addProperty("customerPhone", c.customerPhone);
                o.addProperty("producerPhone", c.producerPhone);
                o.addProperty("phone", otherPhone);
                o.addProperty("nickname", other == null ? "" : other.nickname);
                o.addProperty("portrait", other == null ? "" : other.portrait);
                o.addProperty("gender", other == null || other.gender);
                o.addProperty("orderCount", other == null ? 0 : other.orderCount);
                o.addProperty("lastMessage", c.content);
                o.addProperty("lastMessageDate", c.sendDate);
                page.add(o);
            }
            return Req.ok(page);
        });
        // phone (the other person), pageNumber (-1 the newest page, -2 the one before, …) → the
        // messages between the two, oldest first within the page.
        routes.put("msg/get", r -> {
            Store.User me = r.login();
            String other = r.param("phone", "");
            List<Store.Chat> all = new ArrayList<>();
            for (Store.Chat c : Store.chats) {
                if (me.phone.equals(c.phone) && other.equals(c.phoneTo) || other.equals(c.phone) && me.phone.equals(c.phoneTo)) all.add(c);
            }
            return Req.ok(Req.page(all, all.size() - Math.max(1, -r.intParam("pageNumber", -1)) * Req.PAGE_SIZE));
        });
        // pageNumber (0, 1, …) → the user's guestbook entries {id, phone, addDate, content}, oldest first.
        routes.put("guestbook/list", r -> {
            Store.User me = r.login();
            List<Guest> mine = new ArrayList<>();
            for (Guest g : GUESTBOOK) if (g.phone.equals(me.phone)) mine.add(g);
            return Req.ok(r.page(mine, "pageNumber"));
        });
        // content → a new guestbook entry from the user.
        routes.put("guestbook/create", r -> {
            Guest g = new Guest();
            g.phone = r.login().phone;
            g.id = GUESTBOOK.size() + 1;
            g.addDate = System.currentTimeMillis();
            g.content = r.param("content", "");
            GUESTBOOK.add(g);
            return Req.ok(g.id);
        });
    }

    /** A message to customer service. */
    static final class Guest {
        int id;
        String phone;
        long addDate;
        String content;
    }

    static final List<Guest> GUESTBOOK = new ArrayList<>();
}
