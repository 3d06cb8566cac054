/*
 * Holds the current AuthEntity in memory and in SharedPreferences, and renews its token through
 * AuthServerDelegate. init must come first: it opens the preferences, restores a saved entity and
 * connects the delegate, whose onConnected callback runs doCheckAuth. doCheckAuth uses the
 * timestamps to drop the entity or call refreshToken, and the asynchronous result lands in
 * setAuthEntity. setAuthEntity is where the entity is swapped, the listener notified and the copy
 * persisted.
 */
package com.zaltatro.sdk.auth;

import bridge.AuthBridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import com.zaltatro.sdk.KGMiniPlayerSDK;
import com.zaltatro.sdk.common.uitls.KGLog;

import java.util.concurrent.TimeUnit;

/**
 * Auth info persist/manager.
 */
public class AuthManager {

    public volatile static AuthManager instance;

    private static final String KEY_AUTH_ENTITY = "kgAuth";
    private static final String LOG_TAG = "KGAuthManager";

    /**
     * Guards only the authEntity field; the refresh flags and lastCheckTime are used without it.
     */
    public final byte[] lock = new byte[0];

    public AuthEntity authEntity;

    public SharedPreferences preferences;

    public IKGAuthChangeListener authChangeListener;

    public AuthServerDelegate tokenRequester;

    //标记是否需要重新获取新token
    public boolean needsRefresh = true;
    /**
     * True while a refresh is pending; refreshToken returns early while it is set, and the result
     * callback or a lost connection clears it.
     */
    public boolean isRefreshing;

    //上次检查刷新的时间
    public long lastCheckTime;

