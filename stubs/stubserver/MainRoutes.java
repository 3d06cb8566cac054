/*
 * Stand-in for the app's own server, start and home area (part of the server stand-in, see StubServer): the
 * published app version (update check, with the install package it names), the home first page (banners, the
 * product shortcuts, the template sections, the hot products), the mall first page, the pictures these pages
 * name, and the user's order counts per state (the "mine" tab). Products and orders are ShopRoutes' (a shortcut's
 * product is found, or added, by product type); the template sections come from the area that keeps those
 * templates (a static homeTemplates(String prodtype) of AlbumRoutes, TemplateRoutes, ProductTemplateRoutes or
 * MusicRoutes, called by name: null = not kept there).
 */
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class MainRoutes {
    /** The product shortcuts of the home page, in their order, with the names of the products they open. */
    private static final String[][] CREATE_TYPES = {{"chongyin", "照片冲印"}, {"photobook", "照片书"}, {"musicalbum", "音乐相册"},
            {"tuwen", "音乐图文"}, {"mvalbum", "MV相册"}, {"textalbum", "文字相册"}, {"qwvideo", "趣味视频"}, {"qwcollage", "趣味拼图"},
            {"namecard", "名片"}, {"pailide", "拍立得"}, {"pintu", "拼图"}};
    /** The template sections of the home page: JSON key, product type of its templates. */
    private static final String[][] TEMPLATE_SECTIONS = {{"tpls_musicalbum", "musicalbum"}, {"tpls_mvalbum", "mvalbum"},
            {"tpls_tuwen", "tuwen"}, {"tpls_pb", "photobook"}, {"tpls_textalbum", "textalbum"}, {"tpls_qw", "qwvideo"}};
    private static final String[] TEMPLATE_AREAS = {"AlbumRoutes", "TemplateRoutes", "ProductTemplateRoutes", "MusicRoutes"};

    /** The published release (what the version check answers), or null before one is published. */
    private static volatile Map<String, Object> release;
    private static final Map<String, byte[]> PACKAGES = new ConcurrentHashMap<>();
    /** Home carousel, home inner banners (inner1..5) and mall banners: pic (picture name) and the page url. */
    private static final List<Map<String, Object>> BANNERS = new ArrayList<>();
    private static final Map<String, Map<String, Object>> INNER_BANNERS = new LinkedHashMap<>();
    private static final List<Map<String, Object>> MALL_BANNERS = new ArrayList<>();
    /** The product types hidden from the home shortcuts (icon_hide). */
    private static final List<String> HIDDEN = new ArrayList<>();
    private static StubServer server;

    public static void register(StubServer s) {
        server = s;
        synchronized (MainRoutes.class) {
            if (release == null) {
                publish(140, 100, "修复已知问题", null);
            }
            if (BANNERS.isEmpty()) {
                addBanner("banner-print", "chongyin");
                addBanner("banner-book", "photobook");
                INNER_BANNERS.put("inner1", banner("inner-album", "album"));
                MALL_BANNERS.add(banner("mall-frame", "frame"));
            }
        }
        s.route("api/service/version", r -> release == null ? StubServer.fail(1, "没有版本信息") : StubServer.ok(release));
        s.route("apk/*", r -> PACKAGES.get(r.path.substring(r.path.lastIndexOf('/') + 1)));
        s.route("api/service/firstpage", MainRoutes::firstPage);
        s.route("api/service/mallfirstpage", MainRoutes::mallFirstPage);
        s.route("main-img/*", r -> picture(r.path.substring(r.path.lastIndexOf('/') + 1)));
        s.route("api/service/getorderstatuscount", MainRoutes::orderCounts);
    }

    // ---- accessors for tests ----

    /**
     * Publishes a release: its version code, the lowest version code still allowed to run, the text shown, and
     * its install package (null: no package, the app is sent to the download page).
     */
    public static synchronized void publish(int version, int minVersion, String desc, byte[] apk) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("androidversion", version);
        m.put("androidminversion", minVersion);
        m.put("androiddesc", desc);
        m.put("indexurl", "");
        m.put("date", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()));
        String name = "liuying-" + version + ".apk";
        if (apk != null) {
            PACKAGES.put(name, apk);
        }
        m.put("androidurl", apk == null ? "" : server.baseUrl + "apk/" + name);
        m.put("android_md5", apk == null ? "" : md5(apk));
        release = m;
    }

    /** The published release (androidversion, androidminversion, ...). */
    public static Map<String, Object> release() {
        return release;
    }

    /** Adds a banner to the home carousel: its picture's name, the product type of the product it opens. */
    public static synchronized void addBanner(String pic, String prodtype) {
        BANNERS.add(banner(pic, prodtype));
    }

    /** Hides (or shows again) the home shortcut of a product type. */
    public static synchronized void setHidden(String prodtype, boolean hidden) {
        HIDDEN.remove(prodtype);
        if (hidden) {
            HIDDEN.add(prodtype);
        }
    }

    /** The ShopRoutes product of a type, added when the shop has none. */
    public static synchronized ShopRoutes.Product productOf(String prodtype) {
        for (ShopRoutes.Product p : ShopRoutes.products()) {
            if (prodtype.equals(p.prodtype)) {
                return p;
            }
        }
        String title = prodtype;
        for (String[] t : CREATE_TYPES) {
            if (t[0].equals(prodtype)) {
                title = t[1];
            }
        }
        ShopRoutes.Product p = ShopRoutes.addProduct(title, prodtype, 0, "标准", 19.9);
        p.custom = true;
        p.maxPicCount = 20;
        return p;
    }

    // ---- routes ----

    private static synchronized Object firstPage(StubServer.Request r) {
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("banners", withUrls(BANNERS));
        page.putAll(withUrls(INNER_BANNERS));
        List<Object> customs = new ArrayList<>();
        for (String[] t : CREATE_TYPES) {
            ShopRoutes.Product p = productOf(t[0]);
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("productid", p.id);
            c.put("prodtype", p.prodtype);
            c.put("url", productUrl(p));
            c.put("pic", "");
            c.put("icon_hide", HIDDEN.contains(p.prodtype) ? 1 : 0);
            customs.add(c);
        }
        page.put("customs", customs);
        for (String[] section : TEMPLATE_SECTIONS) {
            page.put(section[0], homeTemplates(section[1]));
        }
        List<Object> hot = new ArrayList<>();
        for (ShopRoutes.Product p : goods()) {
            Map<String, Object> h = new LinkedHashMap<>();
            h.put("title", p.title);
            h.put("pic", pictureUrl("product-" + p.id));
            h.put("url", productUrl(p));
            h.put("productid", p.id);
            hot.add(h);
        }
        page.put("hotprods", hot);
        page.put("sortdef", new ArrayList<>());
        return StubServer.ok(page);
    }

    /** The goods of the mall, newest first, after the product of id key (0: from the newest), at most count of them. */
    private static synchronized Object mallFirstPage(StubServer.Request r) {
        long key = r.getLong("key", 0);
        int count = Math.max(1, r.getInt("count", 50));
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("banners", key > 0 ? new ArrayList<>() : withUrls(MALL_BANNERS));
        page.put("sub_banners", new ArrayList<>());
        List<Object> items = new ArrayList<>();
        for (ShopRoutes.Product p : goods()) {
            if ((key <= 0 || p.id < key) && items.size() < count) {
                Map<String, Object> h = new LinkedHashMap<>();
                h.put("id", p.id);
                h.put("title", p.title);
                h.put("price", String.format(Locale.ROOT, "%.2f", p.skus.get(0).price));
                h.put("pic", pictureUrl("product-" + p.id));
                h.put("url", productUrl(p));
                h.put("prodtype", p.prodtype);
                h.put("lovecount", 0);
                items.add(h);
            }
        }
        page.put("hotprods", items);
        return StubServer.ok(page);
    }

    /** The user's orders (ShopRoutes) counted by state, for the "mine" tab. */
    private static Object orderCounts(StubServer.Request r) {
        AccountRoutes.UserRec u = AccountRoutes.userOf(r);
        if (u == null) {
            return StubServer.fail(2, "用户未登录");
        }
        int waitpay = 0, waitsend = 0, sent = 0, waitcomment = 0;
        for (ShopRoutes.Order o : ShopRoutes.orders(u.id)) {
            if (o.status <= 2) {
                waitpay++;
            } else if (o.status == 3 || o.status == 5) {
                waitsend++;
            } else if (o.status == 6) {
                sent++;
            } else if (o.status == 7 && !o.commented) {
                waitcomment++;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("waitpay", waitpay);
        m.put("waitsend", waitsend);
        m.put("sent", sent);
        m.put("waitcomment", waitcomment);
        return StubServer.ok(m);
    }

    /** The shop's goods on sale (not the made-to-order products of the shortcuts), newest first. */
    private static List<ShopRoutes.Product> goods() {
        List<ShopRoutes.Product> list = new ArrayList<>();
        for (ShopRoutes.Product p : ShopRoutes.products()) {
            if (p.inSale && !p.custom) {
                list.add(p);
            }
        }
        list.sort((a, b) -> Long.compare(b.id, a.id));
        return list;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> homeTemplates(String prodtype) {
        for (String area : TEMPLATE_AREAS) {
            try {
                Object list = Class.forName("stubserver." + area).getMethod("homeTemplates", String.class).invoke(null, prodtype);
                if (list != null) {
                    return (List<Object>) list;
                }
            } catch (ReflectiveOperationException ignored) {
                // that area does not keep home templates
            }
        }
        return new ArrayList<>();
    }

    private static Map<String, Object> banner(String pic, String prodtype) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("type", "img");
        b.put("pic", pic);
        b.put("prodtype", prodtype);
        b.put("width", 750);
        b.put("height", 300);
        return b;
    }

    /** Banners as sent: the picture's address and the page of the product they name. */
    private static List<Object> withUrls(List<Map<String, Object>> banners) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> b : banners) {
            Map<String, Object> m = new LinkedHashMap<>(b);
            m.put("pic", pictureUrl((String) b.get("pic")));
            m.put("url", productUrl(productOf((String) b.get("prodtype"))));
            m.remove("prodtype");
            list.add(m);
        }
        return list;
    }

    private static Map<String, Object> withUrls(Map<String, Map<String, Object>> banners) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, Object>> e : banners.entrySet()) {
            map.put(e.getKey(), withUrls(Arrays.asList(e.getValue())).get(0));
        }
        return map;
    }

    private static String productUrl(ShopRoutes.Product p) {
        return server.baseUrl + "web/product.html?productid=" + p.id;
    }

    private static String pictureUrl(String name) {
        return server.baseUrl + "main-img/" + name + ".png";
    }

    /** A picture the pages name: one colour made from its name. */
    private static StubServer.Reply picture(String file) throws Exception {
        String name = file.replaceFirst("\\.png$", "");
        BufferedImage img = new BufferedImage(name.startsWith("product") ? 300 : 750, 300, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        StubServer.Reply reply = new StubServer.Reply();
        reply.contentType = "image/png";
        reply.body = out.toByteArray();
        return reply;
    }

    private static String md5(byte[] data) {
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
}
