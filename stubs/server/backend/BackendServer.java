/*
 * Stand-in for the app's own backend, which cannot be had here: a small working replacement of the
 * methods NetWorkManager calls, on the JDK's HTTP server, bound to 127.0.0.1. Tables live in memory,
 * loaded from a JSON data file (top-level keys are table names; "settings" holds single values).
 * Every request must carry the sign that HttpResultParser.getMd5Sign makes with the shared key.
 * Lists filter by the parameters sent and page by curPage/pageSize; writes are kept for later lists.
 * Verify codes go to an outbox (lastCode) in place of an SMS; uploads are stored and served back,
 * and so are the files beside the data file (the upgrade package named in settings.upgrade).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Each request goes through handle. The path names either a file or a method in methods. The
 * parameters are read into a map sorted by name and the sign is checked. The method then runs
 * under this object's lock against the shared JSON tree db. Every method reply is a JSON object:
 * retCode 0 and "ok" with optional data, or retCode -1 and a message.
 */
public class BackendServer {
    public static final String SECRET_KEY = "fmm_app_sign_key";

    private final HttpServer http;
    private final JsonObject db;
    private final JsonObject settings;
    private final File dataDir;
    /**
     * Maps a phone number to its latest six-digit code. A new code replaces the old one, and
     * nothing removes a code, so the same code can be checked any number of times.
     */
    private final Map<String, String> outbox = new ConcurrentHashMap<>();
    /**
     * Uploaded bytes, keyed by the name readMultipart gives them ("<id>_<original name>"). handle
     * looks here before it looks in dataDir.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /**
     * Keyed by the URL path without its leading slash. register fills it before the server starts,
     * so handle only reads it.
     */
    private final Map<String, Function<Map<String, String>, JsonObject>> methods = new HashMap<>();
    private final Random random = new Random();
    /**
     * The last id handed out; the first call to nextId() gives 1001. Users, records, order numbers
     * and upload names all draw from this one counter.
     */
    private int nextId = 1000;

