/*
 * Holds one order parsed from JSON. fromJson maps the payload onto the top-level fields through
 * Gson, and each suborders entry becomes a Suborder with its own payability, notice, courier
 * fields and a list of State steps. Callers read the parsed values through getters. Most scalar
 * fields also have setters, while the two lists are filled only by parsing and are handed out as
 * the live objects.
 */
package com.pririto.custom.order;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pririto.custom.bean.ApiBean;
import com.pririto.custom.cart.CartProductAssemble;

import java.util.ArrayList;
import java.util.List;

public class OrderDetail implements ApiBean {
    private String address;
    private double amount;
    private String area;
    private boolean canpay;
    private double couponmoney;
    private String created;
    private String orderno;
    private String payno;
    private String postcode;
    private double postprice;
    /**
     * Starts as an empty list because the class has an implicit no-arg constructor, which Gson
     * uses, so an order whose JSON lacks the key still yields an empty list rather than null.
     * There is no setter, so changes go through the list returned by getSuborders.
     */
    private final List<Suborder> suborders = new ArrayList<>();
    private String tel;
    private double totalprice;
    private String username;

    /**
     * One step of a suborder's status flow. Its fields are public and written directly by Gson,
     * with no accessors.
     */
    public static class State implements ApiBean {
        public String desc;
        public int flag;
        public String title;
    }

    /**
     * One entry of an order. Its product fields come from CartProductAssemble, and the fields
     * below add payment, notice and courier data.
     */
    public static class Suborder extends CartProductAssemble implements ApiBean {
        private boolean canpay;
        private String notice;
        private long orderid;
        private String orderno;

        /**
         * The JSON key is poster_url while the Java name is posterUrl; renaming either side
         * without the other leaves the value null after parsing.
         */
        @SerializedName("poster_url")
        private String posterUrl;

        private String postercode;
        private String postername;
        /**
         * Filled only from JSON. The explicit constructor lets Gson run this initializer, so a
         * missing key gives an empty list.
         */
        private final ArrayList<State> statusflow = new ArrayList<>();
        private String waycode;

        public Suborder() {
        }

        public String getNotice() {
            return this.notice;
        }

        public long getOrderid() {
            return this.orderid;
        }

        public String getOrderno() {
            return this.orderno;
        }

        public String getPosterUrl() {
            return this.posterUrl;
        }

        public String getPostercode() {
            return this.postercode;
        }

        public String getPostername() {
            return this.postername;
        }

        /**
         * Returns the list object itself, so edits by the caller change this suborder.
         */
        public ArrayList<State> getStatusflow() {
            return this.statusflow;
        }

        public String getWaycode() {
            return this.waycode;
        }

        public boolean isCanpay() {
            return this.canpay;
        }

        public void setCanpay(boolean canpay) {
            this.canpay = canpay;
        }

        public void setNotice(String notice) {
            this.notice = notice;
        }

        public void setOrderid(long orderid) {
            this.orderid = orderid;
        }

        public void setOrderno(String orderno) {
            this.orderno = orderno;
        }

        public void setPostercode(String postercode) {
            this.postercode = postercode;
        }

        public void setPostername(String postername) {
            this.postername = postername;
        }

        public void setWaycode(String waycode) {
            this.waycode = waycode;
        }

    }

    /**
     * Parses the whole order in one call. Gson returns null for a null or empty string and throws
     * JsonSyntaxException for malformed JSON.
     */
    public static OrderDetail fromJson(String json) {
        return new Gson().fromJson(json, OrderDetail.class);
    }

    public void setTotalprice(double totalprice) {
        this.totalprice = totalprice;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAddress() {
        return this.address;
    }

    public double getAmount() {
        return this.amount;
    }

    public String getArea() {
        return this.area;
    }

    public double getCouponmoney() {
        return this.couponmoney;
    }

    public String getCreated() {
        return this.created;
    }

    public String getOrderno() {
        return this.orderno;
    }

    public String getPayno() {
        return this.payno;
    }

    public String getPostcode() {
        return this.postcode;
    }

    public double getPostprice() {
        return this.postprice;
    }

    /**
     * Returns the live list; adding or removing entries here changes the order held by this
     * object.
     */
    public List<Suborder> getSuborders() {
        return this.suborders;
    }

    public String getTel() {
        return this.tel;
    }

    public double getTotalprice() {
        return this.totalprice;
    }

    public String getUsername() {
        return this.username;
    }

    public boolean isCanpay() {
        return this.canpay;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCanpay(boolean canpay) {
        this.canpay = canpay;
    }

    public void setCouponmoney(double couponmoney) {
        this.couponmoney = couponmoney;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public void setPayno(String payno) {
        this.payno = payno;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setPostprice(double postprice) {
        this.postprice = postprice;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

}
