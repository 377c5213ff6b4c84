// Stand-in for the store web API, used by the app's tests (the real API can't be reached).
// Serves /ajax/<Controller>/<Action> over plain HTTP on 127.0.0.1, computed from in-memory
// state (see Store), and GET /img/<name>.png as generated placeholder images. Parameters come
// in the query, and for a POST also in its form body; a password is read from the body alone.
package storestub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class StoreServer {
    /** Seed file, relative to the working directory (the project root under Maven). */
    public static final String SEED_PATH = "stubs/store/seed.json";

    private static StoreServer running;

    private final HttpServer http;
    private final String origin; // http://127.0.0.1:PORT
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();
    private Store store;

    /** Starts the one server of this JVM (later calls return the running one). */
    public static synchronized StoreServer start() {
        if (running == null) {
            try {
                running = new StoreServer();
            } catch (IOException e) {
                throw new IllegalStateException("store stand-in could not start: " + e, e);
            }
        }
        return running;
    }

    private StoreServer() throws IOException {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 50);
        origin = "http://127.0.0.1:" + http.getAddress().getPort();
        store = Store.load(seedFile(), origin);
        final AtomicInteger count = new AtomicInteger();
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "store-stub-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        // Threads inherit the daemon flag of their creator, so starting from a daemon thread
        // keeps the server's dispatcher from holding the JVM open after the tests.
        Thread starter = new Thread(new Runnable() {
            public void run() {
                http.start();
            }
        }, "store-stub-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The API prefix the app puts before "Membership/Register" etc. */
    public String baseUrl() {
        return origin + "/ajax/";
    }

    /** Drops all state (accounts, tokens, carts, orders, mails) and reloads the seed. */
    public synchronized void reset() {
        store = Store.load(seedFile(), origin);
    }

    /** SEED_PATH under the working directory, or under the nearest parent that has it. */
    private static File seedFile() {
        File dir = new File("").getAbsoluteFile();
        for (File d = dir; d != null; d = d.getParentFile()) {
            File f = new File(d, SEED_PATH);
            if (f.isFile()) return f;
        }
        return new File(dir, SEED_PATH);
    }

    /** Body of the last mail sent to that address, or null. */
    public synchronized String lastMail(String email) {
        return store.lastMail(email);
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path == null) path = "/";
            String lower = path.toLowerCase(Locale.ROOT);
            if (lower.startsWith("/img/")) {
                send(ex, "image/png", image(path.substring(5)));
                return;
            }
            String rest = lower.startsWith("/ajax/") ? path.substring(6) : path.replaceFirst("^/+", "");
            while (rest.endsWith("/")) rest = rest.substring(0, rest.length() - 1);
            String[] parts = rest.split("/");
            String controller = parts.length > 0 ? parts[0] : "";
            String action = parts.length > 1 ? parts[1] : "";
            String c = controller.toLowerCase(Locale.ROOT);
            boolean arrayShape = c.equals("securedmembership") || c.equals("cart")
                    || c.equals("wishlist") || c.equals("order");
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            query.remove("password");
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                query.putAll(parseQuery(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
            }
            String token = ex.getRequestHeaders().getFirst("ninostoreaccesstoken");

            Map<String, Object> envelope = new LinkedHashMap<String, Object>();
            try {
                Object data;
                synchronized (this) {
                    data = store.call(c, action.toLowerCase(Locale.ROOT), query, token);
                }
                envelope.put("HasError", Boolean.FALSE);
                envelope.put("ErrorMessage", null);
                envelope.put("ReturnData", data);
            } catch (Store.ApiError e) {
                envelope.put("HasError", Boolean.TRUE);
                envelope.put("ErrorMessage", e.getMessage());
                envelope.put("ReturnData", null);
            } catch (RuntimeException e) {
                envelope.put("HasError", Boolean.TRUE);
                envelope.put("ErrorMessage", "Server error: " + e);
                envelope.put("ReturnData", null);
            }
            Object body = envelope;
            if (arrayShape) {
                List<Object> one = new ArrayList<Object>();
                one.add(envelope);
                body = one;
            }
            send(ex, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(java.io.InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Form decoding of the query string; later duplicates win; keys are lower-cased. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(decode(k).toLowerCase(Locale.ROOT), decode(v));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) { // stray '%' in an unencoded value
            return s.replace('+', ' ');
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** A small PNG with one filled circle, its colour picked from the name. */
    private byte[] image(String name) throws IOException {
        byte[] png = images.get(name);
        if (png != null) return png;
        Color[] palette = {new Color(0x1565C0), new Color(0xC62828), new Color(0x2E7D32),
                new Color(0xEF6C00), new Color(0x6A1B9A), new Color(0x00838F)};
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(palette[(name.hashCode() & 0x7fffffff) % palette.length]);
        g.fillOval(8, 8, 48, 48);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        png = out.toByteArray();
        images.put(name, png);
        return png;
    }
}
