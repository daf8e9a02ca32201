package com.fenlevan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for every server the app calls, on one HTTPS port for all the names in stubs/hosts:
 * the fleet tracking service (site look-up on the sign-in host v2.sso.tracking.example; on each
 * site's API host, default backend.example: sign-in, config, the fleet API v1/... and the driver
 * API api/v1/...), the geocoder (api.fleet-service.example), the driver-behaviour service
 * (api.tracking.example, JWT-signed), the crash-detection licence and SOS hosts
 * (r1..r3.service.example) and the payments service (payments.example, an unpaid account).
 * State is loaded from stubs/server/seed.json at start and kept in memory; writes change it.
 * Replies use the envelope the app reads: {"status": n, ..., "entity": ...}, unix-second times.
 */
public final class StubServer {
    private static final String SSO = "v2.sso.tracking.example", GEO = "api.fleet-service.example",
            STYLE = "api.tracking.example", RST = "rst", PAY = "payments.example";
    private static final Set<String> TIMES = new HashSet<>(Arrays.asList("now", "timestamp", "installed", "start_time",
            "end_time", "garage_mode_begin", "garage_mode_end", "transport_mode_begin", "transport_mode_end"));

    private final HttpsServer server;
    private final JSONObject db;
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    private final List<JSONObject> sosAlerts = new CopyOnWriteArrayList<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private int nextId = 9000;

    /** Starts on 127.0.0.1:port with the build-time keystore; the seed is stubs/server/seed.json (or -Dstub.seed). */
    public static StubServer start(String keystore, String password, int port) throws Exception {
        return new StubServer(keystore, password, port, System.getProperty("stub.seed", "stubs/server/seed.json"));
    }

    /** On its own: java -cp target/test-classes:&lt;android-all jar&gt; com.fenlevan.stubs.StubServer target/stub-tls.p12 changeit [443] */
    public static void main(String[] a) throws Exception {
        start(a[0], a[1], a.length > 2 ? Integer.parseInt(a[2]) : 443);
        System.out.println("stand-in servers on https://127.0.0.1:" + (a.length > 2 ? a[2] : "443"));
        Thread.currentThread().join();
    }

    public void stop() { server.stop(0); }

    /** The SOS alerts the crash-detection engine posted, in order. */
    public List<JSONObject> sosAlerts() { return sosAlerts; }

    /** The SMS code the payments service "sent" to this phone number, or null. */
    public String smsCode(String phone) { return smsCodes.get(phone); }

    /** The live state (seed plus writes). */
    public JSONObject state() { return db; }

