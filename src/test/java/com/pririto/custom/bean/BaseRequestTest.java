/*
 * Checks the v3 request envelope that BaseRequest builds. The payload map is written as JSON by
 * Gson and carried in data as URL-safe Base64 without padding. The same helpers decode replies
 * back into maps or strings. A second test checks that a plain JSON array, not Base64, parses into
 * Addr models.
 */
package com.pririto.custom.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.pririto.custom.define.Addr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/** The v3 request body: {action, data} with data the payload's JSON in URL-safe Base64 without padding. */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {

    @Test
    public void v3RequestCarriesItsPayloadUrlSafe() {
        // A LinkedHashMap keeps insertion order, so the JSON Gson writes here matches the decoded
        // one key for key.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("userid", "42");
        params.put("niname", "小明~~~??");
        BaseRequest request = BaseRequest.encodeWithAction("PersonalInfo", params);

        assertEquals("PersonalInfo", request.getAction());
        // plain Base64 of this JSON has '+', '/' and '=' padding
        assertFalse(request.getData().matches(".*[+/=\\s].*"));
        String json = new String(Base64.getUrlDecoder().decode(request.getData()), StandardCharsets.UTF_8);
        assertEquals(new Gson().toJson(params), json);

        // replies come back the same way
        assertEquals("小明~~~??", BaseRequest.decodeData(request.getData(), Map.class).get("niname"));
        assertEquals(json, BaseRequest.decodeBase64(BaseRequest.encode(params).getData()));
        assertNull(BaseRequest.encode(params).getAction());
        // An empty data string decodes to null, not to an empty map.
        assertNull(BaseRequest.decodeData("", Map.class));
    }

    @Test
    public void plainJsonListComesBackAsModels() {
        // The JSON key id fills the model's address id.
        Addr addr = BaseRequest.parseList("[{\"id\":7,\"address\":\"中山路1号\"}]", Addr.class).get(0);
        assertEquals(7, addr.getAddrId());
        assertEquals("中山路1号", addr.getAddr());
    }
}
