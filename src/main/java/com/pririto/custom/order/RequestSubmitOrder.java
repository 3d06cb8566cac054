/*
 * Adds order-level data to the product fields of RequestAddToCart: address id, total amount,
 * coupon codes, description and postage. The order id and order number are transient, so Java
 * serialization leaves them out, and so does Gson with its default settings. They are kept only on
 * this object for local use.
 */
package com.pririto.custom.order;

public class RequestSubmitOrder extends RequestAddToCart {
	/**
	 * Transient: set after the order exists and read back locally, but not serialized with the
	 * request.
	 */
	private transient long orderid;
	private transient String orderno;

	private int addressid;//	地址id
	private double amount;//	总金额
	private String coupons;//	优惠券编号
	private String desc;//	订单描述
	private double postprice;//	快递价格

	/**
	 * The first nine arguments go to RequestAddToCart unchanged; the last five are stored here.
	 */
	public RequestSubmitOrder(int number, int photocount, double prodprice, long productid, String pvmap,
							  String random, int realcount, String uuid, String workno, int addressid, double amount,
							  String coupons, String desc, double postprice) {
		super(number, photocount, prodprice, productid, pvmap, random, realcount, uuid, workno);

		this.addressid = addressid;
		this.amount = amount;
		this.coupons = coupons;
		this.desc = desc;
		this.postprice = postprice;
	}

	public double getPostprice() {
		return postprice;
	}


	public void setAddressId(int addressid) {
		this.addressid = addressid;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public void setCoupons(String coupons) {
		this.coupons = coupons;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setOrderId(long orderid) {
		this.orderid = orderid;
	}

	public void setOrderNo(String orderno) {
		this.orderno = orderno;
	}

	public void setPostprice(double postprice) {
		this.postprice = postprice;
	}

	public int getAddressId() {
		return addressid;
	}

	public double getAmount() {
		return amount;
	}

	public String getCoupons() {
		return coupons;
	}

	public String getDesc() {
		return desc;
	}


	public long getOrderId() {
		return orderid;
	}

	public String getOrderNo() {
		return orderno;
	}
}
