// Stand-in for the app's backend server: ride (carpooling) and delivery orders through their states,
// their prices, the pushes about them (order/sendmsg), and paying for them from the wallet or by a
// WeChat prepay (which nothing here ever pays).
package stub.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An order goes OPEN (waiting for owners) → TAKEN (an owner grabbed it, order/order) → PAID
 * (pay/payByWallet) → CARRYING (the passenger confirmed boarding or handed the goods over,
 * order/carry) → DONE (the owner confirmed the arrival, order/confirm, and is paid); the passenger
 * may cancel it (order/cancel) until it is done, and gets back what was paid.
 */
public final class OrderApi {
    public static final int OPEN = 0, TAKEN = 1, PAID = 2, DONE = 3, CANCELLED = 4, CARRYING = 6;

    /**
     * One order; its fields are the reply fields of order/get and order/list (Gson leaves out the
     * null ones, which the screens test for with contains: finishDatetime, cancelReason, score1…).
     */
    public static final class Order {
        public int orderId;
        /** 0 carpooling, 1 delivery. */
        public int orderType;
        public int status = OPEN;
        public String customerPhone = "", producerPhone = "";
        public long addDatetime = System.currentTimeMillis();
        public long launchDatetime;
        /** 1 on time, 2 any time. */
        public int launchDatetimeSupplement;
        /** When it was taken, paid, carried, and done or cancelled. */
        public Long orderDatetime, payDatetime, carryDatetime, finishDatetime;
        public String startLocation = "", endLocation = "";
        public double startLatitude, startLongitude, endLatitude, endLongitude;
        /** km */
        public double distance;
        public double price, servicePrice;
        public int thankFee, promoFee;
        public String promoCardId = "-1";
        public boolean freeFlag, carpoolFlag, rangeFlag;
        public int personCount;
        public String supplementInfo = "", localZone = "";
        public String goodName = "", consignerName = "", consignerPhone = "", consignerAddressSupplement = "",
                consigneeName = "", consigneePhone = "", consigneeAddressSupplement = "", explainText = "",
                reachType = "", pictures = "";
        public int weight;
        public String cancelReason;
        /** The passenger's evaluation of the owner (1) and the owner's of the passenger (2). */
        public Integer score1, score2;
        public String evaluation1, evaluation2;
        /** Delivery: typed by the passenger when handing the goods over (order/carry), sent to the owner. */
        public transient String pickupCode;
        /** Delivery: typed by the owner at the destination (order/confirm), sent to the passenger. */
        public transient String deliveryCode;
        transient JsonObject voucher;

        /** What the passenger pays. */
        public double total() {
            return price + thankFee - promoFee;
        }
    }

    public static final Map<Integer, Order> orders = new LinkedHashMap<>();

    private OrderApi() {
    }

    /**
     * The fare in yuan: carpooling 8 + 2 a km for each person, 20% less when the ride may be
     * shared; delivery 10 + 1.5 a km + 2 for each kg above 5.
     */
    static double price(int type, double km, int persons, int kg, boolean shared) {
        double p = type == 0 ? (8 + 2 * km) * persons * (shared ? 0.8 : 1) : 10 + 1.5 * km + 2 * Math.max(0, kg - 5);
        return Math.round(p * 100) / 100.0;
    }

