// Stands in for the app's back-end hosts (API, images, web pages, statistics, version check, APK): one loopback proxy server.
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Runs a loopback HTTP proxy that answers every request itself, with state built from seed.json at
 * construction. A daemon thread accepts connections and hands each to a bounded pool. serve reads
 * one request line and its headers; on CONNECT it replies 200, wraps the socket in server-side TLS
 * keyed from server.p12, and reads the request inside. respond drops any scheme and host, merges
 * query, form or JSON body into Req.params, then returns a generated solid-colour PNG, a stored
 * upload, an empty zip, a JSON reply from Api.handle, or a small HTML page, always with status 200
 * and Connection: close.
 */
public class DecorServer {
    static final Charset UTF8 = Charset.forName("UTF-8"), LATIN1 = Charset.forName("ISO-8859-1");
    private static final char[] PASS = "changeit".toCharArray();

    /** One HTTP request: path without host, decoded parameters (query, form or JSON body), lower-case headers. */
    public static final class Req {
        public final String method, path;
        public final Map<String, String> params = new LinkedHashMap<String, String>(), headers = new HashMap<String, String>();

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        /** A parameter; null, "" and "null" all mean absent. */
        public String p(String k) {
            String v = params.get(k);
            return v == null || v.isEmpty() || "null".equals(v) ? null : v;
        }

        String h(String k) {
            String v = headers.get(k.toLowerCase());
            return v == null || v.isEmpty() || "null".equals(v) ? null : v;
        }
    }

