/*
 * Stand-in for the music open platform's server (not part of this project, not available here) that the embedded
 * music SDK (com.zaltatro.sdk) talks to: one gateway path (kggw) answering the SDK's signed form requests
 * (shareplugin.getClientConfig, shareplugin.getsonginfo, shareplugin.searchsong), the songs' audio files
 * (kgsong/...) and the stats host the client config hands out (kgstat).
 * A request is answered only when its openappid is registered and its signature is right: the MD5 (32 lower-case
 * hex digits) of the app's secret and all other field values, sorted and joined. Songs are what a test stores
 * with addSong; a song that is not free is handed out (its url) only with the access token of a music account that
 * the platform issued (issueToken: the music app's sign-in, which is not here; only a test's own call makes one).
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MusicRoutes {
    /** The app registered on the open platform (the pair the app passes to KGMiniPlayerSDK.init). */
    public static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_SECRET = "YOUR_APP_KEY";

    /** One song of the platform's catalogue. */
    public static class Song {
        public String hash;
        public String albumAudioId;
        public String name;
        public String singer;
        public String album;
        /** 1 free, 2 free to preview (the climax), other values need a music account with rights. */
        public int privilegeType = 1;
        public int durationMs;
        public int climaxStartMs;
        public int climaxEndMs;
        public String mime = "audio/mpeg";
        public byte[] data = new byte[0];
        /** GET requests of its audio file so far. */
        public int streamed;
    }

    private static final Map<String, String> SECRETS = new ConcurrentHashMap<>();
    private static final List<Song> SONGS = new CopyOnWriteArrayList<>();
    private static final List<Map<String, String>> STATS = new CopyOnWriteArrayList<>();
    /** Access tokens of music accounts: token -> the account's open id. */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    private static StubServer server;

    public static void register(StubServer s) {
        server = s;
        SECRETS.put(APP_ID, APP_SECRET);
        s.route("kggw", MusicRoutes::gateway);
        s.route("kgsong/*", MusicRoutes::audio);
        s.route("kgstat", r -> {
            Map<String, String> event = new LinkedHashMap<>(r.params);
            if (!SECRETS.containsKey(r.get("openappid")) || r.get("event").isEmpty()) {
                return "{\"status\":0}";
            }
            STATS.add(event);
            return "{\"status\":1}";
        });
    }

    // ---- the catalogue and what the server saw, for tests ----

    /** Adds a song to the catalogue (a test's own call); its audio is served at url(song). */
    public static Song addSong(String name, String singer, int privilegeType, int durationMs, String mime, byte[] data) {
        Song song = new Song();
        song.hash = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
        song.albumAudioId = String.valueOf(server.nextId());
        song.name = name;
        song.singer = singer;
        song.album = name + "专辑";
        song.privilegeType = privilegeType;
        song.durationMs = durationMs;
        song.climaxStartMs = durationMs / 4;
        song.climaxEndMs = durationMs / 2;
        song.mime = mime;
        song.data = data;
        SONGS.add(song);
        return song;
    }

    /** A music account signed in to the music app and its access token for this app (a test's own call). */
    public static String issueToken(String userOpenid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, userOpenid);
        return token;
    }

    public static String url(Song song) {
        return server.baseUrl + "kgsong/" + song.hash + (song.mime.contains("mp4") ? ".m4a" : ".mp3");
    }

    /** The stat events the SDK reported (fields: openappid, event, mid, uuid, ...). */
    public static List<Map<String, String>> stats() {
        return new ArrayList<>(STATS);
    }

    // ---- answers ----

    private static Object gateway(StubServer.Request r) throws Exception {
        String secret = SECRETS.get(r.get("openappid"));
        if (secret == null) {
            return error(20001);
        }
        List<String> values = new ArrayList<>();
        values.add(secret);
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (!"signature".equals(e.getKey())) {
                values.add(e.getValue());
            }
        }
        Collections.sort(values);
        if (!md5(String.join("", values)).equals(r.get("signature"))) {
            return error(20010);
        }
        JsonObject business = parse(r.get("business_data"));
        // the song requests nest their fields once more, as a JSON text under business_data
        if (business.has("business_data") && business.get("business_data").isJsonPrimitive()) {
            business = parse(business.get("business_data").getAsString());
        }
        switch (r.get("method")) {
            case "shareplugin.getClientConfig":
                return clientConfig();
            case "shareplugin.getsonginfo":
                return songInfo(business, r.get("user_openid").equals(TOKENS.get(r.get("access_token"))));
            case "shareplugin.searchsong":
                return search(business);
            default:
                return error(20002);
        }
    }

    private static Object clientConfig() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 1);
        m.put("error_code", 0);
        m.put("token", UUID.randomUUID().toString());
        Map<String, Object> host = new LinkedHashMap<>();
        host.put("bi_host", server.baseUrl + "kgstat");
        m.put("host", host);
        return m;
    }

    /**
     * The song by hash (else album_audio_id). Its url is handed out when it is free, or free to preview and the
     * preview was asked for, or the request carries a music account's access token (the music app's account:
     * there is none here).
     */
    private static Object songInfo(JsonObject b, boolean withAccount) {
        Song song = null;
        for (Song s : SONGS) {
            if (s.hash.equalsIgnoreCase(str(b, "hash")) || (song == null && s.albumAudioId.equals(str(b, "album_audio_id")))) {
                song = s;
            }
        }
        if (song == null) {
            return error(20005);
        }
        boolean fullSong = b.has("fullSong") && b.get("fullSong").getAsBoolean();
        boolean playable = song.privilegeType == 1 || (song.privilegeType == 2 && !fullSong) || withAccount;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("hash", song.hash);
        d.put("audio_id", song.albumAudioId);
        d.put("album_audio_id", song.albumAudioId);
        d.put("songname", song.name);
        d.put("ori_audio_name", song.name);
        d.put("author_name", song.singer);
        d.put("privilegeType", song.privilegeType);
        d.put("url", playable ? url(song) : "");
        Map<String, Object> audio = new LinkedHashMap<>();
        audio.put("hash", song.hash);
        audio.put("audio_id", song.albumAudioId);
        audio.put("timelength", String.valueOf(song.durationMs));
        audio.put("filesize", String.valueOf(song.data.length));
        audio.put("extname", song.mime.contains("mp4") ? "m4a" : "mp3");
        // privilege bits: 0 free; 8 previewable, not free in full; 10 = 8|2 paid (needs rights)
        audio.put("privilege", String.valueOf(song.privilegeType == 1 ? 0 : song.privilegeType == 2 ? 8 : 10));
        d.put("audio_info", audio);
        Map<String, Object> albumInfo = new LinkedHashMap<>();
        albumInfo.put("album_name", song.album);
        d.put("album_info", albumInfo);
        Map<String, Object> climax = new LinkedHashMap<>();
        climax.put("start_time", String.valueOf(song.climaxStartMs));
        climax.put("end_time", String.valueOf(song.climaxEndMs));
        climax.put("hash", song.hash);
        d.put("climax", climax);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 1);
        m.put("error_code", 0);
        m.put("data", d);
        return m;
    }

    private static Object search(JsonObject b) {
        String keyword = str(b, "keyword").trim();
        int page = Math.max(1, b.has("page") ? b.get("page").getAsInt() : 1);
        int size = Math.max(1, b.has("pagesize") ? b.get("pagesize").getAsInt() : 20);
        List<Song> found = new ArrayList<>();
        for (Song s : SONGS) {
            if (!keyword.isEmpty() && (s.name.contains(keyword) || s.singer.contains(keyword))) {
                found.add(s);
            }
        }
        List<Map<String, Object>> lists = new ArrayList<>();
        for (int i = (page - 1) * size; i < found.size() && lists.size() < size; i++) {
            Song s = found.get(i);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("songname", s.name);
            item.put("singername", s.singer);
            item.put("album_name", s.album);
            item.put("ori_songname", s.name);
            item.put("hash", s.hash);
            item.put("album_audio_id", s.albumAudioId);
            lists.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", found.size());
        data.put("lists", lists);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 1);
        m.put("error_code", 0);
        m.put("data", data);
        return m;
    }

    private static Object audio(StubServer.Request r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        String hash = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
        for (Song s : SONGS) {
            if (s.hash.equals(hash)) {
                synchronized (s) {
                    s.streamed++;
                }
                StubServer.Reply reply = new StubServer.Reply();
                reply.contentType = s.mime;
                reply.body = s.data;
                return reply;
            }
        }
        return null;
    }

    private static Map<String, Object> error(int code) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 0);
        m.put("error_code", code);
        return m;
    }

    private static JsonObject parse(String text) {
        try {
            return text == null || !text.trim().startsWith("{") ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format(Locale.US, "%032x", new BigInteger(1, d));
    }
}
