// Stands in for the app's servers (part of the test replacement server): the API host's calls
// under https://api.example/mobiles/<name>, each answered from the Store in the shape the app's
// RequestManager parses.
package stubserver;

import static stubserver.Json.obj;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import stubserver.Store.Article;
import stubserver.Store.Author;
import stubserver.Store.Block;
import stubserver.Store.Category;
import stubserver.Store.Comment;
import stubserver.Store.Consultation;
import stubserver.Store.Doctor;
import stubserver.Store.Document;
import stubserver.Store.Message;
import stubserver.Store.Notice;
import stubserver.Store.Signup;
import stubserver.Store.Tag;
import stubserver.Store.User;

final class Api {
    /** Articles per page of an "older" list (home feed, category, tag and author lists). */
    static final int PAGE = 5;
    static final int COMMENT_PAGE = 20;
    static final Set<String> RESERVED = Set.of("admin", "administrator", "root", "support");

    private final Store st;

    Api(Store st) {
        this.st = st;
    }

    /** The answer to POST /mobiles/{name}, or null for a path the API does not have. */
    Map<String, Object> handle(String name, Map<String, Object> b) {
        switch (name) {
            case "profile": return profile(b);
            case "signup_first_step": return signupFirst(b);
            case "signup_second_step": return signupSecond(b);
            case "reset_password": return resetPassword(b);
            case "change_profile": return changeProfile(b);
            case "update_blood_type": case "update_height": return updateField(name, b);
            case "update_important_factors": return importantFactors(b);
            case "categories": return obj("category", categories());
            case "feeds_old": return feedsOld(b, true);
            case "feeds_old2": return feedsOld(b, false);
            case "feeds_new_count": return newCount(b, true, false, null);
            case "feeds_new_count2": return newCount(b, false, true, null);
            case "news_new_count2": return newCount(b, false, false, num(b, "category_id"));
            case "feeds_new": return feedsNew(b, true, null);
            case "feeds_new2": return feedsNew(b, false, null);
            case "news_new": case "news_new2": return feedsNew(b, false, num(b, "category_id"));
            case "news": case "news2": return news(b);
            case "getFullDescription": return fullDescription(b, true);
            case "getFullDescription2": return fullDescription(b, false);
            case "get_count_like": return countLike(b);
            case "like": return like(b, st.likes, "like", 1, -1);
            case "favorite": return like(b, st.favourites, "fav", 1, 0);
            case "sendComment": return sendComment(b);
            case "commentsListNew": return comments(b);
            case "delete_comment": return deleteComment(b);
            case "send_report_comment": return reportComment(b);
            case "get_author": return author(b);
            case "feeds_author_old": case "feeds_author_old2": return authorPosts(b);
            case "count_tag": case "count_tag2": return countTag(b);
            case "search_content": case "search_content2": return search(b);
            case "consultation_list": return consultationList(b);
            case "consultation_request": return consultationRequest(b);
            case "consultation_answer": return consultationAnswer(b);
            case "documents": return documents(b);
            case "document_add": return documentAdd(b);
            case "notifications": return notifications(b);
            case "read_notification": return readNotification(b);
            case "read_consultation_notifications": return readConsultations(b);
            default: return null;
        }
    }

    // ---- request helpers ----

    static String str(Map<String, Object> b, String k) {
        return b.get(k) == null ? null : Store.str(b.get(k), null);
    }

    static String text(Map<String, Object> b, String k) {
        String s = str(b, k);
        return s == null ? "" : s.trim();
    }

