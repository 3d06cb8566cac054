/*
 * Holds the signed-in user's profile as Gson maps it from server JSON through the @SerializedName
 * keys. Integer flags from the server become booleans by testing for a value greater than zero.
 * Static helpers read the current user from the AccountManager singleton and return "" when no one
 * is signed in. copyFrom copies a fresh profile onto an existing instance. VipInfo carries the
 * membership period, whose end date isVipExpiringSoon parses.
 */
package com.pririto.custom.account;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pririto.custom.bean.ApiBean;
import com.pririto.custom.define.User;
import com.pririto.custom.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Account implements ApiBean {

    /**
     * Company name; it is copied by copyFrom and exposed through getCompany and setCompany.
     */
    @SerializedName("company")
    protected String company;

    /**
     * "ticket"   //唯一标识
     */
    @SerializedName("ticket")
    public String ticket;

    @SerializedName("id")
    protected String id;

    /**
     * "niname"    //昵称
     */
    @SerializedName("niname")
    protected String niname;

    /**
     * "tel"  //电话
     */
    @SerializedName("tel")
    protected String tel;

    /**
     * "isset_pwd": 1,
     */
    @SerializedName("isset_pwd")
    protected int isPwdSet;

    @SerializedName("xmid")
    protected String xmid;

    /**
     * "usersign" 个性签名
     */
    @SerializedName("usersign")
    protected String userSign;

    /**
     * "email"  //邮箱
     */
    @SerializedName("email")
    protected String email;

    /**
     * "session"  //用户身份
     */
    @SerializedName("session")
    protected String session;

    /**
     * "facepic"  //头像
     */
    @SerializedName("facepic")
    protected String facepic;

    /**
     * "bigfacepic"  //头像，大图
     */
    @SerializedName("bigfacepic")
    private String bigfacepic;

    /**
     * Deserialisation accepts either "openuid" or "openid". Gson writes the field back out as
     * "openuid".
     */
    @SerializedName(value = "openuid", alternate = "openid")
    protected String openid;

    /**
     * "usertype": 1,
     */
    @SerializedName("usertype")
    protected int usertype;

    /**
     * "unionid"  //微信unionid
     */
    @SerializedName("unionid")
    protected String unionid;

    /**
     * "memberurl"  //主页链接
     */
    @SerializedName("memberurl")
    protected String homepage;

    /**
     * "ismember"  //账号套餐级别，大于0为会员
     */
    @SerializedName("ismember")
    protected int vipRank;

    /**
     * Membership period as raw strings. Only endTime is interpreted, as yyyy-MM-dd, by
     * isVipExpiringSoon.
     */
    public static class VipInfo {

        @SerializedName("starttime")
        private String startTime; // 账号套餐开始的时间

        @SerializedName("endtime")
        private String endTime; // 账号套餐结束的时间

        /**
         * Static accessor used by Account. It dereferences vip without a check, so callers test
         * vipInfo for null first.
         */
        static String endTimeOf(VipInfo vip) {
            return vip.endTime;
        }

        /**
         * Copies both times and returns this for chaining; a null source leaves this object
         * unchanged.
         */
        public VipInfo copyFrom(final VipInfo check) {
            if (check == null) {
                return this;
            }

            this.startTime = check.startTime;
            this.endTime = check.endTime;

            return this;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }
    }

    /**
     * {
     * "starttime"  //账号套餐开始的时间
     * "endtime"   //账号套餐结束的时间
     * }
     */
    @SerializedName("memberinfo")
    protected VipInfo vipInfo;

    /**
     * "fans_count": 1,
     */
    @SerializedName("fans_count")
    protected int fansCount;

    /**
     * "follow_user_count": 8,  //关注的用户数
     */
    @SerializedName("follow_user_count")
    protected int followCount;

    /**
     * "follow_circle_count": 7,  //关注的圈子数
     */
    @SerializedName("follow_circle_count")
    protected int followGroupsCount;

    /**
     * "isbind": 0,  //是否绑定
     */
    @SerializedName("isbind")
    protected int isWechatBound;

    /**
     * "isbind_weixin": 1,  //是否绑定微信
     */
    @SerializedName("isbind_weixin")
    protected int isWechatBind;

    /**
     * "isbind_qq": 1,
     */
    @SerializedName("isbind_qq")
    protected int isQQbind;

    /**
     * "isbind_weibo": 0
     */
    @SerializedName("isbind_weibo")
    protected int isWeiboBind;

    /**
     * "issubmit_tel": 1,
     */
    @SerializedName("issubmit_tel")
    protected int isConnectTel;

    /**
     * "jobtitle"   //用户职务
     */
    @SerializedName("jobtitle")
    protected String jobTitle;

    /**
     * "remain_rec_count": 4,  //剩余推荐补贴次数
     */
    @SerializedName("remain_rec_count")
    protected int remainRecCount;

    /**
     * Returns whatever Gson yields: null for null or empty input, and a thrown JsonSyntaxException
     * for malformed JSON.
     */
    public static Account fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Account.class);
    }

    /**
     * Returns "" only when no user is signed in; a signed-in user with a null id still yields
     * null.
     */
    public static String getCurrentUserId() {
        Account user = AccountManager.getInstance().getUser();
        if (user == null) {
            return "";
        }
        return user.getId();
    }

    public static String getCurrentOpenid() {
        Account user = AccountManager.getInstance().getUser();
        if (user == null) {
            return "";
        }
        return user.getOpenid();
    }

    public static String getCurrentSession() {
        Account user = AccountManager.getInstance().getUser();
        if (user == null) {
            return "";
        }
        return user.getSession();
    }

    /**
     * 合作方渠道登录的账号(User 带有合作方类型)
     */
    public boolean isPartner() {
        // True only for a User instance with a non-empty partner type; a plain Account is never a
        // partner.
        return this instanceof User && !TextUtils.isEmpty(((User) this).getPartnerType());
    }

    public boolean hasPassword() {
        return isPwdSet > 0;
    }

    public boolean isQQBound() {
        return isQQbind > 0;
    }

    public boolean isVip() {
        return vipRank > 0;
    }

    /**
     * Requires vipRank > 0 and a non-empty end time. The end time is parsed with the yyyy-MM-dd
     * pattern in the default locale. TimeUtils.timeDiff is called with one day in milliseconds,
     * 86400000, and the result is compared with 30. Example: a difference of 29 returns true and
     * 30 returns false. An unparseable date, or any exception, yields false.
     */
    public boolean isVipExpiringSoon() {
        if (isVip()) {
            if (vipInfo != null && !TextUtils.isEmpty(VipInfo.endTimeOf(vipInfo))) {
                try {
                    //日期转换格式
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date endDate = TimeUtils.parseDate(VipInfo.endTimeOf(vipInfo), sf);
                    if (endDate == null) {
                        return false;
                    }
                    long diff = TimeUtils.timeDiff(endDate, TimeUtils.currentDate(), 86400000);
                    if (diff < 30) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    /**
     * Any one signal is enough. Example: isbind 0 and isbind_weixin 0 with a non-empty unionid
     * still returns true.
     */
    public boolean isWechatBound() {
        return isWechatBind > 0 || isWechatBound > 0 || !TextUtils.isEmpty(unionid);
    }

    public boolean isWeiboBound() {
        return isWeiboBind > 0;
    }

    public void setFacepic(String facepic) {
        this.facepic = facepic;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setConnectTel(int connectTel) {
        isConnectTel = connectTel;
    }

    public void setPwdSet(int pwdSet) {
        isPwdSet = pwdSet;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setBigfacepic(String bigfacepic) {
        this.bigfacepic = bigfacepic;
    }

    public void setNiname(String niname) {
        this.niname = niname;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setQQbind(int QQbind) {
        isQQbind = QQbind;
    }

    public void setRemainRecCount(int remainRecCount) {
        this.remainRecCount = remainRecCount;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public void setVipInfo(VipInfo vipInfo) {
        this.vipInfo = vipInfo;
    }

    /**
     * Copies every profile field except ticket. vipInfo is replaced by a new copy only when the
     * source has one; otherwise the current vipInfo is kept. A null source returns this unchanged.
     */
    public Account copyFrom(final Account check) {
        if (check == null) {
            return this;
        }
        this.id = check.id;
        this.niname = check.niname;
        this.tel = check.tel;
        this.isPwdSet = check.isPwdSet;
        this.xmid = check.xmid;
        this.userSign = check.userSign;
        this.email = check.email;
        this.session = check.session;
        this.facepic = check.facepic;
        this.bigfacepic = check.bigfacepic;
        this.openid = check.openid;
        this.usertype = check.usertype;
        this.unionid = check.unionid;
        this.homepage = check.homepage;
        this.vipRank = check.vipRank;
        if (check.vipInfo != null) {
            this.vipInfo = new VipInfo().copyFrom(check.vipInfo);
        }
        this.fansCount = check.fansCount;
        this.followCount = check.followCount;
        this.followGroupsCount = check.followGroupsCount;
        this.isWechatBound = check.isWechatBound;
        this.isWechatBind = check.isWechatBind;
        this.isQQbind = check.isQQbind;
        this.isWeiboBind = check.isWeiboBind;
        this.isConnectTel = check.isConnectTel;
        this.company = check.company;
        this.jobTitle = check.jobTitle;
        this.remainRecCount = check.remainRecCount;

        return this;
    }

    public void setVipRank(int vipRank) {
        this.vipRank = vipRank;
    }

    /**
     * Prefers the large avatar and falls back to facepic when bigfacepic is null or empty;
     * getLargeAvatarUrl applies the same rule.
     */
    public String getAvatarUrl() {
        return TextUtils.isEmpty(bigfacepic) ? facepic : bigfacepic;
    }

    /**
     * Sets both WeChat flags together. unionid is left as is, so isWechatBound can still return
     * true after this is called with false.
     */
    public void setWechatBound(boolean wechatBound) {
        isWechatBound = wechatBound ? 1 : 0;
        isWechatBind = wechatBound ? 1 : 0;
    }

    public String getCompany() {
        return company;
    }

    public void setWeiboBind(int weiboBind) {
        isWeiboBind = weiboBind;
    }

    public String getEmail() {
        return email;
    }

    public void setXmid(String xmid) {
        this.xmid = xmid;
    }

    public int getFansCount() {
        return fansCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getFollowGroupsCount() {
        return followGroupsCount;
    }

    public String getHomepage() {
        return homepage;
    }

    public String getId() {
        return id;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getLargeAvatarUrl() {
        return TextUtils.isEmpty(bigfacepic) ? facepic : bigfacepic;
    }

    public String getNiname() {
        return niname;
    }

    public String getOpenid() {
        return openid;
    }

    public int getRemainRecCount() {
        return remainRecCount;
    }

    public String getSession() {
        return session;
    }

    public String getTel() {
        return tel;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getUserSign() {
        return userSign;
    }

    public int getUsertype() {
        return usertype;
    }

    public VipInfo getVipInfo() {
        return vipInfo;
    }

    public int getVipRank() {
        return vipRank;
    }

    public String getXmid() {
        return xmid;
    }

    /**
     * Derived from issubmit_tel; any positive value counts as connected.
     */
    public boolean isTelConnected() {
        return isConnectTel > 0;
    }
}
