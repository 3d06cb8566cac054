/*
 * Stand-in for the app's own server (not available here), works area: the works store (a user's albums, MV albums,
 * text albums, articles, photobooks, name cards, e-cards, fun videos and collages), making a work (makework), its
 * details (getworkinfo), the user's works lists (getworks), title / permission (modifywork), settings (worksetting),
 * template change (modifyworktpl), saving an article or text album (synwork), deleting (delwork), the recycle bin
 * (recyclebin, recyclebinadd, recyclebinrestore, recyclebindelete) and what a work sells as a print (saleinfo).
 * Other areas read the store through workOf / worksOf and put works in through addWork.
 * Users are AccountRoutes'; a work's photos are UploadRoutes' upload records of its number.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class WorksRoutes {
    /** Work number prefix per product type (the app reads the type back from the first two letters). */
    private static final Map<String, String> PREFIX = new LinkedHashMap<>();
    /** Request fields that are the client's, not the work's. */
    private static final Set<String> CLIENT = new HashSet<>(Arrays.asList("clienttype", "clientversion", "userid",
            "type", "xmsign", "data", "action"));
    private static final long DAY = 24 * 3600_000L;
    /** Days a work stays restorable in the recycle bin. */
    private static final int BIN_DAYS = 30;

    static {
        String[][] p = {{"musicalbum", "AM"}, {"tuwen", "TW"}, {"photobook", "PB"}, {"ecardwebsite", "EW"},
                {"ecard", "EC"}, {"mvalbum", "MV"}, {"namecard", "NC"}, {"textalbum", "TA"}, {"qwcollage", "QC"},
                {"qwvideo", "QW"}};
        for (String[] e : p) {
            PREFIX.put(e[0], e[1]);
        }
    }

    /** workno -> the work (WorksItem keys, "userid" of its owner, "binned" deletion time ms while in the recycle bin). */
    static final Map<String, Map<String, Object>> works = new LinkedHashMap<>();
    private static StubServer server;
    private static long lastKey;

    public static void register(StubServer s) {
        server = s;
        s.route("api/service/makework", r -> sync(() -> makeWork(r)));
        s.route("api/service/getworkinfo", r -> withSocial(r, sync(() -> owned(r, false, w -> StubServer.ok(view(w))))));
        s.route("api/service/getworks", r -> sync(() -> userWorks(r)));
        s.route("api/service/modifywork", r -> unlisted(r, sync(() -> owned(r, true, w -> modify(w, r)))));
        s.route("api/service/worksetting", r -> sync(() -> owned(r, true, w -> setting(w, r))));
        s.route("api/service/modifyworktpl", r -> sync(() -> owned(r, true, w -> {
            if (r.get("templateid").isEmpty()) {
                return StubServer.fail(1, "模板错误");
            }
            w.put("templateno", r.get("templateid"));
            w.put("templateid", r.getLong("templateid", 0));
            return StubServer.ok();
        })));
        s.route("api/service/synwork", r -> sync(() -> syncWork(r)));
        s.route("api/service/delwork", r -> SocialRoutes.deleted(r.get("workno"), sync(() -> owned(r, true, w -> {
            works.remove(str(w.get("workno")));
            return StubServer.ok();
        }))));
        s.route("api/service/recyclebinadd", r -> sync(() -> owned(r, true, w -> {
            w.put("binned", System.currentTimeMillis());
            return StubServer.ok();
        })));
        s.route("api/service/recyclebin", r -> sync(() -> recycleBin(r)));
        s.route("api/service/recyclebinrestore", r -> sync(() -> binned(r, w -> w.remove("binned"))));
        s.route("api/service/recyclebindelete", r -> sync(() -> binned(r, w -> works.remove(str(w.get("workno"))))));
        s.route("api/service/saleinfo", r -> sync(() -> owned(r, false, WorksRoutes::saleInfo)));
    }

    private interface Answer {
        Object get() throws Exception;
    }

    private interface WorkAnswer {
        Object on(Map<String, Object> work) throws Exception;
    }

    private static Object sync(Answer a) throws Exception {
        synchronized (WorksRoutes.class) {
            return a.get();
        }
    }

    // ---- the store, for other areas and tests ----

    /** A copy of the work (WorksItem keys plus "userid" of its owner); null when unknown, deleted or in the recycle bin. */
    public static synchronized Map<String, Object> workOf(String workNo) {
        Map<String, Object> w = workNo == null ? null : works.get(workNo);
        return w == null || w.containsKey("binned") ? null : view(w);
    }

    /** The user's works (not in the recycle bin), newest first. */
    public static synchronized List<Map<String, Object>> worksOf(String userId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> w : works.values()) {
            if (str(w.get("userid")).equals(userId) && !w.containsKey("binned")) {
                list.add(0, view(w));
            }
        }
        return list;
    }

    /**
     * Stores a new work of the user: the given fields (WorksItem keys; "prodtype" or "productType" picks the number's
     * prefix, musicalbum when none) over the defaults. Returns the stored work (a copy, with its workno and sortkey).
     */
    public static synchronized Map<String, Object> addWork(String userId, Map<String, Object> fields) {
        String type = str(fields.get("prodtype"));
        if (type.isEmpty()) {
            type = str(fields.get("productType"));
        }
        Map<String, Object> w = newWork(userId, type.isEmpty() ? "musicalbum" : type);
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            if (!CLIENT.contains(e.getKey()) && !"workno".equals(e.getKey())) {
                w.put(e.getKey(), e.getValue());
            }
        }
        return view(w);
    }

    /** Changes stored fields of a work (a test's or another area's own call); false when the work is unknown. */
    public static synchronized boolean update(String workNo, Map<String, Object> fields) {
        Map<String, Object> w = works.get(workNo);
        if (w == null) {
            return false;
        }
        w.putAll(fields);
        return true;
    }

    private static Map<String, Object> newWork(String userId, String type) {
        long key = nextKey();
        String no = PREFIX.getOrDefault(type, "AM") + server.nextId();
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("workno", no);
        w.put("userid", userId);
        w.put("title", "");
        w.put("workdesc", "");
        w.put("status", 0);
        w.put("permission", 0);
        w.put("password", "");
        w.put("question", "");
        w.put("answer", "");
        w.put("coverpic", "");
        w.put("sharepic", "");
        w.put("workurl", server.baseUrl + "works/" + no + ".html");
        w.put("shareurl", server.baseUrl + "works/" + no + ".html?share=1");
        w.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        w.put("sortkey", key);
        w.put("prodtype", type);
        w.put("productType", type);
        w.put("templateno", "");
        w.put("social_pub_state", -1);
        w.put("allowcomment", 1);
        w.put("allowreward", 0);
        w.put("allowviewphoto", 1);
        w.put("can_edit", 1);
        works.put(no, w);
        return w;
    }

    /** The work as the app reads it: its stored fields, the photo count and cover from its uploaded photos. */
    private static Map<String, Object> view(Map<String, Object> w) {
        Map<String, Object> v = new LinkedHashMap<>(w);
        v.remove("binned");
        v.remove("password");
        List<Map<String, Object>> photos = UploadRoutes.uploadsOf(str(w.get("workno")));
        if (!photos.isEmpty()) {
            v.put("photocount", photos.size());
            if (str(w.get("coverpic")).isEmpty()) {
                v.put("coverpic", photos.get(0).get("pic"));
                v.put("sharepic", photos.get(0).get("pic"));
            }
        }
        return v;
    }

    private static synchronized long nextKey() {
        lastKey = Math.max(lastKey + 1, System.currentTimeMillis());
        return lastKey;
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    // ---- answers ----

    /** The request's work (workno), checked to exist and, when owner is true, to be the caller's. */
    private static Object owned(StubServer.Request r, boolean owner, WorkAnswer a) throws Exception {
        String viewer = SocialRoutes.viewer(r);
        if (AccountRoutes.user(viewer) == null) {
            return StubServer.fail(2, "用户未登录");
        }
        Map<String, Object> w = works.get(r.get("workno"));
        if (w == null || w.containsKey("binned")) {
            return StubServer.fail(1, "作品不存在");
        }
        if (owner && !viewer.equals(str(w.get("userid")))) {
            return StubServer.fail(1, "没有权限");
        }
        return a.on(w);
    }

    /**
     * A work answer with what the community knows of the work (SocialRoutes: its likes, comments, shares; once
     * contributed to a circle it is public and in the community). Taken outside this area's lock.
     */
    @SuppressWarnings("unchecked")
    private static Object withSocial(StubServer.Request r, Object answer) {
        Object data = answer instanceof Map ? ((Map<String, Object>) answer).get("data") : null;
        if (!(data instanceof Map)) {
            return answer;
        }
        Map<String, Object> v = (Map<String, Object>) data;
        Map<String, Object> social;
        synchronized (SocialRoutes.class) {
            Map<String, Object> rec = SocialRoutes.works.get(str(v.get("workno")));
            social = rec == null ? null : SocialRoutes.workView(rec, SocialRoutes.viewer(r));
        }
        if (social == null) {
            return answer;
        }
        for (String k : new String[]{"likecount", "likestatus", "commentcount", "sharecount", "stowcount", "circle"}) {
            if (social.containsKey(k)) {
                v.put(k, social.get(k));
            }
        }
        if (Integer.valueOf(0).equals(social.get("pub_state"))) {
            Map<String, Object> pub = new LinkedHashMap<>();
            pub.put("social_pub_state", 0);
            pub.put("permission", 4);
            update(str(v.get("workno")), pub);
            v.putAll(pub);
        }
        return answer;
    }

    /** A work whose view permission was made other than public leaves the community (SocialRoutes' listing). */
    @SuppressWarnings("unchecked")
    private static Object unlisted(StubServer.Request r, Object answer) {
        if (answer instanceof Map && Integer.valueOf(0).equals(((Map<String, Object>) answer).get("result"))
                && r.getInt("permission", 0) != 4) {
            synchronized (SocialRoutes.class) {
                Map<String, Object> rec = SocialRoutes.works.get(r.get("workno"));
                if (rec != null) {
                    rec.put("listed", false);
                }
            }
        }
        return answer;
    }

    private static Object makeWork(StubServer.Request r) {
        String viewer = SocialRoutes.viewer(r);
        if (AccountRoutes.user(viewer) == null) {
            return StubServer.fail(2, "用户未登录");
        }
        String type = r.get("prodtype");
        if (!PREFIX.containsKey(type)) {
            return StubServer.fail(1, "作品类型错误");
        }
        Map<String, Object> w = newWork(viewer, type);
        w.put("templateno", r.get("templateno"));
        w.put("productid", r.getLong("productid", 0));
        w.put("skuid", r.getLong("skuid", 0));
        w.put("title", r.get("title"));
        if (!r.get("musicid").isEmpty()) {
            w.put("musicid", r.get("musicid"));
        }
        if (!r.get("contentlist").isEmpty()) {
            w.put("contentlist", json(r.get("contentlist")));
        }
        return StubServer.ok(view(w));
    }

    private static Object userWorks(StubServer.Request r) {
        String viewer = SocialRoutes.viewer(r);
        if (AccountRoutes.user(viewer) == null) {
            return StubServer.fail(2, "用户未登录");
        }
        List<String> types = r.get("prodtype").isEmpty() ? null : Arrays.asList(r.get("prodtype").split(","));
        if (types != null && types.contains("ecard")) {
            EcardRoutes.userCard(viewer);
        }
        long key = r.getLong("key", 0);
        int count = r.getInt("count", 20);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> w : worksOf(viewer)) {
            long k = ((Number) w.get("sortkey")).longValue();
            if ((types == null || types.contains(str(w.get("prodtype")))) && (key <= 0 || k < key) && list.size() < count) {
                list.add(w);
            }
        }
        return StubServer.list(list);
    }

    private static Object modify(Map<String, Object> w, StubServer.Request r) {
        String title = r.get("title").trim();
        if (title.isEmpty()) {
            return StubServer.fail(1, "标题不能为空");
        }
        int permission = r.getInt("permission", 0);
        if (permission == 1 && r.get("password").isEmpty()) {
            return StubServer.fail(1, "请设置密码");
        }
        if (permission == 2 && (r.get("question").isEmpty() || r.get("answer").isEmpty())) {
            return StubServer.fail(1, "请设置问题和答案");
        }
        w.put("title", title);
        w.put("permission", permission);
        w.put("password", r.get("password"));
        w.put("question", r.get("question"));
        w.put("answer", r.get("answer"));
        if (permission != 4) {
            w.put("social_pub_state", -1);
        }
        return StubServer.ok();
    }

    private static Object setting(Map<String, Object> w, StubServer.Request r) {
        for (String f : new String[]{"allowcomment", "allowreward", "allowviewphoto", "hidephone"}) {
            if (r.params.containsKey(f)) {
                w.put(f, r.getInt(f, 0));
            }
        }
        return StubServer.ok();
    }

    /** An article (new when workno is empty) or a text album saved with its content and music (JSON body). */
    private static Object syncWork(StubServer.Request r) {
        String viewer = SocialRoutes.viewer(r);
        if (AccountRoutes.user(viewer) == null) {
            return StubServer.fail(2, "用户未登录");
        }
        Map<String, Object> body = StubServer.GSON.fromJson(new String(r.body, StandardCharsets.UTF_8),
                new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
        Map<String, Object> w;
        if (r.get("workno").isEmpty()) {
            w = newWork(viewer, "tuwen");
        } else {
            w = works.get(r.get("workno"));
            if (w == null || w.containsKey("binned")) {
                return StubServer.fail(1, "作品不存在");
            }
            if (!viewer.equals(str(w.get("userid")))) {
                return StubServer.fail(1, "没有权限");
            }
        }
        for (Map.Entry<String, Object> e : body.entrySet()) {
            if (!CLIENT.contains(e.getKey()) && !"workno".equals(e.getKey()) && e.getValue() != null) {
                w.put(e.getKey(), e.getValue());
            }
        }
        if (!str(body.get("cover_ossfile")).isEmpty()) {
            w.put("coverpic", server.baseUrl + body.get("cover_ossfile"));
        }
        return StubServer.ok(view(w));
    }

    private static Object recycleBin(StubServer.Request r) {
        String viewer = SocialRoutes.viewer(r);
        if (AccountRoutes.user(viewer) == null) {
            return StubServer.fail(2, "用户未登录");
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> w : works.values()) {
            if (viewer.equals(str(w.get("userid"))) && w.containsKey("binned")) {
                long at = ((Number) w.get("binned")).longValue();
                Map<String, Object> v = view(w);
                v.put("deletetime", f.format(new Date(at)));
                v.put("restoretime", f.format(new Date(at + BIN_DAYS * DAY)));
                list.add(0, v);
            }
        }
        return StubServer.list(list);
    }

    /** A work of the caller's recycle bin (workno). */
    private static Object binned(StubServer.Request r, java.util.function.Consumer<Map<String, Object>> action) {
        String viewer = SocialRoutes.viewer(r);
        if (AccountRoutes.user(viewer) == null) {
            return StubServer.fail(2, "用户未登录");
        }
        Map<String, Object> w = works.get(r.get("workno"));
        if (w == null || !w.containsKey("binned") || !viewer.equals(str(w.get("userid")))) {
            return StubServer.fail(1, "回收站中没有该作品");
        }
        action.accept(w);
        return StubServer.ok();
    }

    /** The product that prints the work: the work's own product, else the first in sale of its type. */
    private static Object saleInfo(Map<String, Object> w) {
        ShopRoutes.Product p = ShopRoutes.product(((Number) w.getOrDefault("productid", 0L)).longValue());
        for (ShopRoutes.Product each : ShopRoutes.products()) {
            if (p == null && each.inSale && each.prodtype.equals(w.get("prodtype"))) {
                p = each;
            }
        }
        if (p == null || p.skus.isEmpty()) {
            return StubServer.fail(1, "该作品暂不支持印刷");
        }
        ShopRoutes.Sku sku = p.skus.get(0);
        Map<String, Object> sale = new LinkedHashMap<>();
        sale.put("skuid", p.id * 100 + sku.valueId);
        sale.put("pvmap", "1:" + sku.valueId);
        sale.put("pvstr", p.specName + ":" + sku.name);
        sale.put("singleprice", sku.price);
        sale.put("eachprice", sku.price);
        sale.put("quantity", sku.quantity);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("worksaleinfo", sale);
        m.put("prodinfo", ShopRoutes.productJson(p, str(w.get("userid")), server.baseUrl));
        return StubServer.ok(m);
    }

    private static Object json(String text) {
        JsonElement e = JsonParser.parseString(text);
        return StubServer.GSON.fromJson(e, Object.class);
    }
}
