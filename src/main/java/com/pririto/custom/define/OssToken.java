/*
 * Holds object-store upload credentials read from the server reply. The private fields are reached
 * only through getters, and isInvalid tells whether the parts an upload needs are present.
 */
package com.pririto.custom.define;

import android.text.TextUtils;

import com.pririto.custom.bean.ApiBean;

/**
 * Temporary (STS) credentials for uploading to the object store, as the server hands them out.
 * expireTime is not sent: the caller sets it (seconds) from the expiration text.
 */
public class OssToken implements ApiBean {

    private String accesskeyid, accesskeysecret, securitytoken, endpoint, bucket, keyprefix;
    public String token;
    public String expiration;
    /**
     * transient keeps this out of Java serialization; it stays 0 until the caller fills it.
     */
    public transient long expireTime;

    public String getAccessKeyId() {
        return accesskeyid;
    }

    public String getAccessKeySecret() {
        return accesskeysecret;
    }

    public String getSecurityToken() {
        return securitytoken;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getBucket() {
        return bucket;
    }

    public String getKeyPrefix() {
        return keyprefix;
    }

    public String getExpiration() {
        return expiration;
    }

    /** A token without its key, secret, security token or target cannot be used. */
    public boolean isInvalid() {
        // keyprefix, token and expiration are not checked, so a token missing only those still
        // counts as valid.
        return TextUtils.isEmpty(accesskeyid) || TextUtils.isEmpty(accesskeysecret)
                || TextUtils.isEmpty(securitytoken) || TextUtils.isEmpty(endpoint) || TextUtils.isEmpty(bucket);
    }
}