    public static AuthManager getInstance() {
        if (instance == null) {
            synchronized (AuthManager.class) {
                if (instance == null) {
                    instance = new AuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps a saved entity only while fewer than createTime seconds have passed since refreshTime.
     * Otherwise the stored copy is blanked through saveAuthEntity, which does not notify the
     * listener.
     */
    public final void restoreAuth() {
        AuthEntity server = readAuthEntity();
        synchronized (lock) {
            if (server == null || isExpired(server.getRefreshTime(), server.getCreateTime())) {
                saveAuthEntity(null);
            } else {
                authEntity = server;
            }
        }
    }

    @Nullable
    public KGUserInfo getUserInfo() {
        synchronized (lock) {
            if (authEntity == null) {
                return null;
            }
            return authEntity.toUserInfo();
        }
    }

    public final void notifyAuthChanged() {
        if (authChangeListener != null) {
            authChangeListener.onChanged(getUserInfo());
        }
    }


    /**
     * Returns at once; executeAsync's result says whether a request is pending. needsRefresh is
     * set to its inverse, so a refused request is retried on the next connect.
     */
    public final void refreshToken() {
        KGLog.i(LOG_TAG, "start refreshToken");
        if (isRefreshing) {
            return;
        }
        lastCheckTime = SystemClock.elapsedRealtime();
        Bundle params = new Bundle();
        params.putString("mini_sdk_appid", KGMiniPlayerSDK.mAppid);
        params.putString("mini_sdk_appkey", KGMiniPlayerSDK.mSecreKey);
        isRefreshing = tokenRequester.executeAsync("mini_sdk_refresh_token", params, new AuthBridge.Callback() {
            @Override
            public void onResult(Bundle bundle) {
                isRefreshing = false;

                // Code 1 carries a token to parse and store, and 2 or 4 clear the auth. Any other
                // code, or a token that does not parse, leaves the entity as it is.
                int result = bundle.getInt("mini_sdk_permission_error");
                if (result == 1) {
                    String tokenString = bundle.getString("mini_sdk_result");
                    AuthEntity authEntity = AuthUtils.parseToken(tokenString);
                    if (authEntity != null) {
                        setAuthEntity(authEntity);
                    }
                } else if (result == 4 || result == 2) {
                    setAuthEntity(null);
                }

                KGLog.i(LOG_TAG,"refreshToken status:" + result);

            }
        });
        needsRefresh = !isRefreshing;
        KGLog.i(LOG_TAG,"refreshToken isRefreshing:" + isRefreshing);
    }

    /**
     * The swap happens under the lock and the listener runs after it. The listener fires for null
     * to set, set to null, or a change of openid. Saving always happens, so a fresh token for the
     * same openid is still persisted.
     */
    public void setAuthEntity(@Nullable AuthEntity authEntity) {
        AuthEntity old;
        synchronized (lock) {
            old = this.authEntity;
            this.authEntity = authEntity;
        }
        if ((authEntity != null && !authEntity.equals(old)) || (old != null && !old.equals(authEntity))) {
            notifyAuthChanged();
        }
        saveAuthEntity(authEntity);
    }

    /**
     * Read auth info from sp.
     *
     * @return AuthEntity
     */
    @Nullable
    public final AuthEntity readAuthEntity() {
        // Before init, preferences is null, so reads return null and saves do nothing.
        if (preferences == null) {
            return null;
        }

        String entityJson = preferences.getString(KEY_AUTH_ENTITY, "");
        return AuthUtils.parseToken(entityJson);
    }

    public void init(Context context) {
        preferences = context.getSharedPreferences(KEY_AUTH_ENTITY, Context.MODE_PRIVATE);
        restoreAuth();
        tokenRequester = new AuthServerDelegate();
        tokenRequester.setListener(refreshCallback);
        tokenRequester.init();
    }

    public void setAuthChangeListener(IKGAuthChangeListener authChangeListener) {
        this.authChangeListener = authChangeListener;
    }

    /**
     * Start is in wall-clock milliseconds and validTime in seconds. Example: start 1,000,000,
     * validTime 600, now 1,700,000 gives 700,000 > 600,000, so it is expired.
     */
    public static boolean isExpired(long start, long validTime) {
        return System.currentTimeMillis() - start > validTime * 1000;
    }

    /**
     * Only a connect starts a refresh, once per needsRefresh. Losing the binder mid-request resets
     * the flags so the next connect retries.
     */
    public final AuthServerDelegate.AuthCallback refreshCallback = new AuthServerDelegate.AuthCallback() {
        @Override
        public void onConnected() {
            //服务连接上之后，尝试更新当前认证信息
            if (needsRefresh) {
                needsRefresh = false;
                doCheckAuth(true);
            }
        }

        @Override
        public void onDisconnected() {
            if (isRefreshing) {
                isRefreshing = false;
                needsRefresh = true;
            }
        }

        @Override
        public void onBinderDied() {
            if (isRefreshing) {
                isRefreshing = false;
                needsRefresh = true;
            }
        }
    };

    /**
     * Check auth is valid or not, and refresh token when needed.
     */
    public final void doCheckAuth(boolean onConnect) {
        // Reads authEntity once without the lock so that every check below uses the same object.
        final AuthEntity entity;
        entity = authEntity;
        if (entity == null) {
            return;
        }

        // On connect a refresh is tried even before expiry. Past the expireTime span the entity is
        // dropped if the createTime span has also run out, and refreshed otherwise.
        boolean refreshValid = onConnect;
        //check if needs refresh
        if (isExpired(entity.getRefreshTime(), entity.getExpireTime())) {
            //check valid strategy
            //has valid, refresh
            //no valid, remove it
            if (isExpired(entity.getRefreshTime(), entity.getCreateTime())) {
                KGLog.i(LOG_TAG, "check auth no valid");
                setAuthEntity(null);
                refreshValid = false;
            } else {
                refreshValid = true;
            }
        }

        if (refreshValid) {
            boolean refresh = false;
            //if the last time check is earlier that the interval limit, it's ok to refresh.
            if ((SystemClock.elapsedRealtime() - lastCheckTime) >= TimeUnit.MINUTES
                    .toMillis(3)) {
                refresh = true;
            }
            if (refresh) {
                refreshToken();
                lastCheckTime = SystemClock.elapsedRealtime();
            }
        }

    }

    @Nullable
    public AuthEntity getValidAuthEntity() {
        synchronized (lock) {
            AuthEntity authEntity = this.authEntity;
            if (authEntity == null) {
                return null;
            }
            if (isExpired(authEntity.getRefreshTime(), authEntity.getExpireTime())) {
                return null;
            }
            if (isExpired(this.authEntity.getRefreshTime(), this.authEntity.getExpireTime())) {
                doCheckAuth(false);
                return null;
            }
            return this.authEntity;
        }
    }

    public boolean isAuthorized() {
        return getValidAuthEntity() != null;
    }

    /**
     * Persist auth entity to sp.
     *
     * @param entity Auth entity to be saved
     */
    public final void saveAuthEntity(@Nullable AuthEntity entity) {
        if (preferences == null) {
            return;
        }
        String entityJson = "";
        if (entity != null) {
            entityJson = AuthUtils.toJson(entity);
        }
        preferences.edit().putString(KEY_AUTH_ENTITY, entityJson).apply();

        KGLog.i(LOG_TAG , "saveAuthEntity " + (entity!=null));

    }
}
