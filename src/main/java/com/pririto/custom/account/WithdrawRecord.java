/*
 * Holds one withdrawal request as Gson maps it from the JSON keys named in @SerializedName. It
 * adds display helpers: a time chosen by status and a formatted amount. Every field except
 * successTime also has a setter.
 */
package com.pririto.custom.account;

import com.google.gson.annotations.SerializedName;
import com.pririto.custom.util.MoneyFormatter;

public class WithdrawRecord {

    @SerializedName("applyno")
    private String applyNo;
    @SerializedName("sortkey")
    private long sortKey;
    /**
     * Kept as a double; getMoneyText formats it through MoneyFormatter.
     */
    @SerializedName("money")
    private double money;

    @SerializedName("status")
    private int status;
    @SerializedName("status_desc")
    private String statusDesc;

    /**
     * Both times stay the strings received, and getDisplayTime picks one without parsing.
     */
    @SerializedName("applytime")
    private String applyTime;
    @SerializedName("successtime")
    private String successTime;

    public String getApplyNo() {
        return applyNo;
    }

    public long getSortKey() {
        return sortKey;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    // Status 8 shows the success time, any other status the apply time
    public String getDisplayTime() {
        if (8 == status) {
            return successTime;
        } else {
            return applyTime;
        }
    }

    public double getMoney() {
        return money;
    }

    public String getMoneyText() {
        // The text has no currency sign; the adapter adds "¥" in front.
        return MoneyFormatter.format(money);
    }

    public void setApplyNo(String applyNo) {
        this.applyNo = applyNo;
    }

    public void setSortKey(long sortKey) {
        this.sortKey = sortKey;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public void setMoney(double money) {
        this.money = money;
    }
}
