// Stand-in for the app's backend server: complaints about other users (msg/appeal).
package stub.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ComplaintApi {
    /** A complaint by phone against phoneAppealed. */
    public static final class Complaint {
        public String phone, phoneAppealed, reason;
    }

    public static final List<Complaint> complaints = new ArrayList<>();

    private ComplaintApi() {
    }

    static void register(Map<String, Api> routes) {
        // phone (the user complained about), reason (the chosen reason's label) → data.data the complaint's number.
        routes.put("msg/appeal", r -> {
            Store.User me = r.login();
            Complaint c = new Complaint();
            c.phone = me.phone;
            c.phoneAppealed = r.param("phone", "");
            c.reason = r.param("reason", "");
            if (Store.user(c.phoneAppealed) == null || c.phoneAppealed.equals(me.phone)) throw new Req.Fail("投诉对象不存在");
            if (c.reason.isEmpty()) throw new Req.Fail("请选择投诉原因");
            complaints.add(c);
            return Req.ok(complaints.size());
        });
    }
}
