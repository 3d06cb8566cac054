/*
 * Holds the response to editing an order, mapped by Gson: the available coupons, the coupon chosen
 * by default, and a postage price for each seller. The lists and the selected coupon have no
 * initializer, so they stay null when the JSON lacks them. The nested beans each have their own
 * fromJson for parsing a single object.
 */
package com.pririto.custom.order;

import com.google.gson.Gson;
import com.pririto.custom.bean.ApiBean;
import com.pririto.custom.define.CouponModel;

import java.util.List;

public class ResponseEditOrder  implements ApiBean{
	private List<CouponModel> couponlist;//	优惠券列表
	private CouponselBean couponsel;//	默认选中的优惠券
	private List<PostageBean> postlist;//	邮费列表


	public static ResponseEditOrder fromJson(String json){
		return new Gson().fromJson(json, ResponseEditOrder.class);
	}
	/**
	 * May return null when the response has no couponlist.
	 */
	public List<CouponModel> getCouponList() {
		return couponlist;
	}

	public CouponselBean getCouponSel() {
		return couponsel;
	}

	/**
	 * May return null; each entry pairs a seller id with that seller's postage.
	 */
	public List<PostageBean> getPostList() {
		return postlist;
	}

	public void setCouponList(List<CouponModel> couponlist) {
		this.couponlist = couponlist;
	}

	public void setCouponSel(CouponselBean couponsel) {
		this.couponsel = couponsel;
	}

	public void setPostList(List<PostageBean> postlist) {
		this.postlist = postlist;
	}




	/**
	 * The default-selected coupon: its sn and an integer state taken from the response.
	 */
	public static class CouponselBean implements ApiBean{
		private String sn;
		private int state;

		public static CouponselBean fromJson(String json){
			return new Gson().fromJson(json, CouponselBean.class);
		}
		public String getSn() {
			return sn;
		}

		public int getState() {
			return state;
		}

		public void setSn(String sn) {
			this.sn = sn;
		}

		public void setState(int state) {
			this.state = state;
		}
	}

	/**
	 * One postage entry, mapped from the JSON keys postprice and sellerid.
	 */
	public static class PostageBean implements ApiBean{
		private double postprice;
		private int sellerid;

		public static PostageBean fromJson(String json){
			return new Gson().fromJson(json, PostageBean.class);
		}
		public double getPostPrice() {
			return postprice;
		}

		public int getSellerId() {
			return sellerid;
		}

		public void setPostPrice(double postprice) {
			this.postprice = postprice;
		}

		public void setSellerId(int sellerid) {
			this.sellerid = sellerid;
		}
	}


}
