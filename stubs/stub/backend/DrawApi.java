// Stand-in for the app's backend server: the one-yuan draw (一元夺宝). Goods sell entries at one yuan
// each through yydb orders; an order's entries count once it is paid, and when a good's entries are
// sold out one of them is drawn as the winner.
package stub.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class DrawApi {
    private static final Random RANDOM = new Random();

    /** A good on offer: total entries; drawn (persons = winner "nickname:phone") once paid entries reach total. */
    public static final class Good {
        public final int id;
        public final String title;
        public final int total;
        public int sold;
        public String persons = "";
        final String picture;
        final long datetime = System.currentTimeMillis();

        Good(int id, String title, int total, String picture) {
            this.id = id;
            this.title = title;
            this.total = total;
            this.picture = picture;
        }

        public boolean drawn() {
            return sold >= total;
        }
    }

    /** A yydb order: quantity entries of a good for one buyer. */
    static final class Order {
        final String orderId;
        final Good good;
        final String phone;
        final int quantity;
        boolean paid;
        long date = System.currentTimeMillis();

        Order(String orderId, Good good, String phone, int quantity) {
            this.orderId = orderId;
            this.good = good;
            this.phone = phone;
            this.quantity = quantity;
        }
    }

    public static final List<Good> goods = new ArrayList<>();
    static final Map<String, Order> orders = new LinkedHashMap<>();

    static {
        addGood("蓝牙耳机", 20);
        addGood("充电宝", 10);
        addGood("加油卡 100 元", 100);
    }

    private DrawApi() {
    }

    /** Puts a good on offer with a placeholder picture; the newest is listed first. */
    public static Good addGood(String title, int total) {
        int id = goods.size() + 1;
        String pic = Store.putFile("upload/yydb/" + id + ".png", Store.png(64, 64, 0x3F9FE0 + id * 0x1234));
        Good g = new Good(id, title, total, pic);
        goods.add(0, g);
        return g;
    }

    /** What a yydb order costs, one yuan an entry; fails when it can't be paid (any more). */
    public static double price(String orderId) {
        return payable(orderId).quantity;
    }

    /** Marks a yydb order paid: its entries count, and a sold-out good is drawn. */
    public static void paid(String orderId) {
        Order o = payable(orderId);
        o.paid = true;
        o.date = System.currentTimeMillis();
        Good g = o.good;
        g.sold += o.quantity;
        if (g.drawn()) {
            // Each paid entry is one ticket.
            int ticket = RANDOM.nextInt(g.total);
            for (Order e : orders.values()) {
                if (e.good == g && e.paid && (ticket -= e.quantity) < 0) {
                    Store.User w = Store.user(e.phone);
                    g.persons = (w == null ? "" : w.nickname) + ":" + e.phone;
                    break;
                }
            }
        }
    }

    private static Order payable(String orderId) {
        Order o = orderId == null ? null : orders.get(orderId);
        if (o == null || o.paid) throw new Req.Fail("订单不存在或已支付");
        if (o.quantity > o.good.total - o.good.sold) throw new Req.Fail("剩余人次不足");
        return o;
    }

    private static JsonObject item(Good g, Order o) {
        JsonObject j = new JsonObject();
        j.addProperty("id", g.id);
        j.addProperty("activitId", g.id);
        j.addProperty("status", g.drawn() ? 1 : 0);
        j.addProperty("title", g.title);
        j.addProperty("persons", g.persons);
        j.addProperty("surplus", g.total - g.sold);
        j.addProperty("total", g.total);
        j.addProperty("quantity", o == null ? 0 : o.quantity);
        j.addProperty("orderId", o == null ? "" : o.orderId);
        j.addProperty("picture", g.picture);
        j.addProperty("bigpicture", g.picture);
        j.addProperty("datetime", o == null ? g.datetime : o.date);
        return j;
    }

    static void register(Map<String, Api> routes) {
        // page (0-based) → data.data [good]
        routes.put("other/yydb", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (Good g : r.page(goods, "page")) list.add(item(g, null));
            return Req.ok(list);
        });
        // page (0-based) → data.data [good with my paid order's quantity, orderId], newest first
        routes.put("other/yydb_mylist", r -> {
            Store.User u = r.login();
            List<Order> mine = new ArrayList<>();
            for (Order o : orders.values()) if (o.paid && o.phone.equals(u.phone)) mine.add(0, o);
            List<JsonObject> list = new ArrayList<>();
            for (Order o : r.page(mine, "page")) list.add(item(o.good, o));
            return Req.ok(list);
        });
        // activitId, quantity → data.data {orderId, quantity}; paid through pay/payByWallet with type "1"
        routes.put("other/yydb_order", r -> {
            Store.User u = r.login();
            int id = r.intParam("activitId", 0), quantity = r.intParam("quantity", 0);
            Good g = null;
            for (Good e : goods) if (e.id == id) g = e;
            if (g == null || g.drawn()) throw new Req.Fail("本期已结束");
            if (quantity < 1 || quantity > g.total - g.sold) throw new Req.Fail("剩余人次不足");
            Order o = new Order("Y" + (orders.size() + 1), g, u.phone, quantity);
            orders.put(o.orderId, o);
            JsonObject j = new JsonObject();
            j.addProperty("orderId", o.orderId);
            j.addProperty("quantity", quantity);
            return Req.ok(j);
        });
    }
}