    private StubServer(String keystore, String password, int port, String seed) throws Exception {
        db = new JSONObject(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8));
        long days = (System.currentTimeMillis() / 1000 - db.getLong("now")) / 86400;
        shift(db, Math.max(0, days) * 86400);
        normalize();
        routes();
        char[] pass = password.toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");  // JDK TLS (conscryptMode=OFF)
        kmf.init(ks, pass);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
        server.start();
    }

    // ---------------------------------------------------------------- routes (host, method, path, auth)
    // auth: N none, T Basic base64(token + ":") from a sign-in, J Basic base64(JWT + ":"), B any Bearer
    private void routes() {
        on(SSO, "GET", "v1/sites", 'N', c -> sites(c.q("email", "")));
        on(SSO, "GET", "logos/(.+)", 'N', c -> logo(c.m.group(1)));
        on(null, "POST", "v1/auth/login", 'N', c -> login(c, "users"));
        on(null, "POST", "api/v1/auth/login", 'N', c -> login(c, "drivers"));
        on(null, "GET", "config", 'N', c -> ok("config", db.get("config")));
        on(null, "GET", "config/timezones", 'N', c -> ok("timezones", db.get("timezones")));
        on(null, "GET", "v1/customers/(\\d+)", 'T', c -> {
            if (db.getJSONObject("customer").getInt("id") != c.id(1)) throw new Fail(404, "No such customer: " + c.id(1));
            return ok("customer", db.get("customer"));
        });
        on(null, "PUT", "v1/customers", 'T', c -> ok("customer", merge(db.getJSONObject("customer"), c.body, "show_map_speed")));
        on(null, "POST", "v1/customers/(\\d+)/language", 'T', c -> ok("customer", merge(db.getJSONObject("customer"), c.body, "language")));
        on(null, "PUT", "v1/users", 'T', c -> ok("user", view(merge(c.account, c.body,
                "first_name", "last_name", "email", "mobile_phone", "timezone", "distance_units"))));
        on(null, "PUT", "v1/users/password", 'T', this::password);
        on(null, "GET", "v1/vehicles", 'T', c -> ok("vehicles", vehicles()));
        on(null, "GET", "v1/vehicles/(\\d+)", 'T', c -> ok("vehicle", vehicleView(vehicle(c.id(1)))));
        on(null, "PUT", "v1/vehicles/(\\d+)", 'T', c -> ok("vehicle", vehicleView(merge(vehicle(c.id(1)), c.body,
                "odometer", "battery_type", "zero_speed_mode_enabled", "privacy_mode_enabled"))));
        on(null, "PUT", "v1/vehicles/(\\d+)/gsense", 'T', c -> ok("vehicle", vehicleView(merge(vehicle(c.id(1)), c.body, "g_sense", "g_sense_number"))));
        on(null, "POST", "v1/vehicles/(\\d+)/notes", 'T', c -> { vehicle(c.id(1)).append("notes", c.body.optString("note")); return ok(); });
        on(null, "PUT", "v1/vehicles/(\\d+)/command", 'T', c -> ok("vehicle", vehicleView(merge(vehicle(c.id(1)),
                new JSONObject().putOpt("ewm_enabled", c.body.opt("status")).putOpt("sms_number", c.body.opt("sms_number")), "ewm_enabled", "sms_number")
                .append("pending_commands", new JSONObject().put("name", "EWM")))));
        on(null, "PUT", "v1/vehicles/(\\d+)/command/cancel", 'T', c -> ok("vehicle", vehicleView(vehicle(c.id(1)).put("pending_commands", new JSONArray()))));
        on(null, "PUT", "v1/vehicles/(\\d+)/modes", 'T', c -> ok("vehicle", vehicleView(modes(vehicle(c.id(1)), c.body))));
        on(null, "GET", "v1/vehicle-groups", 'T', c -> ok("vehicle_groups", groups()));
        on(null, "POST", "v1/vehicle-groups", 'T', c -> ok("vehicle_group", groupView(add("vehicle_groups", "id",
                merge(new JSONObject().put("customer_id", 1).put("vehicles", new JSONArray()), c.body, "group_name", "group_description", "vehicles")))));
        on(null, "GET", "v1/journeys", 'T', c -> ok("vehicle_journeys", page(c, journeys(c, 0))));
        on(null, "GET", "v1/vehicles/(\\d+)/journeys", 'T', c -> ok("vehicle_journeys", page(c, journeys(c, c.id(1)))));
        on(null, "GET", "v1/vehicles/(\\d+)/journeys/(\\d+)/(\\d+)", 'T', c -> ok("vehicle_journey", journey(c.id(1), c.l(2), c.l(3))));
        on(null, "GET", "v1/journeys/calendar/(\\d+)/(\\d+)", 'T', c -> ok("vehicle_journey_calendar", calendar(0, c.id(1), c.id(2))));
        on(null, "GET", "v1/alert-events", 'T', c -> ok("alert_events", alertEvents()));
        on(null, "POST", "v1/alert-events/mark-read", 'T', this::markRead);
        on(null, "POST", "v1/alert-events/(\\d+)/acknowledge", 'T', c -> {
            find("alert_events", "alert_event_id", c.id(1)).put("confirmed", c.body.optBoolean("confirm")).put("mark_read", true);
            return ok();
        });
        on(null, "GET", "v1/geofences", 'T', c -> ok("geofences", db.get("geofences")));
        on(null, "POST", "v1/geofences", 'T', c -> ok("geofence", add("geofences", "id", geofence(c.body))));
        on(null, "PUT", "v1/geofences/(\\d+)", 'T', c -> {
            JSONObject g = find("geofences", "id", c.id(1)), edited = geofence(c.body);
            for (String k : new String[] {"name", "lat", "lng", "radius"}) g.put(k, edited.get(k));
            return ok("geofence", g);
        });
        on(null, "GET", "v1/alerts", 'T', c -> ok("alerts", db.get("alerts")));
        on(null, "POST", "v1/alerts", 'T', c -> ok("alert", add("alerts", "alert_id", alert(new JSONObject(), c.body))));
        on(null, "PUT", "v1/alerts/(\\d+)", 'T', c -> ok("alert", alert(find("alerts", "alert_id", c.id(1)), c.body)));
        on(null, "DELETE", "v1/alerts/(\\d+)", 'T', c -> { remove("alerts", "alert_id", c.id(1)); return ok(); });
        // driver API: the same hosts, everything one level deeper under "data"
        on(null, "GET", "api/v1/drivers/(\\d+)", 'T', c -> data("driver", view(find("drivers", "id", c.id(1)))));
        on(null, "PUT", "api/v1/drivers", 'T', c -> data("driver", view(merge(driver(c), c.body,
                "first_name", "last_name", "email", "timezone", "distance_units"))));
        on(null, "GET", "api/v1/stats", 'T', c -> data("stats", stats(driver(c))));
        on(null, "GET", "api/v1/vehicles", 'T', c -> data("vehicles", new JSONArray().put(vehicleView(vehicle(driver(c).getInt("vehicle_id"))))));
        on(null, "GET", "api/v1/vehicles/(\\d+)/position", 'T', c -> data("position", vehicle(c.id(1)).getJSONObject("latest_position")));
        on(null, "PUT", "api/v1/vehicles/(\\d+)", 'T', c -> {
            merge(vehicle(c.id(1)), c.body, "privacy_mode_enabled");
            if (isIn("drivers", c.account)) merge(c.account, c.body, "privacy_mode_enabled");
            return data("vehicle", vehicleView(vehicle(c.id(1))));
        });
        on(null, "GET", "api/v1/journeys", 'T', c -> data("journeys", page(c, journeys(c, driver(c).getInt("vehicle_id")))));
        on(null, "GET", "api/v1/journeys/(\\d+)/(\\d+)", 'T', c -> data("journey", journey(driver(c).getInt("vehicle_id"), c.l(1), c.l(2))));
        on(null, "GET", "api/v1/journeys/calendar/(\\d+)/(\\d+)", 'T', c -> data("journey_calendar", calendar(driver(c).getInt("vehicle_id"), c.id(1), c.id(2))));
        on(GEO, "GET", "api/v1/geocode", 'T', c -> c.d("lat") == 0 && c.d("lng") == 0 ? ok()   // no address is known at 0, 0
                : ok("address", new JSONObject().put("formatted", address(c.d("lat"), c.d("lng")))));
        on(STYLE, "GET", "api/v1/journeys", 'J', c -> data("aggregated_scores", page(c, scores(c))));
        on(STYLE, "GET", "api/v1/vehicles/(\\d+)", 'J', this::vehicleBehaviour);
        on(RST, "GET", "v1/verify", 'B', c -> raw(403, new JSONObject().put("status", "refused").put("error", "licence not valid")));
        on(RST, "POST", "v1/sos", 'B', c -> { sosAlerts.add(c.body.put("authorization", c.auth)); return raw(200, new JSONObject().put("status", "ok")); });
        on(PAY, "POST", "v1/token", 'B', c -> raw(402, new JSONObject().put("status", 402).put("error", "no paid subscription")));
        on(PAY, "POST", "v1/sms/send", 'B', c -> {
            smsCodes.put(c.body.optString("phone"), String.format("%04d", new SecureRandom().nextInt(10000)));
            return raw(200, new JSONObject().put("status", "ok"));
        });
        on(PAY, "POST", "v1/sms/verify", 'B', c -> {
            boolean ok = c.body.optString("code").equals(smsCodes.get(c.body.optString("phone")));
            return raw(ok ? 200 : 403, new JSONObject().put("verified", ok));
        });
    }

    // ---------------------------------------------------------------- handlers
    private Reply sites(String email) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject s : list("sites")) {
            if (s.getJSONArray("emails").toString().toLowerCase().contains("\"" + email.toLowerCase() + "\"")) out.put(view(s));
        }
        if (out.length() == 0) throw new Fail(404, "No sites for this e-mail address");
        return ok("sites", out);
    }

    /** The logo a seed site names: a plain placeholder filled with that site's logo_colour. */
    private Reply logo(String name) throws Exception {
        for (JSONObject s : list("sites")) {
            if (!s.getString("logo_url").endsWith("/logos/" + name)) continue;
            BufferedImage image = new BufferedImage(160, 60, BufferedImage.TYPE_INT_RGB);
            int[] pixels = new int[160 * 60];
            Arrays.fill(pixels, Integer.parseInt(s.getString("logo_colour").substring(1), 16));
            image.setRGB(0, 0, 160, 60, pixels, 0, 160);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return new Reply(200, out.toByteArray(), "image/png");
        }
        throw new Fail(404, "No such logo: " + name);
    }

    private Reply login(Call c, String kind) throws Exception {
        JSONObject account = null;
        for (JSONObject a : list(kind)) if (a.getString("email").equalsIgnoreCase(c.body.optString("email"))) account = a;
        if (account == null) throw new Fail(404, "Unknown e-mail address");
        if (!account.getString("password").equals(c.body.optString("password"))) throw new Fail(403, "Incorrect e-mail or password");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        JSONObject auth = new JSONObject().put("token", token);
        if (kind.equals("drivers")) return ok("data", new JSONObject().put("auth", auth).put("driver", view(account)));
        return ok("auth", auth).put("user", view(account).put("customer", db.get("customer")));
    }

    private Reply password(Call c) throws Exception {
        if (!c.account.optString("password").equals(c.body.optString("old_password"))) throw new Fail(403, "The old password is wrong");
        c.account.put("password", c.body.optString("new_password"));
        return ok();
    }

    private Reply markRead(Call c) throws Exception {
        JSONArray ids = c.body.optJSONArray("alert_event_ids");
        for (int i = 0; ids != null && i < ids.length(); i++) find("alert_events", "alert_event_id", ids.optInt(i)).put("mark_read", true);
        return ok();
    }

    private JSONObject modes(JSONObject v, JSONObject body) throws Exception {
        for (String m : new String[] {"garage", "transport"}) {
            if (body.optBoolean("clear_" + m + "_mode")) { v.remove(m + "_mode_begin"); v.remove(m + "_mode_end"); }
            if (body.has(m + "_mode_begin")) merge(v, body, m + "_mode_begin", m + "_mode_end");
        }
        return v;
    }

    private JSONObject geofence(JSONObject body) throws Exception {
        JSONObject p = body.optJSONObject("position") != null ? body.getJSONObject("position") : new JSONObject();
        return new JSONObject().put("name", body.optString("name")).put("type", body.optString("type", "fixed")).put("description", "")
                .put("colour", "#1E88E5").put("lat", p.optDouble("lat", 0)).put("lng", p.optDouble("lng", 0)).put("radius", body.optDouble("radius", 100));
    }

    /** The keys AlertDeserializer requires default to 0. */
    private JSONObject alert(JSONObject a, JSONObject body) throws Exception {
        for (String k : keys(body)) if (!k.equals("alert_id")) a.put(k, body.get(k));
        for (String k : new String[] {"vehicle_id", "group_id", "idle_limit", "engine_limit", "geofence_id", "speed_limit"}) if (!a.has(k)) a.put(k, 0);
        return a;
    }

    private JSONArray alertEvents() throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject e : list("alert_events")) {
            JSONObject rule = null;
            for (JSONObject a : list("alerts")) if (a.getInt("alert_id") == e.getInt("alert_id")) rule = a;
            out.put(copy(e).put("alert", rule != null ? rule : new JSONObject().put("alert_id", e.getInt("alert_id"))));
        }
        return out;
    }

    private JSONObject stats(JSONObject driver) throws Exception {
        List<JSONObject> month = new ArrayList<>();
        String now = day(System.currentTimeMillis() / 1000).substring(0, 7);
        for (JSONObject j : list("journeys")) {
            if (j.getInt("vehicle_id") == driver.optInt("vehicle_id") && day(j.getLong("start_time")).startsWith(now)) month.add(j);
        }
        JSONObject s = summary(month);
        return new JSONObject().put("score", s.getInt("score")).put("current_month", new JSONObject()
                .put("journey_count", month.size()).put("journey_time_seconds", s.getLong("total_journey_time_seconds")));
    }

    /** One aggregated score per vehicle with journeys between from and to. */
    private List<JSONObject> scores(Call c) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject v : list("vehicles")) {
            List<JSONObject> js = journeys(c, v.getInt("id"));
            if (js.isEmpty()) continue;
            JSONObject s = summary(js), score = new JSONObject().put("vehicle_id", v.getInt("id"))
                    .put("vehicle_registration", v.optString("registration")).put("vehicle_alias", v.optString("alias"))
                    .put("driver_id", js.get(0).optInt("driver_id")).put("driver_name", driverName(js.get(0).optInt("driver_id")))
                    .put("score", s.get("score")).put("acceleration_score", s.get("score")).put("deceleration_score", s.get("score"))
                    .put("groups", groupNames(v.getInt("id"))).put("behaviour_summary", s).put("idling", bands(js, "idle"));
            for (int k = 1; k <= 5; k++) {
                score.put("total_acc_severity_" + k, bands(js, "acc").getInt("band_" + k)).put("total_dec_severity_" + k, bands(js, "dec").getInt("band_" + k));
            }
            out.add(score);
        }
        return out;
    }

    private Reply vehicleBehaviour(Call c) throws Exception {
        JSONObject v = vehicle(c.id(1));
        List<JSONObject> js = journeys(c, v.getInt("id")), rows = new ArrayList<>();
        for (JSONObject j : js) {
            List<JSONObject> one = Arrays.asList(j);
            JSONObject row = new JSONObject().put("journey_date", j.getLong("start_time")).put("journey_end_date", j.getLong("end_time"))
                    .put("duration", j.getLong("end_time") - j.getLong("start_time")).put("driver_id", j.optInt("driver_id"))
                    .put("driver_name", driverName(j.optInt("driver_id"))).put("start_address", j.optString("start_address"))
                    .put("end_address", j.optString("end_address")).put("score", summary(one).get("score"))
                    .put("max_top_speed", j.optDouble("top_speed")).put("distance", j.optDouble("distance"))
                    .put("longest_idle_seconds", j.optInt("longest_idle_time")).put("total_idle_seconds", j.optInt("total_idle_time"))
                    .put("idling", bands(one, "idle"));
            for (int k = 1; k <= 5; k++) {
                row.put("acc_band_" + k + "_count", bands(one, "acc").getInt("band_" + k)).put("dec_band_" + k + "_count", bands(one, "dec").getInt("band_" + k));
            }
            rows.add(row);
        }
        int driverId = v.getJSONObject("latest_position").optInt("driver_id");
        JSONObject vehicle = new JSONObject().put("vehicle_id", v.getInt("id")).put("driver_id", driverId).put("unit_id", v.optInt("unit_id"))
                .put("driver_name", driverName(driverId)).put("alias", v.optString("alias")).put("name", v.optString("alias"))
                .put("reg", v.optString("registration"));
        return ok("data", new JSONObject().put("journeys", page(c, rows)).put("summary", summary(js)).put("vehicle", vehicle));
    }

    /** Totals of some journeys; the score loses points for speed over 70 km/h and for idling. */
    private static JSONObject summary(List<JSONObject> js) throws Exception {
        double top = 0, distance = 0, penalty = 0;
        long longest = 0, idle = 0, time = 0;
        for (JSONObject j : js) {
            top = Math.max(top, j.optDouble("top_speed", 0));
            distance += j.optDouble("distance", 0);
            longest = Math.max(longest, j.optLong("longest_idle_time"));
            idle += j.optLong("total_idle_time");
            time += j.optLong("end_time") - j.optLong("start_time");
            penalty += Math.max(0, j.optDouble("top_speed", 0) - 70) / 2 + j.optLong("total_idle_time") / 60.0;
        }
        int score = js.isEmpty() ? 0 : (int) Math.max(0, Math.round(100 - penalty / js.size()));
        return new JSONObject().put("max_top_speed", (int) top).put("total_distance", distance).put("longest_idle_seconds", longest)
                .put("total_idle_seconds", idle).put("journey_count", js.size()).put("total_journey_time_seconds", time).put("score", score);
    }

    /** band_1..band_5 counts made up from the journeys (acc/dec from speed, idle from idling). */
    private static JSONObject bands(List<JSONObject> js, String kind) throws Exception {
        JSONObject b = new JSONObject();
        for (int k = 1; k <= 5; k++) {
            int n = 0;
            for (JSONObject j : js) {
                double x = kind.equals("idle") ? j.optDouble("total_idle_time", 0) / 60 : j.optDouble("top_speed", 0) / (kind.equals("acc") ? 10 : 12);
                n += (int) Math.max(0, x / k - 1);
            }
            b.put("band_" + k, n);
        }
        return b;
    }

    private String address(double lat, double lng) throws Exception {
        String best = String.format("%.5f, %.5f", lat, lng);
        double bestDistance = 0.01;
        for (JSONObject j : list("journeys")) {
            for (String end : new String[] {"start", "end"}) {
                double d = Math.hypot(j.optDouble(end + "_lat") - lat, j.optDouble(end + "_lng") - lng);
                if (d < bestDistance) { bestDistance = d; best = j.optString(end + "_address"); }
            }
        }
        return best;
    }

    // ---------------------------------------------------------------- views of the state
    private JSONArray vehicles() throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject v : list("vehicles")) out.put(vehicleView(v));
        return out;
    }

    /** A vehicle with its groups (without their vehicles). */
    private JSONObject vehicleView(JSONObject v) throws Exception {
        JSONArray groups = new JSONArray();
        for (JSONObject g : list("vehicle_groups")) if (g.getJSONArray("vehicles").toString().matches(".*\\b" + v.getInt("id") + "\\b.*")) groups.put(copy(g).put("vehicles", new JSONArray()));
        return copy(v).put("groups", groups);
    }

    private JSONArray groupNames(int vehicleId) throws Exception {
        JSONArray names = new JSONArray();
        JSONArray groups = vehicleView(vehicle(vehicleId)).getJSONArray("groups");
        for (int i = 0; i < groups.length(); i++) names.put(groups.getJSONObject(i).optString("group_name"));
        return names;
    }

    private JSONArray groups() throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject g : list("vehicle_groups")) out.put(groupView(g));
        return out;
    }

    /** A group with its vehicles in full. */
    private JSONObject groupView(JSONObject g) throws Exception {
        JSONArray ids = g.getJSONArray("vehicles"), vehicles = new JSONArray();
        for (int i = 0; i < ids.length(); i++) vehicles.put(vehicleView(vehicle(ids.getInt(i))));
        return copy(g).put("vehicles", vehicles);
    }

    /** Journeys (newest first, without positions) of one vehicle (0 = all) that start between the query's from and to. */
    private List<JSONObject> journeys(Call c, int vehicleId) throws Exception {
        long from = c.l("from", Long.MIN_VALUE), to = c.l("to", Long.MAX_VALUE);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject j : list("journeys")) {
            long start = j.getLong("start_time");
            if ((vehicleId == 0 || j.getInt("vehicle_id") == vehicleId) && start >= from && start <= to) {
                JSONObject view = copy(j);
                view.remove("positions");
                out.add(view.put("vehicle", vehicleView(vehicle(j.getInt("vehicle_id")))));
            }
        }
        out.sort((a, b) -> Long.compare(b.optLong("start_time"), a.optLong("start_time")));
        return out;
    }

    private JSONObject journey(int vehicleId, long start, long end) throws Exception {
        for (JSONObject j : list("journeys")) {
            if (j.getInt("vehicle_id") == vehicleId && j.getLong("start_time") == start && j.getLong("end_time") == end) {
                return copy(j).put("vehicle", vehicleView(vehicle(vehicleId)));
            }
        }
        throw new Fail(404, "No such journey");
    }

    private JSONArray calendar(int vehicleId, int year, int month) throws Exception {
        Map<String, Integer> days = new TreeMap<>();
        String prefix = String.format("%04d-%02d", year, month);
        for (JSONObject j : list("journeys")) {
            String day = day(j.getLong("start_time"));
            if ((vehicleId == 0 || j.getInt("vehicle_id") == vehicleId) && day.startsWith(prefix)) days.merge(day, 1, Integer::sum);
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Integer> e : days.entrySet()) out.put(new JSONObject().put("date", e.getKey()).put("count", e.getValue()));
        return out;
    }

    /** {"data": [page of items], "meta": {...}}; pages count from 1 (page 0 or "null" is the first). */
    private static JSONObject page(Call c, List<JSONObject> items) throws Exception {
        int limit = (int) Math.max(1, c.l("limit", 100)), pages = Math.max(1, (items.size() + limit - 1) / limit);
        int page = (int) Math.min(pages, Math.max(1, c.l("page", 1)));
        return new JSONObject().put("data", new JSONArray(items.subList(Math.min(items.size(), (page - 1) * limit), Math.min(items.size(), page * limit))))
                .put("meta", new JSONObject().put("total_items", items.size()).put("item_count", limit).put("total_pages", pages).put("current_page", page));
    }

    // ---------------------------------------------------------------- state helpers
    private List<JSONObject> list(String name) throws Exception {
        JSONArray a = db.getJSONArray(name);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private JSONObject find(String name, String key, int id) throws Exception {
        for (JSONObject o : list(name)) if (o.optInt(key) == id) return o;
        throw new Fail(404, "No such item: " + name + " " + id);
    }

    private JSONObject vehicle(int id) throws Exception { return find("vehicles", "id", id); }

    private JSONObject driver(Call c) throws Exception {
        if (!isIn("drivers", c.account)) throw new Fail(403, "Driver accounts only");
        return c.account;
    }

    private String driverName(int id) throws Exception {
        for (JSONObject d : list("drivers")) if (d.getInt("id") == id) return d.optString("first_name") + " " + d.optString("last_name");
        return "Unknown driver";
    }

    private boolean isIn(String name, JSONObject o) throws Exception {
        for (JSONObject x : list(name)) if (x == o) return true;
        return false;
    }

    private JSONObject add(String name, String key, JSONObject o) throws Exception {
        db.getJSONArray(name).put(o.put(key, nextId++));
        return o;
    }

    private void remove(String name, String key, int id) throws Exception {
        JSONArray a = db.getJSONArray(name);
        for (int i = a.length() - 1; i >= 0; i--) if (a.getJSONObject(i).optInt(key) == id) a.remove(i);
    }

    /** Copies the named keys present in [from] onto [to] (a JSON null removes the key). */
    private static JSONObject merge(JSONObject to, JSONObject from, String... names) throws Exception {
        for (String k : names) if (from.has(k)) { if (from.isNull(k)) to.remove(k); else to.put(k, from.get(k)); }
        return to;
    }

    private static JSONObject copy(JSONObject o) throws Exception { return new JSONObject(o.toString()); }

    /** A copy without what the server keeps to itself. */
    private static JSONObject view(JSONObject o) throws Exception {
        JSONObject v = copy(o);
        v.remove("password");
        v.remove("emails");
        return v;
    }

    private static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) out.add(it.next());
        return out;
    }

    private static String day(long seconds) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(seconds * 1000));
    }

    /** Moves every time field forward by [delta] seconds. */
    private static void shift(Object o, long delta) throws Exception {
        if (o instanceof JSONArray) for (int i = 0; i < ((JSONArray) o).length(); i++) shift(((JSONArray) o).get(i), delta);
        if (!(o instanceof JSONObject)) return;
        JSONObject j = (JSONObject) o;
        for (String k : keys(j)) {
            if (TIMES.contains(k) && j.get(k) instanceof Number) j.put(k, j.getLong(k) + delta);
            else shift(j.get(k), delta);
        }
    }

    /** Fills the position fields the seed leaves out (the app requires them all). */
    private void normalize() throws Exception {
        for (JSONObject v : list("vehicles")) {
            position(v.getJSONObject("latest_position"), v.getInt("id"), 0);
            if (!v.has("pending_commands")) v.put("pending_commands", new JSONArray());
            if (!v.has("timestamp")) v.put("timestamp", v.getJSONObject("latest_position").getLong("timestamp"));
        }
        for (JSONObject j : list("journeys")) {
            j.put("customer_id", 1).put("auxCount", j.optInt("auxCount"));
            for (int i = 0; i < j.getJSONArray("positions").length(); i++) {
                position(j.getJSONArray("positions").getJSONObject(i), j.getInt("vehicle_id"), j.optInt("driver_id"));
            }
        }
    }

    private static void position(JSONObject p, int vehicleId, int driverId) throws Exception {
        boolean moving = p.optDouble("speed", 0) > 0;
        Object[] defaults = {"vehicle_id", vehicleId, "customer_id", 1, "driver_id", driverId, "health_check_id", 0, "gps_type", 3,
            "gps_satellites", 11, "accuracy", 4, "engine", moving ? 1 : 0, "ignition", moving, "bearing", 0, "hdop", 0.8,
            "aux_0_value", 0, "aux_1_value", 0, "aux_2_value", 0, "aux_3_value", 0, "state", "OK"};
        for (int i = 0; i < defaults.length; i += 2) if (!p.has((String) defaults[i])) p.put((String) defaults[i], defaults[i + 1]);
    }

    // ---------------------------------------------------------------- HTTP
    private interface Action { Reply run(Call c) throws Exception; }

    private static final class Route {
        final String host, method;
        final Pattern path;
        final char auth;
        final Action action;

        Route(String host, String method, String path, char auth, Action action) {
            this.host = host; this.method = method; this.path = Pattern.compile(path); this.auth = auth; this.action = action;
        }
    }

    private void on(String host, String method, String path, char auth, Action action) {
        routes.add(new Route(host, method, path, auth, action));
    }

    private static final class Call {
        String auth = "";
        Matcher m;
        Map<String, String> query = new HashMap<>();
        JSONObject body = new JSONObject(), account;

        int id(int group) { return Integer.parseInt(m.group(group)); }
        long l(int group) { return Long.parseLong(m.group(group)); }
        String q(String k, String def) { return query.containsKey(k) ? query.get(k) : def; }
        long l(String k, long def) { try { return Long.parseLong(query.get(k)); } catch (Exception e) { return def; } }
        double d(String k) { try { return Double.parseDouble(query.get(k)); } catch (Exception e) { return 0; } }
    }

    private static final class Reply {
        final int code;
        final byte[] bytes;
        final String type;
        final JSONObject json;

        Reply(int code, byte[] bytes, String type) { this.code = code; this.bytes = bytes; this.type = type; this.json = null; }
        Reply(int code, JSONObject json) { this.code = code; this.bytes = null; this.type = "application/json"; this.json = json; }

        Reply put(String k, Object v) throws Exception { json.put(k, v); return this; }
    }

    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) { super(message); this.code = code; }
    }

    private static Reply ok() throws Exception { return raw(200, new JSONObject().put("status", 200).put("status_desc", "OK")); }

    private static Reply ok(String key, Object value) throws Exception { return ok().put(key, value); }

    /** The driver API's shape: {"status": 200, "data": {key: value}}. */
    private static Reply data(String key, Object value) throws Exception { return ok("data", new JSONObject().put(key, value)); }

    private static Reply raw(int code, JSONObject json) { return new Reply(code, json); }

    private static Reply failure(int code, String message) {
        JSONObject body = new JSONObject();
        try { body.put("status", code).put("error", message); } catch (Exception e) { /* a String and an int always fit */ }
        return raw(code, body);
    }

    private static String group(String host) {
        if (host.matches("r\\d+\\.service\\.example")) return RST;
        return Arrays.asList(SSO, GEO, STYLE, PAY).contains(host) ? host : null;
    }

    private void handle(HttpExchange ex) {
        Reply r;
        try {
            synchronized (this) { r = dispatch(ex); }
        } catch (Fail f) {
            r = failure(f.code, f.getMessage());
        } catch (Exception e) {
            r = failure(500, String.valueOf(e));
        }
        try {
            byte[] bytes = r.json != null ? r.json.toString().getBytes(StandardCharsets.UTF_8) : r.bytes;
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.code, bytes.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
        } catch (Exception e) {
            ex.close();
        }
    }

    private Reply dispatch(HttpExchange ex) throws Exception {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "").toLowerCase();
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        Call c = new Call();
        String raw = ex.getRequestURI().getRawQuery();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            String[] p = kv.split("=", 2);
            c.query.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
        }
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) c.body = new JSONObject(text);
        c.auth = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        for (Route route : routes) {
            if (!route.method.equals(ex.getRequestMethod()) || !String.valueOf(route.host).equals(String.valueOf(group(host)))) continue;
            c.m = route.path.matcher(path);
            if (!c.m.matches()) continue;
            authorize(route.auth, c);
            return route.action.run(c);
        }
        throw new Fail(404, "No route for " + ex.getRequestMethod() + " " + host + "/" + path);
    }

    private void authorize(char kind, Call c) {
        String basic = "";
        if (c.auth.startsWith("Basic ")) {
            try {
                basic = new String(Base64.getDecoder().decode(c.auth.substring(6).trim()), StandardCharsets.UTF_8).replaceAll(":$", "");
            } catch (IllegalArgumentException e) {
                basic = "";
            }
        }
        if (kind == 'T' && (c.account = tokens.get(basic)) == null) throw new Fail(401, "Sign in first");
        if (kind == 'J' && !isJwt(basic)) throw new Fail(401, "A signed token is needed");
        if (kind == 'B' && !c.auth.matches("Bearer \\S.*")) throw new Fail(401, "A bearer token is needed");
    }

    /** Well-formed: three base64url parts, the first a JSON header naming its algorithm, the second claims naming issuer and audience. */
    private static boolean isJwt(String token) {
        String[] parts = token.split("\\.");
        try {
            JSONObject claims;
            return parts.length == 3 && new JSONObject(new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8)).has("alg")
                    && (claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8))).has("iss") && claims.has("aud");
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
