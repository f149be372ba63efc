/*
 * Stand-in for the app's server: a small HTTPS server (JDK HttpsServer) on 127.0.0.1 for runs and
 * tests on this host. It does the work of every path the app posts to on its own data, a JSON file
 * of organisations (name, key, users, team, patients) and a notification, and keeps what it
 * receives in memory and in a store folder.
 */
package com.miviza.wounddesk.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    public static final String AUTH = "/modules/auth/auth-v2.php";
    public static final String TEAM = "/modules/team/json_team-v2.php";
    public static final String PATIENTS = "/modules/patients/json_patients-v2.php";
    public static final String NOTIFICATION = "/modules/notifications/app-notification-v2.php";
    public static final String CONSULTATION = "/modules/consultations/insert-v2.php";
    public static final String IMAGES = "/modules/images/upload-v2.php";
    public static final String FEEDBACK = "/modules/feedback/feedback-v2.php";
    public static final String SUPPORT = "/modules/support/support-v2.php";
    public static final String LOGGING = "/modules/logging/logger.php";

    /** Login answer for a device without a valid registration (the app shows its own message). */
    public static final int ERROR_REGISTRATION = 1311;
    public static final int ERROR_USER = 1312;
    public static final int ERROR_ORGANISATION = 1301;

    private static final String ALPHANUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;
    private File storeDir;
    private JsonObject data;

    /** registration id -> {id, organisation, key, secret, device_id, country, domain} */
    private final Map<String, JsonObject> registrations = new LinkedHashMap<>();
    /** access token -> {registration, organisation, member, token} */
    private final Map<String, JsonObject> sessions = new HashMap<>();

    private final List<JsonObject> reports = new ArrayList<>();
    private final List<File> uploads = new ArrayList<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final List<JsonObject> support = new ArrayList<>();
    private final List<JsonObject> logs = new ArrayList<>();

    // ------------------------------------------------------------------------
    // Start / stop
    // ------------------------------------------------------------------------

    public int start(File dataJson, File storeDir) throws IOException, GeneralSecurityException {
        return start(dataJson, storeDir, 0);
    }

    /**
     * Loads the data, the registrations kept in storeDir, and starts on 127.0.0.1 (port 0: a free
     * one) with the key of the system property stub.keystore (JKS, password changeit).
     */
    public synchronized int start(File dataJson, File storeDir, int port) throws IOException, GeneralSecurityException {
        this.storeDir = storeDir;
        storeDir.mkdirs();
        data = readJson(dataJson).getAsJsonObject();
        File regFile = new File(storeDir, "registrations.json");
        if (regFile.isFile()) {
            for (JsonElement e : readJson(regFile).getAsJsonArray()) {
                registrations.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
            }
        }

        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        return getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** What a user types as the domain on the register screen. */
    public String getDomain() {
        return "127.0.0.1:" + getPort();
    }

    /** The value for Config.APP_DOMAIN. */
    public String getAppDomain() {
        return "https://" + getDomain();
    }

    // ------------------------------------------------------------------------
    // What was stored
    // ------------------------------------------------------------------------

    public synchronized List<JsonObject> getReports() { return new ArrayList<>(reports); }
    public synchronized List<File> getUploads() { return new ArrayList<>(uploads); }
    public synchronized List<JsonObject> getFeedback() { return new ArrayList<>(feedback); }
    public synchronized List<JsonObject> getSupport() { return new ArrayList<>(support); }
    public synchronized List<JsonObject> getLogs() { return new ArrayList<>(logs); }
    public synchronized List<JsonObject> getRegistrations() { return new ArrayList<>(registrations.values()); }
    public synchronized int getSessionCount() { return sessions.size(); }

    /** A patient as the server holds it now (with consultations added), or null. */
    public synchronized JsonObject getPatient(String id) {
        for (JsonElement o : data.getAsJsonArray("organisations")) {
            JsonObject p = find(o.getAsJsonObject().getAsJsonArray("patients"), "id", id);
            if (p != null) return p.deepCopy();
        }
        return null;
    }

    // ------------------------------------------------------------------------
    // Requests
    // ------------------------------------------------------------------------

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        JsonObject reply;
        try {
            if (path.equals(IMAGES)) {
                reply = upload(body, exchange.getRequestHeaders().getFirst("Content-Type"));
            } else {
                JsonObject in = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                switch (path) {
                    case AUTH: reply = auth(in); break;
                    case TEAM: reply = data(in, "teamData"); break;
                    case PATIENTS: reply = data(in, "patientData"); break;
                    case NOTIFICATION: reply = data(in, "notificationData"); break;
                    case CONSULTATION: reply = consultation(in); break;
                    case FEEDBACK: reply = keep(in, feedback, "feedback"); break;
                    case SUPPORT: reply = keep(in, support, "support"); break;
                    case LOGGING: reply = keep(in, logs, "logging"); break;
                    default:
                        send(exchange, 404, "{\"success\":0,\"message\":\"not found\"}");
                        return;
                }
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            reply = result(0, "bad request: " + e.getMessage());
        }
        send(exchange, 200, gson.toJson(reply));
    }

    private JsonObject auth(JsonObject in) throws IOException, GeneralSecurityException {
        String tag = str(in, "tag");
        if ("register".equals(tag)) return register(in);
        if ("login".equals(tag)) return login(in);
        if ("logout".equals(tag)) {
            JsonObject r = result(sessions.remove(str(in, "secret")) != null ? 1 : 0, "logout");
            r.addProperty("tag", tag);
            return r;
        }
        return result(0, "unknown tag " + tag);
    }

    /** Checks the organisation's name and key, issues a secret and id for the device. */
    private JsonObject register(JsonObject in) throws IOException {
        JsonObject rd = in.has("register_data") ? in.getAsJsonObject("register_data") : new JsonObject();
        String name = str(rd, "registerName"), key = str(rd, "registerKey");
        JsonObject org = null;
        for (JsonElement e : data.getAsJsonArray("organisations")) {
            JsonObject o = e.getAsJsonObject();
            if (name != null && name.trim().equalsIgnoreCase(str(o, "name")) && str(o, "key").equals(key)) org = o;
        }
        JsonObject r = result(0, "unknown organisation or key");
        r.addProperty("tag", "register");
        if (org == null) {
            r.addProperty("errorCode", ERROR_ORGANISATION);
            return r;
        }
        // a device registers once: an earlier registration of it (and its sessions) ends here
        String device = str(in, "device_id");
        for (Iterator<JsonObject> it = registrations.values().iterator(); it.hasNext(); ) {
            if (device != null && device.equals(str(it.next(), "device_id"))) it.remove();
        }
        sessions.values().removeIf(s -> !registrations.containsKey(str(s, "registration")));

        JsonObject reg = new JsonObject();
        reg.addProperty("id", randomString("0123456789", 10));
        reg.addProperty("organisation", str(org, "id"));
        reg.addProperty("key", key);
        reg.addProperty("secret", randomString(ALPHANUM, 16));
        reg.addProperty("device_id", device);
        reg.addProperty("country", str(in, "country"));
        reg.addProperty("domain", str(rd, "registerDomain"));
        registrations.put(str(reg, "id"), reg);
        JsonArray all = new JsonArray();
        for (JsonObject o : registrations.values()) all.add(o);
        write(new File(storeDir, "registrations.json"), gson.toJson(all) + "\n", false);

        r.addProperty("success", 1);
        r.addProperty("error", 0);
        r.addProperty("message", "registered");
        r.addProperty("secret", str(reg, "secret"));
        r.addProperty("id", str(reg, "id"));
        return r;
    }

    /** Checks the registered device and the user's name and password; answers a token and the user. */
    private JsonObject login(JsonObject in) throws GeneralSecurityException {
        JsonObject r = result(0, "");
        r.addProperty("tag", "login");
        JsonObject reg = registrations.get(str(in, "id"));
        if (reg == null || !str(reg, "secret").equals(str(in, "secret"))
                || !String.valueOf(str(reg, "device_id")).equals(str(in, "device_id"))) {
            r.addProperty("errorCode", ERROR_REGISTRATION);
            r.addProperty("message", "device not registered");
            return r;
        }
        JsonObject org = organisation(str(reg, "organisation"));
        JsonObject user = in.has("user_data") ? in.getAsJsonObject("user_data") : new JsonObject();
        JsonObject account = find(org.getAsJsonArray("users"), "name", str(user, "userName"));
        if (account == null || !str(account, "password").equals(str(user, "userPassword"))) {
            r.addProperty("errorCode", ERROR_USER);
            r.addProperty("message", "wrong user name or password");
            return r;
        }
        // 24 characters: not a whole number of AES blocks, so every zero-padding reads it alike
        String token = randomString("0123456789abcdef", 24);
        JsonObject session = new JsonObject();
        session.addProperty("registration", str(reg, "id"));
        session.addProperty("organisation", str(org, "id"));
        session.addProperty("member", str(account, "member"));
        session.addProperty("token", token);
        sessions.put(accessToken(str(reg, "key"), str(reg, "secret"), token), session);

        r.addProperty("success", 1);
        r.addProperty("error", 0);
        r.addProperty("message", "signed in");
        r.addProperty("token", token);
        r.add("user", find(org.getAsJsonArray("team"), "id", str(account, "member")).deepCopy());
        return r;
    }

    /** teamData, patientData or notificationData for a valid access token. */
    private JsonObject data(JsonObject in, String field) {
        JsonObject session = sessions.get(str(in, "secret"));
        if (session == null) return loggedOut();
        JsonObject org = organisation(str(session, "organisation"));
        JsonObject r = result(1, field);
        r.addProperty("tag", str(in, "tag"));
        if (field.equals("teamData")) r.add(field, org.getAsJsonArray("team").deepCopy());
        if (field.equals("patientData")) r.add(field, org.getAsJsonArray("patients").deepCopy());
        if (field.equals("notificationData")) r.add(field, data.getAsJsonObject("notification").deepCopy());
        return r;
    }

    /** Stores the report and adds its consultation, newest first, to the patient. */
    private JsonObject consultation(JsonObject report) throws IOException {
        JsonObject session = sessions.get(str(report, "accessToken"));
        if (session == null) return loggedOut();
        JsonObject org = organisation(str(session, "organisation"));
        JsonObject p = report.has("patient") ? report.getAsJsonObject("patient") : new JsonObject();
        JsonObject patient = find(org.getAsJsonArray("patients"), "id", str(p, "patientId"));
        if (patient == null) return result(0, "unknown patient");

        int id = 0;
        for (JsonElement e : org.getAsJsonArray("patients")) {
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("consultations")) {
                id = Math.max(id, Integer.parseInt(str(c.getAsJsonObject(), "id")));
            }
        }
        JsonObject member = find(org.getAsJsonArray("team"), "id", str(session, "member"));
        long seconds = report.has("timestamp") && report.get("timestamp").getAsLong() > 0
                ? report.get("timestamp").getAsLong() : System.currentTimeMillis() / 1000;
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonObject scores = report.has("scores") ? report.getAsJsonObject("scores") : new JsonObject();
        JsonObject cls = report.has("classification") ? report.getAsJsonObject("classification") : new JsonObject();
        String level = key(cls, "subClass");
        if (level.isEmpty()) level = key(cls, "mainClass");
        JsonObject picture = report.has("picture") ? report.getAsJsonObject("picture") : new JsonObject();

        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(id + 1));
        c.addProperty("nurse", str(member, "firstname") + " " + str(member, "lastname"));
        c.addProperty("dateadded", now);
        c.addProperty("datechanged", now);
        c.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000)));
        c.addProperty("score", scores.has("scoreValue") ? scores.get("scoreValue").getAsString() : "-1");
        c.addProperty("level", level);
        c.addProperty("size", picture.has("wound_size") ? picture.get("wound_size").getAsString() : "");
        patient.getAsJsonArray("consultations").asList().add(0, c);

        reports.add(report);
        write(new File(storeDir, "reports/report-" + reports.size() + ".json"), gson.toJson(report) + "\n", false);
        return result(1, "consultation " + str(c, "id") + " saved");
    }

    /** Multipart: secret (access token), tag, file. Stores the file under its own name. */
    private JsonObject upload(byte[] body, String contentType) throws IOException {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
        if (!m.find()) return result(0, "no multipart");
        byte[] boundary = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        String secret = null, fileName = null;
        byte[] content = null;
        for (int pos = indexOf(body, boundary, 0); pos >= 0; ) {
            int start = pos + boundary.length + 2;
            int next = indexOf(body, boundary, start);
            if (next < 0) break;
            int h = indexOf(body, headEnd, start);
            String head = new String(body, start, h - start, StandardCharsets.UTF_8);
            byte[] part = Arrays.copyOfRange(body, h + 4, next - 2);
            String name = attribute(head, "name"), file = attribute(head, "filename");
            if ("secret".equals(name)) secret = new String(part, StandardCharsets.UTF_8);
            if ("file".equals(name)) { fileName = file; content = part; }
            pos = next;
        }
        if (sessions.get(secret) == null) return loggedOut();
        if (fileName == null || content == null) return result(0, "no file");
        File f = new File(storeDir, "uploads/" + new File(fileName).getName());
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        uploads.add(f);
        return result(1, "uploaded " + f.getName());
    }

    /** Feedback, support tickets and log entries: kept as they come. */
    private JsonObject keep(JsonObject in, List<JsonObject> list, String name) throws IOException {
        list.add(in);
        write(new File(storeDir, name + ".jsonl"), gson.toJson(in) + "\n", true);
        return result(1, name + " received");
    }

    // ------------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------------

    /** The app's access token: hex of AES/CBC/NoPadding(key, iv = secret) over the zero-padded token. */
    static String accessToken(String key, String secret, String token) throws GeneralSecurityException {
        byte[] text = token.getBytes(StandardCharsets.UTF_8);
        byte[] padded = Arrays.copyOf(text, (text.length + 15) / 16 * 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(secret.getBytes(StandardCharsets.UTF_8)));
        StringBuilder sb = new StringBuilder();
        for (byte b : cipher.doFinal(padded)) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private JsonObject organisation(String id) {
        return find(data.getAsJsonArray("organisations"), "id", id);
    }

    private static JsonObject find(JsonArray array, String field, String value) {
        if (array == null || value == null) return null;
        for (JsonElement e : array) {
            if (value.equals(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }

    private static String key(JsonObject classification, String part) {
        String k = classification.has(part) ? str(classification.getAsJsonObject(part), "key") : null;
        return k == null ? "" : k;
    }

    private static JsonObject result(int success, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("success", success);
        r.addProperty("error", success == 1 ? 0 : 1);
        r.addProperty("logout", 0);
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject loggedOut() {
        JsonObject r = result(0, "invalid token");
        r.addProperty("logout", 1);
        return r;
    }

    private String randomString(String chars, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private static String attribute(String head, String name) {
        Matcher m = Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static JsonElement readJson(File file) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private static void write(File file, String text, boolean append) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** StubServer data.json storeDir [port]; needs -Dstub.keystore=target/stub-server.jks. */
    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer();
        s.start(new File(args[0]), new File(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("Stub server on https://" + s.getDomain() + " (register domain " + s.getDomain() + ")");
    }
}
