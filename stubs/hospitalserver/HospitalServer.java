/*
 * Stand-in for the hospital server, the app's only backend: a small HTTP server on 127.0.0.1
 * that answers the app's requests from its data file (hospital-data.json) and keeps what the
 * app changes in memory until it stops. Each module's requests are in its own *Routes class.
 */
package hospitalserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HospitalServer {

    /** One request's answer: a JSONObject, an HTML String, or the bytes of a file. */
    public interface Route {
        Object answer(Request request) throws Exception;
    }

    /** A refusal: answered as {"success": false, "msg": ...}. */
    public static class Refusal extends Exception {
        public Refusal(String msg) {
            super(msg);
        }
    }

    public class Request {
        public final String method;
        public final Map<String, String> query = new HashMap<String, String>();
        public final JSONObject body;
        public Matcher path;

        Request(HttpExchange exchange) throws Exception {
            method = exchange.getRequestMethod();
            String q = exchange.getRequestURI().getRawQuery();
            for (String pair : q == null ? new String[0] : q.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            body = text.trim().startsWith("{") ? new JSONObject(text) : new JSONObject();
        }

        /** A query value, "" when it is missing. */
        public String param(String key) {
            String value = query.get(key);
            return value == null ? "" : value;
        }

        /** The signed-in user of this request's token; refused without one. */
        public JSONObject user() throws Refusal {
            JSONObject user = sessions.get(param("token"));
            if (user == null) {
                throw new Refusal("请先登录");
            }
            return user;
        }
    }

    public final JSONObject data;
    private final HttpServer http;
    private final int port;
    private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
    private final List<Object[]> routes = new ArrayList<Object[]>();
    private int nextId = 1;

    private HospitalServer(int port) throws Exception {
        data = new JSONObject(new String(HospitalServer.class.getResourceAsStream("hospital-data.json").readAllBytes(),
                StandardCharsets.UTF_8));
        this.port = port;
        PatientRoutes.register(this);
        RegisterRoutes.register(this);
        BookingRoutes.register(this);
        FeeRoutes.register(this);
        ReportRoutes.register(this);
        HospitalRoutes.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1 at {@code port}, with the data file as it ships. */
    public static HospitalServer start(int port) {
        try {
            return new HospitalServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("hospital server on port " + port, e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    /** Answers {@code method} requests whose path (without the leading slash) matches {@code pathRegex}. */
    public void route(String method, String pathRegex, Route route) {
        routes.add(new Object[] { method, Pattern.compile(pathRegex), route });
    }

    /** Signs {@code user} in and gives the token that the app sends with its requests. */
    public String signin(JSONObject user) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        return token;
    }

    /** The URL of {@code path} on this server. */
    public String url(String path) {
        return "http://127.0.0.1:" + port + "/" + path;
    }

    /** A new id, unique while the server runs. */
    public synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    public static JSONObject ok() {
        return answer(true, null);
    }

    public static JSONObject refuse(String msg) {
        return answer(false, msg);
    }

    private static JSONObject answer(boolean success, String msg) {
        try {
            return new JSONObject().put("success", success).put("msg", msg);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first object of {@code array} whose {@code key} is {@code value}, or null. */
    public static JSONObject find(JSONArray array, String key, Object value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (String.valueOf(value).equals(item.opt(key) == null ? null : String.valueOf(item.opt(key)))) {
                return item;
            }
        }
        return null;
    }

    private synchronized void handle(HttpExchange exchange) {
        Object answer;
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            answer = null;
            for (Object[] r : routes) {
                Matcher m = ((Pattern) r[1]).matcher(path);
                if (r[0].equals(exchange.getRequestMethod()) && m.matches()) {
                    Request request = new Request(exchange);
                    request.path = m;
                    try {
                        answer = ((Route) r[2]).answer(request);
                    } catch (Refusal refusal) {
                        answer = refuse(refusal.getMessage());
                    }
                    break;
                }
            }
            if (answer == null) {
                status = 404;
                answer = refuse("no such request: " + path);
            }
        } catch (Exception e) {
            status = 500;
            answer = refuse(String.valueOf(e));
        }
        try {
            byte[] bytes;
            String type;
            if (answer instanceof byte[]) {
                bytes = (byte[]) answer;
                type = "application/octet-stream";
            } else {
                bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
                type = answer instanceof JSONObject ? "application/json; charset=utf-8" : "text/html; charset=utf-8";
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }
}
