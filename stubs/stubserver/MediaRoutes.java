/*
 * Stand-in for the app's own server (not available here), media area: the stored media files a work's page plays
 * and the recorder downloads (a fun video's video file, the music of a recorded work), served at media/<name>.
 * The screen-recording count (ScreenRecCount) is the account area's; works and the recycle bin are WorksRoutes'.
 */
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaRoutes {
    private static final Map<String, StubServer.Reply> FILES = new ConcurrentHashMap<>();
    private static StubServer server;

    public static void register(StubServer s) {
        server = s;
        s.route("media/*", r -> FILES.get(r.path.substring("media/".length())));
    }

    /** Stores a media file (a test's own call, as the server's uploads would); returns its URL. */
    public static String addFile(String name, String contentType, byte[] data) {
        StubServer.Reply reply = new StubServer.Reply();
        reply.contentType = contentType;
        reply.body = data;
        FILES.put(name, reply);
        return server.baseUrl + "media/" + name;
    }
}
