/*
 * Stand-in for the app's own server (not available here), community area: circles, follows, users' pages,
 * community works (lists, detail, likes, favourites, shares, "make the same"), comments / replies / their likes,
 * the messages these actions leave for the owner and their unread counts.
 * Users are AccountRoutes' (a user's openuid is their id); a work gets here when it is contributed to a circle
 * (its fields from WorksRoutes.workOf) or published (publish(), by WorksRoutes or a test).
 * A user's favourite works are kept with their other favourites (AccountRoutes, cattype "work").
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SocialRoutes {
    /** Keys of a work record that are the server's own bookkeeping, never sent as they are. */
    private static final Set<String> INTERNAL = new HashSet<>(Arrays.asList("userid", "circleid", "listed", "seq",
            "likes", "stows", "shares", "views", "created"));

    static final Map<Integer, Map<String, Object>> circles = new LinkedHashMap<>();
    static final Map<String, Map<String, Object>> works = new LinkedHashMap<>();
    static final Map<Long, Map<String, Object>> comments = new LinkedHashMap<>();
    /** follower userid -> (followed userid -> key of the follow) */
    static final Map<String, Map<String, Long>> follows = new LinkedHashMap<>();
    /** userid -> followed circle ids */
    static final Map<String, Set<Integer>> circleFollows = new LinkedHashMap<>();
    static final List<Map<String, Object>> messages = new ArrayList<>();

    private static StubServer server;
    private static long lastKey;

    public static void register(StubServer s) {
        server = s;
        synchronized (SocialRoutes.class) {
            if (circles.isEmpty()) {
                addCircle("旅行", "一路走一路拍");
                addCircle("美食", "好吃的都在这里");
                addCircle("亲子", "记录孩子的每一天");
            }
        }
        // circles
        s.route("api/service/AllCircles", r -> sync(() -> StubServer.list(circlesFor(viewer(r), null))));
        s.route("api/service/UserCircles", r -> sync(() -> userCircles(r)));
        s.route("api/service/CircleInfo", r -> sync(() -> circleInfo(r)));
        s.route("api/service/ContributeWork", r -> sync(() -> contribute(r)));
        s.route("api/service/AddFollow", r -> sync(() -> addFollow(r)));
        // users
        s.route("api/service/AuthorInfo", r -> sync(() -> authorInfo(r)));
        s.route("api/service/UserFans", r -> sync(() -> userList(r, true)));
        s.route("api/service/UserFollowings", r -> sync(() -> userList(r, false)));
        s.route("api/service/SearchUser", r -> sync(() -> searchUser(r)));
        // community works
        s.route("api/service/HotWorks", r -> sync(() -> hotWorks(r)));
        s.route("api/service/FirstPageHotWorks", r -> sync(() -> hotWorks(r)));
        s.route("api/service/FollowingWorks", r -> sync(() -> followingWorks(r)));
        s.route("api/service/CircleWorks", r -> sync(() -> circleWorks(r)));
        s.route("api/service/AuthorWorks", r -> sync(() -> authorWorks(r)));
        s.route("api/service/SearchSocialWorks", r -> sync(() -> searchWorks(r)));
        s.route("api/service/getsocialworkinfo", r -> sync(() -> workInfo(r)));
        s.route("api/service/AddShare", r -> sync(() -> addShare(r)));
        s.route("api/service/AddWorkStow", r -> sync(() -> addStow(r)));
        s.route("api/service/CopyWork", r -> sync(() -> copyWork(r)));
        // comments, likes
        s.route("api/service/workcomments", r -> sync(() -> workComments(r)));
        s.route("api/service/commentinfo", r -> sync(() -> commentInfo(r)));
        s.route("api/service/addworkcomment", r -> sync(() -> addComment(r)));
        s.route("api/service/delcomment", r -> sync(() -> deleteComment(r)));
        s.route("api/service/addlike", r -> sync(() -> addLike(r)));
        s.route("api/service/worklikes", r -> sync(() -> workLikes(r)));
        // messages
        s.route("api/service/msglist", r -> sync(() -> messageList(r)));
        s.route("api/service/msgcount", r -> sync(() -> messageCount(r)));
        // a user's favourite works (api/service/userstows, cattype "work") are listed by AccountRoutes
        AccountRoutes.stowItems("work", id -> {
            synchronized (SocialRoutes.class) {
                for (Map<String, Object> w : works.values()) {
                    if (num(w.get("workid")) == id) {
                        return workView(w, "");
                    }
                }
                return null;
            }
        });
    }

    private interface Answer {
        Object get() throws Exception;
    }

    private static Object sync(Answer a) throws Exception {
        synchronized (SocialRoutes.class) {
            return a.get();
        }
    }

    // ---- data that tests and other areas put in ----

    /** A new circle with its two categories (hot, new). */
    public static synchronized Map<String, Object> addCircle(String title, String subtitle) {
        int id = circles.size() + 1;
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", id);
        c.put("title", title);
        c.put("subtitle", subtitle);
        c.put("coverpic", "");
        c.put("sharepic", "");
        c.put("notice", "欢迎来到" + title);
        c.put("cats", Arrays.asList(cat(id * 10 + 1, "热门"), cat(id * 10 + 2, "最新")));
        circles.put(id, c);
        return c;
    }

    private static Map<String, Object> cat(long id, String title) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("catid", id);
        m.put("title", title);
        return m;
    }

    /**
     * A work shown in the community: the work in WorksItem/SocialWorksMode keys plus "userid" (its owner),
     * optionally "circleid" and "content"/"music"/"templateno" (what "make the same" copies).
     */
    public static synchronized Map<String, Object> publish(Map<String, Object> work) {
        Map<String, Object> rec = record(String.valueOf(work.get("workno")), work);
        rec.put("listed", true);
        return rec;
    }

    /** The community's record of a work (its fields, "circleid", "userid" ...), or null. */
    public static synchronized Map<String, Object> workOf(String workNo) {
        return works.get(workNo);
    }

    /** The comments of a work, oldest first (each with its "replies" and "likes"). */
    public static synchronized List<Map<String, Object>> commentsOf(String workNo) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : comments.values()) {
            if (workNo.equals(c.get("workno"))) {
                list.add(c);
            }
        }
        return list;
    }

    // ---- users (AccountRoutes) ----

    static AccountRoutes.UserRec userById(String userId) {
        return userId == null || userId.isEmpty() ? null : AccountRoutes.user(userId);
    }

    /** A user's openuid is their id (as AccountRoutes answers it). */
    private static String userIdOfOpenUid(String openUid) {
        return userById(openUid) == null ? null : openUid;
    }

    /** The user making the request: the userid field, else the user named in the X-XM-Sign header. */
    static String viewer(StubServer.Request r) {
        String id = r.get("userid");
        if (id.isEmpty()) {
            String[] sign = r.headers.getOrDefault("x-xm-sign", "").split(":");
            id = sign.length > 3 ? sign[3] : "";
        }
        return id;
    }

    /** 0 none, 1 a follows b, 2 both follow each other. */
    private static int followState(String a, String b) {
        if (a.isEmpty() || !following(a).containsKey(b)) {
            return 0;
        }
        return following(b).containsKey(a) ? 2 : 1;
    }

    private static Map<String, Long> following(String userId) {
        return follows.computeIfAbsent(userId, k -> new LinkedHashMap<>());
    }

    private static List<String> fansOf(String userId) {
        List<String> fans = new ArrayList<>();
        for (Map.Entry<String, Map<String, Long>> e : follows.entrySet()) {
            if (e.getValue().containsKey(userId)) {
                fans.add(e.getKey());
            }
        }
        return fans;
    }

    /** A user as the app's AuthorBean reads it, seen by viewer. */
    static Map<String, Object> author(String userId, String viewer) {
        AccountRoutes.UserRec u = userById(userId);
        if (u == null) {
            return null;
        }
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("openuid", u.id);
        a.put("niname", u.niname);
        a.put("facepic", u.facepic);
        a.put("usersign", u.usersign);
        a.put("usertype", 1);
        a.put("ismember", 0);
        a.put("fans_count", fansOf(userId).size());
        a.put("follow_user_count", following(userId).size());
        a.put("follow_circle_count", circleFollows.getOrDefault(userId, Collections.emptySet()).size());
        a.put("followstatus", followState(viewer, userId));
        return a;
    }

    // ---- circles ----

    private static Map<String, Object> circle(int id, String viewer) {
        Map<String, Object> c = circles.get(id);
        if (c == null) {
            return null;
        }
        Map<String, Object> v = new LinkedHashMap<>(c);
        int followers = 0;
        for (Set<Integer> s : circleFollows.values()) {
            followers += s.contains(id) ? 1 : 0;
        }
        int count = 0, today = 0;
        String day = time(System.currentTimeMillis()).substring(0, 10);
        for (Map<String, Object> w : works.values()) {
            if (isListed(w) && num(w.get("circleid")) == id) {
                count++;
                today += str(w.get("createtime")).startsWith(day) ? 1 : 0;
            }
        }
        v.put("followcount", followers);
        v.put("workcount", count);
        v.put("workcount_today", today);
        v.put("followstatus", circleFollows.getOrDefault(viewer, Collections.emptySet()).contains(id) ? 1 : 0);
        return v;
    }

    /** Every circle (followed == null), or the ones the viewer follows / does not follow. */
    private static List<Map<String, Object>> circlesFor(String viewer, Boolean followed) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int id : circles.keySet()) {
            Map<String, Object> c = circle(id, viewer);
            if (followed == null || followed == (num(c.get("followstatus")) > 0)) {
                list.add(c);
            }
        }
        return list;
    }

    private static Object userCircles(StubServer.Request r) {
        String viewer = viewer(r);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("recommendlist", circlesFor(viewer, false));
        data.put("circlelist", circlesFor(viewer, true));
        return StubServer.ok(data);
    }

    private static Object circleInfo(StubServer.Request r) {
        Map<String, Object> c = circle(r.getInt("circleid", 0), viewer(r));
        return c == null ? StubServer.fail(1, "圈子不存在") : StubServer.ok(c);
    }

    private static Object contribute(StubServer.Request r) {
        String viewer = viewer(r);
        if (userById(viewer) == null) {
            return StubServer.fail(1, "请先登录");
        }
        int circleId = r.getInt("circleid", 0);
        if (!circles.containsKey(circleId)) {
            return StubServer.fail(1, "圈子不存在");
        }
        Map<String, Object> w = find(r.get("workno"));
        if (w == null) {
            return StubServer.fail(1, "作品不存在");
        }
        if (!viewer.equals(str(w.get("userid")))) {
            return StubServer.fail(1, "只能投稿自己的作品");
        }
        w.put("circleid", circleId);
        w.put("listed", true);
        return StubServer.ok();
    }

    private static Object addFollow(StubServer.Request r) {
        String viewer = viewer(r);
        if (userById(viewer) == null) {
            return StubServer.fail(1, "请先登录");
        }
        boolean follow = r.getInt("isfollow", 1) == 1;
        Map<String, Object> info = new LinkedHashMap<>();
        int circleId = r.getInt("followto_circleid", 0);
        if (circleId > 0) {
            if (!circles.containsKey(circleId)) {
                return StubServer.fail(1, "圈子不存在");
            }
            Set<Integer> mine = circleFollows.computeIfAbsent(viewer, k -> new HashSet<>());
            if (follow) {
                mine.add(circleId);
            } else {
                mine.remove(circleId);
            }
            Map<String, Object> c = circle(circleId, viewer);
            info.put("followstatus", c.get("followstatus"));
            info.put("followcount", c.get("followcount"));
            return StubServer.ok(info);
        }
        String target = userIdOfOpenUid(r.get("followto_openuid"));
        if (target == null) {
            return StubServer.fail(1, "用户不存在");
        }
        if (target.equals(viewer)) {
            return StubServer.fail(1, "不能关注自己");
        }
        if (follow) {
            if (!following(viewer).containsKey(target)) {
                following(viewer).put(target, nextKey());
                message(target, viewer, 4, 0, null, null, null);
            }
        } else {
            following(viewer).remove(target);
        }
        info.put("followstatus", followState(viewer, target));
        info.put("followcount", fansOf(target).size());
        return StubServer.ok(info);
    }

    // ---- users' pages ----

    private static Object authorInfo(StubServer.Request r) {
        String id = userIdOfOpenUid(r.get("author_openuid"));
        Map<String, Object> a = id == null ? null : author(id, viewer(r));
        return a == null ? StubServer.fail(1, "用户不存在") : StubServer.ok(a);
    }

    private static Object userList(StubServer.Request r, boolean fans) {
        String id = userIdOfOpenUid(r.get("ta_openuid"));
        if (id == null) {
            return StubServer.fail(1, "用户不存在");
        }
        String viewer = viewer(r);
        List<Map<String, Object>> list = new ArrayList<>();
        if (fans) {
            for (String fan : fansOf(id)) {
                list.add(withKey(author(fan, viewer), following(fan).get(id)));
            }
        } else {
            for (Map.Entry<String, Long> e : following(id).entrySet()) {
                list.add(withKey(author(e.getKey(), viewer), e.getValue()));
            }
        }
        list.removeIf(m -> m.get("openuid") == null);
        list.sort(Comparator.comparingLong((Map<String, Object> m) -> num(m.get("sortkey"))).reversed());
        return page(list, r);
    }

    private static Object searchUser(StubServer.Request r) {
        String keyword = r.get("keyword").trim();
        if (keyword.isEmpty()) {
            return StubServer.fail(1, "请输入要搜索的用户昵称");
        }
        String viewer = viewer(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (AccountRoutes.UserRec u : AccountRoutes.users()) {
            if (u.niname.contains(keyword)) {
                list.add(author(u.id, viewer));
            }
        }
        return page(ranked(list), r);
    }

    // ---- community works ----

    private static boolean isListed(Map<String, Object> w) {
        return Boolean.TRUE.equals(w.get("listed")) && num(w.get("isdel")) == 0;
    }

    /** The record of a work, made from WorksRoutes' work (or the given fields) the first time it is asked for. */
    private static Map<String, Object> record(String workNo, Map<String, Object> fields) {
        Map<String, Object> rec = works.get(workNo);
        if (rec == null) {
            rec = new LinkedHashMap<>();
            rec.put("workno", workNo);
            rec.put("workid", server.nextId());
            long key = nextKey();
            rec.put("seq", key);
            rec.put("created", key);
            rec.put("createtime", time(key));
            rec.put("allowcomment", 1);
            rec.put("likes", new LinkedHashMap<String, Long>());
            rec.put("stows", new LinkedHashMap<String, Long>());
            rec.put("shares", 0);
            rec.put("views", 0);
            works.put(workNo, rec);
        }
        if (fields != null) {
            rec.putAll(fields);
        }
        return rec;
    }

    private static Map<String, Object> find(String workNo) {
        if (workNo == null || workNo.isEmpty()) {
            return null;
        }
        if (!works.containsKey(workNo)) {
            Map<String, Object> w = WorksRoutes.workOf(workNo);
            if (w == null || !w.containsKey("userid")) {
                return null;
            }
            return record(workNo, new LinkedHashMap<>(w));
        }
        return works.get(workNo);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Long> likes(Map<String, Object> w) {
        return (Map<String, Long>) w.get("likes");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Long> stows(Map<String, Object> w) {
        return (Map<String, Long>) w.get("stows");
    }

    private static int commentCount(String workNo) {
        int n = 0;
        for (Map<String, Object> c : comments.values()) {
            if (workNo.equals(c.get("workno")) && !Boolean.TRUE.equals(c.get("deleted"))) {
                n += 1 + liveReplies(c).size();
            }
        }
        return n;
    }

    /** A work as SocialWorksMode reads it, seen by viewer. */
    static Map<String, Object> workView(Map<String, Object> w, String viewer) {
        Map<String, Object> v = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : w.entrySet()) {
            if (!INTERNAL.contains(e.getKey())) {
                v.put(e.getKey(), e.getValue());
            }
        }
        String workNo = str(w.get("workno"));
        v.put("sortkey", w.get("seq"));
        v.put("format_createtime", str(w.get("createtime")).length() >= 16 ? str(w.get("createtime")).substring(5, 16) : "");
        v.put("likecount", likes(w).size());
        v.put("likestatus", likes(w).containsKey(viewer) ? 1 : 0);
        v.put("stowcount", stows(w).size());
        v.put("stowstatus", stows(w).containsKey(viewer) ? 1 : 0);
        v.put("sharecount", w.get("shares"));
        v.put("viewcount", w.get("views"));
        v.put("commentcount", commentCount(workNo));
        v.put("pub_state", isListed(w) ? 0 : 1);
        int circleId = (int) num(w.get("circleid"));
        if (circleId > 0) {
            v.put("circle", circle(circleId, viewer));
        }
        Map<String, Object> author = author(str(w.get("userid")), viewer);
        if (author != null) {
            v.put("author", author);
        }
        return v;
    }

    /** A work as the app's WorksItem reads it inside a message or comment (quote.work), with its author. */
    private static Map<String, Object> workBrief(Map<String, Object> w, String viewer) {
        Map<String, Object> b = new LinkedHashMap<>();
        for (String k : new String[]{"workno", "title", "coverpic", "workurl", "isdel"}) {
            if (w.get(k) != null) {
                b.put(k, w.get(k));
            }
        }
        Map<String, Object> author = author(str(w.get("userid")), viewer);
        if (author != null) {
            b.put("author", author);
        }
        return b;
    }

    /** Once its owner's delete (WorksRoutes' delwork) answered ok, the work reads isdel 1 wherever it is quoted. */
    @SuppressWarnings("unchecked")
    static synchronized Object deleted(String workNo, Object answer) {
        Map<String, Object> w = works.get(workNo);
        if (w != null && Integer.valueOf(0).equals(((Map<String, Object>) answer).get("result"))) {
            w.put("isdel", 1);
        }
        return answer;
    }

    private static List<Map<String, Object>> listedViews(String viewer, java.util.function.Predicate<Map<String, Object>> which) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> w : works.values()) {
            if (isListed(w) && which.test(w)) {
                list.add(workView(w, viewer));
            }
        }
        list.sort(Comparator.comparingLong((Map<String, Object> m) -> num(m.get("sortkey"))).reversed());
        return list;
    }

    /** Most liked and commented first; their sort keys become ranks so that paging by key still works. */
    private static List<Map<String, Object>> hottest(List<Map<String, Object>> list) {
        list.sort(Comparator.comparingLong((Map<String, Object> m) -> num(m.get("likecount")) * 2 + num(m.get("commentcount"))
                + num(m.get("stowcount"))).reversed());
        return ranked(list);
    }

    private static List<Map<String, Object>> ranked(List<Map<String, Object>> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).put("sortkey", (long) (list.size() - i));
        }
        return list;
    }

    private static Object hotWorks(StubServer.Request r) {
        return page(hottest(listedViews(viewer(r), w -> true)), r);
    }

    private static Object followingWorks(StubServer.Request r) {
        String viewer = viewer(r);
        if (userById(viewer) == null) {
            return StubServer.fail(1, "请先登录");
        }
        Set<String> authors = following(viewer).keySet();
        return page(listedViews(viewer, w -> authors.contains(str(w.get("userid")))), r);
    }

    private static Object circleWorks(StubServer.Request r) {
        int circleId = r.getInt("circleid", 0);
        Map<String, Object> c = circles.get(circleId);
        if (c == null) {
            return StubServer.fail(1, "圈子不存在");
        }
        List<Map<String, Object>> list = listedViews(viewer(r), w -> num(w.get("circleid")) == circleId);
        long hotCat = circleId * 10L + 1;
        return page(r.getLong("catid", 0) == hotCat ? hottest(list) : list, r);
    }

    private static Object authorWorks(StubServer.Request r) {
        String id = userIdOfOpenUid(r.get("author_openuid"));
        if (id == null) {
            return StubServer.fail(1, "用户不存在");
        }
        return page(listedViews(viewer(r), w -> id.equals(str(w.get("userid")))), r);
    }

    private static Object searchWorks(StubServer.Request r) {
        String keyword = r.get("keyword").trim();
        return page(listedViews(viewer(r), w -> !keyword.isEmpty()
                && (str(w.get("title")).contains(keyword) || str(w.get("workdesc")).contains(keyword))), r);
    }

    private static Object workInfo(StubServer.Request r) {
        Map<String, Object> w = find(r.get("workno"));
        if (w == null) {
            return StubServer.fail(1, "作品不存在");
        }
        w.put("views", num(w.get("views")) + 1);
        return StubServer.ok(workView(w, viewer(r)));
    }

    private static Object addShare(StubServer.Request r) {
        Map<String, Object> w = find(r.get("workno"));
        if (w == null) {
            return StubServer.fail(1, "作品不存在");
        }
        w.put("shares", num(w.get("shares")) + 1);
        message(str(w.get("userid")), viewer(r), 16, 12, null, w, null);
        return StubServer.ok();
    }

    private static Object addStow(StubServer.Request r) {
        String viewer = viewer(r);
        if (userById(viewer) == null) {
            return StubServer.fail(1, "请先登录");
        }
        Map<String, Object> w = find(r.get("workno"));
        if (w == null) {
            return StubServer.fail(1, "作品不存在");
        }
        boolean stow = r.getInt("isstow", 1) == 1;
        if (stow && !stows(w).containsKey(viewer)) {
            stows(w).put(viewer, nextKey());
            message(str(w.get("userid")), viewer, 16, 13, null, w, null);
        } else if (!stow) {
            stows(w).remove(viewer);
        }
        // the user's favourites (cattype "work") that AccountRoutes lists
        AccountRoutes.setStow(viewer, "work", num(w.get("workid")), stow);
        return StubServer.ok();
    }

    private static Object copyWork(StubServer.Request r) {
        String viewer = viewer(r);
        if (userById(viewer) == null) {
            return StubServer.fail(1, "请先登录");
        }
        Map<String, Object> w = find(r.get("workno"));
        if (w == null) {
            return StubServer.fail(1, "作品不存在");
        }
        if (num(w.get("copy_permission")) <= 0 && !viewer.equals(str(w.get("userid")))) {
            return StubServer.fail(1, "作者未开放做同款");
        }
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("templateno", str(w.get("templateno")));
        t.put("title", str(w.get("title")));
        t.put("coverpic", str(w.get("coverpic")));
        t.put("coverpicOrig", str(w.get("coverpic_orig")));
        t.put("coverpicid", w.get("coverpicid") == null ? 0 : w.get("coverpicid"));
        t.put("tname", str(w.get("tname")));
        t.put("memberlevel", w.get("memberlevel") == null ? 0 : w.get("memberlevel"));
        if (w.get("music") != null) {
            t.put("music", w.get("music"));
        }
        // copytype 1 keeps the template and music only: the pictures and texts stay the author's
        List<Object> content = new ArrayList<>();
        if (w.get("content") instanceof List && r.getInt("copytype", 2) == 2) {
            content.addAll((List<?>) w.get("content"));
        }
        t.put("content", content);
        return StubServer.ok(t);
    }

    // ---- comments and likes ----

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> replies(Map<String, Object> c) {
        return (List<Map<String, Object>>) c.get("replies");
    }

    private static List<Map<String, Object>> liveReplies(Map<String, Object> c) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> reply : replies(c)) {
            if (!Boolean.TRUE.equals(reply.get("deleted"))) {
                list.add(reply);
            }
        }
        return list;
    }

    /** 1 = the viewer may delete it (its writer or the work's owner). */
    private static int opRight(Map<String, Object> item, Map<String, Object> work, String viewer) {
        return !viewer.isEmpty() && (viewer.equals(item.get("userid")) || viewer.equals(str(work.get("userid")))) ? 1 : 0;
    }

    private static Map<String, Object> replyView(Map<String, Object> reply, Map<String, Object> work, String viewer) {
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("commentid", reply.get("commentid"));
        v.put("replyid", reply.get("replyid"));
        v.put("replytype", reply.get("replytype"));
        v.put("content", reply.get("content"));
        v.put("from_user", author(str(reply.get("userid")), viewer));
        v.put("to_user", author(str(reply.get("touserid")), viewer));
        v.put("createtime", reply.get("createtime"));
        v.put("likecount", likes(reply).size());
        v.put("likestatus", likes(reply).containsKey(viewer) ? 1 : 0);
        v.put("opright", opRight(reply, work, viewer));
        return v;
    }

    /** A comment as FeedComment reads it, with the replies after replyKey (at most count of them). */
    private static Map<String, Object> commentView(Map<String, Object> c, String viewer, long replyKey, int count) {
        Map<String, Object> work = works.get(str(c.get("workno")));
        Map<String, Object> v = new LinkedHashMap<>();
        v.put("commentid", c.get("commentid"));
        v.put("content", c.get("content"));
        v.put("from_user", author(str(c.get("userid")), viewer));
        v.put("to_user", author(str(work.get("userid")), viewer));
        v.put("createtime", c.get("createtime"));
        v.put("updatetime", c.get("updatetime"));
        v.put("likecount", likes(c).size());
        v.put("likestatus", likes(c).containsKey(viewer) ? 1 : 0);
        List<Map<String, Object>> live = liveReplies(c);
        v.put("replycount", live.size());
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> reply : live) {
            if (num(reply.get("replyid")) > replyKey && list.size() < count) {
                list.add(replyView(reply, work, viewer));
            }
        }
        v.put("replylist", list);
        v.put("work", workBrief(work, viewer));
        v.put("opright", opRight(c, work, viewer));
        return v;
    }

    private static Object workComments(StubServer.Request r) {
        String workNo = r.get("workno");
        if (find(workNo) == null) {
            return StubServer.fail(1, "作品不存在");
        }
        String viewer = viewer(r);
        long key = r.getLong("key", 0);
        int count = Math.max(1, r.getInt("count", 20));
        List<Map<String, Object>> list = new ArrayList<>();
        List<Map<String, Object>> all = new ArrayList<>(comments.values());
        Collections.reverse(all);
        for (Map<String, Object> c : all) {
            if (workNo.equals(c.get("workno")) && !Boolean.TRUE.equals(c.get("deleted"))
                    && (key <= 0 || num(c.get("updatetime")) < key) && list.size() < count) {
                list.add(commentView(c, viewer, 0, 3));
            }
        }
        Map<String, Object> m = StubServer.list(list);
        m.put("count", commentCount(workNo));
        return m;
    }

    private static Object commentInfo(StubServer.Request r) {
        Map<String, Object> c = comments.get(r.getLong("commentid", 0));
        if (c == null || Boolean.TRUE.equals(c.get("deleted"))) {
            return StubServer.fail(1, "评论已删除");
        }
        return StubServer.ok(commentView(c, viewer(r), r.getLong("replykey", 0), Math.max(1, r.getInt("replycount", 20))));
    }

    private static Object addComment(StubServer.Request r) {
        String viewer = viewer(r);
        if (userById(viewer) == null) {
            return StubServer.fail(1, "请先登录");
        }
        String content = r.get("content").trim();
        if (content.isEmpty()) {
            return StubServer.fail(1, "评论内容不能为空");
        }
        Map<String, Object> work = find(r.get("workno"));
        if (work == null) {
            return StubServer.fail(1, "作品不存在");
        }
        if (num(work.get("allowcomment")) == 0) {
            return StubServer.fail(1, "作者已关闭评论");
        }
        long key = nextKey();
        long commentId = r.getLong("commentid", 0);
        if (commentId <= 0) {
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("commentid", server.nextId());
            c.put("workno", work.get("workno"));
            c.put("userid", viewer);
            c.put("content", content);
            c.put("createtime", time(key));
            c.put("updatetime", key);
            c.put("likes", new LinkedHashMap<String, Long>());
            c.put("replies", new ArrayList<Map<String, Object>>());
            comments.put((Long) c.get("commentid"), c);
            message(str(work.get("userid")), viewer, 2, 3, content, work, c);
            return StubServer.ok(commentView(c, viewer, 0, 3));
        }
        Map<String, Object> c = comments.get(commentId);
        if (c == null || Boolean.TRUE.equals(c.get("deleted"))) {
            return StubServer.fail(1, "评论已删除");
        }
        Map<String, Object> to = null;
        long replyId = r.getLong("replyid", 0);
        for (Map<String, Object> reply : liveReplies(c)) {
            if (num(reply.get("replyid")) == replyId) {
                to = reply;
            }
        }
        if (replyId > 0 && to == null) {
            return StubServer.fail(1, "回复已删除");
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("commentid", commentId);
        reply.put("replyid", server.nextId());
        reply.put("replytype", to == null ? 1 : 2);
        reply.put("userid", viewer);
        reply.put("touserid", to == null ? c.get("userid") : to.get("userid"));
        reply.put("content", content);
        reply.put("createtime", time(key));
        reply.put("likes", new LinkedHashMap<String, Long>());
        replies(c).add(reply);
        c.put("updatetime", key);
        message(str(reply.get("touserid")), viewer, 2, 4, content, work, reply);
        return StubServer.ok(replyView(reply, work, viewer));
    }

    private static Object deleteComment(StubServer.Request r) {
        String viewer = viewer(r);
        Map<String, Object> c = comments.get(r.getLong("commentid", 0));
        if (c == null || Boolean.TRUE.equals(c.get("deleted"))) {
            return StubServer.fail(1, "评论已删除");
        }
        Map<String, Object> work = works.get(str(c.get("workno")));
        Map<String, Object> target = c;
        long replyId = r.getLong("replyid", 0);
        if (replyId > 0) {
            target = null;
            for (Map<String, Object> reply : liveReplies(c)) {
                if (num(reply.get("replyid")) == replyId) {
                    target = reply;
                }
            }
            if (target == null) {
                return StubServer.fail(1, "回复已删除");
            }
        }
        if (opRight(target, work, viewer) == 0) {
            return StubServer.fail(1, "没有权限删除");
        }
        target.put("deleted", true);
        return StubServer.ok();
    }

    private static Object addLike(StubServer.Request r) {
        String viewer = viewer(r);
        if (userById(viewer) == null) {
            return StubServer.fail(1, "请先登录");
        }
        Map<String, Object> work = find(r.get("workno"));
        long commentId = r.getLong("commentid", 0);
        long replyId = r.getLong("replyid", 0);
        boolean like = r.getInt("islike", 1) == 1;
        Map<String, Object> target = work;
        Map<String, Object> comment = null;
        if (commentId > 0) {
            comment = comments.get(commentId);
            target = comment == null || Boolean.TRUE.equals(comment.get("deleted")) ? null : comment;
            if (target != null && replyId > 0) {
                target = null;
                for (Map<String, Object> reply : liveReplies(comment)) {
                    if (num(reply.get("replyid")) == replyId) {
                        target = reply;
                    }
                }
            }
            if (work == null && comment != null) {
                work = works.get(str(comment.get("workno")));
            }
        }
        if (target == null) {
            return StubServer.fail(1, commentId > 0 ? "评论已删除" : "作品不存在");
        }
        if (like && !likes(target).containsKey(viewer)) {
            likes(target).put(viewer, nextKey());
            if (target == work) {
                message(str(work.get("userid")), viewer, 1, 5, null, work, null);
            } else {
                message(str(target.get("userid")), viewer, 1, 2, null, work, target);
            }
        } else if (!like) {
            likes(target).remove(viewer);
        }
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("commentid", commentId);
        state.put("replyid", replyId);
        state.put("likecount", likes(target).size());
        state.put("likestatus", likes(target).containsKey(viewer) ? 1 : 0);
        return StubServer.ok(state);
    }

    private static Object workLikes(StubServer.Request r) {
        Map<String, Object> w = find(r.get("workno"));
        if (w == null) {
            return StubServer.fail(1, "作品不存在");
        }
        String viewer = viewer(r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Long> e : likes(w).entrySet()) {
            Map<String, Object> card = new LinkedHashMap<>();
            card.put("msgid", e.getValue());
            card.put("msgtype", 1);
            card.put("action", 5);
            card.put("createtime", time(e.getValue()));
            card.put("updatetime", e.getValue());
            card.put("from_user", author(e.getKey(), viewer));
            Map<String, Object> quote = new LinkedHashMap<>();
            quote.put("work", workBrief(w, viewer));
            card.put("quote", quote);
            list.add(card);
        }
        Collections.reverse(list);
        long key = r.getLong("key", 0);
        list.removeIf(m -> key > 0 && num(m.get("msgid")) >= key);
        return StubServer.list(new ArrayList<>(list.subList(0, Math.min(list.size(), Math.max(1, r.getInt("count", 20))))));
    }

    // ---- messages ----

    /** Leaves a message for the owner of what was acted on (none for one's own actions). */
    private static void message(String to, String from, int msgType, int action, String text,
                                Map<String, Object> work, Map<String, Object> comment) {
        if (to == null || to.isEmpty() || to.equals(from) || userById(to) == null) {
            return;
        }
        long key = nextKey();
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("msgid", server.nextId());
        m.put("to", to);
        m.put("from", from);
        m.put("read", false);
        m.put("msgtype", msgType);
        m.put("action", action);
        m.put("createtime", time(key));
        m.put("updatetime", key);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("desc", text == null ? describe(msgType, action) : text);
        Map<String, Object> quote = new LinkedHashMap<>();
        if (comment != null) {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("commentid", comment.get("commentid"));
            reply.put("replyid", comment.containsKey("replyid") ? comment.get("replyid") : 0);
            reply.put("isdel", 0);
            content.put("reply", reply);
            Map<String, Object> quoted = new LinkedHashMap<>();
            quoted.put("desc", comment.get("content"));
            quoted.put("isdel", 0);
            quote.put("comment", quoted);
        }
        if (work != null) {
            quote.put("work", work); // the work's record: messageView quotes it as it is then
            Map<String, Object> interact = new LinkedHashMap<>();
            interact.put("workno", work.get("workno"));
            interact.put("workurl", str(work.get("workurl")));
            interact.put("stowstatus", stows(work).containsKey(to) ? 1 : 0);
            m.put("interact", interact);
        }
        m.put("content", content);
        m.put("quote", quote);
        messages.add(m);
    }

    private static String describe(int msgType, int action) {
        switch (msgType) {
            case 1:
                return action == 2 ? "赞了你的评论" : "赞了你的作品";
            case 4:
                return "关注了你";
            case 16:
                return action == 12 ? "分享了你的作品" : "收藏了你的作品";
            default:
                return "";
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> messageView(Map<String, Object> m, String viewer) {
        Map<String, Object> v = new LinkedHashMap<>(m);
        v.remove("to");
        v.remove("from");
        v.remove("read");
        Map<String, Object> quote = new LinkedHashMap<>((Map<String, Object>) m.get("quote"));
        if (quote.get("work") != null) {
            quote.put("work", workBrief((Map<String, Object>) quote.get("work"), viewer));
        }
        v.put("quote", quote);
        v.put("from_user", author(str(m.get("from")), viewer));
        return v;
    }

    private static Object messageList(StubServer.Request r) {
        String viewer = viewer(r);
        if (userById(viewer) == null) {
            return StubServer.fail(1, "请先登录");
        }
        int type = r.getInt("msgtype", 0);
        long key = r.getLong("key", 0);
        int count = Math.max(1, r.getInt("count", 20));
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Map<String, Object> m = messages.get(i);
            if (viewer.equals(m.get("to")) && num(m.get("msgtype")) == type
                    && (key <= 0 || num(m.get("msgid")) < key) && list.size() < count) {
                list.add(messageView(m, viewer));
                m.put("read", true);
            }
        }
        return StubServer.list(list);
    }

    private static Map<String, Object> countOf(String viewer, int type) {
        int unread = 0;
        Map<String, Object> last = null;
        for (Map<String, Object> m : messages) {
            if (viewer.equals(m.get("to")) && num(m.get("msgtype")) == type) {
                last = m;
                unread += Boolean.TRUE.equals(m.get("read")) ? 0 : 1;
            }
        }
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("unread_count", unread);
        b.put("msgtype", type);
        b.put("desc", last == null ? "" : describeMessage(last));
        b.put("createtime", last == null ? "" : last.get("createtime"));
        return b;
    }

    @SuppressWarnings("unchecked")
    private static String describeMessage(Map<String, Object> m) {
        AccountRoutes.UserRec from = userById(str(m.get("from")));
        String name = from == null ? "" : from.niname;
        return name + " " + str(((Map<String, Object>) m.get("content")).get("desc"));
    }

    private static Object messageCount(StubServer.Request r) {
        String viewer = viewer(r);
        if (userById(viewer) == null) {
            return StubServer.fail(1, "请先登录");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("guest", new ArrayList<>());
        data.put("like", countOf(viewer, 1));
        data.put("comment", countOf(viewer, 2));
        data.put("system", countOf(viewer, 3));
        data.put("follow", countOf(viewer, 4));
        data.put("interact", countOf(viewer, 10));
        data.put("share", countOf(viewer, 16));
        data.put("reward", countOf(viewer, 11));
        return StubServer.ok(data);
    }

    // ---- helpers ----

    /** One page of a list sorted by descending "sortkey": the items below key (all for key 0), at most count. */
    private static Object page(List<Map<String, Object>> list, StubServer.Request r) {
        long key = r.getLong("key", 0);
        int count = Math.max(1, r.getInt("count", 20));
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> m : list) {
            if ((key <= 0 || num(m.get("sortkey")) < key) && page.size() < count) {
                page.add(m);
            }
        }
        Map<String, Object> answer = StubServer.list(page);
        answer.put("count", list.size());
        return answer;
    }

    private static Map<String, Object> withKey(Map<String, Object> m, Long key) {
        if (m != null) {
            m.put("sortkey", key == null ? 0L : key);
        }
        return m == null ? new LinkedHashMap<>() : m;
    }

    /** Increasing keys that are also times (ms): sort keys, comment update times. */
    static synchronized long nextKey() {
        lastKey = Math.max(lastKey + 1, System.currentTimeMillis());
        return lastKey;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static long num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return o == null ? 0 : (long) Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
