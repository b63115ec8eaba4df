/*
 * Stand-in for the MiFi router's web interface, for runs and tests: the goform read and write
 * endpoints, the /cgi-bin/ upload and the shared files under /mmc2. It is not the router; it keeps
 * the router's fields in memory, seeded from a JSON file (stubs/device/state.json) and a share
 * folder copied to a temporary directory, and every write the app sends changes what the matching
 * read returns. It binds 127.0.0.1 only.
 */
package device;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public class RouterStandIn {

    private static final String GET_PATH = "/goform/goform_get_cmd_process";
    private static final String SET_PATH = "/goform/goform_set_cmd_process";
    private static final String UPLOAD_PATH = "/cgi-bin/";
    private static final String MMC2 = "/mmc2";

    /** Structured state keys; every other key is a plain string field. */
    public static final String MESSAGES = "messages";
    public static final String STATION_LIST = "station_list";
    public static final String USSD_REPLIES = "ussd_replies";

    private final Gson gson = new Gson();
    private final Object lock = new Object();
    private final JsonObject seed;
    private final File shareRoot;
    private final List<String> log = new ArrayList<>();
    /** Key (goformId, cmd key, "UPLOAD", "DOWNLOAD" or "*") -> HTTP status; 0 = failure body. */
    private final Map<String, Integer> failures = new HashMap<>();

    private Map<String, String> fields;
    private List<Map<String, String>> messages;
    private List<Map<String, String>> stations;
    private Map<String, Map<String, String>> ussdReplies;
    private int nextSmsId;

    private HttpServer server;
    private ExecutorService executor;

    private RouterStandIn(JsonObject seed, File shareRoot) {
        this.seed = seed;
        this.shareRoot = shareRoot;
        loadSeed();
    }

    // ---------------------------------------------------------------- start / stop

    /** Starts on 127.0.0.1 on a free port. shareDir (may be null) is copied to a temp folder. */
    public static RouterStandIn start(File stateJson, File shareDir) throws IOException {
        return start(stateJson, shareDir, 0);
    }

    public static RouterStandIn start(File stateJson, File shareDir, int port) throws IOException {
        JsonObject seed = JsonParser.parseString(
                new String(Files.readAllBytes(stateJson.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        Path root = Files.createTempDirectory("router-share");
        if (shareDir != null && shareDir.isDirectory()) {
            copyTree(shareDir.toPath(), root);
        }
        RouterStandIn router = new RouterStandIn(seed, root.toFile());
        router.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        router.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "router-stand-in");
            t.setDaemon(true);
            return t;
        });
        router.server.setExecutor(router.executor);
        router.server.createContext("/", router::handle);
        router.server.start();
        return router;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Stops the server and deletes the temporary share folder. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        deleteTree(shareRoot.toPath());
    }

    /** The folder that the router path /mmc2 maps to (a temporary copy of the seed share folder). */
    public File shareRoot() {
        return shareRoot;
    }

    /** Args: state json, share dir, optional port. Prints the base URL and serves until killed. */
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: RouterStandIn <state.json> <share dir> [port]");
            System.exit(2);
        }
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        RouterStandIn router = start(new File(args[0]), new File(args[1]), port);
        Runtime.getRuntime().addShutdownHook(new Thread(router::stop));
        System.out.println(router.baseUrl());
        System.out.flush();
    }

    // ---------------------------------------------------------------- state access for tests

    /**
     * A plain field as a string ("" when unknown). "sms_unread_num" is counted from the messages;
     * "messages", "station_list" and "ussd_replies" come back as JSON text.
     */
    public String get(String key) {
        synchronized (lock) {
            return value(key);
        }
    }

    /** Sets a plain field; "messages", "station_list" and "ussd_replies" take JSON text. */
    public void set(String key, String value) {
        synchronized (lock) {
            if (MESSAGES.equals(key)) {
                messages = gson.fromJson(value, new TypeToken<List<Map<String, String>>>() {}.getType());
                nextSmsId = maxSmsId() + 1;
            } else if (STATION_LIST.equals(key)) {
                stations = gson.fromJson(value, new TypeToken<List<Map<String, String>>>() {}.getType());
            } else if (USSD_REPLIES.equals(key)) {
                ussdReplies = gson.fromJson(value, new TypeToken<Map<String, Map<String, String>>>() {}.getType());
            } else {
                fields.put(key, value);
            }
        }
    }

    /** Copy of the held messages (keys id, number, tag, date, content), in id order. */
    public List<Map<String, String>> messages() {
        synchronized (lock) {
            List<Map<String, String>> copy = new ArrayList<>();
            for (Map<String, String> m : sortedMessages()) {
                copy.add(new LinkedHashMap<>(m));
            }
            return copy;
        }
    }

    /** Adds a message as if the router received or stored it (tag "1" = unread inbound); returns its id. */
    public String addSms(String number, String tag, String date, String content) {
        synchronized (lock) {
            return storeSms(number, tag, date, content);
        }
    }

    /** The request log: "METHOD path[ goformId=X][ cmd=Y]", oldest first. */
    public List<String> requests() {
        synchronized (lock) {
            return new ArrayList<>(log);
        }
    }

    /**
     * The next request with this key is answered with failure: a set (key = goformId, or "*" for
     * any set) gets the failure body the app parses ({"result":"failure"}; LOGIN {"result":"3"};
     * WIFI_MAC_FILTER a non-object body; GOFORM_HTTPSHARE_CHECK_FILE {"result":"failure"}); a read
     * (key = any key in cmd, e.g. "station_list") gets HTTP 500; "UPLOAD" fails the next /cgi-bin/
     * upload with {"result":"failure"}; "DOWNLOAD" the next /mmc2 file GET with HTTP 404.
     */
    public void failNext(String key) {
        synchronized (lock) {
            failures.put(key, 0);
        }
    }

    /** The next request with this key (as in failNext) is answered with this HTTP status. */
    public void failNextStatus(String key, int httpStatus) {
        synchronized (lock) {
            failures.put(key, httpStatus);
        }
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed() {
        fields = new LinkedHashMap<>();
        JsonObject f = seed.has("fields") ? seed.getAsJsonObject("fields") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : f.entrySet()) {
            fields.put(e.getKey(), text(e.getValue()));
        }
        messages = new ArrayList<>();
        if (seed.has(MESSAGES)) {
            for (JsonElement e : seed.getAsJsonArray(MESSAGES)) {
                messages.add(stringMap(e.getAsJsonObject()));
            }
        }
        stations = new ArrayList<>();
        if (seed.has(STATION_LIST)) {
            for (JsonElement e : seed.getAsJsonArray(STATION_LIST)) {
                stations.add(stringMap(e.getAsJsonObject()));
            }
        }
        ussdReplies = new LinkedHashMap<>();
        if (seed.has(USSD_REPLIES)) {
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject(USSD_REPLIES).entrySet()) {
                ussdReplies.put(e.getKey(), stringMap(e.getValue().getAsJsonObject()));
            }
        }
        nextSmsId = maxSmsId() + 1;
    }

    private static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static Map<String, String> stringMap(JsonObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            m.put(e.getKey(), text(e.getValue()));
        }
        return m;
    }

    private int maxSmsId() {
        int max = 0;
        for (Map<String, String> m : messages) {
            max = Math.max(max, toInt(m.get("id"), 0));
        }
        return max;
    }

    private static int toInt(String s, int dflt) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    private String field(String key) {
        String v = fields.get(key);
        return v == null ? "" : v;
    }

    private String value(String key) {
        switch (key) {
            case "sms_unread_num":
                int unread = 0;
                for (Map<String, String> m : messages) {
                    if ("1".equals(m.get("tag"))) {
                        unread++;
                    }
                }
                return String.valueOf(unread);
            case MESSAGES:
                return gson.toJson(sortedMessages());
            case STATION_LIST:
                return gson.toJson(stations);
            case USSD_REPLIES:
                return gson.toJson(ussdReplies);
            default:
                return field(key);
        }
    }

    private List<Map<String, String>> sortedMessages() {
        List<Map<String, String>> list = new ArrayList<>(messages);
        list.sort(Comparator.comparingInt(m -> toInt(m.get("id"), 0)));
        return list;
    }

    private String storeSms(String number, String tag, String date, String content) {
        String id = String.valueOf(nextSmsId++);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("number", number == null ? "" : number);
        m.put("tag", tag);
        m.put("date", date == null ? "" : date);
        m.put("content", content == null ? "" : content);
        messages.add(m);
        return id;
    }

    /** Consumes a failure set for one of the keys; returns null when none is set. */
    private Integer takeFailure(String... keys) {
        for (String k : keys) {
            if (k != null && failures.containsKey(k)) {
                return failures.remove(k);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    private static final class Reply {
        final int status;
        final byte[] body;
        final String type;

        Reply(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }

        static Reply json(JsonElement e) {
            return new Reply(200, e.toString().getBytes(StandardCharsets.UTF_8), "application/json;charset=utf-8");
        }

        static Reply text(int status, String s) {
            return new Reply(status, s.getBytes(StandardCharsets.UTF_8), "text/plain;charset=utf-8");
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (GET_PATH.equals(path) || SET_PATH.equals(path)) {
                Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (body.length > 0 && (type == null || type.contains("x-www-form-urlencoded"))) {
                    params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
                }
                synchronized (lock) {
                    StringBuilder entry = new StringBuilder(method).append(' ').append(path);
                    if (params.containsKey("goformId")) {
                        entry.append(" goformId=").append(params.get("goformId"));
                    }
                    if (params.containsKey("cmd")) {
                        entry.append(" cmd=").append(params.get("cmd"));
                    }
                    log.add(entry.toString());
                    reply = GET_PATH.equals(path) ? read(params) : write(params);
                }
            } else if (path.startsWith(UPLOAD_PATH) && "POST".equals(method)) {
                synchronized (lock) {
                    log.add(method + " " + path);
                    reply = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                }
            } else if ((path.equals(MMC2) || path.startsWith(MMC2 + "/")) && "GET".equals(method)) {
                synchronized (lock) {
                    log.add(method + " " + path);
                    reply = download(path);
                }
            } else {
                synchronized (lock) {
                    log.add(method + " " + path);
                }
                reply = Reply.text(404, "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static JsonObject result(String value) {
        JsonObject o = new JsonObject();
        o.addProperty("result", value);
        return o;
    }

    // ---------------------------------------------------------------- reads

    private Reply read(Map<String, String> p) {
        String cmd = p.getOrDefault("cmd", "");
        List<String> keys = new ArrayList<>();
        for (String k : cmd.split(",")) {
            if (!k.trim().isEmpty()) {
                keys.add(k.trim());
            }
        }
        Integer fail = takeFailure(keys.toArray(new String[0]));
        if (fail != null) {
            return Reply.text(fail == 0 ? 500 : fail, "error");
        }
        if (keys.size() == 1 && "sms_data_total".equals(keys.get(0))) {
            return Reply.json(smsList(p));
        }
        if (keys.size() == 1 && "ussd_data_info".equals(keys.get(0))) {
            JsonObject o = new JsonObject();
            o.addProperty("ussd_action", field("ussd_action"));
            o.addProperty("ussd_dcs", field("ussd_dcs"));
            o.addProperty("ussd_data", field("ussd_data"));
            return Reply.json(o);
        }
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (STATION_LIST.equals(k)) {
                o.add(k, gson.toJsonTree(stations));
            } else {
                o.addProperty(k, value(k));
            }
        }
        if (keys.contains("ussd_write_flag")) {
            advanceUssd();
        }
        return Reply.json(o);
    }

    /** One poll of a busy USSD request: 15 until the table's busy_polls are used up. */
    private void advanceUssd() {
        if (!"15".equals(field("ussd_write_flag"))) {
            return;
        }
        int busy = toInt(field("ussd_busy_polls"), 0) - 1;
        fields.put("ussd_busy_polls", String.valueOf(Math.max(busy, 0)));
        if (busy <= 0) {
            fields.put("ussd_write_flag", field("ussd_final_flag"));
        }
    }

    /** tags=1 gives the unread (tag "1") only; order_by ... desc gives newest first; paged. */
    private JsonObject smsList(Map<String, String> p) {
        List<Map<String, String>> list = new ArrayList<>();
        String tags = p.getOrDefault("tags", "10");
        for (Map<String, String> m : sortedMessages()) {
            if ("10".equals(tags) || tags.equals(m.get("tag"))) {
                list.add(m);
            }
        }
        if (p.getOrDefault("order_by", "").toLowerCase().contains("desc")) {
            Collections.reverse(list);
        }
        int perPage = toInt(p.getOrDefault("data_per_page", ""), list.size());
        int page = toInt(p.getOrDefault("page", ""), 0);
        int from = Math.min(list.size(), Math.max(0, page * perPage));
        int to = Math.min(list.size(), from + Math.max(0, perPage));
        JsonObject o = new JsonObject();
        o.add(MESSAGES, gson.toJsonTree(list.subList(from, to)));
        return o;
    }

    // ---------------------------------------------------------------- writes

    private Reply write(Map<String, String> p) {
        String id = p.getOrDefault("goformId", "");
        Integer fail = takeFailure(id, "*");
        if (fail != null) {
            if (fail != 0) {
                return Reply.text(fail, "error");
            }
            if ("LOGIN".equals(id)) {
                return Reply.json(result("3"));
            }
            if ("WIFI_MAC_FILTER".equals(id)) {
                return Reply.text(200, "failure");
            }
            return Reply.json(result("failure"));
        }
        switch (id) {
            case "LOGIN":
                return Reply.json(result(login(p.get("password")) ? "0" : "3"));
            case "LOGOUT":
                fields.put("loginfo", "");
                return ok();
            case "ENTER_PIN":
                if (checkPin(p.get("PinNumber"))) {
                    fields.put("modem_main_state", "modem_init_complete");
                    return ok();
                }
                return failure();
            case "ENABLE_PIN":
            case "DISABLE_PIN":
                if (checkPin(p.get("OldPinNumber"))) {
                    fields.put("pin_status", "ENABLE_PIN".equals(id) ? "1" : "0");
                    return ok();
                }
                return failure();
            case "CONNECT_NETWORK":
                fields.put("ppp_status", "ppp_connected");
                return ok();
            case "DISCONNECT_NETWORK":
                fields.put("ppp_status", "ppp_disconnected");
                return ok();
            case "SET_CONNECTION_MODE":
                putIfSent(p, "ConnectionMode", "dial_mode");
                putIfSent(p, "roam_setting_option", "roam_setting_option");
                return ok();
            case "SET_BEARER_PREFERENCE":
                putIfSent(p, "BearerPreference", "net_select");
                return ok();
            case "DATA_LIMIT_SETTING":
                for (String k : Arrays.asList("data_volume_limit_switch", "data_volume_limit_unit",
                        "data_volume_limit_size", "data_volume_alert_percent")) {
                    putIfSent(p, k, k);
                }
                return ok();
            case "SET_WIFI_SLEEP_INFO":
                putIfSent(p, "sysIdleTimeToSleep", "sysIdleTimeToSleep");
                return ok();
            case "SET_WIFI_SSID1_SETTINGS":
                setSsid(p);
                return ok();
            case "WIFI_WPS_SET":
                putIfSent(p, "wps_mode", "wps_mode");
                putIfSent(p, "WPS_SSID", "WPS_SSID");
                putIfSent(p, "wps_pin", "wps_pin");
                return ok();
            case "WIFI_MAC_FILTER":
                putIfSent(p, "ACL_mode", "ACL_mode");
                putIfSent(p, "wifi_mac_white_list", "wifi_mac_white_list");
                putIfSent(p, "wifi_mac_black_list", "wifi_mac_black_list");
                return ok();
            case "CHANGE_PASSWORD":
                return changeAccount(p.get("oldPassword"), p.get("newPassword")) ? ok() : failure();
            case "HTTPSHARE_AUTH_SET":
                putIfSent(p, "HTTP_SHARE_STATUS", "HTTP_SHARE_STATUS");
                putIfSent(p, "HTTP_SHARE_WR_AUTH", "HTTP_SHARE_WR_AUTH");
                putIfSent(p, "HTTP_SHARE_FILE", "HTTP_SHARE_FILE");
                return ok();
            case "REBOOT_DEVICE":
                fields.put("reboot_count", String.valueOf(toInt(field("reboot_count"), 0) + 1));
                fields.put("loginfo", "");
                return ok();
            case "RESTORE_FACTORY_SETTINGS":
                loadSeed();
                return ok();
            case "SEND_SMS":
                storeSms(p.get("Number"), "2", p.getOrDefault("sms_time", "").replace(';', ','),
                        p.get("MessageBody"));
                return ok();
            case "DELETE_SMS":
                List<String> del = idList(p.get("msg_id"));
                messages.removeIf(m -> del.contains(m.get("id")));
                return ok();
            case "SET_MSG_READ":
                List<String> read = idList(p.get("msg_id"));
                String tag = p.getOrDefault("tag", "0");
                for (Map<String, String> m : messages) {
                    if (read.contains(m.get("id")) && "1".equals(m.get("tag"))) {
                        m.put("tag", tag);
                    }
                }
                return ok();
            case "USSD_PROCESS":
                return ussd(p);
            case "HTTPSHARE_ENTERFOLD":
                return enterFolder(p.getOrDefault("path_SD_CARD", MMC2), p.getOrDefault("indexPage", "1"));
            case "GOFORM_HTTPSHARE_CHECK_FILE":
                File f = toDisk(p.getOrDefault("path_SD_CARD", ""));
                return Reply.json(result(f != null && f.exists() ? "exist" : "noexist"));
            default:
                return failure();
        }
    }

    private static Reply ok() {
        return Reply.json(result("success"));
    }

    private static Reply failure() {
        return Reply.json(result("failure"));
    }

    private void putIfSent(Map<String, String> p, String param, String key) {
        if (p.containsKey(param)) {
            fields.put(key, p.get(param));
        }
    }

    private static List<String> idList(String s) {
        List<String> ids = new ArrayList<>();
        if (s != null) {
            for (String id : s.split(";")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    /** The app's Base64 (wrapped, ending in a newline); null when it is not Base64. */
    private static String decodeBase64(String s) {
        if (s == null) {
            return null;
        }
        try {
            return new String(Base64.getDecoder().decode(s.replaceAll("\\s", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Base64 of "user\npassword" (first try) or of the password alone (the app's retry). */
    private boolean login(String password) {
        String plain = decodeBase64(password);
        if (plain == null) {
            return false;
        }
        int nl = plain.indexOf('\n');
        boolean ok = nl >= 0
                ? field("admin_user").equals(plain.substring(0, nl)) && field("admin_Password").equals(plain.substring(nl + 1))
                : field("admin_Password").equals(plain);
        if (ok) {
            fields.put("loginfo", "ok");
        }
        return ok;
    }

    /** Right PIN resets the tries left (pinnumber to 3); a wrong one uses one up. */
    private boolean checkPin(String pin) {
        if (pin != null && pin.equals(field("pin"))) {
            fields.put("pinnumber", "3");
            return true;
        }
        fields.put("pinnumber", String.valueOf(Math.max(0, toInt(field("pinnumber"), 3) - 1)));
        return false;
    }

    /** The old value tells the two apart: the current password changes it, the current user name renames. */
    private boolean changeAccount(String oldValue, String newValue) {
        String oldPlain = decodeBase64(oldValue);
        String newPlain = decodeBase64(newValue);
        if (oldPlain == null || newPlain == null) {
            return false;
        }
        if (oldPlain.equals(field("admin_Password"))) {
            fields.put("admin_Password", newPlain);
            return true;
        }
        if (oldPlain.equals(field("admin_user"))) {
            fields.put("admin_user", newPlain);
            return true;
        }
        return false;
    }

    private void setSsid(Map<String, String> p) {
        if (p.containsKey("ssid")) {
            fields.put("SSID1", p.get("ssid"));
            fields.put("WPS_SSID", p.get("ssid"));
        }
        if (p.containsKey("broadcastSsidEnabled")) {
            fields.put("HideSSID", p.get("broadcastSsidEnabled"));
            fields.put("m_HideSSID", p.get("broadcastSsidEnabled"));
        }
        putIfSent(p, "MAX_Access_num", "MAX_Access_num");
        String mode = p.getOrDefault("security_mode", "");
        if (!mode.isEmpty()) {
            fields.put("AuthMode", mode);
            fields.put("security_mode", mode);
        }
        String pass = p.getOrDefault("passphrase", "").replaceAll("\\s", "");
        if (!pass.isEmpty()) {
            fields.put("WPAPSK1_encode", pass);
        }
        String cipher = p.getOrDefault("cipher", "");
        if ("0".equals(cipher)) {
            fields.put("EncrypType", "TKIP");
        } else if ("1".equals(cipher)) {
            fields.put("EncrypType", "AES");
        }
    }

    /**
     * ussd_send looks the sent text up in the ussd_replies table: an entry with "timeout" gives
     * flag 4, any other entry gives flag 16 with its ussd_action/ussd_dcs/ussd_data; "busy_polls"
     * reports 15 that many polls first. Text not in the table gives flag 13 (error).
     * ussd_cancel gives flag 13 and clears the data.
     */
    private Reply ussd(Map<String, String> p) {
        String op = p.getOrDefault("USSD_operator", "");
        if ("ussd_send".equals(op)) {
            String code = p.getOrDefault("USSD_send_number", "");
            fields.put("ussd_last_sent", code);
            Map<String, String> entry = ussdReplies.get(code);
            String flag;
            if (entry == null) {
                flag = "13";
                setUssdData("", "", "");
            } else if ("1".equals(entry.get("timeout")) || "true".equals(entry.get("timeout"))) {
                flag = "4";
                setUssdData("", "", "");
            } else {
                flag = "16";
                setUssdData(entry.getOrDefault("ussd_action", "0"), entry.getOrDefault("ussd_dcs", ""),
                        entry.getOrDefault("ussd_data", ""));
            }
            int busy = entry == null ? 0 : toInt(entry.getOrDefault("busy_polls", "0"), 0);
            if (busy > 0) {
                fields.put("ussd_busy_polls", String.valueOf(busy));
                fields.put("ussd_final_flag", flag);
                fields.put("ussd_write_flag", "15");
            } else {
                fields.put("ussd_write_flag", flag);
            }
            return ok();
        }
        if ("ussd_cancel".equals(op)) {
            fields.put("ussd_write_flag", "13");
            setUssdData("", "", "");
            return ok();
        }
        return failure();
    }

    private void setUssdData(String action, String dcs, String data) {
        fields.put("ussd_action", action);
        fields.put("ussd_dcs", dcs);
        fields.put("ussd_data", data);
    }

    // ---------------------------------------------------------------- share folder

    /** Router path (/mmc2/...) to the file under shareRoot; null when outside it. */
    private File toDisk(String routerPath) {
        if (routerPath == null || !(routerPath.equals(MMC2) || routerPath.startsWith(MMC2 + "/"))) {
            return null;
        }
        try {
            File f = new File(shareRoot, routerPath.substring(MMC2.length())).getCanonicalFile();
            String root = shareRoot.getCanonicalPath();
            return f.getPath().equals(root) || f.getPath().startsWith(root + File.separator) ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * {"result":"{\"fileInfo\":\"[...]\"}"}: result holds JSON text whose fileInfo is the list as
     * JSON text; folders have attribute "document", files "file". Page 1 holds everything.
     */
    private Reply enterFolder(String path, String indexPage) {
        File dir = toDisk(path);
        if (dir == null || !dir.isDirectory()) {
            return failure();
        }
        fields.put("current_folder", path);
        JsonArray items = new JsonArray();
        if (toInt(indexPage, 1) <= 1) {
            File[] files = dir.listFiles();
            if (files != null) {
                Arrays.sort(files, Comparator.comparing((File x) -> !x.isDirectory()).thenComparing(File::getName));
                for (File x : files) {
                    JsonObject item = new JsonObject();
                    item.addProperty("fileName", x.getName());
                    item.addProperty("attribute", x.isDirectory() ? "document" : "file");
                    item.addProperty("size", x.isDirectory() ? "0" : String.valueOf(x.length()));
                    items.add(item);
                }
            }
        }
        JsonObject inner = new JsonObject();
        inner.addProperty("fileInfo", items.toString());
        return Reply.json(result(inner.toString()));
    }

    /** multipart/form-data; the part named "filename" is stored in the folder last entered. */
    private Reply upload(String contentType, byte[] body) throws IOException {
        Integer fail = takeFailure("UPLOAD");
        if (fail != null) {
            return fail == 0 ? failure() : Reply.text(fail, "error");
        }
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) {
            return failure();
        }
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        int pos = raw.indexOf(boundary);
        while (pos >= 0) {
            int headStart = pos + boundary.length();
            if (raw.startsWith("--", headStart)) {
                break;
            }
            int headEnd = raw.indexOf("\r\n\r\n", headStart);
            int next = raw.indexOf("\r\n" + boundary, headEnd);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(raw.substring(headStart, headEnd).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            String name = dispositionValue(head, "name");
            String fileName = dispositionValue(head, "filename");
            if ("filename".equals(name)) {
                if (fileName == null || fileName.isEmpty() || fileName.contains("/")) {
                    return failure();
                }
                File dir = toDisk(field("current_folder").isEmpty() ? MMC2 : field("current_folder"));
                if (dir == null || !dir.isDirectory()) {
                    return failure();
                }
                Files.write(new File(dir, fileName).toPath(), Arrays.copyOfRange(body, headEnd + 4, next));
                return ok();
            }
            pos = next + 2;
        }
        return failure();
    }

    private static String dispositionValue(String head, String attr) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            String key = "; " + attr + "=\"";
            int i = line.indexOf(key);
            if (i < 0) {
                return null;
            }
            int end = line.indexOf('"', i + key.length());
            return line.substring(i + key.length(), end)
                    .replace("%22", "\"").replace("%0A", "\n").replace("%0D", "\r");
        }
        return null;
    }

    private Reply download(String path) throws IOException {
        Integer fail = takeFailure("DOWNLOAD");
        if (fail != null) {
            return Reply.text(fail == 0 ? 404 : fail, "not found");
        }
        File f = toDisk(path);
        if (f == null || !f.isFile()) {
            return Reply.text(404, "not found");
        }
        return new Reply(200, Files.readAllBytes(f.toPath()), "application/octet-stream");
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> walk = Files.walk(from)) {
            for (Path src : (Iterable<Path>) walk::iterator) {
                Path dst = to.resolve(from.relativize(src).toString());
                if (Files.isDirectory(src)) {
                    Files.createDirectories(dst);
                } else {
                    Files.copy(src, dst);
                }
            }
        }
    }

    private static void deleteTree(Path root) {
        if (!Files.exists(root)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(root)) {
            walk.sorted(Comparator.reverseOrder()).forEach(x -> {
                try {
                    Files.delete(x);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        } catch (IOException | UncheckedIOException e) {
            System.err.println("router stand-in: could not delete " + root + ": " + e);
        }
    }
}
