/*
 * Percent-encodes a value for use in a URL, returning an empty string for null or empty input.
 */
package com.zaltatro.sdk.common.device;

import android.text.TextUtils;

import java.net.URLEncoder;

public class UrlUtils {

    public static String encode(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String encode = URLEncoder.encode(value);
        // URLEncoder encodes spaces as "+" and a literal plus as "%2B", so this replacement
        // affects only spaces.
        return encode.replace("+", "%20");
    }
}
