/*
 * Stand-in for the app's own backend (the SMAndroid API), on http://localhost:8180/.
 * It answers the calls of com.renrador.smandroid: POST api/syncResources (only what changed
 * against the client's list, DELETED for what the client holds and it no longer has),
 * GET api/updatesByTags (limit, tags, before), GET api/gmt, GET api/audit (records the action
 * header), POST push/register (deviceId, tags form), GET tvchannel, POST newsletter?email=,
 * and GET images/... and staticmap (plain placeholder PNGs; the map queries are recorded).
 * Its data are the files in stubs/data/app/; "{{now+2d}}" style tokens in them become dates
 * relative to the moment they are loaded ("{{now-1h|yyyy-MM-dd'T'HH:mm:ss}}" picks a pattern).
 * Tests change what it holds with putResource / deleteResource / setTvChannel / addContentItem, set its clock
 * apart from the machine's with setClockOffset, and read what it received.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps all served data in static fields shared by the request handler and the test-facing
 * methods: resources and content items are guarded by the class lock, and the logs of received
 * calls sit in synchronized wrappers that the accessors copy out. start calls reset before
 * binding, so the data files are reloaded even when the port is taken; server then stays null, and
 * a later start tries again. handle picks a route by path and turns any exception into a 500 that
 * carries the exception text. Checksums are MD5 hex: of the payload for a resource, of the asked
 * resources' checksums joined in insertion order for a sync set, and of the page's item ids, each
 * followed by a comma, for content.
 */
public class AppApiServer {

    public static final int PORT = 8180;
    static final String SERVER_DATE = "yyyyMMdd'T'HH:mm:ss";
    private static final Pattern TOKEN = Pattern.compile("\\{\\{now(?:([+-]\\d+)([dhm]))?(?:\\|([^}]+))?\\}\\}");

    private static HttpServer server;
    /** Held resources by "TYPE|id": {id, type, payload (JSON text)}. */
    private static final Map<String, JsonObject> resources = new LinkedHashMap<>();
    private static final List<JsonObject> contentItems = new ArrayList<>();
    private static volatile String tvChannel;
    private static volatile long clockOffsetMillis;
    private static final List<String> auditActions = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, String> pushRegistrations = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final List<String> newsletterEmails = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> staticMaps = Collections.synchronizedList(new ArrayList<>());

    /** Starts the server once; if the port is taken, another copy is assumed to run. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        reset();
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        } catch (BindException e) {
            return;
        }
        StandIn.serve(s, AppApiServer::handle, "AppApiServer");
        server = s;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("App API stand-in on http://localhost:" + PORT + "/");
    }

    /** Reloads the data files and forgets what was received. */
    public static synchronized void reset() throws IOException {
        File dir = dataDir();
        resources.clear();
        for (JsonElement e : load(new File(dir, "resources.json")).getAsJsonArray("resources")) {
            JsonObject r = e.getAsJsonObject();
            putResource(r.get("type").getAsString(), r.get("id").getAsString(), r.get("payload").toString());
        }
        contentItems.clear();
        for (JsonElement e : load(new File(dir, "content.json")).getAsJsonArray("items")) {
            contentItems.add(e.getAsJsonObject());
        }
        JsonObject tv = load(new File(dir, "tvchannel.json"));
        tv.remove("_about");
        tvChannel = tv.toString();
        clockOffsetMillis = 0;
        auditActions.clear();
        pushRegistrations.clear();
        newsletterEmails.clear();
        staticMaps.clear();
    }

    /** Adds or replaces a resource; its checksum follows its payload. */
    public static synchronized void putResource(String type, String id, String payloadJson) {
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("type", type);
        r.addProperty("payload", payloadJson);
        r.addProperty("checksum", md5(payloadJson));
        resources.put(type + "|" + id, r);
    }

    /** Replaces the TV channel feed served at /tvchannel. */
    public static synchronized void setTvChannel(String json) {
        tvChannel = json;
    }

    /** Sets the server's clock (what gmt answers) this far from the machine's. */
    public static synchronized void setClockOffset(long millis) {
        clockOffsetMillis = millis;
    }

