/*
 * StubServer.startForApp points the app at the test server. OkHttpUtil.resolveUrl and BApp's log
 * URL must then swap scheme and host for the server's base URL, keeping path and query exactly,
 * encoded %20 included. A request the default client sends to another host must land on that
 * server as well, as CoreRoutes' logs show. Once SERVER_PROPERTY is cleared, addresses stay as
 * named; the finally block calls startForApp again so later tests run against the server.
 */
package com.pririto.custom.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pririto.custom.activity.BApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.Request;
import okhttp3.Response;
import stubserver.CoreRoutes;
import stubserver.StubServer;

/** The one server setting (liuying.server) redirects every address the app names, keeping path and query. */
@RunWith(RobolectricTestRunner.class)
public class OkHttpUtilTest {

    @Test
    public void serverSettingRedirectsEveryAddress() throws Exception {
        StubServer server = StubServer.startForApp();
        assertEquals(server.baseUrl + "api/service/getfonts?clienttype=1&v=a%20b",
                OkHttpUtil.resolveUrl("https://api.app.example/api/service/getfonts?clienttype=1&v=a%20b"));
        // the signed-url bases keep their open query, the parameters are appended to it
        assertEquals(server.baseUrl + "api/log/info?", BApp.getLogUrl("info"));
        // A string that does not parse as a URL comes back unchanged.
        assertEquals("not a url", OkHttpUtil.resolveUrl("not a url"));

        // the clients send a request for another host to the server
        String message = "ping " + System.nanoTime();
        try (Response response = OkHttpUtil.getDefaultClient().newCall(new Request.Builder()
                .url("https://log.app.example/api/log/warn?message=" + message.replace(' ', '+')).build()).execute()) {
            assertEquals(200, response.code());
        }
        // The '+' in the query decodes to a space, so the logged message equals the original text.
        assertTrue(CoreRoutes.logs().stream().anyMatch(l -> message.equals(l.get("message")) && "warn".equals(l.get("type"))));

        // without the setting the addresses stay as named
        System.clearProperty(OkHttpUtil.SERVER_PROPERTY);
        try {
            assertEquals("https://api.app.example/api/service/x?a=1", OkHttpUtil.resolveUrl("https://api.app.example/api/service/x?a=1"));
        } finally {
            StubServer.startForApp();
        }
    }
}
