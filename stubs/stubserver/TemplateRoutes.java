/*
 * Stand-in for the app's own server, template area (part of the server stand-in, see StubServer): the templates of
 * the edit engine (photo book, name card, Polaroid ...) as gettemplates lists them and TemplateInfo describes them,
 * each with the zip the app downloads (built here from the stored template config and its pictures, with its MD5),
 * and the users' template favourites (AddTemplateStow / IsTemplateStow; the user from userid or the signature
 * header). gettemplates and TemplateInfo are one path for every product type: the album area (AlbumRoutes) and
 * ProductTemplateRoutes are asked first through a static templates(Request) / templateInfo(Request) of theirs (called by
 * name; null = not their product type).
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class TemplateRoutes {

    /** One stored template: its list data, its config and pictures, and the zip built from them. */
    public static class Tpl {
        public long id;
        public String prodtype;
        public String code;
        public String name;
        public int version;
        public int width;
        public int height;
        public int pagecount;
        public int photocount;
        public String config;
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public byte[] zip;
        public String md5;
    }

    private static final String[] OTHER_AREAS = {"AlbumRoutes", "ProductTemplateRoutes"};
    private static final List<Tpl> TEMPLATES = new ArrayList<>();
    /** Favourite templates per user: "userid prodtype templateno". */
    private static final List<String> STOWS = new ArrayList<>();
    private static StubServer server;

    public static void register(StubServer s) {
        server = s;
        synchronized (TemplateRoutes.class) {
            if (TEMPLATES.isEmpty()) {
                addTemplate("photobook", "pbsimple", "简约时光", simpleConfig("pbsimple", "简约时光", "photobook", 1200, 1600, 2));
                addTemplate("namecard", "cardblue", "商务蓝", simpleConfig("cardblue", "商务蓝", "namecard", 1080, 648, 1));
            }
        }
        s.route("api/service/gettemplates", TemplateRoutes::templates);
        s.route("api/service/TemplateInfo", TemplateRoutes::templateInfo);
        s.route("template/*", r -> {
            Tpl t = find(null, r.path.substring(r.path.lastIndexOf('/') + 1).replaceFirst("\\.zip$", ""));
            return t == null ? null : t.zip;
        });
        s.route("tplpic/*", r -> {
            Tpl t = find(null, r.path.substring(r.path.lastIndexOf('/') + 1).replaceFirst("\\.png$", ""));
            return t == null ? null : t.files.get("cover.png");
        });
        s.route("api/service/AddTemplateStow", TemplateRoutes::addStow);
        s.route("api/service/IsTemplateStow", TemplateRoutes::isStow);
    }

    // ---- accessors for the other areas and for tests ----

    /**
     * Stores a template of a product type with its config (the JSON the app's TemplateModel.parse reads) and the
     * pictures it names (plus cover.png for its thumbnail); builds its zip. Returns it.
     */
    public static synchronized Tpl addTemplate(String prodtype, String code, String name, String config, Map<String, byte[]> files) {
        Tpl t = find(prodtype, code);
        if (t == null) {
            t = new Tpl();
            t.id = server == null ? System.nanoTime() : server.nextId();
            TEMPLATES.add(t);
        }
        t.prodtype = prodtype;
        t.code = code;
        t.name = name;
        t.config = config;
        t.files.clear();
        t.files.putAll(files);
        com.google.gson.JsonObject c = com.google.gson.JsonParser.parseString(config).getAsJsonObject();
        t.version = c.get("version").getAsInt();
        t.width = c.get("width").getAsInt();
        t.height = c.get("height").getAsInt();
        t.pagecount = c.get("min_pages").getAsInt();
        t.photocount = c.get("max_images").getAsInt();
        t.zip = zip(config, files);
        t.md5 = md5(t.zip);
        return t;
    }

    /** A stored template with its files made for it: a config of `pages` pages, each a frame picture, a photo and a text. */
    public static Tpl addTemplate(String prodtype, String code, String name, String config) {
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("frame.png", png(40, 40, new Color(0x33, 0x66, 0xCC)));
        files.put("cover.png", png(120, 160, new Color(0x33, 0x66, 0xCC)));
        return addTemplate(prodtype, code, name, config, files);
    }

    /**
     * A template config (the app's template format, version 1): pages of width x height, each with a frame picture
     * (frame.png) over the whole page, one photo slot inside it and one line of text below the photo.
     */
    public static String simpleConfig(String code, String name, String prodtype, int width, int height, int pages) {
        StringBuilder p = new StringBuilder();
        int m = width / 10;
        for (int i = 0; i < pages; i++) {
            p.append(i == 0 ? "" : ",").append("{\"id\":\"page").append(i + 1).append("\",\"type\":0,\"width\":").append(width)
                    .append(",\"height\":").append(height).append(",\"index\":").append(i).append(",\"color\":\"#FFFFFF\",\"items\":[")
                    .append("{\"type\":2,\"left\":0,\"top\":0,\"width\":").append(width).append(",\"height\":").append(height)
                    .append(",\"file\":\"frame.png\"},")
                    .append("{\"type\":3,\"left\":").append(m).append(",\"top\":").append(m).append(",\"width\":").append(width - 2 * m)
                    .append(",\"height\":").append(height * 6 / 10).append("},")
                    .append("{\"type\":4,\"left\":").append(m).append(",\"top\":").append(height * 6 / 10 + 2 * m).append(",\"width\":")
                    .append(width - 2 * m).append(",\"height\":").append(m).append(",\"lines\":1,\"hint\":\"请输入文字\",")
                    .append("\"text\":{\"text\":\"\",\"align\":1,\"size\":").append(m * 6 / 10).append(",\"color\":\"#000000\"}}]}");
        }
        return "{\"version\":1,\"template_version\":1,\"id\":\"" + code + "\",\"name\":\"" + name + "\",\"min_images\":1,"
                + "\"max_images\":" + pages + ",\"mode\":1,\"width\":" + width + ",\"height\":" + height + ",\"image\":\"cover.png\","
                + "\"choosesize\":\"\",\"size\":\"\",\"min_pages\":" + pages + ",\"max_pages\":" + pages + ",\"product_type\":\""
                + prodtype + "\",\"pages\":[" + p + "]}";
    }

    public static synchronized Tpl find(String prodtype, String code) {
        for (Tpl t : TEMPLATES) {
            if (t.code.equals(code) && (prodtype == null || prodtype.isEmpty() || t.prodtype.equals(prodtype))) {
                return t;
            }
        }
        return null;
    }

    /** The template list entries of a product type (what the home page shows of them; null when none is kept here). */
    public static synchronized List<Object> homeTemplates(String prodtype) {
        List<Object> out = new ArrayList<>();
        for (Tpl t : TEMPLATES) {
            if (t.prodtype.equals(prodtype)) {
                Map<String, Object> m = entry(t, server.baseUrl);
                m.put("playurl", m.get("url"));
                m.put("memberlevel", 0);
                m.put("is_top", 0);
                m.put("is_new", 0);
                out.add(m);
            }
        }
        return out.isEmpty() ? null : out;
    }

    /** The template numbers a user keeps as favourites of a product type (for userstows with cattype tpl_<prodtype>). */
    public static synchronized List<String> stowedTemplates(String userId, String prodtype) {
        List<String> out = new ArrayList<>();
        for (String s : STOWS) {
            String[] k = s.split(" ", 3);
            if (k[0].equals(userId) && k[1].equals(prodtype)) {
                out.add(k[2]);
            }
        }
        return out;
    }

    // ---- requests ----

    private static Object templates(StubServer.Request r) {
        Object other = other("templates", r);
        if (other != null) {
            return other;
        }
        String prodtype = r.get("prodtype");
        List<Object> list = new ArrayList<>();
        List<String> codes = new ArrayList<>();
        synchronized (TemplateRoutes.class) {
            for (Tpl t : TEMPLATES) {
                if (prodtype.isEmpty() || t.prodtype.equals(prodtype)) {
                    list.add(entry(t, AccountRoutes.baseUrl(r)));
                    codes.add(t.code);
                }
            }
        }
        // the list form (ResultList) and the grouped form (ResultData<TemplateListResponse>: album template screen)
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("id", 1);
        all.put("catno", "all");
        all.put("title", "全部");
        all.put("tplno_list", codes);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("tpl_list", list);
        data.put("categories", java.util.Collections.singletonList(all));
        Map<String, Object> answer = StubServer.list(list);
        answer.put("data", data);
        return answer;
    }

    private static Object templateInfo(StubServer.Request r) {
        Object other = other("templateInfo", r);
        if (other != null) {
            return other;
        }
        Tpl t = find(r.get("prodtype"), r.get("templateno"));
        if (t == null) {
            return StubServer.fail(1, "模板不存在");
        }
        Map<String, Object> m = entry(t, AccountRoutes.baseUrl(r));
        // made from a product page with its SKU: the photos that SKU takes (its entry of the product's custom_props)
        long skuId = r.getLong("skuid", 0);
        ShopRoutes.Product p = skuId > 0 ? ShopRoutes.product(skuId / 100) : null;
        if (p != null) {
            List<Object> props = new ArrayList<>();
            for (Object c : (List<?>) ShopRoutes.productJson(p, SocialRoutes.viewer(r), AccountRoutes.baseUrl(r)).get("custom_props")) {
                if (((Number) ((Map<?, ?>) c).get("sku_id")).longValue() == skuId) {
                    props.add(c);
                }
            }
            m.put("customprops", props);
        }
        return StubServer.ok(m);
    }

    private static Object addStow(StubServer.Request r) {
        AccountRoutes.UserRec u = AccountRoutes.user(SocialRoutes.viewer(r));
        if (u == null) {
            return StubServer.fail(2, "用户未登录");
        }
        String key = u.id + " " + r.get("prodtype") + " " + r.get("templateno");
        synchronized (TemplateRoutes.class) {
            STOWS.remove(key);
            if (r.getInt("isstow", 0) > 0) {
                STOWS.add(key);
            }
        }
        return StubServer.ok();
    }

    private static Object isStow(StubServer.Request r) {
        AccountRoutes.UserRec u = AccountRoutes.user(SocialRoutes.viewer(r));
        if (u == null) {
            return StubServer.fail(2, "用户未登录");
        }
        String suffix = " " + r.get("prodtype") + " " + r.get("templateno");
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("templateno", r.get("templateno"));
        synchronized (TemplateRoutes.class) {
            info.put("stowstatus", STOWS.contains(u.id + suffix) ? 1 : 0);
            info.put("stowcount", STOWS.stream().filter(s -> s.endsWith(suffix)).count());
        }
        return StubServer.ok(info);
    }

    // ---- helpers ----

    /** Asks the other template areas by name; null = not theirs. */
    private static Object other(String method, StubServer.Request r) {
        for (String area : OTHER_AREAS) {
            try {
                Object a = Class.forName("stubserver." + area).getMethod(method, StubServer.Request.class).invoke(null, r);
                if (a != null) {
                    return a;
                }
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                // that area does not keep templates of this kind
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(area, e);
            }
        }
        return null;
    }

    /** A template as the app's TemplateNetModel (and the list keys TemplateManager.parseTemplateList) read it. */
    public static Map<String, Object> entry(Tpl t, String baseUrl) {
        Map<String, Object> m = new LinkedHashMap<>();
        String zipUrl = baseUrl + "template/" + t.code + ".zip";
        String pic = baseUrl + "tplpic/" + t.code + ".png";
        m.put("id", String.valueOf(t.id));
        m.put("code", t.code);
        m.put("templateno", t.code);
        m.put("name", t.name);
        m.put("title", t.name);
        m.put("tname", t.code); // the album template screen and the home page take tname as the template's code
        m.put("sku", t.name); // the template grid (adapter.TemplateAdapter) shows it as the title
        m.put("productType", t.prodtype);
        m.put("url", baseUrl + "web/template.html?templateno=" + t.code);
        m.put("templateurl", m.get("url"));
        m.put("previewurl", pic);
        m.put("thumburl", pic);
        m.put("thumbnail", pic);
        m.put("thumbpic", pic);
        m.put("orientation", pic);
        m.put("color", zipUrl);
        m.put("material", t.md5);
        m.put("zipurl", zipUrl);
        m.put("zipmd5", t.md5);
        m.put("version", t.version);
        m.put("width", t.width);
        m.put("height", t.height);
        m.put("filesize", t.zip.length);
        m.put("pagecount", t.pagecount);
        m.put("photocount", t.photocount);
        return m;
    }

    private static byte[] zip(String config, Map<String, byte[]> files) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                z.putNextEntry(new ZipEntry("config"));
                z.write(config.getBytes(StandardCharsets.UTF_8));
                for (Map.Entry<String, byte[]> f : files.entrySet()) {
                    z.putNextEntry(new ZipEntry(f.getKey()));
                    z.write(f.getValue());
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A solid picture: a border of the colour around a white middle (a frame to lay over a page). */
    public static byte[] png(int w, int h, Color color) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                boolean edge = x < w / 20 + 1 || y < h / 20 + 1 || x >= w - w / 20 - 1 || y >= h - h / 20 - 1;
                img.setRGB(x, y, edge ? color.getRGB() : 0);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
