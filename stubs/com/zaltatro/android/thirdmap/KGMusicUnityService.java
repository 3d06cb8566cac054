/*
 * Stand-in for the music app's (package com.zaltatro.android) auth service, action
 * "com.zaltatro.android.thirdmap.KGMusicUnityService", which the mini player SDK binds
 * (AuthServerDelegate). The music app is a separate host program that is not here: this stand-in
 * has no signed-in music account, so it refuses every token refresh (mini_sdk_permission_error 2),
 * and the SDK then clears its stored authorisation. It is not declared in the app manifest (it
 * belongs to another app); a test binds it through Robolectric's service binding.
 */
package com.zaltatro.android.thirdmap;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import aidl.MusicUnityService;
import aidl.ExecuteCallback;

public class KGMusicUnityService extends Service {

    private final MusicUnityService.Stub binder = new MusicUnityService.Stub() {
        @Override
        public void executeAsync(String protocol, Bundle params, ExecuteCallback callback) throws RemoteException {
            if (callback == null) {
                return;
            }
            Bundle result = new Bundle();
            // 2: the music app has no authorised account for this app
            result.putInt("mini_sdk_permission_error", 2);
            callback.onResult(result);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
