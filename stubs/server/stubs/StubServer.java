package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the back ends that the app cn.miravo and the Zalnolix SDK reach and that cannot be
 * had here: the passport (login, CAS tickets, register, SMS and captcha codes), the market and
 * trading API (quotes, order books, orders, account, records, watchlists, big trade, safe locks;
 * see {@link Market}), the app store's update check and its download, and the SDK's open platform
 * (sign-in, tokens, user info, SMS, password, events; billing never completes a payment). State is
 * kept in memory and every answer is computed from the request and that state. It listens on
 * 127.0.0.1:80 (http) and 127.0.0.1:443 (https, with a self-signed key made at start by the JDK's
 * keytool); stubs/hosts maps every host name the code names to 127.0.0.1, and requests are routed
 * by path alone, whatever the host. SMS and captcha codes are printed and can be read by tests
 * with {@link #lastSms} and {@link #captcha}.
 */
public final class StubServer {

    /** One request: its path, its query and form parameters, the service ticket and, for checked paths, its user. */
    static final class Req {
        final String method, path, st;
        final Map<String, String> p;
        Market.User user;

        Req(String method, String path, Map<String, String> p, String st) {
            this.method = method;
            this.path = path;
            this.p = p;
            this.st = st;
        }

        String raw(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        String s(String k) {
            return raw(k).trim();
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** A money or price parameter in cents, or -1 when it is no number. */
        long cents(String k) {
            try {
                return new BigDecimal(s(k)).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
            } catch (RuntimeException e) {
                return -1;
            }
        }
    }

    /** A reply that is not JSON, or not status 200. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    interface Route {
        Object answer(Req r) throws Exception;
    }

    static final Gson GSON = new Gson();
    static final Random RND = new Random();
    /** Guards all state; the two listeners share it. */
    static final Object LOCK = new Object();
    /** A string literal is one object in the whole JVM, so this guards start() across Robolectric's class loaders too. */
    private static final String START_LOCK = "stubs.StubServer.start";
    private static final String STARTED = "stubs.server.started";
    private static final String VERSION = "stubs.latestVersion";
    private static final String TRADING = "stubs.trading";

    private static final Map<String, Route> ROUTES = new HashMap<>();
    static final Map<String, Route> PREFIXES = new LinkedHashMap<>();
    private static final Set<String> CHECKED = new HashSet<>();

    private static final Map<String, Market.User> TGTS = new HashMap<>();
    private static final Map<String, Market.User> STS = new HashMap<>();
    private static final Map<String, Object[]> CAPTCHAS = new HashMap<>();
    private static final Map<String, String> SMS = new HashMap<>();
    private static final Map<String, Integer> SMS_SENT = new HashMap<>();

    private StubServer() {
    }

    /** Starts the server once per JVM; later calls, from any class loader, do nothing. */
    public static void start() {
        synchronized (START_LOCK) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            try {
                if (System.getProperty("java.awt.headless") == null) {
                    System.setProperty("java.awt.headless", "true");
                }
                final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 64);
                final HttpsServer https;
                try {
                    https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64);
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                } catch (Exception e) {
                    http.stop(0);
                    throw e;
                }
                synchronized (LOCK) {
                    routes();
                    Market.init();
                }
                ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                });
                for (HttpServer s : new HttpServer[]{http, https}) {
                    s.createContext("/", StubServer::handle);
                    s.setExecutor(pool);
                }
                // Started from a daemon thread, so that the servers' own threads are daemons too and
                // never keep a finished test JVM alive.
                Thread starter = new Thread(() -> {
                    http.start();
                    https.start();
                });
                starter.setDaemon(true);
                starter.start();
                starter.join();
                System.setProperty(STARTED, "127.0.0.1");
                System.out.println("[stub] back end listening on 127.0.0.1:80 (http) and 127.0.0.1:443 (https)");
                synchronized (LOCK) {
                    for (Market.User u : Market.USERS) {
                        System.out.println("[stub] user " + u.nick + ": login " + u.mobile + " / " + u.password
                                + ("1".equals(u.status) ? " (card account open)" : "3".equals(u.status) ? " (card account closed)" : " (card account NOT open)"));
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("stub server could not start (ports 80/443 need root and must be free)", e);
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        new CountDownLatch(1).await();
    }

    /** The last SMS code made for a mobile number and not yet used, or null. */
    public static String lastSms(String mobile) {
        return System.getProperty("stubs.sms." + mobile);
    }

    /** The payload (form field utouusdk) of the last event the SDK uploaded, or null. */
    public static String lastEvent() {
        return System.getProperty("stubs.event");
    }

    /** The captcha code drawn for a key and not yet used, or null. */
    public static String captcha(String key) {
        return System.getProperty("stubs.captcha." + key);
    }

    /** The version the app store holds as the latest (default 1070000, "1.0.7", not forced). */
    public static void setLatestVersion(int versionCode, String versionName, boolean mustUpdate) {
        System.setProperty(VERSION, versionCode + "," + versionName + "," + mustUpdate);
    }

    /** Whether the market is open for trading (default true). */
    public static void setTrading(boolean trading) {
        System.setProperty(TRADING, String.valueOf(trading));
    }

    /** Makes a path answer 200 with this page, not JSON, as a gateway's error page would; null answers as usual. */
    public static void setGatewayPage(String path, String page) {
        System.getProperties().compute("stubs.gateway." + path, (k, v) -> page);
    }

    static boolean trading() {
        return !"false".equals(System.getProperty(TRADING));
    }

    // ---------------------------------------------------------------- routing and replies

    static void on(String path, Route r) {
        ROUTES.put(path, r);
    }

    /** A checked path: it needs a service ticket the passport issued, in the header cas-client-st. */
    static void auth(String path, Route r) {
        ROUTES.put(path, r);
        CHECKED.add(path);
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    static Map<String, Object> ok(String msg, Object data) {
        return m("success", true, "code", "0", "msg", msg, "data", data);
    }

    static Map<String, Object> fail(String msg) {
        return m("success", false, "code", "-1", "msg", msg);
    }

    static Raw raw(int status, String type, byte[] body) {
        return new Raw(status, type, body);
    }

    static Raw text(int status, String s) {
        return raw(status, "text/plain;charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static String hex(int bytes) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            b.append(String.format("%02x", RND.nextInt(256)));
        }
        return b.toString();
    }

    private static void handle(HttpExchange ex) {
        try {
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            InputStream body = ex.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = body.read(buf)) > 0; ) {
                in.write(buf, 0, n);
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.contains("form-urlencoded")) {
                form(new String(in.toByteArray(), StandardCharsets.UTF_8), p);
            }
            String st = ex.getRequestHeaders().getFirst("cas-client-st");
            Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), p, st == null ? "" : st.trim());
            if (ex.getLocalAddress().getPort() == 80 && (st != null || p.containsKey("ticket"))) {
                // A session ticket sent over plain http: the app's tests check that none is.
                System.setProperty("stubs.cleartextTicket", r.path);
            }
            Raw out;
            synchronized (LOCK) {
                out = dispatch(r);
            }
            send(ex, out);
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, raw(500, "application/json;charset=UTF-8",
                        GSON.toJson(fail("服务器错误: " + t)).getBytes(StandardCharsets.UTF_8)));
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }

    private static Raw dispatch(Req r) throws Exception {
        Route route = ROUTES.get(r.path);
        if (route == null) {
            for (Map.Entry<String, Route> e : PREFIXES.entrySet()) {
                if (r.path.startsWith(e.getKey())) {
                    route = e.getValue();
                    break;
                }
            }
        }
        Object out;
        String gateway = System.getProperty("stubs.gateway." + r.path);
        if (gateway != null) {
            return raw(200, "text/html;charset=UTF-8", gateway.getBytes(StandardCharsets.UTF_8));
        } else if (route == null) {
            return raw(404, "application/json;charset=UTF-8",
                    GSON.toJson(m("success", false, "code", "404", "msg", "no such path: " + r.path)).getBytes(StandardCharsets.UTF_8));
        } else if (CHECKED.contains(r.path) && (r.user = STS.get(r.st)) == null) {
            out = m("success", false, "code", "025", "msg", "登录已失效, 请重新登录");
        } else {
            out = route.answer(r);
        }
        return out instanceof Raw ? (Raw) out
                : raw(200, "application/json;charset=UTF-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, Raw out) throws Exception {
        ex.getResponseHeaders().set("Content-Type", out.type);
        boolean none = out.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(out.status, none ? -1 : out.body.length);
        if (!none) {
            ex.getResponseBody().write(out.body);
        }
        ex.close();
    }

    private static void form(String s, Map<String, String> p) throws Exception {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (!k.isEmpty()) {
                p.put(URLDecoder.decode(k, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        File dir = Files.createTempDirectory("stub-key").toFile();
        File store = new File(dir, "stub.p12");
        File keytool = new File(System.getProperty("java.home"), "bin/keytool");
        // The key names every host of the hosts file, so that clients checking certificates accept it too.
        StringBuilder san = new StringBuilder("SAN=dns:localhost");
        String hosts = System.getProperty("jdk.net.hosts.file");
        for (String line : hosts == null ? new ArrayList<String>() : Files.readAllLines(new File(hosts).toPath())) {
            String[] f = line.trim().split("\\s+");
            san.append(f.length > 1 && !f[0].startsWith("#") ? ",dns:" + f[1] : "");
        }
        Process pr = new ProcessBuilder(keytool.canExecute() ? keytool.getPath() : "keytool", "-genkeypair",
                "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=stub", "-ext", san.toString(),
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "stubpass", "-keypass", "stubpass")
                .redirectErrorStream(true).start();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = pr.getInputStream().read(buf)) > 0; ) {
            log.write(buf, 0, n);
        }
        if (pr.waitFor() != 0) {
            throw new IllegalStateException("keytool failed: " + log);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, "stubpass".toCharArray());
        }
        // This JVM trusts the key, for the clients that check certificates (the SDK's event upload).
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stub", ks.getCertificate("stub"));
        File trusted = File.createTempFile("stub-trust", ".p12");
        trusted.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(trusted)) {
            trust.store(out, "stubpass".toCharArray());
        }
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", trusted.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", "stubpass");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        store.delete();
        dir.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "stubpass".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---------------------------------------------------------------- SMS and captcha codes

    /** Makes, keeps and prints a new SMS code for a mobile number. */
    static String sendSms(String mobile) {
        String code = String.format("%06d", RND.nextInt(1000000));
        SMS.put(mobile, code);
        SMS_SENT.merge(mobile, 1, Integer::sum);
        System.setProperty("stubs.sms." + mobile, code);
        System.out.println("[stub] SMS code for " + mobile + ": " + code);
        return code;
    }

    static boolean smsOk(String mobile, String code) {
        return !code.isEmpty() && code.equals(SMS.get(mobile));
    }

    static void smsUsed(String mobile) {
        SMS.remove(mobile);
        System.clearProperty("stubs.sms." + mobile);
    }

    static boolean captchaOk(String key, String code) {
        Object[] c = CAPTCHAS.get(key);
        return c != null && !code.isEmpty() && (Long) c[1] > System.currentTimeMillis() && code.equalsIgnoreCase((String) c[0]);
    }

    static void captchaUsed(String key) {
        CAPTCHAS.remove(key);
        System.clearProperty("stubs.captcha." + key);
    }

    /** Bits of the segments a..g (top, upper right, lower right, bottom, lower left, upper left, middle) per digit. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    /** Draws the digits as seven-segment figures over noise, so that no font is needed. */
    static byte[] png(String code, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF4F4F4));
        g.fillRect(0, 0, w, h);
        for (int i = 0; i < w * h / 12; i++) {
            g.setColor(new Color(150 + RND.nextInt(100), 150 + RND.nextInt(100), 150 + RND.nextInt(100)));
            g.fillRect(RND.nextInt(w), RND.nextInt(h), 2, 2);
        }
        int cell = w / code.length(), dw = cell * 3 / 5, dh = h * 2 / 3, t = Math.max(2, dw / 5), half = dh / 2;
        for (int i = 0; i < code.length(); i++) {
            int seg = SEGMENTS[code.charAt(i) - '0'], x = i * cell + (cell - dw) / 2, y = (h - dh) / 2 + RND.nextInt(3) - 1;
            g.setColor(new Color(RND.nextInt(110), RND.nextInt(110), RND.nextInt(110)));
            int[][] rects = {{x, y, dw, t}, {x + dw - t, y, t, half}, {x + dw - t, y + half, t, dh - half},
                    {x, y + dh - t, dw, t}, {x, y + half, t, dh - half}, {x, y, t, half}, {x, y + half - t / 2, dw, t}};
            for (int s = 0; s < 7; s++) {
                if ((seg & (1 << s)) != 0) {
                    g.fillRect(rects[s][0], rects[s][1], rects[s][2], rects[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Raw pngReply(byte[] png) {
        return raw(200, "image/png", png);
    }

    // ---------------------------------------------------------------- passport, app store, open platform

    /** Checks a new account's fields and the SMS code, then makes the user with an open card account. */
    static String register(String mobile, String password, String sms) {
        if (!mobile.matches("1\\d{10}")) {
            return "请输入正确的手机号码";
        } else if (Market.byMobile(mobile) != null) {
            return "该手机号已注册";
        } else if (password.length() < 6 || password.length() > 18 || password.matches(".*\\s.*")) {
            return "密码须为6-18位, 不能含空格";
        } else if (!smsOk(mobile, sms)) {
            return "短信验证码错误";
        }
        smsUsed(mobile);
        Market.newUser(mobile, password, true);
        return null;
    }

    private static Market.User login(Req r) {
        Market.User u = Market.byMobile(r.s("username"));
        return u != null && u.password.equals(r.raw("password")) ? u : null;
    }

    private static void routes() {
        on("/m1/tickets", r -> {
            Market.User u = login(r);
            if (u == null) {
                return fail("用户名或密码错误");
            }
            String tgt = "TGT-" + u.id + "-" + hex(12);
            TGTS.put(tgt, u);
            return m("success", true, "code", "0", "msg", "登录成功", "data", m("tgt", tgt));
        });
        PREFIXES.put("/m1/tickets/", r -> {
            Market.User u = TGTS.get(r.path.substring("/m1/tickets/".length()));
            if (u == null) {
                return text(404, "unknown ticket granting ticket");
            } else if (r.s("service").isEmpty()) {
                return text(400, "service is required");
            }
            String st = "ST-" + u.id + "-" + hex(12);
            STS.put(st, u);
            return text(200, st);
        });
        on("/api/v3/account/send-sms", r -> {
            String mobile = r.s("mobile"), key = r.s("imgVCodeKey");
            if (!mobile.matches("1\\d{10}")) {
                return fail("请输入正确的手机号码");
            } else if (Market.byMobile(mobile) != null) {
                return fail("该手机号已注册");
            }
            boolean captcha = captchaOk(key, r.s("imgVCode"));
            if (!captcha && (SMS_SENT.containsKey(mobile) || !r.s("imgVCode").isEmpty())) {
                return m("success", false, "code", "-212401", "msg", "请输入正确的图形验证码");
            }
            if (captcha) {
                captchaUsed(key);
            }
            sendSms(mobile);
            return ok("验证码已发送", null);
        });
        on("/api/v3/account/register", r -> {
            if (!r.raw("password").equals(r.raw("cipher"))) {
                return fail("两次输入的密码不一致");
            }
            String err = register(r.s("username"), r.raw("password"), r.s("smsVCode"));
            return err == null ? ok("注册成功, 请登录", null) : fail(err);
        });
        on("/v1/img/vcode", r -> {
            String key = r.s("key");
            if (key.isEmpty()) {
                return text(400, "key is required");
            }
            int len = Math.max(4, Math.min(6, r.i("len", 4)));
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < len; i++) {
                code.append(RND.nextInt(10));
            }
            CAPTCHAS.put(key, new Object[]{code.toString(),
                    System.currentTimeMillis() + 1000L * Math.max(60, r.i("time", 3600))});
            System.setProperty("stubs.captcha." + key, code.toString());
            System.out.println("[stub] captcha code for key " + key + ": " + code);
            return pngReply(png(code.toString(), Math.max(40, Math.min(400, r.i("width", 100))),
                    Math.max(20, Math.min(200, r.i("height", 44)))));
        });
        PREFIXES.put("/picture/userphoto/", r -> {
            String name = r.path.substring("/picture/userphoto/".length());
            Market.User u = Market.byId(name.replaceAll("\\D.*", ""));
            if (u == null) {
                return text(404, "no such photo");
            }
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((u.id * 0.37f) % 1f, 0.5f, 0.85f));
            g.fillOval(8, 8, 80, 80);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return pngReply(out.toByteArray());
        });

        // The app store: answers from the latest version it holds; the download is served over http.
        on("/appstore/app-update", r -> {
            String[] v = System.getProperty(VERSION, "1070000,1.0.7,false").split(",", 3);
            if (!"cn.miravo".equals(r.s("package_name"))) {
                return m("success", false, "errorMsg", "未找到该应用");
            } else if (Integer.parseInt(v[0]) <= r.i("version_code", Integer.MAX_VALUE)) {
                return m("success", false, "errorMsg", "");
            }
            return m("success", true, "errorMsg", "", "data", m("must_update", Boolean.parseBoolean(v[2]),
                    "version_name", v[1], "version_desc", "<p>糖卡 " + v[1] + " 已发布, 请更新.</p>",
                    "download_link", "http://cdn.app.example/apk/miravo-" + v[1] + ".apk", "random_num", hex(4)));
        });
        PREFIXES.put("/apk/", r -> {
            String name = System.getProperty(VERSION, "1070000,1.0.7,false").split(",", 3)[1];
            if (!r.path.equals("/apk/miravo-" + name + ".apk")) {
                return text(404, "no such file");
            }
            byte[] apk = new byte[8192];
            new Random(name.hashCode()).nextBytes(apk);
            return raw(200, "application/vnd.android.package-archive", apk);
        });

        // The web pages the app's screens open: plain pages that say what they are. Records and
        // transfers come with ticket=<service ticket> and name its user; another ticket gets an error page.
        on("/ui/pc/agreement/agreement.html", r -> page(200, "有糖卡服务协议", "注册即表示同意本服务协议."));
        on("/ui/pc/agreement/app-about.html", r -> page(200, "关于糖卡", "糖卡: 糖块卡片的交易市场."));
        on("/app.html", r -> page(200, "下载开户", "下载 app, 完成开户后即可交易糖卡."));
        on("/m/mobile/records", r -> ticketPage(r, "记录", "的交易与资金记录"));
        on("/m/mobile/transfer", r -> ticketPage(r, "转账", "in".equals(r.s("t")) ? "的转入" : "的转出"));

        Market.routes();
        OpenPlatform.routes();
    }

    static Raw page(int status, String title, String text) {
        return raw(status, "text/html;charset=UTF-8", ("<html><head><title>" + title + "</title></head><body><p>"
                + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** A page for the user of the service ticket in the query, as the checked calls take it from their header. */
    private static Raw ticketPage(Req r, String title, String what) {
        Market.User u = STS.get(r.s("ticket"));
        return u == null ? page(401, "登录已失效", "登录已失效, 请重新登录")
                : page(200, title, u.nick + " (" + u.mobile + ")" + what);
    }

    /** Reads the keys the SDK posts to /api/v1/event; true when it is a JSON object. */
    static boolean isJsonObject(String s) {
        try {
            return JsonParser.parseString(s).isJsonObject();
        } catch (RuntimeException e) {
            return false;
        }
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
