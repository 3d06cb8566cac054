/*
 * Account subclass that adds what a signed-in user carries: a partner type, uid and union id, a
 * stored password string, and two flags. The flags record whether the user is logged in and
 * whether to remember them. All members are plain fields with accessors.
 */
package com.pririto.custom.define;

import com.pririto.custom.account.Account;

public class User extends Account {

    private String partnerType;

    private String partnerUid;

    private String pwd;

    /**
     * Defaults to false; the setter is named setLogin, not setIsLogin.
     */
    private boolean isLogin;
    
    /**
     * Defaults to false until setRememberMe is called.
     */
    private boolean isRememberMe;

    private String partnerUnionId;

    public String getPartnerType() {
        return partnerType;
    }

    public String getPartnerUid() {
        return partnerUid;
    }

    public String getPartnerUnionId() {
        return partnerUnionId;
    }

    public String getPwd() {
        return pwd;
    }
    
    public boolean isLogin() {
        return isLogin;
    }

    public boolean isRememberMe() {
        return isRememberMe;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public void setPartnerType(String partnerType) {
        this.partnerType = partnerType;
    }

    public void setPartnerUid(String partnerUid) {
        this.partnerUid = partnerUid;
    }

    public void setPartnerUnionId(String partnerUnionId) {
        this.partnerUnionId = partnerUnionId;
    }

    
    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setRememberMe(boolean isRememberMe) {
        this.isRememberMe = isRememberMe;
    }
    
}