    /**
     * Reads the whole data file as one JSON object. A port of 0 lets the system choose a free
     * port, and url() reports the one actually bound.
     */
    public BackendServer(File dataFile, int port) throws IOException {
        db = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        dataDir = dataFile.getAbsoluteFile().getParentFile();
        // settings is the same object as db's "settings" entry. When that entry is absent, an
        // empty object stands in, so settings.get(...) yields null.
        settings = db.has("settings") ? db.getAsJsonObject("settings") : new JsonObject();
        // Registering before start() means no request can arrive while the method table is still
        // empty.
        register();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The "/" context receives every path; handle decides between files and methods.
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The records of a table, as the server now holds them. */
    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : rows(name)) list.add(e.getAsJsonObject());
        return list;
    }

    /** The last verify code "sent" to a phone. */
    public String lastCode(String phone) {
        // null when no code has been sent to that number.
        return outbox.get(phone);
    }

    // ---------- the methods ----------

    private void register() {
        methods.put("requestLogin", p -> {
            // The account is matched against mobileNo; on success the reply data is the whole
            // stored user record.
            JsonObject user = find("users", "mobileNo", p.get("account"));
            if (user == null || !str(user, "password").equals(p.get("password"))) return fail("Wrong account or password");
            return ok(user);
        });
        methods.put("requestLoginOut", p -> ok(null));
        methods.put("verifyMobile", p -> sendCode(p.get("phoneNo")));
        methods.put("getVerifyCode", p -> sendCode(p.get("phoneNo")));
        methods.put("compareVerifyCode", p -> codeMatches(p.get("phoneNo"), p.get("code")) ? ok(null) : fail("Wrong verify code"));
        // The code must equal the latest one sent to this number. nextId() runs once here, and
        // "sn" reads the field it just set, so userId 1001 gives sn "sn1001". The nickname starts
        // out as the phone number.
        methods.put("registerUser", p -> {
            if (!codeMatches(p.get("phoneNo"), p.get("code"))) return fail("Wrong verify code");
            if (find("users", "mobileNo", p.get("phoneNo")) != null) return fail("This number is registered already");
            JsonObject user = new JsonObject();
            user.addProperty("userId", nextId());
            user.addProperty("sn", "sn" + nextId);
            user.addProperty("mobileNo", p.get("phoneNo"));
            user.addProperty("nickName", p.get("phoneNo"));
            user.addProperty("password", p.get("password"));
            user.addProperty("userType", 1);
            rows("users").add(user);
            return ok(null);
        });
        // Only the password field is copied. An unknown number gives "No such record".
        methods.put("updPassword", p -> update(find("users", "mobileNo", p.get("phoneNo")), p, "password"));
        // App field names are first renamed to the stored ones, and then every remaining parameter
        // is copied onto the user as a string. So any field sent becomes a field of the user, and
        // sending walletpwd also sets hasPayPwd to "1".
        methods.put("updUserInfo", p -> {
            JsonObject user = find("users", "userId", p.get("id"));
            if (user == null) return fail("No such user");
            rename(p, "name", "nickName");
            rename(p, "photoUrl", "photoId");
            rename(p, "phoneNo", "mobileNo");
            if (p.containsKey("walletpwd")) p.put("hasPayPwd", "1");
            // Removing id keeps it from being written as an extra field; the user was already
            // found by it.
            p.remove("id");
            return update(user, p, p.keySet().toArray(new String[0]));
        });
        // By now readMultipart has stored the file and put its name under "file"; the url points
        // at the files/ path that handle serves.
        methods.put("upload", p -> {
            JsonObject reply = ok(null);
            reply.addProperty("url", url() + "files/" + p.get("file"));
            return reply;
        });
        methods.put("queryApplyAgentDetail", p -> {
            // The user's most recently added application, or no data when there is none.
            List<JsonObject> list = filter("agentApplies", p, "userid");
            return ok(list.isEmpty() ? null : list.get(list.size() - 1));
        });
        methods.put("getApplyAgentPromise", p -> ok(settings.get("agentPromise")));
        methods.put("saveApplyAgent", p -> add("agentApplies", p, "status", "1"));
        methods.put("checkUpgrade", p -> {
            JsonObject pack = settings.getAsJsonObject("upgrade");
            // versions is a JSON array, and only the version of its first element is read. Both
            // sides are parsed as integers, so a non-numeric version throws out of the handler
            // before any reply is written.
            String sent = JsonParser.parseString(p.get("versions")).getAsJsonArray().get(0).getAsJsonObject().get("version").getAsString();
            JsonObject item = new JsonObject();
            // For example, settings version "5" against a sent "3" gives flag "0" and an info
            // object; a sent "5" or higher gives flag "1" and no info.
            boolean newer = pack != null && Integer.parseInt(str(pack, "version")) > Integer.parseInt(sent);
            item.addProperty("flag", newer ? "0" : "1");
            if (newer) {
                // The copy keeps the added packPath out of the settings object itself.
                JsonObject info = pack.deepCopy();
                info.addProperty("packPath", url() + "files/" + str(pack, "fileName"));
                item.add("info", info);
            }
            JsonArray data = new JsonArray();
            data.add(item);
            return ok(data);
        });
        methods.put("getAppModelList", p -> ok(new JsonArray()));
        // Each list(...) call registers a filter-then-page method. Only the keys named here
        // filter, and only when they are sent.
        list("getCitys", "cities", "provinceid");
        list("getAreaListByCityId", "areas", "cityid");
        list("getApartmentTypeList", "apartmentTypes");
        list("getFixtureTypeList", "fixtureTypes");
        list("getAdvertisementList", "ads", "cityid");
        list("getPromotionalHoseList", "houses", "cityid", "name", "minprice", "maxprice", "room", "office",
                "typeids", "fixtypeids", "areaid", "areazoneid");
        list("getHomeHouseList", "houses", "name", "leftdownlat", "leftdownlng", "rightuplat", "rightuplng", "room");
        list("queryOfficeBuilds", "offices", "cityid", "name", "areaid", "areazoneid", "minprice", "maxprice",
                "minAreage", "maxAreage", "salestatus");
        methods.put("getHouseDetail", p -> {
            // The id is looked up among houses first, then offices. layoutList holds the layouts
            // whose baseid equals the one sent.
            JsonObject house = find("houses", "id", p.get("baseid"));
            if (house == null) house = find("offices", "id", p.get("baseid"));
            if (house == null) return fail("No such house");
            JsonObject data = new JsonObject();
            data.add("bd", house);
            data.add("bdOther", house.get("other"));
            data.add("layoutList", new Gson().toJsonTree(filter("layouts", p, "baseid")));
            return ok(data);
        });
        list("queryLayouts", "layouts", "baseid");
        list("queryNewsList", "news", "baseid");
        list("queryVedios", "videos", "baseid");
        methods.put("queryPutonRecordsSetup", p -> {
            List<JsonObject> list = filter("putonSetups", p, "baseid");
            // Only the first setup of the house is returned, or no data when there is none.
            return ok(list.isEmpty() ? null : list.get(0));
        });
        list("queryAttention", "attentions", "userid", "type", "baseid");
        methods.put("addAttention", p -> add("attentions", p));
        methods.put("cancelAttention", p -> delete("attentions", p.get("id")));
        list("querySub", "subs", "userid", "type", "baseid");
        // With an id, only pushtype changes on the existing subscription; without one, a new
        // record is added.
        methods.put("addOrUpdateSub", p -> p.containsKey("id") ? update(find("subs", "id", p.get("id")), p, "pushtype") : add("subs", p));
        methods.put("cancelSub", p -> delete("subs", p.get("id")));
        list("queryUserSubList", "subs", "userid", "type", "baseid");
        methods.put("savePutonRecords", p -> {
            List<JsonObject> setup = filter("putonSetups", p, "baseid");
            // The protection period comes from the house's notarrivaltime, defaulting to 2 days. A
            // setup of 3 gives a protecttime three days after today. Sent parameters still
            // override these defaults, because add writes them last.
            int days = setup.isEmpty() ? 2 : setup.get(0).get("notarrivaltime").getAsInt();
            return add("putonRecords", p, "status", "1", "currentTime", day(0), "protecttime", day(days));
        });
        // Both keys filter only when sent; if neither is sent, any existing record makes the check
        // fail.
        methods.put("checkPutonRecords", p -> filter("putonRecords", p, "customerphoneno", "baseid").isEmpty()
                ? ok(null) : fail("This client is filed already"));
        list("getPutonRecordsList", "putonRecords", "userid");
        // The phone field here is phoneno and the code field is veriycode, so these are the
        // parameter names compared against the outbox.
        methods.put("reservationLookHouse", p -> codeMatches(p.get("phoneno"), p.get("veriycode"))
                ? add("reservations", p) : fail("Wrong verify code"));
        methods.put("addOrUpdateDealRecord", p -> p.containsKey("id")
                ? update(find("deals", "id", p.get("id")), p, p.keySet().toArray(new String[0])) : add("deals", p, "status", "1"));
        methods.put("delDealRecord", p -> delete("deals", p.get("id")));
        list("getDealRecordList", "deals", "userid", "status");
        list("getTradeIncomes", "tradeIncomes", "userid");
        list("qryReferralUser", "referrals", "userid");
        methods.put("saveReferralUser", p -> {
            rename(p, "phoneNo", "phoneno");
            rename(p, "name", "customername");
            return add("referrals", p);
        });
        methods.put("queryRefreralUserMsg", p -> {
            JsonObject msg = find("referralMsgs", "code", p.get("code"));
            return msg == null ? fail("No such message") : ok(msg);
        });
        list("queryWallet", "wallets", "userid");
        list("getUserBankList", "bankCards", "userid", "status");
        list("getBankBaseList", "banks", "status");
        methods.put("addOrUpdateUserBank", p -> {
            JsonObject card = find("bankCards", "id", p.get("id"));
            if (card != null) return update(card, p, p.keySet().toArray(new String[0]));
            // Dropping id keeps an empty or stale id from being stored, so add assigns a fresh
            // one.
            p.remove("id");
            JsonObject user = find("users", "userId", p.get("userid"));
            return add("bankCards", p, "status", "1", "username", user == null ? "" : str(user, "nickName"));
        });
        methods.put("delUserBank", p -> {
            // Each comma-separated id is deleted; ids that are not found are passed over, and the
            // reply is ok regardless.
            for (String id : p.get("ids").split(",")) delete("bankCards", id);
            return ok(null);
        });
        methods.put("withdraw", p -> {
            double money = Double.parseDouble(p.get("money"));
            List<JsonObject> wallets = filter("wallets", p, "userid");
            double canuse = 0;
            // The amount available is the sum of canuse over the user's wallets.
            for (JsonObject w : wallets) canuse += w.get("canuse").getAsDouble();
            if (money <= 0 || money > canuse) return fail("Not enough money to withdraw");
            // Wallets are drained in table order. For example, canuse 30 and 50 with money 60: the
            // first wallet gives 30 (left 0), the second gives 30 (left 20), and hastaken rises by
            // the same amounts.
            for (JsonObject w : wallets) {
                double take = Math.min(money, w.get("canuse").getAsDouble());
                w.addProperty("canuse", w.get("canuse").getAsDouble() - take);
                w.addProperty("hastaken", w.get("hastaken").getAsDouble() + take);
                money -= take;
            }
            return add("withdrawals", p);
        });
        list("getProductsForApp", "products");
        methods.put("getProductDetailForApp", p -> {
            JsonObject product = find("products", "id", p.get("id"));
            return product == null ? fail("No such product") : ok(product);
        });
        methods.put("getParamsForApp", p -> {
            JsonObject params = find("productParams", "id", p.get("id"));
            return params == null ? fail("No such product") : ok(params);
        });
        list("getOrderList", "orders", "userid");
        methods.put("updateOrderStatus", p -> {
            // The app sends status; it is stored as orderStatus.
            rename(p, "status", "orderStatus");
            return update(find("orders", "orderNo", p.get("orderNo")), p, "orderStatus");
        });
        methods.put("orderConfirm", p -> {
            // A missing or empty order number gets one made from the counter, such as "NO1005".
            if (!p.containsKey("orderNo") || p.get("orderNo").isEmpty()) p.put("orderNo", "NO" + nextId());
            JsonObject product = find("products", "id", p.get("productId"));
            add("orders", p, "orderStatus", "1", "productName", product == null ? "" : str(product, "name"),
                    "productImg", product == null ? "" : str(product, "promotion_img"));
            // The reply data is the bare order number string, not the record id that add returned.
            return ok(new com.google.gson.JsonPrimitive(p.get("orderNo")));
        });
        list("getCommunityAddr", "communityAddrs");
        methods.put("addAppraise", p -> add("appraises", p));
        methods.put("tuanSuggest", p -> add("suggestions", p));
        list("queryWearningCatagory", "categories");
    }

    // ---------- table operations ----------

    private void list(String method, String table, String... keys) {
        methods.put(method, p -> page(filter(table, p, keys), p));
    }

    private JsonArray rows(String table) {
        // Creating a missing table on first use lets lists of unknown tables come back empty, and
        // lets add start a new table.
        if (!db.has(table)) db.add(table, new JsonArray());
        return db.getAsJsonArray(table);
    }

    private JsonObject find(String table, String field, String value) {
        // Values are compared as text through str, so a stored number 12 matches "12". A null
        // value matches no row.
        for (JsonElement e : rows(table))
            if (value != null && value.equals(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        return null;
    }

    /** The records matching every given parameter that was sent, sorted by orderbycode/orderby. */
    private List<JsonObject> filter(String table, Map<String, String> p, String... keys) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : rows(table)) {
            JsonObject row = e.getAsJsonObject();
            boolean match = true;
            // A key that was not sent does not filter. Rows are kept only if every sent key
            // matches.
            for (String key : keys) if (p.containsKey(key) && !matches(row, key, p.get(key))) match = false;
            if (match) out.add(row);
        }
        if (p.containsKey("orderbycode")) {
            // The field name is lowercased, and values go through num, so text that is not a
            // number sorts as 0. The order is ascending unless orderby is "DESC". Only this new
            // list is sorted; the table keeps its order.
            String field = p.get("orderbycode").toLowerCase();
            Comparator<JsonObject> byField = Comparator.comparingDouble(r -> num(str(r, field)));
            out.sort("DESC".equals(p.get("orderby")) ? byField.reversed() : byField);
        }
        return out;
    }

    /**
     * Cases that return decide the match outright. "type" and "status" values other than -1/-2
     * break out and fall to the general rules below.
     */
    private boolean matches(JsonObject row, String key, String value) {
        switch (key) {
            case "name": return str(row, "name").contains(value);
            case "leftdownlat": return num(str(row, "lat")) >= num(value);
            case "rightuplat": return num(str(row, "lat")) <= num(value);
            case "leftdownlng": return num(str(row, "lon")) >= num(value);
            case "rightuplng": return num(str(row, "lon")) <= num(value);
            case "type":
                if (value.equals("-1")) return true;
                break;
            case "status":
                // the deal lists ask for -1, the deals not yet approved, and -2, the approved ones
                if (value.equals("-1")) return !"2".equals(str(row, "status"));
                if (value.equals("-2")) return "2".equals(str(row, "status"));
                break;
        }
        // A min/max key compares the field named by the rest of the key, lowercased: minprice
        // checks price, maxAreage checks areage.
        if (key.startsWith("min")) return num(str(row, key.substring(3).toLowerCase())) >= num(value);
        if (key.startsWith("max")) return num(str(row, key.substring(3).toLowerCase())) <= num(value);
        // A key ending in "ids" is a list of wanted values for the field named without the final
        // s. For example, typeids "3,7" matches rows whose typeid is 3 or 7.
        if (key.endsWith("ids")) {
            for (String id : value.split(",")) if (id.equals(str(row, key.substring(0, key.length() - 1)))) return true;
            return false;
        }
        // Otherwise the stored field may itself be a comma list: a row holding "a, b" matches "b".
        for (String v : str(row, key).split(",")) if (v.trim().equals(value)) return true;
        return false;
    }

    private JsonObject page(List<JsonObject> list, Map<String, String> p) {
        // A missing or zero pageSize returns the whole list with totalPage 1. A non-numeric value
        // throws.
        int pageSize = p.containsKey("pageSize") ? Integer.parseInt(p.get("pageSize")) : 0;
        int curPage = p.containsKey("curPage") ? Integer.parseInt(p.get("curPage")) : 1;
        List<JsonObject> shown = list;
        if (pageSize > 0 && curPage > 0) {
            // For example, 23 records with pageSize 10 and curPage 3 give from 20, three records
            // and totalPage 3. A page past the end is clamped to an empty slice.
            int from = Math.min(list.size(), (curPage - 1) * pageSize);
            shown = list.subList(from, Math.min(list.size(), from + pageSize));
        }
        JsonObject reply = ok(new Gson().toJsonTree(shown));
        JsonObject page = new JsonObject();
        page.addProperty("curPage", curPage);
        page.addProperty("pageSize", pageSize);
        page.addProperty("counts", list.size());
        page.addProperty("totalPage", pageSize > 0 ? (list.size() + pageSize - 1) / pageSize : 1);
        reply.add("page", page);
        return reply;
    }

    /** Stores the parameters as a new record with a new id; a record about a house gets its name. */
    private JsonObject add(String table, Map<String, String> p, String... defaults) {
        JsonObject row = new JsonObject();
        // The order of writes decides precedence: createtime first, then the default name/value
        // pairs, then the sent parameters, so a parameter overrides a default.
        row.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        for (int i = 0; i < defaults.length; i += 2) row.addProperty(defaults[i], defaults[i + 1]);
        for (Map.Entry<String, String> e : p.entrySet()) row.addProperty(e.getKey(), e.getValue());
        // An id is always drawn, even when a sent id is kept instead.
        String id = String.valueOf(nextId());
        if (!row.has("id")) row.addProperty("id", id);
        // A record whose baseid names a house or an office also gets that building's name as
        // basename and apartmentname.
        JsonObject house = find("houses", "id", p.get("baseid"));
        if (house == null) house = find("offices", "id", p.get("baseid"));
        if (house != null) {
            row.addProperty("basename", str(house, "name"));
            row.addProperty("apartmentname", str(house, "name"));
        }
        rows(table).add(row);
        // The reply data is the id as stored, a string.
        return ok(row.get("id"));
    }

    private JsonObject update(JsonObject row, Map<String, String> p, String... fields) {
        if (row == null) return fail("No such record");
        // Only the listed fields that were sent are copied, as strings; fields not sent keep their
        // values.
        for (String f : fields) if (p.containsKey(f)) row.addProperty(f, p.get(f));
        return ok(null);
    }

    private JsonObject delete(String table, String id) {
        // Only the first row with that id is removed.
        JsonObject row = find(table, "id", id);
        if (row == null) return fail("No such record");
        rows(table).remove(row);
        return ok(null);
    }

    private JsonObject sendCode(String phone) {
        // Six digits, zero-padded, so 42 becomes "000042".
        String code = String.format("%06d", random.nextInt(1000000));
        outbox.put(phone, code);
        return ok(null);
    }

    private boolean codeMatches(String phone, String code) {
        return code != null && code.equals(outbox.get(phone));
    }

    private static String day(int fromToday) {
        // The date is local and counts 86,400,000 ms per day; the long literal keeps the
        // multiplication out of int range.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + fromToday * 86400000L));
    }

    /**
     * Synchronized because readMultipart draws ids outside the lock that method calls hold.
     */
    private synchronized int nextId() {
        return ++nextId;
    }

    private static void rename(Map<String, String> p, String from, String to) {
        // The value moves to the new name and overwrites any value already there.
        if (p.containsKey(from)) p.put(to, p.remove(from));
    }

    private static String str(JsonObject row, String field) {
        JsonElement e = row.get(field);
        // A missing field or JSON null gives ""; a primitive gives its text; an object or array
        // gives its JSON text.
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            // Any unparsable text, including "", counts as 0.
            return 0;
        }
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("retCode", 0);
        reply.addProperty("message", "ok");
        if (data != null) reply.add("data", data);
        return reply;
    }

    private static JsonObject fail(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("retCode", -1);
        reply.addProperty("message", message);
        return reply;
    }

    // ---------- HTTP ----------

    private void handle(HttpExchange ex) throws IOException {
        // The path with its leading slash dropped is either "files/<name>" or a method name.
        String method = ex.getRequestURI().getPath().substring(1);
        byte[] out;
        int status = 200;
        // Uploaded files win over files of the same name in dataDir; a name found in neither gives
        // 404 with an empty body.
        if (method.startsWith("files/") && files.containsKey(method.substring(6))) {
            out = files.get(method.substring(6));
        } else if (method.startsWith("files/")) {
            File file = new File(dataDir, method.substring(6));
            status = file.isFile() ? 200 : 404;
            out = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        } else {
            Map<String, String> p = new TreeMap<>();
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            // The boundary is read from the text after "boundary=" in the header.
            if (type.startsWith("multipart/form-data")) readMultipart(body, type.substring(type.indexOf("boundary=") + 9), p);
            else readForm(new String(body, StandardCharsets.UTF_8), p);
            JsonObject reply;
            Function<Map<String, String>, JsonObject> op = methods.get(method);
            if (op == null) {
                reply = fail("No such method");
            } else if (!sign(p).equals(p.remove("sign"))) {
                reply = fail("Bad sign");
            } else {
                // "v" counts toward the sign but is not passed to the method.
                p.remove("v");
                // One lock for every method call, shared with table() and nextId(), so the JSON
                // tree changes one call at a time.
                synchronized (this) {
                    reply = op.apply(p);
                }
            }
            out = reply.toString().getBytes(StandardCharsets.UTF_8);
        }
        // A length of -1 tells the JDK server that there is no body; 0 would mean a chunked body.
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /**
     * Values are stored as sent, with no URL decoding, so "a%20b" stays as it is. Pairs with no
     * '=' or an empty name are skipped, and a repeated name keeps its last value.
     */
    private static void readForm(String body, Map<String, String> p) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) p.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
    }

    private void readMultipart(byte[] body, String boundary, Map<String, String> p) {
        // ISO-8859-1 maps each byte to one char, so file bytes survive the string round trip. Text
        // fields are decoded again as UTF-8 below.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headEnd = part.indexOf("\r\n\r\n");
            // The preamble and the closing "--" after the last boundary have no header end and are
            // skipped.
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            // The trailing CRLF before the next boundary is cut off.
            String value = part.substring(headEnd + 4, part.length() - 2);
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                // Each file part gets a fresh id; with several files, "file" names only the last
                // one.
                String fileName = nextId() + "_" + head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                files.put(fileName, value.getBytes(StandardCharsets.ISO_8859_1));
                p.put("file", fileName);
            } else {
                p.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    /** The sign of HttpResultParser.getMd5Sign: the values sorted by name, then the key, md5 in hex. */
    private static String sign(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap yields values in name order, and the names themselves are not included. For
        // example, {a:"1", b:"2"} hashes "12" followed by the key. "file" is left out because its
        // value is made by the server.
        for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().equals("sign") && !e.getKey().equals("file")) sb.append(e.getValue());
        sb.append(SECRET_KEY);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reading stops when read returns 0 or -1.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
