/*
 * Serializable record of one authorization: user identity and profile, the access token, and three
 * timestamps that AuthManager compares to decide whether to refresh or drop the grant. Equality
 * and hashing rest only on userOpenid.
 */
package com.zaltatro.sdk.auth;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Auth info model.
 */
public class AuthEntity implements Serializable {

    /**
     * 用户对该应用的标识
     */
    public String userOpenid;
    /**
     * 用户昵称
     */
    public String userNick;
    /**
     * 用户头像
     */
    public String userPic;
    /**
     * 授权码
     */
    public String accessToken;
    /**
     * 初始认证的有效期
     */
    public long expireTime;
    /**
     * 初始认证的时间
     */
    public long createTime;
    /**
     * 更新的时间
     */
    public long refreshTime;

    public String getUserOpenid ( ) {
        return userOpenid;
    }

    public void setUserPic ( String userPic ) {
        this.userPic = userPic;
    }

    public void setUserNick ( String userNick ) {
        this.userNick = userNick;
    }

    public void setAccessToken ( String accessToken ) {
        this.accessToken = accessToken;
    }

    public String getUserPic ( ) {
        return userPic;
    }

    /**
     * Builds the public view handed out by AuthManager.getUserInfo, leaving out the three
     * timestamps.
     */
    public KGUserInfo toUserInfo() {
        return new KGUserInfo(userNick, userPic, accessToken, userOpenid);

    }

    public String getUserNickUnused ( ) {
        return userNick;
    }

    public String getAccessToken ( ) {
        return accessToken;
    }

    @Override
    public boolean equals ( Object o ) {
        // Entities match when their userOpenid strings match, and two nulls count as equal under
        // TextUtils.equals. A new token for the same openid is therefore no change to
        // setAuthEntity, which skips the listener in that case.
        if ( o == null || getClass ( ) != o.getClass ( ) ) {
            return false;
        }
        AuthEntity entity = ( AuthEntity ) o;
        return TextUtils.equals ( userOpenid , entity.userOpenid );
    }

    @Override
    public int hashCode ( ) {
        // A null or empty openid hashes to 0, and any other openid uses the string hash, so equal
        // entities always hash alike.
        return TextUtils.isEmpty ( userOpenid ) ? 0 : userOpenid.hashCode ( );
    }

    public void setUserOpenid ( String userOpenid ) {
        this.userOpenid = userOpenid;
    }

    public long getExpireTime ( ) {
        return expireTime;
    }

    public long getCreateTime ( ) {
        return createTime;
    }

    public long getRefreshTime ( ) {
        return refreshTime;
    }

    public void setExpireTime ( long expireTime ) {
        this.expireTime = expireTime;
    }

    public void setCreateTime ( long createTime ) {
        this.createTime = createTime;
    }

    public void setRefreshTime ( long refreshTime ) {
        this.refreshTime = refreshTime;
    }
}
