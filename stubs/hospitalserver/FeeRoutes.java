/*
 * Stand-in for the hospital server: a patient's fee records (3872), the page of one visit or stay
 * (3846), and the pages of the patient's fees and prepayments.
 */
package hospitalserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class FeeRoutes {
    private static final String[] KINDS = { "门诊", "住院" };

    static void register(final HospitalServer server) {
        server.route("POST", "fees/query", r -> {
            JSONObject biz = r.body.optJSONObject("bizMap");
            String name = biz == null ? "" : biz.optString("patName");
            List<String> dates = new ArrayList<String>();
            for (int t = 0; t < 2; t++) {
                JSONObject patient = patient(server, name, biz == null ? "" : biz.optString(t == 0 ? "patNo" : "hosNo"), t);
                JSONArray records = patient == null ? new JSONArray() : records(patient, t);
                for (int i = 0; i < records.length(); i++) {
                    dates.add("{" + KINDS[t] + "~" + when(records.getJSONObject(i), t, "到") + "~"
                            + records.getJSONObject(i).getString("flag") + "}");
                }
            }
            if (dates.isEmpty()) {
                return HospitalServer.refuse("未查询到该就诊人的费用记录");
            }
            return HospitalServer.ok().put("rtnObj", new JSONObject().put("dateList", "[" + String.join(",", dates) + "]"));
        });
        // one outpatient visit (t 0: st to et) or inpatient stay (t 1: pid)
        server.route("GET", "fees/detail/content\\.html", r -> {
            int t = "1".equals(r.param("t")) ? 1 : 0;
            JSONObject patient = patient(server, r.param("n"), r.param("c"), t);
            JSONArray chosen = new JSONArray();
            JSONArray records = patient == null ? new JSONArray() : records(patient, t);
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                if (t == 0 ? record.getString("time").compareTo(r.param("st")) >= 0
                        && record.getString("time").compareTo(r.param("et")) <= 0 : record.getString("flag").equals(r.param("pid"))) {
                    chosen.put(record);
                }
            }
            return page("费用详情", patient, chosen, t);
        });
        server.route("GET", "api/fees/hospitals/\\w+/patient/fees/content\\.html", r -> {
            int t = "1".equals(r.param("t")) ? 1 : 0;
            JSONObject patient = patient(server, r.param("n"), r.param("c"), t);
            return page(KINDS[t] + "费用", patient, patient == null ? new JSONArray() : records(patient, t), t);
        });
        server.route("GET", "api/patient/hospitals/\\w+/patient/content\\.html", r -> {
            int t = "1".equals(r.param("t")) ? 1 : 0;
            JSONObject patient = patient(server, r.param("n"), r.param("c"), t);
            if (patient == null) {
                return page(KINDS[t] + "预交金", null, null, t);
            }
            double prepaid = patient.getJSONArray("prepaid").getDouble(t);
            double used = 0;
            JSONArray records = records(patient, t);
            for (int i = 0; i < records.length(); i++) {
                used += total(records.getJSONObject(i));
            }
            return "<html><body><h3>" + KINDS[t] + "预交金</h3><p>" + patient.getString("name") + "</p><p>预交金额 "
                    + money(prepaid) + "</p><p>已用 " + money(used) + "</p><p>余额 " + money(prepaid - used) + "</p></body></html>";
        });
    }

    /** The fee records of the patient named {@code name} whose outpatient (t 0) or inpatient (t 1) number is {@code number}. */
    private static JSONObject patient(HospitalServer server, String name, String number, int t) throws JSONException {
        JSONArray fees = server.data.getJSONArray("fees");
        for (int i = 0; i < fees.length(); i++) {
            JSONObject patient = fees.getJSONObject(i);
            if (!number.isEmpty() && patient.getString("name").equals(name)
                    && patient.getString(t == 0 ? "patNo" : "hosNo").equals(number)) {
                return patient;
            }
        }
        return null;
    }

    private static JSONArray records(JSONObject patient, int t) throws JSONException {
        return patient.getJSONArray(t == 0 ? "visits" : "stays");
    }

    private static String when(JSONObject record, int t, String to) throws JSONException {
        return t == 0 ? record.getString("time") : record.getString("start") + to + record.getString("end");
    }

    private static double total(JSONObject record) throws JSONException {
        double sum = 0;
        for (int i = 0; i < record.getJSONArray("items").length(); i++) {
            sum += record.getJSONArray("items").getJSONObject(i).getDouble("amount");
        }
        return sum;
    }

    private static String money(double amount) {
        return String.format("%.2f", amount);
    }

    /** The records' items and totals as HTML; a notice when the patient is not found. */
    private static String page(String title, JSONObject patient, JSONArray records, int t) throws JSONException {
        StringBuilder html = new StringBuilder("<html><body><h3>" + title + "</h3>");
        if (patient == null) {
            return html + "<p>未找到该就诊人的记录</p></body></html>";
        }
        html.append("<p>").append(patient.getString("name")).append("</p>");
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            html.append("<h4>").append(KINDS[t]).append(' ').append(when(record, t, " 至 ")).append("</h4><table>");
            for (int j = 0; j < record.getJSONArray("items").length(); j++) {
                JSONObject item = record.getJSONArray("items").getJSONObject(j);
                html.append("<tr><td>").append(item.getString("name")).append("</td><td>")
                        .append(money(item.getDouble("amount"))).append("</td></tr>");
            }
            html.append("</table><p>合计 ").append(money(total(record))).append("</p>");
        }
        return html.append("</body></html>").toString();
    }
}
