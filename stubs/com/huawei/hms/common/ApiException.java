/*
 * Stand-in for Huawei HMS's API error (no registry here serves the HMS SDK).
 */
package com.huawei.hms.common;

public class ApiException extends Exception {

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
