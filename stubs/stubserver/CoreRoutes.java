/*
 * Stand-in for the app's own server, core area (part of the server stand-in, see StubServer): the binding of a
 * device's push registration id to a user (api/service/push), the app's log reports (api/log/<type>) and the
 * check that a work's photos have all arrived after an upload (api/service/workcheck, DataHelper.queryWork).
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CoreRoutes {

    /** A device's push registration: its channel (pushtype) and the user it belongs to ("" = nobody). */
    public static class PushReg {
        public String regId;
        public int pushType;
        public String userId = "";
    }

    private static final Map<String, PushReg> PUSH_REGS = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> LOGS = new CopyOnWriteArrayList<>();

    public static void register(StubServer s) {
        s.route("api/service/push", CoreRoutes::push);
        s.route("api/log/*", CoreRoutes::log);
        s.route("api/service/workcheck", CoreRoutes::workCheck);
    }

    // ---- accessors for the other areas and for tests ----

    /** The registration the server keeps for a registration id, or null. */
    public static PushReg pushRegOf(String regId) {
        return regId == null ? null : PUSH_REGS.get(regId);
    }

    /** The log reports received so far (type, userid, tag, title, message, phone fields), oldest first. */
    public static List<Map<String, String>> logs() {
        return new ArrayList<>(LOGS);
    }

    // ---- routes ----

    /** Binds regid to the request's user; a request without a user unbinds it. An unknown user is refused. */
    private static Object push(StubServer.Request r) {
        String regId = r.get("regid").trim();
        if (regId.isEmpty()) {
            return StubServer.fail(1, "regid is missing");
        }
        String userId = r.get("userid").trim();
        if (!userId.isEmpty() && AccountRoutes.user(userId) == null) {
            return StubServer.fail(403, "unknown user");
        }
        PushReg reg = new PushReg();
        reg.regId = regId;
        reg.pushType = r.getInt("pushtype", -1);
        reg.userId = userId;
        PUSH_REGS.put(regId, reg);
        return StubServer.ok();
    }

    /** Keeps one report; the type is the last path segment (info, warn, error). */
    private static Object log(StubServer.Request r) {
        if (r.get("message").isEmpty()) {
            return StubServer.fail(1, "message is missing");
        }
        Map<String, String> entry = new LinkedHashMap<>(r.params);
        entry.put("type", r.path.substring(r.path.lastIndexOf('/') + 1));
        LOGS.add(entry);
        return StubServer.ok();
    }

    /** Success when the user is known and the server holds photos of the work (uploaded to it by workno). */
    private static Object workCheck(StubServer.Request r) {
        if (AccountRoutes.userOf(r) == null) {
            return StubServer.fail(403, "请先登录");
        }
        String workNo = r.get("workno");
        if (workNo.isEmpty() || UploadRoutes.uploadsOf(workNo).isEmpty()) {
            return StubServer.fail(1, "作品图片未上传");
        }
        return StubServer.ok();
    }
}
