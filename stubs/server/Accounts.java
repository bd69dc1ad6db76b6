package server;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Accounts of the server replacement (part of StubServer): users, cookie sessions, the codes it
 * "sends" (written to its log and kept for tests instead of an SMS), and the OAuth access and
 * refresh tokens it issues, checks, expires and refreshes. Not thread-safe: StubServer serialises
 * every call.
 */
final class Accounts {
    static final String CLIENT_ID = "qh-tesla-app";

    static final class User {
        final String id;
        final String mobile;
        String password;
        String nickname;
        final List<Purchase> purchases = new ArrayList<Purchase>();
        /** medPubId → collection entry id, in the order collected. */
        final Map<Integer, Integer> collection = new LinkedHashMap<Integer, Integer>();
        final Set<String> readMessages = new HashSet<String>();

        User(String id, String mobile, String password) {
            this.id = id;
            this.mobile = mobile;
            this.password = password;
            this.nickname = "用户" + mobile.substring(mobile.length() - 4);
        }

        boolean hasOrder(String orderCategory) {
            for (Purchase p : purchases) {
                if (p.orderCategory.equals(orderCategory)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** One bought month of an edition (or a round category); date is yyyyMMdd. */
    static final class Purchase {
        final String version, month, date, versionMark, orderCategory;

        Purchase(String version, String month, String date, String versionMark, String orderCategory) {
            this.version = version;
            this.month = month;
            this.date = date;
            this.versionMark = versionMark;
            this.orderCategory = orderCategory;
        }
    }

    /** Registration and reset steps carry no mobile, so they live in the SESSION cookie's session. */
    static final class Session {
        String captcha, regMobile, regCode, resetMobile, resetCode, subActiveCode, userId;
    }

    private static final class Token {
        final String userId;
        long expires;

        Token(String userId, long expires) {
            this.userId = userId;
            this.expires = expires;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final long accessTtlMillis;
    private final long refreshTtlMillis = 30L * 24 * 3600 * 1000;
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    /** mobile → {code, subactivecode, expiry millis} of the SMS login code. */
    private final Map<String, String[]> smsCodes = new HashMap<String, String[]>();
    private final Map<String, Token> accessTokens = new HashMap<String, Token>();
    private final Map<String, Token> refreshTokens = new HashMap<String, Token>();
    /** {to, kind, code} of every code "sent", oldest first. */
    final List<String[]> sent = new ArrayList<String[]>();
    private int nextUserId = 10001;

    Accounts(long accessTtlSeconds) {
        this.accessTtlMillis = accessTtlSeconds * 1000;
    }

    // ---- users, sessions, codes ----

    User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    User byId(String id) {
        return id == null ? null : users.get(id);
    }

    User create(String mobile, String password) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw StubServer.fail(400, "IllegalStateException", "手机号格式不正确");
        }
        if (byMobile(mobile) != null) {
            throw StubServer.fail(400, "IllegalStateException", "该手机号已注册");
        }
        User u = new User(String.valueOf(nextUserId++), mobile, password);
        users.put(u.id, u);
        return u;
    }

    Session session(String id) {
        Session s = sessions.get(id);
        if (s == null) {
            s = new Session();
            sessions.put(id, s);
        }
        return s;
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private String send(String to, String kind, String code) {
        sent.add(new String[] {to, kind, code});
        System.out.println("[server] " + kind + " code for " + to + ": " + code);
        return code;
    }

    String lastCode(String to) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i)[0].equals(to)) {
                return sent.get(i)[2];
            }
        }
        return null;
    }

    String newCaptcha(Session s) {
        s.captcha = send("captcha", "captcha", digits(4));
        return s.captcha;
    }

    /** register: checks the session's image captcha (one use), then "sends" the activation code. */
    void register(Session s, String mobile, String captcha) {
        String expected = s.captcha;
        s.captcha = null;
        if (expected == null || !expected.equalsIgnoreCase(captcha)) {
            throw StubServer.fail(400, "IllegalStateException", "图片验证码错误");
        }
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw StubServer.fail(400, "IllegalStateException", "手机号格式不正确");
        }
        if (byMobile(mobile) != null) {
            throw StubServer.fail(400, "IllegalStateException", "该手机号已注册");
        }
        s.regMobile = mobile;
        s.regCode = send(mobile, "register", digits(6));
    }

    /** register/password: sends the pending registration a new activation code. */
    void resendRegister(Session s) {
        if (s.regMobile == null) {
            throw StubServer.fail(400, "IllegalStateException", "请先填写手机号");
        }
        s.regCode = send(s.regMobile, "register", digits(6));
    }

    /** register/active: the activation code becomes the account's first password. */
    User activate(Session s, String code) {
        if (s.regMobile == null || s.regCode == null || !s.regCode.equals(code)) {
            throw StubServer.fail(400, "IllegalStateException", "激活码错误");
        }
        User u = create(s.regMobile, code);
        s.regMobile = null;
        s.regCode = null;
        return u;
    }

