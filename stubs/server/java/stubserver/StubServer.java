// Stands in for the app's servers: one small replacement of the API host (api.example), the update
// panels (apppanel.example, panel.example, app-panel.example, apppanel.vendor.example) and the
// document file host (docs-server.example), on com.sun.net.httpserver over HTTPS (port 443, key and
// self-signed certificate for those names in tls.p12, which the tests' JVM trusts). Tests and the start run it in their own JVM; stubs/hosts points those
// host names at 127.0.0.1. What people and other systems do on the server side (a doctor answers,
// a notice is posted, a release is published, an SMS goes out) are methods of this class.
package stubserver;

import static stubserver.Json.obj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import stubserver.Store.Article;
import stubserver.Store.Block;
import stubserver.Store.Consultation;
import stubserver.Store.Doctor;
import stubserver.Store.Notice;
import stubserver.Store.Release;
import stubserver.Store.User;

public class StubServer {
    /** The seed file, relative to the project root. */
    public static final String SEED = "stubs/server/seed.json";
    /** The server's key and certificate (PKCS12, password "changeit"), relative to the project root. */
    public static final String KEYSTORE = "stubs/server/tls.p12";

    private final int port;
    private final Path seed;
    private Store store;
    private Api api;
    private HttpsServer http;
    private ExecutorService pool;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    /** Port 443 on 127.0.0.1, seed from {@link #SEED} under the working directory (the project root). */
    public StubServer() {
        this.port = 443;
        this.seed = Paths.get(SEED);
        reset();
    }

