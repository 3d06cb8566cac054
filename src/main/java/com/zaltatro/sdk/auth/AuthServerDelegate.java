/*
 * Keeps a binding to a remote service in another app and retries when the bind fails. init tries
 * to bind once and, on failure, launches that app through AuthLauncher and starts a retry loop on
 * a main-looper Handler that uses message code 1 (bind now) and code 2 (check later). The
 * ServiceConnection and DeathRecipient callbacks update the shared bound and service fields and
 * pass each event to a weakly held AuthCallback. executeAsync forwards calls only while bound;
 * otherwise it schedules a check that may restart the bind loop.
 */
package com.zaltatro.sdk.auth;

import aidl.MusicUnityService;
import aidl.ExecuteCallback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.zaltatro.sdk.KGMiniPlayerSDK;
import com.zaltatro.sdk.common.uitls.KGLog;

import java.lang.ref.WeakReference;

public class AuthServerDelegate {

    /**
     * Counts failed retry binds; it is reset only in the code-2 branch, so a successful bind
     * leaves it unchanged.
     */
    public int failCount;
    public MusicUnityService service;
    public boolean bound;
    /**
     * Held weakly, so the caller must keep its own strong reference or callbacks are silently
     * dropped.
     */
    public WeakReference<AuthCallback> listenerRef;

    public interface AuthCallback {

        void onConnected();

        void onDisconnected();

        /**
         * 服务挂了
         */
        void onBinderDied();

    }

    public void setListener(AuthCallback listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    /**
     * Returns true once the call is handed to the remote service, whose result arrives through
     * callback. When unbound it returns false and schedules a code-2 check in 3 seconds, which
     * also replaces a pending 10-minute wait.
     */
    public boolean executeAsync(String protocol, Bundle params, ExecuteCallback callback) {
        if (bound && service != null) {
            try {
                service.executeAsync(protocol, params, callback);
                return true;
            } catch (Throwable throwable) {
                KGLog.i("KGAuthServerDelegate", "executeAsync throwable:" + Log.getStackTraceString(throwable));
                return false;
            }
        }
        retryHandler.removeMessages(2);
        retryHandler.sendEmptyMessageDelayed(2,3000);
        return false;
    }

    /**
     * Runs on the main thread. Trace: from failCount 0, each failed code-1 bind adds one and
     * retries after 200 ms; the sixth failure sees failCount 5 and defers to a code-2 check in 10
     * minutes, which resets the count, relaunches the app and starts the loop again.
     */
    public final Handler retryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    boolean bindResult = bindService();
                    KGLog.d("KGAuthServerDelegate", "retry  bindResult:" + bindResult + ",failCount:" + failCount);
                    if (!bindResult) {
                        if (failCount >= 5) {
                            retryHandler.removeMessages(2);
                            retryHandler.sendEmptyMessageDelayed(2, 10 * 60 * 1000);
                        } else {
                            failCount++;
                            // Removing before sending keeps at most one bind retry pending.
                            retryHandler.removeMessages(1);
                            retryHandler.sendEmptyMessageDelayed(1, 200);
                        }
                    }
                    break;
                case 2:
                    // A bind that succeeded in the meantime ends the loop here.
                    if (!bound) {
                        if (failCount >= 5) {
                            failCount = 0;
                            openKGMusic();
                        }
                        retryHandler.removeMessages(1);
                        retryHandler.sendEmptyMessageDelayed(1, 200);
                    }
                    break;
            }
        }
    };

    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            KGLog.d("KGAuthServerDelegate", "onServiceConnected: ");
            service = MusicUnityService.Stub.asInterface(iBinder);
            bound = true;
            try {
                // Without this link, binderDied and onBinderDied never fire; if linking fails, the
                // connection is still reported as connected.
                iBinder.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            notifyConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            KGLog.d("KGAuthServerDelegate", "onServiceDisconnected: ");
            bound = false;
            notifyDisconnected();
        }
    };

    /**
     * Called on a binder thread, not the main thread. It clears bound but keeps service and starts
     * no rebind; the next executeAsync does that.
     */
    public final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            KGLog.d("KGAuthServerDelegate", "binderDied");
            bound = false;
            notifyBinderDied();
        }
    };

    /**
     * Call once at startup; after a successful first bind nothing is scheduled, and later rebinds
     * start only through executeAsync.
     */
    public void init() {
        boolean bindResult = bindService();
        KGLog.d("KGAuthServerDelegate", "init BindResult:" + bindResult);
        if (!bindResult) {
            openKGMusic();
            KGLog.d("KGAuthServerDelegate", "init openKGMusic");
            retryHandler.removeMessages(1);
            retryHandler.sendEmptyMessageDelayed(1, 200);
        }

    }

    /**
     * Returns whether the system accepted the bind request; the connection itself is reported
     * later through serviceConnection, and BIND_AUTO_CREATE starts the service if needed.
     */
    public final boolean bindService() {
        Intent intent = new Intent("com.zaltatro.android.thirdmap.KGMusicUnityService");
        intent.setPackage("com.zaltatro.android");
        return KGMiniPlayerSDK.getAppContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public final void openKGMusic() {
        Context context = KGMiniPlayerSDK.getAppContext();
        AuthLauncher.launchKugou(context);
    }

    /**
     * Each notify method drops the event when no listener was set or it has been collected.
     */
    public final void notifyBinderDied() {
        if (listenerRef != null) {
            AuthCallback listener = listenerRef.get();
            if (listener != null) {
                listener.onBinderDied();
            }
        }
    }


    public final void notifyConnected() {
        if (listenerRef != null) {
            AuthCallback listener = listenerRef.get();
            if (listener != null) {
                listener.onConnected();
            }
        }
    }

    public final void notifyDisconnected() {
        if (listenerRef != null) {
            AuthCallback listener = listenerRef.get();
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    }
}
