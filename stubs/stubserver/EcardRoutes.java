/*
 * Stand-in for the app's own server (not available here), e-card area: the e-card home tab's banners
 * (api/service/banners), the card form's fields (EcardConfig), saving a card or its website (SynEcardWork), the
 * card search (SearchCard), exchanging cards (ExchangeCard) and the card pages (ecard/<workno>.html).
 * A user's e-card and its website are works of the works store (WorksRoutes: prodtype ecard "EC..." and
 * ecardwebsite "EW..."), made once per user by userCard; getworkinfo / getworks / worksetting answer them there.
 * The card holder is the user's favourites of cattype "ecard" (AccountRoutes' userstows / addstow), whose items
 * this area describes. Uploaded photos and QR images are UploadRoutes' objects.
 */
package stubserver;

import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EcardRoutes {
    /** The card form's fields: flag, label, required, max length. */
    private static final Object[][] FIELDS = {
            {"name", "姓名", 1, 20}, {"phone", "手机", 1, 20}, {"company", "公司", 1, 50}, {"jobtitle", "职位", 1, 30},
            {"weixin", "微信", 0, 30}, {"tel", "座机", 0, 20}, {"email", "邮箱", 0, 50}, {"addr", "地址", 0, 100},
            {"personalintro", "个人简介", 0, 500}, {"companyintro", "公司介绍", 0, 1000}, {"prodintro", "产品介绍", 0, 1000},
            {"companytel", "公司电话", 0, 20}, {"companyaddr", "公司地址", 0, 100}, {"ecardphoto", "我的照片", 0, 9},
            {"websitephoto", "官网图片", 0, 9}};

    private static final List<Map<String, Object>> BANNERS = new CopyOnWriteArrayList<>();
    private static StubServer server;

    public static void register(StubServer s) {
        server = s;
        s.route("api/service/banners", r -> StubServer.list(new ArrayList<>(BANNERS)));
        s.route("api/service/EcardConfig", r -> StubServer.ok(config()));
        s.route("api/service/SynEcardWork", EcardRoutes::syncCard);
        s.route("api/service/SearchCard", EcardRoutes::search);
        s.route("api/service/ExchangeCard", EcardRoutes::exchange);
        s.route("ecard/*", EcardRoutes::page);
        AccountRoutes.stowItems("ecard", id -> {
            Map<String, Object> card = cardById(id);
            return card == null ? null : folderEntry(card, "");
        });
    }

    // ---- for the works area and tests ----

    /** Adds a banner of the e-card tab (what the server's editors put up): its picture, size and link. */
    public static void addBanner(String pic, int width, int height, String url) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("type", "url");
        b.put("pic", pic);
        b.put("width", width);
        b.put("height", height);
        b.put("url", url);
        BANNERS.add(b);
    }

    /**
     * The user's e-card, made (with its website) the first time: a card with the user's name and phone. Null for
     * an unknown user.
     */
    public static Map<String, Object> userCard(String userId) {
        // the works store's lock: the works area may ask for the card while it holds it
        synchronized (WorksRoutes.class) {
            return makeCard(userId);
        }
    }

    private static Map<String, Object> makeCard(String userId) {
        AccountRoutes.UserRec u = AccountRoutes.user(userId);
        if (u == null) {
            return null;
        }
        for (Map<String, Object> w : WorksRoutes.worksOf(userId)) {
            if ("ecard".equals(w.get("prodtype"))) {
                return w;
            }
        }
        Map<String, Object> site = new LinkedHashMap<>();
        site.put("prodtype", "ecardwebsite");
        site.put("title", u.niname + "的官网");
        site.put("contentlist", new ArrayList<>());
        site.put("photolist", new ArrayList<>());
        String siteNo = (String) WorksRoutes.addWork(userId, site).get("workno");
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("prodtype", "ecard");
        card.put("id", server.nextId());
        card.put("title", u.niname + "的名片");
        List<Map<String, Object>> content = new ArrayList<>();
        content.add(item("name", u.niname));
        content.add(item("phone", u.tel));
        card.put("contentlist", content);
        card.put("photolist", new ArrayList<>());
        card.put("website_workno", siteNo);
        card.put("hidephone", 0);
        card.put("pub_state", 0);
        card.put("viewcount", 0);
        card.put("likecount", 0);
        card.put("stowcount", 0);
        card.put("wxqrcode", "");
        String no = (String) WorksRoutes.addWork(userId, card).get("workno");
        Map<String, Object> links = new LinkedHashMap<>();
        links.put("ecard_page", server.baseUrl + "ecard/" + no + ".html");
        links.put("website_page", server.baseUrl + "ecard/" + siteNo + ".html");
        links.put("previewurl", server.baseUrl + "ecard/" + siteNo + ".html");
        links.put("workurl", server.baseUrl + "ecard/" + no + ".html");
        links.put("shareurl", server.baseUrl + "ecard/" + no + ".html?share=1");
        links.put("chaturl", server.baseUrl + "ecard/" + no + ".html?chat=1");
        WorksRoutes.update(no, links);
        WorksRoutes.update(siteNo, java.util.Collections.singletonMap("workurl", server.baseUrl + "ecard/" + siteNo + ".html"));
        return WorksRoutes.workOf(no);
    }

    /** A field of a card's (or website's) content list, "" when not filled. */
    @SuppressWarnings("unchecked")
    public static String field(Map<String, Object> work, String flag) {
        Object list = work == null ? null : work.get("contentlist");
        if (list instanceof List) {
            for (Object o : (List<Object>) list) {
                if (o instanceof Map && flag.equals(((Map<String, Object>) o).get("flag"))) {
                    Object v = ((Map<String, Object>) o).get("value");
                    return v == null ? "" : String.valueOf(v);
                }
            }
        }
        return "";
    }

    // ---- answers ----

    private static Map<String, Object> config() {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("ecard_demo_page", server.baseUrl + "ecard/demo.html");
        c.put("website_demo_page", server.baseUrl + "ecard/demo-website.html");
        c.put("full_demo_page", server.baseUrl + "ecard/demo.html?full=1");
        c.put("default_wxqrcode", "");
        List<Map<String, Object>> attrs = new ArrayList<>();
        for (Object[] f : FIELDS) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("flag", f[0]);
            a.put("flagstr", f[1]);
            a.put("ismust", f[2]);
            a.put("maxlen", f[3]);
            attrs.add(a);
        }
        c.put("attrlist", attrs);
        return c;
    }

    /**
     * Saves the caller's card or card website (workno, JSON body): the fields of contentlist replace those of the
     * same flag (checked against the form's required fields and lengths), photoidlist (the caller's uploaded
     * photos) becomes the photo list, cover_ossfile / wxqrcode_ossfile (the caller's uploaded objects) the cover
     * and QR picture. Answers the saved work.
     */
    private static Object syncCard(StubServer.Request r) {
        synchronized (WorksRoutes.class) {
            return saveCard(r);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object saveCard(StubServer.Request r) {
        String viewer = SocialRoutes.viewer(r);
        if (AccountRoutes.user(viewer) == null) {
            return StubServer.fail(2, "用户未登录");
        }
        Map<String, Object> w = WorksRoutes.workOf(r.get("workno"));
        if (w == null || !("ecard".equals(w.get("prodtype")) || "ecardwebsite".equals(w.get("prodtype")))) {
            return StubServer.fail(1, "名片不存在");
        }
        if (!viewer.equals(w.get("userid"))) {
            return StubServer.fail(1, "没有权限");
        }
        Map<String, Object> body = StubServer.GSON.fromJson(new String(r.body, StandardCharsets.UTF_8),
                new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
        List<Map<String, Object>> content = new ArrayList<>();
        for (Object o : (List<Object>) w.getOrDefault("contentlist", new ArrayList<>())) {
            content.add(new LinkedHashMap<>((Map<String, Object>) o));
        }
        Object sent = body.get("contentlist");
        for (Object o : sent instanceof List ? (List<Object>) sent : new ArrayList<>()) {
            Map<String, Object> f = (Map<String, Object>) o;
            String flag = String.valueOf(f.get("flag"));
            String value = f.get("value") == null ? "" : String.valueOf(f.get("value")).trim();
            for (Object[] def : FIELDS) {
                if (def[0].equals(flag) && value.length() > (Integer) def[3]) {
                    return StubServer.fail(1, def[1] + "过长");
                }
                if (def[0].equals(flag) && (Integer) def[2] == 1 && value.isEmpty() && "ecard".equals(w.get("prodtype"))) {
                    return StubServer.fail(1, def[1] + "不能为空");
                }
            }
            content.removeIf(c -> flag.equals(c.get("flag")));
            content.add(item(flag, value));
        }
        Map<String, Object> changes = new LinkedHashMap<>();
        changes.put("contentlist", content);
        if (body.get("photoidlist") instanceof List) {
            List<Map<String, Object>> photos = new ArrayList<>();
            for (Object id : (List<Object>) body.get("photoidlist")) {
                Map<String, Object> p = photo(viewer, ((Number) id).longValue());
                if (p == null) {
                    return StubServer.fail(1, "图片不存在");
                }
                photos.add(p);
            }
            changes.put("photolist", photos);
        }
        for (String[] k : new String[][]{{"cover_ossfile", "coverpic"}, {"wxqrcode_ossfile", "wxqrcode"}}) {
            String key = body.get(k[0]) == null ? "" : String.valueOf(body.get(k[0]));
            if (!key.isEmpty()) {
                if (UploadRoutes.fileOf(key) == null || !key.startsWith("oss/" + viewer + "/")) {
                    return StubServer.fail(1, "图片不存在");
                }
                changes.put(k[1], server.baseUrl + key);
            }
        }
        String name = field(changes, "name");
        if ("ecard".equals(w.get("prodtype")) && !name.isEmpty()) {
            changes.put("title", name + "的名片");
            changes.put("sharetitle", name + "的名片");
            changes.put("sharecontent", (field(changes, "company") + " " + field(changes, "jobtitle")).trim());
        }
        WorksRoutes.update((String) w.get("workno"), changes);
        return StubServer.ok(WorksRoutes.workOf((String) w.get("workno")));
    }

    /** Cards whose name, company or job title holds the keyword (not the caller's own), with the caller's stow state. */
    private static Object search(StubServer.Request r) {
        String viewer = SocialRoutes.viewer(r);
        if (AccountRoutes.user(viewer) == null) {
            return StubServer.fail(2, "用户未登录");
        }
        String keyword = r.get("keyword").trim();
        if (keyword.isEmpty()) {
            return StubServer.fail(1, "请输入关键字");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (AccountRoutes.UserRec u : AccountRoutes.users()) {
            for (Map<String, Object> w : WorksRoutes.worksOf(u.id)) {
                if ("ecard".equals(w.get("prodtype")) && !viewer.equals(u.id)
                        && (field(w, "name").contains(keyword) || field(w, "company").contains(keyword)
                        || field(w, "jobtitle").contains(keyword))) {
                    out.add(folderEntry(w, viewer));
                }
            }
        }
        return StubServer.list(out);
    }

    /**
     * Exchanges cards with the owner of the given card: each one's card goes into the other's card holder. Answers
     * the card the caller now holds.
     */
    private static Object exchange(StubServer.Request r) {
        String viewer = SocialRoutes.viewer(r);
        Map<String, Object> mine = userCard(viewer);
        if (mine == null) {
            return StubServer.fail(2, "用户未登录");
        }
        Map<String, Object> other = WorksRoutes.workOf(r.get("workno"));
        if (other == null || !"ecard".equals(other.get("prodtype"))) {
            return StubServer.fail(1, "名片不存在");
        }
        String owner = String.valueOf(other.get("userid"));
        if (owner.equals(viewer)) {
            return StubServer.fail(1, "不能与自己交换名片");
        }
        AccountRoutes.setStow(viewer, "ecard", ((Number) other.get("id")).longValue(), true);
        AccountRoutes.setStow(owner, "ecard", ((Number) mine.get("id")).longValue(), true);
        return StubServer.ok(folderEntry(other, viewer));
    }

    /** A card's page: its fields as the card shows them (the phone left out when hidden). */
    private static Object page(StubServer.Request r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1).replace(".html", "");
        Map<String, Object> w = WorksRoutes.workOf(name);
        if (w == null) {
            return null;
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(w.get("title")).append("</title></head><body>");
        for (Object[] f : FIELDS) {
            String v = field(w, (String) f[0]);
            if (!v.isEmpty() && !("phone".equals(f[0]) && ((Number) w.getOrDefault("hidephone", 0)).intValue() > 0)) {
                html.append("<p>").append(f[1]).append(": ").append(v.replace("<", "&lt;")).append("</p>");
            }
        }
        StubServer.Reply reply = new StubServer.Reply();
        reply.contentType = "text/html; charset=utf-8";
        reply.body = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        return reply;
    }

    // ---- helpers ----

    private static Map<String, Object> item(String flag, String value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("flag", flag);
        m.put("value", value);
        return m;
    }

    private static Map<String, Object> cardById(long id) {
        for (AccountRoutes.UserRec u : AccountRoutes.users()) {
            for (Map<String, Object> w : WorksRoutes.worksOf(u.id)) {
                if ("ecard".equals(w.get("prodtype")) && w.get("id") instanceof Number && ((Number) w.get("id")).longValue() == id) {
                    return w;
                }
            }
        }
        return null;
    }

    /** A card as a card-holder / search entry (FolderECard). */
    private static Map<String, Object> folderEntry(Map<String, Object> w, String viewer) {
        Map<String, Object> f = new LinkedHashMap<>();
        long id = ((Number) w.get("id")).longValue();
        int hide = ((Number) w.getOrDefault("hidephone", 0)).intValue();
        f.put("workid", id);
        f.put("workno", w.get("workno"));
        f.put("name", field(w, "name"));
        f.put("jobtitle", field(w, "jobtitle"));
        f.put("company", field(w, "company"));
        f.put("hidephone", hide);
        f.put("phone", hide > 0 ? "" : field(w, "phone"));
        f.put("coverpic", w.get("coverpic"));
        f.put("workurl", w.get("workurl"));
        f.put("chaturl", w.get("workurl") + "?chat=1");
        f.put("stowstatus", viewer.isEmpty() || AccountRoutes.isStowed(viewer, "ecard", id) ? 1 : 0);
        return f;
    }

    /** One of the user's uploaded photos (UploadRoutes' record) as the card's photo list holds it. */
    private static Map<String, Object> photo(String userId, long photoId) {
        synchronized (UploadRoutes.class) {
            for (Map<String, Object> u : UploadRoutes.uploads) {
                if (userId.equals(u.get("userid")) && u.get("photoid") instanceof Number
                        && ((Number) u.get("photoid")).longValue() == photoId) {
                    Map<String, Object> p = new LinkedHashMap<>();
                    p.put("photoid", photoId);
                    p.put("name", u.get("name"));
                    p.put("pic", u.get("pic"));
                    p.put("smallpic", u.get("pic"));
                    return p;
                }
            }
        }
        return null;
    }
}
