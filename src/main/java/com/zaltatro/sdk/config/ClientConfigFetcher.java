/*
 * Sends device identifiers and the current token to the shareplugin.getClientConfig method at
 * MusicInfoParser.baseUrl. The reply is parsed into a KGConfigEntity, whose host and token are
 * written into the static SdkConfig fields. The request goes through ApiRequester, the result
 * arrives in a ProtocolCallback, and errors are only logged.
 */
package com.zaltatro.sdk.config;

import android.text.TextUtils;

import com.zaltatro.sdk.KGMiniPlayerSDK;
import com.zaltatro.sdk.common.SdkConfig;
import com.zaltatro.sdk.common.device.DeviceIdUtils;
import com.zaltatro.sdk.common.uitls.KGLog;
import com.zaltatro.sdk.protocol.ApiRequester;
import com.zaltatro.sdk.protocol.MusicInfoParser;
import com.zaltatro.sdk.protocol.ProtocolCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests client config and, on success, updates SdkConfig.host and SdkConfig.token.
 */
public class ClientConfigFetcher {

    public void fetchConfig() {
        String url = MusicInfoParser.baseUrl;
        ApiRequester requester = new ApiRequester();

        JSONObject jsonObject = new JSONObject();

        try {
            // A JSONException while building the body is only logged, so the request is still sent
            // with the fields put so far.
            jsonObject.put("mid", DeviceIdUtils.getDeviceIdNumeric(KGMiniPlayerSDK.getAppContext()));
            jsonObject.put("platform", DeviceIdUtils.getPlatform(KGMiniPlayerSDK.getAppContext()));
            jsonObject.put("sdk_v", DeviceIdUtils.getVersionCode(KGMiniPlayerSDK.getAppContext()));
            // Sends SdkConfig.token. The response token is stored back into it below, so the
            // last token is sent again on the next fetch.
            jsonObject.put("token", SdkConfig.token);
            jsonObject.put("package_name", DeviceIdUtils.getAppPackageName(KGMiniPlayerSDK.getAppContext()));
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        requester.request(url, "shareplugin.getClientConfig", jsonObject.toString(), new ProtocolCallback() {
            @Override
            public void onSuccess(String res) {
                // An empty reply leaves SdkConfig untouched.
                if (TextUtils.isEmpty(res)) {
                    return;
                }
                KGConfigEntity entity = null;
                try {
                    // entity is created before the reply is parsed. If new JSONObject(res) throws,
                    // entity stays non-null with default fields (status 0, token null), so nothing
                    // below changes.
                    entity = new KGConfigEntity();
                    JSONObject jsonObject = new JSONObject(res);
                    entity.status = jsonObject.optInt("status");
                    entity.error_code = jsonObject.optInt("error_code");
                    entity.token = jsonObject.optString("token");
                    // A HostBean is always built. When the "host" object is missing, bi_host is
                    // never set, yet with status 1 that bean still replaces SdkConfig.host.
                    HostBean hostBean = new HostBean();
                    JSONObject object = jsonObject.optJSONObject("host");
                    if (object != null) {
                        hostBean.bi_host = object.optString("bi_host");
                    }
                    entity.host = hostBean;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // host is replaced only when status is 1, and the token is stored regardless of
                // status when it is non-empty. optString gives "" when "token" is missing.
                if (entity != null) {
                    if (entity.status == 1) {
                        SdkConfig.host = entity.host;
                    }
                    if (!TextUtils.isEmpty(entity.token)) {
                        SdkConfig.token = entity.token;
                    }
                }
            }

            @Override
            public void onError(final int httpStatusCode, final String exceptionMsg) {
                // The status code is dropped, only the message reaches the log, and no retry is
                // made here.
                KGLog.e("KGLog-KGConfigProtocol", "getConfigData: exceptionMsg=" + exceptionMsg);
            }
        });
    }


}