    /** Adds a content item (as in content.json) for updatesByTags to serve. */
    public static synchronized void addContentItem(String itemJson) {
        contentItems.add(JsonParser.parseString(itemJson).getAsJsonObject());
    }

    public static synchronized void deleteResource(String type, String id) {
        resources.remove(type + "|" + id);
    }

    /** The payload of a held resource, or null. */
    public static synchronized String getPayload(String type, String id) {
        JsonObject r = resources.get(type + "|" + id);
        return r == null ? null : r.get("payload").getAsString();
    }

    /** The action headers of the audit calls received, in order. */
    public static List<String> auditActions() {
        synchronized (auditActions) {
            return new ArrayList<>(auditActions);
        }
    }

    /** Push registrations received: device id to tags. */
    public static Map<String, String> pushRegistrations() {
        synchronized (pushRegistrations) {
            return new LinkedHashMap<>(pushRegistrations);
        }
    }

    public static List<String> newsletterEmails() {
        synchronized (newsletterEmails) {
            return new ArrayList<>(newsletterEmails);
        }
    }

    /** The queries of the static maps asked for (center, size, markers, key), in order. */
    public static List<String> staticMaps() {
        synchronized (staticMaps) {
            return new ArrayList<>(staticMaps);
        }
    }

    static File dataDir() {
        return new File(System.getProperty("stubs.dir", "stubs"), "data/app");
    }

    private static JsonObject load(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        Matcher m = TOKEN.matcher(text);
        StringBuffer out = new StringBuffer();
        long now = System.currentTimeMillis();
        while (m.find()) {
            long offset = 0;
            if (m.group(1) != null) {
                long unit = m.group(2).equals("d") ? 86400000L : m.group(2).equals("h") ? 3600000L : 60000L;
                offset = Long.parseLong(m.group(1)) * unit;
            }
            m.appendReplacement(out, Matcher.quoteReplacement(format(new Date(now + offset), m.group(3) == null ? SERVER_DATE : m.group(3))));
        }
        m.appendTail(out);
        return JsonParser.parseString(out.toString()).getAsJsonObject();
    }

