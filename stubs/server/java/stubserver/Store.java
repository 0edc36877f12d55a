// Stands in for the app's servers (part of the test replacement server): the in-memory store of
// what those servers keep (users, sign-ups, likes, comments, consultations, documents, notices,
// push registrations, app releases) and the seed content read from stubs/server/seed.json.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Seed loading reads the JSON file into the seed lists through str, num and list, so missing
 * fields become defaults or empty lists. Each media path passes through media, which registers a
 * generated PNG or a short MP4-box byte array under that path in files, and each seeded release
 * gets its package bytes from apk. Records the app creates take ids from the next counters and
 * dates from stamp. stamp keeps timestamps strictly increasing by moving one second past the
 * previous one whenever the clock has not advanced. Lookups scan their list in order and return
 * the first match or null. comment skips deleted comments and liveArticle skips deleted articles,
 * and likes maps an article id to the ids of users who liked it.
 */
public class Store {
    static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static class User {
        public int id;
        public String mobile, username, password, email = "";
        public String gender = "", birthdate = "", height = "", bloodType = "";
        public String bloodTypeUpdated, heightUpdated, created;
        public final List<Weight> weights = new ArrayList<>();
    }

    public record Weight(int id, String value, String date) {}

    public record Sms(String to, String from, String text) {}

    public record Registration(String kind, String regId, String userId, String at) {}

    public static class Signup {
        public String mobile, code, created;
    }

    public record Section(int id, String name) {}

    public record Tag(int id, String name, int categoryId) {}

    public static class Category {
        public int id;
        public String name, icon;
        public final List<Tag> tags = new ArrayList<>();
    }

    public static class Author {
        public int id;
        public String firstname, lastname, jobTitle, photo, cover, email, mobile, description,
                website, instagram;
    }

    public static class Doctor {
        public int id, sectionId;
        public String firstName, lastName, photo, expertise;
    }

    /** One body block of an article: a text paragraph, an image path, or a video with its thumbnail. */
    public record Block(String media, String screenshot) {}

    public static class Article {
        public int id, categoryId, authorId;
        public String title, content, photo, date;
        public final List<Integer> tagIds = new ArrayList<>();
        public final List<Block> blocks = new ArrayList<>();
        public boolean deleted;

        public boolean hasVideo() {
            for (Block b : blocks) if (isVideo(b.media())) return true;
            return false;
        }
    }

    public static class Comment {
        public int id, articleId, userId;
        public String username, text, createdate;
        public boolean deleted;
        public final Set<Integer> reportedBy = new HashSet<>();
    }

    public static class Message {
        public int id, consultationId;
        public String text, created;
        public boolean fromUser;
        public Integer documentId, doctorId;
    }

    public static class Consultation {
        public int id, userId, sectionId;
        public String created;
        public boolean unread;
        public final List<Message> messages = new ArrayList<>();
    }

    public static class Document {
        public int id, userId;
        public String name, provider, refDate, fileType, file, created;
        public byte[] bytes;
    }

    public static class Notice {
        public int id, userId; // userId 0: every user
        public String content, created;
        public final Set<Integer> readBy = new HashSet<>();
    }

    public static class Release {
        public int id;
        public Integer version; // null: no version, sent as "null"
        public String versionName, text = "", image = "", link = "", isActive = "1", isAds = "0";
        public byte[] apk;
    }

    // seed content
    public String smsNumber = "3000";
    public final List<Section> sections = new ArrayList<>();
    public final List<Category> categories = new ArrayList<>();
    public final List<Author> authors = new ArrayList<>();
    public final List<Doctor> doctors = new ArrayList<>();
    public final List<Article> articles = new ArrayList<>();
    public final List<Release> releases = new ArrayList<>();
    // what people and the app create
    public final List<User> users = new ArrayList<>();
    public final Map<String, Signup> signups = new LinkedHashMap<>();
    public final List<Sms> smsSent = new ArrayList<>();
    public final Map<Integer, Set<Integer>> likes = new HashMap<>();      // article id -> user ids
    public final Map<Integer, Set<Integer>> favourites = new HashMap<>(); // article id -> user ids
    public final List<Comment> comments = new ArrayList<>();
    public final List<Consultation> consultations = new ArrayList<>();
    public final List<Document> documents = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();
    public final List<Registration> registrations = new ArrayList<>();
    /** Files served on the API host by path: placeholder pictures, video, uploaded photos. */
    public final Map<String, byte[]> files = new HashMap<>();

