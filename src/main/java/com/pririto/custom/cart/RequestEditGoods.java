/*
 * Request body that sets a new quantity for one cart entry, given by its cart id; the token goes
 * to RequestBase.
 */
package com.pririto.custom.cart;

import com.pririto.custom.model.RequestBase;

/**
 * 编辑商品请求
 */
public class RequestEditGoods extends RequestBase {
	long cartid;
	int number;

	public RequestEditGoods(long cartid,int number,String token) {
		super(token);
		this.cartid = cartid;
		this.number = number;
	}

	public long getCartid() {
		return cartid;
	}

	public int getNumber() {
		return number;
	}

	public void setCartid(long cartid) {
		this.cartid = cartid;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	

}
