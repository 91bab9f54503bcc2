// Stand-in for the app's backend server: banners and ads.
package stub.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class OtherApi {
    private OtherApi() {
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
    }
}