    static void register(Map<String, Api> routes) {
        // distance (km), type ("0" carpooling: personcount, carpoolFlag; "1" delivery: weight),
        // rangeFlag, launchDate → data.data, the price.
        routes.put("order/price", r -> {
            int type = r.intParam("type", 0);
            return Req.ok(price(type, distance(r), type == 0 ? persons(r.intParam("personcount", 0)) : 1,
                    type == 1 ? kg(r) : 0, r.param("carpoolFlag", "0").equals("1")));
        });
        // ?orderType=0: launchDate, launchDateSuppleMent, startLocation / endLocation ("lng,lat"),
        // startAddress, endAddress, distance, thankFee, supplementInfo, promoCardId, personCount,
        // carpoolFlag, freeFlag, rangeFlag, localZone. ?orderType=1 adds startAddressSupplement,
        // endAddressSupplement, goodName, weight, consigneeName, consigneePhone, explainText,
        // reachType and the photos (file parts "picture"). The price is worked out here, as
        // order/price gives it; a voucher (promoCardId) takes off its value and is used up.
        // → data.data {orderId}.
        routes.put("order/create", r -> {
            Store.User u = r.login();
            Order o = new Order();
            o.orderType = r.intParam("orderType", 0);
            o.launchDatetime = Long.parseLong(r.param("launchDate", "0"));
            if (o.launchDatetime <= System.currentTimeMillis()) throw new Req.Fail("出发时间应比现在晚，请再次选择");
            o.launchDatetimeSupplement = r.intParam("launchDateSuppleMent", 1);
            o.startLocation = r.param("startAddress", "");
            o.endLocation = r.param("endAddress", "");
            if (o.startLocation.isEmpty() || o.endLocation.isEmpty()) throw new Req.Fail("请选择出发地和目的地");
            double[] from = r.point("startLocation", new double[2]), to = r.point("endLocation", new double[2]);
            o.startLongitude = from[0];
            o.startLatitude = from[1];
            o.endLongitude = to[0];
            o.endLatitude = to[1];
            o.distance = distance(r);
            o.customerPhone = u.phone;
            o.rangeFlag = r.param("rangeFlag", "0").equals("1");
            o.localZone = r.param("localZone", "");
            if (o.orderType == 0) {
                o.personCount = persons(r.intParam("personCount", 0));
                o.freeFlag = r.param("freeFlag", "0").equals("1");
                o.carpoolFlag = !o.freeFlag && r.param("carpoolFlag", "0").equals("1");
                o.supplementInfo = r.param("supplementInfo", "");
            } else {
                o.weight = kg(r);
                o.goodName = r.param("goodName", "");
                o.consigneeName = r.param("consigneeName", "");
                o.consigneePhone = r.param("consigneePhone", "");
                if (o.goodName.isEmpty() || o.consigneeName.isEmpty() || o.consigneePhone.isEmpty()) throw new Req.Fail("请填写完整的物品和收货人信息");
                o.consignerName = u.nickname;
                o.consignerPhone = u.phone;
                o.consignerAddressSupplement = r.param("startAddressSupplement", "");
                o.consigneeAddressSupplement = r.param("endAddressSupplement", "");
                o.explainText = r.param("explainText", "");
                o.reachType = r.param("reachType", "");
                List<String> pictures = new ArrayList<>();
                for (String name : new ArrayList<>(r.files.keySet())) {
                    if (name.startsWith("picture")) pictures.add(r.saveFile(name, "order"));
                }
                o.pictures = String.join(",", pictures);
            }
            if (!o.freeFlag) {
                o.price = price(o.orderType, o.distance, Math.max(o.personCount, 1), o.weight, o.carpoolFlag);
                o.thankFee = Math.max(0, r.intParam("thankFee", 0));
                useVoucher(u, o, r.intParam("promoCardId", -1));
            }
            o.orderId = orders.size() + 1;
            orders.put(o.orderId, o);
            JsonObject reply = new JsonObject();
            reply.addProperty("orderId", o.orderId);
            return Req.ok(reply);
        });
        // orderId, role ("1" the owner's view, "2" the passenger's; none: the session user's) →
        // data.data, the order with the profile of the other side (no order: no data).
        routes.put("order/get", r -> {
            Store.User u = r.login();
            Order o = orders.get(r.intParam("orderId", 0));
            if (o == null) return Req.ok(null);
            String role = r.param("role", "");
            boolean owner = role.isEmpty() ? !u.phone.equals(o.customerPhone) : role.equals("1");
            return Req.ok(json(o, owner, u.latitude == null ? null : new double[]{u.longitude, u.latitude}));
        });
        // role ("2" passenger, "1" owner), status ("1" done or cancelled, else in progress),
        // location ("lng,lat"), pageNumber (0, 1, …) → the user's orders, newest first.
        routes.put("order/list", r -> {
            Store.User u = r.login();
            boolean owner = r.param("role", "2").equals("1");
            boolean over = r.param("status", "2").equals("1");
            List<Order> mine = new ArrayList<>();
            for (Order o : orders.values()) {
                if (u.phone.equals(owner ? o.producerPhone : o.customerPhone)
                        && (o.status == DONE || o.status == CANCELLED) == over) mine.add(0, o);
            }
            return Req.ok(page(mine, r, owner));
        });
        // location ("lng,lat"), orderType, rangeFlag, pageNumber → open orders of others, nearest
        // start first.
        routes.put("order/available", r -> {
            Store.User u = r.login();
            double[] here = r.point("location", null);
            List<Order> open = new ArrayList<>();
            for (Order o : orders.values()) {
                if (o.status == OPEN && o.orderType == r.intParam("orderType", 0) && !o.customerPhone.equals(u.phone)
                        && o.rangeFlag == r.param("rangeFlag", "0").equals("1")) open.add(o);
            }
            open.sort((a, b) -> Long.compare(toStart(a, here), toStart(b, here)));
            return Req.ok(page(open, r, true));
        });
        // orderId: the session user, a certified owner, takes an open order of somebody else.
        routes.put("order/order", r -> {
            Store.User u = r.login();
            Order o = order(r);
            if (o.customerPhone.equals(u.phone)) throw new Req.Fail("不能抢自己的订单");
            if (!u.authenticated) throw new Req.Fail("请先通过车主认证");
            if (o.status != OPEN) throw new Req.Fail("该订单已被抢");
            o.status = TAKEN;
            o.producerPhone = u.phone;
            o.orderDatetime = System.currentTimeMillis();
            if (o.orderType == 1) o.pickupCode = Store.sendCode(u.phone, "3");
            return Req.ok("");
        });
        // orderId [, validateCode: the pick-up code, for a delivery]: the passenger is on board, or
        // has handed the goods over; the delivery code goes to the passenger.
        routes.put("order/carry", r -> {
            Order o = order(r);
            if (!o.customerPhone.equals(r.login().phone) || o.status != PAID) throw new Req.Fail("订单状态有误");
            if (o.orderType == 1 && !o.pickupCode.equals(r.param("validateCode"))) throw new Req.Fail("验证码错误");
            if (o.orderType == 1) o.deliveryCode = Store.sendCode(o.customerPhone, "3");
            o.status = CARRYING;
            o.carryDatetime = System.currentTimeMillis();
            return Req.ok("");
        });
        // orderId [, validateCode: the delivery code]: the owner has arrived (a ride's passenger may
        // say so too); the owner is paid the price and thank fee (a voucher is the platform's).
        routes.put("order/confirm", r -> {
            Store.User u = r.login();
            Order o = order(r);
            if (!(o.producerPhone.equals(u.phone) || o.orderType == 0 && o.customerPhone.equals(u.phone)) || o.status != CARRYING) throw new Req.Fail("订单状态有误");
            if (o.orderType == 1 && !o.deliveryCode.equals(r.param("validateCode"))) throw new Req.Fail("验证码错误");
            o.status = DONE;
            o.finishDatetime = System.currentTimeMillis();
            Store.User owner = Store.user(o.producerPhone);
            double income = o.price + o.thankFee - o.servicePrice;
            if (income > 0) Ledger.post(owner, income, 1, (o.orderType == 0 ? "搭乘收入 " : "跑腿收入 ") + o.orderId);
            owner.orderCount++;
            Store.User c = Store.user(o.customerPhone);
            if (c != null) c.orderCount++;
            return Req.ok("");
        });
        // orderId: the passenger has a new delivery code texted to the consignee.
        routes.put("order/sendcode", r -> {
            Order o = order(r);
            if (!o.customerPhone.equals(r.login().phone) || o.orderType != 1 || o.status != CARRYING) throw new Req.Fail("订单状态有误");
            o.deliveryCode = Store.sendCode(o.consigneePhone, "3");
            return Req.ok("");
        });
        // orderId, reasonId (the reason's text; "91" the payment time ran out): the passenger
        // cancels; a paid order is refunded to the wallet and the voucher is given back.
        routes.put("order/cancel", r -> {
            Store.User u = r.login();
            Order o = order(r);
            if (!u.phone.equals(o.customerPhone)) throw new Req.Fail("订单不存在");
            if (o.status == DONE || o.status == CANCELLED) throw new Req.Fail("订单已结束");
            if (o.payDatetime != null && o.total() > 0) Ledger.post(Store.user(o.customerPhone), o.total(), 5, "退款 " + o.orderId);
            if (o.voucher != null) WalletApi.VOUCHERS.get(o.customerPhone).add(o.voucher);
            o.status = CANCELLED;
            o.finishDatetime = System.currentTimeMillis();
            String reason = r.param("reasonId", "");
            if (!reason.isEmpty()) o.cancelReason = reason;
            return Req.ok("");
        });
        // orderId, thankFee (the new total): raises the thank fee of an open order → data.data {orderId}.
        routes.put("order/modifyThankFee", r -> {
            Order o = order(r);
            if (!o.customerPhone.equals(r.login().phone) || o.status != OPEN || o.freeFlag) throw new Req.Fail("订单状态有误");
            int fee = r.intParam("thankFee", -1);
            if (fee < o.thankFee) throw new Req.Fail("感谢费只能增加");
            o.thankFee = fee;
            JsonObject reply = new JsonObject();
            reply.addProperty("orderId", o.orderId);
            return Req.ok(reply);
        });
        // orderId, score (1-5), evaluation: each side evaluates the other once the order is done.
        routes.put("order/evaluation", r -> {
            Store.User u = r.login();
            Order o = order(r);
            int score = r.intParam("score", 0);
            if (!party(o, u) || o.status != DONE) throw new Req.Fail("订单状态有误");
            if (score < 1 || score > 5) throw new Req.Fail("请选择评分");
            boolean passenger = u.phone.equals(o.customerPhone);
            if ((passenger ? o.score1 : o.score2) != null) throw new Req.Fail("您已评价过");
            String text = r.param("evaluation", "");
            if (passenger) {
                o.score1 = score;
                o.evaluation1 = text;
            } else {
                o.score2 = score;
                o.evaluation2 = text;
            }
            ProfileApi.addEvaluation(passenger ? o.producerPhone : o.customerPhone, u.phone, score, text, !passenger);
            return Req.ok("");
        });
        // orderId, phones (one or more, comma-separated), type ("1" an order event, the default;
        // "2" a chat message), customize (the event), content (the chat text) → a push to each
        // phone {type, customize, orderId, orderType, sendDate, fromUserId, toUserId, content}; a
        // chat message is kept too. A chat without orderId is about the two users' latest order.
        routes.put("order/sendmsg", r -> {
            Store.User u = r.login();
            String type = r.param("type", "1");
            String content = r.param("content", "");
            if (type.equals("2") && content.trim().isEmpty()) throw new Req.Fail("内容不能为空");
            long now = System.currentTimeMillis();
            for (String to : r.param("phones", "").split(",")) {
                to = to.trim();
                if (to.isEmpty()) continue;
                Order o = orders.get(r.intParam("orderId", 0)), latest = null;
                for (Order e : orders.values()) if (party(e, u) && party(e, Store.user(to))) latest = e;
                if (o == null && type.equals("2")) o = latest;
                JsonObject m = new JsonObject();
                m.addProperty("type", type);
                m.addProperty("customize", r.param("customize", ""));
                m.addProperty("orderId", o == null ? r.param("orderId", "") : String.valueOf(o.orderId));
                m.addProperty("orderType", o == null ? "" : String.valueOf(o.orderType));
                m.addProperty("sendDate", now);
                m.addProperty("fromUserId", u.phone);
                m.addProperty("toUserId", to);
                m.addProperty("content", content);
                if (type.equals("2")) {
                    Store.addChat(o == null ? 0 : o.orderId, u.phone, to, o == null ? "" : o.customerPhone,
                            o == null ? "" : o.producerPhone, content);
                }
                Store.queuePush(to, to, m.toString());
            }
            return Req.ok("");
        });
        // orderId, type ("0" an order, taken by an owner; "1" a one-yuan draw order): pays from
        // the wallet; refused when the balance is short.
        routes.put("pay/payByWallet", r -> {
            Store.User u = r.login();
            if (r.param("type", "0").equals("1")) {
                if (!Ledger.post(u, -DrawApi.price(r.param("orderId")), 2, "一元夺宝")) throw new Req.Fail("账户余额不足");
                DrawApi.paid(r.param("orderId"));
                return Req.ok("");
            }
            Order o = payable(r, u);
            if (o.total() > 0 && !Ledger.post(u, -o.total(), 2, (o.orderType == 0 ? "搭乘支出 " : "跑腿支出 ") + o.orderId)) {
                throw new Req.Fail("账户余额不足");
            }
            o.status = PAID;
            o.payDatetime = System.currentTimeMillis();
            return Req.ok("");
        });
        // orderId, type ("0" an order, "1" a one-yuan draw order) → a WeChat prepay
        // (WalletApi.prepay) for one that can be paid. Other requests are the wallet's (WalletApi.token).
        routes.put("pay/getToken", r -> {
            Store.User u = r.login();
            String type = r.param("type", "");
            if (!type.equals("0") && !type.equals("1")) return WalletApi.token(r);
            if (type.equals("1")) DrawApi.price(r.param("orderId"));
            else payable(r, u);
            return WalletApi.prepay(u);
        });
    }