    private final ServerSocket socket;
    private final ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 32, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(256));
    private final SSLContext tls;
    private final Api api;
    private final Map<String, byte[]> pngs = new HashMap<String, byte[]>();
    private volatile boolean running = true;

    public DecorServer(int port) throws Exception {
        api = new Api(load(file("seed.json")));
        tls = sslContext();
        socket = new ServerSocket(port, 100, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::accept, "decor-server");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** The server's state, for tests. */
    public Api api() {
        return api;
    }

    public void stop() throws IOException {
        running = false;
        socket.close();
        pool.shutdownNow();
    }

    /** Points this JVM's HTTP and HTTPS proxy settings at the server and trusts its TLS key. */
    public void useAsProxy() throws Exception {
        for (String s : new String[]{"http", "https"}) {
            System.setProperty(s + ".proxyHost", "127.0.0.1");
            System.setProperty(s + ".proxyPort", String.valueOf(getPort()));
        }
        trust();
    }

    /** Makes HttpsURLConnection (and SSLContext.getDefault()) trust the key in stubs/server/server.p12. */
    public static void trust() throws Exception {
        SSLContext c = sslContext();
        HttpsURLConnection.setDefaultSSLSocketFactory(c.getSocketFactory());
        final HostnameVerifier prev = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier((host, s) -> host.endsWith(".example") || prev.verify(host, s));
        SSLContext.setDefault(c);
    }

    static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(file("server.p12"));
        try {
            ks.load(in, PASS);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return c;
    }

    /** A file of stubs/server/, found from the working directory or above the compiled classes. */
    static File file(String name) {
        File f = new File("stubs/server/" + name);
        if (f.isFile()) return f;
        try {
            File d = new File(DecorServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; d != null; d = d.getParentFile()) {
                if (new File(d, "stubs/server/" + name).isFile()) return new File(d, "stubs/server/" + name);
            }
        } catch (Exception ignored) {
        }
        return new File(name);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> load(File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            return (Map<String, Object>) Json.parse(new String(readFully(in, (int) f.length()), UTF8));
        } finally {
            in.close();
        }
    }

    public static void main(String[] args) throws Exception {
        DecorServer s = new DecorServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("listening on " + s.getPort());
        Thread.currentThread().join();
    }

    private void accept() {
        while (running) {
            try {
                final Socket s = socket.accept();
                try {
                    pool.execute(() -> serve(s));
                } catch (Exception busy) {
                    s.close();
                }
            } catch (IOException e) {
                if (running) System.out.println("[server] accept: " + e);
            }
        }
    }

    /** One connection, one request; a CONNECT turns the socket into TLS first. */
    private void serve(Socket s) {
        try {
            s.setSoTimeout(20000);
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String line = readLine(in);
            Map<String, String> h = headers(in);
            if (line != null && line.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(LATIN1));
                out.flush();
                SSLSocket t = (SSLSocket) tls.getSocketFactory().createSocket(s, s.getInetAddress().getHostAddress(), s.getPort(), true);
                t.setUseClientMode(false);
                t.startHandshake();
                in = t.getInputStream();
                out = t.getOutputStream();
                line = readLine(in);
                h = headers(in);
                h.put("x-tls", "1"); // what the app sent over TLS
                s = t;
            }
            if (line != null && !line.isEmpty()) respond(line, h, in, out);
        } catch (Exception e) {
            System.out.println("[server] " + e);
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void respond(String line, Map<String, String> h, InputStream in, OutputStream out) throws IOException {
        String method = line.substring(0, line.indexOf(' '));
        String uri = line.substring(method.length(), line.lastIndexOf(' ') > method.length() ? line.lastIndexOf(' ') : line.length()).trim();
        int scheme = uri.indexOf("://");
        if (scheme >= 0) {
            int slash = uri.indexOf('/', scheme + 3);
            uri = slash < 0 ? "/" : uri.substring(slash);
        }
        int q = uri.indexOf('?');
        String path = decode(q < 0 ? uri : uri.substring(0, q)).trim();
        Req r = new Req(method, path);
        r.headers.putAll(h);
        if (q >= 0) form(r, uri.substring(q + 1));
        byte[] body = body(in, h);
        String text = new String(body, UTF8).trim();
        if (text.startsWith("{") || String.valueOf(h.get("content-type")).contains("json")) {
            try {
                for (Map.Entry<String, Object> e : ((Map<String, Object>) Json.parse(text)).entrySet())
                    r.params.put(e.getKey(), e.getValue() instanceof String || e.getValue() == null ? (String) e.getValue() : Json.write(e.getValue()).replaceAll("\\.0$", ""));
            } catch (RuntimeException e) {
                form(r, text);
            }
        } else {
            form(r, text);
        }

        String type = "text/html;charset=utf-8";
        byte[] data;
        Matcher m = Pattern.compile("/img/(\\w+)/.*?(?:_(\\d+)x(\\d+))?\\.\\w+").matcher(path);
        if (m.matches()) {
            type = "image/png";
            data = png(m.group(1), m.group(2) == null ? 200 : Api.num(m.group(2), 200), m.group(3) == null ? 200 : Api.num(m.group(3), 200));
        } else if (path.startsWith("/upload/") && api.upload(path.substring(8)) != null) {
            data = api.upload(path.substring(8));
            type = path.endsWith(".jpg") ? "image/jpeg" : "image/png";
        } else if (path.endsWith(".apk")) {
            type = "application/vnd.android.package-archive";
            data = apk();
        } else if (path.startsWith("/main/") && !path.equals("/main/user/agreement") || path.startsWith("/statistics/") || path.startsWith("/debug/") || path.contains("/version/")
                || path.contains("checkVersion") || "bank_version".equals(r.p("openType"))) {
            Api.M reply;
            try {
                reply = api.handle(r);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = Api.fail("SYSTEM_ERROR", "系统错误");
            }
            System.out.println("[server] " + method + " " + path + " -> " + reply.get("code"));
            type = "application/json;charset=utf-8";
            data = Json.write(reply).getBytes(UTF8);
        } else {
            String title = Api.pageTitle(path);
            String link = path.contains("downLoad") ? "<p><a href=\"http://download.decor-app.example/apk/master.apk\">下载</a></p>" : "";
            data = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                    + "</h1>" + link + "</body></html>").getBytes(UTF8);
        }
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + data.length + "\r\nConnection: close\r\n\r\n").getBytes(LATIN1));
        if (!"HEAD".equals(method)) out.write(data);
        out.flush();
    }

    private static void form(Req r, String text) {
        for (String kv : text.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
            r.params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) return b.size() == 0 ? null : new String(b.toByteArray(), UTF8);
            if (c != '\r') b.write(c);
        }
        return new String(b.toByteArray(), UTF8);
    }

    private static Map<String, String> headers(InputStream in) throws IOException {
        Map<String, String> h = new HashMap<String, String>();
        String l;
        while ((l = readLine(in)) != null && !l.isEmpty()) {
            int c = l.indexOf(':');
            if (c > 0 && !h.containsKey(l.substring(0, c).trim().toLowerCase())) h.put(l.substring(0, c).trim().toLowerCase(), l.substring(c + 1).trim());
        }
        return h;
    }

    private static byte[] body(InputStream in, Map<String, String> h) throws IOException {
        if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int n;
            while ((n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                b.write(readFully(in, n));
                readLine(in);
            }
            headers(in);
            return b.toByteArray();
        }
        return readFully(in, Api.num(h.get("content-length"), 0));
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int off = 0, r; off < n; off += r) {
            if ((r = in.read(b, off, n - off)) < 0) throw new IOException("body cut short");
        }
        return b;
    }

    /** A solid PNG, one colour per kind of picture. */
    private synchronized byte[] png(String kind, int w, int h) throws IOException {
        w = Math.max(1, Math.min(w, 1600));
        h = Math.max(1, Math.min(h, 1600));
        String key = kind + w + "x" + h;
        if (pngs.containsKey(key)) return pngs.get(key);
        String colors = "head:90a4ae logo:ff8a65 member:4db6ac banner:5c6bc0 comment:a1887f suit:81c784 single:ffb74d style:ba68c8 type:4fc3f7";
        int at = colors.indexOf(kind + ":");
        int rgb = at >= 0 ? Integer.parseInt(colors.substring(at + kind.length() + 1, at + kind.length() + 7), 16) : kind.hashCode() & 0xffffff;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        for (int y = 0; y < h; y++) z.write(row);
        z.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(png);
        d.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream i = new DataOutputStream(ihdr);
        i.writeInt(w);
        i.writeInt(h);
        i.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        pngs.put(key, png.toByteArray());
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(LATIN1));
        crc.update(data);
        d.writeInt(data.length);
        d.write(type.getBytes(LATIN1));
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** An empty zip archive standing in for the new version's package. */
    private static byte[] apk() {
        byte[] b = new byte[22];
        b[0] = 'P';
        b[1] = 'K';
        b[2] = 5;
        b[3] = 6;
        return b;
    }
}
