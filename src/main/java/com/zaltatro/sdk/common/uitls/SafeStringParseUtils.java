/*
 * Converts strings to numbers without throwing. Null or empty input returns 0, and any parse
 * failure prints the stack trace and also returns 0.
 */
package com.zaltatro.sdk.common.uitls;

import android.text.TextUtils;

public class SafeStringParseUtils {
    public static int parseInt(String value) {
        return parseInt(value, 10);
    }

    public static int parseInt(String value, int radix) {
        try {
            // A result of 0 cannot tell "0" apart from bad input. For example, parseInt("ff", 16)
            // gives 255 but parseInt("ff") gives 0, and an out-of-range value such as "3000000000"
            // also gives 0.
            return TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value, radix);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static long parseLong(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Long.parseLong(value);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static float parseFloat(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Float.parseFloat(value);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static double parseDouble(String value) {
        try {
            return TextUtils.isEmpty(value) ? 0 : Double.parseDouble(value);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

}
