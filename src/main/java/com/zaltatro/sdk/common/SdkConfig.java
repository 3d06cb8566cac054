package com.zaltatro.sdk.common;

import com.zaltatro.sdk.config.HostBean;

/**
 * Process-wide mutable settings: token starts empty and host starts null until assigned.
 */
public class SdkConfig {

    public static String token ="";
    public static HostBean host;
}
