/*
 * Coupon record filled from JSON by Gson, whose field names (sn, endtime, amountlower and the
 * rest) must match the payload keys. The constructor and setters map caller-facing names such as
 * cyqId and lTime onto those fields. String getters pass through getNoNullString, so callers get
 * empty text rather than null.
 */
package com.pririto.custom.define;

import com.google.gson.Gson;
import com.pririto.custom.bean.ApiBean;

import java.io.Serializable;

public class CouponModel implements Serializable, ApiBean {


    private static final long serialVersionUID = -4103039216367103189L;
    private double amountlower;

    /**
     * money and lower are boxed Doubles passed to double setters, so a null for either throws
     * NullPointerException when it is unboxed.
     */
    public CouponModel(String cyqId,String name, Double money, Double lower,int state,String lTime,String remark){
        this.setCyqId(cyqId);
        this.setName(name);
        this.setMoney(money);
        this.setAmountLower(lower);
        this.setState(state);
        this.setLTime(lTime);
        this.setRemark(remark);
    }

    public CouponModel() {
    }

    private String endtime;
    private double money;
    private String name;
    private String remark;
    private String sn;
    private int state;
    /**
     * 返回不为空的字符串
     */
    private String getNoNullString(String comStr){
        return comStr==null?"":comStr;
    }
    public double getAmountLower() {
        return amountlower;
    }


    /**
     * Creates a new Gson on each call and maps the JSON object's keys directly onto the private
     * fields; absent keys leave defaults such as 0 and null.
     */
    public static CouponModel objectFromData(String str) {

        return new Gson().fromJson(str, CouponModel.class);
    }

    /**
     *  优惠券编号
     */
    public String getCyqId() {
        return getNoNullString(sn);
    }
    /**
     *  过期时间
     */
    public String getLTime() {
        return getNoNullString(endtime);
    }

    public double getMoney() {
        return money;
    }

    /**
     *  优惠券名称
     */
    public String getName() {
        return getNoNullString(name);
    }

    public String getRemark() {
        return getNoNullString(remark);
    }

    public int getState() {
        return state;
    }
    /**
     * Only state 1 counts as valid; every other value, including the default 0, does not.
     */
    public boolean isValid(){
        return 1 == getState();
    }
    public void setAmountLower(double amountLower) {
        this.amountlower = amountLower;
    }
    public void setCyqId(String cyqId) {
        this.sn = cyqId;
    }

    public void setLTime(String lTime) {
        this.endtime = lTime;
    }
    public void setMoney(double money) {
        this.money = money;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    public void setState(int state) {
        this.state = state;
    }
}
