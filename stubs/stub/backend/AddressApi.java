// Stand-in for the app's backend server: the users' common addresses (address/*), and the places that
// the AMap search stand-ins ask for in place of AMap's servers: keyword search (poi/search) and the
// address and places around a point (poi/around).
package stub.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class AddressApi {
    /** One common address of a user; the fields are the reply fields of address/list. */
    public static final class Address {
        public int id;
        public String phone, address, addressName, houseNumber, localZone;
        public double latitude, longitude;
    }

    /** A known place: name, address, township, city, latitude, longitude. */
    private static final String[][] PLACES = {
            {"天安门广场", "北京市东城区东长安街", "东华门街道", "北京市", "39.9055", "116.3976"},
            {"王府井步行街", "北京市东城区王府井大街", "王府井街道", "北京市", "39.9097", "116.4109"},
            {"北京饭店", "北京市东城区东长安街33号", "东华门街道", "北京市", "39.9087", "116.4093"},
            {"东单地铁站", "北京市东城区东单北大街", "建国门街道", "北京市", "39.9080", "116.4180"},
            {"前门大街", "北京市东城区前门大街", "前门街道", "北京市", "39.8994", "116.3979"},
            {"北京站", "北京市东城区毛家湾胡同甲13号", "建国门街道", "北京市", "39.9029", "116.4272"},
            {"国贸商城", "北京市朝阳区建国门外大街1号", "建外街道", "北京市", "39.9087", "116.4605"},
            {"北京西站", "北京市丰台区莲花池东路118号", "六里桥街道", "北京市", "39.8946", "116.3220"},
            {"中关村广场", "北京市海淀区中关村大街", "中关村街道", "北京市", "39.9834", "116.3160"},
            {"首都国际机场", "北京市顺义区首都机场路", "首都机场街道", "北京市", "40.0799", "116.6031"},
            {"周浦镇沪南公路站", "上海市浦东新区沪南公路", "周浦镇", "上海市", "31.0890", "121.5700"},
            {"周浦社区服务中心", "上海市浦东新区周浦镇年家浜路", "周浦镇", "上海市", "31.0920", "121.5650"},
            {"周浦万达广场", "上海市浦东新区年家浜路518号", "周浦镇", "上海市", "31.1149", "121.5722"},
            {"陆家嘴", "上海市浦东新区陆家嘴环路", "陆家嘴街道", "上海市", "31.2397", "121.4998"},
            {"人民广场", "上海市黄浦区人民大道", "南京东路街道", "上海市", "31.2317", "121.4726"},
            {"上海火车站", "上海市静安区秣陵路303号", "天目西路街道", "上海市", "31.2497", "121.4559"},
            {"浦东国际机场", "上海市浦东新区机场镇", "祝桥镇", "上海市", "31.1443", "121.8083"},
    };

    public static final List<Address> addresses = new ArrayList<>();
    private static int lastId;

    private AddressApi() {
    }

    static void register(Map<String, Api> routes) {
        // pageNumber (0, 1, …) → the user's addresses, oldest first, 10 a page.
        routes.put("address/list", r -> {
            Store.User u = r.login();
            List<Address> mine = new ArrayList<>();
            for (Address a : addresses) if (a.phone.equals(u.phone)) mine.add(a);
            return Req.ok(r.page(mine, "pageNumber"));
        });
        // address, longitude, latitude, houseNumber, localZone.
        routes.put("address/create", r -> {
            Address a = new Address();
            a.phone = r.login().phone;
            a.id = ++lastId;
            fill(a, r);
            addresses.add(a);
            return Req.ok("");
        });
        // id and the fields of address/create.
        routes.put("address/update", r -> {
            fill(mine(r), r);
            return Req.ok("");
        });
        // id
        routes.put("address/delete", r -> {
            addresses.remove(mine(r));
            return Req.ok("");
        });
        // keyword, city → the places of the city whose name or address holds the keyword:
        // [{name, latitude, longitude}].
        routes.put("poi/search", r -> {
            String keyword = r.param("keyword", "").trim();
            String city = r.param("city", "").replace("市", "");
            List<JsonObject> list = new ArrayList<>();
            for (String[] p : PLACES) {
                if (!keyword.isEmpty() && (p[0].contains(keyword) || p[1].contains(keyword)) && p[3].startsWith(city)) {
                    list.add(place(p));
                }
            }
            return Req.ok(list);
        });
        // latitude, longitude, radius (metres) → {address, township} of the nearest place and
        // pois: the places within radius, nearest first.
        routes.put("poi/around", r -> {
            double lat = r.doubleParam("latitude", 0), lon = r.doubleParam("longitude", 0);
            double radius = r.doubleParam("radius", 1000);
            Map<Double, String[]> near = new TreeMap<>();
            for (String[] p : PLACES) near.put(AccountApi.distance(lat, lon, Double.parseDouble(p[4]), Double.parseDouble(p[5])), p);
            List<JsonObject> pois = new ArrayList<>();
            for (Map.Entry<Double, String[]> e : near.entrySet()) if (e.getKey() <= radius) pois.add(place(e.getValue()));
            String[] nearest = near.values().iterator().next();
            JsonObject o = new JsonObject();
            o.addProperty("address", nearest[1]);
            o.addProperty("township", nearest[2]);
            o.add("pois", Req.GSON.toJsonTree(pois));
            return Req.ok(o);
        });
    }

    private static JsonObject place(String[] p) {
        JsonObject o = new JsonObject();
        o.addProperty("name", p[0]);
        o.addProperty("latitude", Double.parseDouble(p[4]));
        o.addProperty("longitude", Double.parseDouble(p[5]));
        return o;
    }

    /** The session user's address with the id parameter. */
    private static Address mine(Req r) {
        String phone = r.login().phone;
        for (Address a : addresses) if (a.id == r.intParam("id", 0) && a.phone.equals(phone)) return a;
        throw new Req.Fail("地址不存在");
    }

    private static void fill(Address a, Req r) {
        if (r.param("address", "").isEmpty()) throw new Req.Fail("请选择地址");
        a.address = r.param("address");
        a.addressName = a.address;
        a.longitude = r.doubleParam("longitude", 0);
        a.latitude = r.doubleParam("latitude", 0);
        a.houseNumber = r.param("houseNumber", "");
        a.localZone = r.param("localZone", "");
    }
}
