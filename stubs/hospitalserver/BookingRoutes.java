/* Stand-in for the hospital server: the signed-in user's registrations (booked by 1024, their image
 * 1027, cancelled by 1028, the signed order to pay one by 1) and each patient's self-description
 * (1558 submit, 1559 update, 1560 query), kept in memory. */
package hospitalserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Random;

class BookingRoutes {
    private static final String[] DESC = { "disease", "allergic", "symptom", "diseaseTime" };

    static void register(final HospitalServer server) throws Exception {
        final JSONArray sections = server.data.getJSONArray("registerSections");
        server.route("POST", "register/book", r -> {
            JSONObject user = r.user();
            JSONObject expect = r.body.optJSONObject("expect"), p = r.body.optJSONObject("patient");
            JSONObject[] e = entry(sections, expect == null ? "" : expect.optString("id"));
            JSONObject patient = p == null ? null : HospitalServer.find(user.getJSONArray("patients"), "id", p.optString("id"));
            if (e == null || !e[0].getString("date").equals(expect.optString("date"))) {
                return HospitalServer.refuse("没有该号源");
            } else if (e[0].getInt("state") != 1) {
                return HospitalServer.refuse("该号源已约满或停诊");
            } else if (patient == null) {
                return HospitalServer.refuse("就诊人不存在");
            }
            JSONObject reg = RegisterRoutes.copy(e[0], "date", "day", "shift", "time", "cost").put("id", server.newId("R"))
                    .put("password", String.valueOf(10000000 + new Random().nextInt(90000000)))
                    .put("hospName", server.data.getJSONObject("hospital").getString("name")).put("depName", e[1].get("deptName"))
                    .put("drName", e[2] == null ? null : e[2].get("name")).put("name", patient.get("name"))
                    .put("phone", patient.opt("phone")).put("card", patient.opt("idCard")).put("status", 1)
                    .put("order_status", 0).put("image", "images/credence.png");
            if (!user.has("registrations")) {
                user.put("registrations", new JSONArray());
            }
            user.getJSONArray("registrations").put(reg);
            return new JSONObject(reg.toString()).put("success", true);
        });
        server.route("GET", "register/image", r -> {
            try (InputStream in = BookingRoutes.class.getResourceAsStream(registration(r).getString("image"))) {
                return in.readAllBytes();
            }
        });
        server.route("DELETE", "register/cancel", r -> {
            JSONObject reg = registration(r);
            if (reg.getInt("status") != 1) {
                return HospitalServer.refuse("该预约已不能取消");
            }
            reg.put("status", 3);
            return HospitalServer.ok();
        });
        server.route("GET", "register/pay", r -> {
            JSONObject reg = registration(r);
            int pay = reg.getInt("order_status");
            if (reg.getInt("status") != 1 || pay != 0 && pay != 3) {
                return HospitalServer.refuse("该预约无需支付");
            }
            String order = "out_trade_no=\"" + reg.get("id") + "\"&subject=\"挂号费\"&total_fee=\"" + reg.opt("cost") + "\"";
            byte[] sign = MessageDigest.getInstance("SHA-256")
                    .digest((order + server.data.getString("paySecret")).getBytes(StandardCharsets.UTF_8));
            return HospitalServer.ok().put("sign", order + "&sign=\"" + Base64.getEncoder().encodeToString(sign) + "\"");
        });
        server.route("GET", "patient/desc", r -> {
            JSONObject desc = patient(r).optJSONObject("desc");
            return desc == null ? HospitalServer.ok() : new JSONObject(desc.toString()).put("success", true);
        });
        server.route("POST", "patient/desc/submit", r -> describe(patient(r), r.body, true));
        server.route("POST", "patient/desc/update", r -> describe(patient(r), r.body, false));
    }

    /** The schedule entry {@code id} with its department and its doctor (null for a department's own); null when there is none. */
    private static JSONObject[] entry(JSONArray sections, String id) throws Exception {
        for (int i = 0; i < sections.length(); i++) {
            JSONArray deps = sections.getJSONObject(i).getJSONArray("departments");
            for (int j = 0; j < deps.length(); j++) {
                JSONObject dep = deps.getJSONObject(j), e = HospitalServer.find(dep.getJSONArray("schedule"), "id", id);
                if (e != null) {
                    return new JSONObject[] { e, dep, null };
                }
                for (int k = 0; k < dep.getJSONArray("doctors").length(); k++) {
                    JSONObject doc = dep.getJSONArray("doctors").getJSONObject(k);
                    if ((e = HospitalServer.find(doc.getJSONArray("schedule"), "id", id)) != null) {
                        return new JSONObject[] { e, dep, doc };
                    }
                }
            }
        }
        return null;
    }

    /** The signed-in user's registration whose id the request names; refused when there is none. */
    private static JSONObject registration(HospitalServer.Request r) throws Exception {
        JSONObject reg = HospitalServer.find(r.user().optJSONArray("registrations"), "id", r.param("id"));
        if (reg == null) {
            throw new HospitalServer.Refusal("没有该预约");
        }
        return reg;
    }

    /** The signed-in user's patient whose id the request names; refused when there is none. */
    private static JSONObject patient(HospitalServer.Request r) throws Exception {
        JSONObject patient = HospitalServer.find(r.user().getJSONArray("patients"), "id", r.param("id"));
        if (patient == null) {
            throw new HospitalServer.Refusal("就诊人不存在");
        }
        return patient;
    }

    /** Keeps the four fields of {@code body} as the patient's self-description: a submit dates it, an update needs one. */
    private static JSONObject describe(JSONObject patient, JSONObject body, boolean submit) throws Exception {
        JSONObject desc = patient.optJSONObject("desc");
        if (desc == null && !submit) {
            return HospitalServer.refuse("尚未提交自身描述");
        }
        patient.put("desc", RegisterRoutes.copy(body, DESC).put("createTime",
                submit ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) : desc.get("createTime")));
        return HospitalServer.ok();
    }
}
