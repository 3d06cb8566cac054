/*
 * Stand-in for the OPPO (Heytap) push SDK's registration callback (no registry serves the SDK).
 * responseCode 0 means success.
 */
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerID);

    void onError(int errorCode, String message);
}
