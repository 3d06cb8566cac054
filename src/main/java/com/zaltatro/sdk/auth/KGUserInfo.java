/*
 * Public view of an authorization built by AuthEntity.toUserInfo and given to listeners. The
 * constructor takes userOpenid first, then nick, picture and token.
 */
package com.zaltatro.sdk.auth;

public class KGUserInfo {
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

    public KGUserInfo(String userOpenid, String userNick, String userPic, String accessToken) {
        this.userOpenid = userOpenid;
        this.userNick = userNick;
        this.userPic = userPic;
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserNick() {
        return userNick;
    }

    public String getUserOpenid() {
        return userOpenid;
    }

    public String getUserPic() {
        return userPic;
    }
}
