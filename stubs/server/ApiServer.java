/*
 * Stand-in for the app's server (the real one is not part of the project). It is NOT the real
 * server: it keeps users, credits, task counters, transfer requests and support tickets in memory
 * only, and answers every endpoint that APIC names, under /api/, from what is posted.
 * JDK only (com.sun.net.httpserver). Start from the repository root:
 *     java stubs/server/ApiServer.java [port]        (default port 8085)
 * main() starts the server and returns; the server keeps running on its own threads.
 * Images (wallpapers, payment method icons) are served under /img/ from stubs/server/placeholder.png.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;

public class ApiServer {

    // Daily quota per task type and the coins credited for each kind of success.
    static final int QUOTA = 5;
    static final int IMPRESSION_COINS = 1, VIDEO_COINS = 2, INSTALL_COINS = 5;
    static final int WELCOME_COINS = 50, REFERRAL_COINS = 20, TEAM_COINS = 1;
    static final String IMPRESSION_TIME = "10";
    static final String[] MENU_KEYS = {"home", "international", "domestic", "wallet", "my_team", "support", "faq",
            "notification", "share", "rate", "task", "impression", "install", "reward_video", "logout"};
    static final String[] MENU_NAMES = {"Home", "International Transfer", "Domestic Transfer", "Wallet", "My Team",
            "Support", "FAQ", "Notification", "Share App", "Rate Us", "Task", "Impression", "Install",
            "Reward Video", "Logout"};
    static final String[] TYPES = {"impression", "install", "video"};

    static class User {
        int id; String name, mobile, password, imei, referralCode, pin; int referredBy;
        List<String[]> credits = new ArrayList<>();          // {kind, coins}
        List<Map<String, Object>> requests = new ArrayList<>(); // transfer requests, oldest first
        List<Map<String, Object>> notifications = new ArrayList<>();
        LocalDate day = LocalDate.now();
        Map<String, int[]> counters = new HashMap<>();        // type -> {success, fail}
        int installTasks;                                     // alternates clickOn full/banner
    }

    static class Method {
        String id, name, rate, point, currency, charge, chargeType, min, max; boolean international;
        Method(boolean intl, String id, String name, String rate, String point, String currency, String charge,
               String chargeType, String min, String max) {
            this.international = intl; this.id = id; this.name = name; this.rate = rate; this.point = point;
            this.currency = currency; this.charge = charge; this.chargeType = chargeType; this.min = min; this.max = max;
        }
    }

    static final List<Method> METHODS = List.of(
            new Method(true, "1", "Bank Transfer", "1", "100", "USD", "5", "percentage", "100", "10000"),
            new Method(true, "2", "Gift Card", "5", "500", "USD", "1", "fixed", "500", "5000"),
            new Method(false, "3", "Mobile Wallet", "10", "100", "INR", "2", "percentage", "50", "5000"),
            new Method(false, "4", "Mobile Recharge", "10", "100", "INR", "1", "fixed", "20", "1000"));

    static final Map<Integer, User> users = new LinkedHashMap<>();
    static final Object lock = new Object();
    static int ticketCount = 0, transactionCount = 0;
    static HttpServer server;
    static int port;
    static byte[] png;

    public static void main(String[] args) throws IOException {
        synchronized (lock) {
            if (server != null) return; // already running in this JVM
            port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
            png = loadPng();
            server = HttpServer.create(new InetSocketAddress(port), 0);
            server.createContext("/api/", ApiServer::handleApi);
            server.createContext("/img/", ApiServer::handleImage);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("ApiServer (stand-in) listening on http://localhost:" + port + "/api/");
    }

    static byte[] loadPng() throws IOException {
        String dir = System.getProperty("user.dir");
        for (Path p : new Path[]{Paths.get(dir, "stubs", "server", "placeholder.png"), Paths.get(dir, "placeholder.png")})
            if (Files.isRegularFile(p)) return Files.readAllBytes(p);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x3F51B5));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    static void handleImage(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(png); }
    }

    static void handleApi(HttpExchange ex) throws IOException {
        int code = 200;
        Map<String, Object> answer;
        try {
            String endpoint = ex.getRequestURI().getPath().substring("/api/".length());
            Map<String, String> p = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + port);
            synchronized (lock) {
                answer = dispatch(endpoint, p, base);
            }
            if (answer == null) {
                code = 404;
                answer = fail("Unknown endpoint: " + endpoint);
            }
        } catch (Exception e) {
            code = 500;
            answer = fail("Server error: " + e);
        }
        byte[] body = toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    static Map<String, Object> dispatch(String endpoint, Map<String, String> p, String base) {
        switch (endpoint) {
            case "signup": return signup(p);
            case "login": return login(p);
            case "shareApp": case "initial": case "getClickConfigs": case "task": case "impression": case "video_task":
            case "click": case "wallet": case "network": case "exchanges": case "domestic_exchanges":
            case "transfer_request": case "domestic_transfer_request": case "transfer_history":
            case "domestic_transfer_history": case "getSupportTitle": case "support_request": case "faq":
            case "notification": case "wallpaper":
                break;
            default: return null;
        }
        User u = user(p.get("user_id"));
        if (u == null) return fail("User not found. Please login again.");
        switch (endpoint) {
            case "initial": { Map<String, Object> m = obj("status", "success", "message", "Welcome back " + u.name);
                startData(m, u); return m; }
            case "getClickConfigs": return counters(u, obj("status", "success", "balance", str(balance(u)),
                    "message", "Today you have done " + done(u) + " of " + (QUOTA * TYPES.length) + " tasks."));
            case "task": return task(u, p.getOrDefault("type", ""));
            case "impression": return taskResult(u, "impression", p.get("impression_status"));
            case "video_task": return taskResult(u, "video", p.get("video_status"));
            case "click": return taskResult(u, "install", p.get("click_status"));
            case "wallet": return wallet(u);
            case "network": return network(u);
            case "exchanges": return exchanges(u, true, base);
            case "domestic_exchanges": return exchanges(u, false, base);
            case "transfer_request": return transfer(u, true, p);
            case "domestic_transfer_request": return transfer(u, false, p);
            case "transfer_history": return history(u, true, p.getOrDefault("name", ""));
            case "domestic_transfer_history": return history(u, false, p.getOrDefault("name", ""));
            case "getSupportTitle": return obj("status", "success", "message", "",
                    "content", List.of(obj("name", "Payment issue"), obj("name", "Task issue"),
                            obj("name", "Account issue"), obj("name", "Other")));
            case "support_request": return support(u, p);
            case "faq": return faq();
            case "notification": { List<Object> list = new ArrayList<>(u.notifications);
                Collections.reverse(list);
                return obj("status", "success", "message", list.size() + " notification(s)", "content", list); }
            case "wallpaper": { List<Object> list = new ArrayList<>();
                for (int i = 1; i <= 4; i++) list.add(obj("photo", base + "/img/wall" + i + ".png"));
                return obj("status", "success", "message", "", "content", list); }
            case "shareApp": return obj("status", "success", "message", "Join me and earn coins! Sign up with my "
                    + "referral code " + u.referralCode + " and get " + WELCOME_COINS + " coins as a welcome bonus.");
        }
        return null;
    }

    // ---------------------------------------------------------------- users

    static Map<String, Object> signup(Map<String, String> p) {
        String name = p.getOrDefault("username", "").trim(), mobile = p.getOrDefault("mobile_no", "").trim();
        String password = p.getOrDefault("password", ""), code = p.getOrDefault("referral_code", "").trim();
        if (name.isEmpty()) return fail("Please enter your name.");
        if (!mobile.matches("\\d{10}")) return fail("Mobile number must have 10 digits.");
        if (password.isEmpty()) return fail("Please enter a password.");
        if (byMobile(mobile) != null) return fail("This mobile number is already registered.");
        User referrer = null;
        if (!code.isEmpty()) {
            for (User o : users.values()) if (o.referralCode.equalsIgnoreCase(code)) referrer = o;
            if (referrer == null) return fail("Invalid referral code.");
        }
        User u = new User();
        u.id = users.size() + 1;
        u.name = name; u.mobile = mobile; u.password = password; u.imei = p.getOrDefault("imei_no", "");
        u.referralCode = "ZEN" + (1000 + u.id);
        u.pin = String.format("%04d", (u.id * 7919) % 10000);
        u.referredBy = referrer == null ? 0 : referrer.id;
        users.put(u.id, u);
        credit(u, "welcome", WELCOME_COINS);
        notify(u, "Welcome", "You received " + WELCOME_COINS + " welcome coins.");
        if (referrer != null) {
            credit(referrer, "referral", REFERRAL_COINS);
            notify(referrer, "Referral bonus", name + " joined with your code: +" + REFERRAL_COINS + " coins.");
        }
        return userAnswer(u, "Registration successful.");
    }

    static Map<String, Object> login(Map<String, String> p) {
        User u = byMobile(p.getOrDefault("mobile_no", "").trim());
        if (u == null || !u.password.equals(p.getOrDefault("password", "")))
            return fail("Wrong mobile number or password.");
        if (p.containsKey("imei_no")) u.imei = p.get("imei_no");
        return userAnswer(u, "Login successful.");
    }

    static Map<String, Object> userAnswer(User u, String message) {
        Map<String, Object> m = obj("status", "success", "message", message, "user_status", "active",
                "content", obj("id", str(u.id), "name", u.name, "referral_code", u.referralCode, "mobile_no", u.mobile,
                        "email", "", "imei_no", u.imei, "my_pin", u.pin));
        startData(m, u);
        return m;
    }

    static void startData(Map<String, Object> m, User u) {
        List<Object> banner = new ArrayList<>();
        for (int i = 1; i <= 5; i++) banner.add("stub-banner-" + i);
        m.put("banner", banner);
        m.put("full", List.of("stub-full-1", "stub-full-2", "stub-full-3"));
        m.put("native", List.of("stub-native-1"));
        m.put("video", List.of("stub-video-1"));
        m.put("notification", "Hello " + u.name + ", complete today's tasks to earn coins.");
        m.put("click_status", "1");
        m.put("internetMessage", "Connection is too slow or may be off.\nTry again later.");
        m.put("exceptionMessage", "Failed to get a response from the server.\nPlease try again.");
        m.put("balance", str(balance(u)));
        m.put("current_status", "active");
        m.put("block_reason", "");
        m.put("custom_ads_status", "0");
        m.put("income_type", "Coin");
        m.put("ads_image", "");
        m.put("ads_link", "");
        List<Object> menu = new ArrayList<>();
        for (int i = 0; i < MENU_KEYS.length; i++)
            menu.add(obj("menu", MENU_KEYS[i], "name", MENU_NAMES[i], "icon", "", "color", "#3F51B5"));
        m.put("menu", menu);
    }

    static User user(String id) {
        try { return id == null ? null : users.get(Integer.parseInt(id.trim())); }
        catch (NumberFormatException e) { return null; }
    }

    static User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    static void credit(User u, String kind, int coins) { u.credits.add(new String[]{kind, str(coins)}); }

    static void notify(User u, String title, String message) {
        u.notifications.add(obj("title", title, "message", message, "created", now()));
    }

    static int sum(User u, String kind) {
        int s = 0;
        for (String[] c : u.credits) if (kind == null || c[0].equals(kind)) s += Integer.parseInt(c[1]);
        return s;
    }

    static int withdrawn(User u, String status) {
        int s = 0;
        for (Map<String, Object> r : u.requests)
            if (status == null || r.get("status").equals(status)) s += Integer.parseInt((String) r.get("point"));
        return s;
    }

    static int balance(User u) { return sum(u, null) - withdrawn(u, null); }

    static List<User> team(User u) {
        List<User> list = new ArrayList<>();
        for (User o : users.values()) if (o.referredBy == u.id) list.add(o);
        return list;
    }

    static int allTeam(User u) {
        int n = 0;
        for (User o : team(u)) n += 1 + allTeam(o);
        return n;
    }

    // ---------------------------------------------------------------- tasks

    static int[] counter(User u, String type) {
        if (!u.day.equals(LocalDate.now())) { u.day = LocalDate.now(); u.counters.clear(); }
        return u.counters.computeIfAbsent(type, t -> new int[2]);
    }

    static int done(User u) {
        int n = 0;
        for (String t : TYPES) { int[] c = counter(u, t); n += c[0] + c[1]; }
        return n;
    }

    static Map<String, Object> counters(User u, Map<String, Object> m) {
        for (String t : TYPES) {
            String k = Character.toUpperCase(t.charAt(0)) + t.substring(1);
            int[] c = counter(u, t);
            m.put("total" + k, str(QUOTA));
            m.put("success" + k, str(c[0]));
            m.put("fail" + k, str(c[1]));
        }
        return m;
    }

    static Map<String, Object> task(User u, String type) {
        if (!Arrays.asList(TYPES).contains(type)) return fail("Unknown task type: " + type);
        int[] c = counter(u, type);
        Map<String, Object> m = obj("status", "success", "balance", str(balance(u)));
        if (c[0] + c[1] >= QUOTA) {
            m.put("task", "complete");
            m.put("message", "You have completed today's " + type + " tasks. Come back tomorrow.");
            return m;
        }
        m.put("task", type);
        int left = QUOTA - c[0] - c[1];
        switch (type) {
            case "impression":
                m.put("impression_time", IMPRESSION_TIME);
                m.put("message", "Watch the page for " + IMPRESSION_TIME + " seconds. " + left + " impression task(s) left today.");
                break;
            case "install":
                m.put("clickOn", u.installTasks++ % 2 == 0 ? "full" : "banner");
                m.put("message", "Click the ad and install the app. " + left + " install task(s) left today.");
                break;
            default:
                m.put("message", "Watch the whole video. " + left + " video task(s) left today.");
        }
        return m;
    }

    static Map<String, Object> taskResult(User u, String type, String status) {
        if (!"1".equals(status) && !"0".equals(status)) return obj("status", "fail", "message", "Missing task status.",
                "balance", str(balance(u)));
        int[] c = counter(u, type);
        if (c[0] + c[1] >= QUOTA)
            return counters(u, obj("status", "fail", "balance", str(balance(u)),
                    "message", "Today's " + type + " tasks are already complete."));
        String message;
        if (status.equals("1")) {
            c[0]++;
            int coins = type.equals("impression") ? IMPRESSION_COINS : type.equals("video") ? VIDEO_COINS : INSTALL_COINS;
            credit(u, type.equals("install") ? "install" : "task", coins);
            User referrer = users.get(u.referredBy);
            if (referrer != null) credit(referrer, "friend", TEAM_COINS);
            message = "Task successful: +" + coins + " coins.";
        } else {
            c[1]++;
            message = "Task failed: no coins credited.";
        }
        return counters(u, obj("status", "success", "balance", str(balance(u)), "message", message));
    }

    // ---------------------------------------------------------------- wallet and team

    static Map<String, Object> wallet(User u) {
        return obj("status", "success", "message", "Wallet updated",
                "total_credit", str(balance(u)), "welcome_coin", str(sum(u, "welcome")), "my_credit", str(sum(u, "task")),
                "referral_credit", str(sum(u, "referral")), "friend_credit", str(sum(u, "friend")),
                "install_credit", str(sum(u, "install")), "total_withdrawal", str(withdrawn(u, null)),
                "pending_withdrawal", str(withdrawn(u, "pending")));
    }

    static Map<String, Object> network(User u) {
        List<User> team = team(u);
        String all = str(allTeam(u));
        List<Object> list = new ArrayList<>();
        for (User o : team)
            list.add(obj("id", str(o.id), "username", o.name, "mobile_no", o.mobile, "total_user_count", str(team(o).size()),
                    "user_count", str(team.size()), "all_total_user", all, "block_status", "active"));
        return obj("status", "success", "message", u.name + " has " + team.size() + " direct member(s), " + all + " in all.",
                "content", list);
    }

    // ---------------------------------------------------------------- transfers

    static Method method(boolean intl, String name) {
        for (Method m : METHODS) if (m.international == intl && m.name.equals(name)) return m;
        return null;
    }

    static Map<String, Object> exchanges(User u, boolean intl, String base) {
        List<Object> list = new ArrayList<>();
        for (Method m : METHODS)
            if (m.international == intl)
                list.add(obj("id", m.id, "name", m.name, "rate", m.rate, "point", m.point, "currency", m.currency,
                        "charge", m.charge, "charge_type", m.chargeType, "min_point", m.min, "max_point", m.max,
                        "app_icon", base + "/img/placeholder.png", "app_link", ""));
        return obj("status", "success", "message", "", "balance", str(balance(u)), "content", list);
    }

    static Map<String, Object> transfer(User u, boolean intl, Map<String, String> p) {
        Method m = method(intl, p.getOrDefault("name", ""));
        if (m == null) return obj("status", "fail", "message", "Unknown payment method.", "balance", str(balance(u)));
        String account = p.getOrDefault("account_id", "").trim();
        if (account.isEmpty()) return obj("status", "fail", "message", "Please enter the account id.", "balance", str(balance(u)));
        int point;
        try { point = Integer.parseInt(p.getOrDefault("point", "").trim()); }
        catch (NumberFormatException e) { return obj("status", "fail", "message", "Please enter a valid number of coins.", "balance", str(balance(u))); }
        int min = Integer.parseInt(m.min), max = Integer.parseInt(m.max);
        if (point < min || point > max)
            return obj("status", "fail", "message", "Coins must be between " + min + " and " + max + ".", "balance", str(balance(u)));
        if (point > balance(u))
            return obj("status", "fail", "message", "Not enough coins: your balance is " + balance(u) + ".", "balance", str(balance(u)));
        double amount = point * Double.parseDouble(m.rate) / Double.parseDouble(m.point);
        double chargeAmount = m.chargeType.equals("percentage") ? amount * Double.parseDouble(m.charge) / 100 : Double.parseDouble(m.charge);
        double finalAmount = Math.max(0, amount - chargeAmount);
        List<User> team = team(u);
        int active = team.size(); // every user of this stand-in is active
        Map<String, Object> r = obj("name", m.name, "point", str(point), "account_id", account, "amount", money(amount),
                "charge", m.charge, "charge_type", m.chargeType, "charge_amount", money(chargeAmount),
                "final_amount", money(finalAmount), "active_percentage", str(team.isEmpty() ? 0 : active * 100 / team.size()),
                "transaction_id", "TXN" + (100000 + ++transactionCount), "request_date", now(), "status", "pending",
                "reason", "");
        u.requests.add(r);
        notify(u, "Transfer request", "Your request to transfer " + point + " coins to " + m.name + " is pending.");
        return obj("status", "success", "message", "Your request for " + point + " coins (" + money(finalAmount) + " "
                + m.currency + ") has been received.", "balance", str(balance(u)));
    }

    static Map<String, Object> history(User u, boolean intl, String name) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> r : u.requests) {
            Method m = method(intl, (String) r.get("name"));
            if (m != null && m.name.equals(name)) list.add(0, r);
        }
        return obj("status", "success", "message", "", "balance", str(balance(u)), "isWhatsApp", "0", "content", list);
    }

    // ---------------------------------------------------------------- support and faq

    static Map<String, Object> support(User u, Map<String, String> p) {
        String title = p.getOrDefault("title", "").trim(), question = p.getOrDefault("question", "").trim();
        if (title.isEmpty() || question.isEmpty()) return fail("Please choose a title and write your question.");
        String ticket = "TKT" + (1000 + ++ticketCount);
        notify(u, "Support ticket " + ticket, "We received your question about \"" + title + "\".");
        return obj("status", "success", "message", "Your ticket " + ticket + " has been created.",
                "content", obj("question", question, "ticket_no", ticket, "answer", "", "status", "pending",
                        "created", now(), "answer_date", ""));
    }

    static Map<String, Object> faq() {
        return obj("status", "success", "message", "", "content", List.of(
                obj("question", "How do I earn coins?", "answer", "Complete tasks: an impression gives " + IMPRESSION_COINS
                        + ", a video " + VIDEO_COINS + " and an app install " + INSTALL_COINS + " coins."),
                obj("question", "How many tasks can I do?", "answer", QUOTA + " of each type per day."),
                obj("question", "What does a referral give?", "answer", REFERRAL_COINS + " coins when a friend signs up "
                        + "with your code, and " + TEAM_COINS + " coin for each task your friend completes."),
                obj("question", "How do I withdraw?", "answer", "Choose a transfer method, enter your account and the coins.")));
    }

    // ---------------------------------------------------------------- helpers and JSON writer

    static Map<String, Object> fail(String message) { return obj("status", "fail", "message", message); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String str(int n) { return Integer.toString(n); }

    static String money(double d) { return String.format(Locale.US, "%.2f", d); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()); }

    static String toJson(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object v) {
        if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            for (int i = 0; i < ((List<?>) v).size(); i++) {
                if (i > 0) sb.append(',');
                write(sb, ((List<?>) v).get(i));
            }
            sb.append(']');
        } else {
            String s = v == null ? "" : v.toString();
            sb.append('"');
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
