/*
 * Request body naming cart entries to delete as one string, with the token.
 */
package com.pririto.custom.cart;

import com.pririto.custom.model.RequestBase;

/**
 * 删除商品请求
 */
public class RequestRemoveGoods extends RequestBase {
	String cartidlist;

	public RequestRemoveGoods(String cartidlist,String token) {
		super(token);
		this.cartidlist = cartidlist;
	}
}
