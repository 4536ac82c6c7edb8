// Stand-in for the app's backend (HTTP API at NetApi.BASE_URL plus the socket.io chat/action server).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The running stand-in: an HttpServer on 127.0.0.1 answering the app's API with
 * {"code":200,"msg":"...","data":...} envelopes, serving stored files and pages, and a socket.io relay.
 * Its one public port takes both https (a connection that opens with a TLS handshake) and plain http;
 * the certificate, for 127.0.0.1, is stubs/backend/backend.p12 (see the README).
 */
public final class Server {

    private final HttpServer http;
    private final ServerSocket front;
    private final SSLContext tls;
    private final ExecutorService pool;
    private final Chat chat;
    private final Api api;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final File dataDir;

    private Server(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        chat = new Chat();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api = new Api(this);
        http.createContext("/", this::exchange);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.start();
        tls = tls();
        front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(this::accept);
    }

    private static SSLContext tls() throws IOException {
        char[] pass = "backend".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "stubs/backend/backend.p12"))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, pass);
            SSLContext c = SSLContext.getInstance("TLS", "SunJSSE");
            c.init(kmf.getKeyManagers(), null, null);
            return c;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket s = front.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** One connection to the public port: TLS is ended here, then both kinds go on to the HttpServer. */
    private void serve(Socket s) {
        try (Socket plain = s; Socket back = new Socket("127.0.0.1", http.getAddress().getPort())) {
            PushbackInputStream peek = new PushbackInputStream(s.getInputStream(), 1);
            int first = peek.read();
            if (first < 0) return;
            InputStream in = peek;
            OutputStream out = s.getOutputStream();
            if (first == 22) {
                Socket t = tls.getSocketFactory().createSocket(s, new ByteArrayInputStream(new byte[]{22}), true);
                in = t.getInputStream();
                out = t.getOutputStream();
            } else {
                peek.unread(first);
            }
            InputStream from = in;
            pool.execute(() -> {
                try {
                    pipe(from, back.getOutputStream());
                    back.shutdownOutput();
                } catch (IOException e) {
                    // either side closed
                }
            });
            pipe(back.getInputStream(), out);
        } catch (IOException e) {
            // either side closed
        }
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            out.flush();
        }
    }

    /** Starts on 127.0.0.1 (0 = any free port); files go to -Dbackend.data or a temp dir. */
    public static Server start(int port) {
        try {
            String dir = System.getProperty("backend.data");
            File data = dir != null ? new File(dir) : Files.createTempDirectory("backend").toFile();
            data.mkdirs();
            return new Server(port, data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return front.getLocalPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Scheme-less form of the base, as handed out in URLs (the app adds http:/https:). */
    String host() {
        return "//127.0.0.1:" + port();
    }

    public int socketPort() {
        return chat.port;
    }

    public String socketUrl() {
        return "http://127.0.0.1:" + chat.port;
    }

    /** The last verification code sent to this phone, or null. */
    public String lastCode(String phone) {
        return api.lastCode(phone);
    }

    /** The feedback stored so far, a line each (time, user, type, platform, version, content). */
    public String feedback() throws IOException {
        File f = new File(dataDir, "feedback.txt");
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }

    public void stop() {
        chat.close();
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("backend on " + s.baseUrl());
        System.out.println("socket.io on " + s.socketUrl());
        System.out.println("data folder " + s.dataDir.getAbsolutePath());
        System.out.println("app: -Djssq.server=" + s.baseUrl() + " (socket.io is served on the same address)");
    }

    /** One request: its parameters (query, form, JSON or multipart) and uploaded files. */
    static final class Req {
        String method;
        String path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();
        String token;
        Api.User user;

        String get(String k) {
            return p.get(k);
        }
    }

    static final class Upload {
        String filename;
        byte[] data;
    }

    /** A non-envelope reply: a page, a file or a redirect. */
    static final class Raw {
        int status = 200;
        String type;
        byte[] body;
        String location;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** A refusal, answered as an envelope with this code and message. */
    static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** socket.io (polling) on the same address as the API: passed on to the relay's own port. */
    private void relay(HttpExchange ex) throws IOException {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + chat.port + ex.getRequestURI()).openConnection();
            c.setRequestMethod(ex.getRequestMethod());
            for (String h : new String[]{"Content-Type", "Cookie"}) {
                if (ex.getRequestHeaders().getFirst(h) != null) {
                    c.setRequestProperty(h, ex.getRequestHeaders().getFirst(h));
                }
            }
            byte[] body = readAll(ex.getRequestBody());
            if (body.length > 0) {
                c.setDoOutput(true);
                c.getOutputStream().write(body);
            }
            int status = c.getResponseCode();
            InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
            byte[] out = in == null ? new byte[0] : readAll(in);
            if (c.getHeaderField("Set-Cookie") != null) {
                ex.getResponseHeaders().set("Set-Cookie", c.getHeaderField("Set-Cookie"));
            }
            send(ex, status, c.getContentType() == null ? "text/plain" : c.getContentType(), out);
        } finally {
            ex.close();
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getRawPath().startsWith("/socket.io/")) {
            relay(ex);
            return;
        }
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getRawPath();
            parseQuery(ex.getRequestURI().getRawQuery(), r.p);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && type != null) {
                if (type.startsWith("multipart/")) {
                    parseMultipart(body, type, r);
                } else if (type.contains("json")) {
                    parseJson(new String(body, StandardCharsets.UTF_8), r.p);
                } else {
                    parseQuery(new String(body, StandardCharsets.UTF_8), r.p);
                }
            }
            r.token = ex.getRequestHeaders().getFirst("x-access-token");
            if (r.token == null) {
                r.token = r.p.get("accessToken");
            }
            Object out;
            int code = 200;
            String msg = "ok";
            try {
                out = api.handle(r);
            } catch (Refusal e) {
                out = null;
                code = e.code;
                msg = e.getMessage();
            }
            if (out instanceof Raw) {
                Raw raw = (Raw) out;
                if (raw.location != null) {
                    ex.getResponseHeaders().set("Location", raw.location);
                }
                send(ex, raw.status, raw.type, raw.body);
                return;
            }
            Map<String, Object> env = new LinkedHashMap<>();
            env.put("code", code);
            env.put("msg", msg);
            if (out != null) {
                env.put("data", out);
            }
            send(ex, code == 404 ? 404 : 200, "application/json; charset=utf-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", "{\"code\":500,\"msg\":\"服务器错误\"}".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        try {
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void parseJson(String s, Map<String, String> into) {
        JsonElement root = new JsonParser().parse(s);
        if (!root.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonNull()) continue;
            into.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
    }

    /** Splits a multipart/form-data body; parts with a filename become uploads, the rest params. */
    private static void parseMultipart(byte[] body, String type, Req r) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = type.substring(b + 9).replace("\"", "");
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = new byte[Math.max(0, next - 2 - (headEnd + 4))];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            if (name != null) {
                if (filename != null) {
                    Upload u = new Upload();
                    u.filename = filename;
                    u.data = data;
                    r.files.put(name, u);
                } else {
                    r.p.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 4;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
