/*
 * One seller's group of cart products with its money fields, parsed from JSON by Gson.
 * computeProductPrice refreshes every product's price and rebuilds the group totals from the
 * selected ones; isSelectAllChecked drives the shop header's select-all state.
 */
package com.pririto.custom.cart;

import com.google.gson.Gson;
import com.pririto.custom.model.BaseState;
import com.pririto.custom.model.Seller;
import com.pririto.custom.util.MoneyFormatter;

import java.util.ArrayList;
import java.util.List;

public class CartProductAssemble extends BaseState {
	private final List<CartProduct> products = new ArrayList<CartProduct>();
	private double couponmoney;
	private String desc;
	private int iscommented; //是否评论
	private double postprice;//快递费
	private double prodprice;//产品金额
	private Seller seller;
	private int status;
	private String statusinfo;
	private double totalprice;//总金额


	public static CartProductAssemble parseJson(String json) {
		return new Gson().fromJson(json, CartProductAssemble.class);
	}

	/**
	 * Example: selected products at 12.5 and 7.5, postage 6 and coupon 5 give prodprice 20 and
	 * totalprice 21. Products that are not selected still have recalcPrice run so their own price
	 * stays current, but they add nothing.
	 */
	public double computeProductPrice(){
		double localPrice = 0d;
		for (CartProduct product : products) {
			if (!product.isSelected()){
				product.recalcPrice();
				continue;
			}

			localPrice += product.recalcPrice();
		}
		prodprice = MoneyFormatter.round(localPrice);
		totalprice = MoneyFormatter.round(prodprice + postprice - couponmoney);
		return prodprice;
	}



	public double getCouponMoney() {
		return couponmoney;
	}

	public String getDescription() {
		return desc;
	}

	/**
	 * Sums quantities, not rows: products with numbers 3 and 1 give 4.
	 */
	public int getProductCount() {
		int count = 0;
		for (CartProduct p : products) {
			count += p.getNumber();
		}
		return count;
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

	public List<CartProduct> getProducts() {
		return products;
	}

	public Seller getSeller() {
		return seller;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusInfo() {
		return statusinfo;
	}

	public double getTotalPrice() {
		return totalprice;
	}

	/**
	 * True only when at least one product is ready to order and every such product is selected;
	 * others are ignored. So [ready and selected, not ready] gives true, while an empty list or
	 * only not-ready products gives false.
	 */
	public boolean isSelectAllChecked()
	{
		if (products.isEmpty()){
			return false;
		}

		boolean sale = false;
		for (CartProduct product : products) {
			if(product.isReadyToOrder()){
				sale = true;
				if(!product.isSelected()){
					return false;
				}
			}
		}

		return sale;
	}

	public void setCouponMoney(double couponmoney) {
		this.couponmoney = couponmoney;
	}

	public void setDescription(String desc) {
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

	public void setStatusInfo(String statusinfo) {
		this.statusinfo = statusinfo;
	}

	public void setTotalPrice(double totalprice) {
		this.totalprice = totalprice;
	}

}
