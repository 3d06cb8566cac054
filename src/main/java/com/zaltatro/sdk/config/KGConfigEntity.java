/*
 * Plain public fields: two int codes, a token string and the nested HostBean, serializable as a
 * PtcBaseEntity.
 */
package com.zaltatro.sdk.config;

import com.zaltatro.sdk.common.PtcBaseEntity;

/**
 * Answer of shareplugin.getClientConfig.
 */
public class KGConfigEntity implements PtcBaseEntity {
    public int status;
    public int error_code;
    public String token;
    public HostBean host;
}
