/*
 * Holds one reward entry parsed by Gson from JSON: the real, service and reward amounts, a
 * creation time string, a work title, a sort key and the user who sent it. The extra getters turn
 * the nested sender into display values, so list code can read an avatar or name without checking
 * for a missing sender.
 */
package com.pririto.custom.account;

import com.google.gson.annotations.SerializedName;
import com.pririto.custom.social.AuthorBean;
import com.pririto.custom.util.MoneyFormatter;

public class RewardRecord {

    @SerializedName("real_money")
    private double realMoney;
    @SerializedName("service_money")
    private double serviceMoney;
    @SerializedName("reward_money")
    private double rewardMoney;
    @SerializedName("createtime")
    private String createTime;
    @SerializedName("worktitle")
    private String workTitle;
    @SerializedName("sortkey")
    private long sortKey;

    /**
     * Nested object from the "from_user" key; it stays null when the JSON has no sender, which the
     * avatar and name getters handle.
     */
    @SerializedName("from_user")
    private AuthorBean author;

    /**
     * Formats the raw real amount through MoneyFormatter for display; the other amount fields have
     * no text variant here.
     */
    public String getRealMoneyText() {
        return MoneyFormatter.format(getRealMoney());
    }

    public String getAuthorAvatar() {
        // An empty string stands in for a missing sender, so a view can bind the result without a
        // null check.
        return author == null ? "" : author.getFacePic();
    }

    public AuthorBean getAuthor() {
        return author;
    }

    public String getAuthorName() {
        return author == null ? "" : author.getNickName();
    }

    public double getRealMoney() {
        return realMoney;
    }

    public double getRewardMoney() {
        return rewardMoney;
    }

    public double getServiceMoney() {
        return serviceMoney;
    }

    public long getSortKey() {
        return sortKey;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getWorkTitle() {
        return workTitle;
    }

    public void setAuthor(AuthorBean author) {
        this.author = author;
    }

    public void setRealMoney(double realMoney) {
        this.realMoney = realMoney;
    }

    public void setRewardMoney(double rewardMoney) {
        this.rewardMoney = rewardMoney;
    }

    public void setServiceMoney(double serviceMoney) {
        this.serviceMoney = serviceMoney;
    }

    public void setSortKey(long sortKey) {
        this.sortKey = sortKey;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setWorkTitle(String workTitle) {
        this.workTitle = workTitle;
    }
}
