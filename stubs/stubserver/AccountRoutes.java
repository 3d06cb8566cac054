/*
 * Stand-in for the app's own server, account area (part of the server stand-in, see StubServer): users and
 * sign-in (SMS code, password, third-party ids), account info (form and v3 requests), nickname / signature /
 * phone / password changes, avatar upload, third-party binding, the wallet (balance, income and withdraw
 * records, guide words), delivery addresses and the user's favourites (userstows / addstow).
 * The SMS gateway is not here: a code "sent" by istelexist is kept for the phone number and a test reads it
 * with smsCodeOf(tel), as a user reads the SMS.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class AccountRoutes {

    /** One registered user. */
    public static class UserRec {
        public String id;
        public String tel = "";
        public String pwd = "";
        public String niname = "";
        public String usersign = "";
        public String facepic = "";
        public String session;
        public String wxUnionId = "";
        public String wxOpenId = "";
        public String qqId = "";
        public String weiboId = "";
        public final List<Map<String, Object>> addresses = new ArrayList<>();
        /** Favourites, newest last: cattype, itemid, key. */
        public final List<Map<String, Object>> stows = new ArrayList<>();
        public double balance;
        public double income;
        public double withdraw;
        public String rewardWords = "";
        /** Free screen recordings left for a non-member (the server's allowance for a new user). */
        public int remainRecCount = 3;
        public int rewardUnread;
        public final List<Map<String, Object>> incomes = new ArrayList<>();
        public final List<Map<String, Object>> withdraws = new ArrayList<>();
    }

    private static final Map<String, UserRec> USERS = new ConcurrentHashMap<>();
    private static final Map<String, String> SMS_CODES = new ConcurrentHashMap<>();
    private static final Map<String, byte[]> FACES = new ConcurrentHashMap<>();
    /** Item data of a favourite per cattype (the area that keeps those items registers it). */
    private static final Map<String, Function<Long, Map<String, Object>>> STOW_ITEMS = new ConcurrentHashMap<>();
    private static final Random RANDOM = new Random();
    private static StubServer server;

    private static final int MAX_NICKNAME_LENGTH = 20;
    private static final int MAX_SIGN_LENGTH = 60;

    public static void register(StubServer s) {
        server = s;
        s.route("api/service/istelexist", AccountRoutes::sendSmsCode);
        s.route("api/service/login", AccountRoutes::login);
        s.route("api/service/v3/user", AccountRoutes::v3User);
        s.route("api/service/userinfo", r -> withUser(r, u -> StubServer.ok(account(u, r))));
        s.route("api/service/isbindweixin", r -> withUser(r, u -> StubServer.ok(account(u, r))));
        s.route("api/service/modifyuserinfo", AccountRoutes::modifyUserInfo);
        s.route("api/service/uploaduserface", AccountRoutes::uploadFace);
        s.route("face/*", r -> FACES.get(r.path.substring(r.path.lastIndexOf('/') + 1)));
        s.route("api/service/sysconfig", AccountRoutes::sysConfig);
        s.route("api/service/bindaccount", AccountRoutes::bindAccount);
        s.route("api/service/unbindaccount", AccountRoutes::unbindAccount);
        s.route("api/service/userwallet", r -> withUser(r, AccountRoutes::wallet));
        s.route("api/service/modifyrewardwords", r -> withUser(r, u -> {
            u.rewardWords = r.get("words");
            return StubServer.ok();
        }));
        s.route("api/service/walletincome", r -> withUser(r, u -> page(u.incomes, r.getLong("key", 0), r.getInt("count", 20))));
        s.route("api/service/walletwithdraw", r -> withUser(r, u -> page(u.withdraws, r.getLong("key", 0), r.getInt("count", 20))));
        s.route("api/service/getaddress", r -> withUser(r, u -> StubServer.list(new ArrayList<>(u.addresses))));
        s.route("api/service/addaddress", r -> withUser(r, u -> saveAddress(u, r, null)));
        s.route("api/service/editaddress", r -> withUser(r, u -> {
            Map<String, Object> addr = findAddress(u, r.getInt("addressid", 0));
            return addr == null ? StubServer.fail(1, "地址不存在") : saveAddress(u, r, addr);
        }));
        s.route("api/service/deladdress", r -> withUser(r, u -> {
            Map<String, Object> addr = findAddress(u, r.getInt("addressid", 0));
            if (addr == null) {
                return StubServer.fail(1, "地址不存在");
            }
            synchronized (u) {
                u.addresses.remove(addr);
            }
            return StubServer.ok();
        }));
        s.route("api/service/ScreenRecCount", r -> withUser(r, u -> {
            // one recording made: counted off the free ones, never below 0
            u.remainRecCount = Math.max(0, u.remainRecCount - 1);
            return StubServer.ok();
        }));
        s.route("api/service/addstow", AccountRoutes::addStow);
        s.route("api/service/userstows", AccountRoutes::userStows);
    }

    // ---- accessors for the other areas and for tests ----

    /** Registers a user with a phone number and password (a test's own call); returns it. */
    public static UserRec register(String tel, String pwd, String niname) {
        UserRec u = newUser(niname);
        u.tel = tel == null ? "" : tel;
        u.pwd = pwd == null ? "" : pwd;
        return u;
    }

    /** The user the request is made for (its userid), or null. */
    public static UserRec userOf(StubServer.Request r) {
        return user(r.get("userid"));
    }

    public static UserRec user(String id) {
        return id == null ? null : USERS.get(id);
    }

    public static java.util.Collection<UserRec> users() {
        return USERS.values();
    }

    /** The last SMS code sent to a phone number (what the user reads on the phone), or null. */
    public static String smsCodeOf(String tel) {
        return SMS_CODES.get(tel);
    }

    /** Lets the area that keeps items of a cattype fill their favourite entries (title, pic, url ...). */
    public static void stowItems(String cattype, Function<Long, Map<String, Object>> items) {
        STOW_ITEMS.put(cattype, items);
    }

    public static boolean isStowed(String userId, String cattype, long itemId) {
        UserRec u = user(userId);
        return u != null && findStow(u, cattype, itemId) != null;
    }

    /** Adds or removes a favourite of the user (for areas with their own stow requests, e.g. AddWorkStow). */
    public static void setStow(String userId, String cattype, long itemId, boolean stowed) {
        UserRec u = user(userId);
        if (u == null) {
            return;
        }
        Map<String, Object> stow = findStow(u, cattype, itemId);
        synchronized (u.stows) {
            if (stowed && stow == null) {
                stow = new LinkedHashMap<>();
                stow.put("key", server.nextId());
                stow.put("cattype", cattype);
                stow.put("itemid", itemId);
                u.stows.add(stow);
            } else if (!stowed && stow != null) {
                u.stows.remove(stow);
            }
        }
    }

    /** Credits a reward (打赏) for one of the user's works to the wallet. */
    public static void addReward(String userId, double money, double serviceMoney, String workTitle, String fromUserId) {
        UserRec u = user(userId);
        UserRec from = user(fromUserId);
        Map<String, Object> rec = new LinkedHashMap<>();
        rec.put("sortkey", server.nextId());
        rec.put("reward_money", money);
        rec.put("service_money", serviceMoney);
        rec.put("real_money", money - serviceMoney);
        rec.put("createtime", now());
        rec.put("worktitle", workTitle);
        Map<String, Object> author = new LinkedHashMap<>();
        if (from != null) {
            author.put("openuid", from.id);
            author.put("niname", from.niname);
            author.put("facepic", from.facepic);
        }
        rec.put("from_user", author);
        synchronized (u) {
            u.incomes.add(rec);
            u.income += money - serviceMoney;
            u.balance += money - serviceMoney;
            u.rewardUnread++;
        }
    }

    // ---- routes ----

    private interface UserHandler {
        Object handle(UserRec u) throws Exception;
    }

    private static Object withUser(StubServer.Request r, UserHandler h) throws Exception {
        UserRec u = userOf(r);
        return u == null ? StubServer.fail(2, "用户未登录") : h.handle(u);
    }

    private static UserRec newUser(String niname) {
        UserRec u = new UserRec();
        u.id = String.valueOf(server.nextId());
        u.session = UUID.randomUUID().toString().replace("-", "");
        u.niname = niname == null ? "" : niname;
        USERS.put(u.id, u);
        return u;
    }

    private static UserRec findUser(java.util.function.Predicate<UserRec> p) {
        for (UserRec u : USERS.values()) {
            if (p.test(u)) {
                return u;
            }
        }
        return null;
    }

    private static Object sendSmsCode(StubServer.Request r) {
        String tel = r.get("tel");
        if (!tel.matches("1\\d{10}")) {
            return StubServer.fail(1, "手机号错误");
        }
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        SMS_CODES.put(tel, code);
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("exist", findUser(u -> tel.equals(u.tel)) == null ? 0 : 1);
        status.put("notice", "验证码已发送至" + tel.substring(0, 3) + "****" + tel.substring(7));
        return StubServer.ok(status);
    }

    private static boolean checkSmsCode(String tel, String code) {
        return !code.isEmpty() && code.equals(SMS_CODES.get(tel)) && SMS_CODES.remove(tel) != null;
    }

    private static Object login(StubServer.Request r) {
        String type = r.get("logintype");
        String tel = r.get("tel");
        UserRec u;
        switch (type) {
            case "pwd":
                u = findUser(x -> tel.equals(x.tel));
                if (u == null || u.pwd.isEmpty() || !u.pwd.equals(r.get("pwd"))) {
                    return StubServer.fail(1, "手机号或密码错误");
                }
                break;
            case "sms":
                if (!checkSmsCode(tel, r.get("code"))) {
                    return StubServer.fail(1, "验证码错误");
                }
                u = findUser(x -> tel.equals(x.tel));
                if (u == null) {
                    // first sign-in with this number registers it
                    u = newUser("用户" + tel.substring(tel.length() - 4));
                    u.tel = tel;
                }
                break;
            case "weixin":
            case "qq":
            case "weibo": {
                String id = r.get(thirdPartyKey(type));
                if (id.isEmpty()) {
                    return StubServer.fail(1, "授权信息错误");
                }
                u = findUser(x -> id.equals(thirdPartyId(x, type)));
                if (u == null) {
                    u = newUser(r.get("niname"));
                    setThirdPartyId(u, type, id, r.get("wx_openid"));
                }
                break;
            }
            default:
                return StubServer.fail(1, "不支持的登录方式");
        }
        u.session = UUID.randomUUID().toString().replace("-", "");
        return StubServer.ok(account(u, r));
    }

    /** v3: {"action", "data": Base64 of the params}; the reply's data is Base64 of the answer's JSON or text. */
    private static Object v3User(StubServer.Request r) {
        UserRec u = userOf(r);
        if (u == null) {
            return StubServer.fail(2, "用户未登录");
        }
        String text;
        if ("userinfo".equals(r.action)) {
            text = StubServer.GSON.toJson(account(u, r));
        } else if ("PersonalInfo".equals(r.action)) {
            StringBuilder sb = new StringBuilder();
            sb.append("用户ID: ").append(u.id).append('\n');
            sb.append("昵称: ").append(u.niname).append('\n');
            sb.append("个性签名: ").append(u.usersign).append('\n');
            sb.append("手机号: ").append(u.tel).append('\n');
            sb.append("头像: ").append(u.facepic).append('\n');
            sb.append("收货地址: ").append(u.addresses.size()).append('\n');
            for (Map<String, Object> a : u.addresses) {
                sb.append("  ").append(a.get("username")).append(' ').append(a.get("tel")).append(' ')
                        .append(a.get("area")).append(a.get("address")).append('\n');
            }
            text = sb.toString();
        } else {
            return StubServer.fail(1, "unknown action " + r.action);
        }
        return StubServer.ok(Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static Object modifyUserInfo(StubServer.Request r) {
        UserRec u = userOf(r);
        if (u == null) {
            return StubServer.fail(2, "用户未登录");
        }
        if (r.params.containsKey("nickname")) {
            String name = r.get("nickname").trim();
            if (name.isEmpty() || name.length() > MAX_NICKNAME_LENGTH) {
                return StubServer.fail(1, "昵称不合法");
            }
            u.niname = name;
        }
        if (r.params.containsKey("usersign")) {
            if (r.get("usersign").length() > MAX_SIGN_LENGTH) {
                return StubServer.fail(1, "签名太长");
            }
            u.usersign = r.get("usersign");
        }
        if (r.params.containsKey("tel")) {
            String tel = r.get("tel");
            if (!checkSmsCode(tel, r.get("code"))) {
                return StubServer.fail(1, "验证码错误");
            }
            if (r.params.containsKey("pwd")) {
                if (!tel.equals(u.tel)) {
                    return StubServer.fail(1, "手机号不符");
                }
                u.pwd = r.get("pwd");
            } else {
                UserRec other = findUser(x -> tel.equals(x.tel));
                if (other != null && other != u) {
                    return StubServer.fail(1, "该手机号已绑定其他账号");
                }
                u.tel = tel;
            }
        }
        return StubServer.ok();
    }

    private static Object uploadFace(StubServer.Request r) {
        UserRec u = userOf(r);
        if (u == null) {
            return StubServer.fail(2, "用户未登录");
        }
        StubServer.Upload image = r.files.get("image");
        if (image == null || image.data.length == 0) {
            return StubServer.fail(1, "没有图片");
        }
        String name = u.id + "_" + server.nextId() + ".jpg";
        FACES.put(name, image.data);
        u.facepic = baseUrl(r) + "face/" + name;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("facepic", u.facepic);
        data.put("bigfacepic", u.facepic);
        return StubServer.ok(data);
    }

    private static Object sysConfig(StubServer.Request r) {
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("reward_service", 1);
        c.put("must_bindtel", 0);
        c.put("regmode", 0);
        c.put("badwordnotice", "内容含有违禁词");
        c.put("withdraw_url", baseUrl(r) + "web/withdraw.html");
        c.put("withdrawMinAmount", 1.0);
        c.put("showtip_if_nopbwork", 1);
        return StubServer.ok(c);
    }

    /**
     * Binds a third-party id to the user. An id held by another account answers a ticket: the app asks the user,
     * and a second request with that ticket moves the binding.
     */
    private static Object bindAccount(StubServer.Request r) {
        UserRec u = userOf(r);
        if (u == null) {
            return StubServer.fail(2, "用户未登录");
        }
        String type = r.get("bindtype");
        String id = r.get(thirdPartyKey(type));
        if (thirdPartyKey(type).isEmpty() || id.isEmpty()) {
            return StubServer.fail(1, "绑定信息错误");
        }
        UserRec holder = findUser(x -> id.equals(thirdPartyId(x, type)));
        if (holder != null && holder != u) {
            String ticket = holder.id + ":" + type + ":" + id;
            if (!ticket.equals(r.get("ticket"))) {
                Map<String, Object> result = account(holder, r);
                result.put("ticket", ticket);
                return StubServer.ok(result);
            }
            setThirdPartyId(holder, type, "", "");
        }
        setThirdPartyId(u, type, id, r.get("wx_openid"));
        if (u.niname.isEmpty()) {
            u.niname = r.get("niname");
        }
        return StubServer.ok(account(u, r));
    }

    private static Object unbindAccount(StubServer.Request r) {
        UserRec u = userOf(r);
        if (u == null) {
            return StubServer.fail(2, "用户未登录");
        }
        String type = r.get("bindtype");
        if (thirdPartyKey(type).isEmpty() || thirdPartyId(u, type).isEmpty()) {
            return StubServer.fail(1, "未绑定");
        }
        if (u.tel.isEmpty() && countBindings(u) <= 1) {
            return StubServer.fail(1, "解绑后将无法登录，请先绑定手机");
        }
        setThirdPartyId(u, type, "", "");
        return StubServer.ok();
    }

    private static Object wallet(UserRec u) {
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("balance", u.balance);
        w.put("income", u.income);
        w.put("withdraw", u.withdraw);
        w.put("rewardwords", u.rewardWords);
        w.put("reward_unread_count", u.rewardUnread);
        u.rewardUnread = 0;
        return StubServer.ok(w);
    }

    /** Records newest first, after the record whose sortkey is key (0 = from the newest). */
    private static Object page(List<Map<String, Object>> records, long key, int count) {
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (records) {
            boolean started = key == 0;
            for (int i = records.size() - 1; i >= 0 && out.size() < count; i--) {
                Map<String, Object> rec = records.get(i);
                if (started) {
                    out.add(rec);
                } else if (((Number) rec.get("sortkey")).longValue() == key) {
                    started = true;
                }
            }
        }
        return StubServer.list(out);
    }

    private static Map<String, Object> findAddress(UserRec u, int id) {
        synchronized (u) {
            for (Map<String, Object> a : u.addresses) {
                if (((Number) a.get("id")).intValue() == id) {
                    return a;
                }
            }
        }
        return null;
    }

    /** Checks and stores an address; the reply of addaddress carries the new one. */
    private static Object saveAddress(UserRec u, StubServer.Request r, Map<String, Object> addr) {
        String name = r.get("username").trim();
        String tel = r.get("tel").trim();
        String address = r.get("address").trim();
        String area = r.get("area").trim();
        if (name.isEmpty() || address.isEmpty() || area.isEmpty()) {
            return StubServer.fail(1, "地址信息不完整");
        }
        if (!tel.matches("\\d{7,12}")) {
            return StubServer.fail(1, "电话号码错误");
        }
        boolean added = addr == null;
        if (added) {
            addr = new LinkedHashMap<>();
            addr.put("id", (int) server.nextId());
        }
        addr.put("username", name);
        addr.put("tel", tel);
        addr.put("address", address);
        addr.put("area", area);
        addr.put("code", r.get("code"));
        addr.put("regionid", r.getInt("regionid", 0));
        addr.put("provincecode", r.get("provincecode"));
        addr.put("citycode", r.get("citycode"));
        addr.put("towncode", r.get("towncode"));
        addr.put("isdefault", 0);
        if (added) {
            synchronized (u) {
                u.addresses.add(addr);
            }
            return StubServer.ok(addr);
        }
        return StubServer.ok();
    }

    /** Adds an address to the user's book (a test's own call); returns its id. */
    public static int addAddress(String userId, String username, String tel, String area, String address) {
        UserRec u = user(userId);
        Map<String, Object> addr = new LinkedHashMap<>();
        addr.put("id", (int) server.nextId());
        addr.put("username", username);
        addr.put("tel", tel);
        addr.put("area", area);
        addr.put("address", address);
        addr.put("code", "");
        addr.put("regionid", 0);
        addr.put("isdefault", 0);
        synchronized (u) {
            u.addresses.add(addr);
        }
        return (Integer) addr.get("id");
    }

    /** The address an order is sent to, or null when it is not one of the user's. */
    public static Map<String, Object> address(String userId, int addressId) {
        UserRec u = user(userId);
        return u == null ? null : findAddress(u, addressId);
    }

    private static Map<String, Object> findStow(UserRec u, String cattype, long itemId) {
        synchronized (u.stows) {
            for (Map<String, Object> s : u.stows) {
                if (cattype.equals(s.get("cattype")) && ((Number) s.get("itemid")).longValue() == itemId) {
                    return s;
                }
            }
        }
        return null;
    }

    private static Object addStow(StubServer.Request r) {
        UserRec u = userOf(r);
        if (u == null) {
            return StubServer.fail(2, "用户未登录");
        }
        String cattype = r.get("cattype");
        long itemId = r.getLong("itemid", 0);
        if (cattype.isEmpty() || itemId <= 0) {
            return StubServer.fail(1, "参数错误");
        }
        setStow(u.id, cattype, itemId, r.getInt("isadd", 0) > 0);
        return StubServer.ok();
    }

    /** The user's favourites of one cattype, newest first, after the one whose key is given (0 = first page). */
    private static Object userStows(StubServer.Request r) {
        UserRec u = userOf(r);
        if (u == null) {
            return StubServer.fail(2, "用户未登录");
        }
        String cattype = r.get("cattype");
        if (cattype.startsWith("tpl_")) {
            // template favourites are kept by the template area, listed as plain template numbers
            return StubServer.list(TemplateRoutes.stowedTemplates(u.id, cattype.substring(4)));
        }
        long key = r.getLong("key", 0);
        int count = r.getInt("count", 20);
        Function<Long, Map<String, Object>> items = STOW_ITEMS.get(cattype);
        List<Map<String, Object>> out = new ArrayList<>();
        synchronized (u.stows) {
            boolean started = key == 0;
            for (int i = u.stows.size() - 1; i >= 0 && out.size() < count; i--) {
                Map<String, Object> s = u.stows.get(i);
                if (!cattype.equals(s.get("cattype"))) {
                    continue;
                }
                if (!started) {
                    started = ((Number) s.get("key")).longValue() == key;
                    continue;
                }
                Map<String, Object> item = new LinkedHashMap<>();
                Map<String, Object> data = items == null ? null : items.apply(((Number) s.get("itemid")).longValue());
                if (data != null) {
                    item.putAll(data);
                }
                item.putAll(s);
                item.put("stowed", 1);
                out.add(item);
            }
        }
        return StubServer.list(out);
    }

    // ---- helpers ----

    /** The user as the app's Account / User read it. */
    static Map<String, Object> account(UserRec u, StubServer.Request r) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("id", u.id);
        a.put("xmid", u.id);
        a.put("niname", u.niname);
        a.put("tel", u.tel);
        a.put("isset_pwd", u.pwd.isEmpty() ? 0 : 1);
        a.put("usersign", u.usersign);
        a.put("session", u.session);
        a.put("facepic", u.facepic);
        a.put("bigfacepic", u.facepic);
        a.put("openuid", u.id);
        a.put("usertype", 1);
        a.put("unionid", u.wxUnionId);
        a.put("memberurl", baseUrl(r) + "web/member.html");
        a.put("ismember", 0);
        a.put("isbind", u.wxUnionId.isEmpty() ? 0 : 1);
        a.put("isbind_weixin", u.wxUnionId.isEmpty() ? 0 : 1);
        a.put("isbind_qq", u.qqId.isEmpty() ? 0 : 1);
        a.put("isbind_weibo", u.weiboId.isEmpty() ? 0 : 1);
        a.put("issubmit_tel", u.tel.isEmpty() ? 0 : 1);
        a.put("remain_rec_count", u.remainRecCount);
        return a;
    }

    private static String thirdPartyKey(String type) {
        switch (type) {
            case "weixin":
                return "wx_unionid";
            case "qq":
                return "qq_id";
            case "weibo":
                return "weibo_id";
            default:
                return "";
        }
    }

    private static String thirdPartyId(UserRec u, String type) {
        switch (type) {
            case "weixin":
                return u.wxUnionId;
            case "qq":
                return u.qqId;
            case "weibo":
                return u.weiboId;
            default:
                return "";
        }
    }

    private static void setThirdPartyId(UserRec u, String type, String id, String openId) {
        switch (type) {
            case "weixin":
                u.wxUnionId = id;
                u.wxOpenId = openId;
                break;
            case "qq":
                u.qqId = id;
                break;
            case "weibo":
                u.weiboId = id;
                break;
        }
    }

    private static int countBindings(UserRec u) {
        return (u.wxUnionId.isEmpty() ? 0 : 1) + (u.qqId.isEmpty() ? 0 : 1) + (u.weiboId.isEmpty() ? 0 : 1);
    }

    /** This server's address as the request reached it. */
    static String baseUrl(StubServer.Request r) {
        String host = r.headers.get("host");
        return host == null ? server.baseUrl : "http://" + host + "/";
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }
}