    /** The order of the orderId parameter; fails when there is none. */
    private static Order order(Req r) {
        Order o = orders.get(r.intParam("orderId", 0));
        if (o == null) throw new Req.Fail("订单不存在");
        return o;
    }

    /** The user's own order, taken by an owner and not paid yet. */
    private static Order payable(Req r, Store.User u) {
        Order o = order(r);
        if (!o.customerPhone.equals(u.phone) || o.status != TAKEN) throw new Req.Fail("订单状态有误");
        return o;
    }

    private static boolean party(Order o, Store.User u) {
        return u != null && (u.phone.equals(o.customerPhone) || u.phone.equals(o.producerPhone));
    }

    /** distance in km, more than 0. */
    private static double distance(Req r) {
        double km = r.doubleParam("distance", 0);
        if (km <= 0) throw new Req.Fail("起点和终点距离太近");
        return km;
    }

    private static int persons(int n) {
        if (n < 1 || n > 4) throw new Req.Fail("请选择人数");
        return n;
    }

    private static int kg(Req r) {
        int kg = r.intParam("weight", 0);
        if (kg <= 0) throw new Req.Fail("请填写物品重量");
        return kg;
    }

    /** Takes off the value of the passenger's unexpired voucher, at most half the price, and uses it up. */
    private static void useVoucher(Store.User u, Order o, int id) {
        if (id == -1) return;
        List<JsonObject> mine = WalletApi.VOUCHERS.get(u.phone);
        for (JsonObject v : mine == null ? new ArrayList<JsonObject>() : mine) {
            if (v.get("id").getAsInt() == id && v.get("dateEnd").getAsLong() > System.currentTimeMillis()
                    && v.get("price").getAsInt() * 2 <= o.price) {
                mine.remove(v);
                o.voucher = v;
                o.promoFee = v.get("price").getAsInt();
                o.promoCardId = String.valueOf(id);
                return;
            }
        }
        throw new Req.Fail("优惠券不可用");
    }