    int nextUser = 1001, nextComment = 1, nextConsultation = 1, nextMessage = 1, nextDocument = 1,
            nextNotice = 1, nextWeight = 1;
    final Random random = new Random(7);
    private LocalDateTime last = LocalDateTime.MIN;

    /** A new timestamp for a record: now, but always one second after the previous one. */
    /** A new comment by this user on the article, dated now. */
    Comment addComment(User u, int articleId, String text) {
        Comment c = new Comment();
        c.id = nextComment++;
        c.articleId = articleId;
        c.userId = u.id;
        c.username = u.username;
        c.text = text;
        c.createdate = stamp();
        comments.add(c);
        return c;
    }

    String stamp() {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        last = now.isAfter(last) ? now : last.plusSeconds(1);
        return last.format(FMT);
    }

    /** The current time, without taking a timestamp. */
    String now() {
        LocalDateTime now = LocalDateTime.now().withNano(0);
        return (now.isAfter(last) ? now : last).format(FMT);
    }

    // ---- seed ----

    @SuppressWarnings("unchecked")
    void loadSeed(Path seed) throws IOException {
        Map<String, Object> root = Json.parseObject(Files.readString(seed, StandardCharsets.UTF_8));
        smsNumber = str(root.get("sms_number"), smsNumber);
        for (Object o : list(root.get("sections"))) {
            Map<String, Object> m = (Map<String, Object>) o;
            sections.add(new Section(num(m.get("id")), str(m.get("name"), "")));
        }
        for (Object o : list(root.get("categories"))) {
            Map<String, Object> m = (Map<String, Object>) o;
            Category c = new Category();
            c.id = num(m.get("id"));
            c.name = str(m.get("name"), "");
            c.icon = media(str(m.get("icon"), ""));
            for (Object t : list(m.get("tags"))) {
                Map<String, Object> tm = (Map<String, Object>) t;
                c.tags.add(new Tag(num(tm.get("id")), str(tm.get("name"), ""), c.id));
            }
            categories.add(c);
        }
        for (Object o : list(root.get("authors"))) {
            Map<String, Object> m = (Map<String, Object>) o;
            Author a = new Author();
            a.id = num(m.get("id"));
            a.firstname = str(m.get("firstname"), "");
            a.lastname = str(m.get("lastname"), "");
            a.jobTitle = str(m.get("job_title"), "");
            a.photo = media(str(m.get("photo"), ""));
            a.cover = media(str(m.get("cover"), ""));
            a.email = str(m.get("email"), "");
            a.mobile = str(m.get("mobile"), "");
            a.description = str(m.get("description"), "");
            a.website = str(m.get("website"), "");
            a.instagram = str(m.get("instagram"), "");
            authors.add(a);
        }
        for (Object o : list(root.get("doctors"))) {
            Map<String, Object> m = (Map<String, Object>) o;
            Doctor d = new Doctor();
            d.id = num(m.get("id"));
            d.sectionId = num(m.get("section_id"));
            d.firstName = str(m.get("first_name"), "");
            d.lastName = str(m.get("last_name"), "");
            d.photo = media(str(m.get("photo"), ""));
            d.expertise = str(m.get("expertise"), "");
            doctors.add(d);
        }
        for (Object o : list(root.get("articles"))) {
            Map<String, Object> m = (Map<String, Object>) o;
            Article a = new Article();
            a.id = num(m.get("id"));
            a.title = str(m.get("title"), "");
            a.content = str(m.get("content"), "");
            a.photo = media(str(m.get("photo"), ""));
            a.categoryId = num(m.get("category_id"));
            a.authorId = num(m.get("author_id"));
            a.date = str(m.get("date"), "");
            for (Object t : list(m.get("tags"))) a.tagIds.add(num(t));
            for (Object b : list(m.get("body"))) {
                Map<String, Object> bm = (Map<String, Object>) b;
                if (bm.containsKey("video")) {
                    a.blocks.add(new Block(media(str(bm.get("video"), "")), media(str(bm.get("screenshot"), ""))));
                } else if (bm.containsKey("image")) {
                    a.blocks.add(new Block(media(str(bm.get("image"), "")), ""));
                } else {
                    a.blocks.add(new Block(str(bm.get("text"), ""), ""));
                }
            }
            articles.add(a);
        }
        Object r = root.get("release");
        if (r instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) r;
            Release rel = new Release();
            rel.id = num(m.get("id"));
            rel.version = m.get("version") == null ? null : num(m.get("version"));
            rel.versionName = str(m.get("version_name"), "");
            rel.text = str(m.get("text"), "");
            rel.image = str(m.get("image"), "");
            rel.link = str(m.get("link"), "");
            rel.isActive = str(m.get("isactive"), "1");
            rel.isAds = str(m.get("isads"), "0");
            rel.apk = apk(rel);
            releases.add(rel);
        }
    }

    private static List<Object> list(Object o) {
        return o instanceof List ? castList(o) : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> castList(Object o) {
        return (List<Object>) o;
    }

    static String str(Object o, String dflt) {
        if (o == null) return dflt;
        if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o.toString();
    }

    static int num(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        return Integer.parseInt(String.valueOf(o).trim());
    }

    // ---- served files ----

    static boolean isVideo(String path) {
        String p = path.toLowerCase();
        return p.startsWith("/") && (p.endsWith(".mp4") || p.endsWith(".3gp") || p.endsWith(".webm"));
    }

    /** Registers a media path as a served file (a generated picture, or a short video stand-in). */
    String media(String path) {
        if (path.startsWith("/") && !files.containsKey(path)) {
            files.put(path, isVideo(path) ? video() : png(path.hashCode()));
        }
        return path;
    }

    /** A small solid-colour PNG whose colour is derived from a seed number. */
    static byte[] png(int seed) {
        int w = 96, h = 64;
        int rgb = 0x406080 ^ (seed & 0x7f7f7f);
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            int o = y * (1 + w * 3);
            for (int x = 0; x < w; x++) {
                boolean band = (x + y) % 32 < 4;
                raw[o + 1 + x * 3] = (byte) (band ? 0xff : rgb >> 16);
                raw[o + 2 + x * 3] = (byte) (band ? 0xff : rgb >> 8);
                raw[o + 3 + x * 3] = (byte) (band ? 0xff : rgb);
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!d.finished()) z.write(buf, 0, d.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        int n = data.length;
        out.writeBytes(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    /** A few bytes with an MP4 file-type box; nothing in the app decodes them. */
    private static byte[] video() {
        return new byte[]{0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0,
                'm', 'p', '4', '2', 'i', 's', 'o', 'm'};
    }

    /** The package bytes of a release: a zip with one text entry, some kilobytes long. */
    static byte[] apk(Release r) {
        try {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(b)) {
                z.setLevel(0);
                z.putNextEntry(new ZipEntry("release.txt"));
                StringBuilder s = new StringBuilder();
                for (int k = 0; k < 200; k++) {
                    s.append("release ").append(r.id).append(" version ").append(r.version)
                            .append(' ').append(r.versionName).append('\n');
                }
                z.write(s.toString().getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
            return b.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- lookups ----

    public User userById(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    public User userByMobile(String mobile) {
        for (User u : users) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    public User userByName(String name) {
        for (User u : users) if (u.username.equalsIgnoreCase(name)) return u;
        return null;
    }

    public Article article(int id) {
        for (Article a : articles) if (a.id == id) return a;
        return null;
    }

    /** The article if it exists and has not been removed. */
    public Article liveArticle(int id) {
        Article a = article(id);
        return a == null || a.deleted ? null : a;
    }

    public Author author(int id) {
        for (Author a : authors) if (a.id == id) return a;
        return null;
    }

    public Doctor doctor(int id) {
        for (Doctor d : doctors) if (d.id == id) return d;
        return null;
    }

    public Category category(int id) {
        for (Category c : categories) if (c.id == id) return c;
        return null;
    }

    public Tag tag(int id) {
        for (Category c : categories) for (Tag t : c.tags) if (t.id() == id) return t;
        return null;
    }

    public Comment comment(int id) {
        for (Comment c : comments) if (c.id == id && !c.deleted) return c;
        return null;
    }

    public Consultation consultation(int id) {
        for (Consultation c : consultations) if (c.id == id) return c;
        return null;
    }

    public Document document(int id) {
        for (Document d : documents) if (d.id == id) return d;
        return null;
    }

    public Release release(int id) {
        for (Release r : releases) if (r.id == id) return r;
        return null;
    }

    /** The release the panel currently offers: the last one published. */
    public Release currentRelease() {
        return releases.isEmpty() ? null : releases.get(releases.size() - 1);
    }

    public int likeCount(int articleId) {
        return likes.getOrDefault(articleId, Set.of()).size();
    }

    public boolean liked(int articleId, User u) {
        return u != null && likes.getOrDefault(articleId, Set.of()).contains(u.id);
    }

    public int commentCount(int articleId) {
        int n = 0;
        for (Comment c : comments) if (c.articleId == articleId && !c.deleted) n++;
        return n;
    }
}
