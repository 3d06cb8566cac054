/*
 * Holds the wallet summary parsed by Gson: balance, income, total withdrawn, a reward message and
 * the unread reward count. Each money amount has a raw double getter and a Text getter that
 * formats it through MoneyFormatter. Only rewardWords can be changed after parsing.
 */
package com.pririto.custom.account;

import com.google.gson.annotations.SerializedName;
import com.pririto.custom.util.MoneyFormatter;

public class WalletInfo{
    @SerializedName("balance")
    private double balance;

    @SerializedName("income")
    private double income;

    /*提现合计金额*/
    @SerializedName("withdraw")
    private double withdrawAmount;

    /**
     * If the key is missing from the JSON, this field stays null and getRewardWords returns null.
     */
    @SerializedName("rewardwords")
    private String rewardWords;

    /*打赏未读*/
    @SerializedName("reward_unread_count")
    private int rewardUnreadCount;

    public double getBalance() {
        return balance;
    }
    public String getBalanceText() {
        return MoneyFormatter.format(balance);
    }

    public double getIncome() {
        return income;
    }
    public String getIncomeText() {
        return MoneyFormatter.format(income);
    }

    public String getRewardWords(){
        return rewardWords;
    }

    public int getRewardUnreadCount() {
        return rewardUnreadCount;
    }

    public double getWithdrawAmount() {
        return withdrawAmount;
    }

    public String getWithdrawAmountText() {
        return MoneyFormatter.format(withdrawAmount);
    }

    public void setRewardWords(String rewardWords) {
        this.rewardWords = rewardWords;
    }
}
