// Stand-in for the shop's backend (NOT the real server, which cannot be had): a small local
// HTTP server on 127.0.0.1 that answers the app's NetOper requests from stubs/server/shop-data.json
// and from in-memory state. This file is the core: routing, request parsing, the reply envelope,
// the data and the shared state. Each area registers its endpoints in its own *Routes class.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShopServer {

    static final Charset UTF8 = Charset.forName("UTF-8");

    /** Routes classes, each with a static register(ShopServer); absent ones are skipped. */
    static final String[] ROUTES = {"SettingRoutes", "CartRoutes", "AccountRoutes", "HomeRoutes",
            "BrowseRoutes", "ProductRoutes", "AddressRoutes", "OrderRoutes", "PayRoutes"};

    public interface Handler {
        Reply handle(Req r) throws Exception;
    }

    public static final class Reply {
        public final int status;
        public final String type;
        public final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: method, path, decoded query, raw form, the route's path groups and the token's user. */
    public static final class Req {
        public final String method, path, rawQuery, body, token;
        public final Map<String, String> query, form;
        public final Matcher groups;
        public final JSONObject user;

        Req(String method, String path, String rawQuery, String body, String token, JSONObject user, Matcher groups) {
            this.method = method;
            this.path = path;
            this.rawQuery = rawQuery;
            this.body = body;
            this.token = token;
            this.user = user;
            this.groups = groups;
            this.query = parseQuery(rawQuery);
            this.form = parseForm(body);
        }

        public String q(String k) { return query.get(k); }
        public String f(String k) { return form.get(k); }
        public String group(int i) { return groups.group(i); }
        public int qInt(String k, int def) { return toInt(query.get(k), def); }
        public int fInt(String k, int def) { return toInt(form.get(k), def); }
        public double qDouble(String k, double def) { return toDouble(query.get(k), def); }
        public double fDouble(String k, double def) { return toDouble(form.get(k), def); }
        public int userId() { return user == null ? 0 : user.getIntValue("id"); }
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean login;
        final Handler handler;

        Route(String method, Pattern path, boolean login, Handler handler) {
            this.method = method;
            this.path = path;
            this.login = login;
            this.handler = handler;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<Route>();
    private final JSONObject data;
    private final File dataDir;

    // In-memory state; lists per user are keyed by the user's id (see userList).
    public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>(); // mobile -> {id, mobile, name, sex, ageGroup, avatar}
    public final Map<String, JSONObject> tokens = new HashMap<String, JSONObject>();      // token -> user
    public final Map<String, String> smsCodes = new HashMap<String, String>();            // mobile -> code
    public final Map<Integer, List<JSONObject>> carts = new HashMap<Integer, List<JSONObject>>();     // {id, storeId, skuId, quantity, isChoosed}
    public final Map<Integer, List<JSONObject>> addresses = new HashMap<Integer, List<JSONObject>>();
    public final Map<Integer, List<JSONObject>> productCollects = new HashMap<Integer, List<JSONObject>>();
    public final Map<Integer, List<JSONObject>> storeCollects = new HashMap<Integer, List<JSONObject>>();
    public final Map<Integer, List<String>> searchHistory = new HashMap<Integer, List<String>>();
    public final List<JSONObject> orders = new ArrayList<JSONObject>();
    public final Map<String, JSONObject> payRecords = new HashMap<String, JSONObject>();  // order id or number -> record
    private int lastId = 1000;

    private ShopServer(int port) throws IOException {
        File file = new File(System.getProperty("shop.data", "stubs/server/shop-data.json"));
        data = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), UTF8), Feature.OrderedField);
        dataDir = file.getAbsoluteFile().getParentFile();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "shop-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        on("GET", "/img(/[\\w./-]+)", false, new Handler() {
            public Reply handle(Req r) throws Exception {
                File f = new File(dataDir, "img" + r.group(1));
                if (r.group(1).contains("..") || !f.isFile()) {
                    return new Reply(404, "text/plain", new byte[0]);
                }
                return new Reply(200, "image/png", Files.readAllBytes(f.toPath()));
            }
        });
        for (String name : ROUTES) {
            Class<?> c;
            try {
                c = Class.forName("server." + name);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                c.getDeclaredMethod("register", ShopServer.class).invoke(null, this);
            } catch (Exception e) {
                throw new IllegalStateException("cannot register " + name, e);
            }
        }
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.start();
    }

    public static ShopServer start() throws IOException {
        return start(0);
    }

    public static ShopServer start(int port) throws IOException {
        return new ShopServer(port);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }
    public String apiUrl() { return baseUrl() + "/api"; }
    public String payUrl() { return baseUrl() + "/pay"; }
    public String imgUrl() { return baseUrl() + "/img"; }

    /** The loaded shop data; callers may change it (handlers read it on every request). */
    public JSONObject data() { return data; }

    /** Registers a handler for a method and a full-path regex (e.g. "/api/cart/(\\d+)\\.json"). */
    public void on(String method, String pathRegex, boolean login, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), login, handler));
    }

    /** Creates the user of this mobile if needed and returns a fresh token for it. */
    public synchronized String loginToken(String mobile) {
        JSONObject user = users.get(mobile);
        if (user == null) {
            user = new JSONObject(true);
            user.put("id", nextId());
            user.put("mobile", mobile);
            user.put("name", mobile);
            user.put("sex", 0);
            user.put("ageGroup", 0);
            user.put("avatar", "");
            users.put(mobile, user);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        return token;
    }

    public synchronized int nextId() { return ++lastId; }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod();
            // the data's second server (测试服务器) is this one under /test
            String path = ex.getRequestURI().getPath().replaceFirst("^/test/", "/");
            String body = new String(readAll(ex.getRequestBody()), UTF8);
            String token = ex.getRequestHeaders().getFirst("token");
            synchronized (this) {
                JSONObject user = token == null ? null : tokens.get(token);
                reply = new Reply(404, "text/plain", new byte[0]);
                for (Route route : routes) {
                    Matcher m = route.path.matcher(path);
                    if (route.method.equals(method) && m.matches()) {
                        reply = route.login && user == null ? unauthorized()
                                : route.handler.handle(new Req(method, path, ex.getRequestURI().getRawQuery(), body, token, user, m));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(UTF8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    // ---- reply envelope ----

    private static Reply envelope(int http, boolean ok, String error, Object info, Object list, Object pageinfo) {
        JSONObject d = new JSONObject(true);
        d.put("info", info);
        d.put("list", list);
        d.put("pageinfo", pageinfo);
        JSONObject o = new JSONObject(true);
        o.put("status", ok ? "true" : "false");
        o.put("code", "0");
        o.put("error", error == null ? "" : error);
        o.put("data", d);
        return new Reply(http, "application/json;charset=utf-8", o.toJSONString().getBytes(UTF8));
    }

    public static Reply ok(Object info, Object list, Object pageinfo) { return envelope(200, true, "", info, list, pageinfo); }
    public static Reply ok() { return ok(null, null, null); }
    public static Reply fail(String error) { return envelope(200, false, error, null, null, null); }
    public static Reply unauthorized() { return envelope(401, false, "请先登录", null, null, null); }
    public static Reply html(String html) { return new Reply(200, "text/html;charset=utf-8", html.getBytes(UTF8)); }

    /** {index (1-based page), size, count (pages), total (items)}. */
    public static JSONObject pageinfo(int index, int size, int total) {
        JSONObject p = new JSONObject(true);
        p.put("index", index);
        p.put("size", size);
        p.put("count", size <= 0 ? 1 : Math.max(1, (total + size - 1) / size));
        p.put("total", total);
        return p;
    }

    /** The items of 1-based page index of the given size. */
    public static <T> JSONArray page(List<T> all, int index, int size) {
        JSONArray out = new JSONArray();
        int from = Math.max(0, (index - 1) * size);
        for (int i = from; i < all.size() && i < from + size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    // ---- data look-ups and views ----

    /** The element of arr whose "id" equals id (compared as text), or null. */
    public static JSONObject byId(JSONArray arr, Object id) {
        for (int i = 0; arr != null && i < arr.size(); i++) {
            JSONObject o = arr.getJSONObject(i);
            if (String.valueOf(o.get("id")).equals(String.valueOf(id))) {
                return o;
            }
        }
        return null;
    }

    public JSONObject store(Object id) { return byId(data.getJSONArray("stores"), id); }
    public JSONObject product(Object id) { return byId(data.getJSONArray("products"), id); }

    /** The product holding this SKU id, or null. */
    public JSONObject productOfSku(Object skuId) {
        JSONArray products = data.getJSONArray("products");
        for (int i = 0; i < products.size(); i++) {
            if (byId(products.getJSONObject(i).getJSONArray("skus"), skuId) != null) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    public JSONObject sku(Object skuId) {
        JSONObject p = productOfSku(skuId);
        return p == null ? null : byId(p.getJSONArray("skus"), skuId);
    }

    /** True when the store sells the product. */
    public static boolean sells(JSONObject product, Object storeId) {
        return product.getJSONArray("storeIds").contains(toInt(String.valueOf(storeId), -1));
    }

    /** A SKU as the app's bean SKU reads it; model is sent as JSON array text. */
    public JSONObject skuView(JSONObject sku, JSONObject product, JSONObject store) {
        JSONObject v = new JSONObject(true);
        v.put("id", sku.get("id"));
        v.put("name", product.get("name"));
        v.put("avatar", sku.get("avatar"));
        v.put("category", product.get("category"));
        v.put("price", sku.get("price"));
        v.put("marketPrice", sku.get("marketPrice"));
        v.put("number", sku.get("number"));
        v.put("storeId", store.get("id"));
        v.put("storeName", store.get("name"));
        v.put("model", text(sku.get("model")));
        v.put("count", sku.get("count"));
        v.put("praiseRate", product.get("praiseRate"));
        v.put("promotionTag", product.get("promotionTag"));
        return v;
    }

    /** JSON text of a data value (e.g. a model array), "" for null, the string itself for text. */
    public static String text(Object value) {
        return value == null ? "" : value instanceof String ? (String) value : JSON.toJSONString(value);
    }

    /** A data path ("/x") made absolute on this server; other values unchanged. */
    public String absolute(String path) {
        return path != null && path.startsWith("/") ? baseUrl() + path : path;
    }

    /** The user's list in a per-user state map, created empty on first use. */
    public static <T> List<T> userList(Map<Integer, List<T>> map, JSONObject user) {
        Integer id = user.getInteger("id");
        List<T> list = map.get(id);
        if (list == null) {
            list = new ArrayList<T>();
            map.put(id, list);
        }
        return list;
    }

    // ---- parsing ----

    /** Query values as the app sends them: URL-encoded (a '+' is a space), or raw, which OkHttp percent-encodes in part. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : split(raw).entrySet()) {
            String v = e.getValue();
            try {
                v = URLDecoder.decode(v, "UTF-8");
            } catch (Exception bad) {
                // a stray '%': keep the raw text
            }
            m.put(e.getKey(), v);
        }
        return m;
    }

    /** Form bodies are raw (not percent-encoded) except where a handler decodes with urlDecode. */
    static Map<String, String> parseForm(String body) {
        return split(body);
    }

    private static Map<String, String> split(String s) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String part : s.split("&")) {
            int eq = part.indexOf('=');
            if (eq < 0) {
                if (!part.isEmpty()) {
                    m.put(part, "");
                }
            } else {
                m.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        return m;
    }

    /** For the form values the app encodes with URLEncoder (msg and desc in /order.json, the address's
     *  receiverName, poiName and address, the profile's name, args in validityALIPAYSyncRet). */
    public static String urlDecode(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    public static int toInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static double toDouble(String s, double def) {
        try {
            return s == null ? def : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Compares dotted version numbers ("1.10" > "1.9"); non-digits count as 0. */
    public static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\."), y = String.valueOf(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? toInt(x[i].replaceAll("\\D.*", ""), 0) : 0;
            int q = i < y.length ? toInt(y[i].replaceAll("\\D.*", ""), 0) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