    static String format(Date date, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(date);
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, List<String>> query = parseQuery(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod();
            if (path.equals("/api/syncResources") && method.equals("POST")) {
                send(ex, 200, "application/json", syncResources(first(query, "type"), body(ex)).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/updatesByTags")) {
                send(ex, 200, "application/json", updatesByTags(query).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/gmt")) {
                send(ex, 200, "text/plain", format(new Date(System.currentTimeMillis() + clockOffsetMillis), SERVER_DATE).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/api/audit")) {
                String action = ex.getRequestHeaders().getFirst("action");
                auditActions.add(action == null ? "" : action);
                send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/push/register") && method.equals("POST")) {
                Map<String, List<String>> form = parseQuery(body(ex));
                String deviceId = first(form, "deviceId");
                if (deviceId == null) {
                    send(ex, 400, "text/plain", "deviceId missing".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                pushRegistrations.put(deviceId, first(form, "tags"));
                send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/tvchannel")) {
                send(ex, 200, "application/json", tvChannel.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/newsletter") && method.equals("POST")) {
                newsletterEmails.add(first(query, "email"));
                send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/") || path.equals("/staticmap")) {
                if (path.equals("/staticmap")) {
                    staticMaps.add(URLDecoder.decode(ex.getRequestURI().getRawQuery(), "UTF-8"));
                }
                String png = path.equals("/staticmap") ? "map.png" : "image.png";
                send(ex, 200, "image/png", Files.readAllBytes(new File(dataDir(), png).toPath()));
            } else {
                send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Answers with the held resources of the asked types that the client lacks or holds with
     * another checksum, and DELETED for each client resource (of those types) no longer held.
     */
    static synchronized String syncResources(String types, String body) {
        Set<String> asked = new HashSet<>();
        for (String t : (types == null ? "" : types).split(",")) {
            asked.add(t.trim().toUpperCase(Locale.ENGLISH));
        }
        Map<String, String> client = new LinkedHashMap<>();
        if (body != null && !body.trim().isEmpty()) {
            for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
                JsonObject r = e.getAsJsonObject();
                String checksum = r.has("checksum") && !r.get("checksum").isJsonNull() ? r.get("checksum").getAsString() : "";
                client.put(key(r), checksum);
            }
        }
        JsonArray set = new JsonArray();
        StringBuilder all = new StringBuilder();
        for (JsonObject r : resources.values()) {
            if (!asked.contains(r.get("type").getAsString().toUpperCase(Locale.ENGLISH))) {
                continue;
            }
            String checksum = r.get("checksum").getAsString();
            all.append(checksum);
            if (!checksum.equals(client.get(key(r)))) {
                JsonObject out = r.deepCopy();
                out.addProperty("status", "ACTIVE");
                set.add(out);
            }
        }
        for (String k : client.keySet()) {
            String[] typeId = k.split("\\|", 2);
            if (asked.contains(typeId[0]) && !containsKey(typeId[0], typeId[1])) {
                JsonObject gone = new JsonObject();
                gone.addProperty("id", typeId[1]);
                gone.addProperty("type", typeId[0]);
                gone.addProperty("status", "DELETED");
                set.add(gone);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("resourceSet", set);
        reply.addProperty("resourceSetChecksum", md5(all.toString()));
        return reply.toString();
    }

    private static boolean containsKey(String upperType, String id) {
        for (JsonObject r : resources.values()) {
            if (r.get("type").getAsString().equalsIgnoreCase(upperType) && r.get("id").getAsString().equals(id)) {
                return true;
            }
        }
        return false;
    }

    private static String key(JsonObject r) {
        return r.get("type").getAsString().toUpperCase(Locale.ENGLISH) + "|" + r.get("id").getAsString();
    }

    /**
     * Items carrying any of the asked tags, newest first, older than "before" when given, at most
     * "limit" of them. Tags may come repeated or comma-separated.
     */
    static synchronized String updatesByTags(Map<String, List<String>> query) throws Exception {
        Set<String> tags = new HashSet<>();
        for (String t : query.getOrDefault("tags", Collections.emptyList())) {
            tags.addAll(Arrays.asList(t.split(",")));
        }
        String before = first(query, "before");
        int limit = first(query, "limit") == null ? Integer.MAX_VALUE : Integer.parseInt(first(query, "limit"));
        List<JsonObject> matches = new ArrayList<>();
        for (JsonObject item : contentItems) {
            boolean tagged = false;
            for (JsonElement t : item.getAsJsonArray("tags")) {
                tagged |= tags.contains(t.getAsString());
            }
            // server dates sort as text
            if (tagged && (before == null || item.get("modified").getAsString().compareTo(before) < 0)) {
                matches.add(item);
            }
        }
        matches.sort((a, b) -> b.get("modified").getAsString().compareTo(a.get("modified").getAsString()));
        List<JsonObject> page = matches.subList(0, Math.min(limit, matches.size()));
        JsonArray items = new JsonArray();
        StringBuilder ids = new StringBuilder();
        for (JsonObject item : page) {
            items.add(item);
            ids.append(item.get("itemId").getAsString()).append(',');
        }
        JsonObject content = new JsonObject();
        if (!page.isEmpty()) {
            content.addProperty("earliestModified", page.get(page.size() - 1).get("modified").getAsString());
            content.addProperty("lastModified", page.get(0).get("modified").getAsString());
        }
        content.addProperty("contentChecksum", md5(ids.toString()));
        content.add("contentItem", items);
        JsonObject updates = new JsonObject();
        JsonObject conf = resources.get("CONFIGURATION|1");
        updates.addProperty("configurationChecksum", conf == null ? null : conf.get("checksum").getAsString());
        updates.add("content", content);
        JsonObject reply = new JsonObject();
        reply.add("updates", updates);
        return new Gson().toJson(reply);
    }

    static Map<String, List<String>> parseQuery(String raw) throws IOException {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return out;
    }

    private static String first(Map<String, List<String>> map, String key) {
        List<String> values = map.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
