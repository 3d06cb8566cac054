/*
 * Main-thread result callback for ApiRequester: the raw response body, or an error status and
 * message.
 */
package com.zaltatro.sdk.protocol;

public interface ProtocolCallback {
    void onSuccess(String resultStr);

    void onError(int status, String errorMsg);
}
