/*
 * Holds one shipping address as a serializable API bean; its string fields start as empty strings,
 * so their getters return "" instead of null until a setter stores another value, and the numeric
 * address ID starts at 0.
 */
package com.pririto.custom.define;

import com.pririto.custom.bean.ApiBean;

import java.io.Serializable;

/**
 * 地址
 **/
public class Addr implements Serializable, ApiBean {
	/**
	 * A fixed serialization ID lets Java deserialize stored addresses as long as the class's
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = -4103039216367103189L;
	// 地址ID
	private int id;
	// 地址
	private String address = "";
	// 地区
	private String area = "";
	// 收件人
	private String username = "";
	// 邮码
	private String code = "";
	// 电话
	private String tel = "";
	// 是否默认地址
	private int isdefault;
	// 地区码
	private int regionid;

	public String getAddr() {
		return address;
	}

	public int getAddrId() {
		return id;
	}

	public String getArea() {
		return area;
	}

	public String getName() {
		return username;
	}

	public String getPhone() {
		return tel;
	}

	public String getPostCode() {
		return code;
	}

	public void setAddr(String x) {
		address = x;
	}

	public void setAddrId(int x) {
		id = x;
	}

	public void setArea(String x) {
		area = x;
	}

	public void setName(String x) {
		username = x;
	}

	public void setPhone(String x) {
		tel = x;
	}

	public void setPostCode(String x) {
		code = x;
	}
}
