package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stands in for the app's content and account server (the OAuth, account, catalogue, play-auth,
 * message and analytics API behind the base URL, system property qh.api.base), which can't be had.
 * A small working replacement written from the app's own calls: JDK HttpServer + fastjson on
 * 127.0.0.1, port = system property server.port (default 18080). The catalogue comes from
 * server/seed.json (stubs/server/seed.json); accounts, tokens, favourites, read states, feedback and
 * analytics live in memory. Codes it would send by SMS are printed and kept for tests. Every
 * account starts with no purchases; only the test-only recordPurchase adds one.
 * Settings: server.port, server.captchaId (default "qh-captcha-id"), server.tokenTtl (access-token
 * lifetime in seconds, default 7200).
 *
 * Paths chosen here for calls whose path the app's code does not give (the app side uses these):
 * <pre>
 *   MessageApi.getMessageList(page,size)  GET  message/list?page=P&amp;size=S  (bearer) → {list:[MessageBean], url, total}
 *   MessageApi.requestMessages()          GET  message/list  (page 0, size 20)
 *   MessageApi.requestUnreadCount         GET  message/unreadCount  (bearer) → {noReadMessagesCount}
 *   MessageApi.getNoticeMessages          GET  message/notices  (bearer) → {list:[unread notice MessageBean], url}
 *   MessageApi.markRead/updateReadState   POST message/read  JSON {messageId}  (bearer)
 *   MessageApi.bindDevice                 POST message/bindDevice  JSON (any, stored)  (bearer)
 *   message "url" (web pane base)         GET  message/content/{messageId}  → HTML
 *   UserApi.getCategoryHistory            GET  user/newHistoryVersion  (bearer) → HistoryVersion
 *   UserApi.getRoundHistory               GET  user/roundHistory  (bearer) → ["周边版", ...]
 *   RemoteApi.refreshToken                POST oauth/token  grant_type=refresh_token (as ApiClient)
 *   PublishService getMonthAgeRecommends  GET  category/{v}/recommends?deliveryTime=&amp;yearMonths=
 *   ApiClient.getTouristContent(id)       GET  tourist/content/{id}  → HelpBean {description, originUrl, outUrl}
 *   ApiClient.postRawData(json)           POST data  (bearer)
 *   DownloadRecorder.logLogin             POST record/login  JSON (stored)
 *   DownloadRecorder.recordDownload       POST record/download  JSON (stored)
 *   DownloadRecorder.recordPlayTime       POST record/playTime  JSON (stored); sync() resends to these
 *   HelpTracker.track                     POST record/help  JSON (stored)
 * </pre>
 * Files it serves: files/media/{vid} (play-auth "url"), files/pic/{name}.png, files/app/{key}.apk.
 * Tokens: "Authorization: Bearer &lt;access_token&gt;"; tourist endpoints need none (the tourist
 * "Basic" header is accepted anywhere). Errors: {"error","error_description","exception"}.
 * The SESSION cookie carries the captcha, registration and reset steps and, after oauth/token, the
 * logged-in user for the calls the app sends without a token (user/historyVersionWithDate/round,
 * album/recentAlbum, album/recentRoundAlbum). The JDK server writes header names capitalised
 * only at the start, so captcha/get's subActiveCode header arrives as "Subactivecode".
 */
public class StubServer {
    private static final String MEMBERLESS = "非会员";

    /** An error answer in the shape the app parses (bean ErrorMessage). */
    static final class ApiError extends RuntimeException {
        final int status;
        final String error, exception;

        ApiError(int status, String error, String exception, String description) {
            super(description);
            this.status = status;
            this.error = error;
            this.exception = exception;
        }
    }

    static ApiError fail(int status, String exception, String description) {
        return fail(status, status == 404 ? "not_found" : "bad_request", exception, description);
    }

    static ApiError fail(int status, String error, String exception, String description) {
        return new ApiError(status, error, exception, description);
    }

    /** A binary answer. */
    private static final class Bin {
        final String type;
        final byte[] bytes;

