// Stand-in for the app's backend server: the conversation list of the message tab.
package stub.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MsgApi {
    static final int PAGE_SIZE = 10;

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
            List<Store.Chat> all = new ArrayList<>(last.values());
            int from = Math.max(0, r.intParam("pageNumber", 0)) * PAGE_SIZE;
            List<JsonObject> page = new ArrayList<>();
            for (int i = from; i < Math.min(all.size(), from + PAGE_SIZE); i++) {
                Store.Chat c = all.get(i);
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
    }
}
