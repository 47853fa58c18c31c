/* Stand-in for the hospital server: the registration module's sections and departments (772, 921,
 * 771), doctors (774, 780, 773), schedules (775), phone booking (778), booking notice (776), and the
 * images that the data names. */
package hospitalserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;

class RegisterRoutes {

    static void register(final HospitalServer server) throws Exception {
        final JSONArray sections = server.data.getJSONArray("registerSections");
        server.route("GET", "register/sections", r -> {
            JSONArray items = new JSONArray();
            for (int i = 0; i < sections.length(); i++) {
                JSONObject s = sections.getJSONObject(i);
                items.put(copy(s, "sectId", "sectName", "sectSummary").put("id", s.get("sectId")).put("name", s.get("sectName")));
            }
            return HospitalServer.ok().put("items", items);
        });
        server.route("GET", "register/departments", r -> {
            JSONObject s = HospitalServer.find(sections, "sectId", r.param("id"));
            if (s == null) {
                return HospitalServer.refuse("没有该科室");
            }
            JSONArray items = new JSONArray();
            for (int i = 0; i < s.getJSONArray("departments").length(); i++) {
                items.put(department(s, s.getJSONArray("departments").getJSONObject(i)));
            }
            return HospitalServer.ok().put("items", items);
        });
        server.route("GET", "register/department", r -> {
            JSONObject[] d = findDepartment(sections, r.param("id"));
            return department(d[0], d[1]).put("success", true);
        });
        server.route("GET", "register/doctors", r -> doctors(server, findDepartment(sections, r.param("id"))[1], false));
        server.route("GET", "register/experts", r -> doctors(server, findDepartment(sections, r.param("id"))[1], true));
        server.route("GET", "register/doctor", r -> {
            for (int i = 0; i < sections.length(); i++) {
                JSONArray deps = sections.getJSONObject(i).getJSONArray("departments");
                for (int j = 0; j < deps.length(); j++) {
                    JSONObject doc = HospitalServer.find(deps.getJSONObject(j).getJSONArray("doctors"), "id", r.param("id"));
                    if (doc != null) {
                        return doctor(server, doc).put("success", true).put("items", doc.getJSONArray("schedule"));
                    }
                }
            }
            return HospitalServer.refuse("没有该医生");
        });
        server.route("GET", "register/schedule",
                r -> HospitalServer.ok().put("items", findDepartment(sections, r.param("id"))[1].getJSONArray("schedule")));
        server.route("GET", "register/phone", r -> {
            JSONObject phone = server.data.getJSONObject("phoneBooking");
            return HospitalServer.ok().put("type", phone.getInt("type")).put("tel", phone.getString("tel"));
        });
        server.route("GET", "register/notice", r -> HospitalServer.ok().put("notice", server.data.getString("registerNotice")));
        server.route("GET", "images/([\\w.-]+)", r -> {
            try (InputStream in = RegisterRoutes.class.getResourceAsStream("images/" + r.path.group(1))) {
                return in == null ? null : in.readAllBytes(); // none: 404
            }
        });
    }

    /** The section and the department whose deptId is {@code id}; refused when there is none. */
    private static JSONObject[] findDepartment(JSONArray sections, String id) throws Exception {
        for (int i = 0; i < sections.length(); i++) {
            JSONObject d = HospitalServer.find(sections.getJSONObject(i).optJSONArray("departments"), "deptId", id);
            if (d != null) {
                return new JSONObject[] { sections.getJSONObject(i), d };
            }
        }
        throw new HospitalServer.Refusal("没有该科室");
    }

    /** A department as the app reads it: its deptId and deptName are also its id and name. */
    private static JSONObject department(JSONObject section, JSONObject d) throws Exception {
        return copy(d, "deptId", "deptName", "cost", "address", "detail").put("id", d.get("deptId"))
                .put("name", d.get("deptName")).put("sectId", section.get("sectId")).put("sectName", section.get("sectName"));
    }

    /** The department's doctors, or only its experts. */
    private static JSONObject doctors(HospitalServer server, JSONObject dep, boolean experts) throws Exception {
        JSONArray items = new JSONArray();
        JSONArray all = dep.getJSONArray("doctors");
        for (int i = 0; i < all.length(); i++) {
            if (!experts || all.getJSONObject(i).getInt("expert") == 1) {
                items.put(doctor(server, all.getJSONObject(i)));
            }
        }
        return HospitalServer.ok().put("items", items);
    }

    /** A doctor without its schedule, its photo's URL on this server. */
    private static JSONObject doctor(HospitalServer server, JSONObject doc) throws Exception {
        return copy(doc, "id", "name", "title", "expert", "goodAt").put("image", server.url(doc.getString("image")));
    }

    static JSONObject copy(JSONObject from, String... keys) throws Exception {
        JSONObject to = new JSONObject();
        for (String key : keys) {
            to.put(key, from.opt(key));
        }
        return to;
    }
}
