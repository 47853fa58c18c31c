/* Stand-in for the hospital server: the hospital's information for the main screen, its floors
 * (770), the articles (3088) and an article by its id, and each user's antenatal dates and
 * reminder (1031, 1032). The images are served from images/ (RegisterRoutes). */
package hospitalserver;

import org.json.JSONArray;
import org.json.JSONObject;

class HospitalRoutes {

    static void register(final HospitalServer server) {
        server.route("GET", "hospital/info", r -> {
            JSONObject h = new JSONObject(server.data.getJSONObject("hospital").toString());
            h.put("planegraph", new JSONObject().put("url", server.url(h.getJSONObject("planegraph").getString("image"))));
            return h.put("success", true);
        });
        server.route("GET", "hospital/floors", r -> HospitalServer.ok().put("items", server.data.getJSONArray("floors")));
        server.route("GET", "articles/list", r -> {
            JSONArray articles = server.data.getJSONArray("articles");
            JSONArray items = new JSONArray();
            for (int i = 0; i < articles.length(); i++) {
                JSONObject a = articles.getJSONObject(i);
                items.put(new JSONObject().put("id", a.get("id")).put("title", a.get("title"))
                        .put("image", a.has("image") ? server.url(a.getString("image")) : null));
            }
            return HospitalServer.ok().put("items", items);
        });
        server.route("GET", "articles/detail", r -> {
            JSONObject a = HospitalServer.find(server.data.getJSONArray("articles"), "id", r.param("news_id"));
            return a == null ? HospitalServer.refuse("没有该文章")
                    : HospitalServer.ok().put("id", a.get("id")).put("title", a.get("title")).put("text", a.get("text"));
        });
        // the user's last period (lmp), due date (expect) and reminder (remind, 1 on), kept on the user
        server.route("GET", "antenatal", r -> {
            JSONObject kept = r.user().optJSONObject("antenatal");
            JSONObject answer = kept == null ? new JSONObject().put("remind", 0) : new JSONObject(kept.toString());
            return answer.put("success", true).put("description", server.data.getString("antenatal"));
        });
        server.route("POST", "antenatal", r -> {
            r.user().put("antenatal", new JSONObject().put("remind", r.body.optInt("remind"))
                    .putOpt("lmp", r.body.opt("lmp")).putOpt("expect", r.body.opt("expect")));
            return HospitalServer.ok();
        });
    }
}
