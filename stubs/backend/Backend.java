/*
 * Stand-in for the app's PHP backend at ads.example and promo-hub.example, which can't be had here.
 * One HTTPS server on 127.0.0.1 serves both hosts from one state, with a key made by keytool for both
 * names. start() points the JVM's HTTPS proxy at a tunnel to it and makes its JVM trust that key, so
 * the app keeps its own URLs and the tunnelled requests are routed by path. It answers
 * from the accounts, ads and images that its caller adds, and records likes, shares, orders and messages.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Backend {
    public static class Account {
        public String password, code, active, shareId;
    }

    public final Map<String, Account> accounts = new HashMap<>();
    /** Each ad's fields as getads.php returns them, by id. */
    public final Map<String, Map<String, String>> ads = new HashMap<>();
    /** Image bytes by URL path. */
    public final Map<String, byte[]> images = new HashMap<>();
    /** "user/id" of each like and share. */
    public final Set<String> likes = new HashSet<>(), shares = new HashSet<>();
    public final List<Map<String, String>> orders = new ArrayList<>(), messages = new ArrayList<>();

    /** Milliseconds that each image takes to arrive, as on a slow network. */
    public volatile long imageDelay;

    private static SSLContext tls;
    private HttpsServer server;
    private ServerSocket tunnel;

    public Account addAccount(String user, String password, String code, String active, String shareId) {
        Account a = new Account();
        a.password = password;
        a.code = code;
        a.active = active;
        a.shareId = shareId;
        accounts.put(user, a);
        return a;
    }

    public synchronized void start() throws Exception {
        SSLContext context = tls();
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::handle);
        server.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        int port = server.getAddress().getPort();
        new Thread(() -> tunnel(port)).start();
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
    }

    public synchronized void stop() throws IOException {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        if (server != null) {
            server.stop(0);
            tunnel.close();
        }
        server = null;
    }

    private static synchronized SSLContext tls() throws Exception {
        if (tls != null) return tls;
        File store = File.createTempFile("backend", ".p12");
        store.delete();
        store.deleteOnExit();
        char[] pass = "backend".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storepass", new String(pass), "-keyalg", "RSA", "-dname", "CN=ads.example",
                "-ext", "SAN=dns:ads.example,dns:promo-hub.example").inheritIO().start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return tls;
    }

    /** Answers each CONNECT and joins the connection to the HTTPS server. */
    private void tunnel(int port) {
        try {
            while (true) {
                Socket client = tunnel.accept();
                InputStream in = client.getInputStream();
                for (int ends = 0, c; ends < 4 && (c = in.read()) >= 0; ) ends = c == '\r' || c == '\n' ? ends + 1 : 0;
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket target = new Socket("127.0.0.1", port);
                pipe(client, target);
                pipe(target, client);
            }
        } catch (IOException closed) {
            // stop() closed the tunnel
        }
    }

    private static void pipe(Socket from, Socket to) {
        new Thread(() -> {
            try (Socket a = from; Socket b = to) {
                copy(a.getInputStream(), b.getOutputStream());
            } catch (IOException closed) {
                // either side ended the connection
            }
        }).start();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = form(read(ex.getRequestBody()));
        byte[] body;
        if (images.containsKey(path)) {
            try {
                Thread.sleep(imageDelay);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        synchronized (this) {
            if (images.containsKey(path)) {
                body = images.get(path);
            } else {
                String answer = answer(path.substring(path.lastIndexOf('/') + 1), ex.getRequestURI().getQuery(), p);
                body = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            }
        }
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (body != null) out.write(body);
        }
    }

    private String answer(String page, String query, Map<String, String> p) throws IOException {
        Account a = accounts.get(p.get("user"));
        boolean signedIn = a != null && a.password.equals(p.get("password"));
        String mark = p.get("user") + "/" + p.get("id");
        switch (page) {
            case "login.php":
                return !signedIn ? "0" : "0".equals(a.active) ? "3" : "1";
            case "activation.php":
                if (!signedIn) return "error";
                if (!a.code.equals(p.get("salt"))) return "0";
                a.active = "1";
                return "1";
            case "getPhone.php":
                return "{\"user_info\":[" + (signedIn ? "{\"share_id\":\"" + a.shareId + "\"}" : "") + "]}";
            case "getads.php":
                Map<String, String> ad = ads.get(form(query).get("id"));
                return "{\"id_ads_info\":[" + (ad == null ? "" : json(ad)) + "]}";
            case "like&share.php":
                return ("like".equals(query) ? likes : shares).contains(mark) ? "1" : "0";
            case "like.php":
            case "share.php":
                if (!signedIn) return "0";
                (page.equals("like.php") ? likes : shares).add(mark);
                return "1";
            case "aho.php":
                if (!signedIn) return "خطأ في الحساب";
                orders.add(p);
                return "تم ارسال الطلب";
            case "send_msg.php":
                if (!signedIn) return "0";
                if (p.get("msg_title").trim().isEmpty()) return "عنوان الرسالة فارغ";
                messages.add(p);
                return "1";
            default:
                return null;
        }
    }

    private static String json(Map<String, String> fields) {
        StringBuilder s = new StringBuilder("{");
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (s.length() > 1) s.append(',');
            s.append('"').append(e.getKey()).append("\":\"")
                    .append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return s.append('}').toString();
    }

    private static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        if (text == null) return fields;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                    URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }
}