    /** Metres from here ({lng, lat}) to the order's start; 0 when here is unknown. */
    private static long toStart(Order o, double[] here) {
        if (here == null || (here[0] == 0 && here[1] == 0)) return 0;
        return Math.round(AccountApi.distance(here[1], here[0], o.startLatitude, o.startLongitude));
    }

    /** A page of rows; owner: the rows show the passenger, else the owner (the passenger while there is none). */
    private static List<JsonObject> page(List<Order> all, Req r, boolean owner) {
        double[] here = r.point("location", null);
        List<JsonObject> list = new ArrayList<>();
        for (Order o : r.page(all, "pageNumber")) list.add(json(o, owner, here));
        return list;
    }

    /** The order with the other side's profile and car, and the metres from here to its start. */
    static JsonObject json(Order o, boolean owner, double[] here) {
        JsonObject j = Req.GSON.toJsonTree(o).getAsJsonObject();
        Store.User other = Store.user(owner || o.producerPhone.isEmpty() ? o.customerPhone : o.producerPhone);
        if (other != null) {
            JsonObject p = Store.profile(other);
            for (String k : new String[]{"phone", "nickname", "portrait", "gender", "age", "hometown", "occupation",
                    "occupationpicture", "authenticated", "score", "orderCount", "type", "brand", "subBrand",
                    "plateNumber", "color", "carpicture"}) {
                if (p.has(k)) j.add(k, p.get(k));
            }
        }
        j.addProperty("distanceToStart", toStart(o, here));
        return j;
    }
}
