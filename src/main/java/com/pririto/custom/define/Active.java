/*
 * Holds the share code, user ID, link and promotion ID of an activity or share as a plain API
 * bean, with one getter and setter per field and no checks on the values.
 */
package com.pririto.custom.define;

import com.pririto.custom.bean.ApiBean;

/**
 * 活动或分享
 **/
public class Active implements ApiBean {
	// 分享码
	private String sharecode;
	// 用户ID
	private String userid;
	// 链接
	private String url;
	// 活动ID
	private long promotionid;

	public long getPromotionId() {
		return promotionid;
	}

	public String getShareCode() {
		return sharecode;
	}

	public String getUrl() {
		return url;
	}

	public String getUserId() {
		return userid;
	}

	/**
	 * The promotion ID is 0 until this setter is called.
	 */
	public void setPromotionId(long x) {
		promotionid = x;
	}

	public void setShareCode(String x) {
		sharecode = x;
	}

	public void setUrl(String x) {
		url = x;
	}

	public void setUserId(String x) {
		userid = x;
	}
}
