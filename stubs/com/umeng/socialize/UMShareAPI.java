/*
 * Stand-in for Umeng share's entry point (com.umeng.socialize.UMShareAPI; no registry serves it).
 * It answers from the device: a platform counts as installed when its app's package is. Signing
 * in through a platform is a sign-in service that is not here: getPlatformInfo reports an error,
 * so no third-party account is ever granted. Authorizations are only ever removed.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.Set;

public class UMShareAPI {
    public static final int ACTION_AUTH = 0;
    public static final int ACTION_DELETE = 1;
    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private Context context;
    private UMShareConfig config = new UMShareConfig();
    /** Platforms with a held authorization; nothing adds to it in this stand-in. */
    private final Set<SHARE_MEDIA> authorized = EnumSet.noneOf(SHARE_MEDIA.class);

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        } else if (instance.context == null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        if (config != null) {
            this.config = config;
        }
    }

    /**
     * True when the platform's app is installed; SMS and the system share sheet always are.
     */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        if (platform == null) return false;
        String pkg = platform.getPackageName();
        if (pkg == null) return true;
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public synchronized boolean isAuthorize(Activity activity, SHARE_MEDIA platform) {
        return authorized.contains(platform);
    }

    /**
     * Reports that the platform's sign-in is not available here.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) return;
        listener.onStart(platform);
        listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException(
                "sign-in with " + platform + " is not available"));
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        synchronized (this) {
            authorized.remove(platform);
        }
        if (listener != null) {
            listener.onStart(platform);
            listener.onComplete(platform, ACTION_DELETE, null);
        }
    }

    /**
     * Results of the platforms' own screens; none is started here, so there is nothing to hand on.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Drops the context held for the last screen.
     */
    public synchronized void release() {
        context = null;
    }
}
