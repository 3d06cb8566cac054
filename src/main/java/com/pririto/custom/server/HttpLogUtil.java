/*
 * Static logging hook; log accepts a message and its body is empty.
 */
package com.pririto.custom.server;

public final class HttpLogUtil {

    private static OkHttpUtil.HttpLoggingInterceptor.Logger logger = OkHttpUtil.HttpLoggingInterceptor.Logger.DEFAULT;

    public static void log(String message) {
    }

}
