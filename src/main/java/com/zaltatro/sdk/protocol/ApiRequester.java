/*
 * Sends a signed form POST to an open-platform URL and returns the response through a
 * ProtocolCallback. request first checks that KGMiniPlayerSDK holds an app id and secret key. It
 * then builds and signs the parameters on an IO thread, posts them with HttpClientUtil, and
 * delivers the result or error on the Android main thread. The subscription field is replaced on
 * every call, so it refers only to the latest request.
 */
package com.zaltatro.sdk.protocol;

import android.text.TextUtils;

import com.zaltatro.sdk.KGMiniPlayerSDK;
import com.zaltatro.sdk.auth.AuthEntity;
import com.zaltatro.sdk.auth.AuthManager;
import com.zaltatro.sdk.common.device.DeviceIdUtils;
import com.zaltatro.sdk.common.device.NonceGenerator;
import com.zaltatro.sdk.common.device.SignatureUtil;
import com.zaltatro.sdk.common.device.SubscriptionUtils;
import com.zaltatro.sdk.common.device.UrlUtils;
import com.zaltatro.sdk.common.uitls.HttpClientUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ApiRequester {
    public Subscription subscription;


    /**
     * 在 IO 线程发起签名请求，结果回调到主线程
     */
    public void request(String url, String method, String businessData, ProtocolCallback callback) {
        //签名用的密钥
        final String secret = KGMiniPlayerSDK.mSecreKey;
        //开放平台申请的appid
        final String appid = KGMiniPlayerSDK.mAppid;

        // This check runs synchronously on the caller's thread, so error 20001 is reported there
        // and no background work starts.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(secret)) {
            if (callback != null) {
                callback.onError(20001, "openappid和secreKey不能为空，请在酷狗开放平台申请，配置");
            }
            return;
        }

        SubscriptionUtils.unsubscribeAll(subscription);
        // The empty string only starts the chain. Building the parameters, signing and the HTTP
        // post all run inside map on the IO scheduler, so request itself returns at once.
        subscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        String user_nickname = "";
                        String access_token = "";
                        AuthEntity authEntity = AuthManager.getInstance().getValidAuthEntity();
                        // 指定的接口，不需要登录，其他接口需要登录
                        if (!"shareplugin.getClientConfig".equals(method) && authEntity != null) {
                            user_nickname = authEntity.getUserNickUnused();
                            access_token = authEntity.getUserOpenid();
                        }
                        String uuid = DeviceIdUtils.getOrCreateDeviceId();
                        String timestamp = String.valueOf(System.currentTimeMillis());
                        String nonce = NonceGenerator.generate(timestamp);

                        // LinkedHashMap keeps insertion order, which fixes the field order of the
                        // POST body. The signature does not depend on that order because the
                        // values are sorted before signing.
                        Map<String, String> params = new LinkedHashMap<>();
                        params.put("openappid", appid);
                        params.put("uuid", uuid);
                        params.put("timestamp", timestamp);
                        params.put("nonce", nonce);
                        params.put("method", method);
                        params.put("v", "1");
                        if (!TextUtils.isEmpty(user_nickname) && !TextUtils.isEmpty(user_nickname)) {
                            params.put("user_openid", user_nickname);
                            params.put("access_token", access_token);
                        }

                        params.put("business_data", businessData);
                        Iterator iter = params.entrySet().iterator();
                        StringBuilder arg = new StringBuilder();
                        List<String> list = new ArrayList<>();
                        list.add(secret);

                        Map.Entry entry;
                        while (iter.hasNext()) {
                            entry = (Map.Entry) iter.next();
                            if (entry == null) {
                                continue;
                            }
                            // Only business_data is URL-encoded in the body, while the signature
                            // list gets its raw value. Each pair ends with "&", so the body ends
                            // like "...&v=1&business_data=<encoded>&signature=<sig>".
                            arg.append(entry.getKey())
                                    .append("=")
                                    .append(TextUtils.equals("business_data", (String) entry.getKey()) ?
                                            UrlUtils.encode((String) entry.getValue()) : entry.getValue()).append("&");
                            // Every value, including method and businessData, must be non-null,
                            // since signSorted orders them with String.compareTo.
                            list.add((String) entry.getValue());
                        }

                        // Only the secret and the values are signed, not the keys. The signature
                        // field is appended last and is not itself in the signed list.
                        String signature = ApiRequester.sign(list);
                        arg.append("signature=").append(signature);
                        return HttpClientUtil.doPost(url, arg.toString());
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if (callback != null) {
                            callback.onSuccess(s);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callback != null){
                            // ApiException maps to 20008 and any other throwable to -1, each
                            // passing the throwable's message, which may be null.
                            if (throwable instanceof ApiException){
                                callback.onError(20008, throwable.getMessage());
                            }else {
                                callback.onError(-1, throwable.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * 对参数列表进行签名
     */
    public static String sign(List<String> paramList) {
        return signSorted(paramList);
    }

    /**
     * 对参数列表排序后拼接并签名，失败时返回空串
     */
    public static String signSorted(List<String> sortedParamList) {
        // Sorts the caller's list in place. For example, "s", "1", "b" become "1", "b", "s" and
        // are joined into "1bs" before signing.
        Collections.sort(sortedParamList, new Comparator<String>() {
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        StringBuilder buffer = new StringBuilder();
        for (String item : sortedParamList) {
            buffer.append(item);
        }
        // If SignatureUtil.sign throws, the stack trace is printed and an empty string is
        // returned, so the request still posts "signature=" with no value.
        String signature = "";
        try {
            signature = SignatureUtil.sign(buffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signature;
    }
}
