/*
 * Stand-in for the app's API server and for the sign-in (MSISDN) service: one HTTP server on
 * 127.0.0.1:8089, its data in stubs/server/data.json (system property stub.data overrides the
 * path). It keeps logins, tokens, auth codes, banner events, deleted alerts and failing paths in
 * memory and computes its replies from them. The state lives in the class copy that bound the
 * port; the control calls (reset, campaigns, events, fail) go over HTTP, so copies of this class
 * loaded by other class loaders reach the same server.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class StubServer implements HttpHandler {

    public static final int PORT = 8089;
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String[] EVENTS = {"view", "unique", "click", "like", "unlike", "close", "back"};

    private static HttpServer sServer;
    private static JSONObject sData;
    private static JSONArray sEvents;
    private static final Map<String, String> sTokens = new HashMap<>();
    private static final Map<String, String> sCodes = new HashMap<>();
    private static final Set<String> sPhones = new HashSet<>();
    private static final Set<String> sDeleted = new HashSet<>();
    private static final Set<String> sFailing = new HashSet<>();

    /**
     * Starts the server once per JVM. A port already bound (by another class copy) is reused.
     */
    public static synchronized void start() {
        if (sServer != null) {
            return;
        }
        try {
            load();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", new StubServer());
            server.start();
            sServer = server;
        } catch (BindException e) {
            // Already served in this JVM: the control calls reach that server over HTTP.
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forgets logins, tokens, codes, events, deleted alerts and failing paths and reloads data.json. */
    public static void reset() {
        control("/_stub/reset", "");
    }

    /** Adds a campaign (plain id) or merges the given fields into it; "days": [from, to] sets its dates. */
    public static void putCampaign(String id, String json) {
        control("/_stub/campaign?id=" + id, json);
    }

    public static void removeCampaign(String id) {
        control("/_stub/campaign?id=" + id, "");
    }

    /** Makes the server answer HTTP 500 on the given path (e.g. "/api/faqs") until reset. */
    public static void fail(String path) {
        control("/_stub/fail?path=" + path, "");
    }

    /** The recorded banner events as a JSON array of {type, phone, id, week, day}. */
    public static String events() {
        return control("/_stub/events", null);
    }

    private static String control(String path, String body) {
        start();
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
            if (body != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            }
            return new String(read(c.getInputStream()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void load() throws Exception {
        String path = System.getProperty("stub.data", "stubs/server/data.json");
        sData = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        long now = System.currentTimeMillis();
        JSONObject campaigns = sData.getJSONObject("campaigns");
        for (Iterator<String> it = campaigns.keys(); it.hasNext(); ) {
            dated(campaigns.getJSONObject(it.next()), now);
        }
        JSONObject alerts = sData.getJSONObject("notifications");
        for (Iterator<String> it = alerts.keys(); it.hasNext(); ) {
            JSONObject alert = alerts.getJSONObject(it.next());
            alert.put("creationDate", now + alert.getLong("days") * DAY);
            alert.remove("days");
        }
        sEvents = new JSONArray();
        sTokens.clear();
        sCodes.clear();
        sPhones.clear();
        sDeleted.clear();
        sFailing.clear();
    }

    /** Turns "days": [from, to], day offsets from now, into the two timestamps the app reads. */
    private static void dated(JSONObject campaign, long now) throws Exception {
        JSONArray days = campaign.optJSONArray("days");
        if (days != null) {
            campaign.put("FechaInicioTimestamp", now + days.getLong(0) * DAY);
            campaign.put("FechaFinTimestamp", now + days.getLong(1) * DAY);
            campaign.remove("days");
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery());
            String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
            if (sFailing.contains(path)) {
                json(ex, 500, new JSONObject().put("status", "error"));
                return;
            }
            switch (path) {
                case "/oauth/authorize": authorize(ex, q); break;
                case "/oauth/token": token(ex, form(body)); break;
                case "/api/login": login(ex, new JSONObject(body)); break;
                case "/api/click": click(ex, new JSONObject(body)); break;
                case "/api/picture": picture(ex, arg(q, "id")); break;
                case "/api/faqs":
                    JSONObject faqs = sData.getJSONObject("faqs").optJSONObject(arg(q, "country"));
                    json(ex, 200, faqs != null ? faqs : new JSONObject());
                    break;
                case "/api/terms": json(ex, 200, new JSONObject().put("texto", sData.getString("terms"))); break;
                case "/_stub/reset": load(); json(ex, 200, ok()); break;
                case "/_stub/campaign": campaign(arg(q, "id"), body); json(ex, 200, ok()); break;
                case "/_stub/events": json(ex, 200, sEvents); break;
                case "/_stub/fail": sFailing.add(arg(q, "path")); json(ex, 200, ok()); break;
                default: api(ex, path, q);
            }
        } catch (Exception e) {
            json(ex, 400, "{\"status\":\"error\",\"message\":" + JSONObject.quote(e.toString()) + "}");
        }
    }

    private static void authorize(HttpExchange ex, Map<String, String> q) throws Exception {
        JSONObject reply = new JSONObject();
        String redirect = arg(q, "redirect_uri");
        if (!sData.getString("client").equals(q.get("client_id"))) {
            reply.put("error", "unauthorized_client").put("error_description", "Cliente no autorizado");
        } else if (!"code".equals(q.get("response_type")) || redirect.isEmpty()) {
            reply.put("error", "invalid_request").put("error_description", "Solicitud no válida");
        } else {
            String code = UUID.randomUUID().toString();
            sCodes.put(code, redirect);
            reply.put("code", code);
        }
        // An OAuth 2.0 authorization endpoint answers by redirecting to redirect_uri with the code
        // or error and the state in its query. This stub instead sends them as the JSON body of
        // the 302 reply and sets no Location header.
        json(ex, 302, reply.put("state", arg(q, "state")));
    }

    /** Basic auth is answered with a challenge first, as the client sends it only when asked. */
    private static void token(HttpExchange ex, Map<String, String> f) throws Exception {
        String basic = sData.getString("client") + ":" + sData.getString("secret");
        basic = "Basic " + Base64.getEncoder().encodeToString(basic.getBytes(StandardCharsets.UTF_8));
        if (!basic.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"stub\"");
            json(ex, 401, new JSONObject().put("error", "invalid_client").put("error_description", "Credenciales no válidas"));
            return;
        }
        String redirect = sCodes.remove(arg(f, "code"));
        if (redirect == null || !redirect.equals(f.get("redirect_uri")) || !"authorization_code".equals(f.get("grant_type"))) {
            json(ex, 400, new JSONObject().put("error", "invalid_grant").put("error_description", "Código no válido"));
            return;
        }
        json(ex, 200, new JSONObject().put("msisdn", System.getProperty("stub.msisdn", "50212345678"))
                .put("country", System.getProperty("stub.country", "gt")));
    }

    /** A login needs a phone and a served country (the app names any other one "undefined"). */
    private static void login(HttpExchange ex, JSONObject in) throws Exception {
        String phone = in.optString("phone", "");
        if (phone.isEmpty() || in.optString("country", "undefined").equals("undefined")) {
            json(ex, 400, new JSONObject().put("status", "error"));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sTokens.put(phone, token);
        json(ex, 200, new JSONObject().put("uid", "u" + phone).put("accessToken", token).put("firstTime", sPhones.add(phone)));
    }

    private static void click(HttpExchange ex, JSONObject in) throws Exception {
        String phone = in.optString("phone", "");
        if (!phone.isEmpty() && in.optString("token", "").equals(sTokens.get(phone))) {
            for (String type : EVENTS) {
                JSONArray items = in.optJSONArray(type);
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    sEvents.put(new JSONObject().put("type", type).put("phone", phone).put("id", item.optString("id"))
                            .put("week", item.optString("weekNr")).put("day", item.optString("day")));
                }
            }
            json(ex, 200, ok());
        } else {
            json(ex, 200, new JSONObject().put("status", "error"));
        }
    }

    /** The calls that carry phone and token in the query; a wrong or old token gets status error. */
    private static void api(HttpExchange ex, String path, Map<String, String> q) throws Exception {
        if (!path.matches("/api/(banners|levels|awards|notifications|notification)")) {
            json(ex, 404, new JSONObject().put("status", "error"));
            return;
        }
        String phone = arg(q, "phone");
        JSONObject reply = ok();
        if (phone.isEmpty() || !arg(q, "token").equals(sTokens.get(phone))) {
            json(ex, 200, reply.put("status", "error"));
            return;
        }
        if (path.equals("/api/banners")) {
            reply.put("campaigns_actives", listed("campaigns", phone));
        } else if (path.equals("/api/notifications")) {
            reply.put("notificacion", listed("notifications", phone));
        } else if (path.equals("/api/notification")) {
            if (!listed("notifications", phone).has(arg(q, "id")) || !sDeleted.add(phone + "/" + arg(q, "id"))) {
                json(ex, 404, reply.put("status", "error"));
                return;
            }
        } else if (path.equals("/api/levels")) {
            JSONArray data = sData.getJSONArray("levels");
            JSONObject levels = new JSONObject();
            for (int i = 0; i < data.length(); i++) {
                int min = data.getJSONArray(i).getInt(0);
                levels.put("L" + i, new JSONObject().put("code", i).put("name", "Nivel " + i).put("min_impressions", min)
                        .put("max_impressions", i + 1 < data.length() ? data.getJSONArray(i + 1).getInt(0) - 1 : min)
                        .put("price", data.getJSONArray(i).getDouble(1)).put("prize", data.getJSONArray(i).getString(2)));
            }
            int views = views(phone, arg(q, "week"));
            reply.put("levels", levels).put("current", "L" + level(views)).put("views", views);
        } else {
            JSONObject awards = new JSONObject();
            for (int k = 1; k <= 12; k++) {
                String week = week(k);
                int views = views(phone, week);
                if (views > 0) {
                    String name = "Nivel " + level(views);
                    String prize = sData.getJSONArray("levels").getJSONArray(level(views)).getString(2);
                    awards.put(week, new JSONObject().put("level", name)
                            .put("message", sData.getString("award_message").replace("{:level}", name).replace("{:prize}", prize)));
                }
            }
            reply.put("awards", awards);
        }
        json(ex, 200, reply);
    }

    /** The campaigns whose dates hold now, or the alerts the phone has not deleted. */
    private static JSONObject listed(String name, String phone) throws Exception {
        JSONObject all = sData.getJSONObject(name);
        JSONObject out = new JSONObject();
        long now = System.currentTimeMillis();
        for (Iterator<String> it = all.keys(); it.hasNext(); ) {
            String id = it.next();
            JSONObject item = all.getJSONObject(id);
            if (name.equals("campaigns") ? item.optLong("FechaInicioTimestamp") <= now && now <= item.optLong("FechaFinTimestamp")
                    : !sDeleted.contains(phone + "/" + id)) {
                out.put(id, item);
            }
        }
        return out;
    }

    /** Views of the phone in a week: the data's baseline for that week plus the recorded views. */
    private static int views(String phone, String week) throws Exception {
        int views = 0;
        JSONArray base = sData.getJSONArray("weeks");
        for (int k = base.length() - 1; k >= 0; k--) {
            if (week(k).equals(week)) {
                views = base.getInt(k);
            }
        }
        for (int i = 0; i < sEvents.length(); i++) {
            JSONObject e = sEvents.getJSONObject(i);
            if (e.getString("type").equals("view") && e.getString("phone").equals(phone) && e.getString("week").equals(week)) {
                views++;
            }
        }
        return views;
    }

    /** Index of the highest level whose minimum the views reach (the data lists them by minimum). */
    private static int level(int views) throws Exception {
        JSONArray data = sData.getJSONArray("levels");
        int i = 0;
        while (i + 1 < data.length() && data.getJSONArray(i + 1).getInt(0) <= views) {
            i++;
        }
        return i;
    }

    /** The week label "yyyy-w" the app's DateUtils.getCurrentWeekNumber gives, weeksAgo weeks back. */
    private static String week(int weeksAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -7 * weeksAgo);
        int year = c.get(Calendar.YEAR);
        int week = c.get(Calendar.WEEK_OF_YEAR);
        if (week == 1 && c.get(Calendar.MONTH) == Calendar.DECEMBER) {
            year++;
        }
        if (firstDay(year) != Calendar.SUNDAY && --week == 0) {
            c.set(year - 1, Calendar.DECEMBER, 31 - firstDay(year) + 1);
            year = c.get(Calendar.YEAR);
            week = c.get(Calendar.WEEK_OF_YEAR);
            if (firstDay(year) != Calendar.SUNDAY) {
                week--;
            }
        }
        return year + "-" + week;
    }

    private static int firstDay(int year) {
        Calendar c = Calendar.getInstance();
        c.set(year, Calendar.JANUARY, 1);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    private static void campaign(String id, String body) throws Exception {
        JSONObject campaigns = sData.getJSONObject("campaigns");
        JSONObject old = campaigns.optJSONObject(id);
        if (body.isEmpty()) {
            campaigns.remove(id);
            return;
        }
        JSONObject campaign = new JSONObject(body);
        for (Iterator<String> it = old != null ? old.keys() : null; it != null && it.hasNext(); ) {
            String key = it.next();
            if (!campaign.has(key)) {
                campaign.put(key, old.get(key));
            }
        }
        dated(campaign, System.currentTimeMillis());
        campaigns.put(id, campaign);
    }

    /** A small PNG in one colour per campaign, for a known campaign id. */
    private static void picture(HttpExchange ex, String id) throws Exception {
        if (!sData.getJSONObject("campaigns").has(id)) {
            json(ex, 404, new JSONObject().put("status", "error"));
            return;
        }
        int w = 32;
        int h = 32;
        int rgb = id.hashCode() * 0x9E3779B1 & 0xffffff;
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int p = 0; p < raw.length; p++) {
            int x = p % (1 + 3 * w);
            raw[p] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
        deflater.write(raw);
        deflater.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[] {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", zipped.toByteArray());
        chunk(png, "IEND", new byte[0]);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        o.writeInt(data.length);
        o.write(name);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("status", "ok");
    }

    private static void json(HttpExchange ex, int code, Object json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static String arg(Map<String, String> map, String key) {
        String value = map.get(key);
        return value != null ? value : "";
    }

    private static Map<String, String> form(String s) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
            int i = pair.indexOf('=');
            map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
