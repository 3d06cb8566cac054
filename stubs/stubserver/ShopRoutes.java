/*
 * Stand-in for the app's own server, shop area (part of the server stand-in, see StubServer): the product
 * catalogue and product pages, the cart, postage and order notices, coupons, orders (one product or from the
 * cart, one suborder per seller), paying and product reviews. Payment is a billing service that is not here:
 * the prepay endpoints hand out a pay string / prepay id and every order stays unpaid; only a test's own call
 * (setOrderStatus) moves an order on.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShopRoutes {

    /** Goods of one seller reaching this amount ship free. */
    public static final double FREE_POSTAGE_AMOUNT = 99.0;
    /** Product types priced per photo (unit price x photos). */
    private static final List<String> PER_PHOTO_TYPES = Arrays.asList("chongyin", "pailide", "pintu");
    private static final String[] STATUS_TEXT = {"待上传", "上传中", "待付款", "待发货", "", "制作中", "待收货", "已完成"};

    /** One SKU: a value of the product's spec. */
    public static class Sku {
        public long valueId;
        public String name;
        public double price;
        /** Stock; -1 = unlimited. */
        public int quantity = -1;
    }

    public static class Product {
        public long id;
        public String title;
        public String prodtype;
        public String mainpic = "";
        public String specName = "规格";
        public final List<Sku> skus = new ArrayList<>();
        public double postFee;
        public boolean inSale = true;
        public boolean custom;
        public boolean showSku = true;
        public int sellerId = 1;
        public String sellerName = "留影自营";
        public int maxPicCount;
        /** Photo sizes a custom product takes: min, mid and max width/height. */
        public int[] imgSize = {600, 400, 1200, 800, 1500, 1050};

        public Sku sku(String pv) {
            for (Sku s : skus) {
                if (("1:" + s.valueId).equals(pv)) {
                    return s;
                }
            }
            return null;
        }
    }

    public static class Coupon {
        public String sn;
        public String name;
        public double money;
        public double amountlower;
        public String endtime;
        public String remark = "";
        /** Only for this product type; null = any. */
        public String prodtype;
        public boolean used;
        public boolean expired;
    }

    public static class CartItem {
        public long cartid;
        public long productId;
        public String pv;
        public int number;
        public int photocount;
        public String workno = "";
        public String createtime;
        public int uploadstatus;
    }

    public static class Order {
        public long orderid;
        public String orderno;
        public String payno;
        public String userId;
        public String created;
        public Map<String, Object> address;
        public int sellerId;
        public String sellerName;
        public final List<CartItem> items = new ArrayList<>();
        public double prodprice;
        public double postprice;
        public double couponmoney;
        public double totalprice;
        public String coupon = "";
        public String desc = "";
        public int status;
        public boolean commented;
        public String postername = "";
        public String waycode = "";
        /** The order request as the app sent it (its parameters). */
        public final Map<String, String> request = new LinkedHashMap<>();
    }

    /** A VIP membership bought on the member page (paid through the same pay endpoints, and staying unpaid). */
    public static class MemberOrder {
        public String orderno;
        public String userId;
        public long prodId;
        public double price;
        public String createtime;
        public int status;
    }

    private static final Map<String, MemberOrder> MEMBER_ORDERS = new ConcurrentHashMap<>();
    private static final Map<Long, Product> PRODUCTS = new ConcurrentHashMap<>();
    private static final Map<String, List<Coupon>> COUPONS = new ConcurrentHashMap<>();
    private static final Map<String, List<CartItem>> CARTS = new ConcurrentHashMap<>();
    private static final Map<Long, Order> ORDERS = new ConcurrentHashMap<>();
    private static final List<Map<String, Object>> COMMENTS = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, byte[]> COMMENT_IMAGES = new ConcurrentHashMap<>();
    private static StubServer server;

    public static void register(StubServer s) {
        server = s;
        addCatalogue();
        AccountRoutes.stowItems("prod", ShopRoutes::stowItem);
        s.route("api/service/product", r -> {
            Product p = PRODUCTS.get(r.getLong("productid", 0));
            return p == null ? StubServer.fail(1, "商品不存在") : StubServer.ok(productJson(p, r.get("userid"), AccountRoutes.baseUrl(r)));
        });
        s.route("web/product.html", r -> {
            Product p = PRODUCTS.get(r.getLong("productid", 0));
            return p == null ? null : "<html><body><h1>" + p.title + "</h1><p>¥" + money(p.skus.get(0).price) + "</p></body></html>";
        });
        s.route("api/service/usercart", r -> withUser(r, u -> StubServer.ok(cartJson(u.id))));
        s.route("api/service/addtocart", ShopRoutes::addToCart);
        s.route("api/service/editcart", r -> withUser(r, u -> {
            CartItem item = cartItem(u.id, r.getLong("cartid", 0));
            if (item == null) {
                return StubServer.fail(1, "商品不在购物车中");
            }
            Sku sku = skuOf(item);
            int number = r.getInt("number", 0);
            if (number < 1 || (sku != null && sku.quantity >= 0 && number > sku.quantity)) {
                return StubServer.fail(1, "数量超出范围");
            }
            item.number = number;
            return StubServer.ok();
        }));
        s.route("api/service/removefromcart", r -> withUser(r, u -> {
            List<String> ids = Arrays.asList(r.get("cartidlist").split(","));
            cart(u.id).removeIf(i -> ids.contains(String.valueOf(i.cartid)));
            return StubServer.ok();
        }));
        s.route("api/service/clearinvalidcart", r -> withUser(r, u -> {
            cart(u.id).removeIf(i -> !isValid(i));
            return StubServer.ok();
        }));
        s.route("api/service/editorder", ShopRoutes::editOrder);
        s.route("api/service/ordernotice", r -> {
            double goods = 0;
            for (JsonElement e : jsonArray(r.get("attrlist"))) {
                goods += linePrice(e.getAsJsonObject());
            }
            Map<String, Object> notice = new LinkedHashMap<>();
            notice.put("desc", "商品满" + money(FREE_POSTAGE_AMOUNT) + "元包邮");
            notice.put("isshow", goods < FREE_POSTAGE_AMOUNT ? 1 : 0);
            return StubServer.ok(notice);
        });
        s.route("api/service/couponlist", r -> withUser(r, u -> StubServer.list(couponList(u.id, r.getInt("usetype", 0), jsonArray(r.get("attrlist"))))));
        s.route("api/service/makeorder", ShopRoutes::makeOrder);
        s.route("api/service/submitorder", ShopRoutes::submitOrder);
        s.route("api/service/userorders", ShopRoutes::userOrders);
        s.route("api/service/orderinfo", r -> withUser(r, u -> {
            Order o = order(u.id, r.getLong("orderkey", 0));
            return o == null ? StubServer.fail(1, "订单不存在") : StubServer.ok(orderDetail(Collections.singletonList(o)));
        }));
        s.route("api/service/paycheck", r -> withUser(r, u -> {
            List<Order> list = new ArrayList<>();
            for (String id : r.get("orderidlist").split(",")) {
                Order o = order(u.id, parseLong(id));
                if (o == null) {
                    return StubServer.fail(1, "订单不存在");
                }
                list.add(o);
            }
            return StubServer.ok(orderDetail(list));
        }));
        s.route("api/service/memberorderinfo", r -> withUser(r, u -> {
            MemberOrder m = MEMBER_ORDERS.get(r.get("orderno"));
            return m == null || !m.userId.equals(u.id) ? StubServer.fail(1, "订单不存在") : StubServer.ok(memberOrderJson(m));
        }));
        s.route("api/service/AlipayOrder", r -> prepay(r, true));
        s.route("api/service/Unifiedorder", r -> prepay(r, false));
        s.route("api/service/confirmorder", r -> withUser(r, u -> {
            Order o = order(u.id, r.getLong("orderkey", 0));
            if (o == null || o.status != 6) {
                return StubServer.fail(1, "订单状态不允许确认收货");
            }
            o.status = 7;
            return StubServer.ok();
        }));
        s.route("api/service/delorder", r -> withUser(r, u -> {
            Order o = order(u.id, r.getLong("orderkey", 0));
            if (o == null) {
                return StubServer.fail(1, "订单不存在");
            }
            if (o.status == 3 || o.status == 5 || o.status == 6 || (o.status == 7 && !o.commented)) {
                return StubServer.fail(1, "订单状态不允许删除");
            }
            ORDERS.remove(o.orderid);
            return StubServer.ok();
        }));
        s.route("api/service/addcomment", ShopRoutes::addComment);
        s.route("api/service/comment", ShopRoutes::comments);
        s.route("comment-img/*", r -> COMMENT_IMAGES.get(r.path.substring(r.path.lastIndexOf('/') + 1)));
    }

    // ---- accessors for the other areas and for tests ----

    /** Adds a product to the catalogue; skus are (name, price) pairs of one spec. */
    public static Product addProduct(String title, String prodtype, double postFee, Object... skus) {
        Product p = new Product();
        p.id = server.nextId();
        p.title = title;
        p.prodtype = prodtype;
        p.postFee = postFee;
        for (int i = 0; i + 1 < skus.length; i += 2) {
            Sku sku = new Sku();
            sku.valueId = i / 2 + 1;
            sku.name = (String) skus[i];
            sku.price = ((Number) skus[i + 1]).doubleValue();
            p.skus.add(sku);
        }
        PRODUCTS.put(p.id, p);
        return p;
    }

    public static Product product(long id) {
        return PRODUCTS.get(id);
    }

    public static List<Product> products() {
        return new ArrayList<>(PRODUCTS.values());
    }

    /** A product as the app's ProductDetail reads it. */
    public static Map<String, Object> productJson(Product p, String userId, String baseUrl) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("productid", p.id);
        d.put("itemid", p.id);
        d.put("title", p.title);
        d.put("url", baseUrl + "web/product.html?productid=" + p.id);
        d.put("mainpic", p.mainpic);
        d.put("price", p.skus.get(0).price);
        double max = 0;
        for (Sku s : p.skus) {
            max = Math.max(max, s.price);
        }
        d.put("price_range", money(p.skus.get(0).price) + (max > p.skus.get(0).price ? "-" + money(max) : ""));
        d.put("post_fee", p.postFee);
        d.put("quantity", p.skus.get(0).quantity);
        d.put("cattype", "prod");
        d.put("prodtype", p.prodtype);
        d.put("in_sale", p.inSale);
        d.put("is_self", 1);
        d.put("is_custom", p.custom ? 1 : 0);
        d.put("is_stowed", AccountRoutes.isStowed(userId, "prod", p.id) ? 1 : 0);
        d.put("show_sku", p.showSku ? 1 : 0);
        d.put("max_pic_count", p.maxPicCount);
        d.put("max_text_count", 0);
        d.put("pv_default", "1:" + p.skus.get(0).valueId);
        d.put("sku_item", true);
        d.put("item_props", Collections.emptyList());
        List<Object> values = new ArrayList<>();
        List<Object> pvMap = new ArrayList<>();
        for (Sku s : p.skus) {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("value_id", s.valueId);
            v.put("name", s.name);
            v.put("img_url", p.mainpic);
            v.put("desc", "");
            values.add(v);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("sku_id", p.id * 100 + s.valueId);
            item.put("quantity", s.quantity);
            item.put("price", s.price);
            item.put("spu_prodid", p.id);
            item.put("spu_prodtitle", p.title);
            item.put("spu_prodpic", p.mainpic);
            Map<String, Object> pv = new LinkedHashMap<>();
            pv.put("pv", "1:" + s.valueId);
            pv.put("sku_item", item);
            pvMap.add(pv);
        }
        Map<String, Object> prop = new LinkedHashMap<>();
        prop.put("prop_id", 1);
        prop.put("prop_name", p.specName);
        prop.put("values", values);
        d.put("sku_props", Collections.singletonList(prop));
        d.put("pv_map_sku_list", pvMap);
        List<Object> customProps = new ArrayList<>();
        if (p.custom) {
            // one per SKU: the photos it takes (needed, how many, their sizes)
            String[] names = {"img_min_width", "img_min_height", "img_mid_width", "img_mid_height", "img_max_width", "img_max_height"};
            for (Sku s : p.skus) {
                List<Object> props = new ArrayList<>();
                props.add(propPair("img_must", 1));
                props.add(propPair("img_max_count", p.maxPicCount > 0 ? p.maxPicCount : 99));
                for (int i = 0; i < names.length; i++) {
                    props.add(propPair(names[i], p.imgSize[i]));
                }
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("pv", "1:" + s.valueId);
                c.put("sku_id", p.id * 100 + s.valueId);
                c.put("props", props);
                customProps.add(c);
            }
        }
        d.put("custom_props", customProps);
        Map<String, Object> seller = new LinkedHashMap<>();
        seller.put("sellerid", p.sellerId);
        seller.put("nickname", p.sellerName);
        d.put("seller", seller);
        return d;
    }

    /** The order the VIP page makes for a membership product; returns its orderno (it stays unpaid). */
    public static String addMemberOrder(String userId, long prodId, double price) {
        MemberOrder m = new MemberOrder();
        m.orderno = "VIP" + server.nextId();
        m.userId = userId;
        m.prodId = prodId;
        m.price = price;
        m.createtime = AccountRoutes.now();
        MEMBER_ORDERS.put(m.orderno, m);
        return m.orderno;
    }

    private static Map<String, Object> memberOrderJson(MemberOrder m) {
        Map<String, Object> product = new LinkedHashMap<>();
        product.put("productid", m.prodId);
        product.put("title", "会员");
        product.put("prodtype", "vip");
        product.put("price", m.price);
        product.put("duration", 1);
        product.put("duration_unit", 2);
        product.put("appstoreid", "");
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("orderno", m.orderno);
        o.put("createtime", m.createtime);
        o.put("successtime", "");
        o.put("price", m.price);
        o.put("status", m.status);
        o.put("product", product);
        return o;
    }

    private static Map<String, Object> propPair(String name, int value) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("prop_name", name);
        m.put("prop_value", value);
        return m;
    }

    /** Gives the user a coupon (the shop's promotion, or a test's own call); returns it. */
    public static Coupon addCoupon(String userId, String name, double money, double amountLower, String prodtype) {
        Coupon c = new Coupon();
        c.sn = "CP" + server.nextId();
        c.name = name;
        c.money = money;
        c.amountlower = amountLower;
        c.prodtype = prodtype;
        c.endtime = "2099-12-31";
        c.remark = amountLower > 0 ? "满" + money(amountLower) + "元可用" : "无门槛";
        COUPONS.computeIfAbsent(userId, k -> Collections.synchronizedList(new ArrayList<>())).add(c);
        return c;
    }

    public static List<Coupon> coupons(String userId) {
        return COUPONS.getOrDefault(userId, Collections.emptyList());
    }

    public static List<CartItem> cart(String userId) {
        return CARTS.computeIfAbsent(userId, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    public static List<Order> orders(String userId) {
        List<Order> list = new ArrayList<>();
        for (Order o : ORDERS.values()) {
            if (o.userId.equals(userId)) {
                list.add(o);
            }
        }
        list.sort((a, b) -> Long.compare(b.orderid, a.orderid));
        return list;
    }

    /** Moves an order on (paid, shipped ...): only a test's own call does this, payment never does. */
    public static void setOrderStatus(long orderId, int status) {
        ORDERS.get(orderId).status = status;
    }

    /** The uploads of a cart line are complete (the upload area calls this). */
    public static void setUploaded(long cartId) {
        for (Order o : ORDERS.values()) {
            for (CartItem i : o.items) {
                if (i.cartid == cartId) {
                    i.uploadstatus = 2;
                    if (o.status < 2) {
                        o.status = 2;
                    }
                }
            }
        }
        for (List<CartItem> cart : CARTS.values()) {
            for (CartItem i : cart) {
                if (i.cartid == cartId) {
                    i.uploadstatus = 2;
                }
            }
        }
    }

    public static List<Map<String, Object>> comments() {
        return COMMENTS;
    }

    // ---- routes ----

    private interface UserHandler {
        Object handle(AccountRoutes.UserRec u) throws Exception;
    }

    private static Object withUser(StubServer.Request r, UserHandler h) throws Exception {
        AccountRoutes.UserRec u = AccountRoutes.userOf(r);
        return u == null ? StubServer.fail(2, "用户未登录") : h.handle(u);
    }

    /** The shop's own catalogue. */
    private static void addCatalogue() {
        Product frame = addProduct("实木相框", "frame", 8, "6寸", 29.0, "7寸", 39.0);
        frame.skus.get(0).quantity = 50;
        frame.skus.get(1).quantity = 20;
        Product album = addProduct("手工相册本", "album", 10, "标准", 59.0);
        album.showSku = false;
    }

    private static Map<String, Object> stowItem(long id) {
        Product p = PRODUCTS.get(id);
        if (p == null) {
            return null;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", p.title);
        m.put("pic", p.mainpic);
        m.put("price", money(p.skus.get(0).price));
        m.put("url", server.baseUrl + "web/product.html?productid=" + p.id);
        m.put("lovecount", 0);
        return m;
    }

    private static Sku skuOf(CartItem item) {
        Product p = PRODUCTS.get(item.productId);
        return p == null ? null : p.sku(item.pv);
    }

    private static boolean isValid(CartItem item) {
        Product p = PRODUCTS.get(item.productId);
        return p != null && p.inSale && p.sku(item.pv) != null;
    }

    private static CartItem cartItem(String userId, long cartId) {
        synchronized (cart(userId)) {
            for (CartItem i : cart(userId)) {
                if (i.cartid == cartId) {
                    return i;
                }
            }
        }
        return null;
    }

    /** Unit price of a line: the SKU's price, times the photos for per-photo products. */
    private static double unitPrice(Product p, Sku sku, int photocount) {
        return PER_PHOTO_TYPES.contains(p.prodtype) ? round(sku.price * photocount) : sku.price;
    }

    private static double linePrice(JsonObject line) {
        Product p = PRODUCTS.get(line.has("productid") ? line.get("productid").getAsLong() : 0);
        Sku sku = p == null || !line.has("pvmap") || line.get("pvmap").isJsonNull() ? null : p.sku(line.get("pvmap").getAsString());
        if (sku == null) {
            return 0;
        }
        int photos = line.has("photocount") ? line.get("photocount").getAsInt() : 0;
        int number = line.has("number") ? line.get("number").getAsInt() : 0;
        return round(unitPrice(p, sku, photos) * number);
    }

    /** A cart line as the app's CartProduct reads it. */
    private static Map<String, Object> cartProduct(CartItem i) {
        Product p = PRODUCTS.get(i.productId);
        Sku sku = p == null ? null : p.sku(i.pv);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cartid", i.cartid);
        m.put("prodid", i.productId);
        m.put("title", p == null ? "" : p.title);
        m.put("prodtype", p == null ? "" : p.prodtype);
        m.put("coverpic", p == null ? "" : p.mainpic);
        m.put("createtime", i.createtime);
        double each = p == null || sku == null ? 0 : unitPrice(p, sku, i.photocount);
        m.put("eachprice", each);
        m.put("singleprice", sku == null ? 0 : sku.price);
        m.put("price", round(each * i.number));
        m.put("number", i.number);
        m.put("photocount", i.photocount);
        m.put("quantity", sku == null ? 0 : sku.quantity);
        m.put("in_sale", isValid(i));
        m.put("is_custom", p != null && p.custom);
        m.put("pvmap", i.pv);
        m.put("pvstr", p == null || sku == null ? "" : p.specName + ":" + sku.name);
        m.put("prod_detail", "");
        m.put("uploadstatus", i.uploadstatus);
        m.put("workurl", "");
        return m;
    }

    private static Map<String, Object> seller(int id, String name) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("sellerid", id);
        m.put("nickname", name);
        return m;
    }

    private static Map<String, Object> cartJson(String userId) {
        Map<Integer, Map<String, Object>> groups = new LinkedHashMap<>();
        List<Object> invalid = new ArrayList<>();
        synchronized (cart(userId)) {
            for (CartItem i : cart(userId)) {
                if (!isValid(i)) {
                    invalid.add(cartProduct(i));
                    continue;
                }
                Product p = PRODUCTS.get(i.productId);
                Map<String, Object> g = groups.computeIfAbsent(p.sellerId, k -> {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("seller", seller(p.sellerId, p.sellerName));
                    m.put("products", new ArrayList<>());
                    m.put("prodprice", 0.0);
                    return m;
                });
                Map<String, Object> line = cartProduct(i);
                ((List<Object>) g.get("products")).add(line);
                g.put("prodprice", round((Double) g.get("prodprice") + (Double) line.get("price")));
            }
        }
        for (Map<String, Object> g : groups.values()) {
            g.put("postprice", 0.0);
            g.put("couponmoney", 0.0);
            g.put("totalprice", g.get("prodprice"));
            g.put("desc", "");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("cartlist", new ArrayList<>(groups.values()));
        m.put("invalidlist", invalid);
        return m;
    }

    private static Object addToCart(StubServer.Request r) {
        AccountRoutes.UserRec u = AccountRoutes.userOf(r);
        if (u == null) {
            return StubServer.fail(2, "用户未登录");
        }
        Product p = PRODUCTS.get(r.getLong("productid", 0));
        if (p == null || !p.inSale) {
            return StubServer.fail(1, "商品已下架");
        }
        Sku sku = p.sku(r.get("pvmap"));
        int number = r.getInt("number", 0);
        if (sku == null) {
            return StubServer.fail(1, "请选择商品规格");
        }
        if (number < 1) {
            return StubServer.fail(1, "数量错误");
        }
        CartItem item = null;
        synchronized (cart(u.id)) {
            // the same product, spec and work adds up in one line
            for (CartItem i : cart(u.id)) {
                if (i.productId == p.id && i.pv.equals(r.get("pvmap")) && i.workno.equals(r.get("workno"))
                        && i.photocount == r.getInt("photocount", 0)) {
                    item = i;
                }
            }
            int total = number + (item == null ? 0 : item.number);
            if (sku.quantity >= 0 && total > sku.quantity) {
                return StubServer.fail(1, "库存不足");
            }
            if (item == null) {
                item = new CartItem();
                item.cartid = server.nextId();
                item.productId = p.id;
                item.pv = r.get("pvmap");
                item.photocount = r.getInt("photocount", 0);
                item.workno = r.get("workno");
                item.createtime = AccountRoutes.now();
                item.uploadstatus = p.custom ? 0 : 2;
                cart(u.id).add(item);
            }
            item.number = total;
        }
        Map<String, Object> line = cartProduct(item);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("seller", seller(p.sellerId, p.sellerName));
        m.put("products", Collections.singletonList(line));
        m.put("prodprice", line.get("price"));
        m.put("postprice", 0.0);
        m.put("couponmoney", 0.0);
        m.put("totalprice", line.get("price"));
        m.put("status", 0);
        m.put("desc", "");
        return StubServer.ok(m);
    }

    /** Postage of one seller's goods to an address: free from FREE_POSTAGE_AMOUNT, else the highest fee. */
    private static double postage(double goods, double fee, Map<String, Object> address) {
        if (goods >= FREE_POSTAGE_AMOUNT) {
            return 0;
        }
        String area = String.valueOf(address.get("area"));
        boolean remote = area.startsWith("新疆") || area.startsWith("西藏");
        return fee + (remote ? 10 : 0);
    }

    /** Postage per seller (and the coupons) of the products for the chosen address. */
    private static Object editOrder(StubServer.Request r) {
        AccountRoutes.UserRec u = AccountRoutes.userOf(r);
        if (u == null) {
            return StubServer.fail(2, "用户未登录");
        }
        Map<String, Object> address = AccountRoutes.address(u.id, r.getInt("addressid", 0));
        if (address == null) {
            return StubServer.fail(1, "收货地址不存在");
        }
        JsonArray lines = jsonArray(r.get("attrlist"));
        Map<Integer, double[]> sellers = new LinkedHashMap<>();
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            Product p = PRODUCTS.get(line.has("productid") ? line.get("productid").getAsLong() : 0);
            if (p == null) {
                return StubServer.fail(1, "商品不存在");
            }
            double[] g = sellers.computeIfAbsent(p.sellerId, k -> new double[2]);
            g[0] += linePrice(line);
            g[1] = Math.max(g[1], p.postFee);
        }
        List<Object> postList = new ArrayList<>();
        for (Map.Entry<Integer, double[]> g : sellers.entrySet()) {
            Map<String, Object> post = new LinkedHashMap<>();
            post.put("sellerid", g.getKey());
            post.put("postprice", postage(g.getValue()[0], g.getValue()[1], address));
            postList.add(post);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("postlist", postList);
        m.put("couponlist", couponList(u.id, 1, lines));
        return StubServer.ok(m);
    }

    /**
     * usetype 2: the used coupons; else the others: state 1 usable, 3 expired, 0 not for these products
     * (a coupon of one product type, picked for an order without it).
     */
    private static List<Object> couponList(String userId, int useType, JsonArray lines) {
        List<String> types = new ArrayList<>();
        for (JsonElement e : lines) {
            Product p = PRODUCTS.get(e.getAsJsonObject().get("productid").getAsLong());
            if (p != null) {
                types.add(p.prodtype);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Coupon c : coupons(userId)) {
            if (c.used != (useType == 2)) {
                continue;
            }
            int state = c.used ? 2 : c.expired ? 3 : 1;
            if (state == 1 && useType == 1 && c.prodtype != null && !types.contains(c.prodtype)) {
                state = 0;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("sn", c.sn);
            m.put("name", c.name);
            m.put("money", c.money);
            m.put("amountlower", c.amountlower);
            m.put("endtime", c.endtime);
            m.put("remark", c.remark);
            m.put("state", state);
            out.add(m);
        }
        return out;
    }

    /** The coupon when it can take money off these goods, else null. */
    private static Coupon usableCoupon(String userId, String sn, double goods, List<String> types) {
        for (Coupon c : coupons(userId)) {
            if (c.sn.equals(sn) && !c.used && !c.expired && goods >= c.amountlower
                    && (c.prodtype == null || types.contains(c.prodtype))) {
                return c;
            }
        }
        return null;
    }

    private static Order newOrder(String userId, Map<String, Object> address, String payno, StubServer.Request r) {
        Order o = new Order();
        o.orderid = server.nextId();
        o.orderno = "LY" + o.orderid;
        o.payno = payno;
        o.userId = userId;
        o.created = AccountRoutes.now();
        o.address = address;
        o.request.putAll(r.params);
        return o;
    }

    /** One product bought at once (PreviewOrderActivity). */
    private static Object makeOrder(StubServer.Request r) {
        AccountRoutes.UserRec u = AccountRoutes.userOf(r);
        if (u == null) {
            return StubServer.fail(2, "用户未登录");
        }
        Product p = PRODUCTS.get(r.getLong("productid", 0));
        if (p == null || !p.inSale) {
            return StubServer.fail(1, "商品已下架");
        }
        Sku sku = p.sku(r.get("pvmap"));
        int number = r.getInt("number", 0);
        if (sku == null || number < 1) {
            return StubServer.fail(1, "商品规格或数量错误");
        }
        if (sku.quantity >= 0 && number > sku.quantity) {
            return StubServer.fail(1, "库存不足");
        }
        Map<String, Object> address = AccountRoutes.address(u.id, r.getInt("addressid", 0));
        if (address == null) {
            return StubServer.fail(1, "收货地址不存在");
        }
        Order o = newOrder(u.id, address, "P" + server.nextId(), r);
        CartItem item = new CartItem();
        item.cartid = server.nextId();
        item.productId = p.id;
        item.pv = r.get("pvmap");
        item.number = number;
        item.photocount = r.getInt("photocount", 0);
        item.workno = r.get("workno");
        item.createtime = o.created;
        item.uploadstatus = p.custom && PER_PHOTO_TYPES.contains(p.prodtype) ? 0 : 2;
        o.items.add(item);
        o.sellerId = p.sellerId;
        o.sellerName = p.sellerName;
        o.prodprice = round(unitPrice(p, sku, item.photocount) * number);
        o.postprice = postage(o.prodprice, p.postFee, address);
        Coupon coupon = r.get("coupons").isEmpty() ? null
                : usableCoupon(u.id, r.get("coupons"), o.prodprice, Collections.singletonList(p.prodtype));
        if (!r.get("coupons").isEmpty() && coupon == null) {
            return StubServer.fail(1, "红包不可用");
        }
        if (coupon != null) {
            coupon.used = true;
            o.coupon = coupon.sn;
            o.couponmoney = coupon.money;
        }
        o.totalprice = Math.max(0, round(o.prodprice + o.postprice - o.couponmoney));
        o.desc = r.get("desc");
        o.status = item.uploadstatus == 2 ? 2 : 0;
        ORDERS.put(o.orderid, o);
        return StubServer.ok(orderDetail(Collections.singletonList(o)));
    }

    /** The chosen cart lines ordered: one suborder per seller, paid together under one payno. */
    private static Object submitOrder(StubServer.Request r) {
        AccountRoutes.UserRec u = AccountRoutes.userOf(r);
        if (u == null) {
            return StubServer.fail(2, "用户未登录");
        }
        Map<String, Object> address = AccountRoutes.address(u.id, r.getInt("addressid", 0));
        if (address == null) {
            return StubServer.fail(1, "收货地址不存在");
        }
        List<CartItem> items = new ArrayList<>();
        for (String id : r.get("cartidlist").split(",")) {
            CartItem item = cartItem(u.id, parseLong(id));
            if (item == null || !isValid(item)) {
                return StubServer.fail(1, "购物车商品已失效");
            }
            items.add(item);
        }
        String payno = "P" + server.nextId();
        Map<Integer, Order> bySeller = new LinkedHashMap<>();
        List<String> types = new ArrayList<>();
        for (CartItem item : items) {
            Product p = PRODUCTS.get(item.productId);
            types.add(p.prodtype);
            Order o = bySeller.computeIfAbsent(p.sellerId, k -> newOrder(u.id, address, payno, r));
            o.sellerId = p.sellerId;
            o.sellerName = p.sellerName;
            o.items.add(item);
            o.prodprice = round(o.prodprice + unitPrice(p, p.sku(item.pv), item.photocount) * item.number);
            o.postprice = Math.max(o.postprice, p.postFee);
        }
        double goods = 0;
        for (Order o : bySeller.values()) {
            o.postprice = postage(o.prodprice, o.postprice, address);
            goods += o.prodprice;
        }
        Coupon coupon = r.get("coupons").isEmpty() ? null : usableCoupon(u.id, r.get("coupons"), goods, types);
        if (!r.get("coupons").isEmpty() && coupon == null) {
            return StubServer.fail(1, "红包不可用");
        }
        for (Order o : bySeller.values()) {
            if (coupon != null && !coupon.used) {
                coupon.used = true;
                o.coupon = coupon.sn;
                o.couponmoney = coupon.money;
            }
            o.totalprice = Math.max(0, round(o.prodprice + o.postprice - o.couponmoney));
            boolean uploaded = true;
            for (CartItem item : o.items) {
                uploaded &= item.uploadstatus == 2;
            }
            o.status = uploaded ? 2 : 0;
            ORDERS.put(o.orderid, o);
        }
        cart(u.id).removeAll(items);
        return StubServer.ok(orderDetail(new ArrayList<>(bySeller.values())));
    }

    /** The tabs: 0 all, 1 to pay (0-2), 2 to ship (3, 5), 3 to receive (6), 4 to review (7, not reviewed). */
    private static boolean inTab(Order o, int tab) {
        switch (tab) {
            case 1:
                return o.status <= 2;
            case 2:
                return o.status == 3 || o.status == 5;
            case 3:
                return o.status == 6;
            case 4:
                return o.status == 7 && !o.commented;
            default:
                return true;
        }
    }

    private static Object userOrders(StubServer.Request r) {
        AccountRoutes.UserRec u = AccountRoutes.userOf(r);
        if (u == null) {
            return StubServer.fail(2, "用户未登录");
        }
        long key = r.getLong("orderkey", 0);
        int count = r.getInt("count", 20);
        int tab = r.getInt("customstatus", 0);
        List<Object> out = new ArrayList<>();
        for (Order o : orders(u.id)) {
            if (out.size() >= count) {
                break;
            }
            if ((key == 0 || o.orderid < key) && inTab(o, tab)) {
                out.add(orderDetail(Collections.singletonList(o)));
            }
        }
        return StubServer.list(out);
    }

    private static Order order(String userId, long orderId) {
        Order o = ORDERS.get(orderId);
        return o != null && o.userId.equals(userId) ? o : null;
    }

    /** Hands out what the pay SDK needs for the orders under payno; the orders stay unpaid. */
    private static Object prepay(StubServer.Request r, boolean alipay) {
        AccountRoutes.UserRec u = AccountRoutes.userOf(r);
        if (u == null) {
            return StubServer.fail(2, "用户未登录");
        }
        String payno = r.get("payno");
        double amount = 0;
        int count = 0;
        MemberOrder member = MEMBER_ORDERS.get(payno);
        if (member != null && member.userId.equals(u.id)) {
            if (member.status != 0) {
                return StubServer.fail(1, "订单不可支付");
            }
            amount = member.price;
            count = 1;
        }
        for (Order o : orders(u.id)) {
            if (o.payno.equals(payno)) {
                if (o.status != 2) {
                    return StubServer.fail(1, "订单不可支付");
                }
                amount += o.totalprice;
                count++;
            }
        }
        if (count == 0) {
            return StubServer.fail(1, "订单不存在");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        if (alipay) {
            // The pay string holds only out_trade_no, total_amount and subject as plain pairs. A
            // real Alipay app-pay order string also carries app_id, method, timestamp and a sign,
            // and puts these three fields inside biz_content, so the Alipay SDK would not accept
            // this one as a payment order.
            m.put("paystr", "out_trade_no=" + payno + "&total_amount=" + money(amount) + "&subject=" + count + "件订单");
        } else {
            m.put("prepayid", "wx" + payno + "_" + server.nextId());
        }
        return StubServer.ok(m);
    }

    private static List<Map<String, Object>> statusFlow(Order o) {
        String[] titles = {"提交订单", "付款", "制作", "发货", "完成"};
        int done = o.status <= 2 ? 1 : o.status <= 5 ? 3 : o.status == 6 ? 4 : 5;
        List<Map<String, Object>> flow = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            Map<String, Object> s = new LinkedHashMap<>();
            s.put("title", titles[i]);
            s.put("desc", i == 0 ? o.created : "");
            s.put("flag", i < done ? 1 : 0);
            flow.add(s);
        }
        return flow;
    }

    /** Orders (one payno) as the app's OrderDetail reads them. */
    private static Map<String, Object> orderDetail(List<Order> orders) {
        Order first = orders.get(0);
        Map<String, Object> d = new LinkedHashMap<>();
        double prod = 0;
        double post = 0;
        double coupon = 0;
        double amount = 0;
        boolean canpay = false;
        List<Object> subs = new ArrayList<>();
        for (Order o : orders) {
            prod += o.prodprice;
            post += o.postprice;
            coupon += o.couponmoney;
            amount += o.totalprice;
            canpay |= o.status == 2;
            Map<String, Object> s = new LinkedHashMap<>();
            List<Object> lines = new ArrayList<>();
            for (CartItem i : o.items) {
                lines.add(cartProduct(i));
            }
            s.put("products", lines);
            s.put("seller", seller(o.sellerId, o.sellerName));
            s.put("prodprice", o.prodprice);
            s.put("postprice", o.postprice);
            s.put("couponmoney", o.couponmoney);
            s.put("totalprice", o.totalprice);
            s.put("desc", o.desc);
            s.put("status", o.status);
            s.put("statusinfo", STATUS_TEXT[o.status]);
            s.put("iscommented", o.commented ? 1 : 0);
            s.put("canpay", o.status == 2);
            s.put("orderid", o.orderid);
            s.put("orderno", o.orderno);
            s.put("notice", o.status == 2 ? "请尽快付款" : "");
            s.put("postername", o.postername);
            s.put("waycode", o.waycode);
            s.put("statusflow", statusFlow(o));
            subs.add(s);
        }
        d.put("orderno", first.orderno);
        d.put("payno", first.payno);
        d.put("created", first.created);
        d.put("username", first.address.get("username"));
        d.put("tel", first.address.get("tel"));
        d.put("area", first.address.get("area"));
        d.put("address", first.address.get("address"));
        d.put("postcode", first.address.get("code"));
        d.put("postprice", round(post));
        d.put("couponmoney", round(coupon));
        d.put("totalprice", round(prod + post));
        d.put("amount", round(amount));
        d.put("canpay", canpay);
        d.put("suborders", subs);
        return d;
    }

    /** A review of a received order, with its photos (image1..imageN). */
    private static Object addComment(StubServer.Request r) {
        AccountRoutes.UserRec u = AccountRoutes.userOf(r);
        if (u == null) {
            return StubServer.fail(2, "用户未登录");
        }
        Order o = order(u.id, r.getLong("orderid", 0));
        if (o == null || o.status != 7 || o.commented) {
            return StubServer.fail(1, "订单不可评价");
        }
        int star = r.getInt("star", 0);
        if (star < 1 || star > 5 || r.get("content").trim().isEmpty()) {
            return StubServer.fail(1, "评价内容错误");
        }
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", server.nextId());
        c.put("prodid", r.getLong("productid", 0));
        c.put("orderid", o.orderid);
        c.put("username", r.get("username"));
        c.put("userface", u.facepic);
        c.put("goodsname", r.get("goodsname"));
        c.put("content", r.get("content"));
        c.put("star", star);
        c.put("created", AccountRoutes.now());
        List<Object> images = new ArrayList<>();
        for (int i = 1; r.files.containsKey("image" + i); i++) {
            String name = c.get("id") + "_" + i + ".jpg";
            COMMENT_IMAGES.put(name, r.files.get("image" + i).data);
            Map<String, Object> img = new LinkedHashMap<>();
            img.put("id", server.nextId());
            img.put("pic", AccountRoutes.baseUrl(r) + "comment-img/" + name);
            img.put("smallpic", AccountRoutes.baseUrl(r) + "comment-img/" + name);
            images.add(img);
        }
        c.put("images", images);
        COMMENTS.add(c);
        o.commented = true;
        return StubServer.ok();
    }

    /** Reviews of a product, newest first, after the one whose id is cid (0 = first page). */
    private static Object comments(StubServer.Request r) {
        long prodId = r.getLong("prodid", 0);
        long cid = r.getLong("cid", 0);
        int count = r.getInt("count", 20);
        List<Object> out = new ArrayList<>();
        synchronized (COMMENTS) {
            for (int i = COMMENTS.size() - 1; i >= 0 && out.size() < count; i--) {
                Map<String, Object> c = COMMENTS.get(i);
                if (((Number) c.get("prodid")).longValue() == prodId && (cid == 0 || ((Number) c.get("id")).longValue() < cid)) {
                    out.add(c);
                }
            }
        }
        return StubServer.list(out);
    }

    // ---- helpers ----

    private static JsonArray jsonArray(String text) {
        if (text == null || !text.trim().startsWith("[")) {
            return new JsonArray();
        }
        return JsonParser.parseString(text).getAsJsonArray();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format(java.util.Locale.ROOT, "%.2f", v);
    }
}
