/*
 * Serializable holder with a single public field, which is null until something assigns it.
 */
package com.zaltatro.sdk.config;

import com.zaltatro.sdk.common.PtcBaseEntity;

/**
 * Server addresses handed out by the client config ("host" object); bi_host receives the stats.
 */
public class HostBean implements PtcBaseEntity {
    public String bi_host;
}
