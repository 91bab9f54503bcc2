// Stand-in for the app's backend server: the user's vehicle, the owner and courier certifications
// with their photos and audit, and the car brands and models.
package stub.backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class VehicleApi {
    /** Brands {name, shorthand, models…}; ids are 1.. in this order, model ids brandId * 100 + 1… */
    private static final String[][] BRANDS = {
            {"奥迪", "AD", "A4L", "A6L", "Q5"},
            {"宝马", "BM", "3系", "5系", "X1"},
            {"奔驰", "BC", "C级", "E级"},
            {"本田", "BT", "雅阁", "思域", "CR-V"},
            {"比亚迪", "BYD", "秦", "宋"},
            {"别克", "BK", "英朗", "君威"},
            {"长安", "CA", "逸动", "CS75"},
            {"大众", "DZ", "朗逸", "速腾", "帕萨特"},
            {"丰田", "FT", "卡罗拉", "凯美瑞", "RAV4"},
            {"福特", "FT", "福克斯", "蒙迪欧"},
            {"吉利", "JL", "帝豪", "博越"},
            {"起亚", "QY", "K3", "K5"},
            {"日产", "RC", "轩逸", "天籁"},
            {"现代", "XD", "伊兰特", "途胜"},
            {"雪佛兰", "XFL", "科鲁兹", "迈锐宝"},
    };
    /** Form names of the photos → reply keys, for owners (type 1, 2) and couriers (type 3). */
    private static final String[][] OWNER_PHOTOS = {{"vehicleLicense", "vehicleLicense"},
            {"drivingLicense", "drivingLicense"}, {"carPricture", "carpicture"}};
    private static final String[][] COURIER_PHOTOS = {{"idcardpictuer1", "idcardpictuer1"},
            {"idcardpictuer2", "idcardpictuer2"}, {"idcardpictuer3", "idcardpictuer3"}};

    private VehicleApi() {
    }

    static void register(Map<String, Api> routes) {
        // → the own profile with the vehicle (type, brand, subBrand, color, plateNumber), the photos
        // and, once audited, their …Status.
        routes.put("vehicle/get", r -> Req.ok(Store.profile(r.login())));
        // type (1 car, 2 truck, 3 courier); brand, subbrand, color, plateNumber; the owner's photos
        // vehicleLicense, drivingLicense, carPricture or the courier's idname, idcardNumber,
        // idcardpictuer1..3 (a file, or the server path of an earlier one). A certification with all
        // its photos is audited at once: a photo passes when it is a picture.
        routes.put("vehicle/update", r -> {
            Store.User u = r.login();
            int type = r.intParam("type", 0);
            if (type != u.type) u.authenticated = false;
            u.type = type;
            JsonObject x = u.extra;
            String[][] fields = {{"brand", "brand"}, {"subbrand", "subBrand"}, {"color", "color"},
                    {"plateNumber", "plateNumber"}, {"idname", "idname"}, {"idcardNumber", "idcardNumber"}};
            for (String[] f : fields) if (r.param(f[0]) != null) x.addProperty(f[1], r.param(f[0]));
            String[][] photos = type == 3 ? COURIER_PHOTOS : OWNER_PHOTOS;
            List<String> paths = new ArrayList<>();
            for (String[] p : photos) {
                String path = r.saveFile(p[0], "vehicle");
                if (path != null && !path.isEmpty()) paths.add(path);
            }
            if (paths.size() < photos.length) return Req.ok("");
            boolean all = true;
            for (int i = 0; i < photos.length; i++) {
                x.addProperty(photos[i][1], paths.get(i));
                boolean ok = isPicture(paths.get(i));
                if (type != 3) x.addProperty(photos[i][1] + "Status", ok);
                all &= ok;
            }
            if (type == 3) x.addProperty("idcardStatus", all);
            u.authenticated = all;
            return Req.ok("");
        });
        // no parentId → the brands; parentId → that brand's models; [{id, pid, shorthand, name, picture}].
        routes.put("vehicle/getBrand", r -> {
            int parent = r.intParam("parentId", 0);
            List<JsonObject> list = new ArrayList<>();
            for (int b = 1; b <= BRANDS.length; b++) {
                String[] brand = BRANDS[b - 1];
                if (parent == 0) list.add(item(b, 0, brand[1], brand[0]));
                else if (parent == b) for (int m = 2; m < brand.length; m++) list.add(item(b * 100 + m - 1, b, brand[1], brand[m]));
            }
            return Req.ok(list);
        });
    }

    private static JsonObject item(int id, int pid, String shorthand, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("pid", pid);
        o.addProperty("shorthand", shorthand);
        o.addProperty("name", name);
        o.addProperty("picture", "");
        return o;
    }

    private static boolean isPicture(String path) throws java.io.IOException {
        byte[] data = Store.file(path);
        return data != null && ImageIO.read(new ByteArrayInputStream(data)) != null;
    }
}
