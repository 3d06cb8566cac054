/*
 * Reports a login outcome: an error with optional code and message, or a success tip.
 */
package com.pririto.custom.account;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LoginCallback {
    /*
    * 失败，code和message均可为空
    * */
    void onError(@Nullable Integer code, @Nullable String message);

    void onSuccess(@NotNull String tip);
}