    /** register/sendSMSCode: a login code for an existing account; answers the subactivecode. */
    String sendSmsCode(String mobile) {
        if (byMobile(mobile) == null) {
            throw StubServer.fail(400, "IllegalStateException", "该手机号未注册");
        }
        String sub = UUID.randomUUID().toString().replace("-", "");
        String code = send(mobile, "login", digits(6));
        smsCodes.put(mobile, new String[] {code, sub, String.valueOf(System.currentTimeMillis() + 300000)});
        return sub;
    }

    User loginWithSms(String mobile, String code, String sub) {
        String[] pending = mobile == null ? null : smsCodes.get(mobile);
        if (pending == null || !pending[0].equals(code) || !pending[1].equals(sub)
                || Long.parseLong(pending[2]) < System.currentTimeMillis()) {
            throw StubServer.fail(400, "invalid_grant", "InvalidGrantException", "手机号或验证码不正确");
        }
        smsCodes.remove(mobile);
        return byMobile(mobile);
    }

    User loginWithPassword(String mobile, String password) {
        User u = mobile == null ? null : byMobile(mobile);
        if (u == null || !u.password.equals(password)) {
            throw StubServer.fail(400, "invalid_grant", "InvalidGrantException", "Bad credentials");
        }
        return u;
    }

    /** GET user/password: "sends" a reset code to an existing account. */
    void sendResetCode(Session s, String mobile) {
        if (mobile == null || byMobile(mobile) == null) {
            throw StubServer.fail(400, "IllegalStateException", "相关的用户信息不存在");
        }
        s.resetMobile = mobile;
        s.resetCode = send(mobile, "reset", digits(6));
    }

    /** POST user/password: sets a new password with the reset code of this session. */
    void resetPassword(Session s, String password, String code) {
        if (s.resetCode == null || !s.resetCode.equals(code)) {
            throw StubServer.fail(400, "IllegalStateException", "验证码错误");
        }
        checkPassword(password);
        byMobile(s.resetMobile).password = password;
        s.resetMobile = null;
        s.resetCode = null;
    }

    void changePassword(User u, String oldPassword, String newPassword) {
        if (!u.password.equals(oldPassword)) {
            throw StubServer.fail(400, "IllegalStateException", "原密码错误");
        }
        checkPassword(newPassword);
        u.password = newPassword;
    }

    private static void checkPassword(String password) {
        if (password == null || password.length() < 6) {
            throw StubServer.fail(400, "IllegalStateException", "密码至少6位");
        }
    }

    /** False when the name is empty or another user has it. */
    boolean changeNickname(User u, String name) {
        if (name == null || name.trim().isEmpty()) {
            return false;
        }
        for (User other : users.values()) {
            if (other != u && name.equals(other.nickname)) {
                return false;
            }
        }
        u.nickname = name;
        return true;
    }

    void addPurchase(User u, String version, String month, String versionMark, String orderCategory) {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        u.purchases.add(new Purchase(version, month, today, versionMark, orderCategory));
    }

    // ---- tokens ----

    /** The oauth/token answer (LoginUserBean): a new access token, and a new refresh token unless given. */
    JSONObject issue(User u, String refreshToken) {
        long now = System.currentTimeMillis();
        String access = UUID.randomUUID().toString();
        accessTokens.put(access, new Token(u.id, now + accessTtlMillis));
        if (refreshToken == null) {
            refreshToken = UUID.randomUUID().toString();
            refreshTokens.put(refreshToken, new Token(u.id, now + refreshTtlMillis));
        }
        JSONObject o = new JSONObject(true);
        o.put("access_token", access);
        o.put("token_type", "bearer");
        o.put("refresh_token", refreshToken);
        o.put("expires_in", accessTtlMillis / 1000);
        o.put("scope", "read write");
        o.put("sub", u.id);
        o.put("nickname", u.nickname);
        return o;
    }

    JSONObject refresh(String refreshToken) {
        Token t = refreshToken == null ? null : refreshTokens.get(refreshToken);
        if (t == null) {
            throw StubServer.fail(400, "invalid_grant", "InvalidGrantException", "Invalid refresh token: " + refreshToken);
        }
        // an expired one is refused as an expired token (401), which the app answers by ending the login
        if (t.expires < System.currentTimeMillis()) {
            throw StubServer.fail(401, "invalid_token", "InvalidTokenException", "Invalid refresh token (expired): " + refreshToken);
        }
        return issue(users.get(t.userId), refreshToken);
    }

    /** The user of a bearer token; 401 "expired" for an expired one, plain 401 for an unknown one. */
    User byAccessToken(String token) {
        Token t = accessTokens.get(token);
        if (t == null) {
            throw StubServer.fail(401, "invalid_token", "InvalidTokenException", "Invalid access token: " + token);
        }
        if (t.expires < System.currentTimeMillis()) {
            throw StubServer.fail(401, "invalid_token", "InvalidTokenException", "Access token expired: " + token);
        }
        return users.get(t.userId);
    }

    void expireAccessTokens() {
        for (Token t : accessTokens.values()) {
            t.expires = 0;
        }
    }

    void expireRefreshTokens() {
        for (Token t : refreshTokens.values()) {
            t.expires = 0;
        }
    }
}
