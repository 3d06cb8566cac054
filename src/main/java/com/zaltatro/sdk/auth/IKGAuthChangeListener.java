/*
 * Callback that AuthManager invokes after the stored authorization changes.
 */
package com.zaltatro.sdk.auth;

public interface IKGAuthChangeListener {

    /**
     * Auth info changed.
     * Called when user login state changes.
     * @param info null for loging out
     */
    void onChanged(KGUserInfo info);
}