    static Integer num(Map<String, Object> b, String k) {
        try {
            return b.get(k) == null ? null : Store.num(b.get(k));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Text the app sent as Base64 with line breaks; kept as is if it is not Base64. */
    static String decode(String s) {
        if (s == null) return "";
        try {
            return new String(Base64.getDecoder().decode(s.replaceAll("\\s", "")), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** The caller: "mobile" or "username" (a user name or a mobile) with the matching password. */
    User auth(Map<String, Object> b) {
        String id = str(b, "mobile") != null ? str(b, "mobile") : str(b, "username");
        String pass = str(b, "password");
        if (id == null || pass == null) return null;
        for (User u : st.users) {
            if ((u.mobile.equals(id.trim()) || u.username.equals(id)) && u.password.equals(pass)) return u;
        }
        return null;
    }

    static boolean validMobile(String m) {
        return m.matches("0?9\\d{9}");
    }

    static boolean validEmail(String e) {
        return e.isEmpty() || e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static Map<String, Object> result(boolean success, int code) {
        return obj("success", success, "error_code", code);
    }

    static Map<String, Object> login(boolean success, int code) {
        return obj("login", true, "success", success, "error_code", code);
    }

    static Map<String, Object> loginFalse() {
        return obj("login", false, "success", false, "error_code", 1);
    }

    // ---- shapes ----

    List<Object> categories() {
        List<Object> out = new ArrayList<>();
        for (Category c : st.categories) {
            List<Object> tags = new ArrayList<>();
            for (Tag t : c.tags) tags.add(obj("id", t.id(), "name", t.name()));
            out.add(obj("id", c.id, "name", c.name, "icon", c.icon, "tags", tags));
        }
        return out;
    }

    Map<String, Object> article(Article a, User u) {
        Author au = st.author(a.authorId);
        Map<String, Object> author = au == null
                ? obj("profile_id", a.authorId, "firstname", "", "lastname", "", "job_title", "", "author_photo", "")
                : obj("profile_id", au.id, "firstname", au.firstname, "lastname", au.lastname,
                "job_title", au.jobTitle, "author_photo", au.photo);
        return obj("id", a.id, "title", a.title, "content", a.content, "photo", a.photo,
                "category_id", a.categoryId, "date", a.date, "like_count", st.likeCount(a.id),
                "comment_count", st.commentCount(a.id), "is_liked", st.liked(a.id, u),
                "has_video", a.hasVideo(), "author", List.of(author));
    }

    List<Object> articles(List<Article> list, User u) {
        List<Object> out = new ArrayList<>();
        for (Article a : list) out.add(article(a, u));
        return out;
    }

    /** Articles not removed, newest first, that pass the filter. */
    List<Article> live(Predicate<Article> filter) {
        List<Article> out = new ArrayList<>();
        for (Article a : st.articles) if (!a.deleted && filter.test(a)) out.add(a);
        out.sort(Comparator.comparing((Article a) -> a.date).thenComparing(a -> a.id).reversed());
        return out;
    }

    /** One page strictly older than date (the newest page when date is empty). */
    static List<Article> older(List<Article> list, String date) {
        List<Article> out = new ArrayList<>();
        for (Article a : list) {
            if (out.size() == PAGE) break;
            if (date == null || date.isEmpty() || a.date.compareTo(date) < 0) out.add(a);
        }
        return out;
    }

    /** Everything strictly newer than date (at most 100). */
    static List<Article> newer(List<Article> list, String date) {
        List<Article> out = new ArrayList<>();
        for (Article a : list) {
            if (out.size() == 100) break;
            if (date == null || date.isEmpty() || a.date.compareTo(date) > 0) out.add(a);
        }
        return out;
    }

    List<Object> deletedIds() {
        List<Object> out = new ArrayList<>();
        for (Article a : st.articles) if (a.deleted) out.add(obj("id", a.id));
        return out;
    }

    Map<String, Object> consultation(Consultation c) {
        List<Object> answers = new ArrayList<>();
        for (Message m : c.messages) {
            Document d = m.documentId == null ? null : st.document(m.documentId);
            Map<String, Object> a = obj("answer_id", m.id, "message", m.text, "is_user_message", m.fromUser,
                    "document_id", m.documentId, "document", d == null ? "" : d.file, "created", m.created);
            Doctor doc = m.doctorId == null ? null : st.doctor(m.doctorId);
            if (doc != null) {
                a.put("doctor", obj("doctor_user_id", doc.id, "first_name", doc.firstName,
                        "last_name", doc.lastName, "photo", doc.photo, "expertise", doc.expertise));
            }
            answers.add(a);
        }
        return obj("consultation_id", c.id, "medical_section_id", c.sectionId, "profile_id", c.userId,
                "created", c.created, "answers", answers);
    }

    // ---- account ----

    private Map<String, Object> profile(Map<String, Object> b) {
        User u = auth(b);
        if (u == null) return obj("login", false);
        List<Object> sections = new ArrayList<>();
        for (Store.Section s : st.sections) sections.add(obj("id", s.id(), "name", s.name()));
        return obj("login", true, "speciality_sections", sections, "category", categories(),
                "profile", List.of(obj("id", u.id, "username", u.username, "email", u.email)));
    }

    void sendSms(String to, String text) {
        st.smsSent.add(new Store.Sms(to, st.smsNumber, text));
    }

    private Map<String, Object> signupFirst(Map<String, Object> b) {
        String m = text(b, "mobile");
        if (m.isEmpty()) return result(false, 1);
        if (!validMobile(m)) return result(false, 2);
        if (st.userByMobile(m) != null) return result(false, 3);
        Signup p = st.signups.get(m);
        boolean again = p != null;
        if (p == null) {
            p = new Signup();
            p.mobile = m;
            p.code = String.format("%05d", 10000 + st.random.nextInt(90000));
            p.created = st.stamp();
            st.signups.put(m, p);
        }
        sendSms(m, "کد تایید شما:" + p.code + "\n\nبا سپاس");
        Map<String, Object> r = result(!again, again ? 4 : 0);
        r.put("sms_number", st.smsNumber);
        return r;
    }

    private Map<String, Object> signupSecond(Map<String, Object> b) {
        String m = text(b, "mobile"), pass = text(b, "password"), email = text(b, "email"),
                code = text(b, "short_code");
        String name = str(b, "username") == null ? "" : str(b, "username");
        Map<String, Object> r = obj("success", false, "error_code", 0, "profile_id", 0);
        int err = 0;
        if (m.isEmpty() || pass.isEmpty() || code.isEmpty() || name.trim().isEmpty()) err = 1;
        else if (!validMobile(m)) err = 2;
        else if (st.userByMobile(m) != null) err = 6;
        else if (st.signups.get(m) == null || !st.signups.get(m).code.equals(code)) err = 3;
        else if (pass.length() < 5) err = 5; // the app reads 4 as a bad e-mail, 5 as a bad password
        else if (!validEmail(email)) err = 4;
        else if (st.userByName(name) != null || RESERVED.contains(name.trim().toLowerCase(Locale.ROOT))) err = 9;
        if (err != 0) {
            r.put("error_code", err);
            return r;
        }
        User u = new User();
        u.id = st.nextUser++;
        u.mobile = m;
        u.username = name;
        u.password = pass;
        u.email = email;
        u.created = st.stamp();
        st.users.add(u);
        st.signups.remove(m);
        r.put("success", true);
        r.put("profile_id", u.id);
        return r;
    }

    private Map<String, Object> resetPassword(Map<String, Object> b) {
        String m = text(b, "mobile");
        if (m.isEmpty()) return result(false, 1);
        if (!validMobile(m)) return result(false, 2);
        User u = st.userByMobile(m);
        if (u == null) return result(false, 3);
        u.password = String.format("%06d", 100000 + st.random.nextInt(900000));
        sendSms(m, "رمز عبور جدید شما:" + u.password + "\n\nبا سپاس");
        return result(true, 0);
    }

    private Map<String, Object> changeProfile(Map<String, Object> b) {
        Integer id = num(b, "profile_id");
        User u = id == null ? null : st.userById(id);
        String name = str(b, "username") == null ? "" : str(b, "username");
        String email = text(b, "email");
        if (u == null || name.trim().isEmpty()) return result(false, 1);
        String old = str(b, "old_password");
        if (old != null) {
            String np = text(b, "password");
            if (!np.equals(text(b, "re_password"))) return result(false, 2);
            if (!old.trim().equals(u.password)) return result(false, 3);
            if (np.length() < 5) return result(false, 4);
        }
        if (!validEmail(email)) return result(false, 5);
        User other = st.userByName(name);
        if ((other != null && other != u) || RESERVED.contains(name.trim().toLowerCase(Locale.ROOT))) {
            return result(false, 9);
        }
        u.username = name;
        u.email = email;
        if (old != null) u.password = text(b, "password");
        return result(true, 0);
    }

    private Map<String, Object> updateField(String name, Map<String, Object> b) {
        User u = auth(b);
        if (u == null) return obj("login", false, "success", false);
        String v = text(b, "value");
        if (v.isEmpty()) return obj("login", true, "success", false);
        String now = st.stamp();
        if (name.equals("update_blood_type")) {
            u.bloodType = v;
            u.bloodTypeUpdated = now;
        } else {
            u.height = v;
            u.heightUpdated = now;
        }
        return obj("login", true, "success", true, "datetime", now);
    }

    private Map<String, Object> importantFactors(Map<String, Object> b) {
        User u = auth(b);
        if (u == null) return obj("login", false, "success", false);
        String w = text(b, "weight");
        if (w.isEmpty()) return obj("login", true, "success", false);
        if (!text(b, "gender").isEmpty()) u.gender = text(b, "gender");
        if (!text(b, "birthdate").isEmpty()) u.birthdate = text(b, "birthdate");
        if (!text(b, "height").isEmpty()) u.height = text(b, "height");
        Store.Weight entry = new Store.Weight(st.nextWeight++, w, st.stamp());
        u.weights.add(entry);
        return obj("login", true, "success", true, "inserted_id", obj("weight", entry.id()));
    }

    // ---- feeds and articles ----

    private Map<String, Object> feedsOld(Map<String, Object> b, boolean signedIn) {
        User u = auth(b);
        List<Object> feeds = articles(older(live(a -> true), str(b, "date")), u);
        if (!signedIn) return obj("feeds", feeds);
        if (u == null) return obj("login", false, "feeds", List.of());
        return obj("login", true, "feeds", feeds);
    }

    private Map<String, Object> newCount(Map<String, Object> b, boolean signedIn, boolean withTime, Integer category) {
        Map<String, Object> r = obj("is_deleted", deletedIds());
        String date = str(b, "date");
        int count = 0;
        for (Article a : live(a -> category == null || category == 0 || a.categoryId == category)) {
            if (date == null || date.isEmpty() || a.date.compareTo(date) > 0) count++;
        }
        r.put("count", count);
        r.put("bigger_than_hundred", count > 100);
        if (signedIn) r.put("login", auth(b) != null);
        if (withTime) r.put("datetime", st.now());
        return r;
    }

    private Map<String, Object> feedsNew(Map<String, Object> b, boolean signedIn, Integer category) {
        User u = auth(b);
        String date = str(b, "date");
        List<Article> list = newer(live(a -> category == null || category == 0 || a.categoryId == category), date);
        Map<String, Object> r = new java.util.LinkedHashMap<>();
        if (signedIn) {
            r.put("login", u != null);
            if (u == null) list = List.of();
        }
        r.put("feeds", articles(list, u));
        r.put("datetime", list.isEmpty() ? (date == null || date.isEmpty() ? st.now() : date) : list.get(0).date);
        return r;
    }

    private Map<String, Object> news(Map<String, Object> b) {
        User u = auth(b);
        Integer cat = num(b, "category_id"), tag = num(b, "tag_id");
        List<Article> list = live(a -> (cat == null || cat == 0 || a.categoryId == cat)
                && (tag == null || tag == 0 || a.tagIds.contains(tag)));
        return obj("feeds", articles(older(list, str(b, "date")), u));
    }

    private Map<String, Object> fullDescription(Map<String, Object> b, boolean signedIn) {
        User u = auth(b);
        if (signedIn && u == null) return obj("login", false);
        Integer id = num(b, "title_id");
        Article a = id == null ? null : st.liveArticle(id);
        if (a == null) return obj("login", true, "error_code", 5);
        List<Object> body = new ArrayList<>(); // the app puts its own header row before these
        for (Block k : a.blocks) body.add(obj("media", k.media(), "screenshot", k.screenshot()));
        List<Object> tags = new ArrayList<>();
        for (int t : a.tagIds) {
            Tag tg = st.tag(t);
            if (tg != null) tags.add(obj("id", tg.id(), "name", tg.name()));
        }
        return obj("login", true, "error_code", 0, "feeds", article(a, u), "fullDescription", body, "tag", tags);
    }

    private Map<String, Object> countLike(Map<String, Object> b) {
        Integer id = num(b, "profile_id");
        User u = id == null ? null : st.userById(id);
        String max = text(b, "date_max"), min = text(b, "date_min");
        List<Object> likes = new ArrayList<>(), comments = new ArrayList<>();
        for (Article a : live(x -> (max.isEmpty() || x.date.compareTo(max) <= 0)
                && (min.isEmpty() || x.date.compareTo(min) >= 0))) {
            likes.add(obj("title_id", a.id, "count", st.likeCount(a.id), "is_like", st.liked(a.id, u) ? 1 : -1));
            comments.add(obj("count", st.commentCount(a.id)));
        }
        return obj("success", true, "error_code", 0, "count_like", likes, "count_comment", comments);
    }

    private Map<String, Object> like(Map<String, Object> b, Map<Integer, Set<Integer>> table, String key, int on, int off) {
        User u = auth(b);
        if (u == null) return loginFalse();
        Integer id = num(b, "title_id"), v = num(b, key);
        if (id == null || st.liveArticle(id) == null) return login(false, 2);
        Set<Integer> who = table.computeIfAbsent(id, k -> new HashSet<>());
        if (v != null && v == on) who.add(u.id);
        else if (v != null && v == off) who.remove(u.id);
        else return login(false, 1);
        return login(true, 0);
    }

    // ---- comments ----

    private Map<String, Object> sendComment(Map<String, Object> b) {
        User u = auth(b);
        if (u == null) return loginFalse();
        Integer id = num(b, "title_id");
        if (id == null || st.liveArticle(id) == null) return login(false, 2);
        String t = str(b, "comment");
        if (t == null || t.trim().isEmpty()) return login(false, 1);
        Comment c = st.addComment(u, id, t);
        Map<String, Object> r = login(true, 0);
        r.put("comment_id", c.id);
        return r;
    }

    private Map<String, Object> comments(Map<String, Object> b) {
        User u = auth(b);
        Integer id = num(b, "title_id");
        if (id == null || st.liveArticle(id) == null) return result(false, 2);
        String date = text(b, "date");
        List<Comment> all = new ArrayList<>();
        for (Comment c : st.comments) if (c.articleId == id && !c.deleted) all.add(c);
        all.sort(Comparator.comparing((Comment c) -> c.createdate).thenComparing(c -> c.id).reversed());
        List<Object> page = new ArrayList<>();
        for (Comment c : all) {
            if (page.size() == COMMENT_PAGE) break;
            if (!date.isEmpty() && c.createdate.compareTo(date) >= 0) continue;
            page.add(obj("id", c.id, "username", c.username, "createdate", c.createdate, "comment", c.text,
                    "is_my_comment", u != null && c.userId == u.id,
                    "is_report", u != null && c.reportedBy.contains(u.id)));
        }
        Map<String, Object> r = result(true, 0);
        r.put("count_comment", all.size());
        r.put("comments", page);
        return r;
    }

    private Map<String, Object> deleteComment(Map<String, Object> b) {
        User u = auth(b);
        if (u == null) return loginFalse();
        Integer id = num(b, "title_id"), cid = num(b, "comment_id");
        if (id == null || st.liveArticle(id) == null) return login(false, 2);
        Comment c = cid == null ? null : st.comment(cid);
        if (c == null || c.articleId != id || c.userId != u.id) return login(false, 3);
        c.deleted = true;
        return login(true, 0);
    }

    private Map<String, Object> reportComment(Map<String, Object> b) {
        User u = auth(b);
        if (u == null) return loginFalse();
        Integer id = num(b, "title_id"), cid = num(b, "comment_id");
        if (id == null || st.liveArticle(id) == null) return login(false, 2);
        Comment c = cid == null ? null : st.comment(cid);
        if (c == null || c.articleId != id) return login(false, 3);
        String v = text(b, "report");
        if (v.equals("1")) c.reportedBy.add(u.id);
        else if (v.equals("-1")) c.reportedBy.remove(u.id);
        else return login(false, 1);
        return login(true, 0);
    }

    // ---- authors, tags, search ----

    private Map<String, Object> author(Map<String, Object> b) {
        Integer id = num(b, "author_id");
        Author a = id == null ? null : st.author(id);
        if (a == null) return result(true, 1);
        Map<String, Object> r = result(true, 0);
        r.put("author", obj("firstname", a.firstname, "lastname", a.lastname, "email", a.email,
                "mobile", a.mobile, "image", a.photo, "cover", a.cover, "description", a.description,
                "website", a.website, "instagram", a.instagram, "speciality", a.jobTitle));
        return r;
    }

    private Map<String, Object> authorPosts(Map<String, Object> b) {
        User u = auth(b);
        Integer id = num(b, "author_id");
        List<Article> page = older(live(a -> id != null && a.authorId == id), str(b, "date"));
        return obj("count", page.size(), "feeds", articles(page, u));
    }

    private static boolean has(String text, String key) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT));
    }

    private Map<String, Object> countTag(Map<String, Object> b) {
        String key = text(b, "search_key");
        List<Object> out = new ArrayList<>();
        if (!key.isEmpty()) {
            for (Category c : st.categories) {
                for (Tag t : c.tags) {
                    if (!has(t.name(), key)) continue;
                    int n = live(a -> a.tagIds.contains(t.id())).size();
                    out.add(obj("tag_id", t.id(), "tag_name", t.name(), "category", c.name, "count_title", n));
                }
            }
        }
        return obj("feeds", out);
    }

    private Map<String, Object> search(Map<String, Object> b) {
        User u = auth(b);
        String key = text(b, "search_key");
        List<Article> found = key.isEmpty() ? List.of() : live(a -> {
            if (has(a.title, key) || has(a.content, key)) return true;
            for (Block k : a.blocks) if (!k.media().startsWith("/") && has(k.media(), key)) return true;
            return false;
        });
        return obj("feeds", articles(found.size() > 50 ? found.subList(0, 50) : found, u));
    }

    // ---- consultations ----

    private Map<String, Object> consultationList(Map<String, Object> b) {
        User u = auth(b);
        if (u == null) return obj("login", false, "items", List.of());
        List<Object> items = new ArrayList<>();
        for (int k = st.consultations.size() - 1; k >= 0; k--) {
            Consultation c = st.consultations.get(k);
            if (c.userId == u.id) items.add(consultation(c));
        }
        return obj("login", true, "items", items);
    }

    private Integer ownDocument(Map<String, Object> b, User u) {
        Integer d = num(b, "document_id");
        if (d == null || d == 0) return null;
        Document doc = st.document(d);
        return doc != null && doc.userId == u.id ? d : null;
    }

    private Map<String, Object> consultationRequest(Map<String, Object> b) {
        User u = auth(b);
        if (u == null) return obj("login", false);
        Integer section = num(b, "medical_section_id");
        String msg = decode(str(b, "message"));
        boolean known = false;
        for (Store.Section s : st.sections) if (section != null && s.id() == section) known = true;
        if (!known || msg.trim().isEmpty()) return obj("login", true, "datetime", st.now(), "success", false);
        Consultation c = new Consultation();
        c.id = st.nextConsultation++;
        c.userId = u.id;
        c.sectionId = section;
        c.created = st.stamp();
        Message m = message(c, msg, true, ownDocument(b, u), null, c.created);
        st.consultations.add(c);
        return obj("login", true, "datetime", c.created, "success", true,
                "result", obj("consultation_id", c.id, "answer_id", m.id));
    }

    Message message(Consultation c, String text, boolean fromUser, Integer doc, Integer doctor, String at) {
        Message m = new Message();
        m.id = st.nextMessage++;
        m.consultationId = c.id;
        m.text = text;
        m.fromUser = fromUser;
        m.documentId = doc;
        m.doctorId = doctor;
        m.created = at;
        c.messages.add(m);
        return m;
    }

    private Map<String, Object> consultationAnswer(Map<String, Object> b) {
        User u = auth(b);
        if (u == null) return obj("login", false);
        Integer id = num(b, "consultation_id");
        Consultation c = id == null ? null : st.consultation(id);
        String msg = decode(str(b, "message"));
        if (c == null || c.userId != u.id || msg.trim().isEmpty()) return obj("login", true, "success", false);
        Message m = message(c, msg, true, ownDocument(b, u), null, st.stamp());
        return obj("login", true, "success", true, "inserted_id", m.id, "datetime", m.created);
    }

    // ---- documents ----

    private Map<String, Object> documents(Map<String, Object> b) {
        User u = auth(b);
        if (u == null) return obj("login", false, "datetime", st.now(), "documents", List.of());
        List<Object> out = new ArrayList<>();
        for (Document d : st.documents) {
            if (d.userId != u.id) continue;
            out.add(obj("id", d.id, "file", d.file, "file_type", d.fileType, "name", d.name,
                    "provider", d.provider, "ref_date", d.refDate));
        }
        return obj("login", true, "datetime", st.now(), "documents", out);
    }

    private Map<String, Object> documentAdd(Map<String, Object> b) {
        User u = auth(b);
        if (u == null) return obj("login", false, "success", false);
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(text(b, "file"));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) return obj("login", true, "success", false, "datetime", st.now());
        String type = text(b, "file_type").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        Document d = new Document();
        d.id = st.nextDocument++;
        d.userId = u.id;
        d.fileType = type.isEmpty() ? "jpg" : type;
        d.file = "doc_" + d.id + "." + d.fileType;
        d.bytes = bytes;
        d.name = decode(str(b, "doc_name"));
        d.provider = decode(str(b, "doc_provider"));
        d.refDate = text(b, "doc_ref_date");
        d.created = st.stamp();
        st.documents.add(d);
        return obj("login", true, "success", true, "datetime", d.created, "document",
                obj("id", d.id, "file", d.file, "file_url", "https://docs-server.example/files/files/" + d.id + "/" + d.file));
    }

    // ---- notifications ----

    private Map<String, Object> notifications(Map<String, Object> b) {
        User u = auth(b);
        if (u == null) {
            return obj("login", false, "has_notification", false, "items", List.of(),
                    "consultation_has_unread", false, "consultation_unread_item_ids", List.of());
        }
        List<Object> items = new ArrayList<>();
        for (Notice n : st.notices) {
            if ((n.userId == 0 || n.userId == u.id) && !n.readBy.contains(u.id)) {
                items.add(obj("id", n.id, "content", n.content));
            }
        }
        List<Object> unread = new ArrayList<>();
        for (Consultation c : st.consultations) if (c.userId == u.id && c.unread) unread.add(consultation(c));
        return obj("login", true, "has_notification", !items.isEmpty(), "items", items,
                "consultation_has_unread", !unread.isEmpty(), "consultation_unread_item_ids", unread);
    }

    private Map<String, Object> readNotification(Map<String, Object> b) {
        User u = auth(b);
        Integer id = num(b, "notification_id");
        if (u == null || id == null) return obj("result", false);
        for (Notice n : st.notices) {
            if (n.id == id && (n.userId == 0 || n.userId == u.id)) return obj("result", n.readBy.add(u.id));
        }
        return obj("result", false);
    }

    private Map<String, Object> readConsultations(Map<String, Object> b) {
        User u = auth(b);
        if (u == null) return obj("success", false);
        boolean any = false;
        for (String s : text(b, "ids").split(",")) {
            try {
                Consultation c = st.consultation(Integer.parseInt(s.trim()));
                if (c != null && c.userId == u.id && c.unread) {
                    c.unread = false;
                    any = true;
                }
            } catch (NumberFormatException ignored) {
                // not an id
            }
        }
        return obj("success", any);
    }
}
