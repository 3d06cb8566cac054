/*
 * Holds one purchase order parsed from JSON by Gson, with the bought product nested as
 * ProductInfo. The SerializedName keys map the server's lowercase field names onto the Java
 * fields. A key missing from the input leaves its field at the Java default: null, 0 or 0.0.
 * Getters and setters pass each field through unchanged, except getProductTitle, which guards
 * against a missing product.
 */
package com.pririto.custom.account;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class OrderInfo {
    @SerializedName("orderno")
    private String orderNo;

    @SerializedName("createtime")
    private String createTime;

    @SerializedName("successtime")
    private String successTime;

    @SerializedName("price")
    private double price;

    @SerializedName("status")
    private int status;

    @SerializedName("product")
    private ProductInfo product;

    /**
     * Builds a new Gson on each call. The JSON must be an object whose keys match the
     * SerializedName values, and malformed JSON makes Gson throw a JsonSyntaxException.
     */
    public static OrderInfo fromJson(String json) {
        return new Gson().fromJson(json, OrderInfo.class);
    }

    public String getCreateTime(){
        return createTime;
    }

    public String getOrderNo(){
        return orderNo;
    }

    public String getSuccessTime(){
        return successTime;
    }

    public double getPrice(){
        return price;
    }

    public ProductInfo getProduct(){
        return product;
    }

    /**
     * Returns an empty string when there is no product object. Otherwise it passes the title
     * through unchanged, so it can still be null if the product came without a title key.
     */
    public String getProductTitle(){
        if (product == null)
            return "";
        return product.getTitle();
    }

    public int getStatus(){
        return status;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setSuccessTime(String successTime) {
        this.successTime = successTime;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProduct(ProductInfo product) {
        this.product = product;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Its price is a float read from the product object, kept apart from the order's own double
     * price.
     */
    public static class ProductInfo{
        @SerializedName("appstoreid")
        private String appStoreId;

        @SerializedName("duration")
        private long duration;

        @SerializedName("duration_unit")
        private long durationUnit;

        @SerializedName("price")
        private float price;

        @SerializedName("productid")
        private long productId;

        @SerializedName("title")
        private String title;

        @SerializedName("prodtype")
        private String prodType;

        /**
         * Parses a product object on its own, using the same key mapping as when it is nested
         * inside an order.
         */
        public static ProductInfo fromJson(String json) {
            return new Gson().fromJson(json, ProductInfo.class);
        }

        public String getAppStoreId() {
            return appStoreId;
        }

        public long getDuration() {
            return duration;
        }

        public long getDurationUnit() {
            return durationUnit;
        }

        public float getPrice() {
            return price;
        }

        public long getProductId() {
            return productId;
        }

        public String getTitle() {
            return title;
        }

        public String getProdType() {
            return prodType;
        }

        public void setAppStoreId(String appStoreId) {
            this.appStoreId = appStoreId;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public void setDurationUnit(long durationUnit) {
            this.durationUnit = durationUnit;
        }

        public void setPrice(float price) {
            this.price = price;
        }

        public void setProductId(long productId) {
            this.productId = productId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setProdType(String prodType) {
            this.prodType = prodType;
        }
    }
}
