/*
 * Checks DataHelper against the in-process stub server: the common request parameters, the
 * colon-separated sign header, signed service URLs, asynchronous log reports, and an image upload
 * that makes a later work query succeed. Each test first calls StubServer.startForApp() or
 * TestUsers.signIn(), so the app is talking to the stub before DataHelper is used. Later calls to
 * startForApp() only read baseUrl, and the URL assertions hold only if that is the same running
 * server. Messages and work numbers are made unique with System.nanoTime(), so records left on the
 * shared server by other tests never match.
 */
package com.pririto.custom.define;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.pririto.custom.account.TestUsers;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.util.CryptoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import stubserver.AccountRoutes;
import stubserver.CoreRoutes;
import stubserver.StubServer;
import stubserver.UploadRoutes;

/** DataHelper's request parameters, signing input, signed urls and log reports. */
@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

    @Test
    public void requestParametersAndSignHeader() throws Exception {
        StubServer.startForApp();
        Map<String, Object> upload = DataHelper.createTypedParams("upload", "42");
        assertEquals("upload", upload.get("type"));
        assertEquals("1", upload.get("clienttype"));
        // assertEquals compares with equals(), so the map must hold the same boxed type that
        // getAppVersionCode() returns, not its string form.
        assertEquals(BApp.getAppVersionCode(), upload.get("clientversion"));
        assertEquals("42", upload.get("userid"));
        // no type, no user: neither key is sent
        assertEquals(2, DataHelper.createTypedParams(null, "").size());

        String version = String.valueOf(BApp.getAppVersionCode());
        // With no user the header has three fields: client type "1", the version code and a run of
        // digits for the time, as in "1:<version>:<digits>".
        assertTrue(DataHelper.buildSignHeader(null).matches("1:" + version + ":\\d+"));

        AccountRoutes.UserRec user = TestUsers.signIn();
        // With a signed-in user it grows to five fields: client type, version, time, user id and
        // signature.
        String[] header = DataHelper.buildSignHeader(user.id).split(":");
        assertEquals(5, header.length);
        assertEquals("1", header[0]);
        assertEquals(version, header[1]);
        assertEquals(user.id, header[3]);
        // the signature is over "time=<time>userid=<id>" (the header's own time) with the session as key
        assertEquals(CryptoUtil.sign("time=" + header[2] + "userid=" + user.id, user.session), header[4]);
        assertFalse(header[4].isEmpty());
        // An empty second argument makes signPayload return null rather than a signature.
        assertNull(DataHelper.signPayload(user.id, ""));
    }

    @Test
    public void signedUrlsAndReportsReachTheServer() throws Exception {
        StubServer server = StubServer.startForApp();
        // The URL is the base URL, then "api/service/", then the service name, then a form-encoded
        // query: the space becomes '+' and '&' becomes %26, so "a b&c" stays one value of "key".
        assertEquals(server.baseUrl + "api/service/userstows?key=a+b%26c",
                DataHelper.buildSignedUrl("userstows", Collections.singletonMap("key", "a b&c")));

        String message = "保存照片书失败 " + System.nanoTime();
        // reportAsync returns before the server has stored the log, which is why the next line
        // polls instead of reading the logs at once.
        DataHelper.reportAsync(LogTypes.of(3), "", "", "异常", message);
        TestUsers.waitUntil("report", () -> CoreRoutes.logs().stream().anyMatch(l -> message.equals(l.get("message"))));
        Map<String, String> report = CoreRoutes.logs().stream().filter(l -> message.equals(l.get("message"))).findFirst().get();
        // The level passed as LogTypes.of(3) reaches the server as type "error", and the client
        // type and Build.MODEL are added to the report.
        assertEquals("error", report.get("type"));
        assertEquals("异常", report.get("title"));
        assertEquals("1", report.get("clienttype"));
        assertEquals(Build.MODEL, report.get("phonemodel"));
    }

    @Test
    public void workPhotoUploadThenWorkCheck() throws Exception {
        AccountRoutes.UserRec user = TestUsers.signIn();
        String workNo = "PB" + System.nanoTime();
        // The work number is new, so the server has no such work and the first query fails.
        assertFalse(DataHelper.queryWork(user.id, workNo).isSuccess());

        File photo = File.createTempFile("page", ".jpg");
        // The bytes open with the JPEG start marker 0xFFD8 and end with the end marker 0xFFD9,
        // with filler between them.
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        // Arguments are user, work number, file path, random tag and page index; the server record
        // keeps the last two as "random" and "pageindex".
        ResultData<Asset> uploaded = DataHelper.uploadImage(user.id, workNo, photo.getPath(), "rnd-1", "3");
        assertTrue(uploaded.isSuccess());
        assertTrue(uploaded.data.getPic().startsWith(StubServer.startForApp().baseUrl));
        Map<String, Object> record = UploadRoutes.uploadsOf(workNo).get(0);
        assertEquals("3", record.get("pageindex"));
        assertEquals("rnd-1", record.get("random"));

        // The upload created the work on the server, so the same query that failed above now
        // succeeds.
        assertTrue(DataHelper.queryWork(user.id, workNo).isSuccess());
    }
}
