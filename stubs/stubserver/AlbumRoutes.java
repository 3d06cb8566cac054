/*
 * Stand-in for the app's own server (not available here), album area: the album templates (music albums, MV
 * albums, articles) with their categories, hot tags, search and favourites, the background music catalogue with
 * its favourites, search and the user's own uploaded audio, the photos of an order line, the recommended works
 * ("作品欣赏") and the copy of a photo / MV album work ("make the same"). Data lives in memory; tests and other
 * areas put templates and music in through the static accessors. (Template favourites are TemplateRoutes'.)
 */
package stubserver;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlbumRoutes {
    /** Album product types whose templates are kept here. */
    static final List<String> TYPES = Arrays.asList("musicalbum", "mvalbum", "tuwen");

    /** One album template. */
    public static class Template {
        public long id;
        public String prodtype;
        public String templateno;
        public String tname;
        public String category;
        public String thumbpic;
        public String playurl;
        public int memberlevel;
        public long productid;
        public int mincount = 1;
        public int maxcount = 30;
        public long usedcount;
        public final List<String> tags = new ArrayList<>();
    }

    /** One piece of background music (catalogue music, or a user's own upload when owner is set). */
    public static class Music {
        public long id;
        public String category;
        public String title;
        public String singer = "";
        public String url;
        public String duration = "";
        public String songId;
        public String kgAudioId = "";
        public String privilegeType = "";
        public String owner;
        public String hash;
    }

    private static final List<Template> templates = new ArrayList<>();
    private static final List<Music> musics = new ArrayList<>();
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static StubServer server;

    public static void register(StubServer s) {
        server = s;
        s.route("api/service/HotTags", r -> sync(() -> StubServer.ok(hotTags())));
        s.route("api/service/SearchTemplates", r -> sync(() -> searchTemplates(r)));
        s.route("api/service/musiclist", r -> sync(() -> StubServer.list(musicCategories())));
        s.route("api/service/MvMusicList", r -> sync(() -> StubServer.list(musicCategories())));
        s.route("api/service/SearchMusic", r -> sync(() -> StubServer.list(searchMusic(r.get("keyword")))));
        s.route("api/service/IsMusicStow", r -> sync(() -> isMusicStow(r)));
        s.route("api/service/AddMusicStow", r -> sync(() -> addMusicStow(r)));
        s.route("api/service/preuploadusermusic", r -> sync(() -> preUploadMusic(r)));
        s.route("api/service/uploadusermusic", r -> sync(() -> uploadMusic(r)));
        s.route("api/service/orderphoto", AlbumRoutes::orderPhotos);
        s.route("api/service/recommendworks", AlbumRoutes::recommendWorks);
        s.route("api/service/SynMusicAlbumWork", AlbumRoutes::syncCopiedAlbum);
        s.route("album-files/*", r -> files.get(r.path.substring("album-files/".length())));
        AccountRoutes.stowItems("music", id -> {
            synchronized (AlbumRoutes.class) {
                Music m = music(id);
                return m == null ? null : musicJson(m);
            }
        });
    }

    private interface Answer {
        Object get() throws Exception;
    }

    private static Object sync(Answer a) throws Exception {
        synchronized (AlbumRoutes.class) {
            return a.get();
        }
    }

    // ---- data that tests and other areas put in ----

    /** A template of an album type in a category, with its search tags; its picture is a stored file. */
    public static synchronized Template addTemplate(String prodtype, String category, String tname, String... tags) {
        Template t = new Template();
        t.id = server.nextId();
        t.prodtype = prodtype;
        // an article template's number is its id: the app reads it as a number (ArticleTemplates, ArticleEditActivity)
        t.templateno = "tuwen".equals(prodtype) ? String.valueOf(t.id) : prodtype + "_" + t.id;
        t.tname = tname;
        t.category = category;
        t.thumbpic = putFile(t.templateno + ".png", new byte[0]);
        t.playurl = server.baseUrl + "web/album/" + t.templateno + ".html";
        t.tags.addAll(Arrays.asList(tags));
        templates.add(t);
        return t;
    }

    /** A piece of catalogue music in a category; url is where its audio is (a stored file when data is given). */
    public static synchronized Music addMusic(String category, String title, String singer, byte[] data) {
        Music m = new Music();
        m.id = server.nextId();
        m.category = category;
        m.title = title;
        m.singer = singer;
        m.songId = "xm" + m.id;
        m.url = putFile(m.songId + ".mp3", data == null ? new byte[0] : data);
        musics.add(m);
        return m;
    }

    /** Stores a file served under album-files/ and answers its URL. */
    public static String putFile(String name, byte[] data) {
        files.put(name, data);
        return server.baseUrl + "album-files/" + name;
    }

    public static synchronized List<Music> uploadedMusicOf(String userId) {
        List<Music> list = new ArrayList<>();
        for (Music m : musics) {
            if (userId.equals(m.owner)) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * The answer of api/service/gettemplates for an album type (null for other types): a tuwen request without
     * the scene flag gets the article template groups (ArticleTemplates), the others the catalogue with its
     * categories (MouldList: an "all" category, then one per category name).
     */
    public static synchronized Object templates(StubServer.Request r) {
        String type = r.get("prodtype");
        if (!TYPES.contains(type)) {
            return null;
        }
        List<Template> list = new ArrayList<>();
        for (Template t : templates) {
            if (t.prodtype.equals(type)) {
                list.add(t);
            }
        }
        if ("tuwen".equals(type) && r.getInt("scene", 0) != 1) {
            return StubServer.list(articleGroups(list));
        }
        List<Map<String, Object>> tpls = new ArrayList<>();
        Map<String, List<String>> byCategory = new LinkedHashMap<>();
        byCategory.put("全部", new ArrayList<>());
        for (Template t : list) {
            tpls.add(mouldJson(t));
            byCategory.get("全部").add(t.templateno);
            byCategory.computeIfAbsent(t.category, k -> new ArrayList<>()).add(t.templateno);
        }
        List<Map<String, Object>> categories = new ArrayList<>();
        int i = 0;
        for (Map.Entry<String, List<String>> e : byCategory.entrySet()) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", ++i);
            c.put("catno", i == 1 ? "all" : "cat" + i);
            c.put("title", e.getKey());
            c.put("tplno_list", e.getValue());
            categories.add(c);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("categories", categories);
        data.put("tpl_list", tpls);
        return StubServer.ok(data);
    }

    /** The answer of api/service/TemplateInfo for one of the templates kept here (null for others). */
    public static synchronized Object templateInfo(StubServer.Request r) {
        for (Template t : templates) {
            if (t.templateno.equals(r.get("templateno")) && (r.get("prodtype").isEmpty() || t.prodtype.equals(r.get("prodtype")))) {
                return StubServer.ok(mouldJson(t));
            }
        }
        return null;
    }

    /** What the home page lists of a type kept here: its templates (musicalbum, tuwen) or the MV music (mvalbum). */
    public static synchronized List<Map<String, Object>> homeTemplates(String prodtype) {
        List<Map<String, Object>> out = new ArrayList<>();
        if ("mvalbum".equals(prodtype)) {
            for (Music m : musics) {
                if (m.owner == null) {
                    out.add(musicJson(m));
                }
            }
        } else {
            for (Template t : templates) {
                if (t.prodtype.equals(prodtype)) {
                    out.add(mouldJson(t));
                }
            }
        }
        return TYPES.contains(prodtype) && !out.isEmpty() ? out : null;
    }

    // ---- templates ----

    private static List<Map<String, Object>> articleGroups(List<Template> list) {
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        for (Template t : list) {
            Map<String, Object> g = groups.computeIfAbsent(t.category, k -> {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", groups.size() + 1);
                m.put("name", k);
                m.put("title", k);
                m.put("tpl_list", new ArrayList<Map<String, Object>>());
                return m;
            });
            Map<String, Object> tpl = new LinkedHashMap<>();
            tpl.put("id", t.id);
            tpl.put("name", t.tname);
            tpl.put("thumbpic", t.thumbpic);
            tpl.put("vipflag", t.memberlevel > 0 ? 1 : 0);
            tpl.put("memberlevel", t.memberlevel);
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> tpls = (List<Map<String, Object>>) g.get("tpl_list");
            tpls.add(tpl);
        }
        return new ArrayList<>(groups.values());
    }

    private static Map<String, Object> mouldJson(Template t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("templateno", t.templateno);
        m.put("tname", t.tname);
        m.put("thumbpic", t.thumbpic);
        m.put("thumbpic_square", t.thumbpic);
        m.put("playurl", t.playurl);
        m.put("productType", t.prodtype);
        m.put("mincount", t.mincount);
        m.put("maxcount", t.maxcount);
        m.put("productid", t.productid);
        m.put("memberlevel", t.memberlevel);
        m.put("usedcount", t.usedcount);
        m.put("is_new", 0);
        m.put("is_top", 0);
        return m;
    }

    /** Hot tags: the templates' tags, most used first; the first is the suggested search. */
    private static Map<String, Object> hotTags() {
        Map<String, Long> uses = new LinkedHashMap<>();
        for (Template t : templates) {
            for (String tag : t.tags) {
                uses.merge(tag, t.usedcount + 1, Long::sum);
            }
        }
        List<String> tags = new ArrayList<>(uses.keySet());
        tags.sort((a, b) -> Long.compare(uses.get(b), uses.get(a)));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("default_tags", tags.isEmpty() ? new ArrayList<>() : tags.subList(0, 1));
        data.put("hot_tags", tags);
        return data;
    }

    /** Templates whose name or a tag contains the keyword, per type (TagTemplateModel keys). */
    private static Object searchTemplates(StubServer.Request r) {
        String keyword = r.get("keyword").trim().toLowerCase(Locale.ROOT);
        if (keyword.isEmpty()) {
            return StubServer.fail(1, "请输入搜索内容");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        List<String> order = new ArrayList<>();
        for (Template t : templates) {
            boolean match = t.tname.toLowerCase(Locale.ROOT).contains(keyword);
            for (String tag : t.tags) {
                match |= tag.toLowerCase(Locale.ROOT).contains(keyword);
            }
            if (!match) {
                continue;
            }
            String key = "tpls_" + t.prodtype;
            if (!data.containsKey(key)) {
                data.put(key, new ArrayList<Map<String, Object>>());
                order.add(key);
            }
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> list = (List<Map<String, Object>>) data.get(key);
            list.add(mouldJson(t));
        }
        data.put("sortdef", order);
        return StubServer.ok(data);
    }

    // ---- music ----

    private static int stowCount(String cattype, long itemId) {
        int n = 0;
        for (AccountRoutes.UserRec u : AccountRoutes.users()) {
            n += AccountRoutes.isStowed(u.id, cattype, itemId) ? 1 : 0;
        }
        return n;
    }

    private static Music music(long id) {
        for (Music m : musics) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    /** The music a request names by its song id or its music app audio id. */
    private static Music music(StubServer.Request r) {
        for (Music m : musics) {
            if ((!r.get("xmsongid").isEmpty() && r.get("xmsongid").equals(m.songId))
                    || (!r.get("kg_audio_id").isEmpty() && r.get("kg_audio_id").equals(m.kgAudioId))) {
                return m;
            }
        }
        return null;
    }

    private static Map<String, Object> musicJson(Music m) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", m.id);
        j.put("title", m.title);
        j.put("url", m.url);
        j.put("singer", m.singer);
        j.put("duration", m.duration);
        j.put("xmsongid", m.songId);
        j.put("kg_audio_id", m.kgAudioId);
        j.put("privilegeType", m.privilegeType);
        j.put("mv_previewurl", m.url);
        return j;
    }

    /** The catalogue by category (users' own uploads are not in it). */
    private static List<Map<String, Object>> musicCategories() {
        Map<String, Map<String, Object>> categories = new LinkedHashMap<>();
        for (Music m : musics) {
            if (m.owner != null) {
                continue;
            }
            Map<String, Object> c = categories.computeIfAbsent(m.category, k -> {
                Map<String, Object> n = new LinkedHashMap<>();
                n.put("id", categories.size() + 1);
                n.put("title", k);
                n.put("music_list", new ArrayList<Map<String, Object>>());
                return n;
            });
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> list = (List<Map<String, Object>>) c.get("music_list");
            list.add(musicJson(m));
        }
        return new ArrayList<>(categories.values());
    }

    private static List<Map<String, Object>> searchMusic(String keyword) {
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Music m : musics) {
            if (!k.isEmpty() && m.owner == null && (m.title.toLowerCase(Locale.ROOT).contains(k)
                    || m.singer.toLowerCase(Locale.ROOT).contains(k))) {
                list.add(musicJson(m));
            }
        }
        return list;
    }

    private static Object isMusicStow(StubServer.Request r) {
        String userId = SocialRoutes.viewer(r);
        if (SocialRoutes.userById(userId) == null) {
            return StubServer.fail(2, "用户未登录");
        }
        Music m = music(r);
        if (m == null) {
            return StubServer.fail(1, "音乐不存在");
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("xmsongid", m.songId);
        info.put("stowstatus", AccountRoutes.isStowed(userId, "music", m.id) ? 1 : 0);
        info.put("stowcount", stowCount("music", m.id));
        return StubServer.ok(info);
    }

    private static Object addMusicStow(StubServer.Request r) {
        String userId = SocialRoutes.viewer(r);
        if (SocialRoutes.userById(userId) == null) {
            return StubServer.fail(2, "用户未登录");
        }
        Music m = music(r);
        if (m == null) {
            return StubServer.fail(1, "音乐不存在");
        }
        AccountRoutes.setStow(userId, "music", m.id, r.getInt("isstow", 0) > 0);
        return StubServer.ok();
    }

    /** The user's own music with this file hash, so the file need not be sent again; none: data null. */
    private static Object preUploadMusic(StubServer.Request r) {
        String userId = SocialRoutes.viewer(r);
        if (SocialRoutes.userById(userId) == null) {
            return StubServer.fail(2, "用户未登录");
        }
        for (Music m : musics) {
            if (userId.equals(m.owner) && r.get("hash").equalsIgnoreCase(m.hash)) {
                return StubServer.ok(musicJson(m));
            }
        }
        return StubServer.ok(null);
    }

    /** A user's own audio file (part audiofile), checked against its MD5 hash, becomes their music. */
    private static Object uploadMusic(StubServer.Request r) throws Exception {
        String userId = SocialRoutes.viewer(r);
        if (SocialRoutes.userById(userId) == null) {
            return StubServer.fail(2, "用户未登录");
        }
        StubServer.Upload file = r.files.get("audiofile");
        if (file == null || file.data.length == 0) {
            return StubServer.fail(1, "没有上传文件");
        }
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(file.data)) {
            md5.append(String.format("%02x", b));
        }
        if (!md5.toString().equalsIgnoreCase(r.get("hash"))) {
            return StubServer.fail(1, "文件校验失败");
        }
        Music m = new Music();
        m.id = server.nextId();
        m.category = "我的音乐";
        m.title = r.get("name").isEmpty() ? r.get("filename") : r.get("name");
        m.singer = r.get("singername");
        m.songId = "xm" + m.id;
        m.owner = userId;
        m.hash = md5.toString();
        String name = r.get("filename");
        m.url = putFile(m.songId + (name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".mp3"), file.data);
        musics.add(m);
        return StubServer.ok(musicJson(m));
    }

    // ---- recommended works ----

    /**
     * The works shown for appreciation ("作品欣赏"): every user's public works of the type (permission 4, 公开), newest
     * first, after the one whose sort key is given (0 = first page); one group, as ResultList<ArticleInfo>.
     */
    private static Object recommendWorks(StubServer.Request r) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (AccountRoutes.UserRec u : AccountRoutes.users()) {
            for (Map<String, Object> w : WorksRoutes.worksOf(u.id)) {
                if (r.get("prodtype").equals(String.valueOf(w.get("prodtype")))
                        && "4".equals(String.valueOf(w.get("permission")))) {
                    all.add(w);
                }
            }
        }
        all.sort((a, b) -> Long.compare(((Number) b.get("sortkey")).longValue(), ((Number) a.get("sortkey")).longValue()));
        long key = r.getLong("sortkey", 0);
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> w : all) {
            if ((key <= 0 || ((Number) w.get("sortkey")).longValue() < key) && page.size() < r.getInt("count", 20)) {
                page.add(w);
            }
        }
        Map<String, Object> group = new LinkedHashMap<>();
        group.put("id", 1);
        group.put("title", "作品欣赏");
        group.put("work_list", page);
        return StubServer.list(Arrays.asList(group));
    }

    // ---- "make the same" of a photo / MV album ----

    /**
     * A new work of the user copied from another work (copy_workno, a community or stored work): the request's
     * title, pictures (content), cover and music, of the copied work's type and template; answered as the work.
     */
    private static Object syncCopiedAlbum(StubServer.Request r) {
        String userId = SocialRoutes.viewer(r);
        if (SocialRoutes.userById(userId) == null) {
            return StubServer.fail(2, "用户未登录");
        }
        String copied = r.get("copy_workno");
        Map<String, Object> source = WorksRoutes.workOf(copied);
        if (source == null) {
            source = SocialRoutes.workOf(copied);
        }
        if (source == null) {
            return StubServer.fail(1, "作品不存在");
        }
        Map<String, Object> body = StubServer.GSON.fromJson(new String(r.body, java.nio.charset.StandardCharsets.UTF_8),
                new com.google.gson.reflect.TypeToken<LinkedHashMap<String, Object>>() { }.getType());
        Map<String, Object> fields = new LinkedHashMap<>();
        body.forEach((k, v) -> {
            if (v != null) {
                fields.put(k, v);
            }
        });
        Object type = source.get("prodtype") != null ? source.get("prodtype") : source.get("productType");
        fields.put("prodtype", type == null || String.valueOf(type).isEmpty() ? "musicalbum" : type);
        fields.put("templateno", source.get("templateno") == null ? "" : source.get("templateno"));
        return StubServer.ok(WorksRoutes.addWork(userId, fields));
    }

    // ---- order photos ----

    /** The photos uploaded for an order line (suborderkey = cart id) by the user, in upload order. */
    private static Object orderPhotos(StubServer.Request r) {
        String userId = SocialRoutes.viewer(r);
        if (SocialRoutes.userById(userId) == null) {
            return StubServer.fail(2, "用户未登录");
        }
        String line = r.get("suborderkey");
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (UploadRoutes.class) {
            for (Map<String, Object> u : UploadRoutes.uploads) {
                if (userId.equals(u.get("userid")) && line.equals(u.get("suborderkey")) && list.size() < r.getInt("count", 2048)) {
                    Map<String, Object> p = new LinkedHashMap<>();
                    p.put("photoid", u.get("photoid"));
                    p.put("pic", u.get("pic"));
                    p.put("smallpic", u.get("pic"));
                    list.add(p);
                }
            }
        }
        return StubServer.list(list);
    }
}
