/*
 * Stand-in for the app's own server (not available here), upload area: the STS token answer (api/service/sts)
 * that points the Aliyun OSS SDK at this server, the SDK's object PUT, the record of an uploaded object
 * (api/service/UploadCallBack), the multipart photo and cover uploads, the check of an order line's photos, and a
 * GET of every stored file so that uploaded images load back.
 * The endpoint handed out is this server; the SDK's requests come here (the app's server setting) as PUT /<key>
 * (an IP endpoint: the SDK leaves the bucket out of the path, while its signature names it), and the app reads an
 * uploaded object back at <endpoint>/<key>.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UploadRoutes {
    /** The one bucket the tokens name. */
    public static final String BUCKET = "liuying";

    /** Stored files by key: OSS object keys and the multipart uploads (files/...). */
    static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Tokens handed out: access key id -> {secret, security token, userid, expiry ms}. */
    static final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    /** What each upload was for, in order (photo records: userid, workno / orderkey, key, photoid ...). */
    static final List<Map<String, Object>> uploads = new ArrayList<>();

    private static StubServer server;

    public static void register(StubServer s) {
        server = s;
        s.route("api/service/sts", UploadRoutes::sts);
        s.route("oss/*", UploadRoutes::object);
        s.route("files/*", r -> stored(r.path));
        s.route("api/service/UploadCallBack", UploadRoutes::uploadCallback);
        s.route("api/service/uploadworkphoto", r -> multipart(r, "workno"));
        s.route("api/service/uploadworkcover", r -> multipart(r, "workno"));
        s.route("api/service/uploadtempphoto", r -> multipart(r, "workno"));
        s.route("api/service/uploadorderphoto", r -> multipart(r, "orderkey"));
        s.route("api/service/usercheck", UploadRoutes::orderCheck);
    }

    /** The bytes stored under a key (an OSS object key or a files/... path), null when none. */
    public static byte[] fileOf(String key) {
        return key == null ? null : files.get(key.replaceFirst("^/+", ""));
    }

    /** The photo records of one work or order (key = workno or orderkey), oldest first. */
    public static synchronized List<Map<String, Object>> uploadsOf(String key) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> u : uploads) {
            if (key.equals(u.get("workno")) || key.equals(u.get("orderkey"))) {
                list.add(u);
            }
        }
        return list;
    }

    private static Object sts(StubServer.Request r) {
        String userId = SocialRoutes.viewer(r);
        if (SocialRoutes.userById(userId) == null) {
            return StubServer.fail(1, "请先登录");
        }
        String type = r.get("applytype");
        if (type.isEmpty()) {
            return StubServer.fail(1, "applytype为空");
        }
        long expiry = System.currentTimeMillis() + 3600_000L;
        String keyId = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String secret = UUID.randomUUID().toString().replace("-", "");
        String securityToken = Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        tokens.put(keyId, new String[]{secret, securityToken, userId, String.valueOf(expiry)});
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("accesskeyid", keyId);
        t.put("accesskeysecret", secret);
        t.put("securitytoken", securityToken);
        t.put("endpoint", server.baseUrl.replaceFirst("/$", ""));
        t.put("bucket", BUCKET);
        t.put("keyprefix", "oss/" + userId + "/" + type);
        t.put("expiration", utc.format(new Date(expiry)));
        return StubServer.ok(t);
    }

    /**
     * The OSS object API: PUT stores the body under the key when it is signed ("OSS keyid:signature", HMAC-SHA1 of
     * the request's canonical form) with a token of ours and carries its security token (Content-MD5 checked when
     * sent); GET answers the object.
     */
    private static Object object(StubServer.Request r) throws Exception {
        String key = r.path;
        if ("GET".equals(r.method)) {
            return stored(key);
        }
        // Only GET and PUT are served here. Other object verbs, such as HEAD, DELETE or the POST
        // of a multipart upload, get null, unlike OSS, which handles them.
        if (!"PUT".equals(r.method)) {
            return null;
        }
        String auth = r.headers.getOrDefault("authorization", "");
        int colon = auth.indexOf(':');
        String[] token = auth.startsWith("OSS ") && colon > 4 ? tokens.get(auth.substring(4, colon)) : null;
        // Unlike OSS, the request's Date header is never compared with the clock, so a request
        // signed long ago is not refused for time skew. Only the token's own expiry is checked.
        if (token == null || !token[1].equals(r.headers.get("x-oss-security-token"))
                || Long.parseLong(token[3]) < System.currentTimeMillis()
                || !auth.substring(colon + 1).equals(sign(token[0], r, "/" + BUCKET + "/" + key))) {
            return ossError(403, "AccessDenied");
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest(r.body);
        String sentMd5 = r.headers.get("content-md5");
        if (sentMd5 != null && !sentMd5.equals(Base64.getEncoder().encodeToString(md5))) {
            return ossError(400, "InvalidDigest");
        }
        // Only the bytes are kept. The Content-Type and x-oss-meta- headers that OSS stores with
        // an object are dropped, so a later GET types the object by its file extension instead.
        files.put(key, r.body);
        StubServer.Reply ok = new StubServer.Reply();
        ok.headers.put("ETag", "\"" + hex(md5).toUpperCase(Locale.ROOT) + "\"");
        ok.headers.put("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT));
        return ok;
    }

    /** OSS signature (version 1) of a request: Base64 HMAC-SHA1 of verb, MD5, type, date, x-oss- headers, resource. */
    private static String sign(String secret, StubServer.Request r, String resource) throws Exception {
        StringBuilder s = new StringBuilder(r.method).append('\n');
        s.append(r.headers.getOrDefault("content-md5", "")).append('\n');
        s.append(r.headers.getOrDefault("content-type", "")).append('\n');
        s.append(r.headers.getOrDefault("date", "")).append('\n');
        new java.util.TreeMap<>(r.headers).forEach((k, v) -> {
            if (k.startsWith("x-oss-")) {
                s.append(k).append(':').append(v.trim()).append('\n');
            }
        });
        // The signed resource is only bucket and key here. OSS also adds query sub-resources such
        // as acl, uploadId or partNumber to it, so a request that carries them will not verify
        // against this stub.
        s.append(resource);
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
        mac.init(new javax.crypto.spec.SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(s.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** An OSS error answer: the status and an XML Error with the code, as the SDK parses it into a ServiceException. */
    private static Object ossError(int status, String code) {
        StubServer.Reply e = new StubServer.Reply();
        e.status = status;
        e.contentType = "application/xml";
        e.headers.put("x-oss-request-id", UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT));
        e.body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + code
                + "</Message><RequestId>" + e.headers.get("x-oss-request-id") + "</RequestId></Error>").getBytes(StandardCharsets.UTF_8);
        return e;
    }

    /**
     * After an order line's photos: complete when every photo of the cart line (suborderkey) has arrived, then the
     * shop marks the line uploaded.
     */
    private static synchronized Object orderCheck(StubServer.Request r) {
        String userId = SocialRoutes.viewer(r);
        if (SocialRoutes.userById(userId) == null) {
            return StubServer.fail(1, "请先登录");
        }
        long cartId = r.getLong("suborderkey", 0);
        ShopRoutes.CartItem line = null;
        for (ShopRoutes.CartItem i : ShopRoutes.cart(userId)) {
            line = i.cartid == cartId ? i : line;
        }
        for (ShopRoutes.Order o : ShopRoutes.orders(userId)) {
            for (ShopRoutes.CartItem i : o.items) {
                line = i.cartid == cartId ? i : line;
            }
        }
        if (line == null) {
            return StubServer.fail(1, "订单不存在");
        }
        // each photo of the line came with its own "random" (the photo's id); "number" is its print count
        java.util.Set<String> pages = new java.util.HashSet<>();
        for (Map<String, Object> u : uploads) {
            if (userId.equals(u.get("userid")) && String.valueOf(cartId).equals(u.get("suborderkey"))) {
                pages.add(String.valueOf(u.get("random")));
            }
        }
        if (pages.isEmpty() || pages.size() < line.photocount) {
            return StubServer.fail(1, "照片未上传完整(" + pages.size() + "/" + line.photocount + ")");
        }
        ShopRoutes.setUploaded(cartId);
        return StubServer.ok();
    }

    /** A stored file, typed by its name (image/jpeg ...), or null (404). */
    private static Object stored(String key) {
        byte[] data = fileOf(key);
        if (data == null) {
            return null;
        }
        StubServer.Reply f = new StubServer.Reply();
        String ext = key.substring(key.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        f.contentType = ext.equals("png") ? "image/png" : ext.equals("gif") ? "image/gif" : ext.equals("webp") ? "image/webp"
                : ext.equals("mp4") ? "video/mp4" : "image/jpeg";
        f.body = data;
        return f;
    }

    /** Records an object the app put into the store (flag: work_photo, work_cover ...) and answers its URLs. */
    private static synchronized Object uploadCallback(StubServer.Request r) {
        String userId = SocialRoutes.viewer(r);
        if (SocialRoutes.userById(userId) == null) {
            return StubServer.fail(1, "请先登录");
        }
        String key = r.get("ossfile");
        if (fileOf(key) == null) {
            return StubServer.fail(1, "文件不存在");
        }
        if (!key.startsWith("oss/" + userId + "/")) {
            return StubServer.fail(1, "没有权限");
        }
        Map<String, Object> photo = photo(userId, key, key.substring(key.lastIndexOf('/') + 1));
        photo.put("workno", r.get("workno"));
        photo.put("flag", r.get("flag"));
        return StubServer.ok(answer(photo));
    }

    /** A multipart upload (part "image"): stored under files/, checked against its hash field (MD5 hex) when sent. */
    private static synchronized Object multipart(StubServer.Request r, String ownerField) throws Exception {
        String userId = SocialRoutes.viewer(r);
        if (SocialRoutes.userById(userId) == null) {
            return StubServer.fail(1, "请先登录");
        }
        StubServer.Upload file = r.files.values().isEmpty() ? null : r.files.values().iterator().next();
        if (file == null || file.data.length == 0) {
            return StubServer.fail(1, "没有上传文件");
        }
        String hash = r.get("hash");
        if (!hash.isEmpty() && !hash.equals(hex(MessageDigest.getInstance("MD5").digest(file.data)))) {
            return StubServer.fail(1, "文件校验失败");
        }
        String name = file.filename == null ? "" : file.filename;
        String ext = name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String key = "files/" + server.nextId() + ext;
        files.put(key, file.data);
        Map<String, Object> photo = photo(userId, key, name);
        photo.put(ownerField, r.get(ownerField));
        photo.put("path", r.path);
        for (String f : new String[]{"pageindex", "number", "suborderkey", "random", "hash"}) {
            if (r.params.containsKey(f)) {
                photo.put(f, r.get(f));
            }
        }
        return StubServer.ok(answer(photo));
    }

    private static Map<String, Object> photo(String userId, String key, String name) {
        Map<String, Object> photo = new LinkedHashMap<>();
        photo.put("photoid", server.nextId());
        photo.put("userid", userId);
        photo.put("key", key);
        photo.put("name", name);
        photo.put("pic", server.baseUrl + key);
        uploads.add(photo);
        return photo;
    }

    /** An upload record as ResUploadImage reads it. */
    private static Map<String, Object> answer(Map<String, Object> photo) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("photoid", photo.get("photoid"));
        a.put("name", photo.get("name"));
        a.put("pic", photo.get("pic"));
        a.put("smallpic", photo.get("pic"));
        a.put("tinypic", photo.get("pic"));
        return a;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }
}
