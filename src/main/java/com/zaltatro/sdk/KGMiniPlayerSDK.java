/*
 * Entry point of the SDK. init stores the Application and credentials in static fields, then
 * fetches client config, restores auth through AuthManager and reports an init event, so it must
 * run before anything that reads them. Music requests record noClimax and fullSong in process-wide
 * statics and then delegate to a new MusicInfoFetcher. Auth calls forward to AuthManager and
 * AuthUtils.
 */
package com.zaltatro.sdk;

import android.app.Application;
import android.content.Context;

import com.zaltatro.sdk.auth.AuthManager;
import com.zaltatro.sdk.auth.AuthUtils;
import com.zaltatro.sdk.auth.IKGAuthChangeListener;
import com.zaltatro.sdk.auth.KGUserInfo;
import com.zaltatro.sdk.common.uitls.HttpClientUtil;
import com.zaltatro.sdk.config.ClientConfigFetcher;
import com.zaltatro.sdk.mediacache.CacheProxy;
import com.zaltatro.sdk.mediacache.MediaCacheDirectory;
import com.zaltatro.sdk.mediacache.storage.ProxyCache;
import com.zaltatro.sdk.musicInfo.MusicInfoFetcher;
import com.zaltatro.sdk.protocol.IMusicInfoProtocolListener;
import com.zaltatro.sdk.stat.StatEvent;
import com.zaltatro.sdk.stat.StatReporter;

public class KGMiniPlayerSDK {
    private static final String TAG = "KGLog-KGMiniPlayerSDK";
    private static volatile KGMiniPlayerSDK instance = null;

    /**
     * Set only by init; getAppContext throws an Error while it is still null.
     */
    private static Application mContext = null;
    public static String mAppid;
    public static String mSecreKey;

    /**
     * Overwritten by every fetchData or fetchDataAndPlay call, so they hold the last request's
     * values.
     */
    public static boolean sNoClimax = false;
    public static boolean sFullSong = false;


    public static Application getAppContext() {
        if (mContext == null) {
            throw new Error("请先调用init,初始化MiniPlayerSDK");
        }
        return mContext;
    }

    /**
     * Double-checked lazy creation; volatile publishes the built instance, and the SSL handshake
     * setup runs only when the singleton is first created.
     */
    public static KGMiniPlayerSDK getInstance() {
        if (null == instance) {
            synchronized (KGMiniPlayerSDK.class) {
                if (null == instance) {
                    instance = new KGMiniPlayerSDK();
                    HttpClientUtil.handleSSLHandshake();
                }
            }
        }
        return instance;
    }


    public static void init(Application context, String appid, String secreKey) {
        if (instance == null) {
            instance = getInstance();
        }
        mContext = context;
        mAppid = appid;
        mSecreKey = secreKey;
        // The context and credentials are stored first because AuthManager.init receives mContext
        // and refreshToken later reads mAppid and mSecreKey.
        new ClientConfigFetcher().fetchConfig();
        AuthManager.getInstance().init(mContext);
        //上报sdk初始化
        StatReporter.getInstance().report(StatEvent.EVENT_101);
    }

    private CacheProxy proxy;

    /**
     * Built on first call and reused afterwards; newProxy uses mContext, so init must have run.
     */
    public static CacheProxy getProxy() {

        if (getInstance().proxy == null) {
            getInstance().proxy = getInstance().newProxy();
        }
        return getInstance().proxy;
    }

    private CacheProxy newProxy() {
        return new CacheProxy.Builder(mContext)
                .setCacheDirectory(MediaCacheDirectory.getCacheDirectory(mContext))
                .setStorage(new ProxyCache())
                .build();
    }

    // 不带播放的sdk请求
    public void fetchData(String id, String roomId, double longtitude, double latitude, boolean noClimax, boolean fullSong, IMusicInfoProtocolListener l) {
        sNoClimax = noClimax;
        sFullSong = fullSong;
        // The final false tells the fetcher not to start playback, unlike fetchDataAndPlay;
        // noClimax is not passed here and lives only in sNoClimax.
        MusicInfoFetcher musicInfoFetcher = new MusicInfoFetcher();
        musicInfoFetcher.fetchMusicInfo(id, roomId, longtitude, latitude, fullSong, false, l);
    }

    //设置带播放的sdk请求
    public void fetchDataAndPlay(String id, String roomId, double longtitude, double latitude, boolean noClimax, boolean fullSong, IMusicInfoProtocolListener l) {
        sNoClimax = noClimax;
        sFullSong = fullSong;
        MusicInfoFetcher musicInfoFetcher = new MusicInfoFetcher();
        musicInfoFetcher.fetchMusicInfo(id, roomId, longtitude, latitude, fullSong, true, l);
    }


    public void setAuthChangeListener(IKGAuthChangeListener l) {
        AuthManager.getInstance().setAuthChangeListener(l);
    }

    public boolean startAuthPage(Context context) {
        return AuthUtils.startPermissionActivity(context);
    }

    public KGUserInfo getAuthEntity() {
        return AuthManager.getInstance().getUserInfo();
    }

    /**
     * Goes through setAuthEntity, so the listener hears of the logout and the saved copy in
     * preferences is blanked.
     */
    public void cleanAuth() {
        AuthManager.getInstance().setAuthEntity(null);
    }

    public boolean alreadyAuth() {
        return AuthManager.getInstance().isAuthorized();
    }

    public boolean isSupportQuickLogin() {
        return AuthUtils.isLoginSdkAvailable();
    }
}
