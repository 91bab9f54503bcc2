// Stand-in for the app's backend server: the wallet (balance, withdrawals, details from the Ledger),
// the vouchers, and the tokens for the wallet page and for a WeChat top-up (which stays unpaid).
package stub.backend;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class WalletApi {
    /** A withdrawal is on its way for a day ("提现一个工作日内到账"). */
    private static final long DAY = 24 * 3600 * 1000L;
    /** Withdrawal type → channel. */
    private static final String[] CHANNELS = {"", "", "支付宝", "微信"};
    /** phone → the user's vouchers {id, dateStart, phone, price, dateEnd}, given on first list. */
    static final Map<String, List<JsonObject>> VOUCHERS = new LinkedHashMap<>();
    private static int lastVoucherId;

    private WalletApi() {
    }

    static void register(Map<String, Api> routes) {
        // → data.data {amountTotal (balance), amountSoon (withdrawals of the last day, on their way),
        // amountInCome (all income, type 1), amountWithdraw (all withdrawals)}.
        routes.put("pay/mywallet", r -> {
            Store.User u = r.login();
            double soon = 0, income = 0, withdrawn = 0;
            for (Ledger.Entry e : Ledger.entries) {
                if (!e.phone.equals(u.phone)) continue;
                if (e.type == 1) income += e.amount;
                if (e.type == 4) withdrawn -= e.amount;
                if (e.type == 4 && e.date > System.currentTimeMillis() - DAY) soon -= e.amount;
            }
            JsonObject o = new JsonObject();
            o.addProperty("amountTotal", u.balance);
            o.addProperty("amountSoon", soon);
            o.addProperty("amountInCome", income);
            o.addProperty("amountWithdraw", withdrawn);
            return Req.ok(o);
        });
        // type (2 Alipay, 3 WeChat), amount, accountNumber: the amount leaves the balance (type 4).
        routes.put("pay/withdraw", r -> {
            Store.User u = r.login();
            int type = r.intParam("type", 0);
            double amount = r.doubleParam("amount", 0);
            if (type != 2 && type != 3 || r.param("accountNumber", "").isEmpty()) throw new Req.Fail("请填写提现账户");
            if (amount <= 0) throw new Req.Fail("提现金额有误");
            if (!Ledger.post(u, -amount, 4, "提现到" + CHANNELS[type] + " " + r.param("accountNumber"))) throw new Req.Fail("账户余额不足");
            return Req.ok("");
        });
        // pageNumber (0, 1, …), type ("0" all, "1".."6") → the user's entries, newest first:
        // [{id, phone, payOther (title), type, amount (unsigned), payTime, createTime}].
        routes.put("pay/walletDetail", r -> {
            Store.User u = r.login();
            String type = r.param("type", "0");
            List<JsonObject> all = new ArrayList<>();
            for (int i = Ledger.entries.size() - 1; i >= 0; i--) {
                Ledger.Entry e = Ledger.entries.get(i);
                if (!e.phone.equals(u.phone) || !type.equals("0") && !type.equals(e.type + "")) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", i + 1);
                o.addProperty("phone", e.phone);
                o.addProperty("payOther", e.title);
                o.addProperty("type", e.type + "");
                o.addProperty("amount", Math.abs(e.amount));
                o.addProperty("payTime", e.date);
                o.addProperty("createTime", e.date);
                all.add(o);
            }
            return Req.ok(r.page(all, "pageNumber"));
        });
        // → the user's vouchers; a new user gets three: 10 and 5 for a month, 20 already expired.
        routes.put("voucher/list", r -> {
            Store.User u = r.login();
            return Req.ok(VOUCHERS.computeIfAbsent(u.phone, p -> {
                long now = System.currentTimeMillis();
                List<JsonObject> l = new ArrayList<>();
                int[][] given = {{10, 30}, {5, 30}, {20, -1}};
                for (int[] g : given) {
                    JsonObject v = new JsonObject();
                    v.addProperty("id", ++lastVoucherId);
                    v.addProperty("dateStart", now - 30 * DAY);
                    v.addProperty("phone", p);
                    v.addProperty("price", g[0]);
                    v.addProperty("dateEnd", now + g[1] * DAY);
                    l.add(v);
                }
                return l;
            }));
        });
    }

    /**
     * pay/getToken (served by OrderApi) without an order: no type → data.token, the wallet page's token (WalletActivity);
     * type "2" with amount → a WeChat prepay for a top-up.
     */
    static Object token(Req r) throws Exception {
        Store.User u = r.login();
        if (r.param("type", "").isEmpty()) {
            JsonObject data = new JsonObject();
            data.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            JsonObject o = Req.envelope(0, "");
            o.add("data", data);
            return o;
        }
        if (!r.param("type").equals("2") || r.doubleParam("amount", 0) <= 0) throw new Req.Fail("充值金额有误");
        return prepay(u);
    }

    /**
     * A WeChat prepay (for an order, a draw order or a top-up), data.data {appid, mch_id, prepay_id,
     * randStirng, sign} signed with the reply's currentDate in seconds. Nothing ever pays it.
     */
    static JsonObject prepay(Store.User u) throws Exception {
        JsonObject o = Req.ok(null);
        long now = o.get("currentDate").getAsLong();
        JsonObject w = new JsonObject();
        w.addProperty("appid", "YOUR_WX_APP_ID");
        w.addProperty("mch_id", "1000000001");
        w.addProperty("prepay_id", "wx" + now + u.userinfoId);
        w.addProperty("randStirng", UUID.randomUUID().toString().replace("-", ""));
        String signed = "appid=" + w.get("appid").getAsString() + "&noncestr=" + w.get("randStirng").getAsString()
                + "&package=Sign=WXPay&partnerid=" + w.get("mch_id").getAsString() + "&prepayid="
                + w.get("prepay_id").getAsString() + "&timestamp=" + now / 1000;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
        w.addProperty("sign", String.format("%032X", new BigInteger(1, md5)));
        o.getAsJsonObject("data").add("data", w);
        return o;
    }
}
