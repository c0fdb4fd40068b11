/*
 * Stand-in for the platform's server (a plain replacement, not the real service): a small HTTP server
 * on the JDK's com.sun.net.httpserver that answers the papi endpoints the SDK calls (net/Urls,
 * net/TelsanorSDKUrls). Accounts, tokens, push settings and payment transactions live in memory;
 * app data, notices, promotions and the rest come from stubs/server-data/data.json, and its images
 * are served from stubs/server-data/images/ at /images/<name>. It checks no store and no sign-in
 * provider. Paths are read relative to the working directory (the project root).
 *
 * Web pages the SDK opens, from the templates in stubs/server-data/pages/: auth/login (account, or a
 * name standing in for Naver's sign-in) and auth/guest_to_member post their form back and send the
 * browser to telsanor://token=... (a refusal shows the form again with its message); help/<alias>
 * links to telsanor://logout, change-member, terms and privacy; policies/terms|privacy?app_id=,
 * review/<alias>, app/<id>/notices, nextui/notice|community/<api key> and nextui/user/<user id>
 * are plain pages.
 *
 * Replies: HTTP 200 with {"code": <int>, "message": <string>, "result_data": <T>}; code 200 is
 * success. Refusals: 201 no such id/account, 203 wrong password, 204 e-mail taken, 205 id taken,
 * 400 missing or bad parameter, 401 unknown api key or "Invalid token", 402 no such product,
 * promotion, user or transaction, or a transaction state out of order.
 *
 * Run alone: java -cp target/classes:<deps> com.telsanor.stub.server.ServerStub [port] (default 18080).
 */
