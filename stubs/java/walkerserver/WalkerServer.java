// Stand-in replacement of the app's server, for local runs and tests.
// Keeps all state in memory and listens on 127.0.0.1 only.
package walkerserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class WalkerServer {

    /** A registered user. Fields are public for tests to read. */
    public static final class User {
        public String name, username, mobile, email, gender, fauthId, level, registrationDate;
        private BigDecimal balance = money("0");
        private final List<Map<String, String>> history = new ArrayList<>(); // oldest first
        private final List<Map<String, String>> conversions = new ArrayList<>();
        private final Set<String> adsClaims = new HashSet<>(); // "type|yyyy-MM-dd"

        public synchronized BigDecimal balance() { return balance; }
        public synchronized List<Map<String, String>> history() { return new ArrayList<>(history); }
        public synchronized List<Map<String, String>> conversions() { return new ArrayList<>(conversions); }
    }

    static final class Offer { String id, title, price, description, detail, claimstep, url; int permanent; }
    static final class Level { String id, name, price, description; boolean comming_soon; }
    static final class Data { List<Offer> offers; List<Level> levels; Map<String, String> bonuses; }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter APP_DATE = DateTimeFormatter.ofPattern("yyyy-M-d");
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Data data;
    private final byte[] placeholder;
    private final List<User> users = new ArrayList<>();
    private final List<Map<String, String>> surveys = new ArrayList<>();
    private final Map<String, Function<String, Map<String, Object>>> routes = new HashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    private WalkerServer() {
        try (InputStream in = WalkerServer.class.getResourceAsStream("data.json");
             InputStream png = WalkerServer.class.getResourceAsStream("placeholder.png")) {
            if (in == null || png == null) throw new IllegalStateException("data.json or placeholder.png missing from classpath");
            data = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
            placeholder = png.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        routes.put("register", form(this::register));
        routes.put("login", form(this::login));
        routes.put("send_steps", this::sendSteps);
        routes.put("conversion_history", form(withUser(this::conversions)));
        routes.put("conversions", form(withUser(this::conversions)));
        routes.put("wallet", form(withUser(this::wallet)));
        routes.put("transfer_coin", form(withUser(this::transferCoin)));
        routes.put("survey", form(withUser(this::survey)));
        routes.put("update_profile", form(withUser(this::updateProfile)));
        routes.put("offers", form(withUser(this::offers)));
        routes.put("buy_voucher", form(withUser(this::buyVoucher)));
        routes.put("rewards", form(withUser(this::rewards)));
        routes.put("subscribe_level", form(withUser(this::subscribeLevel)));
        routes.put("ads_bonus", form(withUser(this::adsBonus)));
    }

    // ---- lifecycle and accessors ----

    public static WalkerServer start(int port) {
        WalkerServer ws = new WalkerServer();
        try {
            ws.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ws.executor = Executors.newFixedThreadPool(4);
        ws.server.setExecutor(ws.executor);
        ws.server.createContext("/", ws::handle);
        ws.server.start();
        return ws;
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort() + "/"; }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized User userByMobile(String mobile) {
        return users.stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
    }

    public synchronized User userByUsername(String username) {
        return users.stream().filter(u -> u.username.equalsIgnoreCase(username)).findFirst().orElse(null);
    }

    public synchronized List<Map<String, String>> surveys() { return new ArrayList<>(surveys); }

    private User userByFauthId(String fauthId) {
        if (fauthId == null || fauthId.isBlank()) return null;
        return users.stream().filter(u -> fauthId.equals(u.fauthId)).findFirst().orElse(null);
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.equals("/images/placeholder.png") && method.equals("GET")) {
                send(ex, 200, "image/png", placeholder);
                return;
            }
            Function<String, Map<String, Object>> route = routes.get(path.substring(1));
            if (route == null) {
                sendJson(ex, 404, fail("Not found"));
            } else if (!method.equals("POST")) {
                sendJson(ex, 405, fail("Use POST"));
            } else {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, Object> result;
                int status = 200;
                try {
                    synchronized (this) {
                        result = route.apply(body);
                    }
                } catch (RuntimeException e) {
                    status = 500;
                    result = fail("Server error: " + e);
                }
                sendJson(ex, status, result);
            }
        }
    }

    private static void sendJson(HttpExchange ex, int status, Map<String, Object> body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Function<String, Map<String, Object>> form(Function<Map<String, String>, Map<String, Object>> f) {
        return body -> {
            Map<String, String> fields = new HashMap<>();
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8).trim() : "");
            }
            return f.apply(fields);
        };
    }

    private Function<Map<String, String>, Map<String, Object>> withUser(
            BiFunction<User, Map<String, String>, Map<String, Object>> f) {
        return fields -> {
            User u = userByFauthId(fields.get("fauth_id"));
            return u == null ? fail("Unknown user") : f.apply(u, fields);
        };
    }

    private static Map<String, Object> ok(String message) { return result(true, message); }

    private static Map<String, Object> fail(String message) { return result(false, message); }

    private static Map<String, Object> ok(String message, Object data) {
        Map<String, Object> m = ok(message);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> result(boolean success, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        m.put("message", message);
        return m;
    }

    // ---- money and helpers ----

    private static BigDecimal money(String s) { return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP); }

    private static String fmt(BigDecimal b) { return b.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    private static String today() { return LocalDate.now().toString(); }

    private String imageUrl() { return baseUrl() + "images/placeholder.png"; }

    private static void book(User u, BigDecimal amount, String message) {
        synchronized (u) {
            u.balance = u.balance.add(amount);
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("coin", fmt(amount));
            entry.put("date", today());
            entry.put("message", message);
            u.history.add(entry);
        }
    }

    private static String orDefault(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    private String newUsername(String name) {
        String base = name.toLowerCase().replaceAll("[^a-z]", "");
        if (base.isEmpty()) base = "user";
        int n = 1;
        while (userByUsername(base + n) != null) n++;
        return base + n;
    }

    private Map<String, Object> userResponse(String message, User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("name", u.name);
        m.put("username", u.username);
        m.put("mobile", u.mobile);
        m.put("email", u.email);
        m.put("gender", u.gender);
        m.put("image", "");
        m.put("registration_date", u.registrationDate);
        return ok(message, List.of(m));
    }

    // ---- endpoints ----

    private Map<String, Object> register(Map<String, String> f) {
        String name = f.getOrDefault("name", ""), mobile = f.getOrDefault("mobile", "");
        if (name.isEmpty() || mobile.isEmpty()) return fail("Name and mobile number are required");
        if (userByMobile(mobile) != null) return fail("This mobile number is already registered");
        if (userByFauthId(f.get("fauth_id")) != null) return fail("This account is already registered");
        User u = new User();
        u.name = name;
        u.mobile = mobile;
        u.email = f.getOrDefault("email", "");
        u.gender = f.getOrDefault("gender", "");
        u.fauthId = f.getOrDefault("fauth_id", "");
        u.username = newUsername(name);
        u.level = data.levels.get(0).id;
        u.registrationDate = today();
        User inviter = userByUsername(f.getOrDefault("invite_code", ""));
        users.add(u);
        if (inviter != null) book(inviter, money(data.bonuses.get("invite")), "Invite bonus");
        return userResponse("Registration successful", u);
    }

    private Map<String, Object> login(Map<String, String> f) {
        User u = userByMobile(f.getOrDefault("mobile", ""));
        return u == null ? fail("No account for this mobile number") : userResponse("Login successful", u);
    }

    private Map<String, Object> sendSteps(String body) {
        JsonObject json;
        try {
            json = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("Invalid request body");
        }
        JsonElement fauth = json.get("fauth_id");
        User u = userByFauthId(fauth == null || fauth.isJsonNull() ? null : fauth.getAsString());
        if (u == null) return fail("Unknown user");
        List<String[]> entries = new ArrayList<>(); // {date, steps}
        try {
            for (JsonElement e : json.getAsJsonArray("data")) {
                JsonObject o = e.getAsJsonObject();
                String date = LocalDate.parse(o.get("date").getAsString().trim(), APP_DATE).toString();
                long steps = Long.parseLong(o.get("step").getAsString().trim());
                if (steps < 0) return fail("Steps can not be negative");
                entries.add(new String[] {date, Long.toString(steps)});
            }
        } catch (RuntimeException e) {
            return fail("Invalid steps data");
        }
        for (String[] entry : entries) {
            BigDecimal coin = new BigDecimal(entry[1]).divide(new BigDecimal(1000)).setScale(2, RoundingMode.DOWN);
            Map<String, String> c = new LinkedHashMap<>();
            c.put("coin", fmt(coin));
            c.put("date", entry[0]);
            c.put("step", entry[1]);
            synchronized (u) {
                u.conversions.add(c);
            }
            if (coin.signum() > 0) book(u, coin, "Steps exchange");
        }
        return ok("Steps saved");
    }

    private Map<String, Object> conversions(User u, Map<String, String> f) {
        return ok("Conversion history", u.conversions());
    }

    private Map<String, Object> wallet(User u, Map<String, String> f) {
        List<Map<String, String>> history = u.history();
        BigDecimal todayCoin = money("0");
        for (Map<String, String> h : history) {
            BigDecimal coin = money(h.get("coin"));
            if (coin.signum() > 0 && h.get("date").equals(today())) todayCoin = todayCoin.add(coin);
        }
        Collections.reverse(history);
        Map<String, Object> m = ok("Wallet");
        m.put("total_coin", fmt(u.balance()));
        m.put("today_coin", fmt(todayCoin));
        m.put("data", history);
        return m;
    }

    private Map<String, Object> transferCoin(User u, Map<String, String> f) {
        User to = userByUsername(f.getOrDefault("to_id", ""));
        if (to == null) return fail("No user with this username");
        if (to == u) return fail("You can not send coins to yourself");
        BigDecimal amount;
        try {
            amount = money(f.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            return fail("Amount must be a positive number");
        }
        if (amount.signum() <= 0) return fail("Amount must be a positive number");
        if (u.balance().compareTo(amount) < 0) return fail("Not enough coins");
        String note = f.getOrDefault("message", "");
        note = note.isEmpty() ? "" : ": " + note;
        book(u, amount.negate(), "Sent to " + to.username + note);
        book(to, amount, "Received from " + u.username + note);
        return ok("Coins sent");
    }

    private Map<String, Object> survey(User u, Map<String, String> f) {
        Map<String, String> s = new LinkedHashMap<>();
        for (String key : List.of("satisfy", "purchase", "improve")) s.put(key, f.getOrDefault(key, ""));
        s.put("fauth_id", u.fauthId);
        surveys.add(s);
        return ok("Thank you for your feedback");
    }

    private Map<String, Object> updateProfile(User u, Map<String, String> f) {
        String username = f.getOrDefault("username", "");
        User other = userByUsername(username);
        if (other != null && other != u) return fail("This username is already taken");
        u.username = orDefault(username, u.username);
        u.name = orDefault(f.get("name"), u.name);
        u.email = orDefault(f.get("email"), u.email);
        u.gender = orDefault(f.get("gender"), u.gender);
        return userResponse("Profile updated", u);
    }

    private Map<String, Object> offers(User u, Map<String, String> f) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Offer o : data.offers) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", o.id);
            m.put("title", o.title);
            m.put("price", fmt(money(o.price)));
            m.put("description", o.description);
            m.put("detail", o.detail);
            m.put("claimstep", o.claimstep);
            m.put("url", o.url);
            m.put("permanent", o.permanent);
            m.put("image", List.of(imageUrl()));
            list.add(m);
        }
        return ok("Offers", list);
    }

    private Map<String, Object> buyVoucher(User u, Map<String, String> f) {
        Offer offer = data.offers.stream().filter(o -> o.id.equals(f.get("product_id"))).findFirst().orElse(null);
        if (offer == null) return fail("Unknown offer");
        BigDecimal price = money(offer.price);
        if (u.balance().compareTo(price) < 0) return fail("Not enough coins");
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 8; i++) code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
        book(u, price.negate(), "Voucher: " + offer.title);
        return ok("Voucher bought", List.of(Map.of("voucher_code", code.toString())));
    }

    private Map<String, Object> rewards(User u, Map<String, String> f) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Level l : data.levels) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", l.id);
            m.put("name", l.name);
            m.put("price", fmt(money(l.price)));
            m.put("image", imageUrl());
            m.put("description", l.description);
            m.put("comming_soon", l.comming_soon);
            m.put("userlevel", l.id.equals(u.level));
            list.add(m);
        }
        return ok("Rewards", list);
    }

    private Map<String, Object> subscribeLevel(User u, Map<String, String> f) {
        Level level = data.levels.stream().filter(l -> l.id.equals(f.get("level"))).findFirst().orElse(null);
        if (level == null) return fail("Unknown level");
        if (level.comming_soon) return fail("This level is coming soon");
        if (level.id.equals(u.level)) return fail("You are already on this level");
        BigDecimal price = money(level.price);
        if (u.balance().compareTo(price) < 0) return fail("Not enough coins");
        if (price.signum() > 0) book(u, price.negate(), "Level: " + level.name);
        u.level = level.id;
        return ok("Level changed to " + level.name);
    }

    private Map<String, Object> adsBonus(User u, Map<String, String> f) {
        String type = f.getOrDefault("ads_type", "");
        if (!type.equals("per_day") && !type.equals("per_steps")) return fail("Unknown bonus type");
        synchronized (u) {
            if (!u.adsClaims.add(type + "|" + today())) return fail("Bonus already claimed today");
        }
        book(u, money(data.bonuses.get(type)), "Ad bonus");
        return ok("Bonus added");
    }
}
