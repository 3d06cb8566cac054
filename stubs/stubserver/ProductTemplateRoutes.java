/*
 * Stand-in for the app's own server (not available here), product template area (see StubServer):
 * text album templates (their list as the album template screen reads it, and TemplateInfo as TemplateDetail),
 * the collage templates by photo count (gettemplates with group=1 and piccount: CollageTemplateGroup lists) and one
 * downloadable Polaroid template. gettemplates and TemplateInfo are TemplateRoutes' paths; it asks this area first
 * through templates(Request) / templateInfo(Request) (null = not a template kept here). The collage and Polaroid
 * templates are stored in TemplateRoutes' store (its zip, MD5 and download path). The pages of a made photobook
 * (getworkphotos: its uploaded page pictures) and their replacement (ReplacePbPhoto).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ProductTemplateRoutes {

    /** One text album template: its pages, each a background picture and its lines of text. */
    public static class TextTpl {
        public String templateno;
        public String tname;
        /** 1 = one page per picked photo (the photo is the page's background). */
        public int photomode;
        public int maxpage = 30;
        public int memberlevel;
        public final List<List<String>> pages = new ArrayList<>();
    }

    private static final List<TextTpl> TEXT_TEMPLATES = new ArrayList<>();
    private static final Map<String, byte[]> BACKGROUNDS = new LinkedHashMap<>();
    /** Replaced photobook pages: workno -> page index -> the stored file key of its new picture. */
    private static final Map<String, Map<Integer, String>> REPLACED = new LinkedHashMap<>();
    private static StubServer server;

    public static void register(StubServer s) {
        server = s;
        synchronized (ProductTemplateRoutes.class) {
            if (TEXT_TEMPLATES.isEmpty()) {
                addTextAlbum("岁月静好", 0, Arrays.asList("春风十里", "不如你"), Arrays.asList("山高水长", "来日方长"));
                addTextAlbum("照片日记", 1, Arrays.asList("今天的我"));
                TemplateRoutes.addTemplate("pailide", "lomonet1", "白边拍立得",
                        TemplateRoutes.simpleConfig("lomonet1", "白边拍立得", "pailide", 1350, 1800, 1));
                TemplateRoutes.addTemplate("namecard", "cardvcard", "名片信息", cardConfig());
                TemplateRoutes.addTemplate("photobook", "pbdiary", "成长日记", bookConfig());
            }
        }
        s.route("textalbum-bg/*", r -> BACKGROUNDS.get(r.path.substring(r.path.lastIndexOf('/') + 1)));
        s.route("api/service/getworkphotos", ProductTemplateRoutes::workPhotos);
        s.route("api/service/ReplacePbPhoto", ProductTemplateRoutes::replacePhotos);
    }

    // ---- accessors for tests ----

    /** Adds a text album template: one page per list of lines, each page with its own background picture. */
    @SafeVarargs
    public static synchronized TextTpl addTextAlbum(String name, int photomode, List<String>... pages) {
        TextTpl t = new TextTpl();
        t.templateno = "textalbum_" + server.nextId();
        t.tname = name;
        t.photomode = photomode;
        for (List<String> lines : pages) {
            t.pages.add(new ArrayList<>(lines));
            BACKGROUNDS.put(t.templateno + "_" + t.pages.size() + ".png",
                    TemplateRoutes.png(90, 160, new Color(0x99, 0x66, 0x33 * t.pages.size() % 256)));
        }
        TEXT_TEMPLATES.add(t);
        return t;
    }

    public static synchronized TextTpl textAlbum(String name) {
        for (TextTpl t : TEXT_TEMPLATES) {
            if (t.tname.equals(name)) {
                return t;
            }
        }
        return null;
    }

    /**
     * The downloadable collage template for a photo count (made on first use): the count's photos in a grid of
     * rows of two, a frame picture over the page.
     */
    public static TemplateRoutes.Tpl collageTemplate(int count) {
        String code = "pintu" + count + "grid";
        TemplateRoutes.Tpl t = TemplateRoutes.find("pintu", code);
        if (t != null) {
            return t;
        }
        int w = 1800, h = 2400, m = 40, rows = (count + 1) / 2;
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < count; i++) {
            int cols = i / 2 == rows - 1 && count % 2 == 1 ? 1 : 2;
            int cw = (w - m * (cols + 1)) / cols, ch = (h - m * (rows + 1)) / rows;
            items.append("{\"type\":3,\"left\":").append(m + (i % 2) * (cw + m)).append(",\"top\":").append(m + (i / 2) * (ch + m))
                    .append(",\"width\":").append(cw).append(",\"height\":").append(ch).append("},");
        }
        items.append("{\"type\":2,\"left\":0,\"top\":0,\"width\":").append(w).append(",\"height\":").append(h).append(",\"file\":\"frame.png\"}");
        String config = "{\"version\":1,\"template_version\":1,\"id\":\"" + code + "\",\"name\":\"" + count + "张网格\",\"min_images\":" + count
                + ",\"max_images\":" + count + ",\"mode\":1,\"width\":" + w + ",\"height\":" + h + ",\"image\":\"cover.png\",\"choosesize\":\"\","
                + "\"size\":\"\",\"min_pages\":1,\"max_pages\":1,\"product_type\":\"pintu\",\"pages\":[{\"id\":\"1\",\"type\":0,\"width\":" + w
                + ",\"height\":" + h + ",\"index\":0,\"color\":\"#FFFFFF\",\"items\":[" + items + "]}]}";
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("frame.png", TemplateRoutes.png(60, 80, new Color(0xCC, 0x33, 0x66)));
        files.put("cover.png", TemplateRoutes.png(60, 80, new Color(0xCC, 0x33, 0x66)));
        return TemplateRoutes.addTemplate("pintu", code, count + "张网格", config, files);
    }

    /**
     * A name card template (the app's template format): one 1080 x 648 side, a frame picture (frame.png) and two
     * required card fields, the name and the mobile number (labels the card's fields fill).
     */
    private static String cardConfig() {
        String label = "{\"type\":9,\"left\":%d,\"top\":%d,\"width\":700,\"height\":80,\"lines\":1,\"labelIndex\":0,"
                + "\"text\":{\"text\":\"\",\"align\":0,\"size\":48,\"color\":\"#000000\"},"
                + "\"labels\":[{\"key\":\"%s\",\"name\":\"%s\",\"inputType\":\"%s\",\"flag\":1}]}";
        return "{\"version\":1,\"template_version\":1,\"id\":\"cardvcard\",\"name\":\"名片信息\",\"min_images\":0,\"max_images\":0,"
                + "\"mode\":1,\"width\":1080,\"height\":648,\"image\":\"cover.png\",\"choosesize\":\"\",\"size\":\"\",\"min_pages\":1,"
                + "\"max_pages\":1,\"product_type\":\"namecard\",\"pages\":[{\"id\":\"1\",\"type\":0,\"width\":1080,\"height\":648,"
                + "\"index\":1,\"color\":\"#FFFFFF\",\"items\":[{\"type\":2,\"left\":0,\"top\":0,\"width\":1080,\"height\":648,"
                + "\"file\":\"frame.png\"}," + String.format(label, 120, 200, "name", "姓名", "text") + ","
                + String.format(label, 120, 360, "phone", "手机", "phone") + "]}]}";
    }

    /** The pages of a photobook work replaced so far (page index -> stored file key). */
    public static synchronized Map<Integer, String> replacedPages(String workNo) {
        return new TreeMap<>(REPLACED.getOrDefault(workNo, new TreeMap<>()));
    }

    // ---- photobook works ----

    /** The request's work when it is the caller's, else null. */
    private static Map<String, Object> ownWork(StubServer.Request r) {
        Map<String, Object> w = WorksRoutes.workOf(r.get("workno"));
        return w != null && SocialRoutes.viewer(r).equals(String.valueOf(w.get("userid"))) ? w : null;
    }

    /** getworkphotos: the work's pages by index, each its uploaded page picture or the picture that replaced it. */
    private static synchronized Object workPhotos(StubServer.Request r) {
        if (ownWork(r) == null) {
            return StubServer.fail(1, "作品不存在");
        }
        Map<Integer, String> pages = new TreeMap<>();
        for (Map<String, Object> u : UploadRoutes.uploadsOf(r.get("workno"))) {
            if (u.containsKey("pageindex")) {
                pages.put(Integer.parseInt(String.valueOf(u.get("pageindex"))), String.valueOf(u.get("key")));
            }
        }
        pages.putAll(REPLACED.getOrDefault(r.get("workno"), new TreeMap<>()));
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, String> e : pages.entrySet()) {
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("pageindex", e.getKey());
            page.put("pic", server.baseUrl + e.getValue());
            page.put("smallpic", server.baseUrl + e.getValue());
            list.add(page);
        }
        return StubServer.list(list);
    }

    /** ReplacePbPhoto (JSON: workno, photolist [{pageindex, photo}]): each page takes the stored picture named. */
    private static synchronized Object replacePhotos(StubServer.Request r) {
        if (ownWork(r) == null) {
            return StubServer.fail(1, "作品不存在");
        }
        Map<Integer, String> replaced = new TreeMap<>();
        for (JsonElement e : JsonParser.parseString(r.get("photolist").isEmpty() ? "[]" : r.get("photolist")).getAsJsonArray()) {
            String key = e.getAsJsonObject().get("photo").getAsString();
            if (UploadRoutes.fileOf(key) == null) {
                return StubServer.fail(1, "照片不存在");
            }
            replaced.put(e.getAsJsonObject().get("pageindex").getAsInt(), key);
        }
        if (replaced.isEmpty()) {
            return StubServer.fail(1, "没有照片");
        }
        REPLACED.computeIfAbsent(r.get("workno"), k -> new TreeMap<>()).putAll(replaced);
        return StubServer.ok();
    }

    /**
     * A photobook template of two 1200 x 1600 pages, the cover and the back, numbered from 1 as the app numbers a
     * book's pages: each a photo slot under a frame picture (frame.png) and a line of text.
     */
    private static String bookConfig() {
        String page = "{\"id\":\"page%1$d\",\"type\":0,\"width\":1200,\"height\":1600,\"index\":%1$d,\"color\":\"#FFFFFF\","
                + "\"items\":[{\"type\":3,\"left\":120,\"top\":120,\"width\":960,\"height\":1000},"
                + "{\"type\":2,\"left\":0,\"top\":0,\"width\":1200,\"height\":1600,\"file\":\"frame.png\"},"
                + "{\"type\":4,\"left\":120,\"top\":1240,\"width\":960,\"height\":120,\"lines\":1,\"hint\":\"请输入文字\","
                + "\"text\":{\"text\":\"\",\"align\":1,\"size\":72,\"color\":\"#000000\"}}]}";
        return "{\"version\":1,\"template_version\":1,\"id\":\"pbdiary\",\"name\":\"成长日记\",\"min_images\":1,\"max_images\":2,"
                + "\"mode\":1,\"width\":1200,\"height\":1600,\"image\":\"cover.png\",\"choosesize\":\"\",\"size\":\"\",\"min_pages\":2,"
                + "\"max_pages\":2,\"product_type\":\"photobook\",\"pages\":[" + String.format(page, 1) + "," + String.format(page, 2) + "]}";
    }

    // ---- asked by TemplateRoutes ----

    /** gettemplates: the text album catalogue, or the collage template groups of a photo count. */
    public static synchronized Object templates(StubServer.Request r) {
        if ("textalbum".equals(r.get("prodtype"))) {
            List<Object> tpls = new ArrayList<>();
            List<String> numbers = new ArrayList<>();
            for (TextTpl t : TEXT_TEMPLATES) {
                tpls.add(mouldJson(t));
                numbers.add(t.templateno);
            }
            Map<String, Object> all = new LinkedHashMap<>();
            all.put("id", 1);
            all.put("catno", "all");
            all.put("title", "全部");
            all.put("tplno_list", numbers);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("categories", new ArrayList<>(Arrays.asList(all)));
            data.put("tpl_list", tpls);
            return StubServer.ok(data);
        }
        int count = r.getInt("piccount", 0);
        if (r.get("prodtype").isEmpty() && r.getInt("group", 0) == 1 && count > 0) {
            TemplateRoutes.Tpl t = collageTemplate(count);
            Map<String, Object> group = new LinkedHashMap<>();
            group.put("id", 10 + count);
            group.put("catno", "wangge");
            group.put("title", "网格");
            group.put("tpl_list", Arrays.asList(entry(t, AccountRoutes.baseUrl(r))));
            return StubServer.list(Arrays.asList(group));
        }
        return null;
    }

    /** TemplateInfo of a text album template (TemplateDetail). */
    public static synchronized Object templateInfo(StubServer.Request r) {
        for (TextTpl t : TEXT_TEMPLATES) {
            if (t.templateno.equals(r.get("templateno"))) {
                Map<String, Object> m = mouldJson(t);
                m.put("coverpic", background(t, 1));
                m.put("paymode", 0);
                m.put("photomode", t.photomode);
                m.put("local_bg", 1);
                m.put("maxpage", t.maxpage);
                List<Object> pages = new ArrayList<>();
                List<String> backgrounds = new ArrayList<>();
                for (int i = 0; i < t.pages.size(); i++) {
                    List<Object> lines = new ArrayList<>();
                    for (String text : t.pages.get(i)) {
                        Map<String, Object> line = new LinkedHashMap<>();
                        line.put("text", text);
                        line.put("maxlength", 16);
                        lines.add(line);
                    }
                    Map<String, Object> page = new LinkedHashMap<>();
                    page.put("background", background(t, i + 1));
                    page.put("lines", lines);
                    pages.add(page);
                    backgrounds.add(background(t, i + 1));
                }
                m.put("backgrounds", backgrounds);
                m.put("pages", pages);
                return StubServer.ok(m);
            }
        }
        return null;
    }

    private static String background(TextTpl t, int page) {
        return server.baseUrl + "textalbum-bg/" + t.templateno + "_" + page + ".png";
    }

    private static Map<String, Object> mouldJson(TextTpl t) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("templateno", t.templateno);
        m.put("tname", t.tname);
        m.put("thumbpic", background(t, 1));
        m.put("thumbpic_square", background(t, 1));
        m.put("playurl", server.baseUrl + "web/textalbum/" + t.templateno + ".html");
        m.put("productType", "textalbum");
        m.put("memberlevel", t.memberlevel);
        m.put("mincount", 1);
        m.put("maxcount", t.maxpage);
        return m;
    }

    /** A stored template as TemplateNetModel reads it: code, zip url (color) and its MD5 (material). */
    private static Map<String, Object> entry(TemplateRoutes.Tpl t, String baseUrl) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(t.id));
        m.put("code", t.code);
        m.put("templateno", t.code);
        m.put("name", t.name);
        m.put("title", t.name);
        m.put("thumburl", baseUrl + "tplpic/" + t.code + ".png");
        m.put("previewurl", baseUrl + "tplpic/" + t.code + ".png");
        m.put("color", baseUrl + "template/" + t.code + ".zip");
        m.put("material", t.md5);
        m.put("version", t.version);
        m.put("width", t.width);
        m.put("height", t.height);
        m.put("filesize", t.zip.length);
        m.put("photocount", t.photocount);
        return m;
    }
}
