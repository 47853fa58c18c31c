/*
 * Stand-in for the hospital server: a patient's check (1) and test (2) reports (1808), the reports'
 * pages, and the satisfaction surveys' template pages.
 */
package hospitalserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ReportRoutes {
    private static final String[] KINDS = { "", "检查报告单", "检验报告单" };

    static void register(final HospitalServer server) {
        server.route("GET", "reports/list", r -> {
            JSONArray reports = server.data.getJSONArray("reports");
            JSONArray items = new JSONArray();
            for (int i = 0; i < reports.length(); i++) {
                JSONObject report = reports.getJSONObject(i);
                if (report.getString("kind").equals(r.param("tt")) && report.getString("patName").equals(r.param("n"))
                        && report.getString("card").equals(r.param("c"))) {
                    items.put(new JSONObject().put("patName", report.get("patName")).put("patId", report.get("card"))
                            .put("name", report.get("name")).put("checkTime", report.get("checkTime"))
                            .put("dep", report.get("dep"))
                            .put("url", server.url("reports/content.html?id=" + report.get("id"))));
                }
            }
            return items.length() == 0 ? HospitalServer.refuse("未查询到该就诊人的报告") : HospitalServer.ok().put("items", items);
        });
        // a report of the list: its id, and t its kind
        server.route("GET", "reports/content\\.html", r -> page(report(server, r.param("id"), r.param("t"), null)));
        server.route("GET", "api/sheet/hospitals/\\w+/sheets/([^/]+)/content\\.html",
                r -> page(report(server, r.path.group(1), "1", r.param("n"))));
        server.route("GET", "api/examReport/hospitals/\\w+/examReport/([^/]+)/content\\.html",
                r -> page(report(server, r.path.group(1), "2", r.param("n"))));
        server.route("GET", "api/survey/hospitals/\\w+/templates/([^/]+)/content\\.html", r -> {
            JSONObject template = HospitalServer.find(server.data.getJSONArray("surveys"), "id", r.path.group(1));
            JSONObject user = HospitalServer.find(server.data.getJSONArray("users"), "userId", r.param("u"));
            if (template == null || user == null) {
                return "<html><body><p>" + (template == null ? "未找到该问卷" : "请先登录") + "</p></body></html>";
            }
            StringBuilder html = new StringBuilder("<html><body><h3>" + template.getString("name") + "</h3><p>"
                    + user.getString("name") + "</p><form><ol>");
            JSONArray questions = template.getJSONArray("questions");
            JSONArray options = template.getJSONArray("options");
            for (int i = 0; i < questions.length(); i++) {
                html.append("<li>").append(questions.getString(i));
                for (int j = 0; j < options.length(); j++) {
                    html.append("<label><input type=\"radio\" name=\"q").append(i + 1).append("\" value=\"").append(j)
                            .append("\">").append(options.getString(j)).append("</label>");
                }
                html.append("</li>");
            }
            return html.append("</ol><button>提交</button></form></body></html>").toString();
        });
    }

    /** The report {@code id} of kind {@code kind}, of the patient {@code patName} when one is given; null when none. */
    private static JSONObject report(HospitalServer server, String id, String kind, String patName) throws JSONException {
        JSONObject report = HospitalServer.find(server.data.getJSONArray("reports"), "id", id);
        boolean matches = report != null && report.getString("kind").equals(kind)
                && (patName == null || report.getString("patName").equals(patName));
        return matches ? report : null;
    }

    private static String page(JSONObject report) throws JSONException {
        if (report == null) {
            return "<html><body><p>未找到该报告</p></body></html>";
        }
        StringBuilder html = new StringBuilder("<html><body><h3>" + KINDS[report.getInt("kind")] + "：" + report.getString("name")
                + "</h3><p>" + report.getString("patName") + " " + report.getString("checkTime") + " " + report.getString("dep")
                + "</p><table>");
        JSONArray results = report.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            html.append("<tr><td>").append(results.getJSONObject(i).getString("item")).append("</td><td>")
                    .append(results.getJSONObject(i).getString("value")).append("</td></tr>");
        }
        return html.append("</table></body></html>").toString();
    }
}