    /** Empties the store and reads the seed again. */
    public void reset() {
        Store s = new Store();
        try {
            s.loadSeed(seed);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + seed.toAbsolutePath(), e);
        }
        synchronized (this) {
            store = s;
            api = new Api(s);
            log.clear();
        }
    }

    public synchronized StubServer start() throws IOException {
        if (http != null) return this;
        http = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.setHttpsConfigurator(new HttpsConfigurator(tls()));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
        return this;
    }

    private static SSLContext tls() throws IOException {
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, "changeit".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        pool.shutdownNow();
        http = null;
        pool = null;
    }

    /** The store itself, for reading what the app wrote; lock it (synchronized) while reading. */
    public Store store() {
        return store;
    }

    /** Every request so far, as "METHOD host path". */
    public List<String> requestLog() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    // ---- what happens on the server side ----

    /** A person who signed up earlier: a user account with this mobile, user name and password. */
    public int addUser(String mobile, String username, String password, String email) {
        synchronized (store) {
            User u = new User();
            u.id = store.nextUser++;
            u.mobile = mobile;
            u.username = username;
            u.password = password;
            u.email = email == null ? "" : email;
            u.created = store.stamp();
            store.users.add(u);
            return u.id;
        }
    }

    public User user(String mobile) {
        synchronized (store) {
            return store.userByMobile(mobile);
        }
    }

    /** The last SMS the server sent to this mobile (sign-up code, new password), or null. */
    public Store.Sms lastSms(String mobile) {
        synchronized (store) {
            for (int k = store.smsSent.size() - 1; k >= 0; k--) {
                if (store.smsSent.get(k).to().equals(mobile)) return store.smsSent.get(k);
            }
            return null;
        }
    }

    /** The text after the first ':' of the last SMS to this mobile, up to its first blank line. */
    public String lastSmsCode(String mobile) {
        Store.Sms s = lastSms(mobile);
        if (s == null) return null;
        String t = s.text().substring(s.text().indexOf(':') + 1);
        int end = t.indexOf("\n\n");
        return end < 0 ? t : t.substring(0, end);
    }

    /** The panel publishes a release; it becomes the one offered at start-up. Returns its id. */
    public int publishRelease(int version, boolean isActive) {
        return publishRelease(version, "1." + version, isActive);
    }

    public int publishRelease(Integer version, String versionName, boolean isActive) {
        synchronized (store) {
            Release r = new Release();
            int id = 1;
            for (Release x : store.releases) id = Math.max(id, x.id + 1);
            r.id = id;
            r.version = version;
            r.versionName = versionName;
            r.text = "نسخه " + versionName;
            r.isActive = isActive ? "1" : "0";
            r.apk = Store.apk(r);
            store.releases.add(r);
            return r.id;
        }
    }

    /** An editor publishes an article dated now: a text block with the content and a picture. */
    public int publishArticle(String title, String content, int categoryId, int authorId, int... tagIds) {
        synchronized (store) {
            Article a = new Article();
            int id = 1;
            for (Article x : store.articles) id = Math.max(id, x.id + 1);
            a.id = id;
            a.title = title;
            a.content = content;
            a.categoryId = categoryId;
            a.authorId = authorId;
            a.date = store.stamp();
            a.photo = store.media("/uploads/articles/" + id + "/photo.png");
            for (int t : tagIds) a.tagIds.add(t);
            a.blocks.add(new Block(content, ""));
            a.blocks.add(new Block(store.media("/uploads/articles/" + id + "/body.png"), ""));
            store.articles.add(a);
            return id;
        }
    }

    /** An editor removes an article: it leaves every list and is reported in "is_deleted". */
    public boolean removeArticle(int id) {
        synchronized (store) {
            Article a = store.liveArticle(id);
            if (a == null) return false;
            a.deleted = true;
            return true;
        }
    }

    /** The user (by mobile) asked a question earlier, e.g. on another device. Returns the consultation id. */
    public int askConsultation(String mobile, int sectionId, String text) {
        synchronized (store) {
            Consultation c = new Consultation();
            c.id = store.nextConsultation++;
            c.userId = store.userByMobile(mobile).id;
            c.sectionId = sectionId;
            c.created = store.stamp();
            api.message(c, text, true, null, null, c.created);
            store.consultations.add(c);
            return c.id;
        }
    }

    /** Another user (by mobile) likes an article. */
    public void likeBy(String mobile, int articleId) {
        synchronized (store) {
            store.likes.computeIfAbsent(articleId, k -> new java.util.HashSet<>()).add(store.userByMobile(mobile).id);
        }
    }

    /** Another user (by mobile) comments on an article. Returns the comment id. */
    public int commentBy(String mobile, int articleId, String text) {
        synchronized (store) {
            return store.addComment(store.userByMobile(mobile), articleId, text).id;
        }
    }

    /** A doctor of the consultation's section (else the first doctor) answers. Returns the answer id. */
    public int doctorAnswers(int consultationId, String text) {
        synchronized (store) {
            Consultation c = store.consultation(consultationId);
            if (c == null) throw new IllegalArgumentException("no consultation " + consultationId);
            Doctor pick = store.doctors.isEmpty() ? null : store.doctors.get(0);
            for (Doctor d : store.doctors) if (d.sectionId == c.sectionId) { pick = d; break; }
            if (pick == null) throw new IllegalStateException("no doctor in the seed");
            return doctorAnswers(consultationId, pick.id, text);
        }
    }

    public int doctorAnswers(int consultationId, int doctorId, String text) {
        synchronized (store) {
            Consultation c = store.consultation(consultationId);
            if (c == null) throw new IllegalArgumentException("no consultation " + consultationId);
            c.unread = true;
            return api.message(c, text, false, null, doctorId, store.stamp()).id;
        }
    }

    /** The staff post a notice to one user (by mobile) or, with mobile null, to everyone. */
    public int postNotice(String mobile, String text) {
        synchronized (store) {
            Notice n = new Notice();
            n.id = store.nextNotice++;
            if (mobile != null) {
                User u = store.userByMobile(mobile);
                if (u == null) throw new IllegalArgumentException("no user " + mobile);
                n.userId = u.id;
            }
            n.content = text;
            n.created = store.stamp();
            store.notices.add(n);
            return n.id;
        }
    }

    /** The user adds a document from elsewhere (another phone, the web site). Returns its id. */
    public int addDocument(String mobile, String name, String provider, String refDate, String fileType, byte[] bytes) {
        synchronized (store) {
            User u = store.userByMobile(mobile);
            if (u == null) throw new IllegalArgumentException("no user " + mobile);
            Store.Document d = new Store.Document();
            d.id = store.nextDocument++;
            d.userId = u.id;
            d.fileType = fileType;
            d.file = "doc_" + d.id + "." + fileType;
            d.bytes = bytes;
            d.name = name;
            d.provider = provider;
            d.refDate = refDate;
            d.created = store.stamp();
            store.documents.add(d);
            return d.id;
        }
    }

    /** The push registrations the app sent (add_gcm). */
    public List<Store.Registration> registrations() {
        synchronized (store) {
            return new ArrayList<>(store.registrations);
        }
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase(Locale.ROOT);
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            log.add(method + " " + host + " " + path);
            synchronized (store) {
                route(ex, host, method, path, new String(body, StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String host, String method, String path, String body) throws IOException {
        boolean post = method.equals("POST");
        switch (host) {
            case "api.example":
                if (post && path.startsWith("/mobiles/")) {
                    Map<String, Object> r = api.handle(path.substring("/mobiles/".length()), params(body));
                    if (r != null) { json(ex, r); return; }
                } else if (post && path.startsWith("/gcm/GcmApi/add_gcm")) {
                    gcm(ex, params(body));
                    return;
                } else if (store.files.containsKey(path)) {
                    send(ex, 200, contentType(path), store.files.get(path));
                    return;
                }
                break;
            case "apppanel.example":
            case "panel.example":
                if (post && (path.equals("/panel/mobile/getApp") || path.equals("/panel/mobile/getApp/"))) {
                    json(ex, panelAnswer());
                    return;
                }
                break;
            case "app-panel.example":
            case "apppanel.vendor.example":
                Matcher m = Pattern.compile("/panel/apps/(\\d+)\\.apk/?").matcher(path);
                if (m.matches()) {
                    apk(ex, Integer.parseInt(m.group(1)));
                    return;
                }
                break;
            case "docs-server.example":
                Matcher d = Pattern.compile("/files/files/(\\d+)/([^/]+)").matcher(path);
                if (d.matches()) {
                    Store.Document doc = store.document(Integer.parseInt(d.group(1)));
                    if (doc != null && doc.file.equals(d.group(2))) {
                        send(ex, 200, contentType(doc.file), doc.bytes);
                        return;
                    }
                }
                break;
            default:
                break;
        }
        send(ex, 404, "text/plain", ("not found: " + host + path).getBytes(StandardCharsets.UTF_8));
    }

    /** The JSON body the app sends; empty when it is not JSON. */
    static Map<String, Object> params(String body) {
        try {
            return Json.parseObject(body.trim());
        } catch (RuntimeException e) {
            return new LinkedHashMap<>();
        }
    }

    /** GCM registration, as ServerUtilities sends it: regId and userId. */
    private void gcm(HttpExchange ex, Map<String, Object> b) throws IOException {
        String reg = Api.text(b, "regId");
        if (reg.isEmpty()) {
            send(ex, 400, "text/plain", "regId missing".getBytes(StandardCharsets.UTF_8));
            return;
        }
        store.registrations.add(new Store.Registration("add_gcm", reg, Api.text(b, "userId"), store.stamp()));
        json(ex, obj("success", true, "error_code", 0));
    }

    /** The splash update check: the eight keys, as strings. */
    private Map<String, Object> panelAnswer() {
        Release r = store.currentRelease();
        if (r == null) {
            return obj("id", "0", "text", "", "image", "", "link", "", "version", "null",
                    "version_name", "", "isactive", "1", "isads", "0");
        }
        Map<String, Object> m = obj("id", String.valueOf(r.id), "text", r.text, "image", r.image, "link", r.link,
                "version", r.version == null ? "null" : String.valueOf(r.version),
                "version_name", r.versionName, "isactive", r.isActive, "isads", r.isAds);
        m.values().removeIf(v -> v == null); // a field the release lacks is left out
        return m;
    }

    private void apk(HttpExchange ex, int id) throws IOException {
        Release r = store.release(id);
        if (r == null) {
            send(ex, 404, "text/plain", ("no release " + id).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/vnd.android.package-archive", r.apk);
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".pdf")) return "application/pdf";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".3gp")) return "video/3gpp";
        return "application/octet-stream";
    }

    private static void json(HttpExchange ex, Map<String, Object> r) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", Json.write(r).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
