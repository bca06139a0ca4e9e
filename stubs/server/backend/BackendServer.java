package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the driver app's backend, which cannot be had here. Tests and the start run it
 * in-process: {@link #start()} reads {@code stubs/server/backend/backend-data.json} (relative to
 * the working directory), binds 127.0.0.1 on a free port and serves the methods the app calls at
 * {@link #baseUrl()} + method name (point {@code Constant.BASEURL} at it).
 *
 * <p>It does the work a server would: it checks credentials and issues tokens, answers 401 for an
 * unknown token, keeps trips (1501 not started, 1502 running, 1503 stopped) and stores what the app
 * uploads (check-ins, positions, stop arrivals, SOS sends, detections, location times, error logs,
 * reset requests, place check-ins). Tests read that back through the public accessors and may
 * change shifts and settings with {@link #setShift} and {@link #setConfig}, or refuse a method
 * with {@link #refuse}. Every reply is the
 * envelope {"errorCode":"0"|"1","msg":...,"data":[...]} with every scalar as a JSON string. All
 * state is in memory and guarded by this object's lock.
 */
public final class BackendServer {

    /** The data file, relative to the working directory (Maven runs tests from the project root). */
    public static final String DATA_FILE = "stubs/server/backend/backend-data.json";

    private static final Set<String> METHODS = Set.of("GetDriverAppConfiguration", "GetAppResources",
            "Login", "VerifyDriver", "GetTripDetails", "StartTrip", "StopTrip", "Logout",
            "CheckInCheckOutStudents", "GetSOSTemplate", "SendSOS", "PushBusLocation", "UpdateLocationTime",
            "RecordStudentDetection", "ErrorLog", "SendPin", "SendResetPwdEmailLink",
            "getSchoolPlacesOrRouteStudent", "studentPlaceCheckIn");
    /** Methods answered without a token; all others need a valid one or get HTTP 401. */
    private static final Set<String> NO_TOKEN = Set.of("GetDriverAppConfiguration", "GetAppResources",
            "Login", "SendPin", "SendResetPwdEmailLink", "ErrorLog");
    private static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");
    private static final Pattern DATE = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2})(?:[ T](\\d{2}):(\\d{2})(?::(\\d{2}))?.*)?");
    private static final String RUNNING = "1502", NOT_STARTED = "1501", STOPPED = "1503";

    private final SecureRandom random = new SecureRandom();
    private final JSONObject data;
    private final Map<String, String> config = new LinkedHashMap<>();
    private final Map<String, String> refusals = new HashMap<>();    // method -> msg
    private final Map<String, String[]> shifts = new HashMap<>();     // routeId -> {start, end}
    private final Map<String, String> tokens = new HashMap<>();       // token -> userId
    private final Map<String, Trip> trips = new LinkedHashMap<>();    // tripId -> trip
    private int nextTripId = 1001;

    private final List<JSONObject> checkIns = new ArrayList<>();
    private final List<JSONObject> positions = new ArrayList<>();
    private final List<JSONObject> arrivals = new ArrayList<>();
    private final List<JSONObject> sosSends = new ArrayList<>();
    private final List<JSONObject> detections = new ArrayList<>();
    private final List<JSONObject> placeCheckIns = new ArrayList<>();
    private final List<JSONObject> resetRequests = new ArrayList<>();
    private final Map<String, String> locationTimes = new LinkedHashMap<>();
    private final List<String> errorLogs = new ArrayList<>();
    private String lastDeviceToken;

    private HttpServer http;
    private ExecutorService pool;
    private String baseUrl;

    private static final class Trip {
        final String tripId, routeId, shiftId, userId;
        String status = NOT_STARTED;

        Trip(String tripId, String routeId, String shiftId, String userId) {
            this.tripId = tripId;
            this.routeId = routeId;
            this.shiftId = shiftId;
            this.userId = userId;
        }
    }

    /** A reply: HTTP status and JSON body. */
    private static final class Reply {
        final int status;
        final JSONObject body;

        Reply(int status, JSONObject body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Wrong input: answered with errorCode 1 and the message. */
    private static final class Invalid extends Exception {
        private static final long serialVersionUID = 1L;
        Invalid(String msg) {
            super(msg);
        }
    }

    private BackendServer(JSONObject data) throws JSONException {
        this.data = data;
        JSONObject cfg = data.getJSONObject("config");
        for (Iterator<String> it = cfg.keys(); it.hasNext(); ) {
            String k = it.next();
            config.put(k, cfg.getString(k));
        }
        LocalTime now = LocalTime.now().withNano(0);
        JSONArray routes = data.getJSONArray("routes");
        for (int i = 0; i < routes.length(); i++) {
            JSONObject r = routes.getJSONObject(i);
            shifts.put(r.getString("routeId"), new String[]{
                    sameDay(now, Long.parseLong(r.getString("shiftStartOffsetMinutes"))).format(HMS),
                    sameDay(now, Long.parseLong(r.getString("shiftEndOffsetMinutes"))).format(HMS)});
        }
        checkData();
    }

    /**
     * now moved by the given minutes, kept within today: the app compares shift times by time of
     * day only, so a shift must not wrap past midnight.
     */
    private static LocalTime sameDay(LocalTime now, long minutes) {
        LocalTime moved = now.plusMinutes(minutes);
        if (minutes < 0 && moved.isAfter(now)) {
            return LocalTime.MIN;
        }
        if (minutes > 0 && moved.isBefore(now)) {
            return LocalTime.of(23, 59, 59);
        }
        return moved;
    }

    // ------------------------------------------------------------------ public API

    /** Loads the data file, binds 127.0.0.1 on a free port and starts serving. */
    public static BackendServer start() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
            BackendServer server = new BackendServer(new JSONObject(text));
            server.bind();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("Bad " + DATA_FILE + ": " + e.getMessage(), e);
        }
    }

    /** "http://127.0.0.1:PORT/"; the app appends the method name. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Sets a route's shift window ("HH:mm:ss"); stop times follow the new start. */
    public synchronized void setShift(String routeId, String start, String end) {
        route(routeId);
        try {
            LocalTime.parse(start, HMS);
            LocalTime.parse(end, HMS);
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("Times must be HH:mm:ss: " + start + ", " + end);
        }
        shifts.put(routeId, new String[]{start, end});
    }

    /** Changes one configuration setting (a key GetDriverAppConfiguration already sends). */
    public synchronized void setConfig(String key, String value) {
        if (!config.containsKey(key) || value == null) {
            throw new IllegalArgumentException("Unknown setting or null value: " + key);
        }
        config.put(key, value);
    }

    /** From now on answers the method with errorCode 1 and this msg, as a server refusing it. */
    public synchronized void refuse(String method, String msg) {
        refusals.put(method, msg);
    }

    /** Check-ins and check-outs, one per tripId+studentId+typeId, all values strings. */
    public synchronized List<JSONObject> checkIns() {
        return copy(checkIns);
    }

    /** Live bus positions {tripId, latitude, longitude, timeArrived}, in arrival order. */
    public synchronized List<JSONObject> positions() {
        return copy(positions);
    }

    /** Stop arrivals {tripId, stopId, latitude, longitude, timeArrived}, deduplicated. */
    public synchronized List<JSONObject> arrivals() {
        return copy(arrivals);
    }

    /** SOS sends {tripId, routeId, notificationTemplateId, notificationText, deviceDatetime}. */
    public synchronized List<JSONObject> sosSends() {
        return copy(sosSends);
    }

    /** Beacon detections as sent (studentDetectionData entries, values as strings). */
    public synchronized List<JSONObject> detections() {
        return copy(detections);
    }

    /** Demo place check-ins {studentId, placeId, placeName, actionType}. */
    public synchronized List<JSONObject> placeCheckIns() {
        return copy(placeCheckIns);
    }

    /** Password reset requests {channel "sms"|"email", phoneNumber|email, userId, token, cd|link}. */
    public synchronized List<JSONObject> resetRequests() {
        return copy(resetRequests);
    }

    /** Trips {tripId, routeId, schoolShiftId, tripStatusTypeId}, oldest first. */
    public synchronized List<JSONObject> trips() {
        List<JSONObject> out = new ArrayList<>();
        for (Trip t : trips.values()) {
            out.add(obj("tripId", t.tripId, "routeId", t.routeId, "schoolShiftId", t.shiftId,
                    "tripStatusTypeId", t.status));
        }
        return out;
    }

    /** 1501, 1502 or 1503; 0 for an unknown trip. */
    public synchronized int tripStatus(String tripId) {
        Trip t = trips.get(tripId);
        return t == null ? 0 : Integer.parseInt(t.status);
    }

    /** routeId -> last "time" sent by UpdateLocationTime. */
    public synchronized Map<String, String> locationTimes() {
        return new LinkedHashMap<>(locationTimes);
    }

    public synchronized List<String> errorLogs() {
        return new ArrayList<>(errorLogs);
    }

    /** The deviceToken sent with the last VerifyDriver, or null. */
    public synchronized String lastDeviceToken() {
        return lastDeviceToken;
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void bind() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/page/")) {
                String html = "GET".equals(method) ? page(path.substring(6)) : null;
                if (html != null) {
                    send(ex, 200, "text/html; charset=utf-8", html);
                } else {
                    sendJson(ex, new Reply(404, envelope("1", "No such page", new JSONArray())));
                }
                return;
            }
            if (!"GET".equals(method) && !"POST".equals(method)) {
                sendJson(ex, new Reply(405, envelope("1", "Use GET or POST", new JSONArray())));
                return;
            }
            Map<String, String> params = params(ex);
            Reply reply;
            synchronized (this) {
                reply = dispatch(path.substring(1), ex.getRequestHeaders().getFirst("Authorization"), params);
            }
            sendJson(ex, reply);
        } catch (Exception e) {
            sendJson(ex, new Reply(500, envelope("1", "Server error: " + e, new JSONArray())));
        } finally {
            ex.close();
        }
    }

    private Reply dispatch(String name, String authorization, Map<String, String> p) throws JSONException {
        if (!METHODS.contains(name)) {
            return new Reply(404, envelope("1", "Unknown method " + name, new JSONArray()));
        }
        String userId = NO_TOKEN.contains(name) ? null : userFor(authorization);
        if (userId == null && !NO_TOKEN.contains(name)) {
            return new Reply(401, envelope("1", "Session expired or not logged in", new JSONArray()));
        }
        try {
            if (refusals.containsKey(name)) throw new Invalid(refusals.get(name));
            switch (name) {
                case "GetDriverAppConfiguration": return ok("Configuration", configuration());
                case "GetAppResources": return appResources(p);
                case "Login": return login(p);
                case "VerifyDriver": return verifyDriver(userId, p);
                case "GetTripDetails": return tripDetails(userId, p);
                case "StartTrip": return startTrip(userId, p);
                case "StopTrip": return stopTrip(userId, p);
                case "Logout": return logout(userId, authorization, p);
                case "CheckInCheckOutStudents": return checkInCheckOut(userId, p);
                case "GetSOSTemplate": return sosTemplates(userId, p);
                case "SendSOS": return sendSos(userId, p);
                case "PushBusLocation": return pushBusLocation(userId, p);
                case "UpdateLocationTime": return updateLocationTime(userId, p);
                case "RecordStudentDetection": return recordDetection(userId, p);
                case "ErrorLog": return errorLog(p);
                case "SendPin": return sendPin(p);
                case "SendResetPwdEmailLink": return sendResetLink(p);
                case "getSchoolPlacesOrRouteStudent": return demoStudents();
                default: return placeCheckIn(p);
            }
        } catch (Invalid e) {
            return new Reply(200, envelope("1", e.getMessage(), new JSONArray()));
        }
    }

    /** Query-string parameters, then the body: form-urlencoded, or a JSON object. */
    private static Map<String, String> params(HttpExchange ex) throws IOException, JSONException {
        Map<String, String> p = new HashMap<>();
        decodeForm(ex.getRequestURI().getRawQuery(), p);
        String body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            body = buf.toString(StandardCharsets.UTF_8).trim();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.startsWith("{") && (type == null || type.contains("json"))) {
            JSONObject o = new JSONObject(body);
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                if (!o.isNull(k)) p.put(k, o.get(k).toString());
            }
        } else {
            decodeForm(body, p);
        }
        return p;
    }

    private static void decodeForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private void sendJson(HttpExchange ex, Reply r) throws IOException {
        send(ex, r.status, "application/json; charset=utf-8", r.body.toString());
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ------------------------------------------------------------------ endpoints

    private JSONObject configuration() throws JSONException {
        JSONObject c = new JSONObject();
        for (Map.Entry<String, String> e : config.entrySet()) {
            c.put(e.getKey(), withBase(e.getValue()));
        }
        return c;
    }

    private Reply appResources(Map<String, String> p) throws Invalid, JSONException {
        String typeId = need(p, "typeId");
        if (!"1902".equals(typeId)) throw new Invalid("Unknown application type " + typeId);
        String since = cacheDate(need(p, "languageCacheDate"), "languageCacheDate");
        JSONArray langs = new JSONArray(), labels = new JSONArray();
        if (data.getString("languagesModified").compareTo(since) > 0) {
            JSONArray all = data.getJSONArray("languages");
            int id = 1;
            for (int i = 0; i < all.length(); i++) {
                JSONObject l = all.getJSONObject(i);
                String languageId = l.getString("languageId");
                langs.put(obj("languageId", languageId, "languageName", l.getString("languageName"),
                        "languageShortCode", l.getString("languageShortCode")));
                JSONObject values = l.getJSONObject("labels");
                for (Iterator<String> it = values.keys(); it.hasNext(); ) {
                    String label = it.next();
                    labels.put(obj("id", String.valueOf(id++), "languageId", languageId,
                            "labelName", label, "labelValue", values.getString(label)));
                }
            }
        }
        JSONObject d = new JSONObject();
        d.put("appLanguage", langs);
        d.put("appResource", labels);
        return ok(langs.length() > 0 ? "Resources" : "Resources are up to date", d);
    }

    private Reply login(Map<String, String> p) throws Invalid, JSONException {
        String phone = phone(need(p, "userName"));
        String password = need(p, "password");
        JSONObject driver = driverWhere("phoneNumber", phone);
        if (driver == null || !driver.getString("password").equals(password)) {
            throw new Invalid("Wrong phone number or password");
        }
        String token = newToken();
        tokens.put(token, driver.getString("userId"));
        JSONObject d = new JSONObject();
        d.put("token", token);
        d.put("userData", obj("userId", driver.getString("userId"), "userName", driver.getString("phoneNumber")));
        return ok("Logged in", d);
    }

    private Reply verifyDriver(String userId, Map<String, String> p) throws JSONException {
        JSONObject driver = driverWhere("userId", userId);
        lastDeviceToken = p.get("deviceToken");
        JSONArray list = new JSONArray();
        JSONArray routeIds = driver.getJSONArray("routeIds");
        for (int i = 0; i < routeIds.length(); i++) {
            JSONObject r = route(routeIds.getString(i));
            String[] shift = shifts.get(r.getString("routeId"));
            list.put(obj("schoolId", r.getString("schoolId"), "schoolName", schoolName(r.getString("schoolId")),
                    "routeId", r.getString("routeId"), "routeName", r.getString("routeName"),
                    "schoolShiftId", r.getString("schoolShiftId"), "shiftName", r.getString("shiftName"),
                    "typeId", r.getString("typeId"), "shiftStartTime", shift[0], "shiftEndTime", shift[1]));
        }
        JSONObject d = new JSONObject();
        d.put("schoolsRoutesShifts", list);
        d.put("driverDetail", obj("firstName", driver.getString("firstName"),
                "lastName", driver.getString("lastName"), "driverId", driver.getString("driverId")));
        return ok("Driver verified", d);
    }

    private Reply tripDetails(String userId, Map<String, String> p) throws Invalid, JSONException {
        String routeId = need(p, "routeId"), shiftId = need(p, "schoolShiftId");
        JSONObject r = assignedRoute(userId, routeId);
        if (!r.getString("schoolShiftId").equals(shiftId)) {
            throw new Invalid("Shift " + shiftId + " does not belong to route " + routeId);
        }
        Trip trip = null;
        for (Trip t : trips.values()) {
            if (t.routeId.equals(routeId) && t.shiftId.equals(shiftId) && t.userId.equals(userId)) {
                if (t.status.equals(RUNNING)) {
                    trip = t;
                    break;
                }
                if (t.status.equals(NOT_STARTED) && trip == null) trip = t;
            }
        }
        if (trip == null) {
            trip = new Trip(String.valueOf(nextTripId++), routeId, shiftId, userId);
            trips.put(trip.tripId, trip);
        }
        LocalTime shiftStart = LocalTime.parse(shifts.get(routeId)[0], HMS);
        JSONArray students = new JSONArray(), stops = new JSONArray(), coords = new JSONArray(), guardians = new JSONArray();
        JSONArray onRoute = r.getJSONArray("pupils");
        for (int i = 0; i < onRoute.length(); i++) {
            JSONObject link = onRoute.getJSONObject(i);
            JSONObject pupil = pupil(link.getString("studentId"));
            students.put(obj("studentId", pupil.getString("studentId"), "firstName", pupil.getString("firstName"),
                    "middleName", pupil.optString("middleName"), "lastName", pupil.getString("lastName"),
                    "grade", pupil.getString("grade"), "stopId", link.getString("stopId"),
                    "beaconName", pupil.getString("beaconName"), "newStudent", link.getString("newStudent"),
                    "photoUrl", withBase(pupil.getString("photoUrl")), "schoolId", pupil.getString("schoolId")));
            JSONArray gs = pupil.getJSONArray("guardians");
            for (int j = 0; j < gs.length(); j++) {
                JSONObject g = gs.getJSONObject(j);
                guardians.put(obj("studentId", pupil.getString("studentId"), "studentName", fullName(pupil),
                        "guardian_name", g.getString("guardian_name"), "phoneNumber", g.getString("phoneNumber"),
                        "email", g.getString("email")));
            }
        }
        JSONArray routeStops = r.getJSONArray("stops");
        for (int i = 0; i < routeStops.length(); i++) {
            JSONObject s = routeStops.getJSONObject(i);
            String time = shiftStart.plusMinutes(Long.parseLong(s.getString("minutesAfterShiftStart"))).format(HMS);
            stops.put(obj("stopId", s.getString("stopId"), "stopName", s.getString("stopName"),
                    "latitude", s.getString("latitude"), "longitude", s.getString("longitude"),
                    "stopNumber", s.getString("stopNumber"), "stopTime", time,
                    "detectionRange", s.getString("detectionRange"), "typeId", s.getString("typeId"),
                    "schoolId", s.getString("schoolId")));
        }
        JSONArray points = r.getJSONArray("coordinates");
        for (int i = 0; i < points.length(); i++) {
            JSONArray pt = points.getJSONArray(i);
            coords.put(obj("latitude", pt.getString(0), "longitude", pt.getString(1)));
        }
        JSONObject d = obj("tripId", trip.tripId, "tripStatusTypeId", trip.status, "shiftName", r.getString("shiftName"));
        d.put("students", students);
        d.put("stops", stops);
        d.put("routeCoordinates", coords);
        d.put("studentGuardians", guardians);
        return ok(trip.status.equals(RUNNING) ? "Trip is running" : "Trip details", d);
    }

    private Reply startTrip(String userId, Map<String, String> p) throws Invalid, JSONException {
        Trip t = trip(userId, need(p, "tripId"));
        if (t.status.equals(STOPPED)) throw new Invalid("Trip " + t.tripId + " has already been stopped");
        t.status = RUNNING;
        return ok("Trip started", null);
    }

    private Reply stopTrip(String userId, Map<String, String> p) throws Invalid, JSONException {
        Trip t = trip(userId, need(p, "tripId"));
        String typeId = need(p, "typeId");
        if (!STOPPED.equals(typeId)) throw new Invalid("Unsupported trip status " + typeId);
        t.status = STOPPED;
        return ok("Trip stopped", null);
    }

    private Reply logout(String userId, String authorization, Map<String, String> p) throws Invalid, JSONException {
        if (!userId.equals(need(p, "userId"))) throw new Invalid("userId does not match the session");
        tokens.remove(bareToken(authorization));
        return ok("Logged out", null);
    }

    private Reply checkInCheckOut(String userId, Map<String, String> p) throws Invalid, JSONException {
        Trip t = trip(userId, need(p, "tripId"));
        JSONArray entries = array(need(p, "studentCICOData"), "studentCICOData");
        List<JSONObject> valid = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.optJSONObject(i);
            if (e == null) throw new Invalid("studentCICOData[" + i + "] is not an object");
            JSONObject rec = obj("tripId", t.tripId);
            for (String k : new String[]{"studentId", "typeId", "modeId", "stopId", "datetime", "latitude", "longitude"}) {
                rec.put(k, field(e, k, "studentCICOData[" + i + "]"));
            }
            pupilOnRoute(t.routeId, rec.getString("studentId"));
            oneOf(rec.getString("typeId"), "typeId", "1201", "1202");
            oneOf(rec.getString("modeId"), "modeId", "1301", "1302");
            stopOnRoute(t.routeId, rec.getString("stopId"));
            valid.add(rec);
        }
        for (JSONObject rec : valid) {
            upsert(checkIns, rec, "tripId", "studentId", "typeId");
        }
        return ok(valid.size() + " check records saved", null);
    }

    private Reply sosTemplates(String userId, Map<String, String> p) throws Invalid, JSONException {
        assignedRoute(userId, need(p, "routeId"));
        String since = cacheDate(need(p, "SOSCacheDate"), "SOSCacheDate");
        JSONArray out = new JSONArray();
        JSONArray all = data.getJSONArray("sosTemplates");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (s.getString("modified").compareTo(since) > 0) {
                out.put(obj("notificationTemplateId", s.getString("notificationTemplateId"),
                        "notificationText", s.getString("notificationText")));
            }
        }
        JSONObject d = new JSONObject();
        d.put("sos_templates", out);
        return ok("SOS templates", d);
    }

    private Reply sendSos(String userId, Map<String, String> p) throws Invalid, JSONException {
        Trip t = trip(userId, need(p, "tripId"));
        String id = need(p, "notificationTemplateId");
        JSONObject template = find(data.getJSONArray("sosTemplates"), "notificationTemplateId", id);
        if (template == null) throw new Invalid("Unknown SOS template " + id);
        sosSends.add(obj("tripId", t.tripId, "routeId", t.routeId, "notificationTemplateId", id,
                "notificationText", template.getString("notificationText"),
                "deviceDatetime", p.getOrDefault("deviceDatetime", "")));
        return ok("SOS sent", null);
    }

    private Reply pushBusLocation(String userId, Map<String, String> p) throws Invalid, JSONException {
        Trip t = trip(userId, need(p, "tripId"));
        if (!t.status.equals(RUNNING)) throw new Invalid("Trip " + t.tripId + " is not running");
        JSONArray entries = array(need(p, "latLongData"), "latLongData");
        List<JSONObject> live = new ArrayList<>(), stops = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.optJSONObject(i);
            String where = "latLongData[" + i + "]";
            if (e == null) throw new Invalid(where + " is not an object");
            String stopId = field(e, "stopId", where), time = field(e, "timeArrived", where);
            if (stopId.equals("0")) {
                if (e.isNull("latitude") || e.isNull("longitude")) continue;   // no fix on the device
                live.add(obj("tripId", t.tripId, "latitude", number(e, "latitude", where),
                        "longitude", number(e, "longitude", where), "timeArrived", time));
            } else {
                stopOnRoute(t.routeId, stopId);
                stops.add(obj("tripId", t.tripId, "stopId", stopId, "latitude", number(e, "latitude", where),
                        "longitude", number(e, "longitude", where), "timeArrived", time));
            }
        }
        positions.addAll(live);
        for (JSONObject a : stops) {
            if (indexOf(arrivals, a, "tripId", "stopId", "timeArrived") < 0) arrivals.add(a);
        }
        return ok("Location saved", null);
    }

    private Reply updateLocationTime(String userId, Map<String, String> p) throws Invalid, JSONException {
        String routeId = need(p, "routeId");
        assignedRoute(userId, routeId);
        locationTimes.put(routeId, need(p, "time"));
        return ok("Time saved", null);
    }

    private Reply recordDetection(String userId, Map<String, String> p) throws Invalid, JSONException {
        JSONArray entries = array(need(p, "studentDetectionData"), "studentDetectionData");
        List<JSONObject> valid = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.optJSONObject(i);
            String where = "studentDetectionData[" + i + "]";
            if (e == null) throw new Invalid(where + " is not an object");
            JSONObject rec = new JSONObject();
            for (String k : new String[]{"tripId", "studentId", "beaconName", "stopId", "typeId",
                    "detectionDatetime", "latitude", "longitude"}) {
                rec.put(k, field(e, k, where));
            }
            Trip t = trip(userId, rec.getString("tripId"));
            JSONObject pupil = pupilOnRoute(t.routeId, rec.getString("studentId"));
            if (!pupil.getString("beaconName").equals(rec.getString("beaconName"))) {
                throw new Invalid(where + ": beacon " + rec.getString("beaconName") + " is not this student's");
            }
            stopOnRoute(t.routeId, rec.getString("stopId"));
            oneOf(rec.getString("typeId"), "typeId", "1201", "1202");
            valid.add(rec);
        }
        for (JSONObject rec : valid) {
            if (indexOf(detections, rec, "tripId", "studentId", "typeId", "detectionDatetime") < 0) detections.add(rec);
        }
        return ok(valid.size() + " detections saved", null);
    }

    private Reply errorLog(Map<String, String> p) throws Invalid, JSONException {
        errorLogs.add(need(p, "errorText"));
        return ok("Error logged", null);
    }

    private Reply sendPin(Map<String, String> p) throws Invalid, JSONException {
        String phone = phone(need(p, "phoneNumber"));
        JSONObject driver = driverWhere("phoneNumber", phone);
        if (driver == null) {
            return new Reply(404, envelope("1", "No driver is registered with this phone number", new JSONArray()));
        }
        String token = newToken(), cd = String.format("%04d", random.nextInt(10000));
        resetRequests.add(obj("channel", "sms", "phoneNumber", phone, "userId", driver.getString("userId"),
                "token", token, "cd", cd));
        return ok("A PIN has been sent by SMS", obj("token", token, "cd", cd));
    }

    private Reply sendResetLink(Map<String, String> p) throws Invalid, JSONException {
        String email = need(p, "email").trim();
        JSONObject driver = null;
        JSONArray drivers = data.getJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            if (drivers.getJSONObject(i).getString("email").equalsIgnoreCase(email)) driver = drivers.getJSONObject(i);
        }
        if (driver == null) {
            return new Reply(404, envelope("1", "No driver is registered with this email address", new JSONArray()));
        }
        String token = newToken(), link = baseUrl + "page/reset?token=" + token;
        resetRequests.add(obj("channel", "email", "email", driver.getString("email"),
                "userId", driver.getString("userId"), "token", token, "link", link));
        return ok("A reset link has been sent by email", obj("token", token, "link", link));
    }

    private Reply demoStudents() throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray ids = data.getJSONObject("demo").getJSONArray("studentIds");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject pupil = pupil(ids.getString(i));
            out.put(obj("studentId", pupil.getString("studentId"), "photoUrl", withBase(pupil.getString("photoUrl")),
                    "firstName", pupil.getString("firstName"), "lastName", pupil.getString("lastName")));
        }
        JSONObject d = new JSONObject();
        d.put("students", out);
        return ok("Students", d);
    }

    private Reply placeCheckIn(Map<String, String> p) throws Invalid, JSONException {
        String studentId = need(p, "studentId"), placeId = need(p, "placeId"), action = need(p, "actionType");
        JSONObject demo = data.getJSONObject("demo");
        boolean known = false;
        JSONArray ids = demo.getJSONArray("studentIds");
        for (int i = 0; i < ids.length(); i++) known |= ids.getString(i).equals(studentId);
        if (!known) throw new Invalid("Unknown student " + studentId);
        String place = demo.getJSONObject("places").optString(placeId, null);
        if (place == null) throw new Invalid("Unknown place " + placeId);
        oneOf(action, "actionType", "0", "1");
        placeCheckIns.add(obj("studentId", studentId, "placeId", placeId, "placeName", place, "actionType", action));
        return ok(action.equals("1") ? "Checked in at " + place : "Checked out of " + place, null);
    }

    private String page(String name) {
        if (name.equals("terms")) {
            return html("Terms and conditions", withBase(config.get("termsAndConditionsPageContent")));
        }
        if (name.equals("reset")) {
            return html("Reset your password", "<h2>Reset your password</h2><p>Your request has been received."
                    + " Your transport office will set a new password and send it to your phone.</p>");
        }
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    // ------------------------------------------------------------------ helpers

    private String userFor(String authorization) {
        String t = bareToken(authorization);
        return t == null ? null : tokens.get(t);
    }

    private static String bareToken(String authorization) {
        if (authorization == null) return null;
        String t = authorization.trim();
        if (t.regionMatches(true, 0, "Bearer ", 0, 7)) t = t.substring(7).trim();
        return t.isEmpty() ? null : t;
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String need(Map<String, String> p, String key) throws Invalid {
        String v = p.get(key);
        if (v == null || v.trim().isEmpty()) throw new Invalid("Missing parameter " + key);
        return v.trim();
    }

    private static String phone(String s) {
        return s.replaceAll("[\\s-]", "");
    }

    /** A cache date as "yyyy-MM-dd HH:mm:ss"; the zero sentinel gives "" (older than everything). */
    private static String cacheDate(String s, String key) throws Invalid {
        if (s.startsWith("0000-00-00")) return "";
        Matcher m = DATE.matcher(s);
        if (!m.matches()) throw new Invalid("Bad date in " + key + ": " + s);
        if (m.group(2) == null) return m.group(1) + " 00:00:00";
        return m.group(1) + " " + m.group(2) + ":" + m.group(3) + ":" + (m.group(4) == null ? "00" : m.group(4));
    }

    private static JSONArray array(String s, String key) throws Invalid {
        try {
            return new JSONArray(s);
        } catch (JSONException e) {
            throw new Invalid(key + " is not a JSON array");
        }
    }

    private static String field(JSONObject e, String key, String where) throws Invalid {
        if (e.isNull(key)) throw new Invalid(where + " lacks " + key);
        String v = e.optString(key).trim();
        if (v.isEmpty()) throw new Invalid(where + " lacks " + key);
        return v;
    }

    private static String number(JSONObject e, String key, String where) throws Invalid {
        String v = field(e, key, where);
        try {
            Double.parseDouble(v);
        } catch (NumberFormatException x) {
            throw new Invalid(where + ": " + key + " is not a number");
        }
        return v;
    }

    private static void oneOf(String v, String key, String... allowed) throws Invalid {
        for (String a : allowed) if (a.equals(v)) return;
        throw new Invalid("Bad " + key + " " + v);
    }

    private Trip trip(String userId, String tripId) throws Invalid {
        Trip t = trips.get(tripId);
        if (t == null || !t.userId.equals(userId)) throw new Invalid("Unknown trip " + tripId);
        return t;
    }

    private JSONObject assignedRoute(String userId, String routeId) throws Invalid, JSONException {
        JSONArray ids = driverWhere("userId", userId).getJSONArray("routeIds");
        for (int i = 0; i < ids.length(); i++) {
            if (ids.getString(i).equals(routeId)) return route(routeId);
        }
        throw new Invalid("Route " + routeId + " is not assigned to you");
    }

    private JSONObject pupilOnRoute(String routeId, String studentId) throws Invalid, JSONException {
        if (find(route(routeId).getJSONArray("pupils"), "studentId", studentId) == null) {
            throw new Invalid("Student " + studentId + " is not on route " + routeId);
        }
        return pupil(studentId);
    }

    private void stopOnRoute(String routeId, String stopId) throws Invalid, JSONException {
        if (find(route(routeId).getJSONArray("stops"), "stopId", stopId) == null) {
            throw new Invalid("Stop " + stopId + " is not on route " + routeId);
        }
    }

    private JSONObject route(String routeId) {
        try {
            JSONObject r = find(data.getJSONArray("routes"), "routeId", routeId);
            if (r == null) throw new IllegalArgumentException("Unknown route " + routeId);
            return r;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject pupil(String studentId) throws JSONException {
        return find(data.getJSONArray("pupils"), "studentId", studentId);
    }

    private JSONObject driverWhere(String key, String value) throws JSONException {
        return find(data.getJSONArray("drivers"), key, value);
    }

    private String schoolName(String schoolId) throws JSONException {
        return find(data.getJSONArray("schools"), "schoolId", schoolId).getString("schoolName");
    }

    private static String fullName(JSONObject pupil) throws JSONException {
        String middle = pupil.optString("middleName");
        return pupil.getString("firstName") + " " + (middle.isEmpty() ? "" : middle + " ") + pupil.getString("lastName");
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            if (value != null && value.equals(o.optString(key, null))) return o;
        }
        return null;
    }

    private static int indexOf(List<JSONObject> list, JSONObject rec, String... keys) {
        outer:
        for (int i = 0; i < list.size(); i++) {
            for (String k : keys) {
                if (!list.get(i).optString(k).equals(rec.optString(k))) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void upsert(List<JSONObject> list, JSONObject rec, String... keys) {
        int i = indexOf(list, rec, keys);
        if (i < 0) list.add(rec);
        else list.set(i, rec);
    }

    private String withBase(String s) {
        return s.replace("{base}", baseUrl);
    }

    private static JSONObject obj(String... kv) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject envelope(String errorCode, String msg, JSONArray d) {
        JSONObject o = obj("errorCode", errorCode, "msg", msg);
        try {
            o.put("data", d);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** errorCode 0; data is [d], or [] when d is null. */
    private static Reply ok(String msg, JSONObject d) {
        JSONArray array = new JSONArray();
        if (d != null) array.put(d);
        return new Reply(200, envelope("0", msg, array));
    }

    private static List<JSONObject> copy(List<JSONObject> list) {
        List<JSONObject> out = new ArrayList<>();
        try {
            for (JSONObject o : list) out.add(new JSONObject(o.toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    /** Fails fast on data the app could not use (see the app's parsing in Asyntask/ and Splash). */
    private void checkData() throws JSONException {
        for (String k : new String[]{"pushLocationTimer", "updateLastLocationTime", "intervalTimeForStudentOffBoardPickup",
                "intervalTimeForStudentOffBoardDropoff", "autoRouteSelectionTime", "checkinCheckoutServiceTime"}) {
            if (Integer.parseInt(config.get(k)) <= 0) throw new IllegalStateException(k + " must be above zero");
        }
        JSONArray langs = data.getJSONArray("languages");
        if (!langs.getJSONObject(0).getString("languageId").equals("1")) {
            throw new IllegalStateException("Language 1 must come first");
        }
        Set<String> labels = keys(langs.getJSONObject(0).getJSONObject("labels"));
        for (int i = 1; i < langs.length(); i++) {
            if (!keys(langs.getJSONObject(i).getJSONObject("labels")).equals(labels)) {
                throw new IllegalStateException("Language " + langs.getJSONObject(i).getString("languageId")
                        + " must define the same labels as language 1");
            }
        }
        Set<String> beacons = new HashSet<>();
        JSONArray pupils = data.getJSONArray("pupils");
        for (int i = 0; i < pupils.length(); i++) {
            if (!beacons.add(pupils.getJSONObject(i).getString("beaconName"))) {
                throw new IllegalStateException("Beacon names must be unique");
            }
        }
        JSONArray routes = data.getJSONArray("routes");
        for (int i = 0; i < routes.length(); i++) {
            JSONObject r = routes.getJSONObject(i);
            Set<String> numbers = new HashSet<>();
            JSONArray stops = r.getJSONArray("stops");
            for (int j = 0; j < stops.length(); j++) {
                if (!numbers.add(stops.getJSONObject(j).getString("stopNumber"))) {
                    throw new IllegalStateException("Route " + r.getString("routeId") + ": stopNumber must be unique");
                }
            }
            JSONArray links = r.getJSONArray("pupils");
            for (int j = 0; j < links.length(); j++) {
                JSONObject link = links.getJSONObject(j);
                if (pupil(link.getString("studentId")) == null || find(stops, "stopId", link.getString("stopId")) == null) {
                    throw new IllegalStateException("Route " + r.getString("routeId") + ": unknown pupil or stop in " + link);
                }
            }
        }
    }

    private static Set<String> keys(JSONObject o) {
        Set<String> s = new HashSet<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) s.add(it.next());
        return s;
    }
}
