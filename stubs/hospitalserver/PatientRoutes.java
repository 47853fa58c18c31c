/* Stand-in for the hospital server: sign-in and the signed-in user's patients (1029, 1030, 1041, 1042). */
package hospitalserver;

import org.json.JSONArray;
import org.json.JSONObject;

class PatientRoutes {

    static void register(final HospitalServer server) {
        server.route("POST", "user/signin", r -> {
            JSONObject user = HospitalServer.find(server.data.getJSONArray("users"), "phone", r.body.optString("phone"));
            if (user == null || !user.getString("password").equals(r.body.optString("password"))) {
                return HospitalServer.refuse("手机号或密码错误");
            }
            return HospitalServer.ok().put("userId", user.getString("userId")).put("name", user.getString("name"))
                    .put("token", server.signin(user));
        });
        server.route("GET", "patient/list", r -> HospitalServer.ok().put("items", r.user().getJSONArray("patients")));
        server.route("POST", "patient/add", r -> {
            JSONObject patient = new JSONObject(r.body.toString());
            patient.put("id", server.newId("P")).put("patId", server.newId("PAT"));
            r.user().getJSONArray("patients").put(patient);
            return HospitalServer.ok().put("id", patient.get("id")).put("patId", patient.get("patId"));
        });
        server.route("POST", "patient/update", r -> {
            JSONObject patient = HospitalServer.find(r.user().getJSONArray("patients"), "id", r.body.optString("id"));
            if (patient == null) {
                return HospitalServer.refuse("就诊人不存在");
            }
            for (String key : new String[] { "phone", "card", "cardType" }) {
                patient.put(key, r.body.opt(key));
            }
            return HospitalServer.ok();
        });
        server.route("DELETE", "patient/delete", r -> {
            JSONArray patients = r.user().getJSONArray("patients");
            for (int i = 0; i < patients.length(); i++) {
                if (patients.getJSONObject(i).optString("id").equals(r.param("id"))) {
                    patients.remove(i);
                    return HospitalServer.ok();
                }
            }
            return HospitalServer.refuse("就诊人不存在");
        });
    }
}
