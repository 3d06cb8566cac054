/*
 * Holds a cart response mapped by Gson: the seller, coupon discount, postage, product price,
 * total, status code and info, description, comment flag and the product list. fromJson creates a
 * new Gson each call and maps JSON keys onto the lowercase field names. The getters and setters
 * read and write those fields directly, and getProducts hands out the live list.
 */
package com.pririto.custom.order;

import com.google.gson.Gson;
import com.pririto.custom.bean.ApiBean;
import com.pririto.custom.cart.CartProduct;
import com.pririto.custom.model.Seller;

import java.util.ArrayList;
import java.util.List;

public class ResponseAddToCart implements ApiBean {

	private double couponmoney;//	优惠金额
	private String desc;//	订单描述
	private int iscommented;//	是否评价
	private double postprice;//	快递额
	private double prodprice;//	商品价格
	private Seller seller;//	卖家信息
	private int status;//	错误码
	/**
	 * Declared as Object, so Gson fills it with a String, Double, List or Map depending on the
	 * JSON value, and callers must check the type.
	 */
	private Object statusinfo;//	错误描述
	private double totalprice;//	总金额

	/**
	 * Final with no setter: callers change products through the list that getProducts returns.
	 */
	private final List<CartProduct> products = new ArrayList<>();

	public static ResponseAddToCart fromJson(String json){
		return new Gson().fromJson(json, ResponseAddToCart.class);
	}

	public double getCouponMoney() {
		return couponmoney;
	}

	public String getDesc() {
		return desc;
	}

	public int getIsCommented() {
		return iscommented;
	}

	public double getPostPrice() {
		return postprice;
	}

	public double getProdPrice() {
		return prodprice;
	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<CartProduct> getProducts() {
		return products;
	}

	public Seller getSeller() {
		return seller;
	}

	public int getStatus() {
		return status;
	}

	public Object getStatusInfo() {
		return statusinfo;
	}

	public double getTotalPrice() {
		return totalprice;
	}

	public void setCouponMoney(double couponmoney) {
		this.couponmoney = couponmoney;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setIsCommented(int iscommented) {
		this.iscommented = iscommented;
	}

	public void setPostPrice(double postprice) {
		this.postprice = postprice;
	}

	public void setProdPrice(double prodprice) {
		this.prodprice = prodprice;
	}

	public void setSeller(Seller seller) {
		this.seller = seller;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatusInfo(Object statusinfo) {
		this.statusinfo = statusinfo;
	}

	public void setTotalPrice(double totalprice) {
		this.totalprice = totalprice;
	}


}
