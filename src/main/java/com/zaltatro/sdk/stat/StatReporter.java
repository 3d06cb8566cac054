/*
 * Builds each event's form body at call time and hands the POST to a one-thread executor. Posts
 * therefore go out in call order, and the caller never waits on the network.
 */
package com.zaltatro.sdk.stat;

import android.app.Application;
import android.text.TextUtils;

import com.zaltatro.sdk.KGMiniPlayerSDK;
import com.zaltatro.sdk.common.SdkConfig;
import com.zaltatro.sdk.common.device.DeviceIdUtils;
import com.zaltatro.sdk.common.device.UrlUtils;
import com.zaltatro.sdk.common.uitls.HttpClientUtil;
import com.zaltatro.sdk.common.uitls.KGLog;
import com.zaltatro.sdk.config.HostBean;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends stat events one by one, in the background, to the stats host that the client config
 * handed out (SdkConfig.host.bi_host). Until the config has arrived there is no host and events
 * are dropped.
 */
public class StatReporter {
    private static final String TAG = "KGLog-StatReporter";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile StatReporter instance;

    /**
     * One worker thread, so queued posts run one after another.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static StatReporter getInstance() {
        if (instance == null) {
            synchronized (StatReporter.class) {
                if (instance == null) {
                    instance = new StatReporter();
                }
            }
        }
        return instance;
    }

    public void report(final int eventId) {
        // Read once into a local so the check and the url below use the same object.
        HostBean host = SdkConfig.host;
        if (host == null || TextUtils.isEmpty(host.bi_host)) {
            KGLog.d(TAG, "no stat host, drop event " + eventId);
            return;
        }
        final String url = host.bi_host.startsWith("http") ? host.bi_host : "https://" + host.bi_host;
        final Application context = KGMiniPlayerSDK.getAppContext();
        // Values are captured now, so timestamp is the time of the event, not of the send; only
        // appid and package name are url-encoded.
        final String body = "openappid=" + UrlUtils.encode(KGMiniPlayerSDK.mAppid)
                + "&event=" + eventId
                + "&mid=" + DeviceIdUtils.getDeviceIdNumeric(context)
                + "&uuid=" + DeviceIdUtils.getOrCreateDeviceId()
                + "&platform=" + DeviceIdUtils.getPlatform(context)
                + "&sdk_v=" + DeviceIdUtils.getVersionCode(context)
                + "&package_name=" + UrlUtils.encode(DeviceIdUtils.getAppPackageName(context))
                + "&timestamp=" + System.currentTimeMillis();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpClientUtil.doPost(url, body);
                } catch (Exception e) {
                    KGLog.e(TAG, "report " + eventId + " failed: " + e.getMessage());
                }
            }
        });
    }
}
