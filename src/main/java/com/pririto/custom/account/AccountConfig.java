/*
 * Holds account settings that Gson fills from JSON, each public field bound to the key named in
 * its SerializedName annotation.
 */
package com.pririto.custom.account;

import com.google.gson.annotations.SerializedName;

public class AccountConfig {
    // 是否有打赏功能
    @SerializedName("reward_service")
    public int rewardService;

    @SerializedName("must_bindtel")
    public int mustBindTel;

    @SerializedName("regmode")
    public int regMode;

    @SerializedName("badwordnotice")
    public String badWordNotice;// string 违禁词提示。

    @SerializedName("withdraw_url")
    public String withdrawUrl;

    /**
     * A missing key leaves Gson's default of 0 here.
     */
    @SerializedName("withdrawMinAmount")
    public double withdrawMinAmount;

    @SerializedName("showtip_if_nopbwork")
    public int showTipIfNoPbWork;
}