        Bin(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Catalog catalog;
    private final Accounts accounts;
    private final Purchases purchases;
    private final String captchaId = System.getProperty("server.captchaId", "qh-captcha-id");
    private final Set<String> usedCaptchaTokens = new HashSet<String>();
    private final Map<String, List<Object>> records = new LinkedHashMap<String, List<Object>>();
    private int nextCollectionId = 1;
    private boolean mediaFilesHeld;

    public static void main(String[] args) throws Exception {
        StubServer s = start(Integer.parseInt(System.getProperty("server.port", "18080")));
        System.out.println("[server] listening on http://127.0.0.1:" + s.port() + "/");
        Thread.currentThread().join();
    }

    /** Starts on 127.0.0.1 (port 0 = any free port). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    private StubServer(int port) throws IOException {
        InputStream seed = StubServer.class.getResourceAsStream("/server/seed.json");
        if (seed == null) {
            throw new IOException("server/seed.json is not on the class path");
        }
        catalog = new Catalog(seed);
        purchases = new Purchases(catalog);
        accounts = new Accounts(Long.parseLong(System.getProperty("server.tokenTtl", "7200")));
        pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) {
                serve(ex);
            }
        });
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- test-only calls (never reachable over HTTP) ----

    /** Adds an activated account; returns its user id (the token's "sub"). */
    public synchronized String addAccount(String mobile, String password) {
        return accounts.create(mobile, password).id;
    }

    public synchronized void recordPurchase(String mobile, String version, String yearMonth) {
        recordPurchase(mobile, version, yearMonth, "G0");
    }

    /**
     * Records that the account bought one month of an edition (or a round category such as
     * 周边版). orderCategory "G1" makes it eligible for the expiry trial (expireRule).
     */
    public synchronized void recordPurchase(String mobile, String version, String yearMonth, String orderCategory) {
        Accounts.User u = accounts.byMobile(mobile);
        List<String> months = catalog.months(version);
        if (u == null || !(catalog.isRound(version) || months != null && months.contains(yearMonth))) {
            throw new IllegalArgumentException("no account " + mobile + " or no " + version + " " + yearMonth);
        }
        accounts.addPurchase(u, version, yearMonth, yearMonth, orderCategory);
    }

    public synchronized void expireAccessTokens() {
        accounts.expireAccessTokens();
    }

    public synchronized void expireRefreshTokens() {
        accounts.expireRefreshTokens();
    }

    /** The last code "sent" to a mobile (register, login or reset code), or null. */
    public synchronized String lastCode(String mobile) {
        return accounts.lastCode(mobile);
    }

    /**
     * What apps/3/latest answers from now on: this version, isForced "1" (forced) or "2"
     * (optional). The seed starts at the app's own version (no update).
     */
    public synchronized void setLatestApp(String version, boolean forced) {
        JSONObject app = catalog.find("apps", "key", "3");
        app.put("version", version);
        app.put("isForced", forced ? "1" : "2");
    }

    /**
     * While held, requests for media files (files/media/*) wait unanswered, so that a test can act
     * on a download in progress; releasing answers them.
     */
    public synchronized void holdMediaFiles(boolean held) {
        mediaFilesHeld = held;
        notifyAll();
    }

    /** The digits of the last image captcha served. */
    public synchronized String lastCaptcha() {
        return accounts.lastCode("captcha");
    }

    /**
     * What the app sent to a storing path, oldest first: "data", "any/data" (one entry per event),
     * "behavior/record", "message/record", "specific/sendDatas", "feedback" (with userId),
     * "message/bindDevice", "record/login", "record/download", "record/playTime", "record/help".
     */
    public synchronized List<Object> records(String path) {
        List<Object> list = records.get(path);
        return list == null ? new ArrayList<Object>() : new ArrayList<Object>(list);
    }

    // ---- HTTP ----

    private static final class Req {
        final HttpExchange ex;
        final String method, path, body, base;
        final String[] seg;
        final Map<String, String> query = new HashMap<String, String>();
        final Map<String, String> form = new HashMap<String, String>();
        final List<String> args = new ArrayList<String>();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase();
            String raw = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
            seg = raw.isEmpty() ? new String[0] : raw.split("/");
            for (int i = 0; i < seg.length; i++) {
                seg[i] = decode(seg[i]);
            }
            path = join(seg);
            parse(ex.getRequestURI().getRawQuery(), query);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            body = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
            if (!body.startsWith("{") && !body.startsWith("[")) {
                parse(body, form);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
        }

        private static String join(String[] parts) {
            StringBuilder sb = new StringBuilder();
            for (String p : parts) {
                sb.append(sb.length() > 0 ? "/" : "").append(p);
            }
            return sb.toString();
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (IllegalArgumentException e) {
                return s;
            } catch (UnsupportedEncodingException e) {
                return s;
            }
        }

        private static void parse(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    into.put(decode(pair.substring(0, eq)).trim(), decode(pair.substring(eq + 1)));
                }
            }
        }