package com.telsanor.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerStub {
    public static final Path DATA_DIR = Paths.get("stubs", "server-data");
    private static final String PAPI = "/v1.1/papi/";
    private static final List<String> STORES = Arrays.asList("google", "onestore", "cultureland", "samsung");

    private final HttpServer server;
    private final JsonObject data;
    private final Map<String, Account> accounts = new HashMap<>();     // key: login id, guest or oauth key
    private final Map<String, Account> byToken = new HashMap<>();
    private final Map<String, Account> byUserId = new HashMap<>();
    private final Map<String, JsonObject> transactions = new HashMap<>();
    private int nextId = 1001;

    private static class Account {
        final JsonObject user = new JsonObject();
        final JsonObject push = new JsonObject();
        String pwd;
        String apiKey;
    }

    private static class Refusal extends Exception {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public ServerStub(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(DATA_DIR.resolve("data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject entry = element.getAsJsonObject();
            Account account = newAccount(entry.get("uid").getAsString(), "nextmove", "", entry.get("uid").getAsString(), entry.get("email").getAsString());
            account.pwd = entry.get("pwd").getAsString();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on the loopback address; port 0 takes any free port. */
    public static ServerStub start(int port) throws IOException {
        ServerStub stub = new ServerStub(port);
        stub.server.start();
        return stub;
    }

    /** The address to give the SDK, e.g. "http://127.0.0.1:18080/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The push settings kept for a user (user_id, block, push_device, push_token), or null. */
    public synchronized JsonObject push(String userId) {
        Account account = byUserId.get(userId);
        return account == null ? null : account.push.deepCopy();
    }

    public static void main(String[] args) throws IOException {
        ServerStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("Server stand-in at " + stub.baseUrl());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/images/")) {
            Path file = DATA_DIR.resolve("images").resolve(Paths.get(path).getFileName().toString());
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            send(ex, body.length > 0 ? 200 : 404, "image/png", body);
            return;
        }
        if (!path.startsWith(PAPI)) {
            page(ex, path);
            return;
        }
        JsonObject reply = new JsonObject();
        try {
            if (ex.getRequestHeaders().getFirst("Telsanor-Sdk") == null) {
                throw new Refusal(400, "Missing Telsanor-Sdk header");
            }
            JsonElement result = answer(path.substring(PAPI.length()), "POST".equals(ex.getRequestMethod()), params(ex));
            reply.addProperty("code", 200);
            reply.addProperty("message", "success");
            reply.add("result_data", result);
        } catch (Refusal r) {
            reply.addProperty("code", r.code);
            reply.addProperty("message", r.getMessage());
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String json = new Gson().toJson(reply).replace("\"/images/", "\"http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/images/");
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** A page: a form's POST sends the browser on to telsanor://, a refusal shows the form again or a page of it. */
    private void page(HttpExchange ex, String path) throws IOException {
        Map<String, String> p = params(ex);
        Map<String, String> fill = new HashMap<>(p);
        boolean post = "POST".equals(ex.getRequestMethod());
        String[] part = path.substring(1).split("/");
        String template = "page", to = null;
        int status = 200;
        try {
            if (path.equals("/auth/login")) {
                app(p);
                String type = need(p, "auth_type");
                if (!type.equals("nextmove") && !type.equals("naver")) {
                    throw new Refusal(400, "Unknown auth_type " + type);
                }
                template = type.equals("naver") ? "login_naver" : "login";
                if (post && type.equals("naver")) {
                    p.put("auth_server", "naver");
                    p.put("access_token", need(p, "name"));
                }
                if (post) {
                    to = "token=" + answer(type.equals("naver") ? "oauth" : "login", true, p).getAsJsonObject().get("user_token").getAsString();
                }
            } else if (path.equals("/auth/guest_to_member")) {
                Account account = live(p);
                if (!account.user.get("auth_type").getAsString().equals("guest")) {
                    throw new Refusal(400, "Not a guest account");
                }
                template = "guest_to_member";
                if (post) {
                    member(account, p);
                    to = "token=" + p.get("token") + "&autoLogin=Y";
                }
            } else if (part.length == 2 && (part[0].equals("help") || part[0].equals("review"))) {
                show(fill, appEntry("alias", part[1]), part[0]);
                template = part[0].equals("help") ? "help" : "page";
            } else if (part.length == 2 && part[0].equals("policies")) {
                show(fill, appEntry("id", need(p, "app_id")), part[1]);
            } else if (part.length == 3 && part[0].equals("app") && part[2].equals("notices")) {
                show(fill, appEntry("id", part[1]), "notices");
            } else if (part.length == 3 && part[0].equals("nextui") && !part[1].equals("user")) {
                show(fill, appEntry("api_key", part[2]), part[1].equals("notice") ? "notices" : part[1]);
            } else if (part.length == 3 && part[0].equals("nextui")) {
                Account account = byUserId.get(part[2]);
                if (account == null) {
                    throw new Refusal(402, "No such user");
                }
                fill.put("title", "My info");
                fill.put("text", "user_id: " + part[2] + "\nlogin_id: " + account.user.get("login_id").getAsString()
                        + "\nauth_type: " + account.user.get("auth_type").getAsString() + "\ne-mail: " + account.user.get("email").getAsString());
            } else {
                throw new Refusal(400, "Unknown path " + path);
            }
        } catch (Refusal r) {
            fill.put("message", r.getMessage());
            fill.put("title", "Refused (" + r.code + ")");
            fill.put("text", r.getMessage());
            status = template.equals("page") ? 404 : 200;
        }
        if (to != null) {
            ex.getResponseHeaders().set("Location", "telsanor://" + to);
            send(ex, 302, "text/html; charset=utf-8", new byte[0]);
            return;
        }
        String html = new String(Files.readAllBytes(DATA_DIR.resolve("pages").resolve(template + ".html")), StandardCharsets.UTF_8);
        html = Pattern.compile("\\{\\{(\\w+)}}").matcher(html).replaceAll(m -> Matcher.quoteReplacement(escape(fill.getOrDefault(m.group(1), ""))));
        send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    /** The entry of data.json's apps whose api key (its name), app id or alias is the value. */
    private JsonObject appEntry(String field, String value) throws Refusal {
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("apps").entrySet()) {
            JsonObject entry = e.getValue().getAsJsonObject();
            if (value.equals(field.equals("api_key") ? e.getKey() : entry.getAsJsonObject("app").get(field).getAsString())) {
                return entry;
            }
        }
        throw new Refusal(402, "No such app");
    }

    /** A plain page's title and text: the app's page of that kind, or its notices' titles. */
    private static void show(Map<String, String> fill, JsonObject entry, String kind) throws Refusal {
        StringBuilder text = new StringBuilder();
        if (kind.equals("notices")) {
            for (JsonElement notice : entry.getAsJsonArray("notices")) {
                text.append(notice.getAsJsonObject().get("title").getAsString()).append('\n');
            }
        } else if (entry.getAsJsonObject("pages").has(kind)) {
            text.append(entry.getAsJsonObject("pages").get(kind).getAsString());
        } else {
            throw new Refusal(402, "No such page " + kind);
        }
        fill.put("title", entry.getAsJsonObject("app").get("name").getAsString() + ": " + kind);
        fill.put("text", text.toString());
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** GET values and a POST body are both URL-encoded. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String need(Map<String, String> p, String key) throws Refusal {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Refusal(400, "Missing parameter " + key);
        }
        return value;
    }

    private JsonObject app(Map<String, String> p) throws Refusal {
        JsonObject apps = data.getAsJsonObject("apps");
        String key = need(p, "api_key");
        if (!apps.has(key)) {
            throw new Refusal(401, "Unknown api key");
        }
        return apps.getAsJsonObject(key);
    }

    private Account live(Map<String, String> p) throws Refusal {
        Account account = byToken.get(need(p, "token"));
        if (account == null) {
            throw new Refusal(401, "Invalid token");
        }
        return account;
    }

    private JsonElement answer(String name, boolean post, Map<String, String> p) throws Refusal {
        switch (name) {
            case "get_app":
                return app(p).get("app");
            case "guest": {
                app(p);
                String key = "guest:" + p.get("api_key") + ":" + need(p, "did");
                Account account = accounts.get(key);
                if (account == null) {
                    account = newAccount(key, "guest", p.get("did"), "GUEST-" + nextId, "");
                }
                return signIn(account, p);
            }
            case "login": {
                app(p);
                Account account = accounts.get(need(p, "uid"));
                if (account == null || account.pwd == null) {
                    throw new Refusal(201, "No such id");
                }
                if (!account.pwd.equals(need(p, "pwd"))) {
                    throw new Refusal(203, "Wrong password");
                }
                return signIn(account, p);
            }
            case "signup":
                app(p);
                return signIn(member(null, p), p);
            case "check_email":
                checkEmail(need(p, "email"));
                return null;
            case "check_uid":
                checkUid(need(p, "uid"));
                return null;
            case "find_account": {
                String email = need(p, "email");
                for (Account account : byUserId.values()) {
                    if (account.pwd != null && email.equals(account.user.get("email").getAsString())) {
                        JsonObject found = new JsonObject();
                        found.add("platform_id", account.user.get("platform_user_id"));
                        found.addProperty("email", email);
                        return found;
                    }
                }
                throw new Refusal(201, "No account has this e-mail");
            }
            case "oauth": {
                app(p);
                String server = need(p, "auth_server");
                if (!Arrays.asList("naver", "google", "facebook").contains(server)) {
                    throw new Refusal(400, "Unknown auth_server " + server);
                }
                String key = server + ":" + need(p, "access_token");
                Account account = accounts.get(key);
                if (account == null) {
                    account = newAccount(key, server, need(p, "did"), server + "-" + nextId, "");
                }
                return signIn(account, p);
            }
            case "get_user":
                app(p);
                return live(p).user;
            case "logout":
                byToken.remove(live(p).user.get("user_token").getAsString());
                return null;
            case "update_push_token": {
                Account account = live(p);
                account.push.addProperty("push_device", need(p, "push_device"));
                account.push.addProperty("push_token", need(p, "push_token"));
                return account.push;
            }
            case "block_push": {
                app(p);
                Account account = byUserId.get(need(p, "user_id"));
                String block = need(p, "block");
                if (account == null) {
                    throw new Refusal(402, "No such user");
                }
                if (!block.equals("Y") && !block.equals("N")) {
                    throw new Refusal(400, "block must be Y or N");
                }
                account.push.addProperty("block", block);
                return account.push;
            }
            case "get_notices":
                return app(p).get("notices");
            case "get_marquee":
                return app(p).get("marquee");
            case "get_promotion": {
                if (p.containsKey("promo_id")) {
                    JsonObject promotions = data.getAsJsonObject("promotions");
                    if (!promotions.has(p.get("promo_id"))) {
                        throw new Refusal(402, "No such promotion");
                    }
                    return promotions.get(p.get("promo_id"));
                }
                return app(p).get("exit_promotion");
            }
            case "get_viral_message": {
                JsonObject messages = app(p).getAsJsonObject("viral_messages");
                String target = need(p, "target");
                if (!messages.has(target)) {
                    throw new Refusal(400, "Unknown target " + target);
                }
                return messages.get(target);
            }
            case "event_hook": {
                JsonObject hooks = app(p).getAsJsonObject("event_hooks");
                String event = need(p, "event_name");
                return hooks.has(event) ? hooks.get(event) : new JsonArray();
            }
            case "payment":
                return post ? payment(p) : newTransaction(p);
            default:
                throw new Refusal(400, "Unknown endpoint " + name);
        }
    }

    /**
     * A member with the id, password and e-mail that sign-up checks: a new account, or the guest's
     * own account (same user_id) turned into that member.
     */
    private Account member(Account guest, Map<String, String> p) throws Refusal {
        String uid = need(p, "uid"), pwd = need(p, "pwd"), email = need(p, "email");
        checkEmail(email);
        checkUid(uid);
        Account account = guest != null ? guest : newAccount(uid, "nextmove", need(p, "did"), uid, email);
        if (guest != null) {
            accounts.values().remove(guest);
            accounts.put(uid, guest);
            guest.user.addProperty("login_id", uid);
            guest.user.addProperty("auth_type", "nextmove");
            guest.user.addProperty("email", email);
            guest.user.addProperty("name", uid);
        }
        account.pwd = pwd;
        return account;
    }

    private void checkEmail(String email) throws Refusal {
        for (Account account : byUserId.values()) {
            if (account.pwd != null && email.equals(account.user.get("email").getAsString())) {
                throw new Refusal(204, "E-mail is taken");
            }
        }
    }

    private void checkUid(String uid) throws Refusal {
        if (accounts.containsKey(uid)) {
            throw new Refusal(205, "Id is taken");
        }
    }

    private Account newAccount(String key, String authType, String did, String loginId, String email) {
        String id = String.valueOf(nextId++);
        Account account = new Account();
        account.user.addProperty("platform_user_id", id);
        account.user.addProperty("app_user_id", id);
        account.user.addProperty("device_id", did);
        account.user.addProperty("user_id", id);
        account.user.addProperty("login_id", loginId);
        account.user.addProperty("auth_type", authType);
        account.user.addProperty("email", email);
        account.user.addProperty("name", loginId);
        account.user.addProperty("thumbnail_path", "");
        account.user.addProperty("secret_key", UUID.randomUUID().toString().replace("-", ""));
        account.user.addProperty("agree", "Y");
        account.user.addProperty("is_tester", "N");
        account.user.add("extras", new JsonObject());
        account.push.addProperty("user_id", id);
        account.push.addProperty("block", "N");
        accounts.put(key, account);
        byUserId.put(id, account);
        return account;
    }

    /** Each sign-in gives a new token; the account's earlier tokens stay live until logout. */
    private JsonObject signIn(Account account, Map<String, String> p) {
        String token = UUID.randomUUID().toString();
        account.apiKey = p.get("api_key");
        account.user.addProperty("device_id", p.get("did"));
        account.user.addProperty("user_token", token);
        byToken.put(token, account);
        return account.user;
    }

    private JsonObject newTransaction(Map<String, String> p) throws Refusal {
        Account account = live(p);
        String store = need(p, "store"), pid = need(p, "pid"), mode = need(p, "mode");
        if (!STORES.contains(store)) {
            throw new Refusal(400, "Unknown store " + store);
        }
        JsonObject products = data.getAsJsonObject("apps").getAsJsonObject(account.apiKey).getAsJsonObject("app").getAsJsonObject("iap_product_list");
        if (!products.has(pid)) {
            throw new Refusal(402, "No such product " + pid);
        }
        JsonObject transaction = new JsonObject();
        transaction.addProperty("transaction_id", "T" + UUID.randomUUID().toString().replace("-", ""));
        transaction.addProperty("state", "ready");
        transaction.addProperty("store", store);
        transaction.addProperty("pid", pid);
        transaction.addProperty("mode", mode);
        transactions.put(transaction.get("transaction_id").getAsString(), transaction);
        return transaction;
    }

    /** ready -> complete_purchase (with purchase_data) -> complete_consume, or ready -> cancel_purchase. */
    private JsonObject payment(Map<String, String> p) throws Refusal {
        JsonObject transaction = transactions.get(need(p, "transaction_id"));
        String state = need(p, "state");
        if (transaction == null) {
            throw new Refusal(402, "No such transaction");
        }
        String now = transaction.get("state").getAsString();
        String before = state.equals("complete_consume") ? "complete_purchase"
                : state.equals("complete_purchase") || state.equals("cancel_purchase") ? "ready" : null;
        if (before == null) {
            throw new Refusal(400, "Unknown state " + state);
        }
        if (!before.equals(now)) {
            throw new Refusal(402, "Transaction is " + now + ", not " + before);
        }
        if (state.equals("complete_purchase")) {
            transaction.addProperty("purchase_data", need(p, "purchase_data"));
        }
        transaction.addProperty("state", state);
        return transaction;
    }
}