        /** Same method and path; "*" in the pattern matches one segment, kept in args. */
        boolean is(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!method.equals(m) || p.length != seg.length) {
                return false;
            }
            args.clear();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) {
                    args.add(seg[i]);
                } else if (!p[i].equals(seg[i])) {
                    return false;
                }
            }
            return true;
        }

        String arg(int i) {
            return args.get(i);
        }

        /** A form field, else a query parameter. */
        String param(String key) {
            return form.containsKey(key) ? form.get(key) : query.get(key);
        }

        JSONObject json() {
            try {
                JSONObject o = body.isEmpty() ? null : JSON.parseObject(body);
                return o == null ? new JSONObject() : o;
            } catch (JSONException e) {
                throw fail(400, "HttpMessageNotReadableException", "JSON body expected");
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }
    }

    private void serve(HttpExchange ex) {
        try {
            int status = 200;
            Object answer;
            try {
                Req r = new Req(ex);
                synchronized (this) {
                    answer = route(r);
                }
                if (answer == null) {
                    throw fail(404, "NoHandlerFoundException", "No handler for " + r.method + " /" + r.path);
                }
            } catch (ApiError e) {
                status = e.status;
                answer = obj("error", e.error, "error_description", e.getMessage(), "exception", e.exception);
            }
            byte[] bytes;
            String type;
            if (answer instanceof Bin) {
                type = ((Bin) answer).type;
                bytes = ((Bin) answer).bytes;
            } else if (answer instanceof String) {
                type = "text/plain; charset=UTF-8";
                bytes = ((String) answer).getBytes(StandardCharsets.UTF_8);
            } else {
                type = "application/json; charset=UTF-8";
                bytes = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect)
                        .getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // the answer had already started
            }
        } finally {
            ex.close();
        }
    }

    static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    /** A comma-separated parameter as a list (items trimmed, empty ones dropped); null stays null. */
    private static List<String> list(String value) {
        if (value == null) {
            return null;
        }
        List<String> items = new ArrayList<String>();
        for (String s : value.split(",")) {
            if (!s.trim().isEmpty()) {
                items.add(s.trim());
            }
        }
        return items;
    }

    private static List<String> listOrEmpty(String value) {
        return value == null ? new ArrayList<String>() : list(value);
    }

    // ---- who is calling ----

    private String bearer(Req r) {
        String auth = r.header("Authorization");
        return auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
    }

    /** The caller's user from the bearer token; 401 without one. */
    private Accounts.User user(Req r) {
        String token = bearer(r);
        if (token == null) {
            throw fail(401, "unauthorized", "InsufficientAuthenticationException",
                    "Full authentication is required to access this resource");
        }
        return accounts.byAccessToken(token);
    }

    /** The bearer token's user (still checked when present), or null without a token. */
    private Accounts.User optionalUser(Req r) {
        return bearer(r) == null ? null : user(r);
    }

    /** For calls the app sends without a token: the bearer's user, else the session's logged-in user. */
    private Accounts.User knownUser(Req r) {
        Accounts.User u = optionalUser(r);
        String id = sessionId(r, false);
        return u != null || id == null ? u : accounts.byId(accounts.session(id).userId);
    }

    private String sessionId(Req r, boolean create) {
        String cookies = r.header("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                if (c.trim().startsWith("SESSION=")) {
                    return c.trim().substring(8);
                }
            }
        }
        if (!create) {
            return null;
        }
        String id = UUID.randomUUID().toString();
        r.ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + id + "; Path=/; HttpOnly");
        return id;
    }

    private Accounts.Session session(Req r) {
        return accounts.session(sessionId(r, true));
    }

    /** oauth/token: the client is client_id qh-tesla-app (form field and/or Basic header). */
    private void checkClient(Req r) {
        String client = r.param("client_id");
        String auth = r.header("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            String basic = pair.contains(":") ? pair.substring(0, pair.indexOf(':')) : pair;
            client = client == null || client.equals(basic) ? basic : null;
        }
        if (!Accounts.CLIENT_ID.equals(client)) {
            throw fail(401, "invalid_client", "BadClientCredentialsException", "Bad client credentials");
        }
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // ---- other answers ----

    private Object store(String path, Object value) {
        if (value == null) {
            throw fail(400, "HttpMessageNotReadableException", "JSON body expected");
        }
        if (!records.containsKey(path)) {
            records.put(path, new ArrayList<Object>());
        }
        List<Object> items = value instanceof JSONArray ? (JSONArray) value : Collections.singletonList(value);
        records.get(path).addAll(items);
        return obj("count", items.size());
    }

    private Object storeBody(Req r) {
        try {
            return store(r.path, r.body.isEmpty() ? null : JSON.parse(r.body));
        } catch (JSONException e) {
            throw fail(400, "HttpMessageNotReadableException", "JSON body expected");
        }
    }

    private JSONObject messageJson(JSONObject m, Accounts.User u, String base) {
        String id = m.getString("messageId");
        String video = Catalog.text(m, "video");
        return obj("messageId", id, "title", m.getString("title"), "type", m.getString("type"),
                "content", Catalog.text(m, "content"), "thumb", base + "files/pic/msg" + id + ".png",
                "cover", base + "files/pic/cover" + id + ".png",
                "video", video.isEmpty() ? "" : base + "files/media/" + video,
                "isRead", u.readMessages.contains(id) ? "1" : "0",
                "marketingActivitiesType", Catalog.text(m, "marketingActivitiesType"),
                "marketingActivitiesId", Catalog.text(m, "marketingActivitiesId"),
                "timeCreated", m.getString("timeCreated"));
    }

    /** The user's messages; only unread notices when noticesOnly. */
    private JSONArray messages(Accounts.User u, String base, boolean noticesOnly) {
        JSONArray list = new JSONArray();
        for (JSONObject m : Catalog.objects(catalog.seed.getJSONArray("messages"))) {
            if (!noticesOnly || m.getBooleanValue("notice") && !u.readMessages.contains(m.getString("messageId"))) {
                list.add(messageJson(m, u, base));
            }
        }
        return list;
    }

    /**
     * The album a label tab makes for a member (HomeTabFragment): id "10000" + label id, the
     * label's name, no month, and the label's medias that its tab lists (those of the tourist
     * albums and of the months bought); null for another id.
     */
    private JSONObject labelAlbum(String id, Accounts.User u, String base) {
        JSONObject label = id.startsWith("10000") ? catalog.find("labels", "id", id.substring(5)) : null;
        if (label == null) {
            return null;
        }
        JSONArray medias = new JSONArray();
        for (Object m : label.getJSONArray("medias")) {
            JSONObject media = catalog.media((Integer) m);
            JSONObject album = catalog.albumOf(media);
            String category = album.getString("category");
            if (category.equals(catalog.touristCategory("albums"))
                    || (!catalog.isFree(category) && purchases.canSee(u, category, album.getString("yearsMonth"), new ArrayList<String>()))) {
                medias.add(catalog.mediaJson(media, album, base));
            }
        }
        return obj("id", Integer.valueOf(id), "name", label.getString("name"), "yearsMonth", "", "gift", 0, "medias", medias);
    }

    /** [[HomeTabVIPBean]]: per versionList entry, the albums it unlocks that hold media of the label. */
    private JSONArray labelMediaList(Req r, Accounts.User u) {
        JSONObject label = catalog.find("labels", "id", r.param("labelId"));
        if (label == null) {
            throw fail(404, "IllegalStateException", "标签不存在");
        }
        String versions = r.param("versionList");
        JSONArray out = new JSONArray();
        for (JSONObject v : Catalog.objects(versions == null ? null : JSON.parseArray(versions))) {
            String category = MEMBERLESS.equals(v.getString("category")) ? catalog.touristCategory("albums") : v.getString("category");
            String month = v.getString("yearsMonth");
            JSONArray beans = new JSONArray();
            for (JSONObject a : catalog.albumsOf(category)) {
                if ((!catalog.isFree(category) && !a.getString("yearsMonth").equals(month))
                        || !purchases.canSee(u, category, month, listOrEmpty(v.getString("purchaseTime")))) {
                    continue;
                }
                JSONObject bean = catalog.albumJson(a, r.base);
                JSONArray inLabel = new JSONArray();
                for (Object m : bean.getJSONArray("medias")) {
                    if (label.getJSONArray("medias").contains(((JSONObject) m).getInteger("id"))) {
                        inLabel.add(m);
                    }
                }
                if (!inLabel.isEmpty()) {
                    bean.remove("medias");
                    bean.put("mediaXLabels", inLabel);
                    bean.put("categoryId", category);
                    bean.put("hasDvd", 0);
                    String time = bean.getString("timeUpdated");
                    bean.put("openTime", time);
                    bean.put("startTime", time);
                    bean.put("timeCreated", time);
                    bean.put("reversionTime", time);
                    beans.add(bean);
                }
            }
            if (!beans.isEmpty()) {
                out.add(beans);
            }
        }
        return out;
    }

    // ---- routes ----

    /** The answer to a request, or null for 404. */
    private Object route(Req r) throws IOException {
        Object answer = accountRoutes(r);
        answer = answer != null ? answer : userRoutes(r);
        return answer != null ? answer : catalogueRoutes(r);
    }

    private Object accountRoutes(Req r) throws IOException {
        if (r.is("GET", "captcha") || r.is("GET", "captcha/get")) {
            Accounts.Session s = session(r);
            String code = accounts.newCaptcha(s);
            if (r.seg.length == 2) {
                r.ex.getResponseHeaders().add("subActiveCode", s.subActiveCode == null ? "" : s.subActiveCode);
            }
            return new Bin("image/png", Files.png("captcha", code));
        }
        if (r.is("GET", "register/check")) {
            return String.valueOf(accounts.byMobile(r.param("mobile")) == null);
        }
        if (r.is("POST", "register")) {
            JSONObject b = r.json();
            accounts.register(session(r), b.getString("mobile"), b.getString("captcha"));
            return obj("mobile", b.getString("mobile"));
        }
        if (r.is("GET", "register/password")) {
            accounts.resendRegister(session(r));
            return obj();
        }
        if (r.is("POST", "register/active")) {
            Accounts.User u = accounts.activate(session(r), r.json().getString("password"));
            return obj("id", u.id, "mobile", u.mobile, "nickName", u.nickname);
        }
        if (r.is("POST", "register/sendSMSCode")) {
            String sub = accounts.sendSmsCode(r.json().getString("mobile"));
            session(r).subActiveCode = sub;
            return obj("subactivecode", sub);
        }
        if (r.is("GET", "user/password")) {
            // The app sends a fixed captcha here ("1234", or "" after the slider captcha), so it is not checked.
            accounts.sendResetCode(session(r), r.param("mobile"));
            return obj();
        }
        if (r.is("POST", "user/password")) {
            JSONObject b = r.json();
            accounts.resetPassword(session(r), b.getString("password"), b.getString("activeCode"));
            return obj();
        }
        if (r.is("PUT", "user/password")) {
            JSONObject b = r.json();
            accounts.changePassword(user(r), b.getString("oldPassword"), b.getString("newPassword"));
            return obj();
        }
        if (r.is("PUT", "user/nickName")) {
            int ok = accounts.changeNickname(user(r), r.json().getString("newNickName")) ? 1 : 0;
            return obj("flag", ok, "status", ok);
        }
        if (r.is("POST", "oauth/token")) {
            checkClient(r);
            String grant = r.param("grant_type");
            if ("refresh_token".equals(grant)) {
                return accounts.refresh(r.param("refresh_token"));
            }
            if (!"password".equals(grant)) {
                throw fail(400, "unsupported_grant_type", "UnsupportedGrantTypeException", "Unsupported grant type: " + grant);
            }
            Accounts.User u = "1".equals(r.param("isAutoLogin"))
                    ? accounts.loginWithSms(r.param("mobile"), r.param("activeCode"), r.param("subactiveCode"))
                    : accounts.loginWithPassword(r.param("username"), r.param("password"));
            session(r).userId = u.id;
            return accounts.issue(u, null);
        }
        if (r.is("POST", "ntesCaptcha/validate")) {
            String token = r.param("validateData");
            String prefix = "ntes:" + captchaId + ":";
            boolean ok = token != null && token.startsWith(prefix) && token.length() > prefix.length()
                    && usedCaptchaTokens.add(token);
            return obj("result", ok);
        }
        return null;
    }

    /** The user's own data: purchases, favourites, feedback, messages, analytics. */
    private Object userRoutes(Req r) {
        if (r.is("GET", "user/newHistoryVersion")) {
            return purchases.historyVersion(user(r));
        }
        if (r.is("GET", "user/historyVersionWithDate/round")) {
            return purchases.roundHistory(knownUser(r), false);
        }
        if (r.is("GET", "user/roundHistory")) {
            return purchases.roundHistory(user(r), true);
        }
        if (r.is("POST", "expireRule")) {
            user(r);
            JSONObject b = r.json();
            JSONObject data = purchases.expireRule(b.getString("version"), b.getString("month"), b.getString("tailNumber"));
            return data == null ? obj("code", "404", "message", "no such edition month") : obj("code", "200", "data", data);
        }
        if (r.is("GET", "collection/medias")) {
            Accounts.User u = user(r);
            JSONArray list = new JSONArray();
            for (Map.Entry<Integer, Integer> e : u.collection.entrySet()) {
                JSONObject m = catalog.media(e.getKey());
                list.add(0, obj("id", e.getValue(), "medPubId", e.getKey(), "media", catalog.mediaJson(m, catalog.albumOf(m), r.base)));
            }
            return list;
        }
        if (r.is("POST", "collection")) {
            Accounts.User u = user(r);
            int medPubId = r.json().getIntValue("medPubId");
            if (catalog.media(medPubId) == null) {
                throw fail(404, "IllegalStateException", "内容不存在");
            }
            if (!u.collection.containsKey(medPubId)) {
                u.collection.put(medPubId, nextCollectionId++);
            }
            return obj("id", u.collection.get(medPubId), "medPubId", medPubId);
        }
        if (r.is("DELETE", "collection/*/media")) {
            Accounts.User u = user(r);
            return obj("deleted", u.collection.remove(number(r.arg(0), -1)) != null);
        }
        if (r.is("POST", "feedback")) {
            Accounts.User u = user(r);
            JSONObject b = r.json();
            if (Catalog.text(b, "content").trim().isEmpty()) {
                throw fail(400, "IllegalStateException", "反馈内容不能为空");
            }
            return store("feedback", obj("userId", u.id, "content", b.getString("content"),
                    "system", b.get("system"), "time", System.currentTimeMillis()));
        }
        // messages
        if (r.is("GET", "message/list")) {
            JSONArray all = messages(user(r), r.base, false);
            int page = number(r.query.get("page"), 0);
            int size = number(r.query.get("size"), 20);
            JSONArray list = new JSONArray();
            for (int i = page * size; i < all.size() && i < (page + 1) * size; i++) {
                list.add(all.get(i));
            }
            return obj("list", list, "url", r.base + "message/content/", "total", all.size());
        }
        if (r.is("GET", "message/notices")) {
            return obj("list", messages(user(r), r.base, true), "url", r.base + "message/content/");
        }
        if (r.is("GET", "message/unreadCount")) {
            Accounts.User u = user(r);
            int unread = 0;
            for (Object m : messages(u, r.base, false)) {
                unread += "0".equals(((JSONObject) m).getString("isRead")) ? 1 : 0;
            }
            return obj("noReadMessagesCount", unread);
        }
        if (r.is("POST", "message/read")) {
            Accounts.User u = user(r);
            String id = r.json().getString("messageId");
            if (catalog.find("messages", "messageId", id) == null) {
                throw fail(404, "IllegalStateException", "消息不存在");
            }
            u.readMessages.add(id);
            return obj("messageId", id, "isRead", "1");
        }
        if (r.is("GET", "message/content/*")) {
            JSONObject m = catalog.find("messages", "messageId", r.arg(0));
            if (m == null) {
                return null;
            }
            String html = "<html><body><h3>" + m.getString("title") + "</h3>" + Catalog.text(m, "content") + "</body></html>";
            return new Bin("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }
        // analytics and other stored records
        if (r.is("POST", "data") || r.is("POST", "behavior/record") || r.is("POST", "message/record")
                || r.is("POST", "specific/sendDatas") || r.is("POST", "message/bindDevice")) {
            user(r);
            return storeBody(r);
        }
        if (r.is("POST", "any/data") || r.is("POST", "record/*")) {
            optionalUser(r);
            return storeBody(r);
        }
        return null;
    }

    /** Catalogue, play info, QR codes, app version, date, and the files they point at. */
    private Object catalogueRoutes(Req r) throws IOException {
        if (r.is("GET", "category/expackage")) {
            JSONArray list = new JSONArray();
            for (Object age : catalog.seed.getJSONArray("expackages")) {
                list.add(obj("age", age));
            }
            return list;
        }
        if (r.is("POST", "category/expackage")) {
            String age = r.json().getString("age");
            if (!catalog.isExpackage(age)) {
                throw fail(404, "IllegalStateException", "体验包不存在");
            }
            return obj("age", age);
        }
        if (r.is("GET", "category/*/albums") || r.is("GET", "category/*/albums/multi/version")) {
            String category = r.arg(0);
            return catalog.albumPublish(category, purchases.albums(user(r), category, list(r.param("yearMonths")),
                    listOrEmpty(r.param("purchaseTime")), listOrEmpty(r.param("versionMark"))), r.base);
        }
        if (r.is("GET", "category/*/albums/round")) {
            String category = r.arg(0);
            List<String> none = new ArrayList<String>();
            return catalog.albumPublish(category, purchases.albums(user(r), category, null, none, none), r.base);
        }
        if (r.is("GET", "category/*/recommends")) {
            String category = r.arg(0);
            List<String> months = list(r.query.containsKey("yearsMonth") ? r.param("yearsMonth") : r.param("yearMonths"));
            return catalog.recPublish(category, purchases.recommends(user(r), category, months,
                    listOrEmpty(r.param("deliveryTime"))), r.base);
        }
        if (r.is("GET", "category/*/recommends/round")) {
            String category = r.arg(0);
            return catalog.recPublish(category, purchases.recommends(user(r), category, null, new ArrayList<String>()), r.base);
        }
        if (r.is("GET", "category/*/ads")) {
            user(r);
            return catalog.homeAd(r.arg(0), list(r.param("positions")), r.base);
        }
        if (r.is("GET", "category/*/notices")) {
            user(r);
            return catalog.notices(r.arg(0), r.param("position"), r.base);
        }
        if (r.is("GET", "tourist/albums") || r.is("GET", "tourist/qiaohuIsland/albums") || r.is("GET", "tourist/choice/albums")) {
            String category = catalog.touristCategory(r.seg.length == 2 ? "albums" : r.seg[1].equals("choice") ? "choice" : "island");
            return catalog.albumPublish(category, catalog.albumsOf(category), r.base);
        }
        if (r.is("GET", "tourist/recommends")) {
            String category = catalog.touristCategory("albums");
            return catalog.recPublish(category, catalog.recommendsOf(category), r.base);
        }
        if (r.is("GET", "tourist/ads")) {
            return catalog.homeAd(catalog.touristCategory("albums"), list(r.param("positions")), r.base);
        }
        if (r.is("GET", "tourist/notices")) {
            return catalog.notices(catalog.touristCategory("albums"), null, r.base);
        }
        if (r.is("GET", "tourist/content/*")) {
            JSONObject help = catalog.find("help", "id", r.arg(0));
            return help == null ? null : obj("description", help.getString("description"),
                    "originUrl", r.base + "files/pic/help" + r.arg(0) + ".png", "outUrl", Catalog.text(help, "outUrl"));
        }
        if (r.is("GET", "tab/findAllLabels")) {
            optionalUser(r);
            JSONArray list = new JSONArray();
            for (JSONObject l : Catalog.objects(catalog.seed.getJSONArray("labels"))) {
                list.add(obj("id", l.getString("id"), "name", l.getString("name")));
            }
            return list;
        }
        if (r.is("POST", "tab/label/mediaList")) {
            return labelMediaList(r, user(r));
        }
        if (r.is("POST", "tourist/label/mediaList") || r.is("POST", "visitor/label/mediaList")) {
            return labelMediaList(r, optionalUser(r));
        }
        if (r.is("POST", "album/recentAlbum") || r.is("POST", "album/recentRoundAlbum")) {
            JSONObject b = r.json();
            String category = b.getJSONObject("category") == null ? null : b.getJSONObject("category").getString("cbsNumber");
            String month = b.getString("yearsMonth");
            String mark = Catalog.text(b, "versionMark");
            Accounts.User u = knownUser(r);
            List<JSONObject> albums = catalog.albumsOf(category == null ? "" : category);
            if (month == null) {
                // recentRoundAlbum: the latest month of the category
                month = "";
                for (JSONObject a : albums) {
                    month = a.getString("yearsMonth").compareTo(month) > 0 ? a.getString("yearsMonth") : month;
                }
            }
            JSONArray list = new JSONArray();
            for (JSONObject a : albums) {
                boolean markOk = mark.isEmpty() || !a.containsKey("versionMark") || mark.equals(Catalog.versionMark(a));
                if (a.getString("yearsMonth").equals(month) && markOk
                        && purchases.canSee(u, category, month, listOrEmpty(b.getString("purchaseTime")))) {
                    list.add(catalog.albumJson(a, r.base));
                }
            }
            return list;
        }
        if (r.is("GET", "album/*/medias")) {
            Accounts.User u = user(r);
            JSONObject a = catalog.album(number(r.arg(0), -1));
            return a == null ? labelAlbum(r.arg(0), u, r.base) : catalog.albumJson(a, r.base);
        }
        if (r.is("GET", "advertisement/*/ad")) {
            user(r);
            JSONObject ad = catalog.find("ads", "id", r.arg(0));
            return ad == null ? null : catalog.adJson(ad, r.base);
        }
        if (r.is("GET", "qr/*/qrCode")) {
            user(r);
            JSONObject qr = catalog.find("qrCodes", "qrNumber", r.arg(0));
            if (qr == null) {
                return ""; // an empty answer: the scan screens show "二维码无效"
            }
            JSONObject album = catalog.album(qr.getIntValue("albumId"));
            JSONObject media = Catalog.objects(album.getJSONArray("medias")).get(0);
            JSONObject o = catalog.mediaJson(media, album, r.base);
            o.put("qrNumber", qr.getString("qrNumber"));
            o.put("name", album.getString("name"));
            JSONArray holders = new JSONArray();
            for (JSONObject a : catalog.albumsHolding(media.getIntValue("id"))) {
                holders.add(obj("id", a.getIntValue("id"), "yearsMonth", a.getString("yearsMonth")));
            }
            o.put("albumXCategoryList", holders);
            return o;
        }
        if (r.is("GET", "media/*/play/V2") || r.is("POST", "media/*/play/V2")) {
            if (r.method.equals("GET")) {
                user(r);
            }
            JSONObject m = catalog.media(r.arg(0));
            if (m == null) {
                throw fail(404, "IllegalStateException", "媒体不存在");
            }
            String vid = "vid-" + m.getIntValue("id");
            String auth = Base64.getEncoder().encodeToString(obj("vid", vid, "url", r.base + "files/media/" + vid,
                    "duration", m.getIntValue("duration")).toJSONString().getBytes(StandardCharsets.UTF_8));
            return obj("playAuth", obj("playAuth", auth, "vid", vid), "label", catalog.labelsOf(m.getIntValue("id")));
        }
        if (r.is("GET", "apps/*/latest")) {
            JSONObject app = catalog.find("apps", "key", r.arg(0));
            return app == null ? null : obj("version", app.getString("version"),
                    "appUrl", r.base + "files/app/" + r.arg(0) + ".apk", "isForced", app.getString("isForced"));
        }
        if (r.is("GET", "getCurrentDate")) {
            return Purchases.today();
        }
        // files
        if (r.is("GET", "files/pic/*")) {
            return new Bin("image/png", Files.png(r.arg(0), null));
        }
        if (r.is("GET", "files/media/*")) {
            while (mediaFilesHeld) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
            JSONObject m = catalog.media(r.arg(0));
            return m == null ? null : new Bin(m.getIntValue("type") == 0 ? "video/mp4" : "audio/mpeg", Files.bytes(r.arg(0)));
        }
        if (r.is("GET", "files/app/*")) {
            JSONObject app = catalog.find("apps", "key", r.arg(0).replace(".apk", ""));
            return app == null ? null : new Bin("application/vnd.android.package-archive", Files.bytes(r.arg(0)));
        }
        return null;
    }
}
